package de.zallerio.zvt13.enums;

import java.util.ArrayList;

public class TLVContainerAll {
	/**
	 * The length byte 0x0D must equal the number of bytes after it, and 13 are added. If entries
	 * are added or removed, that byte must be updated too.
	 */
	public static ArrayList<Byte> getTLVContainerRegistration(int receiptWidth){
		  ArrayList<Byte> tlvContainerRegistration = new ArrayList<Byte>() {
			  private static final long serialVersionUID = 1L;
				{
					add((byte) 0x06); // tag 0x06 TLV container
					add((byte) 0x0D); // length: 13 bytes follow
					add((byte) 0x26);
					add((byte) 0x04);
					add((byte) 0x0A);
					add((byte) 0x02);
					add((byte) 0x06);
					add((byte) 0xD3);
					add((byte) 0x1F);
					add((byte) 0x04);
					add((byte) 0x01);
					add((byte) 0xE0);
					add((byte) 0x12); // tag 0x12
					add((byte) 0x01); // length: 1 byte of content
					// the decimal digits of the receipt width are sent as a hex byte
					add((byte) Integer.parseInt(receiptWidth+"", 16));
		        }			
			};
		return tlvContainerRegistration;
	 }
}
