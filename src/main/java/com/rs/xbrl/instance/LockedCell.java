/*
 * Fills an empty fact cell where no fact can be created with a lock icon and the concept's
 * calculator, laid out left to right with no gaps. The lock shows only while the view is editable.
 * setLocked picks the closed or open face and then applies that rule again, so setEditable and
 * setLocked may be called in either order. setItem and clear drive the calculator as in the
 * click-to-create cell, but never touch the tooltip.
 */
package com.rs.xbrl.instance;

import com.elbeno.xbrl.om.instance.XBRLContext;
import com.elbeno.xbrl.om.instance.XBRLFactsList;
import com.elbeno.xbrl.om.instance.XBRLUnit;
import com.elbeno.xbrl.om.taxonomy.XBRLItem;
import com.rs.xbrl.common.gui.HasInstanceDocumentPane;

import java.awt.Color;
import java.awt.FlowLayout;

import javax.swing.JPanel;

/**
 * An empty cell where no fact can be created as things stand: the view is read-only, the cell is
 * locked, or its value is computed. In an editable view it shows the lock (closed or open); the
 * calculator of the concept is shown when it takes part in summations.
 */
public class LockedCell extends JPanel {

	private static final long serialVersionUID = 1422049700958322575L;

	private final JLock lock = new JLock();

	private final JCalculator calculator;

	private boolean editable = false;

	public LockedCell(HasInstanceDocumentPane hidp) {
		super(new FlowLayout(FlowLayout.LEFT, 0, 0));
		setOpaque(true);
		setBorder(NoBorder.wb);
		calculator = new JCalculator(hidp);
		calculator.setVisible(false);
		lock.setVisible(false);
		add(lock);
		add(calculator);
	}

	/** Whether the view lets the user edit; the lock is shown only then. */
	public void setEditable(boolean editable) {
		this.editable = editable;
		lock.setVisible(editable);
	}

	public void setLocked(boolean locked) {
		if (locked)
			lock.setLockClosed();
		else
			lock.setLockOpen();
		lock.setVisible(editable);
	}

	/**
	 * The concept of the cell, and the facts list, context and unit its fact would take (any of
	 * them may be null).
	 */
	public void setItem(XBRLItem item, XBRLFactsList factsList, XBRLContext context, XBRLUnit unit) {
		if (item == null) {
			calculator.setVisible(false);
			// A null item hides the calculator without clearing what it last held.
			return;
		}
		calculator.setItem(item, factsList, context, unit);
	}

	@Override
	public void setBackground(Color bg) {
		super.setBackground(bg);
		// The superclass constructor may call this before lock and calculator are assigned, so
		// both can still be null.
		if (lock != null)
			lock.setBackground(bg);
		if (calculator != null)
			calculator.setBackground(bg);
	}

	public void clear() {
		calculator.clear();
		calculator.setVisible(false);
	}
}
