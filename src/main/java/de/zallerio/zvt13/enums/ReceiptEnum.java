/*
 * Numbers the three receipt kinds 1, 2 and 3 through the int field TYPE.
 */
package de.zallerio.zvt13.enums;

public enum ReceiptEnum {
	MERCHANT_RECEIPT (1), // Händlerbeleg
	CUSTOMER_RECEIPT (2), // Kundenbeleg
	ADMINISTRATION_RECEIPT (3); // Administration
	
	public final int TYPE;
	
	private ReceiptEnum(int Type){
		this.TYPE = Type;
	}
	
}
