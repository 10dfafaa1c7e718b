/*
 * Holds one shared blank menu icon as an interface constant.
 */
package com.elbeno.xbrl.uitools;

import javax.swing.Icon;
import javax.swing.ImageIcon;

public interface XConstant {
	/**
	 * The path is relative, so it resolves against the working directory.
	 */
	Icon EMPTY_IMAGE_ICON = new ImageIcon("menu_spacer.gif");
	
}
