/*
 * Stand-in for the processing library's file-chooser view and the file filters for XBRL
 * documents.
 */
package com.elbeno.xbrl.util;

import java.io.File;
import java.io.FilenameFilter;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import javax.swing.filechooser.FileFilter;
import javax.swing.filechooser.FileView;

/** A file view for XBRL files; subclasses give the icons. Also holds the filters by document kind. */
public abstract class XBRLFileViewClass extends FileView {

	/** Accepts folders and the files with one of the extensions. */
	private static class ExtensionFilter extends FileFilter {
		private final String description;
		private final Set<String> extensions;

		ExtensionFilter(String description, String... extensions) {
			this.extensions = new HashSet<String>(Arrays.asList(extensions));
			StringBuilder sb = new StringBuilder(description).append(" (");
			for (int i = 0; i < extensions.length; i++) {
				sb.append(i == 0 ? "*." : ", *.").append(extensions[i]);
			}
			this.description = sb.append(')').toString();
		}

		@Override
		public boolean accept(File f) {
			return f.isDirectory() || extensions.contains(extension(f));
		}

		@Override
		public String getDescription() {
			return description;
		}
	}

	/** Every kind of XBRL document: taxonomies, linkbases, reports and inline reports. */
	public static final FileFilter XBRLGENERICDOCUMENTFILEFILTER = new ExtensionFilter("XBRL documents", "xsd", "xml",
			"xbrl", "htm", "html", "xhtml");
	/** Taxonomy documents and reports: schemas, linkbases and instances. */
	public static final FileFilter XBRLDOCUMENTFILEFILTER = new ExtensionFilter("XBRL taxonomies and instances", "xsd",
			"xml", "xbrl");
	/** Reports: instances and inline XBRL. */
	public static final FileFilter XBRLREPORTSFILEFILTER = new ExtensionFilter("XBRL reports", "xbrl", "xml", "htm",
			"html", "xhtml");
	public static final FileFilter XBRLFILEFILTER = new ExtensionFilter("XBRL instances", "xbrl");
	public static final FileFilter XMLFILEFILTER = new ExtensionFilter("XML files", "xml");
	public static final FileFilter XSDFILEFILTER = new ExtensionFilter("XML schemas", "xsd");
	public static final FileFilter IXBRLINSTANCE = new ExtensionFilter("Inline XBRL reports", "htm", "html", "xhtml");
	public static final FileFilter ZIPFILEFILTER = new ExtensionFilter("ZIP files and taxonomy packages", "zip");

	/** The filter as an AWT file-dialog filter. */
	public static FilenameFilter FilenameFilter(FileFilter filter) {
		return (dir, name) -> filter.accept(new File(dir, name));
	}

	/** The lower-case extension of the file name, or null when it has none. */
	public String getExtension(File f) {
		return extension(f);
	}

	private static String extension(File f) {
		String name = f.getName();
		int i = name.lastIndexOf('.');
		if (i > 0 && i < name.length() - 1) {
			return name.substring(i + 1).toLowerCase();
		}
		return null;
	}
}
