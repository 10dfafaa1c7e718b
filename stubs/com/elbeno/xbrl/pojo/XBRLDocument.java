/* Stand-in for the processing library's database model: a stored XML document of a report (instance, schema or linkbase). */
package com.elbeno.xbrl.pojo;

import java.util.Date;

import javax.persistence.Column;
import javax.persistence.DiscriminatorColumn;
import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Inheritance;
import javax.persistence.InheritanceType;
import javax.persistence.Lob;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

/**
 * A stored document: the URI it is stored under (its name in the database, served back by
 * {@link DatabaseUriResolver}), its kind and its XML text. Entity "XBRLDocument".
 */
@Entity
@Table(name = "XBRL_DOCUMENT")
@Inheritance(strategy = InheritanceType.SINGLE_TABLE)
@DiscriminatorColumn(name = "DOC_KIND")
@DiscriminatorValue("DOCUMENT")
public class XBRLDocument {

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;

	@Column(name = "DOC_URI", length = 2048, nullable = false)
	private String URI;

	/** TAXONOMY, LINKBASE or INSTANCE. */
	@Column(name = "DOC_TYPE", length = 16)
	private String documentType;

	@Lob
	@Column(name = "CONTENT")
	private String content;

	@Temporal(TemporalType.TIMESTAMP)
	@Column(name = "STORED")
	private Date stored;

	public XBRLDocument() {
	}

	public XBRLDocument(String uri, String documentType, String content) {
		this.URI = uri;
		this.documentType = documentType;
		this.content = content;
		this.stored = new Date();
	}

	public Long getId() {
		return id;
	}

	public String getURI() {
		return URI;
	}

	public void setURI(String uri) {
		this.URI = uri;
	}

	public String getDocumentType() {
		return documentType;
	}

	public void setDocumentType(String documentType) {
		this.documentType = documentType;
	}

	/** The XML text of the document. */
	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public Date getStored() {
		return stored;
	}

	public void setStored(Date stored) {
		this.stored = stored;
	}

	@Override
	public String toString() {
		return URI;
	}
}
