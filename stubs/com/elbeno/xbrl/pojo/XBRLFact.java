/* Stand-in for the processing library's database model: a stored fact (item) of an instance. */
package com.elbeno.xbrl.pojo;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.Lob;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

/**
 * A stored item: its instance and context, its concept, its value as written (a fraction as
 * "numerator/denominator"), unit and exactitude. Entity "XBRLFact".
 */
@Entity
@Table(name = "XBRL_FACT")
public class XBRLFact {

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;

	@ManyToOne(optional = false)
	@JoinColumn(name = "INSTANCE_ID")
	private XBRLInstance instance;

	@ManyToOne
	@JoinColumn(name = "CONTEXT_REF_ID")
	private XBRLContext context;

	@Column(name = "CONTEXT_REF", length = 1024)
	private String contextRef;

	/** The fact's own id attribute, if it has one. */
	@Column(name = "FACT_XML_ID", length = 1024)
	private String factId;

	@Column(name = "CONCEPT_NS", length = 1024)
	private String conceptNamespace;

	@Column(name = "CONCEPT_NAME", length = 512)
	private String conceptName;

	@Lob
	@Column(name = "FACT_VALUE")
	private String value;

	@Column(name = "IS_NUMERIC")
	private boolean numeric;

	@Column(name = "IS_FRACTION")
	private boolean fraction;

	@Column(name = "IS_NIL")
	private boolean nil;

	@Column(name = "UNIT_REF", length = 1024)
	private String unitRef;

	/** The unit's measures as "ns:name" lists, "numerator/denominator" for a divide. */
	@Column(name = "UNIT_MEASURES", length = 2048)
	private String unit;

	@Column(name = "DECIMALS_ATTR", length = 16)
	private String decimals;

	@Column(name = "PRECISION_ATTR", length = 16)
	private String precision;

	public XBRLFact() {
	}

	public Long getId() {
		return id;
	}

	public XBRLInstance getInstance() {
		return instance;
	}

	public void setInstance(XBRLInstance instance) {
		this.instance = instance;
	}

	public XBRLContext getContext() {
		return context;
	}

	public void setContext(XBRLContext context) {
		this.context = context;
	}

	public String getContextRef() {
		return contextRef;
	}

	public void setContextRef(String contextRef) {
		this.contextRef = contextRef;
	}

	public String getFactId() {
		return factId;
	}

	public void setFactId(String factId) {
		this.factId = factId;
	}

	public String getConceptNamespace() {
		return conceptNamespace;
	}

	public void setConceptNamespace(String conceptNamespace) {
		this.conceptNamespace = conceptNamespace;
	}

	public String getConceptName() {
		return conceptName;
	}

	public void setConceptName(String conceptName) {
		this.conceptName = conceptName;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public boolean isNumeric() {
		return numeric;
	}

	public void setNumeric(boolean numeric) {
		this.numeric = numeric;
	}

	public boolean isFraction() {
		return fraction;
	}

	public void setFraction(boolean fraction) {
		this.fraction = fraction;
	}

	public boolean isNil() {
		return nil;
	}

	public void setNil(boolean nil) {
		this.nil = nil;
	}

	public String getUnitRef() {
		return unitRef;
	}

	public void setUnitRef(String unitRef) {
		this.unitRef = unitRef;
	}

	public String getUnit() {
		return unit;
	}

	public void setUnit(String unit) {
		this.unit = unit;
	}

	public String getDecimals() {
		return decimals;
	}

	public void setDecimals(String decimals) {
		this.decimals = decimals;
	}

	public String getPrecision() {
		return precision;
	}

	public void setPrecision(String precision) {
		this.precision = precision;
	}
}
