/* Stand-in for the processing library's instance explorer: what the views ask of an explorer. */
package com.elbeno.xbrl.dts;

import java.util.Iterator;
import java.util.List;

import com.elbeno.xbrl.om.instance.XBRLFactItem;
import com.elbeno.xbrl.om.instance.XBRLInstance;
import com.elbeno.xbrl.om.instance.XBRLUnit;
import com.elbeno.xbrl.om.taxonomy.XBRLItem;

/**
 * An explorer reads an instance and gives the views its companies, its period columns and the
 * facts at each row and column. It tells its listeners of changes through
 * {@link InstanceExplorerEvent}s.
 */
public interface InstanceExplorerInterface extends ContextProvider, InstanceExplorerListener {

	/** Reads the instance (null: forgets the current one). */
	void setInstance(XBRLInstance instance);

	void clear();

	/** The companies (CompanyKey) with facts, in order. */
	Iterator<CompanyKey> getCompanyKeys();

	boolean hasDataForCompany(CompanyKey company);

	/** Takes a fact added to the instance into account. */
	void addFact(XBRLFactItem fact);

	/** The fact whose aspects are the given members (concept, entity, period, dimensions), or null. */
	XBRLFactItem findFact(List<Member<?>> members);

	/** The unit proposed for a new fact of the concept: the one last used for it, else one of the company. */
	XBRLUnit getSuggestedUnit(CompanyKey company, XBRLItem item);

	/** While false, reading an instance announces no new columns or companies already known. */
	void setNewColumns(boolean newColumns);
}
