/*
 * Picks the background paint for a graph vertex from the kind of XML fragment it shows. Element
 * definitions are tested first. Abstract ones are checked against the dimension and hypercube head
 * elements inherited from DimensionElementsHandler, then as item or tuple. Concrete items always
 * get the item colour and concrete tuples the tuple colour. Resources are coloured by class or
 * node name, with standard and generic labels sharing one colour and standard and generic
 * references another. Any other fragment gets the undefined colour.
 */
package com.rs.xbrl.common.gui.jung;

import com.elbeno.xbrl.om.XMLFragment;
import com.elbeno.xbrl.om.exLinks.GenericLinkbase;
import com.elbeno.xbrl.om.exLinks.ReferenceLinkbase;
import com.elbeno.xbrl.om.exLinks.XBRLLabelResource;
import com.elbeno.xbrl.om.exLinks.XBRLResource;
import com.elbeno.xbrl.om.taxonomy.XBRLItem;
import com.elbeno.xbrl.om.taxonomy.XBRLTuple;
import com.elbeno.xbrl.om.taxonomy.XBRLXSDTypeDefinition;
import com.elbeno.xbrl.om.taxonomy.XMLElementDefinition;
import com.rs.xbrl.common.gui.DimensionElementsHandler;

import java.awt.Color;
import java.awt.Paint;

import javax.xml.namespace.QName;

import org.apache.commons.collections15.Transformer;

public class XMLFragmentBackgroundColorTransformer extends DimensionElementsHandler implements Transformer<XMLFragment, Paint> {
	/**
	 * All colours are opaque (alpha 255) and shared by every instance.
	 */
	private static Color conceptColor = new Color(96, 173, 250, 255); 
	private static Color itemColor = new Color(96, 173, 250, 255); 	
	private static Color tupleColor = new Color(222, 124, 253, 255); 
	private static Color dimensionColor = new Color(253, 202, 141, 255); 
	private static Color hypercubeColor = new Color(159, 251, 141, 255);
	
	private static Color labelColor = new Color(255, 253, 137, 255);
	private static Color referenceColor = new Color(203, 137, 253, 255);
	private static Color resourceColor = new Color(210, 149, 15, 255);

    private static Color undefinedColor = new Color(240, 238, 175, 255); 
 
    public XMLFragmentBackgroundColorTransformer() {
		super();
	}
	public Paint transform(XMLFragment type) {
		if (type instanceof XMLElementDefinition) {
			XMLElementDefinition elem = (XMLElementDefinition) type;
			if (elem.isAbstract()) {
				// The dimension and hypercube tests run before the item and tuple tests, so an
				// abstract element accepted by either head element's substitution-group test takes
				// that colour; a missing head element skips its test.
				if (getDimensionElement() != null && getDimensionElement().isInSubstitutionGroup(elem))       
					return dimensionColor;
				if (getHypercubeElement() != null && getHypercubeElement().isInSubstitutionGroup(elem))       
					return hypercubeColor;
				if (elem instanceof XBRLItem) return itemColor;
				if (elem instanceof XBRLTuple) return tupleColor;
			} else {
				if (elem instanceof XBRLItem) {
					if (((XBRLItem)elem).isNumeric())
						return itemColor;
					// The type name comes from the resolved type definition when there is one,
					// otherwise from the element's type attribute.
					XBRLXSDTypeDefinition t = ((XBRLItem)elem).getType();
					QName n = null;
					if (t != null)
						n = t.getName();
					else {
						n = ((XBRLItem)elem).getAttributeQNameValue(XMLElementDefinition.type);
					}
			    	if (XBRLXSDTypeDefinition.stringItemType.equals(n))
			    		return itemColor;
			    	else if (XBRLXSDTypeDefinition.ITAescapedItemType.equals(n))
			    		return itemColor;			    		
			    	else if (XBRLXSDTypeDefinition.nonmumTextBlockItemType.equals(n))
			    		return itemColor;			    		
			    	else if (XBRLXSDTypeDefinition.ITATextBlockItemType2020.equals(n))
			    		return itemColor;			    		
		    		return itemColor;		    		
				} else if (elem instanceof XBRLTuple) return tupleColor;
			}
			// Reached by elements that are neither items nor tuples, whether abstract or not.
			return conceptColor;
		} else if (type instanceof XBRLResource) {
			XBRLResource resource = (XBRLResource)type;
			if (resource instanceof XBRLLabelResource) return labelColor;
			// Standard reference resources are recognised by node name rather than by class.
			if (ReferenceLinkbase.lbResource.equals(resource.getNodeName()))
				return referenceColor;
			if (GenericLinkbase.generic_reference_resource.equals(resource.getNodeName()))
				return referenceColor;
			if (GenericLinkbase.generic_label_resource.equals(resource.getNodeName()))
				return labelColor;
			return resourceColor;
		}
		return undefinedColor;
	}
 
}
