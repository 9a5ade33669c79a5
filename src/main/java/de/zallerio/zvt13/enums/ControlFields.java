/*
 * Pairs a class byte with an instruction byte for each command or reply kind, and ZVTConstants
 * reads CLASS and INSTR to build its fixed messages. Some pairs repeat: ABORT and ABORT_MESSAGE
 * both use 06 B0, and SEND_TURNOVER_TOTALS and TURNOVER_TOTALS both use 06 10. A lookup by bytes
 * therefore cannot tell those constants apart.
 */
package de.zallerio.zvt13.enums;

public enum ControlFields {
	REGISTRATION(                 ((byte)0x06), ((byte)0x00)),
	AUTHORIZATION(                ((byte)0x06), ((byte)0x01)),
	PRE_AUTHORISATION(            ((byte)0x06), ((byte)0x22)),				
	PRE_AUTHORISATION_REVERSAL(   ((byte)0x06), ((byte)0x25)),
	BOOK_TOTAL(                   ((byte)0x06), ((byte)0x24)),
	SEND_TURNOVER_TOTALS(         ((byte)0x06), ((byte)0x10)),
	REVERSAL(                     ((byte)0x06), ((byte)0x30)),
	LOGOFF(        		      ((byte)0x06), ((byte)0x02)),
	COMPLETION(                   ((byte)0x06), ((byte)0x0F)),
	PRINT_TEXTBLOCK(              ((byte)0x06), ((byte)0xD3)),
	PRINT_LINE(                   ((byte)0x06), ((byte)0xD1)),
	ABORT(                        ((byte)0x06), ((byte)0xB0)),
	ABORT_MESSAGE(                ((byte)0x06), ((byte)0xB0)),
	INTERMEDIATE_STATUS(          ((byte)0x04), ((byte)0xFF)),				
	STATUS_INFORMATION(           ((byte)0x04), ((byte)0x0F)),
	STATUS_ENQUIRY(               ((byte)0x05), ((byte)0x01)),
	END_OF_DAY(                   ((byte)0x06), ((byte)0x50)),
	TURNOVER_TOTALS(              ((byte)0x06), ((byte)0x10)),
	REFUND(                       ((byte)0x06), ((byte)0x31)),
	DIAGNOSIS(                    ((byte)0x06), ((byte)0x70)),
	REPEAT_RECEIPT(               ((byte)0x06), ((byte)0x20)),
	/**
	 * 0x84 and 0xFF hold -124 and -1 as Java bytes. Comparing them with an int literal such as
	 * 0x84 only matches after masking the byte with 0xFF.
	 */
	NEGATIVE_COMPLETION(          ((byte)0x84), ((byte)0xFF)),
	ERROR_MESSAGE(        ((byte)0x06), ((byte)0x1E)),
	PRINT_SYSTEM_CONFIG(       ((byte)0x0F), ((byte)0x11)),
	PRINT_EMV_CONFIG(       ((byte)0x0F), ((byte)0x12)),
	RESET_TERMINAL(       ((byte)0x06), ((byte)0x18)),
	POSITIVE_MESSAGE(             ((byte)0x80), ((byte)0x00));

	/**
	 * Class byte of the pair: 0x06 for most commands, and 0x80 (-128) for POSITIVE_MESSAGE.
	 */
	public final byte CLASS;
	/**
	 * Not unique on its own; for example, 0xFF belongs to both INTERMEDIATE_STATUS and
	 * NEGATIVE_COMPLETION, so read it together with CLASS.
	 */
	public final byte INSTR;
	
	private ControlFields(byte input_class, byte input_instruction){
		this.CLASS = input_class;
	    this.INSTR = input_instruction;
	}
}
