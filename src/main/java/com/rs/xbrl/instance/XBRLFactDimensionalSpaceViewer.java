/*
 * Shows a fact's aspects as a two column table of name and value, rebuilt from scratch by update
 * whenever the report or the fact is set or cleared. update lists the concept, entity, period and
 * unit. It then collects the segment and scenario dimensions into a map keyed by dimension, lets
 * subclasses add implied dimensions through addImpliedDimensions, and appends one row per map
 * entry. The table model reads the shared rows list directly, and fireTableDataChanged makes the
 * table redraw.
 */
package com.rs.xbrl.instance;

import com.elbeno.xbrl.dts.LabelsProvider;
import com.elbeno.xbrl.dts.LabelsProviderInstance;
import com.elbeno.xbrl.dts.TypedDimensionsDomainController;
import com.elbeno.xbrl.om.DTSContainer;
import com.elbeno.xbrl.om.XMLFragment;
import com.elbeno.xbrl.om.instance.XBRLContext;
import com.elbeno.xbrl.om.instance.XBRLDimensionsContainer;
import com.elbeno.xbrl.om.instance.XBRLFactItem;
import com.elbeno.xbrl.om.instance.XBRLFactNumeric;
import com.elbeno.xbrl.om.instance.XBRLInstance;
import com.elbeno.xbrl.om.instance.unit.UnitToString;
import com.elbeno.xbrl.om.taxonomy.XMLElementDefinition;
import com.elbeno.xbrl.om.xdt.XDTProcessor;
import com.rs.xbrl.common.gui.InstancePaneDataProvider;
import com.rs.xbrl.common.gui.XBRLFactDimensionalSpaceViewerInterface;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;
import javax.xml.namespace.QName;

/**
 * Shows where a fact stands: its concept, entity, period and unit, and the dimensions of its
 * context (segment and scenario) with their members or typed values. The XDT version decides
 * which dimensions are listed, see the two subclasses.
 */
public abstract class XBRLFactDimensionalSpaceViewer extends JPanel implements XBRLFactDimensionalSpaceViewerInterface {

	private static final long serialVersionUID = -7640233706891604358L;

	protected final transient InstancePaneDataProvider provider;

	/** The controller of the typed dimension domains of the application. */
	protected final transient TypedDimensionsDomainController typedController;

	private transient XBRLInstance instance = null;

	private transient XBRLFactItem fact = null;

	/**
	 * Each row pairs an aspect name with its value text; update clears and refills it, and the
	 * model reads it.
	 */
	private final List<String[]> rows = new ArrayList<String[]>();

	/**
	 * A read-only model over rows: two columns, and no editable cells, since isCellEditable keeps
	 * the AbstractTableModel default of false.
	 */
	private final AbstractTableModel model = new AbstractTableModel() {

		private static final long serialVersionUID = 1L;

		@Override
		public int getRowCount() {
			return rows.size();
		}

		@Override
		public int getColumnCount() {
			return 2;
		}

		@Override
		public String getColumnName(int column) {
			return column == 0 ? Messages.getString("XBRLFactDimensionalSpaceViewer.colAspect") //$NON-NLS-1$
					: Messages.getString("XBRLFactDimensionalSpaceViewer.colValue"); //$NON-NLS-1$
		}

		@Override
		public Object getValueAt(int rowIndex, int columnIndex) {
			return rows.get(rowIndex)[columnIndex];
		}
	};

	protected XBRLFactDimensionalSpaceViewer(InstancePaneDataProvider provider, TypedDimensionsDomainController typedController) {
		super(new BorderLayout());
		this.provider = provider;
		this.typedController = typedController;
		JTable table = new JTable(model);
		table.getColumnModel().getColumn(0).setPreferredWidth(200);
		table.getColumnModel().getColumn(1).setPreferredWidth(400);
		add(new JScrollPane(table), BorderLayout.CENTER);
	}

	@Override
	public void setInstance(XBRLInstance instance) {
		// A null report also drops the fact; a non-null report keeps the current fact.
		this.instance = instance;
		if (instance == null)
			fact = null;
		update();
	}

	@Override
	public void setFact(XBRLFactItem fact) {
		this.fact = fact;
		// The report follows the fact, and a null fact leaves the report as it was.
		if (fact != null)
			instance = fact.getInstance();
		update();
	}

	/** Forgets the report and the fact. */
	public void clear() {
		instance = null;
		fact = null;
		update();
	}

	@Override
	public void update() {
		rows.clear();
		// Read once into a local variable, so the checks and the rows all use the same fact.
		XBRLFactItem f = fact;
		// No fact, a dead fact or a deleted fact all give an empty table.
		if (f != null && !f.isDead() && !f.isDeleted()) {
			rows.add(new String[] { Messages.getString("XBRLFactDimensionalSpaceViewer.concept"), //$NON-NLS-1$
					label(f.getContainer(), f.getElementDefinition() == null ? null : f.getElementDefinition().getQName()) });
			XBRLContext cx = f.getContext();
			if (cx != null) {
				// The entity is shown as its scheme and identifier joined by a space.
				rows.add(new String[] { Messages.getString("XBRLFactDimensionalSpaceViewer.entity"), //$NON-NLS-1$
						cx.getEntity() == null ? "" : cx.getEntity().getScheme() + " " + cx.getEntity().getIdentifier() }); //$NON-NLS-1$ //$NON-NLS-2$
				rows.add(new String[] { Messages.getString("XBRLFactDimensionalSpaceViewer.period"), //$NON-NLS-1$
						cx.getPeriod() == null ? "" : cx.getPeriod().getFriendlyName(0) }); //$NON-NLS-1$
			}
			// A unit row appears only for a numeric fact that has a unit.
			if (f instanceof XBRLFactNumeric && ((XBRLFactNumeric) f).getUnit() != null)
				rows.add(new String[] { Messages.getString("XBRLFactDimensionalSpaceViewer.unit"), //$NON-NLS-1$
						UnitToString.getUnitString(((XBRLFactNumeric) f).getUnit()) });
			if (cx != null) {
				// Insertion order keeps segment dimensions before scenario ones and implied ones
				// last. A dimension put again replaces its text but keeps its first position.
				Map<QName, String> dims = new LinkedHashMap<QName, String>();
				addDimensions(f.getContainer(), cx.getEntity() == null ? null : cx.getEntity().getSegment(),
						Messages.getString("XBRLFactDimensionalSpaceViewer.segment"), dims); //$NON-NLS-1$
				addDimensions(f.getContainer(), cx.getScenario(), Messages.getString("XBRLFactDimensionalSpaceViewer.scenario"), dims); //$NON-NLS-1$
				// Called after both containers are read, so subclasses can see which dimensions
				// the context already names.
				addImpliedDimensions(f, dims);
				for (Map.Entry<QName, String> e : dims.entrySet())
					rows.add(new String[] { label(f.getContainer(), e.getKey()), e.getValue() });
			}
		}
		// Fired even when rows stays empty, so a cleared view redraws.
		model.fireTableDataChanged();
	}

	/** The dimensions of a segment or scenario: explicit members by their labels, typed values as text. */
	private void addDimensions(DTSContainer dts, XBRLDimensionsContainer container, String where, Map<QName, String> dims) {
		if (container == null)
			return;
		for (Iterator<XMLFragment> it = container.getContent(); it.hasNext();) {
			XMLFragment m = it.next();
			QName name = m.getNodeName();
			if (XDTProcessor.explicitMemberContainerQName.equals(name)) {
				// For an explicit member, the key is the dimension attribute and the value is the
				// member's label followed by the container name in parentheses.
				dims.put(m.getAttributeQNameValue(XDTProcessor.dimensionQName), label(dts, m.getQNameValue()) + " (" + where + ")"); //$NON-NLS-1$ //$NON-NLS-2$
			} else if (XDTProcessor.typedMemberContainerQName.equals(name)) {
				// For a typed member, the first non-comment child holds the value: no child gives
				// empty text and a nil child gives nil.
				XMLFragment v = m.getFirstChildNoComment();
				String text = v == null ? "" : v.isNil() ? "nil" : v.getStringValue(); //$NON-NLS-1$ //$NON-NLS-2$
				dims.put(m.getAttributeQNameValue(XDTProcessor.dimensionQName), text + " (" + where + ")"); //$NON-NLS-1$ //$NON-NLS-2$
			} else if (name != null) {
				// Any other element is keyed by its own name, with its text as the value.
				dims.put(name, m.getStringValue() + " (" + where + ")"); //$NON-NLS-1$ //$NON-NLS-2$
			}
		}
	}

	/** Adds the dimensions the fact has without them being written in its context; none here. */
	protected void addImpliedDimensions(XBRLFactItem fact, Map<QName, String> dims) {
	}

	/** The label of the concept named, else its name. */
	protected static String label(DTSContainer dts, QName name) {
		if (name == null)
			return ""; //$NON-NLS-1$
		XMLElementDefinition c = dts == null ? null : dts.getConcept(name);
		LabelsProvider lp = LabelsProviderInstance.getLabelsProvider();
		if (c != null && lp != null) {
			String l = lp.getLabel(c);
			// An empty label falls back to the local name, as in the renderer's helper.
			if (l != null && !l.isEmpty())
				return l;
		}
		return name.getLocalPart();
	}

	public XBRLInstance getInstance() {
		return instance;
	}
}
