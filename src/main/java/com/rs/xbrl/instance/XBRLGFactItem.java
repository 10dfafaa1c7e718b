/*
 * Provides an abstract Swing editor for one XBRL item fact: a subclass-supplied formatted text
 * field holds the value, while a colored context label and a period icon label show the fact's
 * context and let the user edit or swap it. setFact stores the fact and its collaborators, pushes
 * the fact into the text field and refreshes both labels through updateContext. A popup trigger on
 * either label rebuilds a popup menu whose change-context submenu is filled by a background
 * SwingWorker. Both the edit dialog and the submenu items report a new context by firing an
 * XBRLContext property event, so both paths end in the same listener, which notifies the context
 * provider and repaints the labels.
 */
package com.rs.xbrl.instance;

import com.elbeno.xbrl.dts.ContextProvider;
import com.elbeno.xbrl.dts.FactUseItem;
import com.elbeno.xbrl.gui.interfaces.HasBoySupport;
import com.elbeno.xbrl.gui.interfaces.HasFrame;
import com.elbeno.xbrl.om.DTSContainer;
import com.elbeno.xbrl.om.instance.XBRLContext;
import com.elbeno.xbrl.om.instance.XBRLFactItem;
import com.elbeno.xbrl.om.instance.XBRLPeriod;
import com.elbeno.xbrl.uitools.ParentExtensibleTextMenuItem;
import com.elbeno.xbrl.util.OEM;
import com.rs.xbrl.common.gui.ColorProvider;
import com.rs.xbrl.common.gui.ContextTableRenderer;
import com.rs.xbrl.common.gui.DimensionsPaneDataProvider;
import com.rs.xbrl.common.gui.DlgEditContext;
import com.rs.xbrl.common.gui.HasInstanceDocumentPane;
import com.rs.xbrl.common.gui.jung.SvgImage;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.IOException;
import java.net.URL;
import java.text.ParseException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;

/**
 * Subclasses supply the value field, the focus component, initialize and setBackgroundInternal;
 * this class wires them to the context and period labels and to property events.
 */
public abstract class XBRLGFactItem extends XBRLGFact
{
  private static final long serialVersionUID = -8715944567473670229L;

  /**
   * The same name is used to fire and to recognize context changes, so the firing sites and the
   * listener in localInitialize must agree on it.
   */
  private static final String XBRLCONTEXT_EVENT_NANE = "XBRLContext";

  /**
   * setBackground tests this field directly rather than getJTValue(), so background propagation is
   * skipped while it is still null.
   */
  protected JFormattedTextFieldWithKeyBindings jTValue = null;
  private JLabel jLContext = null;
  private JLabel jLPeriod = null;

  /**
   * Loaded once per class; each icon stays null when its resource is missing or fails to load, and
   * the period label then shows no icon.
   */
  private static Icon instantIcon = null;
  private static Icon instantIconBop = null;
  private static Icon instantIconEop = null;
  private static Icon durationIcon = null;
  private static Icon instantIconEpy = null;

  /**
   * Its getUse() code picks the instant icon variant and the period tooltip; clear() resets it to
   * null.
   */
  protected transient FactUseItem use;
  protected transient ColorProvider cp;
  protected transient DimensionsPaneDataProvider pp;
  protected transient HasInstanceDocumentPane hidp;
  protected transient HasBoySupport hb;
  protected transient HasFrame hf;
  protected transient ContextProvider ctxP;

  /**
   * Each icon is rendered at 15x9, matching the period label's preferred size.
   */
  static
  {
    if (durationIcon == null)
    {
      // Resolved through the thread context class loader, so the SVG must be visible to that
      // loader when the class initializes.
      final URL url = Thread.currentThread().getContextClassLoader()
          .getResource("duration.svg");

      if (url != null)
      {
        try
        {
          durationIcon = new ImageIcon(new SvgImage(url, 15, 9).getImage());
        }
        catch (final IOException e)
        {
        }
      }
    }

    if (instantIcon == null)
    {
      final URL url = Thread.currentThread().getContextClassLoader()
          .getResource("instant.svg");

      if (url != null)
      {
        try
        {
          instantIcon = new ImageIcon(new SvgImage(url, 15, 9).getImage());
        }
        catch (final IOException e)
        {
        }
      }
    }

    if (instantIconBop == null)
    {
      final URL url = Thread.currentThread().getContextClassLoader()
          .getResource("instant_periodstart.svg");

      if (url != null)
      {
        try
        {
          instantIconBop = new ImageIcon(new SvgImage(url, 15, 9).getImage());
        }
        catch (final IOException e)
        {
        }
      }
    }

    if (instantIconEop == null)
    {
      final URL url = Thread.currentThread().getContextClassLoader()
          .getResource("instant_periodend.svg");

      if (url != null)
      {
        try
        {
          instantIconEop = new ImageIcon(new SvgImage(url, 15, 9).getImage());
        }
        catch (final IOException e)
        {
        }
      }
    }

    if (instantIconEpy == null)
    {
      final URL url = Thread.currentThread().getContextClassLoader()
          .getResource("instant_previousYearStart.svg");

      if (url != null)
      {
        try
        {
          instantIconEpy = new ImageIcon(new SvgImage(url, 15, 9).getImage());
        }
        catch (final IOException e)
        {
        }
      }
    }
  }

  /**
   * One popup is reused; its contents are removed and rebuilt on every popup trigger.
   */
  private JPopupMenu contextsMenu = null;
  private JMenuItem editContextMenuItem = null;
  private JMenu changeContextMenu = null;

  /**
   * Caches one menu item per context so repeated popups reuse items; cleared when the fact's
   * container changes and by clear().
   */
  private Map<XBRLContext, JMenuItem> htContextMenuItems = new HashMap<XBRLContext, JMenuItem>();
  private DlgEditContext editContext = null;
  /**
   * Shared by the context and period labels so both open the same menu.
   */
  private transient MouseAdapter mouseAdapter = null;
  private Integer lastDTSHash = null; // every container may have contextScheme so if container changes we need to
                                      // reload htContextMenuItems for contexts availiable in that container
  private transient RightClickMenuPreparer rightMenuPreparer = null;

  /**
   * setFact runs before initialize, so getJTValue() must already return a usable field at this
   * point, or setValue in setFact fails.
   */
  protected XBRLGFactItem(XBRLFactItem item, FactUseItem use,
      DimensionsPaneDataProvider pp, HasBoySupport hb, HasFrame hf,
      ColorProvider cp, ContextProvider ctxP, boolean isDestinationEditor)
  {
    super();
    setFact(item, use, pp, hb, hf, cp, ctxP, isDestinationEditor);
    initialize();
    localInitialize();
  }

  protected XBRLGFactItem(HasInstanceDocumentPane hidp)
  {
    this(false, hidp);
  }

  /**
   * Creates the component without a fact; setFact must be called before the labels show a context.
   */
  protected XBRLGFactItem(boolean isDestinationEditor,
      HasInstanceDocumentPane hidp)
  {
    super(isDestinationEditor);
    this.hidp = hidp;

    // When the value field supports extensible text menus, this component is registered as its
    // parent.
    JFormattedTextFieldWithKeyBindings jFormattedTextFieldWithKeyBindings = getJTValue();
    if (jFormattedTextFieldWithKeyBindings instanceof ParentExtensibleTextMenuItem)
    {
      ParentExtensibleTextMenuItem parentExtensibleTextMenuItem = (ParentExtensibleTextMenuItem) jFormattedTextFieldWithKeyBindings;
      parentExtensibleTextMenuItem.setHandleExtensibleMenuItemParent(this);
    }
    initialize();
    localInitialize();
  }

  private void localInitialize()
  {
    if (hidp != null)
    {
      // A new instance document empties this editor, so it never shows a fact from the previous
      // instance.
      hidp.getInstanceDocumentPane().getInstancePaneDataProvider()
          .addPropertyChangeListener("InstanceSet",
              ev -> clear());
    }

    setGFactItem(this);

    // Forwards focus from the wrapper to the subclass's focus component, so tabbing onto this
    // panel lands in the actual input.
    addFocusListener(new FocusListener()
    {
      @Override
      public void focusLost(FocusEvent e)
      {
      }

      @Override
      public void focusGained(FocusEvent e)
      {
        // take focus and request focus if possible
        JComponent focusComponent = getFocusComponent();
        if (focusComponent != null)
        {
          focusComponent.requestFocusInWindow();
        }
      }
    });

    JFormattedTextFieldWithKeyBindings pjTValue = getJTValue();
    if (pjTValue != null)
    {
      // Re-fires the value field's events as this component's own, so outside listeners see
      // "value" changes through the override of firePropertyChange below.
      pjTValue.addPropertyChangeListener(
          ev -> firePropertyChange(ev.getPropertyName(), ev.getOldValue(),
              ev.getNewValue()));
    }

    // Central handler: mirrors enabled state onto the value field, applies context changes, and
    // copies background colors to the value field when not in editor mode.
    addPropertyChangeListener(ev -> {
      final String propertyName = ev.getPropertyName();
      if ("enabled".equals(propertyName))
      {
        getJTValue().setEnabled((Boolean) ev.getNewValue());
      }
      else if (XBRLGFactItem.XBRLCONTEXT_EVENT_NANE.equals(propertyName))
      {
        XBRLContext oldCtx = (XBRLContext) ev.getOldValue();
        XBRLContext newCtx = (XBRLContext) ev.getNewValue();
        // The provider is told about the change before the labels are redrawn from the fact's
        // current context.
        getContextProvider().factChangedContext(getFact(), oldCtx, newCtx);
        updateContext();
      }
      else if ("background".equals(propertyName) && !isEditor())
      {
        Object newValue = ev.getNewValue();
        if (newValue instanceof Color)
        {
          getJTValue().setBackground((Color) newValue);
        }
      }
    });

  }

  /**
   * Action listeners live on the value field, so an Enter-triggered action in that field reaches
   * them.
   */
  public synchronized void addActionListener(ActionListener l)
  {
    getJTValue().addActionListener(l);
  }

  public synchronized void removeActionListener(ActionListener l)
  {
    getJTValue().removeActionListener(l);
  }

  public synchronized ActionListener[] getActionListeners()
  {
    return getJTValue().getActionListeners();
  }

  /**
   * For "value" and XBRLContext the event is handed straight to each registered listener,
   * bypassing the superclass, whose dispatch drops events whose old and new values are equal and
   * non-null; other properties use normal dispatch.
   */
  @Override
  protected void firePropertyChange(String propertyName, Object oldValue,
      Object newValue)
  {
    if ("value".equals(propertyName)
        || XBRLGFactItem.XBRLCONTEXT_EVENT_NANE.equals(propertyName))
    {
      // pass value change to fact listeners:
      PropertyChangeEvent ev = new PropertyChangeEvent(this, propertyName,
          oldValue, newValue);
      PropertyChangeListener[] listeners = getPropertyChangeListeners();
      for (PropertyChangeListener l : listeners)
      {
        l.propertyChange(ev);
      }
    }
    else
    {
      super.firePropertyChange(propertyName, oldValue, newValue);
    }
  }

  /**
   * All key bindings are resolved by the value field, so keystrokes delivered to the wrapper act
   * as if typed into the field.
   */
  @Override
  protected boolean processKeyBinding(KeyStroke ks, KeyEvent e, int condition,
      boolean pressed)
  {
    return getJTValue().processKeyBinding(ks, e, condition, pressed);
  }

  /**
   * Moves focus on from the value field to the next component in the focus cycle.
   */
  class GoToNextAction extends AbstractAction
  {
    private static final long serialVersionUID = 1757054137745550078L;

    @Override
    public void actionPerformed(ActionEvent e)
    {
      getJTValue().transferFocus();
    }
  }

  /**
   * Orange marks a missing color provider or context; otherwise the provider's color for that
   * context is used.
   */
  private Color getContextColor(XBRLContext context)
  {
    if (cp == null || context == null)
    {
      return Color.ORANGE;
    }
    else
    {
      return cp.getColor(context);
    }
  }

  protected abstract void initialize();

  protected abstract JFormattedTextFieldWithKeyBindings getJTValue();

  /**
   * Component used to take focus and grab user input events
   */
  protected abstract JComponent getFocusComponent();

  /**
   * The footnote window is closed first; a ParseException from the field propagates and the value
   * stays uncommitted.
   */
  public void commitEdit() throws ParseException
  {
    closeFootnoteWindow();
    getJTValue().commitEdit();
  }

  @Override
  public XBRLFactItem getFact()
  {
    return (XBRLFactItem) fact;
  }

  /**
   * Created lazily; unlike updateContext this path dereferences the context without a null check,
   * so a fact set here must have a context.
   */
  protected JLabel getLPeriod()
  {
    if (jLPeriod == null)
    {
      jLPeriod = new JLabel();
      jLPeriod.setOpaque(true);
      jLPeriod.setPreferredSize(new Dimension(15, 9));
      if (getFact() != null)
      {
        XBRLPeriod period = getFact().getContext().getPeriod();
        jLPeriod.setIcon(getInstantDurationIcon(period, use.getUse()));
        jLPeriod.setToolTipText(period.getFriendlyName(use.getUse()));
      }
      jLPeriod.addMouseListener(getContextMouseAdapter());
    }
    return jLPeriod;
  }

  /**
   * Built once per setFact; setFact nulls it, so a later call makes a new adapter while already
   * created labels keep the old one.
   */
  private MouseAdapter getContextMouseAdapter()
  {
    if (mouseAdapter == null)
    {
      mouseAdapter = new MouseAdapter()
      {
        @Override
        public void mouseReleased(MouseEvent e)
        {
          maybeShowPopup(e);
        }

        @Override
        public void mouseClicked(MouseEvent e)
        {
          // Double-click opens the context editor only when the label is enabled and the OEM
          // policy allows context changes.
          if (jLContext.isEnabled() && e.getClickCount() == 2)
          {
            if (OEM.isUserAllowedToModifyContext())
            {
              doActionEditContext();
            }
          }
        }

        @Override
        public void mousePressed(MouseEvent e)
        {
          maybeShowPopup(e);
        }

        // Called from both press and release because the popup trigger arrives on either,
        // depending on the platform.
        private void maybeShowPopup(MouseEvent e)
        {
          if (fact instanceof XBRLFactItem && jLContext.isEnabled()
              && e.isPopupTrigger())
          {

            // Both menus are emptied first so items from the previous popup do not linger; the
            // edit and change entries are re-added only when context changes are allowed.
            getContextsMenu().removeAll();
            getChangeContextMenu().removeAll();
            if (OEM.isUserAllowedToModifyContext())
            {
              getContextsMenu().add(getEditContextMenuItem());
              getContextsMenu().add(getChangeContextMenu());
            }
            // A still-running preparer from an earlier click is cancelled so its items are not
            // merged into the new menu.
            if (rightMenuPreparer != null)
            {
              rightMenuPreparer.cancel(true);
            }
            rightMenuPreparer = new RightClickMenuPreparer(ctxP,
                (XBRLFactItem) fact, e);
            rightMenuPreparer.execute();
          }
        }
      };
    }

    return mouseAdapter;
  }

  /**
   * Created lazily with the value field's background and a tooltip naming the context id;
   * updateContext later replaces both with the context color and an HTML tooltip.
   */
  protected JLabel getLContext()
  {
    if (jLContext == null)
    {
      jLContext = new JLabel();
      jLContext.setOpaque(true);
      jLContext.setPreferredSize(new Dimension(15, 10));
      jLContext.addMouseListener(getContextMouseAdapter());
      if (getFact() != null)
      {
        jLContext.setBackground(getJTValue().getBackground());
        jLContext.setToolTipText("id: " + getFact().getContext().getId());
      }
    }
    return jLContext;
  }

  /**
   * The label set here is replaced in process() by the same message formatted with the current
   * context id.
   */
  private JMenuItem getEditContextMenuItem()
  {
    if (editContextMenuItem == null)
    {
      editContextMenuItem = new JMenuItem(
          Messages.getString("XBRLGFactItem.menu.editCtx")); //$NON-NLS-1$
      editContextMenuItem.addActionListener(l -> {
        doActionEditContext();
      });
    }
    return editContextMenuItem;
  }

  private JMenu getChangeContextMenu()
  {
    if (changeContextMenu == null)
    {
      changeContextMenu = new JMenu(
          Messages.getString("XBRLGFactItem.menu.changeCtx")); //$NON-NLS-1$                     
    }
    return changeContextMenu;
  }

  /**
   * Opens the context dialog for the fact with period type and identifier locked, then reports any
   * accepted change.
   */
  private void doActionEditContext()
  {
    final DlgEditContext ctxEditDlg = getEditContext();

    // Remember old values - just in case:
    XBRLContext oldCtx = getFact().getContext().clone();

    ctxEditDlg.setItem(getFact());
    ctxEditDlg.setEditPeriodType(false);
    ctxEditDlg.setEditCompanyIdentifier(false);
    ctxEditDlg.setVisible(true);

    // Status 1 stores the dialog's context on the fact before firing; status 0 fires without
    // storing; any other status does nothing.
    int status = ctxEditDlg.getStatus();

    if (status == 0
        || status == 1)
    {
      XBRLContext newCtx = ctxEditDlg.getContext();

      if (status == 1)
      {
        getFact().setContext(newCtx);
      }

      firePropertyChange(XBRLGFactItem.XBRLCONTEXT_EVENT_NANE, oldCtx, newCtx);
    }
  }

  /**
   * Created once and reused; pp serves as the dialog's frame source and as both data providers.
   */
  private DlgEditContext getEditContext()
  {
    if (editContext == null)
    {
      editContext = new DlgEditContext(pp.getFrameForDialogs(), pp, pp);
    }

    return editContext;
  }

  /**
   * Durations always get the duration icon; instants pick by use code; any other period, or an
   * unknown code, yields null.
   */
  private Icon getInstantDurationIcon(XBRLPeriod fp, int use)
  {
    Icon ret = null;
    if (fp.isDuration())
    {
      ret = durationIcon;
    }
    else if (fp.isInstant())
    {
      // For example, use 2 on an instant period returns the period-end icon, and use 5 returns
      // null.
      switch (use)
      {
        case 0:
          ret = instantIcon;
        break;
        case 1:
          ret = instantIconBop;
        break;
        case 2:
          ret = instantIconEop;
        break;
        case 8:
          ret = instantIconEpy;
        break;
        default:
          ret = null;
        break;
      }
    }
    return ret;
  }

  /**
   * Replaces the shown fact and collaborators, resets cached menu items when the container
   * differs, then refreshes the value and labels.
   */
  protected void setFact(XBRLFactItem fact, FactUseItem use,
      DimensionsPaneDataProvider pp, HasBoySupport hb, HasFrame hf,
      ColorProvider cp, ContextProvider ctxP, boolean isDestinationEditor)
  {
    super.setFact(fact);
    DTSContainer container = fact.getContainer();
    // A container with a different hash than last time clears the cache, since its contexts
    // differ.
    int h = container.hashCode();
    if (lastDTSHash == null || h != lastDTSHash.intValue())
    {
      htContextMenuItems.clear();
      lastDTSHash = h;
    }
    // Also clears when the first cached context belongs to another container object, which catches
    // a different container with an equal hash.
    if (htContextMenuItems.size() > 0 && container != htContextMenuItems.keySet()
        .iterator()
        .next()
        .getContainer())
    {
      htContextMenuItems.clear();
    }
    // use must be set before updateContext below, which reads use.getUse().
    this.use = use;
    this.cp = cp;
    this.hb = hb;
    this.hf = hf;
    setContextProvider(ctxP);
    this.pp = pp;

    // Forces a new adapter so the next popup uses the new fact and provider.
    mouseAdapter = null;
    getJTValue().setValue(fact);
    updateContext();
  }

  private ContextProvider getContextProvider()
  {
    return ctxP;
  }

  private void setContextProvider(ContextProvider ctxP)
  {
    this.ctxP = ctxP;
  }

  /**
   * Does nothing when the fact has no context, leaving the labels as they were.
   */
  private void updateContext()
  {
    XBRLContext ctx = getFact().getContext();
    if (ctx != null)
    {
      getLContext()
          .setBackground(getContextColor(ctx));
      getLContext()
          .setToolTipText(ContextTableRenderer.getXBRLContextHTMLToolTipText(ctx));

      XBRLPeriod fp = ctx.getPeriod();
      getLPeriod()
          .setIcon(getInstantDurationIcon(fp, use.getUse()));
      getLPeriod()
          .setToolTipText(fp.getFriendlyName(use.getUse()));
      getLPeriod()
          .setBackground(getJTValue().getBackground());
    }
  }

  /**
   * Call this method to update dependent values on this fact.
   */
  protected void callUpdateDependants(JFormattedTextFieldWithKeyBindings jTValue)
  {
    // Skipped when no data provider has been set yet, as before setFact.
    if (pp != null)
    {
      jTValue.updateDependants(pp.getInstanceDocumentPane());
    }
  }

  private JPopupMenu getContextsMenu()
  {
    if (contextsMenu == null)
    {
      contextsMenu = new JPopupMenu();
    }
    return contextsMenu;
  }

  /**
   * Keeps the value field, period label and subclass parts in step with the wrapper's background.
   */
  @Override
  public void setBackground(Color bg)
  {
    super.setBackground(bg);
    if (jTValue != null && !isEditor()) // avoid super constructor call
    {
      getJTValue().setBackground(bg);
      // The period label copies the field's resulting background, not bg directly, so it matches
      // whatever the field actually shows.
      getLPeriod().setBackground(getJTValue().getBackground());
      setBackgroundInternal(bg);
    }
  }

  /**
   * When the wrapper has no tooltip, the child under the pointer is asked, with the event
   * converted into that child's coordinates.
   */
  @Override
  public String getToolTipText(MouseEvent e)
  {
    String msg = super.getToolTipText(e);

    if (msg == null)
    {
      Component c = this.getComponentAt(e.getPoint());
      if (c instanceof JComponent && c != this)
      {
        MouseEvent m = SwingUtilities.convertMouseEvent(this, e, c);
        msg = ((JComponent) c).getToolTipText(m);
      }
    }

    return msg;
  }

  protected abstract void setBackgroundInternal(Color bg);

  public void selectAll()
  {
    getJTValue().selectAll();
  }

  /**
   * Cached items are dropped and the value emptied before the superclass clears the rest.
   */
  @Override
  public void clear()
  {
    htContextMenuItems.clear();
    getJTValue().setValue(null);
    use = null;
    super.clear();
  }

  /**
   * Gathers compatible contexts off the event thread, builds menu items on the event thread as
   * they arrive, and shows the popup when finished.
   */
  class RightClickMenuPreparer extends SwingWorker<Void, JMenuItem>
  {
    private ContextProvider ctxP;
    private XBRLFactItem fact;
    private MouseEvent e;

    RightClickMenuPreparer(ContextProvider ctxP, XBRLFactItem fact, MouseEvent e)
    {
      this.ctxP = ctxP;
      this.fact = fact;
      this.e = e;
    }

    @Override
    protected Void doInBackground() throws Exception
    {
      // The loop stops early once the worker is cancelled by a newer popup trigger.
      Iterator<XBRLContext> compitr = ctxP.getCompatibleContexts(fact);
      while (!isCancelled() && compitr.hasNext())
      {
        XBRLContext xbrlContext = compitr.next();
        JMenuItem menuItem = getJContextMenuItem(xbrlContext);
        publish(menuItem);
      }
      return null;
    }

    /**
     * Runs on the event thread for each batch of published items; with no context the edit label
     * gets an empty id.
     */
    @Override
    protected void process(List<JMenuItem> chunks)
    {
      String currentFactContextId = "";    
      XBRLContext ctx = fact.getContext();
      if (ctx != null) 
      {
        currentFactContextId = ctx.getId(); 
      }
      getEditContextMenuItem().setText(String.format(
          Messages.getString("XBRLGFactItem.menu.editCtx"), //$NON-NLS-1$
          currentFactContextId));

      JMenu chCtxMenu = getChangeContextMenu();
      int i = 0;
      for (JMenuItem menuItem : chunks)
      {
        // Skips the fact's current context by comparing item text to its id, since changing to the
        // same context is pointless.
        if (currentFactContextId.equals(menuItem.getText()))
          continue;
        // Insert positions restart at zero for each batch passed to this method.
        chCtxMenu.insert(menuItem, i++);
      }
      // The submenu is hidden when this batch added no selectable context.
      chCtxMenu.setVisible(i > 0);
    }

    @Override
    protected void done()
    {
      // Shows the popup where the user clicked, on the component that received the event.
      getContextsMenu().show(e.getComponent(), e.getX(), e.getY());
    }

    /**
     * Reuses the cached item for a context or creates one labeled with its id, generating an id if
     * it has none.
     */
    private JMenuItem getJContextMenuItem(XBRLContext xbrlContext)
    {
      return htContextMenuItems.computeIfAbsent(xbrlContext, ctx -> {
        String id = ctx.getOrGenerateId();
        JMenuItem jmi = new JMenuItem(id);
        // Selecting the item fires a context change from the fact's current context to this one,
        // for example c1 to c2; the listener in localInitialize then notifies the provider and
        // repaints.
        jmi.addActionListener(ev -> {
          XBRLContext oldContext = getFact().getContext();
          XBRLGFactItem.this.firePropertyChange(XBRLGFactItem.XBRLCONTEXT_EVENT_NANE, oldContext,
              ctx);
        });

        return jmi;
      });
    }
  }

}
