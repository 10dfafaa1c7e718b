/* Stand-in for the processing library's export model: the period combinations the user left out. */
package com.elbeno.xbrl.dts;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import com.elbeno.xbrl.om.table.layout.CellHeader;
import com.elbeno.xbrl.om.taxonomy.XBRLRoleType;

/**
 * The combinations of a duration and an instant period that the user excluded from a view (a
 * role, a kind of view and an item of it), and the headers of the axes of a table view he
 * excluded (the z levels of a table). Also keeps the old "ValidCombinationKey" properties
 * migrated to it.
 */
public class ValidCombinationsFilter {

	/** A duration period and an instant period shown together; either may be null. */
	public static class PeriodCombination {
		private final ColumnPeriod durationPart;
		private final ColumnPeriod instantPart;

		public PeriodCombination(ColumnPeriod durationPart, ColumnPeriod instantPart) {
			this.durationPart = durationPart;
			this.instantPart = instantPart;
		}

		public ColumnPeriod getDurationPart() {
			return durationPart;
		}

		public ColumnPeriod getInstantPart() {
			return instantPart;
		}

		@Override
		public boolean equals(Object o) {
			return o instanceof PeriodCombination && Objects.equals(durationPart, ((PeriodCombination) o).durationPart)
					&& Objects.equals(instantPart, ((PeriodCombination) o).instantPart);
		}

		@Override
		public int hashCode() {
			return Objects.hash(durationPart, instantPart);
		}

		@Override
		public String toString() {
			if (durationPart == null)
				return String.valueOf(instantPart);
			if (instantPart == null)
				return String.valueOf(durationPart);
			return durationPart + " -> " + instantPart;
		}
	}

	private static final Map<String, String> migrated = new HashMap<String, String>();

	private final Map<String, Set<PeriodCombination>> excluded = new HashMap<String, Set<PeriodCombination>>();
	private final Map<String, Set<String>> excludedHeaders = new HashMap<String, Set<String>>();

	/** Keeps an old property of excluded combinations. */
	public static void migratePropertyToDatabase(String key, String value) {
		synchronized (migrated) {
			migrated.put(key, value);
		}
	}

	/** The migrated property of a key, or null. */
	public static String getMigratedProperty(String key) {
		synchronized (migrated) {
			return migrated.get(key);
		}
	}

	private static String key(XBRLRoleType role, int itemKind, String itemName) {
		return (role == null ? "" : role.getRoleAndArcroleURI()) + "|" + itemKind + "|" + itemName;
	}

	private Set<PeriodCombination> of(XBRLRoleType role, int itemKind, String itemName) {
		Set<PeriodCombination> s = excluded.get(key(role, itemKind, itemName));
		if (s == null)
			excluded.put(key(role, itemKind, itemName), s = new LinkedHashSet<PeriodCombination>());
		return s;
	}

	public void addExcludedPeriod(PeriodCombination combination, XBRLRoleType role, int itemKind, String itemName) {
		of(role, itemKind, itemName).add(combination);
	}

	public void removeAllExcludedPeriods(XBRLRoleType role, int itemKind, String itemName) {
		excluded.remove(key(role, itemKind, itemName));
	}

	public boolean isExcludedPeriod(ColumnPeriod instant, ColumnPeriod duration, XBRLRoleType role, int itemKind, String itemName) {
		return of(role, itemKind, itemName).contains(new PeriodCombination(duration, instant));
	}

	/** True when the period members of the list make an excluded combination. */
	public boolean isExcludedPeriod(List<? extends Member<?>> members, XBRLRoleType role, int itemKind, String itemName) {
		ColumnPeriod instant = null;
		ColumnPeriod duration = null;
		boolean any = false;
		for (Member<?> m : members)
			if (m instanceof PeriodMember) {
				any = true;
				if (((PeriodMember) m).getMember().isInstant())
					instant = ((PeriodMember) m).getMember();
				else
					duration = ((PeriodMember) m).getMember();
			}
		return any && isExcludedPeriod(instant, duration, role, itemKind, itemName);
	}

	/** Excludes a header of an axis of the view (axis 1: a z level of a table). */
	public void addExcludedDimMemberCellHeader(XBRLRoleType role, int itemKind, String itemName, int axis, Object cellHeader) {
		Set<String> s = excludedHeaders.get(key(role, itemKind, itemName));
		if (s == null)
			excludedHeaders.put(key(role, itemKind, itemName), s = new HashSet<String>());
		s.add(headerKey(axis, cellHeader));
	}

	public void removeAllExcludedDimMemberCellHeaders(XBRLRoleType role, int itemKind, String itemName) {
		excludedHeaders.remove(key(role, itemKind, itemName));
	}

	public boolean isExcludedDimMemberCellHeader(XBRLRoleType role, int itemKind, String itemName, int axis, Object cellHeader) {
		Set<String> s = excludedHeaders.get(key(role, itemKind, itemName));
		return s != null && s.contains(headerKey(axis, cellHeader));
	}

	/** A header by its axis, place and label, so it is the same after the table is laid out again. */
	private static String headerKey(int axis, Object cellHeader) {
		if (!(cellHeader instanceof CellHeader))
			return axis + "|" + cellHeader;
		CellHeader h = (CellHeader) cellHeader;
		return axis + "|" + h.getColNumber() + "|" + h.getRowNumber() + "|" + h.getLabel();
	}

	/**
	 * The excluded combinations of the view among the given periods (a null list: that kind of
	 * period is not shown, so the combinations must have none of it).
	 */
	public Set<PeriodCombination> prepareExcludedPeriods(Collection<ColumnPeriod> instants, Collection<ColumnPeriod> durations, XBRLRoleType role,
			int itemKind, String itemName) {
		Set<PeriodCombination> s = new HashSet<PeriodCombination>();
		for (PeriodCombination c : of(role, itemKind, itemName)) {
			boolean instantOk = instants == null ? c.getInstantPart() == null : c.getInstantPart() == null || instants.contains(c.getInstantPart());
			boolean durationOk = durations == null ? c.getDurationPart() == null : c.getDurationPart() == null || durations.contains(c.getDurationPart());
			if (instantOk && durationOk)
				s.add(c);
		}
		return s;
	}
}
