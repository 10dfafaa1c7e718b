/*
 * Decides whether notification balloons may be shown, using the application's Properties as the
 * store for one global flag and for per-balloon flags keyed "Balloon:" plus the balloon name. The
 * global flag is cached in a static field and written back by setEnableAll, while per-balloon
 * flags are read from the properties on each call and saved through saveProperties on each change.
 */
package com.rs.xbrl.common.gui.balloons;

import com.elbeno.xbrl.gui.basic.AppContext;
import com.elbeno.xbrl.gui.interfaces.HasProperties;

import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/*
 * This class is responsible for utility methods related to balloons in this app.
 * 
 * In specific it tells whether balloons, in general, are enabled via the global property Balloon-Global-Enable and whether a certain individual
 * balloon is enabled or not.
 */
public class AppBalloonManager
{

	private static final Logger	log					= LogManager.getLogger(AppBalloonManager.class);
	private static final String	BalloonPropertyPrefix		= "Balloon:";
	private static final String	BalloonEnableDisableAllBalloons		= "Balloon-Global-Enable";

	private static Boolean enableAllBalloons=null;
	/**
	 * Runs once at class load, so AppContext.setApplication must be called before this class is
	 * first used; otherwise the global flag defaults to true.
	 */
	static
	{
		if (getApplication() == null)
		{
			log.error("No Application set. Make sure AppContext.setApplication(...) is called at some point during app creation time");
			enableAllBalloons=true;
		}
		else
			enableAllBalloons=Boolean.parseBoolean(getApplication().getProperties().getProperty(BalloonEnableDisableAllBalloons, "true"));
	}

	private AppBalloonManager()
	{
	}

	/**
	 * Null when no application is set or it does not implement HasProperties; the public methods
	 * treat this as not configured.
	 */
	private static HasProperties getApplication()
	{
		Object application = AppContext.getApplication();
		if (application instanceof HasProperties)
			return ((HasProperties) application);
		else
			return null;
	}

	public static boolean isConfigured()
	{
		return getApplication() != null;
	}

	public static boolean isEnabled()
	{
		if (enableAllBalloons==false)
			return false;
		
		if (!isConfigured())
		{
			log.warn("AppBalloonManager not configured");
			return false;
		}
		return true;
	}

	/**
	 * A missing key counts as visible, and the global flag is not consulted here.
	 */
	public static boolean isVisible(String balloonName)
	{
		return isConfigured()
				&&Boolean.parseBoolean(getApplication().getProperties().getProperty(BalloonPropertyPrefix + balloonName, "true"));
	}

	public static void setNoLongerVisible(String balloonName)
	{
		HasProperties application = getApplication();
		if (application != null)
		{
			application.getProperties().setProperty(BalloonPropertyPrefix + balloonName, "false");
			application.saveProperties();
		}
	}
	/**
	 * Removing the key, rather than writing true, lets the default of visible apply; the global
	 * flag is switched on in memory only, and the stored global property is left as it is.
	 */
	public static void  setVisible(String balloonName)
	{
		enableAllBalloons=true;
		HasProperties application = getApplication();
		if (application != null)
		{
			application.getProperties().remove(BalloonPropertyPrefix + balloonName);
			application.saveProperties();
		}
	}

	
	public static void setEnableAll(boolean enable)
	{
		if(enableAllBalloons==enable)
			return;
		enableAllBalloons=enable;
		HasProperties application = getApplication();
		if (application != null)
		{
			if(enable==true)
			{
				// Keys are collected first and removed after the loop, because removing entries
				// while iterating the entry set would break the iterator. Enabling therefore
				// resets every balloon the user had hidden, while disabling keeps the per-balloon
				// flags.
				Vector<String>	balloonNamesToRemove=new Vector<String>();
				
				for(Iterator<Map.Entry<Object, Object>>	itProps=application.getProperties().entrySet().iterator(); itProps.hasNext(); )
				{
					Map.Entry<Object, Object> propEntry=itProps.next();
					Object propKey=propEntry.getKey();
					if((propKey instanceof String)&&propKey.toString().startsWith(BalloonPropertyPrefix))
						balloonNamesToRemove.add(propKey.toString());
				}
				
				for(String	balloonNameToRemove: balloonNamesToRemove)
					application.getProperties().remove(balloonNameToRemove);
			}
			application.getProperties().setProperty(BalloonEnableDisableAllBalloons, Boolean.toString(enable));
			application.saveProperties();
		}
	}

	
	public static boolean isGlobalEnabled()
	{
		return enableAllBalloons;
	}

}
