/*
 * Keeps an ordered list of parameter sources with unique names, reads it from and writes it to an
 * XML file at a URL, and tells registered listeners of each change. load builds each source by
 * reflection from its class attribute, restores its settings, and appends it through addHandler,
 * so listeners hear NEWHANDLER for it. save writes the current list back in the same shape. setURL
 * must come before load, save or reset. getFormulaParameterResolver returns a live view that walks
 * the list at lookup time.
 */
package com.rs.xbrl.common.gui.parameterResolvers;

import java.awt.Component;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.Vector;

import javax.xml.XMLConstants;
import javax.xml.namespace.QName;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * The chain of formula parameter sources of an application and its configuration file. A
 * parameter is looked up in the sources in chain order; the first that has a value gives it.
 * Every change of the chain is told to the listeners.
 * <p>
 * The file looks like:
 * 
 * <pre>
 * &lt;parameterSources&gt;
 *   &lt;source name="..." class="..."&gt;&lt;setting key="..."&gt;value&lt;/setting&gt;&lt;/source&gt;
 * &lt;/parameterSources&gt;
 * </pre>
 */
public class ConfigurationFileHandler {

	/**
	 * Set by setURL; load, save and reset call methods on it, so calling them before setURL throws
	 * NullPointerException.
	 */
	private URL url;
	/**
	 * Order matters because getParameterValue asks sources from index 0 upward; name uniqueness is
	 * kept by addHandler through Handler.equals.
	 */
	private final List<Handler> handlers = new ArrayList<Handler>();
	/**
	 * A Vector, so add and remove are synchronized; fire iterates over an array copy of it.
	 */
	private final List<ConfigurationFileEventsHandler> listeners = new Vector<ConfigurationFileEventsHandler>();

	public void setURL(URL url) {
		this.url = url;
	}

	/**
	 * Reads the chain from the file. A missing file gives an empty chain.
	 */
	public void load() throws ConfigurationFileHandlerException {
		Document doc;
		// try-with-resources closes the stream even when parsing fails.
		try (InputStream in = url.openStream()) {
			DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
			f.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
			// The URL string is given as the system id, so relative references in the document
			// resolve against the file's location.
			doc = f.newDocumentBuilder().parse(in, url.toString());
		} catch (FileNotFoundException e) {
			// A missing file leaves the chain as it is; reset has already emptied it, and a first
			// run starts with no sources.
			return;
		} catch (IOException | SAXException | ParserConfigurationException e) {
			throw new ConfigurationFileHandlerException("Cannot read " + url + ": " + e.getMessage(), e);
		}
		// getElementsByTagName finds descendants at any depth, in document order, and that order
		// becomes the chain order.
		NodeList sources = doc.getDocumentElement().getElementsByTagName("source");
		for (int i = 0; i < sources.getLength(); i++) {
			Element source = (Element) sources.item(i);
			GUIFPParameterResolver resolver;
			try {
				// A class that cannot be found or built stops the whole load; sources read before
				// it stay in the chain.
				resolver = Handler.createFPParameterResolver(source.getAttribute("class"));
			} catch (ClassNotFoundException | InstantiationException | IllegalAccessException e) {
				throw new ConfigurationFileHandlerException("The parameter source " + source.getAttribute("name")
						+ " cannot be created: " + e.getMessage(), e);
			}
			Properties settings = new Properties();
			// Only settings inside this source are read; for a repeated key the last one wins.
			NodeList entries = source.getElementsByTagName("setting");
			for (int j = 0; j < entries.getLength(); j++) {
				Element setting = (Element) entries.item(j);
				settings.setProperty(setting.getAttribute("key"), setting.getTextContent());
			}
			resolver.setSettings(settings);
			// Goes through addHandler, so a later source with a name already used is dropped
			// without an error.
			addHandler(new Handler(source.getAttribute("name"), resolver));
		}
	}

	/** Writes the chain to the file (the URL must be a file). */
	public void save() throws ConfigurationFileHandlerException {
		try {
			Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
			Element root = doc.createElement("parameterSources");
			doc.appendChild(root);
			for (Handler h : handlers) {
				Element source = doc.createElement("source");
				source.setAttribute("name", h.getName());
				// The runtime class name is stored so that load can rebuild the source with its
				// no-argument constructor.
				source.setAttribute("class", h.getDriver().getClass().getName());
				Properties settings = h.getDriver().getSettings();
				if (settings != null) {
					// Only entries with String keys and values are written; a null settings object
					// writes a source with no setting elements.
					for (String key : settings.stringPropertyNames()) {
						Element setting = doc.createElement("setting");
						setting.setAttribute("key", key);
						setting.setTextContent(settings.getProperty(key));
						source.appendChild(setting);
					}
				}
				root.appendChild(source);
			}
			// File(URI) accepts only absolute file: URIs; any other URL throws
			// IllegalArgumentException, which is reported as ConfigurationFileHandlerException.
			File file = new File(url.toURI());
			if (file.getParentFile() != null)
				file.getParentFile().mkdirs();
			Transformer t = TransformerFactory.newInstance().newTransformer();
			t.setOutputProperty(OutputKeys.INDENT, "yes");
			t.transform(new DOMSource(doc), new StreamResult(file));
		} catch (ParserConfigurationException | TransformerException | URISyntaxException | IllegalArgumentException e) {
			throw new ConfigurationFileHandlerException("Cannot write " + url + ": " + e.getMessage(), e);
		}
	}

	/** Drops the changes not saved: empties the chain and reads the file again. */
	public void reset() throws ConfigurationFileHandlerException {
		// Iterates over a copy because delHandler removes from handlers; each removal fires
		// DELHANDLER before load adds the sources from the file back.
		for (Handler h : new ArrayList<Handler>(handlers))
			delHandler(h);
		load();
	}

	/** The sources in chain order. */
	public List<Handler> getHandlers() {
		// A copy, so callers can iterate while the chain changes and cannot reorder it without
		// events being fired.
		return new ArrayList<Handler>(handlers);
	}

	/** Appends a source; false when there is one with the same name already. */
	public boolean addHandler(Handler h) {
		// contains uses Handler.equals, which compares names only: a new source with the same name
		// as an existing one is refused even if its driver differs.
		if (handlers.contains(h))
			return false;
		handlers.add(h);
		fire(ConfigurationFileEvent.Type.NEWHANDLER, h);
		return true;
	}

	public void delHandler(Handler h) {
		// Also matches by name; nothing is fired when no handler has that name.
		if (handlers.remove(h))
			fire(ConfigurationFileEvent.Type.DELHANDLER, h);
	}

	/** Moves a source one place towards the start of the chain; the first stays. */
	public void upHandler(Handler h) {
		int i = handlers.indexOf(h);
		// For [A, B, C] and h = C, i is 2; C is taken out and put back at index 1, giving [A, C,
		// B]. A handler not in the list gives -1, so nothing changes.
		if (i > 0) {
			handlers.remove(i);
			handlers.add(i - 1, h);
			fire(ConfigurationFileEvent.Type.UPHANDLER, h);
		}
	}

	/** Moves a source one place towards the end of the chain; the last stays. */
	public void downHandler(Handler h) {
		int i = handlers.indexOf(h);
		// The last index is size - 1, so in [A, B, C] only A and B can move; B goes from 1 to 2,
		// giving [A, C, B].
		if (i >= 0 && i < handlers.size() - 1) {
			handlers.remove(i);
			handlers.add(i + 1, h);
			fire(ConfigurationFileEvent.Type.DOWNHANDLER, h);
		}
	}

	public void addConfigurationEventsListener(ConfigurationFileEventsHandler l) {
		listeners.add(l);
	}

	public void removeConfigurationEventsListener(ConfigurationFileEventsHandler l) {
		listeners.remove(l);
	}

	private void fire(ConfigurationFileEvent.Type type, Handler h) {
		ConfigurationFileEvent e = new ConfigurationFileEvent(type, h);
		// Iterating an array copy lets a listener add or remove listeners during the call without
		// a ConcurrentModificationException.
		for (ConfigurationFileEventsHandler l : listeners.toArray(new ConfigurationFileEventsHandler[0]))
			l.eventHandler(e);
	}

	/**
	 * The resolver to install on a container of the application: it asks the sources of this
	 * chain, as the chain is when the value is asked for. The application is not needed to
	 * resolve values; every application of the program shares the same chain.
	 */
	public GUIFPParameterResolver getFormulaParameterResolver(Object application) {
		// Holds no sources of its own; each method reads a fresh copy of the list, so a change
		// made during a lookup does not disturb it.
		return new GUIFPParameterResolver() {
			@Override
			public String getName() {
				return "Chain";
			}

			@Override
			public void doConfigure(Component parent) {
				for (Handler h : getHandlers())
					h.getDriver().doConfigure(parent);
			}

			@Override
			public boolean isValid() {
				// An empty chain counts as valid.
				for (Handler h : getHandlers())
					if (!h.isValid())
						return false;
				return true;
			}

			@Override
			public String getParameterValue(QName parameter) {
				for (Handler h : getHandlers()) {
					// Invalid sources are skipped rather than stopping the lookup. With [empty
					// fixed values, fixed values x=1], x gives 1 even though the chain's isValid
					// is false.
					if (!h.isValid())
						continue;
					String value = h.getDriver().getParameterValue(parameter);
					if (value != null)
						return value;
				}
				return null;
			}

			@Override
			public Properties getSettings() {
				// Keeps nothing itself: each call returns a new, empty Properties, and setSettings
				// ignores what it is given.
				return new Properties();
			}

			@Override
			public void setSettings(Properties settings) {
			}
		};
	}

	/**
	 * A source of the chain: a name given by the user and the source itself (its driver). Two
	 * handlers are equal when their names are.
	 */
	public static class Handler {

		/**
		 * The only field used by equals and hashCode; a null name makes hashCode throw
		 * NullPointerException.
		 */
		private final String name;
		private final GUIFPParameterResolver driver;

		public Handler(String name, GUIFPParameterResolver driver) {
			this.name = name;
			this.driver = driver;
		}

		/** A new source of the named class, made with its constructor without arguments. */
		@SuppressWarnings("deprecation")
		public static GUIFPParameterResolver createFPParameterResolver(String className)
				throws ClassNotFoundException, InstantiationException, IllegalAccessException {
			// trim drops stray whitespace from the class attribute; Class.newInstance passes on
			// whatever the constructor throws, including checked exceptions, without wrapping
			// them.
			return (GUIFPParameterResolver) Class.forName(className.trim()).newInstance();
		}

		public String getName() {
			return name;
		}

		/** The kind of source. */
		public String getType() {
			return driver.getName();
		}

		public boolean isValid() {
			return driver.isValid();
		}

		public GUIFPParameterResolver getDriver() {
			return driver;
		}

		@Override
		public boolean equals(Object obj) {
			// Names are compared exactly and case-sensitively; the driver plays no part.
			return obj instanceof Handler && ((Handler) obj).name.equals(name);
		}

		@Override
		public int hashCode() {
			return name.hashCode();
		}

		@Override
		public String toString() {
			return name;
		}
	}
}
