/*
 * Stand-in for the processing library's URL stream handler factory: lets the programs add URL
 * protocols of their own (for example for images kept in memory).
 */
package com.elbeno.xbrl.util;

import java.net.URL;
import java.net.URLStreamHandler;
import java.net.URLStreamHandlerFactory;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The JVM's URL stream handler factory, installed on first use. Protocols not registered here get
 * the JVM's own handlers.
 */
public class GeneralURLStreamHandlerFactory implements URLStreamHandlerFactory {

	private static GeneralURLStreamHandlerFactory instance;

	private final ConcurrentHashMap<String, URLStreamHandler> handlers = new ConcurrentHashMap<String, URLStreamHandler>();
	private boolean installed;

	private GeneralURLStreamHandlerFactory() {
	}

	/** The factory, installed as the JVM's URL stream handler factory unless another one already is. */
	public static synchronized GeneralURLStreamHandlerFactory getInstance() {
		if (instance == null) {
			instance = new GeneralURLStreamHandlerFactory();
			try {
				URL.setURLStreamHandlerFactory(instance);
				instance.installed = true;
			} catch (Error e) {
				// another factory is set for this JVM: registered protocols are not reachable
				XMLTools.noopThrowableIgnored(e);
			}
		}
		return instance;
	}

	/** True when this factory is the JVM's one, so that registered protocols work. */
	public boolean isInstalled() {
		return installed;
	}

	/** Serves URLs of the protocol with the handler. */
	public void registerProtocol(String protocol, URLStreamHandler handler) {
		handlers.put(protocol.toLowerCase(), handler);
	}

	@Override
	public URLStreamHandler createURLStreamHandler(String protocol) {
		return handlers.get(protocol.toLowerCase());
	}
}
