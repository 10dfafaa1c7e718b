package com.rs.xbrl.instructions;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.elbeno.xbrl.om.DTSContainer;
import com.elbeno.xbrl.om.XMLFragment;
import com.elbeno.xbrl.om.exLinks.XBRLRelationship;
import com.elbeno.xbrl.om.taxonomy.XBRLItem;
import com.elbeno.xbrl.om.taxonomy.XMLElementDefinition;

import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

import javax.xml.namespace.QName;

import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class TaxonomyBuilderTest {

	private static final String NS = "http://example.com/gen";

	private static final String[] COLUMNS = { "Name", "Type", "Period type", "Balance", "Abstract",
			"Label", "Parent", "Order" };

	@TempDir
	Path dir;

	/** A workbook with a sheet "Data" and the instruction sheet "DTS": header, columns, rows. */
	private Path workbook(String[]... rows) throws Exception {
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

	/** Reads and generates as the builder window does (ClsReadExcel, then ClsBuilderThread). */
	private void generate(Path file) throws Exception {
		TaxonomyBuilder txb = new TaxonomyBuilder();
		txb.setExcelURI(file.toUri());
		GenerationContext gContext = txb.getGenerationContext(new Properties());
		assertEquals("DTS", gContext.wb.getSheetName(1));
		txb.setSheetInstructions("DTS");
		gContext.reset();
		txb.generate(gContext);
		gContext.reset();
	}

	@Test
	void generatesASchemaWithLabelsAndPresentation() throws Exception {
		generate(workbook(
				new String[] { "IncomeAbstract", "string", "", "", "yes", "Income", "", "" },
				new String[] { "Revenue", "monetary", "duration", "credit", "", "Sales", "IncomeAbstract", "2" },
				new String[] { "Assets", "xbrli:monetaryItemType", "instant", "debit", "", "Assets", "", "" }));

		DTSContainer dts = DTSContainer.newEmptyContainer(new Properties());
		dts.load(dir.resolve("out/g.xsd").toUri());
		assertEquals(0, dts.validate().getExceptionsCount());
		List<String> names = new ArrayList<String>();
		for (XMLElementDefinition d : dts.getConcepts())
			names.add(d.getName());
		assertEquals(Arrays.asList("IncomeAbstract", "Revenue", "Assets"), names);

		XMLElementDefinition revenue = dts.getConcept(new QName(NS, "Revenue"));
		assertEquals(XBRLItem.BalanceType.CREDIT, ((XBRLItem) revenue).getBalance());
		assertEquals("Sales", dts.getLabel(revenue, null, "en"));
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
		String[][][] cases = {
				{ root, { "Revenue", "money", "duration", "", "", "", "Root", "" } },
				{ root, { "Root", "monetary", "duration", "", "", "", "", "" } },
				{ root, { "Revenue", "monetary", "duration", "", "", "", "Nowhere", "" } } };
		String[] expected = { "row 7: unknown type 'money'", "row 7: duplicate name Root",
				"row 7: the parent Nowhere" };
		for (int i = 0; i < cases.length; i++) {
			Path file = workbook(cases[i]);
			TaxonomyBuilderException e = assertThrows(TaxonomyBuilderException.class,
					() -> generate(file));
			assertTrue(e.getMessage().contains(expected[i]), e.getMessage());
		}
		assertTrue(Files.notExists(dir.resolve("out")));
	}
}
