/* Stand-in for the processing library's table linkbase part: the open period aspect of an aspect node. */
package com.elbeno.xbrl.om.table.definition;

import java.util.List;

import com.elbeno.xbrl.om.instance.XBRLPeriod;
import com.elbeno.xbrl.om.table.structural.Aspect;

/** The period left open by an aspect node, with the periods it was laid out with. */
public class PeriodAspectNode implements Aspect {

	private final XBRLAspectNode node;
	private final List<XBRLPeriod> periods;

	public PeriodAspectNode(XBRLAspectNode node, List<XBRLPeriod> periods) {
		this.node = node;
		this.periods = periods;
	}

	public XBRLAspectNode getAspectNode() {
		return node;
	}

	public List<XBRLPeriod> getPeriods() {
		return periods;
	}
}
