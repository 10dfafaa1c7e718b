/*
 * Declares whether a wizard may be used for an entry.
 */
package com.elbeno.xbrl.uitools.catalog;

public interface WizardCatalogEntry {


    public boolean isWizardAllowed();
}
