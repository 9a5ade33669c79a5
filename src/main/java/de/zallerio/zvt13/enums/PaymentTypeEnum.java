/*
 * Maps payment and card types to bytes in TYPE. Values repeat: 0x30 serves three constants and
 * 0x40 serves two, so TYPE alone cannot identify a constant.
 */
package de.zallerio.zvt13.enums;

public enum PaymentTypeEnum {
	EURO_ELV_OFFLINE((byte) 0x00),
	EURO_ELV_ONLINE((byte) 0x20),
	GIROCARD((byte) 0x30),
	GELDKARTE((byte) 0x10),
	TERMINAL_ENTSCHEIDET_MIT_GELDKARTE((byte) 0x30),
	TERMINAL_ENTSCHEIDET_OHNE_GELDKARTE((byte) 0x40),
	CCV_IM30((byte) 0x34),
	
	/*
	 *  Card-Type Değerleri
	 */
	VR_PAYMENT_PAYMENT((byte) 0x30),
	VR_PAYMENT_REFUND((byte) 0x40),
	NO_CHOICE((byte) 0x49);

	public final byte TYPE;

	private PaymentTypeEnum(byte Type) {
		this.TYPE = Type;
	} // end of constructor
	
} // end of class enum PaymentTypeEnum
