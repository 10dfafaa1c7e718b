/* Stand-in for Saxon-EE's user-defined simple type (Saxon-EE is not on Maven Central): an atomic type restricted by facets. */
package com.saxonica.ee.schema;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import net.sf.saxon.Configuration;
import net.sf.saxon.expr.Expression;
import net.sf.saxon.expr.StaticContext;
import net.sf.saxon.expr.XPathContext;
import net.sf.saxon.lib.ConversionRules;
import net.sf.saxon.om.AtomicSequence;
import net.sf.saxon.om.Item;
import net.sf.saxon.om.NamespaceResolver;
import net.sf.saxon.om.NodeInfo;
import net.sf.saxon.om.StructuredQName;
import net.sf.saxon.trans.XPathException;
import net.sf.saxon.type.AtomicType;
import net.sf.saxon.type.ConversionResult;
import net.sf.saxon.type.ItemType;
import net.sf.saxon.type.PlainType;
import net.sf.saxon.type.SchemaComponent;
import net.sf.saxon.type.SchemaComponentVisitor;
import net.sf.saxon.type.SchemaException;
import net.sf.saxon.type.SchemaType;
import net.sf.saxon.type.StringConverter;
import net.sf.saxon.type.TypeHierarchy;
import net.sf.saxon.type.ValidationException;
import net.sf.saxon.type.ValidationFailure;
import net.sf.saxon.value.AtomicValue;
import net.sf.saxon.value.Whitespace;

/**
 * An atomic simple type of a taxonomy schema: a restriction (with local facets) of a built-in
 * XML Schema type or of another user type. A value is valid when it is in the lexical space of
 * the built-in type and satisfies the facets of every restriction step: at one step the
 * patterns (and the enumerations) are alternatives, the steps all apply.
 */
public class UserSimpleType implements AtomicType {

	private final StructuredQName name;
	private final int fingerprint;
	private final AtomicType base;
	private final List<Facet> localFacets;

	/**
	 * @param name the type name, or null for an anonymous type
	 * @param fingerprint the name's fingerprint in the configuration's name pool (-1 if anonymous)
	 * @param base the built-in or user type restricted
	 * @param localFacets the facets of this restriction step
	 */
	public UserSimpleType(StructuredQName name, int fingerprint, AtomicType base, List<Facet> localFacets) {
		this.name = name;
		this.fingerprint = fingerprint;
		this.base = base;
		this.localFacets = new ArrayList<Facet>(localFacets);
	}

	/** The type made in a configuration (the name is added to its name pool). */
	public static UserSimpleType make(Configuration config, StructuredQName name, AtomicType base, List<Facet> localFacets) {
		int fp = name == null ? -1 : config.getNamePool().allocate(name.getPrefix(), name.getURI(), name.getLocalPart()) & 0xfffff;
		return new UserSimpleType(name, fp, base, localFacets);
	}

	/** The facets of this restriction step. */
	public List<Facet> getLocalFacetList() {
		return Collections.unmodifiableList(localFacets);
	}

	/** The built-in type at the root of the restrictions. */
	public AtomicType getPrimitiveBase() {
		return base instanceof UserSimpleType ? ((UserSimpleType) base).getPrimitiveBase() : base;
	}

	/** Why the value is not valid, or null when it is. */
	public String check(CharSequence value, ConversionRules rules) {
		AtomicType b = getPrimitiveBase();
		String v = Whitespace.applyWhitespaceNormalization(b.getWhitespaceAction(), value).toString();
		if (!b.isNamespaceSensitive()) {
			ConversionResult r = b.getStringConverter(rules).convertString(v);
			if (r instanceof ValidationFailure)
				return ((ValidationFailure) r).getMessage();
		}
		return checkFacets(v);
	}

	private String checkFacets(String v) {
		if (base instanceof UserSimpleType) {
			String m = ((UserSimpleType) base).checkFacets(v);
			if (m != null)
				return m;
		}
		boolean anyPattern = false;
		boolean patternOk = false;
		String patterns = "";
		for (Facet f : localFacets) {
			if (f instanceof PatternFacet) {
				anyPattern = true;
				patterns += (patterns.isEmpty() ? "" : " | ") + f.getValue();
				patternOk |= f.test(v);
			} else if (!(f instanceof EnumerationFacet) && !f.test(v)) {
				return f.getMessage(v);
			}
		}
		if (anyPattern && !patternOk)
			return "the value \"" + v + "\" does not match the pattern " + patterns;
		if (!EnumerationFacet.anyMatches(localFacets, v))
			return "the value \"" + v + "\" is not one of the enumerated values";
		return null;
	}

	// ------------------------------------------------------------------ AtomicType

	@Override
	public ValidationFailure validate(AtomicValue primValue, CharSequence lexicalValue, ConversionRules rules) {
		String m = check(lexicalValue == null ? primValue.getStringValueCS() : lexicalValue, rules);
		return m == null ? null : new ValidationFailure(m);
	}

	@Override
	public ValidationFailure validateContent(CharSequence value, NamespaceResolver nsResolver, ConversionRules rules) {
		String m = check(value, rules);
		return m == null ? null : new ValidationFailure(m);
	}

	@Override
	public AtomicSequence getTypedValue(CharSequence value, NamespaceResolver resolver, ConversionRules rules) throws ValidationException {
		String m = check(value, rules);
		if (m != null)
			throw new ValidationException(m);
		return getPrimitiveBase().getTypedValue(value, resolver, rules);
	}

	@Override
	public boolean isOrdered(boolean optimistic) {
		return base.isOrdered(optimistic);
	}

	@Override
	public boolean isAbstract() {
		return false;
	}

	@Override
	public boolean isPrimitiveType() {
		return false;
	}

	@Override
	public boolean isBuiltInType() {
		return false;
	}

	@Override
	public StructuredQName getTypeName() {
		return name;
	}

	@Override
	public StringConverter getStringConverter(ConversionRules rules) {
		return getPrimitiveBase().getStringConverter(rules);
	}

	@Override
	public boolean isAtomicType() {
		return true;
	}

	@Override
	public boolean isListType() {
		return false;
	}

	@Override
	public boolean isUnionType() {
		return false;
	}

	@Override
	public boolean isExternalType() {
		return false;
	}

	@Override
	public SchemaType getBuiltInBaseType() {
		return getPrimitiveBase();
	}

	@Override
	public boolean isNamespaceSensitive() {
		return base.isNamespaceSensitive();
	}

	@Override
	public int getWhitespaceAction() {
		return base.getWhitespaceAction();
	}

	@Override
	public CharSequence preprocess(CharSequence input) {
		return input;
	}

	@Override
	public CharSequence postprocess(CharSequence input) {
		return input;
	}

	@Override
	public String getName() {
		return name == null ? null : name.getLocalPart();
	}

	@Override
	public String getTargetNamespace() {
		return name == null ? null : name.getURI();
	}

	@Override
	public int getNameCode() {
		return fingerprint;
	}

	@Override
	public int getFingerprint() {
		return fingerprint;
	}

	@Override
	public String getDisplayName() {
		return name == null ? "(anonymous type restricting " + base.getDisplayName() + ")" : name.getDisplayName();
	}

	@Override
	public String getEQName() {
		return name == null ? null : name.getEQName();
	}

	@Override
	public boolean isComplexType() {
		return false;
	}

	@Override
	public boolean isSimpleType() {
		return true;
	}

	@Override
	public boolean isAnonymousType() {
		return name == null;
	}

	@Override
	public int getBlock() {
		return 0;
	}

	@Override
	public SchemaType getBaseType() {
		return base;
	}

	@Override
	public int getDerivationMethod() {
		return SchemaType.DERIVATION_RESTRICTION;
	}

	@Override
	public int getFinalProhibitions() {
		return 0;
	}

	@Override
	public boolean allowsDerivation(int derivation) {
		return true;
	}

	@Override
	public void analyzeContentExpression(Expression expression, int kind, StaticContext env) {
	}

	@Override
	public AtomicSequence atomize(NodeInfo node) throws XPathException {
		return getPrimitiveBase().atomize(node);
	}

	@Override
	public boolean isSameType(SchemaType other) {
		return other == this;
	}

	@Override
	public String getDescription() {
		return getDisplayName();
	}

	@Override
	public void checkTypeDerivationIsOK(SchemaType base, int block) throws SchemaException {
		for (SchemaType t = this; t != null; t = t.getBaseType())
			if (t == base || t.isSameType(base))
				return;
		throw new SchemaException(getDisplayName() + " is not derived from " + base.getDisplayName());
	}

	@Override
	public String getSystemId() {
		return null;
	}

	@Override
	public boolean isIdType() {
		return base.isIdType();
	}

	@Override
	public boolean isIdRefType() {
		return base.isIdRefType();
	}

	@Override
	public int getValidationStatus() {
		return SchemaComponent.VALIDATED;
	}

	@Override
	public int getRedefinitionLevel() {
		return 0;
	}

	@Override
	public boolean isPlainType() {
		return true;
	}

	@Override
	public boolean matches(Item item, XPathContext context) {
		return item instanceof AtomicValue && ((AtomicValue) item).getItemType() == this;
	}

	@Override
	public boolean matchesItem(Item item, boolean allowURIPromotion, Configuration config) {
		return item instanceof AtomicValue && ((AtomicValue) item).getItemType() == this;
	}

	@Override
	public ItemType getSuperType(TypeHierarchy th) {
		return base;
	}

	@Override
	public ItemType getPrimitiveItemType() {
		return getPrimitiveBase().getPrimitiveItemType();
	}

	@Override
	public int getPrimitiveType() {
		return getPrimitiveBase().getPrimitiveType();
	}

	@Override
	public PlainType getAtomizedItemType() {
		return this;
	}

	@Override
	public boolean isAtomizable() {
		return true;
	}

	@Override
	public void visitNamedSchemaComponents(SchemaComponentVisitor visitor) throws XPathException {
	}

	@Override
	public Set<? extends PlainType> getPlainMemberTypes() {
		return Collections.singleton(this);
	}

	@Override
	public String toString() {
		return getDisplayName();
	}
}
