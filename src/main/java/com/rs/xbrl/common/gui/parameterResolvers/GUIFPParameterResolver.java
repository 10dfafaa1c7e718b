/*
 * The contract of every formula parameter source in the GUI. ConfigurationFileHandler creates
 * implementations by class name, restores them with setSettings after load, and reads getSettings
 * on save. It calls doConfigure for set-up and asks getParameterValue only of sources whose
 * isValid is true.
 */
package com.rs.xbrl.common.gui.parameterResolvers;

import java.awt.Component;
import java.util.Properties;

import javax.xml.namespace.QName;

import com.elbeno.xbrl.om.formula.XBRLFormulaParameterResolver;

/**
 * A source of values for the parameters of formula linkbases, with a user interface to set it
 * up. Sources are add-ins: their classes are named in the FPParameterResolvers attribute of the
 * RS/XBRLADDINS.MF files on the class path and need a public constructor without arguments.
 */
public interface GUIFPParameterResolver extends XBRLFormulaParameterResolver {

	/** The name of the kind of source, shown to the user. */
	String getName();

	/** Lets the user set up the source. */
	void doConfigure(Component parent);

	/** Whether the source is set up and can give values. */
	boolean isValid();

	/** The value of the parameter, or null when this source has none for it. */
	@Override
	String getParameterValue(QName parameter);

	/** The set-up of the source, kept in the configuration file. */
	Properties getSettings();

	/**
	 * Called by load with the saved settings right after the source is constructed.
	 */
	void setSettings(Properties settings);
}
