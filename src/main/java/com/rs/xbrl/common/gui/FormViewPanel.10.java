/*
 * Computes what each cell of a form-style XBRL table shows and whether it can be edited.
 * FormTableDataModel.getValueAtPriv works out a cell's members in order: z axis first, then
 * open-row keys or the row and column headers. It then adds the company identifier, primary
 * concept, period and instant mode, and looks up the matching fact through the panel's instance
 * explorer. Open tables also get "Add Row..." and "Delete Row" actions in their last row and last
 * column. While computing a cell the model records its editability and instant mode per cell. A
 * time-limit exception disables cell computation until the DTS container reaches LOADED or ERROR,
 * and then a repaint is scheduled.
 */
package com.rs.xbrl.common.gui;

import com.elbeno.xbrl.dts.ColumnPeriod;
import com.elbeno.xbrl.dts.CompanyKey;
import com.elbeno.xbrl.dts.Dimension;
import com.elbeno.xbrl.dts.DimensionalInstanceExplorer;
import com.elbeno.xbrl.dts.EDimension;
import com.elbeno.xbrl.dts.FactUseItem;
import com.elbeno.xbrl.dts.HandleDateStep;
import com.elbeno.xbrl.dts.HandleInstantMode;
import com.elbeno.xbrl.dts.HasDimensionsTableHeaderItem;
import com.elbeno.xbrl.dts.IdentifierDimension;
import com.elbeno.xbrl.dts.IdentifierMember;
import com.elbeno.xbrl.dts.InstanceExplorer;
import com.elbeno.xbrl.dts.InstanceExplorerEvent;
import com.elbeno.xbrl.dts.InstanceExplorerInterface;
import com.elbeno.xbrl.dts.InstanceExplorerListener;
import com.elbeno.xbrl.dts.InstantModeMember;
import com.elbeno.xbrl.dts.Member;
import com.elbeno.xbrl.dts.MemberQName;
import com.elbeno.xbrl.dts.MemberVisibilityListener;
import com.elbeno.xbrl.dts.OpenTableRowKeyMember;
import com.elbeno.xbrl.dts.PMember;
import com.elbeno.xbrl.dts.PeriodDimension;
import com.elbeno.xbrl.dts.PeriodDimensionDuration;
import com.elbeno.xbrl.dts.PeriodMember;
import com.elbeno.xbrl.dts.RowKey;
import com.elbeno.xbrl.dts.VirtualDimension;
import com.elbeno.xbrl.dts.XMLFragmentMember;
import com.elbeno.xbrl.om.DTSContainer;
import com.elbeno.xbrl.om.XMLFragment;
import com.elbeno.xbrl.om.instance.XBRLFactItem;
import com.elbeno.xbrl.om.instance.XBRLFactsList;
import com.elbeno.xbrl.om.rstable.IRSTableTableModel;
import com.elbeno.xbrl.om.rstable.RSTableManager;
import com.elbeno.xbrl.om.table.layout.OpenAspectValueResolver;
import com.elbeno.xbrl.om.taxonomy.XBRLItem;
import com.elbeno.xbrl.om.taxonomy.XMLElementDefinition;
import com.elbeno.xbrl.om.xdt.XDTFact;
import com.elbeno.xbrl.util.TimeUtils;
import com.rs.lic.LicenseVerificationException;
import com.rs.xbrl.instance.OpenExplicitDimensionEditor;
import com.rs.xbrl.instance.OpenTypedDimensionEditor;
import com.rs.xbrl.instance.XBRLConceptCellRenderer;
import com.rs.xbrl.instance.XBRLFactUse;
import java.awt.event.ActionEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Calendar;
import java.util.Collection;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableModel;
import javax.xml.namespace.QName;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class FormViewPanel extends CommonDimViewPanel implements SupportsXBRLReportEdition, HasDimensionsTableHeaderItem,
		InstanceExplorerListener, HasInstanceDocumentPane, HasDimensionsPaneDataProvider, HandleInstantMode, TablePanel,
		OpenAspectValueResolver, HasCellFocusEvents, MemberVisibilityListener {
	private static final Logger log = LogManager.getLogger(FormViewPanel.class);
	/**
	 * Unqualified QName constants with no namespace, unlike title below.
	 */
	public static final QName dimension = new QName("dimension");
	public static final QName key = new QName("key");
	public static final QName name = new QName("name");

	/**
	 * Namespaced QName with the xr prefix.
	 */
	public static final QName title = new QName("http://www.xbrl4.org/2011/rendering", "title", "xr");
	public static final QName offset = new QName("offset");

	/**
	 * Supplies the XDT processor used when reading dimension values of existing facts, and is
	 * passed to DimensionsPreValidator when a new cell is checked.
	 */
	private transient DimensionsPaneDataProvider dp;
	/**
	 * Resolves facts from a list of members in getValueAtPriv and is cast to
	 * DimensionalInstanceExplorer wherever an EDimension or the new-row dialog needs it.
	 */
	private transient InstanceExplorerInterface ie = null;
	private transient Table tb = null;
	/**
	 * Created lazily by the first concept cell that needs a period, then shared by every
	 * PeriodMember built afterwards.
	 */
	private PeriodDimension pd = null;

	/**
	 * Provides the open columns of an open table and the facts already stored for each open row
	 * key.
	 */
	private transient OpenTableInstanceExplorer openTableKeyExplorer = null;

	/**
	 * Table model whose cell values are computed on request from the parent panel's headers and
	 * instance data, rather than stored in the DefaultTableModel rows.
	 */
	static class FormTableDataModel extends DefaultTableModel
			implements TableFocusPolicy.FocusableTableModel, LockableCellTable.ILockableCellModel, IRSTableTableModel {

		private FormViewPanel parent;
		private transient Table tb;
		private transient RSTableManager tbManager;
		/**
		 * When false, getValueAtPriv returns null for every cell. It is cleared after a time-limit
		 * exception and set again by the scheduled repaint, so only one retry is pending at a
		 * time.
		 */
		private boolean bAddRefireLater = true;

		/**
		 * Per-cell editability, written as a side effect of computing the cell value.
		 */
		private transient HashMap<RowAndCol, Boolean> isEditable = new HashMap<RowAndCol, Boolean>();

		/**
		 * Instant mode (ANY, BOP or EOP) chosen for each concept cell, recorded before the fact
		 * lookup.
		 */
		private transient HashMap<RowAndCol, HandleDateStep.InstantMode> theInstantMode = new HashMap<RowAndCol, HandleDateStep.InstantMode>();

		/**
		 * The one cell for which XBRLFactUse gets false in its lock argument; when null, every
		 * cell gets true.
		 */
		private RowAndCol lockedUnlocked = null;

		/**
		 * Returns null for empty cells, an Action for open-table row controls, an editor for open
		 * dimension columns, or an XBRLFactUse for concept cells. The checks run in order, and the
		 * first that fails ends the method with null.
		 */
		private Object getValueAtPriv(int row, int column, XBRLItem xbrlItem) {
			if (tb == null)
				return null;
			if (!bAddRefireLater)
				return null;
			try {
				// Table-layout tables are handled entirely by getValueAtPrivTableLayout, so none
				// of the logic below applies to them.
				if (tb.isTableLayout()) {
					return getValueAtPrivTableLayout(row, column, xbrlItem);
				} else if (tb.isOpen()) {
					// In an open table the last row holds only the add-row control: column 0 gets
					// the action and other columns stay empty.
					if (row == getRowCount() - 1) {
						if (column == 0)
							return new AbstractAction("Add Row...") {
								private static final long serialVersionUID = 3537495852703420260L;

								@Override
								public void actionPerformed(ActionEvent e) {
									if (tb.isOpen()) {
										DlgFormNewRowKey key = parent.getDlgFormNewRowKey();
										key.setTable(parent.openTableKeyExplorer, (DimensionalInstanceExplorer) parent.ie);
										key.setVisible(true);
										// The model reloads the table only when the dialog closes
										// with status 0, so a cancelled dialog leaves the rows as
										// they are.
										if (key.getStatus() == 0) {
											setTable(tb);
										}
									}
								}

								@Override
								public String toString() {
									return getValue(Action.NAME).toString();
								}
							};
						else
							return null;
					} else if (column == this.getColumnCount() - 1) {
						// Every other open-table row carries a delete action in its last column.
						return new AbstractAction("Delete Row") {
							private static final long serialVersionUID = 5560243098132416966L;

							@Override
							public void actionPerformed(ActionEvent e) {
								if (tb == null || !tb.isOpen())
									return;
								Collection<Member<?>> colPrs = parent.getRowsHeader().getMembersAt(row);
								// Deletion needs the row header to hold exactly one member, an
								// OpenTableRowKeyMember. Every fact of that row is removed from
								// its parent list, and an event is sent only for facts that were
								// actually removed.
								if (colPrs.size() == 1) {
									Member<?> oldRow = colPrs.iterator().next();
									if (oldRow instanceof OpenTableRowKeyMember) {
										OpenTableRowKeyMember vRow = (OpenTableRowKeyMember) oldRow;
										for (XBRLFactItem f : parent.openTableKeyExplorer.getRowFactValues(vRow)) {
											XBRLFactsList parentNode = f.getParentXBRLFactsList();
											if (parentNode != null && parentNode.remove(f)) {
												if (tb == null || !tb.isTableLayout())
													InstanceExplorer.sendEvent(new InstanceExplorerEvent(parent.ie,
															201, f, null, parentNode));
											}
										}
										setTable(tb);
									}
								}
							}

							@Override
							public String toString() {
								return getValue(Action.NAME).toString();
							}
						};
					}
				}
				// The cell is marked non-editable before any later early return, so a value left
				// over from an earlier computation cannot survive.
				RowAndCol raC = new RowAndCol(row, column);
				isEditable.put(raC, false);
				if (parent == null)
					return null;

				List<Member<?>> leafNodes = new LinkedList<>();
				QName primaryConcept = null;

				// Every z-axis title is explored, and each result replaces the last one, even when
				// it is null.
				for (LineTitle t : tb.vZAxis) {
					primaryConcept = explorePrimaryItemOnLineTitle(t);
				}

				// Seeds the member list with one z-axis member per dimension, so header members
				// merged later can override or remove them.
				addLeafNodesResolvePriorities(leafNodes, collectToLeafNodesDistinctDimensionsAndValuePairs(tb.getZAxis()),
						null);

				// An open-table cell needs a single OpenTableRowKeyMember as its row header;
				// anything else gives an empty cell.
				if (tb.isOpen()) {
					Collection<Member<?>> colPrs = parent.getRowsHeader().getMembersAt(row);
					if (colPrs.size() != 1)
						return null;
					Member<?> oldRow = colPrs.iterator().next();
					if (!(oldRow instanceof OpenTableRowKeyMember))
						return null;
					OpenTableRowKeyMember vRow = (OpenTableRowKeyMember) oldRow;
					Map<Dimension<?>, Object> newRow = new HashMap<>();
					// For each open column the dimension value is searched for in order: first in
					// the row's existing facts, then in the row key's hash table, then in its
					// extra dimensions. The first non-null value wins.
					for (LineTitle t : parent.openTableKeyExplorer.getOpenColumns()) {
						DimensionAndValueListWithKey compo = t.getvDimAndValuesWithKeys();
						List<XBRLFactItem> existingCell = parent.openTableKeyExplorer.getRowFactValues(vRow);
						Object table = null;
						for (XBRLFactItem f : existingCell) {
							// The first fact that has a value for the dimension ends the search. A
							// fact whose XDT view throws a license exception is skipped rather
							// than failing the cell.
							try {
								XDTFact xdtFact = new XDTFact(f, parent.dp.getXDTProc(), false);
								table = xdtFact.getDimensionValue(compo.getDimension());
								if (table != null) {
									switch (compo.getdType()) {
									case TYPED:
										// Typed dimension values are reduced to the first element
										// of the XML fragment, which is what the typed branch
										// below expects.
										table = ((XMLFragment) table).getNthElement(0);
										break;
									default:
										break;
									}
									break;
								}
							} catch (LicenseVerificationException e) {
								continue;
							}
						}

						if (table == null) {
							table = vRow.getHashTable().get(compo.getDimension());
						}

						if (table == null) {
							table = vRow.getExtraDimensions().get(compo.getDimension());
						}
						// Each open dimension yields both an editor for the cell and a member for
						// the fact lookup. When no value is found, both carry a null member, so
						// the row is still matched on its other dimensions.
						switch (compo.getdType()) {
						case EXPLICIT:
							if (table instanceof QName) {
								QName vMember = (QName) table;
								newRow.put(compo.getDimension(),
										new OpenExplicitDimensionEditor(compo.getDimension(), compo.getValues(), vMember));
								leafNodes.add(new MemberQName(vMember,
										new EDimension((DimensionalInstanceExplorer) parent.ie, compo.getDimension())));
							} else {
								newRow.put(compo.getDimension(),
										new OpenExplicitDimensionEditor(compo.getDimension(), compo.getValues(), null));
								leafNodes.add(new MemberQName((QName) null,
										new EDimension((DimensionalInstanceExplorer) parent.ie, compo.getDimension())));
							}
							break;
						case TYPED:
							XMLFragmentMember vMember;
							if (table instanceof XMLFragment) {
								XMLFragment vXMLElement = (XMLFragment) table;
								vMember = new XMLFragmentMember(vXMLElement,
										new EDimension((DimensionalInstanceExplorer) parent.ie, compo.getDimension()), null);
							} else
								vMember = new XMLFragmentMember((XMLFragment) null,
										new EDimension((DimensionalInstanceExplorer) parent.ie, compo.getDimension()), null);

							newRow.put(compo.getDimension(), new OpenTypedDimensionEditor(vMember));
							leafNodes.add(vMember);
							break;
						default:
							break;
						}
					}
					// A column that is itself an open column returns its dimension editor straight
					// away and is the only editable cell of this kind. Title or abstract columns
					// with no subtitles are empty, and any other title can supply the primary
					// concept.
					for (Member<?> b : parent.getColumnsHeader().getMembersAt(column)) {
						if (b instanceof LineTitleMember) {
							LineTitle t = ((LineTitleMember) b).getMember();
							if (t.isOpen()) {
								isEditable.put(raC, true);
								return newRow.get(t.getvDimAndValuesWithKeys().getDimension());
							} else if (t.isTitle() && t.getSubTitles().isEmpty()) {
								return null;
							} else if (t.getAbstract() && t.getSubTitles().isEmpty()) {
								return null;
							} else {
								QName tempConcept = explorePrimaryItemOnLineTitle(t);
								if (tempConcept != null)
									primaryConcept = tempConcept;
							}
						}
					}
					addLeafNodesResolvePriorities(leafNodes, parent.getColumnsHeader().getMembersAt(column), null);
				} else {
					// In a closed table the cell is empty when the column's last title is a title
					// or abstract. It is also empty when every line title found in the column is
					// abstract; a column with no line title at all does not count as abstract.
					boolean bIsAbstract = true;
					boolean bIsLineTitleFound = false;

					for (Member<?> b : parent.getColumnsHeader().getMembersAt(column)) {
						if (b instanceof LineTitleMember) {
							bIsLineTitleFound = true;
							LineTitle t = ((LineTitleMember) b).getMember();
							if (t.isTitle() && t.isLast()) {
								return null;
							} else if (t.getAbstract() && t.isLast()) {
								return null;
							} else {
								if (!t.getAbstract())
									bIsAbstract = false;
								QName tempConcept = explorePrimaryItemOnLineTitle(t);
								if (tempConcept != null)
									primaryConcept = tempConcept;
							}
						}
					}
					if (bIsLineTitleFound && bIsAbstract)
						return null;
					addLeafNodesResolvePriorities(leafNodes, parent.getColumnsHeader().getMembersAt(column), null);
					// Only the last line title of the row header decides whether the row is a
					// title or abstract row. Every row title can still set the primary concept,
					// and because the row is read after the column, it overrides the column's
					// concept.
					LineTitleMember lastOne = null;
					for (Member<?> b : parent.getRowsHeader().getMembersAt(row)) {
						if (b instanceof LineTitleMember) {
							lastOne = (LineTitleMember) b;
							QName tempConcept = explorePrimaryItemOnLineTitle(lastOne.getMember());
							if (tempConcept != null)
								primaryConcept = tempConcept;
						}
					}
					if (lastOne != null) {
						LineTitle t = lastOne.getMember();
						if (t.isTitle() && t.isLast()) {
							return null;
						}
						if (t.getAbstract()) {
							return null;
						}
					}
					addLeafNodesResolvePriorities(leafNodes, parent.getRowsHeader().getMembersAt(row), null);

				}
				// A cell without a primary concept, for example a header-only row, shows nothing.
				if (primaryConcept == null)
					return null;

				// The cell is hidden when some hidden cell's row and column both match LineTitle
				// values among the collected members.
				for (FormCell g : tb.hiddenCells) {
					boolean bR = false, bC = false;
					for (Member<?> m : leafNodes) {
						if (m.getMember() instanceof LineTitle) {
							if (!bR && g.getRow().equals(m.getMember()))
								bR = true;
							if (!bC && g.getColumn().equals(m.getMember()))
								bC = true;

							if (bR && bC)
								return null;
						}
					}
				}

				// Without a selected company there is no entity to bind a fact to, so the cell
				// stays empty.
				CompanyKey company = parent.getSelectedCompany();
				if (company == null)
					return null;
				leafNodes.add(new IdentifierMember(company, new IdentifierDimension()));

				final DTSContainer dts = parent.getDimensionsPaneDataProvider().getDTS();
				// With no DTS the model is cleared and the cell is left empty.
				if (dts == null) {
					clear();
					return null;
				}
				XMLElementDefinition itemAtMainConcept = dts.getConcept(primaryConcept);
				// Missing or dead concepts give no cell. Otherwise the concept becomes the primary
				// member of the lookup.
				if (itemAtMainConcept != null && !itemAtMainConcept.isDead()) {
					leafNodes.add(new PMember(itemAtMainConcept, new LineTitleDimension(LineTitleDimension.primary)));
					LineTitle timeRef = null;
					// The time reference is taken from the z axis, then the column, then the row,
					// and each later hit replaces the earlier one. The result is that row beats
					// column and column beats z axis.
					for (Member<?> m : tb.getZAxis()) {
						if (m instanceof LineTitleMember) {
							LineTitle l = findTimeReferenceWithHighestPriority(((LineTitleMember) m).getMember());
							if (l != null)
								timeRef = l;
						}
					}
					for (Member<?> m : parent.getColumnsHeader().getMembersAt(column)) {
						if (m instanceof LineTitleMember) {
							LineTitle l = findTimeReferenceWithHighestPriority(((LineTitleMember) m).getMember());
							if (l != null)
								timeRef = l;
						}
					}
					for (Member<?> m : parent.getRowsHeader().getMembersAt(row)) {
						if (m instanceof LineTitleMember) {
							LineTitle l = findTimeReferenceWithHighestPriority(((LineTitleMember) m).getMember());
							if (l != null)
								timeRef = l;
						}
					}
					if (parent.pd == null)
						parent.pd = new PeriodDimensionDuration(parent.getInstancePaneDataProvider());
					PeriodMember pm;
					int pType = 0;
					HandleDateStep.InstantMode im = HandleDateStep.InstantMode.ANY;

					// START gives period type 1 and BOP, END gives type 2 and EOP; any other
					// instant leaves type 0, ANY and no period member. With no time reference the
					// default is EOP with no offset. For example, an END reference with offset 3
					// adds a period shifted 3 days later.
					if (timeRef != null) {
						Integer offSet = timeRef.getOffset();
						if (offSet == null)
							offSet = 0;
						switch (timeRef.getInstant()) {
						case START:
							pType = 1;
							im = HandleDateStep.InstantMode.BOP;
							pm = getPeriodMember(offSet + 0);
							leafNodes.add(pm);
							break;
						case END:
							pType = 2;
							im = HandleDateStep.InstantMode.EOP;
							pm = getPeriodMember(offSet + 0);
							leafNodes.add(pm);
							break;
						default:
							break;
						}
					} else {
						pType = 2;
						im = HandleDateStep.InstantMode.EOP;
						pm = getPeriodMember(0);
						leafNodes.add(pm);
					}

					theInstantMode.put(raC, im);
					InstantModeMember imm;
					Dimension<String> dmm = new VirtualDimension(Dimension.instantModeDimension, "Instant Mode");
					leafNodes.add(imm = new InstantModeMember(im, dmm));

					// A null result means no fact yet exists for this combination of members.
					XBRLFactItem existingCell = parent.ie.findFact(leafNodes);

					leafNodes.add(imm);

					// Only XBRLItem concepts produce a fact cell. A cell with no existing fact is
					// first checked for a valid dimension combination; if the check fails, the
					// cell shows the validation log, which is also logged at trace level.
					if (itemAtMainConcept instanceof XBRLItem) {
						RowKey rowKey = existingCell == null ? null : new RowKey(existingCell.getContext());
						if (existingCell == null) {
							DimensionsPreValidator validator = new DimensionsPreValidator(parent.dp);
							if (!validator.isValidCombination(itemAtMainConcept.getQName(), leafNodes)) {
								if (log.isTraceEnabled()) {
									log.trace("FormView: Row=" + row + " Col=" + column + " DimInvalid:"
											+ validator.getValidationLog());
								}
								return new XBRLFactUse("Invalid dimension:\n" + validator.getValidationLog());
							}
						}
						InstancePaneDataProvider db = parent.getInstancePaneDataProvider();
						// A new fact would be placed under the instance root node, while an
						// existing one stays in its own parent list.
						XBRLFactsList cachedInstanceRootNode = existingCell != null
								? existingCell.getParentXBRLFactsList()
								: db.getXBRLInstance().getInstanceRootNode();
						FactUseItem chosenFactUse = new FactUseItem(cachedInstanceRootNode,
								(XBRLItem) itemAtMainConcept, pType, 0, false, rowKey);

						// The cell is editable unless the application's auto-sum is on and the
						// item is auto-calculable.
						isEditable.put(raC,
								!AutoSumAction.checkAppAutoSum() || !XBRLConceptCellRenderer.isAutoCalculableItem((XBRLItem) itemAtMainConcept));

						// The third argument is true when the value is auto-calculated or when the
						// RS table manager marks this cell as a value target. Its row and column
						// are converted from UI indexes to table indexes at the current z level.
						return new XBRLFactUse(existingCell, row, column,
								(AutoSumAction.checkAppAutoSum()
										&& XBRLConceptCellRenderer.isAutoCalculableItem((XBRLItem) itemAtMainConcept))
										|| (tbManager != null && tbManager.isValueTarget(
												parent.getRowsHeader().transformUIRowToTblRow(row),
												parent.getColumnsHeader().transformUIColumnToTblColumn(column), parent.getZLevelValue())),
								(lockedUnlocked == null
										|| !lockedUnlocked.equals(new RowAndCol(row, column))),
								chosenFactUse, parent.getInstanceDocumentPane(), parent.dp,
								db.getColorProvider(), null, company, parent.ie, parent.getInstanceDocumentPane().getDateStep(),
								cachedInstanceRootNode, leafNodes);
					} else
						return null;
				}
			} catch (TimeLimitExceededException e) {
				// retry the repaint once the DTS has finished loading
				if (bAddRefireLater) {
					// When there is no DTS container, the flag stays true and no retry is
					// scheduled.
					DTSContainer dts = parent.getDTSContainer();
					if (dts == null)
						return null;
					// Clearing the flag makes every later cell return null until the runnable
					// restores it and repaints the whole table.
					bAddRefireLater = false;

					final Runnable r = new Runnable() {
						public void run() {
							bAddRefireLater = true;
							parent.getJTableData().repaint();
						}
					};

					DTSContainer.Status status = dts.getStatus();
					// If loading has already ended, in success or error, the repaint is queued at
					// once. Otherwise a one-shot status listener queues it and removes itself.
					if (status == DTSContainer.Status.LOADED || status == DTSContainer.Status.ERROR) {
						SwingUtilities.invokeLater(r);
					} else {
						dts.addPropertyChangeListener("STATUS_CHANGED", new PropertyChangeListener() {

							@Override
							public void propertyChange(PropertyChangeEvent evt) {
								DTSContainer.Status status = dts.getStatus();
								if (status == DTSContainer.Status.LOADED || status == DTSContainer.Status.ERROR) {
									dts.removePropertyChangeListener("STATUS_CHANGED", this);
									SwingUtilities.invokeLater(r);
								}
							}
						});
					}
				}
			}

			return null;
		}

		/**
		 * Builds a map keyed by dimension, so the collected z-axis members hold at most one member
		 * per dimension.
		 */
		private Collection<? extends Member<?>> collectToLeafNodesDistinctDimensionsAndValuePairs(
				Collection<? extends Member<?>> zAxis) {
			Map<Dimension<?>, Member<?>> leafNodes = new HashMap<>();
			for (Member<?> z : zAxis) {
				parent.recursiveCollect(z, leafNodes);
			}
			return leafNodes.values();
		}

		/**
		 * Builds a period from the panel's start and end dates, both moved by offsetDays. For
		 * example, an offset of -1 moves both dates back one day. The step that best fits the two
		 * dates is chosen, and the period keeps the start date together with that step.
		 */
		private PeriodMember getPeriodMember(int offsetDays) {
			GregorianCalendar startDate = TimeUtils.normalizeTimeZone(new GregorianCalendar());
			startDate.setTimeInMillis(0);
			startDate.setTime(parent.getDStart().getDate());
			startDate.add(Calendar.DATE, offsetDays);
			GregorianCalendar endDate = TimeUtils.normalizeTimeZone(new GregorianCalendar());
			endDate.setTimeInMillis(0);
			endDate.setTime(parent.getDEnd().getDate());
			endDate.add(Calendar.DATE, offsetDays);
			ColumnPeriod cp = new ColumnPeriod(parent.getInstancePaneDataProvider(), startDate,
					ColumnPeriod.getBestFitDateStepOfTwoDates(startDate, endDate));
			PeriodMember pm = new PeriodMember(cp, parent.pd);
			return pm;
		}

		/**
		 * Depth-first search that prefers the first descendant with a time reference over the
		 * title itself. For a title A with subtitle B, where both have a time reference, B is
		 * returned.
		 */
		private LineTitle findTimeReferenceWithHighestPriority(LineTitle lineTitle) {
			for (LineTitle sub : lineTitle.getSubTitles()) {
				LineTitle res = findTimeReferenceWithHighestPriority(sub);
				if (res != null)
					return res;
			}
			if (!lineTitle.hasTimeReference())
				return null;
			return lineTitle;
		}

		/**
		 * Merges members into leafNodes keyed by dimension, so later members replace earlier ones
		 * on the same dimension. A line title adds its dimension-value pairs instead of itself,
		 * and a pair with a null value removes that dimension, for example undoing a z-axis
		 * member. When passBy is supplied, only that map changes; when it is null, leafNodes is
		 * rebuilt from the map, in the map's own order.
		 */
		private void addLeafNodesResolvePriorities(List<Member<?>> leafNodes, Collection<? extends Member<?>> mList,
				Map<Dimension<?>, Member<?>> passBy) {
			boolean isOriginal = false;
			if (passBy == null) {
				passBy = new HashMap<Dimension<?>, Member<?>>();
				for (Member<?> me : leafNodes) {
					passBy.put(me.getDimension(), me);
				}
				isOriginal = true;
			}

			for (Member<?> me : mList) {
				if (me instanceof LineTitleMember) {
					for (DimensionAndValuePair dp : ((LineTitleMember) me).getMember().getvDimsAndValues()) {
						Dimension<?> d = new EDimension((DimensionalInstanceExplorer) parent.ie, dp.getDimension());
						if (dp.getValue() != null)
							passBy.put(d, new MemberQName(dp.getValue(), d));
						else
							passBy.remove(d);
					}
				} else
					passBy.put(me.getDimension(), me);
			}
			if (isOriginal) {
				leafNodes.clear();
				leafNodes.addAll(passBy.values());
			}
		}
	}

}
