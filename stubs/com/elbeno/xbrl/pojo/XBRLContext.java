/* Stand-in for the processing library's database model: a stored context of an instance. */
package com.elbeno.xbrl.pojo;

import javax.persistence.Column;
import javax.persistence.Embedded;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

/**
 * A stored context: its instance, its id, its entity and its period (dates as written; none for
 * forever). Entity "XBRLContext".
 */
@Entity
@Table(name = "XBRL_CONTEXT")
public class XBRLContext {

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;

	@ManyToOne(optional = false)
	@JoinColumn(name = "INSTANCE_ID")
	private XBRLInstance instance;

	@Column(name = "CONTEXT_ID", length = 1024)
	private String contextId;

	@Embedded
	private XBRLEntity entity;

	@Column(name = "PERIOD_INSTANT", length = 64)
	private String instant;

	@Column(name = "PERIOD_START", length = 64)
	private String startDate;

	@Column(name = "PERIOD_END", length = 64)
	private String endDate;

	public XBRLContext() {
	}

	public XBRLContext(XBRLInstance instance, String contextId, XBRLEntity entity, String instant, String startDate, String endDate) {
		this.instance = instance;
		this.contextId = contextId;
		this.entity = entity;
		this.instant = instant;
		this.startDate = startDate;
		this.endDate = endDate;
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

	public String getContextId() {
		return contextId;
	}

	public void setContextId(String contextId) {
		this.contextId = contextId;
	}

	public XBRLEntity getEntity() {
		return entity;
	}

	public void setEntity(XBRLEntity entity) {
		this.entity = entity;
	}

	public String getInstant() {
		return instant;
	}

	public void setInstant(String instant) {
		this.instant = instant;
	}

	public String getStartDate() {
		return startDate;
	}

	public void setStartDate(String startDate) {
		this.startDate = startDate;
	}

	public String getEndDate() {
		return endDate;
	}

	public void setEndDate(String endDate) {
		this.endDate = endDate;
	}
}
