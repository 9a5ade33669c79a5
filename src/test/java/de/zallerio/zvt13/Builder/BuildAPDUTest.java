/*
 * Checks the frames that BuildAPDU builds for registration, payment, pre-authorization and
 * reversal, comparing them as lowercase, space-separated hex from ZVTHelper.ByteArrayToString;
 * amounts go in as getBCDAmount encodes them.
 */
package de.zallerio.zvt13.Builder;

import de.zallerio.zvt13.enums.ConfigByteEnum;
import de.zallerio.zvt13.helpers.ZVTHelper;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;

class BuildAPDUTest {

    private final BuildAPDU buildAPDU = new BuildAPDU();

    private static String hex(byte[] frame) {
        return ZVTHelper.ByteArrayToString(frame);
    }

    @Test
    void registrationTakesTheConfigByteFromTheFlagsOrTheEnum() throws Exception {
        // print by ECR, no input on the terminal: 0x08 + 0x86 + 0x30
        assertEquals("06 00 15 00 00 00 be 09 78 06 0d 26 04 0a 02 06 d3 1f 04 01 e0 12 01 24",
                hex(buildAPDU.buildRegistrationAPDU("000000", 24, false, true, null)));
        // Byte 6 of the frame holds the config byte; terminal input without cash register printing
        // leaves only the base 0x08.
        assertEquals("08", hex(buildAPDU.buildRegistrationAPDU("000000", 24, true, false, null)).split(" ")[6]);
        // The given enum wins over the flags, which here would have given 0xBE.
        assertEquals("86", hex(buildAPDU.buildRegistrationAPDU("000000", 24, false, true,
                ConfigByteEnum.X_86_PRINT_BY_POS_ADMIN_RECEIPT_BY_POS)).split(" ")[6]);
    }

    @Test
    void paymentCarriesTheAmountInBcdAndPreAuthorizationMayOmitIt() throws Exception {
        assertEquals("06 01 09 04 00 00 00 00 12 50 19 40",
                hex(buildAPDU.buildAutorizationAPDU(ZVTHelper.getBCDAmount("1250"), (byte) 0x40, null)));
        // An empty amount gives an empty BCD list, so the frame is the bare header with length 00.
        assertEquals("06 22 00", hex(buildAPDU.buildPreAutorizationAPDU(ZVTHelper.getBCDAmount(""), null, null)));
    }

    @Test
    void reversalCarriesPasswordAndReceiptNumber() throws Exception {
        // The password "12345" appears as processPassword pads it, 12 34 50, and the amount 500
        // appears as 00 00 00 00 05 00.
        assertEquals("06 30 0f 12 34 50 87 00 42 04 00 00 00 00 05 00 19 40",
                hex(buildAPDU.buildReversalAPDU(ZVTHelper.getBCDAmount("500"), (byte) 0x40, "12345", 42, null)));
    }
}
