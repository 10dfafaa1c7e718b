/* Stand-in for the processing library's instance explorer: companies, period columns and the facts at each. */
package com.elbeno.xbrl.dts;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.TreeMap;

import javax.xml.namespace.QName;

import com.elbeno.xbrl.om.DTSContainer;
import com.elbeno.xbrl.om.XMLFragment;
import com.elbeno.xbrl.om.errors.XBRLInconsistentDTSException;
import com.elbeno.xbrl.om.instance.XBRLContext;
import com.elbeno.xbrl.om.instance.XBRLFact;
import com.elbeno.xbrl.om.instance.XBRLFactItem;
import com.elbeno.xbrl.om.instance.XBRLFactNumeric;
import com.elbeno.xbrl.om.instance.XBRLFactTuple;
import com.elbeno.xbrl.om.instance.XBRLFactsList;
import com.elbeno.xbrl.om.instance.XBRLInstance;
import com.elbeno.xbrl.om.instance.XBRLInstanceRootNode;
import com.elbeno.xbrl.om.instance.XBRLPeriod;
import com.elbeno.xbrl.om.instance.XBRLUnit;
import com.elbeno.xbrl.om.taxonomy.XBRLItem;
import com.elbeno.xbrl.om.xdt.XDTProcessor;

/**
 * Reads an instance for the non-dimensional view. For each company (entity identifier) it keeps
 * the period columns of its facts, most recent first, and for each column the facts shown in it
 * ({@link FactsColumn}). Every item fact is in the column of its own period; an instant fact is
 * also in the duration columns of the company that begin (use 1) or end (use 2) at it. Facts of
 * forever periods are in no column.
 * <p>
 * Reading an instance sends 600, then 300 for each company and 100 for each column, then 601.
 * The explorer listens to its own events: 200, 201 and 400 (a fact was changed, removed or moved)
 * make it read the instance again and announce the new companies and columns.
 */
public class InstanceExplorer extends InstanceExplorerAbstract implements InstanceExplorerInterface {

	/** Orders columns most recent first: by end, instants before durations, shorter durations first. */
	static final java.util.Comparator<ColumnPeriod> RECENT_FIRST = Collections.reverseOrder(ColumnPeriod.COLUMN_PERIOD_COMPARATOR);

	protected final Object boySupport;
	protected final Object provider;
	protected final HandleDateStep dateStepper;
	protected final DefaultUnitProviderInterface unitProvider;
	protected XBRLInstance instance;
	protected boolean newColumns = true;

	/** Per company, its columns (most recent first) and their facts. */
	protected final Map<CompanyKey, Map<ColumnPeriod, FactsColumn>> companies = new TreeMap<CompanyKey, Map<ColumnPeriod, FactsColumn>>();
	protected final Map<String, XBRLUnit> suggestedUnits = new HashMap<String, XBRLUnit>();

	/**
	 * @param boySupport the beginning-of-year source for the columns (usually a HasBoySupport)
	 * @param provider the application data the view works for
	 * @param dateStepper the view whose date step the explorer follows
	 * @param unitProvider the defaults for new facts
	 */
	public InstanceExplorer(Object boySupport, Object provider, HandleDateStep dateStepper, DefaultUnitProviderInterface unitProvider) {
		this.boySupport = boySupport;
		this.provider = provider;
		this.dateStepper = dateStepper;
		this.unitProvider = unitProvider;
	}

	// ------------------------------------------------------------------ static helpers

	/**
	 * A copy of the calendar moved one date step forward or backward. The step is a Calendar
	 * field (YEAR, MONTH, WEEK_OF_YEAR, DAY_OF_MONTH...) meaning one unit of it, or
	 * {@link HandleDateStep#SEMESTER} (6 months) or {@link HandleDateStep#QUARTER} (3 months).
	 */
	public static GregorianCalendar gcCloneAndAdd(GregorianCalendar gc, int dateStep, boolean forward) {
		GregorianCalendar c = (GregorianCalendar) gc.clone();
		int sign = forward ? 1 : -1;
		switch (dateStep) {
		case HandleDateStep.SEMESTER:
			c.add(Calendar.MONTH, 6 * sign);
			break;
		case HandleDateStep.QUARTER:
			c.add(Calendar.MONTH, 3 * sign);
			break;
		case Calendar.DAY_OF_YEAR:
		case Calendar.DAY_OF_WEEK:
		case Calendar.DAY_OF_WEEK_IN_MONTH:
		case Calendar.DAY_OF_MONTH:
			c.add(Calendar.DAY_OF_MONTH, sign);
			break;
		case Calendar.WEEK_OF_MONTH:
		case Calendar.WEEK_OF_YEAR:
			c.add(Calendar.WEEK_OF_YEAR, sign);
			break;
		case Calendar.MONTH:
			c.add(Calendar.MONTH, sign);
			break;
		default:
			if (dateStep > 0 && dateStep < Calendar.FIELD_COUNT && dateStep != Calendar.YEAR)
				c.add(dateStep, sign);
			else
				c.add(Calendar.YEAR, sign);
		}
		return c;
	}

	/** The text of a period as a column shows it. */
	public static String getStringOfPeriod(XBRLPeriod period) {
		return new ColumnPeriod(null, period).getStringColumnPeriod();
	}

	// ------------------------------------------------------------------ reading

	@Override
	public void setInstance(XBRLInstance instance) {
		Map<CompanyKey, Set<ColumnPeriod>> before = snapshot();
		this.instance = instance;
		read();
		sendEvent(new InstanceExplorerEvent(this, 600, null, null));
		announce(newColumns ? new LinkedHashMap<CompanyKey, Set<ColumnPeriod>>() : before, before);
		sendEvent(new InstanceExplorerEvent(this, 601, null, null));
	}

	public XBRLInstance getInstance() {
		return instance;
	}

	@Override
	public void clear() {
		Map<CompanyKey, Set<ColumnPeriod>> before = snapshot();
		instance = null;
		companies.clear();
		suggestedUnits.clear();
		announce(before, before);
	}

	/** Reads the instance again and announces what appeared or went away. */
	public void refresh() {
		Map<CompanyKey, Set<ColumnPeriod>> before = snapshot();
		read();
		announce(before, before);
	}

	private Map<CompanyKey, Set<ColumnPeriod>> snapshot() {
		Map<CompanyKey, Set<ColumnPeriod>> m = new LinkedHashMap<CompanyKey, Set<ColumnPeriod>>();
		for (Map.Entry<CompanyKey, Map<ColumnPeriod, FactsColumn>> e : companies.entrySet())
			m.put(e.getKey(), new LinkedHashSet<ColumnPeriod>(e.getValue().keySet()));
		return m;
	}

	/**
	 * Sends 300 for the companies not in known, 301 for those of before that are gone, then 100
	 * for the columns not in known and 101 for the columns of before that are gone.
	 */
	private void announce(Map<CompanyKey, Set<ColumnPeriod>> known, Map<CompanyKey, Set<ColumnPeriod>> before) {
		for (CompanyKey k : companies.keySet())
			if (!known.containsKey(k))
				sendEvent(new InstanceExplorerEvent(this, 300, k, k));
		for (CompanyKey k : before.keySet())
			if (!companies.containsKey(k))
				sendEvent(new InstanceExplorerEvent(this, 301, k, null, k));
		Set<ColumnPeriod> knownColumns = columnsOf(known);
		Set<ColumnPeriod> nowColumns = columnsOf(snapshot());
		for (ColumnPeriod c : nowColumns)
			if (!knownColumns.contains(c))
				sendEvent(new InstanceExplorerEvent(this, 100, c, c));
		for (ColumnPeriod c : columnsOf(before))
			if (!nowColumns.contains(c))
				sendEvent(new InstanceExplorerEvent(this, 101, c, c));
	}

	private static Set<ColumnPeriod> columnsOf(Map<CompanyKey, Set<ColumnPeriod>> m) {
		List<ColumnPeriod> l = new ArrayList<ColumnPeriod>();
		for (Set<ColumnPeriod> s : m.values())
			for (ColumnPeriod c : s)
				if (!l.contains(c))
					l.add(c);
		l.sort(RECENT_FIRST);
		return new LinkedHashSet<ColumnPeriod>(l);
	}

	/** Rebuilds the columns and their facts from the instance. */
	protected void read() {
		companies.clear();
		if (instance == null)
			return;
		XBRLInstanceRootNode root = instance.getInstanceRootNode();
		List<XBRLFactItem> items = new ArrayList<XBRLFactItem>();
		collectItems(root, items);
		// the columns of each company: the periods of its facts
		Map<CompanyKey, List<ColumnPeriod>> cols = new TreeMap<CompanyKey, List<ColumnPeriod>>();
		for (XBRLFactItem f : items) {
			ColumnPeriod p = column(f.getContext());
			if (p == null)
				continue;
			CompanyKey k = new CompanyKey(f);
			List<ColumnPeriod> l = cols.get(k);
			if (l == null)
				cols.put(k, l = new ArrayList<ColumnPeriod>());
			if (!l.contains(p))
				l.add(p);
		}
		// and the periods of its contexts, so that a report without facts (a new one) has columns
		for (Iterator<XBRLContext> it = root.getContexts(); it.hasNext();) {
			XBRLContext c = it.next();
			ColumnPeriod p = column(c);
			if (p == null)
				continue;
			CompanyKey k = new CompanyKey(c);
			List<ColumnPeriod> l = cols.get(k);
			if (l == null)
				cols.put(k, l = new ArrayList<ColumnPeriod>());
			if (!l.contains(p))
				l.add(p);
		}
		for (Map.Entry<CompanyKey, List<ColumnPeriod>> e : cols.entrySet()) {
			e.getValue().sort(RECENT_FIRST);
			Map<ColumnPeriod, FactsColumn> m = new LinkedHashMap<ColumnPeriod, FactsColumn>();
			for (ColumnPeriod p : e.getValue())
				m.put(p, new FactsColumn(p));
			companies.put(e.getKey(), m);
		}
		// the contexts each column can give to new facts
		for (Iterator<XBRLContext> it = root.getContexts(); it.hasNext();) {
			XBRLContext c = it.next();
			ColumnPeriod p = column(c);
			Map<ColumnPeriod, FactsColumn> m = companies.get(new CompanyKey(c));
			if (p == null || m == null)
				continue;
			for (FactsColumn fc : m.values())
				if (fc.getPeriod().equals(p) || p.isInstant() && fc.getPeriod().isDuration()
						&& (sameTime(p.getStart(), fc.getPeriod().getStart()) || sameTime(p.getStart(), fc.getPeriod().getEnd())))
					fc.addContext(c);
		}
		// the facts of each column
		Map<String, Integer> counts = new HashMap<String, Integer>();
		for (XBRLFactItem f : items) {
			ColumnPeriod p = column(f.getContext());
			if (p == null)
				continue;
			Map<ColumnPeriod, FactsColumn> m = companies.get(new CompanyKey(f));
			RowKey rk = new RowKey(f.getContext());
			String countKey = System.identityHashCode(f.getParentXBRLFactsList()) + "|" + System.identityHashCode(f.getElementDefinition())
					+ "|" + System.identityHashCode(f.getContext());
			Integer n = counts.get(countKey);
			int index = n == null ? 0 : n + 1;
			counts.put(countKey, index);
			XBRLItem item = f.getElementDefinition();
			m.get(p).put(new FactUseItem(f.getParentXBRLFactsList(), item, 0, index, false, rk), f);
			if (p.isInstant())
				for (FactsColumn fc : m.values()) {
					if (!fc.getPeriod().isDuration())
						continue;
					if (sameTime(p.getStart(), fc.getPeriod().getStart()))
						fc.put(new FactUseItem(f.getParentXBRLFactsList(), item, 1, index, false, rk), f);
					if (sameTime(p.getStart(), fc.getPeriod().getEnd()))
						fc.put(new FactUseItem(f.getParentXBRLFactsList(), item, 2, index, false, rk), f);
				}
		}
	}

	private static boolean sameTime(GregorianCalendar a, GregorianCalendar b) {
		return a != null && b != null && a.getTimeInMillis() == b.getTimeInMillis();
	}

	/** The column of a context's period, or null for forever. */
	protected ColumnPeriod column(XBRLContext c) {
		if (c == null || c.getPeriod() == null || c.getPeriod().isForever())
			return null;
		return new ColumnPeriod(boySupport, c.getPeriod());
	}

	/** The item facts of a list and of its tuples, deleted facts left out. */
	protected static void collectItems(XBRLFactsList list, List<XBRLFactItem> items) {
		for (Iterator<XBRLFact> it = list.iterator(); it.hasNext();) {
			XBRLFact f = it.next();
			if (f.isDeleted())
				continue;
			if (f instanceof XBRLFactItem && ((XBRLFactItem) f).getContext() != null)
				items.add((XBRLFactItem) f);
			else if (f instanceof XBRLFactTuple)
				collectItems((XBRLFactTuple) f, items);
		}
	}

	// ------------------------------------------------------------------ companies and columns

	@Override
	public Iterator<CompanyKey> getCompanyKeys() {
		return new ArrayList<CompanyKey>(companies.keySet()).iterator();
	}

	@Override
	public boolean hasDataForCompany(CompanyKey company) {
		return company != null && companies.containsKey(company);
	}

	/** The columns of a company, most recent first. */
	public List<ColumnPeriod> getColumns(CompanyKey company) {
		Map<ColumnPeriod, FactsColumn> m = company == null ? null : companies.get(company);
		return m == null ? new ArrayList<ColumnPeriod>() : new ArrayList<ColumnPeriod>(m.keySet());
	}

	/** The column of a company at an index, or null. */
	public ColumnPeriod getColumn(CompanyKey company, int index) {
		List<ColumnPeriod> l = getColumns(company);
		return index >= 0 && index < l.size() ? l.get(index) : null;
	}

	/**
	 * The indexes of the columns of a company to show for the rows: those holding a fact of one
	 * of the rows (same concept and use, and the same row key when the row has one) and those of
	 * contexts without facts yet (where new facts go), or all of them in full table mode.
	 */
	public int[] getColumnsCount(CompanyKey company, Collection<FactUse> rows, boolean fullTableMode) {
		Map<ColumnPeriod, FactsColumn> m = company == null ? null : companies.get(company);
		if (m == null)
			return new int[0];
		List<Integer> l = new ArrayList<Integer>();
		int i = 0;
		for (FactsColumn fc : m.values()) {
			if (fullTableMode || fc.getFacts().isEmpty() || holdsRow(fc, rows))
				l.add(i);
			i++;
		}
		int[] r = new int[l.size()];
		for (int j = 0; j < r.length; j++)
			r[j] = l.get(j);
		return r;
	}

	private static boolean holdsRow(FactsColumn fc, Collection<FactUse> rows) {
		for (FactUseItem k : fc.getFacts().keySet())
			for (FactUse row : rows) {
				if (row.getItem() != k.getItem())
					continue;
				if (row instanceof FactUseItem && ((FactUseItem) row).getUse() != k.getUse())
					continue;
				if (row.getRowKey() == null || row.getRowKey().equals(k.getRowKey()))
					return true;
			}
		return false;
	}

	/**
	 * The columns of a company related to a period: its own column, and for an instant the
	 * duration columns that begin or end at it. Empty when the company has no such column.
	 */
	public FactsColumn[] getFactsColumn(CompanyKey company, ColumnPeriod period, boolean includeRelated) {
		Map<ColumnPeriod, FactsColumn> m = company == null ? null : companies.get(company);
		List<FactsColumn> l = new ArrayList<FactsColumn>();
		if (m != null && period != null) {
			FactsColumn own = m.get(period);
			if (own != null)
				l.add(own);
			if (includeRelated && period.isInstant())
				for (FactsColumn fc : m.values())
					if (fc.getPeriod().isDuration() && (sameTime(period.getStart(), fc.getPeriod().getStart())
							|| sameTime(period.getStart(), fc.getPeriod().getEnd())))
						l.add(fc);
		}
		return l.toArray(new FactsColumn[0]);
	}

	/** The date step to show a fact with: the best fit of its duration, else the current one. */
	public int getDateStepForFact(XBRLFactItem fact, int currentDateStep) {
		XBRLPeriod p = fact.getContext() == null ? null : fact.getContext().getPeriod();
		if (p == null || !p.isDuration())
			return currentDateStep;
		ColumnPeriod c = new ColumnPeriod(boySupport, p);
		return ColumnPeriod.getBestFitDateStepOfTwoDates(c.getStart(), c.getEnd());
	}

	@Override
	public void setNewColumns(boolean newColumns) {
		this.newColumns = newColumns;
	}

	// ------------------------------------------------------------------ facts

	@Override
	public void addFact(XBRLFactItem fact) {
		if (instance != null) {
			XBRLInstanceRootNode root = instance.getInstanceRootNode();
			try {
				XBRLContext c = root.getContextCompatible(fact.getContext());
				if (c == null)
					root.addContext(fact.getContext());
				else
					fact.setContext(c);
				if (fact instanceof XBRLFactNumeric && ((XBRLFactNumeric) fact).getUnit() != null) {
					XBRLUnit u = root.getUnitCompatible(((XBRLFactNumeric) fact).getUnit());
					if (u == null)
						root.addUnit(((XBRLFactNumeric) fact).getUnit());
					else
						((XBRLFactNumeric) fact).setUnit(u);
				}
			} catch (XBRLInconsistentDTSException e) {
				instance.getContainer().log.warn("Cannot add the context or unit of a new fact: " + e.getMessage());
			}
			if (fact instanceof XBRLFactNumeric && ((XBRLFactNumeric) fact).getUnit() != null)
				suggestedUnits.put(unitKey(new CompanyKey(fact), fact.getElementDefinition()), ((XBRLFactNumeric) fact).getUnit());
		}
		refresh();
		sendEvent(new InstanceExplorerEvent(this, 200, fact, null, fact.getParentXBRLFactsList()));
	}

	@Override
	public XBRLFactItem findFact(List<Member<?>> members) {
		if (instance == null || members == null)
			return null;
		XBRLItem item = null;
		CompanyKey company = null;
		PeriodMember period = null;
		HandleDateStep.InstantMode mode = HandleDateStep.InstantMode.ANY;
		Map<QName, Object> dims = new LinkedHashMap<QName, Object>();
		for (Member<?> m : members) {
			if (m instanceof PMember && !(m.getDimension() instanceof XDimension)) {
				if (((PMember) m).getItem() instanceof XBRLItem)
					item = (XBRLItem) ((PMember) m).getItem();
			} else if (m instanceof PMember) {
				dims.put(m.getDimension().getName(), ((PMember) m).getItem().getQName());
			} else if (m instanceof IdentifierMember)
				company = ((IdentifierMember) m).getMember();
			else if (m instanceof PeriodMember)
				period = (PeriodMember) m;
			else if (m instanceof InstantModeMember)
				mode = ((InstantModeMember) m).getMember();
			else if (m instanceof MemberQName && ((MemberQName) m).getMember() != null)
				dims.put(m.getDimension().getName(), ((MemberQName) m).getMember());
			else if (m instanceof XMLFragmentMember && ((XMLFragmentMember) m).getMember() != null)
				dims.put(m.getDimension().getName(), m);
			else if (m.getMember() instanceof MemberInfo && ((MemberInfo<?>) m.getMember()).getItem() instanceof XBRLItem)
				item = (XBRLItem) ((MemberInfo<?>) m.getMember()).getItem();
		}
		if (item == null)
			return null;
		DTSContainer dts = instance.getContainer();
		XDTProcessor proc = dts == null ? null : (XDTProcessor) dts.getProcessor(XDTProcessor.NAME);
		XBRLPeriod wanted = period == null ? null : period.toPeriod(dts, item.getPeriodType(), mode);
		if (period != null && wanted == null)
			return null;
		List<XBRLFactItem> items = new ArrayList<XBRLFactItem>();
		collectItems(instance.getInstanceRootNode(), items);
		for (XBRLFactItem f : items) {
			if (f.getElementDefinition() != item)
				continue;
			if (company != null && !company.equals(new CompanyKey(f)))
				continue;
			if (wanted != null && !wanted.equals(f.getContext().getPeriod()))
				continue;
			if (sameDimensions(f, dims, proc))
				return f;
		}
		return null;
	}

	/** True when the fact has exactly the given dimension values, default members being the same as none. */
	private static boolean sameDimensions(XBRLFactItem f, Map<QName, Object> dims, XDTProcessor proc) {
		Map<QName, Object> values = new LinkedHashMap<QName, Object>();
		values.putAll(XDTProcessor.getDimensionValues(f.getContext().getEntity().getSegment()));
		values.putAll(XDTProcessor.getDimensionValues(f.getContext().getScenario()));
		Set<QName> all = new LinkedHashSet<QName>(values.keySet());
		all.addAll(dims.keySet());
		for (QName d : all) {
			Object want = dims.get(d);
			Object have = values.get(d);
			QName def = proc == null || proc.getDimension(d) == null ? null : proc.getDimension(d).getDefault();
			if (want instanceof XMLFragmentMember) {
				if (!(have instanceof XMLFragment) || !want.equals(new XMLFragmentMember(((XMLFragment) have).getNthElement(0),
						((XMLFragmentMember) want).getDimension(), null)))
					return false;
				continue;
			}
			if (want == null)
				want = def;
			if (have == null)
				have = def;
			if (!Objects.equals(want, have))
				return false;
		}
		return true;
	}

	@Override
	public XBRLUnit getSuggestedUnit(CompanyKey company, XBRLItem item) {
		if (item == null || !item.isNumeric())
			return null;
		XBRLUnit u = suggestedUnits.get(unitKey(company, item));
		if (u != null)
			return u;
		if (instance == null)
			return null;
		List<XBRLFactItem> items = new ArrayList<XBRLFactItem>();
		collectItems(instance.getInstanceRootNode(), items);
		for (XBRLFactItem f : items)
			if (f.getElementDefinition() == item && f instanceof XBRLFactNumeric && ((XBRLFactNumeric) f).getUnit() != null
					&& (company == null || company.equals(new CompanyKey(f))))
				return ((XBRLFactNumeric) f).getUnit();
		QName measure = unitProvider == null ? null : unitProvider.getDefaultUnit();
		if (measure == null)
			return null;
		XBRLUnit unit = new XBRLUnit(instance.getContainer(), Collections.singletonList(measure), new ArrayList<QName>());
		XBRLUnit existing = instance.getInstanceRootNode().getUnitCompatible(unit);
		return existing != null ? existing : unit;
	}

	protected static String unitKey(CompanyKey company, XBRLItem item) {
		return company + "|" + (item == null ? "" : item.getQName());
	}

	// ------------------------------------------------------------------ contexts

	@Override
	public Iterator<XBRLContext> getCompatibleContexts(XBRLFactItem fact) {
		List<XBRLContext> l = new ArrayList<XBRLContext>();
		if (instance == null || fact.getContext() == null)
			return l.iterator();
		CompanyKey k = new CompanyKey(fact);
		boolean instant = fact.getElementDefinition().getPeriodType() == XBRLItem.PeriodType.INSTANT;
		for (Iterator<XBRLContext> it = instance.getInstanceRootNode().getContexts(); it.hasNext();) {
			XBRLContext c = it.next();
			XBRLPeriod p = c.getPeriod();
			if (!k.equals(new CompanyKey(c)) || p == null)
				continue;
			if (instant ? p.isInstant() : !p.isInstant())
				l.add(c);
		}
		return l.iterator();
	}

	@Override
	public void factChangedContext(XBRLFactItem fact, XBRLContext oldContext, XBRLContext newContext) {
		sendEvent(new InstanceExplorerEvent(this, 400, fact, newContext, oldContext));
	}

	// ------------------------------------------------------------------ events

	@Override
	public void instanceEvent(InstanceExplorerEvent event) {
		if (event.getInstanceExplorer() != this || instance == null)
			return;
		int e = event.getEvent();
		if (e == 200 || e == 201 || e == 400)
			refresh();
	}
}
