/* Stand-in for the processing library's registration of the user-side database classes. */
package com.elbeno.xbrl.pojo.user;

import org.hibernate.cfg.Configuration;

import com.elbeno.xbrl.manage.RegisterExtraClasses;

/** Adds the user-side entities (company names) to a database configuration. */
public class RegisterUserObjects implements RegisterExtraClasses {

	@Override
	public void register(Configuration configuration) {
		configuration.addAnnotatedClass(FriendlyCompanyName.class);
	}
}
