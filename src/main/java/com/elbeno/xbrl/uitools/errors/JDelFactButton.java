/*
 * Button that deletes one XBRL fact and refreshes the views around it. setHref finds the fact
 * through the KeysForFactsProvider kept in the application's properties, and setIndex records the
 * fact's row in the errors table. Without setHref, a click only disables the button. A click
 * disables the button and then, on a later event-queue turn, deletes the fact, hides that row in
 * the shared errors table model, re-runs validation and reparses the instance view.
 */
package com.elbeno.xbrl.uitools.errors;

import com.elbeno.xbrl.dts.KeysForFactsProvider;
import com.elbeno.xbrl.gui.basic.AppContext;
import com.elbeno.xbrl.gui.interfaces.HasProperties;
import com.elbeno.xbrl.gui.interfaces.HasXBRLValidation;
import com.elbeno.xbrl.om.instance.XBRLFact;
import com.rs.xbrl.common.gui.HasInstanceDocumentPane;
import com.rs.xbrl.common.gui.SupportsXBRLReportEdition;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.SwingUtilities;

public class JDelFactButton extends JButton
{


	private static final long serialVersionUID = -7749992212914058300L;
	private XBRLFact fact = null;
	/**
	 * This stays -1 until setIndex parses a number; an unparsable value keeps the previous index.
	 */
	private int index = -1;
	
	public JDelFactButton()
	{
		setAction(new AbstractAction()
		{
			private static final long serialVersionUID = 4486763010003038224L;

			@Override
			public void actionPerformed(ActionEvent e)
			{
				// The button is disabled at once so a second click cannot delete the same fact
				// again; nothing here re-enables it.
				setEnabled(false);
				
				Object app = AppContext.getApplication();

				// A one-element array lets the panel be assigned conditionally and still be read
				// from the Runnable below; it is captured at click time.
				SupportsXBRLReportEdition[] viewModePanel = new SupportsXBRLReportEdition[] {null};
				if (app instanceof HasInstanceDocumentPane)
					viewModePanel[0] = ((HasInstanceDocumentPane)app).getInstanceDocumentPane().getViewModePanel();
				
				SwingUtilities.invokeLater(new Runnable()
				{
					@Override
					public void run() 
					{
						if (fact != null)
						{
							fact.delete();
							
							if (app instanceof HasXBRLValidation)
							{
								// The model is looked up under the "ErrorsTableModelInstance"
								// property, so an application that validates must also implement
								// HasProperties for this cast to succeed.
								JLinkableErrorsTable.ErrorsTableModel etm = (JLinkableErrorsTable.ErrorsTableModel)((HasProperties)app).getProperties().get("ErrorsTableModelInstance");
								if (etm != null)
									etm.hideError(index);
								
								((HasXBRLValidation)app).validateXBRL();
							}
							
							if (viewModePanel[0] != null)
							{
								viewModePanel[0].reparseInstanceAndUpdate();
							}
						}
					}
				});				
			}
		});
	}

	public void setHref(String href)
	{
		Object app = AppContext.getApplication();
		
		if (app instanceof HasProperties)
		{
			Object obj = ((HasProperties)app).getProperties().get("KeysForFactsProviderInstance");
			
			if (obj instanceof KeysForFactsProvider)
			{
				KeysForFactsProvider.ReferenciableFact refFact = ((KeysForFactsProvider)obj).getFactRef(href);
				
				if (refFact != null)
					fact = refFact.getFact();
			}
		}
	}

	/**
	 * This always returns null; the href is used only to find the fact.
	 */
	public String getHref() { return(null); }
	
	public void setIndex(final String v)
	{
		try
		{
			index = Integer.parseInt(v);
		}
		catch (NumberFormatException e)
		{
		}
	}
	
	public String getIndex() { return(""+index); }
	
}
