/*
 * Performs a refund on a payment terminal over TCP. handle connects, sends one refund APDU built
 * from the BCD-coded amount, payment type, password and additional data, then reads the terminal's
 * messages one at a time and dispatches on their first two byte tokens until a completion, an
 * abort or an 84 error ends the loop. Along the way status texts go to the listeners, a summary
 * becomes paymentDetails, and line and block prints are gathered into merchant and customer
 * receipts. These receipts are sorted, possibly swapped and returned with the status in a
 * ZVTObject.
 */
package de.zallerio.zvt13.APDUCommands;

import de.zallerio.zvt13.Builder.BuildAPDU;
import de.zallerio.zvt13.Exceptions.ZVTException;
import de.zallerio.zvt13.IntermediateStatusInformationListener;
import de.zallerio.zvt13.Objects.ZVTObject;
import de.zallerio.zvt13.Objects.ZVTResponseObject;
import de.zallerio.zvt13.ZVTConfig;
import de.zallerio.zvt13.ZVTStatusUI;
import de.zallerio.zvt13.constants.ZVTConstants;
import de.zallerio.zvt13.helpers.ZVTHelper;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CommandRefund {
    private static final Logger logger =
            LoggerFactory.getLogger(CommandRefund.class);
    private String _ipHost = null;
    private int _port = 0;
    private String betrag = null;
    private boolean _showZVTGui;
    private int _socketTimeout;
    private String _password;
    /**
     * Set only by a 040f summary and never cleared in handle, so a later call on the same instance
     * without a summary returns the earlier value, or null if none ever arrived.
     */
    private ZVTResponseObject paymentDetails;

    private byte _paymentType;
    private byte[] _additionalData;

    /**
     * Collects the raw hex tokens of every 06d3 block print, plus any unrecognised message taken
     * as its continuation, for sorting after the loop; handle empties it first so one instance can
     * be reused.
     */
    private StringBuilder blckDruck = new StringBuilder();
    /**
     * Replaced by the list passed to the constructor; sendIntermediateStatus walks it on each
     * 04ff, so that list must not be null if the terminal sends status information.
     */
    private List<IntermediateStatusInformationListener> _listeners =
            new ArrayList<IntermediateStatusInformationListener>();


    ZVTHelper zvthelper = new ZVTHelper();
    public ZVTStatusUI zvtstatusui;

    public CommandRefund(String IPHost, int Port, boolean ShowZVTGui,
                         String Betrag,
                         List<IntermediateStatusInformationListener> listeners, int SocketTimeout,
                         String Password,
                         byte PaymentType,
                         byte[] AdditionalData
    ) {
        _ipHost = IPHost;
        _port = Port;
        betrag = Betrag;
        _showZVTGui = ShowZVTGui;
        _listeners = listeners;
        _socketTimeout = SocketTimeout;
        _password = Password;
        _additionalData = AdditionalData;
        _paymentType = PaymentType;
    }

    /**
     * Returns the result with success set only when the completion carries no result code other
     * than "00"; an abort or 84 error leaves it false.
     */
    public ZVTObject handle() throws IOException, ZVTException {
        // Blockdruck eines früheren Aufrufs verwerfen
        blckDruck.setLength(0);

        // The one timeout serves both as connect timeout and as read timeout; a read that waits
        // longer throws a SocketTimeoutException out of handle, after the finally block has closed
        // the socket.
        Socket socket = new Socket();
        socket.setSoTimeout(_socketTimeout);
        SocketAddress socketAddress = new InetSocketAddress(_ipHost, _port);
        socket.connect(socketAddress, (_socketTimeout));
        // bis zum finally am Ende: der Socket wird auch bei einer Exception geschlossen
        try {

        String[] tmpSplit = null;
        boolean isLoop = true;
        boolean switchReceipt = false;
        boolean transactionStatus = false;
        String transactionCode = "";
        String transactionMessage = "";
        //Wer ist Kunde und wer ist Verkäufer?
        StringBuilder stbPaymentCustomer = new StringBuilder();
        StringBuilder stbPaymentMerchant = new StringBuilder();

        DataOutputStream dOut = new DataOutputStream(socket.getOutputStream());
        ByteArrayOutputStream baos = new ByteArrayOutputStream();

        // The request is written once, before the loop; everything after it is reply traffic from
        // the terminal.
        byte[] APDUPay = new BuildAPDU().buildRefundAPDU(ZVTHelper.getBCDAmount(betrag), _paymentType,
                _password, _additionalData);
        dOut.write(APDUPay, 0, APDUPay.length);

        while (isLoop) {
            // readMessage returns exactly one whole message; at end of stream it throws an
            // EOFException.
            baos.write(ZVTHelper.readMessage(socket.getInputStream()));

            byte[] result = baos.toByteArray();
            baos.reset();
            // The message becomes space-separated byte tokens, and the first two joined form the
            // switch key, so tokens 04 ff give 04ff. A message with fewer than two tokens throws
            // ArrayIndexOutOfBoundsException, which propagates out of handle.
            tmpSplit = ZVTHelper.ByteArrayToString(result).split(" ");

            switch (tmpSplit[0] + tmpSplit[1]) {
                case "04ff":
                    String intStatusInfo = ZVTHelper.process04ffIntStatusInformation(tmpSplit);
                    sendIntermediateStatus(intStatusInfo);
                    ZVTHelper.processSendACK(dOut);
                    break;
                case "040f":
                    //Summary
                    String merchantJournalStr = "";
                    // Tokens are joined without separators, so 04 0f 05 becomes 040f05 for
                    // createMerchantJournal.
                    for (int i = 0; i < tmpSplit.length; i++) {
                        merchantJournalStr += tmpSplit[i];
                    }
                    paymentDetails = ZVTHelper.createMerchantJournal(merchantJournalStr);
                    ZVTHelper.processSendACK(dOut);
                    break;
                case "060f":
                    transactionCode = tmpSplit[2];
                    transactionMessage = ZVTConfig.Fehlermeldung(tmpSplit[2]);
                    try {
                        // A fourth token of 29 or 49 is acknowledged and the break leaves only the
                        // switch, so the loop keeps waiting for another completion. If there is no
                        // fourth token, the index error is swallowed and the message goes on to
                        // the normal completion check below.
                        if (tmpSplit[3].equals("29") || tmpSplit[3].equals("49")) {
                            logger.debug("Status: GANZ GROßER SPEZIALFALL/SOFTWAREFEHLER INGENICO/epay! Bitte an ZalleRio melden.");
                            ZVTHelper.processSendACK(dOut);
                            break;
                        }
                    } catch (Exception ex) {
                    }

                    // Without data the completion is a success, with data its BMP 27 decides; both
                    // branches acknowledge before leaving the loop.
                    if (tmpSplit[2].equals("00")) {
                        logger.info("Zahlungsstatus: erfolgreich");
                        ZVTHelper.processSendACK(dOut);
                        isLoop = false;
                        transactionStatus = true;
                        break;
                    } else {
                        transactionStatus = ZVTHelper.isCompletionSuccessful(tmpSplit);
                        logger.info("Zahlungsstatus: " + (transactionStatus ? "erfolgreich" : "nicht erfolgreich"));
                        ZVTHelper.processSendACK(dOut);
                        isLoop = false;
                        break;
                    }
                case "061e":
                    //Abort
                    transactionCode = tmpSplit[3];
                    transactionMessage = ZVTConfig.Fehlermeldung(tmpSplit[3].toUpperCase());
                    // Only code FF also sends the abort message, after the acknowledgement; both
                    // branches end the loop with transactionStatus still false.
                    if (tmpSplit[3].toUpperCase().equals("FF")) {
                        ZVTHelper.processSendACK(dOut);
                        dOut.write(ZVTConstants._abortMessage, 0, ZVTConstants._abortMessage.length);
                        isLoop = false;
                        logger.error("Fehlermeldung: " + ZVTConfig.Fehlermeldung(tmpSplit[3].toUpperCase()));
                        break;
                    } else {
                        ZVTHelper.processSendACK(dOut);
                        isLoop = false;
                        logger.error("Fehlermeldung: " + ZVTConfig.Fehlermeldung(tmpSplit[3].toUpperCase()));
                        break;
                    }
                case "06d1":
                    //Einzelzeile/Bon drucken
                    if (!switchReceipt) {
                        stbPaymentMerchant.append("\n");
                    } else {
                        stbPaymentCustomer.append("\n");
                    }
                    ZVTHelper.processSendACK(dOut);
                    String receipt = "";
                    try {
                        // Text starts at the fifth token, and a fourth token of 81 switches this
                        // and every following line to the customer receipt, with nothing switching
                        // back. A short message leaves receipt empty or partial and the exception
                        // is only logged.
                        for (int i = 4; i < tmpSplit.length; i++) {
                            receipt += tmpSplit[i];
                        }

                        if (tmpSplit[3].equals("81")) {
                            switchReceipt = true;
                        }
                    } catch (Exception e) {
                        logger.debug("Exception im Bondruck 06d1: \n" + e.toString());
                    }

                    if (!switchReceipt) {
                        stbPaymentMerchant.append(ZVTHelper.hexToAscii(receipt));
                    } else {
                        stbPaymentCustomer.append(ZVTHelper.hexToAscii(receipt));
                    }
                    break;
                case "06d3":
                    //Blockdruck, das Leerzeichen markiert den Anfang jeder 06d3-Nachricht
                    blckDruck.append(" ");
                    for (int i = 0; i < tmpSplit.length; i++) {
                        blckDruck.append(tmpSplit[i]);
                    }
                    ZVTHelper.processSendACK(dOut);
                    break;
                default:
                    // An 84 error ends the loop with transactionStatus false; processErrorHandling
                    // gets the writer and the two-token key.
                    if (tmpSplit[0].equals("84")) {
                        ZVTHelper.processErrorHandling(dOut, null, tmpSplit[0] + tmpSplit[1]);
                        isLoop = false;
                        break;
                    } else {
                        //Fortsetzung eines Blockdrucks
                        for (int i = 0; i < tmpSplit.length; i++) {
                            blckDruck.append(tmpSplit[i]);
                        }
                        break;
                    }
            }

        }
        try {
            // The socket is closed here and again in the finally block below.
            ZVTHelper.shutdownSocket(socket);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        if (blckDruck.length() > 0) {
            // Splitting on " 06d3" leaves an empty first part, which is dropped; each remaining
            // block gets the marker back for parsing. Receipt type 2 goes to the customer, 1 and 3
            // to the merchant.
            String blockprintingParts[] = blckDruck.toString().split(" 06d3");
            // For example, a blckDruck of " 06d3aa 06d3bb" splits into "", "aa" and "bb"; since
            // joined tokens carry no spaces, only the markers can split it.
            List<String> blockprintingEntrys = new ArrayList<String>();
            for (String receiptEntry : blockprintingParts) {
                blockprintingEntrys.add(receiptEntry);
            }
            // Whatever precedes the first marker is dropped, including a continuation message that
            // arrived before any 06d3.
            blockprintingEntrys.remove(0);
            for (String blockEntry : blockprintingEntrys) {
                // Each block is parsed once for its type and again for its text; types other than
                // 1, 2 and 3 add nothing.
                switch (ZVTHelper.process06d3Blockprinting("06d3" + blockEntry).getReceiptType()) {
                    case 1:
                        stbPaymentMerchant.append(ZVTHelper.process06d3Blockprinting("06d3" + blockEntry).receiptValue);
                        break;
                    case 2:
                        stbPaymentCustomer.append(ZVTHelper.process06d3Blockprinting("06d3" + blockEntry).receiptValue);
                        break;
                    case 3:
                        stbPaymentMerchant.append(ZVTHelper.process06d3Blockprinting("06d3" + blockEntry).receiptValue);
                        break;
                }
            }

        }


        String customerReceipt = stbPaymentCustomer.toString();
        String merchantReceipt = stbPaymentMerchant.toString();

        String swapTemp = "";
        // If the merchant text contains any entry of kundenbeleg, the two receipts change places;
        // the first match decides and the loop stops.
        for (int i = 0; i < ZVTConstants.kundenbeleg.length; i++) {
            if (stbPaymentMerchant.toString().contains(ZVTConstants.kundenbeleg[i])) {
                swapTemp = customerReceipt;
                customerReceipt = merchantReceipt;
                merchantReceipt = swapTemp;
                break;
            }
        }

        logger.info(customerReceipt);
        logger.info(merchantReceipt);

        // transactionCode and transactionMessage stay empty when the loop ended on an 84 error.
        return new ZVTObject(transactionStatus, transactionCode, customerReceipt, merchantReceipt, transactionMessage, paymentDetails);
        } finally {
            ZVTHelper.shutdownSocket(socket);
        }
    }

    /**
     * Calls the listeners in list order on the thread running handle; an exception from a listener
     * propagates out of handle before the 04ff is acknowledged.
     */
    public void sendIntermediateStatus(String eventText) {
        for (final IntermediateStatusInformationListener zvtListener : _listeners) {
            zvtListener.intermediateStatusInformation(eventText);
        }
    }
}
