/* Stand-in for the processing library's mapper: the values of a template read from a CSV file. */
package com.elbeno.xbrl.mapper.source;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import com.elbeno.xbrl.mapper.MapException;
import com.elbeno.xbrl.tools.excel.ExcelSheetPoint;
import com.elbeno.xbrl.util.workbooks.InvalidSheetPointException;

/**
 * A CSV file as data source, read as a grid: each map identifier points at a column and a line
 * written as a cell reference ("B2": second column, second line; a sheet part is ignored). Fields
 * are separated by commas, or by semicolons when the first line has more of them; a field may be
 * quoted with double quotes. The input is a .csv/.txt file or a Reader.
 */
public class CSVDataSource extends MapeableDataSource {

	@Override
	public boolean accepts(Object input) {
		return input instanceof Reader || hasExtension(input, ".csv", ".txt");
	}

	/** The lines of the input, each a list of fields. */
	@Override
	public Object open(Object input) throws MapException {
		try {
			if (input instanceof Reader)
				return parse((Reader) input);
			File f = asFile(input);
			try (Reader r = Files.newBufferedReader(f.toPath(), StandardCharsets.UTF_8)) {
				return parse(r);
			}
		} catch (IOException e) {
			throw new MapException("The CSV input " + input + " cannot be read: " + e.getMessage(), e);
		}
	}

	/**
	 * The field at the mapped column and line.
	 * @throws MapException the reference is not valid or the file has no such line or column
	 */
	@Override
	@SuppressWarnings("unchecked")
	public String getValue(String mapIdentifier, Object input, Properties parameters) throws MapException {
		String ref = getPoint(mapIdentifier);
		if (ref == null)
			return null;
		List<List<String>> lines = (List<List<String>>) input;
		ExcelSheetPoint p;
		try {
			p = new ExcelSheetPoint(ref, null);
		} catch (InvalidSheetPointException e) {
			throw new MapException("The place of " + mapIdentifier + " is not valid: " + e.getMessage(), e);
		}
		if (p.getRow() >= lines.size() || p.getCol() >= lines.get(p.getRow()).size())
			throw new MapException("The CSV input has no field at " + ref + " (line " + (p.getRow() + 1) + ", column " + (p.getCol() + 1) + ") for " + mapIdentifier);
		return lines.get(p.getRow()).get(p.getCol());
	}

	/** Splits the text into lines of fields. */
	static List<List<String>> parse(Reader reader) throws IOException {
		BufferedReader br = new BufferedReader(reader);
		StringBuilder all = new StringBuilder();
		char[] buf = new char[8192];
		for (int n; (n = br.read(buf)) > 0;)
			all.append(buf, 0, n);
		String text = all.toString();
		int eol = text.indexOf('\n');
		String first = eol < 0 ? text : text.substring(0, eol);
		char sep = count(first, ';') > count(first, ',') ? ';' : ',';
		List<List<String>> lines = new ArrayList<List<String>>();
		List<String> line = new ArrayList<String>();
		StringBuilder field = new StringBuilder();
		boolean quoted = false;
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			if (quoted) {
				if (c == '"' && i + 1 < text.length() && text.charAt(i + 1) == '"') {
					field.append('"');
					i++;
				} else if (c == '"') {
					quoted = false;
				} else {
					field.append(c);
				}
			} else if (c == '"') {
				quoted = true;
			} else if (c == sep) {
				line.add(field.toString());
				field.setLength(0);
			} else if (c == '\n' || c == '\r') {
				if (c == '\r' && i + 1 < text.length() && text.charAt(i + 1) == '\n')
					i++;
				line.add(field.toString());
				field.setLength(0);
				lines.add(line);
				line = new ArrayList<String>();
			} else {
				field.append(c);
			}
		}
		if (field.length() > 0 || !line.isEmpty()) {
			line.add(field.toString());
			lines.add(line);
		}
		return lines;
	}

	private static int count(String s, char c) {
		int n = 0;
		for (int i = 0; i < s.length(); i++)
			if (s.charAt(i) == c)
				n++;
		return n;
	}
}
