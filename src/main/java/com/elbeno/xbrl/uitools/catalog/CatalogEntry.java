/*
 * Declares a catalog entry as a readable and writable pair of official and local URIs.
 */
package com.elbeno.xbrl.uitools.catalog;

import java.net.URI;

public interface CatalogEntry {

    public URI getOfficialPath();

    public void setOfficialPath(URI officialPath);

    public URI getLocalPath();

    public void setLocalPath(URI localPath);
}
