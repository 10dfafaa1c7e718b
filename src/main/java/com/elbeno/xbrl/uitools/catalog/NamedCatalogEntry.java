/*
 * Extends a catalog entry with a name that can be read and written.
 */
package com.elbeno.xbrl.uitools.catalog;

public interface NamedCatalogEntry extends CatalogEntry {

    public String getName();

    public void setName(String name);
}
