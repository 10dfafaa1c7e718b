/*
 * Holds the add-2006-reference option in a field, moves it to and from the owner's settings under
 * one key, and creates the dialog that edits it when first asked. The owner must be both a
 * PaneDataProvider and a HasOtherDTSOptionsGUI; call propertiesToAdd2006Ref after its settings are
 * loaded, and addRef2006ToProperties before saveProperties, so the value persists.
 */
package com.elbeno.xbrl.uitools;

import com.rs.xbrl.common.gui.DlgOtherDTSOptions;
import com.rs.xbrl.common.gui.PaneDataProvider;

/**
 * The DTS options a program keeps among its settings (whether the 2006 reference schema is
 * added to new DTSs) and the dialog where they are changed. The program delegates its
 * HasOtherDTSOptionsGUI methods to this class.
 */
public class OtherDTSOptionsGUIImplementor implements HasOtherDTSOptionsGUI {

	private static final String ADD_REF_2006 = "AddRef2006"; //$NON-NLS-1$

	private final PaneDataProvider owner;
	private final HasOtherDTSOptionsGUI ownerOptions;
	private boolean addRef2006 = false;
	private DlgOtherDTSOptions dlgOtherDTSOptions = null;

	/**
	 * The intersection bound lets one object fill both fields, each held under the type whose
	 * methods it provides.
	 */
	public <T extends PaneDataProvider & HasOtherDTSOptionsGUI> OtherDTSOptionsGUIImplementor(T owner) {
		this.owner = owner;
		this.ownerOptions = owner;
	}

	/** The dialog where the options are changed; on OK it gives them to this class. */
	@Override
	public DlgOtherDTSOptions getDlgOtherDTSOptions() {
		// Built on the first request, so every later call returns the same dialog.
		if (dlgOtherDTSOptions == null) {
			dlgOtherDTSOptions = new DlgOtherDTSOptions(owner.getFrameForDialogs(), this);
		}
		return dlgOtherDTSOptions;
	}

	@Override
	public boolean isAddRef2006Selected() {
		return addRef2006;
	}

	@Override
	public void setAddRef2006Selected(boolean value) {
		addRef2006 = value;
	}

	@Override
	public void addRef2006ToProperties() {
		owner.getProperties().setProperty(ADD_REF_2006, Boolean.toString(addRef2006));
	}

	@Override
	public void propertiesToAdd2006Ref() {
		// A missing key reads as false, and parseBoolean treats any text other than "true", in any
		// letter case, as false.
		addRef2006 = Boolean.parseBoolean(owner.getProperties().getProperty(ADD_REF_2006, "false")); //$NON-NLS-1$
	}

	/** Writes the program's settings. */
	@Override
	public void saveProperties() {
		ownerOptions.saveProperties();
	}
}
