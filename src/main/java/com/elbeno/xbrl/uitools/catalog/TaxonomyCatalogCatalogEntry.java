/*
 * Adapts a taxonomy package into a catalog entry. The name, entry points and version are read from
 * the wrapped package, and the local path is the package's zip file as a file URI. The official
 * path is always null, the wizard is never allowed and every setter ignores its argument, so the
 * entry changes only through the package it wraps.
 */
package com.elbeno.xbrl.uitools.catalog;

import com.elbeno.xbrl.om.resolvers.TaxonomyPackageURIResolver;

import java.net.URI;
import java.nio.file.Paths;
import java.util.Collection;

public class TaxonomyCatalogCatalogEntry implements NamedCatalogEntry, WizardCatalogEntry, WithEntryPoints,
    VersionCatalogEntry {

  private TaxonomyPackageURIResolver.TaxonomyPackage tp;

  public TaxonomyCatalogCatalogEntry(TaxonomyPackageURIResolver.TaxonomyPackage tp) {
    super();
    this.tp = tp;
  }

  public TaxonomyPackageURIResolver.TaxonomyPackage getTaxonomyPackage() {
    return tp;
  }

  @Override
  public boolean isWizardAllowed() {
    return false;
  }

  @Override
  public String getName() {
    return tp.getName();
  }

  @Override
  public void setName(String name) {}

  @Override
  public URI getOfficialPath() {
    return null;
  }

  @Override
  public void setOfficialPath(URI officialPath) {}

  @Override
  public URI getLocalPath() {
    // Converts the zip file path through the default file system into an absolute file URI; with
    // no package the result is null.
    return tp != null ? Paths.get(tp.getZipFile()).toUri() : null;
  }

  @Override
  public void setLocalPath(URI localPath) {}

  @Override
  public String toString() {
    return getName();
  }

  /**
   * Hashing and equality both go by the package name alone, so two entries that wrap distinct
   * packages with the same name are treated as the same entry. A missing package or name hashes to
   * 31*1+0 = 31.
   */
  @Override
  public int hashCode() {
    final int prime = 31;
    int result = 1;
    result = prime * result + ((tp == null || tp.getName() == null) ? 0 : tp.getName().hashCode());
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
    if (!(obj instanceof TaxonomyCatalogCatalogEntry)) {
      return false;
    }
    TaxonomyCatalogCatalogEntry other = (TaxonomyCatalogCatalogEntry)obj;
    if (tp == null || tp.getName() == null) {
      if (other.tp != null || (other.tp != null && other.tp.getName() != null)) {
        return false;
      }
    } else if (!tp.getName().equals(other.tp.getName())) {
      return false;
    }
    return true;
  }

  @Override
  public Collection<TaxonomyPackageURIResolver.EntryPointLangInfo> getEntryPoints() {
    return tp.getEntryPoints();
  }

  @Override
  public Object getVersion() {
    return tp.getVersion();
  }
}
