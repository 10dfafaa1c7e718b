/*
 * Holds a mutable pair of URIs, an official location and a local copy, and implements CatalogEntry
 * with plain getters and setters. Equality and hashing are defined over both URIs together, and
 * either URI may be null.
 */
package com.elbeno.xbrl.uitools.catalog;

import java.net.URI;

public class BaseCatalogEntry implements CatalogEntry {


    private URI officialPath;
    private URI localPath;

    public BaseCatalogEntry(URI officialPath, URI localPath) {
        this.officialPath = officialPath;
        this.localPath = localPath;
    }

    @Override
    public URI getOfficialPath() {
        return officialPath;
    }

    /**
     * @param officialPath the officialPath to set
     */
    @Override
    public void setOfficialPath(URI officialPath) {
        this.officialPath = officialPath;
    }

    /**
     * @return the localPath
     */
    @Override
    public URI getLocalPath() {
        return localPath;
    }

    /**
     * @param localPath the localPath to set
     */
    @Override
    public void setLocalPath(URI localPath) {
        this.localPath = localPath;
    }

    /**
     * Combines both URIs with the usual multiplier of 31, local path first, so with both null the
     * result is 31*(31*1+0)+0 = 961. The setters change these inputs, so an entry must not be
     * changed while it sits in a hash-based collection.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((localPath == null) ? 0 : localPath.hashCode());
        result = prime * result + ((officialPath == null) ? 0 : officialPath.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (null == obj) {
            return false;
        }
        // This uses instanceof rather than an exact class check, so a subclass such as
        // URIMapCatalogEntry with the same two URIs counts as equal.
        if (!(obj instanceof BaseCatalogEntry)) {
            return false;
        }
        final BaseCatalogEntry other = (BaseCatalogEntry) obj;
        if (localPath == null) {
            if (other.localPath != null) {
                return false;
            }
        } else if (!localPath.equals(other.localPath)) {
            return false;
        }
        if (officialPath == null) {
            if (other.officialPath != null) {
                return false;
            }
        } else if (!officialPath.equals(other.officialPath)) {
            return false;
        }
        return true;
    }
}
