/*
 * Collects the distinct explicit and typed dimensions to which the cell's members give a value. It
 * then looks for one base set of the primary item whose hypercubes together declare all of them.
 * The check passes when nothing can be checked: no such dimensions, no provider, or no dimensions
 * processor. Each call clears the log first, so getValidationLog reflects only the latest call.
 */
package com.rs.xbrl.common.gui;

import com.elbeno.xbrl.dts.Dimension;
import com.elbeno.xbrl.dts.Dimension.DimensionType;
import com.elbeno.xbrl.dts.Member;
import com.elbeno.xbrl.om.exLinks.DTSBase;
import com.elbeno.xbrl.om.xdt.XDTHypercubeUse;
import com.elbeno.xbrl.om.xdt.XDTPrimaryItem;
import com.elbeno.xbrl.om.xdt.XDTProcessor;
import com.rs.lic.LicenseVerificationException;

import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import javax.xml.namespace.QName;

/**
 * Checks, before a fact is created, that a primary item may be reported with the dimensions of a
 * cell: there must be a base set (a role) of the primary item whose hypercubes declare every
 * explicit and typed dimension of the cell. Why a check failed is kept in the validation log.
 */
public class DimensionsPreValidator {

	private final DimensionsPaneDataProvider provider;
	private final StringBuilder validationLog = new StringBuilder();

	public DimensionsPreValidator(DimensionsPaneDataProvider provider) {
		this(provider, null);
	}

	/** view is the view the cell belongs to (not needed for the check). */
	public DimensionsPreValidator(DimensionsPaneDataProvider provider, CommonDimViewPanel view) {
		this.provider = provider;
	}

	/** Why the last check failed; empty when it passed. */
	public String getValidationLog() {
		return validationLog.toString();
	}

	/** True when the primary item may be reported with the dimensions of the members. */
	public boolean isValidCombination(QName primaryItem, List<Member<?>> members) {
		validationLog.setLength(0);
		// The set removes dimensions named by several members and keeps the cell's order, so which
		// dimension is reported missing does not vary between runs.
		Set<QName> dims = new LinkedHashSet<>();
		for (Member<?> m : members) {
			// Null members are skipped, and so are members with no value chosen, so only
			// dimensions that actually carry a value are checked.
			if (m == null)
				continue;
			Dimension<?> d = m.getDimension();
			if (d != null && (d.getType() == DimensionType.EXPLICIT || d.getType() == DimensionType.TYPED)
					&& d.getName() != null && m.getMember() != null)
				dims.add(d.getName());
		}
		if (dims.isEmpty())
			return true;
		XDTProcessor xdt;
		try {
			xdt = provider == null ? null : provider.getXDTProc();
		} catch (LicenseVerificationException e) {
			// A license failure is treated like having no processor, so the combination passes.
			xdt = null;
		}
		if (xdt == null) {
			// without a dimensions processor nothing can be checked
			return true;
		}
		XDTPrimaryItem pi = xdt.getPrimaryItem(primaryItem);
		if (pi == null) {
			validationLog.append(String.format(Messages.getString("DimensionsPreValidator.noHypercube"), primaryItem));
			return false;
		}
		QName missing = null;
		for (Iterator<DTSBase> bases = pi.getBases(); bases.hasNext();) {
			DTSBase base = bases.next();
			// Each base set starts again from the full set, because all dimensions must be covered
			// within one base set. With dims {A,B}, where base 1 covers only A and base 2 only B,
			// left is {B} and then {A}, so the check fails.
			Set<QName> left = new LinkedHashSet<>(dims);
			for (Iterator<XDTHypercubeUse> hc = pi.getHypercubes(base); hc.hasNext();) {
				XDTHypercubeUse use = hc.next();
				// A dimension counts as covered when any hypercube of this base set declares it.
				left.removeIf(q -> use.getDimension(q) != null);
			}
			if (left.isEmpty())
				return true;
			// missing is overwritten for each base set, so the message names the first uncovered
			// dimension of the last base set tried; in the example above that is A. If the primary
			// item has no base sets, missing stays null.
			missing = left.iterator().next();
		}
		validationLog.append(String.format(Messages.getString("DimensionsPreValidator.notAllowed"), missing, primaryItem));
		return false;
	}
}
