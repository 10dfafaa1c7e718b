/*
 * Dialog subclass that adds nothing beyond its serialization id.
 */
package com.elbeno.xbrl.uitools;

import javax.swing.JDialog;

public class DlgShowMessageAndLaunchButton extends JDialog{
	private static final long serialVersionUID = -8768618734974996834L;

}
