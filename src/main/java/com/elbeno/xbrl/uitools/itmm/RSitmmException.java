/*
 * Checked exception that carries a message and the underlying cause of a configuration read
 * failure.
 */
package com.elbeno.xbrl.uitools.itmm;

public class RSitmmException extends Exception 
{
	private static final long serialVersionUID = 740132021098971132L;

	public RSitmmException(String msg, Exception e) 
	{
		super(msg,e);
	}
}
