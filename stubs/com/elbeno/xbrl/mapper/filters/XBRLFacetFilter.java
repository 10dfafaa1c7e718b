/* Stand-in for the processing library's loader filters: selects facts of an instance by their facets (concept, context, period). */
package com.elbeno.xbrl.mapper.filters;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import javax.xml.namespace.QName;

import com.elbeno.xbrl.om.DTSContainer;
import com.elbeno.xbrl.om.instance.XBRLFact;
import com.elbeno.xbrl.om.instance.XBRLFactItem;
import com.elbeno.xbrl.om.instance.XBRLPeriod;
import com.elbeno.xbrl.om.taxonomy.XMLElementDefinition;

/**
 * A filter of facts, written as an expression: terms joined by "and", each one of
 * concept-name-is(p:Name) (or a {namespace}Name), context-is(id), period-is(2024-12-31) for an
 * instant or period-is(2024-01-01/2024-12-31) for a duration. A fact passes when every term
 * holds for it.
 */
public class XBRLFacetFilter {

	private final List<String[]> terms = new ArrayList<String[]>();
	private final List<QName> concepts = new ArrayList<QName>();

	private XBRLFacetFilter() {
	}

	/**
	 * Reads an expression; prefixes are those of the concepts of the DTS.
	 * @throws ParseException the expression is not valid (the offset is where it fails)
	 */
	public static XBRLFacetFilter parse(String expression, DTSContainer dts) throws ParseException {
		Map<String, String> ns = new HashMap<String, String>();
		if (dts != null) {
			for (XMLElementDefinition d : dts.getConcepts()) {
				QName q = d.getQName();
				if (q != null && q.getPrefix() != null && !q.getPrefix().isEmpty() && !ns.containsKey(q.getPrefix()))
					ns.put(q.getPrefix(), q.getNamespaceURI());
			}
		}
		return parse(expression, ns);
	}

	/**
	 * Reads an expression with the given prefixes (prefix to namespace).
	 * @throws ParseException the expression is not valid
	 */
	public static XBRLFacetFilter parse(String expression, Map<String, String> namespaces) throws ParseException {
		if (expression == null || expression.trim().isEmpty())
			throw new ParseException("Empty filter expression", 0);
		XBRLFacetFilter f = new XBRLFacetFilter();
		String[] parts = expression.trim().split("\\s+and\\s+");
		int offset = 0;
		for (String part : parts) {
			String t = part.trim();
			int open = t.indexOf('(');
			if (open <= 0 || !t.endsWith(")"))
				throw new ParseException("\"" + t + "\" is not a term such as concept-name-is(p:Name)", offset);
			String name = t.substring(0, open).trim();
			String arg = t.substring(open + 1, t.length() - 1).trim();
			if (arg.isEmpty())
				throw new ParseException("The term " + name + " has no argument", offset + open);
			switch (name) {
			case "concept-name-is":
				f.concepts.add(concept(arg, namespaces, offset + open + 1));
				break;
			case "context-is":
				break;
			case "period-is":
				if (!arg.matches("\\d{4}-\\d{2}-\\d{2}(/\\d{4}-\\d{2}-\\d{2})?"))
					throw new ParseException("\"" + arg + "\" is not a date or start/end dates", offset + open + 1);
				break;
			default:
				throw new ParseException("Unknown filter term " + name, offset);
			}
			f.terms.add(new String[] { name, arg });
			offset += part.length() + 5;
		}
		return f;
	}

	private static QName concept(String arg, Map<String, String> namespaces, int offset) throws ParseException {
		if (arg.startsWith("{")) {
			int end = arg.indexOf('}');
			if (end < 0)
				throw new ParseException("\"" + arg + "\" is not a {namespace}name", offset);
			String ns = arg.substring(1, end);
			String prefix = "";
			for (Map.Entry<String, String> e : namespaces.entrySet())
				if (e.getValue().equals(ns))
					prefix = e.getKey();
			return new QName(ns, arg.substring(end + 1), prefix);
		}
		int colon = arg.indexOf(':');
		if (colon <= 0)
			throw new ParseException("\"" + arg + "\" has no prefix", offset);
		String ns = namespaces.get(arg.substring(0, colon));
		if (ns == null)
			throw new ParseException("The prefix " + arg.substring(0, colon) + " is not known", offset);
		return new QName(ns, arg.substring(colon + 1), arg.substring(0, colon));
	}

	/** Whether the fact passes every term (only items pass context and period terms). */
	public boolean accept(XBRLFact fact) {
		int c = 0;
		for (String[] t : terms) {
			switch (t[0]) {
			case "concept-name-is":
				QName q = concepts.get(c++);
				QName n = fact.getNodeName();
				if (n == null || !q.getNamespaceURI().equals(n.getNamespaceURI()) || !q.getLocalPart().equals(n.getLocalPart()))
					return false;
				break;
			case "context-is":
				if (!(fact instanceof XBRLFactItem) || ((XBRLFactItem) fact).getContext() == null
						|| !t[1].equals(((XBRLFactItem) fact).getContext().getId()))
					return false;
				break;
			default:
				if (!(fact instanceof XBRLFactItem) || ((XBRLFactItem) fact).getContext() == null)
					return false;
				XBRLPeriod p = ((XBRLFactItem) fact).getContext().getPeriod();
				String[] d = t[1].split("/");
				XBRLPeriod wanted = d.length == 1 ? new XBRLPeriod(p.getContainer(), d[0]) : new XBRLPeriod(p.getContainer(), d[0], d[1]);
				if (!wanted.equals(p))
					return false;
			}
		}
		return true;
	}

	/** The expression; concept names with their prefixes (clark = false) or as {namespace}name. */
	public String toExpression(boolean clark) {
		StringBuilder sb = new StringBuilder();
		int c = 0;
		for (String[] t : terms) {
			if (sb.length() > 0)
				sb.append(" and ");
			sb.append(t[0]).append('(');
			if ("concept-name-is".equals(t[0])) {
				QName q = concepts.get(c++);
				if (clark || q.getPrefix() == null || q.getPrefix().isEmpty())
					sb.append('{').append(q.getNamespaceURI()).append('}').append(q.getLocalPart());
				else
					sb.append(q.getPrefix()).append(':').append(q.getLocalPart());
			} else {
				sb.append(t[1]);
			}
			sb.append(')');
		}
		return sb.toString();
	}

	/** The concept names the filter asks for. */
	public List<QName> getConcepts() {
		return new ArrayList<QName>(concepts);
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof XBRLFacetFilter && toExpression(true).equals(((XBRLFacetFilter) o).toExpression(true));
	}

	@Override
	public int hashCode() {
		return Objects.hashCode(toExpression(true));
	}

	@Override
	public String toString() {
		return toExpression(false);
	}
}
