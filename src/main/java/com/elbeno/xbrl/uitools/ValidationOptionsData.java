/*
 * Holds validation settings as string properties keyed by URIs. The constructor seeds them with
 * defaults. Typed getters and setters read and write the same Properties object. getProperties
 * hands out that live object, and setProperties merges entries into it, overwriting matching keys
 * and keeping the rest.
 */
package com.elbeno.xbrl.uitools;

import java.util.Properties;

import org.apache.logging.log4j.Level;

public class ValidationOptionsData {

    private Properties props = new Properties();

    public ValidationOptionsData() {
        // The xdt-version and ParallelProcessing keys have no typed accessors here and are reached
        // only through getProperties.
        props.setProperty("http://www.reportingstandard.com/properties/xdt-version", "XDT_25_JAN_2012");
        props.setProperty("http://www.reportingstandard.com/ParallelProcessing", "true");
        props.setProperty("http://www.reportingstandard.com/properties/log-level", "INFO");
        props.setProperty("http://www.reportingstandard.com/properties/use-cache", "true");
        props.setProperty("http://www.reportingstandard.com/properties/duplicate-is-inconsistency", "false");
        props.setProperty("http://www.reportingstandard.com/properties/compare-with-number-p-zero-is-inconsistency",
                "false");
    }

    public Level getLogLevel() {
        // Level.toLevel returns DEBUG for a name it does not recognise.
        return Level.toLevel(props.getProperty("http://www.reportingstandard.com/properties/log-level", "INFO"));
    }

    /**
     * Reads the use-cache key, the same one that setUseCatalogs writes.
     */
    public boolean isUseCatalogs() {
        // Boolean.valueOf is true only for "true" in any letter case; any other stored text reads
        // as false.
        return Boolean.valueOf(props.getProperty("http://www.reportingstandard.com/properties/use-cache", "true"));
    }

    public void setUseCatalogs(boolean b) {
        props.setProperty("http://www.reportingstandard.com/properties/use-cache", b ? "true" : "false");
    }

    public void setLogLevel(Level l) {
        // Stores the level's name, e.g. "WARN", which getLogLevel parses back.
        props.setProperty("http://www.reportingstandard.com/properties/log-level", l.toString());
    }

    public boolean isWarnDupes() {
        return Boolean.valueOf(props.getProperty(
                "http://www.reportingstandard.com/properties/duplicate-is-inconsistency", "false"));
    }

    public void setWarnDupes(boolean b) {
        props.setProperty("http://www.reportingstandard.com/properties/duplicate-is-inconsistency", b ? "true"
                : "false");
    }

    public boolean isWarnZeroComp() {
        return Boolean.valueOf(props.getProperty(
                "http://www.reportingstandard.com/properties/compare-with-number-p-zero-is-inconsistency", "false"));
    }

    public void setWarnZeroComp(boolean b) {
        props.setProperty("http://www.reportingstandard.com/properties/compare-with-number-p-zero-is-inconsistency",
                b ? "true" : "false");
    }

    /**
     * Callers get the live object, so their changes alter these options directly.
     */
    public Properties getProperties() {
        return props;
    }

    public void setProperties(Properties c) {
        // Keys absent from c keep their current values; a null c throws NullPointerException.
        props.putAll(c);
    }
}
