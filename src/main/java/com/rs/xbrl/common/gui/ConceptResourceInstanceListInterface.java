/*
 * A contract for the list of concepts, resources and facts, updated in batches. Callers bracket
 * additions and deletions of concepts with conceptStart and conceptEnd, and those of resources
 * with resourceStart and resourceEnd. Selection can target a generic entry or a concept, resource
 * or fact, and can move the keyboard focus; the two getters report the current selection.
 */
package com.rs.xbrl.common.gui;

import com.elbeno.xbrl.om.exLinks.XBRLResource;
import com.elbeno.xbrl.om.instance.XBRLFact;
import com.elbeno.xbrl.om.taxonomy.XMLElementDefinition;

/**
 * The list of the concepts, resources and facts of the DTS that the application shows and keeps
 * up to date while the DTS changes.
 */
public interface ConceptResourceInstanceListInterface {

	/**
	 * Empties the list of every entry.
	 */
	void clear();

	/** A series of {@link #addConcept} / {@link #delConcept} calls begins. */
	void conceptStart();

	/** The series of concept changes ended. */
	void conceptEnd();

	void addConcept(XMLElementDefinition element);

	void delConcept(XMLElementDefinition element);

	/** A series of {@link #addResource} / {@link #delResource} calls begins. */
	void resourceStart();

	/** The series of resource changes ended. */
	void resourceEnd();

	void addResource(XBRLResource resource);

	void delResource(XBRLResource resource);

	void replaceResource(XBRLResource oldResource, XBRLResource newResource);

	/** Selects the entry; putFocus moves the keyboard focus to the list. */
	void select(HasIndex entry, boolean putFocus);

	/**
	 * Select variants for the three kinds of entries, each taking putFocus with the same meaning
	 * as select.
	 */
	void selectElement(XMLElementDefinition element, boolean putFocus);

	void selectResource(XBRLResource resource, boolean putFocus);

	void selectInstance(XBRLFact fact, boolean putFocus);

	/** The concept selected, or null. */
	XMLElementDefinition getSelectedElement();

	/** The resource selected, or null. */
	XBRLResource getSelectedResource();

	/** Shows again the kinds of entries the user chose to see. */
	void updateVisible();
}
