/*
 * Saves the XBRL instance currently loaded in the application, either to its existing file or to a
 * file the user picks. The action enables itself only while the provider reports a non-null
 * "InstanceSet" value. When triggered it disables the save, close and exit menus, ends any edit in
 * progress and may run batch functions. It then hands a validation step to GuiApplication, and the
 * callback of that step asks the user to confirm if problems were found. On OK it starts a
 * SwingWorker that chooses the target file, writes the instance and updates the title and
 * recent-file list. An optional `furtherSteps` callback is run on the event thread once the whole
 * flow ends, whatever the outcome, and is then cleared.
 */
package com.rs.xbrl.common.gui;

import com.elbeno.xbrl.gui.basic.ExceptionDialog;
import com.elbeno.xbrl.gui.interfaces.DTSLoadingBarInterface;
import com.elbeno.xbrl.gui.interfaces.HasEnableDisableSaveCloseExitMenus;
import com.elbeno.xbrl.gui.interfaces.HasErrorsHandler;
import com.elbeno.xbrl.gui.interfaces.HasLoadingBar;
import com.elbeno.xbrl.gui.interfaces.HasProperties;
import com.elbeno.xbrl.om.DTSContainer;
import com.elbeno.xbrl.om.XBRLValidationReport;
import com.elbeno.xbrl.om.approps.XBRLAppPropsProcessor;
import com.elbeno.xbrl.om.errors.DTSDiscoveryException;
import com.elbeno.xbrl.om.errors.XBRLSerializationException;
import com.elbeno.xbrl.om.errors.XBRLValidationException;
import com.elbeno.xbrl.om.instance.XBRLInstance;
import com.elbeno.xbrl.util.LastDirectoryManager;
import com.elbeno.xbrl.util.OEM;
import com.elbeno.xbrl.util.RSStaticAndUser;
import com.elbeno.xbrl.util.URITools;
import com.rs.xbrl.common.evaluator.EvaluatorCommon;
import com.rs.xbrl.common.evaluator.JEvalXBRLVariableResolver;
import com.rs.xbrl.common.evaluator.XPathFunctionEval;
import com.rs.xbrl.common.gui.batch.BatchProcessorManager;

import java.awt.FileDialog;
import java.awt.event.ActionEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.FilenameFilter;
import java.net.URI;
import java.util.Collection;
import java.util.concurrent.ExecutionException;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;

import net.sourceforge.jeval.EvaluationException;
import net.sourceforge.jeval.Evaluator;

/**
 * Each action object is either Save or Save As, fixed by the constructor flag, and keeps one
 * pending follow-up callback between invocations.
 */
public class SaveInstanceAction extends AbstractAction {

    public static final String INSTANCE_SAVED = "InstanceSaved";

    private static final long serialVersionUID = 5937869048502434559L;
    /**
     * Supplies the instance, the dialog parent frame, the errors handler and the loading bar;
     * transient, so it is not serialized with the action.
     */
    private transient SaveInstanceDataProviderInterface app;
    /**
     * When true, the worker always shows the file dialog, even if the instance already has a local
     * file URI.
     */
    private boolean isSaveAs = false;
    /**
     * One-shot callback run after the save flow ends (saved, cancelled, failed or no instance); it
     * is cleared right after scheduling so a later invocation does not run it again.
     */
    private transient Runnable furtherSteps = null;

    public SaveInstanceAction(SaveInstanceDataProviderInterface app, boolean isSaveAsAction) {
        // The menu text, tooltip and icons all switch on the same flag, so Save and Save As look
        // different in menus and toolbars.
        super(isSaveAsAction ? Messages.getString("SaveInstanceAction.jSaveAsReportMenuItem.text")
                : Messages.getString("SaveInstanceAction.jSaveReportMenuItem.text"));

        this.isSaveAs = isSaveAsAction;

        putValue(Action.SHORT_DESCRIPTION,
                isSaveAsAction ? Messages.getString("SaveInstanceAction.jSaveAsReportMenuItem.tip")
                        : Messages.getString("SaveInstanceAction.jSaveReportMenuItem.tip"));
        putValue(Action.SMALL_ICON, GUIIcons.getIcon(isSaveAsAction ? "DiskAs2" : "Disk2", 16, 16));
        putValue(Action.LARGE_ICON_KEY,
                GUIIcons.getIcon(isSaveAsAction ? "DiskAs2" : "Disk2", 20, 20));
        // Starts disabled; with a non-null provider the listener enables it when "InstanceSet"
        // carries a non-null new value and disables it again on null, e.g. when the instance is
        // closed.
        setEnabled(false);
        this.app = app;
        if (this.app != null) {
            this.app.addPropertyChangeListener("InstanceSet",
                    new PropertyChangeListener() {

                        @Override
                        public void propertyChange(PropertyChangeEvent evt) {
                            setEnabled(evt.getNewValue() != null);
                        }
                    });
        }
    }

    @Override
    public void actionPerformed(final ActionEvent e) {
        // Requires a non-null provider, since `app` is dereferenced here without a check.
        XBRLInstance xbrlInstance = app.getInstancePanedataProvider().getXBRLInstance();
        if (xbrlInstance != null) {
            // Menus are disabled on the event thread, and `atExit` re-enables them the same way on
            // every path that continues past validation.
            SwingUtilities.invokeLater(() -> {
                if (app instanceof HasEnableDisableSaveCloseExitMenus) {
                    ((HasEnableDisableSaveCloseExitMenus) app).disableSaveCloseExit();
                }
            });
            // Ends any edit in progress in the instance pane before the batch, validation and save
            // steps read the instance.
            app.getInstancePanedataProvider().cancelOrStopEdition(false);

            // Run batches before saving if necessary
            if (app instanceof HasProperties
                    && Boolean.parseBoolean(((HasProperties) app).getProperties().getProperty("ExecuteBatchOnSave", "false"))) {
                // Batch results go into the errors handler's current report when there is one,
                // otherwise into a fresh report for the instance's container, and the report is
                // shown only if the batch added entries to it.
                XBRLValidationReport report = app.getErrorsHandler().getValidationReport();
                if (report == null) {
                    report = new XBRLValidationReport(xbrlInstance.getContainer());
                }
                BatchProcessorManager.SINGLETON.runFunctions(xbrlInstance, report);
                if (!report.isEmpty()) {
                    app.getErrorsHandler().showErrors(report);
                }
            }
            // Validation runs through GuiApplication's helper, and the lambda receives the
            // finished validation thread; everything after validation, including the save itself,
            // happens inside this callback.
            GuiApplication.ValidateInSeparateThread validationSt = new GuiApplication.ValidateInSeparateThread(app, app.getErrorsHandler(), xbrlInstance, false,
                    (thread) -> {
                        XBRLValidationReport vr = null;
                        try {
                            // If the validation thread fails, a report holding one exception with
                            // code 511 is built, so the user still gets the errors prompt instead
                            // of a silent save.
                            vr = thread.get();
                        } catch (Exception e1) {
                            vr = new XBRLValidationReport(app.getInstancePanedataProvider().getDTS());
                            vr.addException(new XBRLValidationException(511, e1));
                        }
                        // The default stays CANCEL_OPTION only when no report exists. Otherwise 0
                        // (JOptionPane.OK_OPTION) lets a clean report save without a prompt.
                        // Exceptions take priority over inconsistencies, which take priority over
                        // failed assertions, so at most one confirmation dialog appears.
                        int decision = JOptionPane.CANCEL_OPTION;
                        if (vr != null) {
                            decision = 0;

                            if (vr.getExceptions().hasNext()) {
                                decision = JOptionPane.showConfirmDialog(app.getInstancePanedataProvider().getFrameForDialogs(),
                                        Messages.getString("SaveInstanceAction.instanceContainsErrorsBeforeSave"),
                                        Messages.getString("SaveInstanceAction.instanceContainsErrorsBeforeSaveTitle"), JOptionPane.OK_CANCEL_OPTION,
                                        JOptionPane.ERROR_MESSAGE);
                            } else if (vr.getInconsistencies().hasNext()) {
                                decision = JOptionPane.showConfirmDialog(app.getInstancePanedataProvider().getFrameForDialogs(),
                                        Messages.getString("SaveInstanceAction.instanceContainsInconsistenciesBeforeSave"),
                                        Messages.getString("SaveInstanceAction.instanceContainsInconsistenciesBeforeSaveTitle"),
                                        JOptionPane.OK_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE);
                            } else {
                                // Totals are summed over every assertion ID; for example, IDs with
                                // 3 satisfied / 1 not satisfied and 2 / 0 give satisfiedCount 5
                                // and notSatisfiedCount 1.
                                int satisfiedCount = 0;
                                int notSatisfiedCount = 0;

                                for (String id : (Collection<String>) (Collection) vr.getAssertionResultIDs()) {
                                    satisfiedCount += vr.getCountAssertionsSatisfied(id);
                                    notSatisfiedCount += vr.getCountAssertionsNotSatisfied(id);
                                }

                                // Only failed assertions trigger a prompt. With 5 satisfied and 1
                                // failed, the text is the intro line, then "5 … rulesTrue and",
                                // then "1 … rulesFalse", then the question; the satisfied line is
                                // left out when satisfiedCount is 0.
                                if (notSatisfiedCount > 0) {
                                    StringBuilder sb = new StringBuilder();
                                    sb.append(Messages.getString("SaveInstanceAction.instanceContainsAssertionResultsBeforeSave"));
                                    sb.append("\n");
                                    if (satisfiedCount > 0) {
                                        // The "rulesCommon" message is a format pattern that
                                        // receives the count, and the same pattern is reused for
                                        // both the satisfied and the failed line.
                                        sb.append(String.format(Messages
                                                .getString("SaveInstanceAction.instanceContainsAssertionResultsBeforeSave.rulesCommon"),
                                                satisfiedCount));
                                        sb.append(" ");
                                        sb.append(Messages
                                                .getString("SaveInstanceAction.instanceContainsAssertionResultsBeforeSave.rulesTrue"));
                                        if (notSatisfiedCount > 0) {
                                            sb.append(" ");
                                            sb.append(Messages
                                                    .getString("SaveInstanceAction.instanceContainsAssertionResultsBeforeSave.and"));
                                        }
                                        sb.append("\n");
                                    }
                                    if (notSatisfiedCount > 0) {
                                        sb.append(String.format(Messages
                                                .getString("SaveInstanceAction.instanceContainsAssertionResultsBeforeSave.rulesCommon"),
                                                notSatisfiedCount));
                                        sb.append(" ");
                                        sb.append(Messages
                                                .getString("SaveInstanceAction.instanceContainsAssertionResultsBeforeSave.rulesFalse"));
                                        sb.append("\n");
                                    }
                                    sb.append(Messages.getString("SaveInstanceAction.instanceContainsAssertionResultsBeforeSave.question"));
                                    decision = JOptionPane.showConfirmDialog(app.getInstancePanedataProvider().getFrameForDialogs(),
                                            sb.toString(),
                                            Messages.getString("SaveInstanceAction.instanceContainsAssertionResultsBeforeSaveTitle"),
                                            JOptionPane.OK_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE);
                                } else if (OEM.RSAccess("RSNoMessageBeforeSaveCleanMessage")) {
                                    String messageText = OEM.getMessageBeforeSaveCleanMessage();
                                    if (messageText != null) {
                                        JOptionPane.showMessageDialog(
                                                app.getInstancePanedataProvider().getFrameForDialogs(),
                                                messageText,
                                                Messages.getString(
                                                        "SaveInstanceAction.instanceContainsAssertionResultsBeforeSaveTitle"),
                                                JOptionPane.INFORMATION_MESSAGE);
                                    }
                                }
                            }
                        }

                        // Shared cleanup run by both the cancel branch and the worker's done(). It
                        // restores the menus and schedules the follow-up callback exactly once.
                        Runnable atExit = new Runnable() {

                            @Override
                            public void run() {
                                SwingUtilities.invokeLater(() -> {
                                    if (app instanceof HasEnableDisableSaveCloseExitMenus) {
                                        ((HasEnableDisableSaveCloseExitMenus) app).enableSaveCloseExit();
                                    }
                                });
                                // invokeLater is given the current reference before the field is
                                // nulled, so the callback still runs even though the field is
                                // cleared immediately.
                                if (furtherSteps != null) {
                                    SwingUtilities.invokeLater(furtherSteps);
                                    furtherSteps = null;
                                }
                            }
                        };

                        // Any other value skips saving: CANCEL_OPTION, a closed dialog
                        // (CLOSED_OPTION, -1) or the default when no report was produced.
                        if (decision == 0) {   // OK
                            SwingWorker<Boolean, Void> worker = new SwingWorker<Boolean, Void>() {
                                // These fields coordinate the delayed bar-display thread with
                                // done() under one lock; whichever sets its flag first decides
                                // whether the bar is ever shown or hidden.
                                Object LCK_madeVisibleInvisible = new Object();
                                boolean bMadeVisible = false;
                                boolean bMadeInvisible = false;
                                DTSLoadingBarInterface bar = null;
                                URI du = null;
                                DTSContainer dts;

                                @Override
                                protected Boolean doInBackground() throws Exception {
                                    // Three target cases are handled. A never-saved instance gets
                                    // a default or pattern-derived name and always prompts. A
                                    // non-file URI is redirected to a local folder and prompts. A
                                    // file URI is reused silently unless this is Save As.
                                    boolean getFileNameFromUser = isSaveAs;
                                    du = app.getInstancePanedataProvider().getXBRLInstance().getDocumentURI();
                                    if (du == null) {
                                        XBRLInstance i = app.getInstancePanedataProvider().getXBRLInstance();
                                        // May be null when the container has no
                                        // "AppPropsProcessor"; the default file name from the
                                        // messages is then kept.
                                        XBRLAppPropsProcessor proc = (XBRLAppPropsProcessor) i.getContainer().getProcessor("AppPropsProcessor");
                                        // Uses the last directory remembered for instance saves,
                                        // falling back to the user's XBRL documents folder.
                                        String path = LastDirectoryManager.INSTANCE.getLastDirectory("InstanceDocumentStoreDirectory", RSStaticAndUser
                                                .getMyXBRLDocumentsFolder());
                                        String fn = Messages.getString("SaveInstanceAction.defaultInstanceFileName");
                                        if (proc != null) {
                                            String pattern = proc.getProperty("InstanceFileNamePattern");
                                            if (pattern != null) {
                                                Evaluator eval = new Evaluator();
                                                eval.setVariableResolver(new JEvalXBRLVariableResolver());
                                                eval
                                                        .putFunction(new XPathFunctionEval(i
                                                                .getInstanceRootNode()));
                                                // JEval evaluates the pattern as a string
                                                // expression, so it is wrapped in single quotes
                                                // unless it starts or ends with one; for example,
                                                // pattern abc becomes 'abc'. unquote then strips the
                                                // quotes from the result, and on an evaluation error
                                                // `fn` keeps the default name.
                                                if (!pattern.startsWith("'") && !pattern.endsWith("'"))
                                                    pattern = "'" + pattern + "'";
                                                try {
                                                    fn = EvaluatorCommon
                                                            .unquote(eval.evaluate(pattern));
                                                } catch (EvaluationException ex) {
                                                    ex.printStackTrace();
                                                }
                                            }
                                        }

                                        // This path only seeds the file dialog, because
                                        // `getFileNameFromUser` forces the user to confirm or
                                        // change it.
                                        du = new File(path + File.separator + fn).toURI();
                                        getFileNameFromUser = true;
                                    } else {
                                        // Non-file URIs, such as one loaded over HTTP, cannot be
                                        // written back, so the root node's base is set to the
                                        // current document URI and a local target is built from
                                        // the last path segment.
                                        if (!"file".equals(du.getScheme())) {
                                            app.getInstancePanedataProvider().getXBRLInstance().getInstanceRootNode().setBase(app
                                                    .getInstancePanedataProvider().getXBRLInstance().getDocumentURI());
                                            // For a path such as /a/b/report.xbrl, `pos` is the
                                            // last slash and `fn` becomes report.xbrl.
                                            int pos = du.getPath().lastIndexOf('/');
                                            String fn = du.getPath().substring(pos + 1);
                                            String path = LastDirectoryManager.INSTANCE.getLastDirectory("InstanceDocumentStoreDirectory", RSStaticAndUser
                                                    .getMyXBRLDocumentsFolder()
                                                    + File.separator + fn);
                                            try {
                                                du = new File(path + fn).toURI();
                                                getFileNameFromUser = true;
                                            } catch (Exception ex) {
                                                // If building the file URI throws, the target falls
                                                // back to the documents folder plus the same file
                                                // name, still with the dialog forced.
                                                du = new File(RSStaticAndUser.getMyXBRLDocumentsFolder() + File.separator + fn).toURI();
                                                getFileNameFromUser = true;
                                            }
                                        }
                                    }

                                    // `f` only seeds the dialog's initial directory and file name;
                                    // the dialog's result replaces `du`.
                                    File f = new File(du);
                                    boolean cancelSave = false;
                                    if (getFileNameFromUser) {
                                        FileDialog fd = new FileDialog(app.getInstancePanedataProvider().getFrameForDialogs(),
                                                Messages.getString("SaveInstanceAction.FileSaveXBRLDialog.searchFileOpenTitle"),
                                                FileDialog.SAVE);
                                        fd.setDirectory(f.getParent());
                                        fd.setFile(f.getName());
                                        // The dialog lists names ending in ".xbrl" in any letter
                                        // case, or ending in the preferred report extension
                                        // compared against the lower-cased name; empty or null
                                        // names are rejected.
                                        fd.setFilenameFilter(new FilenameFilter() {

                                            @Override
                                            public boolean accept(File dir, String name) {
                                                return name == null || name.isEmpty() ? false
                                                        : name.toLowerCase().endsWith(".xbrl")
                                                                || name.toLowerCase().endsWith(app.getPreferredReportExtension());
                                            }
                                        });
                                        // FileDialog is modal, so this blocks until the user
                                        // closes it; getFile() returns null when the dialog was
                                        // cancelled.
                                        fd.setVisible(true);
                                        String fname, filename = null;
                                        if ((fname = fd.getFile()) != null) {
                                            // The chosen directory is remembered only on
                                            // confirmation, so the next save starts there.
                                            LastDirectoryManager.INSTANCE.setLastDirectory("InstanceDocumentStoreDirectory", fd.getDirectory());
                                            filename = fd.getDirectory() + fname;

                                            // The preferred extension is appended as-is unless the
                                            // name already ends in .xbrl, .xml or that extension;
                                            // for example, "report" gets the extension, and so
                                            // does "report.txt".
                                            if (filename.lastIndexOf('.') < 0 || (!filename.toLowerCase().endsWith(".xbrl")
                                                    && !filename.toLowerCase().endsWith(".xml")
                                                    && !filename.toLowerCase().endsWith(app.getPreferredReportExtension())))
                                                filename += app.getPreferredReportExtension();

                                            du = URI.create(URITools.fixFileSchemeURIToString(new File(filename).toURI()));
                                        } else
                                            cancelSave = true;
                                    }

                                    // FALSE makes done() skip the title, recent-file and
                                    // confirmation updates, but it still runs the cleanup.
                                    if (cancelSave)
                                        return Boolean.FALSE;

                                    XBRLInstance i = app.getInstancePanedataProvider().getXBRLInstance();
                                    bar = app.getLoadingBar();
                                    dts = i.getContainer();
                                    // The bar is tied to the container but its stop button is
                                    // hidden, so the save cannot be stopped from the bar.
                                    bar.setStopable(dts);
                                    bar.hideStopButton();
                                    // The helper thread waits 200 ms, then shows the bar only if
                                    // done() has not yet set `bMadeInvisible`, so saves shorter
                                    // than that never flash the bar. If the sleep is interrupted,
                                    // the exception is swallowed and the bar is simply not shown.
                                    if (!bar.isVisible()) {
                                        // Show the bar only if the save takes longer than a short delay
                                        new Thread(new Runnable() {

                                            @Override
                                            public void run() {
                                                try {
                                                    Thread.sleep(200);
                                                    synchronized (LCK_madeVisibleInvisible) {
                                                        if (bMadeInvisible) {
                                                            return;
                                                        } else {
                                                            bar.setVisible(true);
                                                            bMadeVisible = true;
                                                        }
                                                    }
                                                } catch (Exception e) {
                                                }
                                            }
                                        }).start();
                                    }
                                    try {
                                        // The new URI is set before save() so the instance is
                                        // written to the chosen target. On a discovery or
                                        // serialization error, an error dialog appears, FALSE is
                                        // returned and the modified flag is left as it was.
                                        i.setURI(du);
                                        i.save();
                                    } catch (DTSDiscoveryException | XBRLSerializationException ex) {
                                        ExceptionDialog.showMessage(ex);
                                        return Boolean.FALSE;
                                    }
                                    // The modified flag is cleared only after a successful save.
                                    i.setModified(false);
                                    return Boolean.TRUE;
                                }

                                // Runs on the event thread after doInBackground returns or throws.
                                // `bMadeInvisible` is set first so a still-sleeping display thread
                                // will not show the bar afterwards.
                                protected final void done() {
                                    synchronized (LCK_madeVisibleInvisible) {
                                        bMadeInvisible = true;
                                    }
                                    try {
                                        // get() rethrows any exception from doInBackground wrapped
                                        // in ExecutionException, which is then shown in the
                                        // exception dialog.
                                        Boolean b = get();
                                        synchronized (LCK_madeVisibleInvisible) {
                                            // The bar is hidden only if the delayed thread
                                            // actually showed it, so a bar that was already
                                            // visible before this save is left alone.
                                            if (bMadeVisible) {
                                                if (bar != null)
                                                    bar.setVisible(false);
                                            }
                                        }
                                        // Detaches the bar from the container now that the save
                                        // has finished.
                                        if (dts != null)
                                            dts.registerBar(null);
                                        // This is FALSE when the user cancelled the file
                                        // dialog or the save failed.
                                        if (b) {
                                            // On success, the title reflects the new URI and the
                                            // URI is added to the recent-file list with a null
                                            // first argument.
                                            app.updateTitle();
                                            app.addMRU(null, new URI[] { du });
                                            if (OEM.RSAccess("RSShowInstanceFileNameAfterSave")) {
                                                StringBuilder sb = new StringBuilder();
                                                sb
                                                        .append(Messages
                                                                .getString("SaveInstanceAction.instanceShowFileNameAfterSave"));
                                                sb.append("\n");
                                                sb.append(URITools.URItoFileString(du.toString()));
                                                JOptionPane.showMessageDialog(app
                                                        .getInstancePanedataProvider().getFrameForDialogs(), sb.toString(), Messages
                                                        .getString("SaveInstanceAction.instanceShowFileNameAfterSaveTitle"),
                                                        JOptionPane.INFORMATION_MESSAGE);
                                            }
                                        }
                                    } catch (InterruptedException ex) {
                                        ExceptionDialog.showMessage(ex);
                                    } catch (ExecutionException ex) {
                                        ExceptionDialog.showMessage(ex);
                                    }

                                    // Runs after the result has been handled, so the menus are
                                    // restored and the follow-up is scheduled whether the save
                                    // succeeded, was cancelled or failed.
                                    atExit.run();
                                }
                            };
                            worker.execute();
                        } else {
                            atExit.run();
                        }

                    });

            // Submits the validation step through GuiApplication.ChainableSteps; this method
            // returns before validation and saving finish.
            GuiApplication.ChainableSteps.chainStep(validationSt);
        } else if (furtherSteps != null) {
            SwingUtilities.invokeLater(furtherSteps);
            furtherSteps = null;
        }
    }

    /**
     * Sets the one-shot callback for the next invocation. It runs after the save flow completes or
     * is cancelled, and is then cleared.
     */
    public void stepStepsAfterValidation(Runnable furtherSteps) {
        this.furtherSteps = furtherSteps;
    }

    /**
     * Everything the action needs from its host window, including the loading bar and the
     * "InstanceSet" property-change registration used by the constructor.
     */
    public interface SaveInstanceDataProviderInterface
            extends HasLoadingBar, HasSetInstance {
        public HasErrorsHandler getErrorsHandler();

        public InstancePaneDataProvider getInstancePanedataProvider();

        /**
         * Used both by the file-dialog filter and as the suffix appended to names that lack a
         * known extension.
         */
        public String getPreferredReportExtension();

        public boolean getSaveAbsoluteRelativeUserPreference();

        /**
         * The action passes null as the first argument and a single-element array holding the
         * saved URI.
         */
        public void addMRU(String taxType, URI[] uris);

        void updateTitle();

    }
}
