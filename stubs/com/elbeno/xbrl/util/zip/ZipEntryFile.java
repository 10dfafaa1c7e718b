/*
 * Stand-in for the processing library's zip browsing: a file or folder inside a zip, seen as a
 * File by the file chooser.
 */
package com.elbeno.xbrl.util.zip;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.util.List;

/**
 * A file or folder of a zip. Its path is the zip's path followed by the entry's path; toURI()
 * gives the URI under which the document is known (its official URI where the zip has a mapping
 * for it). Nothing can be written.
 */
public class ZipEntryFile extends File {

	private static final long serialVersionUID = 1L;

	private final transient ZipTree tree;
	/** Path relative to the tree's root, without trailing slash; "" for the root. */
	private final String rel;

	ZipEntryFile(ZipTree tree, String rel) {
		super(rel.isEmpty() ? tree.zip.getPath() : new File(tree.zip, rel.replace('/', File.separatorChar)).getPath());
		this.tree = tree;
		this.rel = rel;
	}

	/** Reads the file's content from the zip. */
	public InputStream openStream() throws IOException {
		return tree.open(rel);
	}

	@Override
	public boolean exists() {
		return tree.node(rel) != null;
	}

	@Override
	public boolean isDirectory() {
		ZipTree.Node n = tree.node(rel);
		return n != null && n.directory;
	}

	@Override
	public boolean isFile() {
		ZipTree.Node n = tree.node(rel);
		return n != null && !n.directory;
	}

	@Override
	public long length() {
		ZipTree.Node n = tree.node(rel);
		return n == null ? 0L : Math.max(0L, n.size);
	}

	@Override
	public long lastModified() {
		ZipTree.Node n = tree.node(rel);
		return n == null ? 0L : Math.max(0L, n.time);
	}

	@Override
	public String getName() {
		return rel.isEmpty() ? tree.zip.getName() : rel.substring(rel.lastIndexOf('/') + 1);
	}

	@Override
	public String getParent() {
		File p = getParentFile();
		return p == null ? null : p.getPath();
	}

	@Override
	public File getParentFile() {
		if (rel.isEmpty()) {
			return null;
		}
		int slash = rel.lastIndexOf('/');
		return tree.file(slash < 0 ? "" : rel.substring(0, slash));
	}

	@Override
	public File[] listFiles() {
		ZipTree.Node n = tree.node(rel);
		if (n == null || !n.directory) {
			return null;
		}
		List<String> children = n.children;
		File[] ret = new File[children.size()];
		for (int i = 0; i < ret.length; i++) {
			ret[i] = tree.file(children.get(i));
		}
		return ret;
	}

	@Override
	public String[] list() {
		File[] files = listFiles();
		if (files == null) {
			return null;
		}
		String[] ret = new String[files.length];
		for (int i = 0; i < ret.length; i++) {
			ret[i] = files[i].getName();
		}
		return ret;
	}

	@Override
	public URI toURI() {
		return tree.uriOf.apply(isDirectory() && !rel.isEmpty() ? rel + "/" : rel);
	}

	@Override
	public boolean isAbsolute() {
		return true;
	}

	@Override
	public File getAbsoluteFile() {
		return this;
	}

	@Override
	public String getAbsolutePath() {
		return getPath();
	}

	@Override
	public File getCanonicalFile() {
		return this;
	}

	@Override
	public String getCanonicalPath() {
		return getPath();
	}

	@Override
	public boolean canRead() {
		return exists();
	}

	@Override
	public boolean canWrite() {
		return false;
	}

	@Override
	public boolean isHidden() {
		return false;
	}

	@Override
	public boolean delete() {
		return false;
	}

	@Override
	public boolean mkdir() {
		return false;
	}

	@Override
	public boolean mkdirs() {
		return false;
	}

	@Override
	public boolean createNewFile() throws IOException {
		throw new IOException("Files in a zip can't be created: " + getPath());
	}

	@Override
	public boolean renameTo(File dest) {
		return false;
	}
}
