/*
 * Produces numeric facts for display. convertUnit multiplies single-currency values by a stored or
 * asked exchange rate into the editor's default ISO 4217 unit, and scaleValue divides values by
 * the editor's scale factor. exploreUnits collects a report's foreign currencies, asks the user to
 * confirm conversion, asks for the missing rates, and switches conversion on in the application.
 * Rates live in the application properties and are saved as soon as they are typed. A stored rate
 * also serves the opposite direction through its inverse.
 */
package com.rs.xbrl.common.gui.unitconversion;

import com.elbeno.xbrl.dts.DefaultUnitEditorInterface;
import com.elbeno.xbrl.om.instance.XBRLFact;
import com.elbeno.xbrl.om.instance.XBRLFactNumeric;
import com.elbeno.xbrl.om.instance.XBRLInstance;
import com.elbeno.xbrl.om.instance.XBRLUnit;
import com.elbeno.xbrl.util.GeneralIterable;
import com.rs.xbrl.common.gui.GuiApplication;

import java.math.BigDecimal;
import java.math.MathContext;
import java.util.Collections;
import java.util.Set;
import java.util.TreeSet;

import javax.swing.JOptionPane;
import javax.xml.namespace.QName;

/**
 * Converts monetary values between currencies (ISO 4217 measures) with exchange rates the user
 * gives, and scales numeric values for display. The rates are kept in the application
 * properties as "UnitConversion:FROM:TO" = rate, for example "UnitConversion:EUR:USD" = "1.08".
 */
public class UnitConverter {

	private static final String RATE_PREFIX = "UnitConversion:"; //$NON-NLS-1$

	/**
	 * Gives the rate properties, the parent and title for dialogs, and the convert-units switch.
	 */
	private final GuiApplication app;

	public UnitConverter(GuiApplication app) {
		this.app = app;
	}

	/**
	 * Looks at the currencies of the numeric facts of the report. When they differ from the
	 * default unit, the user is asked whether values are to be shown converted to it; the rates
	 * missing are asked for then. Returns true when the user chose to convert, so the default unit
	 * stays; false when there is nothing to convert or the user declined.
	 */
	public boolean exploreUnits(XBRLInstance instance, QName defaultUnit) {
		// Only a currency can be the target: a null report or unit, or a unit outside ISO 4217,
		// ends here.
		if (instance == null || defaultUnit == null || !XBRLUnit.ISO4217.equals(defaultUnit.getNamespaceURI()))
			return false;
		// The TreeSet keeps each currency once and in alphabetical order for the message.
		Set<String> currencies = new TreeSet<String>();
		for (XBRLFact fact : GeneralIterable.asIterator(instance.getInstanceRootNode().iterator())) {
			// Nil facts are skipped, so a currency used only by nil facts is never asked about.
			if (fact instanceof XBRLFactNumeric && !fact.isNil()) {
				QName m = getCurrency(((XBRLFactNumeric) fact).getUnit());
				if (m != null)
					currencies.add(m.getLocalPart());
			}
		}
		// The default currency needs no rate. With USD, EUR and GBP facts and EUR as the default,
		// GBP and USD are left.
		currencies.remove(defaultUnit.getLocalPart());
		if (currencies.isEmpty())
			return false;
		int answer = JOptionPane.showConfirmDialog(app.getFrameForDialogs(),
				"The report has values in " + String.join(", ", currencies) + ".\nShow them converted to " //$NON-NLS-1$ //$NON-NLS-2$
						+ defaultUnit.getLocalPart() + "?", //$NON-NLS-1$
				app.getTitle(), JOptionPane.YES_NO_OPTION);
		if (answer != JOptionPane.YES_OPTION)
			return false;
		for (String c : currencies) {
			// Only rates unknown in both directions are asked for; a cancelled question leaves
			// that currency unconverted, yet conversion is still switched on.
			if (getRate(c, defaultUnit.getLocalPart()) == null)
				askRate(c, defaultUnit.getLocalPart());
		}
		app.setConvertUnits(true);
		return true;
	}

	/**
	 * The fact with its value converted to the default unit of the editor, as a copy that is not
	 * part of the report. Facts that are not in a single currency, are already in the default
	 * unit, or have no rate are returned as they are. When askForMissingRate is true the user is
	 * asked for a rate that is not known yet.
	 */
	public XBRLFactNumeric convertUnit(XBRLFactNumeric fact, DefaultUnitEditorInterface editor, boolean askForMissingRate) {
		QName target = editor.getDefaultUnit();
		QName from = getCurrency(fact.getUnit());
		// Mixed or divided units, nil or non-number facts, a target that is not a currency, and
		// facts already in the target currency come back as the same object.
		if (from == null || target == null || fact.isNil() || !fact.isNumber() || !XBRLUnit.ISO4217.equals(target.getNamespaceURI())
				|| from.getLocalPart().equals(target.getLocalPart()))
			return fact;
		BigDecimal rate = getRate(from.getLocalPart(), target.getLocalPart());
		// With askForMissingRate false, conversion never opens a dialog.
		if (rate == null && askForMissingRate)
			rate = askRate(from.getLocalPart(), target.getLocalPart());
		if (rate == null || fact.getNumericValue() == null)
			return fact;
		XBRLFactNumeric copy = (XBRLFactNumeric) fact.clone(fact.getContainer());
		// A unit whose numerator is only the target currency.
		copy.setUnit(new XBRLUnit(fact.getContainer(), Collections.singletonList(target), null));
		// DECIMAL64 keeps 16 significant digits: 1234.5 EUR at a rate of 1.08 gives 1333.260 USD.
		copy.setValue(fact.getNumericValue().getBigDecimal().multiply(rate, MathContext.DECIMAL64), null);
		return copy;
	}

	/**
	 * The fact with its value divided by the scale of the editor (thousands, millions...), as a
	 * copy. Percentages, nil values and fractions are returned as they are.
	 */
	public XBRLFactNumeric scaleValue(XBRLFactNumeric fact, DefaultUnitEditorInterface editor) {
		// No scale means factor 1, and the fact is then returned unchanged.
		double factor = editor.getScaleValues() == null ? 1 : editor.getScaleValues().getFactor();
		// Percentages are left as they are. With factor 1000, 2500000 becomes 2500.
		if (factor == 1 || fact.isNil() || !fact.isNumber() || fact.isPercent() || fact.getNumericValue() == null)
			return fact;
		XBRLFactNumeric copy = (XBRLFactNumeric) fact.clone(fact.getContainer());
		copy.setValue(fact.getNumericValue().getBigDecimal().divide(BigDecimal.valueOf(factor), MathContext.DECIMAL64), null);
		return copy;
	}

	/** The single ISO 4217 measure of a unit, or null. */
	private static QName getCurrency(XBRLUnit unit) {
		// Null units, divided units, and units with zero or several numerator measures have no
		// single currency.
		if (unit == null || unit.isDivide() || unit.getNumerator().size() != 1)
			return null;
		QName m = unit.getNumerator().get(0);
		return XBRLUnit.ISO4217.equals(m.getNamespaceURI()) ? m : null;
	}

	/** The rate from one currency to another; the inverse of a stored rate serves too. */
	private BigDecimal getRate(String from, String to) {
		// From EUR to USD reads the key UnitConversion:EUR:USD.
		String direct = app.getProperties().getProperty(RATE_PREFIX + from + ":" + to); //$NON-NLS-1$
		if (direct != null)
			return new BigDecimal(direct);
		String inverse = app.getProperties().getProperty(RATE_PREFIX + to + ":" + from); //$NON-NLS-1$
		if (inverse != null)
			return BigDecimal.ONE.divide(new BigDecimal(inverse), MathContext.DECIMAL64);
		return null;
	}

	/** Asks the user the rate and keeps it; null when the user cancels or types no number. */
	private BigDecimal askRate(String from, String to) {
		// For GBP to EUR the prompt reads '1 GBP = ? EUR'.
		String text = JOptionPane.showInputDialog(app.getFrameForDialogs(), "1 " + from + " = ? " + to); //$NON-NLS-1$ //$NON-NLS-2$
		if (text == null)
			return null;
		try {
			// A comma is read as the decimal mark, so '1,08' gives 1.08. '1,000.5' becomes
			// '1.000.5', which is rejected as no number.
			BigDecimal rate = new BigDecimal(text.trim().replace(',', '.'));
			// Zero and negative rates are refused and not stored; a stored zero would make the
			// inverse in getRate divide by zero.
			if (rate.signum() <= 0)
				return null;
			// Stored only in the direction asked; getRate derives the other direction.
			// toPlainString keeps exponent forms such as 1E+2 out of the properties.
			app.getProperties().setProperty(RATE_PREFIX + from + ":" + to, rate.toPlainString()); //$NON-NLS-1$
			// Each new rate is written to storage right away.
			app.saveProperties();
			return rate;
		} catch (NumberFormatException e) {
			return null;
		}
	}
}
