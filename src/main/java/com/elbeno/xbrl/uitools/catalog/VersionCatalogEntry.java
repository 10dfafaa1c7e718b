/*
 * Declares access to an entry's version, which is typed as a plain Object.
 */
package com.elbeno.xbrl.uitools.catalog;

public interface VersionCatalogEntry {


    public Object getVersion();
}
