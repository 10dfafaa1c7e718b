/* Stand-in for the processing library's dimension model: the hidden members and their listeners. */
package com.elbeno.xbrl.dts;

import java.util.LinkedHashSet;
import java.util.Vector;

/**
 * The set of hidden dimension members, shared by every view. {@link Member#setVisible} adds or
 * removes a member and tells the listeners; adding to the set directly tells nobody.
 */
public class MemberVisibilityService extends LinkedHashSet<Member<?>> {

	private static final long serialVersionUID = 1L;
	private static final MemberVisibilityService instance = new MemberVisibilityService();
	private static final Vector<MemberVisibilityListener> listeners = new Vector<MemberVisibilityListener>();

	public static MemberVisibilityService getInstance() {
		return instance;
	}

	public static void addMemberVisibilityListener(MemberVisibilityListener l) {
		if (!listeners.contains(l))
			listeners.add(l);
	}

	public static void removeMemberVisibilityListener(MemberVisibilityListener l) {
		listeners.remove(l);
	}

	/** Records the new state of a member and tells the listeners. */
	static void setVisible(Member<?> member, boolean visible) {
		if (visible)
			instance.remove(member);
		else
			instance.add(member);
		MemberVisibilityEvent e = new MemberVisibilityEvent(member,
				visible ? MemberVisibilityEvent.VisibilityState.VISIBLE : MemberVisibilityEvent.VisibilityState.HIDDEN);
		for (MemberVisibilityListener l : new Vector<MemberVisibilityListener>(listeners))
			l.visibilityEvent(e);
	}
}
