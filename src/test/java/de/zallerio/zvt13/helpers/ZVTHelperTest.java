/*
 * Tests ZVTHelper's parsers against hand-built hex frames: print blocks (06 D3) with short and
 * long TLV lengths, status information (04 0F) for the merchant journal, and a terminal ID read
 * behind an acknowledgement. The private helpers build the hex from the inside out: ascii encodes
 * text, tlv adds tag and length, and frame puts class, instruction and length in front.
 */
package de.zallerio.zvt13.helpers;

import de.zallerio.zvt13.Objects.ReceiptObject;
import de.zallerio.zvt13.Objects.ZVTResponseObject;
import de.zallerio.zvt13.ZVTConfig;

import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

class ZVTHelperTest {

    private static String ascii(String text) {
        // Spaces are dropped from the hex so that it joins directly with the other hex strings.
        return ZVTHelper.ByteArrayToString(text.getBytes(StandardCharsets.ISO_8859_1)).replace(" ", "");
    }

    /** Tag, length (one byte below 0x80, else 81 xx or 82 xx xx) and value, all as hex. */
    private static String tlv(String tag, String value) {
        int n = value.length() / 2;
        String length = n < 0x80 ? String.format("%02x", n) : n < 0x100 ? String.format("81%02x", n) : String.format("82%04x", n);
        return tag + length + value;
    }

    /**
     * The length is one byte below 0xFF; from 0xFF on it is FF, then the low byte, then the high
     * byte, so 262 bytes become ff0601.
     */
    private static String frame(String classInstr, String data) {
        int n = data.length() / 2;
        String length = n < 0xFF ? String.format("%02x", n) : String.format("ff%02x%02x", n & 0xFF, n >> 8);
        return classInstr + length + data;
    }

    @Test
    void printBlocksAreReadWithShortAndLongLengths() {
        String lines = tlv("07", ascii("KUNDENBELEG")) + tlv("07", ascii("Betrag EUR 12,50"));
        ReceiptObject small = ZVTHelper.process06d3Blockprinting(frame("06d3", tlv("06", "1f070102" + tlv("25", lines))));
        assertEquals(2, small.getReceiptType());
        assertEquals("KUNDENBELEG\nBetrag EUR 12,50\n", small.getReceiptValue());

        // 81 length inside, 82 length outside and an FF frame length, type 1
        StringBuilder many = new StringBuilder();
        for (int i = 10; i < 21; i++) {
            many.append(tlv("07", ascii("Zeile " + i + " ...........")));
        }
        many.append(tlv("07", ascii("Ende...")));
        String block = frame("06d3", tlv("06", "1f070101" + tlv("25", many.toString())));
        // Traced: 11 lines of 22 bytes plus 9 for the last make 251 (81fb); the 06 container then
        // holds 258 bytes (820102); the frame carries 262 bytes (ff0601).
        assertEquals("06d3ff0601068201021f0701012581fb", block.substring(0, 32));
        ReceiptObject large = ZVTHelper.process06d3Blockprinting(block);
        assertEquals(1, large.getReceiptType());
        assertEquals(12, large.getReceiptValue().split("\n").length);
        assertEquals("Zeile 20 ...........", large.getReceiptValue().split("\n")[10]);

        // without 1F07 the type stays 0; a block cut short yields what was complete
        ReceiptObject untyped = ZVTHelper.process06d3Blockprinting(frame("06d3", tlv("06", tlv("25", lines))));
        assertEquals(0, untyped.getReceiptType());
        assertEquals("KUNDENBELEG\nBetrag EUR 12,50\n", untyped.getReceiptValue());
        String whole = frame("06d3", tlv("06", "1f070102" + tlv("25", lines)));
        // Dropping the last three bytes leaves the outer container shorter than its stated length,
        // and the expected result is an empty receipt, not the lines before the cut.
        assertEquals("", ZVTHelper.process06d3Blockprinting(whole.substring(0, whole.length() - 6)).getReceiptValue());
    }

    @Test
    void statusInformationFillsTheJournalAndStopsAtTheContainer() {
        // 22 and 8B carry F0 F8 lengths, eight bytes each; the 87 receipt number comes after the
        // 06 container, and the null expected below shows that reading stops there.
        String bmps = "2700" + "04000000001250" + "0b000017" + "22f0f86726000000001234" + "8a05"
                + "8bf0f8" + ascii("girocard") + tlv("06", "1f070101") + "870042";
        ZVTResponseObject journal = ZVTHelper.createMerchantJournal(frame("040f", bmps));
        assertEquals("00", journal.getReturnCode());
        assertEquals("000000001250", journal.getBetrag());
        assertEquals("000017", journal.getTaNr());
        assertEquals("6726000000001234", journal.getPan());
        assertEquals("girocard", ZVTConfig.ZVTCard(journal.getCardType()));
        assertEquals("girocard", journal.getCardName());
        assertNull(journal.getReceiptNr());
    }

    @Test
    void terminalIdIsFoundBehindAnAcknowledgementInTheSameRead() {
        // The first three bytes are the acknowledgement; the ID is the four BCD bytes after BMP 29
        // in the 06 0F frame that follows.
        assertEquals("52500123", ZVTHelper.getTerminalID("80 00 00 06 0f 0b 19 00 29 52 50 01 23 49 09 78".split(" ")));
        assertEquals("", ZVTHelper.getTerminalID("80 00 00".split(" ")));
    }
}
