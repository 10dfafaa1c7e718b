/*
 * Shows a tree of Member objects as an indented row header and keeps the geometry needed to map
 * screen rows back to data. setDomain flattens the tree depth-first into the shared aCells list of
 * Cell records (column = nesting depth, 1-based row, row span). calcSize then measures the text
 * and caches the component size and each cell's hit rectangle; setDomain, setCellHeight, a resize
 * and a lowered maxWidth clear that cache. The nested UI delegate paints each cell by stamping one
 * shared JLabel and lazily built plus/minus buttons, and the mouse adapter handles width dragging
 * at the right edge, hover state, and clicks that fire CREATE_VALUE_EVENT or DELETE_VALUE_EVENT or
 * select the clicked concept in other panels. setDomain, the size getters, the text and member
 * lookups, both exports and painting all synchronize on aCells.
 */
package com.rs.xbrl.common.gui;

import com.elbeno.xbrl.dts.DimensionalInstanceExplorer;
import com.elbeno.xbrl.dts.Dimension.DimensionType;
import com.elbeno.xbrl.dts.EDimension;
import com.elbeno.xbrl.dts.Member;
import com.elbeno.xbrl.dts.MemberInfo;
import com.elbeno.xbrl.dts.MemberQName;
import com.elbeno.xbrl.dts.PMember;
import com.elbeno.xbrl.dts.PeriodDimensionDuration;
import com.elbeno.xbrl.dts.PeriodDimensionInstant;
import com.elbeno.xbrl.dts.PeriodMember;
import com.elbeno.xbrl.dts.XMLFragmentMember;
import com.elbeno.xbrl.gui.basic.AppContext;
import com.elbeno.xbrl.gui.interfaces.HasBoySupport;
import com.elbeno.xbrl.om.XMLFragment;
import com.elbeno.xbrl.om.exLinks.XBRLResource;
import com.elbeno.xbrl.om.instance.XBRLPeriod;
import com.elbeno.xbrl.om.table.layout.CellHeader;
import com.elbeno.xbrl.om.table.layout.OpenCellHeader;
import com.elbeno.xbrl.om.taxonomy.XMLElementDefinition;
import com.elbeno.xbrl.tools.excel.ExcelSheetPoint;
import com.elbeno.xbrl.util.LogUtils;
import com.elbeno.xbrl.util.workbooks.SheetPointAccessException;
import com.rs.xbrl.common.gui.export.ExcelReusableComponents;
import com.rs.xbrl.common.gui.export.MapperDataCollector;
import com.rs.xbrl.common.gui.export.html.HTMLIXBRLExportTableView;
import com.rs.xbrl.common.gui.jung.SvgImage;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.IOException;
import java.net.URL;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.ToolTipManager;
import javax.swing.border.MatteBorder;
import javax.swing.plaf.PanelUI;
import javax.xml.namespace.QName;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.util.CellRangeAddress;
import org.apache.poi.xssf.usermodel.XSSFCellStyle;

/**
 * Cells keep 1-based x (nesting column) and y (row); a zero-based UI row r is covered by a cell
 * when y-1 <= r < y+spanY, the test used by getTextAtRow, getTextsAtRow and getMembersAt.
 */
public class JDimRows extends JPanel {
	private static final long serialVersionUID = -5685771610777057647L;

	private static Logger log = LogManager.getLogger(JDimRows.class);

	/**
	 * Property names fired from a click on an open cell's button; the old value is null and the
	 * new value is the LineTitle's CellHeader.
	 */
	public static final String CREATE_VALUE_EVENT = "CreateValueEvent";
	public static final String DELETE_VALUE_EVENT = "DeleteValueEvent";

	/**
	 * Depth-first list: a parent is added before all its descendants, so later entries are deeper
	 * or further down. The list is also the lock object for cell state.
	 */
	private transient List<Cell> aCells = new LinkedList<Cell>();
	/**
	 * Highest nesting column used (1-based); paint draws no cells while it is 0, and exportExcel
	 * derives the merge column from it.
	 */
	private int totalColumns = 1;
	/**
	 * Last row used by the cells, written by prepareCells; paint places the closing bottom line
	 * from it.
	 */
	private int totalRows = 1;
	private int totalDimensions = 0;

	/**
	 * Padding in pixels around the measured text width; marginLeft also offsets painted text.
	 */
	private int marginLeft = 2;
	private int marginRight = 2;
	/**
	 * Empty space above the table: the border reserves it, paint fills it with the grandparent's
	 * background, and text, rules and button hit boxes are shifted by it.
	 */
	private int tableMargin = 0;

	/**
	 * Cached result of calcSize(); null forces a remeasure on the next size query.
	 */
	private Dimension calcSize = null;
	/**
	 * Horizontal indent per nesting level in pixels; a cell at x=3 starts 28 pixels in.
	 */
	private int colIndent = 14;
	/**
	 * Row height in pixels; it is zero until setCellHeight runs, so all heights and row positions
	 * are zero before then.
	 */
	private int cellHeight = 0;
	private static final int DRAG_RECTANGLE_WIDTH_PIXELS = 3;
	/**
	 * Alignment each cell starts from; line titles keep its top/bottom half and pick left or right
	 * from their position.
	 */
	private RowOrColumnAlignment defaultRowsAlignment = RowOrColumnAlignment.TOP_OR_RIGHT;
	/**
	 * getMembersAt results per zero-based row; cleared only by setDomain.
	 */
	private Map<Integer, Collection<Member<?>>> cacheMembersPerRow = new HashMap<Integer, Collection<Member<?>>>();
	/**
	 * Size captured in initialize(); getWidth and getHeight report it while calcSize is null.
	 */
	private Dimension backupSize = null;
	/**
	 * Result of examineDomain; prepareCells gives members of this dimension a title row even when
	 * abstract.
	 */
	private transient com.elbeno.xbrl.dts.Dimension<?> finalDimension = null;
	/**
	 * Set by mouseMoved while the pointer is in the right-edge strip; mousePressed starts a drag
	 * only when it is true.
	 */
	private boolean bClickToResizeAllowed = false;
	/**
	 * True from a qualifying press until release; paint draws the guide rectangle only then.
	 */
	private boolean bDragEnabled = false;
	private Rectangle rect = null;
	private transient PaneDataProvider p;
	/**
	 * Set together in setFont; calcSize measures with them and paintCell draws with them, choosing
	 * bold per cell.
	 */
	private Font boldFont;
	private Font plainFont;
	/**
	 * Width fixed by dragging the right edge; when non-null it replaces the computed width in
	 * calcSize, getWidth and getMaximumSize.
	 */
	private Integer userSetWidth = null;
	/**
	 * Optional cap on the computed width, applied in calcSize and getMaximumSize.
	 */
	private Integer maxWidth = null;
	/**
	 * Maps a zero-based UI row of a line-title cell to the column number of its leaf CellHeader;
	 * null means UI rows equal table rows.
	 */
	private HashMap<Integer, Integer> htUIRowToTableRow = null;
	/**
	 * One adapter registered both as motion and as button listener, so hover state and drag flags
	 * are shared between the events.
	 */
	private transient ClsMouseChangeWidthAndEditOpenCells mouseChangeWidthAndEditOpenCells = null;

	/**
	 * The provider is stored before initialize(), whose listeners and UI delegate read it.
	 */
	public JDimRows(PaneDataProvider p) {
		super();
		this.p = p;
		initialize();
	}

	public JDimRows(Collection<Member<?>> collection, PaneDataProvider dlg) {
		this(dlg);
		setDomain(collection);
	}

	public void setDomain(Collection<? extends Member<?>> collection) {
		synchronized (aCells) {
			// Totals restart at 0; prepareCells raises totalColumns to the deepest column and
			// leaves totalRows at the last row used.
			totalRows = 0;
			totalColumns = 0;
			calcSize = null;
			totalDimensions = 0;
			cacheMembersPerRow.clear();
			aCells.clear();
			HashSet<com.elbeno.xbrl.dts.Dimension<?>> aDimensions = new HashSet<com.elbeno.xbrl.dts.Dimension<?>>();
			// finalDimension must be known before prepareCells, which compares each member's
			// dimension with it.
			finalDimension = examineDomain(collection, aDimensions);

			totalDimensions = aDimensions.size();

			prepareCells(null, aCells, 1, 1, collection);
			// calcSize was cleared above, so getSize() remeasures here from the new cells.
			updateComponentSize();
			// Built after prepareCells because it looks up each line title's Cell in the new
			// aCells.
			prepareMapUIRowToTableRow(collection);

		}
		invalidate();
		repaint();
	}

	/**
	 * Every row counts as data when no map exists (setDomain with null); otherwise only rows
	 * holding a line-title cell with a leaf header do.
	 */
	public boolean isTableDataRow(int intRow) {
		if (htUIRowToTableRow == null) {
			return true;
		}
		return htUIRowToTableRow.containsKey(intRow);
	}

	/**
	 * Unmapped rows pass through unchanged; e.g. a line-title cell at y=3 whose leaf header has
	 * column number 7 turns UI row 2 into 7.
	 */
	public int transformUIRowToTblRow(int intUIRow) {
		if (htUIRowToTableRow == null) {
			return intUIRow;
		}
		Integer diff = htUIRowToTableRow.get(intUIRow);
		if (diff == null) {
			return intUIRow;
		}
		return diff;
	}

	/**
	 * Reverse lookup by a linear scan; if several UI rows map to the same number, which one is
	 * returned follows HashMap iteration order. Numbers with no entry come back unchanged.
	 */
	public int transformTblRowToUIRow(int intTblRow) {
		if (htUIRowToTableRow == null) {
			return intTblRow;
		}
		Integer row = null;
		for (java.util.Map.Entry<Integer, Integer> en : htUIRowToTableRow.entrySet()) {
			if (en.getValue() == intTblRow) {
				row = en.getKey();
				break;
			}
		}
		if (row == null) {
			return intTblRow;
		} else {
			return row;
		}
	}

	/**
	 * Leaving the map null for a null collection makes isTableDataRow accept every row.
	 */
	private void prepareMapUIRowToTableRow(Collection<? extends Member<?>> collection) {
		if (htUIRowToTableRow != null) {
			htUIRowToTableRow.clear();
		}
		htUIRowToTableRow = null;
		if (collection == null) {
			return;
		}
		htUIRowToTableRow = new HashMap<Integer, Integer>();

		processRecursiveLineTitle(collection);
	}

	/**
	 * Only LineTitleMember entries are followed, including into their domains; members of other
	 * types and their subtrees are not visited.
	 */
	private void processRecursiveLineTitle(Collection<? extends Member<?>> collection) {
		if (collection == null) {
			return;
		}
		for (Member<?> mem : collection) {
			if (mem instanceof LineTitleMember) {
				processLineTitleMember((LineTitleMember) mem);
			}
		}
	}

	/**
	 * Keys are zero-based (y-1) to match the row indexes callers pass. The domain is still visited
	 * when there is no header or no leaf was found.
	 */
	private void processLineTitleMember(LineTitleMember ittm) {
		CellHeader cd = ittm.getMember().getCellHeader();
		if (cd != null) {
			CellHeader leaf = findLeafNode(cd);
			if (leaf != null) {
				Cell cel = findCell(ittm);
				if (cel != null) {
					htUIRowToTableRow.put(cel.y - 1, leaf.getColNumber());
				}
			}
		}
		processRecursiveLineTitle(ittm.getDomain());
	}

	/**
	 * Descends through the first roll-up child at each level until a leaf; a non-leaf header
	 * without a roll-up child yields null, and its row then gets no mapping. The double cast
	 * adapts the children collection to CellHeader.
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	private CellHeader findLeafNode(CellHeader cd) {
		if (cd.isLeaf()) {
			return (cd);
		}
		for (CellHeader cd2 : (Collection<CellHeader>) (Collection) cd.getChildren()) {
			if (cd2.isRollUp()) {
				return findLeafNode(cd2);
			}
		}
		return null;
	}

	/**
	 * Matches by reference, so only the exact Member instance that prepareCells placed is found.
	 */
	private Cell findCell(Member<?> ittm) {
		for (Cell cel : aCells) {
			if (cel.mem == ittm) {
				return cel;
			}
		}
		return null;
	}

	/**
	 * getSize() and getPreferredSize() both return the computed size, so this copies it into the
	 * bounds and preferred size and asks the layout to redo the container.
	 */
	private void updateComponentSize() {
		setSize(getSize());
		setPreferredSize(getPreferredSize());
		revalidate();
	}

	public int getRowCount() {
		return totalRows;
	}

	public int getColumnCount() {
		return totalColumns;
	}

	public int getTotalDimensions() {
		return totalDimensions;
	}

	/**
	 * Collects all dimensions found in the tree and returns the innermost leaf dimension.
	 */
	private com.elbeno.xbrl.dts.Dimension<?> examineDomain(Collection<? extends Member<?>> collection, HashSet<com.elbeno.xbrl.dts.Dimension<?>> aDimensions) {
		if (collection == null)
			return null;
		// Each nested result overwrites avoidChain, so the last member with a domain decides; a
		// leaf member sets it only while it is still null. E.g. [leaf in D1, parent over D2] gives
		// D2, and [parent over D2, leaf in D1] also gives D2.
		com.elbeno.xbrl.dts.Dimension<?> avoidChain = null;
		for (Member<?> mem : collection) {
			com.elbeno.xbrl.dts.Dimension<?> dim = mem.getDimension();
			aDimensions.add(dim);
			if (mem.hasDomain()) {
				avoidChain = examineDomain(mem.getDomain(), aDimensions);
			} else {
				if (avoidChain == null) {
					avoidChain = dim;
				}

			}
		}
		return avoidChain;
	}

	/**
	 * Gives each visible member a Cell at column intCol starting at row intRow, links it to
	 * parent, and advances intRow past each cell's span. The outermost call assigns totalRows
	 * last, so its value replaces those of nested calls; a null collection only sets totalRows.
	 */
	private void prepareCells(Cell parent, List<Cell> aCells, int intCol, int intRow, Collection<? extends Member<?>> collection) {

		if (collection == null) {
			totalRows = intRow;
			return;
		}

		Cell first = null;

		for (Member<?> mem : collection) {

			// Hidden members get no cell and consume no row.
			if (!mem.isVisible()) {
				continue;
			}

			Cell cell = new Cell();
			if (first == null) {
				first = cell;
			}
			// Added before its children are built, which keeps aCells in the depth-first order
			// that getCellAtPoint and getMembersAt rely on.
			aCells.add(cell);
			cell.parent = parent;
			if (parent != null) {
				parent.children.add(cell);
			}
			cell.mem = mem;

			cell.x = intCol;
			cell.y = intRow;

			com.elbeno.xbrl.dts.Dimension<?> dim = mem.getDimension();

			cell.alignment = defaultRowsAlignment;

			// Line titles keep the top/bottom half of the alignment and take right when their
			// position is RIGHT, left otherwise; e.g. TOP_OR_RIGHT with a left-positioned title
			// becomes TOP_OR_LEFT.
			if (mem instanceof LineTitleMember) {
				LineTitleMember author = (LineTitleMember) mem;
				switch (cell.alignment) {
				case BOTTOM_OR_LEFT:
					cell.alignment = author.getMember().getPosition() == LineTitle.Position.RIGHT ? RowOrColumnAlignment.BOTTOM_OR_RIGHT : RowOrColumnAlignment.BOTTOM_OR_LEFT;
					break;
				case TOP_OR_LEFT:
					cell.alignment = author.getMember().getPosition() == LineTitle.Position.RIGHT ? RowOrColumnAlignment.TOP_OR_RIGHT : RowOrColumnAlignment.TOP_OR_LEFT;
					break;
				case BOTTOM_OR_RIGHT:
					cell.alignment = author.getMember().getPosition() == LineTitle.Position.RIGHT ? RowOrColumnAlignment.BOTTOM_OR_RIGHT : RowOrColumnAlignment.BOTTOM_OR_LEFT;
					break;
				case TOP_OR_RIGHT:
					cell.alignment = author.getMember().getPosition() == LineTitle.Position.RIGHT ? RowOrColumnAlignment.TOP_OR_RIGHT : RowOrColumnAlignment.TOP_OR_LEFT;
					break;
				}
			}

			// rows the cell's own title occupies before its children
			int intY = 0;
			// The condition in both inner branches reduces to abstract and without a domain: only
			// such a member gets no title row, and only when its dimension is not finalDimension
			// (a null dimension with a null finalDimension always gets one).
			if (dim == null) {
				if (finalDimension == null) {
					intY = 1;
				} else {
					if (mem.isAbstract() && (!mem.isAbstract() || !mem.hasDomain())) {
						intY = 0;
					} else {
						intY = 1;
					}
				}
			} else {
				if (dim.equals(finalDimension)) {
					intY = 1;
				} else {
					if (mem.isAbstract() && (!mem.isAbstract() || !mem.hasDomain())) {
						intY = 0;
					} else {
						intY = 1;
					}
				}
			}

			if (intCol > totalColumns) {
				totalColumns = intCol;
			}

			// spanY starts at 0 here; each child built below calls spanDown on this cell with its
			// own row count, and spanY is read after the recursion to place the next sibling.
			cell.spanY = 0;
			if (parent != null) {
				HashSet<Cell> aProcessed = new HashSet<Cell>();
				parent.spanDown(aProcessed, false, intY);
			}

			if (mem.hasDomain()) {
				int nextCol = intCol + 1;
				int nextRow;

				// Bottom-aligned children start on the parent's own row, top-aligned ones after
				// the parent's title rows; e.g. a non-abstract top-aligned parent at row 4 starts
				// its children at row 5, a bottom-aligned one at row 4.
				switch (cell.alignment) {
				case BOTTOM_OR_LEFT:
				case BOTTOM_OR_RIGHT:
					nextRow = intRow;
					break;

				case TOP_OR_LEFT:
				case TOP_OR_RIGHT:
				default:
					nextRow = intRow + intY;
					break;
				}

				prepareCells(cell, aCells, nextCol, nextRow, mem.getDomain());
			}
			// The next sibling starts below this cell's whole span: y=4 with spanY=2 puts it at
			// row 7.
			intRow = cell.y + (cell.spanY) + 1;
		}

		// Last row used, one less than the next free row.
		this.totalRows = intRow - 1;
	}

	/**
	 * Both size getters return the cached calcSize object under the cell lock, recomputing it
	 * after it was cleared.
	 */
	@Override
	public Dimension getPreferredSize() {
		synchronized (aCells) {
			return calcSize();
		}
	}

	@Override
	public Dimension getSize() {
		synchronized (aCells) {
			return calcSize();
		}
	}

	/**
	 * Before calcSize has run the size from initialize() is reported; afterwards a dragged width
	 * takes precedence over the measured one.
	 */
	@Override
	public int getWidth() {
		if (calcSize == null)
			return backupSize.width;
		return userSetWidth == null ? calcSize.width : userSetWidth;
	}

	@Override
	public int getHeight() {
		if (calcSize == null)
			return backupSize.height;
		return (calcSize.height);
	}

	/**
	 * Width limit by precedence: dragged width, then maxWidth, then Short.MAX_VALUE; height is
	 * capped only at Short.MAX_VALUE.
	 */
	@Override
	public Dimension getMaximumSize() {
		return new Dimension(userSetWidth == null ? maxWidth == null ? Short.MAX_VALUE : maxWidth : userSetWidth, Short.MAX_VALUE);
	}

	/**
	 * Returns early only when old and new caps are both non-null and equal. A remeasure follows
	 * only when the new cap is below the cached width, e.g. cached 300 with cap 250 becomes 250;
	 * raising or clearing the cap keeps the cached size until something else clears it.
	 */
	public void setMaxWidth(Integer maxWidth) {
		Integer curValue = this.maxWidth;
		this.maxWidth = maxWidth;
		if (!((curValue == null && maxWidth != null) || (maxWidth == null) || (curValue.intValue() != maxWidth.intValue()))) {
			return;
		}
		if (calcSize != null && this.maxWidth != null && this.maxWidth < calcSize.width) {
			calcSize = null;
			updateComponentSize();
		}
	}

	/**
	 * Measures in four passes: each cell's text width, the widest indented cell capped by
	 * maxWidth, the summed heights of top-level cells, then each cell's hit rectangle. With no
	 * cells the panel's default preferred size is returned and nothing is cached.
	 */
	private Dimension calcSize() {
		if (aCells.isEmpty()) {
			return (super.getPreferredSize());
		}

		if (calcSize != null)
			return calcSize;

		int width = 0;
		int height = 0;

		Insets insets = this.getInsets();

		for (Cell cell : aCells) {

			// Each cell is reset to one line, its member text; recursiveHeight and paintCell count
			// these lines.
			cell.lines.clear();

			String strText = cell.mem.toString();
			if (strText == null) {
				strText = "";
			}

			// Open line titles get 16 extra pixels, room for the button drawn at the right edge.
			int intPlus = 0;
			if (cell.isBold()) {
				FontMetrics bold = getFontMetrics(boldFont);
				width = insets.left + marginLeft + bold.stringWidth(strText) + marginRight + insets.right;
			} else {
				FontMetrics plain = getFontMetrics(plainFont);
				width = insets.left + marginLeft + plain.stringWidth(strText) + marginRight + insets.right;
			}

			if (cell.mem instanceof LineTitleMember) {
				LineTitleMember ittm = (LineTitleMember) cell.mem;
				CellHeader cd = ittm.getMember().getCellHeader();
				if ((cd != null && cd.isOpen()) || ((LineTitleMember) cell.mem).getMember().isOpen()) {
					intPlus = 16;
				}
			}

			// Height is cellHeight, so it is zero until setCellHeight is called.
			cell.dataSize = new Dimension(width + intPlus, cellHeight);
			cell.lines.add(strText);
		}

		width = 0;
		// acumWidth adds the column indent; e.g. a cell at x=3 measuring 100 needs 2*14+100 = 128,
		// and the maximum is taken along its parent chain.
		for (Cell cell : aCells) {
			int intColWidth = acumWidth(cell);
			width = Math.max(width, intColWidth);
		}
		if (maxWidth != null && width > maxWidth)
			width = maxWidth;

		// Only top-level cells (x == 1) are summed, each as cellHeight*(spanY+1); with cellHeight
		// 18 a root spanning 3 rows adds 54.
		for (Cell cell : aCells) {
			if (cell.x == 1) {
				int intRowHeight = acumHeight(cell);
				height += intRowHeight;
			}
		}

		Dimension dRet = new Dimension(width, height);

		// A dragged width replaces the measured one; tableMargin is added to the height.
		calcSize = new Dimension(userSetWidth == null ? dRet.width : userSetWidth, ((dRet.height) + tableMargin));

		// Hit rectangles start at the cell's indent and row, reach the right edge, and cover the
		// cell's own line plus all descendants' lines, so they reach down over the descendants'
		// rows.
		for (Cell cell : aCells) {
			cell.rect = null;
			Point p = new Point((cell.x - 1) * colIndent, (cell.y - 1) * (cellHeight));
			cell.rect = new Rectangle(p.x, p.y, calcSize.width - p.x, recursiveHeight(cell));
		}

		return (calcSize);
	}

	/**
	 * One cellHeight per line of the cell and of every descendant, regardless of their spans.
	 */
	private int recursiveHeight(Cell cell) {
		int acum = (cellHeight) * cell.lines.size();
		if (cell.children != null) {
			for (Cell child : cell.children) {
				acum += recursiveHeight(child);
			}
		}
		return acum;
	}

	/**
	 * Width needed by the cell at its indent or by any ancestor, whichever is larger.
	 */
	private int acumWidth(Cell cell) {
		if (cell.parent != null) {
			return Math.max(((colIndent) * (cell.x - 1)) + cell.dataSize.width, acumWidth(cell.parent));
		}
		return cell.dataSize.width;
	}

	/**
	 * Climbs to the root and returns its height over spanY+1 rows; calcSize only calls it on
	 * roots.
	 */
	private int acumHeight(Cell cell) {
		if (cell.parent != null) {
			return acumHeight(cell.parent);
		}
		return (cell.dataSize.height) * (cell.spanY + 1);
	}

	private void initialize() {
		// The custom delegate replaces normal panel painting.
		setUI(new JDimRowsUI(this));
		// Captured before any domain is set, as the fallback for getWidth and getHeight.
		backupSize = getSize();
		setBackground(new Color(249, 255, 222));
		setOpaque(true);
		MatteBorder mb = BorderFactory.createMatteBorder(1, 1, 1, 1, Color.BLACK);
		// The outer empty border reserves tableMargin above the 1-pixel black frame.
		setBorder(BorderFactory.createCompoundBorder(BorderFactory.createEmptyBorder(tableMargin, 0, 0, 0), mb));
		if (mouseChangeWidthAndEditOpenCells == null) {
			mouseChangeWidthAndEditOpenCells = new ClsMouseChangeWidthAndEditOpenCells();
		}
		addMouseMotionListener(mouseChangeWidthAndEditOpenCells);
		addMouseListener(mouseChangeWidthAndEditOpenCells);
		// A resize drops and recomputes the cached size so cell rectangles follow the new width.
		addComponentListener(new ComponentAdapter() {
			@Override
			public void componentResized(ComponentEvent e) {
				calcSize = null;
				calcSize();
				repaint();
			}
		});
		// Registration makes Swing ask getToolTipText at each pointer position.
		ToolTipManager.sharedInstance().registerComponent(this);
	}

	public boolean isWidthSet() {
		return (userSetWidth != null);
	}

	/**
	 * The last containing cell wins; descendants follow their ancestors in aCells and lie within
	 * their rectangles, so this is the deepest cell under the point. Each rect must already be set
	 * by calcSize.
	 */
	private Cell getCellAtPoint(Point p) {
		Cell curr = null;
		for (Cell cel : aCells) {
			if (cel.rect.contains(p)) {
				curr = cel;
			}
		}
		return (curr);
	}

	/**
	 * The row index is zero-based. Among cells covering the row the deepest column wins and ties
	 * keep the earliest; e.g. a cell at y=3 with spanY=1 covers indexes 2 and 3. Returns an empty
	 * string when nothing covers the row.
	 */
	public String getTextAtRow(int intIndex) {
		synchronized (aCells) {
			if (aCells == null) {
				return "";
			}
			Cell curr = null;
			for (Cell cel : aCells) {
				if ((cel.y - 1) <= intIndex && (cel.y + cel.spanY) > intIndex) {
					if (curr == null) {
						curr = cel;
					}
					if (cel.x > curr.x) {
						curr = cel;
					}
				}
			}
			if (curr == null) {
				return "";
			}
			return curr.mem.toString();
		}
	}

	/**
	 * Same cell choice as getTextAtRow, then consolidateText adds ancestor titles in front.
	 */
	public String getTextsAtRow(int intIndex) {
		synchronized (aCells) {
			if (aCells == null) {
				return "";
			}
			Cell curr = null;
			for (Cell cel : aCells) {
				if ((cel.y - 1) <= intIndex && (cel.y + cel.spanY) > intIndex) {
					if (curr == null) {
						curr = cel;
					}
					if (cel.x > curr.x) {
						curr = cel;
					}
				}
			}
			if (curr == null) {
				return "";
			}
			StringBuilder b = new StringBuilder();
			consolidateText(b, curr);
			return b.toString();
		}
	}

	/**
	 * Prepends the cell text and that of the nearest ancestor line title with different dimensions.
	 */
	static void consolidateText(StringBuilder b, Cell curr) {
		// The text is skipped when the builder already starts with it, so a repeated title is not
		// doubled.
		String strValue = curr.mem.toString();
		if (b.toString().startsWith(strValue) == false) {
			if (b.length() != 0) {
				b.insert(0, ' ');
			}
			b.insert(0, curr.mem.toString());
		}
		// Only line titles climb further: ancestors are passed over until a line title whose
		// dimensions differ, and that ancestor is prepended recursively; e.g. Revenue under a
		// differing Total gives "Total Revenue".
		if (curr.mem instanceof LineTitleMember) {
			LineTitleMember ltm = (LineTitleMember) curr.mem;
			curr = curr.parent;
			while (curr != null) {
				if (curr.mem instanceof LineTitleMember) {
					LineTitleMember itltm = (LineTitleMember) curr.mem;
					if (!ltm.getDimensions().equals(itltm.getDimensions())) {
						break;
					}
				}
				curr = curr.parent;
			}
			if (curr != null) {
				consolidateText(b, curr);
			}
		}

	}

	/**
	 * Shows the full member text of the deepest cell under the pointer.
	 */
	@Override
	public String getToolTipText(MouseEvent event) {
		Cell cel = getCellAtPoint(event.getPoint());
		if (cel != null) {
			return cel.mem.toString();
		}
		return super.getToolTipText(event);
	}

	/**
	 * Row height feeds every size and position, so the cache is recomputed at once; only
	 * invalidate() follows, no repaint.
	 */
	public void setCellHeight(int cellHeight) {
		this.cellHeight = cellHeight;
		synchronized (aCells) {
			calcSize = null;
			calcSize();
		}
		invalidate();
	}

	/**
	 * The bold variant is derived here; the cached size is not cleared, so a new font is measured
	 * only after the next cache reset.
	 */
	@Override
	public void setFont(Font font) {
		super.setFont(font);
		plainFont = font;
		boldFont = font.deriveFont(Font.BOLD);
	}

	/**
	 * Members of all cells covering the given row, ordered by nesting level and cached per row.
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public Collection<Member<?>> getMembersAt(int intRow) {
		Collection<Member<?>> collection;
		// The cache is read before the lock is taken, and the list returned is the same object
		// that is cached.
		collection = cacheMembersPerRow.get(intRow);
		if (collection != null) {
			return collection;
		}

		if (LogUtils.isEnabledFor(log, Level.DEBUG)) {
			log.debug("Selecting dimensions for row " + intRow);
		}

		// Pairs a member with the order in which its cell contributed; sorting by level restores
		// outer-to-inner order after the TreeMap grouped entries by dimension.
		class ClsMemberAtLevel<T extends Member<?>> implements Comparable<ClsMemberAtLevel<?>> {
			int level;
			T mem;

			@Override
			public int compareTo(ClsMemberAtLevel<?> o) {
				return (Integer.compare(level, o.level));
			}

			@Override
			public boolean equals(Object obj) {
				if (obj instanceof ClsMemberAtLevel<?>) {
					ClsMemberAtLevel<?> other = (ClsMemberAtLevel<?>) obj;
					return level == other.level && mem.equals(other.mem);
				}
				return false;
			}

			@Override
			public int hashCode() {
				return (level);
			}
		}

		// Keyed by dimension, so a deeper cell on the same row replaces an outer cell's member for
		// that dimension; TreeMap needs the keys to be comparable with each other.
		TreeMap<com.elbeno.xbrl.dts.Dimension<?>, ClsMemberAtLevel<Member<?>>> dimMembers = new TreeMap<com.elbeno.xbrl.dts.Dimension<?>, ClsMemberAtLevel<Member<?>>>();
		int intLevel = 0;

		synchronized (aCells) {
			for (Cell cel : aCells) {
				if ((cel.y - 1) <= intRow && (cel.y + cel.spanY) > intRow) {
					// The level advances only for cells that contributed, so skipped cells leave
					// no gaps.
					boolean bContributed = false;
					if (cel.mem instanceof LineTitleMember) {
						LineTitleMember lineTitleMem = (LineTitleMember) cel.mem;
						if (lineTitleMem.getMember().getvDimsAndValues().isEmpty()) {
							// check if time is set instant or interval
							if (lineTitleMem.getMember().hasTimeReference()) {
								// A line title with no dimension pairs but a time reference stands
								// for both period dimensions and is registered under the duration
								// and the instant key.
								LineTitleDimension ltd = new LineTitleDimension(com.elbeno.xbrl.dts.Dimension.periodDimensionDuration);
								ClsMemberAtLevel<Member<?>> cMem = new ClsMemberAtLevel<Member<?>>();
								cMem.mem = cel.mem;
								cMem.level = intLevel;
								dimMembers.put(ltd, cMem);

								ltd = new LineTitleDimension(com.elbeno.xbrl.dts.Dimension.periodDimensionInstant);
								cMem = new ClsMemberAtLevel<Member<?>>();
								cMem.mem = cel.mem;
								cMem.level = intLevel;
								dimMembers.put(ltd, cMem);
								bContributed = true;
							}
						} else {
							for (DimensionAndValuePair pair : lineTitleMem.getMember().getvDimsAndValues()) {
								LineTitleDimension dim = new LineTitleDimension(pair.getDimension());
								QName dimMember = pair.getValue();
								XMLFragment dimTypedValue = pair.getValueTyped();
								if (dimMember != null || dimTypedValue != null) {
									// Read from the thread-local runtime properties for each pair;
									// with it concrete members are built, without it the pair is
									// wrapped in a new LineTitle.
									DimensionalInstanceExplorer dimensionalInstaceExplorer = (DimensionalInstanceExplorer) AppContext.getAppRuntimeProperty(AppContext.getThreadLocalRuntimePropertyKey("dimensionalInstanceExplorer"));
									if (dimensionalInstaceExplorer != null) {
										Member dObj = null;
										// DEFAULT yields a concept member in the primary
										// dimension, EXPLICIT a QName member, TYPED a fragment
										// member with its string value, UNKNOWN a QName member
										// under primary; IDENTIFIER and PERIOD build none, yet the
										// cell still counts as contributing.
										if (pair.getdType() == DimensionType.DEFAULT) {
											QName memberQName = pair.getValue();
											XMLElementDefinition memberItem = dimensionalInstaceExplorer.getXDTProc().getContainer().getConcept(memberQName);
											dObj = new PMember(memberItem, new LineTitleDimension(LineTitleDimension.primary));
										} else if (pair.getdType() == DimensionType.EXPLICIT) {
											Member qObj;
											EDimension p = new EDimension(dimensionalInstaceExplorer, pair.getDimension());
											qObj = new MemberQName(pair.getValue(), p);
											dObj = qObj;
										} else if (pair.getdType() == DimensionType.IDENTIFIER) {
											// do nothing
										} else if (pair.getdType() == DimensionType.PERIOD) {
											// do nothing
										} else if (pair.getdType() == DimensionType.TYPED) {
											Member qObj;
											EDimension p = new EDimension(dimensionalInstaceExplorer, pair.getDimension());
											qObj = new XMLFragmentMember(pair.getValueTyped(), p, pair.getValueTyped().getStringValue());
											dObj = qObj;
										} else if (pair.getdType() == DimensionType.UNKNOWN) {
											LineTitleDimension d = new LineTitleDimension(LineTitleDimension.primary);
											Member qObj = new MemberQName(pair.getValue(), d);
											dObj = qObj;
										}
										if (dObj != null) {
											ClsMemberAtLevel<Member<?>> cMem = new ClsMemberAtLevel<Member<?>>();
											cMem.mem = dObj;
											cMem.level = intLevel;
											dimMembers.put(dim, cMem);
										}
									} else {
										LineTitle lt = new LineTitle(lineTitleMem.getMember(), pair);
										LineTitleMember member = new LineTitleMember(lt);
										ClsMemberAtLevel<Member<?>> cMem = new ClsMemberAtLevel<Member<?>>();
										cMem.mem = member;
										cMem.level = intLevel;
										dimMembers.put(dim, cMem);
									}
									bContributed = true;
								} else {
									// A pair with neither explicit nor typed value falls back to
									// the line title's period.
									XBRLPeriod period = lineTitleMem.getMember().getPeriod();
									if (period == null) {
										// No period drops any member an outer cell registered
										// under an equal dimension key.
										dimMembers.remove(dim);
									} else {
										// Instant and duration periods become a one-member period
										// dimension; other period kinds, or a missing pDatos
										// property, add nothing.
										HasBoySupport pds = (HasBoySupport) AppContext.getAppRuntimeProperty(AppContext.getThreadLocalRuntimePropertyKey("pDatos"));
										if (pds != null) {
											if (period.isInstant()) {
												PeriodDimensionInstant pd = new PeriodDimensionInstant(pds);
												PeriodMember m = new PeriodMember(period, pds, pd);
												pd.addMember(m);
												ClsMemberAtLevel<PeriodMember> cMem = new ClsMemberAtLevel<PeriodMember>();
												cMem.level = intLevel;
												cMem.mem = m;
												dimMembers.put(pd, (ClsMemberAtLevel) cMem);
												bContributed = true;
											} else if (period.isDuration()) {
												PeriodDimensionDuration pd = new PeriodDimensionDuration(pds);
												PeriodMember m = new PeriodMember(period, pds, pd);
												pd.addMember(m);
												ClsMemberAtLevel<PeriodMember> cMem = new ClsMemberAtLevel<PeriodMember>();
												cMem.level = intLevel;
												cMem.mem = m;
												dimMembers.put(pd, (ClsMemberAtLevel) cMem);
												bContributed = true;
											}
										}
									}
								}
								if (LogUtils.isEnabledFor(log, Level.TRACE)) {
									log.trace("found cell x=" + cel.x + " y=" + cel.y + " sY=" + cel.spanY);
									log.trace("Dimension " + dim.getName().toString());
									log.trace("Member " + cel.mem.toString());
								}
							}
						}
					} else {
						// Ordinary members contribute themselves under their own dimension.
						com.elbeno.xbrl.dts.Dimension<?> dim = cel.mem.getDimension();
						ClsMemberAtLevel<Member<?>> cMem = new ClsMemberAtLevel<Member<?>>();
						cMem.mem = cel.mem;
						cMem.level = intLevel;
						dimMembers.put(dim, cMem);
						bContributed = true;
						if (LogUtils.isEnabledFor(log, Level.TRACE)) {
							log.trace("found cell x=" + cel.x + " y=" + cel.y + " sY=" + cel.spanY);
							log.trace("Dimension " + dim.getName().toString());
							log.trace("Member " + cel.mem.toString());
						}
					}
					if (bContributed) {
						intLevel++;
					}
				}
			}
		}
		List<Member<?>> aMembers = new LinkedList<Member<?>>();
		// make sort by level here...
		List<ClsMemberAtLevel<Member<?>>> list2 = new LinkedList<ClsMemberAtLevel<Member<?>>>(dimMembers.values());
		// Entries from one cell share a level and keep the TreeMap's dimension order because the
		// sort is stable.
		Collections.sort(list2);
		for (ClsMemberAtLevel<Member<?>> c : list2) {
			aMembers.add(c.mem);
		}
		collection = aMembers;
		// Stays cached until the next setDomain.
		cacheMembersPerRow.put(intRow, collection);
		return collection;
	}

	/**
	 * Writes the header cells to the sheet from portalP: one label per cell merged across to the
	 * block's last column, styled through pooled style codes, then the outer edges of the block
	 * get extra style bits.
	 */
	public void exportExcel(ExcelSheetPoint portalP, ExcelReusableComponents reusableStyles, MapperDataCollector collector) throws SheetPointAccessException {
		ExcelSheetPoint tlPoint = portalP.clone();
		Workbook book = portalP.getSheet().getWorkbook().getWorkbook();
		// furthest point reached by the exported cells
		ExcelSheetPoint brPoint = null;
		short startCol = tlPoint.getCol();
		boolean bLineBefore = true;
		// lastRowCol+1 is the block's last column; e.g. startCol 0 and totalColumns 3 give
		// lastRowCol 1, so labels merge up to column 2.
		short lastRowCol = (short) (startCol + (short) (totalColumns) - 2);

		synchronized (aCells) {
			for (Cell cel : aCells) {
				// style code: base | 4 alternate row | 1 total | 2 negated
				int id = 0x68 | (bLineBefore ? 0 : 4) | (cel.mem.isTotal() ? 1 : 0) | (cel.mem.isNegated() ? 2 : 0);
				int idNormal = 0x28 | (bLineBefore ? 0 : 4) | (cel.mem.isTotal() ? 1 : 0) | (cel.mem.isNegated() ? 2 : 0);
				int idLeft = 0x18 | (bLineBefore ? 0 : 4) | (cel.mem.isTotal() ? 1 : 0) | (cel.mem.isNegated() ? 2 : 0);
				int idFinalColumn = 0x48 | (bLineBefore ? 0 : 4) | (cel.mem.isTotal() ? 1 : 0) | (cel.mem.isNegated() ? 2 : 0);
				int idCenter = 0x50 | (bLineBefore ? 0 : 4) | (cel.mem.isTotal() ? 1 : 0) | (cel.mem.isNegated() ? 2 : 0);
				int idRight = 0x70 | (bLineBefore ? 0 : 4) | (cel.mem.isTotal() ? 1 : 0) | (cel.mem.isNegated() ? 2 : 0);
				int idTopFinalColumn = 0x38 | (bLineBefore ? 0 : 4) | (cel.mem.isTotal() ? 1 : 0) | (cel.mem.isNegated() ? 2 : 0);
				int idSingle = 0x58 | (bLineBefore ? 0 : 4) | (cel.mem.isTotal() ? 1 : 0) | (cel.mem.isNegated() ? 2 : 0);
				int idBottomFinalColumn = 0x78 | (bLineBefore ? 0 : 4) | (cel.mem.isTotal() ? 1 : 0) | (cel.mem.isNegated() ? 2 : 0);
				// Alternates per cell in aCells order, not per sheet row.
				bLineBefore = !bLineBefore;
				ExcelSheetPoint curP = tlPoint.clone();
				// The column offset is the nesting depth; bottom-aligned cells place their label
				// on the last row of their span, e.g. y=4, spanY=2 goes down 5 rows.
				curP.right(cel.x - 1);
				curP.down((cel.y + (isBottomAlignment(cel) ? cel.spanY : 0)) - 1);
				{
					// Single-row cells take idSingle; otherwise a cell already in the last column
					// takes idBottomFinalColumn, a bottom-aligned one idLeft, the rest
					// idFinalColumn.
					XSSFCellStyle style = cel.spanY == 0 ? (XSSFCellStyle) reusableStyles.getComponent(idSingle, book) : curP.getCol() == (lastRowCol) + 1 ? (XSSFCellStyle) reusableStyles.getComponent(idBottomFinalColumn, book) : isBottomAlignment(cel) ? (XSSFCellStyle) reusableStyles.getComponent(idLeft, book) : (XSSFCellStyle) reusableStyles.getComponent(idFinalColumn, book);
					curP.getOrCreateCell().setCellStyle(style);
				}
				curP.getCell().getCell().setCellValue(cel.mem.toString());
				ExcelSheetPoint p = curP.clone();
				try {
					// A label already in the last column needs no fill or merge; the finally block
					// still records its extent.
					if (curP.getCol() == (lastRowCol) + 1) {
						continue;
					}
					// Cells between the label and the last column get idCenter and the last column
					// idRight, then the label row is merged across.
					while (p.getCol() < lastRowCol) {
						p.right();
						XSSFCellStyle style = (XSSFCellStyle) reusableStyles.getComponent(idCenter, book);
						p.getOrCreateCell().setCellStyle(style);
					}
					if (p.getCol() < lastRowCol + 1) {
						p.right();
					}
					XSSFCellStyle style;
					style = (XSSFCellStyle) reusableStyles.getComponent(idRight, book);
					p.getOrCreateCell().setCellStyle(style);
					curP.getSheet().getSheet().addMergedRegion(new CellRangeAddress(curP.getRow(), curP.getRow(), curP.getCol(), lastRowCol + 1));
					p = curP.clone();
					// Span rows are walked upward for bottom-aligned cells and downward otherwise,
					// each styled idNormal; the row reached last is restyled with id (bottom) or
					// idTopFinalColumn (top).
					for (int i = 0; i < cel.spanY; i++) {
						p.setRow(p.getRow() + (isBottomAlignment(cel) ? -1 : 1));
						style = (XSSFCellStyle) reusableStyles.getComponent(idNormal, book);
						p.getOrCreateCell().setCellStyle(style);
					}
					id = isBottomAlignment(cel) ? id : idTopFinalColumn;
					style = (XSSFCellStyle) reusableStyles.getComponent(id, book);
					p.getOrCreateCell().setCellStyle(style);
					// The row is reset to the label row before finally runs, so the recorded
					// extent grows by label rows and columns.
					p.setRow(curP.getRow());
				} finally {
					// brPoint starts as the first cell's point object and is widened to the
					// largest column and row seen.
					if (brPoint == null) {
						brPoint = p;
					}
					if (p.getCol() > brPoint.getCol()) {
						brPoint.setCol(p.getCol());
					}
					if (p.getRow() > brPoint.getRow()) {
						brPoint.setRow(p.getRow());
					}
				}
			}
		}
		// With no cells the edge styles are applied at the start cell alone.
		if (brPoint == null) {
			brPoint = tlPoint;
		}
		// Bit 0x10 is added along the bottom row reached, from the start column to the right-most
		// one; each loop swaps in a pooled style only when the bit is missing.
		short endCol = brPoint.getCol();
		for (short s = tlPoint.getCol(); s <= endCol; s++) {
			brPoint.setCol(s);
			int styleCode = ExcelReusableComponents.getStyleCode((XSSFCellStyle) brPoint.getOrCreateCell().getCellStyle());
			if ((styleCode & 0x10) != 0x10) {
				int id = (styleCode) | 0x10;
				XSSFCellStyle style = (XSSFCellStyle) reusableStyles.getComponent(id, book);
				brPoint.getCell().getCell().setCellStyle(style);
			}
		}
		// Then bit 0x20 down the right-most column, starting at the top row.
		int endRow = brPoint.getRow();
		for (int s = tlPoint.getRow(); s <= endRow; s++) {
			brPoint.setRow(s);
			int styleCode = ExcelReusableComponents.getStyleCode((XSSFCellStyle) brPoint.getOrCreateCell().getCellStyle());
			if ((styleCode & 0x20) != 0x20) {
				int id = styleCode | 0x20;
				XSSFCellStyle style = (XSSFCellStyle) reusableStyles.getComponent(id, book);
				brPoint.getCell().getCell().setCellStyle(style);
			}
		}
		// Finally bit 0x40 along the top row, walking right to left.
		brPoint.setRow(tlPoint.getRow());
		for (short s = brPoint.getCol(); s >= tlPoint.getCol(); s--) {
			brPoint.setCol(s);
			int styleCode = ExcelReusableComponents.getStyleCode((XSSFCellStyle) brPoint.getOrCreateCell().getCellStyle());
			if ((styleCode & 0x40) != 0x40) {
				int id = styleCode | 0x40;
				XSSFCellStyle style = (XSSFCellStyle) reusableStyles.getComponent(id, book);
				brPoint.getCell().getCell().setCellStyle(style);
			}
		}
	}

	/**
	 * Hands the flat cell list and the totals to the HTML view under the cell lock, passing
	 * intFirstRow through unchanged.
	 */
	public void exportHTML(HTMLIXBRLExportTableView view, int intFirstRow) {
		synchronized (aCells) {
			view.addDataRows(intFirstRow, totalRows, totalColumns, aCells);
		}
	}

	private boolean isBottomAlignment(Cell cel) {
		return (cel.alignment == RowOrColumnAlignment.BOTTOM_OR_LEFT || cel.alignment == RowOrColumnAlignment.BOTTOM_OR_RIGHT);
	}

	/**
	 * Handles the right-edge width drag, hover over open-cell buttons and clicks; backupCursor and
	 * lastCellFocused persist between events.
	 */
	private class ClsMouseChangeWidthAndEditOpenCells extends MouseAdapter {

		/**
		 * Cursor saved when the resize cursor is shown; non-null means the resize cursor is
		 * active.
		 */
		Cursor backupCursor = null;
		/**
		 * Cell whose mouseOver flag was last set; it is cleared when the pointer reaches another
		 * cell's button or body.
		 */
		Cell lastCellFocused = null;

		private abstract class WhenOverButtonParameters {
			abstract void doAction(LineTitle author, Cell cel);
		}

		/**
		 * An open line title goes to openButton or openBody, a line title whose header is open to
		 * closeButton or closeBody, others to none. The button is an 11x11 square 15 pixels in
		 * from the rectangle width and 2 below the row top, shifted by indent and row: width 200
		 * at x=2, y=3, cellHeight 18 gives origin (199, 38).
		 */
		private void whenOverButton(Cell cel, Point pos, WhenOverButtonParameters openButton, WhenOverButtonParameters openBody,
				WhenOverButtonParameters closeButton, WhenOverButtonParameters closeBody) {

			if (cel != null && (cel.mem instanceof LineTitleMember)) {

				LineTitleMember ltm = (LineTitleMember) cel.mem;
				LineTitle author = ltm.getMember();
				if (author != null) {
					if (author.isOpen()) {
						Rectangle bounds = cel.rect;
						Rectangle buttonBounds = new Rectangle(bounds.width - 15, 2, 11, 11);
						buttonBounds.translate(tableMargin + ((cel.x - 1) * (colIndent)), ((cel.y - 1) * (cellHeight)));
						if (buttonBounds.contains(pos)) {
							openButton.doAction(author, cel);
						} else {
							openBody.doAction(author, cel);
						}
					} else {
						CellHeader cd = author.getCellHeader();
						if (cd != null && cd.isOpen()) {
							Rectangle bounds = cel.rect;
							Rectangle buttonBounds = new Rectangle(bounds.width - 15, 2, 11, 11);
							buttonBounds.translate(tableMargin + ((cel.x - 1) * (colIndent)), ((cel.y - 1) * (cellHeight)));
							if (buttonBounds.contains(pos)) {
								closeButton.doAction(author, cel);
							} else {
								closeBody.doAction(author, cel);
							}
						}
					}
				} else {
					// Without a LineTitle both body callbacks run with a null author.
					openBody.doAction(author, cel);
					closeBody.doAction(author, cel);
				}
			}
		}

		@Override
		public void mouseMoved(final MouseEvent e) {
			// Only plain moves are handled; any modifier key or held button skips cursor and hover
			// updates.
			if (e.getModifiers() != 0) {
				return;
			}
			{
				final Dimension s = getSize();
				// Right-edge strip DRAG_RECTANGLE_WIDTH_PIXELS wide; inside it the resize cursor
				// is shown once and a press may start a drag.
				Rectangle r = new Rectangle(s.width - DRAG_RECTANGLE_WIDTH_PIXELS, 0, s.width, s.height);
				if (r.contains(e.getPoint())) {
					if (backupCursor == null) {
						backupCursor = JDimRows.this.getCursor();
						JDimRows.this.setCursor(Cursor.getPredefinedCursor(Cursor.E_RESIZE_CURSOR));
					}
					bClickToResizeAllowed = true;
				} else {
					if (backupCursor != null) {
						JDimRows.this.setCursor(backupCursor);
						backupCursor = null;
					}
					bClickToResizeAllowed = false;
					final Point pos = e.getPoint();
					Cell cel = getCellAtPoint(pos);
					// Button callbacks set mouseOver on the hovered cell and remember it; body
					// callbacks clear it. Each first clears the previously focused cell, and the
					// repaint shows that cell's button enabled only while mouseOver is set.
					whenOverButton(cel, pos, new WhenOverButtonParameters() {
						@Override
						void doAction(LineTitle author, Cell cel) {
							Cell pivotCell = cel;
							if (lastCellFocused != null && lastCellFocused != cel) {
								if (lastCellFocused.mouseOver) {
									lastCellFocused.mouseOver = false;
									invalidate();
									repaint();
								}
							}
							if (cel.mouseOver) {
								return;
							}
							cel.mouseOver = true;
							lastCellFocused = pivotCell;
							invalidate();
							repaint();
						}
					}, new WhenOverButtonParameters() {
						@Override
						void doAction(LineTitle author, Cell cel) {
							if (lastCellFocused != null && lastCellFocused != cel) {
								if (lastCellFocused.mouseOver) {
									lastCellFocused.mouseOver = false;
									invalidate();
									repaint();
								}
							}
							if (!cel.mouseOver) {
								return;
							}
							cel.mouseOver = false;
							invalidate();
							repaint();
						}
					}, new WhenOverButtonParameters() {
						@Override
						void doAction(LineTitle author, Cell cel) {
							Cell pivotCell = cel;
							if (lastCellFocused != null && lastCellFocused != cel) {
								if (lastCellFocused.mouseOver) {
									lastCellFocused.mouseOver = false;
									invalidate();
									repaint();
								}
							}
							if (cel.mouseOver) {
								return;
							}
							cel.mouseOver = true;
							lastCellFocused = pivotCell;
							invalidate();
							repaint();
						}
					}, new WhenOverButtonParameters() {
						@Override
						void doAction(LineTitle author, Cell cel) {
							if (lastCellFocused != null && lastCellFocused != cel) {
								if (lastCellFocused.mouseOver) {
									lastCellFocused.mouseOver = false;
									invalidate();
									repaint();
								}
							}
							if (!cel.mouseOver) {
								return;
							}
							cel.mouseOver = false;
							invalidate();
							repaint();
						}
					});
					return;
				}
			}
		}

		/**
		 * A drag starts only if the last move was over the right-edge strip and the press is a
		 * plain left click.
		 */
		@Override
		public void mousePressed(MouseEvent e) {
			if (!bClickToResizeAllowed) {
				return;
			}
			if (e.getButton() != MouseEvent.BUTTON1 || e.isAltDown() || e.isAltGraphDown() || e.isControlDown() || e.isMetaDown() || e.isShiftDown()) {
				return;
			}
			bDragEnabled = true;
			drawRectangleAtPosition(e.getPoint());
		}

		@Override
		public void mouseDragged(final MouseEvent e) {
			if (bDragEnabled) {
				drawRectangleAtPosition(e.getPoint());
			}
		}

		/**
		 * The guide is DRAG_RECTANGLE_WIDTH_PIXELS wide, starting one pixel left of the pointer
		 * for a width of 3, and spans the full height.
		 */
		private void drawRectangleAtPosition(final Point pos) {
			final Dimension size = getSize();
			rect = new Rectangle(pos.x - (DRAG_RECTANGLE_WIDTH_PIXELS / 2), 0, DRAG_RECTANGLE_WIDTH_PIXELS, size.height);
			repaint();
		}

		/**
		 * The release x becomes the fixed width; setting preferred, maximum and minimum sizes
		 * keeps layouts from changing it, and userSetWidth makes calcSize report it.
		 */
		@Override
		public void mouseReleased(final MouseEvent e) {
			if (bDragEnabled) {
				bDragEnabled = false;
				final Point pos = e.getPoint();
				final Dimension size = getSize();
				size.width = pos.x;
				userSetWidth = pos.x;
				setSize(size);
				setPreferredSize(size);
				setMaximumSize(size);
				setMinimumSize(size);
				invalidate();
			}
		}

		@Override
		public void mouseClicked(MouseEvent event) {
			processUpdateTool(event);
		}

		/**
		 * Acts only in an editable pane. A click on the button of an open line title fires
		 * CREATE_VALUE_EVENT, on that of a title whose header is open DELETE_VALUE_EVENT; any
		 * other click on a cell selects its item or resource in the concepts and DTS panels.
		 */
		private void processUpdateTool(MouseEvent event) {
			if (p == null || p.getInstanceDocumentPane().isEditable() == false) {
				return;
			}
			Point pos = event.getPoint();
			Cell cel = getCellAtPoint(pos);
			if (cel != null) {
				if (cel.mem instanceof LineTitleMember) {
					/* + or x button shown on open cells */
					LineTitleMember ltm = (LineTitleMember) cel.mem;
					LineTitle mem = ltm.getMember();
					if (mem != null) {
						if (mem.isOpen()) {
							Rectangle bounds = cel.rect;
							// Same button square as whenOverButton.
							Rectangle buttonBounds = new Rectangle(bounds.width - 15, 2, 11, 11);
							buttonBounds.translate(tableMargin + ((cel.x - 1) * (colIndent)), ((cel.y - 1) * (cellHeight)));
							if (buttonBounds.contains(pos)) {
								firePropertyChange(CREATE_VALUE_EVENT, null, mem.getCellHeader());
								return;
							}
						} else {
							CellHeader cd = mem.getCellHeader();
							if (cd != null && cd.isOpen()) {
								Rectangle bounds = cel.rect;
								Rectangle buttonBounds = new Rectangle(bounds.width - 15, 2, 11, 11);
								buttonBounds.translate(tableMargin + ((cel.x - 1) * (colIndent)), ((cel.y - 1) * (cellHeight)));
								if (buttonBounds.contains(pos)) {
									firePropertyChange(DELETE_VALUE_EVENT, null, mem.getCellHeader());
									return;
								}
							}
						}
					}
				}
			} else {
				return;
			}
			// Concept members and member infos select an item, line titles select a resource;
			// other types select nothing.
			Object obj = cel.mem.getMember();
			XMLElementDefinition itemToSet = null;
			XBRLResource resourceToSet = null;

			if (obj instanceof PMember) {
				itemToSet = ((PMember) obj).getMember().getItem();
			} else if (obj instanceof MemberInfo) {
				itemToSet = ((MemberInfo) obj).getItem();
			} else if (obj instanceof LineTitleMember) {
				resourceToSet = ((LineTitleMember) obj).getMember().getResource();
			} else if (obj instanceof LineTitle) {
				resourceToSet = ((LineTitle) obj).getResource();
			}
			if (itemToSet != null) {
				p.getConceptsPanel().setItem(itemToSet);
				p.getDTSPanel().selectElement(itemToSet, false);
			}
			if (resourceToSet != null) {
				p.getConceptsPanel().setResource(resourceToSet);
				p.getDTSPanel().selectResource(resourceToSet, false);
			}
		}

	}

	/**
	 * JDimRows delegate
	 * 
	 */
	private static class JDimRowsUI extends PanelUI {

		/**
		 * Null when installed on a panel of another type; paint then draws nothing.
		 */
		private final JDimRows instance;
		/**
		 * shared - shall be used from EDT only
		 */
		private JLabel renderer1 = null;
		/**
		 * Lazily built plus and minus buttons, stamped like the label; each stays null while its
		 * SVG cannot be loaded.
		 */
		private JButton renderer2 = null;
		private JButton renderer3 = null;

		public JDimRowsUI(JPanel owner) {
			super();
			if (owner instanceof JDimRows) {
				instance = (JDimRows) owner;
			} else {
				instance = null;
			}
		}

		public JDimRowsUI(JDimRows owner) {
			super();
			instance = owner;
		}

		@Override
		public void paint(Graphics g, JComponent c) {
			// Fills the top margin strip with the grandparent's background, then paints each cell
			// in aCells order with alternating colors, a closing line under the last row, and the
			// drag guide while dragging.
			Rectangle bounds = g.getClipBounds();

			if (instance == null) {
				return;
			}
			Dimension d = instance.getSize();
			// Needs the panel to have a parent and a grandparent.
			Color backColor = instance.getParent().getParent().getBackground();
			g.setColor(backColor);
			g.fillRect(0, 0, (int) bounds.getWidth(), instance.tableMargin);

			// An empty layout draws only the margin strip.
			if (instance.totalColumns == 0 || instance.totalRows == 0) {
				return;
			}

			JLabel r = getRendererLabel();

			Color colBlack = r.getForeground();
			Color colRed = Color.RED;

			boolean bLineBefore = false;

			synchronized (instance.aCells) {
				for (Cell cel : instance.aCells) {
					paintCell(g, d, r, cel, bLineBefore, colBlack, colRed);
					bLineBefore = !bLineBefore;
				}
				// Closing line at totalRows*cellHeight, e.g. 5 rows of 18 pixels at y=90.
				g.drawLine(0, (instance.cellHeight) * (instance.totalRows) + instance.tableMargin, d.width, (instance.cellHeight) * instance.totalRows + instance.tableMargin);
			}
			if (instance.bDragEnabled) {
				if (instance.rect != null) {
					g.setColor(Color.black);
					g.drawRect(instance.rect.x, instance.rect.y, instance.rect.width, instance.rect.height);
				}
			}
		}

		/**
		 * The background spans from the cell's indent to the right edge over spanY+1 rows; x=2,
		 * y=3, spanY=1, cellHeight 18 gives a 36-pixel band starting at (14, 36).
		 */
		private void paintCell(Graphics g, final Dimension d, JLabel r, Cell cel, boolean bLineBefore, Color colBlack, Color colRed) {
			if (log.isTraceEnabled()) {
				log.trace("Painting cell " + cel.mem.toString() + " y=" + cel.y + " spany=" + cel.spanY);
			}
			Color color;
			if (bLineBefore) {
				color = ColorProviderImpl.getAppColor("COLOR1");
			} else {
				color = ColorProviderImpl.getAppColor("COLOR2");
			}
			int fillX = instance.tableMargin + ((cel.x - 1) * (instance.colIndent));
			int fillY = (cel.y - 1) * (instance.cellHeight);
			int fillWidth = d.width - fillX;
			int fillHeight = ((cel.spanY) + 1) * (instance.cellHeight);
			if (log.isTraceEnabled()) {
				log.trace("Fill rectangle " + fillX + "," + fillY + "," + fillWidth + "," + fillHeight);
			}
			g.setColor(color);
			g.fillRect(fillX, fillY, fillWidth, fillHeight);

			g.setColor(Color.DARK_GRAY);

			int intSubLine = 0;
			for (String line : cel.lines) {

				boolean bDrawLine = true;
				// A first child on the same row means the children were laid out bottom-aligned,
				// so the label moves to the last row of the span: y=4, spanY=2 with cellHeight 18
				// draws it at y=90.
				if (!cel.children.isEmpty()) {
					Cell childCell = cel.children.get(0);
					if (childCell.y == cel.y) {
						bDrawLine = false;
					}
				}

				Rectangle bounds;

				if (bDrawLine) {
					int lineX = ((cel.x - 1) * (instance.colIndent)) + (instance.marginLeft);
					int lineY = ((cel.y - 1) * (instance.cellHeight) + (intSubLine * r.getHeight()) + instance.tableMargin);
					bounds = new Rectangle(lineX, lineY, d.width - lineX, cel.dataSize.height);
				} else {
					int lineX = ((cel.x - 1) * (instance.colIndent)) + (instance.marginLeft);
					int lineY = ((cel.y + (cel.spanY) - 1) * (instance.cellHeight) + (intSubLine * r.getHeight()) + instance.tableMargin);
					bounds = new Rectangle(lineX, lineY, d.width - lineX, cel.dataSize.height);
				}
				if (log.isTraceEnabled()) {
					log.trace("Text bounds " + bounds.x + "," + bounds.y + "," + bounds.width + "," + bounds.height);
				}
				// One shared JLabel is stamped: configured, painted into a translated
				// sub-graphics, then moved off-screen so it keeps no visible bounds.
				r.setText(line);
				r.setBounds(bounds);
				Font altFont = cel.isBold() ? instance.boldFont : instance.plainFont;
				r.setFont(altFont);
				// Red text only when the pane honours negated labels and the cell is negated.
				r.setForeground(instance.p.getInstanceDocumentPane().getInstancePaneDataProvider().isNegatedLabelsHonored() && cel.isNegated() ? colRed : colBlack);
				r.validate();
				Graphics sub = g.create(bounds.x, bounds.y, bounds.width, bounds.height);
				try {
					r.paint(sub);
				} finally {
					sub.dispose();
				}
				r.setBounds(-bounds.x, -bounds.y, 0, 0);

				// The button goes on the last line of line-title cells, and only in an editable
				// pane.
				boolean bDropOpenButton = false;
				if (cel.mem instanceof LineTitleMember) {
					if (instance.p.getInstanceDocumentPane().isEditable()) {
						if (intSubLine == (cel.lines.size() - 1)) {
							bDropOpenButton = true;
						}
					}
				}

				if (bDropOpenButton) {
					LineTitleMember ltm = (LineTitleMember) cel.mem;
					CellHeader cd = ltm.getMember().getCellHeader();
					if (cd != null) {
						// An OpenCellHeader gets a plus button; other headers get a minus only
						// when open.
						if (cd instanceof OpenCellHeader) {
							// bounds.x already holds the indent plus marginLeft, so the 13x13
							// button starts at d.width - marginLeft - 17, e.g. 381 for a width of
							// 400.
							Rectangle buttonBounds = new Rectangle(d.width - bounds.x - 17 + ((cel.x - 1) * (instance.colIndent)), bounds.y + 2, 13, 13);
							JButton btn = getPlusButton();
							if (btn != null) {
								// Enabled only while mouseMoved has marked the cell as hovered
								// over its button.
								btn.setEnabled(cel.mouseOver);
								btn.setBounds(buttonBounds);
								btn.validate();
								sub = g.create(buttonBounds.x, buttonBounds.y, buttonBounds.width, buttonBounds.height);
								try {
									btn.paint(sub);
								} finally {
									sub.dispose();
								}
								btn.setBounds(-buttonBounds.x, -buttonBounds.y, 0, 0);
							}
						} else {
							if (cd.isOpen()) {
								Rectangle buttonBounds = new Rectangle(d.width - bounds.x - 17 + ((cel.x - 1) * (instance.colIndent)), bounds.y + 2, 13, 13);
								JButton btn = getMinusButton();
								if (btn != null) {
									btn.setEnabled(cel.mouseOver);
									btn.setBounds(buttonBounds);
									btn.validate();
									sub = g.create(buttonBounds.x, buttonBounds.y, buttonBounds.width, buttonBounds.height);
									try {
										btn.paint(sub);
									} finally {
										sub.dispose();
									}
									btn.setBounds(-buttonBounds.x, -buttonBounds.y, 0, 0);
								}
							}
						}
					}
				}
				intSubLine++;
			}

			// Rules above and below the span and the vertical rule at the indent are drawn the
			// same way for both alignments.
			switch (cel.alignment) {
			case BOTTOM_OR_LEFT:
			case BOTTOM_OR_RIGHT:
				g.drawLine((cel.x - 1) * (instance.colIndent), (cel.y - 1) * (instance.cellHeight) + instance.tableMargin, d.width, (cel.y - 1) * (instance.cellHeight) + instance.tableMargin);
				g.drawLine((cel.x - 1) * (instance.colIndent), (cel.y + (cel.spanY)) * (instance.cellHeight) + instance.tableMargin, d.width, (cel.y + (cel.spanY)) * (instance.cellHeight) + instance.tableMargin);
				break;

			case TOP_OR_LEFT:
			case TOP_OR_RIGHT:
			default:
				g.drawLine((cel.x - 1) * (instance.colIndent), (cel.y - 1) * (instance.cellHeight) + instance.tableMargin, d.width, (cel.y - 1) * (instance.cellHeight) + instance.tableMargin);
				g.drawLine((cel.x - 1) * (instance.colIndent), (cel.y + (cel.spanY)) * (instance.cellHeight) + instance.tableMargin, d.width, (cel.y + (cel.spanY)) * (instance.cellHeight) + instance.tableMargin);
				break;
			}

			switch (cel.alignment) {
			case BOTTOM_OR_LEFT:
			case BOTTOM_OR_RIGHT:
				g.drawLine((cel.x - 1) * (instance.colIndent), (cel.y - 1) * (instance.cellHeight) + instance.tableMargin, (cel.x - 1) * (instance.colIndent), (instance.cellHeight) * ((cel.y + (cel.spanY))) + instance.tableMargin);
				break;
			case TOP_OR_LEFT:
			case TOP_OR_RIGHT:
			default:
				g.drawLine((cel.x - 1) * (instance.colIndent), (cel.y - 1) * (instance.cellHeight) + instance.tableMargin, (cel.x - 1) * (instance.colIndent), (instance.cellHeight) * ((cel.y + (cel.spanY))) + instance.tableMargin);
				break;
			}
		}

		/**
		 * shared do not use outside EDT
		 */
		private JLabel getRendererLabel() {
			// Created on first paint and reused for every cell, with the panel's font at that
			// time.
			if (renderer1 == null) {
				renderer1 = new JLabel();
				renderer1.setFont(instance.getFont());
				renderer1.setHorizontalAlignment(SwingConstants.LEADING);
				renderer1.setDoubleBuffered(false);
			}
			return renderer1;
		}

		/**
		 * shared do not use outside EDT
		 */
		private JButton getPlusButton() {
			// Loaded through the context class loader; on IOException renderer2 stays null,
			// loading is tried again on the next paint, and paintCell skips the button.
			if (renderer2 == null) {
				ClassLoader cl = Thread.currentThread().getContextClassLoader();
				URL url = cl.getResource("btnPlus_normal.svg");
				try {
					SvgImage image = new SvgImage(url, 5, 5);
					renderer2 = new JButton(new ImageIcon(image.getImage()));
					renderer2.setFont(instance.getFont());
					renderer2.setHorizontalAlignment(SwingConstants.CENTER);
					renderer2.setDoubleBuffered(false);
					renderer2.setMargin(new Insets(0, 0, 0, 0));
				} catch (IOException e) {
				}

			}
			return renderer2;
		}

		/**
		 * shared do not use outside EDT
		 */
		private JButton getMinusButton() {
			// Same lazy load as the plus button; renderer3 stays null while the SVG fails to load.
			if (renderer3 == null) {
				ClassLoader cl = Thread.currentThread().getContextClassLoader();
				URL url = cl.getResource("btnMinus_normal.svg");
				try {
					SvgImage image = new SvgImage(url, 5, 5);
					renderer3 = new JButton(new ImageIcon(image.getImage()));
					renderer3.setFont(instance.getFont());
					renderer3.setHorizontalAlignment(SwingConstants.CENTER);
					renderer3.setDoubleBuffered(false);
					renderer3.setMargin(new Insets(0, 0, 0, 0));
				} catch (IOException e) {
				}
			}
			return renderer3;
		}
	}

}
