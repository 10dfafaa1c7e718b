/*
 * Builds a multi-row column header for a grid of members and paints it. setDomain filters a member
 * tree into a flat list of Cell objects with grid positions and spans. The positions come either
 * from how members nest or, when line-title members are present, from the table layout's cell
 * headers. calcSize wraps each cell's text into lines, derives column widths, the panel size and
 * each cell's rectangle, and caches the result until the domain or the preferred column width
 * changes. The nested UI delegate paints from that layout and records a thin edge strip per cell,
 * which the mouse handler uses to drag-resize columns and to fire create or delete events. Other
 * methods answer per-column queries, map UI columns to table columns, and export the header to
 * HTML or Excel.
 */
package com.rs.xbrl.common.gui;

import com.elbeno.xbrl.dts.DimensionalInstanceExplorer;
import com.elbeno.xbrl.dts.EDimension;
import com.elbeno.xbrl.dts.Member;
import com.elbeno.xbrl.dts.MemberInfo;
import com.elbeno.xbrl.dts.MemberQName;
import com.elbeno.xbrl.dts.PMember;
import com.elbeno.xbrl.dts.PeriodDimensionDuration;
import com.elbeno.xbrl.dts.PeriodDimensionInstant;
import com.elbeno.xbrl.dts.PeriodMember;
import com.elbeno.xbrl.gui.basic.AppContext;
import com.elbeno.xbrl.gui.interfaces.HasBoySupport;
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
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.font.LineBreakMeasurer;
import java.io.IOException;
import java.net.URL;
import java.text.AttributedCharacterIterator;
import java.text.AttributedString;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.ToolTipManager;
import javax.swing.plaf.PanelUI;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.xml.namespace.QName;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.util.CellRangeAddress;
import org.apache.poi.xssf.usermodel.XSSFCellStyle;

/**
 * Header panel whose size getters all return the cached layout size, so its minimum, preferred and
 * actual size agree once a layout exists.
 */
public class JDimColumns extends JPanel {
	private static Logger log = LogManager.getLogger(JDimColumns.class);
	private static final long serialVersionUID = -5685771610777057647L;
	/**
	 * Property name fired by a drag resize, carrying the old and new width of the resized column.
	 */
	public static final String COLUMN_WIDTH_CHANGED_EVENT = "ColumnWidthChangedEvent";
	/**
	 * All header cells in creation order, each parent before its children. The list also serves as
	 * the monitor for building, sizing, painting and querying.
	 */
	private transient List<Cell> aCells = new LinkedList<Cell> ();
	/**
	 * Sum of spanX over the top-row cells (y == 1), recomputed after every setDomain.
	 */
	private int totalColumns = 0;	
	/**
	 * Deepest nesting level reached while preparing cells, starting at 1 for top-level members.
	 */
	private int totalRows = 0;
	/**
	 * Number of distinct dimensions that examineDomain collected from the kept members.
	 */
	private int totalDimensions = 0;
	private int marginLeft = 5;
	private int marginRight = 5;
	/**
	 * Left offset before the first column, also added to both dimensions of the computed size.
	 */
	private int tableMargin = 0;
	/**
	 * Cached layout size. null means the next size query runs the full layout, and setSize
	 * overwrites it only while it is non-null.
	 */
	private Dimension calcSize = null;
	/**
	 * Width given to each spanned column when text is wrapped, and the fallback result of
	 * getColumnWidth.
	 */
	private int prefColumnWidth = 120;
	/**
	 * Line height (max ascent plus max descent) of the component font, measured at the start of
	 * each layout.
	 */
	private int rowTextHeight = 0;
	/**
	 * One width per zero-based grid column. It is allocated by calcSize and edited in place by
	 * drag resizing.
	 */
	private int[] columnWidths = null;
	/**
	 * Width of the grab strip on each cell's right edge and of the drag indicator.
	 */
	private static final int dragRectangleWidthInPixels = 3;
	private RowOrColumnAlignment defaultColumnsAlignment = RowOrColumnAlignment.TOP_OR_RIGHT;
	/**
	 * getMembersAt results keyed by zero-based column. Only setDomain clears them.
	 */
	private Map<Integer,Collection<Member<?>>> cacheMembersPerColumn = new HashMap<Integer,Collection<Member<?>>> ();
	/**
	 * Size captured at initialize, returned by getWidth and getHeight while no layout is cached.
	 */
	private Dimension backupSize = null;
	/**
	 * Dimension returned by examineDomain. prepareCells gives column width only to members of this
	 * dimension.
	 */
	private transient com.elbeno.xbrl.dts.Dimension<?> finalDimension = null;
	private transient PaneDataProvider dataProvider;
	/**
	 * Set while the pointer is over a cell edge; mousePressed starts a drag only when it is true.
	 */
	private boolean bClickToResizeAllowed = true;
	/**
	 * True between a press on a cell edge and the release; paint draws the drag indicator
	 * meanwhile.
	 */
	private boolean bDragEnabled = false;
	/**
	 * Drag indicator rectangle, moved with the pointer.
	 */
	private Rectangle rect = null;
	/**
	 * Edge strip under the pointer; it supplies the vertical extent of the drag indicator.
	 */
	private Rectangle baseSideRect = null;
	/**
	 * Edge strip per cell, rebuilt on every paint. mouseMoved ignores the pointer until the first
	 * paint has filled it.
	 */
	private transient HashMap<Cell,Rectangle> calculatedCellSides = null;
	// table layout begin
	private HashMap<Integer,Integer> htUIColumnToTableColumn = null;
	// table layout end
	private Font boldFont, plainFont;
	private transient ClsMouseChangeWidthAndEditOpenCells mouseChangeWidthAndEditOpenCells = null;
	
	/**
	 * Installs the UI delegate and mouse listeners. The panel shows nothing until setDomain is
	 * called.
	 */
	public JDimColumns(final PaneDataProvider dataProvider) {
		super();
		this.dataProvider = dataProvider;
		initialize();
	}
	
	/**
	 * Builds the panel and lays out the given members at once.
	 */
	public JDimColumns(final Collection<Member<?>> aMembers, final PaneDataProvider dataProvider, boolean bIncludeUnknown) {
		this(dataProvider);
		setDomain(aMembers, bIncludeUnknown);
	}


	/**
	 * Sets the Domain.
	 * @param aMembers the member collection to set
	 */
	public void setDomain(final Collection<? extends Member<?>> aMembers, final boolean bIncludeUnknown) {
		// All derived state is reset under the lock before rebuilding, so readers never see cells
		// from two domains mixed.
		synchronized (aCells) {
			totalRows = totalColumns = 0;
			calcSize = null;
			columnWidths = null;
			totalDimensions = 0;
			// clear cached values
			this.cacheMembersPerColumn.clear();
			if (calculatedCellSides != null) {
		        this.calculatedCellSides.clear();
		        this.calculatedCellSides = null;
			}
			aCells.clear();
	        LinkedHashSet<com.elbeno.xbrl.dts.Dimension<?>> aDims = new LinkedHashSet<com.elbeno.xbrl.dts.Dimension<?>>();
	        // examineDomain must run before cell preparation, because prepareCells reads
	        // finalDimension to decide which cells get a column span.
	        this.finalDimension = examineDomain(aMembers, aDims, bIncludeUnknown);
	        totalDimensions = aDims.size();
	        // The table layout is chosen when any top-level member is a LineTitleMember; deeper
	        // members are not checked.
	        if (isTableLayout(aMembers)) {
	        	this.prepareCellsTable(null, aCells, 1, 1, aMembers, bIncludeUnknown);
	        } else {
	        	this.prepareCells(null, aCells, 1, 1, aMembers, bIncludeUnknown);
	        }
	        totalColumns = calcTotalColumns();
	        // This must follow cell preparation, since the mapping finds cells by member identity
	        // in aCells.
	        prepareMapUIColumnToTableColumn(aMembers);
	        // calcSize was cleared above, so the size query made here runs a fresh layout.
	        updatePrefSize();
		}
		invalidate();
        repaint();
	}

	/**
	 * Checks only the given level, returning true at the first LineTitleMember.
	 */
	private boolean isTableLayout(Collection<? extends Member<?>> aMembers) {
		if (aMembers == null) {
			return false;
		}
		for (Member<?> member : aMembers) {
			if (member instanceof LineTitleMember) {
				return true;
			}
		}
		return false;
	}
	
	private boolean isTableLayout(Cell cell) {
		return (cell.mem instanceof LineTitleMember);
	}

	/**
	 * A null member collection leaves the map null, so both transform methods return their input
	 * unchanged.
	 */
	private void prepareMapUIColumnToTableColumn(Collection<? extends Member<?>> aMembers) {
		
		if (htUIColumnToTableColumn != null) {
			htUIColumnToTableColumn.clear();
		}
		htUIColumnToTableColumn = null;
		if (aMembers == null) {
			return;
		}
		htUIColumnToTableColumn = new HashMap<Integer,Integer> ();
		processRecursiveLineTitle(aMembers);
	}

	/**
	 * Recurses only into the domains of LineTitleMember members. For example, a cell at x = 3
	 * whose leaf header has column 7 stores key 2 with value 7.
	 */
	private void processRecursiveLineTitle(Collection<? extends Member<?>> aMembers) {
		if (aMembers == null) {
			return;
		}
		for (Member<?> member : aMembers) {
			if (member instanceof LineTitleMember) {
				CellHeader cellHeader = ((LineTitleMember) member).getMember().getCellHeader();
				if (cellHeader != null) {
					cellHeader = findLeafNode(cellHeader);
					if (cellHeader != null) {
						Cell cell = findCell(member);
						if (cell != null) {
							int ui = findCol(cell);
							htUIColumnToTableColumn.put(ui - 1, cellHeader.getColNumber());							
						}
					}
				}
				processRecursiveLineTitle(member.getDomain());
			}
		}
	}
	
	/**
	 * Descends through the first roll-up child until a leaf header is reached.
	 */
	private CellHeader findLeafNode(CellHeader cellHeader) {
		// Returns null when a non-leaf header has no roll-up child; callers then add no mapping.
		if (cellHeader.isLeaf()) {
			return cellHeader;
		}
		for (CellHeader ch : (Collection<CellHeader>) (Collection<?>) cellHeader.getChildren()) {
			if (ch.isRollUp()) {
				return findLeafNode(ch);
			}
		}
		return null;
	}
	
	/**
	 * Matches by reference, so an equal but distinct member object finds no cell.
	 */
	private Cell findCell(Member<?> member) {
		for (Cell cell : aCells) {
			if (cell.mem == member) {
				return cell;
			}
		}
		return null;
	}

	/**
	 * Child spans are already counted through their top-row ancestor. For example, top cells with
	 * spans 2 and 3 give 5 columns.
	 */
	private int calcTotalColumns() {
		int totalSpanX = 0;
		if (aCells != null) {
			for (Cell cell : aCells) {
				if (cell.y == 1) {
					totalSpanX += cell.spanX;
				}
			}
		}
		return totalSpanX;
	}
	
	private void updatePrefSize() {
		// getSize runs calcSize when the cache is empty, so this call both computes the layout and
		// stores it as the component size.
		this.setSize(this.getSize());
		this.setPreferredSize(this.getPreferredSize());
		this.revalidate();
		if (LogUtils.isEnabledFor(log, Level.DEBUG)) {
			// DEBUG
			int cont = 1;
			StringBuilder sb = null;
			for (Cell c : aCells) {
				sb = new StringBuilder ();
				sb.append("Cell [");
				sb.append(cont);
				sb.append("] x=");
				sb.append(c.x);
				sb.append(" y=");
				sb.append(c.y);
				sb.append(" sX=");
				sb.append(c.spanX);
				sb.append(" sY=");
				sb.append(c.spanY);
				log.debug(sb.toString());
				cont++;
			}
			// END OF DEBUG
		}
	}

	/**
	 * columnIndex is zero-based. A cell covers indexes x-1 through x+spanX-2, so x = 2, spanX = 3
	 * covers 1, 2 and 3. The deepest covering cell (largest y) wins, and on a tie the first one
	 * found stays.
	 */
	public String getTextAtColumn(int columnIndex) {
		synchronized (aCells) {
			if (aCells == null) {
				return "";
			}
			Cell headerCell = null;
			for (Cell cell : aCells) {
				if (cell.x - 1 <= columnIndex && (cell.x + cell.spanX - 1) > columnIndex) {
					if (headerCell == null) {
						headerCell = cell;
					}
					if (cell.y > headerCell.y) {
						headerCell = cell;
					}
				}
			}
			if (headerCell == null) {
				return "";
			}
			return headerCell.mem.toString();
		}
	}

	/**
	 * Uses the same deepest-cell choice as getTextAtColumn, but builds the text through
	 * JDimRows.consolidateText instead of the member's own string.
	 */
	public String getTextsAtColumn(int columnIndex) {
		synchronized (aCells) {
			if (aCells == null) {
				return "";
			}
			Cell headerCell = null;
			for (Cell cell : aCells) {
				if (cell.x - 1 <= columnIndex && (cell.x + cell.spanX - 1) > columnIndex) {
					if (headerCell == null) {
						headerCell = cell;
					}
					if (cell.y > headerCell.y) {
						headerCell = cell;
					}
				}
			}
			if (headerCell == null) {
				return "";
			}
			StringBuilder sb = new StringBuilder ();
			JDimRows.consolidateText(sb, headerCell);
			return sb.toString();
		}
	}

	public int getColumnCount() {
		return totalColumns;
	}
	
	public int getRowCount() {
		return totalRows;
	}
	
	public int getTotalDimensions() {
		return totalDimensions;
	}
	
	/**
	 * Adds each kept member's dimension to aDims, a LinkedHashSet, so duplicates collapse and
	 * first-seen order is kept.
	 */
	private com.elbeno.xbrl.dts.Dimension<?> examineDomain(
			final Collection<? extends Member<?>> aMembers, 
			final Set<com.elbeno.xbrl.dts.Dimension<?>> aDims, 
			boolean bIncludeUnknown) {
		if (aMembers == null) {
			return null;
		}
		// The last member with a domain sets the result, taking its subtree's result or its own
		// dimension when that is null. A leaf member sets it only if nothing is set yet. For
		// example, [leaf A in D1, B whose leaves are in D2] returns D2.
		com.elbeno.xbrl.dts.Dimension<?> lastDimension = null;
		for (Member<?> m : aMembers) {
			// These two filters match the ones in prepareCells, so finalDimension is taken from
			// the same members that become cells.
			if ((!bIncludeUnknown) && (!m.isVisible())) {
				continue;
			}
			if ((!m.isUsable()) && (!m.hasDomain())) {
				continue;
			}
			com.elbeno.xbrl.dts.Dimension<?> d = m.getDimension();
			aDims.add(d);
			if (m.hasDomain()) {
				com.elbeno.xbrl.dts.Dimension<?> aux = d;
				com.elbeno.xbrl.dts.Dimension<?> result = examineDomain(m.getDomain(), aDims, bIncludeUnknown);
				if (result == null) {
					result = aux;
				}
				lastDimension = result;
			} else {
				if (lastDimension == null) {
					lastDimension = d;
				}
			}
		}
		return lastDimension;
	}

	/**
	 * Places each kept member at (startX, startY) and recurses one row down for its domain.
	 * Siblings continue to the right of the previous cell's final span.
	 */
	private void prepareCells(final Cell parent, final List<Cell> aCells, int startX, int startY, final Collection<? extends Member<?>> aMembers, boolean bIncludeUnknown) {
		if (aMembers == null) {
			return;
		}
		for (Member<?> member : aMembers) {
			if (!bIncludeUnknown) {
				if (!member.isVisible()) {
					continue;
				}
				
			}
			if (!member.isUsable()) {
				if (!member.hasDomain()) {
					continue;
				}
			}
			Cell cell = new Cell ();
			aCells.add(cell);
			cell.parent = parent;
			if (parent != null) {
				parent.children.add(cell);
			}
			cell.mem = member;
			cell.x = startX;
			cell.y = startY;
			com.elbeno.xbrl.dts.Dimension<?> dim = member.getDimension();
			cell.alignment = defaultColumnsAlignment;
			int ccx = 0;
			if (dim == null) {
				// A member without a dimension gets a column only when no final dimension exists,
				// and not when it is abstract with a domain. Its children then supply the width.
				ccx = (finalDimension == null) ? ((member.isAbstract() ? (member.hasDomain() ? 0 : 1) : 1)) : 0;
			} else {
				// Only members of the final dimension get a span. Abstract members that have a
				// domain get 0, since their children occupy the columns.
				if (dim.equals(finalDimension)) {
					ccx = member.isAbstract() ? (member.hasDomain() ? 0 : 1) : 1;
				}
			}
			if (startY > totalRows) {
				totalRows = startY;
			}
			cell.spanX = ccx;
			// A top-level cell takes one row. A nested cell takes the rows from its parent's row
			// to the deepest row reached so far.
			cell.spanY = (parent == null) ? 1 : totalRows - parent.y;
			if (parent != null) {
				// The parent is told about the child's span through spanRight before the child's
				// own domain is prepared.
				parent.spanRight(new HashSet<Cell> (), false, ccx);
			}
			if (member.hasDomain()) {
				cell.spanDown(new HashSet<Cell> (), true, 1);
				prepareCells(cell, aCells, startX, startY + 1, member.getDomain(), bIncludeUnknown);
			}
			// children may have widened this cell
			startX = cell.x + cell.spanX;
		}
	}

	/**
	 * Takes positions and spans directly from each line title's cell header instead of deriving
	 * them from nesting. Roll-up headers create no cell.
	 */
	private void prepareCellsTable(final Cell parent, final List<Cell> aCells, int startX, int startY, final Collection<? extends Member<?>> aMembers, boolean bIncludeUnknown) {
		if (aMembers == null) {
			return;
		}
		for (Member<?> member : aMembers) {
			if (!bIncludeUnknown) {
				if (!member.isVisible()) {
					continue;
				}
			}
			if (! (member instanceof LineTitleMember)) {
				continue;
			}
			LineTitleMember ltMember = (LineTitleMember) member;
			CellHeader cellHeader = ltMember.getMember().getCellHeader();
			if (cellHeader.isRollUp()) {
				// A roll-up header only moves startX; it gets no cell.
				startX += 1;
				continue;
			}			
			Cell cell = new Cell ();
			aCells.add(cell);
			cell.parent = parent;
			if (parent != null) {
				parent.children.add(cell);
			}
			cell.mem = member;
			cell.x = cellHeader.getColNumber();
			cell.y = cellHeader.getRowNumber();
			cell.alignment = defaultColumnsAlignment;
			if (member instanceof LineTitleMember) {
				LineTitleMember ltMember2 = (LineTitleMember) member;	
				// Keeps the vertical part of the default alignment and takes the horizontal part
				// from the line title. RIGHT keeps the right variant and any other position gives
				// the left one, so TOP_OR_RIGHT with a left title becomes TOP_OR_LEFT.
				switch (cell.alignment) {
				case BOTTOM_OR_RIGHT:
				case BOTTOM_OR_LEFT:
					cell.alignment = (ltMember2.getMember().getPosition() == LineTitle.Position.RIGHT) ? RowOrColumnAlignment.BOTTOM_OR_RIGHT : RowOrColumnAlignment.BOTTOM_OR_LEFT;
					break;
				case TOP_OR_RIGHT:
				case TOP_OR_LEFT:
					cell.alignment = (ltMember2.getMember().getPosition() == LineTitle.Position.RIGHT) ? RowOrColumnAlignment.TOP_OR_RIGHT : RowOrColumnAlignment.TOP_OR_LEFT;
					break;
				default:
					break;
				}
			}
			// totalRows follows recursion depth here, not the header's row number stored in
			// cell.y.
			if (startY > totalRows) {
				totalRows = startY;
			}
			cell.spanX = cellHeader.getSpan();
			cell.spanY = (parent == null) ? 1 : totalRows - parent.y;
			if (member.hasDomain()) {
				cell.spanDown(new HashSet<Cell> (), true, 1);
				prepareCellsTable(cell, aCells, startX, startY + 1, member.getDomain(), bIncludeUnknown);
			}
			// The next sibling's start comes from the header's own column and span.
			startX = cell.x + cell.spanX;
		}
	}

	/* (non-Javadoc)
	 * @see javax.swing.JComponent#getPreferredSize()
	 */
	@Override
	public Dimension getPreferredSize() {
		// The same cached layout serves as the preferred, current and minimum size.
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
	 * Reads the cache without computing it. Before the first layout it returns the width captured
	 * at initialize.
	 */
	@Override
	public int getWidth() {
		if (calcSize == null) {
			return this.backupSize.width;
		}
		return calcSize.width;
	}
	
	@Override
	public int getHeight() {
		if (calcSize == null) {
			return this.backupSize.height;
		}
		return calcSize.height;
	}

	@Override
	public Dimension getMinimumSize() {
		synchronized (aCells) {
			return calcSize();
		}
	}

	@Override
	public Dimension getMaximumSize() {
		return new Dimension (32767, 32767);
	}
	
	/**
	 * Runs the full layout once and caches it. An empty cell list falls back to the panel's
	 * default preferred size.
	 */
	private Dimension calcSize() {
		if (aCells.isEmpty()) {
			return super.getPreferredSize();
		}
		if (this.calcSize != null) {
			return this.calcSize;
		}
        // At least one entry, so an empty header still yields a usable array. The array is new, so
        // columns that no cell writes stay 0.
        final int[] columnWidths = new int[(totalColumns == 0) ? 1 : totalColumns];
        this.columnWidths = columnWidths;
        final FontMetrics fontMetrics = this.getFontMetrics(this.getFont());
        this.rowTextHeight  = fontMetrics.getMaxAscent() + fontMetrics.getMaxDescent();
        // Edge strips from the previous layout are dropped; the next paint rebuilds them.
        if (calculatedCellSides != null) {
	        this.calculatedCellSides.clear();
	        this.calculatedCellSides = null;
        }
        // dataSize.width is spanX times prefColumnWidth, so every width written here equals
        // prefColumnWidth. When several cells write the same column, the last one wins.
        for (Cell c : this.aCells) {
        	c.lines.clear();
        	c.rect = null;
        	setCellTextAndSplitToLines(c, c.mem.toString(), fontMetrics);
        	if (isTableLayout(c)) {
        		// Table cells write the first free column after their contiguous children, and a
        		// zero-span table cell writes 0 there.
        		int n = findCol(c);
        		if (n > 0) {
	        		if (n -1 < this.columnWidths.length) {
		        		if (c.spanX > 0) {
				        	columnWidths[n -1] = c.dataSize.width / c.spanX;
		        		} else {
		        			columnWidths[n -1] = 0;
		        		}
	        		}
        		}        		
        	} else {
	        	// A zero-span cell owns no grid column, so it sets no width.
	        	if (c.spanX > 0) {
	        		// Writes the last column of the span. x = 2 with spanX = 3 writes index 3.
	        		columnWidths[c.x + c.spanX - 2] = c.dataSize.width / c.spanX;
	        	}
        	}
        }
        Dimension wh = new Dimension (0,0);
        // Only root cells are summed: widths add across roots and heights take the maximum. Roots
        // 240 and 120 wide give a width of 360.
        for (Cell cell : this.aCells) {
        	if (cell.parent != null) {
        		continue;
        	}
    		Dimension aux = new Dimension (acumWidth(cell) + wh.width, acumHeight(cell));
    		wh = new Dimension(Math.max(wh.width, aux.width), Math.max(wh.height, aux.height));
        }
        calcSize = new Dimension (wh.width + tableMargin, wh.height + tableMargin);
        // This must come after calcSize is assigned, because the rectangles read getHeight, which
        // returns the cached height.
        recalculateCellRectangles();
		return calcSize;
	}

	/**
	 * find empty first column from tree node
	 * @param cell
	 * @return
	 */
	private int findCol(Cell cell) {
		// Returns a one-based column. For parent x = 1 with children at x = 1 (span 2) and x = 3,
		// it returns 4. If the first child sits at x = 2, it returns 1.
		if (cell == null) {
			return 0;
		}
		if ((cell.children == null) || (cell.children.isEmpty())) {
			return cell.x;
		}
		int n = cell.x;
		for (int i = 0; i < cell.children.size(); i++) {
			Cell child = cell.children.get(i);
			if (child.x != n) {
				break;
			}
			n += child.spanX;
		}
		return n;
	}

	/**
	 * x is the margin plus the widths of earlier columns, the width is the sum of the spanned
	 * columns, and y is the text height of all ancestors. Each rectangle runs to the bottom of the
	 * panel. With widths 100 and 120, x = 2, spanX = 1 and a parent of two 15 px lines, the result
	 * is (100, 30, 120, H-30).
	 */
	private void recalculateCellRectangles() {
		for (Cell cell : this.aCells) {
			cell.rect = null;
			int x = tableMargin;
			for (int i = 0; i < cell.x-1; i++) {
				x += this.getColumnWidth(i);
			}
			int a = x;
			int w = 0;
			for (int i = 0; i < cell.spanX; i++) {
				a += this.getColumnWidth(cell.x - 1 + i);
			}
			w = a - x;
			int y = recursiveHeight(cell.parent);
			Point p = new Point(x, y);
			Dimension d = new Dimension(w, this.getHeight() - y);
			cell.rect = new Rectangle(p, d);
		}
	}

	private int recursiveHeight(final Cell parent) {
		if (parent == null) {
			return 0;
		}
		// Adds each ancestor's wrapped line count times the line height, up to the root.
		return parent.lines.size() * rowTextHeight + recursiveHeight(parent.parent);
	}

	private void setCellTextAndSplitToLines(final Cell c, final String headerText, final FontMetrics fontMetrics) {
		// A zero-span cell gets no lines and a zero size, so it adds nothing to width or height.
		if (c.spanX == 0) {
			c.dataSize = new Dimension (0, 0);
			return;
		}
		// spanX 2 with a preferred width of 120 gives 240 px, wrapped at 230 after the left and
		// right margins.
		int width = c.spanX * this.prefColumnWidth;
		int dataLines = 0;
		if (!headerText.isEmpty()) {
			AttributedString attrStr = new AttributedString(headerText);
	        AttributedCharacterIterator charIterator = attrStr.getIterator();
	        LineBreakMeasurer measurer = new LineBreakMeasurer(charIterator,
	    			                                fontMetrics.getFontRenderContext());
	        int wrappingWidth = width - marginLeft - marginRight;
	        // LineBreakMeasurer breaks at word boundaries where it can, so each entry added is one
	        // drawable line.
	        while (measurer.getPosition() < charIterator.getEndIndex()) {
	        	int p0 = measurer.getPosition();
	        	measurer.nextLayout(wrappingWidth);
	        	int p1 = measurer.getPosition();
	        	String s = headerText.substring(p0, p1);
	        	c.lines.add(s);
	        	dataLines++;
	        }
		} else {
        	// Empty text still takes one blank line, so the cell keeps one row of height.
        	c.lines.add("");
	        dataLines++;
		}
        // Relies on rowTextHeight having been measured before the cell loop in calcSize.
        int totalHeight = dataLines * this.rowTextHeight;
        Dimension dataSize = new Dimension (width, totalHeight);
        c.dataSize = dataSize;
	}

	/**
	 * Returns only the cell's own wrapped width; children are not added.
	 */
	private int acumWidth(final Cell cell) {
		return cell.dataSize.width;
	}

	/**
	 * The cell's own height plus its tallest child subtree. Two 15 px lines over a child subtree
	 * of 45 px give 75.
	 */
	private int acumHeight(final Cell cell) {
		int mine = cell.dataSize.height;
		int maxHeight = 0;
		if (cell.children != null) {
			for (Cell c : cell.children) {
				maxHeight = Math.max(maxHeight, acumHeight(c));
			}
		}
		return mine + maxHeight;
	}

	private void initialize() {
		this.setUI(new JDimColumnsUI(this));
		// Captured before any layout, as the fallback for getWidth and getHeight.
		this.backupSize = super.getSize();
		this.setOpaque(false);
		if (mouseChangeWidthAndEditOpenCells == null) {
			mouseChangeWidthAndEditOpenCells = new ClsMouseChangeWidthAndEditOpenCells ();
		}
		// One handler object serves both the click and the motion events.
		this.addMouseListener(mouseChangeWidthAndEditOpenCells);
		this.addMouseMotionListener(mouseChangeWidthAndEditOpenCells);
		// Registration makes Swing call getToolTipText on hover.
		ToolTipManager.sharedInstance().registerComponent(this);
	}
	
	/**
	 * Find cell at given point
	 * @param point {@link Point}
	 * @return {@link Cell} or null
	 */
	private Cell getCellAtPoint(Point point) {
		Cell chosen = null;
		// The last match wins. Children follow their parents in the list and their rectangles lie
		// inside the parent's, so the deepest cell under the point is chosen.
		for (Cell c : aCells) {
			if (c.rect.contains(point)) {
				chosen = c;
			}
		}
		return chosen;
	}
	
	/* (non-Javadoc)
	 * @see javax.swing.JComponent#getToolTipText(java.awt.event.MouseEvent)
	 */
	@Override
	public String getToolTipText(MouseEvent event) {
		Cell chosen = getCellAtPoint(event.getPoint());
		if (chosen != null) {
			// Shows the member's full text even when the cell wraps or truncates it.
			return chosen.mem.toString();
		}
		return super.getToolTipText(event);
	}

	public int getColumnWidth(int c) {
		// The index is zero-based. Past the array, or before any layout, the preferred width is
		// returned.
		if ((columnWidths != null) && (c < columnWidths.length)) {
			return columnWidths[c];
		}
		return this.prefColumnWidth;
	}
	
	/* (non-Javadoc)
	 * @see javax.swing.JComponent#setSize(int, int)
	 */
	@Override
	public void setSize(int width, int height) {
		// Replaces the cached size only once a layout exists, so a drag resize resizes the panel
		// without running the layout again.
		if (calcSize != null) {
			calcSize = new Dimension (width, height);			
		}
		super.setSize(width, height);
	}

	public void setPrefColumnWidth(int prefColumnWidth) {
		// An unchanged value does nothing. Otherwise the cache is cleared and updatePrefSize lays
		// everything out again with the new wrap width.
		if (prefColumnWidth != this.prefColumnWidth) {
			this.prefColumnWidth = prefColumnWidth;
			this.calcSize = null;
			updatePrefSize();
		}
	}

	/* (non-Javadoc)
	 * @see javax.swing.JComponent#setFont(java.awt.Font)
	 */
	@Override
	public void setFont(Font font) {
		super.setFont(font);
		plainFont = font;
		// Bold headers are painted with a bold version of the current font.
		boldFont = font.deriveFont(Font.BOLD);
	}

	/**
	 * Returns the members that define a zero-based column, one per dimension, in the order each
	 * dimension was first met among the covering cells. If a top cell (x = 1, span 2, dimension
	 * D1) covers a child (x = 2, D2), column 1 gives [member of D1, member of D2].
	 */
	public Collection<Member<?>> getMembersAt(int cont) {
		if (LogUtils.isEnabledFor(log, Level.DEBUG)) {
			log.debug("Selecting dimensions for column " + cont);
		}
		// try to find cached collection
		Collection<Member<?>> aMembers = cacheMembersPerColumn.get(cont);
		// Cached lists are returned as they are, so every caller of the same column shares one
		// list.
		if (aMembers != null) {
			return aMembers;
		}
		List<com.elbeno.xbrl.dts.Dimension<?>> aDims = new LinkedList<com.elbeno.xbrl.dts.Dimension<?>> ();
		synchronized (aCells) {
			// TreeMap orders its keys by comparing dimensions. A later cell in the same dimension
			// replaces the member but keeps that dimension's first position in aDims.
			TreeMap<com.elbeno.xbrl.dts.Dimension<?>, Member<?>> tmMembers = new TreeMap<com.elbeno.xbrl.dts.Dimension<?>, Member<?>> ();
			for (Cell cell : aCells) {
				if (cell.x - 1 <= cont && (cell.x + cell.spanX - 1) > cont) {
					if (cell.mem instanceof LineTitleMember) {
						LineTitleMember ltMember = (LineTitleMember) cell.mem;
						if (!ltMember.getMember().getvDimsAndValues().isEmpty()) {
							for (DimensionAndValuePair dav : ltMember.getMember().getvDimsAndValues()) {
								final LineTitleDimension d = new LineTitleDimension (dav.getDimension());
								if (dav.getValue() != null) {
									// The explorer is looked up through a thread-local runtime
									// property key. Without it, the code falls back to a
									// line-title member built from this dimension/value pair.
									final DimensionalInstanceExplorer ds = (DimensionalInstanceExplorer) AppContext.getAppRuntimeProperty(
											AppContext.getThreadLocalRuntimePropertyKey("dimensionalInstanceExplorer"));
									if (ds != null) {
										Member<?> result = null;
										// DEFAULT turns the value into a concept member on the
										// primary line-title dimension. EXPLICIT and UNKNOWN turn
										// it into a QName member on an explicit or primary
										// dimension.
										if (dav.getdType() == com.elbeno.xbrl.dts.Dimension.DimensionType.DEFAULT) {
											final QName qName = dav.getValue();
											final XMLElementDefinition elem = ds.getXDTProc().getContainer().getConcept(qName);
											result = new PMember (elem, new LineTitleDimension(LineTitleDimension.primary));
										} else if (dav.getdType() == com.elbeno.xbrl.dts.Dimension.DimensionType.EXPLICIT) {
											final EDimension ldim = new EDimension (ds, dav.getDimension());
											result = new MemberQName (dav.getValue(), ldim);
										} else if (dav.getdType() == com.elbeno.xbrl.dts.Dimension.DimensionType.IDENTIFIER) {
										} else if (dav.getdType() == com.elbeno.xbrl.dts.Dimension.DimensionType.PERIOD) {									
										} else if (dav.getdType() == com.elbeno.xbrl.dts.Dimension.DimensionType.TYPED) {
										} else if (dav.getdType() == com.elbeno.xbrl.dts.Dimension.DimensionType.UNKNOWN) {
											final LineTitleDimension ldim = new LineTitleDimension (LineTitleDimension.primary);
											result = new MemberQName (dav.getValue(), ldim);											
										}
										if (result != null) {
											// put returns the previous member. The dimension is
											// recorded only the first time it appears.
											final Member<?> mem = tmMembers.put(d, result);
											if (mem == null) {
												aDims.add(d);
											}
										}
									} else {
										final LineTitle lt = new LineTitle (ltMember.getMember(), dav);
										final Member<?> mem = tmMembers.put(d, new LineTitleMember(lt));
										if (mem == null) {
											aDims.add(d);
										}
									}
								} else {
									// A pair without a value and without a period removes its
									// dimension, and aDims is then pruned of dimensions no longer
									// in the map.
									final XBRLPeriod prd = ltMember.getMember().getPeriod();
									if (prd == null) {
										if (tmMembers.remove(d) != null) {
											for (Iterator<com.elbeno.xbrl.dts.Dimension<?>> it = aDims.iterator(); it.hasNext();) {
												if (!tmMembers.containsKey(it.next())) {
													it.remove();
												}
											}
										}
									} else {
										// With a period, an instant or duration period member is
										// built from the "pDatos" runtime property and keyed by
										// its new period dimension.
										final HasBoySupport hsb = (HasBoySupport) AppContext.getAppRuntimeProperty(
												AppContext.getThreadLocalRuntimePropertyKey("pDatos"));
										if (hsb != null) {
											if (prd.isInstant()) {

												final PeriodDimensionInstant pDim = new PeriodDimensionInstant (hsb);
												final PeriodMember prdMember = new PeriodMember (prd, hsb, pDim);
												pDim.addMember(prdMember);
												final Member<?> mem = tmMembers.put(pDim, prdMember);
												if (mem == null) {
													aDims.add(pDim);
												}
											} else if (prd.isDuration()) {
												final PeriodDimensionDuration pDim = new PeriodDimensionDuration (hsb);
												final PeriodMember prdMember = new PeriodMember (prd, hsb, pDim);
												pDim.addMember(prdMember);
												final Member<?> mem = tmMembers.put(pDim, prdMember);
												if (mem == null) {
													aDims.add(pDim);
												}
											}
										}
									}
								}
								// DEBUG
								if (LogUtils.isEnabledFor(log, Level.TRACE)) {
									log.trace("found cell x=" + cell.x + " y=" + cell.y + " sX=" + cell.spanX);
									log.trace("Dimension " + d.getName().toString());
									log.trace("Member " + cell.mem.toString());
								}
								// END OF DEBUG
							}
						} else {
							// An open line title is keyed by its own dimension. A time-referenced
							// one is put under both period dimensions.
							if (ltMember.getMember().isOpen()) {
								// open member
								final Member<?> mem = tmMembers.put(ltMember.getDimension(), cell.mem);
								if (mem == null) {
									aDims.add(ltMember.getDimension());
								}
							} else if (ltMember.getMember().hasTimeReference()) {
								LineTitleDimension d1 = new LineTitleDimension (com.elbeno.xbrl.dts.Dimension.periodDimensionDuration);
								final Member<?> mem = tmMembers.put(d1, cell.mem);
								if (mem == null) {
									aDims.add(d1);
								}
								d1 = new LineTitleDimension (com.elbeno.xbrl.dts.Dimension.periodDimensionInstant);
								final Member<?> mem2 = tmMembers.put(d1, cell.mem);
								if (mem2 == null) {
									aDims.add(d1);
								}
							}
						}
					} else {
						// Ordinary members are keyed by their own dimension.
						final com.elbeno.xbrl.dts.Dimension<?> d = cell.mem.getDimension();
						final Member<?> mem = tmMembers.put(d, cell.mem);
						if (mem == null) {
							aDims.add(d);
						}
						// DEBUG
						if (LogUtils.isEnabledFor(log, Level.TRACE)) {
							log.trace("found cell x=" + cell.x + " y=" + cell.y + " sX=" + cell.spanX);
							log.trace("Dimension " + d.getName().toString());
							log.trace("Member " + cell.mem.toString());
						}
						// END OF DEBUG
					}
				}				
			}
			// Built in aDims order, so the result lists dimensions as first encountered.
			aMembers = new LinkedList<Member<?>> ();
			for (com.elbeno.xbrl.dts.Dimension<?> d : aDims) {
				aMembers.add(tmMembers.get(d));
			}
			// cache collection
			cacheMembersPerColumn.put(cont, aMembers);
		}
		return aMembers;
	}

	/**
	 * @param exportTool
	 * @param columnOffset column where starts Y axis 
	 * @return total columns used.
	 */
	public int exportHTML(HTMLIXBRLExportTableView exportTool, int columnOffset) {
		// The exporter receives the whole cell list and grid size under the lock, and the column
		// count is returned.
		synchronized (aCells) {
			exportTool.addHeaderRows(columnOffset, this.totalRows, this.totalColumns, this.aCells);
			return this.totalColumns;
		}
	}

	/**
	 * @param startAt
	 * @param rc
	 * @param collector
	 * @throws SheetPointAccessException
	 */
	public void exportExcel(ExcelSheetPoint startAt, 
			ExcelReusableComponents rc, 
            MapperDataCollector collector
            ) throws SheetPointAccessException {
        // All placement is measured from a clone of startAt.
        final ExcelSheetPoint startAt2 = startAt.clone();
		final Workbook workbook = startAt.getSheet().getWorkbook().getWorkbook();
		ExcelSheetPoint maxXY = null;
        // a boolean to alternate row colors
        boolean rowOdd = true;
		synchronized (aCells) {
			for (Cell bxc : aCells) {
                // Each style code is a base constant with extra bits: 4 for every second cell, 1
                // for totals and 2 for negated members. rc.getComponent turns a code into a style
                // for this workbook.
                int _cont_row = 0x88 | (rowOdd ? 0 : 4) | (bxc.mem.isTotal() ? 1 : 0) | (bxc.mem.isNegated() ? 2 : 0);
                int _cont_last_column = 0xC0 | (rowOdd ? 0 : 4) | (bxc.mem.isTotal() ? 1 : 0) | (bxc.mem.isNegated() ? 2 : 0);
                int _cont_bottom = 0xC8 | (rowOdd ? 0 : 4) | (bxc.mem.isTotal() ? 1 : 0) | (bxc.mem.isNegated() ? 2 : 0);
                int _cont_bottom_single = 0xE8 | (rowOdd ? 0 : 4) | (bxc.mem.isTotal() ? 1 : 0) | (bxc.mem.isNegated() ? 2 : 0);
                int _cont_single = 0xE0 | (rowOdd ? 0 : 4) | (bxc.mem.isTotal() ? 1 : 0) | (bxc.mem.isNegated() ? 2 : 0);
                // invert 'rowOdd'
				rowOdd = !rowOdd;
				// Grid positions are one-based, so x = 1, y = 1 lands on startAt itself.
				final ExcelSheetPoint aux2 = startAt2.clone ().right(bxc.x - 1).down(bxc.y - 1);
				aux2.getOrCreateCell().setCellValue(bxc.mem.toString());
                // set default style to header cell
                aux2.getCell().getCell().setCellStyle((XSSFCellStyle) rc.getComponent(_cont_bottom, workbook));
				short first_col = aux2.getCol();
				short last_col = (short) (aux2.getCol() + bxc.spanX - 1);                    
				int first_row = aux2.getRow();               
                // Leaf cells merge down to the last header row. y = 2 with three rows covers two
                // rows. Non-leaf cells merge only across their span.
                int last_row = bxc.isLeaf() ? first_row + this.totalRows - bxc.y : aux2.getRow() + bxc.spanY - 1;
                if (bxc.isLeaf()) {
					// A single-cell region is not merged.
					if ((last_row != first_row) || (last_col != first_col)) {
						aux2.getSheet().getSheet().addMergedRegion(new CellRangeAddress(first_row, last_row, first_col, last_col));
					}                  	
                } else  { 
					if (last_col != first_col) {
						aux2.getSheet().getSheet().addMergedRegion(new CellRangeAddress(first_row, first_row, first_col, last_col));
					}
                }
				ExcelSheetPoint lastPoint = aux2.clone ();
				// Styles the rest of the span to the right, leaving lastPoint on the span's last
				// cell.
				for (int j = 0; j < bxc.spanX - 1; j++) {
					lastPoint.right();
					lastPoint.getOrCreateCell().setCellStyle((XSSFCellStyle) rc.getComponent(_cont_last_column, workbook));
				}
				// paint last cell style
				lastPoint.getCell().getCell().setCellStyle(((bxc.spanX - 1) == 0) ? (XSSFCellStyle) rc.getComponent(_cont_bottom_single, workbook) : (XSSFCellStyle) rc.getComponent(_cont_single, workbook));
				// Styles the cells below the span's last cell, totalRows - y of them. For y = 1 of
				// three rows that is two cells.
				for (int j = bxc.y; j < totalRows; j++) {
					lastPoint.down();
					lastPoint.getOrCreateCell().setCellStyle((XSSFCellStyle) rc.getComponent(_cont_row, workbook));
				}
				// The first lastPoint itself becomes maxXY and is then widened, so maxXY ends at
				// the largest column and row any cell reached.
				if (maxXY == null) {
					maxXY = lastPoint;
				}
				if (lastPoint.getCol() > maxXY.getCol()) {
					maxXY.setCol(lastPoint.getCol());
				}
				if (lastPoint.getRow() > maxXY.getRow()) {
					maxXY.setRow(lastPoint.getRow());
				}
			}
		}
		// With no cells, both border passes work on the start point only.
		if (maxXY == null) {
			maxXY = startAt2;
		}
        // right border       
        short maxCol = maxXY.getCol();
        short startCol = startAt2.getCol();
        // Walks every column from the start to the maximum along maxXY's row, adding bit 0x10 to
        // each cell's style code when it is missing. The pass leaves maxXY on the last column.
        for(; startCol <= maxCol; startCol++) {
            maxXY.setCol(startCol);
            int _cont = ExcelReusableComponents.getStyleCode((XSSFCellStyle) maxXY.getOrCreateCell().getCellStyle());
            if ((_cont & 0x10) != 0x10) {
                maxXY.getCell().getCell().setCellStyle((XSSFCellStyle) rc.getComponent(_cont | 0x10, workbook));
            }
        }
        //bottom border
        int maxRow = maxXY.getRow();
        int startRow = startAt2.getRow();
        // Walks every row from the start to the maximum in the column left by the pass above,
        // adding bit 0x20 where it is missing.
        for(; startRow <= maxRow; startRow++) {
            maxXY.setRow(startRow);
            int _cont = ExcelReusableComponents.getStyleCode((XSSFCellStyle) maxXY.getOrCreateCell().getCellStyle());
            if ((_cont & 0x20) != 0x20) {
                maxXY.getCell().getCell().setCellStyle((XSSFCellStyle) rc.getComponent(_cont | 0x20, workbook));
            }
        }
	}

	/**
	 * UI columns and visible columns are the same here.
	 */
	public int columnIndexFromVisible(int visibleColumn) {
		return visibleColumn;
	}

	/**
	 * Unmapped columns pass through. With the map {2→5}, 2 gives 5 and 3 gives 3.
	 */
	public int transformUIColumnToTblColumn(int c) {
		if (htUIColumnToTableColumn == null) {
			return c;
		}
		Integer numCol = htUIColumnToTableColumn.get(c);
		if (numCol == null) {
			return c;
		}
		return numCol.intValue();
	}

	/**
	 * Reverse lookup by scanning the values. If several UI columns map to the same table column,
	 * HashMap iteration order decides which one is returned.
	 */
	public int transformTblColumnToUIColumn(int c) {
		if (htUIColumnToTableColumn == null) {
			return c;
		}
		Integer numCol = null;
		for (Map.Entry<Integer,Integer> e : htUIColumnToTableColumn.entrySet()) {
			if (e.getValue().intValue() == c) {
				numCol = e.getKey();
				break;
			}
		}
		if (numCol == null) {
			return c;
		}
		return numCol.intValue();
	}

	/**
	 * @param tbColumns
	 */
	public void updateTableColumnModel(TableColumnModel tbColumns) {
		// Copies the layout widths into the table columns by the same zero-based index. Columns
		// past the layout get the preferred width.
		for (int i = 0; i < tbColumns.getColumnCount(); i++) {
			TableColumn a = tbColumns.getColumn(i);
			a.setPreferredWidth(getColumnWidth(i));
			a.setWidth(getColumnWidth(i));
		}
	}

	/**
	 * Paints the owning panel using one reused label and two cached buttons as rubber stamps
	 * instead of child components.
	 */
	private static class JDimColumnsUI extends PanelUI {
		
		private final JDimColumns instance;

		private JLabel labelRenderer = null;
		private JButton plusButtonCache = null;
		private JButton minusButtonCache = null;
		
		public JDimColumnsUI(JPanel instance2) {
			// Any other panel leaves instance null, and paint then returns at once.
			if (instance2 instanceof JDimColumns) {
				this.instance = (JDimColumns) instance2;
			} else {
				this.instance = null;
			}
		}
		
		public JDimColumnsUI(JDimColumns instance2) {
			this.instance = instance2;
		}

		/* (non-Javadoc)
		 * @see javax.swing.plaf.basic.BasicPanelUI#paint(java.awt.Graphics, javax.swing.JComponent)
		 */
		@Override
		public void paint(Graphics oGraphics, JComponent c) {
			// The clip bounds limit which text lines get painted.
			final Rectangle rect = oGraphics.getClipBounds();
			if (this.instance == null) {
				return;
			}
			final Dimension d = this.instance.getSize();
			// draw left hand.
			oGraphics.setColor(this.instance.getParent().getParent().getBackground());
			oGraphics.fillRect(0, 0, this.instance.tableMargin, rect.height);
			if ((this.instance.totalColumns == 0) || (this.instance.totalRows == 0)) {
				return;
			}
			// Line height is measured from the Graphics font used for painting.
			final int rowTextHeight = oGraphics.getFontMetrics().getMaxAscent() + 
	            oGraphics.getFontMetrics().getMaxDescent();
	        int maxRight = 0;
	        boolean odd = false;
	        JLabel lblText = getRenderer();
	        Color normalColor = lblText.getForeground();
	        Color negatedColor = Color.RED;
	        if (this.instance.calculatedCellSides != null) {
		        this.instance.calculatedCellSides.clear();
		        this.instance.calculatedCellSides = null;
	        }
	        // Edge strips are rebuilt from scratch on every paint, for mouseMoved to hit-test.
	        this.instance.calculatedCellSides = new HashMap<Cell,Rectangle> ();
	        synchronized (this.instance.aCells) {
	            for (Cell c2 : this.instance.aCells) {
		            final Color c3 = odd ? ColorProviderImpl.getAppColor("COLOR1") : ColorProviderImpl.getAppColor("COLOR2");
		            odd = !odd;
		            // x and width use the same column sums as recalculateCellRectangles, so
		            // painted cells line up with hit-test rectangles.
		            int x = this.instance.tableMargin;
		            for (int i = 0; i < c2.x-1; i++) {
		            	x += this.instance.getColumnWidth(i);
		            }
		            int a = x;
		            int w = 0;
		            for (int i = 0; i < c2.spanX; i++) {
		            	a += this.instance.getColumnWidth(c2.x - 1 + i);
		            }
		            w = a - x;
					// y comes from the rectangle set by the last layout or paint.
					int y = c2.rect.y;
		            oGraphics.setColor(c3);
					oGraphics.fillRect(x, y, w, d.height);
					oGraphics.setColor(Color.darkGray);
					maxRight = Math.max(a, maxRight);
					Rectangle localRect = null;
					int localY = 0;
					final Iterator<String> iterator = c2.lines.iterator();
					while (iterator.hasNext()) {
						final String headerText = (String) iterator.next();
						// Each wrapped line takes one row. Lines outside the clip are skipped.
						localRect = new Rectangle (x, y + localY * rowTextHeight, w, rowTextHeight);
						if (rect.intersects(localRect)) {
	        				lblText.setText(headerText);
	        				lblText.setBounds(localRect);
		        			lblText.setFont(c2.isBold() ? this.instance.boldFont : this.instance.plainFont);
		        			// Text is red only when the data provider honours negated labels and
		        			// the cell is negated.
		        			lblText.setForeground(((this.instance.dataProvider.getInstanceDocumentPane ().getInstancePaneDataProvider().isNegatedLabelsHonored()) && (c2.isNegated())) ? negatedColor : normalColor);
		        			lblText.validate();
	        				final Graphics g = oGraphics.create(localRect.x, localRect.y, localRect.width, localRect.height);
	        				try {
	        					lblText.paint(g);
	        				} finally {
	        		            g.dispose();
	        				}
	        				// The shared label is moved to a zero-size spot off-screen once
	        				// stamped, so nothing is left at the painted position.
	        				lblText.setBounds(-localRect.x, -localRect.y, 0, 0);
						}
						// Buttons appear only on an editable pane, beside the cell's last text
						// line. They are 13 px squares 15 px in from the cell's right edge and the
						// panel bottom, matching the hit box in processUpdateTool.
						if ((c2.mem instanceof LineTitleMember) && (this.instance != null) && (this.instance.dataProvider != null) && (this.instance.dataProvider.getInstanceDocumentPane().isEditable()) && (localY == c2.lines.size() - 1)) {
							CellHeader cellHeader = ((LineTitleMember) c2.mem).getMember().getCellHeader();
							if (cellHeader != null) {
								// An OpenCellHeader gets the plus stamp. Any other header that is
								// open and not shown as closed gets the minus stamp.
								if (cellHeader instanceof OpenCellHeader) {									
									Rectangle btnRect = new Rectangle (localRect.x + localRect.width - 15, d.height - 15, 13, 13);
									JButton btnCreate = getPlusButton();
									if (btnCreate != null) {
										btnCreate.setBounds(btnRect);
										btnCreate.validate();
		                				final Graphics g = oGraphics.create(btnRect.x, btnRect.y, btnRect.width, btnRect.height);
		                				try {
		                					btnCreate.paint(g);
		                				} finally {
		                		            g.dispose();
		                				}
		                				btnCreate.setBounds(-btnRect.x, -btnRect.y, 0, 0);
									}									
								} else if (cellHeader.isOpen() && !cellHeader.isAsClosed()){
									Rectangle btnRect = new Rectangle (localRect.x + localRect.width - 15, d.height - 15, 13, 13);
									JButton btnCreate = getMinusButton();
									if (btnCreate != null) {
										btnCreate.setBounds(btnRect);
										btnCreate.validate();
		                				final Graphics g = oGraphics.create(btnRect.x, btnRect.y, btnRect.width, btnRect.height);
		                				try {
		                					btnCreate.paint(g);
		                				} finally {
		                		            g.dispose();
		                				}
		                				btnCreate.setBounds(-btnRect.x, -btnRect.y, 0, 0);
									}									
								}
							}
						}
						localY++;
					}
					oGraphics.drawRect(x, y, w, d.height);
					Rectangle rectSide = new Rectangle ();
					// A 3 px strip starting one pixel inside the cell's right edge and running the
					// full height, keyed by cell.
					rectSide = new Rectangle(x + w - 1, y, dragRectangleWidthInPixels, d.height);
					this.instance.calculatedCellSides.put(c2, rectSide);
	            }
				// paint right border
				oGraphics.drawLine(maxRight, 0, maxRight, d.height);
				oGraphics.drawLine(0, d.height, maxRight, d.height);
	        }
			if (this.instance.bDragEnabled) {
				if (this.instance.rect != null) {
					oGraphics.setColor(Color.black);
					oGraphics.drawRect(this.instance.rect.x, this.instance.rect.y, this.instance.rect.width, this.instance.rect.height);
				}
			}
	        // Rectangles are recomputed after painting, so hit tests follow widths changed by a
	        // drag.
	        this.instance.recalculateCellRectangles();
		}

		/**
		 * Created once. Double buffering is off because it always paints into a Graphics supplied
		 * by paint.
		 */
		private JLabel getRenderer() {
			if (this.labelRenderer == null) {
				this.labelRenderer = new JLabel ();
				this.labelRenderer.setFont(instance.getFont());
				this.labelRenderer.setHorizontalAlignment(JLabel.CENTER);
				this.labelRenderer.setDoubleBuffered(false);
			}
			return this.labelRenderer;
		}

		/**
		 * Loads the SVG through the context class loader and renders it at 5 by 5 px. On
		 * IOException the field stays null, so paint skips the button and the next call tries
		 * again.
		 */
		private JButton getPlusButton() {
			if (this.plusButtonCache == null) {
				final URL url = Thread.currentThread().getContextClassLoader().getResource("btnPlus_normal.svg");
				try {
					final ImageIcon image = new ImageIcon (new SvgImage (url, 5, 5).getImage());
					this.plusButtonCache = new JButton (image);
					this.plusButtonCache.setFont(instance.getFont());
					this.plusButtonCache.setHorizontalAlignment(JButton.CENTER);
					this.plusButtonCache.setDoubleBuffered(false);
					this.plusButtonCache.setMargin(new Insets (0, 0, 0, 0));
				} catch (final IOException e) {
					// do nothing!
				}
			}
			return this.plusButtonCache;
		}

		/**
		 * Same lazy load as the plus button, with the minus image.
		 */
		private JButton getMinusButton() {
			if (this.minusButtonCache == null) {
				final URL url = Thread.currentThread().getContextClassLoader().getResource("btnMinus_normal.svg");
				try {
					final ImageIcon image = new ImageIcon (new SvgImage (url, 5, 5).getImage());
					this.minusButtonCache = new JButton (image);
					this.minusButtonCache.setFont(instance.getFont());
					this.minusButtonCache.setHorizontalAlignment(JButton.CENTER);
					this.minusButtonCache.setDoubleBuffered(false);
					this.minusButtonCache.setMargin(new Insets (0, 0, 0, 0));
				} catch (final IOException e) {
					// do nothing!
				}
			}
			return this.minusButtonCache;
		}
	}
	
	/**
	 * Drives hover, press, drag and release for column resizing, and turns clicks into create,
	 * delete or selection actions.
	 */
	private class ClsMouseChangeWidthAndEditOpenCells extends MouseAdapter {
		Cursor backupCursor = null;
		Cell changingWidthCell = null;
		int originXCoord = -1;

		/* (non-Javadoc)
		 * @see java.awt.event.MouseAdapter#mouseMoved(java.awt.event.MouseEvent)
		 */
		@Override
		public void mouseMoved(MouseEvent e) {
			// Acts only when no button or modifier is held, and not while a drag is running.
			if (e.getModifiers() == 0) {
				if ((dataProvider == null) || (calculatedCellSides == null) || (bDragEnabled)) {
					return;
				}
				synchronized (aCells) {
					boolean swNotFound = true;
					// The first cell in list order whose edge strip holds the pointer becomes the
					// resize target. The original cursor is saved only once.
					for (Cell c : aCells) {
						final Rectangle r = calculatedCellSides.get(c);
						if (r == null) {
							continue;
						}
						if (r.contains(e.getPoint())) {
							if (backupCursor == null) {
								backupCursor = getCursor();
							}
							setCursor(Cursor.getPredefinedCursor(Cursor.E_RESIZE_CURSOR));
							baseSideRect = r;
							bClickToResizeAllowed = true;
							// save cell which is changing width
							changingWidthCell = c;
							swNotFound = false;
							break;
						}
					}
					if (swNotFound) {			
						restoreCursor();
					}
				}
			}
		}

		/* (non-Javadoc)
		 * @see java.awt.event.MouseAdapter#mouseEntered(java.awt.event.MouseEvent)
		 */
		@Override
		public void mouseEntered(MouseEvent e) {
			// Entering or leaving the panel cancels any pending resize or drag and restores the
			// cursor.
			if ((changingWidthCell != null) || (bDragEnabled)) {
				changingWidthCell = null;
				bDragEnabled = false;
				restoreCursor();
				invalidate();
				repaint();
			}
		}

		/* (non-Javadoc)
		 * @see java.awt.event.MouseAdapter#mouseExited(java.awt.event.MouseEvent)
		 */
		@Override
		public void mouseExited(MouseEvent e) {
			if ((changingWidthCell != null) || (bDragEnabled)) {
				changingWidthCell = null;
				bDragEnabled = false;
				restoreCursor();
				invalidate();
				repaint();			
			}
		}
				
		/**
		 * Also clears the click-to-resize flag, so a press does nothing until the pointer rests on
		 * an edge again.
		 */
		private void restoreCursor() {
			if (backupCursor != null) {
				setCursor(backupCursor);
				backupCursor = null;
			}
			baseSideRect = null;
			rect = null;
			bClickToResizeAllowed = false;
			changingWidthCell = null;
		}

		/* (non-Javadoc)
		 * @see java.awt.event.MouseAdapter#mousePressed(java.awt.event.MouseEvent)
		 */
		@Override
		public void mousePressed(MouseEvent e) {
            // Only an unmodified left-button press on a hovered edge starts a drag.
            if (bClickToResizeAllowed) {
            	if (e.getButton() == MouseEvent.BUTTON1) {
        			if (e.isAltDown() || e.isAltGraphDown() || e.isControlDown() || e.isMetaDown() || e.isShiftDown()) {
        				return;
        			}
        			bDragEnabled = true;
        			originXCoord = e.getX();
        			drawRectangleAtPosition(e.getPoint());        			
            	}
            }
		}		
		
		/* (non-Javadoc)
		 * @see java.awt.event.MouseAdapter#mouseDragged(java.awt.event.MouseEvent)
		 */
		@Override
		public void mouseDragged(MouseEvent e) {
			if (bDragEnabled) {
				drawRectangleAtPosition(e.getPoint());				
			}
		}

		/**
		 * @param p
		 */
		private void drawRectangleAtPosition(Point p) {
			// Centred on the pointer: 3 / 2 is 1 in integer division, so the 3 px indicator starts
			// one pixel left of the pointer.
			rect = new Rectangle (p.x - dragRectangleWidthInPixels / 2, baseSideRect.y, dragRectangleWidthInPixels, baseSideRect.height);
			repaint();
		}

		/* (non-Javadoc)
		 * @see java.awt.event.MouseAdapter#mouseReleased(java.awt.event.MouseEvent)
		 */
		@Override
		public void mouseReleased(MouseEvent e) {
			if (bDragEnabled) {
				// do resizing
				bDragEnabled = false;
				// The horizontal distance from the press goes to the last column of the cell's
				// span. For x = 2, spanX = 2 at width 120, dragging +30 sets index 2 to 150.
				int delta = e.getX() - originXCoord;
				if (delta != 0) {
					if (changingWidthCell != null) {
						int index = changingWidthCell.x + changingWidthCell.spanX - 2;
						int value = getColumnWidth(index);
						setColumnWidth(index, value + delta);
					}
				}
				restoreCursor();
				invalidate();
				repaint();
			}
		}
		
		/**
		 * @param index
		 * @param value
		 */
		private void setColumnWidth(int index, int value) {
			// Negative results clamp to 0. The new panel width is the sum of all column widths,
			// and setSize overwrites the cached layout size with it.
			if (value < 0) {
				value = 0;
			}
			int oldValue = columnWidths[index];
			columnWidths[index] = value;
			int total = 0;
			for (int w : columnWidths) {
				total += w;
			}
			setSize(total, getSize().height);
			firePropertyChange(COLUMN_WIDTH_CHANGED_EVENT, oldValue, value);
		}

		/* (non-Javadoc)
		 * @see java.awt.event.MouseAdapter#mouseClicked(java.awt.event.MouseEvent)
		 */
		@Override
		public void mouseClicked(MouseEvent e) {
			// check if click on plus button
			processUpdateTool(e);
		}

		/**
		 * @param e
		 */
		private void processUpdateTool(MouseEvent e) {
			// Clicks do nothing unless the pane is editable.
			if ((dataProvider == null) || (!dataProvider.getInstanceDocumentPane().isEditable())) {
				return;
			}
			final Point pPoint = e.getPoint();
			final Cell cellAtPoint = getCellAtPoint(pPoint);
			if (cellAtPoint == null) {
				return;
			}
			// An open line title fires CreateValueEvent for a click inside an 11 px box 15 px from
			// the cell's right and bottom edges. Otherwise an open header fires DeleteValueEvent
			// from the same box.
			if (cellAtPoint.mem instanceof LineTitleMember) {
				final LineTitle lt = ((LineTitleMember) cellAtPoint.mem).getMember();
				if (lt != null) {
					if (lt.isOpen()) {
						final Rectangle rect = cellAtPoint.rect;
	    				final Rectangle btnRect = new Rectangle (rect.x + rect.width - 15, rect.y + rect.height - 15, 11, 11);
	    				if (btnRect.contains(pPoint)) {
	    					// generate event that will create new cell
							firePropertyChange("CreateValueEvent", null, lt.getCellHeader());
							return;
	    				}
					} else {
						final CellHeader hdr = lt.getCellHeader();
						if (hdr != null) {
							if (hdr.isOpen()) {
								final Rectangle rect = cellAtPoint.rect;
			    				final Rectangle btnRect = new Rectangle (rect.x + rect.width - 15, rect.y + rect.height - 15, 11, 11);
			    				if (btnRect.contains(pPoint)) {
			    					// generate event that will delete cell
									firePropertyChange("DeleteValueEvent", null, lt.getCellHeader());
									return;
			    				}								
							}							
						}
					}					
				}
			}
			// Any other click selects the member's concept or resource in both the concepts panel
			// and the DTS panel.
			final Object mem = cellAtPoint.mem.getMember();
			XMLElementDefinition elm = null;
			XBRLResource res = null;
			if (mem instanceof PMember) {
				elm = ((PMember) mem).getMember().getItem();
			} else if (mem instanceof MemberInfo) {
				elm = ((MemberInfo) mem).getItem();
			} else if (mem instanceof LineTitleMember) {
				res = ((LineTitleMember) mem).getMember().getResource();
			} else if (mem instanceof LineTitle) {
				res = ((LineTitle) mem).getResource();
			}
			if (elm != null) {
				dataProvider.getConceptsPanel().setItem(elm);
				dataProvider.getDTSPanel().selectElement(elm, false);
			}
			if (res != null) {
				dataProvider.getConceptsPanel().setResource(res);
				dataProvider.getDTSPanel().selectResource(res, false);
			}
		}

	}

}
