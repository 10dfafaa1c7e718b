/*
 * Builds the on-disk fixtures that the catalog and wizard tests load. Files of the test taxonomy
 * in the /xbrl/ classpath folder are packed into a taxonomy package zip, copied beside a wizard
 * module file, or put into a remote catalog folder whose location is written to the settings
 * folder. settings() reads user.home on every call, so a test that points user.home at a temporary
 * folder first gets all of these files there. clickRow serves the trees the dialogs show and must
 * run on the event thread.
 */
package com.elbeno.xbrl.uitools.catalog;

import java.awt.Rectangle;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;

import com.elbeno.xbrl.uitools.itmm.HasDescription;

/** Catalog data the tests write: a taxonomy package of the test taxonomy and a remote catalog index. */
public final class CatalogTestData {

	/** The official location of the test taxonomy in its package. */
	public static final String OFFICIAL = "http://example.com/taxonomy/2024/";
	/** The identifier of the package (and the id of its remote catalog entry). */
	public static final String ID = "http://example.com/taxonomy/2024";
	/** The test taxonomy: the schema and its linkbases. */
	public static final String[] FILES = { "test.xsd", "test-lab.xml", "test-pre.xml", "test-cal.xml", "test-def.xml",
			"test-ref.xml", "test-table.xml", "test-formula.xml" };

	private CatalogTestData() {
	}

	public static Path resource(String name) {
		try {
			// A missing resource gives a null URL, and a resource inside a jar gives a URI that
			// Paths.get cannot open; both end in the IllegalStateException below.
			return Paths.get(CatalogTestData.class.getResource("/xbrl/" + name).toURI());
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** The settings folder under the user home the test set. */
	public static Path settings() {
		return Paths.get(System.getProperty("user.home"), ".rs-xbrl");
	}

	/** Writes a taxonomy package of the test taxonomy (entry point "Test entry point", version 2024). */
	public static Path writePackage(Path zip) throws IOException {
		Files.createDirectories(zip.getParent());
		try (ZipOutputStream z = new ZipOutputStream(Files.newOutputStream(zip))) {
			// Everything sits under a top folder pkg/. The entry point is the official URI of
			// test.xsd, so a loader must map it through catalog.xml to reach the file.
			put(z, "pkg/META-INF/taxonomyPackage.xml", ("<tp:taxonomyPackage xmlns:tp=\"http://xbrl.org/2016/taxonomy-package\">"
					+ "<tp:identifier>" + ID + "</tp:identifier><tp:name>Test taxonomy</tp:name><tp:version>2024</tp:version>"
					+ "<tp:entryPoints><tp:entryPoint><tp:name>Test entry point</tp:name><tp:entryPointDocument href=\"" + OFFICIAL
					+ "test.xsd\"/></tp:entryPoint></tp:entryPoints></tp:taxonomyPackage>").getBytes("UTF-8"));
			// The rewritePrefix is relative to META-INF, so OFFICIAL + "test.xsd" rewrites to
			// ../taxonomy/test.xsd, that is pkg/taxonomy/test.xsd, which is where the loop below
			// puts the files.
			put(z, "pkg/META-INF/catalog.xml", ("<catalog xmlns=\"urn:oasis:names:tc:entity:xmlns:xml:catalog\"><rewriteURI uriStartString=\""
					+ OFFICIAL + "\" rewritePrefix=\"../taxonomy/\"/></catalog>").getBytes("UTF-8"));
			for (String f : FILES)
				put(z, "pkg/taxonomy/" + f, Files.readAllBytes(resource(f)));
		}
		return zip;
	}

	/** Clicks the check box of the tree row with the text, as the mouse does (call on the event thread). */
	public static void clickRow(JTree tree, String text) {
		// Only rows shown now are searched, so the row's parent must be expanded. Nodes are cast
		// to DefaultMutableTreeNode, and the first row whose description matches wins.
		for (int row = 0; row < tree.getRowCount(); row++) {
			Object node = tree.getPathForRow(row).getLastPathComponent();
			Object user = ((DefaultMutableTreeNode) node).getUserObject();
			if (user instanceof HasDescription && text.equals(((HasDescription) user).getDescription())) {
				Rectangle r = tree.getRowBounds(row);
				// Pressed, released and clicked are sent in that order with button 1, 6 pixels in
				// from the row's left edge and halfway down, where the row's check box is drawn.
				for (int id : new int[] { MouseEvent.MOUSE_PRESSED, MouseEvent.MOUSE_RELEASED, MouseEvent.MOUSE_CLICKED })
					tree.dispatchEvent(new MouseEvent(tree, id, System.currentTimeMillis(), InputEvent.BUTTON1_DOWN_MASK, r.x + 6,
							r.y + r.height / 2, 1, false, MouseEvent.BUTTON1));
				return;
			}
		}
		// A missing row fails the test instead of silently clicking nothing.
		throw new AssertionError("no row " + text);
	}

	private static void put(ZipOutputStream z, String name, byte[] content) throws IOException {
		z.putNextEntry(new ZipEntry(name));
		z.write(content);
		z.closeEntry();
	}

	/**
	 * Writes a wizard (wizard.itmm) for the test taxonomy at http://example.com/wiz/2024-01-01/ into a
	 * folder, with the taxonomy under 2024-01-01/. The schema is a required module; the statements
	 * module (pre, cal, def) requires the labels (lab), prohibits the references (ref) and allows
	 * only one of cal and def.
	 */
	public static Path writeWizard(Path folder) throws IOException {
		Files.createDirectories(folder.resolve("2024-01-01"));
		for (String f : FILES)
			Files.copy(resource(f), folder.resolve("2024-01-01").resolve(f));
		Files.writeString(folder.resolve("wizard.itmm"), "<configuration xmlns=\"http://www.iasb.org/xbrl/itmm/2.0\">"
				+ "<taxonomyBaseURI>http://example.com/wiz</taxonomyBaseURI><taxonomy issueDate=\"2024-01-01\">"
				+ "<module ID=\"core\" status=\"required\" description=\"Core\"><subModule ID=\"schema\" status=\"required\" description=\"Schema\"><coreSchema fileName=\"test.xsd\"/></subModule></module>"
				+ "<module ID=\"statements\" status=\"selectable\" description=\"Statements\">"
				+ "<subModule ID=\"pre\" status=\"selectable\" description=\"Presentation\"><presentationLinkbase fileName=\"test-pre.xml\"/></subModule>"
				+ "<subModule ID=\"cal\" status=\"selectable\" description=\"Calculation\"><calculationLinkbase fileName=\"test-cal.xml\"/></subModule>"
				+ "<subModule ID=\"def\" status=\"selectable\" description=\"Definition\"><definitionLinkbase fileName=\"test-def.xml\"/></subModule>"
				+ "<moduleDependencies><requires requiredModuleID=\"lab\"/><prohibitsUseOf prohibitedModuleID=\"ref\"/>"
				+ "<choice minSelectedModules=\"0\" selectableModules=\"1\"><moduleRef refModuleID=\"cal\"/><moduleRef refModuleID=\"def\"/></choice></moduleDependencies></module>"
				+ "<module ID=\"labels\" status=\"selectable\" description=\"Labels\"><subModule ID=\"lab\" status=\"selectable\" description=\"English labels\"><labelLinkbase fileName=\"test-lab.xml\"/></subModule></module>"
				+ "<module ID=\"references\" status=\"selectable\" description=\"References\"><subModule ID=\"ref\" status=\"selectable\" description=\"References\"><referenceLinkbase fileName=\"test-ref.xml\"/></subModule></module>"
				+ "</taxonomy></configuration>");
		return folder;
	}

	/**
	 * Writes a remote catalog in a folder (its index and the package of the test taxonomy) and
	 * names it in the settings.
	 */
	public static Path writeRemoteCatalog(Path folder) throws IOException {
		writePackage(folder.resolve("test-package.zip"));
		// remoteZipFile is relative, so test-package.zip is found beside this index in the folder
		// the settings name.
		Files.writeString(folder.resolve("RSRemoteCatalog.xml"), "<catalog><entry id=\"" + ID
				+ "\" name=\"Test taxonomy\" remoteZipFile=\"test-package.zip\" uriStartString=\"" + OFFICIAL
				+ "\" version=\"2024\" format=\"xbrltc\"/></catalog>");
		// The settings folder may not exist yet under a fresh user.home.
		Files.createDirectories(settings());
		try (OutputStream out = Files.newOutputStream(settings().resolve("RSRemoteCatalog.properties"))) {
			// Backslashes become forward slashes, so a folder C:\t\remote is written as
			// catalogURL=C:/t/remote.
			out.write(("catalogURL=" + folder.toString().replace("\\", "/") + "\n").getBytes("UTF-8"));
		}
		return folder;
	}
}
