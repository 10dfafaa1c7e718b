/* Stand-in for the processing library's mapper: a section of the report a template generates. */
package com.elbeno.xbrl.mapper.instance;

import java.net.URI;

import javax.xml.namespace.QName;

import com.elbeno.xbrl.om.DTSContainer;

/**
 * A section of a template: a part of the report anchored at an element of a link role, with its
 * documentation, the identifier of the rule it answers and the files it is described in.
 */
public class MapperSection {

	private final DTSContainer container;
	private String id;
	private final URI[] files;
	private String documentation;
	private String anchorRole;
	private QName anchorElement;
	private String ruleIdentifier;

	/**
	 * @param id the id, or null for one made when the template is written
	 * @param files the files of the section, or null
	 */
	public MapperSection(DTSContainer container, String id, URI[] files) {
		this.container = container;
		this.id = id;
		this.files = files == null ? new URI[0] : files.clone();
	}

	public DTSContainer getContainer() {
		return container;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public URI[] getFiles() {
		return files.clone();
	}

	public String getDocumentation() {
		return documentation;
	}

	public void setDocumentation(String documentation) {
		this.documentation = documentation;
	}

	/** Anchors the section at an element of a link role. */
	public void setAnchor(String role, QName element) {
		this.anchorRole = role;
		this.anchorElement = element;
	}

	public String getAnchorRole() {
		return anchorRole;
	}

	public QName getAnchorElement() {
		return anchorElement;
	}

	public String getRuleIdentifier() {
		return ruleIdentifier;
	}

	public void setRuleIdentifier(String ruleIdentifier) {
		this.ruleIdentifier = ruleIdentifier;
	}
}
