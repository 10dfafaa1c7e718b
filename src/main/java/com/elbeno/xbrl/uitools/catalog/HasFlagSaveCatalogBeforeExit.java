/*
 * Declares a setter for a boolean flag and a hook that handles modifications.
 */
package com.elbeno.xbrl.uitools.catalog;

public interface HasFlagSaveCatalogBeforeExit {
  public void setFlagValue(boolean b);
  public void handleModifications();
}
