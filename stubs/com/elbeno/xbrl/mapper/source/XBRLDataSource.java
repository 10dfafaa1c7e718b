/* Stand-in for the processing library's mapper: a source the values of a template's facts are read from. */
package com.elbeno.xbrl.mapper.source;

import java.io.File;
import java.net.URI;
import java.nio.file.Path;
import java.util.Properties;

import com.elbeno.xbrl.mapper.MapException;

/**
 * A data source of a mapper template: each fact of the template names a map identifier, and the
 * source gives the value of a map identifier from its input (a workbook, a CSV file, the fields
 * of a web form). Its configuration file, when it has one, holds its maps.
 */
public abstract class XBRLDataSource {

	private URI configFile;

	/** The configuration file, or null. */
	public URI getConfigFile() {
		return configFile;
	}

	public void setConfigFile(URI configFile) {
		this.configFile = configFile;
	}

	/** Whether the source needs a configuration (its maps) to give values. */
	public abstract boolean isConfigfileRequired();

	/** Whether the source needs an input file to give values. */
	public abstract boolean isInputFileRequired();

	/** Whether the object can be the input of this source. */
	public abstract boolean accepts(Object input);

	/**
	 * The input in the form the source reads (an open workbook, the rows of a CSV file); null
	 * for a source that reads the parameters only.
	 * @throws MapException the input cannot be read
	 */
	public abstract Object open(Object input) throws MapException;

	/**
	 * The text of a map identifier: null when the source does not map it, "" for an empty value.
	 * @param input what {@link #open} returned
	 * @param parameters the parameters of the run (the fields of a web form)
	 * @throws MapException the point of the identifier does not exist in the input
	 */
	public abstract String getValue(String mapIdentifier, Object input, Properties parameters) throws MapException;

	/** Closes what {@link #open} opened. */
	public void close(Object input) {
	}

	/** The file of an input given as a File, Path, file URI or path text; null for other inputs. */
	static File asFile(Object input) {
		if (input instanceof File)
			return (File) input;
		if (input instanceof Path)
			return ((Path) input).toFile();
		if (input instanceof URI && "file".equals(((URI) input).getScheme()))
			return new File((URI) input);
		if (input instanceof String)
			return new File((String) input);
		return null;
	}

	/** Whether an input is a file whose name ends with one of the extensions. */
	static boolean hasExtension(Object input, String... extensions) {
		File f = asFile(input);
		if (f == null)
			return false;
		String n = f.getName().toLowerCase();
		for (String e : extensions)
			if (n.endsWith(e))
				return true;
		return false;
	}
}
