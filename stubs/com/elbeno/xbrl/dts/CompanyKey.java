/* Stand-in for the processing library's instance explorer: the key of a reporting entity. */
package com.elbeno.xbrl.dts;

import java.util.Objects;

import com.elbeno.xbrl.om.DTSContainer;
import com.elbeno.xbrl.om.instance.XBRLContext;
import com.elbeno.xbrl.om.instance.XBRLEntity;
import com.elbeno.xbrl.om.instance.XBRLFactItem;

/** An entity identifier and its scheme, without the segment. Its text is the identifier. */
public class CompanyKey implements Comparable<CompanyKey> {

	private final String scheme;
	private final String identifier;

	public CompanyKey(String identifier, String scheme) {
		this.scheme = scheme == null ? "" : scheme.trim();
		this.identifier = identifier == null ? "" : identifier.trim();
	}

	public CompanyKey(XBRLEntity entity) {
		this(entity.getIdentifier(), entity.getScheme());
	}

	public CompanyKey(XBRLContext context) {
		this(context.getEntity());
	}

	public CompanyKey(XBRLFactItem fact) {
		this(fact.getContext());
	}

	public String getScheme() {
		return scheme;
	}

	public String getIdentifier() {
		return identifier;
	}

	/** A new entity with this scheme and identifier and no segment. */
	public XBRLEntity toEntity(DTSContainer dts) {
		return new XBRLEntity(dts, scheme, identifier, null);
	}

	@Override
	public int compareTo(CompanyKey o) {
		int c = identifier.compareTo(o.identifier);
		return c != 0 ? c : scheme.compareTo(o.scheme);
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof CompanyKey))
			return false;
		CompanyKey k = (CompanyKey) o;
		return scheme.equals(k.scheme) && identifier.equals(k.identifier);
	}

	@Override
	public int hashCode() {
		return Objects.hash(scheme, identifier);
	}

	@Override
	public String toString() {
		return identifier;
	}
}
