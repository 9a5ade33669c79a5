/*
 * Two static factories each return a new two-byte list. The list is built by an anonymous
 * ArrayList subclass whose initializer adds the bytes, so each caller can change its copy freely.
 */
package de.zallerio.zvt13.enums;

import java.util.ArrayList;

public class DataBlockBMP {
	public static ArrayList<Byte> getCurrencyCodeDE(){
		  ArrayList<Byte> currencyCodeDE = new ArrayList<Byte>() {
			  // ArrayList is Serializable, so the anonymous subclass declares its own UID.
			  private static final long serialVersionUID = 1L;
				{
					add((byte) 0x09);
					add((byte) 0x78);
				}
			};
		return currencyCodeDE;
	  }
	
	public static ArrayList<Byte> getServiceByte(){
		  ArrayList<Byte> currencyCodeDE = new ArrayList<Byte>() {
			  private static final long serialVersionUID = 1L;
				{
					add((byte) 0x03);
					add((byte) 0x00);
				}
			};
		return currencyCodeDE;
	  }
}
