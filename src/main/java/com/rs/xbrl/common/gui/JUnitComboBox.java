/*
 * Combo box of XBRL unit QNames, shown through QNameUnitCellRenderer and filled once at
 * construction. Items are added in a fixed order: the default locale's currency, then EUR, USD,
 * GBP and JPY, then pure and shares, then every remaining ISO 4217 code from XBRL.iso4217_codes
 * sorted by code. An optional UnitFilter decides which codes are added, and a set of codes already
 * handled keeps any currency from appearing twice. ConvertibleFilter admits only codes that
 * java.util.Currency recognises.
 */
package com.rs.xbrl.common.gui;

import com.elbeno.xbrl.om.XBRL;
import com.elbeno.xbrl.om.instance.XBRLUnit;

import java.util.Collections;
import java.util.Comparator;
import java.util.Currency;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;
import java.util.Vector;

import javax.swing.JComboBox;
import javax.xml.namespace.QName;

public class JUnitComboBox extends JComboBox<QName> {

	private static final long serialVersionUID = -4058810442254681722L;
	
	public JUnitComboBox(){
		super();
		setRenderer(new QNameUnitCellRenderer());
		initializeUnitsList(this, null);
	}
	
	/**
	 * A null filter behaves like the no-argument constructor and admits every unit.
	 */
	public JUnitComboBox(UnitFilter unitFilter){
		super();
		setRenderer(new QNameUnitCellRenderer());
		initializeUnitsList(this, unitFilter);
	}
	
	private static void initializeUnitsList(JComboBox<QName> unitComboBox, UnitFilter unitFilter) {
		if (unitFilter == null){
			unitFilter = new UnitFilter() {
				
				@Override
				public boolean passFilter(String currencyCode) {
					return true;
				}
			};
		}
		
		// Records every code already placed or skipped so that later stages never add it again.
		HashSet<String> allCurrencies = new HashSet<String>();
		
		try {
			// Throws IllegalArgumentException for locales whose country is not supported; the list
			// then simply starts with the preferred currencies.
			Currency locCur = Currency.getInstance(Locale.getDefault());
			if (locCur != null) {
				String locCurCode = locCur.getCurrencyCode();
				allCurrencies.add(locCurCode);
				if (unitFilter.passFilter(locCurCode)) unitComboBox.addItem(new QName("http://www.xbrl.org/2003/iso4217", locCurCode, "iso4217"));
			}
		} catch (IllegalArgumentException e) {

		}
		
		// With an en_US default locale USD is already present, so this loop adds only EUR, GBP and
		// JPY after it.
		for (String preferedCurrency : new String[] {"EUR", "USD", "GBP", "JPY"} ) {
			if (!allCurrencies.contains(preferedCurrency) &&  unitFilter.passFilter(preferedCurrency)) 
				unitComboBox.addItem(new QName("http://www.xbrl.org/2003/iso4217", preferedCurrency, "iso4217"));
			allCurrencies.add(preferedCurrency);
		}	

		// pure and shares are filtered by their local parts, the same as currency codes.
		if (unitFilter.passFilter(XBRLUnit.PURE.getLocalPart()))
			unitComboBox.addItem(XBRLUnit.PURE);

		if (unitFilter.passFilter(XBRLUnit.SHARES.getLocalPart()))
			unitComboBox.addItem(XBRLUnit.SHARES);

		Vector<QName> allUnitsList = new Vector<QName>();
		// The raw cast treats iso4217_codes as a set of strings.
		for (String currencyCode : (Set<String>) (Set) XBRL.iso4217_codes) {
			if (unitFilter.passFilter(currencyCode) && !allCurrencies.contains(currencyCode)) {
				allUnitsList.add(new QName("http://www.xbrl.org/2003/iso4217", currencyCode, "iso4217"));
				allCurrencies.add(currencyCode);
			}
		}

		// Orders by local part only; the namespace and prefix are ignored.
		class QNamesOrderer implements Comparator<QName> {

			@Override
			public int compare(QName o1, QName o2) {
				return o1.getLocalPart().compareTo(o2.getLocalPart());
			}

		}

		Collections.sort(allUnitsList, new QNamesOrderer());

		for (QName currName : allUnitsList) {
			unitComboBox.addItem(currName);
		}
	}
	
	public interface UnitFilter{
		/**
		 * 
		 * @param currencyCode
		 * @return true if the currency should pass the filter. False otherwise.
		 */
		public boolean passFilter(String currencyCode);
	}
	
	
	/**
	 * Passes a code only if Currency.getInstance accepts it; it is also applied to the local parts
	 * of pure and shares.
	 */
	public static class ConvertibleFilter implements UnitFilter{
		
		@Override
		public boolean passFilter(String currencyCode) {
			try{
				Currency.getInstance(currencyCode);
				return true;
			}catch (IllegalArgumentException e) {
				return false;
			}
	    }
	}

}
