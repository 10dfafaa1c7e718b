/*
 * Drives the merge class of XBRLizer through reflection. An extra report is written whose contexts
 * are built to collide with those of valid.xbrl, and both reports are loaded in separate
 * containers. importFactsFromInstance then copies their facts into one new instance on the open
 * report's container. The counts, and the context each fact ends up in, are then checked.
 */
package com.rs.xbrl.taxonomy.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.elbeno.xbrl.om.DTSContainer;
import com.elbeno.xbrl.om.instance.XBRLFactItem;
import com.elbeno.xbrl.om.instance.XBRLInstance;
import com.elbeno.xbrl.util.GeneralIterable;
import com.rs.xbrl.common.gui.MostRecentFileMenuEntry;

/**
 * File &gt; Add data from another report of the taxonomy editor: the facts of both reports go into
 * one instance on the open DTS, reusing the contexts and units it has already.
 */
class XBRLizerMergeTest {

	@TempDir
	Path dir;

	@Test
	void mergedFactsReuseCompatibleContextsAndRenameClashingOnes() throws Exception {
		String xsd = new File("src/test/resources/xbrl/test.xsd").toURI().toString();
		// Template of a context with entity TEST. The three placeholders take the id, the start
		// year and the end year, so (C2024, 2025, 2025) gives id C2024 over the year 2025.
		String ctx = "<xbrli:context id='%s'><xbrli:entity><xbrli:identifier scheme='http://example.com/id'>TEST</xbrli:identifier>"
				+ "</xbrli:entity><xbrli:period><xbrli:startDate>%s-01-01</xbrli:startDate><xbrli:endDate>%s-12-31</xbrli:endDate>"
				+ "</xbrli:period></xbrli:context>";
		String other = "<xbrli:xbrl xmlns:xbrli='http://www.xbrl.org/2003/instance' xmlns:link='http://www.xbrl.org/2003/linkbase'"
				+ " xmlns:xlink='http://www.w3.org/1999/xlink' xmlns:iso4217='http://www.xbrl.org/2003/iso4217' xmlns:t='http://example.com/test'>"
				+ "<link:schemaRef xlink:type='simple' xlink:href='" + xsd + "'/>"
				// the content of C2024 of valid.xbrl under another id, and another period under the id C2024
				+ String.format(ctx, "D2024", "2024", "2024") + String.format(ctx, "C2024", "2025", "2025")
				+ "<xbrli:unit id='U1'><xbrli:measure>iso4217:EUR</xbrli:measure></xbrli:unit>"
				+ "<t:Street contextRef='D2024'>2 Side Street</t:Street>"
				+ "<t:Revenue contextRef='C2024' unitRef='U1' decimals='0'>900000</t:Revenue></xbrli:xbrl>";
		Path otherFile = Files.write(dir.resolve("other.xbrl"), other.getBytes(StandardCharsets.UTF_8));
		DTSContainer dts = DTSContainer.newEmptyContainer();
		XBRLInstance open = (XBRLInstance) dts.load(new File("src/test/resources/xbrl/valid.xbrl").toURI());
		// The added report gets a container of its own, so its contexts and units start outside
		// the open DTS.
		XBRLInstance added = (XBRLInstance) DTSContainer.newEmptyContainer().load(otherFile.toUri());

		Class<?> c = Class.forName(XBRLizer.class.getName() + "$ClsReceiveLoadingEventsAndMergeTwoInstances");
		Constructor<?> k = c.getDeclaredConstructor(XBRLizer.class, MostRecentFileMenuEntry.class);
		k.setAccessible(true);
		// Null is passed for both the XBRLizer and the MostRecentFileMenuEntry, so only
		// importFactsFromInstance is exercised.
		Object merge = k.newInstance(null, null);
		Method importFacts = c.getDeclaredMethod("importFactsFromInstance", XBRLInstance.class, XBRLInstance.class);
		importFacts.setAccessible(true);
		// as the merge does: a new instance on the open DTS, the open report's facts first
		XBRLInstance merged = new XBRLInstance(dts, null);
		// The open report goes first, so its context ids are taken before those of the added
		// report.
		importFacts.invoke(merge, open, merged);
		importFacts.invoke(merge, added, merged);

		assertEquals(17, merged.getInstanceRootNode().size());
		assertEquals(5, merged.getInstanceRootNode().getNumberOfContexts());
		int units = 0;
		for (Object u : GeneralIterable.asIterator(merged.getInstanceRootNode().getUnits()))
			units++;
		assertEquals(2, units);
		Map<String, String> contextOf = new HashMap<>();
		for (XBRLFactItem f : GeneralIterable.asIterator(merged.getInstanceRootNode().getItems())) {
			// Every fact's context must belong to the open container, including the contexts of
			// facts that came from the added report.
			assertSame(dts, f.getContext().getContainer());
			// Keyed by value, so the lookups below find the two facts of the added report by their
			// text.
			contextOf.put(f.getStringValue(), f.getContext().getId());
		}
		// the compatible context is reused; the clashing id is renamed
		assertEquals("C2024", contextOf.get("2 Side Street"));
		assertNotEquals("C2024", contextOf.get("900000"));
	}
}
