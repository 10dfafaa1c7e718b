/*
 * Supplies 16-pixel file icons chosen by extension for XBRL file views. Reports, taxonomies,
 * linkbases and inline XBRL files get their own icons. Directories, other files and unmatched
 * extensions use the parent class icon.
 */
package com.elbeno.xbrl.uitools;

import com.elbeno.xbrl.util.XBRLFileViewClass;
import com.rs.xbrl.common.gui.GUIIcons;

import java.io.File;

import javax.swing.Icon;

public class XBRLFileViewWithIcons extends XBRLFileViewClass {

    @Override
    public Icon getIcon(File f) {
        // Directories skip the extension checks and fall through to the parent icon.
        if (f.isFile()) {
            int s = 16;
            String extension = getExtension(f);
            if ("xbrl".equals(extension)) {
                return GUIIcons.getIcon("XBRLFileIconReport", s, s);
            } else if ("xsd".equals(extension)) {
                return GUIIcons.getIcon("XBRLFileIconTaxonomy", s, s);
            } else if ("xml".equals(extension)) {
                return GUIIcons.getIcon("XBRLFileIconLinkbase", s, s);
            } else if ("ixbrl".equals(extension)) {
                return GUIIcons.getIcon("XBRLFileIconIXBRL", s, s);
            } else if ("html".equals(extension)) {
                return GUIIcons.getIcon("XBRLFileIconIXBRL", s, s);
            }
        }
        return super.getIcon(f);
    }

}
