/*
 * Contract for objects that expose a resolved URI location.
 */
package com.elbeno.xbrl.uitools.itmm;

import java.net.URI;

public interface HasPath 
{

	public URI getPath();

}
