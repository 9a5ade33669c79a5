/*
 * Checked exception holding just the given message, with no cause or extra fields.
 */
package de.zallerio.zvt13.Exceptions;

public class ZVTException extends Exception {

	private static final long serialVersionUID = -900470645775085064L;

	public ZVTException(String errorMessage)
    {
        super(errorMessage);
    }
}
