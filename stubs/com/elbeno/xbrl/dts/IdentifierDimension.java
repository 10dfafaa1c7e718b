/* Stand-in for the processing library's dimension model: the dimension of the entities. */
package com.elbeno.xbrl.dts;

import javax.xml.namespace.QName;

/** A dimension whose members are entities ({@link IdentifierMember}). */
public class IdentifierDimension extends AbstractDimension<CompanyKey> {

	public IdentifierDimension() {
		super(entityDimension, "Entity");
	}

	/** The name of this dimension; the argument is not used. */
	public static QName getName(Object unused) {
		return entityDimension;
	}

	@Override
	public DimensionType getType() {
		return DimensionType.IDENTIFIER;
	}
}
