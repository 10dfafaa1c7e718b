/*
 * Wraps an XBRL resource as a list entry with a fixed label, a tooltip computed once and cached,
 * and a popup whose only item copies the resource's href.
 */
package com.rs.xbrl.common.gui;

import com.elbeno.xbrl.om.XMLFragment;
import com.elbeno.xbrl.om.exLinks.XBRLResource;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

public class ListResource implements HasIndex {
	private XBRLResource res;
	private String label;
	private String tooltip=null;
	private int index;
	private JPopupMenu jMenu=null;
	
	public ListResource(XBRLResource res,String label) {
		this.res=res;
		this.label=label;
	}
	@Override
	public String toString() {
		return label;
	}
	public XBRLResource getResource()
	{
		return res;
	}
	public String getTooltip() {
		if (tooltip==null)
		{
			tooltip = IconsHandler.getTooltip(res);
		}
		return tooltip;
	}
	/**
	 * Builds the popup on demand and clears the field when it hides or is cancelled, so each
	 * showing gets a new menu; the list argument is not used.
	 */
	public JPopupMenu getContextMenu(MainPaneList list) {
		if (jMenu==null)
		{
			jMenu = new JPopupMenu();
			JMenuItem jmi = new JMenuItem(new CopyHREFAction(()->res));
			jMenu.add(jmi);
			jMenu.addPopupMenuListener(new PopupMenuListener() {
				@Override
				public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
				}
				@Override
				public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
					jMenu=null;
				}
				@Override
				public void popupMenuCanceled(PopupMenuEvent e) {
					jMenu=null;
				}
			});
		}
		return jMenu;
	}

	@Override
	public int hashCode() {
		return res.hashCode();
	}
	/**
	 * Equality is by resource, and a bare XMLFragment is compared directly, so lookups by fragment
	 * match this wrapper; hashCode follows the resource to agree.
	 */
	@Override
	public boolean equals(Object obj) {
		if (obj==this) return true;
		if (obj instanceof ListResource) return getResource().equals(((ListResource) obj).getResource());
		if (obj instanceof XMLFragment) return getResource().equals((XMLFragment) obj);
		return false;
	}
	@Override
	public int getIndex() {
		return index;
	}
	@Override
	public void setIndex(int index) {
		this.index=index;
	}
	/**
	 * Replacing the resource changes hashCode and equality. The cached tooltip is not recomputed,
	 * while the copy-href supplier reads the field rather than a captured value.
	 */
	public void setResource(XBRLResource res2) {
		this.res=res2;
	}
}
