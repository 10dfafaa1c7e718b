/*
 * Base of the dimensional view panels. It keeps two per-session maps of dimension choices and
 * reaches the report through an InstancePaneDataProvider that can be swapped. A static migration
 * moves member selections from old property keys into ViewPanelDatabase, and getPrimaryItem maps
 * view positions to table positions for form views.
 */
package com.rs.xbrl.common.gui;

import com.elbeno.xbrl.dts.Dimension;
import com.elbeno.xbrl.dts.Member;
import com.elbeno.xbrl.om.DTSContainer;
import com.elbeno.xbrl.om.instance.XBRLInstance;
import com.elbeno.xbrl.om.table.layout.XBRLTableLayout;
import com.elbeno.xbrl.om.taxonomy.XBRLItem;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import javax.swing.JPanel;
import javax.xml.namespace.QName;

/**
 * The common part of the dimensional views of a report: the pane and the application they belong
 * to, the member selected for each dimension (kept for the session in {@link #htDimSelectedMember},
 * its text kept between sessions in the {@link ViewPanelDatabase}) and the members the user
 * eliminated from each dimension.
 */
public abstract class CommonDimViewPanel extends JPanel {

	private static final long serialVersionUID = 1L;

	/** The key prefix of the member selections that older versions kept in the application properties. */
	public static final String SELECTED_MEMBER_PROPERTY_PREFIX = "SelectedDimensionMember:";

	/**
	 * Both references are transient, so a serialized panel carries neither.
	 */
	protected transient HasInstanceDocumentPane hasInstanceDocumentPane;
	private transient InstancePaneDataProvider instancePaneDataProvider;

	/** The member selected for each dimension. */
	protected HashMap<Dimension<?>, Member<?>> htDimSelectedMember = new HashMap<>();

	/** The members eliminated for each dimension (by name). */
	protected HashMap<QName, MemberGroup> htDimEliminatedMember = new HashMap<>();

	protected CommonDimViewPanel(HasInstanceDocumentPane hasInstanceDocumentPane,
			InstancePaneDataProvider instancePaneDataProvider) {
		super();
		this.hasInstanceDocumentPane = hasInstanceDocumentPane;
		this.instancePaneDataProvider = instancePaneDataProvider;
	}

	/**
	 * Moves the member selections that older versions kept in the application properties to the
	 * view settings, and saves the properties when something moved.
	 */
	public static void migratePropertiesToDatabase(GuiApplication application) {
		Properties p = application.getProperties();
		boolean moved = false;
		// The entries are copied first because matching keys are removed from the properties
		// inside the loop.
		Set<Map.Entry<Object, Object>> entries = new HashSet<>(p.entrySet());
		for (Map.Entry<Object, Object> e : entries) {
			String key = e.getKey().toString();
			if (key.startsWith(SELECTED_MEMBER_PROPERTY_PREFIX)) {
				// QName.valueOf reads the rest of the key, so
				// "SelectedDimensionMember:{urn:x}region" gives namespace urn:x and local part
				// region; text without braces gives a name in no namespace.
				QName dim = QName.valueOf(key.substring(SELECTED_MEMBER_PROPERTY_PREFIX.length()));
				ViewPanelDatabase.getInstance().setSelectedDimensionMember(new LineTitleDimension(dim),
						String.valueOf(e.getValue()));
				// Removing the key makes the migration happen once; later runs find nothing and do
				// not save.
				p.remove(key);
				moved = true;
			}
		}
		if (moved)
			application.saveProperties();
	}

	/** Shows the report; null shows none. */
	public abstract void setInstance(XBRLInstance instance);

	/** The dimension of that name in the view, or null. */
	public abstract Dimension<?> getDimension(QName name);

	public InstanceDocumentPane getInstanceDocumentPane() {
		// Without a holder there is no pane, and null is returned.
		return hasInstanceDocumentPane == null ? null : hasInstanceDocumentPane.getInstanceDocumentPane();
	}

	public InstancePaneDataProvider getInstancePaneDataProvider() {
		return instancePaneDataProvider;
	}

	public void setPaneDataProvider(InstancePaneDataProvider instancePaneDataProvider) {
		this.instancePaneDataProvider = instancePaneDataProvider;
	}

	/** The DTS of the report shown, or the DTS of the application when no report is shown. */
	public DTSContainer getDTSContainer() {
		if (instancePaneDataProvider == null)
			return null;
		// The report's own container is preferred; without a report, or when the report has no
		// container, the provider's DTS is used.
		XBRLInstance i = instancePaneDataProvider.getXBRLInstance();
		if (i != null && i.getContainer() != null)
			return i.getContainer();
		return instancePaneDataProvider.getDTS();
	}

	/** The member selected for the dimension in this session, or null. */
	public Member<?> getSelectedDimensionMemberMember(Dimension<?> dimension) {
		return htDimSelectedMember.get(dimension);
	}

	/** Selects the member for the dimension in this session; null clears the selection. */
	public void setSelectedDimensionMemberMember(Dimension<?> dimension, Member<?> member) {
		// A null member removes the entry, so a later lookup returns null, as for a dimension
		// never chosen.
		if (member == null)
			htDimSelectedMember.remove(dimension);
		else
			htDimSelectedMember.put(dimension, member);
	}

	/** Keeps the text of the member selected for the dimension between sessions. */
	public void setSelectedDimensionMember(Dimension<?> dimension, String member) {
		ViewPanelDatabase.getInstance().setSelectedDimensionMember(dimension, member);
	}

	/** The value of the member selected for the dimension of that name, or null. */
	public Object getSelectedDimensionMemberValue(QName dimensionName) {
		// Searches by name and returns for the first dimension found with that name. dimensionName
		// must not be null, because equals is called on it.
		for (Map.Entry<Dimension<?>, Member<?>> e : htDimSelectedMember.entrySet()) {
			if (e.getKey() != null && dimensionName.equals(e.getKey().getName()))
				return e.getValue() == null ? null : e.getValue().getMember();
		}
		return null;
	}

	/**
	 * The primary item of the cell of the laid-out table at the row and column of the view (the
	 * rows and columns of the view are mapped to those of the table by its headers).
	 */
	public XBRLItem getPrimaryItem(XBRLTableLayout table, int row, int col) {
		if (table == null)
			return null;
		int r = row;
		int c = col;
		// Only form views map through their headers; other views pass row and col to the table
		// unchanged.
		if (this instanceof FormViewPanel) {
			r = ((FormViewPanel) this).getRowsHeader().transformUIRowToTblRow(row);
			c = ((FormViewPanel) this).getColumnsHeader().transformUIColumnToTblColumn(col);
		}
		return table.getItemAt(r, c);
	}
}
