/* Stand-in for the processing library's instance explorer: views with a date step and an instant mode. */
package com.elbeno.xbrl.dts;

/**
 * A view whose period columns follow a date step. A date step is a Calendar field meaning one
 * unit of it (Calendar.YEAR, Calendar.MONTH, Calendar.WEEK_OF_YEAR, Calendar.DAY_OF_MONTH), or
 * {@link #SEMESTER} or {@link #QUARTER}; see {@link InstanceExplorer#gcCloneAndAdd}.
 */
public interface HandleDateStep extends HandleInstantMode {

	/** Six months. */
	int SEMESTER = 18;
	/** Three months. */
	int QUARTER = 19;

	/** Where an instant fact is placed relative to a duration: anywhere, at its beginning or at its end. */
	enum InstantMode {
		ANY, BOP, EOP;

		/** The mode of a row use code: 0 any, 1 beginning of period, 2 end of period. */
		public static InstantMode valueOf(int use) {
			switch (use) {
			case 1:
				return BOP;
			case 2:
				return EOP;
			default:
				return ANY;
			}
		}
	}

	int getDateStep();

	void setDateStep(int dateStep);

	void setInstantMode(InstantMode mode);
}
