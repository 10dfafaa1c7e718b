/* Stand-in for the processing library's hook that adds more mapped classes to the database. */
package com.elbeno.xbrl.manage;

import org.hibernate.cfg.Configuration;

/** Adds mapped classes to the Hibernate configuration of the report database. */
public interface RegisterExtraClasses {

	void register(Configuration configuration);
}
