/*
 * Holds either a run count or an end date, each set by its own constructor; the no-argument
 * constructor leaves runs at 0 and the date null.
 */
package com.ixnodor.license;

import java.util.Calendar;

/**
 * How long a licence is valid: always (no runs, no end date), for a number of runs, or until a
 * date.
 */
public class Validity {

	private int runs;
	private Calendar validTill;

	public Validity() {
	}

	public Validity(int runs) {
		this.runs = runs;
	}

	public Validity(Calendar validTill) {
		this.validTill = validTill;
	}

	/**
	 * The number of runs, 0 when not limited by runs.
	 */
	public int getRuns() {
		return runs;
	}

	/**
	 * The end date, null when there is none.
	 */
	public Calendar getValidTill() {
		return validTill;
	}
}
