/*
 * Tests the taxonomy builder end to end on spreadsheets written to a temporary folder. workbook
 * writes an .xlsx whose "DTS" sheet holds namespace, prefix and output-folder rows, a blank row,
 * the column header and the given concept rows; read turns that file into a GenerationContext, and
 * generate runs a fresh builder on the context, resetting it before and after. The tests load the
 * generated schema and check it, and cover the messages for rows the builder cannot use,
 * regeneration after the workbook is saved, interruption, and the serialization properties.
 */
package com.rs.xbrl.instructions;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.elbeno.xbrl.om.DTSContainer;
import com.elbeno.xbrl.om.XMLFragment;
import com.elbeno.xbrl.om.errors.XBRLInterruptedException;
import com.elbeno.xbrl.om.exLinks.XBRLRelationship;
import com.elbeno.xbrl.om.taxonomy.XBRLItem;
import com.elbeno.xbrl.om.taxonomy.XMLElementDefinition;
import com.elbeno.xbrl.uitools.JLogPanel;
import com.elbeno.xbrl.util.LogUtils;
import com.rs.xbrl.testing.GuiTestSupport;

import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.FileTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

import javax.swing.JTextPane;
import javax.xml.namespace.QName;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class TaxonomyBuilderTest {

	private static final String NS = "http://example.com/gen";

	/**
	 * Each concept row gives its cells in this order; the header sits at sheet index 4, so the
	 * first concept row is index 5, shown as row 6 in the builder's messages.
	 */
	private static final String[] COLUMNS = { "Name", "Type", "Period type", "Balance", "Abstract",
			"Label", "Parent", "Order" };

	@TempDir
	Path dir;

	/** A workbook with a sheet "Data" and the instruction sheet "DTS": header, columns, rows. */
	private Path workbook(String[]... rows) throws Exception {
		// Always the same file name, so a later call overwrites the workbook in place, which the
		// save test relies on.
		Path file = dir.resolve("instructions.xlsx");
		try (Workbook wb = new XSSFWorkbook(); OutputStream out = Files.newOutputStream(file)) {
			wb.createSheet("Data");
			Sheet s = wb.createSheet("DTS");
			List<String[]> all = new ArrayList<String[]>(Arrays.asList(new String[][] {
					{ "Namespace", NS }, { "Prefix", "g" }, { "Output folder", "out" }, {}, COLUMNS }));
			all.addAll(Arrays.asList(rows));
			for (int i = 0; i < all.size(); i++) {
				Row r = s.createRow(i);
				for (int j = 0; j < all.get(i).length; j++)
					r.createCell(j).setCellValue(all.get(i)[j]);
			}
			wb.write(out);
		}
		return file;
	}

	/** Reads the workbook as the builder window's ClsReadExcel does; the window keeps the context. */
	private GenerationContext read(Path file, Properties processorProperties) throws Exception {
		TaxonomyBuilder txb = new TaxonomyBuilder();
		txb.setExcelURI(file.toUri());
		GenerationContext gContext = txb.getGenerationContext(processorProperties);
		// "Data" is created first, so finding "DTS" at index 1 shows the context holds the
		// workbook with its sheet order kept.
		assertEquals("DTS", gContext.wb.getSheetName(1));
		return gContext;
	}

	/** Generates as ClsBuilderThread does: a new builder on the kept context. */
	private void generate(GenerationContext gContext) throws Exception {
		TaxonomyBuilder txb = new TaxonomyBuilder();
		txb.setExcelURI(gContext.excelURI);
		txb.setSheetInstructions("DTS");
		// The context is reset on both sides of generate, so a context kept across several
		// generations starts and ends each run reset.
		gContext.reset();
		txb.generate(gContext);
		gContext.reset();
	}

	@Test
	void generatesASchemaWithLabelsAndPresentation() throws Exception {
		// the window's log panel, joined to the builder's logger as its getLog does
		JLogPanel log = new JLogPanel();
		log.setLevel(Level.ALL);
		Logger logger = LogManager.getLogger("com.elbeno.xbrl.instructions.taxonomyBuilder");
		LogUtils.setLevel(logger, Level.ALL);
		// The panel receives every level from the builder's logger; the finally block detaches it
		// so later tests do not write into it.
		LogUtils.addAppender(logger, log.getLogHandler());
		try {
			// Types are given both in short form ("string", "monetary") and qualified
			// ("xbrli:monetaryItemType"); the empty Parent and Order cells leave a concept without
			// a parent.
			generate(read(workbook(
					new String[] { "IncomeAbstract", "string", "", "", "yes", "Income", "", "" },
					new String[] { "Revenue", "monetary", "duration", "credit", "", "Sales", "IncomeAbstract", "2" },
					new String[] { "Assets", "xbrli:monetaryItemType", "instant", "debit", "", "Assets", "", "" }),
					new Properties()));
		} finally {
			LogUtils.removeAppender(logger, log.getLogHandler());
		}
		String shown = GuiTestSupport.find(log, JTextPane.class).get(0).getText();
		assertTrue(shown.contains("g.xsd loads without findings"), shown);

		// A fresh container loads the generated schema on its own, so the check does not depend on
		// the builder's in-memory state.
		DTSContainer dts = DTSContainer.newEmptyContainer(new Properties());
		dts.load(dir.resolve("out/g.xsd").toUri());
		assertEquals(0, dts.validate().getExceptionsCount());
		List<String> names = new ArrayList<String>();
		for (XMLElementDefinition d : dts.getConcepts())
			names.add(d.getName());
		// Concepts come back in the sheet's row order.
		assertEquals(Arrays.asList("IncomeAbstract", "Revenue", "Assets"), names);

		XMLElementDefinition revenue = dts.getConcept(new QName(NS, "Revenue"));
		assertEquals(XBRLItem.BalanceType.CREDIT, ((XBRLItem) revenue).getBalance());
		assertEquals("Sales", dts.getLabel(revenue, null, "en"));
		// The false flag selects parent-child arcs that arrive at Revenue, so getFrom is the
		// parent; the Order cell "2" becomes 2.0.
		List<XBRLRelationship> parents = dts.findRelationships(revenue, false,
				dts.getStaticArcroleTypeByURI(DTSContainer.ARCROLE_PARENT_CHILD), null);
		assertEquals(1, parents.size());
		XMLFragment parent = parents.get(0).getFrom();
		assertEquals("IncomeAbstract", ((XMLElementDefinition) parent).getName());
		assertEquals(2.0, parents.get(0).getOrder());
	}

	@Test
	void aRowItCannotUseStopsGenerationNamingTheRow() throws Exception {
		String[] root = { "Root", "string", "", "", "yes", "Root", "", "" };
		// Each case starts with the same root row, so the row under test is sheet row 7 (the last
		// case's second row is row 8), matching expected by index.
		String[][][] cases = {
				{ root, { "Revenue", "money", "duration", "", "", "", "Root", "" } },
				{ root, { "Root", "monetary", "duration", "", "", "", "", "" } },
				{ root, { "Revenue", "monetary", "duration", "", "", "", "Nowhere", "" } },
				{ root, { "City", "string", "duration", "debit", "", "", "Root", "" } },
				{ root, { "A", "string", "", "", "", "", "B", "" }, { "B", "string", "", "", "", "", "A", "" } },
				{ root, { "A", "string", "", "", "", "", "B", "" }, { "B", "string", "", "", "", "", "Nowhere", "" } } };
		String[] expected = { "row 7: unknown type 'money'", "row 7: duplicate name Root",
				"row 7: the parent Nowhere", "row 7: a balance needs the monetary type",
				"row 7: the parents of A form a cycle", "row 8: the parent Nowhere" };
		for (int i = 0; i < cases.length; i++) {
			Path file = workbook(cases[i]);
			TaxonomyBuilderException e = assertThrows(TaxonomyBuilderException.class,
					() -> generate(read(file, new Properties())));
			assertTrue(e.getMessage().contains(expected[i]), e.getMessage());
		}
		// No failing case created the output folder, so each error stopped generation before any
		// file was written.
		assertTrue(Files.notExists(dir.resolve("out")));
	}

	/** Auto-generate on save: the next generation on the kept context reads the saved workbook. */
	@Test
	void aGenerationAfterASaveReadsTheWorkbookAgain() throws Exception {
		String[] root = { "Root", "string", "", "", "yes", "Root", "", "" };
		GenerationContext gContext = read(workbook(root), new Properties());
		generate(gContext);
		Path file = workbook(root, new String[] { "Profit", "monetary", "", "credit", "", "", "Root", "" });
		// Pushing the modification time two seconds ahead keeps the saved workbook newer than the
		// one read, even when both writes fall in the same second.
		Files.setLastModifiedTime(file, FileTime.fromMillis(System.currentTimeMillis() + 2000));
		generate(gContext);
		assertTrue(new String(Files.readAllBytes(dir.resolve("out/g.xsd")), "UTF-8").contains("name=\"Profit\""));
	}

	/** Stop interrupts the worker thread: the generation ends before it writes a file. */
	@Test
	void anInterruptedGenerationWritesNothing() throws Exception {
		GenerationContext gContext = read(workbook(new String[] { "Root", "string", "", "", "yes", "", "", "" }),
				new Properties());
		// generate runs on this thread, so the raised interrupt flag is what the builder sees.
		Thread.currentThread().interrupt();
		try {
			assertThrows(XBRLInterruptedException.class, () -> generate(gContext));
		} finally {
			// Clears the flag whatever the assertion does, so it cannot leak into later tests.
			Thread.interrupted();
		}
		assertTrue(Files.notExists(dir.resolve("out")));
	}

	/** The storage options, under the keys and with the values DtsStorageOptionsAction sets. */
	@Test
	void theFilesFollowTheStorageOptions() throws Exception {
		Properties p = new Properties();
		// With indenting off, no newlines appear; with the XML declaration omitted, the file
		// starts at the root element; the UTF-16 encoding is why the file is decoded as UTF-16 and
		// why the non-ASCII label must come through intact.
		p.setProperty("http://www.reportingstandard.com/properties/serialization-output-indent", "no");
		p.setProperty("http://www.reportingstandard.com/properties/serialization-output-omit-xml-declaration", "yes");
		p.setProperty("http://www.reportingstandard.com/properties/serialization-output-encoding", "UTF-16");
		generate(read(workbook(new String[] { "Sales", "monetary", "", "credit", "", "Ventas a\u00f1o", "", "" }), p));
		String lab = new String(Files.readAllBytes(dir.resolve("out/g-lab.xml")), "UTF-16");
		assertTrue(lab.startsWith("<link:linkbase") && !lab.contains("\n") && lab.contains(">Ventas a\u00f1o<"), lab);
	}
}
