/* Stand-in for the processing library's instance explorer: a change told to the views. */
package com.elbeno.xbrl.dts;

/**
 * A change in what an explorer shows. The codes:
 * <ul>
 * <li>100 a column (ColumnPeriod) appeared, 101 it went away;</li>
 * <li>200 a fact was added or changed, 201 removed (new value: its use, old value: its list);</li>
 * <li>300 a company (CompanyKey) appeared, 301 it went away;</li>
 * <li>400 a fact changed its context (new value: the new context);</li>
 * <li>500 a dimension of the selected role and primary item, 503 a member of one;</li>
 * <li>600 and 601 begin and end a series of events, 604 and 605 the same for a batch of edits.</li>
 * </ul>
 * The object is the thing concerned; for 100 and 101 the new value is the column too.
 */
public class InstanceExplorerEvent {

	private final InstanceExplorerInterface source;
	private final int event;
	private final Object object;
	private final Object newValue;
	private final Object oldValue;

	public InstanceExplorerEvent(InstanceExplorerInterface source, int event, Object object, Object newValue, Object oldValue) {
		this.source = source;
		this.event = event;
		this.object = object;
		this.newValue = newValue;
		this.oldValue = oldValue;
	}

	public InstanceExplorerEvent(InstanceExplorerInterface source, int event, Object object, Object newValue) {
		this(source, event, object, newValue, null);
	}

	/** The explorer the event comes from. */
	public InstanceExplorerInterface getInstanceExplorer() {
		return source;
	}

	public int getEvent() {
		return event;
	}

	public Object getObject() {
		return object;
	}

	public Object getNewValue() {
		return newValue;
	}

	public Object getOldValue() {
		return oldValue;
	}

	@Override
	public String toString() {
		return "InstanceExplorerEvent " + event + " " + object;
	}
}
