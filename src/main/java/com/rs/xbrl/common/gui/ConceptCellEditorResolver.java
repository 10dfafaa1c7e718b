/*
 * Maps each report cell that holds an XBRLFactUse to a kind of input component, chosen from the
 * type of its fact or concept. It hands out one lazily made editor per kind. The editors share the
 * table, the validation, the error handler and the document pane, and each reuses a single
 * component for every cell of its kind. The editing queries look for whichever editor is active.
 */
package com.rs.xbrl.common.gui;

import com.elbeno.xbrl.gui.interfaces.HasDateOptions;
import com.elbeno.xbrl.gui.interfaces.HasErrorsHandler;
import com.elbeno.xbrl.gui.interfaces.HasFrame;
import com.elbeno.xbrl.gui.interfaces.HasXBRLValidation;
import com.elbeno.xbrl.om.instance.XBRLFact;
import com.elbeno.xbrl.om.instance.XBRLFactItem;
import com.elbeno.xbrl.om.taxonomy.XBRLItem;
import com.elbeno.xbrl.om.taxonomy.XBRLXSDTypeDefinition;
import com.elbeno.xbrl.om.taxonomy.XMLElementDefinition;
import com.elbeno.xbrl.om.xenum.ExtensibleEnumerationsProcessor;
import com.elbeno.xbrl.uitools.CellEditorResolver;
import com.rs.xbrl.instance.XBRLConceptCellEditor;
import com.rs.xbrl.instance.XBRLFactUse;
import com.rs.xbrl.instance.XBRLGFactBase64Binary;
import com.rs.xbrl.instance.XBRLGFactBoolean;
import com.rs.xbrl.instance.XBRLGFactCalculator;
import com.rs.xbrl.instance.XBRLGFactExEnum;
import com.rs.xbrl.instance.XBRLGFactItem;
import com.rs.xbrl.instance.XBRLGFactNonNumeric;
import com.rs.xbrl.instance.XBRLGFactQName;

import java.text.ParseException;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JTable;
import javax.swing.table.TableCellEditor;

/**
 * Chooses the editor of the cells of a report view that hold facts: a fact editor whose input
 * component suits the type of the fact, or of the concept of an empty cell (a number, a boolean,
 * a date or text, a QName, an enumeration, binary data). Each kind has its own editor, which
 * keeps its component for good. Other cells get the table's default editors.
 */
public class ConceptCellEditorResolver implements CellEditorResolver {

	private final JTable table;
	private final HasXBRLValidation xbrlValidation;
	private final HasErrorsHandler errorsHandler;
	private final HasFrame owner;
	private final HasInstanceDocumentPane hidp;
	private final HasDimensionsPaneDataProvider dimensionsProvider;
	private final HasDateOptions dateOptions;
	/**
	 * Keyed by the component class that kindOf returns, so there is at most one editor per kind.
	 */
	private final Map<Class<?>, XBRLConceptCellEditor> editors = new HashMap<Class<?>, XBRLConceptCellEditor>();

	public ConceptCellEditorResolver(JTable table, HasXBRLValidation xbrlValidation, HasErrorsHandler errorsHandler,
			HasInstanceDocumentPane hidp, HasDimensionsPaneDataProvider dimensionsProvider, HasFrame owner,
			HasDateOptions dateOptions) {
		this.table = table;
		this.xbrlValidation = xbrlValidation;
		this.errorsHandler = errorsHandler;
		this.owner = owner;
		this.hidp = hidp;
		this.dimensionsProvider = dimensionsProvider;
		this.dateOptions = dateOptions;
	}

	/** The provider of dimensional data of the view. */
	public HasDimensionsPaneDataProvider getDimensionsProvider() {
		return dimensionsProvider;
	}

	/** The date options of the view. */
	public HasDateOptions getDateOptions() {
		return dateOptions;
	}

	/** The kind of input component for a concept (the class of the component). */
	private static Class<?> kindOf(XMLElementDefinition el) {
		// Null and non-item definitions get the text component.
		if (!(el instanceof XBRLItem))
			return XBRLGFactNonNumeric.class;
		XBRLItem item = (XBRLItem) el;
		// Numeric items other than fractions get the calculator; fractions go on through the type
		// checks below.
		if (item.isNumeric() && !item.isFraction())
			return XBRLGFactCalculator.class;
		XBRLXSDTypeDefinition type = item.getType();
		if (type == null)
			return XBRLGFactNonNumeric.class;
		// The checks run in this order, so a type derived from several of these base types takes
		// the first one that matches.
		if (type.isDerivedFrom(ExtensibleEnumerationsProcessor.enumerationItemType))
			return XBRLGFactExEnum.class;
		if (type.isDerivedFrom(XBRLXSDTypeDefinition.booleanItemType))
			return XBRLGFactBoolean.class;
		if (type.isDerivedFrom(XBRLXSDTypeDefinition.base64BinaryItemType))
			return XBRLGFactBase64Binary.class;
		if (type.isDerivedFrom(XBRLXSDTypeDefinition.QNameItemType))
			return XBRLGFactQName.class;
		return XBRLGFactNonNumeric.class;
	}

	private static XBRLGFactItem componentOf(Class<?> kind, HasInstanceDocumentPane hidp) {
		XBRLGFactItem c;
		if (kind == XBRLGFactCalculator.class)
			c = new XBRLGFactCalculator(hidp);
		else if (kind == XBRLGFactExEnum.class)
			c = new XBRLGFactExEnum(hidp);
		else if (kind == XBRLGFactBoolean.class)
			c = new XBRLGFactBoolean(hidp);
		else if (kind == XBRLGFactBase64Binary.class)
			c = new XBRLGFactBase64Binary(hidp);
		else if (kind == XBRLGFactQName.class)
			c = new XBRLGFactQName(hidp);
		else
			c = new XBRLGFactNonNumeric(hidp);
		c.setIsEditor(true);
		return c;
	}

	/** The editor of a kind of fact, made on first use. */
	private XBRLConceptCellEditor editorOf(Class<?> kind) {
		XBRLConceptCellEditor ed = editors.get(kind);
		if (ed == null) {
			// Made once per kind and captured by the editor, so all cells of that kind are edited
			// with the same component.
			final XBRLGFactItem component = componentOf(kind, hidp);
			// The document pane is read here once, when the editor is made.
			ed = new XBRLConceptCellEditor(table, owner, xbrlValidation, errorsHandler, hidp.getInstanceDocumentPane()) {
				private static final long serialVersionUID = 1L;

				@Override
				protected XBRLGFactItem getEditorComponent() {
					return component;
				}

				@Override
				protected XBRLFactItem getFactValue() throws ParseException {
					// Committing first turns text still being typed into the value that getFact
					// reads, and a ParseException from it goes to the editor's caller.
					component.commitEdit();
					return component.getFact();
				}
			};
			editors.put(kind, ed);
		}
		return ed;
	}

	@Override
	public TableCellEditor getCellEditor(int row, int column, Object value) {
		// Anything that is not an XBRLFactUse, null included, gets no editor here.
		if (!(value instanceof XBRLFactUse))
			return null;
		XBRLFactUse use = (XBRLFactUse) value;
		XBRLFact fact = use.getFact();
		// The fact's definition comes first, and an empty cell falls back to the concept of its
		// use. With neither, el is null, which kindOf maps to the text component.
		XMLElementDefinition el = fact != null ? fact.getElementDefinition() : use.getUse() == null ? null : use.getUse().getItem();
		return editorOf(kindOf(el));
	}

	@Override
	public TableCellEditor getCellEditor() {
		// Returns the first active editor; if several were active, HashMap order would decide
		// which one.
		for (XBRLConceptCellEditor ed : editors.values())
			if (ed.isEditorActive())
				return ed;
		return null;
	}

	@Override
	public void removeEditor() {
		// Cancelling discards what was typed in the active editors instead of storing it.
		for (XBRLConceptCellEditor ed : editors.values())
			if (ed.isEditorActive())
				ed.cancelCellEditing();
	}

	@Override
	public boolean isEditing() {
		// Editing means that one of this resolver's own editors is active.
		return getCellEditor() != null;
	}
}
