/* Stand-in for the processing library's formula part: what the formula processor has run so far. */
package com.elbeno.xbrl.om.formula;

/** Counts of the formula processor: resources found, resources run, results and times (ns). */
public class FormulaProcessorStatus {

	public int nFormulas;
	public int nExecutedFormulas;
	public int nAssertions;
	public int nExecutedAssertions;
	public int nConsistencyAssertions;
	public int nExecutedConsystencyAssertions;
	public int nAssertionsSatisfied;
	public int nAssertionsNotSatisfied;
	public int nFactsProduced;
	public long maxElapsedTime;
	/** Names of the executed assertions, parallel to vExecutedAssertionTimes. */
	public String[] vExecutedAssertionNames = new String[0];
	/** Evaluation time in nanoseconds of each executed assertion. */
	public long[] vExecutedAssertionTimes = new long[0];

	/** Records the time of an executed assertion (replacing the time of an earlier run). */
	void setExecutedAssertion(String name, long nanos) {
		int n = vExecutedAssertionNames.length;
		for (int i = 0; i < n; i++)
			if (vExecutedAssertionNames[i].equals(name)) {
				vExecutedAssertionTimes[i] = nanos;
				return;
			}
		String[] names = new String[n + 1];
		long[] times = new long[n + 1];
		System.arraycopy(vExecutedAssertionNames, 0, names, 0, n);
		System.arraycopy(vExecutedAssertionTimes, 0, times, 0, n);
		names[n] = name;
		times[n] = nanos;
		vExecutedAssertionNames = names;
		vExecutedAssertionTimes = times;
	}

	/** Forgets what ran (the totals stay). */
	void reset() {
		nExecutedFormulas = nExecutedAssertions = nExecutedConsystencyAssertions = 0;
		nAssertionsSatisfied = nAssertionsNotSatisfied = nFactsProduced = 0;
		maxElapsedTime = 0;
		vExecutedAssertionNames = new String[0];
		vExecutedAssertionTimes = new long[0];
	}
}
