/*
 * Builds a read-only grid of label and value rows for one mapper fact. A row is added only when
 * the fact has that piece of data, and a running counter numbers the rows, so skipped rows leave
 * no gaps. Labels come from Messages by key, so a key with no text shows as "!key!". A last empty
 * label with vertical weight takes the spare height and keeps the rows at the top.
 */
package com.rs.xbrl.mapper.filters.gui;

import com.elbeno.xbrl.mapper.instance.MapperContext;
import com.elbeno.xbrl.mapper.instance.MapperFact;
import com.elbeno.xbrl.mapper.source.MapeableDataSource;
import com.elbeno.xbrl.mapper.source.XBRLDataSource;
import com.elbeno.xbrl.util.XMLTools;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.Properties;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Makes the panel that shows a fact of a mapper template: its concept, kind, map identifier,
 * context (entity and period expressions), unit, and where its value is read (source and place).
 */
public class FactsGuiGenerator {

	/** The panel of the fact; an empty panel for null. */
	public JComponent getComponent(MapperFact fact) {
		// The panel is made before the null check, so callers always get a component to place.
		JPanel p = new JPanel(new GridBagLayout());
		p.setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));
		if (fact == null)
			return p;
		int row = 0;
		addRow(p, row++, "FactsGuiGenerator.concept", fact.getConceptElement() == null ? "" : XMLTools.qnameToString(fact.getConceptElement().getQName()));
		addRow(p, row++, "FactsGuiGenerator.type", String.valueOf(fact.getType()));
		addRow(p, row++, "FactsGuiGenerator.mapIdentifier", fact.getMapIdentifier());
		MapperContext c = fact.getContext();
		if (c != null) {
			addRow(p, row++, "FactsGuiGenerator.context", c.getId());
			// Shows the scheme and identifier separated by a space, or an empty field when the
			// context has no entity.
			addRow(p, row++, "FactsGuiGenerator.entity", c.getEntity() == null ? "" : c.getEntity().getScheme() + " " + c.getEntity().getIdentifier());
			addRow(p, row++, "FactsGuiGenerator.period", String.join(" / ", c.getPeriodExpressions()));
		}
		if (fact.getUnit() != null)
			addRow(p, row++, "FactsGuiGenerator.unit", fact.getUnit().getId() + ": " + fact.getUnit());
		XBRLDataSource s = fact.getSource();
		if (s != null) {
			// The key under which the fact's mapper holds this source, if any. The simple class
			// name always follows in parentheses, as in "sales (CSVDataSource)", or
			// "(CSVDataSource)" alone when there is no key.
			String key = fact.getMapper() == null ? null : fact.getMapper().getKeyForSource(s);
			addRow(p, row++, "FactsGuiGenerator.source", (key == null ? "" : key + " ") + "(" + s.getClass().getSimpleName() + ")");
			// A place and map properties exist only for sources that map identifiers, and they are
			// looked up only when the fact has an identifier.
			if (s instanceof MapeableDataSource && fact.getMapIdentifier() != null) {
				MapeableDataSource m = (MapeableDataSource) s;
				addRow(p, row++, "FactsGuiGenerator.point", m.getPoint(fact.getMapIdentifier()));
				Properties props = m.getMapProperties(fact.getMapIdentifier());
				if (props != null && !props.isEmpty())
					addRow(p, row++, "FactsGuiGenerator.properties", props.toString());
			}
		}
		if (fact.getSection() != null)
			addRow(p, row++, "FactsGuiGenerator.section", fact.getSection().getId());
		if (fact.getChildrenFactsCount() > 0)
			addRow(p, row++, "FactsGuiGenerator.children", String.valueOf(fact.getChildrenFactsCount()));
		// A filler below the last row: weighty 1 makes it take the extra height, so the rows above
		// keep their natural size.
		GridBagConstraints c2 = new GridBagConstraints();
		c2.gridy = row;
		c2.weighty = 1;
		p.add(new JLabel(), c2);
		return p;
	}

	/**
	 * Adds a right-aligned label in column 0 and a non-editable field in column 1 that stretches
	 * with weightx 1. One constraints object serves both, so the insets and gridy carry over to
	 * the field.
	 */
	private static void addRow(JPanel p, int row, String labelKey, String value) {
		GridBagConstraints c = new GridBagConstraints();
		c.insets = new Insets(1, 2, 1, 2);
		c.gridx = 0;
		c.gridy = row;
		c.anchor = GridBagConstraints.EAST;
		p.add(new JLabel(Messages.getString(labelKey)), c);
		JTextField tf = new JTextField(value == null ? "" : value);
		tf.setEditable(false);
		c.gridx = 1;
		c.anchor = GridBagConstraints.WEST;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.weightx = 1;
		p.add(tf, c);
	}
}
