/*
 * Supplies Swing icons rendered from SVG resources on the classpath, and names those resources
 * through string constants that callers pass as keys. getIcon adds ".svg" to the key and finds the
 * file through the current thread's context class loader. It rasterises the file with SvgImage at
 * the requested size and wraps the image in an ImageIcon. Results are kept in a static Hashtable
 * keyed by key, width and height, so the same name at two sizes is rendered and stored twice.
 * Missing or failed loads are not stored, so every later call for them tries again.
 */
package com.rs.xbrl.common.gui;

import com.rs.xbrl.common.gui.jung.SvgImage;

import java.net.URL;
import java.util.Hashtable;

import javax.swing.Icon;
import javax.swing.ImageIcon;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class GUIIcons
{
    /**
     * Each constant is a resource base name without extension; getIcon adds ".svg" before the
     * lookup.
     */
    public final static String ICON_FILE_SAVE		= "Disk2";
    public final static String ICON_FILE_SAVEAS	 	= "DiskAs2";

    public final static String ICON_SEARCH  	= "search";
    public final static String ICON_SEARCH_WITH_COMBO  	= "search-my";

    public final static String ICON_SEARCH_UP         	= "search-up";
    /**
     * The pressed variants are separate resources, so each button state needs its own getIcon
     * call.
     */
    public final static String ICON_SEARCH_UP_PRESSED         	= "search-up_pressed";

    public final static String ICON_SEARCH_DOWN  	= "search-down";
    public final static String ICON_SEARCH_DOWN_PRESSED  	= "search-down_pressed";

    public final static String ICON_SEARCH_ALL			= "search-all";
    public final static String ICON_SEARCH_ALL_PRESSED			= "search-all_pressed";

    public final static String ICON_PRESENTATION_PANE     	= "PresentationLinkbasePane";
    public final static String ICON_CALCULATION_PANE       	= "CalculationLinkbasePane";
    public final static String ICON_REFERENCES_PANE        	= "ReferencesLinkbasePane";
    public final static String ICON_DIMENSIONS_PANE   	= "DimensionsLinkbasePane";
    public final static String ICON_LABELS_PANE    = "Speechbubbles";
    public final static String ICON_VALIDATE    = "Validation";
    
    /**
     * The on and off states of the autosum toggle are two separate SVG files, not one image
     * changed at runtime.
     */
    public final static String ICON_AUTOSUM_ON    = "Greek_uc_sigma_on";
    public final static String ICON_AUTOSUM_OFF    = "Greek_uc_sigma_off";

    /**
     * Distinct from ICON_DIMENSIONS_PANE: the two constants resolve to different resource files.
     */
    public final static String ICON_DIMENIONS_PANE  	= "dimensionspane";
    public final static String ICON_BOARD_PANE  		= "blackboard";
    public final static String ICON_REPORT_PANE  			= "XBRLFileIcon";
    public final static String ICON_TUPLE_PANE   = "tuplapanel";
    public final static String ICON_DTS_PANE   	= "molecule";

    //Other icons
    public final static String ICON_EXPORT_VALIDATION_REPORT_EXCEL	= "Microsoft_Excel_2013_logo";
           
    //XBRLObjectNodes icons
    public final static String ICON_XBRL_REPORT =   "XBRLFileIconReport";
    public final static String ICON_XBRL_TAXONOMY =   "XBRLFileIconTaxonomy";
    public final static String ICON_XBRL_LINKBASE =   "XBRLFileIconLinkbase";
    public final static String ICON_XBRL_IXBRL =   "XBRLFileIconIXBRL";
    public final static String ICON_XBRL_FILENOXBRL =   "XBRLFileIconNoXBRL";

    //Calculation pane icons
    public final static String ICON_CALC_TOTAL   = "SumaTotal";
    public final static String ICON_CALC_SUMAND   = "SumaSumand";
    public final static String ICON_CALC_SUBTOTAL   = "SumaSubtotal";

    //Presentation pane icons
    public final static String ICON_PRES_LEAF   = "PresLeaf";
    public final static String ICON_PRES_BRANCH   = "PresBranch";
    public final static String ICON_PRES_ROOT   = "PresRoot";

    
    private static Logger log = LogManager.getLogger(GUIIcons.class);
	
	/**
	 * Holds only successfully rendered icons; the GeneratedIcon key makes the size part of the
	 * identity.
	 */
	private static Hashtable<GeneratedIcon, Icon> iconsCache = new Hashtable<GUIIcons.GeneratedIcon, Icon>();
	
	public static Icon getIcon(String key, int width, int height) {
		// The cache key is built before the null check, which is harmless because GeneratedIcon
		// hashes and compares a null key without failing; a null key is never stored because of
		// the return below.
		GeneratedIcon generatedIcon = new GeneratedIcon(key, width, height);
		Icon icon = iconsCache.get(generatedIcon);
		if (icon != null)
			return icon;
		
		if (key == null) return null;

		Thread currThread = Thread.currentThread();
		ClassLoader ccl = currThread.getContextClassLoader();
		// Without a context class loader no resource can be found, so a blank ImageIcon is
		// returned instead of null, and it is not cached.
		if (ccl == null)
			return new ImageIcon();
		
		// The path is relative to the classpath root, so key "search" at 16 by 16 resolves
		// "search.svg".
		URL url = ccl.getResource(key + ".svg");
		
		if (url != null) {
			try {
				SvgImage iconImage = new SvgImage(url, width, height);
				icon = new ImageIcon(iconImage.getImage());
			} catch (Exception e) {
				log.error("Exception loading icon key: " + key, e);
			}
		}
				
		if (icon != null) {
			iconsCache.put(generatedIcon, icon);
		}
		 
		return icon;
	}
	
	/**
	 * Value key for the cache; its fields are only assigned in the constructor, which keeps the
	 * hash stable while it sits in the Hashtable.
	 */
	private static class GeneratedIcon {
		private String key;
		private int width;
		private int height;
		
		public GeneratedIcon(String key, int width, int height) {
			this.key = key;
			this.width = width;
			this.height = height;
		}

		@Override
		public int hashCode() {
			final int prime = 31;
			int result = 1;
			result = prime * result + ((key == null) ? 0 : key.hashCode());
			result = prime * result + width;
			result = prime * result + height;
			return result;
		}

		@Override
		public boolean equals(Object obj) {
			if (this == obj)
				return true;
			if (obj == null)
				return false;
			if (!(obj instanceof GeneratedIcon))
				return false;
			GeneratedIcon other = (GeneratedIcon) obj;
			if (key == null) {
				if (other.key != null)
					return false;
			} else if (!key.equals(other.key))
				return false;
			if (width != other.width)
				return false;
			if (height != other.height)
				return false;
			return true;
		}
	}
	

	
}
