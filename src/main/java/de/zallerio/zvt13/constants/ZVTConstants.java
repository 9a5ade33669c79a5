/*
 * Holds shared message bytes and word lists. The two byte arrays are fixed three-byte messages
 * built from ControlFields class and instruction bytes, and the two string arrays list spelling
 * variants.
 */
package de.zallerio.zvt13.constants;

import de.zallerio.zvt13.enums.ControlFields;

public class ZVTConstants {
	
	/**
	 * Class byte, instruction byte, then a zero byte. The abort array below follows the same
	 * layout using the ABORT pair.
	 */
	public static byte[] _positiveMessage = { ControlFields.POSITIVE_MESSAGE.CLASS, ControlFields.POSITIVE_MESSAGE.INSTR, (byte)0x00 };
	public static byte[] _abortMessage = { ControlFields.ABORT.CLASS, ControlFields.ABORT.INSTR, (byte)0x00 };
	/**
	 * Seven spellings of one word: lower, mixed and upper case, each written plain,
	 * hyphen-separated or space-separated.
	 */
	public static String kundenbeleg[] = { "K-U-N-D-E-N", "k-u-n-d-e-n" , "kunden", "k u n d e n" , "Kunden", "KUNDEN", "K U N D E N" };
	public static String haendler[] = { "H-Ä-N-D-L-E-R", "h-ä-n-d-l-e-r" , "händler", "h ä n d l e r" , "Händler", "HÄNDLER", "H Ä N D L E R" };
}
