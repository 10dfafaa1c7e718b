/*
 * Shows the Java runtime's memory figures as four label pairs and a percentage bar. The
 * constructor lays out the labels and buttons, fills them once through update() and then packs the
 * dialog. Afterwards update() runs only when a button is pressed, so the figures stay as they were
 * last read until "refresh" or "gc" is pressed. The dialog is hidden rather than disposed, so the
 * same instance can be shown again.
 */
package com.rs.xbrl.taxonomy.gui;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;

/**
 * Shows how much memory the program uses: the heap it may grow to, the heap it holds now, the
 * part of it in use and the part free. {@link #update()} reads the figures again.
 */
public class DlgShowMemoryStatistics extends JDialog {

	private static final long serialVersionUID = -2286150372619590244L;

	private final JLabel lblMax = new JLabel();
	private final JLabel lblTotal = new JLabel();
	private final JLabel lblUsed = new JLabel();
	private final JLabel lblFree = new JLabel();
	private final JProgressBar bar = new JProgressBar(0, 100);

	public DlgShowMemoryStatistics(JFrame owner) {
		super(owner, Messages.getString("DlgShowMemoryStatistics.title"), false); //$NON-NLS-1$
		// Closing only hides the dialog, so its owner can keep one instance and show it again
		// later.
		setDefaultCloseOperation(HIDE_ON_CLOSE);
		JPanel figures = new JPanel(new GridLayout(4, 2, 10, 4));
		figures.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		figures.add(new JLabel(Messages.getString("DlgShowMemoryStatistics.max"))); //$NON-NLS-1$
		figures.add(lblMax);
		figures.add(new JLabel(Messages.getString("DlgShowMemoryStatistics.total"))); //$NON-NLS-1$
		figures.add(lblTotal);
		figures.add(new JLabel(Messages.getString("DlgShowMemoryStatistics.used"))); //$NON-NLS-1$
		figures.add(lblUsed);
		figures.add(new JLabel(Messages.getString("DlgShowMemoryStatistics.free"))); //$NON-NLS-1$
		figures.add(lblFree);
		bar.setStringPainted(true);
		bar.setBorder(BorderFactory.createEmptyBorder(0, 10, 0, 10));
		JButton gc = new JButton(Messages.getString("DlgShowMemoryStatistics.gc")); //$NON-NLS-1$
		// Asks for a collection and then reads the figures at once, so the change the collection
		// made, if any, shows straight away.
		gc.addActionListener(e -> {
			System.gc();
			update();
		});
		JButton refresh = new JButton(Messages.getString("DlgShowMemoryStatistics.refresh")); //$NON-NLS-1$
		refresh.addActionListener(e -> update());
		JButton close = new JButton(Messages.getString("DlgShowMemoryStatistics.close")); //$NON-NLS-1$
		close.addActionListener(e -> setVisible(false));
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttons.add(gc);
		buttons.add(refresh);
		buttons.add(close);
		JPanel south = new JPanel(new BorderLayout());
		south.add(bar, BorderLayout.NORTH);
		south.add(buttons, BorderLayout.SOUTH);
		getContentPane().add(figures, BorderLayout.CENTER);
		getContentPane().add(south, BorderLayout.SOUTH);
		// Filled before pack() so the layout is sized for real figures rather than empty labels.
		update();
		pack();
		setLocationRelativeTo(owner);
	}

	/** Reads the memory figures of the Java runtime again. */
	public void update() {
		Runtime rt = Runtime.getRuntime();
		long max = rt.maxMemory();
		long total = rt.totalMemory();
		long free = rt.freeMemory();
		// The heap actually held by objects. Example: total 1024 MB with 256 MB free gives 768 MB
		// used.
		long used = total - free;
		lblMax.setText(mb(max));
		lblTotal.setText(mb(total));
		lblUsed.setText(mb(used));
		// Free is shown as room left up to the maximum, not as freeMemory(). With max 4096 MB and
		// 768 MB used it shows 3328 MB, not the 256 MB left in the current heap.
		lblFree.setText(mb(max - used));
		// Computed in long and truncated toward zero: 100 × 768 / 4096 = 18.75, so the bar shows
		// 18. Math.max keeps the divisor at least 1 in case max is zero.
		int percent = (int) (100 * used / Math.max(1, max));
		bar.setValue(percent);
		bar.setString(String.format(Messages.getString("DlgShowMemoryStatistics.percent"), percent)); //$NON-NLS-1$
	}

	private static String mb(long bytes) {
		// Binary megabytes, with grouping and one decimal: 1610612736 bytes becomes "1,536.0 MB",
		// with separators that follow the default locale.
		return String.format("%,.1f MB", bytes / (1024.0 * 1024.0)); //$NON-NLS-1$
	}
}
