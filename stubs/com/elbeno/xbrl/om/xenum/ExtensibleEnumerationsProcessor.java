/* Stand-in for the processing library's extensible enumerations processor (1.0 and 2.0). */
package com.elbeno.xbrl.om.xenum;

import java.util.Collections;
import java.util.Iterator;

import javax.xml.namespace.QName;

import com.elbeno.xbrl.om.DTSContainer;
import com.elbeno.xbrl.om.XBRLPlugInProcessor;
import com.elbeno.xbrl.om.XMLFragment;
import com.elbeno.xbrl.om.exLinks.XBRLRelationship;
import com.elbeno.xbrl.om.taxonomy.XBRLArcroleType;
import com.elbeno.xbrl.om.taxonomy.XBRLItem;
import com.elbeno.xbrl.om.taxonomy.XBRLXSDTypeDefinition;
import com.elbeno.xbrl.om.taxonomy.XMLElementDefinition;
import com.elbeno.xbrl.om.value.IValueSpaceProvider;

/**
 * Extensible enumeration items: their values are concepts (domain members). The value space of
 * such an item is the set of usable members of its domain; a value is shown as the standard
 * label of the member.
 */
public class ExtensibleEnumerationsProcessor implements XBRLPlugInProcessor, IValueSpaceProvider {

	/** The type of extensible enumeration 1.0 items. */
	public static final QName enumerationItemType = XBRLXSDTypeDefinition.enumerationItemType;

	private static final String STANDARD_LABEL = "http://www.xbrl.org/2003/role/label";

	private final DTSContainer container;

	protected ExtensibleEnumerationsProcessor(DTSContainer container) {
		this.container = container;
	}

	public static ExtensibleEnumerationsProcessor create(DTSContainer container) {
		return new ExtensibleEnumerationsProcessor(container);
	}

	public DTSContainer getContainer() {
		return container;
	}

	@Override
	public String getName() {
		return "ExtensibleEnumerations";
	}

	@Override
	public boolean isHidden() {
		return false;
	}

	/** The standard label of the member concept (its prefixed name when it has none). */
	public String getStringValueFromQNameValue(QName value) {
		if (value == null)
			return "";
		XMLElementDefinition member = container.getConcept(value);
		if (member != null) {
			XBRLArcroleType cl = container.getStaticArcroleTypeByURI(DTSContainer.ARCROLE_CONCEPT_LABEL);
			String any = null;
			for (Iterator<XBRLRelationship> it = member.getFromRelationships(cl); it.hasNext();) {
				XMLFragment res = it.next().getTo();
				if (res == null)
					continue;
				String role = res.getAttributeValue(new QName(XMLFragment.XLINK, "role"));
				if (role == null || STANDARD_LABEL.equals(role.trim()))
					return res.getStringValue().trim();
				if (any == null)
					any = res.getStringValue().trim();
			}
			if (any != null)
				return any;
		}
		return value.getPrefix() == null || value.getPrefix().isEmpty() ? value.getLocalPart() : value.getPrefix() + ":" + value.getLocalPart();
	}

	@Override
	public boolean isValueSpace(QName concept) {
		XMLElementDefinition d = concept == null ? null : container.getConcept(concept);
		return d instanceof XBRLItem && d.getType().isEnumerable();
	}

	/** The usable members of the item's domain (as decorated QNames). */
	@Override
	public Iterator<?> getValueSpace(QName concept) {
		XMLElementDefinition d = concept == null ? null : container.getConcept(concept);
		if (!(d instanceof XBRLItem))
			return Collections.emptyIterator();
		return ((XBRLItem) d).getExtensibleEnumerationValues();
	}

	@Override
	public String getStringValueFromQNameValue(QName concept, QName value) {
		return getStringValueFromQNameValue(value);
	}
}
