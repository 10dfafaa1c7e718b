/*
 * A catalog entry that pairs an official and a local URI; all of its behaviour comes from
 * BaseCatalogEntry.
 */
package com.elbeno.xbrl.uitools.catalog;

import java.net.URI;

public class URIMapCatalogEntry extends BaseCatalogEntry {


  public URIMapCatalogEntry(URI officialPath, URI localPath) {
    super(officialPath, localPath);
  }

}
