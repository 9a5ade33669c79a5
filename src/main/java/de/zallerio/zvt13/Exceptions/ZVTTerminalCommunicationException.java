/*
 * Checked exception wrapping a message only, with no cause attached, so callers see only this
 * exception's own stack trace.
 */
package de.zallerio.zvt13.Exceptions;

public class ZVTTerminalCommunicationException extends Exception{
	private static final long serialVersionUID = -4160473134122889941L;

	public ZVTTerminalCommunicationException(String errorMessage)
    {
        super(errorMessage);
    }
}
