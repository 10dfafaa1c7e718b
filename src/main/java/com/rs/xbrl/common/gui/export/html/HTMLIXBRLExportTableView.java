/*
 * Builds one exported report table as an XHTML table element: a title row, an optional z-axis row,
 * header rows, then data rows led by row header cells, whose data cells are filled with plain HTML
 * text or, when the owning export document is an IXBRLExportDoc, with inline XBRL 1.0 or 1.1 fact
 * elements. Callers construct the table, add header rows, then data rows, and only then fill
 * cells, because header rows set iNumTrs and the data column count that getElemTd uses to turn
 * data coordinates into table cells. Fact elements are registered with the owning document, so a
 * later cell can look up and reuse the element for the same fact. Footnotes linked to a fact are
 * numbered through the document and written as a superscript link in the cell plus a footnote body
 * in the div supplied by setElemDiv. The export format is worked out from the document's type and
 * namespace on every check.
 */
package com.rs.xbrl.common.gui.export.html;

import com.elbeno.xbrl.dts.PeriodMember;
import com.elbeno.xbrl.om.exLinks.XBRLRelationship;
import com.elbeno.xbrl.om.exLinks.XBRLResource;
import com.elbeno.xbrl.om.instance.XBRLFact;
import com.elbeno.xbrl.om.instance.XBRLFactNonNumeric;
import com.elbeno.xbrl.om.instance.XBRLFactNumeric;
import com.elbeno.xbrl.om.instance.XBRLFactTuple;
import com.elbeno.xbrl.om.instance.XBRLFactsList;
import com.elbeno.xbrl.om.instance.XBRLUnit;
import com.elbeno.xbrl.om.instance.unit.UnitToString;
import com.elbeno.xbrl.om.ixbrl.elements.BaseIXFact;
import com.elbeno.xbrl.om.ixbrl.elements.BaseIXFactNumeric;
import com.elbeno.xbrl.om.ixbrl.elements.BaseIXFraction;
import com.elbeno.xbrl.om.ixbrl.elements.BaseIXNonFraction;
import com.elbeno.xbrl.om.ixbrl.elements.BaseIXNonNumeric;
import com.elbeno.xbrl.om.ixbrl.elements.BaseIXTuple;
import com.elbeno.xbrl.om.ixbrl.elements.IX10Footnote;
import com.elbeno.xbrl.om.ixbrl.elements.IX10Fraction;
import com.elbeno.xbrl.om.ixbrl.elements.IX10NonFraction;
import com.elbeno.xbrl.om.ixbrl.elements.IX10NonNumeric;
import com.elbeno.xbrl.om.ixbrl.elements.IX10Tuple;
import com.elbeno.xbrl.om.ixbrl.elements.IX11Footnote;
import com.elbeno.xbrl.om.ixbrl.elements.IX11Fraction;
import com.elbeno.xbrl.om.ixbrl.elements.IX11NonFraction;
import com.elbeno.xbrl.om.ixbrl.elements.IX11NonNumeric;
import com.elbeno.xbrl.om.ixbrl.elements.IX11Relationship;
import com.elbeno.xbrl.om.ixbrl.elements.IX11Tuple;
import com.elbeno.xbrl.om.ixbrl.elements.IXHiddenContent;
import com.elbeno.xbrl.om.taxonomy.XBRLXSDTypeDefinition;
import com.elbeno.xbrl.om.xhtml.HTMLDocumentImpl;
import com.elbeno.xbrl.om.xhtml.elements.BaseElem;
import com.elbeno.xbrl.om.xhtml.elements.ElemA;
import com.elbeno.xbrl.om.xhtml.elements.ElemB;
import com.elbeno.xbrl.om.xhtml.elements.ElemBr;
import com.elbeno.xbrl.om.xhtml.elements.ElemDiv;
import com.elbeno.xbrl.om.xhtml.elements.ElemP;
import com.elbeno.xbrl.om.xhtml.elements.ElemSpan;
import com.elbeno.xbrl.om.xhtml.elements.ElemSup;
import com.elbeno.xbrl.om.xhtml.elements.ElemTable;
import com.elbeno.xbrl.om.xhtml.elements.ElemTd;
import com.elbeno.xbrl.om.xhtml.elements.ElemTr;
import com.elbeno.xbrl.uitools.TreeTableModelAdapter;
import com.rs.xbrl.common.gui.Cell;
import com.rs.xbrl.common.gui.RowOrColumnAlignment;
import com.rs.xbrl.common.gui.export.DlgRequestExportMethod;
import com.rs.xbrl.common.gui.export.IHTMLIXBRLExportDoc;
import com.rs.xbrl.common.gui.export.ixbrl.IXBRLExportDoc;
import com.rs.xbrl.instance.FootnoteSet;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.xml.namespace.QName;

import net.sf.saxon.trans.XPathException;
import net.sf.saxon.value.Base64BinaryValue;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * A normal table with integral Title and/or sub-title
 * plus additional API to simplify adding data. The additional API reflects the
 * fact that Tables may be accompanied by their related footnotes. 
 *   
 * @see com.elbeno.xbrl.om.xhtml.elements.ElemTable
 */
public class HTMLIXBRLExportTableView extends ElemTable {
	private static final long serialVersionUID = -4813799481481486563L;
    private transient Logger log = LogManager.getLogger(HTMLIXBRLExportTableView.class);
	/**
	 * Owning export document: supplies the HTML document node factory, id and footnote counters,
	 * the fact registry and, when it is an IXBRLExportDoc, the inline XBRL namespace; being
	 * transient, it is not written when the table is serialized.
	 */
	private transient IHTMLIXBRLExportDoc htmlIxbrlExportDoc;
	private String sZAxisInfo;
	/**
	 * Rows above the first data row: the title row, the z-axis row when present and each header
	 * row; getElemTd adds it to a data row index, so data rows are never counted here.
	 */
	private int iNumTrs = 0;
	/**
	 * Number of data columns, set by addHeaderRows; getElemTd counts this many cells back from the
	 * end of a row to find data column 0.
	 */
	private int iNumTdsData = 0;
	/**
	 * Title cell created by makeViewTitle; its paragraph holds the title span at child 0 and the
	 * subtitle span at child 1, which setViewTitle, getViewTitle and setSubTitle reach by
	 * position.
	 */
	private ElemTd elemTdViewTitle;
	/**
	 * Container for footnote markers and bodies, supplied through setElemDiv; it stays null until
	 * then, so setViewTitle and any footnoted cell rely on that call coming first.
	 */
	private ElemDiv elemDiv = null;
	private ElemTd elemTdZAxisInfo = null;
	/**
	 * Deepest row header indent seen by any addDataRows call on this table; it is only raised,
	 * never reset.
	 */
	private int iMaxRowHeaderLevel = 0;
	
	public HTMLIXBRLExportTableView(IHTMLIXBRLExportDoc htmlIxbrlExportDoc, String ZAxisInfo, String subTitle) {
		super(htmlIxbrlExportDoc.getHtmlDoc());
		this.htmlIxbrlExportDoc = htmlIxbrlExportDoc;
		this.sZAxisInfo = ZAxisInfo;
		setAttributeCellpadding(0);
		setAttributeCellspacing(0);
		
		// Title is the first row in the table
		addElemTr(makeViewTitle("", ""));
		// The title row starts with empty title and subtitle, filled later by setViewTitle and
		// setSubTitle; counting it keeps getElemTd's row offset past it.
		iNumTrs++; 
		
		// A null or empty z-axis text, normalised by getZAxisInfo, adds no z-axis row, so
		// elemTdZAxisInfo stays null and addHeaderRows skips widening it.
		if (getZAxisInfo().length() > 0) {
			addElemTr(makeZAxisInfo());
			iNumTrs++; 
		}
		
		// Unique table identifier
		StringBuilder sb = new StringBuilder("idview");
		// Each table takes the next table number from the document, so a number of 7 gives the id
		// idview7 and ids stay distinct within one export.
		sb.append(this.htmlIxbrlExportDoc.getNewIdTableNumber());
		setAttributeId(sb.toString());
	}

	/**
	 * Writes the title into both the title span and the div's title attribute, then adds the class
	 * the document defines for the role; elemDiv must already be set through setElemDiv.
	 */
	public void setViewTitle(String title, String roleInfo) {
		elemTdViewTitle.getNthElement(0).getNthElement(0).setValue(title);
		elemDiv.setAttributeTitle(title);

		String customClassName = htmlIxbrlExportDoc.defineCustomClassNameForRole(roleInfo);
		elemDiv.addClass(customClassName);
	}
	
	public String getViewTitle() {
		return elemTdViewTitle.getNthElement(0).getNthElement(0).getStringValue();
	}

	/**
	 * Set optional subTitle
	 * 
	 * @param subTitle
	 */
	public void setSubTitle(String subTitle) {
		// The subtitle lives in the second span of the title paragraph built by makeViewTitle.
		elemTdViewTitle.getNthElement(0).getNthElement(1).setValue(subTitle);
	}
	
	/**
	 * Builds the single-cell title row and keeps its cell in elemTdViewTitle; addHeaderRows later
	 * widens that cell's colspan to cover the whole table.
	 */
	private ElemTr makeViewTitle(String title, String subTitle) {
		ElemP elemP = new ElemP(htmlIxbrlExportDoc.getHtmlDoc());
		
		ElemSpan elemSpanTitle = new ElemSpan(htmlIxbrlExportDoc.getHtmlDoc(), title);
		elemSpanTitle.addClass("titletext");
		elemP.addChild(elemSpanTitle);
		
		ElemSpan elemSpanSubTitle = new ElemSpan(htmlIxbrlExportDoc.getHtmlDoc(), subTitle);
		elemSpanSubTitle.addClass("titlesub");
		elemP.addChild(elemSpanSubTitle);
		
		elemTdViewTitle = new ElemTd(htmlIxbrlExportDoc.getHtmlDoc());
		elemTdViewTitle.setAttributeClass("rs_viewTitle");
		elemTdViewTitle.addElem(elemP);
		
		ElemTr elemTr = new ElemTr(htmlIxbrlExportDoc.getHtmlDoc());
		elemTr.addElemTd(elemTdViewTitle);
		return elemTr;
	}
	
	private void adjustFootnote(int y, int x, XBRLFact fact, BaseIXFact ixFact) {
    	// Follows the fact's outgoing fact-footnote relationships; with none, no footnote number
    	// is consumed and the cell is left unchanged.
    	Iterator itFromRel = fact.getFromRelationships(fact.getContainer().getStaticArcroleTypeByURI("http://www.xbrl.org/2003/arcrole/fact-footnote"));
    	if (itFromRel.hasNext()) {
    		// Gathers every footnote resource the relationships point to, so their text can be
    		// joined into a single footnote for this cell.
    		FootnoteSet fns = new FootnoteSet();
    		while (itFromRel.hasNext()) 
    			fns.add((XBRLResource) ((XBRLRelationship) itFromRel.next()).getTo());

        	// Footnote numbers come from the document, so they run across all tables; number 3
        	// yields the id idfootnote3, the marker (3) and an anchor to refidfootnote3.
        	int iFootNoteNumber = htmlIxbrlExportDoc.getNewIdFootnoteNumber();
    		String idFootNote = String.format("idfootnote%d", iFootNoteNumber);
    		
            // Inline XBRL 1.1 links fact and footnote through a separate relationship element held
            // by the document, while 1.0 records the footnote id on the fact element itself; plain
            // HTML needs neither.
            if (isIXBRL11()) {
				IX11Relationship ixRel = new IX11Relationship(htmlIxbrlExportDoc.getHtmlDoc(), ixFact, idFootNote);
				((IXBRLExportDoc) htmlIxbrlExportDoc).addRelationship(ixRel);
            } else if (isIXBRL10()) {
            	ixFact.addIXFootnoteRef(idFootNote);
            }
            
			// Set HTML reference to footnote
			setCellContentFootnote(y, x, fns.toStringText(), iFootNoteNumber, idFootNote);
		} 
	}
	
	/**
	 * When the fact belongs to a tuple that has a tuple reference, sets the
	 * tuple reference and a new order on the inline fact.
	 * 
	 * @param fact
	 * @param ixFact
	 */
	private void adjustTupleRef(XBRLFact fact, BaseIXFact ixFact) {
		// Only facts whose parent is a tuple that the document has already given a tuple reference
		// are changed; each call draws the next order number for that reference, so sibling order
		// follows call order.
		XBRLFactsList parent = fact.getParentXBRLFactsList();
		if (parent instanceof XBRLFactTuple) {
			String tupleRef = ((IXBRLExportDoc) htmlIxbrlExportDoc).getTupleRef((XBRLFactTuple) parent);
			if (tupleRef != null) {
				ixFact.setIXTupleRef(tupleRef);
				ixFact.setIXOrder(((IXBRLExportDoc) htmlIxbrlExportDoc).getNewTupleRefOrder(tupleRef));
			}
		}
	}


	/**
	 * Add (numRows) data rows starting after existing rowheader rows. 
	 * 
	 * @param rowheaderIndent - indent size - number of indent 'td'
	 * @param numRows - number of data rows
	 * @param numColumns - number of data columns
	 * @param cells - cell metadata
	 */
	public void addDataRows(int rowheaderIndent, int numRows, int numColumns, List<Cell> cells) {
		// Each row builds its header cells left to right, then adds leading indent cells and
		// trailing data cells; the data cells are empty placeholders that the setCellContent
		// methods find later by counting from the row's end. These rows do not change iNumTrs.
		for (int y = 0; y < numRows; y++) {
			ElemTr elemTr = new ElemTr(htmlIxbrlExportDoc.getHtmlDoc()); 
			// Every data row starts with rs_trHeaderLeft; the title, subtitle or level class and
			// the total, net and negated classes are added as content cells are met.
			elemTr.addClass("rs_trHeaderLeft");
			
			int iLastIndexCell = -1; 
			ElemTd elemTdLastIndexCell = null;
			int iFirstIndexCell = -1;
			int iIndentLevel = 0;
			for (int x=0; x < numColumns; x++) {
				// Cell coordinates are one-based, so getCell compares cell.x - 1 and cell.y - 1;
				// it scans the whole list on every lookup.
				Cell cell = getCell(cells, y, x); 
				if (cell == null) {
					// 1. Starting with the left, any missing cell found before 
					//    the content cell means indentation
					// 2. Also keep track of levels
					iIndentLevel++;
					// The maximum is kept across rows and calls for getMaxRowHeaderLevel.
					if (iMaxRowHeaderLevel < iIndentLevel) iMaxRowHeaderLevel = iIndentLevel;
					continue;
				}
				
				// The row class depends on how many missing cells came before this content cell: 0
				// adds title, 1 adds subtitle and n above 1 adds level(n-1), so two missing cells
				// give level1.
				if (iIndentLevel == 0) {
					StringBuilder sbClass = new StringBuilder(elemTr.getAttributeClass());
					if (sbClass.length() > 0) sbClass.append(' ');
					sbClass.append("title");
					elemTr.setAttributeClass(sbClass.toString());
				}
				if (iIndentLevel == 1) elemTr.addClass("subtitle");
				if (iIndentLevel > 1) elemTr.addClass("level" + (iIndentLevel - 1));
					
				// We are on a content cell; so add the index cell to the tr
				ElemTd elemTdIndex = new ElemTd(htmlIxbrlExportDoc.getHtmlDoc()); 
				// The header text is the member's string form; a PeriodMember also gets
				// rs_dateOrTime below.
				elemTdIndex.setText(cell.mem.toString());
				
				StringBuilder sbHeaderLeftClass = new StringBuilder("rs_headerLeft");
				// Totals and nets mark both the cell, as bold, and the row class; abstract cells
				// are only bolded.
				if (cell.isTotal()) {
					sbHeaderLeftClass.append(" rs_bold");
					elemTr.addClass("total");
				}
				if (cell.isNet()) {
					sbHeaderLeftClass.append(" rs_bold");
					elemTr.addClass("net");
				}
				if (cell.isAbstract()) sbHeaderLeftClass.append(" rs_bold");
				if (cell.isNegated()) {
					sbHeaderLeftClass.append(" rs_negated");
					elemTr.addClass("negated");
				}

				if (cell.mem instanceof PeriodMember)
					sbHeaderLeftClass.append(" rs_dateOrTime");
				elemTdIndex.setAttributeClass(sbHeaderLeftClass.toString());
				
				elemTr.addElemTd(elemTdIndex);
				
				// The first and last content columns drive the indent cells and the colspan added
				// after the loop.
				if (iFirstIndexCell == -1) iFirstIndexCell = x;  
				
				iLastIndexCell = x;
				elemTdLastIndexCell = elemTdIndex;
			} // next x table view column
			
			// Check to see if we need to add a colspan to the last cell
			if (elemTdLastIndexCell != null) {
				if (iLastIndexCell >= 0 && iLastIndexCell < numColumns) {
					// The last header cell stretches to the right edge of the header columns: with
					// numColumns 4 and the last content at x 1, its colspan is 3.
					elemTdLastIndexCell.setAttributeColspan(numColumns - iLastIndexCell);
				}
			}
			
			// Add indents
			if (iFirstIndexCell > 0) {
				// Each indent cell is inserted at position 0, so all of them end up ahead of the
				// header cells; with the first content at x 2, two rs_indent cells are added.
				for (int i=0; i < iFirstIndexCell; i++) { 
					ElemTd elemTd = new ElemTd(htmlIxbrlExportDoc.getHtmlDoc());
					elemTd.setText(HTMLDocumentImpl.nbsp);
					elemTd.setAttributeClass("rs_indent");
					elemTr.addElemTdAt(elemTd, 0);
				}
			}
			
			// These rs_empty cells are the row's data cells; getElemTd finds them by counting
			// iNumTdsData cells back from the row's end, so x 0 is the first of them only when the
			// two counts agree.
			for (int i=0; i < rowheaderIndent; i++) { 
				ElemTd elemTd = new ElemTd(htmlIxbrlExportDoc.getHtmlDoc());
				elemTd.setText(HTMLDocumentImpl.nbsp);
				elemTd.setAttributeClass("rs_empty");
				elemTr.addElemTd(elemTd);
			}
						
			// Insert new rows
			addElemTr(elemTr);
		} // Next y		
		
	}
	
	/**
	 * Largest indent level recorded by addDataRows so far.
	 */
	public int getMaxRowHeaderLevel() {
		return iMaxRowHeaderLevel;
	}

	/**
	 * Add numRows of header rows starting with rowheaderIndent by numColumns. 
	 * 
	 * @param rowheaderIndent - indent size (number of indent 'td')
	 * @param numRows - number of headerrows
	 * @param numColumns - number of header columns
	 * @param cells - cell metadata describing header
	 */
	public void addHeaderRows(int rowheaderIndent, int numRows, int numColumns, List<Cell> cells) {
		// Fixes the data column count that getElemTd uses for every later cell lookup.
		iNumTdsData = numColumns;
		
		int iLastIndex = numRows - 1; 

		for (int y = 0; y < numRows; y++) {
			boolean yFirstRow = y==0;
			boolean yLastRow = y==iLastIndex;
			
			ElemTr elemTr = new ElemTr(htmlIxbrlExportDoc.getHtmlDoc()); 
			elemTr.setAttributeClass("rs_trHeaderTop");
			
			// Add rowheaderIndent as a colspan
			if (rowheaderIndent > 0) {
				// The first header row gets one empty cell per indent column and later rows one
				// cell spanning them all, so every row covers the same width.
				if (yFirstRow) {
					for (int k=0; k < rowheaderIndent; k++) { 
						elemTr.addElemTd(new ElemTd(htmlIxbrlExportDoc.getHtmlDoc()));
					}					
				} else {
					ElemTd elemTd = new ElemTd(htmlIxbrlExportDoc.getHtmlDoc()); 
					elemTd.setAttributeColspan(rowheaderIndent);
					elemTr.addElemTd(elemTd);
				}
			}
			
			// Add numColumns columns
			StringBuilder sbClass = new StringBuilder();
			
			for (int x=0; x < numColumns; x++) {
				// Border Directions
				boolean xRightSide = x==numColumns - 1;
				boolean xLeftSide = x==0;
				
				Cell cell = getCell(cells, y, x); 
                        				
				if (cell != null) {
					boolean topTdExists = false;
					boolean bottomTdExists = false;
					// A non-leaf header aligned top-left, with no cell directly below it, gets an
					// extra empty cell before its label; one aligned top-right, with no cell below
					// its last spanned column, gets an extra cell after it.
					if (!cell.isLeaf()) {
						if (cell.alignment == RowOrColumnAlignment.TOP_OR_LEFT) {
							topTdExists = getCell(cells, y+1, x) == null; 
						}
						if (cell.alignment == RowOrColumnAlignment.TOP_OR_RIGHT) {
							// x + spanX - 1 is the last column the header covers: a header at x 2
							// spanning 3 columns is checked at x 4 of the next row.
							bottomTdExists = getCell(cells, y+1, x+cell.spanX - 1) == null; 
						}
					}
					
					if (topTdExists) {
						ElemTd elemTd = new ElemTd(htmlIxbrlExportDoc.getHtmlDoc()); 
						sbClass.setLength(0);
						sbClass.append("rs_headerTop");
						if (cell.isBold()) sbClass.append(" rs_bold");
						sbClass.append(" rs_border");
						sbClass.append("N");
						sbClass.append("W");
						elemTd.setAttributeClass(sbClass.toString());
						
						elemTr.addElemTd(elemTd);
					}
					
					ElemTd elemTd = new ElemTd(htmlIxbrlExportDoc.getHtmlDoc()); 
					elemTd.setText(cell.mem.toString());
					// The extra cell takes one column from the label, so a header spanning 3
					// columns becomes a label of colspan 2 plus one extra cell, keeping the width
					// at 3.
					elemTd.setAttributeColspan(getHtmlHeaderColspan(cell) - (topTdExists || bottomTdExists? 1 : 0));
					elemTd.setAttributeRowspan(getHtmlHeaderRowspan(cell, y, numRows));
					
					sbClass.setLength(0);
					sbClass.append("rs_headerTop");
					if (cell.isBold()) sbClass.append(" rs_bold");
					if (cell.mem instanceof PeriodMember) sbClass.append(" rs_dateOrTime");
					sbClass.append(" rs_border");
					
					// Borders
					sbClass.append("N");
					// Border letters name the sides drawn: the top always, the right unless an
					// extra cell follows except at the right edge, the bottom only on the last
					// header row, and the left unless an extra cell comes before except at the
					// left edge.
					if (xRightSide || !bottomTdExists) sbClass.append("E");
					if (yLastRow) sbClass.append("S");
					if (xLeftSide || !topTdExists) sbClass.append("W");
					// Level classes are one-based by header row, so the first row's headers get
					// level1.
					sbClass.append(" level" + (y+1));
					elemTd.setAttributeClass(sbClass.toString());

					elemTr.addElemTd(elemTd);
					
					if (bottomTdExists) {
						ElemTd elemTdExtra = new ElemTd(htmlIxbrlExportDoc.getHtmlDoc()); 
						
						sbClass.setLength(0);
						sbClass.append("rs_headerTop");
						if (cell.isBold()) sbClass.append(" rs_bold");
						sbClass.append(" rs_border");
						sbClass.append("N");
						sbClass.append("E");
						sbClass.append(" level" + (y+1));
						elemTdExtra.setAttributeClass(sbClass.toString());

						elemTr.addElemTd(elemTdExtra);
					}
					
				} else if (isEmptyHeaderCell(y, x, cells, numRows)) {
					// Add Empty Cell to Fill Header
					ElemTd elemTd = new ElemTd(htmlIxbrlExportDoc.getHtmlDoc()); 
					// A position that no header to its left or above spans across gets a filler
					// cell with left and right borders so the row keeps its width; positions
					// covered by a span get no cell at all.
					elemTd.setText(HTMLDocumentImpl.nbsp);

					sbClass.setLength(0);
					sbClass.append("rs_headerTop");
					sbClass.append(" rs_border");
					sbClass.append("E");
					sbClass.append("W");
					// The filler takes the level of the deepest header above it, found through the
					// header tree by getLevelOfParentCell.
					sbClass.append(" level" + getLevelOfParentCell(y, x, cells));
				
					elemTd.setAttributeClass(sbClass.toString());
					
					elemTr.addElemTd(elemTd);
				}
				
			} // Next Column
			// Append Row
			addElemTr(elemTr);
			// Each header row is counted so getElemTd's row offset lands on the first data row.
			iNumTrs++; 
		} // Next Row		
		
		// Resize Title cell
		int iTotalColSpan = rowheaderIndent + numColumns;
		// The title and z-axis cells are widened to span the indent columns plus all data columns.
		elemTdViewTitle.setAttributeColspan(iTotalColSpan);
		if (elemTdZAxisInfo != null) elemTdZAxisInfo.setAttributeColspan(iTotalColSpan);
	}
	
	/**
	 * Adds a single header row of numColumns columns titled with the
	 * column names of the given model.
	 */
	public void addHeaderRows(int numColumns, TreeTableModelAdapter dtm) {
		// Builds one header row with no cell metadata and no indent: with cells null every
		// position counts as empty, so each column gets a filler cell that is relabelled below.
		addHeaderRows(0, 1, numColumns, (ArrayList<Cell>) null);
		for (int x = 0; x < numColumns; x++) {
			// Row -1 relative to the data rows is the header row just added, and x counts back
			// from that row's end.
			final ElemTd elemTdHeaderTop = getElemTd(-1, x);
			elemTdHeaderTop.setText(dtm.getColumnName(x));
			elemTdHeaderTop.setAttributeClass("rs_headerTop rs_bold");
		}
	}
	
	/**
	 * Returns null for a null list or for any position with no cell, including positions outside
	 * the grid.
	 */
	private Cell getCell(List<Cell> cells, int y, int x) {
		if (cells != null) {
			for (Cell cell : cells) {
				if (cell.x - 1 == x && cell.y - 1 == y) return cell;
			}
		} 
		return null;
	}

	/**
	 * Filter method to get the correct value for Colspan based on cell information.
	 * <br>
	 * Conditions that are handled:
	 * <LI>Default or 1 when the cell has a 0 or 1 value</LI>
	 * 
	 * @param cell
	 * @return
	 */
	private int getHtmlHeaderColspan(Cell cell) {
		// Zero or negative spans are treated as 1.
		if (cell.spanX > 1) return cell.spanX;
		return 1;
	}

	/**
	 * Only a leaf header above the last header row can span rows, and its span is clipped to the
	 * rows left: at y 1 of 4 rows, a spanY of 5 becomes 3.
	 */
	private int getHtmlHeaderRowspan(Cell cell, int y, int iRows) {
		// Only leaf cells are candidates to be rowspan > 1. 
		if (cell.isLeaf() && cell.spanY > 0 && y < (iRows - 1)) {
			if (cell.spanY + y > iRows) {
				return iRows - y;
			}
			return cell.spanY;
		}
		
		// Default return value = 1
		return 1;
	}

	/**
	 * Row iNumTrs + y skips the title, z-axis and header rows, and the cell index counts
	 * iNumTdsData back from the row's end, so with 5 cells and 3 data columns x 0 is cell 2.
	 */
	private ElemTd getElemTd(int y, int x) {
		ElemTr elemTr = getElemTr(iNumTrs + y);
		return elemTr.getElemTd(elemTr.getNumElemTds() - iNumTdsData + x);
	}

	
	ElemDiv getElemDiv() {
		return elemDiv;
	}
	
	public String getZAxisInfo() {
		// A null z-axis text reads as empty.
		return sZAxisInfo == null ? "" : sZAxisInfo;
	}

	/**
	 * Helper method to get Export Method (the output format type). 
	 * 
	 * @return Export Method
	 */
	private DlgRequestExportMethod.ExportFormat getExportFormat() {
		// Plain HTML unless the owning document is an IXBRLExportDoc; then the 2008 inline XBRL
		// namespace means version 1.0 and any other namespace means 1.1.
		DlgRequestExportMethod.ExportFormat exportMethod = DlgRequestExportMethod.ExportFormat.HTML;
		if (htmlIxbrlExportDoc instanceof IXBRLExportDoc) {
			if (((IXBRLExportDoc) htmlIxbrlExportDoc).getNamespace().equals("http://www.xbrl.org/2008/inlineXBRL")) {
				exportMethod = DlgRequestExportMethod.ExportFormat.IXBRL10;
			} else {
				exportMethod = DlgRequestExportMethod.ExportFormat.IXBRL11;
			}
		}
		
		return exportMethod;
	}

	/**
	 * Return true where the empty Header Cell reflects an opportunity to ...
	 *  create a 'fake' cell to maintain the appearance of a table that has
	 *  a header cell
	 * 
	 * @param y - headerCellY coordinate
	 * @param x - headerCellX coordinate 
	 * @return 
	 */
	private boolean isEmptyHeaderCell(int y, int x, List<Cell> cells, int iRows) {
		// A position needs a filler cell only when no header to its left spans across it and no
		// header above spans down into it.
		return isEmptyHeaderCellLeft(y, x, cells) 
				&& isEmptyHeaderCellTop(y, x, cells, iRows);
	}
	
	private boolean isEmptyHeaderCellLeft(int y, int x, List<Cell> cells) {
		int xOrig = x - 1;
		while (xOrig >= 0) {
			Cell hc = getCell(cells, y, xOrig);
			if (hc != null) {
				int spanX = getHtmlHeaderColspan(hc);
				// A header at xOrig covers columns xOrig up to xOrig + spanX - 1: one at column 1
				// spanning 3 covers column 3, since 3 > 3 - 1.
				if (spanX > x - xOrig) return false;
			}
			xOrig--;    	 
		}
		return true;
	}
	
	private boolean isEmptyHeaderCellTop(int y, int x, List<Cell> cells, int iRows) {
		int yOrig = y - 1;
		while (yOrig >= 0) {
			Cell hc = getCell(cells, yOrig, x);
			if (hc != null) {
				int spanY = getHtmlHeaderRowspan(hc, yOrig, iRows);
				// Uses the clipped rowspan, so only leaf headers can cover the rows below them.
				if (spanY > y - yOrig) return false;
			}
			yOrig--;    	 
		}
		return true;
	}
	
	private int getLevelOfParentCell(int y, int x, List<Cell> cells) {
		// An absent or empty list gives level 0.
		if (cells == null || cells.isEmpty()) return 0;
		
		// The first cell is taken as the root; the walk descends to the first child whose
		// one-based right edge reaches x + 1, stopping at a cell on or below row y + 1 or one with
		// no matching child, and returns that cell's one-based row.
		Cell cell = cells.get(0); 
		while (cell.y < y + 1) {
			if (cell.children == null || cell.children.isEmpty())
				return cell.y;
			
			boolean bFound = false;
			for (Cell child : cell.children) {
				if (child.x + child.spanX - 1 >= x + 1) {
					cell = child;
					bFound = true;
					break;
				}
			}
			if (!bFound) return cell.y;
		}
		
		return cell.y;
	}
	
	/**
	 * Helper method to whether it's any IXBRL version. 
	 * 
	 * @return
	 */
	private boolean isIXBRL() {
		return getExportFormat() != DlgRequestExportMethod.ExportFormat.HTML; 
	}

	/**
	 * Helper method to whether it's IBXRL 1.0
	 * 
	 * @return
	 */
	private boolean isIXBRL10() {
		return getExportFormat() == DlgRequestExportMethod.ExportFormat.IXBRL10; 
	}
	
	/**
	 * Helper method to whether it's IBXRL 1.1
	 * 
	 * @return
	 */
	private boolean isIXBRL11() {
		return getExportFormat() == DlgRequestExportMethod.ExportFormat.IXBRL11; 
	}

	private ElemTr makeZAxisInfo() {
		// Single-cell z-axis row, kept in elemTdZAxisInfo so addHeaderRows can widen it.
		ElemP elemP = new ElemP(htmlIxbrlExportDoc.getHtmlDoc(), sZAxisInfo);
		
		elemTdZAxisInfo = new ElemTd(htmlIxbrlExportDoc.getHtmlDoc());
		elemTdZAxisInfo.setAttributeClass("rs_axisInfo");
		elemTdZAxisInfo.addElem(elemP);
		
		ElemTr elemTr = new ElemTr(htmlIxbrlExportDoc.getHtmlDoc());
		elemTr.addElemTd(elemTdZAxisInfo);
		return elemTr;
	}

	// ================================================================================================================
	//
	// Content Methods
	//
	// ================================================================================================================

	private void setCellContentFootnote(int y, int x, String sContent, int iFootnoteNumber, String idfootnote) {
		// --- <a href="#footnote">. . .
		ElemA elemA = new ElemA(htmlIxbrlExportDoc.getHtmlDoc());
		// The marker links to the bold copy of the marker placed in the footnote div, whose id is
		// ref plus the footnote id; the title attribute carries the footnote text.
		elemA.setAttributeHref("#ref" + idfootnote);
		elemA.setAttributeTitle(sContent);
		
		// --- <sup>(footnote #)</sup> ship into a ElemA object
		ElemSup elemSup = new ElemSup(htmlIxbrlExportDoc.getHtmlDoc());
		// Marker text is the footnote number in parentheses, such as (3).
		elemSup.setText( String.valueOf("(" + iFootnoteNumber) + ")");  		
		elemA.addElem(elemSup);
		
		// --- Set footnote ref in cell
		ElemTd elemTd = getElemTd(y, x);
		String tdClass = elemTd.getAttributeClass();
		// Appends to the class already set by the setCellContent method that called in.
		elemTd.setAttributeClass(tdClass + " rs_footnote");
		elemTd.addElem(elemA);
		
		// --- Embed footnote ref within HTML details
		ElemB elemB = new ElemB(htmlIxbrlExportDoc.getHtmlDoc());
		elemB.setText(elemSup.getText());
		elemB.setAttributeId("ref" + idfootnote);
		ElemDiv elemDiv = getElemDiv();
		elemDiv.addElem(elemB);
		
		// The footnote body goes into the div inside a one-cell table: an inline XBRL 1.1 or 1.0
		// footnote element carrying the id the fact refers to, or the plain text for HTML.
		if (isIXBRL11()) {
			IX11Footnote ixFootnote = new IX11Footnote(htmlIxbrlExportDoc.getHtmlDoc(), sContent, idfootnote);
			ElemTable elemTable = new ElemTable(htmlIxbrlExportDoc.getHtmlDoc());
			elemDiv.addElem(elemTable);
			
			ElemTr elemTr = new ElemTr(htmlIxbrlExportDoc.getHtmlDoc());
			elemTable.addElem(elemTr);
			
			ElemTd elemTdNew = new ElemTd(htmlIxbrlExportDoc.getHtmlDoc());
			elemTr.addElem(elemTdNew);
			
			elemTdNew.addElem(ixFootnote);
		} else if (isIXBRL10()) { 
			IX10Footnote ixFootnote = new IX10Footnote(htmlIxbrlExportDoc.getHtmlDoc(), sContent, idfootnote);
			ElemTable elemTable = new ElemTable(htmlIxbrlExportDoc.getHtmlDoc());
			elemDiv.addElem(elemTable);
			
			ElemTr elemTr = new ElemTr(htmlIxbrlExportDoc.getHtmlDoc());
			elemTable.addElem(elemTr);
			
			ElemTd elemTdNew = new ElemTd(htmlIxbrlExportDoc.getHtmlDoc());
			elemTr.addElem(elemTdNew);
			
			elemTdNew.addElem(ixFootnote);
		} else {
			ElemTable elemTable = new ElemTable(htmlIxbrlExportDoc.getHtmlDoc());
			elemDiv.addElem(elemTable);
			
			// Add tr
			ElemTr elemTr = new ElemTr(htmlIxbrlExportDoc.getHtmlDoc());
			elemTable.addElem(elemTr);
			
			// Add Footnote Text
			ElemTd elemTdNew = new ElemTd(htmlIxbrlExportDoc.getHtmlDoc());
			elemTr.addElem(elemTdNew);
			elemTdNew.setText(sContent);			
		}
		
		// A line break separates this footnote from the next one in the div.
		elemDiv.addElem(new ElemBr(htmlIxbrlExportDoc.getHtmlDoc()));
	}
	
	private void setCellContentHyperlinkBinary(ElemTd elemTd, String sHrefBinary) {
		ElemA elemA = makeContentHyperlinkBinary(sHrefBinary);
		// Clears existing text before adding the link, and replaces the cell's class.
		elemTd.setText("");
		elemTd.addElem(elemA);
		elemTd.setAttributeClass("rs_data rs_hyperlink");
	}
	
	private ElemA makeContentHyperlinkBinary(String sHrefBinary) {
		ElemA elemA = new ElemA(htmlIxbrlExportDoc.getHtmlDoc());
		// The filename serves as both the visible text and the relative link target.
		elemA.setText(sHrefBinary); 
		elemA.setAttributeHref(sHrefBinary);
		return elemA;		
	}

	private int scaleToPowerOfTen(DlgRequestExportMethod.ExportScale scale) {
	    // Scale as a power of ten: thousands 3, millions 6, anything else 0; it is passed to the
	    // inline element.
	    if (DlgRequestExportMethod.ExportScale.THOUSANDS.equals(scale)) return 3; 
	    if (DlgRequestExportMethod.ExportScale.MILLIONS.equals(scale)) return 6; 
	    return 0;  
	}
	
	public void setCellContentNumericNonFraction(int y, int x, XBRLFactNumeric factNumeric, boolean negated, boolean canAddHashReference, DlgRequestExportMethod.ExportScale scale, QName ixNonFractionName) {
		// A null fact leaves the cell untouched, not even given a class.
		if (factNumeric == null) return;
		ElemTd elemTd = getElemTd(y, x);
		elemTd.setAttributeClass("rs_data rs_nonFraction");

		// With canAddHashReference, an inline element already registered for this fact is looked
		// up; when found, the cell gets plain text and the existing element is what the tuple and
		// footnote steps act on.
		BaseIXNonFraction ixNonFraction = canAddHashReference ? ((BaseIXNonFraction) htmlIxbrlExportDoc.getFact(factNumeric)) : null;
		Boolean bNewFact = ixNonFraction == null;
		// Only a new fact in an inline XBRL export gets a new element; it takes the next fact id
		// from the document and is registered so later cells can find it.
		if (isIXBRL() && bNewFact) {
			if (isIXBRL10()) {
				ixNonFraction = new IX10NonFraction(htmlIxbrlExportDoc.getHtmlDoc(), factNumeric, ((IXBRLExportDoc) htmlIxbrlExportDoc).getNewFactIdCounter(), negated, scaleToPowerOfTen(scale), ixNonFractionName);	
			} else {
				ixNonFraction = new IX11NonFraction(htmlIxbrlExportDoc.getHtmlDoc(), factNumeric, ((IXBRLExportDoc) htmlIxbrlExportDoc).getNewFactIdCounter(), negated, scaleToPowerOfTen(scale), ixNonFractionName);
			}
			
			htmlIxbrlExportDoc.setFact(factNumeric, ixNonFraction);
			
			elemTd.setText("");
			// Negative non-nil values are shown in parentheses around the inline element.
			if (!factNumeric.isNil() && factNumeric.getNumericValue().getBigDecimal().signum() < 0) elemTd.addText("(");
			elemTd.addElem((BaseElem) ixNonFraction);
			if (!factNumeric.isNil() && factNumeric.getNumericValue().getBigDecimal().signum() < 0) elemTd.addText(")");
		} else { 
			if (factNumeric.isNil()) {
				elemTd.setText("nil");
			} else {
				// The value, formatted with the negated flag applied, loses its first character
				// when the fact's own value is negative and is wrapped in parentheses; the sign
				// test uses the fact's value, not the negated one.
				String nonFractionValue = BaseIXFactNumeric.formatNumericAsExcel(factNumeric.getNonFractionValue(negated));
				if (factNumeric.getNumericValue().getBigDecimal().signum() < 0) {
					nonFractionValue = nonFractionValue.substring(1);
				}
				elemTd.setText("");
				if (factNumeric.getNumericValue().getBigDecimal().signum() < 0) elemTd.addText("(");
				
				XBRLUnit unit = factNumeric.getUnit();
				if (unit != null) {
					StringBuilder sbContents = new StringBuilder(nonFractionValue);
					if (factNumeric.getNumericValue().getBigDecimal().signum() < 0) sbContents.append(")");
					elemTd.addText(sbContents.toString());
				} else {
					elemTd.addText(nonFractionValue);
					if (factNumeric.getNumericValue().getBigDecimal().signum() < 0) elemTd.addText(")");
				}
			}
		}
		
		// Tuple reference and footnote apply to whichever element ended up here, new or reused;
		// when no element was found or created, neither step runs and no footnote is shown.
		if (ixNonFraction != null) {
			adjustTupleRef(factNumeric, ixNonFraction);
			adjustFootnote(y, x, factNumeric, ixNonFraction);
		}
	}


	public void setCellClass(int y, int x, String sClass) {
		// Adds to the existing class list rather than replacing it.
		getElemTd(y, x).addClass(sClass);
	}

	
	public void setCellContentNumericFraction(int y, int x, XBRLFactNumeric factNumeric, boolean canAddHashReference) {
		if (factNumeric == null) return;
		ElemTd elemTd = getElemTd(y, x);
		elemTd.setAttributeClass("rs_data rs_fraction");

		// Same lookup-or-create flow as setCellContentNumericNonFraction, without negation or
		// scale.
		BaseIXFraction ixFraction = canAddHashReference ? ((BaseIXFraction) htmlIxbrlExportDoc.getFact(factNumeric)) : null;
		Boolean bNewFact = ixFraction == null;
		if (isIXBRL() && bNewFact) {
			if (isIXBRL10()) {
				ixFraction = new IX10Fraction(htmlIxbrlExportDoc.getHtmlDoc(), factNumeric, ((IXBRLExportDoc) htmlIxbrlExportDoc).getNewFactIdCounter(), false);	
			} else {
				ixFraction = new IX11Fraction(htmlIxbrlExportDoc.getHtmlDoc(), factNumeric, ((IXBRLExportDoc) htmlIxbrlExportDoc).getNewFactIdCounter(), false);
			}

			htmlIxbrlExportDoc.setFact(factNumeric, ixFraction);
			
			elemTd.setText("");
			if (!factNumeric.isNil() &&factNumeric.getNumericValue().getBigDecimal().signum() < 0) elemTd.addText("(");
			elemTd.addElem((BaseElem) ixFraction);
			

			// In the inline path the unit string follows the closing parenthesis, and nil facts
			// get neither.
			if (!factNumeric.isNil()) {
				if (factNumeric.getNumericValue().getBigDecimal().signum() < 0) elemTd.addText(")");

				XBRLUnit unit = factNumeric.getUnit();
				if (unit != null) {
					elemTd.addText(" " + UnitToString.getUnitString(unit));
				}
			}
		} else { 
			if (factNumeric.isNil()) {
				elemTd.setText("nil");
			} else {
				// Plain text is numerator/denominator, each formatted from its double value, plus
				// the unit when present; if either part formats to null the cell text is left as
				// it was.
				String sNumerator = BaseIXFactNumeric.formatNumericAsExcel(factNumeric.getNumerator().doubleValue());
				String sDenominator = BaseIXFactNumeric.formatNumericAsExcel(factNumeric.getDenominator().doubleValue());
				if (sNumerator != null && sDenominator != null) {
					String sText = String.format("%s/%s", sNumerator, sDenominator);
					
					XBRLUnit unit = factNumeric.getUnit();
					if (unit != null) {
						StringBuilder sbText = new StringBuilder(sText);
						sbText.append(" ");
						sbText.append(UnitToString.getUnitString(unit));
						elemTd.setText(sbText.toString());
					} else {
						elemTd.setText(sText);
					}
				}
			}
		}
		
		if (ixFraction != null) {
			adjustTupleRef(factNumeric, ixFraction);
			adjustFootnote(y, x, factNumeric, ixFraction);
		}
	}

	public void setCellContentString(int y, int x, String xmlString) {
		ElemTd elemTd = getElemTd(y, x);
		// Replaces the class and text outright, with no fact element.
		elemTd.setAttributeClass("rs_data");
		elemTd.setText(xmlString);
	}
	

	public void setCellContentNonNumeric(int y, int x, XBRLFactNonNumeric factNonNumeric, boolean canAddHashReference) {
		if (factNonNumeric == null) return;

		ElemTd elemTd = getElemTd(y, x);
		XBRLXSDTypeDefinition attrTypeDef = factNonNumeric.getElementDefinition().getType();
		boolean blnIsQName = factNonNumeric.isQName();			
		// Types derived from the date, time or dateTime item types also get rs_dateOrTime.
		if (attrTypeDef.isDerivedFrom(XBRLXSDTypeDefinition.dateItemType) || attrTypeDef.isDerivedFrom(XBRLXSDTypeDefinition.timeItemType) || attrTypeDef.isDerivedFrom(XBRLXSDTypeDefinition.dateTimeItemType)) {
			elemTd.setAttributeClass("rs_data rs_nonNumeric rs_dateOrTime");
		} else {
			elemTd.setAttributeClass("rs_data rs_nonNumeric");
		}

		// QName facts always look up an existing element, even without canAddHashReference.
		BaseIXNonNumeric ixNonNumeric = canAddHashReference || blnIsQName ? ((BaseIXNonNumeric) htmlIxbrlExportDoc.getFact(factNonNumeric)) : null;
		Boolean bNewFact = ixNonNumeric == null;
		if (isIXBRL() && bNewFact) {
			if (isIXBRL10()) {
				ixNonNumeric = new IX10NonNumeric(htmlIxbrlExportDoc.getHtmlDoc(), factNonNumeric, ((IXBRLExportDoc) htmlIxbrlExportDoc).getNewFactIdCounter());
			} else {
				ixNonNumeric = new IX11NonNumeric(htmlIxbrlExportDoc.getHtmlDoc(), factNonNumeric, ((IXBRLExportDoc) htmlIxbrlExportDoc).getNewFactIdCounter());
			}

			htmlIxbrlExportDoc.setFact(factNonNumeric, ixNonNumeric);
			// The tuple reference is set only on a new element here; a reused element is not
			// changed.
			adjustTupleRef(factNonNumeric, ixNonNumeric);
			// A QName fact shows its text in the cell while its inline element goes into the
			// document's hidden content; other facts place the element in the cell itself.
			if (blnIsQName) {
				elemTd.addText(BaseIXNonNumeric.getNonNumericText(factNonNumeric));
				((IXBRLExportDoc) htmlIxbrlExportDoc).addHidden((IXHiddenContent) ixNonNumeric);
			} else {
				elemTd.addElem((BaseElem) ixNonNumeric);
			}
		} else {
			String sValue = BaseIXNonNumeric.getNonNumericText(factNonNumeric);
		
			// Base64 values are decoded into a new file named by the document and resolved against
			// the export location; the cell links to that filename.
			if (factNonNumeric.isBase64()) {
				String sBinaryFilename = htmlIxbrlExportDoc.getNewBinaryFilename();
				File fileBinary = new File(htmlIxbrlExportDoc.getExportDocURI().resolve(sBinaryFilename));
				try (FileOutputStream fobs = new FileOutputStream(fileBinary)) {
					// Decode the base64 text and save the bytes to the binary file
					byte[] buffer = new Base64BinaryValue(sValue).getBinaryValue();
				    fobs.write(buffer, 0, buffer.length);
				} catch (IOException | XPathException e) {
					// Decode or write failures are only logged, and the cell still links to the
					// filename.
					log.error(e);
				}
				setCellContentHyperlinkBinary(elemTd, sBinaryFilename);
			} else if (factNonNumeric.isEncodedHTML()) {
				elemTd.setText("");
				// Encoded HTML is inserted through addHTMLText as HTML content instead of plain
				// text.
				elemTd.addHTMLText(sValue, true);
			} else {
				elemTd.setText(sValue);
			}
		}
	
		// Footnotes attach to any element found or created; with none, no footnote is shown.
		if (ixNonNumeric != null) {
			adjustFootnote(y, x, factNonNumeric, ixNonNumeric);
		}
	}

	public void setCellContentTuple(int y, int x, XBRLFactTuple factTuple, boolean canAddHashReference) {
		if (factTuple == null) return;
		ElemTd elemTd = getElemTd(y, x);
		elemTd.setAttributeClass("rs_data rs_tuple");

		BaseIXTuple ixTuple = canAddHashReference ? ((BaseIXTuple) htmlIxbrlExportDoc.getFact(factTuple)) : null;
		Boolean bNewFact = ixTuple == null;
		if (isIXBRL() && bNewFact) {
			// A new tuple asks the document for a tuple reference; only if one comes back is an
			// inline tuple element created, registered, placed in the cell, nested under its own
			// parent tuple by adjustTupleRef and given the reference as its tuple id.
			String sTupleRef = ((IXBRLExportDoc) htmlIxbrlExportDoc).addTupleRef(factTuple);
			if (sTupleRef != null) {			
				if (isIXBRL10()) {
					ixTuple = new IX10Tuple(htmlIxbrlExportDoc.getHtmlDoc(), factTuple, ((IXBRLExportDoc) htmlIxbrlExportDoc).getNewFactIdCounter());
				} else {
					ixTuple = new IX11Tuple(htmlIxbrlExportDoc.getHtmlDoc(), factTuple, ((IXBRLExportDoc) htmlIxbrlExportDoc).getNewFactIdCounter());
				}

				htmlIxbrlExportDoc.setFact(factTuple, ixTuple);
				elemTd.addElem((BaseElem) ixTuple);
				
				adjustTupleRef(factTuple, ixTuple);
				ixTuple.setIXTupleID(sTupleRef);
			}
			// The text Tuple is shown unless the fact is nil, whether or not an element was
			// created.
			if (!factTuple.isNil())  elemTd.addText("Tuple"); 
		} else { 
			elemTd.setText("Tuple");
		}

		if (ixTuple != null) {
			adjustFootnote(y, x, factTuple, ixTuple);
		}
	}

	/**
	 * Call this before setViewTitle or filling any footnoted cell, since both write into this div.
	 */
	void setElemDiv(ElemDiv elemDiv) {
		this.elemDiv = elemDiv;
	}

	
}
