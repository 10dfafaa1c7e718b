/* Stand-in for the processing library's instance model: a numeric item fact (value, unit, decimals or precision; or a fraction). */
package com.elbeno.xbrl.om.instance;

import java.math.BigDecimal;
import java.math.MathContext;

import javax.xml.namespace.QName;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

import com.elbeno.xbrl.om.DTSContainer;
import com.elbeno.xbrl.om.XMLFragment;
import com.elbeno.xbrl.om.taxonomy.XBRLItem;

/**
 * A numeric item. A non-fraction item has a decimal value with its exactitude given as decimals
 * or as precision ({@link #getFormat()}); a fraction item has a numerator and a denominator.
 */
public class XBRLFactNumeric extends XBRLFactItem {

	/** The decimals or precision value standing for INF. */
	public static final int INF = -95876916;

	public static final QName UNIT_REF = new QName("unitRef");
	public static final QName DECIMALS = new QName("decimals");
	public static final QName PRECISION = new QName("precision");
	static final QName NUMERATOR = new QName(XBRLInstance.XBRLI, "numerator", XBRLInstance.XBRLI_PREFIX);
	static final QName DENOMINATOR = new QName(XBRLInstance.XBRLI, "denominator", XBRLInstance.XBRLI_PREFIX);
	static final QName PERCENT_ITEM_TYPE = new QName("http://www.xbrl.org/dtr/type/numeric", "percentItemType", "num");
	static final QName PERCENT_ITEM_TYPE_2020 = new QName("http://www.xbrl.org/dtr/type/2020-01-21", "percentItemType", "dtr-types");

	private XBRLUnit unit;
	/** The unitRef as read, kept while it does not resolve. */
	private String unitRef;
	private XBRLNumber.ExactitudeMode format = XBRLNumber.ExactitudeMode.DECIMALS;
	/** The decimals or precision as written ("2", "-3", "INF"), or null. */
	private String exactitude;
	private BigDecimal numerator;
	private BigDecimal denominator;
	/** Read problems: both decimals and precision, or an exactitude on a nil fact. */
	private boolean bothExactitudes;
	private boolean exactitudeWhenNil;

	/**
	 * A numeric item.
	 * @param value the value, or null for a blank fact
	 * @param formatValue the decimals or precision ({@link #INF} for INF)
	 * @param id the fact id, or null
	 * @param add whether to append it to the list now (else the list is only remembered)
	 */
	public XBRLFactNumeric(XBRLFactsList parent, XBRLContext context, XBRLItem item, XBRLUnit unit, Number value, int formatValue,
			XBRLNumber.ExactitudeMode format, String id, boolean add) {
		super(item.getContainer(), item.getQName(), item);
		this.context = context;
		this.unit = unit;
		this.format = format == null ? XBRLNumber.ExactitudeMode.DECIMALS : format;
		this.exactitude = parseExactitudeValue(formatValue);
		if (id != null)
			setAttribute(ID, id);
		if (value == null)
			setBlank(true);
		else
			setValue(new BigDecimal(value.toString()), null);
		parentList = parent;
		if (add && parent != null)
			parent.add(this);
	}

	/** A fact read from a document; the rest is set by readFrom. */
	XBRLFactNumeric(DTSContainer container, XBRLItem item) {
		super(container, null, item);
	}

	/** A nil numeric item (no value, no exactitude). */
	public static XBRLFactNumeric make(XBRLFactsList parent, XBRLContext context, XBRLItem item, XBRLUnit unit, boolean add) {
		XBRLFactNumeric f = new XBRLFactNumeric(parent, context, item, unit, null, INF, XBRLNumber.ExactitudeMode.DECIMALS, null, false);
		f.setNil(true);
		if (add && parent != null)
			parent.add(f);
		return f;
	}

	/** A numeric item with a value; see the constructor. */
	public static XBRLFactNumeric make(XBRLFactsList parent, XBRLContext context, XBRLItem item, XBRLUnit unit, Number value, int formatValue,
			XBRLNumber.ExactitudeMode format, String id, boolean add) {
		return new XBRLFactNumeric(parent, context, item, unit, value, formatValue, format, id, add);
	}

	// ------------------------------------------------------------------ exactitude values

	/** A decimals or precision value as written: "INF" for {@link #INF}, else the number. */
	public static String parseExactitudeValue(int value) {
		return value == INF ? "INF" : Integer.toString(value);
	}

	/** A decimals or precision value as a number: {@link #INF} for "INF" (or null, or not a number). */
	public static int parseExactitudeValue(String value) {
		if (value == null)
			return INF;
		value = value.trim();
		if ("INF".equalsIgnoreCase(value))
			return INF;
		try {
			return Integer.parseInt(value);
		} catch (NumberFormatException e) {
			return INF;
		}
	}

	/** The decimals that give this precision for the value (XBRL 2.1 section 4.6.6); INF stays INF. */
	public static int inferredDecimals(int precision, String value) {
		if (precision == INF)
			return INF;
		try {
			return XBRLNumber.inferDecimals(new BigDecimal(value.trim()), precision);
		} catch (NumberFormatException | NullPointerException e) {
			return precision;
		}
	}

	/** The precision inferred from decimals for the value (XBRL 2.1 section 4.6.6); INF stays INF. */
	public static int inferredPrecision(String decimals, String value) {
		int d = parseExactitudeValue(decimals);
		if (d == INF)
			return INF;
		try {
			return XBRLNumber.inferPrecision(new BigDecimal(value.trim()), d);
		} catch (NumberFormatException | NullPointerException e) {
			return 0;
		}
	}

	// ------------------------------------------------------------------ unit

	/** The unit, or null when the fact has none or its unitRef does not resolve. */
	public XBRLUnit getUnit() {
		return unit;
	}

	/** Sets the unit; a unit new to the instance of a fact in it is added to the instance. */
	public void setUnit(XBRLUnit unit) {
		this.unit = unit;
		this.unitRef = null;
		if (inList && parentList != null)
			FactsListSupport.adopt(parentList, this);
		changed();
	}

	/** Resolves the unitRef read from the document. */
	void resolveUnit(XBRLInstanceRootNode root) {
		XBRLUnit u = root.getUnit(unitRef);
		if (u != null) {
			unit = u;
			unitRef = null;
		}
	}

	/** The id of the unit: the resolved unit's, or the unitRef as read. */
	public String getUnitRef() {
		return unit != null ? unit.getId() : unitRef;
	}

	// ------------------------------------------------------------------ exactitude

	public XBRLNumber.ExactitudeMode getFormat() {
		return format;
	}

	/** Switches between decimals and precision, converting the exactitude (inferred from the value). */
	public void setFormat(XBRLNumber.ExactitudeMode format) {
		if (format == this.format)
			return;
		if (exactitude != null && !isNil()) {
			String v = getStringValue();
			if (format == XBRLNumber.ExactitudeMode.PRECISION)
				exactitude = parseExactitudeValue(inferredPrecision(exactitude, v));
			else
				exactitude = parseExactitudeValue(inferredDecimals(parseExactitudeValue(exactitude), v));
		}
		this.format = format;
		changed();
	}

	/** The decimals or precision as written, or null. */
	public String getExactitude() {
		return exactitude;
	}

	/** Whether the element read had both decimals and precision. */
	boolean hasBothExactitudes() {
		return bothExactitudes;
	}

	/** Whether the element read was nil and had decimals or precision. */
	boolean hadExactitudeWhenNil() {
		return exactitudeWhenNil;
	}

	public boolean isDecimals() {
		return format == XBRLNumber.ExactitudeMode.DECIMALS;
	}

	public boolean isPrecision() {
		return format == XBRLNumber.ExactitudeMode.PRECISION;
	}

	/** The decimals as written ("INF" or a number), or null when the fact has a precision or none. */
	public String getDecimals() {
		return isDecimals() ? exactitude : null;
	}

	/** The precision as written, or null when the fact has decimals or none. */
	public String getPrecision() {
		return isPrecision() ? exactitude : null;
	}

	/** Gives the fact this decimals value ("INF" or a number). */
	public void setDecimals(String decimals) {
		format = XBRLNumber.ExactitudeMode.DECIMALS;
		exactitude = decimals;
		changed();
	}

	/** Gives the fact this precision value ("INF" or a number). */
	public void setPrecision(String precision) {
		format = XBRLNumber.ExactitudeMode.PRECISION;
		exactitude = precision;
		changed();
	}

	// ------------------------------------------------------------------ value

	/** Whether the value is a decimal number (not a fraction); a blank fact counts as one. */
	public boolean isNumber() {
		if (isFraction())
			return false;
		if (isBlank() || isNil())
			return true;
		try {
			new BigDecimal(getStringValue().trim());
			return true;
		} catch (NumberFormatException e) {
			return false;
		}
	}

	/** Whether the item is a fraction item (a fraction type, or numerator and denominator). */
	public boolean isFraction() {
		if (numerator != null)
			return true;
		XBRLItem i = getElementDefinition();
		return i != null && i.isFraction();
	}

	public boolean isPercent() {
		XBRLItem i = getElementDefinition();
		return i != null && (i.getType().isDerivedFrom(PERCENT_ITEM_TYPE) || i.getType().isDerivedFrom(PERCENT_ITEM_TYPE_2020));
	}

	/** Sets the value; the text is kept as written when given, else the number's plain form. */
	public void setValue(BigDecimal value, String text) {
		numerator = denominator = null;
		setValue(text != null ? text.trim() : value.toPlainString());
	}

	/** Makes the fact a fraction. */
	public void setFraction(BigDecimal numerator, BigDecimal denominator) {
		this.numerator = numerator;
		this.denominator = denominator;
		setBlank(numerator == null);
		if (isNil())
			setNil(false);
		changed();
	}

	public BigDecimal getNumerator() {
		return numerator;
	}

	public BigDecimal getDenominator() {
		return denominator;
	}

	/** The value of a fraction as a double (NaN without one). */
	public double getFractionValue() {
		if (numerator == null || denominator == null || denominator.signum() == 0)
			return Double.NaN;
		return numerator.divide(denominator, MathContext.DECIMAL64).doubleValue();
	}

	/**
	 * The value of a non-fraction item.
	 * @param asReported true: the value as written; false: rounded to its (inferred) decimals
	 */
	public double getNonFractionValue(boolean asReported) {
		XBRLNumber n = getNumericValue();
		if (n == null)
			return Double.NaN;
		return asReported ? n.getValue() : n.round().getValue();
	}

	/** The value with its exactitude, or null for a nil, blank, fraction or non-numeric value. */
	public XBRLNumber getNumericValue() {
		if (isNil() || isBlank())
			return null;
		if (numerator != null) {
			if (denominator == null || denominator.signum() == 0)
				return null;
			return new XBRLNumber(numerator.divide(denominator, MathContext.DECIMAL64), XBRLNumber.ExactitudeMode.DECIMALS, INF);
		}
		try {
			BigDecimal v = new BigDecimal(getStringValue().trim());
			return new XBRLNumber(v, format, parseExactitudeValue(exactitude));
		} catch (NumberFormatException e) {
			return null;
		}
	}

	public String getNumericValueAsString() {
		if (numerator != null)
			return numerator.toPlainString() + "/" + (denominator == null ? "" : denominator.toPlainString());
		return getStringValue();
	}

	@Override
	public String getStringValue() {
		if (numerator != null)
			return getNumericValueAsString();
		return super.getStringValue();
	}

	@Override
	public XBRLFact clone(DTSContainer dts) {
		XBRLItem def = getElementDefinition();
		XBRLFactNumeric f = new XBRLFactNumeric(dts, def);
		f.setNodeName(getNodeName());
		copyItemInto(f, dts);
		f.unit = unit;
		f.unitRef = getUnitRef();
		f.format = format;
		f.exactitude = exactitude;
		f.numerator = numerator;
		f.denominator = denominator;
		return f;
	}

	@Override
	protected void afterRead() {
		super.afterRead();
		unitRef = getAttributeValue(UNIT_REF);
		String d = getAttributeValue(DECIMALS);
		String p = getAttributeValue(PRECISION);
		bothExactitudes = d != null && p != null;
		exactitudeWhenNil = isNil() && (d != null || p != null);
		setAttribute(PRECISION, null);
		setAttribute(DECIMALS, null);
		if (p != null && d == null) {
			format = XBRLNumber.ExactitudeMode.PRECISION;
			exactitude = p.trim();
			setAttribute(PRECISION, null);
		} else if (d != null) {
			format = XBRLNumber.ExactitudeMode.DECIMALS;
			exactitude = d.trim();
			setAttribute(DECIMALS, null);
		} else {
			exactitude = null;
		}
		setAttribute(UNIT_REF, null);
		XMLFragment num = null;
		XMLFragment den = null;
		for (XMLFragment c : getChildren()) {
			if (NUMERATOR.equals(c.getNodeName()))
				num = c;
			else if (DENOMINATOR.equals(c.getNodeName()))
				den = c;
		}
		if (num != null || den != null) {
			try {
				numerator = num == null ? null : new BigDecimal(num.getStringValue().trim());
				denominator = den == null ? null : new BigDecimal(den.getStringValue().trim());
			} catch (NumberFormatException e) {
				numerator = denominator = null;
				return;
			}
			setValue((String) null);
		}
	}

	@Override
	public void write(XMLStreamWriter w) throws XMLStreamException {
		writeStart(w);
		String uref = unit != null ? unit.getOrGenerateId() : unitRef;
		if (uref != null)
			w.writeAttribute("unitRef", uref);
		if (!isNil() && !isFraction() && exactitude != null)
			w.writeAttribute(isPrecision() ? "precision" : "decimals", exactitude);
		writeOtherAttributes(w);
		if (!isNil()) {
			if (numerator != null) {
				w.writeStartElement(XBRLInstance.XBRLI_PREFIX, "numerator", XBRLInstance.XBRLI);
				w.writeCharacters(numerator.toPlainString());
				w.writeEndElement();
				w.writeStartElement(XBRLInstance.XBRLI_PREFIX, "denominator", XBRLInstance.XBRLI);
				w.writeCharacters(denominator == null ? "" : denominator.toPlainString());
				w.writeEndElement();
			} else {
				w.writeCharacters(super.getStringValue());
			}
		}
		w.writeEndElement();
	}
}
