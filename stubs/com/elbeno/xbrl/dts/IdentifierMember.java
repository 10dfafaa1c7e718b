/* Stand-in for the processing library's dimension model: an entity as member of the identifier dimension. */
package com.elbeno.xbrl.dts;

import com.elbeno.xbrl.om.DTSContainer;
import com.elbeno.xbrl.om.instance.XBRLEntity;

public class IdentifierMember extends AbstractMember<CompanyKey> {

	public IdentifierMember(CompanyKey company, Dimension<?> dimension) {
		super(company, dimension);
	}

	public XBRLEntity toEntity(DTSContainer dts) {
		return member.toEntity(dts);
	}
}
