/* Stand-in for the processing library's database model: the entity (identifier and scheme) of a stored context. */
package com.elbeno.xbrl.pojo;

import javax.persistence.Column;
import javax.persistence.Embeddable;

/** The entity of a stored context, kept in the context's row. */
@Embeddable
public class XBRLEntity {

	@Column(name = "ENTITY_IDENTIFIER", length = 512)
	private String identifier;

	@Column(name = "ENTITY_SCHEME", length = 1024)
	private String scheme;

	public XBRLEntity() {
	}

	public XBRLEntity(String identifier, String scheme) {
		this.identifier = identifier;
		this.scheme = scheme;
	}

	public String getIdentifier() {
		return identifier;
	}

	public void setIdentifier(String identifier) {
		this.identifier = identifier;
	}

	public String getScheme() {
		return scheme;
	}

	public void setScheme(String scheme) {
		this.scheme = scheme;
	}
}
