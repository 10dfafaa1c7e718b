/*
 * Stand-in for the processing library's quick description of an XBRL file: its kind and the
 * schemas and linkbases it refers to.
 */
package com.elbeno.xbrl.util;

import java.util.ArrayList;

/** What {@link FastDocumentTypeIdentifier} found in a file. */
public class XBRLDocumentContentExplorer {

	/** The kinds of file told apart. */
	public enum FileType {
		INSTANCE, IXBRL, TAXONOMY, LINKBASE, NOT_XBRL
	}

	private final FileType fileType;
	private final ArrayList<String> schemas;
	private final ArrayList<String> linkbases;

	public XBRLDocumentContentExplorer(FileType fileType, ArrayList<String> schemas, ArrayList<String> linkbases) {
		this.fileType = fileType;
		this.schemas = schemas;
		this.linkbases = linkbases;
	}

	public FileType getFileType() {
		return fileType;
	}

	/** The schemas referred to (schemaRef, import, include, or the schemas of the locators), as written. */
	public ArrayList<String> getSchemas() {
		return schemas;
	}

	/** The linkbases referred to (linkbaseRef), as written. */
	public ArrayList<String> getLinkbases() {
		return linkbases;
	}
}
