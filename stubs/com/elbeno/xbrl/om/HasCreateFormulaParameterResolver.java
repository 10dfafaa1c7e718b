/* Stand-in for the processing library's contract of an application that supplies formula parameters. */
package com.elbeno.xbrl.om;

/** An application that installs a formula parameter resolver on each container it creates. */
public interface HasCreateFormulaParameterResolver {

	void createAndRegisterFormulaParameterResolver(DTSContainer dts);
}
