/* Stand-in for the processing library's table views: the aspect values known to the editor. */
package com.elbeno.xbrl.dts;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import javax.xml.namespace.QName;

import com.elbeno.xbrl.om.DTSContainer;
import com.elbeno.xbrl.om.XMLFragment;
import com.elbeno.xbrl.om.instance.XBRLEntity;
import com.elbeno.xbrl.om.instance.XBRLPeriod;
import com.elbeno.xbrl.om.table.PackStringAndFragment;
import com.elbeno.xbrl.om.table.layout.EditorSource;

/**
 * The entities, periods and dimension values the application knows (from the contexts of the
 * instance and from what the user entered), offered to the table layouts for open aspects.
 */
public class EditorSourceImpl implements EditorSource {

	private DTSContainer dts;
	private final Set<XBRLEntity> entities = new LinkedHashSet<XBRLEntity>();
	private final Set<XBRLPeriod> periods = new LinkedHashSet<XBRLPeriod>();
	private final Map<QName, Set<Object>> dimensionValues = new LinkedHashMap<QName, Set<Object>>();

	@Override
	public void setDTSContainer(DTSContainer dts) {
		if (dts != this.dts)
			clear();
		this.dts = dts;
	}

	public DTSContainer getDTSContainer() {
		return dts;
	}

	public void clear() {
		entities.clear();
		periods.clear();
		dimensionValues.clear();
	}

	/** Adds an entity (without its segment). */
	public void addEntity(XBRLEntity entity) {
		if (entity != null)
			entities.add(new XBRLEntity(entity.getContainer(), entity.getScheme(), entity.getIdentifier(), null));
	}

	public void addPeriod(XBRLPeriod period) {
		if (period != null)
			periods.add(period);
	}

	public void addExplicitDimensionMemberValue(QName dimension, QName member) {
		values(dimension).add(member);
	}

	public void addTypedDimensionMemberValue(QName dimension, PackStringAndFragment value) {
		values(dimension).add(value);
	}

	public void addTypedDimensionMemberValue(QName dimension, XMLFragment value) {
		values(dimension).add(new PackStringAndFragment(value));
	}

	private Set<Object> values(QName dimension) {
		Set<Object> s = dimensionValues.get(dimension);
		if (s == null)
			dimensionValues.put(dimension, s = new LinkedHashSet<Object>());
		return s;
	}

	@SuppressWarnings("unchecked")
	@Override
	public void processAspect(int aspect, QName dimension, Set<?> values, Object filter) {
		Set<Object> target = (Set<Object>) values;
		switch (aspect) {
		case 8:
			target.addAll(entities);
			break;
		case 16:
			target.addAll(periods);
			break;
		case 32:
			if (dimension != null && dimensionValues.containsKey(dimension))
				target.addAll(dimensionValues.get(dimension));
			break;
		default:
			break;
		}
	}
}
