/*
 * Gives JEval expressions access to the current instance through XPath run with Saxon. execute
 * strips the quotes off its argument, passes it to evaluate and turns the resulting sequence into
 * a JEval result. evaluate builds a compiler on the instance document's configuration, declares
 * the namespaces and runs the expression from the document element, reading the instance anew on
 * each call.
 */
package com.rs.xbrl.common.evaluator;

import com.elbeno.xbrl.om.instance.XBRLInstanceRootNode;

import java.util.Map;

import net.sf.saxon.s9api.Processor;
import net.sf.saxon.s9api.SaxonApiException;
import net.sf.saxon.s9api.XPathCompiler;
import net.sf.saxon.s9api.XPathSelector;
import net.sf.saxon.s9api.XdmAtomicValue;
import net.sf.saxon.s9api.XdmItem;
import net.sf.saxon.s9api.XdmNode;
import net.sf.saxon.s9api.XdmNodeKind;
import net.sf.saxon.s9api.XdmSequenceIterator;
import net.sf.saxon.s9api.XdmValue;
import net.sourceforge.jeval.Evaluator;
import net.sourceforge.jeval.function.Function;
import net.sourceforge.jeval.function.FunctionConstants;
import net.sourceforge.jeval.function.FunctionException;
import net.sourceforge.jeval.function.FunctionHelper;
import net.sourceforge.jeval.function.FunctionResult;

/**
 * The JEval function xpath('expression'): evaluates an XPath 2.0 expression with the root
 * element of an instance (xbrli:xbrl, as the instance is now) as context item. The prefixes of
 * the instance root are in scope, and xbrli, link, xlink, xbrldi and iso4217 are always declared.
 * A numeric result comes back as a number, anything else as the space-separated string values of
 * the items.
 */
public class XPathFunctionEval implements Function {

	private static final String[][] STANDARD_PREFIXES = {
			{ "xbrli", "http://www.xbrl.org/2003/instance" }, //$NON-NLS-1$ //$NON-NLS-2$
			{ "link", "http://www.xbrl.org/2003/linkbase" }, //$NON-NLS-1$ //$NON-NLS-2$
			{ "xlink", "http://www.w3.org/1999/xlink" }, //$NON-NLS-1$ //$NON-NLS-2$
			{ "xbrldi", "http://xbrl.org/2006/xbrldi" }, //$NON-NLS-1$ //$NON-NLS-2$
			{ "iso4217", "http://www.xbrl.org/2003/iso4217" } }; //$NON-NLS-1$ //$NON-NLS-2$

	private final XBRLInstanceRootNode root;

	public XPathFunctionEval(XBRLInstanceRootNode root) {
		this.root = root;
	}

	@Override
	public String getName() {
		return "xpath"; //$NON-NLS-1$
	}

	@Override
	public FunctionResult execute(Evaluator evaluator, String arguments) throws FunctionException {
		// The argument arrives with JEval's quotes: xpath('count(//x)') passes 'count(//x)', which
		// becomes count(//x).
		String expression = FunctionHelper.trimAndRemoveQuoteChars(arguments, evaluator.getQuoteCharacter());
		try {
			XdmValue v = evaluate(expression);
			// Only a sequence of exactly one numeric atomic value is numeric. A count giving 3
			// returns "3" as a number, while (1, 2) gives the string "1 2" and an empty sequence
			// gives the empty string.
			if (v.size() == 1 && v.itemAt(0) instanceof XdmAtomicValue && isNumeric((XdmAtomicValue) v.itemAt(0)))
				return new FunctionResult(v.itemAt(0).getStringValue(), FunctionConstants.FUNCTION_RESULT_TYPE_NUMERIC);
			StringBuilder sb = new StringBuilder();
			for (XdmItem item : v) {
				if (sb.length() > 0)
					sb.append(' ');
				sb.append(item.getStringValue());
			}
			return new FunctionResult(sb.toString(), FunctionConstants.FUNCTION_RESULT_TYPE_STRING);
		} catch (SaxonApiException e) {
			// Saxon's compile and run errors reach JEval as a FunctionException with the same
			// message.
			throw new FunctionException(e.getMessage(), e);
		}
	}

	/**
	 * Evaluates the expression over the instance as it is now.
	 *
	 * @throws SaxonApiException when the expression is wrong, fails, or the instance has no content
	 */
	public XdmValue evaluate(String expression) throws SaxonApiException {
		// A missing root, instance or document all lead to the exception below.
		XdmNode doc = root == null || root.getInstance() == null ? null : root.getInstance().getDocument();
		if (doc == null)
			throw new SaxonApiException("The instance has no content to evaluate " + expression + " on"); //$NON-NLS-1$ //$NON-NLS-2$
		// Saxon expects the processor and the nodes it evaluates over to share one configuration,
		// so the processor is built on the document's own.
		Processor processor = new Processor(doc.getUnderlyingNode().getConfiguration());
		XPathCompiler xc = processor.newXPathCompiler();
		for (String[] p : STANDARD_PREFIXES)
			xc.declareNamespace(p[0], p[1]);
		// These are declared after the standard prefixes, so a root prefix with the same name
		// replaces the standard one.
		for (Map.Entry<String, String> e : root.getInScopeNamespaces().entrySet()) {
			// The default namespace is skipped, so unprefixed names in an expression stay in no
			// namespace.
			if (e.getKey() != null && !e.getKey().isEmpty())
				xc.declareNamespace(e.getKey(), e.getValue());
		}
		XPathSelector s = xc.compile(expression).load();
		// The context is the element, not the document node, so a path such as xbrli:context
		// starts from the root element.
		s.setContextItem(documentElement(doc));
		return s.evaluate();
	}

	/**
	 * A node that is not a document is returned as it is, and a document without an element child
	 * is returned itself.
	 */
	private static XdmNode documentElement(XdmNode doc) {
		if (doc.getNodeKind() != XdmNodeKind.DOCUMENT)
			return doc;
		XdmSequenceIterator it = doc.axisIterator(net.sf.saxon.s9api.Axis.CHILD);
		while (it.hasNext()) {
			XdmItem i = it.next();
			if (i instanceof XdmNode && ((XdmNode) i).getNodeKind() == XdmNodeKind.ELEMENT)
				return (XdmNode) i;
		}
		return doc;
	}

	private static boolean isNumeric(XdmAtomicValue v) {
		// Saxon gives numeric atomic values as Java Number objects, so this separates numbers from
		// strings, dates and booleans.
		Object o = v.getValue();
		return o instanceof Number;
	}
}
