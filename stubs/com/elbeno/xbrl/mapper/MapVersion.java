/* Stand-in for the processing library's mapper: the versions of the template format. */
package com.elbeno.xbrl.mapper;

/** The version of a mapper template. */
public enum MapVersion {
	/** The template format written and read here. */
	V2011
}
