/*
 * Builds the conversion menu lazily and keeps references to its items, so sync can set them from
 * the application's current unit settings. That happens when the menu is built and every time it
 * opens. Each item's action writes one setting to the application and then runs changed, which
 * saves the properties when the application supports it, refreshes the items and repaints the
 * instance document pane. The scale items form one button group and are stored by the ordinal of
 * their ScaleValue, so the current scale is the one shown selected.
 */
package com.rs.xbrl.common.actions;

import com.elbeno.xbrl.dts.DefaultUnitEditorInterface;
import com.elbeno.xbrl.dts.ScaleValue;
import com.elbeno.xbrl.gui.interfaces.HasProperties;
import com.rs.xbrl.common.gui.PaneDataProvider;

import javax.swing.ButtonGroup;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;
import javax.xml.namespace.QName;

/**
 * The unit conversion menu of the report programs: whether numeric values are shown converted
 * to the default unit, which unit that is, and the scale values are shown in (units, thousands,
 * millions, billions). The report views are repainted after each change.
 */
public class MenuAndGuiComponents {

	/** An application whose unit settings are edited and whose panes show the values. */
	public interface JoinUnitEditorAndPaneDataProviderInterfaces extends DefaultUnitEditorInterface, PaneDataProvider {
	}

	/**
	 * Namespace given to currency codes typed without a namespace, and used to show such units by
	 * their code alone.
	 */
	private static final String ISO4217 = "http://www.xbrl.org/2003/iso4217"; //$NON-NLS-1$

	private final JoinUnitEditorAndPaneDataProviderInterfaces app;

	private JMenu conversionMenu = null;

	private JCheckBoxMenuItem convert = null;

	/**
	 * One slot per ScaleValue constant, indexed by its ordinal, so sync can find the item for any
	 * scale.
	 */
	private final JRadioButtonMenuItem[] scales = new JRadioButtonMenuItem[ScaleValue.values().length];

	private JMenuItem defaultUnit = null;

	public MenuAndGuiComponents(JoinUnitEditorAndPaneDataProviderInterfaces app) {
		this.app = app;
	}

	/** The menu, built once; its items show the settings as they are when it opens. */
	public JMenuItem getConversionMenu() {
		if (conversionMenu == null) {
			conversionMenu = new JMenu(Messages.getString("MenuAndGuiComponents.conversionMenu")); //$NON-NLS-1$
			convert = new JCheckBoxMenuItem(Messages.getString("MenuAndGuiComponents.convert")); //$NON-NLS-1$
			convert.setToolTipText(Messages.getString("MenuAndGuiComponents.convert.tooltip")); //$NON-NLS-1$
			convert.addActionListener(e -> {
				app.setConvertUnits(convert.isSelected());
				changed();
			});
			conversionMenu.add(convert);
			defaultUnit = new JMenuItem();
			defaultUnit.addActionListener(e -> askDefaultUnit());
			conversionMenu.add(defaultUnit);
			conversionMenu.addSeparator();
			ButtonGroup group = new ButtonGroup();
			for (final ScaleValue v : ScaleValue.values()) {
				// The label key is "MenuAndGuiComponents.scale." followed by the constant's name.
				JRadioButtonMenuItem item = new JRadioButtonMenuItem(Messages.getString("MenuAndGuiComponents.scale." + v.name())); //$NON-NLS-1$
				item.addActionListener(e -> {
					app.setScaleValues(v);
					changed();
				});
				group.add(item);
				conversionMenu.add(item);
				scales[v.ordinal()] = item;
			}
			conversionMenu.addMenuListener(new MenuListener() {
				@Override
				public void menuSelected(MenuEvent e) {
					// Settings changed elsewhere show up each time the menu opens.
					sync();
				}

				@Override
				public void menuDeselected(MenuEvent e) {
				}

				@Override
				public void menuCanceled(MenuEvent e) {
				}
			});
			// The items start with the current settings, even before the menu first opens.
			sync();
		}
		return conversionMenu;
	}

	/** Shows the current settings in the items. */
	private void sync() {
		convert.setSelected(app.isConvertUnits());
		QName unit = app.getDefaultUnit();
		defaultUnit.setText(String.format(Messages.getString("MenuAndGuiComponents.defaultUnit"), //$NON-NLS-1$
				unit == null ? "-" : unit.getLocalPart())); //$NON-NLS-1$
		ScaleValue s = app.getScaleValues();
		// With no scale set, the group keeps whatever item was selected before.
		if (s != null)
			scales[s.ordinal()].setSelected(true);
	}

	/**
	 * Asks for the default unit: a currency code (EUR) stands for the ISO 4217 measure, and any
	 * other measure is written {namespace}name.
	 */
	private void askDefaultUnit() {
		QName unit = app.getDefaultUnit();
		// An ISO 4217 unit is offered as its code, such as EUR; any other unit in {namespace}name
		// form.
		String current = unit == null ? "" : ISO4217.equals(unit.getNamespaceURI()) ? unit.getLocalPart() : unit.toString(); //$NON-NLS-1$
		String text = (String) JOptionPane.showInputDialog(app.getFrameForDialogs(),
				Messages.getString("MenuAndGuiComponents.askUnit"), Messages.getString("MenuAndGuiComponents.conversionMenu"), //$NON-NLS-1$ //$NON-NLS-2$
				JOptionPane.QUESTION_MESSAGE, null, null, current);
		// Cancelling or entering only blanks changes nothing.
		if (text == null || text.trim().isEmpty())
			return;
		text = text.trim();
		QName q;
		// For example, {ns}kg gives namespace ns and local name kg.
		if (text.startsWith("{") && text.indexOf('}') > 0 && text.indexOf('}') < text.length() - 1) //$NON-NLS-1$
			q = new QName(text.substring(1, text.indexOf('}')), text.substring(text.indexOf('}') + 1));
		else if (text.startsWith("iso4217:")) //$NON-NLS-1$
			q = new QName(ISO4217, text.substring(8).toUpperCase(), "iso4217"); //$NON-NLS-1$
		else if (text.matches("[A-Za-z]{3}")) //$NON-NLS-1$
			q = new QName(ISO4217, text.toUpperCase(), "iso4217"); //$NON-NLS-1$
		else {
			JOptionPane.showMessageDialog(app.getFrameForDialogs(), String.format(Messages.getString("MenuAndGuiComponents.badUnit"), text), //$NON-NLS-1$
					Messages.getString("MenuAndGuiComponents.conversionMenu"), JOptionPane.ERROR_MESSAGE); //$NON-NLS-1$
			return;
		}
		app.setUnit(q);
		changed();
	}

	private void changed() {
		// Properties are saved only when the application supports it; otherwise the change lasts
		// only for the session.
		if (app instanceof HasProperties)
			((HasProperties) app).saveProperties();
		// Refreshes the items, such as the default unit label after a new unit.
		sync();
		// With no pane there is nothing to repaint.
		if (app.getInstanceDocumentPane() != null)
			app.getInstanceDocumentPane().repaint();
	}
}
