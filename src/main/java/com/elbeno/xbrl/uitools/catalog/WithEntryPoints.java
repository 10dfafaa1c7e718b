/*
 * Declares access to a collection of entry-point language information records for a taxonomy
 * package.
 */
package com.elbeno.xbrl.uitools.catalog;

import com.elbeno.xbrl.om.resolvers.TaxonomyPackageURIResolver;

import java.util.Collection;

public interface WithEntryPoints {

    public Collection<TaxonomyPackageURIResolver.EntryPointLangInfo> getEntryPoints();
}
