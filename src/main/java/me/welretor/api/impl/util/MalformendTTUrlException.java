/*
 * Checked exception that RouteHelper throws when a route cannot be parsed or turned into an
 * Intent.
 */
package me.welretor.api.impl.util;

public class MalformendTTUrlException extends Exception
{
	private static final long serialVersionUID = 465980977202944040L;

	public MalformendTTUrlException()
	{
		super();
	}
	
	public MalformendTTUrlException(String message)
	{
		super(message);
	}
	
	public MalformendTTUrlException(Throwable t)
	{
		super(t);
	}
}
