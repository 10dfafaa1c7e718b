package com.rs.xbrl.common.gui;

import com.elbeno.xbrl.dts.HasVariablesManager;
import com.elbeno.xbrl.dts.IVariablesManager;
import com.elbeno.xbrl.dts.SchemesProvider;
import com.elbeno.xbrl.gui.basic.AppContext;
import com.elbeno.xbrl.gui.interfaces.HasProperties;
import com.elbeno.xbrl.om.DTSContainer;
import com.elbeno.xbrl.om.errors.XBRLInconsistentDTSException;
import com.elbeno.xbrl.om.instance.XBRLContext;
import com.elbeno.xbrl.om.instance.XBRLEntity;
import com.elbeno.xbrl.om.instance.XBRLInstance;
import com.elbeno.xbrl.om.instance.XBRLPeriod;
import com.elbeno.xbrl.om.taxonomy.XBRLItem;
import com.elbeno.xbrl.util.GeneralIterable;

import java.awt.Component;
import java.awt.Frame;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import javax.swing.JDialog;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;

/**
 * The parts that the dialogs asking for the entity and periods of a new report share: their
 * fields, the check of the identifier, the periods a DTS needs and the contexts a report lacks.
 */
public abstract class DlgRequestCompaniesCommon extends JDialog implements DlgRequestCompaniesInterface {

	private static final long serialVersionUID = 1L;

	/** The property that keeps the last identifier used. */
	public static final String LAST_COMPANY_NAME_PROPERTY = "lastUsedCompanyName";

	/** Names of the variables set for the processors when the user chose the entity and periods. */
	public static final String VAR_IDENTIFIER = "entityIdentifier";
	public static final String VAR_SCHEME = "entityScheme";
	public static final String VAR_PERIODS = "periods";

	protected DlgRequestCompaniesCommon(Frame owner, boolean modal) {
		super(owner, modal);
	}

	/**
	 * Sets the entity and periods chosen as variables of the application's variables manager; nulls
	 * remove them.
	 */
	public static void setVariablesManager(String identifier, String scheme, List<XBRLPeriod> periods) {
		Object app = AppContext.getApplication();
		if (app instanceof HasVariablesManager) {
			IVariablesManager vm = ((HasVariablesManager) app).getVariablesManager();
			if (vm != null) {
				vm.set(VAR_IDENTIFIER, identifier);
				vm.set(VAR_SCHEME, scheme);
				vm.set(VAR_PERIODS, periods == null ? null : new ArrayList<>(periods));
			}
		}
	}

	/** The kinds of periods the items of the DTS need; both when the DTS has no items. */
	protected ClsCreatePeriodsInfo getCreatePeriodsInfo(DTSContainer dts) {
		ClsCreatePeriodsInfo info = new ClsCreatePeriodsInfo();
		boolean duration = false;
		boolean instant = false;
		if (dts != null) {
			for (XBRLItem item : GeneralIterable.asIterator(dts.getItemDeclarations())) {
				if (item.isAbstract())
					continue;
				if (item.getPeriodType() == XBRLItem.PeriodType.DURATION)
					duration = true;
				else if (item.getPeriodType() == XBRLItem.PeriodType.INSTANT)
					instant = true;
				if (duration && instant)
					break;
			}
		}
		if (duration || instant) {
			info.bCreateDurationPeriods = duration;
			info.bCreateInstantPeriods = instant;
		}
		return info;
	}

	/**
	 * Adds to the report, for every entity it has, the context of the period when it has none
	 * equal yet.
	 */
	protected void addMissingContext(XBRLInstance instance, XBRLPeriod period) {
		DTSContainer dts = instance.getContainer();
		Set<String> seen = new LinkedHashSet<>();
		List<XBRLEntity> entities = new ArrayList<>();
		for (Iterator<XBRLContext> it = instance.getInstanceRootNode().getContexts(); it.hasNext();) {
			XBRLEntity e = it.next().getEntity();
			if (e != null && seen.add(e.getScheme() + "\u0000" + e.getIdentifier()))
				entities.add(e);
		}
		for (XBRLEntity e : entities) {
			XBRLContext ctx = new XBRLContext(dts, new XBRLEntity(dts, e.getScheme(), e.getIdentifier(), null), period,
					null);
			if (instance.getInstanceRootNode().getContextCompatible(ctx) == null) {
				try {
					instance.getInstanceRootNode().addContext(ctx);
				} catch (XBRLInconsistentDTSException ex) {
					JOptionPane.showMessageDialog(this, ex.getMessage(), getTitle(), JOptionPane.ERROR_MESSAGE);
				}
			}
		}
	}

	/**
	 * True when the identifier can identify an entity (a non-empty token without spaces); tells the
	 * user why not otherwise.
	 */
	protected boolean isValidIdentifier(Component owner, DTSContainer dts, String identifier) {
		String message = null;
		if (identifier == null || identifier.trim().isEmpty())
			message = Messages.getString("DlgRequestCompanies.emptyIdentifier");
		else if (!identifier.equals(identifier.trim()) || identifier.matches(".*\\s.*"))
			message = Messages.getString("DlgRequestCompanies.invalidIdentifier");
		if (message != null) {
			JOptionPane.showMessageDialog(owner, message, getTitle(), JOptionPane.WARNING_MESSAGE);
			return false;
		}
		return true;
	}

	/** The spinner of the fiscal year, set to the current year. */
	protected JSpinner makeJSpinnerYears() {
		int year = Calendar.getInstance().get(Calendar.YEAR);
		JSpinner sp = new JSpinner(new SpinnerNumberModel(year, 1900, 9999, 1));
		sp.setEditor(new JSpinner.NumberEditor(sp, "#"));
		return sp;
	}

	protected JLabel makeLabelCompanyName() {
		return new JLabel(Messages.getString("DlgRequestCompanies.lblCompName.text"));
	}

	/** The field of the identifier, filled with the last identifier used. */
	protected JFormattedTextField makeTxtCompanyName(PaneDataProvider dataProvider) {
		JFormattedTextField txt = new JFormattedTextField();
		if (dataProvider != null && dataProvider.getProperties() != null)
			txt.setText(dataProvider.getProperties().getProperty(LAST_COMPANY_NAME_PROPERTY, ""));
		return txt;
	}

	/** The field of the scheme, filled with the default scheme. */
	protected JTextField makeTxtScheme(SchemesProvider schemesProvider) {
		JTextField txt = new JTextField();
		if (schemesProvider != null && schemesProvider.getDefaultScheme() != null
				&& schemesProvider.getDefaultScheme().getScheme() != null)
			txt.setText(schemesProvider.getDefaultScheme().getScheme().toString());
		return txt;
	}

	/** Remembers the identifier in the application properties. */
	protected void saveLastUsedCompanyName(PaneDataProvider dataProvider, String name) {
		if (dataProvider == null || dataProvider.getProperties() == null)
			return;
		dataProvider.getProperties().setProperty(LAST_COMPANY_NAME_PROPERTY, name);
		if (dataProvider instanceof HasProperties)
			((HasProperties) dataProvider).saveProperties();
	}
}
