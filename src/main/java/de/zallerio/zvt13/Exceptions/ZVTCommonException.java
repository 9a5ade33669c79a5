/*
 * Checked exception that carries only a message, so callers must declare or catch it.
 */
package de.zallerio.zvt13.Exceptions;

public class ZVTCommonException extends Exception{
	private static final long serialVersionUID = 6936491320193934402L;

	public ZVTCommonException(String errorMessage)
    {
        super(errorMessage);
    }
}
