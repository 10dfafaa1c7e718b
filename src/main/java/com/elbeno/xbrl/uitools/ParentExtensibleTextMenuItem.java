package com.elbeno.xbrl.uitools;

/**
 * A text field whose popup menu also holds the items of the component that contains it.
 */
public interface ParentExtensibleTextMenuItem {

	/** The component whose items are added to the popup menu of this field. */
	public void setHandleExtensibleMenuItemParent(ExtensibleTextMenuItem parent);
}
