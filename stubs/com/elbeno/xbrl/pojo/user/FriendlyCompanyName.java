/* Stand-in for the processing library's database model: the name shown for a company (an entity identifier and scheme). */
package com.elbeno.xbrl.pojo.user;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;
import javax.persistence.UniqueConstraint;

/** A company of the stored reports: entity identifier, scheme and the name shown. Entity "FriendlyCompanyName". */
@Entity
@Table(name = "FRIENDLY_COMPANY_NAME", uniqueConstraints = @UniqueConstraint(columnNames = { "ENTITY_IDENTIFIER", "ENTITY_SCHEME" }))
public class FriendlyCompanyName {

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;

	@Column(name = "ENTITY_IDENTIFIER", length = 512, nullable = false)
	private String identifier;

	@Column(name = "ENTITY_SCHEME", length = 1024, nullable = false)
	private String scheme;

	@Column(name = "FRIENDLY_NAME", length = 1024)
	private String friendlyName;

	public FriendlyCompanyName() {
	}

	public FriendlyCompanyName(String identifier, String scheme, String friendlyName) {
		this.identifier = identifier;
		this.scheme = scheme;
		this.friendlyName = friendlyName;
	}

	public Long getId() {
		return id;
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

	public String getFriendlyName() {
		return friendlyName;
	}

	public void setFriendlyName(String friendlyName) {
		this.friendlyName = friendlyName;
	}

	@Override
	public String toString() {
		return friendlyName + " (" + identifier + ")";
	}
}
