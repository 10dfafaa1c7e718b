/*
 * Keeps the user's preferred exactitude (mode and value) for new numeric facts, keyed by data type
 * QName and by concept QName, and persists it in the application's properties. The constructor
 * first reads the global format and formatValue properties and any prefixed per-type and
 * per-concept entries into two QName-ordered maps. It then fills in built-in entries for monetary
 * and pure types and for the special default key. A lookup for an item tries its concept name,
 * then its data type name, checking the concept map before the type map each time, and falls back
 * to the global format fields. The setters and deleteValue update the maps and rewrite every
 * prefixed property through saveToApplicationProperties, which also asks the application to save.
 */
package com.rs.xbrl.common.gui.numericfactsoptions;

import com.elbeno.xbrl.gui.interfaces.HasProperties;
import com.elbeno.xbrl.om.instance.XBRLFactNumeric;
import com.elbeno.xbrl.om.instance.XBRLNumber.ExactitudeMode;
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

import net.sf.saxon.om.StructuredQName;
import net.sf.saxon.s9api.Processor;
import net.sf.saxon.type.SchemaType;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class NumericFactHelper {
	private static Logger log = LogManager.getLogger(NumericFactHelper.class);
	
	/**
	 * Property keys are this prefix followed by the QName in Clark notation without a prefix, for
	 * example UserDefinedFormatForNumericFact.{ns}monetaryItemType.
	 */
	private static final String PropertyPrefixDataTypeQName = "UserDefinedFormatForNumericFact.";
	private static final String PropertyPrefixConceptQName = "UserDefinedFormatForNumericConceptFact.";
	private static final String PropertyLockEditExactitude = "LockEditExactitude";
	
	/**
	 * Special key in the data-type map for the global format; it is written as the unprefixed
	 * format and formatValue properties instead of under a prefix.
	 */
	public static final QName defaultValueKey = new QName("default");
	public static final ExactitudeMode defaultFormat = ExactitudeMode.DECIMALS;
	public static final int defaultFormatValue = XBRLFactNumeric.INF;
	private ExactitudeMode format = defaultFormat;  //default values overriding the system defaults
	private int formatValue = defaultFormatValue;
	
	private static final boolean bDefaultLockExactitude = true;
	/**
	 * Read from and saved to the LockEditExactitude property; reset restores true.
	 */
	private boolean bLockEditExactitude = bDefaultLockExactitude;
	
	/**
	 * Both maps compare keys with the XMLTools QName comparator, so lookups, duplicates and
	 * iteration order follow that comparator.
	 */
	private TreeMap<QName, FactExactitudeInfo> htDataByDataType = new TreeMap<QName, FactExactitudeInfo>(XMLTools.QNameComparatorINSTANCE);
	private TreeMap<QName, FactExactitudeInfo> htDataByConceptName = new TreeMap<QName, FactExactitudeInfo>(XMLTools.QNameComparatorINSTANCE);

	private HasProperties app;
	/**
	 * The three arrays are parallel: index i gives the type, mode and value text of one built-in
	 * entry, e.g. pureItemType with DECIMALS and 2.
	 */
	private static QName[] defaultValuesTypes = new QName[]{XBRLXSDTypeDefinition.monetaryItemType,XBRLXSDTypeDefinition.pureItemType};
	private static ExactitudeMode[] defaultValuesModes = new ExactitudeMode[]{ExactitudeMode.DECIMALS,ExactitudeMode.DECIMALS};
	private static String[] defaultValuesValues = new String[]{"INF","2"};
	
	public NumericFactHelper(HasProperties app) {
		this.app = app;
		// Properties are read first so that stored entries for the built-in types and the default
		// key are kept instead of the built-in values added next.
		readFromApplicationProperties();
		setDefaultValuesIfNotSet();
	}
	private void setDefaultValuesIfNotSet() {
		for (int i = 0;i < defaultValuesTypes.length;i++) {
			QName key = defaultValuesTypes[i];
			// Only missing keys are filled, so a loaded or user-set entry for the type survives.
			if (htDataByDataType.get(key) ==  null) {
				FactExactitudeInfo fhi = new FactExactitudeInfo(defaultValuesModes[i], defaultValuesValues[i]);
				htDataByDataType.put(key, fhi);
			}
		}
		if (htDataByDataType.get(defaultValueKey) == null) {
			// The default entry mirrors the global format and formatValue fields, with the value
			// turned back into text.
			FactExactitudeInfo fhi = new FactExactitudeInfo(format, XBRLFactNumeric.parseExactitudeValue(formatValue));
			htDataByDataType.put(defaultValueKey, fhi);
		}

	}
	private void readFromApplicationProperties() {
		try {
			// An exception here, such as a non-numeric format, is logged and ends reading, so no
			// prefixed entries are read and the lock flag stays at its default.
			propertiesToFormatAndFormatValue();
			Properties props = getProperties();
			if (props != null) {
				for (Map.Entry<Object, Object> entry : props.entrySet()) {
					String key = entry.getKey().toString();
					if (key.startsWith(PropertyPrefixDataTypeQName)) {
						String qnameJClark = key.substring(PropertyPrefixDataTypeQName.length());
						QName qname = XMLTools.qnameFromJClark(qnameJClark);
						String value = entry.getValue().toString();
						FactExactitudeInfo fhi = new FactExactitudeInfo(value);
						htDataByDataType.put(qname, fhi);
					}
					if (key.startsWith(PropertyPrefixConceptQName)) {
						String qnameJClark = key.substring(PropertyPrefixConceptQName.length());
						QName qname = XMLTools.qnameFromJClark(qnameJClark);
						String value = entry.getValue().toString();
						FactExactitudeInfo fhi = new FactExactitudeInfo(value);
						htDataByConceptName.put(qname, fhi);
					}

				}		
				// A missing property keeps true; any text other than true, ignoring case, gives
				// false.
				bLockEditExactitude = Boolean.parseBoolean(props.getProperty(PropertyLockEditExactitude, Boolean.toString(bDefaultLockExactitude)));
			}	
		} catch (Exception ex) {
			log.error("Problem reading user defined format for new numeric facts");
			log.error(ex);
		}
	
	}
	public void saveToApplicationProperties() {
		// Matching keys are collected first and removed afterwards, because removing them while
		// iterating the entry set would break the iteration. Clearing every prefixed key means map
		// entries deleted since the last save do not remain.
		Set<Object> remove = new HashSet<Object>();
		Properties props = getProperties();
		for (Map.Entry<Object, Object> entry : props.entrySet()) {
			Object entrykey = entry.getKey();
			if (entrykey.toString().startsWith(PropertyPrefixDataTypeQName) || 
				entrykey.toString().startsWith(PropertyPrefixConceptQName) ) {
				remove.add(entrykey);
			}
		}
		for (Object rm : remove) {
			props.remove(rm);
		}
		for (Map.Entry<QName, FactExactitudeInfo> entry : htDataByDataType.entrySet()) {
			QName qName = entry.getKey();
			// The default entry is written as the mode's old integer code and the value text, the
			// form propertiesToFormatAndFormatValue reads back. The null type selects the private
			// overload, which finds no entry and returns the formatValue field.
			if (qName.equals(defaultValueKey)) {
				props.setProperty("format", Integer.toString(format.getOldIntValue()));
				props.setProperty("formatValue", XBRLFactNumeric.parseExactitudeValue(getFormatValue((XBRLXSDTypeDefinition)null)));
			} else {
				FactExactitudeInfo value = entry.getValue();
				String key = XMLTools.jClarkNoPrefix(entry.getKey());
				String propertyKey = PropertyPrefixDataTypeQName+key;
				props.setProperty(propertyKey, value.toString());
			}
		}
		for (Map.Entry<QName, FactExactitudeInfo> entry : htDataByConceptName.entrySet()) {
			QName qName = entry.getKey();
			if (!qName.equals(defaultValueKey)) {
				FactExactitudeInfo value = entry.getValue();
				String key = XMLTools.jClarkNoPrefix(entry.getKey());
				String propertyKey = PropertyPrefixConceptQName+key;
				props.setProperty(propertyKey, value.toString());
			}
		}
		props.setProperty(PropertyLockEditExactitude, Boolean.toString(bLockEditExactitude));
		
		app.saveProperties();
	}

	/**
	 * Iterates the live key set in comparator order; the data-type keys include the default key.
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
	public ExactitudeMode getFormat(XBRLItem item) {
		FactExactitudeInfo fhi = getFactHelperInfo(item);
		if (fhi != null) {
			return fhi.getMode();
		}
		return format;
	}
	public int getFormatValue(XBRLItem item) {
		FactExactitudeInfo fhi = getFactHelperInfo(item);
		if (fhi != null) {
			return XBRLFactNumeric.parseExactitudeValue(fhi.getModeValue());
		}
		return formatValue;		
	}
	/**
	 * E.g. a monetary item with no concept entry misses on its concept name, then matches the
	 * built-in monetaryItemType entry (DECIMALS, INF) through its type. A null type yields null,
	 * so callers fall back to the global fields.
	 */
	private FactExactitudeInfo getFactHelperInfo(XBRLItem item) {
		FactExactitudeInfo fhi = getFactHelperInfo(item.getQName());
		if (fhi == null) {
			fhi = getFactHelperInfo(item.getType());
		}
		return fhi;
	}
	private FactExactitudeInfo getFactHelperInfo(QName key) {
		FactExactitudeInfo fhi = htDataByConceptName.get(key);
		if (fhi == null) {
			fhi = htDataByDataType.get(key);
		}
		return fhi;
	}
	public ExactitudeMode getFormat(QName key) {
		FactExactitudeInfo fhi = getFactHelperInfo(key);
		if (fhi != null) {
			return fhi.getMode();
		}
		return format;
	}

	private int getFormatValue(XBRLXSDTypeDefinition type) {
		FactExactitudeInfo fhi = getFactHelperInfo(type);
		if (fhi != null) {
			return XBRLFactNumeric.parseExactitudeValue(fhi.getModeValue());
		}
		return formatValue;		
	}
	public int getFormatValue(QName key) {
		FactExactitudeInfo fhi = getFactHelperInfo(key);
		if (fhi != null) {
			return XBRLFactNumeric.parseExactitudeValue(fhi.getModeValue());
		}
		return formatValue;		
	}	
	private FactExactitudeInfo getFactHelperInfo(XBRLXSDTypeDefinition type) {
		if (type == null) return null;
		// The type's QName is recovered from the Saxon schema type's name code through the name
		// pool of the container's processor configuration, then looked up like any other key.
		return getFactHelperInfo(type.getXSDType(), type.getContainer().getConfiguration());
	}
	private FactExactitudeInfo getFactHelperInfo(SchemaType type, Processor processor) {
		if (type == null) return null;
		int nameCode = type.getNameCode();
		StructuredQName name = processor.getUnderlyingConfiguration().getNamePool().getStructuredQName(nameCode);
		return getFactHelperInfo(name.toJaxpQName());			
	}
	private void propertiesToFormatAndFormatValue() {
		// The format property holds the mode's old integer code. A missing property keeps the
		// current format, and a non-numeric one throws, which the caller logs.
		format = ExactitudeMode.parse(Integer.parseInt(getProperties().getProperty("format", Integer.toString(format.getOldIntValue()))));
		String formatValueProperty = getProperties().getProperty("formatValue", XBRLFactNumeric.parseExactitudeValue(formatValue));
		// A formatValue stored as the integer form of INF is turned back into the text INF before
		// parsing.
		if (Integer.toString(defaultFormatValue).equals(formatValueProperty)) formatValueProperty = "INF";
		formatValue = XBRLFactNumeric.parseExactitudeValue(formatValueProperty);
	}
	public void setDataTypeValue(QName qname, ExactitudeMode mode, String modeValue) {
		if (qname == null) return;
		FactExactitudeInfo newInfo = new FactExactitudeInfo(mode, modeValue);
		FactExactitudeInfo existingInfo = htDataByDataType.get(qname);
		// Storing the same info again changes nothing and skips the save.
		if (existingInfo == null || !existingInfo.equals(newInfo)) {
			// Setting the default key also updates the global fields, so every lookup that misses
			// both maps uses the new mode and value.
			if (defaultValueKey.equals(qname)) {
				htDataByDataType.put(defaultValueKey, newInfo);
				this.format = mode;
				this.formatValue = XBRLFactNumeric.parseExactitudeValue(modeValue);
				saveToApplicationProperties();
				return;
			} else if (newInfo.equals(htDataByDataType.get(defaultValueKey)) && !Arrays.asList(defaultValuesTypes).contains(qname)) {
				htDataByDataType.remove(qname);
				getProperties().remove(PropertyPrefixDataTypeQName+XMLTools.jClarkNoPrefix(qname));
			} else {
				htDataByDataType.put(qname, newInfo);
			}
			saveToApplicationProperties();
		}
	}
	public void setConceptNameValue(QName qname, ExactitudeMode mode, String modeValue) {
		// The default key lives only in the data-type map, so it is never stored as a concept.
		if (qname == null || defaultValueKey.equals(qname)) return;
		FactExactitudeInfo newInfo = new FactExactitudeInfo(mode, modeValue);
		FactExactitudeInfo existingInfo = htDataByConceptName.get(qname);
		if (existingInfo == null || !existingInfo.equals(newInfo)) {
			htDataByConceptName.put(qname, newInfo);
			saveToApplicationProperties();
		}
	}
	public void deleteValue(QName qname) {
		if (qname == null) return;
		if (defaultValueKey.equals(qname)) {
			// Restores the built-in mode and value, then returns without saving.
			htDataByDataType.put(defaultValueKey, new FactExactitudeInfo(defaultFormat, XBRLFactNumeric.parseExactitudeValue(defaultFormatValue)));
			this.format = defaultFormat;
			this.formatValue = defaultFormatValue;
			return;
		}
		// The QName is removed from both maps, because it may be held as a type, as a concept, or
		// as both.
		FactExactitudeInfo existingInfo = htDataByDataType.remove(qname);
		if (existingInfo != null) {
			getProperties().remove(PropertyPrefixDataTypeQName+XMLTools.jClarkNoPrefix(qname));
			// Deleting a built-in type such as pureItemType puts its built-in entry (DECIMALS, 2)
			// back.
			setDefaultValuesIfNotSet();
		}
		existingInfo = htDataByConceptName.remove(qname);
		if (existingInfo != null) {
			getProperties().remove(PropertyPrefixConceptQName+XMLTools.jClarkNoPrefix(qname));
		}
		saveToApplicationProperties();
	}
	/**
	 * Clears every prefixed property and both maps, then restores the built-in entries and the
	 * lock flag without saving. The default entry is rebuilt from the current format and
	 * formatValue fields, which reset leaves unchanged.
	 */
	public void reset() {
		Set<Object> remove = new HashSet<Object>();
		Properties props = getProperties();
		for (Map.Entry<Object, Object> entry : props.entrySet()) {
			Object key = entry.getKey();
			if (key.toString().startsWith(PropertyPrefixDataTypeQName) || 
				key.toString().startsWith(PropertyPrefixConceptQName) ) {
				remove.add(key);
			}
		}
		for (Object rm : remove) {
			props.remove(rm);
		}
		htDataByDataType.clear();
		htDataByConceptName.clear();
		setDefaultValuesIfNotSet();
		bLockEditExactitude = bDefaultLockExactitude;
	}
	public boolean isLockEditExactitude() {
		return bLockEditExactitude;
	}
	public void setLockEditExactitude(boolean bLockEditExactitude) {
		this.bLockEditExactitude = bLockEditExactitude;
		// Every change is saved at once, together with all map entries.
		saveToApplicationProperties();
	}
		
}
