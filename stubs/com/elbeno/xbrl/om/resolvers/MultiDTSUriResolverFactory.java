/* Stand-in for the processing library's chain of URI resolver factories. */
package com.elbeno.xbrl.om.resolvers;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import com.elbeno.xbrl.om.DTSContainer;

/** Several factories, installed in the order they were added (the later wrap the earlier). */
public class MultiDTSUriResolverFactory implements HasCreateDTSUriResolver {

	private final List<HasCreateDTSUriResolver> factories = new ArrayList<HasCreateDTSUriResolver>();

	public void add(HasCreateDTSUriResolver factory) {
		factories.add(factory);
	}

	public Iterator<HasCreateDTSUriResolver> iterator() {
		return factories.iterator();
	}

	@Override
	public void createAndRegisterDTSUriResolver(DTSContainer container) {
		for (HasCreateDTSUriResolver f : factories)
			f.createAndRegisterDTSUriResolver(container);
	}
}
