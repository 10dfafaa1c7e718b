/*
 * Shows a validation report in a Swing table of two columns: a color swatch for the message kind,
 * and the message as HTML. ErrorsTableModel builds the rows from the report's exceptions,
 * inconsistencies and assertion results, filters them by text or regular expression, and sorts
 * them by kind and then by content. Moving the mouse over a message cell opens
 * JEditorPaneCellEditor there, so links and tooltips in the message work; the same editor hands
 * out the string keys that linkable messages embed as hrefs and resolves them when a link is
 * activated. The user's row selection is kept in userSelectedMessage/userSelectedRow, drawn as a
 * cyan glow across both cells, and announced to the application as SELECTED_ERROR_CHANGED_EVENT.
 * When a new DTS is set, the table drops its selection and the editor drops its key maps.
 */
package com.elbeno.xbrl.uitools.errors;

import com.elbeno.xbrl.dts.KeysForFactsProvider;
import com.elbeno.xbrl.dts.LabelsProvider;
import com.elbeno.xbrl.dts.history.HistoricalEventInterface;
import com.elbeno.xbrl.gui.basic.AppContext;
import com.elbeno.xbrl.gui.interfaces.HasErrorsHandler;
import com.elbeno.xbrl.gui.interfaces.HasProperties;
import com.elbeno.xbrl.gui.interfaces.HasXBRLValidation;
import com.elbeno.xbrl.om.DTSContainer;
import com.elbeno.xbrl.om.XBRLValidationReport;
import com.elbeno.xbrl.om.assertions.HasAssertionId;
import com.elbeno.xbrl.om.assertions.XBRLAssertion;
import com.elbeno.xbrl.om.assertions.XBRLConsistencyAssertion;
import com.elbeno.xbrl.om.errors.Branch;
import com.elbeno.xbrl.om.errors.LinkableErrorMessage;
import com.elbeno.xbrl.om.errors.XBRLAssertionResult;
import com.elbeno.xbrl.om.errors.XBRLInconsistency;
import com.elbeno.xbrl.om.errors.XBRLValidationException;
import com.elbeno.xbrl.om.formula.XBRLFormulaProcessor;
import com.elbeno.xbrl.om.formula.XBRLFormulaResource;
import com.elbeno.xbrl.om.instance.XBRLContext;
import com.elbeno.xbrl.om.instance.XBRLUnit;
import com.elbeno.xbrl.om.quality.QualityCheckInconsistency;
import com.elbeno.xbrl.om.taxonomy.XBRLItem;
import com.elbeno.xbrl.uitools.HasFirePropertyChange;
import com.elbeno.xbrl.util.SafeNullEqualsComparator;
import com.elbeno.xbrl.util.TextTools;
import com.elbeno.xbrl.util.XMLTools;
import com.rs.xbrl.common.gui.ConceptResourceInstanceListInterface;
import com.rs.xbrl.common.gui.DimensionsPaneDataProvider;
import com.rs.xbrl.common.gui.DlgEditContext;
import com.rs.xbrl.common.gui.DlgEditUnit;
import com.rs.xbrl.common.gui.HasSetDTS;
import com.rs.xbrl.common.gui.PaneDataProvider;

import java.awt.AWTEvent;
import java.awt.Color;
import java.awt.Component;
import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Point;
import java.awt.RadialGradientPaint;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URI;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import javax.swing.AbstractAction;
import javax.swing.AbstractCellEditor;
import javax.swing.BorderFactory;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.ToolTipManager;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLDocument;
import javax.swing.text.html.HTMLEditorKit;

public class JLinkableErrorsTable extends JTable
{
	private static final long serialVersionUID = 8430494854156058378L;
	/**
	 * Prefix and counter pairs for the link keys made by the editor's add*Ref methods: a key is
	 * the prefix plus the counter, so the first fact gets "fRef:f0" and the next "fRef:f1". The
	 * counters are static and clear() never resets them, so a key is never reused for a different
	 * object, across all tables. The prefixes differ from each other, which lets hyperlinkUpdate
	 * dispatch on startsWith.
	 */
	private static String factRef = "fRef:f";
	private static int factRefNum = 0;
	private static String branchRef = "bRef:f";
	private static int branchRefNum = 0;
	private static String elemRef = "eRef:f";
	private static int elemRefNum = 0;
	private static String resRef = "rRef:f";
	private static int resRefNum = 0;
	private static String ctxRef = "cRef:f";
	private static int ctxRefNum = 0;
	private static String untRef = "uRef:f";
	private static int untRefNum = 0;
	/**
	 * Collects the preferred height of each cell from both the renderer and the editor; the table
	 * row is resized to whatever height it reports for that row.
	 */
	private transient TextAreaRendererGroup group = new TextAreaRendererGroup(0, 0);
	/**
	 * The single editor of the message column. It is also the KeysForFactsProvider passed to every
	 * ClsContent, so the renderer, the editor and the messages all share one set of link keys.
	 */
	private JEditorPaneCellEditor messageEditor;
	/**
	 * Taken from the pane provider in the constructor and handed to every ClsContent when rows are
	 * built, so it must be set before the first report arrives.
	 */
	private transient LabelsProvider lp;
	private transient DimensionsPaneDataProvider pp;
	// Couleurs des types de messages
	public static final Color colorError = new Color(211, 0, 10);
	/**
	 * Together with colorError above, these instances also encode the row kind:
	 * ErrorColorSorter.fromColor compares by identity, so rows must use these exact objects and
	 * not equal copies.
	 */
	public static final Color colorInconsistency = new Color(253, 254, 12);
	public static final Color colorQualityCheck = new Color(209, 255, 9);
	public static final Color colorOk = new Color(32, 169, 2);
	public static final Color colorAssertionError = new Color(180, 55, 202);
	//
	private ColorRenderer colorRenderer = new ColorRenderer();
	/**
	 * The header is removed in the constructor, but the model still serves these names through
	 * getColumnName.
	 */
	private static String[] columnNames = { Messages.getString("JLinkableErrorsTable.ColumnHeaders.Type"), Messages.getString("JLinkableErrorsTable.ColumnHeaders.Error") };
	/**
	 * The content object (exception, inconsistency or assertion result) of the row the user
	 * clicked, or null. Readers get it through the two typed getters.
	 */
	private transient Object userSelectedMessage = null;
	/**
	 * View row of the selection, or -1. Renderers compare it with the row they paint to decide
	 * whether to draw the glow.
	 */
	private int userSelectedRow = -1;
	/**
	 * Compared by identity in updateReport, and reused by filterReport and hideError to rebuild
	 * the rows.
	 */
	private XBRLValidationReport lastReport = null;
	/**
	 * Dernière largeur pour limiter les recalculs
	 */
	int lastWidth = -1;
	/**
	 * One instance serves every popup menu, since it copies the whole table whatever row was
	 * clicked.
	 */
	private CopyAction copyAction = new CopyAction();
	/**
	 * Listens on the editor's renderer pane, not on the table, because the hover editor covers the
	 * message cell the user clicks. The hyperlink listener also calls it directly.
	 */
	private CustomMouseAdapter fireEventToSelectFacts = new CustomMouseAdapter();

	/**
	 * Paints a 5-pixel translucent cyan glow along the top, bottom and right edges, leaving the
	 * left edge open. The message cell uses it and the color cell on its left uses the mirror
	 * method, so together they outline the selected row. Edge strips fade from cyan at the border
	 * to clear inward.
	 */
	private void paintBlueRectangleLeft(Graphics2D g, int nHeight, int nWidth)
	{
		final Color blue = new Color(0, 224, 255, 128);
		final Color clear = new Color(0, 0, 0, 0);
		int nBorderSize = 5;
		Point p0 = new Point(0, 0);
		Point p1 = new Point(0, nBorderSize);
		Point p2 = new Point(0, nHeight - nBorderSize);
		Point p3 = new Point(0, nHeight);
		Point p4 = new Point(nWidth - nBorderSize, nBorderSize);
		Point p5 = new Point(nWidth, nBorderSize);
		GradientPaint gradientTop = new GradientPaint(p0, blue, p1, clear);
		g.setPaint(gradientTop);
		g.fillRect(0, 0, nWidth - nBorderSize, nBorderSize);
		GradientPaint gradientBottom = new GradientPaint(p2, clear, p3, blue);
		g.setPaint(gradientBottom);
		g.fillRect(0, nHeight - nBorderSize, nWidth - nBorderSize, nBorderSize);
		GradientPaint gradientRight = new GradientPaint(p4, clear, p5, blue);
		g.setPaint(gradientRight);
		g.fillRect(nWidth - nBorderSize, nBorderSize, nBorderSize, nHeight - 2 * nBorderSize);
		// Corner squares use a radial fade centred on the inner corner, clear at the centre and
		// cyan at radius 5, so the glow turns a rounded corner instead of leaving a notch.
		RadialGradientPaint rgp = new RadialGradientPaint(nWidth - nBorderSize, nBorderSize, nBorderSize, new float[] { 0f, 1f }, new Color[] { clear, blue });
		g.setPaint(rgp);
		g.fillRect(nWidth - nBorderSize, 0, nBorderSize, nBorderSize);
		rgp = new RadialGradientPaint(nWidth - nBorderSize, nHeight - nBorderSize, nBorderSize, new float[] { 0f, 1f }, new Color[] { clear, blue });
		g.setPaint(rgp);
		g.fillRect(nWidth - nBorderSize, nHeight - nBorderSize, nBorderSize, nBorderSize);
	}

	/**
	 * Mirror of the method above: glow on the top, bottom and left edges, open on the right, with
	 * strips starting at x = nBorderSize so the rounded corners sit on the left. Used by the color
	 * cell.
	 */
	private void paintBlueRectangleRight(Graphics2D g, int nHeight, int nWidth)
	{
		final Color blue = new Color(0, 224, 255, 128);
		final Color clear = new Color(0, 0, 0, 0);
		int nBorderSize = 5;
		Point p0 = new Point(0, 0);
		Point p1 = new Point(0, nBorderSize);
		Point p2 = new Point(0, nHeight - nBorderSize);
		Point p3 = new Point(0, nHeight);
		Point p4 = new Point(0, nBorderSize);
		Point p5 = new Point(nBorderSize, nBorderSize);
		GradientPaint gradientTop = new GradientPaint(p0, blue, p1, clear);
		g.setPaint(gradientTop);
		g.fillRect(nBorderSize, 0, nWidth - nBorderSize, nBorderSize);
		GradientPaint gradientBottom = new GradientPaint(p2, clear, p3, blue);
		g.setPaint(gradientBottom);
		g.fillRect(nBorderSize, nHeight - nBorderSize, nWidth - nBorderSize, nBorderSize);
		GradientPaint gradientRight = new GradientPaint(p4, blue, p5, clear);
		g.setPaint(gradientRight);
		g.fillRect(0, nBorderSize, nBorderSize, nHeight - 2 * nBorderSize);
		RadialGradientPaint rgp = new RadialGradientPaint(nBorderSize, nBorderSize, nBorderSize, new float[] { 0f, 1f }, new Color[] { clear, blue });
		g.setPaint(rgp);
		g.fillRect(0, 0, nBorderSize, nBorderSize);
		rgp = new RadialGradientPaint(nBorderSize, nHeight - nBorderSize, nBorderSize, new float[] { 0f, 1f }, new Color[] { clear, blue });
		g.setPaint(rgp);
		g.fillRect(0, nHeight - nBorderSize, nBorderSize, nBorderSize);
	}

	private DimensionsPaneDataProvider getPaneDataProvider()
	{
		return pp;
	}

	/**
	 * Ajuste la largeur des deux colonnes à celle de la table
	 */
	private void handleResize()
	{
		// Runs on every resize event, so it returns early when the width is the width already laid
		// out; doLayout sets lastWidth to -1 to force a rerun.
		int nWidth = this.getWidth();
		if (nWidth == lastWidth)
			return;
		// La largeur va être modifiée
		if (getColumnModel().getColumnCount() > 1)
		{
			// Column 0 is pinned to 20 pixels by setting its min, max, preferred and current
			// width. Column 1 gets the rest minus the intercell spacing and the border's right
			// inset: a width of 500 with spacing 1 and no border gives 479.
			lastWidth = nWidth;
			// Colonne de couleur à gauche
			int nW = 20;
			getColumnModel().getColumn(0).setMinWidth(nW);
			getColumnModel().getColumn(0).setMaxWidth(nW);
			getColumnModel().getColumn(0).setPreferredWidth(nW);
			getColumnModel().getColumn(0).setWidth(nW);
			Dimension d = getIntercellSpacing();
			Border border = getBorder();
			Insets insets = new Insets(0, 0, 0, 0);
			if (border != null)
				insets = getBorder().getBorderInsets(this);
			getColumnModel().getColumn(1).setMinWidth(nWidth - nW - d.width - insets.right);
			getColumnModel().getColumn(1).setMaxWidth(nWidth - nW - d.width - insets.right);
			getColumnModel().getColumn(1).setPreferredWidth(nWidth - nW - d.width - insets.right);
			getColumnModel().getColumn(1).setWidth(nWidth - nW - d.width - insets.right);
			resizeAndRepaint();
		}
	}

	/**
	 * Wires listeners and renderers, publishes the model, then installs it. messageEditor and lp
	 * must exist before any report is shown, because ErrorsTableModel passes them to each
	 * ClsContent it builds.
	 */
	public JLinkableErrorsTable(DimensionsPaneDataProvider pp)
	{
		this.pp = pp;
		// Row indexes and the selected object belong to the old DTS's report, so the selection is
		// reset when a new DTS is set.
		Object app = AppContext.getApplication();
		if (app instanceof HasSetDTS)
		{
			((HasSetDTS) app).addPropertyChangeListener("DTSSet", new PropertyChangeListener()
			{
				@Override
				public void propertyChange(PropertyChangeEvent event)
				{
					// Raz des sélections
					userSelectedMessage = null;
					userSelectedRow = -1;
				}

			});
		}
		setTableHeader(null);
		// Mettre fin à l'édition quand on perd le focus
		putClientProperty("terminateEditOnFocusLost", Boolean.TRUE);
		// Keeps focus on the table rather than in the editor pane, which is opened on hover and
		// not by keyboard.
		setSurrendersFocusOnKeystroke(false);
		setAutoscrolls(false);
		setRequestFocusEnabled(false);
		setAutoResizeMode(JTable.AUTO_RESIZE_LAST_COLUMN);
		this.addComponentListener(new ComponentAdapter()
		{

			@Override
			public void componentResized(ComponentEvent event)
			{
				handleResize();
			}
		});
		// Renderers and the editor are chosen through the model's column classes: Color for the
		// swatch and ClsContent for the message.
		setDefaultRenderer(ClsContent.class, new JEditorPaneCellRenderer());
		messageEditor = new JEditorPaneCellEditor();
		if (pp != null)
			lp = pp.getLabelsProvider();
		setDefaultEditor(ClsContent.class, messageEditor);
		setDefaultRenderer(Color.class, colorRenderer);
		// The model is stored in the application's properties under INSTANCE_PROPERTY, where code
		// outside this class can reach it.
		final ErrorsTableModel etm = new ErrorsTableModel();
		if (app instanceof HasProperties)
			((HasProperties) app).getProperties().put(ErrorsTableModel.INSTANCE_PROPERTY, etm);
		addMouseMotionListener(new MouseMotionListener()
		{

			@Override
			public void mouseDragged(MouseEvent event)
			{

			}

			@Override
			public void mouseMoved(MouseEvent event)
			{
				// Hovering puts the live editor pane under the mouse, so its links react and its
				// tooltips show. Staying in the cell being edited does nothing; moving to another
				// message cell ends the current edit and starts one in the new cell.
				int nColumn = columnAtPoint(event.getPoint());
				int nRow = rowAtPoint(event.getPoint());
				if ((getEditingColumn() == nColumn) && (getEditingRow() == nRow))
					return;
				if (nColumn == 1)
				{
					TableCellEditor tce = getDefaultEditor(ClsContent.class);
					if (isEditing())
						tce.stopCellEditing();
					JLinkableErrorsTable.this.editCellAt(nRow, nColumn);
				}
			}
		});
		this.addMouseListener(new MouseAdapter()
		{

			@Override
			public void mouseReleased(MouseEvent event)
			{
				maybeShowPopup(event);
			}

			@Override
			public void mousePressed(MouseEvent event)
			{
				maybeShowPopup(event);
			}

			// Checked on both press and release because platforms differ in which of the two
			// reports the popup trigger.
			private void maybeShowPopup(MouseEvent e)
			{
				if (e.isPopupTrigger())
				{
					if (isEnabled())
					{
						Point p = new Point(e.getX(), e.getY());
						int hitIndex = rowAtPoint(p);
						JPopupMenu pm = new JPopupMenu();
						JMenuItem mi = new JMenuItem(Messages.getString("JLinkableErrorsTable.PopupMenu.CopyTable"));
						pm.add(mi);
						mi.addActionListener(copyAction);
						// "Copy table" is always offered. On a row the menu adds "Copy error" with
						// that row's HTML text, and, for assertion results only, an entry that
						// selects the assertion in the DTS tree.
						if ((hitIndex >= 0) && (hitIndex < getRowCount()))
						{
							Object o = getValueAt(hitIndex, 1);
							// Sur une ligne => copie de l'erreur
							mi = new JMenuItem(Messages.getString("JLinkableErrorsTable.PopupMenu.CopyError"));
							pm.add(mi);
							mi.addActionListener(new CopyAction2(o.toString()));
							if (o instanceof ClsContent)
							{
								Object o2 = ((ClsContent) o).getContent();
								if (o2 instanceof XBRLAssertionResult)
								{
									XBRLAssertionResult atest = (XBRLAssertionResult) o2;
									mi = new JMenuItem(Messages.getString("JLinkableErrorsTable.PopupMenu.SelectAssertion"));
									pm.add(mi);
									mi.addActionListener(new SelectAssertion(atest));
								}
							}
						}
						pm.show(e.getComponent(), e.getX(), e.getY());
					}
				}
			}
		});
		// Installing the model creates the two columns. lastReport is still null at this point, so
		// updateReport(null) returns at its identity check.
		setModel(etm);
		updateReport(null);
	}

	/**
	 * Pas de scroll automatique
	 */
	@Override
	public void scrollRectToVisible(Rectangle aRect)
	{
		// Empêcher ce recadrage causé par la sélection
	}

	/**
	 * Replaces JTable's column layout entirely with handleResize. Clearing lastWidth first forces
	 * the widths to be applied again, for example after a structure change has recreated the
	 * columns.
	 */
	@Override
	public void doLayout()
	{
		lastWidth = -1;
		handleResize();
	}

	/**
	 * Mettre à jour les erreurs
	 * 
	 * @param xvr
	 *            : rapport à afficher
	 */
	public void updateReport(XBRLValidationReport xvr)
	{
		// Only a different report object triggers a rebuild; passing the same object again does
		// nothing even if its contents changed. filterReport and hideError rebuild from lastReport
		// instead.
		if (xvr == lastReport)
			return;
		lastReport = xvr;
		// Du coup vider aussi le stockage des renderer
		if (messageEditor != null)
			messageEditor.clear();
		userSelectedMessage = null;
		userSelectedRow = -1;
		((ErrorsTableModel) getModel()).updateErrors(xvr);
	}

	/**
	 * QualityCheckInconsistency rows get the lime swatch and every other inconsistency the yellow
	 * one, which also places them in different sort groups.
	 */
	private Color getInconsistencyColor(XBRLInconsistency inc)
	{
		if ((Object) inc instanceof QualityCheckInconsistency)
			return colorQualityCheck;
		return colorInconsistency;
	}

	public XBRLValidationReport getReport()
	{
		return lastReport;
	}

	public LabelsProvider getLabelsProvider()
	{
		return lp;
	}

	/**
	 * Typed view of the selection: null when nothing is selected or when the selection is of
	 * another kind.
	 */
	public XBRLAssertionResult getUserSelectedAssertionResult()
	{
		if (userSelectedMessage instanceof XBRLAssertionResult)
			return ((XBRLAssertionResult) userSelectedMessage);
		return null;
	}

	public XBRLInconsistency getUserSelectedInconsistency()
	{
		if (userSelectedMessage instanceof XBRLInconsistency)
			return ((XBRLInconsistency) userSelectedMessage);
		return null;
	}

	/**
	 * A null filter is treated as empty, which lets every row through. If the text equals the
	 * stored filter the rows are not rebuilt.
	 */
	public void filterReport(String sError)
	{
		if (sError == null)
			sError = "";
		ErrorsTableModel etm = (ErrorsTableModel) getModel();
		if (etm.getErrorFilter().equals(sError))
			return;
		etm.setErrorFilter(sError);
	}

	/**
	 * On sélectionne même si on glisse
	 */
	private class CustomMouseAdapter extends MouseAdapter
	{
		/**
		 * True only between a press and a release with no exit or entry in between, so a drag that
		 * leaves the pane does not change the selection.
		 */
		boolean bSelectOnRelease = false;
		/**
		 * Set by the hyperlink listener after it activates a link, so the click that hit the link
		 * does not also toggle the row selection; the next press clears it.
		 */
		public boolean onLink = false;

		// Si on sort ou entre entre un 'press' et un 'release' => pas de sélection
		@Override
		public void mouseExited(MouseEvent e)
		{
			bSelectOnRelease = false;
		}

		@Override
		public void mouseEntered(MouseEvent e)
		{
			bSelectOnRelease = false;
		}

		@Override
		public void mousePressed(MouseEvent e)
		{
			onLink = false;
			bSelectOnRelease = true;
		}

		@Override
		public void mouseReleased(MouseEvent e)
		{
			if (bSelectOnRelease)
			{
				maybeActivateCell(e);
			}
			bSelectOnRelease = false;
		}

		/**
		 * Toggles the selection on the row under the mouse. The point comes from the renderer
		 * pane, so it is converted into table coordinates first. Only the three message kinds
		 * below can become the selection.
		 */
		private void maybeActivateCell(MouseEvent e)
		{
			if (onLink)
				return;
			Point point = e.getPoint();
			if (e.getSource() != JLinkableErrorsTable.this)
			{
				point = SwingUtilities.convertPoint((Component) e.getSource(), e.getPoint(), JLinkableErrorsTable.this);
			}
			Object message = userSelectedMessage;
			int row = rowAtPoint(point);
			if ((row >= 0))
			{
				Object clsContent = getModel().getValueAt(row, 1);
				if (clsContent instanceof ClsContent)
				{
					Object object = ((ClsContent) clsContent).getContent();
					if (object instanceof XBRLAssertionResult)
					{
						userSelectedMessage = object;
						userSelectedRow = row;
					}
					else if (object instanceof XBRLInconsistency)
					{
						userSelectedMessage = object;
						userSelectedRow = row;
					}
					else if (object instanceof XBRLValidationException)
					{
						userSelectedMessage = object;
						userSelectedRow = row;
					}
				}
			}
			// Nouvelle sélection => notifier, sinon même message => désélectionner
			if (!SafeNullEqualsComparator.Equals(message, userSelectedMessage))
			{
				Object app = AppContext.getApplication();
				if (app instanceof HasFirePropertyChange)
				{
					((HasFirePropertyChange) app).firePropertyChange("SELECTED_ERROR_CHANGED_EVENT", message, userSelectedMessage);
				}
			}
			else
			{
				if (userSelectedMessage != null)
				{
					userSelectedMessage = null;
					userSelectedRow = -1;
					Object app = AppContext.getApplication();
					if (app instanceof HasFirePropertyChange)
						((HasFirePropertyChange) app).firePropertyChange("SELECTED_ERROR_CHANGED_EVENT", message, userSelectedMessage);
				}
			}
			// Raffraichir
			invalidate();
			repaint();
			// The editor pane draws its own glow, so its flag must be updated here and the pane
			// repainted as well as the table.
			messageEditor.isSelectedRow = (userSelectedRow != -1);
			messageEditor.renderer.repaint();
		}
	}

	/**
	 * Menu action for an assertion result. It shows the evaluated resource in the concepts panel,
	 * then looks for an assertion with the same ID, first among the formula processor's assertions
	 * and then among its consistency assertions. The first match found is selected in the DTS
	 * tree.
	 */
	public class SelectAssertion implements ActionListener
	{
		XBRLAssertionResult atest = null;

		public SelectAssertion(XBRLAssertionResult test)
		{
			atest = test;
		}

		@SuppressWarnings("unchecked")
		@Override
		public void actionPerformed(ActionEvent e)
		{
			// Sélectionner la ressource évaluée
			XBRLFormulaResource xfr = atest.getEvaluatedResources();
			PaneDataProvider pp = getPaneDataProvider();
			if (xfr != null)
			{
				pp.getConceptsPanel().setResource(xfr);
			}
			// Tenter de sélectionner le test (s'il existe)
			String testId = atest.getAssertionID();
			// An assertion ID of "CannotBeObtained" means the result has no assertion to look up,
			// so only the resource selection above is done.
			if ("CannotBeObtained".equals(testId))
			{
				// Pas de sélection de l'assertion si elle ne peut être effectuée
				return;
			}
			DTSContainer dts = pp.getDTS();
			if (dts != null)
			{
				// The formula processor is looked up by name on the DTS. Without a DTS or a
				// processor no tree selection happens.
				XBRLFormulaProcessor xfp = (XBRLFormulaProcessor) dts.getProcessor("XBRLFormula");
				if (xfp != null)
				{
					for (XBRLAssertion xa : (Collection<XBRLAssertion>) (Collection<?>) xfp.getAssertions())
					{
						if (xa instanceof HasAssertionId)
						{
							HasAssertionId haid = (HasAssertionId) xa;
							String s = haid.getAssertionID();
							if ((testId.equals(s)))
							{
								// Sélection dans l'arbre
								pp.getDTSPanel().selectResource(xa, false);
								return;
							}
						}
					}
					for (XBRLConsistencyAssertion xa : (Collection<XBRLConsistencyAssertion>) (Collection<?>) xfp.getConsistencyAssertions())
					{
						if (xa instanceof HasAssertionId)
						{
							HasAssertionId haid = (HasAssertionId) xa;
							String s = haid.getAssertionID();
							if ((testId.equals(s)))
							{
								// Sélection dans l'arbre
								pp.getDTSPanel().selectResource(xa, false);
								return;
							}
						}
					}
				}
			}
		}
	}

	private class CopyAction2 extends AbstractAction
	{
		private String sText;
		private static final long serialVersionUID = -7652508825199259378L;

		/**
		 * Wraps the row's HTML in a paragraph so it has the same shape as each row in the
		 * whole-table copy.
		 */
		public CopyAction2(String sText)
		{
			this.sText = "<p>" + sText + "</p>";
		}

		@Override
		public void actionPerformed(ActionEvent e)
		{
			// Copie en HTML
			HTMLorTEXTTransferable tans = new HTMLorTEXTTransferable(sText);
			// The transferable is also passed as the clipboard owner.
			Toolkit.getDefaultToolkit().getSystemClipboard().setContents(tans, tans);
		};
	}

	private class CopyAction extends AbstractAction
	{
		private static final long serialVersionUID = -7652508825199259378L;

		public CopyAction()
		{
		}

		@Override
		public void actionPerformed(ActionEvent e)
		{
			// Builds one div with a paragraph per view row, each holding the HTML text returned by
			// the message cell's toString.
			StringBuilder sb = new StringBuilder();
			sb.append("<div>");
			int nRows = JLinkableErrorsTable.this.getRowCount();
			for (int i = 0; i < nRows; i++)
			{
				sb.append("<p>");
				Object o = JLinkableErrorsTable.this.getValueAt(i, 1);
				sb.append(o.toString());
				sb.append("</p>");
			}
			sb.append("</div>");
			HTMLorTEXTTransferable tans = new HTMLorTEXTTransferable(sb.toString());
			Toolkit.getDefaultToolkit().getSystemClipboard().setContents(tans, tans);
		};
	}

	/**
	 * Holds the sorted, filtered rows as an array. Every change of report, filter or hidden error
	 * rebuilds the array and fires a structure change.
	 */
	protected class ErrorsTableModel extends AbstractTableModel
	{
		/**
		 * Key under which the constructor publishes this model in the application's properties.
		 */
		public static final String INSTANCE_PROPERTY = "ErrorsTableModelInstance";
		private transient ErrorRow[] messages = null;
		/**
		 * Stored in HTML form, the same form as the row text that passFilter searches, so the
		 * substring test compares like with like.
		 */
		private String errorFilter = "";// $NON-NLS-1$
		/**
		 * Compiled from the raw filter text. It is null when that text is not a valid regular
		 * expression, and then only the substring test applies.
		 */
		private Pattern errorPattern = null;
		/**
		 * Lignes affichées par position, pour hideError
		 */
		private Map<Integer, ErrorRow> errorByPosition = new HashMap<Integer, ErrorRow>();
		private static final long serialVersionUID = 903119746152638556L;
		/**
		 * Pour ne pas remettre à jour à chaque fois
		 */
		private Class<?>[] columnClasses = { Color.class, ClsContent.class };

		public String getErrorFilter()
		{
			return errorFilter;
		}

		public void setErrorFilter(String errorFilter)
		{
			// Setting a filter rebuilds the rows immediately from the last report.
			this.errorFilter = TextTools.textToHTML(errorFilter);
			try
			{
				errorPattern = Pattern.compile(errorFilter, 0);
			}
			catch (PatternSyntaxException pse)
			{
				errorPattern = null;
			}
			updateErrors(lastReport);
		}

		private ErrorsTableModel()
		{
		}

		private void updateData()
		{
			// A structure change makes JTable recreate its columns. Their widths are applied again
			// by handleResize when the table next lays out.
			fireTableStructureChanged();
		}

		/**
		 * Builds rows in report order: exceptions, then inconsistencies, then each assertion ID's
		 * results. Every candidate gets the current position, and the position only advances when
		 * the row passes the filter. The TreeSet orders rows by ErrorRow.compareTo and keeps one
		 * row out of any that compare as 0. A null report empties the table.
		 */
		private void updateErrors(XBRLValidationReport xvr)
		{
			if (xvr != null)
			{
				TreeSet<ErrorRow> resultat = new TreeSet<ErrorRow>();
				errorByPosition.clear();
				int position = 0;
				Iterator<XBRLValidationException> itExceptions = xvr.getExceptions();
				while (itExceptions.hasNext())
				{
					ErrorRow er = new ErrorRow(colorError, new ClsContent(itExceptions.next(), lp, messageEditor, position));
					if (passFilter(er))
					{
						resultat.add(er);
						errorByPosition.put(position, er);
						position++;
					}
				}
				for (Iterator<XBRLInconsistency> itInconsistencies = xvr.getInconsistencies(); itInconsistencies.hasNext();)
				{
					XBRLInconsistency xi = itInconsistencies.next();
					ErrorRow er = new ErrorRow(getInconsistencyColor(xi), new ClsContent(xi, lp, messageEditor, position));
					if (passFilter(er))
					{
						resultat.add(er);
						errorByPosition.put(position, er);
						position++;
					}
				}
				// Il y a des assertions ?
				if (xvr.assertionResultsAvailable() == true)
				{
					for (Iterator<String> itIds = xvr.getAssertionResultIDs().iterator(); itIds.hasNext();)
					{
						for (XBRLAssertionResult xar : xvr.getAssertionResult(itIds.next()))
						{
							XBRLAssertionResult.Severity s = xar.getSeverity();
							// OK results get green. WARNING results get the inconsistency yellow,
							// so they sort among inconsistencies, and any other severity gets
							// purple.
							ErrorRow er = new ErrorRow(s == XBRLAssertionResult.Severity.OK ? colorOk : (s == XBRLAssertionResult.Severity.WARNING ? colorInconsistency : colorAssertionError), new ClsContent(xar, lp, messageEditor, position));
							if (passFilter(er))
							{
								resultat.add(er);
								errorByPosition.put(position, er);
								position++;
							}
						}
					}
				}
				messages = resultat.toArray(new ErrorRow[resultat.size()]);
			}
			else
				messages = null;
			updateData();
		}

		private boolean passFilter(ErrorRow er)
		{
			// An empty filter lets every row through. Otherwise a plain substring of the row's
			// HTML text is enough; failing that, the regular expression must match the entire
			// text. With the filter "Missing" a row passes through the substring test, while the
			// pattern "Miss.*" has to match the whole text and fails on a row such as "Value
			// Missing".
			if ((errorFilter == null) || (errorFilter.isEmpty()))
			{
				return true;
			}
			else
			{
				String s = er.toString();
				if (s.contains(errorFilter))
					return true;
				if (errorPattern == null)
				{
					return false;
				}
				else
				{
					return safeCheckRegEx(s);
				}
			}
		}

		private boolean safeCheckRegEx(String s)
		{
			// matches() requires the whole row text to match, not just a part of it.
			return errorPattern.matcher(s).matches();
		}

		@Override
		public Class<?> getColumnClass(int column)
		{
			return columnClasses[column];
		}

		@Override
		public int getColumnCount()
		{
			return 2;
		}

		@Override
		public String getColumnName(int column)
		{
			return columnNames[column];
		}

		@Override
		public int getRowCount()
		{
			return messages == null ? 0 : messages.length;
		}

		@Override
		public Object getValueAt(int rowIndex, int columnIndex)
		{
			// Returns null when there are no rows, the row is past the end, or the column is
			// beyond the second.
			if (messages == null)
				return null;
			if (messages.length <= rowIndex)
				return null;
			if (columnIndex > 1)
				return null;
			if (columnIndex == 0)
				return messages[rowIndex].errorColor;
			else
				return messages[rowIndex].errorContent;
		}

		@Override
		public void setValueAt(Object aValue, int rowIndex, int columnIndex)
		{
		}

		@Override
		public boolean isCellEditable(int rowIndex, int columnIndex)
		{
			// The message column must be editable so the hover editor can be installed there;
			// edits never change the data.
			return columnIndex == 1;
		}

		/**
		 * Looks up the row by its position number from the last rebuild. Only exceptions are
		 * removed, from both the application's report and lastReport, and only when the
		 * application implements HasErrorsHandler. For other kinds only the rebuild happens.
		 */
		public void hideError(int position)
		{
			if (messages != null)
			{
				ErrorRow errorRow = errorByPosition.get(position);
				Object o = errorRow.errorContent.getContent();
				if (o instanceof XBRLValidationException)
				{
					Object app = AppContext.getApplication();
					if (app instanceof HasErrorsHandler)
					{
						((HasErrorsHandler) app).getValidationReport().removeException((XBRLValidationException) o);
						lastReport.removeException((XBRLValidationException) o);
					}
				}
				// else pas pris en compte....
				updateErrors(lastReport);
			}
		}
	}

	public static class ErrorRow implements Comparable<ErrorRow>
	{
		public Color errorColor;
		public ClsContent errorContent;
		/**
		 * Text is computed once per row, because sorting and filtering call toString repeatedly.
		 */
		private String cachedText = null;

		public ErrorRow(Color color, ClsContent content)
		{
			errorColor = color;
			errorContent = content;
		}

		@Override
		public String toString()
		{
			if (cachedText == null)
				cachedText = errorContent.toString();
			return cachedText;
		}

		/*
		 * (non-Javadoc)
		 * @see java.lang.Comparable#compareTo(java.lang.Object)
		 */
		@Override
		public int compareTo(ErrorRow o)
		{
			// Rows are ordered by kind in ErrorColorSorter's declaration order: errors, assertion
			// errors, inconsistencies and warnings, quality checks, then OK messages. Within a
			// kind, order comes from ClsContent.compareTo and then from the text, so an exception
			// always precedes an OK assertion result.
			ErrorColorSorter oN = ErrorColorSorter.fromColor(errorColor);
			ErrorColorSorter oTarget = ErrorColorSorter.fromColor(o.errorColor);
			if (oN == oTarget)
			{
				int i = errorContent.compareTo(o.errorContent);
				if (i != 0)
					return i;
				return toString().compareTo(o.toString());
			}
			return oN.compareTo(oTarget);
		}

		/*
		 * (non-Javadoc)
		 * @see java.lang.Object#hashCode()
		 */
		@Override
		public int hashCode()
		{
			final int prime = 31;
			int result = 1;
			// Equality and hash depend only on the content, not on the color.
			result = prime * result + ((errorContent == null) ? 0 : errorContent.hashCode());
			return result;
		}

		/*
		 * (non-Javadoc)
		 * @see java.lang.Object#equals(java.lang.Object)
		 */
		@Override
		public boolean equals(Object obj)
		{
			if (this == obj)
			{
				return true;
			}
			if (obj == null)
			{
				return false;
			}
			if (getClass() != obj.getClass())
			{
				return false;
			}
			final ErrorRow other = (ErrorRow) obj;
			if (errorContent == null)
			{
				if (other.errorContent != null)
				{
					return false;
				}
			}
			else if (!errorContent.equals(other.errorContent))
			{
				return false;
			}
			return true;
		}
	}

	public enum ErrorColorSorter
	{
		/**
		 * The declaration order of the constants is the sort order of the rows, through the enum's
		 * natural ordering.
		 */
		ERROR(JLinkableErrorsTable.colorError), ASSERTION(JLinkableErrorsTable.colorAssertionError), INCONSISTENCY(JLinkableErrorsTable.colorInconsistency), QC(JLinkableErrorsTable.colorQualityCheck), MESSAGE(
		        JLinkableErrorsTable.colorOk);
		Color color;

		ErrorColorSorter(Color color)
		{
			this.color = color;
		}

		public static ErrorColorSorter fromColor(Color color)
		{
			// Matches by identity against the table's color constants; any other Color object,
			// even an equal one, yields null.
			if (color == JLinkableErrorsTable.colorError)
				return ERROR;
			if (color == JLinkableErrorsTable.colorInconsistency)
				return INCONSISTENCY;
			if (color == JLinkableErrorsTable.colorAssertionError)
				return ASSERTION;
			if (color == JLinkableErrorsTable.colorQualityCheck)
				return QC;
			if (color == JLinkableErrorsTable.colorOk)
				return MESSAGE;
			return null;
		}
	}

	/**
	 * Encapsule le contenu d'un message avec sa position, utilisée pour départager le tri
	 */
	public static class ClsContent implements Comparable<ClsContent>
	{
		/**
		 * The message object itself: an exception, inconsistency, assertion result, string or
		 * anything else with a toString.
		 */
		private Object content;
		private LabelsProvider lp;
		/**
		 * The editor, which linkable messages call to register their links and get the keys to
		 * embed as hrefs.
		 */
		private KeysForFactsProvider kp;
		/**
		 * The row's position from ErrorsTableModel. It is passed as an argument to linkable
		 * messages and breaks ties when sorting.
		 */
		private int errorPosition;

		public ClsContent(Object content, LabelsProvider lp, KeysForFactsProvider kp, int position)
		{
			this.content = content;
			this.lp = lp;
			this.kp = kp;
			errorPosition = position;
		}

		@Override
		public String toString()
		{
			// Returns HTML for each kind. Exceptions and inconsistencies use their linkable form
			// when they have one. An assertion result shows its message and, on a new line, its
			// expression with variable values substituted. Strings and other objects are escaped
			// to HTML, and null content gives an empty string.
			if (content instanceof XBRLValidationException)
			{
				return documentException((XBRLValidationException) content);
			}
			if (content instanceof XBRLInconsistency)
			{
				return documentInconsistency((XBRLInconsistency) content);
			}
			if (content instanceof XBRLAssertionResult)
			{
				XBRLAssertionResult xar = (XBRLAssertionResult) content;
				String expression = xar.getExpression();
				if (expression == null)
					expression = "";
				String finalTest = XMLTools.replaceExpressionsWithVariableValues(expression, xar.getTraceVariables());
				return TextTools.textToHTML(xar.getMessage() + (finalTest != null ? "\n" + finalTest : ""));
			}
			if (content instanceof String)
			{
				return TextTools.textToHTML((String) content);
			}
			if (content instanceof Object)
				return TextTools.textToHTML(content.toString());
			return "";
		}

		/**
		 * If building the linkable message throws a NullPointerException, the trace is printed and
		 * the plain documented text of the exception is used instead.
		 */
		private String documentException(XBRLValidationException exception)
		{
			if (exception instanceof LinkableErrorMessage)
			{
				try
				{
					return ((LinkableErrorMessage) exception).getLinkableMessage(kp, lp, new Object[] { errorPosition });
				}
				catch (NullPointerException ne)
				{
					ne.printStackTrace();
				}
			}
			StringBuilder sb = new StringBuilder();
			sb.append(TextTools.textToHTML(XBRLValidationException.documentException((XBRLValidationException) content)));
			return sb.toString();
		}

		/**
		 * Same fallback as for exceptions, using the inconsistency's localized message as the
		 * plain text.
		 */
		private String documentInconsistency(XBRLInconsistency inconsistency)
		{
			if (inconsistency instanceof LinkableErrorMessage)
			{
				try
				{
					return ((LinkableErrorMessage) inconsistency).getLinkableMessage(kp, lp, new Object[] { errorPosition });
				}
				catch (NullPointerException ne)
				{
					ne.printStackTrace();
				}
			}
			StringBuilder sb = new StringBuilder();
			sb.append(TextTools.textToHTML(inconsistency.getLocalizedMessage()));
			return sb.toString();
		}

		public Object getContent()
		{
			return content;
		}

		public int getPosition()
		{
			return errorPosition;
		}

		/*
		 * (non-Javadoc)
		 * @see java.lang.Object#hashCode()
		 */
		@Override
		public int hashCode()
		{
			final int prime = 31;
			int result = 1;
			result = prime * result + ((content == null) ? 0 : content.hashCode());
			return result;
		}

		/*
		 * (non-Javadoc)
		 * @see java.lang.Object#equals(java.lang.Object)
		 */
		@Override
		public boolean equals(Object obj)
		{
			if (this == obj)
			{
				return true;
			}
			if (obj == null)
			{
				return false;
			}
			if (!(obj instanceof ClsContent))
			{
				return false;
			}
			ClsContent other = (ClsContent) obj;
			if (content == null)
			{
				if (other.content != null)
				{
					return false;
				}
			}
			else if (!content.equals(other.content))
			{
				return false;
			}
			return true;
		}

		@Override
		public int compareTo(ClsContent o)
		{
			// Equal contents compare as 0. Otherwise, if the nearest class shared by both contents
			// declares compareTo(thatClass), it is called by reflection. If no such method exists
			// or the call fails, the order falls back to the position numbers.
			if (content == o.content)
				return 0;
			if (content.equals(o.content))
			{
				return 0;
			}
			@SuppressWarnings("rawtypes")
			Class c = findCommonClass(content, o.content);
			if (c != null)
			{
				Method m = findComparableClassMethod(c);
				if (m != null)
				{
					try
					{
						return (Integer) m.invoke(content, o.content);
					}
					catch (SecurityException | IllegalAccessException | IllegalArgumentException | InvocationTargetException e)
					{
					}
				}
			}
			return Integer.compare(errorPosition, o.errorPosition);
		}

		/**
		 * Walks up from c and returns the first compareTo whose single parameter is exactly the
		 * class declaring it. For a class Foo, that is compareTo(Foo) declared in Foo, then
		 * compareTo(Bar) declared in its superclass Bar, and so on. Object has none, so the walk
		 * can end in null.
		 */
		private Method findComparableClassMethod(Class<?> c)
		{
			for (Class<?> cl = c; cl != null; cl = cl.getSuperclass())
			{
				Method meth = null;
				try
				{
					meth = cl.getDeclaredMethod("compareTo", cl);
				}
				catch (NoSuchMethodException | SecurityException e)
				{
				}
				if (meth != null)
					return meth;
			}
			return null;
		}

		/**
		 * Première classe commune la plus proche des deux objets
		 */
		private Class<?> findCommonClass(Object object1, Object object2)
		{
			LinkedHashSet<Class<?>> c1 = collectTypeHierarchy(object1);
			LinkedHashSet<Class<?>> c2 = collectTypeHierarchy(object2);
			int nt1 = 0;
			Class<?> fcl1 = null;
			for (Class<?> c : c1)
			{
				if (c2.contains(c))
				{
					fcl1 = c;
					break;
				}
				nt1++;
			}
			int nt2 = 0;
			Class<?> fcl2 = null;
			for (Class<?> c : c2)
			{
				if (c1.contains(c))
				{
					fcl2 = c;
					break;
				}
				nt2++;
			}
			if (nt1 < nt2)
				return fcl1;
			else
				return fcl2;
		}

		private LinkedHashSet<Class<?>> collectTypeHierarchy(Object o)
		{
			// Only superclasses are collected, nearest first, and interfaces are not; the
			// insertion order is what findCommonClass walks.
			LinkedHashSet<Class<?>> classes = new LinkedHashSet<Class<?>>();
			// Hiérarchie des classes de l'objet
			for (Class<?> c = o.getClass(); c != null; c = c.getSuperclass())
			{
				classes.add(c);
			}
			return classes;
		}
	}

	/**
	 * Affiche la couleur du type de message
	 */
	private class ColorRenderer extends JLabel implements TableCellRenderer
	{
		private static final long serialVersionUID = 6823312307394229112L;
		/**
		 * Created on first render because it needs the table's background. Its 2-pixel top and
		 * bottom and 5-pixel side margins make the swatch an inset block.
		 */
		private transient Border unselectedBorder = null;
		/**
		 * One component paints every row, so the flag is set each time a cell is prepared and read
		 * by paintChildren.
		 */
		private boolean isSelectedRow = false;

		public ColorRenderer()
		{
			super();
			setOpaque(true);
		}

		@Override
		public Component getTableCellRendererComponent(JTable table, Object color, boolean isSelected, boolean hasFocus, int row, int column)
		{
			setBackground((Color) color);
			if (unselectedBorder == null)
			{
				unselectedBorder = BorderFactory.createMatteBorder(2, 5, 2, 5, table.getBackground());
			}
			setBorder(unselectedBorder);
			isSelectedRow = (row == userSelectedRow);
			Object content = table.getValueAt(row, 1);
			if (content instanceof ClsContent)
			{
				Object o = ((ClsContent) content).getContent();
				if (o instanceof XBRLAssertionResult)
				{
					// Only assertion rows set a tooltip, and it shows the assertion ID.
					setToolTipText(((XBRLAssertionResult) o).getAssertionID());
				}
			}
			return this;
		}

		@Override
		protected void paintChildren(Graphics g)
		{
			super.paintChildren(g);
			if (isSelectedRow)
				paintBlueRectangleRight((Graphics2D) g, getHeight(), getWidth());
		}
	}

	private class JEditorPaneCellRenderer extends JEditorPane implements TableCellRenderer
	{
		private static final long serialVersionUID = 9076016563573045739L;
		// For the focus
		private transient Border noFocusBorder;
		private transient Border focusBorder;
		private boolean isSelectedRow = false;

		JEditorPaneCellRenderer()
		{
			super();
			setContentType("text/html");
			JPlusMinusImages.prepareDocument(getDocument());
			initializeMembers();
		}

		private void initializeMembers()
		{
			// Both borders are the focus highlight, so gaining focus does not change the border or
			// shift the text.
			focusBorder = UIManager.getBorder("Table.focusCellHighlightBorder");
			noFocusBorder = focusBorder;
		}

		@Override
		public Component getTableCellRendererComponent(JTable table, Object o2, boolean isSelected, boolean hasFocus, int row, int column)
		{
			if (o2 != null)
			{
				Object value = o2;
				if (value instanceof ErrorRow)
				{
					value = ((ErrorRow) value).errorContent;
				}
				if (value instanceof ClsContent)
				{
					ClsContent test = (ClsContent) value;
					if (test.getContent() instanceof LinkableErrorMessage)
					{
						// table.getCellEditor resolves to the editor registered for ClsContent,
						// which is the KeysForFactsProvider. The rendered links therefore carry
						// the same keys the live editor will resolve.
						setText(((LinkableErrorMessage) test.getContent()).getLinkableMessage((KeysForFactsProvider) table.getCellEditor(row, column), ((JLinkableErrorsTable) table).getLabelsProvider(), new Object[] { test
						        .getPosition() }));
					}
					else
					{
						setText(value.toString());
					}
				}
				else
				{
					setText(TextTools.textToHTML(value.toString()));
				}
			}
			// A fixed width with unbounded height makes getPreferredSize return the wrapped text
			// height, which feeds the row height below.
			setSize(table.getColumnModel().getColumn(column).getWidth(), Integer.MAX_VALUE);
			if (isSelected)
			{
				setForeground(Color.DARK_GRAY);
				setBackground(table.getSelectionBackground());
			}
			else
			{
				setForeground(table.getForeground());
				setBackground(table.getBackground());
			}
			if (hasFocus)
			{
				setBorder(focusBorder);
			}
			else
			{
				setBorder(noFocusBorder);
			}
			setFont(table.getFont());
			group.setHeight(row, column, getPreferredSize().height);
			int height = group.getRowHeight(row);
			// The row height is only set when it differs, because setting it triggers another
			// layout and repaint that would otherwise loop.
			if (height != table.getRowHeight(row))
				table.setRowHeight(row, height);
			isSelectedRow = (row == userSelectedRow);
			return this;
		}

		@Override
		protected void paintChildren(Graphics g)
		{
			super.paintChildren(g);
			if (isSelectedRow)
				paintBlueRectangleLeft((Graphics2D) g, getHeight(), getWidth());
		}
	}

	private class JEditorPaneCellEditor extends AbstractCellEditor implements TableCellEditor, KeysForFactsProvider
	{
		private static final long serialVersionUID = -6277111126270235953L;
		/**
		 * The pane returned as the editing component. It draws the selection glow, gives tooltips
		 * for fact links, and resolves link activations.
		 */
		@SuppressWarnings("synthetic-access")
		private JEditorPane renderer;
		/**
		 * All four are set to null by initializeMembers, so both even and odd rows use the table's
		 * colors.
		 */
		private Color evenForeground;
		private Color evenBackground;
		private Color oddForeground;
		private Color oddBackground;
		/**
		 * Maps keys to the objects they link to, for every kind except branches. htKeys is the
		 * reverse map, so an object registered again gets its existing key.
		 */
		private Map<String, Referenciable> htRefs = new ConcurrentHashMap<String, Referenciable>();
		private Map<Referenciable, String> htKeys = new ConcurrentHashMap<Referenciable, String>();
		/**
		 * Same key and reverse-key pair for branch toggles, keyed on the branch plus anchor pair.
		 */
		private Map<PackBranchAndFactItem, String> htBranchesKeys = new ConcurrentHashMap<PackBranchAndFactItem, String>();
		private Map<String, PackBranchAndFactItem> htBranches = new ConcurrentHashMap<String, PackBranchAndFactItem>();
		/**
		 * The cell currently being edited. A branch toggle uses these to render and resize that
		 * same cell again.
		 */
		private transient Object lastContent = null;
		private JTable lastTable = null;
		private int lastRow = -1;
		private int lastColumn = -1;
		private boolean isSelectedRow = false;
		/**
		 * Dialogs are created on first use and then reused.
		 */
		private DlgEditContext editContext = null;
		private DlgEditUnit editUnit = null;

		public JEditorPaneCellEditor()
		{
			super();
			Object o = AppContext.getApplication();
			if (o instanceof HasSetDTS)
			{
				((HasSetDTS) o).addPropertyChangeListener("DTSSet", new PropertyChangeListener()
				{

					@Override
					public void propertyChange(PropertyChangeEvent event)
					{
						clear();
					}
				});
			}
			renderer = new JEditorPane()
			{
				private static final long serialVersionUID = 6350200828349396268L;

				@Override
				protected void paintChildren(Graphics g)
				{
					super.paintChildren(g);
					if (isSelectedRow)
						paintBlueRectangleLeft((Graphics2D) g, getHeight(), getWidth());
				}

				@SuppressWarnings("unchecked")
				@Override
				public String getToolTipText(MouseEvent event)
				{
					String resultat = null;
					int x = event.getX();
					int y = event.getY();
					int pos = viewToModel(new Point(x, y));
					if (pos >= 0)
					{
						// l'élément à cette position
						HTMLDocument doc = (HTMLDocument) getDocument();
						// Finds the anchor tag under the mouse through the document's character
						// attributes. For a fact key it returns the tooltip of the first human
						// history event that has one; otherwise no tooltip.
						SimpleAttributeSet alink = (SimpleAttributeSet) doc.getCharacterElement(pos).getAttributes().getAttribute(HTML.Tag.A);
						if (alink != null)
						{
							// On a un lien
							Object href = alink.getAttribute(HTML.getAttributeKey("href"));
							if (href != null)
							{
								// Sur un href
								String s = href.toString();
								if (s.startsWith(factRef))
								{
									// Sur une valeur
									Referenciable ref = htRefs.get(s);
									if (ref instanceof ReferenciableFact)
									{
										Collection<HistoricalEventInterface> history = (Collection<HistoricalEventInterface>) (Collection<?>) ((ReferenciableFact) ref).getFact().getHistory();
										if (history != null)
										{
											for (HistoricalEventInterface hei : history)
											{
												if (hei.isHuman())
												{
													String tip = hei.getToolTipText();
													if (tip != null)
													{
														return tip;
													}
												}
											}
										}
									}
								}
							}
						}
					}
					return resultat;
				}
			};
			// getToolTipText(MouseEvent) is only consulted for components registered with the
			// tooltip manager, and this pane never calls setToolTipText, which would register it.
			ToolTipManager.sharedInstance().registerComponent(renderer);
			renderer.setFocusable(false);
			// Remplacer le gestionnaire de liens : un lien est activé par un 'press' suivi d'un 'release'
			PropertyChangeListener pcl = new PropertyChangeListener()
			{
				@Override
				public void propertyChange(PropertyChangeEvent evt)
				{
					// Fires when setContentType installs the HTML kit. It removes itself first, so
					// only that kit is patched. It then swaps the kit's private linkHandler for
					// MyLinkController by reflection. If reflection fails, the exception is
					// swallowed and the kit keeps its default click handling.
					HTMLEditorKit htkit = (HTMLEditorKit) evt.getNewValue();
					// Retirer le mouseclick
					try
					{
						renderer.removePropertyChangeListener("editorKit", this);
						Field field = HTMLEditorKit.class.getDeclaredField("linkHandler");
						field.setAccessible(true);
						final HTMLEditorKit.LinkController lc = (HTMLEditorKit.LinkController) field.get(htkit);
						// Activates a link on a press followed by a release with no exit or entry
						// in between, instead of on click. mouseClicked is emptied so a link does
						// not fire twice. Moves are forwarded to the original controller, which
						// keeps hover behaviour.
						final class MyLinkController extends HTMLEditorKit.LinkController
						{
							private static final long serialVersionUID = -1915367098062500601L;
							private boolean threatAsClick = false;

							@Override
							public void mousePressed(MouseEvent ev)
							{
								threatAsClick = true;
							}

							@Override
							public void mouseReleased(MouseEvent ev)
							{
								if (threatAsClick)
									super.mouseClicked(ev);
								threatAsClick = false;
							}

							@Override
							public void mouseEntered(MouseEvent arg0)
							{
								threatAsClick = false;
							}

							@Override
							public void mouseExited(MouseEvent e)
							{
								threatAsClick = false;
							}

							@Override
							public void mouseClicked(MouseEvent e)
							{
							}

							@Override
							public void mouseMoved(MouseEvent e)
							{
								lc.mouseMoved(e);
							}
						}
						// The kit's mouse listeners are removed, the field is replaced, and the
						// kit is installed again so the new controller gets registered as the
						// pane's listener.
						final MyLinkController mlc = new MyLinkController();
						// Remplacer le controller Mouse (MouseEvents)
						htkit.deinstall(renderer);
						field.set(htkit, mlc);
						htkit.install(renderer);
					}
					catch (NoSuchFieldException | SecurityException | IllegalArgumentException | IllegalAccessException e)
					{
					}
				}
			};
			// Must be added before setContentType on the next line, or the kit change it patches
			// would already have happened.
			renderer.addPropertyChangeListener("editorKit", pcl);
			renderer.setContentType("text/html");
			// to get hyperlink events, add a hyperlink listener
			renderer.addHyperlinkListener(new HyperlinkListener()
			{
				// An activation is ignored when it comes from the same AWT event as the previous
				// one, so one mouse release cannot trigger a link twice.
				private AWTEvent lastEvent = null;

				private boolean ignoreEvent()
				{
					AWTEvent ae = EventQueue.getCurrentEvent();
					if (ae == lastEvent)
					{
						return true;
					}
					lastEvent = ae;
					return false;
				}

				@Override
				public void hyperlinkUpdate(HyperlinkEvent e)
				{
					if (e.getEventType() == HyperlinkEvent.EventType.ACTIVATED)
					{
						// Ignorer les répétitions du même évènement
						if (ignoreEvent())
							return;
						// The href prefix selects the action. A fact key opens the fact, or
						// replaces its value and validates. A branch key toggles the branch and
						// renders the cell again. Element and resource keys select in the DTS
						// tree, and context and unit keys open an edit dialog. Anything else is
						// opened in the desktop browser when browsing is supported.
						String sLink = e.getDescription();
						if (sLink.startsWith(factRef))
						{
							Referenciable ref = htRefs.get(sLink);
							// Instance viewer
							if (ref instanceof ReferenciableFact)
							{
								getPaneDataProvider().getInstanceDocumentPane().editFact((ReferenciableFact) ref, true);
							}
							if (ref instanceof ReferenciableFixReplaceValue)
							{
								getPaneDataProvider().getInstanceDocumentPane().replaceFactValueAndValidate((ReferenciableFixReplaceValue) ref);
							}
						}
						else if (sLink.startsWith(branchRef))
						{
							PackBranchAndFactItem pb = htBranches.get(sLink);
							Branch branch = pb.branch;
							branch.setExpanded(!branch.isExpanded());
							updateContent();
							// The branch changes the message text, so the cell is rendered again,
							// its row height recomputed, and the model told the cell changed.
							updateHeight();
							((AbstractTableModel) lastTable.getModel()).fireTableCellUpdated(lastRow, lastColumn);
						}
						else if (sLink.startsWith(elemRef))
						{
							ConceptResourceInstanceListInterface cripp = getPaneDataProvider().getDTSPanel();
							if (cripp != null)
								cripp.selectElement(((ReferenciableElement) htRefs.get(sLink)).getElement(), true);
						}
						else if (sLink.startsWith(resRef))
						{
							ConceptResourceInstanceListInterface cripp = getPaneDataProvider().getDTSPanel();
							if (cripp != null)
								cripp.selectResource(((ReferenciableResource) htRefs.get(sLink)).getResource(), true);
						}
						else if (sLink.startsWith(ctxRef))
						{
							Referenciable ref = htRefs.get(sLink);
							if (ref instanceof ReferenciableContext)
							{
								doActionEditContext((((ReferenciableContext) ref).getContext()));
							}
						}
						else if (sLink.startsWith(untRef))
						{
							Referenciable ref = htRefs.get(sLink);
							if (ref instanceof ReferenciableUnit)
								doActionEditUnit((((ReferenciableUnit) ref).getUnit()));
						}
						else if (Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.BROWSE))
						{
							try
							{
								Desktop.getDesktop().browse(URI.create(sLink));
							}
							catch (IOException e1)
							{
							}
						}
						// Si on a pas de sélection, l'appliquer au sujet clic sur un lien
						if (userSelectedRow == -1)
						{
							AWTEvent ae = EventQueue.getCurrentEvent();
							if (ae instanceof MouseEvent)
							{
								fireEventToSelectFacts.maybeActivateCell(((MouseEvent) ae));
							}
						}
						fireEventToSelectFacts.onLink = true;
					}
				}
			});
			JPlusMinusImages.prepareDocument(renderer.getDocument());
			// Sélection de la ligne au clic
			renderer.addMouseListener(fireEventToSelectFacts);
			renderer.setEditable(false);
			initializeMembers();
			// Published under KeysForFactsProviderInstance in the application's properties.
			if (o instanceof HasProperties)
				((HasProperties) o).getProperties().put("KeysForFactsProviderInstance", this);
		}

		private void doActionEditContext(XBRLContext context)
		{
			DlgEditContext ec = getEditContext();
			// The dialog edits the context alone, without an item, and does not allow changing the
			// period type. A status of 0 when it returns triggers a full revalidation through the
			// application.
			ec.setItem((XBRLItem) null);
			ec.setContext(context);
			// Pas de modification du type de période
			ec.setEditPeriodType(false);
			ec.setEditCompanyIdentifier(true);
			ec.setVisible(true);
			if (ec.getStatus() == 0)
				fireValidation();
		}

		private DlgEditContext getEditContext()
		{
			if (editContext == null)
			{
				editContext = new DlgEditContext(getPaneDataProvider().getFrameForDialogs(), getPaneDataProvider(), getPaneDataProvider());
			}
			return editContext;
		}

		private void doActionEditUnit(XBRLUnit unit)
		{
			// Same pattern as for contexts: a status of 0 after the dialog returns triggers
			// revalidation.
			DlgEditUnit eu = getEditUnit();
			eu.setUnit(unit);
			eu.setVisible(true);
			if (eu.getStatus() == 0)
				fireValidation();
		}

		private DlgEditUnit getEditUnit()
		{
			if (editUnit == null)
			{
				editUnit = new DlgEditUnit(pp.getFrameForDialogs());
			}
			return editUnit;
		}

		private void fireValidation()
		{
			Object app = AppContext.getApplication();
			if (app instanceof HasXBRLValidation)
				((HasXBRLValidation) app).validateXBRL();
		}

		private void initializeMembers()
		{
			evenForeground = null;
			evenBackground = null;
			oddForeground = null;
			oddBackground = null;
		}

		/**
		 * Empties the key maps and the remembered content, but not the static counters, so later
		 * keys continue the numbering: after fRef:f7 is cleared, the next fact gets fRef:f8. Stale
		 * hrefs in old HTML then match nothing.
		 */
		public void clear()
		{
			htRefs.clear();
			htKeys.clear();
			htBranches.clear();
			htBranchesKeys.clear();
			lastContent = null;
		}

		private void updateContent()
		{
			if (lastContent instanceof ClsContent)
			{
				ClsContent test = (ClsContent) lastContent;
				if (test.getContent() instanceof LinkableErrorMessage)
				{
					// Obtenir un texte avec les facts interactifs
					renderer.setText(((LinkableErrorMessage) test.getContent()).getLinkableMessage(this, ((JLinkableErrorsTable) lastTable).getLabelsProvider(), new Object[] { test.getPosition() }));
				}
				else
					renderer.setText(lastContent.toString());
			}
			else if (lastContent != null)
				renderer.setText(TextTools.textToHTML(lastContent.toString()));
			else
				renderer.setText("");
		}

		/**
		 * Records the cell and sets its content, width, colors and focus border. It then updates
		 * the row height from the pane's wrapped height, in the same way as the renderer.
		 */
		@Override
		public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column)
		{
			isSelectedRow = (row == userSelectedRow);
			lastContent = value;
			lastTable = table;
			// Contenu
			updateContent();
			renderer.setSize(table.getColumnModel().getColumn(column).getWidth(), Integer.MAX_VALUE);
			if (isSelected)
			{
				renderer.setForeground(Color.DARK_GRAY);
				renderer.setBackground(table.getSelectionBackground());
			}
			else
			{
				if (row % 2 == 0)
				{
					renderer.setForeground(evenForeground == null ? table.getForeground() : evenForeground);
					renderer.setBackground(evenBackground == null ? table.getBackground() : evenBackground);
				}
				else
				{
					renderer.setForeground(oddForeground == null ? table.getForeground() : oddForeground);
					renderer.setBackground(oddBackground == null ? table.getBackground() : oddBackground);
				}
			}
			// The focus border is applied to every edited cell, matching the renderer's border so
			// hovering does not shift the text.
			renderer.setBorder(UIManager.getBorder("Table.focusCellHighlightBorder"));
			lastRow = row;
			lastColumn = column;
			updateHeight();
			return renderer;
		}

		private void updateHeight()
		{
			group.setHeight(lastRow, lastColumn, renderer.getPreferredSize().height);
			int height = group.getRowHeight(lastRow);
			if (height != lastTable.getRowHeight(lastRow))
				lastTable.setRowHeight(lastRow, height);
		}

		@Override
		public Object getCellEditorValue()
		{
			return null;
		}

		/**
		 * The same branch and anchor pair gets the same key each time, so rendering a message
		 * again reuses keys rather than growing the maps.
		 */
		public String addToggleBranchRef(Branch branch, Object anchor)
		{
			String key = null;
			PackBranchAndFactItem pb = new PackBranchAndFactItem();
			pb.branch = branch;
			pb.anchor = anchor;
			try
			{
				key = htBranchesKeys.get(pb);
			}
			catch (NullPointerException ne)
			{
			}
			if (key != null)
				return key;
			// The counter is static and shared by every editor, so the increment is synchronized
			// on the class; e.g. two branches yield "bRef:f0" and "bRef:f1".
			synchronized (JEditorPaneCellEditor.class)
			{
				key = branchRef + branchRefNum;
				branchRefNum++;
			}
			htBranches.put(key, pb);
			htBranchesKeys.put(pb, key);
			return key;
		}

		@SuppressWarnings({ "rawtypes", "unchecked" })
		public String addFactRef(ReferenciableFact fact)
		{
			String key = null;
			try
			{
				key = htKeys.get(fact);
			}
			catch (NullPointerException ne)
			{
			}
			if (key != null)
				return key;
			synchronized (JEditorPaneCellEditor.class)
			{
				key = factRef + factRefNum;
				factRefNum++;
			}
			((Map) htRefs).put(key, fact);
			((Map) htKeys).put(fact, key);
			return key;
		}

		@Override
		public ReferenciableFact getFactRef(String key)
		{
			return (ReferenciableFact) htRefs.get(key);
		}

		@SuppressWarnings({ "rawtypes", "unchecked" })
		public String addElementRef(ReferenciableElement element)
		{
			String key = null;
			try
			{
				key = htKeys.get(element);
			}
			catch (NullPointerException ne)
			{
			}
			if (key != null)
				return key;
			synchronized (JEditorPaneCellEditor.class)
			{
				key = elemRef + elemRefNum;
				elemRefNum++;
			}
			((Map) htRefs).put(key, element);
			((Map) htKeys).put(element, key);
			return key;
		}

		@SuppressWarnings({ "rawtypes", "unchecked" })
		public String addResourceRef(ReferenciableResource resource)
		{
			String key = null;
			try
			{
				key = htKeys.get(resource);
			}
			catch (NullPointerException ne)
			{
			}
			if (key != null)
				return key;
			synchronized (JEditorPaneCellEditor.class)
			{
				key = resRef + resRefNum;
				resRefNum++;
			}
			((Map) htRefs).put(key, resource);
			((Map) htKeys).put(resource, key);
			return key;
		}

		@SuppressWarnings({ "rawtypes", "unchecked" })
		public String addContextRef(ReferenciableContext context)
		{
			String key = null;
			try
			{
				key = htKeys.get(context);
			}
			catch (NullPointerException ne)
			{
			}
			if (key != null)
				return key;
			synchronized (JEditorPaneCellEditor.class)
			{
				key = ctxRef + ctxRefNum;
				ctxRefNum++;
			}
			((Map) htRefs).put(key, context);
			((Map) htKeys).put(context, key);
			return key;
		}

		@SuppressWarnings({ "rawtypes", "unchecked" })
		public String addUnitRef(ReferenciableUnit unit)
		{
			String key = null;
			try
			{
				key = htKeys.get(unit);
			}
			catch (NullPointerException ne)
			{
			}
			if (key != null)
				return key;
			synchronized (JEditorPaneCellEditor.class)
			{
				key = untRef + untRefNum;
				untRefNum++;
			}
			((Map) htRefs).put(key, unit);
			((Map) htKeys).put(unit, key);
			return key;
		}
	}

	/**
	 * Key for the branch maps. Equality compares both the branch and the anchor by value, so the
	 * same branch under two anchors gets two keys.
	 */
	private static class PackBranchAndFactItem
	{
		Branch branch;
		Object anchor;

		/*
		 * (non-Javadoc)
		 * @see java.lang.Object#hashCode()
		 */
		@Override
		public int hashCode()
		{
			final int prime = 31;
			int result = 1;
			result = prime * result + ((branch == null) ? 0 : branch.hashCode());
			result = prime * result + ((anchor == null) ? 0 : anchor.hashCode());
			return result;
		}

		/*
		 * (non-Javadoc)
		 * @see java.lang.Object#equals(java.lang.Object)
		 */
		@Override
		public boolean equals(Object obj)
		{
			if (this == obj)
			{
				return true;
			}
			if (obj == null)
			{
				return false;
			}
			if (!(obj instanceof PackBranchAndFactItem))
			{
				return false;
			}
			PackBranchAndFactItem other = (PackBranchAndFactItem) obj;
			if (branch == null)
			{
				if (other.branch != null)
				{
					return false;
				}
			}
			else if (!branch.equals(other.branch))
			{
				return false;
			}
			if (anchor == null)
			{
				if (other.anchor != null)
				{
					return false;
				}
			}
			else if (!anchor.equals(other.anchor))
			{
				return false;
			}
			return true;
		}
	}
}
