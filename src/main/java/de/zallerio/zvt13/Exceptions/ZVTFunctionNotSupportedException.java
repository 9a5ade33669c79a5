/*
 * Checked exception that stores only a message string, so any method throwing it must declare it.
 */
package de.zallerio.zvt13.Exceptions;

public class ZVTFunctionNotSupportedException extends Exception{
	private static final long serialVersionUID = 3843026523395763838L;

	public ZVTFunctionNotSupportedException(String errorMessage)
    {
        super(errorMessage);
    }
}
