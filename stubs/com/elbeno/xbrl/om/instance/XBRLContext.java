/* Stand-in for the processing library's instance model: a context (entity, period, scenario). */
package com.elbeno.xbrl.om.instance;

import java.util.Objects;

import javax.xml.namespace.QName;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

import com.elbeno.xbrl.om.DTSContainer;
import com.elbeno.xbrl.om.XMLFragment;
import com.elbeno.xbrl.om.errors.XBRLDuplicateException;
import com.elbeno.xbrl.om.errors.XBRLInconsistentDTSException;

/** An xbrli:context: its id, entity, period and optional scenario. */
public class XBRLContext extends XMLFragment {

	public static final QName NAME = new QName(XBRLInstance.XBRLI, "context", XBRLInstance.XBRLI_PREFIX);

	private XBRLEntity entity;
	private XBRLPeriod period;
	private XBRLScenario scenario;
	private XBRLInstance instance;

	public XBRLContext(DTSContainer container, XBRLEntity entity, XBRLPeriod period, XBRLScenario scenario) {
		super(container, NAME);
		this.entity = entity;
		this.period = period;
		this.scenario = scenario;
	}

	/** A context of an instance (not added to it yet). */
	public XBRLContext(XBRLInstance instance, XBRLEntity entity, XBRLPeriod period, XBRLScenario scenario) {
		this(instance.getContainer(), entity, period, scenario);
		this.instance = instance;
	}

	/**
	 * The context of the instance with this entity, period and scenario: an s-equal one already
	 * in the instance, or a new one added to it with a generated id.
	 */
	public static XBRLContext make(XBRLInstance instance, XBRLEntity entity, XBRLPeriod period, XBRLScenario scenario) {
		XBRLContext c = new XBRLContext(instance, entity, period, scenario);
		XBRLContext existing = instance.getInstanceRootNode().getContextCompatible(c);
		if (existing != null)
			return existing;
		instance.getInstanceRootNode().addContextGeneratingId(c);
		return c;
	}

	public XBRLEntity getEntity() {
		return entity;
	}

	public void setEntity(XBRLEntity entity) {
		this.entity = entity;
	}

	public XBRLPeriod getPeriod() {
		return period;
	}

	public void setPeriod(XBRLPeriod period) {
		this.period = period;
	}

	/** The scenario, or null. */
	public XBRLScenario getScenario() {
		return scenario;
	}

	public void setScenario(XBRLScenario scenario) {
		this.scenario = scenario;
	}

	/** The instance the context belongs to, or null. */
	public XBRLInstance getParentDocument() {
		return instance;
	}

	void setInstance(XBRLInstance instance) {
		this.instance = instance;
	}

	/**
	 * Changes the id. Null or empty clears it (an id is generated when the context is added or
	 * written).
	 * @throws XBRLDuplicateException another context of the instance has this id
	 * @throws XBRLInconsistentDTSException the id is not an NCName
	 */
	public void setId(String id) throws XBRLInconsistentDTSException {
		if (id != null && id.isEmpty())
			id = null;
		if (id != null && !XBRLInstance.isNCName(id))
			throw new XBRLInconsistentDTSException("\"" + id + "\" is not a valid context id (an NCName is required)");
		if (id != null && instance != null) {
			XBRLContext other = instance.getInstanceRootNode().getContext(id);
			if (other != null && other != this)
				throw new XBRLDuplicateException("The context id \"" + id + "\" is already used");
		}
		String old = getId();
		setAttribute(ID, id);
		if (instance != null)
			instance.getInstanceRootNode().contextIdChanged(this, old);
	}

	/** The id, generating a new unique one first if the context has none. */
	public String getOrGenerateId() {
		if (getId() == null) {
			String id = instance != null ? instance.generateId() : XBRLInstance.newId("c");
			setAttribute(ID, id);
			if (instance != null)
				instance.getInstanceRootNode().contextIdChanged(this, null);
		}
		return getId();
	}

	/** A copy (same id, same container) in no instance. */
	@Override
	public XBRLContext clone() {
		return clone(getContainer());
	}

	/** A copy (same id) for another container. */
	public XBRLContext clone(DTSContainer dts) {
		XBRLContext c = new XBRLContext(dts, entity.clone(dts), period.clone(dts), scenario == null ? null : (XBRLScenario) scenario.copy(dts));
		c.setAttribute(ID, getId());
		return c;
	}

	/** Same entity, period and scenario (XBRL 2.1 s-equal contexts; the id does not count). */
	public boolean isSEqual(XBRLContext o) {
		return o != null && Objects.equals(entity, o.entity) && Objects.equals(period, o.period)
				&& XBRLDimensionsContainer.sameContent(scenario, o.scenario);
	}

	@Override
	public void write(XMLStreamWriter w) throws XMLStreamException {
		w.writeStartElement(XBRLInstance.XBRLI_PREFIX, "context", XBRLInstance.XBRLI);
		w.writeAttribute("id", getOrGenerateId());
		entity.write(w);
		period.write(w);
		if (scenario != null && scenario.getNumberOfElements() > 0)
			scenario.write(w);
		w.writeEndElement();
	}

	@Override
	public String toString() {
		return getId() == null ? "(context) " + entity + " " + period : getId();
	}
}
