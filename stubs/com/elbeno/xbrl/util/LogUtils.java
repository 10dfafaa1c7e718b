/*
 * Stand-in for the processing library's log4j 2 helpers: appenders and levels are set on the
 * logger's own configuration entry (a log4j-core LoggerConfig), made for the logger on first use.
 */
package com.elbeno.xbrl.util;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.apache.logging.log4j.core.Appender;
import org.apache.logging.log4j.core.LoggerContext;
import org.apache.logging.log4j.core.config.Configuration;
import org.apache.logging.log4j.core.config.LoggerConfig;

public class LogUtils {

	private LogUtils() {
	}

	/** Sends the logger's events (and those of its children) to the appender as well. */
	public static void addAppender(Logger logger, Appender appender) {
		LoggerContext ctx = context(logger);
		synchronized (ctx) {
			if (!appender.isStarted()) {
				appender.start();
			}
			LoggerConfig lc = ownConfig(ctx, logger.getName());
			lc.removeAppender(appender.getName());
			lc.addAppender(appender, null, null);
			ctx.updateLoggers();
		}
	}

	/** Stops sending the logger's events to the appender. */
	public static void removeAppender(Logger logger, Appender appender) {
		LoggerContext ctx = context(logger);
		synchronized (ctx) {
			LoggerConfig lc = ctx.getConfiguration().getLoggerConfig(logger.getName());
			if (lc.getName().equals(logger.getName())) {
				lc.removeAppender(appender.getName());
				ctx.updateLoggers();
			}
		}
	}

	/** Sets the logger's level (its children without their own level follow it). */
	public static void setLevel(Logger logger, Level level) {
		LoggerContext ctx = context(logger);
		synchronized (ctx) {
			ownConfig(ctx, logger.getName()).setLevel(level);
			ctx.updateLoggers();
		}
	}

	/** True when the logger passes events of the level. */
	public static boolean isEnabledFor(Logger logger, Level level) {
		return logger.isEnabled(level);
	}

	private static LoggerContext context(Logger logger) {
		if (logger instanceof org.apache.logging.log4j.core.Logger) {
			return ((org.apache.logging.log4j.core.Logger) logger).getContext();
		}
		return (LoggerContext) LogManager.getContext(false);
	}

	/** The configuration entry named after the logger, added (inheriting level and appenders) when missing. */
	private static LoggerConfig ownConfig(LoggerContext ctx, String name) {
		Configuration config = ctx.getConfiguration();
		LoggerConfig lc = config.getLoggerConfig(name);
		if (!lc.getName().equals(name)) {
			LoggerConfig own = new LoggerConfig(name, lc.getLevel(), true);
			own.setParent(lc);
			config.addLogger(name, own);
			lc = own;
		}
		return lc;
	}
}
