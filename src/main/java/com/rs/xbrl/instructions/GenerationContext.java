/*
 * Holds what a generation works on: the workbook, its file and the container used to check the
 * output. read reloads the workbook only when the file's modification time changes. reset empties
 * the container before each check and keeps the workbook.
 */
package com.rs.xbrl.instructions;

import com.elbeno.xbrl.om.DTSContainer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;

import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;

/**
 * What a generation works on: the workbook read into memory, the file it came from, and the
 * container the generated taxonomy is loaded into to check it. Made by
 * {@link TaxonomyBuilder#getGenerationContext(java.util.Properties)}.
 */
public class GenerationContext {

	/** The workbook, read into memory (the file is not kept open). */
	public Workbook wb;

	/** The workbook's file. */
	public URI excelURI;

	/** Where the generated taxonomy is loaded to check it; made with the processor properties. */
	final DTSContainer dts;

	/**
	 * The file's modification time at the last successful read.
	 */
	private long modified;

	GenerationContext(URI excelURI, DTSContainer dts) {
		this.excelURI = excelURI;
		this.dts = dts;
	}

	/**
	 * Reads the workbook when it was not read yet or when its file changed since (saved again), so
	 * a generation always sees the saved sheet.
	 */
	void read() throws TaxonomyBuilderException {
		File f = new File(excelURI);
		// File.lastModified gives 0 for a missing file; the FileInputStream then fails and the
		// failure becomes a TaxonomyBuilderException.
		long m = f.lastModified();
		if (wb != null && m == modified)
			return;
		try (InputStream in = new FileInputStream(f)) {
			// The time is stored only after a successful read, so a failed read is tried again on
			// the next call.
			wb = WorkbookFactory.create(in);
			modified = m;
		} catch (IOException e) {
			throw new TaxonomyBuilderException("Cannot read the workbook " + f + ": " + e.getMessage(), e);
		}
	}

	/** Forgets the taxonomy loaded by the last generation. The workbook stays. */
	public void reset() {
		dts.clear();
	}
}
