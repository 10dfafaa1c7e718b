/*
 * Loads a text resource named by a key from the class path, preferring a copy localised for the
 * default locale's language, and caches the contents by key. The file is decoded as Windows-1252,
 * and its lines are joined with the line breaks removed.
 */
package com.elbeno.xbrl.uitools.catalog;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

class FileMessages {

  private static Map<String,String> cache = new HashMap<String,String>();

  private FileMessages() {}

  @SuppressWarnings({"nls"})
  public static String getString(String key) {
    String result = cache.get(key);
    if (result != null) {
      return result;
    }
    // Splits the key at its last dot, so with language en the key help.html looks up help_en.html
    // under this package's path. A key with no dot is split before its last character.
    int index = key.lastIndexOf('.');
    if (index < 0) {
      index = key.length() - 1;
    }
    String prefix = key.substring(0, index);
    String extension = key.substring(index);
    String localizedFilename = FileMessages.class.getPackage().getName().replace('.',
      '/').concat("/").concat(prefix).concat("_" + Locale.getDefault().getLanguage()).concat(extension);
    InputStream is = FileMessages.class.getClassLoader().getResourceAsStream(localizedFilename);
    // Falls back first to the key as a class path name, then to the key under this package's path.
    if (is == null) {
      is = FileMessages.class.getClassLoader().getResourceAsStream(key);
      if (is == null) {
        String filename = FileMessages.class.getPackage().getName().replace('.', '/').concat("/").concat(key);
        is = FileMessages.class.getClassLoader().getResourceAsStream(filename);
      }
    }
    if (is != null) {
      try {
        StringBuilder sb = new StringBuilder();
        try (BufferedReader br = new BufferedReader(new InputStreamReader(is, "Windows-1252"))) {
          String input;
          while ((input = br.readLine()) != null) {
            sb.append(input);
          }
          is.close();
        }
        cache.put(key, sb.toString());
        return sb.toString();
      } catch (IOException e) {}
    }
    // A missing or unreadable resource yields the key between exclamation marks; this result is
    // not cached, so a later call tries again.
    return '!' + key + '!';
  }
}
