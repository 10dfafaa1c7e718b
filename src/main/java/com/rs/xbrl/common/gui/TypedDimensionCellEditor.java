/*
 * Text-field cell editor for open typed dimension values that also carries the owner frame, the
 * domain controller, the editor source and the per-cell OpenTypedDimensionEditor for whoever
 * handles the edit. The class itself only stores these and hands them out through getters; the
 * value that is edited comes back as the text field's string.
 */
package com.rs.xbrl.common.gui;

import com.elbeno.xbrl.dts.TypedDimensionsDomainController;
import com.elbeno.xbrl.gui.interfaces.HasFrame;
import com.elbeno.xbrl.om.table.layout.EditorSource;
import com.rs.xbrl.instance.OpenTypedDimensionEditor;

import java.awt.Component;

import javax.swing.DefaultCellEditor;
import javax.swing.JTable;
import javax.swing.JTextField;

/**
 * The editor of the value of an open typed dimension of a form: the value is typed as text.
 */
public class TypedDimensionCellEditor extends DefaultCellEditor {

	private static final long serialVersionUID = 1L;

	/**
	 * transient because these collaborators are not serialized with the Swing editor.
	 */
	private final transient HasFrame owner;
	private final transient TypedDimensionsDomainController controller;
	private final transient EditorSource editorSource;
	/**
	 * Null until setOpenTypedDimensionEditor is called, which should happen for each cell before
	 * its edit starts.
	 */
	private transient OpenTypedDimensionEditor openEditor = null;

	public TypedDimensionCellEditor(HasFrame owner, TypedDimensionsDomainController controller,
			EditorSource editorSource) {
		super(new JTextField());
		this.owner = owner;
		this.controller = controller;
		this.editorSource = editorSource;
		// Editing needs a double click, so a single click only selects the cell.
		setClickCountToStart(2);
	}

	/** The open typed dimension of the cell edited. */
	public void setOpenTypedDimensionEditor(OpenTypedDimensionEditor openEditor) {
		this.openEditor = openEditor;
	}

	public OpenTypedDimensionEditor getOpenTypedDimensionEditor() {
		return openEditor;
	}

	/** The controller of the domains of the typed dimensions. */
	public TypedDimensionsDomainController getController() {
		return controller;
	}

	public EditorSource getEditorSource() {
		return editorSource;
	}

	public HasFrame getOwner() {
		return owner;
	}

	@Override
	public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
		// A null value starts the field empty; any other value is edited as its toString text.
		String text = value == null ? "" : value.toString();
		return super.getTableCellEditorComponent(table, text, isSelected, row, column);
	}
}
