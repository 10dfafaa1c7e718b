/*
 * Stand-in for the processing library's zip browsing: the folder tree of a zip file (or of one
 * folder in it), read once from the zip's entry list.
 */
package com.elbeno.xbrl.util.zip;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/** The entries under a folder of a zip, by path relative to that folder ("" is the folder itself). */
class ZipTree {

	/** One file or folder. */
	static class Node {
		boolean directory;
		long size;
		long time;
		final List<String> children = new ArrayList<String>();
	}

	final File zip;
	/** The folder inside the zip shown as root: "" or a path ending with "/". */
	final String prefix;
	/** Maps a relative path (folders end with "/") to the URI its file reports. */
	final Function<String, URI> uriOf;
	final Map<String, Node> nodes = new HashMap<String, Node>();
	final ZipEntryFile root;

	ZipTree(File zip, String prefix, Function<String, URI> uriOf) throws IOException {
		this.zip = zip;
		this.prefix = prefix;
		this.uriOf = uriOf;
		Node rootNode = new Node();
		rootNode.directory = true;
		rootNode.time = zip.lastModified();
		nodes.put("", rootNode);
		try (ZipFile zf = new ZipFile(zip)) {
			Enumeration<? extends ZipEntry> en = zf.entries();
			while (en.hasMoreElements()) {
				ZipEntry e = en.nextElement();
				String name = e.getName().replace('\\', '/');
				if (!name.startsWith(prefix) || name.length() == prefix.length()) {
					continue;
				}
				String rel = name.substring(prefix.length());
				boolean dir = rel.endsWith("/");
				if (dir) {
					rel = rel.substring(0, rel.length() - 1);
				}
				Node n = add(rel, dir);
				n.size = dir ? 0 : e.getSize();
				n.time = e.getTime();
			}
		}
		root = new ZipEntryFile(this, "");
	}

	/** The node of the path, made with its missing parent folders. */
	private Node add(String rel, boolean dir) {
		Node n = nodes.get(rel);
		if (n == null) {
			n = new Node();
			nodes.put(rel, n);
			int slash = rel.lastIndexOf('/');
			String parent = slash < 0 ? "" : rel.substring(0, slash);
			add(parent, true).children.add(rel);
		}
		n.directory |= dir;
		return n;
	}

	Node node(String rel) {
		return nodes.get(rel);
	}

	/** The file of a relative path (which need not exist). */
	ZipEntryFile file(String rel) {
		return rel.isEmpty() ? root : new ZipEntryFile(this, rel);
	}

	/** The file for a path such as getPath() gives, or null when it is not under the root. */
	ZipEntryFile fromPath(String path) {
		String rootPath = root.getPath();
		String p = path.replace(File.separatorChar, '/');
		String r = rootPath.replace(File.separatorChar, '/');
		if (p.equals(r)) {
			return root;
		}
		if (!p.startsWith(r + "/")) {
			return null;
		}
		String rel = p.substring(r.length() + 1);
		while (rel.endsWith("/")) {
			rel = rel.substring(0, rel.length() - 1);
		}
		return file(rel);
	}

	InputStream open(String rel) throws IOException {
		ZipFile zf = new ZipFile(zip);
		ZipEntry e = zf.getEntry(prefix + rel);
		if (e == null || e.isDirectory()) {
			zf.close();
			throw new IOException(zip + " has no file " + prefix + rel);
		}
		InputStream in = zf.getInputStream(e);
		return new java.io.FilterInputStream(in) {
			@Override
			public void close() throws IOException {
				try {
					super.close();
				} finally {
					zf.close();
				}
			}
		};
	}
}
