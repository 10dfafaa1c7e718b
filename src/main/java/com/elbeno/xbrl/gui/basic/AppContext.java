/*
 * Holds process-wide state in static fields that any thread may read: the registered application
 * object with two flags derived from its class, the current loading bar, and a concurrent map of
 * runtime properties. Both flags stay false until setApplication runs. Per-thread properties share
 * the same map, with the calling thread's id added to their keys.
 */
package com.elbeno.xbrl.gui.basic;

import com.elbeno.xbrl.gui.interfaces.DTSLoadingBarInterface;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * What the running program shares with the code it calls: the application window, the kind of
 * program it is, the loading bar of the task in progress and runtime properties, which may be
 * kept per thread.
 */
public class AppContext {

	/**
	 * Fully qualified class names, matched against the application's class and its superclasses.
	 */
	private static final String EXPRESS_CLASS = "com.rs.xbrl.express.gui.InstanceExpress"; //$NON-NLS-1$
	private static final String VIEWER_CLASS = "com.rs.xbrl.instance.gui.InstanceViewer"; //$NON-NLS-1$

	/**
	 * Volatile, so a value set on one thread is seen by the others without locking.
	 */
	private static volatile Object application = null;
	private static volatile boolean express = false;
	private static volatile boolean viewer = false;
	private static volatile DTSLoadingBarInterface bar = null;
	/**
	 * A ConcurrentHashMap, so it accepts neither null keys nor null values.
	 */
	private static final Map<String, Object> runtimeProperties = new ConcurrentHashMap<String, Object>();

	private AppContext() {
	}

	/** Registers the running application; its class tells which program this is. */
	public static void setApplication(Object app) {
		application = app;
		// Both flags are recomputed on each call, so registering another object, or null, resets
		// them.
		express = isOfClass(app, EXPRESS_CLASS);
		viewer = isOfClass(app, VIEWER_CLASS);
	}

	/** The running application, or null before it registered itself. */
	public static Object getApplication() {
		return application;
	}

	/** True when the running application is the instance express program. */
	public static boolean isExpress() {
		return express;
	}

	/** True when the running application is the instance viewer. */
	public static boolean isViewer() {
		return viewer;
	}

	/** Registers the loading bar of the task in progress; null when the task ends. */
	public static void setBar(DTSLoadingBarInterface loadingBar) {
		bar = loadingBar;
	}

	/** The loading bar of the task in progress, or null when none is registered. */
	public static DTSLoadingBarInterface getBar() {
		return bar;
	}

	/** The key under which the current thread keeps its own value of the named property. */
	public static String getThreadLocalRuntimePropertyKey(String name) {
		// For name "x" on thread 12 this gives "x@12", so threads storing under their own keys do
		// not overwrite each other.
		return name + '@' + Thread.currentThread().getId();
	}

	/** Sets a runtime property; a null value removes it. */
	public static void setAppRuntimeProperty(String key, Object value) {
		// Null is turned into a removal because the map would reject a null value.
		if (value == null) {
			runtimeProperties.remove(key);
		} else {
			runtimeProperties.put(key, value);
		}
	}

	/** The value of a runtime property, or null when it is not set. */
	public static Object getAppRuntimeProperty(String key) {
		return runtimeProperties.get(key);
	}

	private static boolean isOfClass(Object o, String className) {
		// Walks up from the object's class, so a subclass of either program also matches; a null
		// object gives false.
		for (Class<?> c = o == null ? null : o.getClass(); c != null; c = c.getSuperclass()) {
			if (c.getName().equals(className)) {
				return true;
			}
		}
		return false;
	}
}
