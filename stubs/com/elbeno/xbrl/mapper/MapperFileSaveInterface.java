/* Stand-in for the processing library's mapper: what a template is written from. */
package com.elbeno.xbrl.mapper;

import java.net.URI;
import java.util.Collection;
import java.util.Iterator;
import java.util.Set;

import com.elbeno.xbrl.mapper.instance.MapperContext;
import com.elbeno.xbrl.mapper.instance.MapperDoc;
import com.elbeno.xbrl.mapper.instance.MapperFact;
import com.elbeno.xbrl.mapper.instance.MapperKey;
import com.elbeno.xbrl.mapper.instance.MapperSection;
import com.elbeno.xbrl.mapper.source.XBRLDataSource;
import com.elbeno.xbrl.om.DTSContainer;
import com.elbeno.xbrl.om.instance.XBRLUnit;

/**
 * The content of a mapper template as {@link Mapper#save(MapperFileSaveInterface)} writes it. The
 * sections are asked for before the facts.
 */
public interface MapperFileSaveInterface {

	/** Where the template is written. */
	URI getUriOfConfigFile();

	/** The DTS entry points, relative to the template when possible. */
	String[] getDtsURLs();

	DTSContainer getContainer();

	/** The scheme the template's "_" entity schemes stand for. */
	String getScheme();

	/** The company (entity identifier) the template's "_" identifiers stand for. */
	String getCompany();

	Set<String> getSourceKeys();

	XBRLDataSource getSourceForKey(String key) throws MapConfigurationFileException;

	Iterator<String> getContextsKeys();

	Collection<MapperContext> getContexts();

	MapperContext getContextById(String id);

	Set<String> getUnitKeys();

	XBRLUnit getUnitForKey(String key);

	Set<String> getKeysKeys();

	MapperKey getKeyForKey(String key) throws MapConfigurationFileException;

	Collection<MapperSection> getSections() throws MapException;

	Iterator<MapperFact> getChildrenFacts();

	int getChildrenFactsCount();

	MapperDoc getMapperDoc();
}
