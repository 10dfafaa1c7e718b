package com.rs.xbrl.common.gui;
import com.elbeno.xbrl.dts.HandleDateStep;
import com.elbeno.xbrl.dts.HandleInstantMode;
import com.elbeno.xbrl.dts.HasDimensionsTableHeaderItem;
import com.elbeno.xbrl.dts.InstanceExplorerListener;
import com.elbeno.xbrl.dts.LabelsProviderInstance;
import com.elbeno.xbrl.dts.MemberVisibilityEvent;
import com.elbeno.xbrl.dts.MemberVisibilityListener;
import com.elbeno.xbrl.gui.interfaces.HasDateOptions;
import com.elbeno.xbrl.gui.interfaces.HasErrorsHandler;
import com.elbeno.xbrl.gui.interfaces.HasFrame;
import com.elbeno.xbrl.gui.interfaces.HasXBRLValidation;
import com.elbeno.xbrl.om.DTSContainer;
import com.elbeno.xbrl.om.XBRLValidationReport;
import com.elbeno.xbrl.om.instance.XBRLContext;
import com.elbeno.xbrl.om.instance.XBRLFact;
import com.elbeno.xbrl.om.instance.XBRLFactsList;
import com.elbeno.xbrl.om.instance.XBRLUnit;
import com.elbeno.xbrl.om.rstable.IRSTableTableModel;
import com.elbeno.xbrl.om.rstable.RSTableManager;
import com.elbeno.xbrl.om.table.layout.OpenAspectValueResolver;
import com.elbeno.xbrl.om.table.layout.XBRLTableLayout;
import com.elbeno.xbrl.om.taxonomy.XBRLItem;
import com.elbeno.xbrl.om.taxonomy.XBRLRoleType;
import com.elbeno.xbrl.om.taxonomy.XMLElementDefinition;
import com.elbeno.xbrl.util.TextTools;
import com.rs.xbrl.instance.JButtonCellEditor;
import com.rs.xbrl.instance.OpenExplicitDimensionEditor;
import com.rs.xbrl.instance.OpenTypedDimensionEditor;
import com.rs.xbrl.instance.XBRLFactUse;
import java.awt.Color;
import java.awt.Component;
import java.awt.Rectangle;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.DefaultCellEditor;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListCellRenderer;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellEditor;
import javax.xml.namespace.QName;

public class FormViewPanel extends CommonDimViewPanel 
	implements SupportsXBRLReportEdition, HasDimensionsTableHeaderItem, InstanceExplorerListener,
    HasInstanceDocumentPane, HasDimensionsPaneDataProvider,
	HandleInstantMode, TablePanel, OpenAspectValueResolver, HasCellFocusEvents, MemberVisibilityListener
{
	public static final QName name = new QName("name");
	
	//Transient state objects
    private transient Table tb = null;     
    
	/**
	 * The last selected role
	 */
	private XBRLRoleType lastSelectedRole = null;
	
	/**
	 * This scans column by column, then row by row. Only cells whose value is an XBRLFactUse with
	 * a non-null new context count. The first exact context and unit match wins. Otherwise the
	 * first counted cell holding the item is returned, or null if there is none.
	 */
	@Override
	public RowAndCol findRowColumn(XBRLFactsList list, XBRLItem item, XBRLContext context, XBRLUnit unit)
	{
		// First cell holding the item with a context; returned if no exact context/unit match is found
		RowAndCol fallback = null;
		JTable editableTableComponent = getEditableTableComponent();
		if (editableTableComponent != null)
		{
			FormTableDataModel model = (FormTableDataModel) editableTableComponent.getModel();
			int columnCount = editableTableComponent.getColumnCount();
			int rowCount = editableTableComponent.getRowCount();
			for (int colIdx = 0; colIdx < columnCount; colIdx++)
			{
				for (int rowIdx = 0; rowIdx < rowCount; rowIdx++)
				{
					// The UI indices are converted to table coordinates inside getPrimaryItem.
					XBRLItem cellItem = model.getPrimaryItem(model.getTable().getTableLayout(), rowIdx, colIdx);
					if (cellItem != null && cellItem.getQName().equals(item.getQName()))
					{
						Object value = model.getValueAtPriv(rowIdx, colIdx, cellItem);
						if (value instanceof XBRLFactUse)
						{
							XBRLFactUse use = (XBRLFactUse) value;
							XBRLContext newContext = use.getNewContext();
							if (newContext != null)
							{
								// This is a null-safe comparison, so a null unit matches only a
								// null unit.
								if (TextTools.equalsNullSafe(newContext, context)
										&& TextTools.equalsNullSafe(use.getUnit(), unit))
								{
									return new RowAndCol(rowIdx, colIdx);
								}
								if (fallback == null)
								{
									fallback = new RowAndCol(rowIdx, colIdx);
								}
							}
						}
					}
				}
			}
		}
		return fallback;
	}
	
	@Override
	public void editCellAt(RowAndCol rowAndCol, boolean flag)
	{
		getJTableData().editCellAt(rowAndCol.getRow(), rowAndCol.getCol());
		Rectangle cellRect = getJTableData().getCellRect(rowAndCol.getRow(), rowAndCol.getCol(), false);
		getJTableData().scrollRectToVisible(cellRect);
	}
	
	public void visibilityEvent(MemberVisibilityEvent event)
	{
		// Events are dropped until a role has been selected. Visibility is stored per role URI,
		// and any state other than VISIBLE is stored as hidden.
		if (lastSelectedRole != null)
		{
			ViewPanelDatabase.getInstance()
					.setDimensionMemberVisibilityInRole(lastSelectedRole.getRoleAndArcroleURI(), event.getMember(),
					event.getState() == MemberVisibilityEvent.VisibilityState.VISIBLE);
		}
	}
	
	//GUI Specific-Objects
	public class FormsConceptCellEditorResolver
		extends ConceptCellEditorResolver
	{
		private WithDimensionTableCellEditor explicitOpenDimensionEditor;
		private TableCellEditor comboBoxEditor;
		private JComboBox<QName> comboBox;
		private JButtonCellEditor buttonCellEditor;
		private TypedDimensionCellEditor typedDimensionCellEditor;
		
		// the type of the current 'lastEditorCache' member variable
		private boolean editorCacheLocal = false;
		// the last editor created by getCellEditor (might be used by 'getCellEditor()' without parameters)
		private TableCellEditor lastEditorCache = null;
		
				/*
				 *' keepLastEditorCacheUpdatedListener' -> make sure the local cached editor
				 * is set to null when no variant of the editor is used
				 */
		private CellEditorListener keepLastEditorCacheUpdatedListener = new CellEditorListener()
		{

			@Override
			public void editingStopped(ChangeEvent e)
			{
				//'Nulling' lastEditorCache since stopped editing
				lastEditorCache = null;
			}
			
			@Override
			public void editingCanceled(ChangeEvent e)
			{
				//'Nulling' lastEditorCache since cancelled editing
				lastEditorCache = null; 
			}
			
		};
		
		public FormsConceptCellEditorResolver( JTable table,
		        	HasXBRLValidation xbrlValidation,
		        	HasErrorsHandler errorsHandler,
		        	HasInstanceDocumentPane hasInstanceDocumentPane,
		        	HasDimensionsPaneDataProvider hasDimensionsPaneDataProvider,
		        	HasFrame owner,
		        	HasDateOptions dateOptions)
		{
			super(table, xbrlValidation, errorsHandler, hasInstanceDocumentPane, 
					hasDimensionsPaneDataProvider, owner, dateOptions);
			
			// getJComboBox() creates the combo box here, which getCellEditor(row, col, value)
			// relies on when it uses the comboBox field directly.
			comboBoxEditor = new DefaultCellEditor(getJComboBox());
			explicitOpenDimensionEditor = new WithDimensionTableCellEditor(comboBoxEditor);
			typedDimensionCellEditor = new TypedDimensionCellEditor(owner,
					hasInstanceDocumentPane.getInstanceDocumentPane().getInstancePaneDataProvider().getTypedDimensionsController(),
					hasInstanceDocumentPane.getInstanceDocumentPane().getInstancePaneDataProvider().getEditorSource());
			buttonCellEditor = new JButtonCellEditor();
			
			/*
			 *' keepLastEditorCacheUpdatedListener' -> make sure the local cached editor
			 * is set to null when no variant of the editor is used
			 */
			comboBoxEditor.addCellEditorListener(keepLastEditorCacheUpdatedListener);
			// Only the four local editors get this listener. Editors resolved by the super are not
			// tracked here.
			explicitOpenDimensionEditor.addCellEditorListener(keepLastEditorCacheUpdatedListener);
			typedDimensionCellEditor.addCellEditorListener(keepLastEditorCacheUpdatedListener);
			buttonCellEditor.addCellEditorListener(keepLastEditorCacheUpdatedListener);
		}
		
		@Override
		public TableCellEditor getCellEditor(int row, int col, Object value)
		{
			// The member list is rebuilt on every call. With no selected member, the combo box
			// keeps its default selection of the first member added.
			if (value instanceof OpenExplicitDimensionEditor)
			{
				comboBox.removeAllItems();
				for (QName q : ((OpenExplicitDimensionEditor)value).getMembers()) 
					comboBox.addItem(q);
				if (((OpenExplicitDimensionEditor)value).getSelectedMember()!=null)
					comboBox.setSelectedItem(((OpenExplicitDimensionEditor)value).getSelectedMember());
				explicitOpenDimensionEditor.setDimension(
						((OpenExplicitDimensionEditor)value).getDimension());
				
				//Notifying the last editor was explicitOpenDimensionEditor
				lastEditorCache = explicitOpenDimensionEditor; editorCacheLocal = true;
				return explicitOpenDimensionEditor;
			}
			else if (value instanceof OpenTypedDimensionEditor)
			{
				typedDimensionCellEditor.setOpenTypedDimensionEditor(
						(OpenTypedDimensionEditor)value);
				
				//Notifying the last editor was typedDimensionCellEditor
				lastEditorCache = typedDimensionCellEditor; editorCacheLocal = true;
				return typedDimensionCellEditor;
			}
			else if (value instanceof Action)
			{
				//Notifying the last editor was buttonCellEditor
				lastEditorCache = buttonCellEditor; editorCacheLocal = true;
				return buttonCellEditor;
			}
			else
			{
				/*
				 *' editorCacheLocal' becomes 'false'
				 * And 'lastEditorCache' become the super's resolved editor
				 */
				lastEditorCache = super.getCellEditor(row, col, value);
				// Only super-resolved editors clear the local flag.
				editorCacheLocal = false; return lastEditorCache;
			}
		}
		
		/**
		 * After a local editor stops or is cancelled, lastEditorCache is null but the flag stays
		 * true. Until the next resolution this returns null.
		 */
		@Override
		public TableCellEditor getCellEditor()
		{
			/*
			 *' editorCacheLocal' indicates whether 'lastEditorCache' is local
			 * or resolved by the super.
			 * This flag used here to decide which editor to return
			 */
			if (editorCacheLocal) return lastEditorCache;
			else return super.getCellEditor();
		}
		
		@Override
		public void removeEditor()
		{
			//Just nulling 'lastEditorCache'
			lastEditorCache = null;
			super.removeEditor();
		}
		
		private JComboBox<QName> getJComboBox()
		{
			if (comboBox==null)
			{
				comboBox = new JComboBox<QName>();
				comboBox.setRenderer(new ListCellRenderer<QName>()
				{
					// One label is reused for every rendered entry.
					private JLabel component = new JLabel();
					
					@Override
					public Component getListCellRendererComponent(
							JList<? extends QName> list, QName item, int index, boolean isSelected, boolean cellHasFocus)
					{
						// This is shown only for a null item, since every non-null item is a
						// QName.
						String labelText = "Unknown value";
						
						//Resolving the text to display by instance type
						if (item instanceof QName)
						{
							//The concept
							XMLElementDefinition concept = FormViewPanel.this.getInstanceDocumentPane().
									getInstancePaneDataProvider().getDTS().getConcept((QName)item);

							//The label
							labelText = LabelsProviderInstance.getLabelsProvider().getLabel(concept);
						}
						else if (item != null) labelText = item.toString();
						
						//Setting the text to display to this 'component' and returning it
						component.setText(labelText);
						return component;
					}
				});
				((JTextField)comboBox.getEditor().getEditorComponent()).
						setBorder(BorderFactory.createMatteBorder(0, 0, 1, 0, Color.black));
			}
			return comboBox;
		}
	}
	
	/**
	 * The concrete table data model
	 */
	static class FormTableDataModel
		extends DefaultTableModel 
		implements TableFocusPolicy.FocusableTableModel, LockableCellTable.ILockableCellModel, IRSTableTableModel 
	{
	    private FormViewPanel parent;
	    FormTableDataModel(FormViewPanel parent)
	    {
	    	this.parent = parent;
	    }
	    
	    //Our business objects
	    private transient Table tb;
	    private transient RSTableManager tbManager;
	    
		private int lastSetRow = -1;
		private int lastSetCol = -1;
		
		private boolean bAddRefireLater = true;

		private transient HashMap<RowAndCol, Boolean> isEditable = new HashMap<RowAndCol, Boolean>();
		private transient HashMap<RowAndCol, HandleDateStep.InstantMode> theInstantMode = new HashMap<RowAndCol, HandleDateStep.InstantMode>();
		private transient HashMap<RowAndCol, String> isDimensionallyValid = new HashMap<RowAndCol, String>();
		
		// we populate the cacheCellValues in a very opportunistic way... whenever one of the cells is
		// requested to render, we make a concurrent thread to grab the value and store.
		private transient Map<RowAndCol, Object> cacheCellValues = new ConcurrentHashMap<>();
		
		// these locks are used to make sure we dont go looping over the same queries over and over again!
		private transient Map<RowAndCol, RowAndCol> computingKeys = new ConcurrentHashMap<>();
		
	    private static final long serialVersionUID = 11234124124L;

		private transient DataGrabber dataGrabber = null;
		
		private RowAndCol lockedUnlocked = null;
		
	    /**
	     * @param row The UI row that lost the focus
	     * @param column The UI column that lost the focus
	     */
		void tableActionFocusLost(int row, int column)
		{
			//If auto sum is enabled
			if (AutoSumAction.checkAppAutoSum() && 
					tbManager != null)
			{
				final DTSContainer dtsContainer = parent.getInstancePaneDataProvider().getDTS();
				final XBRLValidationReport report = new XBRLValidationReport(dtsContainer);
				
	            // Row and column are converted from UI positions to table positions before the
	            // event is fired. The validation report collects the problems that the event
	            // raises.
	            tbManager.fireTableActionEvent(
	        			"focusLost",
	        			parent.getRowsHeader().transformUIRowToTblRow(row),
	        			parent.getColumnsHeader().transformUIColumnToTblColumn(column),
	        			parent.getZLevelValue(),
	        			null, report);
	            
	            //if report created as not empty and UI implements HasErrorsHandler
	            if (!report.isEmpty())
	            {
	            	final InstancePaneDataProvider instancePaneDataProvider = parent.getInstancePaneDataProvider();
		            if (instancePaneDataProvider instanceof HasErrorsHandler)
		            {
		            	//Updating here
		            	((HasErrorsHandler)instancePaneDataProvider).showErrors(report);
		            }
	            }
			}
		}
		
		/**
	     * @param row The UI row that gained the focus
	     * @param column The UI column that gained the focus
	     * @param fact The fact, if the cell is enabled
	     */
		void tableActionFocusGain(int row, int column, XBRLFact fact)
		{
			//If auto sum is enabled
			if (AutoSumAction.checkAppAutoSum() && 
					tbManager != null)
			{
	            // A focus gain passes the fact but no report, so it cannot raise errors here.
	            tbManager.fireTableActionEvent(
	        			"focusGain",
	        			parent.getRowsHeader().transformUIRowToTblRow(row),
	        			parent.getColumnsHeader().transformUIColumnToTblColumn(column),
	        			parent.getZLevelValue(),
	        			fact, null);
			}
		}
		
		@Override
		public int getRowCount()
		{
			if (tb!=null && tb.isTableLayout())
				return parent.getRowsHeader().getRowCount();
			
			// Open tables that do not use a table layout get one extra row.
			return parent == null? 0 : parent.getRowsHeader().getRowCount() + (tb == null ? 0 : tb.isOpen()?1:0);
		}

		@Override
		public int getColumnCount()
		{
			if (tb!=null && tb.isTableLayout())
				return parent.getColumnsHeader().getColumnCount();
			
			// There is one extra column for open tables, and it is the "Delete Row" column.
			// Without a table there are no columns.
			return parent == null || tb == null ? 0 : parent.getColumnsHeader().getColumnCount() + 
					(tb == null ? 0 : tb.isOpen()?1:0);
		}

		@Override
		public String getColumnName(int column)
		{
			// The last column of an open table is the delete column.
			if (tb != null && tb.isOpen() && column == getColumnCount()-1)
			{
				return "Delete Row";
			}
			else
			{
				return super.getColumnName(column);
			}
		} 
		
    	private DataGrabber getDataGrabber()
    	{
    		// The grabber is created and started on the first uncached cell request.
    		if (dataGrabber == null)
    		{
    			dataGrabber = new DataGrabber();
    			dataGrabber.grab(this);
    		}
    		
    		return dataGrabber;
    	}
    	
		@Override
		public Object getValueAt(int row, int column)
		{
			
			RowAndCol tempRc = new RowAndCol(row, column);
			{
				// OK, if we have already cached the value... we return it.
				if (cacheCellValues.containsKey(tempRc))
				{
					return cacheCellValues.get(tempRc);
				}
			}
			
			// The first thread to miss the cache puts its own key object into computingKeys and
			// posts a job. Later threads asking for the same cell get that same object back and
			// lock on it, so each cell is computed at most once at a time.
			Object value;
			// If two threads want to "compute" the same key at the same time, they share
			// the same lock object, so the second one just waits.
			synchronized (computingKeys.computeIfAbsent(tempRc, key ->
			{
				// The value is not computed here, the job is delegated to the data grabber
				Callable job = new Callable<Object>()
				{
					@Override
					public Object call() throws Exception
					{
						Object result;

						// The job holds the cell key's lock for the whole computation. A woken
						// poster, and any other thread on the same cell, blocks on that key until
						// the value is cached and the key is removed.
						synchronized (tempRc)
						{
							// Here 'this' is the Callable, the same object the posting thread
							// waits on, so this wakes it.
							synchronized (this)
							{
								// wake up the thread that posted this job
								notifyAll();
							}

							// This runs on the data grabber's thread, not the caller's.
							result = getValueAtPriv(row, column, null);
							if (result != null)
							{
								// ConcurrentHashMap rejects null values, so a null result is not
								// cached and the cell is computed again on its next request.
								cacheCellValues.put(key, result);
							}
							// This is removed while the key lock is still held, so the next cache
							// miss for this cell starts a fresh job instead of waiting on a
							// finished one.
							computingKeys.remove(key);
						}

						return result;
					}
				};

				// The job is posted while this thread holds the job's monitor. The job cannot
				// notify until wait() releases that monitor, so the wake-up cannot be lost.
				synchronized (job)
				{
					getDataGrabber().postJob(job);

					boolean getOut = false;
					while (!getOut)
					{
						getOut = true;
						try
						{
							job.wait();
						} catch (InterruptedException e)
						{
							e.printStackTrace();
						}
					}
				}
				// The key object itself is the lock shared by all threads asking for this cell
				return key;
			}))
			{
				// The lock is released once the job holds it, so the cached value is read here
				value = cacheCellValues.get(tempRc);
			}
			// This is null when the computation produced null.
			return value;
		}
		
        /**
         * Headers map UI indices to table indices, so raw JTable indices must not be passed to the
         * layout.
         */
        private XBRLItem getPrimaryItem(XBRLTableLayout table, int rowIdx, int colIdx) 
	    {
	        return table.getItemAt(parent.getRowsHeader().transformUIRowToTblRow(rowIdx), 
	        		parent.getColumnsHeader().transformUIColumnToTblColumn(colIdx));
	    }
	}
}
