package com.rs.xbrl.common.gui;

import com.elbeno.xbrl.dts.ColumnPeriod;
import com.elbeno.xbrl.dts.CompanyKey;
import com.elbeno.xbrl.dts.Dimension;
import com.elbeno.xbrl.dts.EditorSourceImpl;
import com.elbeno.xbrl.dts.HandleDateStep;
import com.elbeno.xbrl.dts.PeriodDimensionDuration;
import com.elbeno.xbrl.dts.PeriodDimensionInstant;
import com.elbeno.xbrl.dts.PeriodMember;
import com.elbeno.xbrl.om.DTSContainer;
import com.elbeno.xbrl.om.errors.XBRLDuplicateException;
import com.elbeno.xbrl.om.errors.XBRLInconsistentDTSException;
import com.elbeno.xbrl.om.instance.XBRLContext;
import com.elbeno.xbrl.om.instance.XBRLEntity;
import com.elbeno.xbrl.om.instance.XBRLInstance;
import com.elbeno.xbrl.om.instance.XBRLPeriod;
import com.elbeno.xbrl.om.table.layout.EditorSource;
import com.elbeno.xbrl.om.taxonomy.XBRLItem;
import com.elbeno.xbrl.util.TimeUtils;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.GregorianCalendar;

import javax.swing.JTable;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Panel for the period dimension. Its domain button opens DlgColumn to add a new period, as
 * contexts, to the instance document.
 */
public class DimensionPanelPeriod extends DimensionPanel {

	//-------------------------------------------------------------------------

	private static final long serialVersionUID = 4174352414771471909L;
	
  private static Logger log = LogManager.getLogger(DimensionPanelPeriod.class);
	
	//-------------------------------------------------------------------------
	
	private DlgColumn dlgColumn;
	
	//-------------------------------------------------------------------------
	
	/**
	 * Creates the period dimension panel
	 */
	public DimensionPanelPeriod(Dimension<?> dimension, JTable table, HandleDateStep dateStepper, TablePanel dimensionalViewPanel) {
		super(dimension, table, dimensionalViewPanel);
		this.dlgColumn = null;		
		initialize();
	}

	//-------------------------------------------------------------------------

	/**
	 * This method initializes this
	 */
	private void initialize() {

	}

	//-------------------------------------------------------------------------

	private XBRLItem.PeriodType getInstantDuration() {
		// The period type follows the dimension's class. Any other dimension gives
		// UNDEFINED_PERIOD_TYPE.
		Dimension<?> dim = getDimension(true);
		if (dim instanceof PeriodDimensionDuration) {
			return XBRLItem.PeriodType.DURATION;
		}
		else if (dim instanceof PeriodDimensionInstant) {
			return XBRLItem.PeriodType.INSTANT;
		}
		return XBRLItem.PeriodType.UNDEFINED_PERIOD_TYPE;
	}
	
	//-------------------------------------------------------------------------

	@Override
	protected boolean hasDomain() {
		return true;
	}

	//-------------------------------------------------------------------------

	@Override
	protected boolean isDomainVisibleInTableHeaders() {
		return true;
	}

	//-------------------------------------------------------------------------

	@Override
	protected String domainToolTip() {
		return Messages.getString("DimensionPanelPeriod.AddNewPeriods"); // $NON-NLS-1$
	}
	
	//-------------------------------------------------------------------------

	@Override
	protected MouseListener domainActionListener() {
		return new MouseAdapter() {
			public void mouseEntered(MouseEvent e) {
				if (getBtnDomain().isEnabled()) {
					getBtnDomain().setIcon(DimensionPanel.getPlusRollOverIcon());
				}
			}
			public void mouseExited(MouseEvent e) {
				getBtnDomain().setIcon(DimensionPanel.getPlusNormalIcon());
			}
			public void mouseClicked(MouseEvent e) {
				if (getBtnDomain().isEnabled()) {
					if (e.getButton() == MouseEvent.BUTTON1) {

						// The dialog is created once and reused, which is why it is reset before
						// every use.
						DlgColumn dlgColumn = getDlgColumn();
						
						// reset dialog
						dlgColumn.reset();
						
						// initialize the dialog with the current time dimension
						XBRLItem.PeriodType instantDuration = getInstantDuration();
						dlgColumn.setInstantDuration(instantDuration);

						// guess start date
						GregorianCalendar tmp = TimeUtils.normalizeTimeZone(new GregorianCalendar());
						// set(year, month, day, hour, minute, second) leaves milliseconds as they
						// are, so they are cleared here to get an exact midnight.
						tmp.set(GregorianCalendar.MILLISECOND, 0);
						// Proposes the first day of the beginning-of-year month in the previous
						// year, at midnight. The month value is used as a 0-based Calendar month,
						// so 0 means January.
						tmp.set(
								tmp.get(GregorianCalendar.YEAR) - 1, 
								getDimensionalViewPanel().getInstanceDocumentPane().getInstancePaneDataProvider().getBoyMonth(), 
								1, 
								0, 
								0, 
								0);
						
						dlgColumn.setColumn(XBRLPeriod.adjust24h(tmp, false));
						
						// show dialog (blocking)
						dlgColumn.setVisible(true);
						
						// Only status 0 goes on to change the instance. Any other status leaves it
						// as it was.
						if (dlgColumn.getStatus() == 0) {
							ColumnPeriod column = dlgColumn.getColumn();
							// execute the relevant action
							DTSContainer dtsContainer = getDimensionalViewPanel().getDTSContainer();
							PeriodMember period = new PeriodMember(column, getDimension(true));
							
							// get selected entity
							CompanyKey selectedCompany = getDimensionalViewPanel().getSelectedCompany();
							// Without a selected company, nothing is added and the entered period
							// is discarded.
							if (selectedCompany == null) {
								return;
							}
							XBRLEntity entity = new XBRLEntity(
									dtsContainer, 
									selectedCompany.getScheme(),
									selectedCompany.getIdentifier(),
									null);

							// get XBRL Instance - must not change it until we're done!
							InstancePaneDataProvider instancePaneDataProvider = getDimensionalViewPanel().getInstanceDocumentPane().getInstancePaneDataProvider();
							XBRLInstance instance = instancePaneDataProvider.getXBRLInstance();

							// add the new period to the instance
							XBRLPeriod xbrlPeriod = period.toPeriod(dtsContainer, instantDuration, HandleDateStep.InstantMode.EOP); 
							XBRLContext context = new XBRLContext(
									dtsContainer, 
									entity,
									xbrlPeriod,
									null);							
							safeAddContext(instance, context);

							// A duration dimension also gets an instant context for the same
							// period, built with the same EOP mode.
							if (instantDuration == XBRLItem.PeriodType.DURATION) {
								// if we are on duration, we shall also add the instant period to the instance
								XBRLPeriod instantPeriod = period.toPeriod(dtsContainer, XBRLItem.PeriodType.INSTANT, HandleDateStep.InstantMode.EOP); 
								XBRLContext instantContext = new XBRLContext(
										dtsContainer, 
										entity,
										instantPeriod,
										null);							
								safeAddContext(instance, instantContext);
							}
							
							// now update the report model with the changed Instance document
							getDimensionalViewPanel().getInstanceExplorer().setInstance(instance);
							
							// tell GUI and Form interface
							EditorSource editorSource = instancePaneDataProvider.getEditorSource();
							// Only an EditorSourceImpl is told about the new period, and only it
							// gets the FormUpdateRequired event. Just the main period is passed
							// on, not the extra instant one.
							if (editorSource instanceof EditorSourceImpl) {
								((EditorSourceImpl)editorSource).addPeriod(xbrlPeriod);
								firePropertyChange("FormUpdateRequired", null, period);							
							}
						}
					}
				}
			}
		};
	}

	//-------------------------------------------------------------------------

	/**
	 * Add context, even if we have duplicate id sanitizing the id...
	 * @param instance the instance document to add the context to
	 * @param context the context to be added
	 */
	private void safeAddContext(XBRLInstance instance, XBRLContext context) {
		// The loop ends when addContext succeeds, fails for a reason other than a duplicate,
		// or the id cannot be cleared. On a duplicate, the context id is cleared and the add is tried again.
		boolean added = false;
		while (!added) {
			try {
				instance.getInstanceRootNode().addContext(context);
				added = true;
			} catch (XBRLInconsistentDTSException e) {
				if (e.getCause() instanceof XBRLDuplicateException) {
					// DUPLICATE IDs - we need to sanitize the IDs
					try {
						// A failure to clear the id ends the loop with only a warning.
						context.setId(null);
					} catch (XBRLInconsistentDTSException x) {
						added = true;
						log.warn("Cannot add context to instance: " + x.getMessage());
					}
				}
				else {
					// Any other failure ends the loop with only a warning. The context is not
					// added and the caller is not told.
					added = true;
					log.warn("Cannot add context to instance: " + e.getMessage());
				}
			}
		}
	}
	
	//-------------------------------------------------------------------------

	/**
	 * @return the dlgColumn reference
	 */
	private DlgColumn getDlgColumn() {
		if (dlgColumn == null) {
			dlgColumn = new DlgColumn(getDimensionalViewPanel().getInstanceDocumentPane().getInstancePaneDataProvider().getFrameForDialogs(), getDimensionalViewPanel().getInstanceDocumentPane().getInstancePaneDataProvider());
			// The dialog steps dates by whole years.
			dlgColumn.setDateStep(GregorianCalendar.YEAR);
		}
		return dlgColumn;
	}
	
	//-------------------------------------------------------------------------

	@Override
	public void clear() {
		// Drops the cached dialog, so the next click builds a new one for the current data
		// provider.
		if (dlgColumn != null) {
			dlgColumn = null;
		}
		super.clear();
	}
	
	//-------------------------------------------------------------------------
	
}  //  @jve:decl-index=0:visual-constraint="10,10"
