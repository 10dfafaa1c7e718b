/*
 * Stand-in for the processing library's XML helpers (only the members this code calls): QName
 * notations, Saxon processors and builders, writing and indenting documents, and the
 * variable-value view of a formula expression.
 */
package com.elbeno.xbrl.util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.StringReader;
import java.io.StringWriter;
import java.lang.reflect.Field;
import java.net.URI;
import java.util.Collection;
import java.util.Comparator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.namespace.QName;
import javax.xml.transform.ErrorListener;
import javax.xml.transform.Source;
import javax.xml.transform.TransformerException;
import javax.xml.transform.stream.StreamSource;

import com.elbeno.xbrl.om.XMLDocumentImpl;
import com.elbeno.xbrl.om.formula.TraceVariablesBind;

import net.sf.saxon.om.StructuredQName;
import net.sf.saxon.om.TreeModel;
import net.sf.saxon.s9api.DocumentBuilder;
import net.sf.saxon.s9api.Processor;
import net.sf.saxon.s9api.SaxonApiException;
import net.sf.saxon.s9api.Serializer;
import net.sf.saxon.s9api.WhitespaceStrippingPolicy;
import net.sf.saxon.s9api.XdmAtomicValue;
import net.sf.saxon.s9api.XdmItem;
import net.sf.saxon.s9api.XdmNode;
import net.sf.saxon.s9api.XdmValue;
import net.sf.saxon.tree.linked.DocumentImpl;

public class XMLTools {

	/** Orders QNames by namespace URI, then local name (the prefix plays no part). */
	public static final Comparator<QName> QNameComparatorINSTANCE = new Comparator<QName>() {
		@Override
		public int compare(QName a, QName b) {
			int c = a.getNamespaceURI().compareTo(b.getNamespaceURI());
			return c != 0 ? c : a.getLocalPart().compareTo(b.getLocalPart());
		}
	};

	private XMLTools() {
	}

	/** Marks a place where there is deliberately nothing to do. */
	public static void noop() {
		// nothing to do
	}

	/** Marks an exception that is deliberately ignored. */
	public static void noopExceptionIgnored(Exception e) {
		// nothing to do
	}

	/** Marks a throwable that is deliberately ignored. */
	public static void noopThrowableIgnored(Throwable t) {
		// nothing to do
	}

	/** Clark notation without prefix: "{namespace}local", or "local" when there is no namespace. */
	public static String jClarkNoPrefix(QName q) {
		return clark(q.getNamespaceURI(), q.getLocalPart());
	}

	public static String jClarkNoPrefix(StructuredQName q) {
		return clark(q.getURI(), q.getLocalPart());
	}

	public static String jClarkNoPrefix(net.sf.saxon.s9api.QName q) {
		return clark(q.getNamespaceURI(), q.getLocalName());
	}

	private static String clark(String ns, String local) {
		return ns == null || ns.isEmpty() ? local : "{" + ns + "}" + local;
	}

	/**
	 * The QName of a Clark-notation name: "{namespace}local", "{namespace}prefix:local" or a plain
	 * "local".
	 */
	public static QName qnameFromJClark(String name) {
		String ns = "";
		String rest = name;
		if (name.startsWith("{")) {
			int end = name.indexOf('}');
			ns = name.substring(1, end);
			rest = name.substring(end + 1);
		}
		int colon = rest.indexOf(':');
		if (colon > 0) {
			return new QName(ns, rest.substring(colon + 1), rest.substring(0, colon));
		}
		return new QName(ns, rest);
	}

	public static QName javaxQName(QName q) {
		return q;
	}

	public static QName javaxQName(net.sf.saxon.s9api.QName q) {
		return new QName(q.getNamespaceURI(), q.getLocalName(), q.getPrefix());
	}

	public static QName javaxQName(StructuredQName q) {
		return new QName(q.getURI(), q.getLocalPart(), q.getPrefix());
	}

	/** "prefix:local", or the local name when there is no prefix. */
	public static String qnameToString(QName q) {
		return q.getPrefix() == null || q.getPrefix().isEmpty() ? q.getLocalPart() : q.getPrefix() + ":" + q.getLocalPart();
	}

	/** "prefix:local"; without a prefix "{namespace}local", or the local name when there is no namespace either. */
	public static String qnameToString2(QName q) {
		if (q.getPrefix() != null && !q.getPrefix().isEmpty()) {
			return q.getPrefix() + ":" + q.getLocalPart();
		}
		return jClarkNoPrefix(q);
	}

	/** The name as shown to the user: "prefix:local", or the local name when there is no prefix. */
	public static String qnameToString3(QName q) {
		return qnameToString(q);
	}

	/** The names ({@link #qnameToString(QName)}) separated by ", ". */
	public static String qnamesToString(Collection<QName> names) {
		StringBuilder sb = new StringBuilder();
		for (QName q : names) {
			if (sb.length() > 0) {
				sb.append(", ");
			}
			sb.append(qnameToString(q));
		}
		return sb.toString();
	}

	/** A new Saxon processor (Saxon-HE here, whatever the flag asks). */
	public static Processor newProcessor(boolean licensedEdition) {
		return new Processor(licensedEdition);
	}

	/**
	 * A document builder of the processor making the given tree model. A base URI may be given for
	 * documents read from streams; null keeps each document's own location.
	 */
	public static DocumentBuilder newDocumentBuilder(Processor processor, TreeModel treeModel, URI baseURI) {
		DocumentBuilder db = processor.newDocumentBuilder();
		db.setTreeModel(treeModel);
		if (baseURI != null) {
			db.setBaseURI(baseURI);
		}
		return db;
	}

	/** Drops the line numbers a linked-tree document keeps for its nodes, to free their memory. */
	public static void removeLineNumbering(DocumentImpl document) {
		try {
			Field f = DocumentImpl.class.getDeclaredField("lineNumberMap");
			f.setAccessible(true);
			f.set(document, null);
		} catch (ReflectiveOperationException | RuntimeException e) {
			noopExceptionIgnored(e);
		}
	}

	/**
	 * The XML text indented: whitespace between elements is replaced by new lines and indentation.
	 * Text that is not well-formed XML is returned as it is.
	 */
	public static String indentXML(String xml) {
		if (xml == null) {
			return null;
		}
		try {
			Processor p = new Processor(false);
			p.getUnderlyingConfiguration().setErrorListener(SILENT);
			StringWriter sw = new StringWriter();
			Serializer s = p.newSerializer(sw);
			s.setOutputProperty(Serializer.Property.OMIT_XML_DECLARATION, xml.trim().startsWith("<?xml") ? "no" : "yes");
			serialize(p, new StreamSource(new StringReader(xml)), s);
			return sw.toString().trim();
		} catch (SaxonApiException e) {
			return xml;
		}
	}

	/** Reports nothing: the failure itself tells that the text is not XML. */
	private static final ErrorListener SILENT = new ErrorListener() {
		@Override
		public void warning(TransformerException e) {
			// ignored
		}

		@Override
		public void error(TransformerException e) {
			// ignored
		}

		@Override
		public void fatalError(TransformerException e) {
			// ignored
		}
	};

	/** Writes the document to the file as indented UTF-8 XML (the folder must exist). */
	public static void saveDocumentFile(File file, XMLDocumentImpl document) throws IOException {
		saveSource(file, new StreamSource(new StringReader(document.toString()), file.toURI().toString()));
	}

	/** Writes the document node to the file as indented UTF-8 XML (the folder must exist). */
	public static void saveDocumentFile(File file, XdmNode document) throws IOException {
		saveSource(file, document.asSource());
	}

	private static void saveSource(File file, Source source) throws IOException {
		try (OutputStream out = new FileOutputStream(file)) {
			out.write(toIndentedBytes(source));
		}
	}

	/** The node serialized as indented UTF-8 XML. */
	static byte[] toIndentedBytes(Source source) throws IOException {
		Processor p = new Processor(false);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		Serializer s = p.newSerializer(out);
		try {
			serialize(p, source, s);
		} catch (SaxonApiException e) {
			throw new IOException(e.getMessage(), e);
		}
		return out.toByteArray();
	}

	/** Parses the source dropping whitespace-only text, then writes it indented as UTF-8 XML. */
	private static void serialize(Processor p, Source source, Serializer s) throws SaxonApiException {
		DocumentBuilder db = p.newDocumentBuilder();
		db.setWhitespaceStrippingPolicy(WhitespaceStrippingPolicy.ALL);
		XdmNode node = db.build(source);
		s.setOutputProperty(Serializer.Property.METHOD, "xml");
		s.setOutputProperty(Serializer.Property.ENCODING, "UTF-8");
		s.setOutputProperty(Serializer.Property.INDENT, "yes");
		s.serializeNode(node);
	}

	private static final Pattern VARIABLE_REFERENCE = Pattern.compile("\\$(?:([\\p{L}_][\\w.\\-]*):)?([\\p{L}_][\\w.\\-]*)");

	/**
	 * The expression with each variable reference ($name or $prefix:name) that the trace binds
	 * replaced by the value bound: numbers and booleans as they are, other text quoted, a sequence
	 * in parentheses. Returns null when there is no trace or no reference was replaced.
	 */
	public static String replaceExpressionsWithVariableValues(String expression, TraceVariablesBind variables) {
		if (expression == null || variables == null || variables.size() == 0) {
			return null;
		}
		Matcher m = VARIABLE_REFERENCE.matcher(expression);
		StringBuffer sb = new StringBuffer();
		boolean replaced = false;
		while (m.find()) {
			TraceVariablesBind.TraceVariable found = null;
			for (TraceVariablesBind.TraceVariable v : variables) {
				QName name = v.getName();
				if (name.getLocalPart().equals(m.group(2))
						&& (m.group(1) == null || m.group(1).equals(name.getPrefix()) || name.getPrefix().isEmpty())) {
					found = v;
					break;
				}
			}
			if (found == null) {
				m.appendReplacement(sb, Matcher.quoteReplacement(m.group()));
			} else {
				m.appendReplacement(sb, Matcher.quoteReplacement(valueText(found.getEvaluatedValue())));
				replaced = true;
			}
		}
		m.appendTail(sb);
		return replaced ? sb.toString() : null;
	}

	private static String valueText(XdmValue value) {
		if (value == null) {
			return "()";
		}
		StringBuilder sb = new StringBuilder();
		int n = 0;
		for (XdmItem item : value) {
			if (n++ > 0) {
				sb.append(", ");
			}
			sb.append(itemText(item));
		}
		return n == 1 ? sb.toString() : "(" + sb + ")";
	}

	private static String itemText(XdmItem item) {
		String s = item.getStringValue();
		if (item instanceof XdmAtomicValue) {
			String type = ((XdmAtomicValue) item).getPrimitiveTypeName().getLocalName();
			if (type.equals("decimal") || type.equals("double") || type.equals("float")) {
				return s;
			}
			if (type.equals("boolean")) {
				return s + "()";
			}
			return quote(s);
		}
		s = s.trim();
		try {
			new java.math.BigDecimal(s);
			return s;
		} catch (NumberFormatException e) {
			return quote(s);
		}
	}

	private static String quote(String s) {
		return "'" + s.replace("'", "''") + "'";
	}
}
