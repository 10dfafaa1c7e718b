/*
 * Keeps the scale applied to new numeric XBRL facts, loaded from and written back to the
 * properties of a HasProperties source. Values sit in two QName-keyed maps, one for concept names
 * and one for data types, plus a global scale field mirrored by the "default" key in the data type
 * map. A lookup tries the item's concept name, then its schema type name, then the global scale.
 * Each change that alters a value rewrites every scale property through
 * saveToApplicationProperties.
 */
package com.rs.xbrl.common.gui.numericfactsoptions;

import com.elbeno.xbrl.gui.interfaces.HasProperties;
import com.elbeno.xbrl.om.taxonomy.XBRLItem;
import com.elbeno.xbrl.om.taxonomy.XBRLXSDTypeDefinition;
import com.elbeno.xbrl.util.XMLTools;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TreeMap;

import javax.xml.namespace.QName;

import net.sf.saxon.s9api.Processor;
import net.sf.saxon.type.SchemaType;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ScaleFactHelper {
	private static Logger log = LogManager.getLogger(ScaleFactHelper.class);

	/**
	 * Property keys are this prefix plus the QName in Clark notation without a prefix; the concept
	 * prefix below works the same way.
	 */
	private static final String PropertyPrefixDataTypeQName = "UserDefinedScaleForNumericFact.";// +datatype
	private static final String PropertyPrefixConceptQName = "UserDefinedScaleForNumericConceptFact.";// +concept name

	/**
	 * Pseudo-name in the data type map that stands for the global scale; it is persisted as the
	 * plain "scale" property rather than under a prefix.
	 */
	public static final QName defaultValueKey = new QName("default");
	public static final int defaultScale = 1;

	/** default value for new numeric facts */
	private int scale = 1;

	/** default value for each numeric fact datatype */
	private TreeMap<QName,FactScaleInfo> htDataByDataType = new TreeMap<>(XMLTools.QNameComparatorINSTANCE);

	/** default value for each numeric fact concept names */
	private TreeMap<QName,FactScaleInfo> htDataByConceptName = new TreeMap<>(XMLTools.QNameComparatorINSTANCE);


	/** source of the application properties the scale setup is read from and saved to */
	private HasProperties app;
	


	/**
	 * Properties are read before defaults are filled, so saved values win and defaults only fill
	 * gaps.
	 */
	public ScaleFactHelper(HasProperties app) {
		super();
		this.app = app;
		readFromApplicationProperties();
		setDefaultValuesIfNotSet();
	}
	
	/**
	 * Parallel arrays: index i of defaultScaleValues is the scale for type i, so both must keep
	 * the same length.
	 */
	private static QName[] defaultValuesTypes = {XBRLXSDTypeDefinition.monetaryItemType,XBRLXSDTypeDefinition.pureItemType};
	private static int[] defaultScaleValues = {1, 1};
	private void setDefaultValuesIfNotSet() {
		for (int i = 0; i < defaultValuesTypes.length; i++) {
			QName qName = defaultValuesTypes[i];
			FactScaleInfo scaleInfo = htDataByDataType.get(qName);
			if (scaleInfo == null){
				scaleInfo = new FactScaleInfo(defaultScaleValues[i]);
				htDataByDataType.put(qName,scaleInfo);
			}
		}
		// The default entry is built from the scale field, which propertiesToScaleValue has
		// already set from the "scale" property.
		FactScaleInfo scaleInfo = htDataByDataType.get(defaultValueKey);
		if (scaleInfo == null){
			scaleInfo = new FactScaleInfo(scale);
			htDataByDataType.put(defaultValueKey,scaleInfo);
		}
	}

	@SuppressWarnings("rawtypes")
	private void readFromApplicationProperties() {
		try {
			// A non-numeric "scale" property throws here, skipping every prefixed entry; the catch
			// logs it and the constructor still fills the defaults.
			propertiesToScaleValue();
			Properties props = getProperties();
			if (props != null) {
				for (Map.Entry entry : props.entrySet()) {
					String key = entry.getKey().toString();
					if (key.startsWith(PropertyPrefixDataTypeQName)) {
						// The text after the prefix is parsed back from Clark notation, the
						// inverse of jClarkNoPrefix used when saving.
						QName qName = XMLTools.qnameFromJClark(key.substring(PropertyPrefixDataTypeQName.length()));
						String value = entry.getValue().toString();

						FactScaleInfo nfi = new FactScaleInfo(value);
						htDataByDataType.put(qName,nfi);
					}
					if (key.startsWith(PropertyPrefixConceptQName)) {
						QName qName = XMLTools.qnameFromJClark(key.substring(PropertyPrefixConceptQName.length()));
						String value = entry.getValue().toString();

						FactScaleInfo nfi = new FactScaleInfo(value);
						htDataByConceptName.put(qName,nfi);
					}
				}
			}
		} catch (Exception e) {
			log.error("Problem reading user defined scale for new numeric facts");
			log.error(e);
		}
	}

	/** write to application properties removing old entries first */
	@SuppressWarnings("rawtypes")
	public void saveToApplicationProperties() {
		// Keys are collected first and removed afterwards, because removing from a Hashtable while
		// iterating its entry set fails fast.
		Set<Object> propsToRemove = new HashSet<>();
		// first remove previously set scale properties
		for (Map.Entry entry : getProperties().entrySet()) {
			Object key = entry.getKey();
			if (key.toString().startsWith(PropertyPrefixDataTypeQName)) {
				propsToRemove.add(key);
			} else if (key.toString().startsWith(PropertyPrefixConceptQName)) {
				propsToRemove.add(key);
			}
		}
		for (Object objectToRemove : propsToRemove) {
			getProperties().remove(objectToRemove);
		}
		for (Map.Entry<QName,FactScaleInfo> entry : htDataByDataType.entrySet()) {
			if (entry.getKey().equals(defaultValueKey)) {
				// Written from the scale field, not the entry's value; setDataTypeValue and
				// deleteValue keep the two in step.
				getProperties().setProperty("scale", Integer.toString(scale));
			} else {
				FactScaleInfo nfi = entry.getValue();
				String key = XMLTools.jClarkNoPrefix(entry.getKey());
				getProperties().setProperty(PropertyPrefixDataTypeQName + key, nfi.toString());
			}
		}
		for (Map.Entry<QName,FactScaleInfo> entry : htDataByConceptName.entrySet()) {
			// setConceptNameValue refuses the default key, and this check keeps one loaded from
			// properties out of the prefixed entries.
			if (!entry.getKey().equals(defaultValueKey)) {
				FactScaleInfo nfi = entry.getValue();
				String key = XMLTools.jClarkNoPrefix(entry.getKey());
				getProperties().setProperty(PropertyPrefixConceptQName + key, nfi.toString());
			}
		}
		app.saveProperties();
	}

	/**
	 * Keys come in the order of the QName comparator, and the iterator works on the live map.
	 */
	public Iterator<QName> getDataTypeQNames() {
		return htDataByDataType.keySet().iterator();
	}

	public Iterator<QName> getConceptQNames() {
		return htDataByConceptName.keySet().iterator();
	}

	private Properties getProperties() {
		return app.getProperties();
	}

	/**
	 * Example: a concept with no entry whose type is monetaryItemType, left at its built-in value,
	 * gets 1 from the type entry; with neither entry the global scale is returned.
	 */
	public int getScale(XBRLItem item) {
		FactScaleInfo factScaleInfo = getFactScaleInfo(item);
		if (factScaleInfo!=null) return factScaleInfo.getScale();
		return scale;
	}

	private FactScaleInfo getFactScaleInfo(XBRLItem item) {
		FactScaleInfo factScaleInfo = getFactScaleInfo(item.getQName());
		if (factScaleInfo==null) factScaleInfo=getFactScaleInfo(item.getType());
		return factScaleInfo;
	}
	private FactScaleInfo getFactScaleInfo(QName concept) {

		FactScaleInfo factScaleInfo1 = htDataByConceptName.get(concept);
		if (factScaleInfo1==null) {
			factScaleInfo1=htDataByDataType.get(concept);
		}
		return factScaleInfo1;
		
	}

	/**
	 * Despite the parameter name, the concept map is checked first with the same QName, then the
	 * data type map.
	 */
	public int getScale(QName dataTypeQName) {
		FactScaleInfo factScaleInfo = getFactScaleInfo(dataTypeQName);
		if (factScaleInfo!=null) return factScaleInfo.getScale();
		return scale;
	}



	private FactScaleInfo getFactScaleInfo(XBRLXSDTypeDefinition element) {
		if (element == null)
			return null;
		// The type's container configuration supplies the Saxon processor needed to turn the
		// schema type's name code into a name.
		return getFactScaleInfo(element.getXSDType(),element.getContainer().getConfiguration());
	}

	private FactScaleInfo getFactScaleInfo(SchemaType dataTypeSchemaType, Processor adpProcessor) {
		if (dataTypeSchemaType == null)
			return null;		
		// The name pool resolves the numeric name code to a structured name, then to a JAXP QName
		// so it matches the map keys.
		return getFactScaleInfo(adpProcessor.getUnderlyingConfiguration().getNamePool().getStructuredQName(dataTypeSchemaType.getNameCode()).toJaxpQName());
	}


	private void propertiesToScaleValue() {
		// A missing "scale" property yields defaultScale, 1.
		scale = Integer.parseInt(getProperties().getProperty("scale", Integer.toString(defaultScale)));
	}

	public void setDataTypeValue(QName dataType, int scale) {
		if (dataType == null)
			return;
		FactScaleInfo newfactscaleinfo = new FactScaleInfo(scale);
		FactScaleInfo factScaleInfo1 = htDataByDataType.get(dataType);
		boolean save = false;
		// Setting a value equal to the stored one changes nothing and skips the save.
		if (factScaleInfo1==null || !factScaleInfo1.equals(newfactscaleinfo)) {
			if (defaultValueKey.equals(dataType)) {
				htDataByDataType.put(defaultValueKey, newfactscaleinfo);
				this.scale=scale;
				save = true;
			} else {
				FactScaleInfo defaultFactScaleInfo = htDataByDataType.get(defaultValueKey);
				
				// A data type value equal to the default is dropped instead of stored, so lookups
				// fall back to the default entry; a built-in type keeps its own entry.
				if (newfactscaleinfo.equals(defaultFactScaleInfo) && !Arrays.asList(defaultValuesTypes).contains(dataType)) {
					htDataByDataType.remove(dataType);
					// The stale property is dropped at once, though the following save rewrites
					// all scale properties anyway.
					getProperties().remove(PropertyPrefixDataTypeQName + XMLTools.jClarkNoPrefix(dataType));
				} else {
					htDataByDataType.put(dataType, newfactscaleinfo);
				}
				save = true;
			}
		}
		if (save) {
			saveToApplicationProperties();
		}
	}

	public void setConceptNameValue(QName conceptqname, int scale) {
		// The global scale can only be changed through setDataTypeValue, so the default key is
		// refused here.
		if (conceptqname == null ||defaultValueKey.equals(conceptqname))
			return;
		FactScaleInfo newfactscaleinfo = new FactScaleInfo(scale);
		FactScaleInfo factScaleInfo = htDataByConceptName.get(conceptqname);
		boolean save = false;
		if (factScaleInfo==null || !factScaleInfo.equals(newfactscaleinfo)) {
				htDataByConceptName.put(conceptqname, newfactscaleinfo);
				
				save = true;
			
		}
		if (save) {
			saveToApplicationProperties();
		}
	}


	/**
	 * The same QName is removed from both maps, since it may be stored as a data type, a concept,
	 * or both.
	 */
	public void deleteValue(QName qNameForScale) {
		if (qNameForScale == null)
			return;
		if (defaultValueKey.equals(qNameForScale)) { // cant remove default, only reset default
			htDataByDataType.put(defaultValueKey, new FactScaleInfo(defaultScale));
			scale = defaultScale;
			saveToApplicationProperties();
		} else {
			FactScaleInfo previousvalueFromMap = htDataByDataType.remove(qNameForScale);
			if (previousvalueFromMap!=null) {
				getProperties().remove(PropertyPrefixDataTypeQName + XMLTools.jClarkNoPrefix(qNameForScale));
				// If a built-in type was deleted, this puts it back with its built-in scale of 1.
				setDefaultValuesIfNotSet();
			}
			previousvalueFromMap = htDataByConceptName.remove(qNameForScale);
			if (previousvalueFromMap!=null) {
				getProperties().remove(PropertyPrefixConceptQName + XMLTools.jClarkNoPrefix(qNameForScale));
			}
			// Saves even when neither map held the name.
			saveToApplicationProperties();
		}
	}



	@SuppressWarnings("rawtypes")
	public void reset() {
		Set<Object> propsToRemove = new HashSet<>();
		// first remove previously set scale properties
		for (Map.Entry entry : getProperties().entrySet()) {
			Object key = entry.getKey();
			if (key.toString().startsWith(PropertyPrefixDataTypeQName)) {
				propsToRemove.add(key);
			}
			if (key.toString().startsWith(PropertyPrefixConceptQName)) {
				propsToRemove.add(key);
			}
		}
		for (Object objectToRemove : propsToRemove) {
			getProperties().remove(objectToRemove);
		}
		htDataByDataType.clear();
		htDataByConceptName.clear();
		setDefaultValuesIfNotSet();
	}

}
