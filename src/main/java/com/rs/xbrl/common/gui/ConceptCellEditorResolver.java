package com.rs.xbrl.common.gui;

import com.elbeno.xbrl.gui.interfaces.HasDateOptions;
import com.elbeno.xbrl.gui.interfaces.HasErrorsHandler;
import com.elbeno.xbrl.gui.interfaces.HasFrame;
import com.elbeno.xbrl.gui.interfaces.HasXBRLValidation;
import com.elbeno.xbrl.om.instance.XBRLFactItem;
import com.elbeno.xbrl.om.instance.XBRLFactNonNumeric;
import com.elbeno.xbrl.om.instance.XBRLFactNumeric;
import com.elbeno.xbrl.om.taxonomy.XBRLXSDTypeDefinition;
import com.elbeno.xbrl.om.xenum.ExtensibleEnumerationsProcessor;
import com.elbeno.xbrl.uitools.CellEditorResolver;
import com.rs.xbrl.instance.XBRLConceptCellEditor;
import com.rs.xbrl.instance.XBRLFactUse;
import com.rs.xbrl.instance.XBRLGFact;
import com.rs.xbrl.instance.XBRLGFactBase64Binary;
import com.rs.xbrl.instance.XBRLGFactBoolean;
import com.rs.xbrl.instance.XBRLGFactCalculator;
import com.rs.xbrl.instance.XBRLGFactExEnum;
import com.rs.xbrl.instance.XBRLGFactItem;
import com.rs.xbrl.instance.XBRLGFactNonNumeric;
import com.rs.xbrl.instance.XBRLGFactQName;

import java.text.ParseException;

import javax.swing.JTable;
import javax.swing.table.TableCellEditor;

/**
 * Chooses the editor of the cells of a report view that hold facts: one fact editor whose input
 * component suits the type of the fact (a number, a boolean, a date or text, a QName, an
 * enumeration, binary data). Other cells get the table's default editors.
 */
public class ConceptCellEditorResolver implements CellEditorResolver {

	private final HasInstanceDocumentPane hidp;
	private final HasDimensionsPaneDataProvider dimensionsProvider;
	private final HasDateOptions dateOptions;
	private final XBRLConceptCellEditor conceptEditor;
	private XBRLGFactItem currentComponent = null;
	private XBRLGFactCalculator numericComponent = null;
	private XBRLGFactNonNumeric textComponent = null;
	private XBRLGFactBoolean booleanComponent = null;
	private XBRLGFactBase64Binary binaryComponent = null;
	private XBRLGFactQName qnameComponent = null;
	private XBRLGFactExEnum enumComponent = null;

	public ConceptCellEditorResolver(JTable table, HasXBRLValidation xbrlValidation, HasErrorsHandler errorsHandler,
			HasInstanceDocumentPane hidp, HasDimensionsPaneDataProvider dimensionsProvider, HasFrame owner,
			HasDateOptions dateOptions) {
		this.hidp = hidp;
		this.dimensionsProvider = dimensionsProvider;
		this.dateOptions = dateOptions;
		this.conceptEditor = new XBRLConceptCellEditor(table, owner, xbrlValidation, errorsHandler,
				hidp.getInstanceDocumentPane()) {
			private static final long serialVersionUID = 1L;

			@Override
			protected XBRLGFactItem getEditorComponent() {
				currentComponent = componentFor(getFactItem());
				return currentComponent;
			}

			@Override
			protected XBRLFactItem getFactValue() throws ParseException {
				if (currentComponent == null)
					return null;
				currentComponent.commitEdit();
				return currentComponent.getFact();
			}
		};
	}

	/** The provider of dimensional data of the view. */
	public HasDimensionsPaneDataProvider getDimensionsProvider() {
		return dimensionsProvider;
	}

	/** The date options of the view. */
	public HasDateOptions getDateOptions() {
		return dateOptions;
	}

	/** The input component for the type of the fact. */
	private XBRLGFactItem componentFor(XBRLFactItem fact) {
		if (fact instanceof XBRLFactNumeric) {
			if (numericComponent == null)
				numericComponent = editor(new XBRLGFactCalculator(hidp));
			return numericComponent;
		}
		if (fact instanceof XBRLFactNonNumeric) {
			XBRLFactNonNumeric f = (XBRLFactNonNumeric) fact;
			if (f.getElementDefinition().getType().isDerivedFrom(ExtensibleEnumerationsProcessor.enumerationItemType)) {
				if (enumComponent == null)
					enumComponent = editor(new XBRLGFactExEnum(hidp));
				return enumComponent;
			}
			if (f.getElementDefinition().getType().isDerivedFrom(XBRLXSDTypeDefinition.booleanItemType)) {
				if (booleanComponent == null)
					booleanComponent = editor(new XBRLGFactBoolean(hidp));
				return booleanComponent;
			}
			if (f.getElementDefinition().getType().isDerivedFrom(XBRLXSDTypeDefinition.base64BinaryItemType)) {
				if (binaryComponent == null)
					binaryComponent = editor(new XBRLGFactBase64Binary(hidp));
				return binaryComponent;
			}
			if (f.getElementDefinition().getType().isDerivedFrom(XBRLXSDTypeDefinition.QNameItemType)) {
				if (qnameComponent == null)
					qnameComponent = editor(new XBRLGFactQName(hidp));
				return qnameComponent;
			}
		}
		if (textComponent == null)
			textComponent = editor(new XBRLGFactNonNumeric(hidp));
		return textComponent;
	}

	private static <T extends XBRLGFact> T editor(T component) {
		component.setIsEditor(true);
		return component;
	}

	@Override
	public TableCellEditor getCellEditor(int row, int column, Object value) {
		if (value instanceof XBRLFactUse)
			return conceptEditor;
		return null;
	}

	@Override
	public TableCellEditor getCellEditor() {
		return conceptEditor.isEditorActive() ? conceptEditor : null;
	}

	@Override
	public void removeEditor() {
		if (conceptEditor.isEditorActive())
			conceptEditor.cancelCellEditing();
	}

	@Override
	public boolean isEditing() {
		return conceptEditor.isEditorActive();
	}
}
