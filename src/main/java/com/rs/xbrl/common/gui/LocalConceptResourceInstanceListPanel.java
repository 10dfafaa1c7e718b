/*
 * Keeps concepts, resources and the current selection in memory behind synchronized methods, so
 * calls from different threads see one consistent state. Concepts are a set in insertion order,
 * and resources a list without duplicates. Selecting a concept clears the selected resource and
 * the other way round, while the selected fact is kept apart.
 */
package com.rs.xbrl.common.gui;

import com.elbeno.xbrl.om.exLinks.XBRLResource;
import com.elbeno.xbrl.om.instance.XBRLFact;
import com.elbeno.xbrl.om.taxonomy.XMLElementDefinition;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * The list of concepts, resources and facts of an application that does not show it: it keeps the
 * concepts and resources of the DTS and the selection, so that callers can select and ask for the
 * selected entry as with the shown list.
 */
public class LocalConceptResourceInstanceListPanel implements ConceptResourceInstanceListInterface {

	private final Set<XMLElementDefinition> concepts = new LinkedHashSet<>();
	private final List<XBRLResource> resources = new ArrayList<>();
	private XMLElementDefinition selectedElement = null;
	private XBRLResource selectedResource = null;
	private XBRLFact selectedFact = null;

	@Override
	public synchronized void clear() {
		concepts.clear();
		resources.clear();
		selectedElement = null;
		selectedResource = null;
		selectedFact = null;
	}

	/**
	 * Batch bracketing needs no work here.
	 */
	@Override
	public void conceptStart() {
	}

	@Override
	public void conceptEnd() {
	}

	@Override
	public synchronized void addConcept(XMLElementDefinition element) {
		concepts.add(element);
	}

	@Override
	public synchronized void delConcept(XMLElementDefinition element) {
		concepts.remove(element);
		// The selection is dropped only when the very same instance is deleted.
		if (selectedElement == element)
			selectedElement = null;
	}

	@Override
	public void resourceStart() {
	}

	@Override
	public void resourceEnd() {
	}

	@Override
	public synchronized void addResource(XBRLResource resource) {
		// contains uses equals, so a resource equal to one already held is not added twice.
		if (!resources.contains(resource))
			resources.add(resource);
	}

	@Override
	public synchronized void delResource(XBRLResource resource) {
		resources.remove(resource);
		if (selectedResource == resource)
			selectedResource = null;
	}

	@Override
	public synchronized void replaceResource(XBRLResource oldResource, XBRLResource newResource) {
		// The new resource takes the old one's place and keeps the order. If the old one is
		// absent, the new one is appended, and a selection of the old one moves to the new one.
		int i = resources.indexOf(oldResource);
		if (i >= 0)
			resources.set(i, newResource);
		else
			resources.add(newResource);
		if (selectedResource == oldResource)
			selectedResource = newResource;
	}

	/**
	 * Selecting by entry does nothing; only the typed select methods are remembered.
	 */
	@Override
	public void select(HasIndex entry, boolean putFocus) {
	}

	@Override
	public synchronized void selectElement(XMLElementDefinition element, boolean putFocus) {
		selectedElement = element;
		selectedResource = null;
	}

	@Override
	public synchronized void selectResource(XBRLResource resource, boolean putFocus) {
		selectedResource = resource;
		selectedElement = null;
	}

	@Override
	public synchronized void selectInstance(XBRLFact fact, boolean putFocus) {
		// The fact is kept apart from the concept and resource selection, which it leaves
		// unchanged.
		selectedFact = fact;
	}

	@Override
	public synchronized XMLElementDefinition getSelectedElement() {
		return selectedElement;
	}

	@Override
	public synchronized XBRLResource getSelectedResource() {
		return selectedResource;
	}

	/** The fact selected last, or null. */
	public synchronized XBRLFact getSelectedFact() {
		return selectedFact;
	}

	@Override
	public void updateVisible() {
	}
}
