/*
 * Creates auto-typed algorithm objects from a class name given at run time and initializes each
 * with a default type and properties before returning it.
 */
package com.rs.xbrl.common.gui.autotyped;

import java.util.Properties;

import javax.xml.namespace.QName;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class AutoTypedAlgorithmFactory
{
	private static final Logger		log								= LogManager.getLogger(AutoTypedAlgorithmFactory.class);

	public AutoTypedAlgorithmFactory()
	{
	}

	public AutoTypedAlgorithmInterface createInstance(String className, QName defaultType, Properties properties)
	{
		try
		{
			Object newInstance = Class.forName(className).newInstance();
			// A class that loads but does not implement the interface yields null and is never
			// initialized; load, instantiation and access failures are logged and also yield null.
			if (newInstance instanceof AutoTypedAlgorithmInterface == false)
				return null;
			AutoTypedAlgorithmInterface result = (AutoTypedAlgorithmInterface) newInstance;
			result.initialize(defaultType, properties);
			return result;

		} catch (ClassNotFoundException | InstantiationException | IllegalAccessException e)
		{

			log.error(e);
			return null;
		}
	}
}
