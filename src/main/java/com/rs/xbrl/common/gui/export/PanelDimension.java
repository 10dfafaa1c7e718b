/*
 * A draggable Swing tile shows one dimension inside a DlgEditDimensionPositions dialog, with a
 * drop-target strip beside or above a text label. Dragging either the strip or the label exports
 * the whole tile: PanelDimension is its own Transferable, and the transfer data is the tile
 * itself. setPanelLeft and setPanelTop rebuild the layout, and resetSize then sizes the tile from
 * its text. The dialog's "ShowDropTargets" property switches the strip's highlight on and off.
 */
package com.rs.xbrl.common.gui.export;

import com.elbeno.xbrl.dts.Member;

import java.awt.Color;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.SystemColor;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.event.ContainerEvent;
import java.awt.event.ContainerListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.IOException;

import javax.swing.JComponent;
import javax.swing.JEditorPane;
import javax.swing.JPanel;
import javax.swing.JTextPane;
import javax.swing.TransferHandler;
import javax.swing.UIManager;
import javax.swing.border.BevelBorder;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class PanelDimension extends JPanel implements Transferable {
	private static final long serialVersionUID = 3611112738136716166L;
	public static final  Logger log = LogManager.getLogger(PanelDimension.class);
	
	/**
	 * JEditorPane for size calculation of JTextPane
	 */
	private JEditorPane dummyEditorPane = new JEditorPane();
	
	/**
	 * JTextPane to make the text nicer than a JLabel
	 */
	private JTextPane lblDimensionname;
	
	/**
	 * local reference for {@link #setDimension(DimensionAndMemberPair)} and {@link #getDimension(boolean)}
	 */
	private DimensionAndMemberPair dim = null;
	
	/**
	 * The dialog owning this panel
	 */
	private DlgEditDimensionPositions dlgEditDimensionPositions;
	
	private PanelDropTarget panel;

	/**
	 * Create the panel.
	 */
	public PanelDimension(DlgEditDimensionPositions dlgEditDimensionPositions) {
		// Must be assigned before initialize(), because getPanel() passes the dialog to the
		// strip's transfer handler when initialize() first creates the strip.
		this.dlgEditDimensionPositions = dlgEditDimensionPositions;
		initialize();
		dlgEditDimensionPositions.addPropertyChangeListener("ShowDropTargets",new PropertyChangeListener() {
			@Override
			public void propertyChange(PropertyChangeEvent evt) {
				// Parsing the string form accepts a Boolean or a "true"/"false" string; any other
				// text counts as false.
				boolean newValue = Boolean.parseBoolean(evt.getNewValue().toString());
				if(newValue){
					getPanel().setBackground(Color.ORANGE);
				}else{
					// Without the highlight, the strip returns to the look-and-feel "background"
					// colour.
					getPanel().setBackground(UIManager.getColor("background"));
				}
				
			}
		});
	}

	public DlgEditDimensionPositions getDlgEditDimensionPositions() {
		return dlgEditDimensionPositions;
	}

	private void initialize() {
		setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
		// The 250 px width cap matches the cap that resetSize applies later.
		setSize(new Dimension(250, 20));
		setMaximumSize(new Dimension(250, Integer.MAX_VALUE));
		setBackground(Color.PINK);
		
		GridBagLayout gridBagLayout = new GridBagLayout();
		// Column 0 holds the strip and gets no extra width, so column 1 (the label) takes all
		// spare width; the single row takes all spare height.
		gridBagLayout.columnWeights = new double[]{0.0, 1.0};
		gridBagLayout.rowWeights = new double[]{1.0};
		setLayout(gridBagLayout);
		
	

		// The tile's own handler gets no dialog; only the strip's handler in getPanel() gets one.
		setTransferHandler(new DragAndDropDimensionsTransferHandler(null,getInstance()));
		// Keeps the strip's parent-size listener registered on this tile only while the strip is a
		// child. The removeAll and add calls in setPanelLeft/setPanelTop fire these events, so the
		// listener is removed and re-added, not registered twice.
		addContainerListener(new ContainerListener() {
			@Override
			public void componentRemoved(ContainerEvent e) {
				if(e.getChild()==getPanel()){
					removeComponentListener(getPanel().getParentSizeChanged());
					getPanel().resetSize();
				}
			}
			@Override
			public void componentAdded(ContainerEvent e) {
				if(e.getChild()==getPanel()){
					addComponentListener(getPanel().getParentSizeChanged());
					getPanel().resetSize();
				}
			}
		});
		// Builds the default layout and, through the getters, lazily creates the strip and the
		// label.
		setPanelLeft();
		


		// A fixed width with unbounded height makes the pane's preferred height that of the text
		// wrapped at 240 px; getContentHeight relies on this.
		dummyEditorPane.setSize(240, Short.MAX_VALUE);
		
		
	}

	
	
	

	public PanelDropTarget.Position getPosition() {
		return getPanel().getPosition();
	}

	public void setPanelLeft() {
		this.removeAll();
		getPanel().setPosition(PanelDropTarget.Position.LEFT);
		GridBagConstraints gbc_panel = new GridBagConstraints();
		gbc_panel.fill = GridBagConstraints.BOTH;
		gbc_panel.gridx = 0;
		gbc_panel.gridy = 0;
		add(getPanel(),gbc_panel);
		
		GridBagConstraints gbc_lblDimensionname = new GridBagConstraints();
		gbc_lblDimensionname.fill = GridBagConstraints.BOTH;
		gbc_lblDimensionname.gridx = 1;
		gbc_lblDimensionname.gridy = 0;
		add(getLblDimensionname(),gbc_lblDimensionname);
		// Sizing is redone after each re-layout because the width rule in resetSize depends on the
		// strip's position.
		resetSize();
		validate();
		repaint();
	}
	
	public void setPanelTop() {
		this.removeAll();
		// The TOP layout puts the strip in row 0 and the label in row 1, both in column 0.
		getPanel().setPosition(PanelDropTarget.Position.TOP);
		GridBagConstraints gbc_panel = new GridBagConstraints();
		gbc_panel.fill = GridBagConstraints.BOTH;
		gbc_panel.gridx = 0;
		gbc_panel.gridy = 0;
		add(getPanel(),gbc_panel);
		
		GridBagConstraints gbc_lblDimensionname = new GridBagConstraints();
		gbc_lblDimensionname.fill = GridBagConstraints.BOTH;
		gbc_lblDimensionname.anchor = GridBagConstraints.NORTHWEST;
		gbc_lblDimensionname.gridx = 0;
		gbc_lblDimensionname.gridy = 1;
		add(getLblDimensionname(),gbc_lblDimensionname);
		resetSize();
		validate();
		repaint();
	}
	
	/**
	 * @return the axis of the dimension-panel or -1 if axis not found
	 */
	private int getAxis(){
		Container parent = getParent();
		if(parent==null){
			return -1;
		}else{
			// Only a JPanelAxis parent has an axis; getStringRepresentation uses it to decide
			// whether to show the member.
			if(parent instanceof JPanelAxis){
				return ((JPanelAxis) parent).getAxis();
			}else{
				return -1;
			}
		}
	}
	
	private JTextPane getLblDimensionname() {
		if (lblDimensionname == null) {
			lblDimensionname = new JTextPane();
			lblDimensionname.setOpaque(false);
			// Disabled and non-editable, the pane shows styled text with no caret or editing; the
			// disabled text colour keeps it readable.
			lblDimensionname.setEnabled(false);
			lblDimensionname.setEditable(false);
			lblDimensionname.setDisabledTextColor(SystemColor.controlText);
			lblDimensionname.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
			lblDimensionname.setBackground(new Color(0,0,0,0));
			lblDimensionname.setBorder(new BevelBorder(BevelBorder.RAISED, new Color(216, 191, 216), new Color(250, 240,
					230), new Color(233, 150, 122), new Color(210, 105, 30)));
			lblDimensionname.setText("DimensionName");
			lblDimensionname.setDragEnabled(true);
			lblDimensionname.setTransferHandler(new DragAndDropDimensionsTransferHandler(null,getInstance()));
			// Dragging the label exports the enclosing tile, not the label's text, through the
			// tile's handler as a MOVE.
			lblDimensionname.addMouseMotionListener(new MouseAdapter() {
				@Override
				public void mouseDragged(MouseEvent e) {
					JComponent c = (JComponent) getInstance();
					TransferHandler handler = c.getTransferHandler();
					handler.exportAsDrag(c, e, TransferHandler.MOVE);
				}
			});
		}
		return lblDimensionname;
	}
	
	/**
	 * Sets the Dimension and member displayed by this panel.
	 * @param dim
	 */
	public void setDimension(DimensionAndMemberPair dim){
		this.dim = dim;
		resetSize();
	}
	
	public void resetSize(){
		// Does nothing until setDimension has supplied a pair.
		if(dim!=null){
			lblDimensionname.setText(getStringRepresentation());
			Dimension lblSize = lblDimensionname.getPreferredSize();
			Dimension panelSize = getContentHeight(getStringRepresentation());
			// Example: label width 180 and strip width 20 give 4+180+20 = 204; a label 300 px
			// wide, or any TOP layout, gives 250.
			int width = (lblSize.width > 250 || getPosition().equals(PanelDropTarget.Position.TOP)) ? 250 : 4+lblSize.width + panel.getWidth();
			// The height comes from the text wrapped at the dummy pane's 240 px width, not from
			// the label.
			int height = panelSize.height;
			// This local is an AWT size and shadows the dim field.
			Dimension dim = new Dimension(width,height);
			setSize(dim);
			setMaximumSize(dim);
			setPreferredSize(dim);
			setMinimumSize(dim);
			revalidate();
		}
	}

	private String getStringRepresentation() {
		StringBuilder sb = new StringBuilder();
		sb.append(dim.getDimension(true).getDimensionName());
		// Only on axis 1 is the member appended, e.g. "Name = Member", or the localized "not set"
		// text when there is no member.
		if(getAxis()==1){
			sb.append(" = ");
			Member member = dim.getMember();
			if(member!=null){
				sb.append(member.toString());
			}else{
				sb.append(Messages.getString("PanelDimension.ZMemberNotSet"));
			}
		}
		return sb.toString();
	}

	public com.elbeno.xbrl.dts.Dimension<?> getDimension(boolean throwException){
		// Requires a prior setDimension; throwException is passed on unchanged.
		return dim.getDimension(throwException);
	}
	
	private Dimension getContentHeight(String text){
		dummyEditorPane.setText(text);
		Dimension size = dummyEditorPane.getPreferredSize();
		return size;
	}

	@Override
	public DataFlavor[] getTransferDataFlavors() {
		return DragAndDropDimensionsTransferHandler.dataFlavors;
	}

	@Override
	public boolean isDataFlavorSupported(DataFlavor flavor) {
		// getTransferData accepts only this flavor and returns the tile itself.
		return flavor.equals(DragAndDropDimensionsTransferHandler.dimensionNameDataFlavor);
	}

	@Override
	public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException, IOException {
		if(!isDataFlavorSupported(flavor)){
			throw new UnsupportedFlavorException(flavor);
		}
		return getInstance();
	}
	
	/**
	 * Gives the anonymous listeners a way to reach the outer tile.
	 */
	private PanelDimension getInstance(){
		return this;
	}

	private PanelDropTarget getPanel() {
		if(panel==null){
			panel = new PanelDropTarget();
			panel.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
			// Only the strip's handler receives the owning dialog.
			panel.setTransferHandler(new DragAndDropDimensionsTransferHandler(dlgEditDimensionPositions,getInstance()));
			panel.addMouseMotionListener(new MouseAdapter() {
				@Override
				public void mouseDragged(MouseEvent e) {
					JComponent c = (JComponent) getInstance();
					TransferHandler handler = c.getTransferHandler();
					handler.exportAsDrag(c, e, TransferHandler.MOVE);
				}
			});
		}
		return panel;
	}
}
