/*
 * Chooses 16 by 16 SVG icons and tooltips for XBRL model objects in Swing views. A static
 * initialiser renders a fixed list of element-category icons once and keeps them in a Hashtable
 * keyed by resource base name. getIcon for element definitions classifies the element into one of
 * those keys and returns the preloaded icon. The resource, fact, string-key and tooltip overloads
 * forward to SVG2IconTransformer. The dimension and hypercube checks rely on elements supplied by
 * the DimensionElementsHandler superclass.
 */
package com.rs.xbrl.common.gui;

import com.elbeno.xbrl.om.exLinks.XBRLResource;
import com.elbeno.xbrl.om.instance.XBRLFact;
import com.elbeno.xbrl.om.taxonomy.XBRLItem;
import com.elbeno.xbrl.om.taxonomy.XBRLTuple;
import com.elbeno.xbrl.om.taxonomy.XBRLXSDTypeDefinition;
import com.elbeno.xbrl.om.taxonomy.XMLElementDefinition;
import com.rs.xbrl.common.gui.jung.SVG2IconTransformer;
import com.rs.xbrl.common.gui.jung.SvgImage;

import java.io.IOException;
import java.net.URL;
import java.util.Hashtable;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.xml.namespace.QName;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class IconsHandler extends DimensionElementsHandler {

	/**
	 * Each of these values is both a key in iconsByKey and the base name of an SVG resource.
	 */
	private static String item = "item";
	private static String itemAbstract = "itemAbstract";
	private static String tuple = "tuple";
	private static String tupleAbstract = "tupleAbstract";
	private static String itemBoolean = "item_boolean";
	private static String itemNumeric= "item_numeric";
	private static String itemDate = "item_date";
	private static String itemString = "item_string";
	private static String itemDimension = "itemDimension";
	private static String itemHypercube = "itemHypercube";
	private static String itemTextBlock = "itemTextBlock";
	
	

	private static String resourceBase = "Resource-base";
	private static String resourceLabel = "Resource-Label";
	private static String resourceReference = "Resource-Reference";
	private static String resourceFormula = "Resource-Formula";
	
	private static Logger log = LogManager.getLogger(IconsHandler.class);
	
	/**
	 * Contains only keys whose SVG loaded, so a missing resource makes getIcon return null for
	 * that category.
	 */
	private static Hashtable<String, Icon> iconsByKey = new Hashtable<String, Icon>();


	
	
	static {
		
		// Every key listed here is rendered once, at class initialisation.
		String[] keys = new String[] {
			item,
			itemAbstract,
			tuple,
			tupleAbstract,
			itemBoolean,
			itemString,
			itemNumeric,
			itemDate,
			itemDimension,
			itemHypercube,
			itemTextBlock,
			resourceBase,
			resourceLabel,
			resourceReference,
			resourceFormula
		};
		
		for (String key : keys) {
			// The resource is found through the context class loader of whichever thread first
			// initialises this class.
			URL url = Thread.currentThread().getContextClassLoader().getResource(key + ".svg");
			if (url != null) {
				try {
					iconsByKey.put(key, new ImageIcon(new SvgImage(url, 16, 16).getImage()));
				} catch (Throwable e) {
					log.debug("SVG icon generation failed for: " + url, e);
				}
			}
		}
	
	}
	
	public static Icon getIcon(String key) {
		return SVG2IconTransformer.getIcon2(key);
	}
	
	public static Icon getIcon(XBRLResource resource) {
		// Dead resources get no icon; the check runs before the delegation.
		if (resource.isDead()) return null;
		
		return SVG2IconTransformer.getIcon2(resource);
	}
	
	public static Icon getIcon(XBRLFact fact) {
		return SVG2IconTransformer.getIcon2(fact);
	}
	
	/**
	 * The order of tests matters: abstractness is checked first, and within it dimension, then
	 * hypercube, then item or tuple. An abstract element that fits none of these keeps the plain
	 * item key. A non-abstract, non-numeric XBRLItem whose type resolves to dateTimeItemType ends
	 * with key "item_date".
	 */
	public static Icon getIcon(XMLElementDefinition element) {
		if (element == null) return null;
		String key = item;
		
		if (element.isAbstract()) {
			// Each substitution-group check runs only when the superclass supplies that element,
			// so without one an abstract element falls through to the item and tuple tests.
			if (getDimensionElement() != null && getDimensionElement().isInSubstitutionGroup(element))
				key = itemDimension;
			else if (getHypercubeElement() != null &&  getHypercubeElement().isInSubstitutionGroup(element))
				key = itemHypercube;
			else if (element instanceof XBRLItem)
				key = itemAbstract;
			else if (element instanceof XBRLTuple)
				key = tupleAbstract;
		} else if (element instanceof XBRLItem) {
			XBRLItem rcItem = (XBRLItem)element;
			// Numeric items win before any type name is examined.
			if (rcItem.isNumeric()) {
				key = itemNumeric;
			} else {
				XBRLXSDTypeDefinition typeDef = rcItem.getType();
				QName typeName = null;
				if (typeDef != null) {
					typeName = typeDef.getName();
				} else {
					// Without a resolved type definition, the raw QName of the element's type
					// attribute is compared instead.
					typeName = rcItem.getAttributeQNameValue(XMLElementDefinition.type);
				}
				
				if (XBRLXSDTypeDefinition.stringItemType.equals(typeName)) {
					key =  itemString;
				} else if (XBRLXSDTypeDefinition.ITAescapedItemType.equals(typeName)) {
					key =  itemTextBlock;
				} else if (XBRLXSDTypeDefinition.nonmumTextBlockItemType.equals(typeName)) {
					key =  itemTextBlock;
				} else if (XBRLXSDTypeDefinition.ITATextBlockItemType2020.equals(typeName)) {
					key =  itemTextBlock;
				} else if (XBRLXSDTypeDefinition.dateItemType.equals(typeName)) {
					key =  itemDate;
				} else if (XBRLXSDTypeDefinition.dateTimeItemType.equals(typeName)) {
					key =  itemDate;
				} else if (XBRLXSDTypeDefinition.booleanItemType.equals(typeName)) {
					key =  itemBoolean;
				} else {
					key =  item;
				}
			}
				
		} else if (element instanceof XBRLTuple)
			key = tuple;
		
		// May be null when that category's SVG failed to load in the static initialiser.
		Icon toRet = iconsByKey.get(key);
		
		return toRet;
	}
	
	public static String getTooltip(XBRLResource resource) {
		return SVG2IconTransformer.getTooltip(resource);
	}
	
	public static String getTooltip(XMLElementDefinition object) {
		String toRet = SVG2IconTransformer.getTooltip(object);
		
		return toRet;
	}
	
	
	/**
	 * Rendered lazily on the first call and then reused by every later call.
	 */
	private static Icon emptyImage= null;
	public static Icon getEmptyImage(){
		if (emptyImage != null)
			return emptyImage;
			
		Thread currThread = Thread.currentThread();
		ClassLoader ccl = currThread.getContextClassLoader();
		URL url = ccl.getResource("2x2transparent" + ".svg");
		
		try {
			// An IOException leaves emptyImage null, so this call returns null and the next call
			// tries again.
			emptyImage =  new ImageIcon(new SvgImage(url, 2, 2).getImage());
		} catch (IOException e) {}
		
		
		return emptyImage;
	}

	
}
