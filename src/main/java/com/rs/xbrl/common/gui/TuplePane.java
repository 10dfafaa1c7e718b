/*
 * Tab pane that fills a read-only two-column table of property and value for one concept, with a
 * label above it telling tuple from item. refresh takes the element selected in the provider's DTS
 * panel; update clears and rebuilds the table; and for a tuple, content walks its schema node to
 * list the concepts it refers to.
 */
package com.rs.xbrl.common.gui;

import com.elbeno.xbrl.om.taxonomy.XBRLTuple;
import com.elbeno.xbrl.om.taxonomy.XMLElementDefinition;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;
import javax.xml.XMLConstants;

import net.sf.saxon.s9api.Axis;
import net.sf.saxon.s9api.XdmNode;
import net.sf.saxon.s9api.XdmNodeKind;
import net.sf.saxon.s9api.XdmSequenceIterator;

/**
 * The tuple pane: whether the concept selected is a tuple or an item, its definition and, for a
 * tuple, the concepts its content model holds.
 */
public class TuplePane extends JPanel implements TabbedPane {

	private static final long serialVersionUID = 1L;

	/**
	 * transient because the panel is Serializable while the provider is not meant to be stored
	 * with it; update also accepts a null provider.
	 */
	private final transient PaneDataProvider provider;
	private final JLabel lblKind = new JLabel();
	/**
	 * The table cannot be edited; it only displays.
	 */
	private final DefaultTableModel model = new DefaultTableModel(
			new Object[] { Messages.getString("ConceptDataPanel.property"), Messages.getString("ConceptDataPanel.value") }, 0) {
		private static final long serialVersionUID = 1L;

		@Override
		public boolean isCellEditable(int row, int column) {
			return false;
		}
	};

	public TuplePane(PaneDataProvider provider) {
		super(new BorderLayout());
		this.provider = provider;
		setToolTipText(Messages.getString("TuplePane.toolTipText"));
		add(lblKind, BorderLayout.NORTH);
		add(new JScrollPane(new JTable(model)), BorderLayout.CENTER);
	}

	/** Shows the concept. */
	public void update(XMLElementDefinition element) {
		// Rows are cleared first so successive updates replace the table instead of adding to it.
		// A null element leaves the table empty and the label blank.
		model.setRowCount(0);
		if (element == null) {
			lblKind.setText("");
			return;
		}
		lblKind.setText(Messages.getString(element instanceof XBRLTuple ? "TuplePane.tuple" : "TuplePane.notTuple"));
		// Without labels, content rows show only the QName; with labels, a row reads like "Label
		// (qname)".
		LabelsProviderUI labels = provider == null ? null : provider.getLabelsProvider();
		for (String[] p : ConceptDataPanel.properties(element, labels))
			model.addRow(p);
		if (element instanceof XBRLTuple)
			for (XMLElementDefinition c : content((XBRLTuple) element))
				model.addRow(new String[] { Messages.getString("TuplePane.content"),
						labels == null ? String.valueOf(c.getQName()) : labels.getLabel(c) + " (" + c.getQName() + ")" });
	}

	/** The concepts the content model of the tuple refers to (its xs:element refs), in order. */
	static List<XMLElementDefinition> content(XBRLTuple tuple) {
		// Walks every descendant of the tuple's schema node, so refs inside nested sequences and
		// choices are found, in document order. Each xs:element with a ref is resolved through the
		// tuple's namespace bindings and looked up in its container; refs that resolve to no
		// concept are skipped.
		List<XMLElementDefinition> l = new ArrayList<>();
		XdmNode n = tuple.getXdmNode();
		// A tuple without a node or a container yields an empty list rather than an error.
		if (n == null || tuple.getContainer() == null)
			return l;
		XdmSequenceIterator it = n.axisIterator(Axis.DESCENDANT);
		while (it.hasNext()) {
			XdmNode d = (XdmNode) it.next();
			if (d.getNodeKind() != XdmNodeKind.ELEMENT || !"element".equals(d.getNodeName().getLocalName())
					|| !XMLConstants.W3C_XML_SCHEMA_NS_URI.equals(d.getNodeName().getNamespaceURI()))
				continue;
			// The ref attribute has no namespace, so a plain QName finds it.
			String ref = d.getAttributeValue(new net.sf.saxon.s9api.QName("ref"));
			XMLElementDefinition c = ref == null ? null : tuple.getContainer().getConcept(tuple.resolveQName(ref));
			if (c != null)
				l.add(c);
		}
		return l;
	}

	@Override
	public Icon getIcon() {
		return GUIIcons.getIcon(GUIIcons.ICON_TUPLE_PANE, 16, 16);
	}

	@Override
	public void refresh() {
		// Reads the DTS panel's current selection each time, so it shows the selection as it is
		// now.
		update(provider.getDTSPanel().getSelectedElement());
	}

	@Override
	public boolean canPrint() {
		// Printing is not offered, so print is never reached from the pane and does nothing.
		return false;
	}

	@Override
	public void print() {
	}
}
