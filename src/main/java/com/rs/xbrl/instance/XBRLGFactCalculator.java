/*
 * Shows one numeric fact as a row: the context and period marks, a lock, a calculator, the value
 * field and the unit label. initialize lays these parts out once. setFact then decides whether the
 * lock shows, hands the fact's concept, fact list, context and unit to the calculator, and
 * refreshes the unit label through updateUnit. In an editor, a click on the unit label builds a
 * popup of the report's units. Choosing one writes that unit into the fact, redraws the label and
 * fires a "CommitEvent" property change.
 */
package com.rs.xbrl.instance;

import com.elbeno.xbrl.dts.CompanyKey;
import com.elbeno.xbrl.dts.ContextProvider;
import com.elbeno.xbrl.dts.FactUseItem;
import com.elbeno.xbrl.dts.InstanceExplorerInterface;
import com.elbeno.xbrl.gui.interfaces.HasBoySupport;
import com.elbeno.xbrl.gui.interfaces.HasFrame;
import com.elbeno.xbrl.om.instance.XBRLFactItem;
import com.elbeno.xbrl.om.instance.XBRLFactNumeric;
import com.elbeno.xbrl.om.instance.XBRLUnit;
import com.elbeno.xbrl.om.instance.unit.UnitToString;
import com.elbeno.xbrl.util.GeneralIterable;
import com.rs.xbrl.common.gui.ColorProvider;
import com.rs.xbrl.common.gui.DimensionsPaneDataProvider;
import com.rs.xbrl.common.gui.HasInstanceDocumentPane;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;

/**
 * The cell of a numeric fact: the context and period marks, a lock (shown when the cell offers
 * one), a calculator that lists the summations the concept takes part in, the value (see
 * {@link XBRLNumericTextField}) and its unit. While editing, a click on the unit offers the
 * units of the report, the one the explorer suggests first.
 */
public class XBRLGFactCalculator extends XBRLGFactItem {

	private static final long serialVersionUID = -1037431307961453519L;

	private JPanel west;

	private JLock lock;

	private JCalculator calculator;

	private JLabel unitLabel;

	private boolean locked;

	private boolean lockVisible;

	/**
	 * Set through setUnitsProvider. While it is null, the unit menu lists the report's units with
	 * no suggested entry.
	 */
	private transient InstanceExplorerInterface unitsProvider;

	public XBRLGFactCalculator(HasInstanceDocumentPane hidp) {
		super(hidp);
	}

	@Override
	protected JFormattedTextFieldWithKeyBindings getJTValue() {
		// Created on first call, so initialize, getFocusComponent and the unit listener all work
		// with the same numeric field.
		if (jTValue == null)
			jTValue = new XBRLNumericTextField();
		return jTValue;
	}

	@Override
	protected void initialize() {
		setLayout(new BorderLayout(0, 0));
		west = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
		west.setOpaque(false);
		west.add(getLContext());
		west.add(getLPeriod());
		// The lock and the calculator are created hidden; setFact decides later whether each one
		// shows.
		west.add(getLock());
		west.add(getCalculator());
		add(west, BorderLayout.WEST);
		add(getJTValue(), BorderLayout.CENTER);
		add(getUnitLabel(), BorderLayout.EAST);
	}

	private JLock getLock() {
		if (lock == null) {
			lock = new JLock();
			lock.setVisible(false);
		}
		return lock;
	}

	private JCalculator getCalculator() {
		if (calculator == null) {
			calculator = new JCalculator(hidp);
			calculator.setVisible(false);
		}
		return calculator;
	}

	private JLabel getUnitLabel() {
		if (unitLabel == null) {
			unitLabel = new JLabel();
			unitLabel.setOpaque(true);
			unitLabel.setBorder(BorderFactory.createEmptyBorder(0, 3, 0, 2));
			unitLabel.addMouseListener(new MouseAdapter() {
				@Override
				public void mouseClicked(MouseEvent e) {
					// The menu opens only in an editor whose value field is enabled, so a
					// read-only cell never lets its unit change.
					if (isEditor() && getJTValue().isEnabled())
						showUnitsMenu(e);
				}
			});
		}
		return unitLabel;
	}

	@Override
	protected JComponent getFocusComponent() {
		return getJTValue();
	}

	@Override
	protected void setBackgroundInternal(Color bg) {
		// Only these three parts get the colour; the west panel is not opaque, so the cell's own
		// background shows through it.
		getUnitLabel().setBackground(bg);
		getLock().setBackground(bg);
		getCalculator().setBackground(bg);
	}

	/** Whether the lock of the cell is closed. */
	public void setLocked(boolean locked) {
		this.locked = locked;
		updateLock();
	}

	/** The explorer that suggests a unit for the facts of a concept. */
	public void setUnitsProvider(InstanceExplorerInterface unitsProvider) {
		this.unitsProvider = unitsProvider;
	}

	private void updateLock() {
		// Visibility comes from lockVisible and the open or closed state from locked, so calling
		// setLocked before setFact keeps the state without showing the lock.
		getLock().setVisible(lockVisible);
		if (locked)
			getLock().setLockClosed();
		else
			getLock().setLockOpen();
	}

	/**
	 * Shows the fact; the last argument false means the cell shows its lock.
	 */
	@Override
	protected void setFact(XBRLFactItem fact, FactUseItem use, DimensionsPaneDataProvider pp, HasBoySupport hb,
			HasFrame hf, ColorProvider cp, ContextProvider ctxP, boolean isDestinationEditor) {
		super.setFact(fact, use, pp, hb, hf, cp, ctxP, isDestinationEditor);
		// For a destination editor (true) the lock stays hidden; every other cell shows it.
		lockVisible = !isDestinationEditor;
		updateLock();
		// A fact that is not numeric, or whose concept has no definition, hides the calculator.
		// Otherwise setItem receives the concept, the fact's parent list, its context and its
		// unit.
		XBRLFactNumeric fn = fact instanceof XBRLFactNumeric ? (XBRLFactNumeric) fact : null;
		if (fn != null && fn.getElementDefinition() != null)
			getCalculator().setItem(fn.getElementDefinition(), fn.getParentXBRLFactsList(), fn.getContext(), fn.getUnit());
		else
			getCalculator().setVisible(false);
		updateUnit();
	}

	private void updateUnit() {
		XBRLFactItem f = getFact();
		XBRLUnit u = f instanceof XBRLFactNumeric ? ((XBRLFactNumeric) f).getUnit() : null;
		// A fact without a unit gets an empty label and a null tooltip, which removes any tooltip
		// left from an earlier fact.
		getUnitLabel().setText(u == null ? "" : UnitToString.getUnitString(u)); //$NON-NLS-1$
		getUnitLabel().setToolTipText(u == null ? null : String.format(Messages.getString("XBRLGFactCalculator.unit"), u.getId())); //$NON-NLS-1$
	}

	/** The units of the report, the suggested one first; choosing one gives it to the fact. */
	private void showUnitsMenu(MouseEvent e) {
		final XBRLFactItem f = getFact();
		if (!(f instanceof XBRLFactNumeric) || f.getInstance() == null)
			return;
		final XBRLFactNumeric fn = (XBRLFactNumeric) f;
		JPopupMenu menu = new JPopupMenu();
		// A suggestion needs both a provider and a context on the fact; without either, no entry
		// is marked as suggested.
		XBRLUnit suggested = unitsProvider == null || fn.getContext() == null ? null
				: unitsProvider.getSuggestedUnit(new CompanyKey(fn), fn.getElementDefinition());
		if (suggested != null)
			addUnit(menu, fn, suggested, true);
		// The suggested unit is skipped here by identity, so it appears once, at the top.
		for (XBRLUnit u : GeneralIterable.asIterator(f.getInstance().getInstanceRootNode().getUnits())) {
			if (u != suggested)
				addUnit(menu, fn, u, false);
		}
		// When the report has no units and there is no suggestion, the menu is empty and is not
		// shown.
		if (menu.getComponentCount() > 0)
			menu.show(e.getComponent(), e.getX(), e.getY());
	}

	private void addUnit(JPopupMenu menu, final XBRLFactNumeric fn, final XBRLUnit u, boolean suggested) {
		String text = UnitToString.getUnitString(u) + " (" + u.getId() + ")"; //$NON-NLS-1$ //$NON-NLS-2$
		if (suggested)
			text = String.format(Messages.getString("XBRLGFactCalculator.suggested"), text); //$NON-NLS-1$
		JMenuItem item = new JMenuItem(text);
		// The fact's current unit is listed but disabled (compared by identity), so choosing it
		// again is impossible.
		item.setEnabled(u != fn.getUnit());
		item.addActionListener(ev -> {
			fn.setUnit(u);
			updateUnit();
			// The event fires only after the fact holds the new unit and the label shows it.
			firePropertyChange("CommitEvent", Boolean.FALSE, Boolean.TRUE); //$NON-NLS-1$
		});
		menu.add(item);
	}

	@Override
	public void clear() {
		// The calculator is cleared before the base class clears the rest, and the unit text is
		// emptied afterwards.
		getCalculator().clear();
		super.clear();
		getUnitLabel().setText(""); //$NON-NLS-1$
	}
}
