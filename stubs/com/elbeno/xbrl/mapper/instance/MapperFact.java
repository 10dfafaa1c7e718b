/* Stand-in for the processing library's mapper: a fact of a template (its concept, context, unit and where its value comes from). */
package com.elbeno.xbrl.mapper.instance;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import com.elbeno.xbrl.mapper.HasMapperFacts;
import com.elbeno.xbrl.mapper.MapperBase;
import com.elbeno.xbrl.mapper.source.XBRLDataSource;
import com.elbeno.xbrl.om.instance.XBRLUnit;
import com.elbeno.xbrl.om.taxonomy.XMLElementDefinition;
import com.elbeno.xbrl.util.XMLTools;

/**
 * A fact of a mapper template: an item (concept, context, unit) or a tuple (concept and child
 * facts). Its value is read from its source at its map identifier. A tuple is generated when its
 * own map identifier has a value in the source (its control point) or, without a control point,
 * when one of its children has one.
 */
public class MapperFact implements HasMapperFacts {

	/** What the fact is. */
	public enum Type {
		ITEM, TUPLE
	}

	private final MapperBase mapper;
	private final Type type;
	private XMLElementDefinition concept;
	private MapperContext context;
	private XBRLUnit unit;
	private String mapIdentifier;
	private HasMapperFacts mapperParent;
	private int multi = -1;
	private MapperSection section;
	private XBRLDataSource source;
	private final List<MapperFact> children = new ArrayList<MapperFact>();

	public MapperFact(MapperBase mapper, Type type) {
		this.mapper = mapper;
		this.type = type;
	}

	public MapperBase getMapper() {
		return mapper;
	}

	public Type getType() {
		return type;
	}

	public XMLElementDefinition getConceptElement() {
		return concept;
	}

	public void setConcept(XMLElementDefinition concept) {
		this.concept = concept;
	}

	/** The context (items), or null. */
	public MapperContext getContext() {
		return context;
	}

	public void setContext(MapperContext context) {
		this.context = context;
	}

	/** The unit (numeric items), or null. */
	public XBRLUnit getUnit() {
		return unit;
	}

	public void setUnit(XBRLUnit unit) {
		this.unit = unit;
	}

	public String getMapIdentifier() {
		return mapIdentifier;
	}

	public void setMapIdentifier(String mapIdentifier) {
		this.mapIdentifier = mapIdentifier;
	}

	/** The holder of the fact: the template, its fact list, or a tuple fact. */
	public HasMapperFacts getMapperParent() {
		return mapperParent;
	}

	public void setMapperParent(HasMapperFacts mapperParent) {
		this.mapperParent = mapperParent;
	}

	/** How the fact repeats: -1 a single fact, -2 a child of a repeated tuple. */
	public int getMulti() {
		return multi;
	}

	public void setMulti(int multi) {
		this.multi = multi;
	}

	/** The section of the report the fact belongs to, or null. */
	public MapperSection getSection() {
		return section;
	}

	public void setSection(MapperSection section) {
		this.section = section;
	}

	/** The source of the value, or null. */
	public XBRLDataSource getSource() {
		return source;
	}

	public void setSource(XBRLDataSource source) {
		this.source = source;
	}

	@Override
	public void addFact(MapperFact fact) {
		children.add(fact);
		if (fact.getMapperParent() == null)
			fact.setMapperParent(this);
	}

	@Override
	public void delFact(MapperFact fact) {
		children.remove(fact);
	}

	@Override
	public Iterator<MapperFact> getChildrenFacts() {
		return new ArrayList<MapperFact>(children).iterator();
	}

	@Override
	public int getChildrenFactsCount() {
		return children.size();
	}

	@Override
	public String toString() {
		return mapIdentifier != null ? mapIdentifier : concept == null ? "null" : XMLTools.qnameToString(concept.getQName());
	}
}
