/* Stand-in for the processing library's label access: the languages provider of the application. */
package com.elbeno.xbrl.dts;

import java.util.Arrays;
import java.util.Iterator;
import java.util.Locale;

/** The languages provider the application has installed; the default language when there is none. */
public class LangsProviderInstance {

	private static LangsProvider provider;

	private LangsProviderInstance() {
	}

	/** The installed provider, or one giving the default locale's language and "en". */
	public static LangsProvider getLangsProviderInstance() {
		if (provider != null)
			return provider;
		return new LangsProvider() {
			@Override
			public Iterator<String> getLangs() {
				return Arrays.asList(Locale.getDefault().getLanguage(), "en").iterator();
			}
		};
	}

	public static void setLangsProviderInstance(LangsProvider langsProvider) {
		provider = langsProvider;
	}
}
