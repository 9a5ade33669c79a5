/*
 * Maps each diagnosis kind to an action byte, 0x01 to 0x05 in declaration order, read through
 * ACTION.
 */
package de.zallerio.zvt13.enums;

public enum DiagnosisEnums {
	LINE_DIAGNOSIS((byte)0x01),
	EXTENDED_DIAGNOSIS((byte)0x02),
	CONFIGURATION_DIAGNOSIS((byte)0x03),
	EMV_DIAGNOSIS((byte)0x04),
	EP2_CONFIGURATION((byte)0x05);
	public final byte ACTION;

	private DiagnosisEnums(byte input_action)
	{
	    this.ACTION = input_action;
	}
}
