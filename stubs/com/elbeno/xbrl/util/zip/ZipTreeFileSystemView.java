/*
 * Stand-in for the processing library's zip browsing: a read-only file-system view of a zip tree
 * for JFileChooser.
 */
package com.elbeno.xbrl.util.zip;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Icon;
import javax.swing.UIManager;
import javax.swing.filechooser.FileSystemView;

/** Shows the files of a zip tree; the tree's root is the only root and the home folder. */
abstract class ZipTreeFileSystemView extends FileSystemView {

	private ZipTree tree;

	protected void setTree(ZipTree tree) {
		this.tree = tree;
	}

	private ZipEntryFile own(File f) {
		if (f instanceof ZipEntryFile) {
			return (ZipEntryFile) f;
		}
		return f == null ? null : tree.fromPath(f.getPath());
	}

	@Override
	public File getHomeDirectory() {
		return tree.root;
	}

	@Override
	public File getDefaultDirectory() {
		return tree.root;
	}

	@Override
	public File[] getRoots() {
		return new File[] { tree.root };
	}

	@Override
	public boolean isRoot(File f) {
		return tree.root.equals(f);
	}

	@Override
	public boolean isFileSystemRoot(File dir) {
		return isRoot(dir);
	}

	@Override
	public boolean isFileSystem(File f) {
		return true;
	}

	@Override
	public boolean isDrive(File dir) {
		return false;
	}

	@Override
	public boolean isFloppyDrive(File dir) {
		return false;
	}

	@Override
	public boolean isComputerNode(File dir) {
		return false;
	}

	@Override
	public boolean isHiddenFile(File f) {
		return false;
	}

	@Override
	public Boolean isTraversable(File f) {
		ZipEntryFile z = own(f);
		return Boolean.valueOf(z != null && z.isDirectory());
	}

	@Override
	public boolean isParent(File folder, File file) {
		ZipEntryFile z = own(file);
		return z != null && folder != null && folder.equals(z.getParentFile());
	}

	@Override
	public File getParentDirectory(File dir) {
		ZipEntryFile z = own(dir);
		return z == null ? null : z.getParentFile();
	}

	@Override
	public File getChild(File parent, String fileName) {
		return createFileObject(parent, fileName);
	}

	@Override
	public File createFileObject(File dir, String filename) {
		ZipEntryFile z = own(dir);
		if (z == null) {
			return new File(dir, filename);
		}
		return tree.fromPath(z.getPath() + "/" + filename);
	}

	@Override
	public File createFileObject(String path) {
		ZipEntryFile z = tree.fromPath(path);
		return z != null ? z : new File(path);
	}

	@Override
	public File[] getFiles(File dir, boolean useFileHiding) {
		ZipEntryFile z = own(dir);
		File[] files = z == null ? null : z.listFiles();
		if (files == null) {
			return new File[0];
		}
		List<File> ret = new ArrayList<File>(files.length);
		for (File f : files) {
			ret.add(f);
		}
		return ret.toArray(new File[0]);
	}

	@Override
	public String getSystemDisplayName(File f) {
		return f == null ? null : f.getName();
	}

	@Override
	public String getSystemTypeDescription(File f) {
		return null;
	}

	@Override
	public Icon getSystemIcon(File f) {
		if (f == null) {
			return null;
		}
		return UIManager.getIcon(f.isDirectory() ? "FileView.directoryIcon" : "FileView.fileIcon");
	}

	@Override
	public File createNewFolder(File containingDir) throws IOException {
		throw new IOException("Folders can't be created in a zip file");
	}
}
