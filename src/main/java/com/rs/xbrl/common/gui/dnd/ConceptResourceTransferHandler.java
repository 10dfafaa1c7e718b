/*
 * A Swing TransferHandler for JList and JTree sources that turns the current selection into a
 * FragmentTransferable. The selection must be a ListConcept or ListResource; for a tree it is the
 * user object of a DefaultMutableTreeNode. Its element definition or resource is offered under the
 * matching flavor singleton, and its toString text under the string flavor. Any other selection,
 * or one with no underlying object, yields null, so no drag starts. Only copying is offered.
 */
package com.rs.xbrl.common.gui.dnd;

import com.elbeno.xbrl.om.exLinks.XBRLResource;
import com.elbeno.xbrl.om.taxonomy.XMLElementDefinition;
import com.rs.xbrl.common.gui.ListConcept;
import com.rs.xbrl.common.gui.ListResource;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;

import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JTree;
import javax.swing.TransferHandler;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

/**
 * Lets the concept and resource lists and trees be dragged from: the selected concept or
 * resource travels with its own flavor (for drops inside the application, such as the table
 * board) and as the text shown in the list.
 */
public class ConceptResourceTransferHandler extends TransferHandler {

	private static final long serialVersionUID = 2619386024357794157L;

	@Override
	public int getSourceActions(JComponent c) {
		return COPY;
	}

	@Override
	protected Transferable createTransferable(JComponent c) {
		Object selected = null;
		if (c instanceof JList) {
			// For a list with several rows selected, only the first selected value is dragged.
			selected = ((JList<?>) c).getSelectedValue();
		} else if (c instanceof JTree) {
			TreePath path = ((JTree) c).getSelectionPath();
			if (path != null && path.getLastPathComponent() instanceof DefaultMutableTreeNode)
				selected = ((DefaultMutableTreeNode) path.getLastPathComponent()).getUserObject();
		}
		if (selected instanceof ListConcept) {
			XMLElementDefinition el = ((ListConcept) selected).getElement();
			// A null transferable tells Swing there is nothing to drag.
			return el == null ? null : new FragmentTransferable(XBRLConceptDataFlavor.Instance, el, selected.toString());
		}
		if (selected instanceof ListResource) {
			XBRLResource res = ((ListResource) selected).getResource();
			return res == null ? null : new FragmentTransferable(XBRLResourceDataFlavor.Instance, res, selected.toString());
		}
		return null;
	}

	/** A concept or resource together with its text. */
	private static class FragmentTransferable implements Transferable {

		private final DataFlavor flavor;

		private final Object data;

		private final String text;

		FragmentTransferable(DataFlavor flavor, Object data, String text) {
			this.flavor = flavor;
			this.data = data;
			this.text = text;
		}

		@Override
		public DataFlavor[] getTransferDataFlavors() {
			// The order gives preference: the object flavor comes before plain text.
			return new DataFlavor[] { flavor, DataFlavor.stringFlavor };
		}

		@Override
		public boolean isDataFlavorSupported(DataFlavor f) {
			return flavor.equals(f) || DataFlavor.stringFlavor.equals(f);
		}

		@Override
		public Object getTransferData(DataFlavor f) throws UnsupportedFlavorException {
			if (flavor.equals(f))
				return data;
			if (DataFlavor.stringFlavor.equals(f))
				return text;
			// Any flavor not listed in getTransferDataFlavors is refused here, in line with
			// isDataFlavorSupported.
			throw new UnsupportedFlavorException(f);
		}
	}
}
