/*
 * Turns a filter expression typed by the user into a facet filter resolved against the DTS. It
 * converts a parse failure into this package's syntax exception, which keeps the offset of the
 * error.
 */
package com.rs.xbrl.mapper.filters.gui;

import com.elbeno.xbrl.mapper.filters.XBRLFacetFilter;
import com.elbeno.xbrl.om.DTSContainer;

import java.text.ParseException;

/**
 * Makes the filters of loader events from their expressions, such as
 * "concept-name-is(p:Name) and period-is(2024-12-31)"; the prefixes are those of the concepts of
 * the DTS.
 */
public class FilterExpressionBuilder {

	private final DTSContainer dts;

	public FilterExpressionBuilder(DTSContainer dts) {
		this.dts = dts;
	}

	/** The filter of the expression. */
	public XBRLFacetFilter stringToFilter(String expression) throws FilterExpressionSyntaxException {
		try {
			return XBRLFacetFilter.parse(expression, dts);
		} catch (ParseException e) {
			// Passes on the message and the offset of the ParseException, so the GUI can point at
			// the place where the expression fails.
			throw new FilterExpressionSyntaxException(e.getMessage(), e.getErrorOffset(), e);
		}
	}
}
