/*
 * Exports views as inline XBRL by reusing HTMLExporter and only changing the document it creates.
 * That document also receives the report and the inline namespace, and the two workbook methods
 * narrow their results to it.
 */
package com.rs.xbrl.common.gui.export;

import com.elbeno.xbrl.dts.ValidCombinationsFilter;
import com.elbeno.xbrl.om.instance.XBRLInstance;
import com.rs.xbrl.common.gui.InstancePaneDataProvider;
import com.rs.xbrl.common.gui.export.html.HTMLExportDoc;
import com.rs.xbrl.common.gui.export.ixbrl.IXBRLExportDoc;

import java.net.URI;

/**
 * Writes views of a report into an inline XBRL document: the HTML of {@link HTMLExporter} with
 * the facts as inline XBRL elements of the version of the namespace, so the document is itself a
 * report of the facts shown.
 */
public class IXBRLExporter extends HTMLExporter {

	/**
	 * The report and namespace are kept only so that createDocument can pass them on.
	 */
	private final XBRLInstance instance;
	private final String namespace;

	/**
	 * @param namespace the inline XBRL namespace: http://www.xbrl.org/2008/inlineXBRL (1.0) or
	 *        http://www.xbrl.org/2013/inlineXBRL (1.1)
	 */
	public IXBRLExporter(XBRLInstance instance, String namespace, URI targetFileURI, URI documentSourceURI,
			InstancePaneDataProvider ipdp, ValidCombinationsFilter vcf) {
		super(targetFileURI, documentSourceURI, ipdp, vcf);
		this.instance = instance;
		this.namespace = namespace;
	}

	/**
	 * Returns an IXBRLExportDoc built from the report, the namespace and the target URI and title
	 * that the superclass holds. The casts in getWorkbook and endWorkbook rely on this type.
	 */
	@Override
	protected HTMLExportDoc createDocument() {
		return new IXBRLExportDoc(instance, namespace, getTargetFileURI(), getTitle());
	}

	/**
	 * The cast holds as long as the workbook was made by createDocument above.
	 */
	@Override
	public IXBRLExportDoc getWorkbook() {
		return (IXBRLExportDoc) super.getWorkbook();
	}

	@Override
	public IXBRLExportDoc endWorkbook() {
		return (IXBRLExportDoc) super.endWorkbook();
	}
}
