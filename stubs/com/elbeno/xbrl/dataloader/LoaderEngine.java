/* Stand-in for the processing library's data loader: a loader configuration file (DTSs, drivers, events) and its loaders. */
package com.elbeno.xbrl.dataloader;

import java.io.File;
import java.net.URI;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import com.elbeno.xbrl.mapper.filters.XBRLFacetFilter;
import com.elbeno.xbrl.om.DTSContainer;
import com.elbeno.xbrl.om.errors.DTSDiscoveryException;
import com.rs.lic.LicenseVerificationException;

/**
 * A loader engine read from its configuration file:
 * <pre>
 * &lt;loaderEngine xmlns="urn:xbrl-loader:engine"&gt;
 *   &lt;dts name="Test"&gt;
 *     &lt;entry href="test.xsd"/&gt;
 *     &lt;driver key="excel" class="com.elbeno.xbrl.dataloader.ExcelLoaderDriver" config="start.xlsx"/&gt;
 *     &lt;event key="Revenue" driver="excel" target="Sheet1!B2" filter="concept-name-is({ns}Revenue) and context-is(C2024)"/&gt;
 *   &lt;/dts&gt;
 * &lt;/loaderEngine&gt;
 * </pre>
 * Each DTS is loaded into a container of its own and has a loader; hrefs are relative to the file.
 */
public class LoaderEngine {

	static final String NS = "urn:xbrl-loader:engine";

	private final URI configFile;
	private final Map<DTSContainer, Loader> loaders = new LinkedHashMap<DTSContainer, Loader>();
	private final Map<DTSContainer, String[]> entries = new LinkedHashMap<DTSContainer, String[]>();

	/**
	 * Reads the configuration and loads its DTSs.
	 * @throws LoaderConfigurationFileException the file cannot be read, a DTS cannot be loaded, a
	 *         driver cannot be made or a filter is not valid
	 */
	public LoaderEngine(URI configFile) throws LoaderConfigurationFileException, LicenseVerificationException {
		this.configFile = configFile;
		Element root;
		try {
			DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
			f.setNamespaceAware(true);
			root = f.newDocumentBuilder().parse(configFile.toString()).getDocumentElement();
		} catch (Exception e) {
			throw new LoaderConfigurationFileException("The loader configuration " + configFile + " cannot be read: " + e.getMessage(), e);
		}
		if (!NS.equals(root.getNamespaceURI()) || !"loaderEngine".equals(root.getLocalName()))
			throw new LoaderConfigurationFileException("The file " + configFile + " is not a loader engine configuration");
		for (Element d : children(root, "dts")) {
			List<URI> uris = new ArrayList<URI>();
			List<String> hrefs = new ArrayList<String>();
			for (Element e : children(d, "entry")) {
				hrefs.add(e.getAttribute("href"));
				uris.add(resolve(e.getAttribute("href")));
			}
			if (uris.isEmpty())
				throw new LoaderConfigurationFileException("A DTS of " + configFile + " has no entry point");
			DTSContainer dts = DTSContainer.newEmptyContainer();
			try {
				if (dts.load(uris.toArray(new URI[0])) == null)
					throw new LoaderConfigurationFileException("The loading of a DTS of " + configFile + " was stopped");
			} catch (DTSDiscoveryException e) {
				throw new LoaderConfigurationFileException("A DTS of " + configFile + " cannot be loaded: " + e.getMessage(), e);
			}
			dts.setName(d.hasAttribute("name") ? d.getAttribute("name") : hrefs.get(0));
			Loader l = new Loader(this, dts);
			for (Element e : children(d, "driver")) {
				XBRLLoaderInterface driver;
				try {
					Class<?> c = Class.forName(e.getAttribute("class"));
					driver = (XBRLLoaderInterface) c.getConstructor().newInstance();
				} catch (ReflectiveOperationException | RuntimeException x) {
					throw new LoaderConfigurationFileException("The driver " + e.getAttribute("key") + " (" + e.getAttribute("class") + ") cannot be made: " + x, x);
				}
				if (e.hasAttribute("config"))
					driver.setConfigFile(resolve(e.getAttribute("config")));
				l.setDriverForKey(e.getAttribute("key"), driver);
			}
			for (Element e : children(d, "event")) {
				try {
					l.addFilter(XBRLFacetFilter.parse(e.getAttribute("filter"), dts), e.getAttribute("key"), e.getAttribute("driver"));
				} catch (ParseException x) {
					throw new LoaderConfigurationFileException("The filter of the event " + e.getAttribute("key") + " is not valid: " + x.getMessage(), x);
				}
				if (e.hasAttribute("target"))
					l.setTargetForKey(e.getAttribute("key"), e.getAttribute("target"));
			}
			loaders.put(dts, l);
			entries.put(dts, hrefs.toArray(new String[0]));
		}
	}

	/**
	 * Writes a new configuration with one DTS and an Excel driver "excel" (without events).
	 * @param name the name of the DTS
	 */
	public static void createConfigFile(URI configFile, String name, URI[] entryPoints) throws LoaderConfigurationFileException {
		Document doc = newDocument();
		Element root = doc.createElementNS(NS, "loaderEngine");
		doc.appendChild(root);
		Element d = child(root, "dts");
		d.setAttribute("name", name);
		for (URI u : entryPoints)
			child(d, "entry").setAttribute("href", relative(configFile, u));
		Element driver = child(d, "driver");
		driver.setAttribute("key", "excel");
		driver.setAttribute("class", ExcelLoaderDriver.class.getName());
		write(doc, configFile);
	}

	/** The containers of the DTSs, in the order of the file. */
	public Iterator<DTSContainer> getDTSs() {
		return new ArrayList<DTSContainer>(loaders.keySet()).iterator();
	}

	/**
	 * The loader of a DTS of the engine; null gives the loader of the first DTS.
	 * @throws LoaderException the DTS is not one of the engine
	 */
	public Loader getMasterLoader(DTSContainer dts) throws LoaderException, LoaderConfigurationFileException {
		if (loaders.isEmpty())
			throw new LoaderConfigurationFileException("The loader configuration " + configFile + " has no DTS");
		if (dts == null)
			return loaders.values().iterator().next();
		Loader l = loaders.get(dts);
		if (l == null)
			throw new LoaderException("The DTS " + dts.getName() + " is not one of the loader engine");
		return l;
	}

	public LoaderContext newLoaderContext() {
		return new LoaderContext();
	}

	public URI getConfigFile() {
		return configFile;
	}

	/** Writes the configuration (every DTS, driver and event) back to its file. */
	void writeConfigFile() throws LoaderConfigurationFileException {
		Document doc = newDocument();
		Element root = doc.createElementNS(NS, "loaderEngine");
		doc.appendChild(root);
		for (Map.Entry<DTSContainer, Loader> e : loaders.entrySet()) {
			Loader l = e.getValue();
			Element d = child(root, "dts");
			d.setAttribute("name", e.getKey().getName());
			for (String href : entries.get(e.getKey()))
				child(d, "entry").setAttribute("href", href);
			for (String k : l.getDriverKeys()) {
				XBRLLoaderInterface driver = l.getDriverForKey(k);
				Element el = child(d, "driver");
				el.setAttribute("key", k);
				el.setAttribute("class", driver.getClass().getName());
				if (driver.getConfigFile() != null)
					el.setAttribute("config", relative(configFile, driver.getConfigFile()));
			}
			for (String k : l.getEventKeys()) {
				Element el = child(d, "event");
				el.setAttribute("key", k);
				el.setAttribute("driver", l.getDriverKeyForEvent(k));
				if (l.getTargetForKey(k) != null)
					el.setAttribute("target", l.getTargetForKey(k));
				el.setAttribute("filter", l.getFilterForEvent(k).toExpression(true));
			}
		}
		write(doc, configFile);
	}

	private URI resolve(String href) throws LoaderConfigurationFileException {
		try {
			return configFile.resolve(new URI(href.trim()));
		} catch (Exception e) {
			throw new LoaderConfigurationFileException("\"" + href + "\" is not a valid URI", e);
		}
	}

	private static String relative(URI base, URI u) {
		if ("file".equals(base.getScheme()) && "file".equals(u.getScheme())) {
			Path b = Paths.get(base).getParent();
			Path p = Paths.get(u);
			if (b != null && b.getRoot() != null && b.getRoot().equals(p.getRoot()))
				return b.relativize(p).toString().replace(File.separatorChar, '/');
		}
		return u.toString();
	}

	private static List<Element> children(Element parent, String local) {
		List<Element> l = new ArrayList<Element>();
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling())
			if (n instanceof Element && NS.equals(n.getNamespaceURI()) && local.equals(n.getLocalName()))
				l.add((Element) n);
		return l;
	}

	private static Document newDocument() throws LoaderConfigurationFileException {
		try {
			DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
			f.setNamespaceAware(true);
			return f.newDocumentBuilder().newDocument();
		} catch (Exception e) {
			throw new LoaderConfigurationFileException("No XML document can be made: " + e.getMessage(), e);
		}
	}

	private static Element child(Element parent, String local) {
		Element e = parent.getOwnerDocument().createElementNS(NS, local);
		parent.appendChild(e);
		return e;
	}

	private static void write(Document doc, URI file) throws LoaderConfigurationFileException {
		try {
			Transformer t = TransformerFactory.newInstance().newTransformer();
			t.setOutputProperty(OutputKeys.INDENT, "yes");
			t.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "2");
			t.transform(new DOMSource(doc), new StreamResult(new File(file)));
		} catch (Exception e) {
			throw new LoaderConfigurationFileException("The loader configuration " + file + " cannot be written: " + e.getMessage(), e);
		}
	}
}
