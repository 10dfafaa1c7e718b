/*
 * A Swing panel base for showing one XBRL fact in a grid, which marks facts that carry footnotes
 * and lets the user add, edit or remove them. setFact scans the fact's fact-footnote
 * relationships, builds the tooltip text and sets the flag that paintChildren reads to draw the
 * notes icon in the top-left corner. createPopupMenu builds fresh add and remove actions: the add
 * action opens a FootnoteWindow whose close callback creates, edits or deletes the footnote
 * resource, and the remove action detaches every footnote and then calls setFact to refresh state.
 * setGFactItem must be called before those actions or canAddNotes run, because updateFact commits
 * that item first. Icons are loaded lazily from classpath SVG files into static fields shared by
 * every panel.
 */
package com.rs.xbrl.instance;

import com.elbeno.xbrl.dts.LangsProviderInstance;
import com.elbeno.xbrl.om.DTSContainer;
import com.elbeno.xbrl.om.XMLFragment;
import com.elbeno.xbrl.om.errors.XBRLInconsistentDTSException;
import com.elbeno.xbrl.om.errors.XBRLValidationException;
import com.elbeno.xbrl.om.exLinks.DTSBase;
import com.elbeno.xbrl.om.exLinks.FootnoteLinkbase;
import com.elbeno.xbrl.om.exLinks.XBRLExtendedLink;
import com.elbeno.xbrl.om.exLinks.XBRLRelationship;
import com.elbeno.xbrl.om.exLinks.XBRLResource;
import com.elbeno.xbrl.om.instance.XBRLFact;
import com.elbeno.xbrl.om.instance.XBRLInstance;
import com.elbeno.xbrl.om.taxonomy.XBRLArcroleType;
import com.elbeno.xbrl.om.taxonomy.XBRLRoleType;
import com.elbeno.xbrl.uitools.ExtensibleTextMenuItem;
import com.elbeno.xbrl.util.GeneralIterable;
import com.rs.xbrl.common.gui.jung.SvgImage;

import java.awt.Color;
import java.awt.Component;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.net.URL;
import java.text.ParseException;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;

import net.sf.saxon.value.StringValue;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Abstract class that represents a Grid facts.
 */

public abstract class XBRLGFact extends JPanel implements ExtensibleTextMenuItem {	
	
	/**
	 * Used only to report icon loading failures at debug level.
	 */
	private static Logger log = LogManager.getLogger(XBRLGFact.class);
	private static final long serialVersionUID = 5054070910518254808L;
	
	/**
	 * Set by setFact and reset to null by clear; every footnote action reads it, so it must be set
	 * before the popup menu is built.
	 */
	protected XBRLFact fact;
	private XBRLGFactItem gFactItem = null;
	/**
	 * Static caches shared across panels; each stays null until its getter loads it, and a failed
	 * load leaves it null so the next call tries again.
	 */
	private static Icon notesIcon = null;
	private static Icon chkOkIcon = null;
	private static Icon chkNotOkIcon = null;
	private static Icon questionIcon = null;
	private static Icon calendarIcon = null;
	/**
	 * True when the last setFact found fact-footnote relationships and the set's text was
	 * non-null; the add and remove callbacks also set it directly.
	 */
	private boolean shouldPaintFootnoteIcon = false;
	private boolean bIsEditor = false;
	/**
	 * Text of the linked footnote resources, shown only while the mouse is over the icon.
	 */
	private String footnoteTooltip = null;
	/**
	 * The open footnote editor, at most one per panel; it is disposed when a new one opens, when
	 * setFact runs or when closeFootnoteWindow runs.
	 */
	private FootnoteWindow fnWindow = null;
	
	protected XBRLGFact() {
		this(false);
	}
	
	protected XBRLGFact(boolean isEditor) {
		super();
		// Turning the isEditor property on paints the background red; turning it off leaves the
		// color as it is.
		addPropertyChangeListener("isEditor", new PropertyChangeListener() {

			@Override
			public void propertyChange(PropertyChangeEvent evt) {
				Object o = evt.getNewValue();
				if (o instanceof Boolean) {
					if (((Boolean) o) == true)
						setBackground(Color.RED);
				}
			}
		});
		// Since bIsEditor starts false, passing false returns early and fires nothing; only true
		// fires the event and triggers the red background.
		this.setIsEditor(isEditor);
	}
	
	private void updateFact() {
		// Pushes a pending edit from the grid item into the fact before the fact is read; a
		// ParseException leaves the fact as it was.
		try {
			/* Force last change in editor */
			gFactItem.commitEdit();
		} catch (ParseException exc) {
			/* Do nothing */
		}
	}
	
	private boolean canAddNotes() {
		updateFact();
		// Footnotes are offered only for facts holding a value, checked after committing the
		// editor.
		if (fact.isBlank() || fact.isNil())
			 return false;
		return true;
	}
	
	protected void setGFactItem(XBRLGFactItem item) {
		gFactItem = item;
	}
	
	@Override
	protected void paintChildren(Graphics g) {
		super.paintChildren(g);
		if (shouldPaintFootnoteIcon)
			paintNotes(g);
	}
	
	/**
	 * Return the wrapped XBRL fact by the panel
	 */
	public XBRLFact getFact() {
		return fact;
	}
	
	/**
	 * Return the tooltip containing all resources linked to the represented fact
	 * when the mouse is over the footnote icon
	 */
	public String getToolTipText(MouseEvent me) {
		if (!this.hasNotes())
			return null;
		// The icon is painted at x 0, so with the 16-pixel notes icon only x from 0 to 16 returns
		// the tooltip.
		if (me.getPoint().x <= getIcon().getIconWidth())
			return footnoteTooltip;
		else
			return null;
	}
	
	/**
	 * Set the represented XBRLFact
	 */
	public void setFact(XBRLFact xbrlFact) {
		fact = xbrlFact;
		// Cleared before the rescan so a fact without footnotes drops the previous fact's icon and
		// tooltip.
		shouldPaintFootnoteIcon = false;
		footnoteTooltip = null;
		if (fnWindow != null) {
			// An open editor belongs to the previous fact's footnotes, so it is closed without
			// running its callback.
			fnWindow.dispose();
			fnWindow = null;
		}
		// Only relationship targets that are XBRLResource enter the set; other targets are skipped
		// but still open this branch.
		Iterator it = xbrlFact.getFromRelationships(
				xbrlFact.getContainer().getStaticArcroleTypeByURI("http://www.xbrl.org/2003/arcrole/fact-footnote"));
		if (it.hasNext()) {
			FootnoteSet fnSet = new FootnoteSet();
			while (it.hasNext()) {
				XBRLRelationship rel = (XBRLRelationship)it.next();
				XMLFragment xf = rel.getTo();
				if (xf instanceof XBRLResource)
					fnSet.add((XBRLResource) xf);
			}
			footnoteTooltip = fnSet.toString();
			shouldPaintFootnoteIcon = footnoteTooltip != null;
		}
		// Repaint so the icon appears or disappears at once.
		this.repaint();
	}
	
	public boolean hasNotes() {
		return shouldPaintFootnoteIcon;
	}
	
	public void paintNotes(Graphics g) {
		// Drawn at the origin after the children, so it sits on top of the cell content.
		this.getIcon().paintIcon(this, g, 0, 0);
	}
	
	/**
	 * Get the footnote icon 
	 */
	protected static Icon getIcon() {
		// Loaded through the context class loader and rendered at 16 by 16; any Throwable while
		// rendering is logged and null is returned.
		if (notesIcon == null) {
			URL notesImageURL = 
					Thread.currentThread().getContextClassLoader().getResource("notes-icon.svg");
			if (notesImageURL != null) {
				try {
					SvgImage svgImage = new SvgImage(notesImageURL, 16, 16);
					notesIcon = new ImageIcon(svgImage.getImage());
				} catch (Throwable ex) {
					log.debug("SVG icon generation failed for: " + notesImageURL, ex);
				}
			}
		}
		return notesIcon;
	}
	
	protected static Icon getCalendarIcon() {
		if (calendarIcon == null) {
			URL calendarImageURL = 
					Thread.currentThread().getContextClassLoader().getResource("calendar.svg");
			if (calendarImageURL != null) {
				try {
					// Rendered smaller than the other icons, at 10 by 10.
					SvgImage svgImage = new SvgImage(calendarImageURL, 10, 10);
					calendarIcon = new ImageIcon(svgImage.getImage());
				} catch (Throwable ex) {
					log.debug("SVG icon generation failed for: " + calendarImageURL, ex);
				}
			}
		}
		return calendarIcon;
	}
	
	/**
	 * Get the check-ok icon 
	 */
	protected static Icon getChkOkIcon() {
		if (chkOkIcon == null) {
			URL chkOkImageURL = 
					Thread.currentThread().getContextClassLoader().getResource("check-ok.svg");
			if (chkOkImageURL != null) {
				try {
					SvgImage svgImage = new SvgImage(chkOkImageURL, 16, 16);
					chkOkIcon = new ImageIcon(svgImage.getImage());
				} catch (Throwable ex) {
					log.debug("SVG icon generation failed for: " + chkOkImageURL, ex);
				}
			}
		}
		return chkOkIcon;
	}
	
	/**
	 * Get the check-notok icon 
	 */
	protected static Icon getChkNotOkIcon() {
		if (chkNotOkIcon == null) {
			URL chkNotOkImageURL = 
					Thread.currentThread().getContextClassLoader().getResource("check-notok.svg");
			if (chkNotOkImageURL != null) {
				try {
					SvgImage svgImage = new SvgImage(chkNotOkImageURL, 16, 16);
					chkNotOkIcon = new ImageIcon(svgImage.getImage());
				} catch (Throwable ex) {
					log.debug("SVG icon generation failed for: " + chkNotOkImageURL, ex);
				}
			}
		}
		return chkNotOkIcon;
	}
	
	/**
	 * Get the question icon 
	 */
	protected static Icon getQuestionIcon() {
		if (questionIcon == null) {
			URL questionImageURL = 
					Thread.currentThread().getContextClassLoader().getResource("question-mark.svg");
			if (questionImageURL != null) {
				try {
					SvgImage svgImage = new SvgImage(questionImageURL, 16, 16);
					questionIcon = new ImageIcon(svgImage.getImage());
				} catch (Throwable ex) {
					log.debug("SVG icon generation failed for: " + questionImageURL, ex);
				}
			}
		}
		return questionIcon;
	}
	
	protected void firePropertyChange(String key, Object oldValue, Object newValue) {
		super.firePropertyChange(key, oldValue, newValue);
	}

	public boolean isEditor() {
		return bIsEditor;
	}

	public void setIsEditor(boolean isEditor) {
		// Fires only on a real change; the old value sent is the negation of the new one.
		if (isEditor == bIsEditor)
			return;
		bIsEditor = isEditor;
		this.firePropertyChange("isEditor", !bIsEditor, bIsEditor);
	}

	/**
	 * Opens the footnote editor filled with the existing footnote text and applies the result when
	 * the window closes.
	 */
	private class AddFootnoteAction extends AbstractAction {

		private static final long serialVersionUID = -2284143825101180887L;
		
		AddFootnoteAction() {
			super(Messages.getString("AddFootnoteAction.menuItem")); //$NON-NLS-1$
			this.putValue(SHORT_DESCRIPTION, Messages.getString("AddFootnoteAction.menuItem.tooltip")); //$NON-NLS-1$
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			if (!canAddNotes())
				return;
			XBRLArcroleType arcrole = XBRLGFact.this.fact.getContainer().getStaticArcroleTypeByURI("http://www.xbrl.org/2003/arcrole/fact-footnote");
			Iterator it = XBRLGFact.this.fact.getFromRelationships(arcrole);
			// Joins the text of every linked resource with ". ", e.g. two notes give "A. B".
			StringBuilder builder = new StringBuilder();
			
			// Holder object, because the anonymous callback needs a final reference whose resource
			// it can still replace when one is created.
			class WrapXBRLResource {
				XBRLResource res = null;
			}
			final WrapXBRLResource res = new WrapXBRLResource();
			boolean bNew = true;
			for (;it.hasNext();) {
				XBRLRelationship rel = (XBRLRelationship)it.next();
				XMLFragment xf = rel.getTo();
				if (xf instanceof XBRLResource) {
					if (builder.length() > 0)
						builder.append(". ");
					builder.append(xf.getStringValue());
					// With exactly one linked resource, res.res ends as that resource and the
					// window edits it in place. With none or several it stays null, and closing with
					// non-empty text creates a new resource.
					if (res.res == null && bNew) {
						res.res = (XBRLResource) xf;
						bNew = false;
					} else
						res.res = null;
				}
			}
			
			Window parentWindow = null;
			Frame parentFrame = null; 
			// Walks up the parent chain until a Window is found; if the chain ends first, the
			// editor gets a null owner.
			for (Component comp = XBRLGFact.this; parentWindow == null && parentFrame == null && comp != null;) {
				if (comp instanceof Window) {
					parentWindow = (Window) comp;
				}
				else if (comp instanceof Frame) {
					parentFrame = (Frame) comp;
				}
				else {
					comp = comp.getParent();
				}
			}
			// Dispose any previous editor so only one is open per panel.
			if (fnWindow != null)
				fnWindow.dispose();
			 fnWindow = new FootnoteWindow((parentWindow != null ? parentWindow : 
					(parentFrame != null ? (Window)parentFrame : (Window)null)));
			// With no existing text the window keeps its own initial text.
			if (builder.toString().length() > 0)
				fnWindow.setText(builder.toString());
			fnWindow.setLocationRelativeTo(XBRLGFact.this);
			Point screenPoint = fnWindow.getLocation();
			// With a 100 by 20 panel and a 300 by 200 window, centering then shifting by 100 and
			// 110 puts the window's top-left corner on the panel's bottom-left corner.
			int newX = -XBRLGFact.this.getWidth()/2 + fnWindow.getWidth()/2;
			int newY = XBRLGFact.this.getHeight()/2 + fnWindow.getHeight()/2;
			fnWindow.setLocation(screenPoint.x + newX, screenPoint.y + newY);
			
			// Three cases: no single resource and non-empty text creates one, an existing resource
			// with empty or null text deletes it, and an existing resource with text gets the new
			// value; no resource with empty text does nothing.
			fnWindow.onEditionEnd(new FootnoteWindow.OnFootnoteWindowClose() {

				@Override
				public void executeAction(String text) {
					if (res.res == null && text != null && (!(text.isEmpty()))) {
						/* create resource */
						XBRLInstance inst = XBRLGFact.this.getFact().getInstance();
						DTSContainer container = inst.getContainer();
						// Reuses the first extended link of the instance document; otherwise
						// creates one on the footnote linkbase base for the standard link role,
						// and if that throws the link stays null and no resource is made.
						Iterator it = inst.getDocumentRootNode().getExtendedLinks();
						XBRLExtendedLink ln = null;
						if (it.hasNext()) 
							ln = (XBRLExtendedLink) it.next();
						else {
							XBRLRoleType roleType = container.getStaticRoleTypeByURI("http://www.xbrl.org/2003/role/link");
							DTSBase base = container.getBase(FootnoteLinkbase.lbType, roleType);
							try {
								ln = XBRLExtendedLink.createExtendedLink(inst, base);
							} catch (XBRLInconsistentDTSException exc) {
							}
						}
						if (ln != null) {
							res.res = new XBRLResource(ln, FootnoteLinkbase.lbResource, true);
							res.res.setValue(new StringValue(text));
							XBRLRoleType resRoleType = container.getStaticRoleTypeByURI("http://www.xbrl.org/2003/role/footnote");
							res.res.setRoleType(resRoleType);
							// The language defaults to "en" unless the language provider yields a
							// first entry.
							String urlString = "en";
							Iterator langs = LangsProviderInstance.getLangsProviderInstance().getLangs();
							if (langs.hasNext())
								urlString = (String) langs.next();
							res.res.setLang(urlString);
							try {
								// Links the fact to the new resource through a standard arc with
								// the fact-footnote arcrole; a validation exception is swallowed.
								XBRLRelationship.make(ln, FootnoteLinkbase.standard_arc, 
										XBRLGFact.this.getFact(), res.res, arcrole, null, false);
							} catch (XBRLValidationException exc) {
							}
						}
						shouldPaintFootnoteIcon = true;
						XBRLGFact.this.repaint();
					} else if ((res.res != null) && (text == null || text.isEmpty())) {
						/* delete XBRLRes */
						XBRLExtendedLink ln = res.res.getParentXBRL();
						for (XBRLRelationship rel : (Iterable<XBRLRelationship>) (Iterable) GeneralIterable.asIterator(res.res.getToRelationships())) {
							if (ln == null)
								ln = rel.getParentXBRL();
							if (ln != null) {
								try {
									ln.removeRelationship(rel);
								} catch (XBRLInconsistentDTSException exc) {
								}
							}
						}
						if (ln != null)
							ln.removeResource(res.res);
						shouldPaintFootnoteIcon = false;
						XBRLGFact.this.repaint();
					} else if ((res.res != null) && (text != null && (!text.isEmpty()))) {
						/* set value */
						res.res.setValue(new StringValue(text));
						shouldPaintFootnoteIcon = true;
						XBRLGFact.this.repaint();
					}
				}
			});
			fnWindow.setVisible(true);
		}
	}
	
	/**
	 * Removes all of the fact's footnote relationships and their target resources.
	 */
	private class RemoveFootnoteAction extends AbstractAction {
		
		private static final long serialVersionUID = -5670780298338633850L;

		RemoveFootnoteAction() {
			super(Messages.getString("RemoveFootnoteAction.menuItem")); //$NON-NLS-1$
			this.putValue(SHORT_DESCRIPTION, Messages.getString("RemoveFootnoteAction.menuItem.tooltip")); //$NON-NLS-1$
		}
		
		@Override
		public void actionPerformed(ActionEvent e) {
			XBRLGFact.this.updateFact();
			XBRLArcroleType arcrole = XBRLGFact.this.fact.getContainer().getStaticArcroleTypeByURI("http://www.xbrl.org/2003/arcrole/fact-footnote");
			List<XBRLRelationship> listRel = new LinkedList<XBRLRelationship>();
			List<XMLFragment> listXML = new LinkedList<XMLFragment>();
			// Relationships and targets are collected first so iteration finishes before any link
			// is modified.
			for (Iterator it = XBRLGFact.this.fact.getFromRelationships(arcrole); it.hasNext();) {
				XBRLRelationship rel = (XBRLRelationship) it.next();
				listRel.add(rel);
				listXML.add(rel.getTo());
			}
			for (XBRLRelationship rel : listRel) {
				XBRLExtendedLink ln = rel.getParentXBRL();
				try {
					ln.removeRelationship(rel);
				} catch (XBRLInconsistentDTSException exc) {
				}
			}
			for (XMLFragment xf : listXML) {
				if (! (xf instanceof XBRLResource))
					continue;
				XBRLResource res = (XBRLResource) xf;
				XBRLExtendedLink ln = res.getParentXBRL();
				ln.removeResource(res);
				/* drop the extended link once it is empty */
				if ((!ln.getRelationships().hasNext()) && ln.getNumberOfResources() == 0) {
					// Removed from the root of the document that owns the link.
					ln.getParentDocument().getDocumentRootNode().removeExtendedLink(ln);
				}
			} 
			// Re-running setFact recomputes the flag and tooltip, now empty, and closes any open
			// editor.
			XBRLGFact.this.setFact(XBRLGFact.this.fact);
		}
	}
	
	protected void closeFootnoteWindow() {
		if (fnWindow != null) {
			// Lets the window run its close handling before disposal, unlike setFact, which only
			// disposes it.
			fnWindow.runOnClose();
			fnWindow.dispose();
			fnWindow = null;
		}
	}

	public void clear() {
		closeFootnoteWindow();
		// Methods that read the fact must not run until setFact is called again.
		fact = null;
	}

	@Override
	public void createPopupMenu(JPopupMenu menu) {
		if (menu == null)
			return;
		// New actions are built each time so their enabled state reflects the current fact;
		// canAddNotes also commits the editor.
		Action addFootnoteAction = this.getAddFootnoteAction();
		Action removeFootnoteAction = this.getRemoveFootnoteAction();
		addFootnoteAction.setEnabled(canAddNotes());
		removeFootnoteAction.setEnabled(hasNotes());
		menu.add(new JMenuItem(addFootnoteAction));
		menu.add(new JMenuItem(removeFootnoteAction));
	}

	private Action getRemoveFootnoteAction() {
		return new RemoveFootnoteAction();
	}

	private Action getAddFootnoteAction() {
		return new AddFootnoteAction();
	}
}
