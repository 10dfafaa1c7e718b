package com.rs.xbrl.common.gui.export;

import com.elbeno.xbrl.dts.FactUse;
import com.elbeno.xbrl.dts.FactUseItem;
import com.elbeno.xbrl.dts.FactUseTuple;
import com.elbeno.xbrl.gui.basic.AppContext;
import com.elbeno.xbrl.gui.interfaces.DTSLoadingBarInterface;
import com.elbeno.xbrl.gui.interfaces.NewFactsFormatProvider;
import com.elbeno.xbrl.gui.interfaces.NewFactsScaleProvider;
import com.elbeno.xbrl.mapper.HasMapperFacts;
import com.elbeno.xbrl.mapper.MapConfigurationFileException;
import com.elbeno.xbrl.mapper.MapVersion;
import com.elbeno.xbrl.mapper.MapperBase;
import com.elbeno.xbrl.mapper.MapperFileSaveInterface;
import com.elbeno.xbrl.mapper.instance.MapperContext;
import com.elbeno.xbrl.mapper.instance.MapperFact;
import com.elbeno.xbrl.mapper.instance.MapperFacts;
import com.elbeno.xbrl.mapper.source.MapeableDataSource;
import com.elbeno.xbrl.om.DTSContainer;
import com.elbeno.xbrl.om.XMLDocumentURI;
import com.elbeno.xbrl.om.errors.XBRLValidationException;
import com.elbeno.xbrl.om.instance.XBRLContext;
import com.elbeno.xbrl.om.instance.XBRLEntity;
import com.elbeno.xbrl.om.instance.XBRLFactItem;
import com.elbeno.xbrl.om.instance.XBRLFactNumeric;
import com.elbeno.xbrl.om.instance.XBRLFactsList;
import com.elbeno.xbrl.om.instance.XBRLInstance;
import com.elbeno.xbrl.om.instance.XBRLNumber;
import com.elbeno.xbrl.om.instance.XBRLUnit;
import com.elbeno.xbrl.om.taxonomy.XBRLItem;
import com.elbeno.xbrl.om.taxonomy.XBRLTaxonomy;
import com.elbeno.xbrl.tools.excel.ExcelSheetPoint;
import com.elbeno.xbrl.util.EmptyIterator;
import com.elbeno.xbrl.util.URITools;
import com.rs.xbrl.instance.XBRLFactUse;

import java.net.URI;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * Specialisation of a mapper object with more simplified variables<br/>
 * <br/>
 * 
 */
public class MapperDataCollector extends MapperBase implements MapperFileSaveInterface {
	private MapeableDataSource xds;
	/**
	 * URI of the mapping configuration file
	 */
	private URI uriConfig;
	/**
	 * The DTS for the instance
	 */
	private DTSContainer dts;
	/**
	 * Cached list of all files (as URIs)
	 */
	private String[] uris = null;
	/**
	 * <code>facts list</code> -> <code>mapper facts parent</code><br/>
	 * A map containing the {@link HasMapperFacts} parents referenced by their<br/>
	 * corresponding {@link XBRLFactsList}s
	 */
	private Map<XBRLFactsList, HasMapperFacts> parentsByFactsList = new HashMap<XBRLFactsList, HasMapperFacts>();
	/**
	 * "Any no-empty string that uniquely identifies this scheme. A scheme is
	 * allowed to choose itself between a surrogate (opaque string with no
	 * intrinsically meaningful parts) or structured (string with intrinsically
	 * meaningful parts, such as an email address, domain name, etc.) identifier
	 * - or identifier that has elements of both."<br/>
	 ***/
	private String scheme;
	/**
	 * "A value for the identifier that is unique within the scheme."
	 */
	private String identifier;
	/**
	 * Insertion order is kept, so addMappings writes the mappings in the order they were
	 * collected.
	 */
	private LinkedHashMap<ExcelSheetPoint, ClsCellMapping> toBeAddedMappings = new LinkedHashMap<ExcelSheetPoint, ClsCellMapping>();

	/**
	 * Scheme and identifier come from the entity of the first context in the instance; the
	 * defaults remain when there is no context or the first one is null.
	 */
	public MapperDataCollector(URI uriConfig, MapeableDataSource xds, XBRLInstance doc) {
		this.uriConfig = uriConfig;
		this.xds = xds;

		scheme = "http://www.xbrl.org/scheme";
		identifier = "Test company";
		Iterator<XBRLContext> itCont = doc.getInstanceRootNode().getContexts();
		if (itCont.hasNext()) {
			XBRLContext context = itCont.next();
			if (context != null) {
				XBRLEntity ent = context.getEntity();
				scheme = ent.getScheme();
				identifier = ent.getIdentifier();
			}
		}

		createEmptyMapperDoc(scheme, identifier);
		getMapperDoc().setUriOfConfigFile(getUriOfConfigFile());
		if (xds != null) {
			this.addSource(xds);
		}

		dts = doc.getContainer();

		// DTS references the cache cannot resolve are skipped; a validation error keeps whatever
		// was collected before it.
		List<URI> lst = new LinkedList<URI>();
		try {
			Iterator<URI> itURIs = doc.getInstanceRootNode().getDTSs();
			while (itURIs.hasNext()) {
				URI uri = itURIs.next();
				XMLDocumentURI file = dts.cacheGet(uri);
				if (file != null) {
					// Paths are stored relative to the configuration file.
					lst.add(URITools.relativizeMore(uriConfig, file.getDocumentURI()));
				}
			}
		} catch (XBRLValidationException e) {
			// ignore
		}
		// Falls back to the container's root taxonomies when the instance yields no usable
		// reference.
		if (lst.isEmpty()) {
			for (URI uri : dts.getRootURIs()) {
				XMLDocumentURI file = dts.cacheGet(uri);
				if (file instanceof XBRLTaxonomy) {
					lst.add(URITools.relativizeMore(uriConfig, file.getDocumentURI()));
				}
			}
		}
		// Cached once; getDtsURLs returns this same array.
		uris = new String[lst.size()];
		int i = 0;
		for (URI uri : lst) {
			uris[i] = uri.toString();
			i++;
		}

		// Only the instance root is registered, so an item whose parent is any other facts list
		// gets a null mapper parent in addCellMapping.
		parentsByFactsList.put(doc.getInstanceRootNode(), getMapperDoc().getOrCreateMapperFacts());
	}// c'tor

	@Override
	public URI getUriOfConfigFile() {
		return uriConfig;
	}

	@Override
	public String[] getDtsURLs() {
		return uris;
	}

	public DTSContainer getContainer() {
		return dts;
	}

	/**
	 * Adds a mapper fact for a certain amount of facts<br/>
	 * <br/>
	 * The selection is done by the {@link FactUse} objects given.<br/>
	 * 
	 * @param useNew
	 *            {@link XBRLFactUse} describing the selection
	 * @param cell
	 *            The cell referenced by the region
	 * @param method
	 *            The mapping method, <code>cellContent</code> if null
	 * @param discardPassZeroValue
	 *            Whether zero values are passed instead of left blank
	 * @param unifiedMappingContexts
	 *            Map of already unified mapper contexts
	 * @throws MapConfigurationFileException
	 */
	public void addCellMapping(XBRLFactUse useNew, ExcelSheetPoint cell, String method, boolean discardPassZeroValue,
			Map<MapperContext, MapperContext> unifiedMappingContexts) throws MapConfigurationFileException {
		FactUse use = useNew.getUse();
		if (use instanceof FactUseItem) {
			FactUseItem fu = (FactUseItem) use;

			XBRLFactsList parent = fu.getParentXBRL();
			HasMapperFacts parentMapperFacts = parentsByFactsList.get(parent);

			// add fact
			XBRLContext conXBRL = useNew.getNewContext();
			MapperContext con = new MapperContext(conXBRL, this);

			// An entity equal to the one given to createEmptyMapperDoc is stored as "_" instead of
			// repeating the value; this happens before addContext so unification compares the
			// replaced values.
			if (identifier != null && identifier.equals(con.getEntity().getIdentifier()))
				con.getEntity().setIdentifier("_");
			if (scheme != null && scheme.equals(con.getEntity().getScheme()))
				con.getEntity().setScheme("_");
			// addContext may return the id of an existing equal context from
			// unifiedMappingContexts, so con is replaced by the stored one.
			con = this.getContextById(this.addContext(con, unifiedMappingContexts));

			XBRLItem item = fu.getItem();
			ClsCellMapping mapping = new ClsCellMapping();
			mapping.mapIdentifier = getNewMapIdentifier(item);

			XBRLUnit unit = useNew.getUnit();
			if (unit != null)
				unit = (XBRLUnit) this.getUnitForKey(this.addUnit(unit.clone(), null));

			MapperFact factLast = new MapperFact(this, MapperFact.Type.ITEM);
			factLast.setMapperParent(parentMapperFacts);
			factLast.setSource(xds);
			factLast.setContext(con);
			factLast.setMapIdentifier(mapping.mapIdentifier);
			factLast.setConcept(item);
			factLast.setUnit(unit);
			factLast.setMulti(-1);// default

			this.addFact(factLast, unifiedMappingContexts);

			XBRLFactItem instanceFact = null;
			XBRLFactNumeric instanceFactNum = null;
			if (useNew.getFact() instanceof XBRLFactItem)
				instanceFact = (XBRLFactItem) useNew.getFact();
			if (instanceFact instanceof XBRLFactNumeric)
				instanceFactNum = (XBRLFactNumeric) instanceFact;

			mapping.props = new Properties();
			if (item.isNumeric()) {
				mapping.props.setProperty("mult", "1");

				Object app = AppContext.getApplication();
				if (app instanceof NewFactsFormatProvider) {
					NewFactsFormatProvider prov = (NewFactsFormatProvider) app;

					XBRLNumber.ExactitudeMode mode = instanceFactNum == null ? prov.getFormat(item) : instanceFactNum.getFormat();
					String value = computeExactitudeMode(instanceFactNum, mode);
					mapping.props.setProperty("exactMode", mode.toString());
					mapping.props.setProperty("exactModeValue", value);
				} else {
					XBRLNumber.ExactitudeMode mode = instanceFactNum == null ? XBRLNumber.ExactitudeMode.DECIMALS : instanceFactNum.getFormat();
					String value = computeExactitudeMode(instanceFactNum, mode);
					mapping.props.setProperty("exactMode", mode.toString());
					mapping.props.setProperty("exactModeValue", value);
				}

				// Scaling from the provider applies only to new facts; a mapping for an existing
				// instance fact keeps "mult" at 1.
				if (app instanceof NewFactsScaleProvider && instanceFactNum == null) {
					NewFactsScaleProvider prov = (NewFactsScaleProvider) app;
					int scaling = prov.getScale(item);
					mapping.props.setProperty("mult", Integer.toString(scaling));
				}

				// true maps to "passZeroValue", false to "blankCell".
				if (discardPassZeroValue)
					mapping.props.setProperty("zeroValue", "passZeroValue");
				else
					mapping.props.setProperty("zeroValue", "blankCell");
			}
			mapping.props.setProperty("method", method == null ? "cellContent" : method);

			// Add to list of commands
			toBeAddedMappings.put(cell.clone(), mapping);
		} else if (use instanceof FactUseTuple) {
			// tuples are not mapped
		}
	}// addCellMapping

	/**
	 * Returns the exactitude value of the fact for the given mode
	 * 
	 * @param f
	 * @param mode
	 * 
	 * @return the exactitude value, <code>INF</code> if there is no fact
	 */
	private String computeExactitudeMode(XBRLFactNumeric f, XBRLNumber.ExactitudeMode mode) {
		if (f == null)
			return "INF";
		else {
			if (mode == XBRLNumber.ExactitudeMode.DECIMALS)
				return XBRLFactNumeric.parseExactitudeValue(f.getNumericValue().getDecimalsRealOrInferred());
			else
				return XBRLFactNumeric.parseExactitudeValue(f.getNumericValue().getPrecisionRealOrInferred());
		}
	}// computeExactitudeMode

	/**
	 * Sets or removes a property of an existing cell mapping
	 * 
	 * @param cell
	 * @param name
	 * @param value
	 *            the new value, null removes the property
	 */
	public void setMappingProperty(ExcelSheetPoint cell, String name, String value) {
		// Unknown cells are ignored.
		ClsCellMapping inst = toBeAddedMappings.get(cell);
		if (inst == null)
			return;
		if (value != null)
			inst.props.setProperty(name, value);
		else
			inst.props.remove(name);
	}// setMappingProperty

	/**
	 * Adds the collected cell mappings to the data source.
	 */
	public void addMappings() {
		DTSLoadingBarInterface bar = AppContext.getBar();
		if (bar != null) {
			bar.setMessage(Messages.getString("MapperDataCollector.AddingMappings"), null);
			bar.startProgressSection(50);
		}

		int total = toBeAddedMappings.size();
		int i = 0;
		for (Map.Entry<ExcelSheetPoint, ClsCellMapping> entry : toBeAddedMappings.entrySet()) {
			xds.addMap(entry.getValue().mapIdentifier, entry.getKey().toString(),
					entry.getValue().props);
			// Progress is updated on the first mapping and every 100th after it; with 250
			// mappings: 0%, 40%, 80%, then 100 at the end. total is non-zero inside the loop.
			if (i % 100 == 0 && bar != null) {
				StringBuilder msg = new StringBuilder();
				msg.append(Messages.getString("MapperDataCollector.AddingMappings"));
				msg.append(" ");
				msg.append(i);
				msg.append("/");
				msg.append(total);
				String s = msg.toString();
				bar.setMessage(s, null);
				bar.setValue(100f * i / total);
			}
			i++;
		}
		// Reached even with no mappings, so the section always ends at 100.
		if (bar != null) {
			bar.setValue(100);
			bar.endProgressSection();
		}
	}// addMappings

	public MapVersion getVersion() {
		return MapVersion.V2011;
	}// getVersion

	/**
	 * Returns the property of an existing cell mapping
	 * 
	 * @param cell
	 * @param name
	 * @return the property value or null
	 */
	public String getMappingProperty(ExcelSheetPoint cell, String name) {
		ClsCellMapping inst = toBeAddedMappings.get(cell);
		if (inst == null)
			return null;
		if (inst.props == null)
			return null;
		return inst.props.getProperty(name);
	}// getMappingProperty

	@Override
	public Iterator<MapperFact> getChildrenFacts() {
		// A mapper document without facts gives an empty iterator rather than null.
		MapperFacts facts = this.getMapperDoc().getFacts();
		if (facts == null)
			return EmptyIterator.newInstance();
		else
			return facts.getChildrenFacts();
	}// getChildrenFacts

	@Override
	public int getChildrenFactsCount() {
		MapperFacts facts = this.getMapperDoc().getFacts();
		if (facts == null)
			return 0;
		else
			return facts.getChildrenFactsCount();
	}// getChildrenFactsCount
	
	/**
	 * Both maps are nulled, so the collector cannot collect or change mappings afterwards.
	 */
	@Override
	public void clear() {
		if (parentsByFactsList != null) {
			parentsByFactsList.clear();
			parentsByFactsList = null;
		}
		if (toBeAddedMappings != null) {
			toBeAddedMappings.clear();
			toBeAddedMappings = null;
		}
		if (dts != null) {
			dts.clearEqualsCaches();
		}
		// Any Throwable from the base clear is printed and rethrown as a RuntimeException.
		try {
			super.clear();
		} catch (Throwable e) {
			e.printStackTrace();
			throw new RuntimeException("Unexpected exception on MapperDataCollector.clear()");
		}
	}// clear

	/**
	 * Commits the mapper document
	 */
	public void commit() {
		this.getMapperDoc().commit();
	}

	/**
	 * props stays null until addCellMapping fills it, which is why getMappingProperty checks it.
	 */
	private static class ClsCellMapping {
		String mapIdentifier;
		Properties props;
	}// ClsCellMapping

}// MapperDataCollector
