/*
 * Converts between bytes, hex text and BCD for terminal message frames, builds the amount,
 * password and payment-type parts of commands, and reads and interprets the terminal's messages.
 * readMessage returns one complete message as bytes. Callers turn it into hex with
 * ByteArrayToString, split it into per-byte strings, and hand the split array or the joined hex to
 * the parsers. dataBounds and TLVReader find fields by string index, two hex characters per byte,
 * so every parser expects the message header at the start of the text.
 * processHandleResponseEoDTurnoverTotals joins these pieces into a read-and-acknowledge loop for
 * end-of-day and turnover totals.
 */
package de.zallerio.zvt13.helpers;

import de.zallerio.zvt13.IntermediateStatusInformationListener;
import de.zallerio.zvt13.Exceptions.ZVTException;
import de.zallerio.zvt13.Objects.ReceiptObject;
import de.zallerio.zvt13.Objects.ZVTEndOfDayObject;
import de.zallerio.zvt13.Objects.ZVTResponseObject;
import de.zallerio.zvt13.ZVTConfig;
import de.zallerio.zvt13.ZVTStatusUI;
import de.zallerio.zvt13.constants.ZVTConstants;
import de.zallerio.zvt13.enums.BMPTransactionData;
import de.zallerio.zvt13.enums.ConfigByteEnum;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Hilfsfunktionen der Kommandos: Umwandlung zwischen Bytes, Hex-Text und BCD, Quittungen an das
 * Terminal und das Auslesen von Statusinformationen, Belegen und Fehlercodes.
 * Hex-Texte sind immer klein geschrieben; "ByteArrayToString" trennt die Bytes mit Leerzeichen,
 * die Parser bekommen sie ohne Trennzeichen.
 */
public class ZVTHelper {

    private static final Logger logger = LoggerFactory.getLogger(ZVTHelper.class);

    public ZVTHelper() {

    }

    // Bytes als Hex-Text, zwei Ziffern je Byte, mit Leerzeichen getrennt: {0x80,0x00} -> "80 00"
    public static String ByteArrayToString(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            // The separator goes only between bytes, so an empty array gives "".
            if (sb.length() > 0) {
                sb.append(' ');
            }
            // Masking with 0xFF stops sign extension: (byte) 0x80 is -128, and -128 & 0xFF = 128
            // gives "80" rather than a negative value.
            sb.append(String.format("%02x", b & 0xFF));
        }
        return sb.toString();
    }

    // Je zwei Hex-Ziffern ergeben ein Zeichen (ISO-8859-1): "4b41" -> "KA"
    public static String hexToAscii(String hex) {
        StringBuilder sb = new StringBuilder();
        // A trailing odd digit is ignored: "4b4" yields only "K".
        for (int i = 0; i + 1 < hex.length(); i += 2) {
            sb.append((char) Integer.parseInt(hex.substring(i, i + 2), 16));
        }
        return sb.toString();
    }

    // Hex ohne Auffüllen: 1000 -> "3e8"
    public static String decToHex(int value) {
        // The result is lowercase with no sign; a negative value comes out as its 32-bit two's
        // complement, so -1 gives "ffffffff".
        return Integer.toHexString(value);
    }

    public static boolean isNumeric(String value) {
        // Null, "" and any text with a sign, comma or blank give false, so "12,50" is rejected.
        return value != null && !value.isEmpty() && value.chars().allMatch(c -> c >= '0' && c <= '9');
    }

    // Zwei Ziffern je Byte, eine ungerade Anzahl bekommt eine führende 0: "0042" -> 00 42
    public static byte[] stringToBCD(String digits) {
        // Odd lengths get a leading zero: "123" becomes "0123" and then the bytes 01 23.
        String padded = digits.length() % 2 == 0 ? digits : "0" + digits;
        byte[] bcd = new byte[padded.length() / 2];
        for (int i = 0; i < bcd.length; i++) {
            // Each digit pair is parsed as hex, so "12" becomes the byte 0x12 with one digit per
            // nibble; only decimal digits give valid BCD, and a non-hex character throws
            // NumberFormatException.
            bcd[i] = (byte) Integer.parseInt(padded.substring(2 * i, 2 * i + 2), 16);
        }
        return bcd;
    }

    /**
     * Betrag in Cent, links auf 12 Ziffern aufgefüllt, als 6 BCD-Bytes: "1250" -> 00 00 00 00 12 50.
     * Ein leerer Betrag ergibt eine leere Liste (Vorautorisierung ohne Betrag).
     */
    public static ArrayList<Byte> getBCDAmount(String amount) throws ZVTException {
        ArrayList<Byte> bcdAmount = new ArrayList<Byte>();
        // An empty amount adds no bytes, so the command frame carries no amount field at all
        // (BuildAPDUTest expects a bare "06 22 00").
        if (amount == null || amount.isEmpty()) {
            return bcdAmount;
        }
        // More than 12 digits would not fit the 6-byte field, and non-digits such as "12,50"
        // cannot be encoded as BCD.
        if (!isNumeric(amount) || amount.length() > 12) {
            logger.error("Exception: Betrag ist ungültig: " + amount);
            throw new ZVTException("Betrag ist ungültig (nur bis zu 12 Ziffern in Cent): " + amount);
        }
        // %12s pads with blanks on the left, and those blanks become zeros: "1250" becomes
        // "000000001250" and then 00 00 00 00 12 50.
        for (byte b : stringToBCD(String.format("%12s", amount).replace(' ', '0'))) {
            bcdAmount.add(b);
        }
        return bcdAmount;
    }

    // Passwort als BCD, eine ungerade Anzahl wird hinten mit 0 aufgefüllt: "12345" -> 12 34 50
    public static ArrayList<Byte> processPassword(String password) {
        ArrayList<Byte> passwordList = new ArrayList<Byte>();
        if (password == null || password.isEmpty()) {
            return passwordList;
        }
        // The password is padded at the end, unlike stringToBCD, which pads at the front: "12345"
        // becomes "123450" and then 12 34 50. The even length means stringToBCD adds nothing more.
        for (byte b : stringToBCD(password.length() % 2 == 0 ? password : password + "0")) {
            passwordList.add(b);
        }
        return passwordList;
    }

    // BMP 19 (Zahlungsart) mit dem übergebenen Byte
    public static ArrayList<Byte> processPaymentType(byte paymentType) {
        ArrayList<Byte> paymentTypeList = new ArrayList<Byte>();
        paymentTypeList.add((byte) 0x19);
        paymentTypeList.add(paymentType);
        return paymentTypeList;
    }

    // Fertige BMPs des Aufrufers werden unverändert übernommen
    public static ArrayList<Byte> processAdditionalData(byte[] additionalData) {
        ArrayList<Byte> additionalList = new ArrayList<Byte>();
        // additionalData must not be null, since the for-each loop would throw
        // NullPointerException; an empty array gives an empty list.
        for (byte b : additionalData) {
            additionalList.add(b);
        }
        return additionalList;
    }

    // Quittung 80 00 00 an das Terminal
    public static void processSendACK(DataOutputStream dOut) throws IOException {
        dOut.write(ZVTConstants._positiveMessage, 0, ZVTConstants._positiveMessage.length);
        // The three bytes are flushed now, because the terminal waits for this acknowledgement
        // before it sends its next message.
        dOut.flush();
    }

    /**
     * Liest genau eine Nachricht des Terminals: CLASS INSTR LEN und die Daten (LEN "ff": zwei
     * Längenbytes, Low-Byte zuerst). Beendet das Terminal die Verbindung vorher, folgt eine
     * EOFException.
     */
    public static byte[] readMessage(InputStream in) throws IOException {
        // DataInputStream keeps no buffer of its own, so wrapping the socket stream anew on each
        // call loses no bytes between messages.
        DataInputStream dIn = new DataInputStream(in);
        ByteArrayOutputStream message = new ByteArrayOutputStream();
        try {
            byte[] header = new byte[3];
            // readFully blocks until all bytes have arrived, and throws EOFException if the stream
            // ends first.
            dIn.readFully(header);
            message.write(header);
            int length = header[2] & 0xFF;
            // With LEN ff, two more bytes give the length: "2c 01" is 0x012c, that is 300 data
            // bytes. These bytes stay in the returned message so that dataBounds finds the same
            // layout.
            if (length == 0xFF) {
                byte[] extended = new byte[2];
                dIn.readFully(extended);
                message.write(extended);
                length = (extended[0] & 0xFF) | (extended[1] & 0xFF) << 8;
            }
            byte[] data = new byte[length];
            dIn.readFully(data);
            message.write(data);
        } catch (EOFException e) {
            // This EOFException is still an IOException, so callers that catch IOException also
            // see a terminal that hangs up, now with this message text.
            throw new EOFException("Verbindung vom Terminal beendet");
        }
        return message.toByteArray();
    }

    /**
     * Abschlussmeldung 06 0f: erfolgreich, außer ihr BMP 27 (Ergebniscode) ist nicht 00.
     */
    public static boolean isCompletionSuccessful(String[] tmpSplit) {
        // tmpSplit must begin with the 06 0f header, because dataBounds reads the length from the
        // first three bytes of the joined text.
        String resultCode = createMerchantJournal(String.join("", tmpSplit)).getReturnCode();
        // A missing result code counts as success, and so does parsing that stopped before one was
        // found. Only a value other than "00", such as "05", gives false.
        return resultCode == null || resultCode.equals("00");
    }

    public static void shutdownSocket(Socket socket) throws IOException {
        socket.close();
    }

    // Zwischenstatus "04 ff len status ...": Text zum Statusbyte
    public static String process04ffIntStatusInformation(String[] tmpSplit) {
        // tmpSplit[3] is the first byte after "04 ff len", so the message needs at least four
        // bytes; the lookup gets the lowercase hex in uppercase.
        String status = ZVTConfig.Zwischenstatus(tmpSplit[3].toUpperCase());
        logger.info("Zwischenstatus: " + status);
        return status;
    }

    /**
     * Fehlermeldung 84 xx: code ist "84" und das zweite Byte ("8483"). Es wird nichts an das
     * Terminal zurückgeschickt.
     */
    public static String processErrorHandling(DataOutputStream dOut, ZVTStatusUI zvtstatusui, String code) {
        // Dropping the first two characters keeps the second byte: "8483" leaves "83". code must
        // have at least two characters.
        String errorMessage = ZVTConfig.Fehlermeldung(code.substring(2).toUpperCase());
        logger.error("Fehlercode: " + code);
        logger.error("Fehlermeldung: " + errorMessage);
        // The status UI is optional; with null, only the logger and the return value carry the
        // message.
        if (zvtstatusui != null) {
            zvtstatusui.setStatusText(errorMessage, true);
        }
        return errorMessage;
    }

    // Terminal-ID (BMP 29) aus der Abschlussmeldung 06 0f, auch hinter 80 00 00 im selben Paket
    public static String getTerminalID(String[] tmpSplit) {
        for (int i = 0; i + 1 < tmpSplit.length; i++) {
            // Every adjacent byte pair is checked, so the first 06 0f is found even when an 80 00
            // 00 comes before it in the same read.
            if ((tmpSplit[i] + tmpSplit[i + 1]).equals("060f")) {
                StringBuilder completion = new StringBuilder();
                // Copying from 06 0f to the end puts the completion's header at position 0, where
                // dataBounds expects it.
                for (int j = i; j < tmpSplit.length; j++) {
                    completion.append(tmpSplit[j]);
                }
                String terminalID = createMerchantJournal(completion.toString()).terminalID;
                // Both a completion without BMP 29 and no completion at all give "".
                return terminalID == null ? "" : terminalID;
            }
        }
        return "";
    }

    /**
     * Blockdruck "06d3 LEN 06 ...": der TLV-Container 06 enthält den Belegtyp (Tag 1F07) und in
     * Tag 25 die Zeilen als Tag 07. Unvollständige oder überzählige Daten werden übergangen.
     */
    public static ReceiptObject process06d3Blockprinting(String hex) {
        ReceiptObject receiptObject = new ReceiptObject();
        StringBuilder receiptText = new StringBuilder();
        // dataBounds skips the header, including the two extra length bytes when LEN is ff, so the
        // TLV reader starts at the first data byte.
        int[] data = dataBounds(hex);
        TLVReader container = new TLVReader(hex, data[0], data[1]);
        // Only a message whose first TLV is tag 06 is read; anything else leaves an empty receipt
        // text with no receipt type set.
        if (container.next() && container.tag.equals("06")) {
            TLVReader content = new TLVReader(hex, container.valueStart, container.valueEnd);
            while (content.next()) {
                if (content.tag.equals("1f07")) {
                    // Only the first value byte counts as the receipt type, taken as an unsigned
                    // number 0 to 255.
                    receiptObject.setReceiptType(Integer.parseInt(hex.substring(content.valueStart, content.valueStart + 2), 16));
                } else if (content.tag.equals("25")) {
                    TLVReader lines = new TLVReader(hex, content.valueStart, content.valueEnd);
                    while (lines.next()) {
                        if (lines.tag.equals("07")) {
                            // Each tag 07 value becomes one text line ending in "\n"; other tags
                            // inside 25 are skipped.
                            receiptText.append(hexToAscii(hex.substring(lines.valueStart, lines.valueEnd))).append("\n");
                        }
                    }
                }
            }
        }
        receiptObject.setReceiptValue(receiptText.toString());
        return receiptObject;
    }

    /**
     * Statusinformation "040f LEN BMPs": jedes BMP aus BMPTransactionData und BMP 27 (Ergebniscode)
     * füllt sein Feld. Beim ersten unbekannten BMP (etwa dem TLV-Container 06) oder am Ende der
     * Daten wird aufgehört.
     */
    public static ZVTResponseObject createMerchantJournal(String hex) {
        ZVTResponseObject response = new ZVTResponseObject();
        // Each entry has the form "BMP:Name:Format:Length", as in the added
        // "27:Ergebniscode:BCD:1"; split(":") puts the format at index 2 and the fixed length at
        // index 3.
        ArrayList<String> bmpList = new BMPTransactionData().getBMPTransactionData();
        bmpList.add("27:Ergebniscode:BCD:1");
        int[] data = dataBounds(hex);
        int pos = data[0];
        while (pos + 2 <= data[1]) {
            // The hex text is lowercase, while the list entries and the switch cases in
            // setJournalField use uppercase, as with "0B".
            String bmp = hex.substring(pos, pos + 2).toUpperCase();
            String[] definition = null;
            // The loop keeps no break, so the last matching entry wins, and the appended entry for
            // 27 overrides any earlier one.
            for (String entry : bmpList) {
                if (entry.startsWith(bmp + ":")) {
                    definition = entry.split(":");
                }
            }
            if (definition == null) {
                // Parsing stops at the first unknown BMP, so fields after it, even known ones,
                // stay null.
                break;
            }
            pos += 2;
            String format = definition[2];
            int length;
            if (format.startsWith("LL")) {
                int digits = format.startsWith("LLL") ? 3 : 2;
                // A length prefix cut off by the end of the data stops parsing rather than reading
                // past it.
                if (pos + 2 * digits > data[1]) {
                    break;
                }
                StringBuilder lengthDigits = new StringBuilder();
                for (int i = 0; i < digits; i++) {
                    // Only the low hex digit of each length byte counts: f1 f2 gives "12", that is
                    // 12 bytes. A low digit above 9 makes parseInt throw.
                    lengthDigits.append(hex.charAt(pos + 2 * i + 1));
                }
                length = Integer.parseInt(lengthDigits.toString());
                pos += 2 * digits;
            } else {
                length = Integer.parseInt(definition[3]);
            }
            // A value that would run past the data end stops parsing, so a truncated message still
            // yields the fields before it.
            if (pos + 2 * length > data[1]) {
                break;
            }
            String raw = hex.substring(pos, pos + 2 * length);
            pos += 2 * length;
            String value = raw;
            // ASCII formats are decoded to text. A one-byte BIN value becomes two decimal digits
            // ("0a" gives "10"). All else, BCD included, stays as hex digits, so an amount reads
            // "000000001250".
            if (format.endsWith("ASCII")) {
                value = hexToAscii(raw);
            } else if (format.equals("BIN") && length == 1) {
                value = String.format("%02d", Integer.parseInt(raw, 16));
            }
            setJournalField(response, bmp, value);
        }
        return response;
    }

    private static void setJournalField(ZVTResponseObject response, String bmp, String value) {
        // Every BMP in the list without its own case, 27 and A0 included, lands in returnCode, and
        // the last one parsed overwrites any earlier one.
        switch (bmp) {
            case "04": response.setBetrag(value); break;
            case "0B": response.setTaNr(value); break;
            case "37": response.setOrgTrace(value); break;
            case "0C": response.setBookingTime(value); break;
            case "0D": response.setBookingDate(value); break;
            case "0E": response.setAblaufdatum(value); break;
            case "17": response.setSeqNr(value); break;
            case "19": response.setZahlungsart(value); break;
            case "22": response.setPan(value); break;
            case "29": response.setTerminalID(value); break;
            case "3B": response.setaID(value); break;
            case "49": response.setCc(value); break;
            case "4C": response.setBlockedArticel(value); break;
            case "87": response.setReceiptNr(value); break;
            case "8A": response.setCardType(value); break;
            case "8C": response.setCardTypeID(value); break;
            case "9A": response.setMoneyCardRecord(value); break;
            case "BA": response.setaIDPar(value); break;
            case "2A": response.setVuNumber(value); break;
            case "3C": response.setAdditionalText(value); break;
            case "88": response.setTurnoverNr(value); break;
            case "8B": response.setCardName(value); break;
            default: response.setReturnCode(value); // A0 und 27
        }
    }

    // Anfang und Ende der Daten hinter CLASS INSTR LEN (LEN "ff" heißt: zwei Längenbytes, Low-Byte zuerst)
    private static int[] dataBounds(String hex) {
        // Text shorter than the header gives an empty range at its end, so the parse loops do not
        // run.
        if (hex.length() < 6) {
            return new int[]{hex.length(), hex.length()};
        }
        int start = 6;
        int length = Integer.parseInt(hex.substring(4, 6), 16);
        if (length == 0xFF && hex.length() >= 10) {
            // The two length bytes come low byte first: "06d3ff2c01" gives "012c" = 300, so the
            // data starts at index 10 and ends at 610.
            length = Integer.parseInt(hex.substring(8, 10) + hex.substring(6, 8), 16);
            start = 10;
        }
        // The end is clamped to the text length, so a message shorter than its LEN is parsed up to
        // what is present.
        return new int[]{start, Math.min(hex.length(), start + 2 * length)};
    }

    /**
     * Liest TLV-Einträge aus einem Hex-Text zwischen zwei Positionen. Ein Tag hat zwei Bytes, wenn
     * im ersten die unteren fünf Bits gesetzt sind; Längen ab 0x80 stehen als 81 xx oder 82 xx xx.
     */
    private static class TLVReader {
        private final String _hex;
        private final int _end;
        private int _pos;
        /**
         * tag, valueStart and valueEnd describe the entry found by the last successful next(); the
         * positions are string indexes, two per byte.
         */
        String tag;
        int valueStart;
        int valueEnd;

        TLVReader(String hex, int start, int end) {
            _hex = hex;
            _pos = start;
            _end = end;
        }

        boolean next() {
            // At least one tag byte and one length byte (four hex characters) must remain.
            if (_pos + 4 > _end) {
                return false;
            }
            // Low five bits all set means a two-byte tag: 0x1f & 0x1F = 0x1F, so "1f07" is read
            // whole, while 0x25 & 0x1F = 5 leaves "25" as a one-byte tag.
            int tagLength = (Integer.parseInt(_hex.substring(_pos, _pos + 2), 16) & 0x1F) == 0x1F ? 4 : 2;
            tag = _hex.substring(_pos, _pos + tagLength);
            int pos = _pos + tagLength;
            if (pos + 2 > _end) {
                return false;
            }
            int length = Integer.parseInt(_hex.substring(pos, pos + 2), 16);
            pos += 2;
            // 0x81 announces one length byte and 0x82 two: "82 01 2c" gives 300.
            if (length >= 0x81) {
                int lengthBytes = length - 0x80;
                if (pos + 2 * lengthBytes > _end) {
                    return false;
                }
                length = Integer.parseInt(_hex.substring(pos, pos + 2 * lengthBytes), 16);
                pos += 2 * lengthBytes;
            }
            // On any overrun next() returns false without moving _pos, so later calls return false
            // too and the callers' loops end.
            if (pos + 2 * length > _end) {
                return false;
            }
            valueStart = pos;
            valueEnd = pos + 2 * length;
            // Moving to the value's end makes the next call read the following sibling, not the
            // nested entries.
            _pos = valueEnd;
            return true;
        }
    }

    /**
     * Setzt das Konfigurationsbyte der Registrierung: ein übergebenes ConfigByteEnum gilt direkt,
     * sonst 0x08 (Zwischenstatus vom Terminal), +0x86 wenn die Kasse die Belege druckt, +0x30 wenn
     * die Kasse Zahlung und Administration steuert.
     */
    public byte getConfigByte(boolean inputOnTerminal, boolean printByECR, ConfigByteEnum configByte) {
        // A given ConfigByteEnum is used as it is, and both flags are then ignored.
        if (configByte != null) {
            return configByte.TYPE;
        }
        // Printing by the cash register without terminal input gives 0x08 + 0x86 + 0x30 = 0xBE;
        // terminal input without cash register printing leaves 0x08. The cast keeps the bit
        // pattern of 0xBE.
        int config = 0x08;
        if (printByECR) {
            config += 0x86;
        }
        if (!inputOnTerminal) {
            config += 0x30;
        }
        return (byte) config;
    }

    public void sendIntermediateStatus(String text, List<IntermediateStatusInformationListener> listeners) {
        // Listeners are called in list order on the calling thread; an exception from one stops
        // the rest and leaves this method.
        for (IntermediateStatusInformationListener zvtListener : listeners) {
            zvtListener.intermediateStatusInformation(text);
        }
    }

    /**
     * Leseschleife von Tagesabschluss und Umsatzdaten: Summe, Trace, Zeit und Datum aus 04 0f, die
     * Belegzeilen als Händlerbeleg, Ende mit 06 0f, 06 1e oder einer Fehlermeldung 84.
     */
    public ZVTEndOfDayObject processHandleResponseEoDTurnoverTotals(ZVTStatusUI zvtstatusui, DataOutputStream dOut,
                                                                    Socket socket, ByteArrayOutputStream baos,
                                                                    List<IntermediateStatusInformationListener> listeners) throws IOException {
        ZVTEndOfDayObject eodObject = new ZVTEndOfDayObject();
        StringBuilder receipt = new StringBuilder();
        boolean isLoop = true;

        while (isLoop) {
            // baos must be empty on entry, since any earlier bytes would be joined in front of the
            // first message; the reset empties it again for the next pass.
            baos.write(readMessage(socket.getInputStream()));
            byte[] result = baos.toByteArray();
            baos.reset();
            String[] tmpSplit = ByteArrayToString(result).split(" ");
            String joined = String.join("", tmpSplit);

            // readMessage always returns at least three bytes, so the first two entries exist.
            switch (tmpSplit[0] + tmpSplit[1]) {
                case "8000":
                    // 80 00 00 is the terminal's acknowledgement of the request, so it needs no
                    // answer.
                    break;
                case "04ff":
                    String intStatusInfo = process04ffIntStatusInformation(tmpSplit);
                    sendIntermediateStatus(intStatusInfo, listeners);
                    if (zvtstatusui != null) {
                        zvtstatusui.setStatusText(intStatusInfo, true);
                    }
                    processSendACK(dOut);
                    break;
                case "040f":
                    ZVTResponseObject journal = createMerchantJournal(joined);
                    eodObject.setReturnCode(journal.getReturnCode());
                    if (journal.getBetrag() != null) {
                        // BMP 04 holds cents as BCD digits, so moving the point two places gives
                        // euros: "000000001275" becomes 12.75, and "000000000000" becomes 0.00
                        // with scale 2, printed "0.00".
                        BigDecimal total = new BigDecimal(journal.getBetrag()).movePointLeft(2);
                        eodObject.setTotalEoDAmountString(total.toPlainString());
                        eodObject.setTotalEoDAmountDouble(total.doubleValue());
                    }
                    eodObject.setTrace(journal.getTaNr());
                    eodObject.setBookingTime(journal.getBookingTime());
                    eodObject.setBookingDate(journal.getBookingDate());
                    processSendACK(dOut);
                    break;
                case "06d1":
                    // The first four bytes (eight hex digits) are skipped, the three-byte header
                    // and one more byte; a shorter message adds an empty line.
                    receipt.append("\n").append(hexToAscii(joined.length() > 8 ? joined.substring(8) : ""));
                    processSendACK(dOut);
                    break;
                case "06d3":
                    receipt.append(process06d3Blockprinting(joined).getReceiptValue());
                    processSendACK(dOut);
                    break;
                case "060f":
                    // The completion ends the loop with code "00"; its data are not read here.
                    eodObject.setTransactionStatus(true);
                    eodObject.setTransactionCode("00");
                    processSendACK(dOut);
                    isLoop = false;
                    break;
                case "061e":
                    // The first data byte, tmpSplit[3], is the abort code, so the message needs at
                    // least four bytes.
                    eodObject.setTransactionCode(tmpSplit[3]);
                    eodObject.setError(ZVTConfig.Fehlermeldung(tmpSplit[3].toUpperCase()));
                    processSendACK(dOut);
                    isLoop = false;
                    break;
                default:
                    // A message starting with 84 ends the loop without an acknowledgement. Any
                    // other unknown message is skipped, and the loop waits for the next one, again
                    // without acknowledging it.
                    if (tmpSplit[0].equals("84")) {
                        eodObject.setError(processErrorHandling(dOut, zvtstatusui, tmpSplit[0] + tmpSplit[1]));
                        isLoop = false;
                    }
                    break;
            }
        }
        // The receipt lines collected so far are kept, even when an error message ended the loop.
        eodObject.setMerchantReceipt(receipt.toString());
        return eodObject;
    }
}
