/*
 * Combines several TransferHandlers behind one. Imports go to the first registered handler that
 * accepts the data, while drags, clipboard exports and icons all go to a single drag source
 * handler. The drag source defaults to the first handler added. If it is removed, it is replaced
 * by the new head of the list. getDragSourceTransferHandler fills it in lazily and throws
 * IllegalStateException when the list is empty. The delegate's protected createTransferable and
 * exportDone are invoked through reflection.
 */
package com.elbeno.xbrl.uitools;

import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.Transferable;
import java.awt.event.InputEvent;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.TransferHandler;

public class MultipleTransferHandler extends TransferHandler {
	private static final long serialVersionUID = 6072243092552696781L;
	/**
	 * Registration order without duplicates; imports are tried in this order.
	 */
	private List<TransferHandler> transferHandlers = new ArrayList<TransferHandler>();
	private TransferHandler dragSourceHandler;
	
	public void addTransferHandler(TransferHandler th) {
		if(!transferHandlers.contains(th)) {
			transferHandlers.add(th);
		}
		if(dragSourceHandler == null) {
			dragSourceHandler = th;
		}
	}
	
	public void removeTransferHandler(TransferHandler th) {
		transferHandlers.remove(th);
		if(th == dragSourceHandler) {
			if(transferHandlers.size() > 0) {
				dragSourceHandler = transferHandlers.get(0);
			} else {
				dragSourceHandler = null;
			}
		}
	}
	
	public List<TransferHandler> getTransferHandlers() {
		// Returns a shallow copy, so callers cannot change the registration list.
		return (List<TransferHandler>) ((ArrayList)transferHandlers).clone();
	}
	
	/**
	 * The handler need not be registered and is not added to the list.
	 */
	public void setDragSourceTransferHandler(TransferHandler th) {
		dragSourceHandler = th;
	}
	
	public TransferHandler getDragSourceTransferHandler() {
		if(dragSourceHandler == null) {
			if(transferHandlers.size() == 0) {
				throw new IllegalStateException("The multiple transfer handler must have at least one TransferHandler.");
			} else {
				dragSourceHandler = transferHandlers.get(0);
			}
		}
		return dragSourceHandler;
	}
	
	@Override
	public boolean canImport(TransferSupport support) {
		boolean canImport = false;
		// Stops at the first handler that answers true; with handlers A (false), B (true) and C, C
		// is never asked.
		for(Iterator<TransferHandler> i = transferHandlers.iterator(); i.hasNext() && ! canImport; ) {
			TransferHandler handler = i.next();
			canImport = handler.canImport(support);
		}
		return canImport;
	}
	
	@Override
	public boolean importData(TransferSupport support) {
		boolean imported = false;
		for(Iterator<TransferHandler> i = transferHandlers.iterator(); i.hasNext() && ! imported; ) {
			TransferHandler handler = i.next();
			// A handler that accepts but fails to import does not end the loop; the next accepting
			// handler gets a try.
			if(handler.canImport(support)) {
				imported = handler.importData(support);
			}
		}
		return imported;
	}

	@Override
	public int getSourceActions(JComponent c) {
		return getDragSourceTransferHandler().getSourceActions(c);
	}

	@Override
	public void exportAsDrag(JComponent comp, InputEvent e, int action) {
		getDragSourceTransferHandler().exportAsDrag(comp, e, action);
	}

	@Override
	public void exportToClipboard(JComponent comp, Clipboard clip, int action) {
		getDragSourceTransferHandler().exportToClipboard(comp, clip, action);
	}

	@Override
	public Icon getVisualRepresentation(Transferable t) {
		return getDragSourceTransferHandler().getVisualRepresentation(t);
	}
	
	// The delegate's protected methods are reached through reflection.
	@Override
	protected Transferable createTransferable(JComponent c) {
		return (Transferable) ignoreProtectedAccess("createTransferable", new Class[] {JComponent.class}, new Object[] {c});
	}

	@Override
	protected void exportDone(JComponent source, Transferable data, int action) {
		ignoreProtectedAccess("exportDone", new Class[] {JComponent.class, Transferable.class, int.class}, new Object[] {source, data, new Integer(action)});
	}

	private Object ignoreProtectedAccess(String methodName, Class<?>[] cls, Object[] params) {
		Transferable result = null;
		try {
			// The method is looked up on TransferHandler and invoked on the delegate, so an
			// override in the delegate's subclass still runs through normal virtual dispatch.
			Method m = TransferHandler.class.getDeclaredMethod(methodName, cls);
			m.setAccessible(true);
			// Any reflection failure is caught, which leaves the result null.
			result = (Transferable) m.invoke(getDragSourceTransferHandler(), params);
		} catch (SecurityException e) {
		} catch (NoSuchMethodException e) {
		} catch (IllegalArgumentException e) {
		} catch (IllegalAccessException e) {
		} catch (InvocationTargetException e) {
		}
		return result;
	}
}
