/*
 * Translates short code strings into German display texts using four independent static lookups:
 * general result or error codes, terminal status codes, intermediate status codes, and card type
 * identifiers. Each lookup starts from a default text and runs one String.equals test per known
 * key. A match overwrites the default, and the final value is returned. The methods share no state
 * and can be called in any order. The class also carries two three-byte arrays as instance fields,
 * which only an object of this class exposes.
 */
package de.zallerio.zvt13;

/**
 * Holds no per-object state besides the two byte arrays, so the static lookups can be called
 * without creating an instance.
 */
public class ZVTConfig {
	
	
	/**
	 * Three-byte message, package-private and not final, so any code in the package can replace
	 * the array or change its bytes. If the same array is written out repeatedly, a change made by
	 * one caller affects every later use.
	 */
	byte[] ACK={(byte)0x80,(byte)0,(byte)0};
    /**
     * Another three-byte message, also package-private and mutable. Like the field above, it
     * belongs to each instance, so code that only calls the static methods never sees it.
     */
    byte[] NAK={(byte)0x06,(byte) 0x1E, (byte)0x01};
	
	
	/**
	 * Maps a two-character result code to a German message and returns the default text for
	 * anything unlisted. The match is exact and case-sensitive, so "0c" or " 0C" falls through to
	 * the default while "0C" gives "Transaktion ungültig". A null argument throws
	 * NullPointerException at the first equals call, because the method is invoked on the argument
	 * itself.
	 */
	public static String Fehlermeldung(String Fehler){
		
		
		// Default result. It is the same text that "FF" produces, so a caller cannot tell an
		// unlisted code from "FF" by the returned string alone.
		String meldung="Systemfehler";
		

		
		// Each test is a separate if with no else, so every comparison runs for every call.
		// Because no key appears twice in this method, only one branch can match, and reordering
		// the lines does not change any result. A new key that duplicates an existing one would
		// silently win if placed later.
		if (Fehler.equals("00")){meldung="Aktion erfolgreich/Bereit";}
		// Keys "0L" to "4L" end in the letter L rather than a hex digit. They are matched only
		// when the caller passes exactly that two-character string, for example "2L" gives
		// "Tagesabschluss erfolgt".
		if (Fehler.equals("4L")){meldung="Betrag gutgeschrieben";}
		if (Fehler.equals("3L")){meldung="Betrag storniert";}
		if (Fehler.equals("2L")){meldung="Tagesabschluss erfolgt";}
		if (Fehler.equals("1L")){meldung="Diagnose erfolgt";}
		if (Fehler.equals("0L")){meldung="Zahlung erfolgt";}
		if (Fehler.equals("02")){meldung="Zahlung nicht möglich. Telefonische Autorisierung notwendig";}
		if (Fehler.equals("03")){meldung="Vertragsnummer ungültig";}
		if (Fehler.equals("04")){meldung="Karte nicht zugelassen";}
		if (Fehler.equals("05")){meldung="Karte nicht zugelassen. Autorisierung wurde abgelehnt.";}
		if (Fehler.equals("06")){meldung="Netzdiagnose erforderlich";}
		if (Fehler.equals("09")){meldung="Verzögerung beim Autorisierungshost";}
		if (Fehler.equals("0C")){meldung="Transaktion ungültig";}
		if (Fehler.equals("0D")){meldung="Zahlung nicht möglich";}
		if (Fehler.equals("0E")){meldung="Karte ist ungültig. Kreditinstitut kontaktieren.";}
		if (Fehler.equals("15")){meldung="Vorgang konnte nicht bearbeitet werden. Hotline kontaktieren.";}
		if (Fehler.equals("21")){meldung="Karte ist abgelaufen";}
		if (Fehler.equals("22")){meldung="Transaktion nicht möglich";}
		if (Fehler.equals("28")){meldung="Funktion ist ungültig";}
		if (Fehler.equals("2B")){meldung="Zahlung nicht möglich. Karte einziehen!";}
		if (Fehler.equals("2E")){meldung="Karte ist ungültig";}
		if (Fehler.equals("33")){meldung="Limit wurde überschritten";}
		if (Fehler.equals("36")){meldung="Karte ist verfallen";}
		if (Fehler.equals("37")){meldung="Geheimzahl falsch eingegeben";}
		if (Fehler.equals("38")){meldung="Karte ist ungültig. Kartentyp beim Host nicht hinterlegt.";}
		if (Fehler.equals("39")){meldung="Storno nicht möglich. Falsche Karte verwendet.";}
		if (Fehler.equals("3A")){meldung="Transaktion für Terminal nicht akzeptiert. Hotline kontaktieren.";}
		if (Fehler.equals("3B")){meldung="Zahlung nicht möglich. Hotline kontaktieren.";}
		if (Fehler.equals("3D")){meldung="Karte in Sperrliste. Kreditinstitut konsultieren.";}
		if (Fehler.equals("3E")){meldung="Karte nicht zugelassen. Kreditinstitut konsultieren.";}
		// The returned text ends with a space, so callers that compare or concatenate this message
		// should account for it.
		if (Fehler.equals("40")){meldung="Storno nicht möglich. Ungültiger Betrag. ";}
		if (Fehler.equals("41")){meldung="Karte nicht zugelassen. Limit überschritten. Kreditinstitut konsultieren.";}
		if (Fehler.equals("4B")){meldung="Geheimzahl zu höufig falsch eingegeben";}
		if (Fehler.equals("4C")){meldung="Systemfehler. Netzdiagnose erforderlich.";}
		if (Fehler.equals("5B")){meldung="Vorgang nicht möglich";}
		if (Fehler.equals("60")){meldung="Verarbeitung derezit nicht möglich";}
		if (Fehler.equals("62")){meldung="Falsches Datum oder Uhrzeit";}
		if (Fehler.equals("64")){meldung="Karte nicht lesbar (LRC-/Parity-Fehler)";}
		if (Fehler.equals("65")){meldung="Kartendaten nicht vorhanden (Spurdaten oder Chip)";}
		if (Fehler.equals("66")){meldung="Verarbeitungsfehler (evtl. Problem mit Kartenleserverriegelung)";}
		if (Fehler.equals("67")){meldung="Funktion nicht für EC/Maestro-Karten zugelassen";}
		if (Fehler.equals("68")){meldung="Funktion nicht für Kredit-/Flottenkarten";}
		if (Fehler.equals("6A")){meldung="Umsatzspeicher voll";}
		if (Fehler.equals("6B")){meldung="Funktion deaktiviert (Nicht registriert)";}
		// One code covers both a timeout and a key press, so the text cannot tell the caller which
		// of the two ended the operation.
		if (Fehler.equals("6C")){meldung="Abbruch durch Timeout oder Taste";}
		if (Fehler.equals("6E")){meldung="Karte in Sperrliste";}
		if (Fehler.equals("6F")){meldung="Ungültige Währung";}
		if (Fehler.equals("71")){meldung="Guthaben auf Karte zu klein (Chipkarte)";}
		if (Fehler.equals("72")){meldung="Fehler im Chip";}
		if (Fehler.equals("73")){meldung="Ungültige Kartendaten (Länderschlüssel, Luhn-Prüfsumme etc.)";}
		if (Fehler.equals("77")){meldung="Kassenschnitt fehlgeschalgen";}
		// "78" yields the same text as "21". Several other pairs also share wording, such as "89"
		// and "ED", so the code cannot be recovered from the message.
		if (Fehler.equals("78")){meldung="Karte ist abgelaufen";}
		if (Fehler.equals("79")){meldung="Karte noch nicht gültig";}
		if (Fehler.equals("7A")){meldung="Unbekannte Karte";}
		if (Fehler.equals("7D")){meldung="Kommunikationsfehler zum Host";}
		if (Fehler.equals("83")){meldung="Funktion nicht möglich";}
		if (Fehler.equals("85")){meldung="Key fehlt";}
		if (Fehler.equals("89")){meldung="PIN-Pad defekt";}
		if (Fehler.equals("9A")){meldung="Kommunikationsfehler";}
		if (Fehler.equals("9B")){meldung="Kommunikationsstörung";}
		if (Fehler.equals("9C")){meldung="Bitte warten...";}
		if (Fehler.equals("A0")){meldung="Empfänger nicht bereit";}
		if (Fehler.equals("A1")){meldung="Host antwortet nicht";}
		if (Fehler.equals("A3")){meldung="Keine Leitung";}
		if (Fehler.equals("A4")){meldung="Einreichung GeldKarte nicht möglich";}
		if (Fehler.equals("B1")){meldung="Speicher ist voll";}
		if (Fehler.equals("B2")){meldung="Händlerjournal ist voll";}
		if (Fehler.equals("B4")){meldung="Betrag wurde schon storniert";}
		if (Fehler.equals("B5")){meldung="Storno nicht möglich";}
		if (Fehler.equals("B7")){meldung="Vorautorisierung falsch oder Betrag falsch";}
		if (Fehler.equals("B8")){meldung="Fehler bei der Vorautorisierung";}
		if (Fehler.equals("BF")){meldung="Spannung zu niedrig";}
		if (Fehler.equals("C0")){meldung="Kartenleserverriegelung defekt";}
		if (Fehler.equals("C1")){meldung="HK-Sperre";}
		if (Fehler.equals("C2")){meldung="Diagnose erforderlich";}
		if (Fehler.equals("C3")){meldung="Maximalbetrag überschritten";}
		if (Fehler.equals("C4")){meldung="Kartenprofile ungültig.";}
		if (Fehler.equals("C5")){meldung="Zahlungsverfahren wird nicht unterstützt";}
		if (Fehler.equals("C6")){meldung="Währung nicht verwendbar";}
		if (Fehler.equals("C8")){meldung="Betrag zu klein";}
		if (Fehler.equals("C9")){meldung="Maximaler Transaktionsbetrag zu gering";}
		if (Fehler.equals("CB")){meldung="Funktion nur in EURO (978) erlaubt";}
		if (Fehler.equals("CC")){meldung="Drucker nicht bereit";}
		if (Fehler.equals("D2")){meldung="Funktion für Servicekarten/Bankkundenkarten nicht zugelassen";}
		if (Fehler.equals("DC")){meldung="Karte wurde gesteckt";}
		if (Fehler.equals("DD")){meldung="Fehler beim Karte auswerfen";}
		if (Fehler.equals("DE")){meldung="Fehler beim Karte einziehen";}
		if (Fehler.equals("E2")){meldung="Kommunikationsstörung Kartenleser";}
		if (Fehler.equals("E3")){meldung="Cutter geschlossen";}
		if (Fehler.equals("E7")){meldung="Warengruppe nicht gefunden";}
		if (Fehler.equals("E8")){meldung="Warengruppentabelle nicht geladen";}
		if (Fehler.equals("E9")){meldung="Sperrcode nicht zugelassen";}
		if (Fehler.equals("EA")){meldung="Kartencode nicht zugelassen";}
		if (Fehler.equals("EB")){meldung="Funktion nicht durchführbar";}
		if (Fehler.equals("EC")){meldung="PIN-Verarbeitung nicht möglich";}
		// Same text as "89". Callers that branch on the message instead of the code would treat
		// both alike.
		if (Fehler.equals("ED")){meldung="PIN-Pad defekt";}
		if (Fehler.equals("F0")){meldung="Offene Kassenschnitte vorhanden";}
		if (Fehler.equals("F1")){meldung="Autorisierung offline Fehler";}
		if (Fehler.equals("F5")){meldung="OPT-Fehler";}
		if (Fehler.equals("F6")){meldung="OPT-Daten nicht vorhanden";}
		if (Fehler.equals("FA")){meldung="Fehler beim übertragen von Offline-Transaktionen (Clearingfehler)";}
		if (Fehler.equals("FB")){meldung="Umsatzdatensatz ungültig";}
		if (Fehler.equals("FC")){meldung="Gerät nicht vorhanden oder Kommunikationsstörung";}
		if (Fehler.equals("FD")){meldung="Baudrate nicht unterstützt";}
		if (Fehler.equals("FE")){meldung="Register unbekannt";}
		// Explicit entry whose text equals the default set at the start, so this line does not
		// change any result. It only documents the key.
		if (Fehler.equals("FF")){meldung="Systemfehler";}
		
		// Returns either the matched text or "Systemfehler". The result is never null for non-null
		// input.
		return meldung;
		
	}
	
	/**
	 * Maps a terminal status code to German text. Unlike the error lookup, the default includes
	 * the unknown code itself, so the caller can see what was received. For example, "7F" returns
	 * "7F unbekannt".
	 */
	public static String Statusmeldung(String Statuscode){
		
		// String concatenation turns a null argument into "null unbekannt" without failing, but
		// the equals call on the next line then throws NullPointerException. A null input
		// therefore never returns a value.
		String meldung=Statuscode+" unbekannt";
		
		// An empty code returns an empty string instead of " unbekannt". An empty result here
		// means no status was supplied, not an unknown one.
		if (Statuscode.equals("")){meldung="";}
		// Several keys here also appear in the error lookup ("B1", "C4", "CC"…) with slightly
		// different wording. The text a caller gets depends on which method it picks for the same
		// code.
		if (Statuscode.equals("00")){meldung="BZT bereit";}
		if (Statuscode.equals("51")){meldung="Initialisierung erforderlich";}
		if (Statuscode.equals("62")){meldung="Datum/Zeit falsch";}
		if (Statuscode.equals("9C")){meldung="Bitte warten (z.B. Software-Update läuft noch)";}
		if (Statuscode.equals("B1")){meldung="Speicher voll";}
		if (Statuscode.equals("B2")){meldung="Händlerjournal voll";}
		if (Statuscode.equals("BF")){meldung="Spannung zu niedrig (externe Spannungsversorgung)";}
		if (Statuscode.equals("C0")){meldung="Kartenverriegelung defekt";}
		if (Statuscode.equals("C1")){meldung="HK-Sperre";}
		if (Statuscode.equals("C2")){meldung="Diagnose erforderlich";}
		if (Statuscode.equals("C4")){meldung="Kartenprofile ungültig. Es müssen neue Kartenprofile geladen werden.";}
		if (Statuscode.equals("CC")){meldung="Drucker nicht bereit";}
		if (Statuscode.equals("DC")){meldung="Karte gesteckt";}
		if (Statuscode.equals("DF")){meldung="Außer Betrieb";}
		if (Statuscode.equals("E0")){meldung="Fernwartung aktiv";}
		if (Statuscode.equals("E1")){meldung="Karte nicht vollständig entnommen";}
		if (Statuscode.equals("E2")){meldung="Kartenleser antwortet nicht / Kartenleser defekt";}
		if (Statuscode.equals("E3")){meldung="Shutter geschlossen";}
		if (Statuscode.equals("E4")){meldung="Terminalaktivierung erforderlich";}
		if (Statuscode.equals("F6")){meldung="OPT-Daten nicht vorhanden (= OPT-Personalisierung erforderlich)";}
		// This key sits after "F6" rather than in sorted order. Since the keys are distinct and
		// every test runs, position has no effect on the result.
		if (Statuscode.equals("99")){meldung="Verbindungsfehler";}
		
		
		// Returns the matched text, the empty string for empty input, or the code followed by "
		// unbekannt".
		return meldung;
		
	}


	/**
	 * Maps an intermediate status code to German text. It uses the same exact, case-sensitive
	 * matching as the other lookups, and a null argument throws NullPointerException at the first
	 * comparison.
	 */
	public static String Zwischenstatus(String Status){
		// Fixed default that does not echo the unknown code. This differs from the status lookup,
		// which includes the code in its fallback text.
		String Text="unbekannter Zwischenstatus";

		// Keys are tested one by one with no else, and each key appears once. For example, "0A"
		// ends with "Karte einstecken oder vorhalten" and every other test leaves it unchanged.
		if (Status.equals("00")){Text="BZT wartet auf Betragbestätigung";}
		if (Status.equals("01")){Text="Bitte Anzeigen auf dem PIN-Pad beachten";}
		// "01" and "02" give identical text, so the message alone does not distinguish them.
		if (Status.equals("02")){Text="Bitte Anzeigen auf dem PIN-Pad beachten";}
		if (Status.equals("03")){Text="Vorgang nicht möglich";}
		if (Status.equals("04")){Text="BZT wartet auf Antwort vom FEP";}
		if (Status.equals("05")){Text="BZT sendet Autostorno";}
		if (Status.equals("06")){Text="BZT sendet Nachbuchungen";}
		if (Status.equals("07")){Text="Karte nicht zugelassen";}
		if (Status.equals("08")){Text="Karte unbekannt / undefiniert";}
		if (Status.equals("09")){Text="Karte verfallen";}
		if (Status.equals("0A")){Text="Karte einstecken oder vorhalten";}
		if (Status.equals("0B")){Text="Bitte Karte entnehmen!";}
		if (Status.equals("0C")){Text="Karte nicht lesbar";}
		if (Status.equals("0D")){Text="Vorgang abgebrochen";}
		if (Status.equals("0E")){Text="Vorgang wird bearbeitet bitte warten...";}
		if (Status.equals("0F")){Text="BZT leitet einen automatischen Kassenabschluss ein";}
		if (Status.equals("10")){Text="Karte ungültig";}
		if (Status.equals("11")){Text="Guthabenanzeige";}
		if (Status.equals("12")){Text="Systemfehler";}
		if (Status.equals("13")){Text="Zahlunlg nicht möglich";}
		if (Status.equals("14")){Text="Guthaben nicht ausreichend";}
		if (Status.equals("15")){Text="Geheimzahl falsch";}
		if (Status.equals("16")){Text="Limit nicht ausreichend";}
		if (Status.equals("17")){Text="Bitte warten...";}
		if (Status.equals("18")){Text="Geheimzahl zu oft falsch";}
		if (Status.equals("19")){Text="Kartendaten falsch";}
		if (Status.equals("1A")){Text="Servicemodus";}
		if (Status.equals("1B")){Text="Zahlung erfolgt. Bitte tanken";}
		// The text contains a "\n" line break, so a single-line display will show it split or with
		// a control character.
		if (Status.equals("1C")){Text="Genehmigung 00\nZahlung erfolgt!";}
		if (Status.equals("1D")){Text="Autorisierung nicht möglich";}
		if (Status.equals("26")){Text="BZT wartet auf Eingabe der Mobilfunknummer";}
		if (Status.equals("27")){Text="BZT wartet auf Wiederholung der Mobilfunknummer";}
		if (Status.equals("28")){Text="Währung auswählen, bitte warten...";}
		if (Status.equals("29")){Text="Sprache auswählen, bitte warten...";}
		if (Status.equals("2A")){Text="zum Aufladen bitte Karte einstecken";}
		if (Status.equals("2B")){Text="Notfalltransaktion, bitte warten!";}
		if (Status.equals("2C")){Text="Anwendungsauswahl, bitte warten!";}
		if (Status.equals("41")){Text="Kundeneingabe, bitte warten!";}
		// "41" and "42" share one message, just as "01" and "02" do above.
		if (Status.equals("42")){Text="Kundeneingabe, bitte warten!";}
		// Keys "43" to "5D" largely repeat the texts of "03" to "1D", but not every pair is
		// identical. "0A"/"4A", "0B"/"4B" and "1C"/"5C" differ in wording, so code that expects
		// matching pairs must check each key.
		if (Status.equals("43")){Text="Vorgang nicht möglich";}
		if (Status.equals("44")){Text="BZT wartet auf Antwort vom FEP";}
		if (Status.equals("45")){Text="BZT sendet Autostorno";}
		if (Status.equals("46")){Text="BZT sendet Nachbuchungen";}
		if (Status.equals("47")){Text="Karte nicht zugelassen";}
		if (Status.equals("48")){Text="Karte unbekannt / undefiniert";}
		if (Status.equals("49")){Text="Karte verfallen";}
		if (Status.equals("4A")){Text="Karte einstecken";}
		if (Status.equals("4B")){Text="Bitte Karte entnehmen";}
		if (Status.equals("4C")){Text="Karte nicht lesbar";}
		if (Status.equals("4D")){Text="Vorgang abgebrochen";}
		if (Status.equals("4E")){Text="Vorgang wird bearbeitet bitte warten";}
		if (Status.equals("4F")){Text="BZT leitet einen automatischen Kassenabschluss ein";}
		if (Status.equals("50")){Text="Karte ungültig";}
		if (Status.equals("51")){Text="Guthabenanzeige";}
		if (Status.equals("52")){Text="Systemfehler";}
		if (Status.equals("53")){Text="Zahlung nicht möglich";}
		if (Status.equals("54")){Text="Guthaben nicht ausreichend";}
		if (Status.equals("55")){Text="Geheimzahl falsch";}
		if (Status.equals("56")){Text="Limit nicht ausreichend";}
		if (Status.equals("57")){Text="Bitte warten...";}
		if (Status.equals("58")){Text="Geheimzahl zu oft falsch";}
		if (Status.equals("59")){Text="Kartendaten falsch";}
		if (Status.equals("5A")){Text="Servicemodus";}
		// Uses "\r\n" as the line break, while "1C" uses "\n". Callers that split multi-line texts
		// must handle both separators.
		if (Status.equals("5B")){Text="Autorisierung erfolgt. Bitte tanken\r\nBitte Karte entnehmen!";}
		if (Status.equals("5C")){Text="Zahlung erfolgt. Bitte Ware entnehmen\r\nBitte Karte entnehmen!";}
		if (Status.equals("5D")){Text="Autorisierung nicht möglich";}
		if (Status.equals("66")){Text="BZT wartet auf Eingabe der Mobilfunknummer";}
		if (Status.equals("67")){Text="BZT wartet auf Wiederholung der Mobilfunknummer";}
		if (Status.equals("68")){Text="Einstecken der Kundenkarte erkannt";}
		if (Status.equals("69")){Text="Bitte DCC auswählen";}
		if (Status.equals("A0")){Text="Karte entnehmen - Belege werden generiert";}
		if (Status.equals("C7")){Text="BZT wartet auf Eingabe des Kilometerstands";}
		if (Status.equals("C8")){Text="BZT wartet auf Kassierer";}
		if (Status.equals("C9")){Text="BZT leitet eine automatische Diagnose ein";}
		if (Status.equals("CA")){Text="BZT leitet eine automatische Initialisierung ein";}
		if (Status.equals("CB")){Text="Händlerjournal voll";}
		if (Status.equals("CC")){Text="Lastschrift nicht möglich, PIN notwendig";}
		if (Status.equals("D2")){Text="Datenverbindung wird hergestellt";}
		if (Status.equals("D3")){Text="Datenverbindung besteht";}
		if (Status.equals("E0")){Text="BZT wartet auf Anwendungsauswahl";}
		if (Status.equals("E1")){Text="BZT wartet auf Sprachauswahl";}
		if (Status.equals("E2")){Text="BZT fordert auf die Reinigungskarte zu benutzen";}
		if (Status.equals("F1")){Text="offline";}
		if (Status.equals("F2")){Text="online";}
		if (Status.equals("F3")){Text="offline Transaktion";}
		// The returned text states that more details exist elsewhere. This method itself only
		// returns the fixed string and does no further parsing.
		if (Status.equals("FF")){Text="Erweiterte Informationen im TLV-Container";}
		
		// Returns the matched text or the fixed default, never null for non-null input.
		return Text;
    
  }
	
	/**
	 * Maps a decimal card identifier string to a card name. Keys 1 to 9 are zero-padded to two
	 * digits, while 100 and above use three digits. So "05" matches but "5" or "005" returns the
	 * default, and a numeric ID must be formatted the same way before the call.
	 */
	public static String ZVTCard(String CardID){
		// Default for any string not listed, including numbers in the gaps between keys and values
		// above 255.
		String Text="unbekannte ZVTCardID";

		
		// The first key is "01"; no entry exists for "00", which therefore gets the default.
		if (CardID.equals("01")){Text="DouglasCard";}
		if (CardID.equals("02")){Text="ec-card -Obsolete-";}
		if (CardID.equals("03")){Text="Miles&More";}
		if (CardID.equals("04")){Text="(RFU)";}
		if (CardID.equals("05")){Text="girocard";}
		if (CardID.equals("06")){Text="Mastercard";}
		if (CardID.equals("07")){Text="EAPS";}
		if (CardID.equals("08")){Text="American Express";}
		if (CardID.equals("09")){Text="Debit advice/EMV-Chip";}
		if (CardID.equals("10")){Text="Visa";}
		if (CardID.equals("11")){Text="VISA electron";}
		if (CardID.equals("12")){Text="Diners";}
		if (CardID.equals("13")){Text="V PAY";}
		if (CardID.equals("14")){Text="JCB";}
		if (CardID.equals("15")){Text="REKA Card";}
		if (CardID.equals("16")){Text="Esso Flottenkarte";}
		if (CardID.equals("17")){Text="Happiness Cards";}
		if (CardID.equals("18")){Text="DKV/SVG";}
		if (CardID.equals("19")){Text="transact Geschenkkarte";}
		if (CardID.equals("20")){Text="Shell Flottenkarte";}
		if (CardID.equals("21")){Text="Payeasy";}
		if (CardID.equals("22")){Text="DEA";}
		if (CardID.equals("23")){Text="bonacard POINTS";}
		if (CardID.equals("24")){Text="Leaseplan";}
		if (CardID.equals("25")){Text="boncard PAY";}
		if (CardID.equals("26")){Text="OK";}
		if (CardID.equals("27")){Text="Klarmobil";}
		if (CardID.equals("28")){Text="UTA";}
		if (CardID.equals("29")){Text="Mobile World";}
		if (CardID.equals("30")){Text="Geldkarte";}
		if (CardID.equals("31")){Text="Ukash";}
		if (CardID.equals("32")){Text="Hessol";}
		if (CardID.equals("33")){Text="Wallie";}
		if (CardID.equals("34")){Text="Lomo";}
		if (CardID.equals("35")){Text="MyOne";}
		if (CardID.equals("36")){Text="Woehrl";}
		if (CardID.equals("37")){Text="Gutscheinkarte DOUGLAS Gruppe";}
		if (CardID.equals("38")){Text="Breuninger";}
		if (CardID.equals("39")){Text="ABO Card";}
		if (CardID.equals("40")){Text="BSW";}
		if (CardID.equals("41")){Text="BonusCard";}
		if (CardID.equals("42")){Text="Comfort Card";}
		if (CardID.equals("43")){Text="CCC Commit Card";}
		if (CardID.equals("44")){Text="YESSS";}
		if (CardID.equals("45")){Text="DataStandards (DAS)";}
		if (CardID.equals("46")){Text="Maestro";}
		if (CardID.equals("47")){Text="GiftCard";}
		if (CardID.equals("48")){Text="Easycards";}
		if (CardID.equals("49")){Text="Jelmoli Card";}
		if (CardID.equals("50")){Text="CitiShopping";}
		if (CardID.equals("51")){Text="J-Geschenkkarte";}
		if (CardID.equals("52")){Text="EuroReal (TeleCash)";}
		if (CardID.equals("53")){Text="Jubin";}
		if (CardID.equals("54")){Text="Hertie";}
		if (CardID.equals("55")){Text="ManorCard";}
		if (CardID.equals("56")){Text="Goertz";}
		if (CardID.equals("57")){Text="Power Card";}
		if (CardID.equals("58")){Text="Lafayette";}
		if (CardID.equals("59")){Text="Supercard plus";}
		if (CardID.equals("60")){Text="Heinemann";}
		if (CardID.equals("61")){Text="SwissBonus Card";}
		if (CardID.equals("62")){Text="Harley Davidson";}
		if (CardID.equals("63")){Text="SwissCadeau";}
		if (CardID.equals("64")){Text="Shopping Plus";}
		if (CardID.equals("65")){Text="Tetora";}
		if (CardID.equals("66")){Text="Family Dent Card";}
		if (CardID.equals("67")){Text="WIRcard";}
		if (CardID.equals("68")){Text="Karstadt Club";}
		if (CardID.equals("69")){Text="Postcard (Postfinance Card)";}
		if (CardID.equals("70")){Text="Hagebau Partner Card";}
		if (CardID.equals("71")){Text="Lebara";}
		if (CardID.equals("72")){Text="Lycamobile";}
		if (CardID.equals("73")){Text="GT Mobile";}
		if (CardID.equals("74")){Text="HP";}
		if (CardID.equals("75")){Text="epay Gutscheinkarte";}
		if (CardID.equals("76")){Text="IKEA Family Plus";}
		if (CardID.equals("77")){Text="Karstadt Bonus Card";}
		if (CardID.equals("78")){Text="Koch Card Plus";}
		if (CardID.equals("79")){Text="Yapital";}
		if (CardID.equals("80")){Text="XTRA Card";}
		if (CardID.equals("81")){Text="Pay-At-Match";}
		if (CardID.equals("82")){Text="Optimus";}
		if (CardID.equals("83")){Text="Lunch-Check Card";}	
		if (CardID.equals("84")){Text="VW Club";}
		if (CardID.equals("85")){Text="Tankstellen-Netz Deutschland";}
		if (CardID.equals("86")){Text="Scandlines";}
		if (CardID.equals("87")){Text="Bancontact-MisterCash";}
		if (CardID.equals("88")){Text="Cast Customer-Card, Payment-function";}
		if (CardID.equals("89")){Text="PAYBACK-PAY";}
		if (CardID.equals("90")){Text="Cast Customer-Card, Bonus-capture";}
		if (CardID.equals("91")){Text="ValueMaster";}
		if (CardID.equals("92")){Text="ECMcard";}
		if (CardID.equals("93")){Text="Orlen Flottenkarte";}
		if (CardID.equals("94")){Text="Solitair Card";}
		if (CardID.equals("95")){Text="Orlen-Star-Card";}
		if (CardID.equals("96")){Text="Blauworld";}
		if (CardID.equals("97")){Text="ALIPAY";}
		if (CardID.equals("98")){Text="REA Gutschein- und Bonuskarte";}
		if (CardID.equals("99")){Text="Roth";}
		// Three-digit keys begin here. Formatting every ID to two digits would break these, and
		// padding all IDs to three digits would break the keys below 100.
		if (CardID.equals("100")){Text="Roth TP";}
		if (CardID.equals("101")){Text="EuroWAG";}
		if (CardID.equals("102")){Text="Porsche-card";}
		if (CardID.equals("103")){Text="ARB-card";}
		if (CardID.equals("104")){Text="ÖAMTC-card";}	
		if (CardID.equals("105")){Text="Netto-App";}
		if (CardID.equals("106")){Text="GroupCard";}
		if (CardID.equals("107")){Text="ALIPAY @POS-Model 2";}	
		if (CardID.equals("108")){Text="Cheque Dejeuner / UP Slovensko";} 
		if (CardID.equals("109")){Text="Callio Gastro";}
		if (CardID.equals("110")){Text="DOXX";}
		if (CardID.equals("111")){Text="Instant Payment";}
		// After "112" the list jumps to "127". IDs 113 to 126, and other skipped values such as
		// "139" or "159", return the default text.
		if (CardID.equals("112")){Text="AVIA PrePaid Karte";}		
		if (CardID.equals("127")){Text="AirPlus";}
		if (CardID.equals("137")){Text="Hornbach Profi";}
		if (CardID.equals("138")){Text="Hornbach Projektwelt";}
		if (CardID.equals("142")){Text="Weat Flottenkarte";}
		if (CardID.equals("144")){Text="GDB Flottenkarte";}
		if (CardID.equals("146")){Text="DKV blue Flottenkarte";}
		if (CardID.equals("148")){Text="Conocco/Jet Flottenkarte";}
		if (CardID.equals("149")){Text="Gulf card";}
		if (CardID.equals("150")){Text="Eurotrafic Flottenkarte";}
		if (CardID.equals("152")){Text="Westfalen Flottenkarte";}
		if (CardID.equals("154")){Text="Elf Flottenkarte";}
		if (CardID.equals("155")){Text="Präsentcard";}
		if (CardID.equals("156")){Text="Agip Flottenkarte";}
		if (CardID.equals("157")){Text="Hornbach Gutscheinkarte";}
		if (CardID.equals("158")){Text="Total Flottenkarte";}
		if (CardID.equals("160")){Text="AVIA";}
		if (CardID.equals("162")){Text="BFT";}
		if (CardID.equals("164")){Text="Routex Flottenkarte";}
		if (CardID.equals("166")){Text="PAN-Diesel Flottenkarte";}
		if (CardID.equals("176")){Text="BayWa";}
		if (CardID.equals("177")){Text="GAZ-card/Roadrunner-Card";}
		if (CardID.equals("178")){Text="Go-Cards";}
		if (CardID.equals("179")){Text="XNet-Card";}
		if (CardID.equals("180")){Text="PaysafeCard Blue";}
		if (CardID.equals("181")){Text="PaysafeCard Red";}
		if (CardID.equals("182")){Text="Tele 2";}
		if (CardID.equals("183")){Text="Sunrise";}
		if (CardID.equals("184")){Text="Sorena ZED";}
		if (CardID.equals("185")){Text="Quam now-card";}
		if (CardID.equals("186")){Text="Mox Universal";}
		if (CardID.equals("187")){Text="Mox Calling Card";}
		if (CardID.equals("188")){Text="Loop Card";}
		if (CardID.equals("189")){Text="Go Bananas";}
		if (CardID.equals("190")){Text="Free & Easy card";}
		if (CardID.equals("191")){Text="Callya-Card";}
		if (CardID.equals("192")){Text="VCS-DAFA";}
		if (CardID.equals("193")){Text="Caravaning-Card";}
		if (CardID.equals("194")){Text="AirPlus Cargo";}
		if (CardID.equals("195")){Text="HEM-card";}
		if (CardID.equals("196")){Text="Dankort";}
		if (CardID.equals("197")){Text="VISA/Dankort";}
		if (CardID.equals("198")){Text="CUP-card";}
		if (CardID.equals("199")){Text="Mango-card";}
		if (CardID.equals("200")){Text="Payback payment-card";}
		if (CardID.equals("201")){Text="Lunch Card";}
		if (CardID.equals("202")){Text="Payback w/o Payment";}
		if (CardID.equals("203")){Text="Micromoney";}
		if (CardID.equals("204")){Text="T-card";}
		if (CardID.equals("205")){Text="Blau";}
		if (CardID.equals("206")){Text="BILDMobil";}
		if (CardID.equals("207")){Text="Congstar";}
		if (CardID.equals("208")){Text="C3 Bestminutes";}
		if (CardID.equals("209")){Text="C3 Bestcard";}
		if (CardID.equals("210")){Text="C3 Callingcard";}
		if (CardID.equals("211")){Text="EDEKAMOBIL";}
		if (CardID.equals("212")){Text="XTRA-PIN";}
		if (CardID.equals("213")){Text="Klimacard";}
		if (CardID.equals("214")){Text="ICP-International Flottenkarte";}
		if (CardID.equals("215")){Text="ICP-Gutscheinkarte";}
		if (CardID.equals("216")){Text="ICP-Bonuskarte";}
		if (CardID.equals("217")){Text="Austria Card";}
		if (CardID.equals("218")){Text="ConCardis Geschenkkarte";}	
		if (CardID.equals("219")){Text="TeleCash Gutscheinkarte";}
		if (CardID.equals("220")){Text="Shell private label credit cards";}	
		if (CardID.equals("221")){Text="ADAC";}
		if (CardID.equals("222")){Text="Shell Clubsmart";}
		if (CardID.equals("223")){Text="Shell Pre-Paid-Card";}
		if (CardID.equals("224")){Text="Shell Master-Card";}
		if (CardID.equals("225")){Text="blauMex Zahlkarte";}
		if (CardID.equals("226")){Text="Fiat-Lancia-Alfa Servicecard";}
		if (CardID.equals("227")){Text="Nissan-Karte";}
		if (CardID.equals("228")){Text="ÖBB Vorteilskarte";}
		if (CardID.equals("229")){Text="Österreich Ticket";}
		if (CardID.equals("230")){Text="Shopin-Karte";}
		if (CardID.equals("231")){Text="Tlapa-Karte";}
		if (CardID.equals("232")){Text="Discover Card";}
		if (CardID.equals("233")){Text="f+f-Karte (frei & flott-Karte)";}
		if (CardID.equals("234")){Text="Syrcon";}
		if (CardID.equals("235")){Text="Citybike Card";}
		// Two keys map to an empty string instead of the default. An empty result therefore means
		// the key is listed without a name, not that it is unknown.
		if (CardID.equals("236")){Text="";}
		if (CardID.equals("237")){Text="";}
		if (CardID.equals("238")){Text="IKEA FAMILY Bezahlkarte";}
		if (CardID.equals("239")){Text="Ikano Shopping card";}
		if (CardID.equals("240")){Text="Intercard Gutscheinkarte";}
		if (CardID.equals("241")){Text="Intercard Kundenkarte";}
		if (CardID.equals("242")){Text="M&M-Gutscheinkarte";}
		if (CardID.equals("243")){Text="Montrada card";}
		if (CardID.equals("244")){Text="CP Customer Card";}
		if (CardID.equals("245")){Text="AmexMembershipReward";}
		if (CardID.equals("246")){Text="FONIC";}
		if (CardID.equals("247")){Text="OTELO DE";}
		if (CardID.equals("248")){Text="SIMYO";}
		if (CardID.equals("249")){Text="Schlecker Smobil";}
		if (CardID.equals("250")){Text="Schlecker Zusatzprodukte";}
		if (CardID.equals("251")){Text="CHRIST Gutscheinkarte";}
		if (CardID.equals("252")){Text="IQ-Card";}
		if (CardID.equals("253")){Text="AVS Gutscheinkarte (Pontos)";}
		if (CardID.equals("254")){Text="Novofleet Card";}
		// The highest key is "255". Its text is also empty, so "255" returns "" while "256"
		// returns the default.
		if (CardID.equals("255")){Text="";}
		// Returns the matched name, an empty string for the three blank entries, or "unbekannte
		// ZVTCardID".
		return Text;
    
  }

}
