/*
 * Holds the shared state of one HTML or inline XBRL document while its views are written. The
 * views add to its XHTML document, draw new table, footnote and binary file numbers from it, and
 * record or look up the inline element of each fact.
 */
package com.rs.xbrl.common.gui.export;

import com.elbeno.xbrl.om.instance.XBRLFact;
import com.elbeno.xbrl.om.ixbrl.elements.BaseIXFact;
import com.elbeno.xbrl.om.xhtml.HTMLDocumentImpl;

import java.net.URI;

/**
 * An HTML (or inline XBRL) document being exported, as the tables of its views
 * (HTMLIXBRLExportTableView) use it: the XHTML document, the numbering of tables, footnotes and
 * binary files, and the inline elements already made for facts.
 */
public interface IHTMLIXBRLExportDoc {

	HTMLDocumentImpl getHtmlDoc();

	/** The URI of the file exported; files written with it (binary values) go next to it. */
	URI getExportDocURI();

	/** The CSS class name given to the views of a role, the same for every view of the role. */
	String defineCustomClassNameForRole(String roleURI);

	/** The inline element made for the fact, or null. */
	BaseIXFact getFact(XBRLFact fact);

	/**
	 * Records the inline element of the fact, so that a later getFact for the same fact returns
	 * it.
	 */
	void setFact(XBRLFact fact, BaseIXFact ixFact);

	/** A file name not used yet in this document for a binary value. */
	String getNewBinaryFilename();

	int getNewIdFootnoteNumber();

	int getNewIdTableNumber();
}
