/* Stand-in for the processing library's description of the plug-in processors and their properties for the options dialog. */
package com.elbeno.xbrl.om;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The names, tool tips, requirements and configurable properties of the plug-in processors.
 * Property names are full property keys of the container properties.
 */
public class DTSContainerPropertiesHelper {

	private static final String P = "http://www.reportingstandard.com/properties/";

	/** name on the GUI, tool tip, required processors (blank separated) */
	private static final Map<String, String[]> PROCESSORS = new LinkedHashMap<String, String[]>();
	/** processor to property key to { description, tool tip, default, values... } */
	private static final Map<String, Map<String, String[]>> PROPERTIES = new LinkedHashMap<String, Map<String, String[]>>();

	static {
		PROCESSORS.put("XBRLDimensions", new String[] { "XBRL Dimensions", "Dimensional (XDT 1.0) validation of the DTS and the instance", "" });
		PROCESSORS.put("XBRLFormula", new String[] { "XBRL Formula", "Formulas and assertions (Formula 1.0)", "XBRLDimensions" });
		PROCESSORS.put("XBRLTable", new String[] { "Table Linkbase", "Table linkbase rendering (Table 1.0)", "XBRLDimensions XBRLFormula" });
		PROCESSORS.put("RSTable", new String[] { "Tables", "Table views of the DTS", "XBRLDimensions" });
		PROCESSORS.put("ExtensibleEnumerations", new String[] { "Extensible Enumerations", "Extensible enumerations 1.0 and 2.0", "XBRLDimensions" });
		PROCESSORS.put("iXBRL", new String[] { "Inline XBRL", "Inline XBRL documents", "" });
		PROCESSORS.put("EBA", new String[] { "EBA filing rules", "Filing indicators and rules of the EBA taxonomies", "XBRLDimensions XBRLFormula XBRLTable" });
		PROCESSORS.put("AppPropsProcessor", new String[] { "Application properties", "Application properties carried by the DTS", "" });
		PROCESSORS.put("RSRenderingHints", new String[] { "Rendering hints", "Rendering hints per role", "" });
		Map<String, String[]> xdt = new LinkedHashMap<String, String[]>();
		xdt.put(P + "xdt-version", new String[] { "XDT version", "The version of the dimensions specification", "1.0", "1.0" });
		PROPERTIES.put("XBRLDimensions", xdt);
	}

	private DTSContainerPropertiesHelper() {
	}

	private static String[] processor(String name) {
		String[] p = PROCESSORS.get(name);
		return p == null ? new String[] { name, name, "" } : p;
	}

	public static String getProcessorNameOnGui(String name) {
		return processor(name)[0];
	}

	public static String getProcessorToolTip(String name) {
		return processor(name)[1];
	}

	/** The processors a processor needs. */
	public static String[] getRequiredProcessors(String name) {
		String r = processor(name)[2].trim();
		return r.isEmpty() ? new String[0] : r.split(" ");
	}

	/** The property keys a processor has. */
	public static String[] getPropertyNames(String name) {
		Map<String, String[]> m = PROPERTIES.get(name);
		return m == null ? new String[0] : m.keySet().toArray(new String[0]);
	}

	private static String[] property(String processor, String property) {
		Map<String, String[]> m = PROPERTIES.get(processor);
		String[] p = m == null ? null : m.get(property);
		return p == null ? new String[] { property, property, "" } : p;
	}

	public static String getPropertyDescription(String processor, String property) {
		return property(processor, property)[0];
	}

	public static String getPropertyToolTip(String processor, String property) {
		return property(processor, property)[1];
	}

	public static Object getPropertyDefaultValue(String processor, String property) {
		return property(processor, property)[2];
	}

	/** The default of a property key, whichever processor has it ("" when none). */
	public static Object getPropertyDefaultValue(String property) {
		for (Map<String, String[]> m : PROPERTIES.values())
			if (m.containsKey(property))
				return m.get(property)[2];
		return "";
	}

	/** The values a property can take. */
	public static Object[] getPropertyValues(String processor, String property) {
		String[] p = property(processor, property);
		Object[] v = new Object[Math.max(0, p.length - 3)];
		System.arraycopy(p, 3, v, 0, v.length);
		return v;
	}
}
