/*
 * Maps parameter names, in the form QName.toString gives, to string values that the user edits in
 * a text dialog; the same map is stored as the source's settings. doConfigure shows the map sorted
 * by name and replaces it only on OK, getParameterValue looks up the string form of the QName, and
 * the source is valid only while it holds at least one value.
 */
package com.rs.xbrl.common.gui.parameterResolvers;

import java.awt.Component;
import java.util.Properties;
import java.util.TreeSet;

import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.xml.namespace.QName;

/**
 * A parameter source whose values the user types, one "name=value" per line. The name is the
 * parameter's local name, or {namespace}local-name for a parameter in a namespace. Named as an
 * add-in in RS/XBRLADDINS.MF.
 */
public class FixedValuesParameterResolver implements GUIFPParameterResolver {

	private Properties values = new Properties();

	@Override
	public String getName() {
		return Messages.getString("FixedValuesParameterResolver.name"); //$NON-NLS-1$
	}

	/** Shows the values in a text area; OK replaces them with the lines that hold a "=". */
	@Override
	public void doConfigure(Component parent) {
		StringBuilder sb = new StringBuilder();
		// The TreeSet sorts the names, so the dialog lists them in the same order each time.
		for (String name : new TreeSet<String>(values.stringPropertyNames()))
			sb.append(name).append('=').append(values.getProperty(name)).append('\n');
		JTextArea text = new JTextArea(sb.toString(), 8, 40);
		Object[] message = { Messages.getString("FixedValuesParameterResolver.text"), new JScrollPane(text) }; //$NON-NLS-1$
		if (JOptionPane.showConfirmDialog(parent, message, getName(), JOptionPane.OK_CANCEL_OPTION,
				JOptionPane.PLAIN_MESSAGE) != JOptionPane.OK_OPTION)
			return;
		Properties p = new Properties();
		// Splitting on \n leaves any \r at line ends, and the trim below removes it.
		for (String line : text.getText().split("\n")) { //$NON-NLS-1$
			int i = line.indexOf('=');
			// i > 0 drops lines with no '=' or with nothing before it; 'a=b=c' gives name a and
			// value 'b=c', and for a repeated name the later line wins.
			if (i > 0)
				p.setProperty(line.substring(0, i).trim(), line.substring(i + 1).trim());
		}
		// Reached only on OK; Cancel keeps the old values.
		values = p;
	}

	@Override
	public boolean isValid() {
		return !values.isEmpty();
	}

	@Override
	public String getParameterValue(QName parameter) {
		return values.getProperty(parameter.toString());
	}

	@Override
	public Properties getSettings() {
		// A clone, so a caller that changes the returned settings does not change this source.
		return (Properties) values.clone();
	}

	@Override
	public void setSettings(Properties settings) {
		// A new map is filled, so later changes to the argument do not reach this source.
		values = new Properties();
		values.putAll(settings);
	}
}
