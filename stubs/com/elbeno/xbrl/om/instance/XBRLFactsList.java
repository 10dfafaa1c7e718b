/* Stand-in for the processing library's instance model: a list of facts (the instance root or a tuple). */
package com.elbeno.xbrl.om.instance;

import java.util.Collection;
import java.util.Iterator;

import com.elbeno.xbrl.om.DTSContainer;
import com.elbeno.xbrl.om.errors.XBRLInconsistentDTSException;
import com.elbeno.xbrl.om.taxonomy.XBRLItem;
import com.elbeno.xbrl.om.taxonomy.XBRLTuple;

/**
 * An ordered list of facts: the top-level facts of an instance, the content of a tuple or a
 * free list. Contexts and units are those of the instance the list belongs to.
 */
public interface XBRLFactsList {

	DTSContainer getContainer();

	/** The instance the list belongs to, or null for a free list. */
	XBRLInstance getInstance();

	/** The facts, in document order. */
	Iterator<XBRLFact> iterator();

	int size();

	/** Appends a fact (it is moved out of its previous list). */
	boolean add(XBRLFact fact);

	/** Inserts a fact at a position. */
	void add(int index, XBRLFact fact);

	/** Removes a fact; true if it was in the list. */
	boolean remove(XBRLFact fact);

	/** Removes the facts; true if any was in the list. */
	boolean remove(Collection<? extends XBRLFact> facts);

	/** The items of the list (not those inside its tuples). */
	Iterator<XBRLFactItem> getItems();

	/** The items of the list reporting this concept. */
	Iterator<XBRLFactItem> getItems(XBRLItem concept);

	/** The items of the list reporting this concept or a concept in its substitution group. */
	Iterator<XBRLFactItem> getItemsSg(XBRLItem concept);

	/** The tuples of the list. */
	Iterator<XBRLFactTuple> getTuples();

	/** The tuples of the list reporting this tuple concept or one in its substitution group. */
	Iterator<XBRLFactTuple> getTuplesSg(XBRLTuple concept);

	/** The contexts of the instance, in document order. */
	Iterator<XBRLContext> getContexts();

	int getNumberOfContexts();

	/**
	 * Adds a context to the instance; one without id gets a generated id.
	 * @throws XBRLInconsistentDTSException its id is already used (the cause is an XBRLDuplicateException)
	 */
	void addContext(XBRLContext context) throws XBRLInconsistentDTSException;

	/** An s-equal context of the instance (the argument itself if it is in the instance), or null. */
	XBRLContext getContextCompatible(XBRLContext context);

	/** The units of the instance, in document order. */
	Iterator<XBRLUnit> getUnits();

	/**
	 * Adds a unit to the instance; one without id gets a generated id.
	 * @throws XBRLInconsistentDTSException its id is already used (the cause is an XBRLDuplicateException)
	 */
	void addUnit(XBRLUnit unit) throws XBRLInconsistentDTSException;

	/** A u-equal unit of the instance, or null. */
	XBRLUnit getUnitCompatible(XBRLUnit unit);
}
