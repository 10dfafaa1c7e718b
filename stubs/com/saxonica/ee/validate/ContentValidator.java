/* Stand-in for Saxon-EE's content validator (Saxon-EE is not on Maven Central): checks the text of an element against a simple type. */
package com.saxonica.ee.validate;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.xml.namespace.QName;

import com.elbeno.xbrl.om.XMLFragment;
import com.elbeno.xbrl.om.taxonomy.XBRLItem;
import com.elbeno.xbrl.om.taxonomy.XBRLXSDTypeDefinition;
import com.saxonica.ee.schema.Facet;
import com.saxonica.ee.schema.UserSimpleType;

import net.sf.saxon.Configuration;
import net.sf.saxon.event.PipelineConfiguration;
import net.sf.saxon.om.StandardNames;
import net.sf.saxon.om.StructuredQName;
import net.sf.saxon.trans.XPathException;
import net.sf.saxon.type.AtomicType;
import net.sf.saxon.type.BuiltInType;
import net.sf.saxon.type.SchemaType;
import net.sf.saxon.type.ValidationException;

/**
 * Validates the simple content of an element: the text received with {@link #characters} is
 * checked at {@link #endElement()} against the type (a Saxon-HE built-in atomic type, or a
 * {@link UserSimpleType} for the restrictions of a taxonomy's types: pattern, enumeration,
 * length and range facets). Errors go to the error listener of the pipeline configuration.
 */
public class ContentValidator {

	private static final String XS = "http://www.w3.org/2001/XMLSchema";

	private final Configuration config;
	private final PipelineConfiguration pipe;
	private final AtomicType type;
	private final StringBuilder text = new StringBuilder();

	/** A validator for the content of an item's facts. */
	public ContentValidator(XBRLItem item) {
		this(item.getContainer().getSaxonProcessor().getUnderlyingConfiguration(), item.getType());
	}

	/** A validator for the simple content of a type of a DTS. */
	public ContentValidator(Configuration config, XBRLXSDTypeDefinition type) {
		this(config, simpleTypeOf(config, type));
	}

	/** @param type the type to check against; null accepts everything */
	public ContentValidator(Configuration config, AtomicType type) {
		this.config = config;
		this.pipe = config.makePipelineConfiguration();
		this.type = type;
	}

	public Configuration getConfiguration() {
		return config;
	}

	public PipelineConfiguration getPipelineConfiguration() {
		return pipe;
	}

	/** The type checked, or null when the content is not checked. */
	public AtomicType getType() {
		return type;
	}

	/** Receives text of the element's content. */
	public void characters(CharSequence chars, int locationId, int properties) throws XPathException {
		text.append(chars);
	}

	/** Checks the text received; an invalid value is reported to the error listener. */
	public void endElement() throws XPathException {
		String v = text.toString();
		text.setLength(0);
		String problem = check(type, v);
		if (problem != null)
			pipe.getErrorListener().error(new ValidationException(problem));
	}

	private String check(AtomicType t, String v) {
		if (t == null)
			return null;
		if (t instanceof UserSimpleType)
			return ((UserSimpleType) t).check(v, config.getConversionRules());
		// Namespace-sensitive types such as xs:QName are accepted unchecked here, whereas Saxon-EE
		// resolves their prefixes against the namespaces in scope.
		if (t.isNamespaceSensitive())
			return null;
		UserSimpleType plain = new UserSimpleType(null, -1, t, new ArrayList<Facet>());
		return plain.check(v, config.getConversionRules());
	}

	/** Why the value is not valid for the type, or null when it is (or the type is not checked). */
	public static String check(XBRLXSDTypeDefinition type, String value) {
		Configuration c = type.getContainer().getSaxonProcessor().getUnderlyingConfiguration();
		ContentValidator cv = new ContentValidator(c, type);
		return cv.check(cv.type, value);
	}

	/**
	 * The atomic type of the simple content of a type: the built-in XML Schema type it derives
	 * from, restricted by the facets of each restriction step on the way; null when the content
	 * is not atomic (complex content, lists, xs:anyType).
	 */
	public static AtomicType simpleTypeOf(Configuration config, XBRLXSDTypeDefinition type) {
		List<XBRLXSDTypeDefinition> chain = new ArrayList<XBRLXSDTypeDefinition>();
		Set<QName> seen = new HashSet<QName>();
		XBRLXSDTypeDefinition t = type;
		AtomicType builtIn = null;
		while (t != null && seen.add(t.getName())) {
			if (XS.equals(t.getName().getNamespaceURI())) {
				int fp = StandardNames.getFingerprint(XS, t.getName().getLocalPart());
				SchemaType st = fp < 0 ? null : BuiltInType.getSchemaType(fp);
				if (st instanceof AtomicType)
					builtIn = (AtomicType) st;
				break;
			}
			chain.add(0, t);
			t = t.getBaseType();
		}
		// List, union and complex content yield no type, so their text goes unchecked in this
		// stub, while Saxon-EE validates list and union content as well.
		if (builtIn == null)
			return null;
		boolean numeric = isNumeric(builtIn);
		AtomicType result = builtIn;
		for (XBRLXSDTypeDefinition step : chain) {
			List<Facet> facets = facetsOf(step, numeric);
			if (facets.isEmpty())
				continue;
			QName n = step.getName();
			result = UserSimpleType.make(config, new StructuredQName(n.getPrefix(), n.getNamespaceURI(), n.getLocalPart()), result, facets);
		}
		return result;
	}

	private static boolean isNumeric(AtomicType t) {
		int p = t.getPrimitiveType();
		return p == StandardNames.XS_DECIMAL || p == StandardNames.XS_FLOAT || p == StandardNames.XS_DOUBLE || p == StandardNames.XS_INTEGER;
	}

	/** The facets of the xs:restriction of a type's definition (simpleType/restriction or complexType/simpleContent/restriction). */
	private static List<Facet> facetsOf(XBRLXSDTypeDefinition t, boolean numeric) {
		List<Facet> l = new ArrayList<Facet>();
		XMLFragment restriction = findRestriction(t.getDefinition(), 0);
		if (restriction == null)
			return l;
		for (XMLFragment f : restriction.getChildren()) {
			if (!XS.equals(f.getNodeName().getNamespaceURI()))
				continue;
			String v = f.getAttributeValue(new QName("value"));
			if (v == null)
				continue;
			Facet facet = Facet.makeFacet(f.getNodeName().getLocalPart(), v, numeric);
			if (facet != null)
				l.add(facet);
		}
		return l;
	}

	private static XMLFragment findRestriction(XMLFragment def, int depth) {
		if (def == null || depth > 2)
			return null;
		for (XMLFragment c : def.getChildren()) {
			if (!XS.equals(c.getNodeName().getNamespaceURI()))
				continue;
			String n = c.getNodeName().getLocalPart();
			if ("restriction".equals(n))
				return c;
			if ("simpleContent".equals(n) || "simpleType".equals(n)) {
				XMLFragment r = findRestriction(c, depth + 1);
				if (r != null)
					return r;
			}
		}
		return null;
	}
}
