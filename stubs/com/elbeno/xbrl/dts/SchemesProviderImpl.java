/* Stand-in for the processing library's entity model: a list of identifier schemes. */
package com.elbeno.xbrl.dts;

import java.net.URI;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

/**
 * The schemes in the order they were added. When there is none, the popular schemes are added: the
 * Legal Entity Identifier scheme, the default, and the SEC's Central Index Key scheme.
 */
public class SchemesProviderImpl implements SchemesProvider {

	public static final String LEI_SCHEME = "http://standards.iso.org/iso/17442";
	public static final String CIK_SCHEME = "http://www.sec.gov/CIK";

	private final List<Scheme> schemes = new ArrayList<Scheme>();
	private URI defaultSchemeURI;

	@Override
	public Iterator<Scheme> getSchemes() {
		return new ArrayList<Scheme>(schemes).iterator();
	}

	public void setSchemes(Collection<Scheme> newSchemes) {
		schemes.clear();
		for (Scheme s : newSchemes)
			addScheme(s);
	}

	@Override
	public void addScheme(Scheme scheme) {
		if (scheme != null && scheme.getScheme() != null && !schemes.contains(scheme))
			schemes.add(scheme);
	}

	@Override
	public void delScheme(Scheme scheme) {
		schemes.remove(scheme);
	}

	public void setDefaultSchemeURI(URI uri) {
		this.defaultSchemeURI = uri;
	}

	@Override
	public Scheme getDefaultScheme() {
		if (defaultSchemeURI != null) {
			Scheme s = getScheme(defaultSchemeURI.toString());
			if (s != null)
				return s;
		}
		if (schemes.isEmpty()) {
			addScheme(new Scheme(URI.create(LEI_SCHEME), "LEI"));
			addScheme(new Scheme(URI.create(CIK_SCHEME), "CIK"));
		}
		return schemes.get(0);
	}

	@Override
	public Scheme getScheme(String shortOrLongForm) {
		if (shortOrLongForm == null)
			return null;
		String text = shortOrLongForm.trim();
		for (Scheme s : schemes)
			if (s.getScheme().toString().equals(text))
				return s;
		for (Scheme s : schemes)
			if (text.equalsIgnoreCase(s.getDescription()))
				return s;
		return null;
	}
}
