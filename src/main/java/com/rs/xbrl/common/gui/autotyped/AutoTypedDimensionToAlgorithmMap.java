/*
 * Decides which algorithm makes the new values of each typed dimension. The user's choice is a
 * class name stored under AutoTypedAlgorithm. plus the dimension in the application properties.
 * get reads that name, creates the algorithm through AutoTypedAlgorithmFactory with the settings
 * stored under the same key plus a dot, and keeps the instance per class and dimension.
 * getDTSAlgorithm reads the key from the DTS application properties instead and builds a new
 * instance on each call. A dimension without a usable class gets the shared ask-value algorithm.
 */
package com.rs.xbrl.common.gui.autotyped;

import com.elbeno.xbrl.gui.basic.AppContext;
import com.elbeno.xbrl.gui.interfaces.HasProperties;
import com.elbeno.xbrl.om.DTSContainer;
import com.elbeno.xbrl.om.XBRLPlugInProcessor;
import com.elbeno.xbrl.om.approps.XBRLAppPropsProcessor;
import com.elbeno.xbrl.om.taxonomy.XMLElementDefinition;
import com.elbeno.xbrl.util.XMLTools;

import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import javax.xml.namespace.QName;

/**
 * Which algorithm makes the new values of each typed dimension. The user's choices are kept in
 * the application properties (AutoTypedAlgorithm.{namespace}name = class name); a DTS can name
 * one in its application properties with the same key. Unmapped dimensions get the default
 * algorithm, which asks the user for the value.
 */
public class AutoTypedDimensionToAlgorithmMap {

	public static final AutoTypedDimensionToAlgorithmMap SINGLETON = new AutoTypedDimensionToAlgorithmMap();

	/** The key prefix in the application properties and the DTS application properties. */
	public static final String PREFIX = "AutoTypedAlgorithm."; //$NON-NLS-1$

	/** The classes of the algorithms offered to the user. */
	public static final String[] KNOWN_ALGORITHMS = { AutoTypedAskValueAlgorithm.class.getName(),
			AutoTypedSequenceAlgorithm.class.getName() };

	/**
	 * Not initialized here, so it has no default element name and empty settings.
	 */
	private static final AutoTypedAlgorithmInterface DEFAULT = new AutoTypedAskValueAlgorithm();

	/**
	 * Algorithms made by get, keyed by class name, '|' and the dimension's string form; each is
	 * made once and reused by later calls for the same pair.
	 */
	private final Map<String, AutoTypedAlgorithmInterface> instances = new HashMap<String, AutoTypedAlgorithmInterface>();

	private AutoTypedDimensionToAlgorithmMap() {
	}

	/** The algorithm of unmapped dimensions. */
	public static AutoTypedAlgorithmInterface getDefault() {
		return DEFAULT;
	}

	private static HasProperties getApplication() {
		Object app = AppContext.getApplication();
		return app instanceof HasProperties ? (HasProperties) app : null;
	}

	/** The class the user chose for the dimension, or null. */
	public String getClassName(QName dimension) {
		HasProperties app = getApplication();
		if (app == null || dimension == null)
			return null;
		return app.getProperties().getProperty(PREFIX + XMLTools.jClarkNoPrefix(dimension));
	}

	/** Sets (or with null removes) the user's choice for the dimension and saves the properties. */
	public void setClassName(QName dimension, String className) {
		HasProperties app = getApplication();
		if (app == null || dimension == null)
			return;
		String key = PREFIX + XMLTools.jClarkNoPrefix(dimension);
		// Choosing the default class removes the key instead of storing it, so getClassName then
		// gives null and get returns the shared default.
		if (className == null || className.equals(DEFAULT.getClass().getName()))
			app.getProperties().remove(key);
		else
			app.getProperties().setProperty(key, className);
		// The properties are saved on every call, so setting several dimensions saves once per
		// dimension.
		app.saveProperties();
	}

	/** The algorithm the user chose for the dimension; the default one when there is none. */
	public synchronized AutoTypedAlgorithmInterface get(QName dimension) {
		String className = getClassName(dimension);
		if (className == null)
			return DEFAULT;
		HasProperties app = getApplication();
		AutoTypedAlgorithmInterface a = create(className, dimension, app == null ? null : app.getProperties());
		return a == null ? DEFAULT : a;
	}

	/**
	 * Only called from the synchronized get, which guards the plain HashMap; a class that cannot
	 * be made is not cached, so the next call tries again while get falls back on the default.
	 */
	private AutoTypedAlgorithmInterface create(String className, QName dimension, Properties props) {
		String key = className + '|' + dimension;
		AutoTypedAlgorithmInterface a = instances.get(key);
		if (a == null) {
			// The default element name is null, so the built-in algorithms can only make members
			// for dimensions that have a typed element.
			a = new AutoTypedAlgorithmFactory().createInstance(className, null, algorithmProperties(props, dimension));
			if (a != null)
				instances.put(key, a);
		}
		return a;
	}

	/**
	 * The settings of the algorithm of a dimension: the entries
	 * AutoTypedAlgorithm.{namespace}name.setting of the given properties, without the prefix.
	 */
	private static Properties algorithmProperties(Properties props, QName dimension) {
		Properties p = new Properties();
		if (props == null)
			return p;
		// Example: for dimension {ns}d the entry AutoTypedAlgorithm.{ns}d.start=5 becomes start=5,
		// and entries of other dimensions are left out.
		String prefix = PREFIX + XMLTools.jClarkNoPrefix(dimension) + '.';
		for (String name : props.stringPropertyNames()) {
			if (name.startsWith(prefix))
				p.setProperty(name.substring(prefix.length()), props.getProperty(name));
		}
		return p;
	}

	/**
	 * The algorithm the DTS names for the dimension in its application properties; the default
	 * one when it names none or the class cannot be made.
	 */
	public static AutoTypedAlgorithmInterface getDTSAlgorithm(DTSContainer dts, QName dimension) {
		if (dts == null || dimension == null)
			return DEFAULT;
		XBRLPlugInProcessor p = dts.getProcessor("AppPropsProcessor"); //$NON-NLS-1$
		if (!(p instanceof XBRLAppPropsProcessor))
			return DEFAULT;
		XBRLAppPropsProcessor props = (XBRLAppPropsProcessor) p;
		String className = props.getProperty(PREFIX + XMLTools.jClarkNoPrefix(dimension));
		if (className == null)
			return DEFAULT;
		Properties settings = new Properties();
		// Only the autoCreateTotals setting is taken from the DTS; no other setting under the key
		// is read.
		String total = props.getProperty(PREFIX + XMLTools.jClarkNoPrefix(dimension) + '.' + AutoTypedAlgorithmBase.AUTO_CREATE_TOTALS);
		if (total != null)
			settings.setProperty(AutoTypedAlgorithmBase.AUTO_CREATE_TOTALS, total);
		// Unlike get, this passes the typed element as default element name and keeps no cached
		// instance.
		XMLElementDefinition typed = AutoTypedAlgorithmBase.getTypedElement(dts, dimension);
		AutoTypedAlgorithmInterface a = new AutoTypedAlgorithmFactory().createInstance(className.trim(),
				typed == null ? null : typed.getQName(), settings);
		return a == null ? DEFAULT : a;
	}
}
