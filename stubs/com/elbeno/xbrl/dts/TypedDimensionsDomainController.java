/* Stand-in for the processing library's dimension model: the values met for each typed dimension. */
package com.elbeno.xbrl.dts;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import javax.xml.namespace.QName;

import com.elbeno.xbrl.om.DTSContainer;
import com.elbeno.xbrl.om.XMLFragment;
import com.elbeno.xbrl.om.instance.XBRLContext;
import com.elbeno.xbrl.om.instance.XBRLDimensionsContainer;
import com.elbeno.xbrl.om.instance.XBRLFactItem;
import com.elbeno.xbrl.om.instance.XBRLInstance;
import com.elbeno.xbrl.om.xdt.XDTProcessor;

/**
 * The values of each typed dimension met in the contexts of the instances the explorers read,
 * plus those added. It listens to the explorers: when one has read an instance (601) it takes
 * the values of all its contexts, and the context of each fact added or changed (200).
 */
public class TypedDimensionsDomainController implements InstanceExplorerListener {

	private DTSContainer dts;
	private final Map<QName, Map<String, XMLFragment>> values = new LinkedHashMap<QName, Map<String, XMLFragment>>();

	public TypedDimensionsDomainController(DTSContainer dts) {
		this.dts = dts;
	}

	/** Changing the DTS forgets the values met. */
	public void setDTSContainer(DTSContainer dts) {
		if (dts != this.dts)
			values.clear();
		this.dts = dts;
	}

	public DTSContainer getDTSContainer() {
		return dts;
	}

	/** Adds a value (the element inside xbrldi:typedMember) of a typed dimension. */
	public void add(QName dimension, XMLFragment value) {
		if (value == null)
			return;
		Map<String, XMLFragment> m = values.get(dimension);
		if (m == null)
			values.put(dimension, m = new LinkedHashMap<String, XMLFragment>());
		String key = value.getNodeName() + "=" + value.getStringValue() + (value.isNil() ? "(nil)" : "");
		if (!m.containsKey(key))
			m.put(key, value);
	}

	/** The values of a dimension as members of it, in the order met (a LinkedHashSet). */
	public Set<XMLFragmentMember> get(Dimension<?> dimension) {
		Set<XMLFragmentMember> s = new LinkedHashSet<XMLFragmentMember>();
		Map<String, XMLFragment> m = values.get(dimension.getName());
		if (m != null)
			for (XMLFragment f : m.values())
				s.add(new XMLFragmentMember(f, dimension, null));
		return s;
	}

	/** The values of a dimension. */
	public Set<XMLFragment> get(QName dimension) {
		Map<String, XMLFragment> m = values.get(dimension);
		return m == null ? new LinkedHashSet<XMLFragment>() : new LinkedHashSet<XMLFragment>(m.values());
	}

	/** Takes the typed dimension values of a context. */
	public void addContext(XBRLContext context) {
		if (context == null)
			return;
		for (XBRLDimensionsContainer c : new XBRLDimensionsContainer[] { context.getEntity().getSegment(), context.getScenario() })
			for (Map.Entry<QName, Object> e : XDTProcessor.getDimensionValues(c).entrySet())
				if (e.getValue() instanceof XMLFragment && ((XMLFragment) e.getValue()).getNumberOfElements() > 0)
					add(e.getKey(), ((XMLFragment) e.getValue()).getNthElement(0));
	}

	@Override
	public void instanceEvent(InstanceExplorerEvent event) {
		if (event.getEvent() == 601 && event.getInstanceExplorer() instanceof InstanceExplorer) {
			XBRLInstance instance = ((InstanceExplorer) event.getInstanceExplorer()).getInstance();
			if (instance != null)
				for (Iterator<XBRLContext> it = instance.getInstanceRootNode().getContexts(); it.hasNext();)
					addContext(it.next());
		} else if (event.getEvent() == 200 && event.getObject() instanceof XBRLFactItem)
			addContext(((XBRLFactItem) event.getObject()).getContext());
	}
}
