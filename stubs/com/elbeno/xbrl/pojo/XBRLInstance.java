/* Stand-in for the processing library's database model: a stored XBRL instance document. */
package com.elbeno.xbrl.pojo;

import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;

/**
 * A stored instance document; its contexts ({@link XBRLContext}) and facts ({@link XBRLFact})
 * point to it. Entity "XBRLInstance".
 */
@Entity
@DiscriminatorValue("INSTANCE")
public class XBRLInstance extends XBRLDocument {

	public XBRLInstance() {
	}

	public XBRLInstance(String uri, String content) {
		super(uri, "INSTANCE", content);
	}
}
