/*
 * Loads a text resource for a message key and keeps each successfully loaded text in a static map,
 * so later calls with the same key skip the class loader. It prefers a copy named for the default
 * locale's language, and JErrorsPanel uses it for its balloon text.
 */
package com.elbeno.xbrl.uitools.errors;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

class FileMessages 
{

	private static Map<String,String> cache = new HashMap<String,String>();
	
	private FileMessages() { }

	public static String getString(String key) 
	{
		//cache
		String ret = cache.get(key);
		if (ret != null)
			return ret;

		// The key is split at its last dot so the language suffix goes before the extension:
		// "JErrorsPanelEFM.BallonText.html" with language "en" becomes
		// JErrorsPanelEFM.BallonText_en.html under this package's resource directory.
		int dotIndex = key.lastIndexOf('.');
		if (dotIndex < 0)
			dotIndex = key.length()-1;

		String keyRoot = key.substring(0, dotIndex);
		String keyExtension = key.substring(dotIndex);
		String targetClassName = FileMessages.class.getPackage().getName().replace('.', '/').concat("/").concat(keyRoot).concat("_" + Locale.getDefault().getLanguage()).concat(keyExtension);
		
		//Load text.
		InputStream is = FileMessages.class.getClassLoader().getResourceAsStream(targetClassName);
		// The fallbacks are tried in order: first the bare key as a path from the class loader
		// root, then the key inside this package's resource directory.
		if (is == null)
		{
			is = FileMessages.class.getClassLoader().getResourceAsStream(key);
			if (is == null)
			{
				targetClassName = FileMessages.class.getPackage().getName().replace('.', '/').concat("/").concat(key);
				is = FileMessages.class.getClassLoader().getResourceAsStream(targetClassName);
			}
		}
		
		if (is != null)
		{
			//Convert input stream to string.
			try
			{
				StringBuilder sb = new StringBuilder();
				try (BufferedReader br = new BufferedReader(new InputStreamReader(is, "Windows-1252")))
				{
					String line;
			
					// readLine drops line terminators, so the lines are joined with no breaks
					// between them; the bytes are decoded as Windows-1252.
					while ((line = br.readLine()) != null) 
						sb.append(line);
			
					is.close();
				}

				cache.put(key, sb.toString());
				
				return sb.toString();
			}
			catch (IOException e)
			{
			}
		}
		
		// A missing or unreadable resource yields the key wrapped in exclamation marks, and that
		// result is not cached, so the next call searches again.
		return('!'+key+'!');
	}

}
