/*
 * Holds the settings shared by the built-in typed-dimension algorithms and turns a chosen text
 * into a dimension member. initialize stores the default element name and the settings. makeMember
 * looks up the dimension's typed element through the DTS dimensions processor, falls back on the
 * default name, and wraps the text in an XML fragment of that element.
 */
package com.rs.xbrl.common.gui.autotyped;

import com.elbeno.xbrl.dts.EDimension;
import com.elbeno.xbrl.dts.XMLFragmentMember;
import com.elbeno.xbrl.om.DTSContainer;
import com.elbeno.xbrl.om.XMLFragment;
import com.elbeno.xbrl.om.taxonomy.XMLElementDefinition;
import com.elbeno.xbrl.om.xdt.XDTDimension;
import com.elbeno.xbrl.om.xdt.XDTProcessor;

import java.util.Properties;

import javax.xml.namespace.QName;

/**
 * What the built-in algorithms share: the settings and how a value becomes a member of the
 * dimension (an element named after the typed element of the dimension, holding the text).
 */
public abstract class AutoTypedAlgorithmBase implements AutoTypedAlgorithmInterface {

	/** The property that asks for the nil (total) value to be offered automatically. */
	public static final String AUTO_CREATE_TOTALS = "autoCreateTotals"; //$NON-NLS-1$

	protected QName defaultType = null;

	/**
	 * Starts empty, so the settings can be read before initialize runs or after it is given null.
	 */
	protected Properties properties = new Properties();

	@Override
	public void initialize(QName defaultType, Properties properties) {
		this.defaultType = defaultType;
		if (properties != null)
			this.properties = properties;
	}

	@Override
	public boolean getAutoCreateTotals() {
		// Only the text "true", ignoring case, turns the setting on; a missing value or any other
		// text gives false.
		return Boolean.parseBoolean(properties.getProperty(AUTO_CREATE_TOTALS, "false")); //$NON-NLS-1$
	}

	/** The typed element of the dimension in the DTS, or null when it is not a typed dimension. */
	protected static XMLElementDefinition getTypedElement(DTSContainer dts, QName dimension) {
		if (dts == null)
			return null;
		Object p = dts.getProcessor("XBRLDimensions"); //$NON-NLS-1$
		if (!(p instanceof XDTProcessor))
			return null;
		XDTDimension d = ((XDTProcessor) p).getDimension(dimension);
		return d == null ? null : d.getTypedElement();
	}

	/** The member holding the text, or null when the dimension has no typed element. */
	protected XMLFragmentMember makeMember(DTSContainer dts, QName dimension, String value) {
		XMLElementDefinition typed = getTypedElement(dts, dimension);
		QName name = typed != null ? typed.getQName() : defaultType;
		// With neither a typed element nor a default name there is no element to hold the value,
		// so no member is made.
		if (name == null)
			return null;
		XMLFragment f = new XMLFragment(dts, name);
		f.setValue(value);
		return new XMLFragmentMember(f, new EDimension(null, dimension), value);
	}
}
