/*
 * Static helpers for the export actions: they pick a target file and its extension, run a progress
 * bar from start to end, show the final result dialog, and build the row, column, form and Z-axis
 * slice data that an export walks through. File naming goes through getExportFile, then
 * getExportFileDialog; both force the extension through fixFileExtension. Progress goes
 * initLoadingBar, then updateLoadingBar per form, then endLoadingBar, with the bar registered in
 * AppContext in between. buildZMapDimensional and buildZMapTableLayout each produce an
 * index-to-AxisSlice map. setZCombinationDimensional or setZCombinationTableLayout then apply one
 * entry of that map by index, and endSheetTableLayout resets the layout state afterwards.
 */
package com.rs.xbrl.common.gui.export;

import com.elbeno.xbrl.dts.CompanyKey;
import com.elbeno.xbrl.dts.Dimension;
import com.elbeno.xbrl.dts.DimensionCartesianProducts;
import com.elbeno.xbrl.dts.DimensionalInstanceExplorer;
import com.elbeno.xbrl.dts.IdentifierDimension;
import com.elbeno.xbrl.dts.IdentifierMember;
import com.elbeno.xbrl.dts.Member;
import com.elbeno.xbrl.dts.PDimension;
import com.elbeno.xbrl.dts.PeriodDimensionDuration;
import com.elbeno.xbrl.dts.PeriodDimensionInstant;
import com.elbeno.xbrl.dts.ValidCombinationsFilter;
import com.elbeno.xbrl.dts.VirtualDimension;
import com.elbeno.xbrl.gui.basic.AppContext;
import com.elbeno.xbrl.gui.basic.ExceptionDialog;
import com.elbeno.xbrl.gui.interfaces.DTSLoadingBarInterface;
import com.elbeno.xbrl.om.instance.XBRLInstance;
import com.elbeno.xbrl.om.table.layout.AxisSlice;
import com.elbeno.xbrl.om.table.layout.CellHeader;
import com.elbeno.xbrl.om.table.layout.XBRLTableLayout;
import com.elbeno.xbrl.om.taxonomy.XBRLRoleType;
import com.elbeno.xbrl.uitools.DTSLoadingBar;
import com.elbeno.xbrl.uitools.FireEventsOnExit;
import com.elbeno.xbrl.util.LastDirectoryManager;
import com.elbeno.xbrl.util.RSStaticAndUser;
import com.elbeno.xbrl.util.URITools;
import com.rs.xbrl.common.gui.DimensionPanelExt;
import com.rs.xbrl.common.gui.FormViewPanel;
import com.rs.xbrl.common.gui.InstanceDocumentPane;
import com.rs.xbrl.common.gui.JDimColumns;
import com.rs.xbrl.common.gui.JDimRows;

import java.awt.Component;
import java.awt.Desktop;
import java.awt.FileDialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.net.URI;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JViewport;
import javax.swing.SwingUtilities;

public class ExportCommon {
	/**
	 * Namespace that marks a VirtualDimension as a table selector; getAxisComposition prints only
	 * the member of such dimensions, never their name.
	 */
	public static final String dimTableSelectorNamespaceURI = "http://www.reportingstandard.com/virtualDimension/tableSelector";
	/**
	 * Label returned by setZCombinationTableLayout when a Z combination produces no text at all.
	 */
	public static final String notAvailable = "N/A";
	static final String htmlExtension = ".html";
	static final String ixbrlExtension = ".html";
	static final String excelExtension = ".xlsx";
	
	/**
	 * Maps the dialog's chosen format to a file extension; HTML and both iXBRL formats share
	 * ".html". Any other format yields "", which makes fixFileExtension strip the old extension
	 * instead of adding one.
	 */
	private static String getFileFormatExtension(DlgRequestExportMethod dlg) {
		if (dlg.format == DlgRequestExportMethod.ExportFormat.EXCEL)
			return excelExtension;
		if (dlg.format == DlgRequestExportMethod.ExportFormat.HTML)
			return htmlExtension;
		if (dlg.format == DlgRequestExportMethod.ExportFormat.IXBRL10 || dlg.format == DlgRequestExportMethod.ExportFormat.IXBRL11)
			return ixbrlExtension;
		return "";
	}

	public static String fixFileExtension(String filename, String extension) {
		// Only the text after the last dot of the file name is replaced. Example: "report.xbrl" with ".xlsx" gives
		// "report.xlsx", and "report" gives "report.xlsx". An empty extension just strips the old
		// one.
		int i = filename.lastIndexOf('.');
		// A dot that sits before the last path separator belongs to a directory name, not to the
		// file. Example: "dir.v1/report" with ".xlsx" gives "dir.v1/report.xlsx" rather than
		// "dir.xlsx".
		if (i < 0 || i < Math.max(filename.lastIndexOf('/'), filename.lastIndexOf(File.separatorChar)))
			return filename.concat(extension);
		return filename.substring(0, i).concat(extension);
	}
	
	/**
	 * Builds the suggested target path and keeps the URI it was derived from. A saved instance
	 * lends its own URI. An unsaved one gets a generated name in the last used store directory,
	 * based on the selected role when only the current view is exported, and on the DTS otherwise.
	 */
	public static ExportFile getExportFile(DlgRequestExportMethod dlg, HasExportMenu parent, XBRLInstance instance) {
		String filePath = RSStaticAndUser.getMyXBRLDocumentsFolder(); // system default
		URI instanceURI = instance.getDocumentURI();
		String extension = getFileFormatExtension(dlg);
		// A null document URI means the instance has no location yet. In that case the filePath
		// default is replaced by the remembered directory before a name is generated.
		if (instanceURI == null) {
			filePath = LastDirectoryManager.INSTANCE.getLastDirectory("InstanceDocumentStoreDirectory", RSStaticAndUser.getMyXBRLDocumentsFolder());
			File file = new File(filePath);

			// produce filename based on role name, if only current role export
			if (dlg.isExportCurrentView()) {
				XBRLRoleType currentRole = parent.getInstanceDocumentPane().getSelectedRole();
				instanceURI = URITools.makeProperFileName(file.toURI(), currentRole, extension);
			} else
				instanceURI = URITools.makeProperFileName(file.toURI(), parent.getDTS(), extension);
		}
		// A file URI becomes a local path directly. For any other scheme only the last path
		// segment is kept and placed under filePath, so a URI ending in "/a.xbrl" becomes filePath
		// + separator + "a.xbrl" before the extension fix.
		if ("file".equals(instanceURI.getScheme()))
			filePath = new File(instanceURI).getPath();
		else {
			String str = instanceURI.toString();
			int i = str.lastIndexOf('/');
			filePath = filePath + File.separatorChar + str.substring(i + 1);
		}
		return new ExportFile(fixFileExtension(filePath, extension), instanceURI);
	}

	/**
	 * 
	 * @param dlg
	 * @param suggestedFileName
	 * @return filename chosen or null if dialog cancelled
	 */
	public static String getExportFileDialog(DlgRequestExportMethod dlg, String suggestedFileName) {
		// The suggested path is split at its last separator into the dialog's directory and file
		// name parts, so it is expected to contain a separator.
		int i = suggestedFileName.lastIndexOf(File.separator);
		FileDialog fileDialog = new FileDialog(dlg);
		fileDialog.setLocation(ExceptionDialog.relativePosition(dlg));
		if (dlg.format == DlgRequestExportMethod.ExportFormat.EXCEL)
			fileDialog.setTitle(dlg.getTitle() + ": " + Messages.getString("ExportExcel.searchFileOpenTitle"));
		else if (dlg.format == DlgRequestExportMethod.ExportFormat.HTML)
			fileDialog.setTitle(dlg.getTitle() + ": " + Messages.getString("ExportHTML.searchFileOpenTitle"));
		else if (dlg.format == DlgRequestExportMethod.ExportFormat.IXBRL10
				|| dlg.format == DlgRequestExportMethod.ExportFormat.IXBRL11)
			fileDialog.setTitle(dlg.getTitle() + ": " + Messages.getString("ExportIXBRL.searchFileOpenTitle"));
		fileDialog.setMode(FileDialog.SAVE);
		fileDialog.setDirectory(suggestedFileName.substring(0, i));
		fileDialog.setFile(suggestedFileName.substring(i + 1));
		fileDialog.setVisible(true);
		// getFile returns null when the user cancels, and that null is passed straight back.
		// Otherwise the chosen name always gets the format's extension, so typing "out.txt" for an
		// Excel export gives "out.xlsx".
		String fileString = fileDialog.getFile();
		if (fileString != null) {
			fileString = fixFileExtension(fileDialog.getDirectory().concat(fileString), getFileFormatExtension(dlg));
		}
		return fileString;
	}
	
	/**
	 * Creates the progress bar over the parent's dialog frame and registers it in AppContext.
	 * endLoadingBar later clears that registration. The bar starts at 0 with no stop handler and
	 * is made visible at once.
	 */
	public static DTSLoadingBar initLoadingBar(HasExportMenu parent, String msg) {
		DTSLoadingBar dtslbi = new DTSLoadingBar(parent.getFrameForDialogs());
		AppContext.setBar(dtslbi);
		dtslbi.setMessage(msg, null);
		dtslbi.setStopable(null);
		dtslbi.setValue(0);
		dtslbi.setVisible(true);		
		return dtslbi;
	}

	/**
	 * Update loading bar
	 * 
	 * @param dtslbi
	 * @param globalFormCount current global # of forms
	 * @param localSheetName current sheet name
	 * @param localFormCount index of current role
	 * @param formCount # of roles to export
	 * @param totalFormCount total # of forms to export (all roles)
	 */
	public static void updateLoadingBar(DTSLoadingBarInterface dtslbi, int globalFormCount, String localSheetName, int localFormCount, int formCount, int totalFormCount) {
		// The bar is only refreshed when globalFormCount is a multiple of 25, including 0, which
		// limits message updates on large exports. A null bar is ignored.
		if (globalFormCount % 25 == 0 && dtslbi != null) {
			StringBuilder builder = new StringBuilder();
			builder.append(Messages.getString("DlgRequestExportMethod.exporting"));
			builder.append(" ");
			builder.append(localSheetName);
			builder.append(" ");
			builder.append((localFormCount + 1));
			builder.append("/");
			builder.append(formCount);
			builder.append(" - ");
			builder.append(globalFormCount);
			builder.append("/");
			builder.append(totalFormCount);
			dtslbi.setMessage(builder.toString(), null);
			// The percentage uses integer arithmetic. Example: form 50 of 200 gives 100*50/200 =
			// 25, and the text reads "… sheet 3/10 - 50/200" when localFormCount is 2 and
			// formCount is 10.
			dtslbi.setValue(100 * globalFormCount / totalFormCount);
		}
	}
	
	/**
	 * Send a command to stop the loading bar
	 * 
	 * @param dtslbi - the loading bar
	 * @param thr - the thread to wait for end before stopping
	 * @param ie - the instance explorer to clear, or null
	 */
	public static void endLoadingBar(final DTSLoadingBar dtslbi, Thread thr, final DimensionalInstanceExplorer ie) {
		// Cleanup is not done directly. An event is registered with FireEventsOnExit for thread
		// thr and run on a new thread. When thr is reported finalized, the callback unregisters
		// the bar from AppContext, hides it if still visible and clears the explorer when one was
		// given.
		FireEventsOnExit fevg = new FireEventsOnExit(thr, FireEventsOnExit.OtherThreadStartMethod.AtStart);
		fevg.addEvent(new FireEventsOnExit.EventThreadFinalized() {
			public void informThreadFinalized() {
				AppContext.setBar(null);
				if (dtslbi.isVisible())
					dtslbi.setVisible(false);
				if (ie != null)
					ie.clear();
			}
		});
		new Thread(fevg).start();
	}

	/**
	 * Show export result dialog
	 * 
	 * @param dlg
	 * @param parent
	 * @param fileURI
	 * @param msg the message to show
	 */
	public static void showExportResult(DlgRequestExportMethod dlg, HasExportMenu parent, URI fileURI, String msg) {
		// The open button asks the desktop to open the exported file only when desktop OPEN is
		// supported. Otherwise it does nothing but close the dialog, and an IOException is shown
		// in an exception dialog instead of being thrown.
		JButton btnOk = new JButton(Messages.getString("ExportExcelAction.openInApp"));
		btnOk.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (Desktop.isDesktopSupported()) {
					if (Desktop.getDesktop().isSupported(Desktop.Action.OPEN)) {
						try {
							Desktop.getDesktop().open(new File(fileURI));
						} catch (IOException e1) {
							ExceptionDialog.showMessage(dlg, e1, dlg.getTitle(), 0);
						}
					}
				}		
				// Both buttons close the option pane by setting its value to themselves, because
				// custom buttons passed as options do not close it on their own.
				DlgRequestExportMethod.getOptionPane((JComponent) e.getSource()).setValue(btnOk);
			}
		});
		final JButton btnCancel = new JButton(Messages.getString("ExportExcelAction.cancel"));
		btnCancel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DlgRequestExportMethod.getOptionPane((JComponent) e.getSource()).setValue(btnCancel);
			}
		});
		Runnable runnable = () -> {
			JOptionPane.showOptionDialog(parent.getFrameForDialogs(), msg, Messages.getString("ExportExcelAction.ExportOkTitle"),
					JOptionPane.OK_CANCEL_OPTION, JOptionPane.INFORMATION_MESSAGE, null,
					new Object[] {btnOk, btnCancel}, btnOk);
		};
		// The modal dialog must run on the Swing event thread. From any other thread invokeAndWait
		// blocks the caller until the user dismisses it, and an interruption or failure is
		// reported through ExceptionDialog.
		if (SwingUtilities.isEventDispatchThread())
			runnable.run();
		else {
			try {
				SwingUtilities.invokeAndWait(runnable);
			} catch (InvocationTargetException | InterruptedException e) {
				ExceptionDialog.showMessage(dlg, e, dlg.getTitle(), 0);
			}
		}
	}
	
	
	/**
	 * Get the number of roles to export (not available roles) to divide progress
	 * 
	 * @param dlg
	 * @return
	 */
	public static float getStepProgressForBar(DlgRequestExportMethod dlg) {
		// Counts table rows whose column 0 reads "true" (the roles ticked for export) and returns
		// the share of 100 for each of them.
		DlgRequestExportMethod.TaxonomyRolesAvailableToExportModel btableModel = 
				(DlgRequestExportMethod.TaxonomyRolesAvailableToExportModel) dlg.getTable().getModel();
		float rows = 0.0f;
		for (int rn = 0, rMax = btableModel.getRowCount(); rn < rMax; rn++)
			if (Boolean.parseBoolean(btableModel.getValueAt(rn, 0).toString()))
				rows = rows + 1;
		// Zero ticked rows is treated as one to avoid dividing by zero. Example: 4 ticked roles
		// give 25.0 per role, and none give 100.0.
		float floatProgress = 100.0f / (rows == 0.0f ? 1.0f : rows);
		return floatProgress;
	}

	/**
	 * 
	 * @param rrParams
	 * @param panel
	 * @param sPeriods 
	 * @return
	 */
	public static JDimColumns getJDimColumns(RoleRepresentationParameters rrParams, InstanceDocumentPane panel, Set<ValidCombinationsFilter.PeriodCombination> sPeriods) {
		// Collects the X-axis dimensions of the role parameters and gives the column header the
		// product of their member combinations. Periods in sPeriods are passed on to
		// computeMembers; getJDimRows does the same for the Y axis.
		List<Dimension<?>> xDims = new LinkedList<>();
		for (DimensionAndMemberPair dmPair : rrParams.getX())
			xDims.add(dmPair.getDimension(false));
		JDimColumns columns = new JDimColumns(panel.getDimensionsPaneDataProvider());
		columns.setDomain(DimensionCartesianProducts.computeMembers(xDims, panel.getDimensionsPaneDataProvider(), sPeriods), true);
		return columns;
	}

	/**
	 * 
	 * @param rrParams
	 * @param panel
	 * @param sPeriods
	 * @return
	 */
	public static JDimRows getJDimRows(RoleRepresentationParameters rrParams, InstanceDocumentPane panel, Set<ValidCombinationsFilter.PeriodCombination> sPeriods) {
		List<Dimension<?>> yDims = new LinkedList<>();
		for (DimensionAndMemberPair dmPair : rrParams.getY())
			yDims.add(dmPair.getDimension(false));
		JDimRows rows = new JDimRows(panel.getDimensionsPaneDataProvider());
		rows.setDomain(DimensionCartesianProducts.computeMembers(yDims, panel.getDimensionsPaneDataProvider(), sPeriods));
		return rows;
	}

	/**
	 * 
	 * @param rrParams
	 * @param parent
	 * @param xLayout
	 * @return
	 */
	public static FormViewPanel getFormViewPanel(RoleRepresentationParameters rrParams, InstanceDocumentPane parent, XBRLTableLayout xLayout) {
		// Creates a non-editable form panel from the pane's providers. It then sets the instance,
		// the role and finally the table layout, in that order, and returns the panel.
		FormViewPanel formPanel = new FormViewPanel(parent, parent.getInstancePaneDataProvider(), parent.getDimensionsPaneDataProvider(),
				parent.getUnitConverter(), parent.getDefaultUnitProvider(), parent.getDateOptions(), false);
		formPanel.setInstance(parent.getInstancePaneDataProvider().getXBRLInstance());
		formPanel.showRole(rrParams.getRole().getRole());
		formPanel.showForm(xLayout);
		return formPanel;
	}

	/**
	 * get selected company
	 * @param rrParams
	 * @return
	 */
	public static CompanyKey getSelectedCompany(RoleRepresentationParameters rrParams) {
		// Search order is Z, then X, then Y. The first identifier dimension whose member is an
		// IdentifierMember wins, and null means no axis carries a company.
		CompanyKey resultCompanyKey = searchCompanyKey(rrParams.getZ());
		if (resultCompanyKey != null)
			return resultCompanyKey;
		resultCompanyKey = searchCompanyKey(rrParams.getX());
		if (resultCompanyKey != null)
			return resultCompanyKey;
		resultCompanyKey = searchCompanyKey(rrParams.getY());
		if (resultCompanyKey != null)
			return resultCompanyKey;
		return null;
	}
	
	private static CompanyKey searchCompanyKey(Collection<DimensionAndMemberPair> collection) {
		for (DimensionAndMemberPair dmPair : collection) {
			Dimension<?> dimension = dmPair.getDimension(true);
			// A dimension matches by name against the identifier dimension's name. A match with
			// some other member type is skipped and the search goes on.
			if (dimension.getName().equals(IdentifierDimension.getName(null))) {
				Member member = dmPair.getMember();
				if (member instanceof IdentifierMember)
					return ((IdentifierMember) member).getMember();
			}
		}
		return null;
	}

	/**
	 * Compose dimensions labels given the axis
	 * 
	 * @param rrParams
	 * @param axisNumber
	 * @param skipEntity skip the entity dimension
	 * @return axis composition labels
	 */
	public static String getAxisComposition(RoleRepresentationParameters rrParams, int axisNumber, boolean skipEntity) {
		// Axis 1 is Z and the only one printed with members; 2 is X and 3 is Y, printed with
		// dimension names only. Any other number gives an empty string.
		switch (axisNumber) {
		case 1:
			return getAxisComposition(rrParams.getZ(), true, skipEntity);
		case 2:
			return getAxisComposition(rrParams.getX(), false, skipEntity);
		case 3:
			return getAxisComposition(rrParams.getY(), false, skipEntity);
		}
		return "";
	}

	/**
	 * Compose the axis string
	 * 
	 * @param colZ
	 * @param withMember
	 * @param skipEntity skip the entity dimension
	 * @return axis string
	 */
	public static String getAxisComposition(Collection<DimensionAndMemberPair> colZ, boolean withMember, boolean skipEntity) {
		StringBuilder builder = new StringBuilder();
		// merge dimension - member in string
		for (DimensionAndMemberPair dmPair : colZ) {
			Dimension<?> dimension = dmPair.getDimension(true);
			// With skipEntity the entity dimension is left out completely, separator included.
			if (skipEntity && dimension.getName().equals(Dimension.entityDimension))
				continue;
			if (builder.length() > 0)
				builder.append(", ");
			// Table-selector dimensions show just their member, or nothing when withMember is
			// false. Other dimensions show their name and, with members, "=member". A null member
			// prints as "?", e.g. "Currency=?".
			boolean isTableSelector = false;
			if (dimension instanceof VirtualDimension && dimTableSelectorNamespaceURI.equals(((VirtualDimension) dimension).getName().getNamespaceURI()))
				isTableSelector = true;
			if (isTableSelector) {
				if (withMember) {
					Member member = dmPair.getMember();
					builder.append(member == null ? "?" : member.toString());
				}
			} else {
				builder.append(dimension.getDimensionName());
				if (withMember) {
					builder.append("=");
					Member member = dmPair.getMember();
					builder.append(member == null ? "?" : member.toString());
				}
			}
		}
		return builder.toString();
	}
	
	/**
	 * With visible false the dimension's own member collection is returned as it is.
	 */
	private static Collection<Member<?>> filterVisibleMembersOrNot(Dimension<?> dimension, boolean visible) {
		Collection<Member<?>> members;
		if (!visible)
			members = dimension.getMembers();
		else {
			// keep only the visible members
			members = new LinkedList<>(dimension.getMembers());
			members.removeIf(m -> !m.isVisible());
		}
		return members;
	}

	/**
	 * Build map of all Z combinations (all zs are explicit)
	 * 
	 * @param rrParams
	 * @param xfilter 
	 * @param role 
	 * @param i 
	 * @param axisString 
	 * @param excludedPeriods 
	 * @return map of all Z combinations
	 */
	public static Map<Integer, AxisSlice> buildZMapDimensional(RoleRepresentationParameters rrParams, ValidCombinationsFilter xfilter, XBRLRoleType role, int i, String axisString, Set<ValidCombinationsFilter.PeriodCombination> excludedPeriods) {
		// Builds the Z slices from the Z-axis dimensions of the parameters, taking visible members
		// only. The member lists are combined as a Cartesian product, filtered by xfilter and
		// excludedPeriods, and stored under consecutive keys from 0.
		LinkedList<LinkedList<Member<?>>> zCombinations = new LinkedList<>();
		int maxIndex = 1;
		// evaluate dimensions, visible members only
		for (DimensionAndMemberPair dmPair : rrParams.getZ()) {
			Dimension<?> dimension = dmPair.getDimension(false);
			Collection<Member<?>> members = filterVisibleMembersOrNot(dimension, true); 
			int membersSize = members.size();
			// maxIndex is the product of visible member counts and only sets the map's initial
			// capacity. A dimension with no visible members makes it 0 without changing the
			// combinations.
			maxIndex = maxIndex * membersSize;
			processDimensionCombinations(zCombinations, dimension, true);
		}
		// produce Z map
		Map<Integer, AxisSlice> zCombinationsDim = new LinkedHashMap<>(maxIndex);
		int counter = 0;
		for (LinkedList<Member<?>> lMembers : zCombinations) {
			// Two exclusion checks apply in turn: the filter's rule for this role index and axis
			// string on the raw member list, then the excluded period set on the built slice.
			// Skipped entries take no key, so keys stay gapless.
			if (xfilter.isExcludedPeriod(lMembers, role, i, axisString))
				continue;
			AxisSlice zCombination = new AxisSlice("", false);
			for (Member<?> member : lMembers)
				zCombination.put(member.getDimension(), member);
			if (DlgRequestExportMethod.isExcludedPeriodAxisCombination(zCombination, excludedPeriods))
				continue;
			zCombinationsDim.put(new Integer(counter), zCombination);
			counter++;
		}
		// Callers always get at least one slice. An empty slice at key 0 lets the export still
		// produce one form when every combination was excluded.
		if (zCombinationsDim.size() == 0) {
			// in case no combinations, add empty one
			zCombinationsDim.put(new Integer(0), new AxisSlice("", false));
		}
		return zCombinationsDim;
	}

	@FunctionalInterface
	private interface FuncProcessDimension {
		int func(Dimension<?> dimension);
	}

	/**
	 * Walks the components of the form's Z-axis toolbar and calls func on the dimension of each
	 * DimensionPanelExt. The first positive result is returned at once, so later panels are not
	 * visited. When nothing returns a positive value the result is 1, which leaves a product
	 * unchanged.
	 */
	private static int processDimensionsToMap(FormViewPanel form, FuncProcessDimension func) {
		JViewport zAxisViewport = form.getTbarZAxis().getViewport();
		Component zAxisPane = zAxisViewport.getView();
		if (zAxisPane instanceof JComponent) {
			JComponent zAxisJPane = (JComponent) zAxisPane;
			for (int j = 0, jMax = zAxisJPane.getComponentCount(); j < jMax; j++) {
				Component comp = zAxisJPane.getComponent(j);
				if (comp instanceof DimensionPanelExt) {
					DimensionPanelExt dimensionExt = (DimensionPanelExt) comp;
					int result = func.func(dimensionExt.getDimensionPanel().getDimension(false));
					// A func returns -1 for dimensions of the wrong type. A matching dimension
					// with 0 members also returns 0, which is not positive, so the walk goes on.
					if (result > 0)
						return result;
				}
			}
		}
		return 1;
	}
	
	/**
	 * Build map of all Z combinations
	 * 
	 * @param parentDlg 
	 * 
	 * @param form
	 * @param rrParams
	 * @param xLayout
	 * @param layTfilter
	 * @param role
	 * @param iRoleNumber index of role during export (needed to add excluded Z intersections)
	 * @param axisString axis string composition, exclusion vector (needed to add excluded Z intersections)
	 * @return map of all Z combinations
	 */
	public static Map<Integer, AxisSlice> buildZMapTableLayout(
			DlgRequestExportMethod parentDlg, FormViewPanel form, RoleRepresentationParameters rrParams, XBRLTableLayout xLayout,
			ValidCombinationsFilter layTfilter, XBRLRoleType role, int iRoleNumber, String axisString) {
		// Unlike buildZMapDimensional, the Z dimensions come from the form's Z toolbar and include
		// hidden members. They are only taken for the aspects flagged in the layout's
		// getMissingAspects, and excluded periods are computed here from the parameters' instant
		// and duration periods.
		LinkedList<LinkedList<Member<?>>> zCombinationsFull = new LinkedList<>();
		int maxIndex = 1;
		// evaluate the missing aspects: dimensions, periods and entities
		int missingAspects = xLayout.getMissingAspects();
		// Each tested bit of missingAspects adds one kind of toolbar dimension to the product. Bit
		// 1 adds PDimension, 0x10 adds the period dimensions and 8 adds the identifier dimension,
		// in that order, which sets the member order inside each slice.
		if ((missingAspects & 1) == 1) {
			maxIndex = maxIndex * processDimensionsToMap(form, new FuncProcessDimension() {
				public int func(Dimension<?> dimension) {
					if (dimension instanceof PDimension) {
						processDimensionCombinations(zCombinationsFull, dimension, false);
						return dimension.getMembers().size();
					}
					return -1;
				}});
		}
		if ((missingAspects & 0x10) == 0x10)
			maxIndex = maxIndex * processDimensionsToMap(form, new FuncProcessDimension() {
				public int func(Dimension<?> dimension) {
					if (dimension instanceof PeriodDimensionDuration || dimension instanceof PeriodDimensionInstant) {
						processDimensionCombinations(zCombinationsFull, dimension, false);
						return dimension.getMembers().size();
					}
					return -1;
				}});
		if ((missingAspects & 8) == 8)
			maxIndex = maxIndex * processDimensionsToMap(form, new FuncProcessDimension() {
				public int func(Dimension<?> dimension) {
					if (dimension instanceof IdentifierDimension) {
						processDimensionCombinations(zCombinationsFull, dimension, false);
						return dimension.getMembers().size();
					}
					return -1;
				}});
		// produce Z map
		Map<Integer, AxisSlice> zCombinationsLay = new LinkedHashMap<>(maxIndex);
		// The excluded period set is prepared once per call. The filter gets the role, its export
		// index and the axis string, and the set is then checked against every built slice below.
		Set<ValidCombinationsFilter.PeriodCombination> excludedPeriods = layTfilter.prepareExcludedPeriods(rrParams.instantPeriods(), rrParams.durationPeriods(), role, iRoleNumber, axisString);
		int counter = 0;
		for (LinkedList<Member<?>> lMembers : zCombinationsFull) {
			if (layTfilter.isExcludedPeriod(lMembers, role, iRoleNumber, axisString))
				continue;
			AxisSlice zCombination = new AxisSlice("", false);
			for (Member<?> member : lMembers)
				zCombination.put(member.getDimension(), member);
			if (DlgRequestExportMethod.isExcludedPeriodAxisCombination(zCombination, excludedPeriods))
				continue;
			zCombinationsLay.put(new Integer(counter), zCombination);
			counter++;
		}
		if (zCombinationsLay.size() == 0) {
			// in case no combinations, add empty one
			zCombinationsLay.put(new Integer(0), new AxisSlice("", false));
		}
		return zCombinationsLay;
	}
	
	/**
	 * Extends zCombinations in place to the Cartesian product with this dimension's members.
	 * Example: [[a],[b]] with members {x,y} gives [[a,x],[a,y],[b,x],[b,y]]. A dimension with no
	 * members leaves the list unchanged instead of emptying the product.
	 */
	private static void processDimensionCombinations(LinkedList<LinkedList<Member<?>>> zCombinations, Dimension<?> dimension, boolean visibleOnly) {
		int sizeZCombinations = zCombinations.size();
		Collection<Member<?>> members = filterVisibleMembersOrNot(dimension, visibleOnly);
		int sizeOfMembers = members.size();
		// The first dimension seeds one single-member list per member.
		if (sizeZCombinations == 0) {
			for (Member<?> member : members) {
				LinkedList<Member<?>> combinationAdd = new LinkedList<>();
				combinationAdd.add(member);
				zCombinations.add(combinationAdd);
			}
		} else if (sizeZCombinations == 1) {
			// With exactly one member every existing list is simply extended in place. Several
			// members replace the lists with copies, one per base list and member, and the base
			// lists are kept in outer order.
			if (sizeOfMembers == 1) {
				LinkedList<Member<?>> lastAdd = zCombinations.getFirst();
				lastAdd.add(members.iterator().next());				
			} else if (sizeOfMembers > 0) {
				LinkedList<Member<?>> combinationBase = zCombinations.getFirst();
				zCombinations.clear();
				for (Member<?> member : members) {
					LinkedList<Member<?>> combinationAdd = new LinkedList<>(combinationBase);
					combinationAdd.add(member);
					zCombinations.add(combinationAdd);
				}				
			}
		} else {
			if (sizeOfMembers == 1) {
				for (LinkedList<Member<?>> lastAdd : zCombinations)
					lastAdd.add(members.iterator().next());				
			} else if (sizeOfMembers > 0) {
				LinkedList<LinkedList<Member<?>>> initialZCombination = new LinkedList<>(zCombinations);
				zCombinations.clear();
				for (LinkedList<Member<?>> combinationBase : initialZCombination) {
					for (Member<?> member : members) {
						LinkedList<Member<?>> combinationAdd = new LinkedList<>(combinationBase);
						combinationAdd.add(member);
						zCombinations.add(combinationAdd);
					}
				}
			}
		}
	}
	
	/**
	 * Set Z combination, dimensional
	 * 
	 * @param zMapCombination
	 * @param rrParams
	 * @param key
	 */
	public static void setZCombinationDimensional(Map<Integer, AxisSlice> zMapCombination, RoleRepresentationParameters rrParams, int key) {
		// A null map or a key with no slice leaves the parameters' Z slice unchanged.
		if (zMapCombination == null)
			return;
		AxisSlice zCombination = zMapCombination.get(key);
		if (zCombination != null)
			rrParams.setZSlice(zCombination);
	}

	public static String setZCombinationTableLayout(FormViewPanel form, Map<Integer, AxisSlice> zMapCombination, RoleRepresentationParameters rrParams,
			int iZLevels, XBRLTableLayout xLayout, int index, boolean skipEntityDimension) {
		// The index packs a Z level and a combination. With iZLevels 3, index 7 gives level 7 % 3
		// = 1 and combination 7 / 3 = 2, and the layout is set to the one-based level 2.
		int zlevel = (index % iZLevels);
		int zCombinationIndex = (int) (index / iZLevels);
		xLayout.setZlevel(zlevel + 1);
		StringBuilder builder = new StringBuilder();
		builder.append(xLayout.getZLevelLabel(zlevel + 1));
		for (Map.Entry<?, ?> dmEntry : zMapCombination.get(zCombinationIndex).entrySet()) {
			Object dim = dmEntry.getKey();
			if (dim instanceof Dimension<?>) {
				Object member = dmEntry.getValue();
				if (member instanceof Member<?>) {
					// The form selection is set before the entity check. An identifier member is
					// therefore still applied to the form when skipEntityDimension keeps it out of
					// the label.
					form.setSelectedDimensionMemberMember((Dimension) dim, (Member) member);
					if (skipEntityDimension && member instanceof IdentifierMember)
						continue;
					if (builder.length() > 0)
						builder.append(", ");
					builder.append(((Dimension<?>) dim).getDimensionName());
					builder.append("=");					
					builder.append(member.toString());
				}
			}
		}
		// The label starts with the Z level's label followed by "Dimension=member" pairs. Only
		// when both are empty does the caller get "N/A".
		String sZFormName = builder.length() > 0 ? builder.toString() : notAvailable;
		return sZFormName;
	}

	public static boolean isExcludedZCombinationTableLayout(int iZLevels, ValidCombinationsFilter layTfilter, XBRLTableLayout xLayout,
			int index, XBRLRoleType role, int iRoleNumber, String axisString) {
		// Uses the same index-to-level rule as setZCombinationTableLayout. A level with no header
		// cell is never excluded.
		int zLevel = (index % iZLevels) + 1;
		CellHeader xZLhd = xLayout.getZLevelCell(zLevel);
		if (xZLhd != null)
			return layTfilter.isExcludedDimMemberCellHeader(role, iRoleNumber, axisString, 1, xZLhd);
		return false;
	}

	/**
	 * End sheet tablelayout cleanup
	 * 
	 * @param form
	 * @param xLayout
	 * @param iRoleNumber
	 * @param modelTable
	 * @param rrParams
	 */
	public static void endSheetTableLayout(FormViewPanel form, XBRLTableLayout xLayout, 
			int iRoleNumber, DlgRequestExportMethod.TaxonomyRolesAvailableToExportModel modelTable,
			RoleRepresentationParameters rrParams) {
		// Layout cleanup runs only for table-layout roles: the structural table layout is reset,
		// column 3 of this role's row is cleared and the parameters are emptied. The form's role
		// is cleared in every case.
		if (xLayout != null) {
			xLayout.getStructuralTable().resetLayout();
			modelTable.setValueAt(null, iRoleNumber, 3);
			rrParams.clear();
		}
		form.showRole(null);
	}

	/**
	 * Class represent a file export set
	 */
	static class ExportFile {
		/**
		 * Full target path, already carrying the format's extension.
		 */
		public String filename;
		/**
		 * URI the name was derived from: the instance's own, or the generated one when the
		 * instance had none.
		 */
		URI instanceUri;
		public ExportFile(String filename, URI uri) {
			this.filename = filename;
			this.instanceUri = uri;
		}
	}

}
