/*
 * Stand-in for the processing library's zip browsing: the view of a zip catalog entry, whose
 * files are known by the entry's official URI.
 */
package com.elbeno.xbrl.util.zip;

import java.io.File;
import java.io.IOException;
import java.net.URI;

import com.elbeno.xbrl.util.URITools;

/**
 * The files of a zip under one of its folders. A file's toURI() is the official path resolved
 * with the file's path below that folder, so the catalog maps it back into the zip.
 */
public class ZipFileSystemView extends ZipTreeFileSystemView {

	/**
	 * @param zipFile the zip
	 * @param officialPath the URI the folder stands for
	 * @param localZipPath the folder inside the zip ("" or null for the whole zip)
	 */
	public ZipFileSystemView(File zipFile, URI officialPath, String localZipPath) throws IOException {
		String prefix = localZipPath == null ? "" : localZipPath.replace('\\', '/');
		while (prefix.startsWith("/")) {
			prefix = prefix.substring(1);
		}
		if (!prefix.isEmpty() && !prefix.endsWith("/")) {
			prefix += "/";
		}
		URI base = officialPath.toString().endsWith("/") || officialPath.toString().isEmpty() ? officialPath
				: URI.create(officialPath + "/");
		setTree(new ZipTree(zipFile, prefix, rel -> rel.isEmpty() ? base : base.resolve(URITools.encodeUri(rel))));
	}
}
