/*
 * Supplies a table of 23 descriptors, each a colon-separated string of hex tag, label, encoding
 * and length. The table is rebuilt into a fresh list on every call.
 */
package de.zallerio.zvt13.enums;

import java.util.ArrayList;

public class BMPTransactionData {
	private ArrayList<String> _BMPList;
	
	/**
	 * Replaces the field with a new list on each call, so lists returned earlier are never
	 * changed. Entries keep insertion order, not tag order.
	 */
	public ArrayList<String> getBMPTransactionData(){
		_BMPList = new ArrayList<String>();
		// For example, "04:Betrag:BCD:6" splits into tag 04, label Betrag, encoding BCD and length
		// 6. Variable-length encodings carry x instead of a number.
		_BMPList.add("04:Betrag:BCD:6");
		_BMPList.add("0B:TA-Nr.:BCD:3");
		_BMPList.add("37:Org. Trace:BCD:3");
		_BMPList.add("0C:Zeit:BCD:3");
		_BMPList.add("0D:Datum:BCD:2");
		_BMPList.add("0E:Ablaufdatum:BCD:2");
		_BMPList.add("17:Seq.-Nr.:BCD:2");
		_BMPList.add("19:Zahlungsart:BCD:1");
		_BMPList.add("22:PAN:LLVAR:x");
		_BMPList.add("29:Terminal-ID:BCD:4");
		_BMPList.add("3B:AID:ASCII:8");
		_BMPList.add("49:Währungsart:BCD:2");
		_BMPList.add("4C:Geblockte Artikel:LLVAR:x");
		_BMPList.add("87:Beleg-Nr.:BCD:2");
		_BMPList.add("8A:Card-Typ:BIN:1");
		_BMPList.add("8C:Card-Typ-ID:BIN:1");
		_BMPList.add("9A:Geldkarte-Record:LLLVAR:x");
		_BMPList.add("BA:AIDpar:BIN:5");
		_BMPList.add("2A:VU-Nummer:ASCII:15");
		_BMPList.add("3C:Zusatztext:LLLVARASCII:x");
		_BMPList.add("A0:Rückgabecode:BCD:1");
		_BMPList.add("88:Turnover-Nr.:BCD:3");
		_BMPList.add("8B:Cardname:LLVARASCII:x");
		return _BMPList;
	}
}
