/*
 * Message-only checked exception whose text passes unchanged to Exception's constructor.
 */
package de.zallerio.zvt13.Exceptions;

public class ZVTReceiptException extends Exception{
	private static final long serialVersionUID = 78699441075215565L;

	public ZVTReceiptException(String errorMessage)
    {
        super(errorMessage);
    }
}
