/* Stand-in for the processing library's dimension model: a dimension made by a view. */
package com.elbeno.xbrl.dts;

import java.util.LinkedHashSet;
import java.util.Set;

import javax.xml.namespace.QName;

/**
 * A dimension that a view makes for its own purposes (table selectors, instant mode). It is open
 * when it stands for open dimensions, whose names it keeps.
 */
public class VirtualDimension extends AbstractDimension<String> {

	private final Set<QName> openDimensions = new LinkedHashSet<QName>();

	public VirtualDimension(QName name, String label) {
		super(name, label);
	}

	public void addOpenDimension(QName dimension) {
		openDimensions.add(dimension);
	}

	public Set<QName> getOpenDimensions() {
		return openDimensions;
	}

	@Override
	public boolean isOpen() {
		return !openDimensions.isEmpty();
	}
}
