/*
 * Declares the per-concept power of ten used when typing new numeric facts.
 */
package com.elbeno.xbrl.gui.interfaces;

import com.elbeno.xbrl.om.taxonomy.XBRLItem;

/**
 * The scale (power of ten) in which new numeric facts of a concept are typed.
 */
public interface NewFactsScaleProvider {

	public int getScale(XBRLItem item);
}
