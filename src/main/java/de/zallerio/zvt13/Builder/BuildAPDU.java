/*
 * Builds the byte messages that an ECR sends to a payment terminal, one public method per command,
 * each returning a new array. Every method follows the same pattern. It appends a class byte and
 * an instruction byte from ControlFields, then a placeholder length byte, then the command's data
 * fields, taken from ZVTHelper, DataBlockBMP, TLVContainerAll or fixed constants. It then converts
 * the list to a byte array and overwrites index 2 with the number of bytes that follow the
 * three-byte header. The methods share no mutable state and need no call order, so any of them can
 * be called alone.
 */
package de.zallerio.zvt13.Builder;

import de.zallerio.zvt13.Exceptions.ZVTException;
import de.zallerio.zvt13.enums.ConfigByteEnum;
import de.zallerio.zvt13.enums.ControlFields;
import de.zallerio.zvt13.enums.DataBlockBMP;
import de.zallerio.zvt13.enums.TLVContainerAll;
import de.zallerio.zvt13.helpers.ZVTHelper;

import java.util.ArrayList;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import org.apache.commons.lang3.ArrayUtils;

public class BuildAPDU {

    /**
     * Only buildRegistrationAPDU uses this instance, for getConfigByte; every other helper call in
     * the class goes through static methods.
     */
    ZVTHelper zvthelper = new ZVTHelper();

    /**
     * The config byte is combined from the two flags and configByte by the helper. The currency
     * block and the TLV container sized by receiptWidth follow it.
     */
    public byte[] buildRegistrationAPDU(String password, int receiptWidth, boolean inputOnTerminal, boolean printByECR, ConfigByteEnum configByte) throws ZVTException {

        ArrayList<Byte> logonList = new ArrayList<Byte>();
        logonList.add(ControlFields.REGISTRATION.CLASS);
        logonList.add(ControlFields.REGISTRATION.INSTR);
        // Placeholder that is overwritten once the full size is known, so its value here does not
        // matter.
        logonList.add((byte) 0x00);                        // 00

        // The password bytes come from the helper and are appended unchanged directly after the
        // header.
        logonList.addAll(ZVTHelper.processPassword(password));

        logonList.add(zvthelper.getConfigByte(inputOnTerminal, printByECR, configByte));

        logonList.addAll(DataBlockBMP.getCurrencyCodeDE());
        logonList.addAll(TLVContainerAll.getTLVContainerRegistration(receiptWidth));

        byte[] arrayAPDURegistration = ArrayUtils.toPrimitive(logonList.toArray(new Byte[0]));
        // Worked example: if the password, config, currency and TLV parts add 20 bytes, the array
        // holds 23 bytes and index 2 becomes 20. Only the low 8 bits are kept, so the body must
        // stay under 256 bytes for this single length byte to be exact.
        arrayAPDURegistration[2] = (byte) (arrayAPDURegistration.length - 3);

        return arrayAPDURegistration;
    }

    // Kommando: Statusabfrage
    public byte[] buildStatusEnquiryAPDU(String password) {

        ArrayList<Byte> seList = new ArrayList<Byte>();
        seList.add(ControlFields.STATUS_ENQUIRY.CLASS);
        seList.add(ControlFields.STATUS_ENQUIRY.INSTR);
        // Written as 0x03 but still overwritten, so the final value depends only on how many bytes
        // processPassword returns.
        seList.add((byte) 0x03);                          // 03
        seList.addAll(ZVTHelper.processPassword(password));  // Password


        byte[] arrayAPDUStatusEnquiry = ArrayUtils.toPrimitive(seList.toArray(new Byte[0]));
        // With only a password after the header, the length byte equals the password's byte count.
        arrayAPDUStatusEnquiry[2] = (byte) (arrayAPDUStatusEnquiry.length - 3);

        return arrayAPDUStatusEnquiry;
    }

    // Kommando: ausloggen
    public byte[] buildLogoffAPDU() {

        // No data follows the header, so the array has 3 bytes and the length byte ends as 0.
        ArrayList<Byte> logoffList = new ArrayList<Byte>();
        logoffList.add(ControlFields.LOGOFF.CLASS);
        logoffList.add(ControlFields.LOGOFF.INSTR);
        logoffList.add((byte) 0x00);                // 00


        byte[] arrayAPDULogoff = ArrayUtils.toPrimitive(logoffList.toArray(new Byte[0]));
        arrayAPDULogoff[2] = (byte) (arrayAPDULogoff.length - 3);

        return arrayAPDULogoff;
    }


    /**
     * Same shape as logoff: a bare three-byte header whose length byte becomes 0.
     */
    public byte[] buildAbortAPDU() {

        ArrayList<Byte> abortList = new ArrayList<Byte>();
        abortList.add(ControlFields.ABORT.CLASS);
        abortList.add(ControlFields.ABORT.INSTR);
        abortList.add((byte) 0x00);                // 00


        byte[] arrayAPDUAbort = ArrayUtils.toPrimitive(abortList.toArray(new Byte[0]));
        arrayAPDUAbort[2] = (byte) (arrayAPDUAbort.length - 3);

        return arrayAPDUAbort;
    }

    // Kommando: Ausdruck Konfigurationsdaten
    public byte[] buildPrintSystemConfigAPDU(String password) throws ZVTException {

        ArrayList<Byte> printSystemConfigList = new ArrayList<Byte>();
        printSystemConfigList.add(ControlFields.PRINT_SYSTEM_CONFIG.CLASS);
        printSystemConfigList.add(ControlFields.PRINT_SYSTEM_CONFIG.INSTR);
        // Placeholder again; the value written at index 2 below replaces it.
        printSystemConfigList.add((byte) 0x03);                   // 03
        printSystemConfigList.addAll(ZVTHelper.processPassword(password));


        byte[] arrayAPDUPrintSystemConfig = ArrayUtils.toPrimitive(printSystemConfigList.toArray(new Byte[0]));
        arrayAPDUPrintSystemConfig[2] = (byte) (arrayAPDUPrintSystemConfig.length - 3);

        return arrayAPDUPrintSystemConfig;
    }

    // Kommando: Ausdruck EMV Konfigurationsdaten
    public byte[] buildPrintEMVConfigAPDU(String password) throws ZVTException {

        ArrayList<Byte> printEMVConfigList = new ArrayList<Byte>();
        printEMVConfigList.add(ControlFields.PRINT_EMV_CONFIG.CLASS);
        printEMVConfigList.add(ControlFields.PRINT_EMV_CONFIG.INSTR);
        printEMVConfigList.add((byte) 0x03);                   // 03
        // Identical in layout to the system configuration print; only the class and instruction
        // bytes differ.
        printEMVConfigList.addAll(ZVTHelper.processPassword(password));


        byte[] arrayAPDUPrintEMVConfig = ArrayUtils.toPrimitive(printEMVConfigList.toArray(new Byte[0]));
        arrayAPDUPrintEMVConfig[2] = (byte) (arrayAPDUPrintEMVConfig.length - 3);

        return arrayAPDUPrintEMVConfig;
    }

    // Kommando: Wiederhole Beleg mit Kartendaten
    public byte[] buildRepeatReceiptAPDU(String password, byte action) throws ZVTException {

        ArrayList<Byte> repeatReceiptList = new ArrayList<Byte>();
        repeatReceiptList.add(ControlFields.REPEAT_RECEIPT.CLASS);
        repeatReceiptList.add(ControlFields.REPEAT_RECEIPT.INSTR);
        repeatReceiptList.add((byte) 0x00);                   // 00
        repeatReceiptList.addAll(ZVTHelper.processPassword(password));  // Password
        // fixed data block, followed by the requested repeat action
        repeatReceiptList.add((byte) 0x03);
        repeatReceiptList.add((byte) 0x01);
        repeatReceiptList.add((byte) 0x06);
        repeatReceiptList.add((byte) 0x04);
        repeatReceiptList.add((byte) 0x1F);
        repeatReceiptList.add((byte) 0x01);
        repeatReceiptList.add((byte) 0x01);
        // The caller's action byte is appended last. With a password of p bytes, the array holds 3
        // + p + 8 bytes and the length byte becomes p + 8.
        repeatReceiptList.add(action);


        byte[] arrayAPDURepeatReceipt = ArrayUtils.toPrimitive(repeatReceiptList.toArray(new Byte[0]));
        arrayAPDURepeatReceipt[2] = (byte) (arrayAPDURepeatReceipt.length - 3);

        return arrayAPDURepeatReceipt;
    }


    // Kommando: Diagnose
    public byte[] buildDiagnosisAPDU(byte action) throws ZVTException {

        // No password is sent here. The body is four fixed bytes plus the action byte, so the
        // array holds 8 bytes and the length byte is 5.
        ArrayList<Byte> diagnosisList = new ArrayList<Byte>();
        diagnosisList.add(ControlFields.DIAGNOSIS.CLASS);
        diagnosisList.add(ControlFields.DIAGNOSIS.INSTR);
        diagnosisList.add((byte) 0x00);                   // 00
        // fixed data block, followed by the requested diagnosis type
        diagnosisList.add((byte) 0x06);
        diagnosisList.add((byte) 0x03);
        diagnosisList.add((byte) 0x1b);
        diagnosisList.add((byte) 0x01);
        diagnosisList.add(action);


        byte[] arrayAPDUDiagnosis = ArrayUtils.toPrimitive(diagnosisList.toArray(new Byte[0]));
        arrayAPDUDiagnosis[2] = (byte) (arrayAPDUDiagnosis.length - 3);

        return arrayAPDUDiagnosis;
    }


    // Kommando: Autorisierung
    public byte[] buildAutorizationAPDU(ArrayList<Byte> amount, byte paymentType, byte[] additionalData) throws ZVTException {

        ArrayList<Byte> paymentList = new ArrayList<Byte>();
        paymentList.add(ControlFields.AUTHORIZATION.CLASS);
        paymentList.add(ControlFields.AUTHORIZATION.INSTR);
        paymentList.add((byte) 0x00);                   // 00
        // This marker byte always comes before the amount. The amount list must be non-null,
        // because addAll on null throws.
        paymentList.add((byte) 0x04);
        paymentList.addAll(amount);   // Betrag
        // The payment type is expanded by the helper and may add more than one byte.
        paymentList.addAll(ZVTHelper.processPaymentType(paymentType)); // PaymentType

        // Optional trailer: a null additionalData adds nothing, while a non-null array is
        // converted by the helper and appended at the end.
        if (additionalData != null)
            paymentList.addAll(ZVTHelper.processAdditionalData(additionalData));

        byte[] APDUPay = ArrayUtils.toPrimitive(paymentList.toArray(new Byte[0]));
        APDUPay[2] = (byte) (APDUPay.length - 3);

        return APDUPay;
    }


    // Kommando: Vorautorisierung
    public byte[] buildPreAutorizationAPDU(ArrayList<Byte> amount, byte[] additionalData, String traceNumber) throws ZVTException {

        ArrayList<Byte> paymentList = new ArrayList<Byte>();
        paymentList.add(ControlFields.PRE_AUTHORISATION.CLASS);
        paymentList.add(ControlFields.PRE_AUTHORISATION.INSTR);
        paymentList.add((byte) 0x00);                   // Length byte
        // Unlike authorization, an empty amount list leaves out both the marker byte and the
        // amount, so the message can carry only the trace number or the additional data.
        if (amount.size() > 0) {
            paymentList.add((byte) 0x04);
            paymentList.addAll(amount);   // Betrag
        }
        // Tracenummer als BMP 0B (6 Ziffern BCD), wenn eine übergeben wird
        if (traceNumber != null && !traceNumber.isEmpty()) {
            paymentList.add((byte) 0x0B);
            // The trace number is left-padded to six characters with zeros: "123" becomes "   123"
            // and then "000123". A longer string is not truncated, so "1234567" stays seven
            // digits.
            for (byte b : ZVTHelper.stringToBCD(String.format("%6s", traceNumber).replace(' ', '0')))
                paymentList.add(b);
        }

        if (additionalData != null)
            paymentList.addAll(ZVTHelper.processAdditionalData(additionalData));

        byte[] APDUPay = ArrayUtils.toPrimitive(paymentList.toArray(new Byte[0]));
        APDUPay[2] = (byte) (APDUPay.length - 3);

        return APDUPay;
    }

    // Kommando: Storno
    public byte[] buildReversalAPDU(ArrayList<Byte> amount, byte paymentType, String password, int receiptNo, byte[] additionalData) throws ZVTException {

        ArrayList<Byte> reversalList = new ArrayList<Byte>();

        // The receipt number is formatted to at least four digits, so 42 becomes "0042" and 12345
        // stays "12345", before BCD conversion.
        byte[] receiptNoByte = ZVTHelper.stringToBCD(String.format("%04d", receiptNo));

        reversalList.add(ControlFields.REVERSAL.CLASS);
        reversalList.add(ControlFields.REVERSAL.INSTR);
        reversalList.add((byte) 0x00);              // 00
        reversalList.addAll(ZVTHelper.processPassword(password));  // Password

        // The receipt number field comes before the amount here, unlike in authorization, where no
        // receipt number is sent.
        reversalList.add((byte) 0x87);    // receipt number
        // Boxes each BCD byte into the list. It has the same effect as the for loop used for the
        // trace number.
        reversalList.addAll(IntStream.range(0, receiptNoByte.length).mapToObj(i -> receiptNoByte[i]).collect(Collectors.toList()));

        reversalList.add((byte) 0x04);

        reversalList.addAll(amount);   // Betrag
        reversalList.addAll(ZVTHelper.processPaymentType(paymentType)); // PaymentType

        if (additionalData != null)
            reversalList.addAll(ZVTHelper.processAdditionalData(additionalData));

        byte[] APDUReversal = ArrayUtils.toPrimitive(reversalList.toArray(new Byte[0]));
        APDUReversal[2] = (byte) (APDUReversal.length - 3);

        return APDUReversal;
    }

    /**
     * The layout matches the reversal, but no password is sent: the receipt number follows the
     * header directly.
     */
    public byte[] buildBookTotalAPDU(ArrayList<Byte> amount, byte paymentType, int receiptNo, byte[] additionalData) throws ZVTException {

        byte[] receiptNoByte = ZVTHelper.stringToBCD(String.format("%04d", receiptNo));

        ArrayList<Byte> bookTotalList = new ArrayList<Byte>();
        bookTotalList.add(ControlFields.BOOK_TOTAL.CLASS);
        bookTotalList.add(ControlFields.BOOK_TOTAL.INSTR);
        bookTotalList.add((byte) 0x00);              // 00
        bookTotalList.add((byte) 0x87);    // receipt number
        bookTotalList.addAll(IntStream.range(0, receiptNoByte.length).mapToObj(i -> receiptNoByte[i]).collect(Collectors.toList()));
        bookTotalList.add((byte) 0x04);

        bookTotalList.addAll(amount);   // Betrag
        bookTotalList.addAll(ZVTHelper.processPaymentType(paymentType)); // PaymentType

        if (additionalData != null)
            bookTotalList.addAll(ZVTHelper.processAdditionalData(additionalData));

        byte[] APDUBookTotal = ArrayUtils.toPrimitive(bookTotalList.toArray(new Byte[0]));
        APDUBookTotal[2] = (byte) (APDUBookTotal.length - 3);

        return APDUBookTotal;
    }


    // Kommando: Storno Vorverfügung
    public byte[] buildPreAuthorizationReversalAPDU(ArrayList<Byte> amount, byte paymentType, int receiptNo, byte[] additionalData) throws ZVTException {

        // Receipt formatting is the same as in the reversal, so 7 is sent as the BCD form of
        // "0007".
        byte[] receiptNoByte = ZVTHelper.stringToBCD(String.format("%04d", receiptNo));

        ArrayList<Byte> reversalList = new ArrayList<Byte>();
        reversalList.add(ControlFields.PRE_AUTHORISATION_REVERSAL.CLASS);
        reversalList.add(ControlFields.PRE_AUTHORISATION_REVERSAL.INSTR);
        reversalList.add((byte) 0x00);              // 00
        reversalList.add((byte) 0x87);    // receipt number
        reversalList.addAll(IntStream.range(0, receiptNoByte.length).mapToObj(i -> receiptNoByte[i]).collect(Collectors.toList()));

        reversalList.add((byte) 0x04);

        // The field order is header, receipt number, marker, amount, payment type and optional
        // extra data, which is the same as book total apart from the command bytes.
        reversalList.addAll(amount);   // Betrag
        reversalList.addAll(ZVTHelper.processPaymentType(paymentType)); // PaymentType

        if (additionalData != null)
            reversalList.addAll(ZVTHelper.processAdditionalData(additionalData));

        byte[] APDUReversal = ArrayUtils.toPrimitive(reversalList.toArray(new Byte[0]));
        APDUReversal[2] = (byte) (APDUReversal.length - 3);

        return APDUReversal;
    }

    // Kommando: Refund
    public byte[] buildRefundAPDU(ArrayList<Byte> amount, byte paymentType, String password, byte[] additionalData) throws ZVTException {

        ArrayList<Byte> refundList = new ArrayList<Byte>();

        refundList.add(ControlFields.REFUND.CLASS);
        refundList.add(ControlFields.REFUND.INSTR);
        refundList.add((byte) 0x00);                  // 00
        // For refund the password comes before the amount, as in reversal, but no receipt number
        // field is sent.
        refundList.addAll(ZVTHelper.processPassword(password));

        refundList.add((byte) 0x04);

        refundList.addAll(amount);                       // Betrag
        // Only this method writes the 0x49 tag before the currency bytes. Registration appends the
        // same DataBlockBMP bytes without a tag.
        refundList.add((byte) 0x49);                    // Currency code

        refundList.addAll(DataBlockBMP.getCurrencyCodeDE());

        // The payment type is appended after the currency block, so its position differs from
        // authorization, where it directly follows the amount.
        refundList.addAll(ZVTHelper.processPaymentType(paymentType));  // PaymentType
        if (additionalData != null)
            refundList.addAll(ZVTHelper.processAdditionalData(additionalData));

        byte[] APDURefund = ArrayUtils.toPrimitive(refundList.toArray(new Byte[0]));
        APDURefund[2] = (byte) (APDURefund.length - 3);

        return APDURefund;
    }

    // Kommando: Reset Terminal
    public byte[] buildResetTerminalAPDU(String hour, String minute) throws ZVTException {

        // Every byte of this message is a constant, so the result does not depend on the
        // arguments.
        ArrayList<Byte> resetList = new ArrayList<Byte>();
        resetList.add(ControlFields.RESET_TERMINAL.CLASS);
        resetList.add(ControlFields.RESET_TERMINAL.INSTR);
        resetList.add((byte) 0x00);                // 00

        // These two bytes and the eleven that follow form a fixed body of thirteen bytes.
        resetList.add((byte) 0x06);                // 06
        resetList.add((byte) 0x0b);                // 0b

        resetList.add((byte) 0xff);                // ff
        resetList.add((byte) 0xd8);                // d8
        resetList.add((byte) 0x00);                // 00
        resetList.add((byte) 0x07);                // 07
        resetList.add((byte) 0xdf);                // df
        resetList.add((byte) 0x70);                // 70
        resetList.add((byte) 0x04);                // 04
        resetList.add((byte) 0x04);                // 04
        resetList.add((byte) 0x04);                // 04
        resetList.add((byte) 0x04);                // 04
        resetList.add((byte) 0x04);                // 04

        byte[] APDUResetTerminal = ArrayUtils.toPrimitive(resetList.toArray(new Byte[0]));
        // The array always holds 16 bytes, so the length byte is always 13.
        APDUResetTerminal[2] = (byte) (APDUResetTerminal.length - 3);

        return APDUResetTerminal;
    }


}
