/* Stand-in for the processing library's inline XBRL processor: reads inline XBRL 1.0 / 1.1 documents into instances. */
package com.elbeno.xbrl.om.ixbrl;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.elbeno.xbrl.om.DTSContainer;
import com.elbeno.xbrl.om.XBRLPlugInProcessor;
import com.elbeno.xbrl.om.errors.DTSDiscoveryException;

import net.sf.saxon.s9api.Axis;
import net.sf.saxon.s9api.XdmNode;
import net.sf.saxon.s9api.XdmNodeKind;
import net.sf.saxon.s9api.XdmSequenceIterator;

/**
 * The inline XBRL processor of a container. {@link #extract} reads a set of inline XBRL
 * documents (1.0 or 1.1) and writes one xbrli:xbrl instance per target document (the default
 * target is named ""); the container then loads those instances like any other. The targets
 * found tell the GUI that the report came from inline XBRL.
 */
public class IXBRLProcessorBase implements XBRLPlugInProcessor {

	public static final String NAME = "iXBRL";

	private final DTSContainer dts;
	private final List<URI> inlineDocuments = new ArrayList<URI>();
	private final Map<String, URI> targets = new LinkedHashMap<String, URI>();

	public IXBRLProcessorBase(DTSContainer dts) {
		this.dts = dts;
	}

	@Override
	public String getName() {
		return NAME;
	}

	@Override
	public boolean isHidden() {
		return false;
	}

	/** The names of the target documents read so far ("" is the default target); empty when no inline document was read. */
	public String[] getTargets() {
		return targets.keySet().toArray(new String[0]);
	}

	/** The inline documents read so far. */
	public List<URI> getInlineDocumentURIs() {
		return inlineDocuments;
	}

	/** Where the instance of a target was written, or null. */
	public URI getTargetDocumentURI(String target) {
		return targets.get(target == null ? "" : target);
	}

	/** Whether a parsed document is inline XBRL: an XHTML html element holding an ix:header. */
	public static boolean isInlineXBRL(XdmNode doc) {
		XdmNode el = DTSContainer.documentElement(doc);
		if (el == null || !"html".equals(el.getNodeName().getLocalName()))
			return false;
		XdmSequenceIterator it = el.axisIterator(Axis.DESCENDANT);
		while (it.hasNext()) {
			XdmNode n = (XdmNode) it.next();
			if (n.getNodeKind() == XdmNodeKind.ELEMENT && "header".equals(n.getNodeName().getLocalName())
					&& InlineExtractor.isIX(n.getNodeName().getNamespaceURI()))
				return true;
		}
		return false;
	}

	/**
	 * Reads the inline documents as one document set and writes the instance of each target to
	 * a temporary file (its DTS references made absolute). Returns the instances' URIs, the
	 * default target first.
	 * @throws DTSDiscoveryException a document cannot be read, is not inline XBRL, or an instance cannot be written
	 */
	public URI[] extract(URI... inlineURIs) throws DTSDiscoveryException {
		InlineExtractor x = new InlineExtractor();
		for (URI u : inlineURIs) {
			XdmNode doc = dts.parse(u);
			if (!isInlineXBRL(doc))
				throw new DTSDiscoveryException(u, "the document is not an inline XBRL document");
			x.read(u, doc);
			if (!inlineDocuments.contains(u))
				inlineDocuments.add(u);
		}
		List<URI> result = new ArrayList<URI>();
		List<String> names = new ArrayList<String>(x.getTargets());
		if (names.isEmpty())
			names.add("");
		for (String t : names) {
			try {
				File f = File.createTempFile("ixbrl-" + (t.isEmpty() ? "default" : t.replaceAll("[^A-Za-z0-9_-]", "_")) + "-", ".xbrl");
				f.deleteOnExit();
				x.write(t, f);
				targets.put(t, f.toURI());
				result.add(f.toURI());
			} catch (IOException e) {
				throw new DTSDiscoveryException(inlineURIs.length > 0 ? inlineURIs[0] : null, "the target document \"" + t + "\" cannot be written: " + e.getMessage(), e);
			}
		}
		return result.toArray(new URI[0]);
	}

	@Override
	public String toString() {
		return NAME + Arrays.toString(getTargets());
	}
}
