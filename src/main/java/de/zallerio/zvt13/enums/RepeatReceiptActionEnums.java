/*
 * Maps each receipt-repeat choice to an action byte, 0x01 to 0x05 in declaration order, exposed as
 * ACTION.
 */
package de.zallerio.zvt13.enums;

public enum RepeatReceiptActionEnums {
	LAST_RECEIPTS((byte)0x01),
	PAYMENT_RECEIPT_MERCHANT((byte)0x02),
	PAYMENT_RECEIPT_CUSTOMER((byte)0x03),
	END_OF_DAY_RECEIPT((byte)0x04),
	JOURNAL((byte)0x05);
	
	public final byte ACTION;

	private RepeatReceiptActionEnums(byte input_action)	{
	    this.ACTION = input_action;
	}
}
