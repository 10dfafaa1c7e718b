/*
 * Shows two trees on tabs: one built from an XBRLInstance (its document URI, contexts, units and
 * facts, with tuple content nested) and one built from the objects returned by a loader run.
 * setInstance and setLoaderOutput each build a new root, swap it into their tree model and expand
 * only the first level. Setting no instance also resets the output tree. factText and addFacts
 * produce the fact nodes for both trees, so a fact looks the same in either.
 */
package com.rs.xbrl.mapper.gui;

import com.elbeno.xbrl.om.instance.XBRLContext;
import com.elbeno.xbrl.om.instance.XBRLFact;
import com.elbeno.xbrl.om.instance.XBRLFactItem;
import com.elbeno.xbrl.om.instance.XBRLFactNumeric;
import com.elbeno.xbrl.om.instance.XBRLFactTuple;
import com.elbeno.xbrl.om.instance.XBRLFactsList;
import com.elbeno.xbrl.om.instance.XBRLInstance;
import com.elbeno.xbrl.om.instance.XBRLInstanceRootNode;
import com.elbeno.xbrl.om.instance.XBRLUnit;
import com.elbeno.xbrl.om.taxonomy.XMLElementDefinition;

import java.awt.BorderLayout;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;

import org.apache.poi.ss.usermodel.Workbook;

/**
 * The right panel of the Mapper Editor: the instance document opened for the loader (its
 * contexts, units and facts, tuples with their content) and, on a second tab, the output of the
 * last loader run.
 */
public class InstanceDocumentViewer extends JPanel {

	private static final long serialVersionUID = 1L;

	private final JTabbedPane tabs = new JTabbedPane();
	private final DefaultTreeModel instanceModel = new DefaultTreeModel(new DefaultMutableTreeNode());
	private final DefaultTreeModel outputModel = new DefaultTreeModel(new DefaultMutableTreeNode());
	private final JTree instanceTree = new JTree(instanceModel);
	private final JTree outputTree = new JTree(outputModel);

	/** @param editor the editor the viewer is part of */
	public InstanceDocumentViewer(MapperEditor editor) {
		super(new BorderLayout());
		instanceTree.setRootVisible(true);
		outputTree.setRootVisible(true);
		tabs.addTab(Messages.getString("InstanceDocumentViewer.instanceTab"), new JScrollPane(instanceTree));
		tabs.addTab(Messages.getString("InstanceDocumentViewer.outputTab"), new JScrollPane(outputTree));
		add(tabs, BorderLayout.CENTER);
		// Both trees start with their placeholder roots.
		setInstance(null);
		setLoaderOutput(null, false);
	}

	/** Shows an instance document; null shows none and clears the loader output. */
	public void setInstance(XBRLInstance instance) {
		DefaultMutableTreeNode root;
		if (instance == null) {
			root = new DefaultMutableTreeNode(Messages.getString("InstanceDocumentViewer.noInstance"));
			// The output tab is reset to its placeholder together with the instance tab.
			setLoaderOutput(null, false);
		} else {
			// A document with no URI is labelled as new.
			root = new DefaultMutableTreeNode(instance.getDocumentURI() == null ? Messages.getString("InstanceDocumentViewer.newInstance")
					: instance.getDocumentURI().toString());
			XBRLInstanceRootNode rootNode = instance.getInstanceRootNode();
			DefaultMutableTreeNode contexts = new DefaultMutableTreeNode(Messages.getString("InstanceDocumentViewer.contexts"));
			for (Iterator<XBRLContext> it = rootNode.getContexts(); it.hasNext();)
				contexts.add(new DefaultMutableTreeNode(contextText(it.next())));
			DefaultMutableTreeNode units = new DefaultMutableTreeNode(Messages.getString("InstanceDocumentViewer.units"));
			for (Iterator<XBRLUnit> it = rootNode.getUnits(); it.hasNext();) {
				XBRLUnit u = it.next();
				// Each unit is shown as its id followed by its toString text.
				units.add(new DefaultMutableTreeNode(u.getId() + ": " + u));
			}
			DefaultMutableTreeNode facts = new DefaultMutableTreeNode(Messages.getString("InstanceDocumentViewer.facts"));
			addFacts(facts, rootNode);
			root.add(contexts);
			root.add(units);
			root.add(facts);
		}
		instanceModel.setRoot(root);
		expandFirstLevel(instanceTree);
		// The instance tab is brought to the front after every call, including a null instance.
		tabs.setSelectedIndex(0);
	}

	/**
	 * Shows the output of a loader run: one node per output entry; arrays, collections and maps
	 * are shown with their content, facts by concept, context and value, workbooks by their
	 * sheets. When select is true the output tab is brought to the front.
	 */
	public void setLoaderOutput(Object[] output, boolean select) {
		DefaultMutableTreeNode root;
		if (output == null) {
			root = new DefaultMutableTreeNode(Messages.getString("InstanceDocumentViewer.noOutput"));
		} else {
			root = new DefaultMutableTreeNode(String.format(Messages.getString("InstanceDocumentViewer.output"), output.length));
			for (Object o : output)
				root.add(outputNode(o));
		}
		outputModel.setRoot(root);
		expandFirstLevel(outputTree);
		if (select)
			tabs.setSelectedIndex(1);
	}

	/**
	 * Walks the facts in list order. A tuple is itself passed as the list of its own children, so
	 * nesting follows tuples to any depth.
	 */
	private void addFacts(DefaultMutableTreeNode parent, XBRLFactsList facts) {
		for (Iterator<XBRLFact> it = facts.iterator(); it.hasNext();) {
			XBRLFact f = it.next();
			DefaultMutableTreeNode n = new DefaultMutableTreeNode(factText(f));
			if (f instanceof XBRLFactTuple)
				addFacts(n, (XBRLFactTuple) f);
			parent.add(n);
		}
	}

	private DefaultMutableTreeNode outputNode(Object o) {
		// The type checks run in order: arrays, collections, maps, facts, workbooks, and anything
		// else as String.valueOf, so a null entry shows as "null".
		if (o instanceof Object[]) {
			Object[] a = (Object[]) o;
			DefaultMutableTreeNode n = new DefaultMutableTreeNode(String.format(Messages.getString("InstanceDocumentViewer.entries"), a.length));
			for (Object e : a)
				n.add(outputNode(e));
			return n;
		}
		if (o instanceof Collection) {
			Collection<?> c = (Collection<?>) o;
			DefaultMutableTreeNode n = new DefaultMutableTreeNode(String.format(Messages.getString("InstanceDocumentViewer.entries"), c.size()));
			for (Object e : c)
				n.add(outputNode(e));
			return n;
		}
		if (o instanceof Map) {
			Map<?, ?> m = (Map<?, ?>) o;
			DefaultMutableTreeNode n = new DefaultMutableTreeNode(String.format(Messages.getString("InstanceDocumentViewer.entries"), m.size()));
			for (Map.Entry<?, ?> e : m.entrySet()) {
				// Each map entry's value node is built first and then relabelled "key = label",
				// keeping its children; key "k" with a three-element list becomes "k = " followed
				// by the entries label for 3.
				DefaultMutableTreeNode k = outputNode(e.getValue());
				k.setUserObject(e.getKey() + " = " + k.getUserObject());
				n.add(k);
			}
			return n;
		}
		if (o instanceof XBRLFact) {
			DefaultMutableTreeNode n = new DefaultMutableTreeNode(factText((XBRLFact) o));
			if (o instanceof XBRLFactTuple)
				addFacts(n, (XBRLFactTuple) o);
			return n;
		}
		if (o instanceof Workbook) {
			Workbook wb = (Workbook) o;
			DefaultMutableTreeNode n = new DefaultMutableTreeNode(String.format(Messages.getString("InstanceDocumentViewer.workbook"),
					wb.getNumberOfSheets()));
			for (int i = 0; i < wb.getNumberOfSheets(); i++)
				n.add(new DefaultMutableTreeNode(wb.getSheetName(i) + " (" + (wb.getSheetAt(i).getLastRowNum() + 1) + ")"));
			return n;
		}
		return new DefaultMutableTreeNode(String.valueOf(o));
	}

	/** "prefix:name [context] [unit] = value" */
	private static String factText(XBRLFact f) {
		StringBuilder sb = new StringBuilder();
		XMLElementDefinition c = f.getElementDefinition();
		sb.append(c != null ? DlgTupleToMapper.name(c) : String.valueOf(f.getNodeName()));
		if (f instanceof XBRLFactItem) {
			XBRLFactItem item = (XBRLFactItem) f;
			sb.append(" [").append(item.getContextRef()).append(']');
			if (f instanceof XBRLFactNumeric && ((XBRLFactNumeric) f).getUnitRef() != null)
				sb.append(" [").append(((XBRLFactNumeric) f).getUnitRef()).append(']');
			String v = item.isNil() ? "nil" : f.getStringValue();
			// A 100-character value shows its first 80 characters followed by "...".
			if (v != null && v.length() > 80)
				v = v.substring(0, 80) + "...";
			sb.append(" = ").append(v);
		}
		return sb.toString();
	}

	private static String contextText(XBRLContext c) {
		// The context id comes first, then the entity scheme and identifier, and then the period,
		// each added only when present.
		StringBuilder sb = new StringBuilder(String.valueOf(c.getId()));
		if (c.getEntity() != null)
			sb.append(": ").append(c.getEntity().getScheme()).append(' ').append(c.getEntity().getIdentifier());
		if (c.getPeriod() != null)
			sb.append(", ").append(c.getPeriod());
		return sb.toString();
	}

	private static void expandFirstLevel(JTree tree) {
		((DefaultTreeModel) tree.getModel()).reload();
		tree.expandRow(0);
	}
}
