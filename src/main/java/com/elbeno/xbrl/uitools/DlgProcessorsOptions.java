/*
 * Modal Swing dialog that lets the user choose which registered XBRL plug-in processors run and
 * edit each processor's options. Building the content pane asks for the tabbed pane, whose first
 * creation starts a SwingWorker. The worker instantiates every registered processor factory off
 * the event thread and publishes one record per visible processor. On the event thread each record
 * becomes a tab with a checkbox header and a panel of option controls, stored in allControls by
 * property name, and the caller's ValidationOptionsData is reapplied after every tab. Checkbox
 * toggles cascade through required-processor links. After OK, callers read getStatus and
 * getOptions, which turn the controls back into properties plus a comma-separated processor
 * sequence.
 */
package com.elbeno.xbrl.uitools;

import com.elbeno.xbrl.gui.basic.ExceptionDialog;
import com.elbeno.xbrl.om.DTSContainer;
import com.elbeno.xbrl.om.DTSContainerPropertiesHelper;
import com.elbeno.xbrl.om.HasCreateFormulaParameterResolver;
import com.elbeno.xbrl.om.LicensedProcessor;
import com.elbeno.xbrl.om.XBRLPlugInProcessor;
import com.elbeno.xbrl.om.XBRLProcessorFactory;
import com.elbeno.xbrl.om.errors.XBRLValidationException;
import com.elbeno.xbrl.om.resolvers.DynamicCacheCatalogResolver;
import com.elbeno.xbrl.uitools.steelcheckbox.SteelCheckBox;
import com.elbeno.xbrl.util.TextTools;
import com.rs.lic.LicenseVerificationException;
import com.rs.xbrl.common.gui.parameterResolvers.ConfigurationFileHandler;
import com.rs.xbrl.common.gui.parameterResolvers.DlgFormulaParametersChain;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ItemEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.StringTokenizer;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTabbedPane;
import javax.swing.JTextPane;
import javax.swing.JToolTip;
import javax.swing.ScrollPaneConstants;
import javax.swing.Scrollable;
import javax.swing.SwingConstants;
import javax.swing.SwingWorker;
import javax.swing.text.AbstractDocument;
import javax.swing.text.BoxView;
import javax.swing.text.ComponentView;
import javax.swing.text.Element;
import javax.swing.text.IconView;
import javax.swing.text.LabelView;
import javax.swing.text.ParagraphView;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledEditorKit;
import javax.swing.text.View;
import javax.swing.text.ViewFactory;

public class DlgProcessorsOptions extends JDialog {

	private static final long serialVersionUID = 3542808817966851472L;
	/**
	 * Values reported by getStatus.
	 */
	public static final int OK = 0;
	public static final int CANCEL = -1;
	/**
	 * Starts as CANCEL, so closing the dialog through its window frame without pressing a button
	 * also reports CANCEL.
	 */
	private int status = CANCEL;
	private JPanel jContentPane = null;
	private JPanel panelForButtons = null;
	private JButton btnOk = null;
	private JButton btnCancel = null;
	private JButton btnDefaults = null;
	private JTabbedPane jTabbedPane = null;
	/**
	 * Maps a property name to the SteelCheckBox or JComboBox that edits it; filled by
	 * createProcessorPanel and read by updateTabInfo, getOptions and the Defaults button. If two
	 * processors share a property name, the later tab's control replaces the earlier entry.
	 */
	private HashMap<String, JComponent> allControls = new HashMap<String, JComponent>();

	private JButton btnFormulaParameters = null;

	/**
	 * Handed to each new DlgFormulaParametersChain when the formula parameters button is pressed;
	 * stays null unless setFPConfhandler was called.
	 */
	private ConfigurationFileHandler confHandler = null;

	private JButton btnClearCache = null;

	/**
	 * Read only by the background worker; done() clears it and sets it to null, so nothing after
	 * initialization may use it.
	 */
	private DTSContainer dtsWithProcessors = null;

	// wird gesetzt, sobald der FormulaProcessor unter den registrierten Prozessoren ist
	private boolean fpInUse = false;
	/**
	 * Recomputed on every getProcessorsSequence call and false before the first one.
	 */
	private boolean fpSelected = false;

	/**
	 * Copied into the getOptions result only when fpInUse is true and this is non-null.
	 */
	private HasCreateFormulaParameterResolver fpResolver = null;

	/**
	 * Source of the initial control values; the dialog never writes back to it, because getOptions
	 * builds a fresh object.
	 */
	private ValidationOptionsData valOptions;
	/*
	 * Sofort nach Fertigstellen der Tabs sich selbst unhängen (wird intern verwaltet in java.bean.PropertyChangeSupport)
	 */
	private static final String InitializationFinishedEvent = "InitializationFinished";

	private Component horizontalGlue;

	/**
	 * Copies valOptions onto whatever controls exist so far. It runs after each installPane, so
	 * entries for tabs that are not built yet are skipped now and applied when their tab arrives.
	 */
	private void updateTabInfo() {

		Properties p = this.valOptions.getProperties();
		boolean bProcSequenceProvided = false;

		for (Map.Entry<Object, Object> entry : p.entrySet()) {

			Object key = entry.getKey();
			Object value = entry.getValue();

			// Properties can hold non-String values added with put (getOptions stores the resolver
			// that way); such entries cannot drive a control and are skipped.
			if (!(value instanceof String))
				continue;

			// A combo box receives the stored value as is; a checkbox parses it, so only a
			// case-insensitive "true" checks it.
			JComponent jc = this.allControls.get(key);

			if (jc != null) {
				if (jc instanceof JComboBox<?>)
					((JComboBox<?>) jc).setSelectedItem(value);
				else if (jc instanceof SteelCheckBox) {
					((SteelCheckBox) jc).setSelected(Boolean.parseBoolean(value.toString()));
				}
				// Entries that matched a control never reach the processor-sequence check.
				continue;
			}

			// The sequence is a comma-separated list of processor names. For example, "XBRL21Core,
			// XBRLDimensions" trims to {XBRL21Core, XBRLDimensions}; every tab whose checkbox name
			// is in the set gets checked and every other tab gets unchecked. Each setSelected can
			// fire the dependency cascade in createComponent.
			if ("http://www.reportingstandard.com/properties/processors-sequence".equals(key)) {
				HashSet<String> actPolicies = new HashSet<>();

				bProcSequenceProvided = true;

				StringTokenizer st = new StringTokenizer((String) value, ",");

				while (st.hasMoreTokens()) {
					actPolicies.add(st.nextToken().trim());
				}

				int tabCnt = this.getJTabbedPane().getTabCount();

				for (int i = 0; i < tabCnt; i++) {
					JTabHeaderComponent hdrComp = (JTabHeaderComponent) this.getJTabbedPane().getTabComponentAt(i);
					JCheckBox cb = hdrComp.getCheckBox();
					hdrComp.getCheckBox().setSelected(actPolicies.contains(cb.getName()));
				}

			}
		}

		if (!bProcSequenceProvided) // keine Prozessor-Sequenz vorgegeben: Standardprozessoren aktivieren
		{
			// A checkbox is enabled only for a licensed processor, so this default selection never
			// checks an unlicensed one.
			JCheckBox xbrl21CB = this.getProcessorCheckBox("XBRL21Core");

			if (xbrl21CB != null && xbrl21CB.isEnabled())
				xbrl21CB.setSelected(true);

			JCheckBox xbrlDimensionCB = this.getProcessorCheckBox("XBRLDimensions");

			if (xbrlDimensionCB != null && xbrlDimensionCB.isEnabled())
				xbrlDimensionCB.setSelected(true);
		}
	}

	/**
	 * 
	 * @param owner
	 * @param dtsWithProcessors --> wird nach dem Aufbau der Tabs via clear() freigegeben
	 * @param fpResolver
	 * @param valOptions
	 * @param pcHandlerWhenDone --> handler for initialization
	 */
	public DlgProcessorsOptions(Frame owner, DTSContainer dtsWithProcessors, HasCreateFormulaParameterResolver fpResolver, ValidationOptionsData valOptions, final PropertyChangeListener pcHandlerWhenDone) {
		// true makes the dialog modal, so setVisible(true) blocks the caller until OK or Cancel
		// disposes it.
		super(owner, true);

		this.dtsWithProcessors = dtsWithProcessors;

		this.fpResolver = fpResolver;

		this.valOptions = valOptions;

		// The second listener removes both itself and the caller's handler on the first
		// InitializationFinished event, so that event is delivered to the handler only once.
		if (pcHandlerWhenDone != null) {
			this.addPropertyChangeListener(DlgProcessorsOptions.InitializationFinishedEvent, pcHandlerWhenDone);
			this.addPropertyChangeListener(DlgProcessorsOptions.InitializationFinishedEvent, new PropertyChangeListener() {

				@Override
				public void propertyChange(PropertyChangeEvent evt) {
					removePropertyChangeListener(DlgProcessorsOptions.InitializationFinishedEvent, pcHandlerWhenDone);
					removePropertyChangeListener(DlgProcessorsOptions.InitializationFinishedEvent, this);
				}
			});
		}

		// Building the content pane creates the tabbed pane and starts the worker, so tabs keep
		// arriving after the constructor has returned.
		initialize();
		this.setLocation(ExceptionDialog.relativePosition(owner));

	}

	/**
	 * This method initializes this
	 * 
	 * @return void
	 */
	private void initialize() {
		this.setSize(814, 582);
		this.setTitle(Messages.getString("DlgProcessorsOptions.this.title"));
		this.setContentPane(getJContentPane());
	}

	/**
	 * This method initializes jContentPane
	 * 
	 * @return javax.swing.JPanel
	 */
	private JPanel getJContentPane() {
		// Lazily built. The tabbed pane in row 0 takes all spare space, with weight 1 on both
		// axes; the button panel in row 1 stretches only horizontally.
		if (jContentPane == null) {

			GridBagConstraints gbcTabbedPane = new GridBagConstraints();
			gbcTabbedPane.insets = new Insets(5, 5, 5, 5);
			gbcTabbedPane.fill = GridBagConstraints.BOTH;
			gbcTabbedPane.weighty = 1.0;
			gbcTabbedPane.weightx = 1.0;
			gbcTabbedPane.gridy = 0;

			GridBagConstraints gbcBtnPanel = new GridBagConstraints();
			gbcBtnPanel.gridx = 0;
			gbcBtnPanel.fill = GridBagConstraints.HORIZONTAL;
			gbcBtnPanel.weightx = 1.0;
			gbcBtnPanel.insets = new Insets(0, 5, 5, 5);
			gbcBtnPanel.gridy = 1;

			jContentPane = new JPanel();
			jContentPane.setLayout(new GridBagLayout());
			jContentPane.add(this.getJTabbedPane(), gbcTabbedPane);
			jContentPane.add(this.getBtnPanel(), gbcBtnPanel);

		}
		return jContentPane;
	}

	/**
	 * This method initializes panelForButtons
	 * 
	 * @return javax.swing.JPanel
	 */
	private JPanel getBtnPanel() {
		// Glue in column 0 with weightx 1 absorbs the spare width and pushes Defaults, OK and
		// Cancel to the right in that order.
		if (panelForButtons == null) {

			GridBagConstraints gbcBtnDefaults = new GridBagConstraints();
			gbcBtnDefaults.insets = new Insets(0, 0, 0, 5);
			gbcBtnDefaults.gridx = 1;
			gbcBtnDefaults.gridy = 0;

			GridBagConstraints gbcBtnOk = new GridBagConstraints();
			gbcBtnOk.insets = new Insets(0, 0, 0, 5);
			gbcBtnOk.gridy = 0;
			gbcBtnOk.gridx = 2;

			GridBagConstraints gbcBtnCancel = new GridBagConstraints();
			gbcBtnCancel.gridy = 0;
			gbcBtnCancel.gridx = 3;

			panelForButtons = new JPanel();
			panelForButtons.setLayout(new GridBagLayout());

			GridBagConstraints gbcGlue = new GridBagConstraints();
			gbcGlue.weightx = 1.0;
			gbcGlue.insets = new Insets(0, 0, 0, 5);
			gbcGlue.gridx = 0;
			gbcGlue.gridy = 0;
			panelForButtons.add(this.getHorizontalGlue(), gbcGlue);

			panelForButtons.add(this.getBtnDefaults(), gbcBtnDefaults);
			panelForButtons.add(this.getBtnOk(), gbcBtnOk);
			panelForButtons.add(this.getBtnCancel(), gbcBtnCancel);

		}

		return panelForButtons;
	}

	/**
	 * This method initializes btnOk
	 * 
	 * @return javax.swing.JButton
	 */
	private JButton getBtnOk() {
		if (btnOk == null) {
			btnOk = new JButton();
			btnOk.setText(Messages.getString("DlgProcessorOptions.btnOK.text"));
			// Copies Cancel's preferred size so both buttons match; getBtnCancel creates that
			// button first if needed.
			btnOk.setPreferredSize(this.getBtnCancel().getPreferredSize());
			// Status is set before dispose so that, once the modal setVisible returns, the caller
			// reads OK.
			btnOk.addActionListener(event -> {
				DlgProcessorsOptions.this.status = DlgProcessorsOptions.OK;
				DlgProcessorsOptions.this.dispose();
			});
		}
		return btnOk;
	}

	/**
	 * This method initializes btnCancel
	 * 
	 * @return javax.swing.JButton
	 */
	private JButton getBtnCancel() {
		if (btnCancel == null) {
			btnCancel = new JButton();
			btnCancel.setText(Messages.getString("DlgProcessorOptions.btnCancel.text"));
			btnCancel.addActionListener(event -> {
				DlgProcessorsOptions.this.status = DlgProcessorsOptions.CANCEL;
				DlgProcessorsOptions.this.dispose();
			});
		}
		return btnCancel;
	}

	public int getStatus() {
		return this.status;
	}

	/**
	 * Builds a new ValidationOptionsData from the current controls. Combo boxes contribute their
	 * selected item's text and checkboxes "true" or "false"; any other component type yields null
	 * and is left out.
	 */
	public ValidationOptionsData getOptions() {

		ValidationOptionsData vod = new ValidationOptionsData();

		for (Iterator<Map.Entry<String, JComponent>> iter = this.allControls.entrySet().iterator(); iter.hasNext();) {
			Map.Entry<String, JComponent> entry = iter.next();

			String propName = entry.getKey();
			String propValue = null;

			JComponent c = entry.getValue();

			if (c instanceof JComboBox<?>)
				propValue = ((JComboBox<?>) c).getSelectedItem().toString();
			else if (c instanceof SteelCheckBox)
				propValue = Boolean.toString(((SteelCheckBox) c).isSelected());

			if (propValue != null)
				vod.getProperties().setProperty(propName, propValue);
		}

		// Always written last, so it overrides any same-named control entry; the call also
		// refreshes fpSelected.
		vod.getProperties().setProperty("http://www.reportingstandard.com/properties/processors-sequence", this.getProcessorsSequence());

		// The resolver is an object rather than a string, hence put instead of setProperty.
		if (this.isFormulaProcessorLicensed() && this.fpResolver != null)
			vod.getProperties().put("http://www.reportingstandard.com/FormulaProcessor/ParameterResolver", this.fpResolver);

		return vod;
	}

	/**
	 * Walks the tabs in the order they were published and joins the names of enabled, checked
	 * processors with commas. Example: XBRL21Core checked, XBRLDimensions unchecked, XBRLFormula
	 * checked gives "XBRL21Core,XBRLFormula" and sets fpSelected to true. Returns an empty string
	 * when none qualify.
	 */
	public String getProcessorsSequence() {

		StringBuilder sb = new StringBuilder();
		JTabbedPane jtp = this.getJTabbedPane();
		int tabCnt = jtp.getTabCount();

		this.fpSelected = false;

		// in diesem jtp sind alle aktuellen Prozessoren enthalten
		// nicht lizenzierte Prozessoren sind deaktiviert und werden übersprungen
		for (int i = 0; i < tabCnt; i++) {
			JTabHeaderComponent hdrComp = (JTabHeaderComponent) jtp.getTabComponentAt(i);
			JCheckBox cb = hdrComp.getCheckBox();

			if (!cb.isEnabled())
				continue;

			if (cb.isSelected()) {
				this.addProcessor(cb.getName(), sb);

				if ("XBRLFormula".equals(cb.getName())) {
					// Inside this branch isSelected() is true, so this only ever sets the flag.
					this.fpSelected = cb.isSelected();
				}

			}
		}

		return sb.toString();
	}

	/**
	 * Returns fpInUse, which the worker sets when the registered names include "XBRLFormula",
	 * before and apart from any licence check.
	 */
	public boolean isFormulaProcessorLicensed() {
		return this.fpInUse;
	}

	public boolean isFormulaProcessorSelected() {
		return this.fpSelected;
	}

	private void addProcessor(String procName, StringBuilder sb) {
		// A comma only between entries, never leading or trailing.
		if (sb.length() > 0)
			sb.append(",");

		sb.append(procName);
	}

	/**
	 * This method initializes btnFormulaParameters
	 * 
	 * @return javax.swing.JButton
	 */
	private JButton getBtnFormulaParameters() {
		if (btnFormulaParameters == null) {
			btnFormulaParameters = new JButton();
			btnFormulaParameters.setText(Messages.getString("DlgProcessorsOptions.btnFormulaParameters.text"));
			btnFormulaParameters.setToolTipText(Messages.getString("DlgProcessorsOptions.btnFormulaParameters.toolTipText"));
			// Every press opens a new parameters dialog that receives the confHandler current at
			// press time.
			btnFormulaParameters.addActionListener(e -> {

				DlgFormulaParametersChain dlg = new DlgFormulaParametersChain(DlgProcessorsOptions.this);
				dlg.setConfHandler(DlgProcessorsOptions.this.confHandler);
				dlg.setVisible(true);
			});
		}
		return btnFormulaParameters;
	}

	/**
	 * This method initializes btnClearCache
	 * 
	 * @return javax.swing.JButton
	 */
	private JButton getBtnClearDownloadCache() {
		if (btnClearCache == null) {
			btnClearCache = new JButton();
			btnClearCache.setText(Messages.getString("DlgProcessorsOptions.btnClearCache.text"));
			btnClearCache.setToolTipText(Messages.getString("DlgProcessorsOptions.btnClearCache.toolTipText"));
			btnClearCache.addActionListener(event -> {
				// Resets DynamicCacheCatalogResolver's cache immediately, whether or not the
				// dialog later ends with OK or Cancel.
				DynamicCacheCatalogResolver.reset();
			});
		}
		return btnClearCache;
	}

	public void setFPConfhandler(ConfigurationFileHandler fpconfHandler) {
		this.confHandler = fpconfHandler;
	}

	/**
	 * Builds a tab header. An unlicensed processor gets a tooltip prefix and a disabled checkbox
	 * that is checked only when bLicense and bActive are both true; for example bActive true with
	 * bLicense false leaves it unchecked. The checkbox name is set to procName, and every lookup
	 * by name depends on it.
	 */
	private JTabHeaderComponent createComponent(final String procName, boolean bActive, boolean bLicense) {
		final JTabHeaderComponent chk = new JTabHeaderComponent();

		String toolTip = (bLicense ? "" : Messages.getString("UNLICENSED") + " ") + DTSContainerPropertiesHelper.getProcessorToolTip(procName);

		chk.setToolTipText(toolTip);

		chk.label.setText(DTSContainerPropertiesHelper.getProcessorNameOnGui(procName));
		chk.label.setToolTipText(toolTip);

		chk.getCheckBox().setEnabled(bLicense);
		chk.getCheckBox().setSelected(bLicense && bActive);

		chk.getCheckBox().setToolTipText(toolTip);
		chk.getCheckBox().setName(procName);
		// Checking a box checks the processors it requires; unchecking it unchecks the processors
		// that require it. These setSelected calls fire the other boxes' listeners, so the effect
		// spreads transitively, including during updateTabInfo.
		chk.getCheckBox().addItemListener(event -> {

			if (event.getStateChange() == ItemEvent.SELECTED) {
				recurseActivateProcessors(procName);

			} else if (event.getStateChange() == ItemEvent.DESELECTED) {
				recurseDeactivateIfDependsOn(procName);
			}

		});

		// Looks the tab index up by name at click time rather than storing it, because the index
		// is known only after addTab.
		MouseAdapter l = new MouseAdapter() {

			@Override
			public void mouseClicked(MouseEvent e) {
				DlgProcessorsOptions.this.getJTabbedPane().setSelectedIndex(DlgProcessorsOptions.this.getProcessorTabIndex(chk.getCheckBox().getName()));
			}
		};

		chk.label.addMouseListener(l);
		chk.addMouseListener(l);
		chk.getCheckBox().addMouseListener(l);

		return chk;
	}

	/**
	 * Only direct requirements are set here; deeper ones follow through each box's own listener. A
	 * box that is already checked fires no ItemEvent, which stops the chain. Names without a tab
	 * are ignored.
	 */
	private void recurseActivateProcessors(String myProcName) {

		String concreteRequestedProcs[] = DTSContainerPropertiesHelper.getRequiredProcessors(myProcName);

		for (int i = 0; i < concreteRequestedProcs.length; i++) {
			JCheckBox jcb = this.getProcessorCheckBox(concreteRequestedProcs[i]);

			if (jcb != null)
				jcb.setSelected(true);
		}
	}

	/**
	 * The inverse of recurseActivateProcessors: every other tab whose required-processor list
	 * contains myProcName is unchecked, which can cascade further through that box's listener.
	 */
	private void recurseDeactivateIfDependsOn(String myProcName) {

		JTabbedPane jtp = this.getJTabbedPane();
		int tabCnt = jtp.getTabCount();

		for (int i = 0; i < tabCnt; i++) {
			JTabHeaderComponent hc = (JTabHeaderComponent) jtp.getTabComponentAt(i);

			JCheckBox cb = hc.getCheckBox();

			if (cb.getName().equals(myProcName)) // sich selbst überspringen
				continue;

			String concreteRequestedProcs[] = DTSContainerPropertiesHelper.getRequiredProcessors(cb.getName());

			for (int x = 0; x < concreteRequestedProcs.length; x++) {
				if (concreteRequestedProcs[x].equals(myProcName)) {
					cb.setSelected(false);
				}
			}
		}
	}

	/**
	 * Linear search by checkbox name; returns null for processors that have no tab, such as hidden
	 * ones, iXBRL, or tabs not installed yet.
	 */
	private JCheckBox getProcessorCheckBox(String procName) {
		JTabbedPane jtp = this.getJTabbedPane();
		int tabCnt = jtp.getTabCount();

		for (int i = 0; i < tabCnt; i++) {
			JTabHeaderComponent hc = (JTabHeaderComponent) jtp.getTabComponentAt(i);

			JCheckBox cb = hc.getCheckBox();

			if (cb.getName().equals(procName))
			{
				return cb;
			}

		}

		return null;
	}

	/**
	 * Returns -1 when no tab carries the name.
	 */
	private int getProcessorTabIndex(String procName) {
		JTabbedPane jtp = this.getJTabbedPane();
		int tabCnt = jtp.getTabCount();

		for (int i = 0; i < tabCnt; i++) {
			JTabHeaderComponent hc = (JTabHeaderComponent) jtp.getTabComponentAt(i);

			JCheckBox cb = hc.getCheckBox();

			if (cb.getName().equals(procName))
			{
				return i;
			}

		}

		return -1;
	}

	/**
	 * The first call creates an empty pane and starts the loader; tabs are added later on the
	 * event thread, so any loop over tabs sees only those installed so far.
	 */
	private JTabbedPane getJTabbedPane() {
		if (jTabbedPane == null) {

			jTabbedPane = new JTabbedPane();

			new SwingWorker<List<PackProcNameAndEnabledstatus>, PackProcNameAndEnabledstatus>() {

				@Override
				protected List<PackProcNameAndEnabledstatus> doInBackground() throws Exception {

					List<PackProcNameAndEnabledstatus> procList = new LinkedList<>();

					// Runs off the event thread. A missing sequence property becomes an empty
					// string, so no processor starts out enabled.
					Properties props = DlgProcessorsOptions.this.dtsWithProcessors.getProperties();
					String actPolicies = props.getProperty("http://www.reportingstandard.com/properties/processors-sequence");

					if (actPolicies == null)
						actPolicies = "";

					String[] procs = DTSContainer.getRegisteredProcessorNames();

					for (String procName : procs) {

						// Set as soon as the name is registered, before the factory is created or
						// any licence is checked.
						if ("XBRLFormula".equals(procName))
							DlgProcessorsOptions.this.fpInUse = true;

						// iXBRL never gets a tab or a record.
						if ("iXBRL".equals(procName))
							continue;

						Class<?> factoryClass = DTSContainer.getProcessorFactory(procName);

						XBRLProcessorFactory factory = null;

						try {
							// The factory is created through its no-argument constructor and bound
							// to the container before create() is called.
							factory = (XBRLProcessorFactory) factoryClass.newInstance();

							factory.setDTSContainer(DlgProcessorsOptions.this.dtsWithProcessors);

							PackProcNameAndEnabledstatus ppn = new PackProcNameAndEnabledstatus();

							// A plain substring test on the raw sequence: with
							// "XBRL21Core,XBRLFormula", XBRLFormula counts as enabled, and so does
							// any name that occurs inside a listed name.
							ppn.bEnabled = actPolicies.indexOf(procName) >= 0;
							ppn.procName = procName;

							XBRLPlugInProcessor xbrlProc = null;

							try {
								xbrlProc = factory.create();
								ppn.bEnabled &= !xbrlProc.isHidden();

								// Processors that do not implement LicensedProcessor always count
								// as licensed.
								if (xbrlProc instanceof LicensedProcessor)
									ppn.bLicensed = ((LicensedProcessor) xbrlProc).isLicensed();
								else
									ppn.bLicensed = true;

							} catch (LicenseVerificationException | XBRLValidationException e) {
								// xbrlProc stays null here, so a processor that fails licence or
								// validation checks is never published.
								ppn.bEnabled = false;
								ppn.bLicensed = false;
							}

							// publish hands the record to process() on the event thread; hidden
							// processors are dropped.
							if (xbrlProc != null && !xbrlProc.isHidden()) {
								procList.add(ppn);
								publish(ppn);
							}
						} catch (InstantiationException e) {
						} catch (IllegalAccessException e) {
						}
					} // .. for registered procs

					return procList;
				}

				// Runs on the event thread with one or more batched records and installs them in
				// publish order.
				protected void process(java.util.List<PackProcNameAndEnabledstatus> chunks) {
					for (PackProcNameAndEnabledstatus packProcNameAndEnabledstatus : chunks) {
						DlgProcessorsOptions.this.installPane(packProcNameAndEnabledstatus.procName, packProcNameAndEnabledstatus.bEnabled, packProcNameAndEnabledstatus.bLicensed);
					}
				};

				@Override
				protected void done() {
					try {
						// Runs on the event thread once the background work ends. Any error while
						// clearing the container is ignored, and the field is nulled either way.
						DlgProcessorsOptions.this.dtsWithProcessors.clear(); // Garbage collection...
					} catch (Throwable ignore) {
					}

					DlgProcessorsOptions.this.dtsWithProcessors = null;

					// The old value is null and the new value is this dialog, so both events
					// always reach their listeners.
					DlgProcessorsOptions.this.firePropertyChange("ValidationOptions", null, DlgProcessorsOptions.this);
					DlgProcessorsOptions.this.firePropertyChange(DlgProcessorsOptions.InitializationFinishedEvent, null, DlgProcessorsOptions.this);
				}
			}.execute();
		}
		return jTabbedPane;
	}

	/**
	 * Adds a tab for one processor, then swaps the default tab title for the checkbox header; the
	 * index is looked up through the scroll pane because earlier tabs may already exist.
	 */
	private void installPane(String procName, boolean bEnabled, boolean bLicensed) {
		JTabHeaderComponent hdr = createComponent(procName, bEnabled, bLicensed);
		JPanel procPanel = this.createProcessorPanel(procName);

		JScrollPane sc = new JScrollPane(procPanel, ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED, ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
		sc.setBorder(BorderFactory.createEmptyBorder());

		jTabbedPane.addTab(DTSContainerPropertiesHelper.getProcessorNameOnGui(procName), null, sc, DTSContainerPropertiesHelper.getProcessorToolTip(procName));

		int indexOfNewTab = jTabbedPane.indexOfComponent(sc);
		jTabbedPane.setTabComponentAt(indexOfNewTab, hdr);

		if ("XBRLFormula".equals(procName))
		{
			JPanel btnPanel = new JPanel();

			btnPanel.setLayout(new BorderLayout());
			btnPanel.add(this.getBtnFormulaParameters(), BorderLayout.WEST);

			// Row 99 places the button below the property rows, which run from 0 to 2n-2 for n
			// properties, so this holds for up to fifty properties.
			procPanel.add(btnPanel, new GridBagConstraints(0, 99, 2, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		}

		if ("XBRL21Core".equals(procName))
		{
			JPanel btnPanel = new JPanel();

			btnPanel.setLayout(new BorderLayout());
			btnPanel.add(this.getBtnClearDownloadCache(), BorderLayout.WEST);

			procPanel.add(btnPanel, new GridBagConstraints(0, 99, 2, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		}

		// Reapplies the caller's options so the new tab's header and controls reflect them.
		this.updateTabInfo();

	}

	/**
	 * Carries one processor's state from the worker to the event thread; both flags default to
	 * false.
	 */
	private static class PackProcNameAndEnabledstatus {
		String procName;
		boolean bEnabled = false;
		boolean bLicensed = false;
	}

	/**
	 * Stacks one sub-panel per property with separators between them. For three properties the
	 * panels go in rows 0, 2 and 4 and the separators in rows 1 and 3. The first row gets a top
	 * inset of 7 and the last a bottom inset of 0.
	 */
	private ScrollablePanel createProcessorPanel(String procName) {

		ScrollablePanel pn = new ScrollablePanel();

		pn.setLayout(new GridBagLayout());

		String[] propertyDescriptions = DTSContainerPropertiesHelper.getPropertyNames(procName);

		int z = 0;

		for (int i = 0; i < propertyDescriptions.length; i++) {
			final String propName = propertyDescriptions[i];

			// Both constraints use row 0 inside the per-property sub-panel. The description in
			// column 0 takes the spare width; the control sits in column 1 and is later anchored
			// east.
			GridBagConstraints gbcDescription = new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.WEST, GridBagConstraints.BOTH,
					new Insets(i == 0 ? 7 : 2, 5, i == propertyDescriptions.length - 1 ? 0 : 2, 3), 0, 0);

			GridBagConstraints gbcComp = new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
					new Insets(i == 0 ? 7 : 2, 0, i == propertyDescriptions.length - 1 ? 0 : 2, 5), 0, 0);

			JPanel pnDescriptionAndParameter = new JPanel();
			pnDescriptionAndParameter.setLayout(new GridBagLayout());

			JTextPane pnDescription = new JTextPane() {

				private static final long serialVersionUID = 8362157335358158758L;

				public JToolTip createToolTip() {

					// Plain-text tooltips get a multi-line tooltip fixed at 500 wide; HTML text
					// keeps the standard JToolTip, which renders HTML itself.
					JToolTip ttt = TextTools.isHTML(this.getToolTipText()) ? new JToolTip() : new JMultiLineToolTip() {
						{
							setFixedWidth(500); // harte Festlegung
						}
					};

					ttt.setComponent(this);

					return ttt;
				}

			};

			pnDescription.setBorder(null);
			pnDescription.setEditable(false);
			pnDescription.setOpaque(false);
			// Fully transparent, so the description blends into the panel; MyEditorKit centers its
			// text vertically.
			pnDescription.setBackground(new Color(0, 0, 0, 0));
			pnDescription.setEditorKit(new MyEditorKit());
			pnDescription.setText(DTSContainerPropertiesHelper.getPropertyDescription(procName, propName));
			pnDescription.setToolTipText(DTSContainerPropertiesHelper.getPropertyToolTip(procName, propName));

			pnDescriptionAndParameter.add(pnDescription, gbcDescription);

			Object[] values = DTSContainerPropertiesHelper.getPropertyValues(procName, propName);

			// Exactly two values that parse to different booleans become a checkbox.
			// {"true","false"} qualifies; {"true","true"} or three values produce a combo box.
			if (checkPropertyValuesFitBoolean(values)) {
				SteelCheckBox jcb = new SteelCheckBox() {
					private static final long serialVersionUID = -8153992779015823066L;

					@Override
					public JToolTip createToolTip() {

						JToolTip ttt = TextTools.isHTML(this.getToolTipText()) ? new JToolTip() : new JMultiLineToolTip() {
							{
								setFixedWidth(500); // harte Festlegung
							}
						};

						ttt.setComponent(this);

						return ttt;
					}
				};

				jcb.setColored(true);
				jcb.setRised(true);
				jcb.setToolTipText(DTSContainerPropertiesHelper.getPropertyToolTip(procName, propName));
				// The default value is turned into a string and parsed, so only a case-insensitive
				// "true" starts it checked.
				jcb.setSelected(Boolean.parseBoolean(DTSContainerPropertiesHelper.getPropertyDefaultValue(procName, propName).toString()));

				gbcComp.anchor = GridBagConstraints.EAST;
				pnDescriptionAndParameter.add(jcb, gbcComp);
				this.allControls.put(propName, jcb);
			} else {
				JComboBox<Object> cb = new JComboBox<Object>() {
					private static final long serialVersionUID = -8153992779015823066L;

					public JToolTip createToolTip() {

						JToolTip ttt = TextTools.isHTML(this.getToolTipText()) ? new JToolTip() : new JMultiLineToolTip() {
							{
								setFixedWidth(500); // harte Festlegung
							}
						};

						ttt.setComponent(this);

						return ttt;
					}
				};
				cb.setToolTipText(DTSContainerPropertiesHelper.getPropertyToolTip(procName, propName));
				// The model is attached before it is filled, then the default is selected.
				PropertyComboBoxModel cbm = new PropertyComboBoxModel(procName, propName);
				cb.setModel(cbm);
				cbm.setValues(values);
				cb.setSelectedItem(DTSContainerPropertiesHelper.getPropertyDefaultValue(procName, propName));
				gbcComp.anchor = GridBagConstraints.EAST;

				pnDescriptionAndParameter.add(cb, gbcComp);
				this.allControls.put(propName, cb);
			}

			// Property rows get vertical weight 1 and separators 0, so extra height goes to the
			// property rows.
			pn.add(pnDescriptionAndParameter, new GridBagConstraints(0, z, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
			z++;
			if (i != propertyDescriptions.length - 1) {
				JSeparator js = new JSeparator(SwingConstants.HORIZONTAL);
				pn.add(js, new GridBagConstraints(0, z, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
				z++;
			}
		}

		return pn;

	}

	private boolean checkPropertyValuesFitBoolean(Object[] values) {
		// Null or any count other than two fails before the elements are inspected.
		return values != null && values.length == 2 && (Boolean.parseBoolean(values[0].toString()) != Boolean.parseBoolean(values[1].toString()));
	}

	/**
	 * Its constructor ignores both arguments; setValues appends the values in array order.
	 */
	private static class PropertyComboBoxModel extends DefaultComboBoxModel<Object> {

		private static final long serialVersionUID = 2090216354191499494L;

		public PropertyComboBoxModel(String procName, String prop) {
		}

		public void setValues(Object[] values) {
			for (Object object : values) {
				this.addElement(object);
			}
		}

	}

	private JButton getBtnDefaults() {
		if (btnDefaults == null) {
			btnDefaults = new JButton();
			btnDefaults.setText(Messages.getString("DlgProcessorOptions.btnDefaults.text"));
			btnDefaults.setToolTipText(Messages.getString("DlgProcessorOptions.btnDefaults.toolTip"));
			// Resets every option control using only the property name to find the default;
			// processor checkboxes are left unchanged.
			btnDefaults.addActionListener(event -> {
				for (Iterator<Map.Entry<String, JComponent>> iter = DlgProcessorsOptions.this.allControls.entrySet().iterator(); iter.hasNext();) {

					Map.Entry<String, JComponent> entry = iter.next();
					JComponent jc = entry.getValue();

					if (jc instanceof JComboBox<?>)
						((JComboBox<?>) jc).setSelectedItem(DTSContainerPropertiesHelper.getPropertyDefaultValue(entry.getKey()));
					else if (jc instanceof SteelCheckBox)
						((SteelCheckBox) jc).setSelected(Boolean.parseBoolean(DTSContainerPropertiesHelper.getPropertyDefaultValue(entry.getKey()).toString()));
				}
			});
		}

		return btnDefaults;
	}

	/**
	 * This method initializes horizontalGlue
	 * 
	 * @return java.awt.Component
	 */
	private Component getHorizontalGlue() {
		if (horizontalGlue == null) {
			horizontalGlue = Box.createHorizontalGlue();
		}
		return horizontalGlue;
	}

	/**
	 * JPanel as Scrollable that follows the viewport width, so only vertical scrolling occurs
	 * 
	 */
	private static class ScrollablePanel extends JPanel implements Scrollable {

		private static final long serialVersionUID = -5214735142313409325L;

		public Dimension getPreferredScrollableViewportSize() {
			return this.getPreferredSize();
		}

		public int getScrollableUnitIncrement(Rectangle visibleRect, int orientation, int direction) {
			// Each arrow-key or wheel step moves 10 pixels in either orientation.
			return 10; // nix spezielles vorgesehen: immer kleiner Fixwert direkt
		}

		public int getScrollableBlockIncrement(Rectangle visibleRect, int orientation, int direction) {
			// A page is the visible extent minus 10 pixels, so pages overlap; a visible height of
			// 300 scrolls by 290.
			return (orientation == SwingConstants.VERTICAL ? visibleRect.height : visibleRect.width) - 10;
		}

		public boolean getScrollableTracksViewportWidth() {
			return true; // horizontal = true; vertical = false
		}

		public boolean getScrollableTracksViewportHeight() {
			return false; // immer false
		}

	}

	/**
	 * magic for rendering an tab with a non-focusable
	 * JCheckbox inside
	 * 
	 */
	private static class JTabHeaderComponent extends JPanel {
		private static final long serialVersionUID = 5004896898654737742L;
		JLabel label;
		private JCheckBox chk;

		public JTabHeaderComponent() {
			// unset default FlowLayout' gaps
			super(new GridBagLayout());
			// Transparent so the tab's own background shows through the header.
			setOpaque(false);

			GridBagConstraints gbcCheckBox = new GridBagConstraints();
			gbcCheckBox.gridx = 0;

			GridBagConstraints gbcLabel = new GridBagConstraints();
			gbcLabel.gridx = 1;

			label = new JLabel() {

				private static final long serialVersionUID = -6339249605323581187L;

				@Override
				public boolean contains(int x, int y) {
					return false; // bewirkt, dass Mausklicks auf den Text an JTabbedPane weitergereicht werden
				}

			};

			chk = new JCheckBox();
			// Not focusable, so clicking the checkbox does not take keyboard focus away from the
			// tabbed pane.
			chk.setFocusable(false);

			add(this.chk, gbcCheckBox);
			add(label, gbcLabel);
		}

		public JCheckBox getCheckBox() {
			return this.chk;
		}

		@Override
		public boolean contains(int x, int y) {
			return chk.contains(x, y);
		}
	}

	private static class MyEditorKit extends StyledEditorKit {

		private static final long serialVersionUID = -8380059757749759239L;

		public MyEditorKit() {
		}

		@Override
		public ViewFactory getViewFactory() {
			// A fresh factory on every call; it keeps no state.
			return new StyledViewFactory();
		}

		static class StyledViewFactory implements ViewFactory {

			@Override
			public View create(Element elem) {
				// Section elements get CenteredBoxView, which centers the text vertically; unknown
				// or unnamed elements fall back to LabelView.
				String kind = elem.getName();
				if (kind != null) {
					if (kind.equals(AbstractDocument.ContentElementName)) {
						return new LabelView(elem);
					} else if (kind.equals(AbstractDocument.ParagraphElementName)) {
						return new ParagraphView(elem);

					} else if (kind.equals(AbstractDocument.SectionElementName)) {
						return new CenteredBoxView(elem, View.Y_AXIS);
					} else if (kind.equals(StyleConstants.ComponentElementName)) {
						return new ComponentView(elem);
					} else if (kind.equals(StyleConstants.IconElementName)) {
						return new IconView(elem);
					}
				}

				// default to text display
				return new LabelView(elem);
			}
		}

	}// ..class MyEditorKit

	/**
	 * 
	 * centers the content along the major axis
	 * 
	 */
	@SuppressWarnings("serial")
	private static class CenteredBoxView extends BoxView {

		public CenteredBoxView(Element elem, int axis) {
			super(elem, axis);
		}

		/**
		 * After the normal layout, shifts every child by half the unused span along the axis. With
		 * a target of 100 and children of 20 and 30, the adjustment is 25. An odd remainder such
		 * as 51 rounds down to 25, and content larger than the target gives a negative shift.
		 */
		protected void layoutMajorAxis(int targetSpan, int axis, int[] offsets, int[] spans) {

			super.layoutMajorAxis(targetSpan, axis, offsets, spans);

			int actSpan = 0;
			int adjust = 0;
			for (int i = 0; i < spans.length; i++) {
				actSpan += spans[i];
			}

			adjust = (targetSpan - actSpan) / 2;

			for (int j = 0; j < offsets.length; j++) {
				offsets[j] += adjust;
			}
		}
	}

}
