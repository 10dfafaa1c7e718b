/*
 * Saves how the open report is shown as a generic linkbase in a file the user picks. For each view
 * mode, each role the pane shows in that mode and each set of rendering hints the GuiExporter
 * gives for it, one rh:view resource is written with the role, mode, preferred flag and optional
 * primary item, followed by its z, x and y axes built by addAxis. The document is built in DOM,
 * written indented by a Transformer, and the outcome is reported in a dialog; any exception is
 * shown instead. The exporter is always removed from the instance explorer listeners when done.
 */
package com.rs.xbrl.common.gui.exportviewsettings;

import com.elbeno.xbrl.dts.InstanceExplorerAbstract;
import com.elbeno.xbrl.gui.basic.ExceptionDialog;
import com.elbeno.xbrl.om.taxonomy.XBRLItem;
import com.elbeno.xbrl.om.taxonomy.XBRLRoleType;
import com.elbeno.xbrl.util.XMLTools;
import com.rs.xbrl.common.gui.InstanceDocumentPane;
import com.rs.xbrl.common.gui.PaneDataProvider;
import com.rs.xbrl.common.gui.export.DimensionAndMemberPair;
import com.rs.xbrl.gui.renderhints.GuiExporter;

import java.awt.FileDialog;
import java.awt.event.ActionEvent;
import java.io.File;
import java.util.Collection;

import javax.swing.AbstractAction;
import javax.swing.JOptionPane;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Extra &gt; Export visual configuration to linkbase: writes how the report is shown, role by
 * role, as a generic linkbase: for each view of a role (traditional, dimensional with or without
 * a primary item, table) whether it is the preferred one, and on which axis and at which place
 * each dimension sits, with the member selected. The views are those {@link GuiExporter}
 * gathers from the report pane.
 */
public class ExportVisualConfigurationToLinkbaseAction extends AbstractAction {

	private static final long serialVersionUID = 4526154117283906114L;

	private static final String LINK = "http://www.xbrl.org/2003/linkbase"; //$NON-NLS-1$
	private static final String XLINK = "http://www.w3.org/1999/xlink"; //$NON-NLS-1$
	private static final String GEN = "http://xbrl.org/2008/generic"; //$NON-NLS-1$
	private static final String RH = "http://www.reportingstandard.com/renderhints"; //$NON-NLS-1$
	private static final String TITLE = "Export visual configuration"; //$NON-NLS-1$
	/** The view modes of the report pane: traditional, dimensional, table. */
	private static final int[] MODES = { 1, 2, 4 };

	private final PaneDataProvider app;

	public ExportVisualConfigurationToLinkbaseAction(PaneDataProvider app) {
		this.app = app;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		InstanceDocumentPane pane = app.getInstanceDocumentPane();
		// Without an open report there is nothing to export, and no dialog is shown.
		if (pane == null || pane.getInstancePaneDataProvider().getXBRLInstance() == null)
			return;
		FileDialog fd = new FileDialog(app.getFrameForDialogs(), TITLE, FileDialog.SAVE);
		fd.setFile("visual-configuration.xml"); //$NON-NLS-1$
		fd.setVisible(true);
		// getFile is null when the dialog is cancelled.
		if (fd.getFile() == null)
			return;
		File file = new File(fd.getDirectory(), fd.getFile());
		GuiExporter exporter = new GuiExporter(app);
		try {
			Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
			Element linkbase = doc.createElementNS(LINK, "link:linkbase"); //$NON-NLS-1$
			// Declaring the three prefixes on the root puts them in scope for every element and
			// attribute written below it.
			linkbase.setAttributeNS("http://www.w3.org/2000/xmlns/", "xmlns:xlink", XLINK); //$NON-NLS-1$ //$NON-NLS-2$
			linkbase.setAttributeNS("http://www.w3.org/2000/xmlns/", "xmlns:gen", GEN); //$NON-NLS-1$ //$NON-NLS-2$
			linkbase.setAttributeNS("http://www.w3.org/2000/xmlns/", "xmlns:rh", RH); //$NON-NLS-1$ //$NON-NLS-2$
			doc.appendChild(linkbase);
			Element link = doc.createElementNS(GEN, "gen:link"); //$NON-NLS-1$
			link.setAttributeNS(XLINK, "xlink:type", "extended"); //$NON-NLS-1$ //$NON-NLS-2$
			link.setAttributeNS(XLINK, "xlink:role", "http://www.xbrl.org/2003/role/link"); //$NON-NLS-1$ //$NON-NLS-2$
			linkbase.appendChild(link);
			// Labels run on across all modes and roles, so each view gets a unique xlink:label:
			// view1, view2, and so on.
			int n = 0;
			for (int mode : MODES) {
				for (XBRLRoleType role : pane.getRolesForView(mode)) {
					for (GuiExporter.ExporterRenderingHints hints : exporter.getRenderHints(role, mode)) {
						Element view = doc.createElementNS(RH, "rh:view"); //$NON-NLS-1$
						view.setAttributeNS(XLINK, "xlink:type", "resource"); //$NON-NLS-1$ //$NON-NLS-2$
						view.setAttributeNS(XLINK, "xlink:label", "view" + (++n)); //$NON-NLS-1$ //$NON-NLS-2$
						view.setAttribute("role", role.getRoleAndArcroleURI()); //$NON-NLS-1$
						view.setAttribute("mode", Integer.toString(mode)); //$NON-NLS-1$
						view.setAttribute("preferred", Boolean.toString(hints.preferred)); //$NON-NLS-1$
						// The primary item is written only when the fragment of the hints is an
						// item.
						if (hints.fragment instanceof XBRLItem)
							view.setAttribute("primaryItem", XMLTools.jClarkNoPrefix(((XBRLItem) hints.fragment).getQName())); //$NON-NLS-1$
						// Axes are written in z, x, y order; an empty axis adds no element.
						addAxis(doc, view, "z", hints.rolePp.getZ()); //$NON-NLS-1$
						addAxis(doc, view, "x", hints.rolePp.getX()); //$NON-NLS-1$
						addAxis(doc, view, "y", hints.rolePp.getY()); //$NON-NLS-1$
						link.appendChild(view);
					}
				}
			}
			Transformer t = TransformerFactory.newInstance().newTransformer();
			t.setOutputProperty(OutputKeys.INDENT, "yes"); //$NON-NLS-1$
			// The file is overwritten if it exists.
			t.transform(new DOMSource(doc), new StreamResult(file));
			JOptionPane.showMessageDialog(app.getFrameForDialogs(), "The linkbase was written:\n" + file.getPath(), TITLE, //$NON-NLS-1$
					JOptionPane.INFORMATION_MESSAGE);
		} catch (Exception ex) {
			// A failure in building, transforming or writing ends the export with this dialog, and
			// the success message is not shown.
			ExceptionDialog.showMessage(app.getFrameForDialogs(), ex, TITLE, JOptionPane.ERROR_MESSAGE);
		} finally {
			// Runs on success and on failure, so the exporter never stays registered.
			InstanceExplorerAbstract.removeInstanceExplorerListener(exporter);
		}
	}

	/** An axis with its dimensions in order, each with the text of its member selected (or first). */
	private static void addAxis(Document doc, Element view, String name, Collection<DimensionAndMemberPair> pairs) {
		if (pairs.isEmpty())
			return;
		Element axis = doc.createElementNS(RH, "rh:axis"); //$NON-NLS-1$
		axis.setAttribute("name", name); //$NON-NLS-1$
		int position = 0;
		for (DimensionAndMemberPair pair : pairs) {
			Element dimension = doc.createElementNS(RH, "rh:dimension"); //$NON-NLS-1$
			dimension.setAttribute("name", XMLTools.jClarkNoPrefix(pair.getDimension(true).getName())); //$NON-NLS-1$
			// Positions start at 0 and follow the order of the axis collection: the first
			// dimension is 0, the second 1.
			dimension.setAttribute("position", Integer.toString(position++)); //$NON-NLS-1$
			// the member chosen, or else the one the view starts with
			String member = pair.getSelectedMemberStringRepresentation();
			// When no member is chosen the member of the pair is used, and with neither the
			// attribute is left out.
			if (member == null && pair.getMember() != null)
				member = pair.getMember().toString();
			if (member != null)
				dimension.setAttribute("member", member); //$NON-NLS-1$
			axis.appendChild(dimension);
		}
		view.appendChild(axis);
	}
}
