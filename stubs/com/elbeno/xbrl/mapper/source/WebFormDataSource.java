/* Stand-in for the processing library's mapper: the values of a template taken from the fields of a web form. */
package com.elbeno.xbrl.mapper.source;

import java.util.Map;
import java.util.Properties;

/**
 * The fields of a submitted web form as data source: the form has one field per map identifier
 * (its name is the identifier), and the submitted fields are the parameters of the run (a
 * Properties or Map input). It needs no configuration and no input file.
 */
public class WebFormDataSource extends XBRLDataSource {

	@Override
	public boolean isConfigfileRequired() {
		return false;
	}

	@Override
	public boolean isInputFileRequired() {
		return false;
	}

	@Override
	public boolean accepts(Object input) {
		return input instanceof Map;
	}

	@Override
	public Object open(Object input) {
		return null;
	}

	/** The submitted field named by the identifier, or null when the form did not send it. */
	@Override
	public String getValue(String mapIdentifier, Object input, Properties parameters) {
		return parameters == null ? null : parameters.getProperty(mapIdentifier);
	}
}
