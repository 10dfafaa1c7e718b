/* Stand-in for the processing library's data loader: the driver that writes fact values into a workbook. */
package com.elbeno.xbrl.dataloader;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.net.URI;
import java.nio.file.Files;
import java.util.List;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

import com.elbeno.xbrl.om.instance.XBRLFact;
import com.elbeno.xbrl.om.instance.XBRLFactItem;
import com.elbeno.xbrl.om.instance.XBRLFactNumeric;
import com.elbeno.xbrl.tools.excel.ExcelSheetPoint;
import com.elbeno.xbrl.util.workbooks.SheetPointException;

/**
 * Writes the facts of each event into a workbook: from the event's target cell downwards, one
 * value per fact (numbers as numbers); an event without target gets rows of the sheet "XBRL"
 * (event, concept, context, value). The configuration file, when it exists, is the workbook to
 * start from (it is read, never changed); else a new workbook is made. The output is the workbook.
 */
public class ExcelLoaderDriver implements XBRLLoaderInterface {

	static final String DEFAULT_SHEET = "XBRL";

	private URI configFile;
	private Workbook workbook;

	@Override
	public URI getConfigFile() {
		return configFile;
	}

	@Override
	public void setConfigFile(URI configFile) {
		this.configFile = configFile;
	}

	@Override
	public void start(LoaderContext context) throws LoaderException {
		if (configFile != null && "file".equals(configFile.getScheme()) && new File(configFile).isFile()) {
			try (InputStream in = Files.newInputStream(new File(configFile).toPath())) {
				workbook = WorkbookFactory.create(in);
			} catch (IOException | RuntimeException e) {
				throw new LoaderException("The workbook " + configFile + " cannot be read: " + e.getMessage(), e);
			}
		} else {
			workbook = new XSSFWorkbook();
		}
	}

	@Override
	public void load(String eventKey, String target, List<XBRLFact> facts, LoaderContext context) throws LoaderException {
		if (target == null || target.trim().isEmpty()) {
			Sheet s = workbook.getSheet(DEFAULT_SHEET);
			if (s == null)
				s = workbook.createSheet(DEFAULT_SHEET);
			for (XBRLFact f : facts) {
				Row r = s.createRow(s.getPhysicalNumberOfRows() == 0 ? 0 : s.getLastRowNum() + 1);
				r.createCell(0).setCellValue(eventKey);
				r.createCell(1).setCellValue(String.valueOf(f.getNodeName().getLocalPart()));
				r.createCell(2).setCellValue(f instanceof XBRLFactItem && ((XBRLFactItem) f).getContext() != null ? ((XBRLFactItem) f).getContext().getId() : "");
				setValue(r.createCell(3), f);
			}
			return;
		}
		try {
			ExcelSheetPoint p = new ExcelSheetPoint(target, workbook);
			if (p.getSheetName() != null && workbook.getSheet(p.getSheetName()) == null)
				workbook.createSheet(p.getSheetName());
			if (p.getSheetName() == null && workbook.getNumberOfSheets() == 0)
				workbook.createSheet(DEFAULT_SHEET);
			for (XBRLFact f : facts) {
				setValue(p.getOrCreateCell(), f);
				p.down();
			}
		} catch (SheetPointException e) {
			throw new LoaderException("The event " + eventKey + " cannot be written at " + target + ": " + e.getMessage(), e);
		}
	}

	private static void setValue(Cell c, XBRLFact f) {
		String v = f.getStringValue() == null ? "" : f.getStringValue().trim();
		if (f instanceof XBRLFactNumeric) {
			try {
				c.setCellValue(new BigDecimal(v).doubleValue());
				return;
			} catch (NumberFormatException e) {
				// written as text
			}
		}
		c.setCellValue(v);
	}

	@Override
	public Object finish(LoaderContext context) {
		Workbook w = workbook;
		workbook = null;
		return w;
	}
}
