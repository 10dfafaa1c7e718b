/*
 * Turns one worksheet into a small taxonomy. generate first reads the whole sheet through
 * readSheet into a header map and an ordered map of concepts, rejecting any bad row or parent link
 * before anything is written. It then builds three DOM documents, the schema plus label and
 * presentation linkbases, using the helpers add, loc and arc. write serialises each one with
 * output options taken from the container's properties. Last, check loads the schema into the
 * context's container, validates it and logs the findings. The builder holds only the workbook URI
 * and the sheet name; the context carries the workbook and the container from one generation to
 * the next.
 */
package com.rs.xbrl.instructions;

import com.elbeno.xbrl.om.DTSContainer;
import com.elbeno.xbrl.om.XBRLValidationReport;
import com.elbeno.xbrl.om.errors.DTSDiscoveryException;
import com.elbeno.xbrl.om.errors.XBRLInterruptedException;
import com.elbeno.xbrl.om.errors.XBRLValidationException;
import com.rs.lic.LicenseVerificationException;

import java.io.File;
import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.DataFormatter;
import org.apache.poi.ss.usermodel.FormulaEvaluator;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Generates a taxonomy from an instruction sheet of a workbook: a schema with one item per
 * concept row, its label linkbase and its presentation linkbase, then loads the schema to check
 * it. The sheet: header rows "Namespace", "Prefix", "Output folder" and optionally "Language"
 * (name in column A, value in column B), then a column row starting with "Name" (columns Name,
 * Type, Period type, Balance, Abstract, Label, Parent, Order), then one row per concept.
 * Use: setExcelURI, getGenerationContext (reads the workbook), setSheetInstructions, generate.
 * An interrupted thread (the window's Stop) ends reading and generation with an
 * XBRLInterruptedException, before any file is written.
 */
public class TaxonomyBuilder {

	/**
	 * Every message of generation and checking goes through this logger; the name is used as it
	 * stands.
	 */
	private static final Logger logger = LogManager
			.getLogger("com.elbeno.xbrl.instructions.taxonomyBuilder");

	private static final String XS = "http://www.w3.org/2001/XMLSchema";
	private static final String XBRLI = "http://www.xbrl.org/2003/instance";
	private static final String LINK = "http://www.xbrl.org/2003/linkbase";
	private static final String XLINK = "http://www.w3.org/1999/xlink";
	private static final String XMLNS = "http://www.w3.org/2000/xmlns/";
	private static final String XML = "http://www.w3.org/XML/1998/namespace";
	private static final String ROLE_LINK = "http://www.xbrl.org/2003/role/link";

	/** The storage options of the processor properties (yes/true or no/false, and an encoding). */
	private static final String INDENT = "http://www.reportingstandard.com/properties/serialization-output-indent";
	/**
	 * In write, an absent indent option means "yes", an absent omit-declaration option means "no",
	 * and an absent encoding means UTF-8.
	 */
	private static final String OMIT_DECL = "http://www.reportingstandard.com/properties/serialization-output-omit-xml-declaration";
	private static final String ENCODING = "http://www.reportingstandard.com/properties/serialization-output-encoding";

	/** The xbrli item types; a Type cell names one with or without "xbrli:" and "ItemType". */
	private static final List<String> ITEM_TYPES = Arrays.asList("decimal", "float", "double",
			"monetary", "shares", "pure", "integer", "nonPositiveInteger", "negativeInteger", "long",
			"int", "short", "byte", "nonNegativeInteger", "unsignedLong", "unsignedInt",
			"unsignedShort", "unsignedByte", "positiveInteger", "string", "boolean", "hexBinary",
			"base64Binary", "anyURI", "QName", "duration", "dateTime", "time", "date", "gYearMonth",
			"gYear", "gMonthDay", "gDay", "gMonth", "normalizedString", "token", "language", "Name",
			"NCName");

	/**
	 * The same pattern checks concept names and the prefix. It has no colon, so "my:name" is
	 * rejected as a concept name.
	 */
	private static final String NCNAME = "[\\p{L}_][\\p{L}\\p{N}._-]*";

	private URI excelURI = null;

	private String sheetInstructions = null;

	/** One concept row of the sheet. */
	private static class Concept {
		/**
		 * The 1-based row number, used in error messages and in duplicate-name reports.
		 */
		int row;
		String name;
		String type;
		String periodType;
		String balance;
		boolean isAbstract;
		String label;
		String parent;
		String order;
	}

	/** The workbook to read. */
	public void setExcelURI(URI excelURI) {
		this.excelURI = excelURI;
	}

	/** The name of the sheet that holds the instructions. */
	public void setSheetInstructions(String sheetInstructions) {
		this.sheetInstructions = sheetInstructions;
	}

	/**
	 * Reads the workbook and returns the context to generate from. The properties (processor
	 * properties: proxy, resolvers) configure the container the generated taxonomy is checked in.
	 */
	public GenerationContext getGenerationContext(Properties properties)
			throws TaxonomyBuilderException, LicenseVerificationException {
		if (excelURI == null)
			throw new TaxonomyBuilderException("No workbook given");
		GenerationContext context = new GenerationContext(excelURI,
				DTSContainer.newEmptyContainer(properties));
		context.read();
		// A Stop pressed while the workbook was being read ends the call here.
		stopIfInterrupted();
		return context;
	}

	/**
	 * Reads the instruction sheet (again when the file was saved since), writes the schema and its
	 * label and presentation linkbases into the output folder, then loads the schema and logs its
	 * findings. Nothing is written when a row can't be used.
	 */
	public void generate(GenerationContext context) throws TaxonomyBuilderException {
		if (sheetInstructions == null)
			throw new TaxonomyBuilderException("No instruction sheet chosen");
		// The workbook is read again only if its file was saved since the last read.
		context.read();
		Sheet sheet = context.wb.getSheet(sheetInstructions);
		if (sheet == null)
			throw new TaxonomyBuilderException("The workbook has no sheet " + sheetInstructions);

		Map<String, String> header = new HashMap<String, String>();
		// A LinkedHashMap keeps the sheet's row order. The schema elements and linkbase entries
		// therefore follow that order, and default orders count the concepts read so far.
		Map<String, Concept> concepts = new LinkedHashMap<String, Concept>();
		readSheet(sheet, header, concepts);

		// Header keys are the column-A texts in lower case, so "Output Folder" and "output folder"
		// both match.
		String namespace = header.get("namespace");
		String prefix = header.get("prefix");
		String folder = header.get("output folder");
		String lang = header.getOrDefault("language", "en");
		if (namespace == null || prefix == null || folder == null)
			throw new TaxonomyBuilderException("Sheet " + sheetInstructions
					+ ": the header rows Namespace, Prefix and Output folder are required");
		if (!prefix.matches(NCNAME))
			throw new TaxonomyBuilderException("Sheet " + sheetInstructions + ": the prefix '"
					+ prefix + "' is not a valid XML name");

		stopIfInterrupted();
		// A relative folder is taken from the workbook's directory, and an absolute one is used as
		// is. For example, a workbook at /w/book.xlsx with folder "out" writes to /w/out.
		File dir = new File(new File(context.excelURI).getParentFile(), folder);
		if (new File(folder).isAbsolute())
			dir = new File(folder);
		// If the folder can't be created, the failure shows up as a TaxonomyBuilderException when
		// the first file is written.
		dir.mkdirs();
		// The file names come from the prefix: prefix "abc" gives abc.xsd, abc-lab.xml and
		// abc-pre.xml, all in one folder. Their plain names therefore work as relative references
		// between the files.
		File xsd = new File(dir, prefix + ".xsd");
		File lab = new File(dir, prefix + "-lab.xml");
		File pre = new File(dir, prefix + "-pre.xml");
		Properties p = context.dts.getProperties();
		write(schema(namespace, prefix, lab.getName(), pre.getName(), concepts.values()), xsd, p);
		write(labels(prefix, xsd.getName(), lang, concepts.values()), lab, p);
		write(presentation(prefix, xsd.getName(), concepts.values()), pre, p);
		logger.info("Written {}, {} and {}", xsd, lab, pre);

		// The check runs only after all three files are written, because loading the schema
		// follows its linkbase references.
		check(context, xsd.toURI());
	}

	/** Reads the header and the concept rows; a row that can't be used throws, naming it. */
	private void readSheet(Sheet sheet, Map<String, String> header, Map<String, Concept> concepts)
			throws TaxonomyBuilderException {
		DataFormatter fmt = new DataFormatter();
		// The evaluator makes formula cells give their computed text rather than the formula.
		FormulaEvaluator ev = sheet.getWorkbook().getCreationHelper().createFormulaEvaluator();
		Map<String, Integer> columns = null;
		for (Row r : sheet) {
			List<String> cells = new ArrayList<String>();
			// getLastCellNum is one past the last cell, and -1 for a row without cells. Missing
			// cells become "", so list positions line up with the column row's indexes.
			for (int i = 0; i < r.getLastCellNum(); i++) {
				Cell c = r.getCell(i);
				cells.add(c == null ? "" : fmt.formatCellValue(c, ev).trim());
			}
			// Empty rows are skipped anywhere, even between concept rows.
			if (cells.stream().allMatch(String::isEmpty))
				continue;
			String where = "Sheet " + sheet.getSheetName() + ", row " + (r.getRowNum() + 1) + ": ";
			// Until the column row is found, every row counts as a header row.
			if (columns == null) {
				String key = cells.get(0).toLowerCase(Locale.ROOT);
				if ("name".equals(key)) {
					columns = new HashMap<String, Integer>();
					for (int i = 0; i < cells.size(); i++)
						columns.put(cells.get(i).toLowerCase(Locale.ROOT), i);
					if (!columns.containsKey("type"))
						throw new TaxonomyBuilderException(where + "the column row has no Type column");
				} else if (cells.size() > 1 && !cells.get(1).isEmpty())
					header.put(key, cells.get(1));
				continue;
			}
			Concept c = new Concept();
			c.row = r.getRowNum() + 1;
			// cell gives "" for a missing column. A sheet without a Name column therefore fails
			// the name check on its first concept row.
			c.name = cell(cells, columns, "name");
			c.type = cell(cells, columns, "type");
			c.periodType = cell(cells, columns, "period type");
			c.balance = cell(cells, columns, "balance").toLowerCase(Locale.ROOT);
			// "yes", "true", "x" or "1", in any case, makes the concept abstract; anything else,
			// empty included, does not.
			c.isAbstract = Arrays.asList("yes", "true", "x", "1")
					.contains(cell(cells, columns, "abstract").toLowerCase(Locale.ROOT));
			c.label = cell(cells, columns, "label");
			c.parent = cell(cells, columns, "parent");
			c.order = cell(cells, columns, "order");

			if (!c.name.matches(NCNAME))
				throw new TaxonomyBuilderException(where + "'" + c.name + "' is not a valid concept name");
			if (concepts.containsKey(c.name))
				throw new TaxonomyBuilderException(where + "duplicate name " + c.name
						+ " (first in row " + concepts.get(c.name).row + ")");
			// The type is reduced to its bare name and rebuilt. "xbrli:monetaryItemType",
			// "monetaryItemType" and "monetary" all become xbrli:monetaryItemType, and "Monetary"
			// is rejected because the lookup is case-sensitive.
			String t = c.type.startsWith("xbrli:") ? c.type.substring(6) : c.type;
			t = t.endsWith("ItemType") ? t.substring(0, t.length() - 8) : t;
			if (!ITEM_TYPES.contains(t))
				throw new TaxonomyBuilderException(where + "unknown type '" + c.type + "'");
			c.type = "xbrli:" + t + "ItemType";
			// An empty period type means duration. The comparison is case-sensitive, so "Instant"
			// is rejected.
			if (c.periodType.isEmpty())
				c.periodType = "duration";
			if (!c.periodType.equals("duration") && !c.periodType.equals("instant"))
				throw new TaxonomyBuilderException(where + "unknown period type '" + c.periodType
						+ "' (instant or duration)");
			if (!c.balance.isEmpty() && !c.balance.equals("debit") && !c.balance.equals("credit"))
				throw new TaxonomyBuilderException(where + "unknown balance '" + c.balance
						+ "' (debit or credit)");
			// A balance is accepted only on a concept whose type is monetary.
			if (!c.balance.isEmpty() && !t.equals("monetary"))
				throw new TaxonomyBuilderException(where + "a balance needs the monetary type");
			// A missing order becomes the concept's position among those read so far; the third
			// concept gets "3".
			if (c.order.isEmpty())
				c.order = String.valueOf(concepts.size() + 1);
			try {
				// The order is only checked here; the text itself is written as the arc's order
				// attribute, so "2.5" stays "2.5".
				Double.parseDouble(c.order);
			} catch (NumberFormatException e) {
				throw new TaxonomyBuilderException(where + "the order '" + c.order + "' is not a number");
			}
			concepts.put(c.name, c);
		}
		if (concepts.isEmpty())
			throw new TaxonomyBuilderException("Sheet " + sheet.getSheetName()
					+ ": no concept rows (they follow a column row starting with Name)");
		// Parents are checked only after all rows are read, so a parent may appear below its
		// children.
		for (Concept c : concepts.values()) {
			String where = "Sheet " + sheet.getSheetName() + ", row " + c.row + ": ";
			if (!c.parent.isEmpty() && !concepts.containsKey(c.parent))
				throw new TaxonomyBuilderException(where + "the parent " + c.parent
						+ " is not a concept of the sheet");
			// following the parents from a concept must end at a root
			Concept p = c;
			// From A with parent B and B with parent A, the walk reaches A again on its second
			// step and throws. A loop that does not pass through c, such as c to B to D to B, is
			// caught when the step count exceeds the number of concepts.
			for (int i = 0; p != null && !p.parent.isEmpty(); i++) {
				p = concepts.get(p.parent);
				if (p == c || i > concepts.size())
					throw new TaxonomyBuilderException(where + "the parents of " + c.name + " form a cycle");
			}
		}
	}

	private static void stopIfInterrupted() {
		// isInterrupted leaves the flag set. The unchecked XBRLInterruptedException passes through
		// callers that do not declare it.
		if (Thread.currentThread().isInterrupted())
			throw new XBRLInterruptedException("Generation stopped");
	}

	private static String cell(List<String> cells, Map<String, Integer> columns, String column) {
		Integer i = columns.get(column);
		// A missing column, or a row shorter than the column's index, gives "".
		return i == null || i >= cells.size() ? "" : cells.get(i);
	}

	private Document schema(String namespace, String prefix, String lab, String pre,
			Iterable<Concept> concepts) throws TaxonomyBuilderException {
		Document d = newDocument();
		Element root = add(d, XS, "xs:schema");
		// Type values such as xbrli:monetaryItemType are QNames inside attribute text, so their
		// prefixes are declared here explicitly, the concepts' own prefix included.
		root.setAttributeNS(XMLNS, "xmlns:xbrli", XBRLI);
		root.setAttributeNS(XMLNS, "xmlns:link", LINK);
		root.setAttributeNS(XMLNS, "xmlns:xlink", XLINK);
		root.setAttributeNS(XMLNS, "xmlns:" + prefix, namespace);
		root.setAttribute("targetNamespace", namespace);
		root.setAttribute("elementFormDefault", "qualified");
		Element appinfo = add(add(root, XS, "xs:annotation"), XS, "xs:appinfo");
		linkbaseRef(appinfo, lab, "http://www.xbrl.org/2003/role/labelLinkbaseRef");
		linkbaseRef(appinfo, pre, "http://www.xbrl.org/2003/role/presentationLinkbaseRef");
		Element imp = add(root, XS, "xs:import");
		imp.setAttribute("namespace", XBRLI);
		imp.setAttribute("schemaLocation", "http://www.xbrl.org/2003/xbrl-instance-2003-12-31.xsd");
		for (Concept c : concepts) {
			Element e = add(root, XS, "xs:element");
			e.setAttribute("name", c.name);
			// The id prefix_name is the fragment that every locator in the linkbases points at.
			e.setAttribute("id", prefix + "_" + c.name);
			e.setAttribute("type", c.type);
			e.setAttribute("substitutionGroup", "xbrli:item");
			e.setAttributeNS(XBRLI, "xbrli:periodType", c.periodType);
			if (!c.balance.isEmpty())
				e.setAttributeNS(XBRLI, "xbrli:balance", c.balance);
			if (c.isAbstract)
				e.setAttribute("abstract", "true");
			// Every generated concept is nillable; the sheet has no column to change this.
			e.setAttribute("nillable", "true");
		}
		return d;
	}

	private static void linkbaseRef(Element appinfo, String href, String role) {
		Element e = add(appinfo, LINK, "link:linkbaseRef");
		e.setAttributeNS(XLINK, "xlink:type", "simple");
		e.setAttributeNS(XLINK, "xlink:href", href);
		e.setAttributeNS(XLINK, "xlink:role", role);
		e.setAttributeNS(XLINK, "xlink:arcrole", "http://www.w3.org/1999/xlink/properties/linkbase");
	}

	private Document labels(String prefix, String xsd, String lang, Iterable<Concept> concepts)
			throws TaxonomyBuilderException {
		Document d = newDocument();
		Element link = extendedLink(d, "link:labelLink");
		for (Concept c : concepts) {
			// A concept without a label gets neither a locator nor a label resource.
			if (c.label.isEmpty())
				continue;
			loc(link, prefix, xsd, c.name);
			Element l = add(link, LINK, "link:label");
			l.setAttributeNS(XLINK, "xlink:type", "resource");
			// Concept names are unique, so "label_" plus the name is unique within the link.
			l.setAttributeNS(XLINK, "xlink:label", "label_" + c.name);
			l.setAttributeNS(XLINK, "xlink:role", "http://www.xbrl.org/2003/role/label");
			l.setAttributeNS(XML, "xml:lang", lang);
			l.setTextContent(c.label);
			arc(link, "link:labelArc", "http://www.xbrl.org/2003/arcrole/concept-label",
					"loc_" + c.name, "label_" + c.name);
		}
		return d;
	}

	private Document presentation(String prefix, String xsd, Iterable<Concept> concepts)
			throws TaxonomyBuilderException {
		Document d = newDocument();
		Element link = extendedLink(d, "link:presentationLink");
		List<String> located = new ArrayList<String>();
		// Only concepts with a parent produce an arc, and a root appears only as the source of its
		// children's arcs. The located list puts each locator in once; two children of A share a
		// single locator for A.
		for (Concept c : concepts) {
			if (c.parent.isEmpty())
				continue;
			for (String n : new String[] { c.parent, c.name })
				if (!located.contains(n)) {
					loc(link, prefix, xsd, n);
					located.add(n);
				}
			arc(link, "link:presentationArc", "http://www.xbrl.org/2003/arcrole/parent-child",
					"loc_" + c.parent, "loc_" + c.name).setAttribute("order", c.order);
		}
		return d;
	}

	private Element extendedLink(Document d, String name) {
		Element root = add(d, LINK, "link:linkbase");
		// xmlns:xlink is declared on the root so every xlink attribute below it is in scope.
		root.setAttributeNS(XMLNS, "xmlns:xlink", XLINK);
		Element link = add(root, LINK, name);
		link.setAttributeNS(XLINK, "xlink:type", "extended");
		link.setAttributeNS(XLINK, "xlink:role", ROLE_LINK);
		return link;
	}

	private static void loc(Element link, String prefix, String xsd, String name) {
		Element l = add(link, LINK, "link:loc");
		l.setAttributeNS(XLINK, "xlink:type", "locator");
		l.setAttributeNS(XLINK, "xlink:href", xsd + "#" + prefix + "_" + name);
		l.setAttributeNS(XLINK, "xlink:label", "loc_" + name);
	}

	private static Element arc(Element link, String name, String arcrole, String from, String to) {
		Element a = add(link, LINK, name);
		a.setAttributeNS(XLINK, "xlink:type", "arc");
		a.setAttributeNS(XLINK, "xlink:arcrole", arcrole);
		a.setAttributeNS(XLINK, "xlink:from", from);
		a.setAttributeNS(XLINK, "xlink:to", to);
		return a;
	}

	private static Element add(Node parent, String ns, String qname) {
		// Works with both a Document and an element as the parent, so a root element is added the
		// same way as a child.
		Document d = parent instanceof Document ? (Document) parent : parent.getOwnerDocument();
		Element e = d.createElementNS(ns, qname);
		parent.appendChild(e);
		return e;
	}

	private static Document newDocument() throws TaxonomyBuilderException {
		try {
			DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
			f.setNamespaceAware(true);
			return f.newDocumentBuilder().newDocument();
		} catch (ParserConfigurationException e) {
			throw new TaxonomyBuilderException(e.getMessage(), e);
		}
	}

	/** Writes a document with the storage options of the processor properties. */
	private static void write(Document d, File f, Properties p) throws TaxonomyBuilderException {
		try {
			Transformer t = TransformerFactory.newInstance().newTransformer();
			List<String> yes = Arrays.asList("yes", "true");
			// "yes" or "true", in any case, turns an option on, and any other value turns it off.
			// For example, "TRUE" gives yes and "1" gives no.
			t.setOutputProperty(OutputKeys.INDENT,
					yes.contains(p.getProperty(INDENT, "yes").toLowerCase(Locale.ROOT)) ? "yes" : "no");
			t.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION,
					yes.contains(p.getProperty(OMIT_DECL, "no").toLowerCase(Locale.ROOT)) ? "yes" : "no");
			t.setOutputProperty(OutputKeys.ENCODING, p.getProperty(ENCODING, "UTF-8"));
			t.transform(new DOMSource(d), new StreamResult(f));
		} catch (TransformerException e) {
			throw new TaxonomyBuilderException("Cannot write " + f + ": " + e.getMessage(), e);
		}
	}

	/** Loads the generated schema (with its linkbases) and logs the findings. */
	private void check(GenerationContext context, URI schema) throws TaxonomyBuilderException {
		// The container is emptied first, so findings from an earlier generation's taxonomy do not
		// mix with this one.
		context.reset();
		try {
			context.dts.load(schema);
		} catch (DTSDiscoveryException e) {
			throw new TaxonomyBuilderException("Cannot load the generated " + schema + ": "
					+ e.getMessage(), e);
		}
		XBRLValidationReport report = context.dts.validate();
		// Each finding is logged as an error. Findings never make generate throw; only a load
		// failure does.
		for (Iterator<XBRLValidationException> it = report.getExceptions(); it.hasNext();)
			logger.error(it.next().getMessage());
		if (report.getExceptionsCount() == 0)
			logger.warn("The generated taxonomy {} loads without findings", schema);
	}
}
