/*
 * Runs the editor's command-line map mode end to end. A template and an Excel workbook are written
 * into the JUnit temporary folder, XBRLizer.main is called with them, and both the written report
 * and the printed validation summary are checked. The first test calls main in this JVM with
 * System.out captured, then runs it again with a missing workbook to check that the earlier output
 * is gone. The second test starts main in a child JVM, because bad arguments end the process, and
 * checks the exit status and the usage text.
 */
package com.rs.xbrl.taxonomy.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.io.PrintStream;
import java.lang.management.ManagementFactory;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The batch start of the taxonomy editor: XBRLizer -b map -t T.xbrlt -x data.xlsx -o out.xbrl. */
class XBRLizerBatchTest {

	@TempDir
	Path dir;

	private Path template() throws Exception {
		// The DTS is given as an absolute file URI, so the template can reach it although the
		// template is written far from the test resources.
		String dts = new File("src/test/resources/xbrl/test.xsd").toURI().toString();
		String t = "<template xmlns='urn:xbrl-mapper:template' xmlns:t='http://example.com/test'"
				+ " xmlns:iso4217='http://www.xbrl.org/2003/iso4217' scheme='http://example.com/id' company='TEST'>"
				+ "<dts href='" + dts + "'/>"
				+ "<source key='xl' class='com.elbeno.xbrl.mapper.source.ExcelDataSource'>"
				+ "<map id='rev' point='Data!B1'/><map id='cos' point='Data!B2'/><map id='gp' point='Data!B3'/></source>"
				+ "<unit id='EUR'><numerator><measure>iso4217:EUR</measure></numerator></unit>"
				+ "<context id='C2024'><entity scheme='http://example.com/id' identifier='TEST'/>"
				+ "<period start='2024-01-01' end='2024-12-31'/></context>"
				+ "<fact type='item' concept='t:Revenue' map='rev' context='C2024' unit='EUR' source='xl'/>"
				+ "<fact type='item' concept='t:CostOfSales' map='cos' context='C2024' unit='EUR' source='xl'/>"
				+ "<fact type='item' concept='t:GrossProfit' map='gp' context='C2024' unit='EUR' source='xl'/></template>";
		return Files.write(dir.resolve("T.xbrlt"), t.getBytes(StandardCharsets.UTF_8));
	}

	private Path workbook(double... values) throws Exception {
		Path p = dir.resolve("data.xlsx");
		try (XSSFWorkbook wb = new XSSFWorkbook(); OutputStream out = Files.newOutputStream(p)) {
			XSSFSheet s = wb.createSheet("Data");
			// Value i goes to row i, column index 1, which is cell B(i+1). For example,
			// workbook(500000, 300000, 150000) puts 500000 in Data!B1, which the template maps to
			// rev and so to t:Revenue.
			for (int i = 0; i < values.length; i++)
				s.createRow(i).createCell(1).setCellValue(values[i]);
			wb.write(out);
		}
		return p;
	}

	/**
	 * Returns what main printed. System.out is put back in the finally block even if main throws,
	 * so later tests print normally.
	 */
	private String main(String... args) {
		PrintStream old = System.out;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		System.setOut(new PrintStream(out, true));
		try {
			XBRLizer.main(args);
		} finally {
			System.setOut(old);
		}
		return out.toString();
	}

	@Test
	void batchMapWritesTheReportFromTheTemplateAndTheWorkbookAndPrintsTheValidation() throws Exception {
		Path out = dir.resolve("out.xbrl");
		String printed = main("-b", "map", "-t", template().toString(), "-x", workbook(500000, 300000, 150000).toString(), "-o",
				out.toString(), "-validate");
		String xbrl = Files.readString(out);
		assertTrue(xbrl.contains(">500000</t:Revenue>") && xbrl.contains(">300000</t:CostOfSales>"), xbrl);
		assertTrue(xbrl.contains("<xbrli:startDate>2024-01-01</xbrli:startDate>"), xbrl);
		// GrossProfit 150000 against 500000 - 300000: one calculation inconsistency, no error
		assertTrue(printed.contains("Errors: 0") && printed.contains("Inconsistencies: 1") && printed.contains("GrossProfit"), printed);

		// a run that fails (the workbook is missing) leaves no old output behind
		main("-b", "map", "-t", template().toString(), "-x", dir.resolve("missing.xlsx").toString(), "-o", out.toString());
		// The failed run must also delete the out.xbrl written by the first run above, not merely
		// skip writing a new one.
		assertFalse(Files.exists(out));
	}

	@Test
	void batchMapPrintsItsUsageAndEndsWithMinusOneOnBadArguments() throws Exception {
		// main exits through usage(), so it runs in a JVM of its own
		for (String[] args : new String[][] { { "-b", "map", "-t", "T.xbrlt", "-x", "data.xlsx" },
				{ "-b", "map", "-t", "T.xbrlt", "-x", "data.xlsx", "-o" } }) {
			List<String> cmd = new ArrayList<>();
			// The child gets the same java binary, JVM arguments and class path as the JVM running
			// this test.
			cmd.add(Path.of(System.getProperty("java.home"), "bin", "java").toString());
			cmd.addAll(ManagementFactory.getRuntimeMXBean().getInputArguments());
			cmd.add("-cp");
			cmd.add(System.getProperty("java.class.path"));
			cmd.add(XBRLizer.class.getName());
			cmd.addAll(List.of(args));
			// Errors are merged into the output stream, and all of it is read before waitFor, so
			// the child can't stall on a full pipe.
			Process p = new ProcessBuilder(cmd).directory(dir.toFile()).redirectErrorStream(true).start();
			String printed = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
			// An exit status of -1 shows up as 255, since process exit codes are taken modulo 256.
			assertEquals(255, p.waitFor(), printed);
			assertTrue(printed.startsWith("Usage: XBRLizer -b map -t"), printed);
		}
	}
}
