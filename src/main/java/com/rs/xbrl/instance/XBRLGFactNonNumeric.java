/*
 * Shows a plain text fact through the shared text cell. When the cell is an editor, it also hands
 * the same fact to the application's large text view.
 */
package com.rs.xbrl.instance;

import com.elbeno.xbrl.dts.ContextProvider;
import com.elbeno.xbrl.dts.FactUseItem;
import com.elbeno.xbrl.gui.interfaces.HasBoySupport;
import com.elbeno.xbrl.gui.interfaces.HasFrame;
import com.elbeno.xbrl.om.instance.XBRLFactItem;
import com.rs.xbrl.common.gui.ColorProvider;
import com.rs.xbrl.common.gui.DimensionsPaneDataProvider;
import com.rs.xbrl.common.gui.HasInstanceDocumentPane;
import com.rs.xbrl.common.gui.InstancePaneDataProvider;

/**
 * The cell of a text fact (strings, dates, text blocks and the other non-numeric types without a
 * cell of their own). While it edits a fact, the whole value is also shown in the large text
 * view of the application.
 */
public class XBRLGFactNonNumeric extends XBRLGFactText {

	private static final long serialVersionUID = 3337213264046286339L;

	public XBRLGFactNonNumeric(HasInstanceDocumentPane hidp) {
		super(hidp);
	}

	@Override
	protected void setFact(XBRLFactItem fact, FactUseItem use, DimensionsPaneDataProvider pp, HasBoySupport hb,
			HasFrame hf, ColorProvider cp, ContextProvider ctxP, boolean isDestinationEditor) {
		super.setFact(fact, use, pp, hb, hf, cp, ctxP, isDestinationEditor);
		// Each link of the chain to the large text view is checked for null, so a cell outside a
		// document pane just edits as usual.
		if (isEditor() && hidp != null && hidp.getInstanceDocumentPane() != null) {
			InstancePaneDataProvider ipdp = hidp.getInstanceDocumentPane().getInstancePaneDataProvider();
			if (ipdp != null && ipdp.getLargeTextField() != null)
				ipdp.getLargeTextField().setFact(fact);
		}
	}
}
