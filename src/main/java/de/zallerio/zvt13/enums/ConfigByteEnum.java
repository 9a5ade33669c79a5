/*
 * Names configuration byte values, and each constant exposes its byte through TYPE.
 */
package de.zallerio.zvt13.enums;

public enum ConfigByteEnum {
	X_82_PRINT_BY_POS_ADMIN_RECEIPT_BY_TERMINAL(((byte)0x82)),
	X_84_PRINT_BY_TERMINAL_ADMIN_RECEIPT_BY_TERMINAL(((byte)0x84)),
	X_86_PRINT_BY_POS_ADMIN_RECEIPT_BY_POS(((byte)0x86)),
	X_08_TERMINAL_SEND_INTERMEDIATE_STATUS_INFORMATION(((byte)0x08)),
	X_30_PRINT_BY_TERMINAL_NOT_INPUT_ON_TERMINAL(((byte)0x30)),
	X_B6_PRINT_BY_POS_NOT_INPUT_ON_TERMINAL(((byte)0xB6)),
	X_BE_PRINT_BY_POS_NOT_INPUT_ON_TERMINAL_SEND_INTERMEDIATE_STATUS_INFORMATION(((byte)0xBE)),
	/**
	 * Carries the same byte as the constant above, so TYPE cannot tell the two apart.
	 */
	WORLDLINE_VALINA(((byte)0xBE));

	/**
	 * Values above 0x7F are negative as Java bytes; for example, 0x82 is -126.
	 */
	public final byte TYPE;
	
	private ConfigByteEnum(byte value){
        this.TYPE = value;
    }
} // end of definition ConfigByteEnum
