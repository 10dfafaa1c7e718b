/*
 * Builds one labelled input per dimension that the item's primary item allows in the chosen
 * container kind, filling each from the matching dimension child of the current container. On OK
 * it builds a new container, copies over children that are not dimensions, adds one fragment per
 * filled input, and sends the result to the listeners in a ContainerEvent. Both
 * setDimensionsContainer and setItem call rebuild, so either can come first, but the rows are
 * complete only once both are set. The status is reset to cancel each time the dialog is shown,
 * and only onOk sets it to OK.
 */
package com.rs.xbrl.common.gui;

import com.elbeno.xbrl.dts.LabelsProvider;
import com.elbeno.xbrl.dts.LabelsProviderInstance;
import com.elbeno.xbrl.gui.basic.ExceptionDialog;
import com.elbeno.xbrl.om.DTSContainer;
import com.elbeno.xbrl.om.XMLFragment;
import com.elbeno.xbrl.om.exLinks.DTSBase;
import com.elbeno.xbrl.om.instance.XBRLDimensionsContainer;
import com.elbeno.xbrl.om.instance.XBRLScenario;
import com.elbeno.xbrl.om.instance.XBRLSegment;
import com.elbeno.xbrl.om.taxonomy.XBRLItem;
import com.elbeno.xbrl.om.taxonomy.XMLElementDefinition;
import com.elbeno.xbrl.om.xdt.XDTDimension;
import com.elbeno.xbrl.om.xdt.XDTHypercubeUse;
import com.elbeno.xbrl.om.xdt.XDTPrimaryItem;
import com.elbeno.xbrl.om.xdt.XDTProcessor;
import com.rs.lic.LicenseVerificationException;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.xml.namespace.QName;

/**
 * Edits the dimensions of a segment or scenario of a context: one input for each dimension the
 * item may take in that container (a member for explicit dimensions, a value for typed ones). On
 * OK the new segment or scenario is given to the listeners; the container edited is not changed.
 */
public class DlgEditDimensions extends JDialog {

	private static final long serialVersionUID = 1L;

	private int status = JOptionPane.CANCEL_OPTION;
	private final transient DimensionsPaneDataProvider provider;
	private final List<ContainerChangeListener> listeners = new ArrayList<>();
	private final JLabel lblTitle = new JLabel();
	private final JPanel fields = new JPanel(new GridBagLayout());
	/**
	 * Keyed in insertion order, so onOk emits fragments in the same order as the rows appear;
	 * alreadyListed compares QNames, so a dimension reached through several hypercubes gets a
	 * single row.
	 */
	private final Map<XDTDimension, JComponent> inputs = new LinkedHashMap<>();
	private transient XBRLDimensionsContainer container = null;
	/**
	 * Compared with XDTHypercubeUse.getContextElement in rebuild, so only hypercubes meant for
	 * this container kind produce rows; scenario until setDimensionsContainer says otherwise.
	 */
	private int containerType = ContainerEvent.SCENARIO;
	private transient XBRLItem item = null;

	public DlgEditDimensions(Window owner, DimensionsPaneDataProvider provider) {
		super(owner, Messages.getString("DlgEditDimensions.title"), ModalityType.APPLICATION_MODAL);
		this.provider = provider;
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		JPanel center = new JPanel(new BorderLayout(4, 4));
		center.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));
		center.add(lblTitle, BorderLayout.NORTH);
		center.add(new JScrollPane(fields), BorderLayout.CENTER);
		// The cancel action and closing the window both leave status at cancel, so callers see OK
		// only after onOk has run.
		getRootPane().setDefaultButton(DialogButtons.add(this, center, e -> onOk(), e -> {
			status = JOptionPane.CANCEL_OPTION;
			setVisible(false);
		}));
		setSize(520, 320);
		setLocation(ExceptionDialog.relativePosition(owner));
	}

	public void addContainerChangeListener(ContainerChangeListener l) {
		// A listener registered twice is kept once, so it receives one event per OK.
		if (!listeners.contains(l))
			listeners.add(l);
	}

	/** The text above the inputs. */
	public void setLabel(String text) {
		lblTitle.setText(text);
	}

	/** The segment ({@link ContainerEvent#SEGMENT}) or scenario ({@link ContainerEvent#SCENARIO}) to edit; null when the context has none. */
	public void setDimensionsContainer(XBRLDimensionsContainer container, int type) {
		this.container = container;
		this.containerType = type;
		rebuild();
	}

	/** The item whose dimensions are offered. */
	public void setItem(XBRLItem item) {
		this.item = item;
		rebuild();
	}

	private DTSContainer dts() {
		// With no provider the DTS is null: label falls back to QName text, and the container
		// factories in onOk receive null.
		return provider == null ? null : provider.getDTS();
	}

	private String label(QName q) {
		DTSContainer dts = dts();
		XMLElementDefinition c = dts == null || q == null ? null : dts.getConcept(q);
		LabelsProvider lp = LabelsProviderInstance.getLabelsProvider();
		String l = c == null || lp == null ? null : lp.getLabel(c);
		// Fallback when there is no concept or label: String.valueOf gives "null" for a null
		// QName, otherwise the QName's own text form.
		return l == null || l.isEmpty() ? String.valueOf(q) : l;
	}

	/** The current value of each dimension in the container (QName for explicit members, the fragment for typed ones). */
	private Map<QName, XMLFragment> current() {
		// Each child's dimension attribute is resolved against that child's namespace context;
		// children with no attribute or an unresolvable prefix are skipped, and a later child for
		// the same dimension replaces an earlier one.
		Map<QName, XMLFragment> ret = new LinkedHashMap<>();
		if (container == null)
			return ret;
		for (int i = 0; i < container.getNumberOfElements(); i++) {
			XMLFragment f = container.getNthElement(i);
			String d = f.getAttributeValue(XDTProcessor.dimensionQName);
			QName q = d == null ? null : f.resolveQName(d.trim());
			if (q != null)
				ret.put(q, f);
		}
		return ret;
	}

	private void rebuild() {
		fields.removeAll();
		inputs.clear();
		XDTProcessor xdt;
		try {
			// A license failure is treated like a missing processor: no rows, only the "no
			// dimensions" label.
			xdt = provider == null ? null : provider.getXDTProc();
		} catch (LicenseVerificationException e) {
			xdt = null;
		}
		XDTPrimaryItem pi = xdt == null || item == null ? null : xdt.getPrimaryItem(item.getQName());
		Map<QName, XMLFragment> values = current();
		GridBagConstraints c = new GridBagConstraints();
		c.insets = new Insets(2, 2, 2, 2);
		c.anchor = GridBagConstraints.WEST;
		c.gridy = 0;
		// Walks every base of the primary item and every hypercube use under it, so a dimension
		// may be met more than once.
		if (pi != null) {
			for (Iterator<DTSBase> bases = pi.getBases(); bases.hasNext();) {
				DTSBase base = bases.next();
				for (Iterator<XDTHypercubeUse> hc = pi.getHypercubes(base); hc.hasNext();) {
					XDTHypercubeUse use = hc.next();
					if (use.getContextElement() != containerType)
						continue;
					for (XDTDimension d : use.getDimensions()) {
						if (alreadyListed(d))
							continue;
						// The existing child for this dimension, or null when the container has
						// none.
						XMLFragment v = values.get(d.getQName());
						JComponent input;
						if (d.getDimensionType() == XDTDimension.TYPED) {
							JTextField t = new JTextField(20);
							if (v != null)
								t.setText(XMLFragmentCellRenderer.text(v));
							input = t;
						} else {
							JComboBox<Object> cmb = new JComboBox<>();
							// The first entry is a plain string, not a QName; onOk adds a member
							// only for a QName, so choosing it drops the dimension.
							cmb.addItem(Messages.getString("DlgEditDimensions.none"));
							for (Iterator<QName> it = d.getDomain(); it.hasNext();)
								cmb.addItem(it.next());
							cmb.setRenderer(new DefaultListCellRenderer() {
								private static final long serialVersionUID = 1L;

								@Override
								public Component getListCellRendererComponent(JList<?> list, Object value, int index,
										boolean isSelected, boolean cellHasFocus) {
									// Members are shown by label, while the "none" string is shown
									// as is.
									Object text = value instanceof QName ? label((QName) value) : value;
									return super.getListCellRendererComponent(list, text, index, isSelected, cellHasFocus);
								}
							});
							// The combo is not editable, so a current member that is not in the
							// domain leaves the "none" entry selected.
							if (v != null && v.getQNameValue() != null)
								cmb.setSelectedItem(v.getQNameValue());
							input = cmb;
						}
						inputs.put(d, input);
						c.gridx = 0;
						fields.add(new JLabel(label(d.getQName())), c);
						c.gridx = 1;
						fields.add(input, c);
						c.gridy++;
					}
				}
			}
		}
		// Shows a single explanatory label when no hypercube of this container kind gave any
		// dimension.
		if (inputs.isEmpty()) {
			c.gridx = 0;
			fields.add(new JLabel(Messages.getString("DlgEditDimensions.noDimensions")), c);
		}
		// The panel's children changed after it may already be showing, so the layout must be
		// redone and the panel repainted.
		fields.revalidate();
		fields.repaint();
	}

	/**
	 * Linear scan by QName rather than object identity, so two XDTDimension objects with the same
	 * name count as one.
	 */
	private boolean alreadyListed(XDTDimension d) {
		for (XDTDimension k : inputs.keySet())
			if (k.getQName().equals(d.getQName()))
				return true;
		return false;
	}

	private void onOk() {
		DTSContainer dts = dts();
		// A new container of the edited kind; the edited one is only read.
		XBRLDimensionsContainer result = containerType == ContainerEvent.SEGMENT ? XBRLSegment.make(dts) : XBRLScenario.make(dts);
		// content that is not a dimension stays as it was
		if (container != null) {
			for (int i = 0; i < container.getNumberOfElements(); i++) {
				XMLFragment f = container.getNthElement(i);
				// Only children without a dimension attribute are copied; dimension children come
				// solely from the inputs, so a dimension child with no row here is not carried
				// over.
				if (f.getAttributeValue(XDTProcessor.dimensionQName) == null)
					result.addContent(f);
			}
		}
		for (Map.Entry<XDTDimension, JComponent> e : inputs.entrySet()) {
			XDTDimension d = e.getKey();
			if (e.getValue() instanceof JComboBox) {
				Object v = ((JComboBox<?>) e.getValue()).getSelectedItem();
				// The "none" entry fails this test, so nothing is added for it.
				if (v instanceof QName)
					result.addContent(XDTProcessor.getExplicitDimFragment(dts, d.getQName(), (QName) v));
			} else {
				String text = ((JTextField) e.getValue()).getText().trim();
				if (!text.isEmpty()) {
					// The typed value is wrapped in the dimension's typed-domain element when one
					// exists, otherwise in an element named after the dimension itself.
					QName element = d.getTypedElement() == null ? d.getQName() : d.getTypedElement().getQName();
					XMLFragment value = new XMLFragment(dts, element);
					value.setValue(text);
					result.addContent(XDTProcessor.getTypedDimFragment(dts, d.getQName(), value));
				}
			}
		}
		// An empty result is sent as null: with every combo on "none", every text field blank and
		// no other content, listeners get null.
		XBRLDimensionsContainer content = result.getNumberOfElements() == 0 ? null : result;
		ContainerEvent ev = new ContainerEvent(this, containerType, content);
		// Iterates a copy, so a listener may add or remove listeners while being notified.
		for (ContainerChangeListener l : new ArrayList<>(listeners))
			l.containerChanged(ev);
		// Set only after every listener has run.
		status = JOptionPane.OK_OPTION;
		setVisible(false);
	}

	@Override
	public void setVisible(boolean b) {
		// Each show starts as cancelled, so an earlier OK is never reported again.
		if (b)
			status = JOptionPane.CANCEL_OPTION;
		super.setVisible(b);
	}

	/** 0 (OK) when new dimensions were given. */
	public int getStatus() {
		return status;
	}
}
