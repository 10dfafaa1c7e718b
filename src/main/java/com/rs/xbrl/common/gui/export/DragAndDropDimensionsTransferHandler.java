package com.rs.xbrl.common.gui.export;

import com.rs.xbrl.common.gui.JPanelMinComponents;

import java.awt.Component;
import java.awt.Container;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.image.BufferedImage;
import java.io.IOException;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.TransferHandler;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Transfer Handler class for Drag and drop functionality, can be added to any
 * JComponent
 */
public class DragAndDropDimensionsTransferHandler extends
		TransferHandler {
	private static final Logger log = LogManager.getLogger(DragAndDropDimensionsTransferHandler.class);
	
	private static final long serialVersionUID = -169904304345588193L;

	/**
	 * Data flavor for dragged dimension panels
	 */
	static DataFlavor dimensionNameDataFlavor = null;

	static {
		try {
			dimensionNameDataFlavor = new DataFlavor(
					"application/x-java-jvm-local-objectref;class=javax.xml.namespace.QName");
		} catch (ClassNotFoundException e) {
		}
	}

	/**
	 * Static initializers run in textual order, so this array must stay below the block that
	 * assigns the flavor; placed above it, the array would hold null.
	 */
	static final DataFlavor[] dataFlavors = { dimensionNameDataFlavor };

	private ImageIcon dragImage = null;
	private Transferable parent;
	private PanelDimension dp;

	private DlgEditDimensionPositions dlgDimensionPositions;

	public DragAndDropDimensionsTransferHandler(DlgEditDimensionPositions dlgDimensionPositions, PanelDimension dp) {
		super();
		this.dlgDimensionPositions=dlgDimensionPositions;
		this.dp = dp;
		if (dp instanceof Transferable) {
			parent = (Transferable) dp;
		} else {
			parent = null;
		}
	}
	
	@Override
	public boolean canImport(TransferSupport support) {
		// Only drag-and-drop is accepted, not paste.
		if (!support.isDrop()) {
			return false;
		}

		// Need a dialog in which to reorder the dimensions
		
		if (dlgDimensionPositions==null) {
			return false;
		}
		
		// Check for a DImension flavor
		if (!support.isDataFlavorSupported(dimensionNameDataFlavor)) {
			return false;
		}

		try {
			Transferable transferable = support.getTransferable();

			// Lookup Dimension from the transferable...if there is one
			PanelDimension dimension = (PanelDimension) transferable
					.getTransferData(dimensionNameDataFlavor);
			
			if (dimension == null) {
				return false;
			}
			
			// No point trying to move to ourself
			if (dimension==dp) {
				return false;
			}
				
			// Get parent axis
			Container axis = dimension.getParent();
			
			// is this move going to result in the axis having zero dimensions
			// (which is not allowed)
			
			// Get count of dimensions in the panel and the index of the selected panel
			int i = 0;
			// n stays -1 if the dimension is not among the axis's children. i counts only
			// dimension panels.
			int n = -1;
			for (Component c : axis.getComponents()) {
				if (c instanceof PanelDimension) {
					if (c==dimension) {
						n=i;
					}
					i++;
				}
			}
			
			// Find axis panel (we can get confused by j tabbed pane...)
			Container p=axis;
			// Climbs past intermediate containers, such as a tabbed pane, to the nearest axis
			// panel. p is null if there is none.
			while (p!=null && (!(p instanceof JPanelMinComponents))) {
				p=p.getParent();
			}
		
			int minComponents=0;
		    // Determine if this move is to an axis
			if (p instanceof JPanelMinComponents) {
				JPanelMinComponents axisPanel = (JPanelMinComponents)p;
				minComponents=axisPanel.getMinComponents();
			} 
			
			// The source axis must keep its minimum after losing one dimension. With a minimum of
			// 1 and one dimension, i is 1 and the drag is refused. With no enclosing
			// JPanelMinComponents, the minimum is 0.
			if (i<=minComponents) {
				return false;
			}

			// Index of the dimension under the drop point
			int m = -1;
			
			// Figure out which component is under the drop target
			Component destination = support.getComponent();
			// The drop point is relative to destination. getComponentAt returns its immediate
			// child at that point, or destination itself.
			Component tmp = destination.getComponentAt(support
					.getDropLocation().getDropPoint());
			
			// See if destination is axis [and therefore new dimension will become first]
			if (tmp instanceof JPanelMinComponents) {
				JPanelMinComponents y = (JPanelMinComponents)tmp;
				int count = y.getComponentCount();
				if (tmp == p) {
					// Source is same as destination and drag is a noop as
					// we are dragging to the top
					if (n+1==count) {
						return false;
					}
				}
			} else {
				// Climbs from the hit child to the dimension panel that contains it.
				while (!(tmp instanceof PanelDimension)) {
					tmp = tmp.getParent();
				}

				// The handler's component is expected to sit two levels below the axis panel. The
				// grandparent's children are the axis's dimensions, and m counts every child, not
				// only dimension panels.
				Component[] siblings = ((JComponent) support.getComponent().getParent().getParent()).getComponents();

				int j = 0;

				for (Component c : siblings) {
					if (c == tmp) {
						m = j;
					}
					j++;
				}

				// Dropping directly behind the dragged dimension would not move it
				if (n + 1 == m && axis == support.getComponent().getParent().getParent()) {
					return false;
				}
	   		}
		} catch (UnsupportedFlavorException ufe) {
			return false;
		} catch (IOException ioe) {
			return false;
		}

		support.setShowDropLocation(true);
		return true;
	}

	/**
	 * Move the dragged dimension to the drop position
	 */
	@Override
	public boolean importData(TransferSupport support) {


		// Have we go a valid dialog in which to reorder the dimensions?
		if (dlgDimensionPositions==null) {
			return false;
		}
		
		// No point doing anything without a dimension flavor
		if (!support.isDataFlavorSupported(dimensionNameDataFlavor)) {
			return false;
		}
		
		try {
			Transferable transferable = support.getTransferable();
		
			// Lookup Dimension from the transferable...
			PanelDimension dimension = (PanelDimension) transferable
					.getTransferData(dimensionNameDataFlavor);
		
			if (dimension == null) {
				return false;
			}

			// No point trying to move to ourself
			if (dimension==dp) {
				return false;
			}

			// Get parent axis
			Container axis = dimension.getParent();
			
			// Find axis panel (we can get confused by tabbed pane...)
			Container p=axis;
			while (p!=null && (!(p instanceof JPanelMinComponents))) {
				p=p.getParent();
			}
					
			// Index at which the dimension is inserted
			int m = -1;
			
			// Figure out which component is under the drop target
			Component destination = support.getComponent();
			Component tmp = destination.getComponentAt(support
					.getDropLocation().getDropPoint());
			
			JPanelAxis dest;
			
			// See if destination is axis [and therefore new dimension will become first]
			if (tmp instanceof JPanelAxis) {
				dest = (JPanelAxis)tmp;
				// The insert index equals the component count, so the dimension goes after the
				// last component.
				m= dest.getComponentCount();
			} else {
				while (!(tmp instanceof PanelDimension)) {
					tmp = tmp.getParent();
				}

				int j = 0;

				dest = (JPanelAxis) support.getComponent().getParent().getParent();
				for (Component c : dest.getComponents()) {
					if (c == tmp) {
						m = j;
					}
					j++;
				}
			}
			
			// Move complete - refresh user interface
			dlgDimensionPositions.getEditingRole().moveDimension(dimension.getDimension(false), dest.getAxis(), m);
			dlgDimensionPositions.update();

		} catch (UnsupportedFlavorException ufe) {
			return false;
		} catch (IOException ioe) {
			return false;
		}

		support.setShowDropLocation(true);
		return true;

	}

	// Indicate Move as the allowed action - any further control done via
	// import.
	@Override
	public int getSourceActions(JComponent c) {
		return MOVE;
	}

	@Override
	protected Transferable createTransferable(JComponent c) {
		int w = c.getWidth();
		int h = c.getHeight();
		// A BufferedImage cannot have zero width or height, so no image is made for an unlaid-out
		// component.
		if (w != 0 && h != 0) {
			dragImage = createImage(c);
		}
		if (dp != null)
			dp.getDlgEditDimensionPositions().setShowDropTargets(true);
		// The dragged panel is its own payload. This is null when the panel is not Transferable.
		return parent;
		
	}

	private ImageIcon createImage(JComponent c) {
		// The image is built once and reused for every later drag from this handler.
		if (dragImage == null) {
			dragImage = new ImageIcon(createBufferedImage(c));
		}
		return dragImage;
	}

	private BufferedImage createBufferedImage(JComponent c) {
		// TYPE_INT_RGB has no alpha, so the drag image is opaque.
		BufferedImage img = new BufferedImage(c.getWidth(), c.getHeight(),
				java.awt.image.BufferedImage.TYPE_INT_RGB);

		Graphics2D g = img.createGraphics();

		c.paint(g);
		g.setClip(0, 0, img.getWidth(), img.getHeight());
		paintDiagonalLines(g);
		return img;
	}

	@Override
	protected void exportDone(JComponent c, Transferable t, int action) {
		if (dp != null)
			dp.getDlgEditDimensionPositions().setShowDropTargets(false);
	}

	
	@Override
	public Icon getVisualRepresentation(Transferable t) {
		if (dragImage == null) {
			dragImage = createImage(dp);
		}
		return dragImage;
	}

	private void paintDiagonalLines(Graphics2D g) {
		Rectangle gc = g.getClipBounds();
		int w = gc.width;
		int h = gc.height;

		// Lines start every 5 pixels up to w + h, so diagonals that begin right of the image still
		// cross it. For w=100 and h=20, i runs from 0 to 115.
		for (int i = 0; i < w + h; i += 5) {
			g.drawLine(i, 0, i + h, h);
			g.drawLine(i, 0, i - h, h);
		}
		// Adds the down-right diagonals starting on the left edge, which the first loop misses.
		for (int i = 0; i < h; i += 5) {
			g.drawLine(0, i, h - i, h);
		}
	}

}
