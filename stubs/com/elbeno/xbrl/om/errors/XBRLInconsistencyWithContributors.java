/* Stand-in for the processing library's inconsistency that lists the facts contributing to it. */
package com.elbeno.xbrl.om.errors;

import java.util.ArrayList;
import java.util.List;

import com.elbeno.xbrl.om.instance.XBRLFact;

/** An inconsistency with the facts (and their weights) that contribute to it. */
public class XBRLInconsistencyWithContributors extends XBRLInconsistency {

	private static final long serialVersionUID = 1L;

	/** A contributing fact and its weight. */
	public static class Contributor {
		private final XBRLFact fact;
		private final double weight;

		public Contributor(XBRLFact fact, double weight) {
			this.fact = fact;
			this.weight = weight;
		}

		public XBRLFact getFact() {
			return fact;
		}

		public double getWeight() {
			return weight;
		}
	}

	private final List<Contributor> contributors = new ArrayList<Contributor>();

	public XBRLInconsistencyWithContributors(int code, String message, Object subject) {
		super(code, message, subject);
	}

	public void addContributor(XBRLFact fact, double weight) {
		contributors.add(new Contributor(fact, weight));
	}

	public List<Contributor> getContributors() {
		return contributors;
	}
}
