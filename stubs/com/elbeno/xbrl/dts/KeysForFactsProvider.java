/* Stand-in for the processing library's linkable messages: keys for the objects a message links to. */
package com.elbeno.xbrl.dts;

import java.util.Objects;

import com.elbeno.xbrl.om.errors.Branch;
import com.elbeno.xbrl.om.exLinks.XBRLResource;
import com.elbeno.xbrl.om.instance.XBRLContext;
import com.elbeno.xbrl.om.instance.XBRLFact;
import com.elbeno.xbrl.om.instance.XBRLFactItem;
import com.elbeno.xbrl.om.instance.XBRLUnit;
import com.elbeno.xbrl.om.taxonomy.XBRLRoleType;
import com.elbeno.xbrl.om.taxonomy.XMLElementDefinition;

/**
 * Gives the keys (link targets) under which a message refers to facts, concepts, resources,
 * contexts, units and expandable branches, and finds the fact again from its key.
 */
public interface KeysForFactsProvider {

	/** An object a message can link to. */
	abstract class Referenciable {
	}

	/** A fact, with the role it should be shown in (or null). */
	class ReferenciableFact extends Referenciable {
		private final XBRLFact fact;
		private final XBRLRoleType role;

		public ReferenciableFact(XBRLFact fact) {
			this(fact, null);
		}

		public ReferenciableFact(XBRLFact fact, XBRLRoleType role) {
			this.fact = fact;
			this.role = role;
		}

		public XBRLFact getFact() {
			return fact;
		}

		public XBRLRoleType getRole() {
			return role;
		}

		@Override
		public boolean equals(Object o) {
			return o instanceof ReferenciableFact && ((ReferenciableFact) o).fact == fact
					&& Objects.equals(((ReferenciableFact) o).role, role);
		}

		@Override
		public int hashCode() {
			return System.identityHashCode(fact);
		}
	}

	/** A fact whose value a fix replaces with the accumulated value of its duplicates. */
	class ReferenciableFixReplaceValue extends Referenciable {
		private final XBRLFactItem fact;
		private final String accumulated;

		public ReferenciableFixReplaceValue(XBRLFactItem fact, String accumulated) {
			this.fact = fact;
			this.accumulated = accumulated;
		}

		public XBRLFactItem getFact() {
			return fact;
		}

		public String getAccumulated() {
			return accumulated;
		}
	}

	/** A concept. */
	class ReferenciableElement extends Referenciable {
		private final XMLElementDefinition element;

		public ReferenciableElement(XMLElementDefinition element) {
			this.element = element;
		}

		public XMLElementDefinition getElement() {
			return element;
		}

		@Override
		public boolean equals(Object o) {
			return o instanceof ReferenciableElement && ((ReferenciableElement) o).element == element;
		}

		@Override
		public int hashCode() {
			return System.identityHashCode(element);
		}
	}

	/** A resource (label, reference, assertion...). */
	class ReferenciableResource extends Referenciable {
		private final XBRLResource resource;

		public ReferenciableResource(XBRLResource resource) {
			this.resource = resource;
		}

		public XBRLResource getResource() {
			return resource;
		}

		@Override
		public boolean equals(Object o) {
			return o instanceof ReferenciableResource && ((ReferenciableResource) o).resource == resource;
		}

		@Override
		public int hashCode() {
			return System.identityHashCode(resource);
		}
	}

	class ReferenciableContext extends Referenciable {
		private final XBRLContext context;

		public ReferenciableContext(XBRLContext context) {
			this.context = context;
		}

		public XBRLContext getContext() {
			return context;
		}

		@Override
		public boolean equals(Object o) {
			return o instanceof ReferenciableContext && ((ReferenciableContext) o).context == context;
		}

		@Override
		public int hashCode() {
			return System.identityHashCode(context);
		}
	}

	class ReferenciableUnit extends Referenciable {
		private final XBRLUnit unit;

		public ReferenciableUnit(XBRLUnit unit) {
			this.unit = unit;
		}

		public XBRLUnit getUnit() {
			return unit;
		}

		@Override
		public boolean equals(Object o) {
			return o instanceof ReferenciableUnit && ((ReferenciableUnit) o).unit == unit;
		}

		@Override
		public int hashCode() {
			return System.identityHashCode(unit);
		}
	}

	String addFactRef(ReferenciableFact fact);

	ReferenciableFact getFactRef(String key);

	String addElementRef(ReferenciableElement element);

	String addResourceRef(ReferenciableResource resource);

	String addContextRef(ReferenciableContext context);

	String addUnitRef(ReferenciableUnit unit);

	/** A key for expanding or collapsing a branch of a message, shown at anchor. */
	String addToggleBranchRef(Branch branch, Object anchor);
}
