/*
 * Holds the three strings of one chosen report, set once in the constructor and only read
 * afterwards; nothing is checked, so any of them may be null, and toString then prints "null".
 */
package com.rs.xbrl.rss;

/**
 * One report of an RSS feed chosen for storage: the filer's name and CIK and the URL of the
 * report.
 */
public class BatchData {

	private final String companyName;

	private final String cik;

	private final String url;

	public BatchData(String companyName, String cik, String url) {
		this.companyName = companyName;
		this.cik = cik;
		this.url = url;
	}

	public String getCompanyName() {
		return companyName;
	}

	public String getCik() {
		return cik;
	}

	public String getURL() {
		return url;
	}

	@Override
	public String toString() {
		return companyName + " (" + cik + "): " + url;
	}
}
