/*
 * Builds one HTML document from report views, each added as a block at the end of the body, and
 * writes it to the export URI. It also hands the table views the shared services they need while
 * rendering: a class name per role, a map from report facts to the inline elements made for them,
 * and counters for table, footnote and binary file numbers. The subclass for inline XBRL adds its
 * header and fact handling on top of this.
 */
package com.rs.xbrl.common.gui.export.html;

import com.elbeno.xbrl.dts.CompanyKey;
import com.elbeno.xbrl.om.DTSContainer;
import com.elbeno.xbrl.om.instance.XBRLFact;
import com.elbeno.xbrl.om.ixbrl.elements.BaseIXFact;
import com.elbeno.xbrl.om.xhtml.HTMLDocumentImpl;
import com.elbeno.xbrl.om.xhtml.elements.ElemDiv;
import com.elbeno.xbrl.om.xhtml.elements.ElemP;
import com.elbeno.xbrl.om.xhtml.elements.ElemStyle;
import com.rs.xbrl.common.gui.export.IHTMLIXBRLExportDoc;

import java.io.IOException;
import java.net.URI;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Map;

/**
 * An HTML document exported from the views of a report: one block (div) per view, holding the
 * company, the table of the view and its footnotes. The document is saved to the URI of the
 * export.
 */
public class HTMLExportDoc implements IHTMLIXBRLExportDoc {

	/** The look of the classes the view tables use. */
	private static final String CSS = "body{font-family:Calibri,Arial,sans-serif;font-size:10pt}" //$NON-NLS-1$
			+ "div.rs_view{margin-bottom:24pt}" //$NON-NLS-1$
			+ "table{border-collapse:collapse}" //$NON-NLS-1$
			+ "td{padding:1pt 4pt;vertical-align:top}" //$NON-NLS-1$
			+ ".rs_viewTitle .titletext{font-weight:bold;font-size:12pt}" //$NON-NLS-1$
			+ ".rs_viewTitle .titlesub{margin-left:12pt;font-style:italic}" //$NON-NLS-1$
			+ ".rs_axisInfo{font-style:italic}" //$NON-NLS-1$
			+ ".rs_headerTop{text-align:center;background:#eeeeee}" //$NON-NLS-1$
			+ ".rs_borderN{border-top:1px solid #999}.rs_borderS{border-bottom:1px solid #999}" //$NON-NLS-1$
			+ ".rs_borderNE,.rs_borderNES,.rs_borderNESW,.rs_borderNEW{border-right:1px solid #999}" //$NON-NLS-1$
			+ ".rs_headerLeft{text-align:left}.rs_indent{width:12pt}" //$NON-NLS-1$
			+ ".rs_bold{font-weight:bold}.rs_negated{font-style:italic}" //$NON-NLS-1$
			+ ".rs_data{text-align:right;border:1px solid #dddddd}" //$NON-NLS-1$
			+ ".rs_nonNumeric{text-align:left}.rs_company{font-weight:bold}"; //$NON-NLS-1$

	private final HTMLDocumentImpl htmlDoc;
	private final URI exportDocURI;
	/**
	 * Keyed by object identity, so two distinct fact objects that compare equal still get separate
	 * inline elements.
	 */
	private final Map<XBRLFact, BaseIXFact> facts = new IdentityHashMap<XBRLFact, BaseIXFact>();
	private final Map<String, String> roleClassNames = new HashMap<String, String>();
	/**
	 * The counters start at zero and are pre-incremented, so the first number handed out is 1.
	 */
	private int tableNumber = 0;
	private int footnoteNumber = 0;
	private int binaryNumber = 0;

	/**
	 * @param exportDocURI the file the document is saved to
	 */
	public HTMLExportDoc(DTSContainer dts, URI exportDocURI, String title) {
		this.exportDocURI = exportDocURI;
		htmlDoc = new HTMLDocumentImpl(dts);
		// The base URI lets relative references in the document resolve against the file it is
		// saved to.
		htmlDoc.setBaseURI(exportDocURI.toString());
		htmlDoc.getElemHtml().getElemHead().getElemTitle().setText(title);
		htmlDoc.getElemHtml().getElemHead().addElem(new ElemStyle(htmlDoc, CSS));
	}

	/**
	 * Adds the block of a view at the end of the document and gives its table.
	 * 
	 * @param company the company of the view, shown above the table; may be null
	 * @param zAxisInfo the dimensions and members of the Z axis shown, or null
	 * @param subTitle the subtitle of the view, or null
	 */
	public HTMLIXBRLExportTableView addView(CompanyKey company, String zAxisInfo, String subTitle) {
		// Each view gets its own div with class rs_view, which the stylesheet spaces from the next
		// one.
		ElemDiv div = new ElemDiv(htmlDoc);
		div.addClass("rs_view"); //$NON-NLS-1$
		if (company != null) {
			ElemP p = new ElemP(htmlDoc, company.getIdentifier());
			p.addClass("rs_company"); //$NON-NLS-1$
			div.addElem(p);
		}
		HTMLIXBRLExportTableView view = new HTMLIXBRLExportTableView(this, zAxisInfo, subTitle);
		if (subTitle != null)
			view.setSubTitle(subTitle);
		view.setElemDiv(div);
		div.addElem(view);
		// Views appear in the body in the order addView is called.
		htmlDoc.getElemHtml().getElemBody().addElem(div);
		return view;
	}

	/** Writes the document to the URI of the export. */
	public void save() throws IOException {
		// The target is the base URI set in the constructor.
		htmlDoc.save();
	}

	@Override
	public HTMLDocumentImpl getHtmlDoc() {
		return htmlDoc;
	}

	@Override
	public URI getExportDocURI() {
		return exportDocURI;
	}

	@Override
	public String defineCustomClassNameForRole(String roleURI) {
		// Names are numbered by first request: the first role gets rs_role1, the next distinct
		// role rs_role2, and a role asked for again gets its earlier name.
		String name = roleClassNames.get(roleURI);
		if (name == null) {
			name = "rs_role" + (roleClassNames.size() + 1); //$NON-NLS-1$
			roleClassNames.put(roleURI, name);
		}
		return name;
	}

	@Override
	public BaseIXFact getFact(XBRLFact fact) {
		return facts.get(fact);
	}

	@Override
	public void setFact(XBRLFact fact, BaseIXFact ixFact) {
		facts.put(fact, ixFact);
	}

	@Override
	public String getNewBinaryFilename() {
		// Example: a path ending in /out/report.html gives report, so the first name is
		// report_binary1.bin; dot > 0 keeps a name starting with a dot, such as .html, whole.
		String exported = exportDocURI.getPath();
		String base = exported.substring(exported.lastIndexOf('/') + 1);
		int dot = base.lastIndexOf('.');
		if (dot > 0)
			base = base.substring(0, dot);
		return base + "_binary" + (++binaryNumber) + ".bin"; //$NON-NLS-1$ //$NON-NLS-2$
	}

	@Override
	public int getNewIdFootnoteNumber() {
		return ++footnoteNumber;
	}

	@Override
	public int getNewIdTableNumber() {
		return ++tableNumber;
	}
}
