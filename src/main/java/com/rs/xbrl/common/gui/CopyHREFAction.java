package com.rs.xbrl.common.gui;

import com.elbeno.xbrl.om.XMLFragment;

import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * An action that when invoked will put on the system clipboard the XPointer
 * of the element supplied by the fragment provider
 */
public class CopyHREFAction extends AbstractAction {

	//-------------------------------------------------------------------------
	
	/**
	 * relevant serial ID
	 */
	private static final long serialVersionUID = -5534291482273112312L;
	
	//-------------------------------------------------------------------------
	
	public static interface ICopyHREFAction {
		/**
		 * @return the XML element that we shall provide the location of 
		 */
		XMLFragment getElementSource();
		
	}

	//-------------------------------------------------------------------------
	
	/**
	 * The fragment provider
	 */
	private ICopyHREFAction fragmentProvider;
	
	//-------------------------------------------------------------------------
	
	/**
	 * @param provider the fragment provider
	 */
	public CopyHREFAction(ICopyHREFAction provider) {
		// The label comes from the shared message key used by the table popup.
		super(Messages.getString("TablePane.Popup.CopyHREF")); //$NON-NLS-1$
		this.fragmentProvider = provider;
	}

	//-------------------------------------------------------------------------

	@Override
	public void actionPerformed(ActionEvent event) {
		// The shorthand pointer is preferred, and the element scheme is used only when it is null.
		// getElementSource is called again for the fallback, so the provider should return the
		// same fragment both times.
		String xPointer = fragmentProvider.getElementSource().getXPointerShorthandScheme();
		if (xPointer == null) {
			xPointer = fragmentProvider.getElementSource().getXPointerElementScheme();
		}
		// When neither pointer exists, the clipboard is left untouched and the action does
		// nothing.
		if (xPointer != null) {
			Toolkit.getDefaultToolkit().getSystemClipboard().setContents(
				    new StringSelection(xPointer),
				    new ClipboardOwner() {
					    // There is nothing to release when another owner takes the clipboard.
					    @Override public void lostOwnership(Clipboard clipboard, Transferable contents) {
					    	// nothing to do
					    }
				    }
				);			
		}
	}

	//-------------------------------------------------------------------------

}
