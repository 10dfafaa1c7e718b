/*
 * Supplies the image side of the splash callbacks by rendering one SVG classpath resource. The
 * splash image is 64x64 and cached statically; the dock image is 512x512 and rendered anew on each
 * call. The constructor stores the resource name in a static field, so the most recent
 * construction decides it for every caller. Subclasses still provide createInstance and
 * postProcess.
 */
package com.elbeno.xbrl.uitools;

import com.elbeno.xbrl.util.XMLTools;
import com.rs.xbrl.common.gui.jung.SvgImage;

import java.awt.Image;
import java.net.URL;

public abstract class SplashBase implements Splash.SplashCallbacksMac {
	protected String[] args;
	/**
	 * Static and shared by all instances; the static image getter relies on a constructor having
	 * set it first.
	 */
	private static String applicationImageSVGResource;
	
	public SplashBase(String[] args, String applicationImageSVGResource) {
		this.args=args;
		SplashBase.applicationImageSVGResource=applicationImageSVGResource;
	}
	
	@Override
	public Image getImage() {
		return getApplicationImageStatic();
	}

	@Override
	public String[] getArgs() {
		return this.args;
	}

	@Override
	public Image getDockImage() {
		return getApplicationDockImageStatic();
	}
	
	private static Image applicationImage = null;
	/**
	 * Cached across the whole class. If rendering fails the field stays null, and the next call
	 * tries again.
	 */
	public static Image getApplicationImageStatic() {
		if(applicationImage==null) {
			URL imageResource = Thread.currentThread().getContextClassLoader().getResource(applicationImageSVGResource);
			try {
				applicationImage = new SvgImage(imageResource, 64, 64).getImage();
			} catch (Exception e) {
				XMLTools.noopExceptionIgnored(e);
			}
		}
		return applicationImage;
	}

	/**
	 * Not cached, so each call renders the 512x512 image again.
	 */
	protected Image getApplicationDockImageStatic() {
		Image applicationImage = null;
		URL imageResource = Thread.currentThread().getContextClassLoader().getResource(applicationImageSVGResource);
		try {
			applicationImage = new SvgImage(imageResource, 512, 512).getImage();
		} catch (Exception e) {
			XMLTools.noopExceptionIgnored(e);
		}
		return applicationImage;
	}

}
