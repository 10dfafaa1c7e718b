/* Stand-in for the processing library's instance explorer: the contexts a fact may take. */
package com.elbeno.xbrl.dts;

import java.util.Iterator;

import com.elbeno.xbrl.om.instance.XBRLContext;
import com.elbeno.xbrl.om.instance.XBRLFactItem;

public interface ContextProvider {

	/** The contexts of the instance the fact could be moved to: same entity and a period of its concept's type. */
	Iterator<XBRLContext> getCompatibleContexts(XBRLFactItem fact);

	/** Tells that the fact moved from one context to another. */
	void factChangedContext(XBRLFactItem fact, XBRLContext oldContext, XBRLContext newContext);
}
