/*
 * Lays out a filter: a wrapping, read-only text area for its expression at the top, and a list of
 * its concepts filling the rest. An empty panel is returned for null, so callers always get a
 * component.
 */
package com.rs.xbrl.mapper.filters.gui;

import com.elbeno.xbrl.mapper.filters.XBRLFacetFilter;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.xml.namespace.QName;

/**
 * Makes the panel that shows the filter of a loader event: its expression and the concepts it
 * asks for.
 */
public class FilterGuiGenerator {

	/** The panel of the filter; an empty panel for null. */
	public JComponent getComponent(XBRLFacetFilter filter) {
		JPanel p = new JPanel(new BorderLayout(4, 4));
		p.setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));
		if (filter == null)
			return p;
		JPanel top = new JPanel(new BorderLayout(4, 4));
		top.add(new JLabel(Messages.getString("FilterGuiGenerator.expression")), BorderLayout.WEST);
		// The expression is shown in the form given by toExpression(false).
		JTextArea expr = new JTextArea(filter.toExpression(false));
		expr.setEditable(false);
		expr.setLineWrap(true);
		top.add(expr, BorderLayout.CENTER);
		p.add(top, BorderLayout.NORTH);
		DefaultListModel<String> names = new DefaultListModel<String>();
		// Shows each concept as prefix:local when it has a prefix. Otherwise it uses
		// QName.toString, which gives "{namespace}local" when there is a namespace.
		for (QName q : filter.getConcepts())
			names.addElement(q.getPrefix() == null || q.getPrefix().isEmpty() ? q.toString() : q.getPrefix() + ":" + q.getLocalPart());
		JList<String> concepts = new JList<String>(names);
		concepts.setBorder(BorderFactory.createTitledBorder(Messages.getString("FilterGuiGenerator.concepts")));
		p.add(concepts, BorderLayout.CENTER);
		return p;
	}
}
