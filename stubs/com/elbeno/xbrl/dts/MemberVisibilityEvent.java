/* Stand-in for the processing library's dimension model: a member was shown or hidden. */
package com.elbeno.xbrl.dts;

/** A member of a dimension was made visible or hidden. */
public class MemberVisibilityEvent {

	public enum VisibilityState {
		VISIBLE, HIDDEN
	}

	private final Member<?> member;
	private final VisibilityState state;

	public MemberVisibilityEvent(Member<?> member, VisibilityState state) {
		this.member = member;
		this.state = state;
	}

	public Member<?> getMember() {
		return member;
	}

	public VisibilityState getState() {
		return state;
	}
}
