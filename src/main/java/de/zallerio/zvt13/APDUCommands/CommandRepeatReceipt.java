/*
 * Asks a payment terminal to print a receipt again, with the action byte chosen by the caller, and
 * collects what it prints. handle connects, refuses a non-numeric password, sends one APDU and
 * reads replies until a 060f completion or an 84 error. Line prints and 06d3 block prints are
 * gathered into merchant and customer receipts, which are sorted and possibly swapped as in the
 * refund command. Unlike there, IOExceptions in the exchange are caught, so receipts gathered so
 * far are still assembled and returned with status false.
 */
package de.zallerio.zvt13.APDUCommands;

import de.zallerio.zvt13.Builder.BuildAPDU;
import de.zallerio.zvt13.Exceptions.ZVTException;
import de.zallerio.zvt13.Objects.ZVTObject;
import de.zallerio.zvt13.Objects.ZVTResponseObject;
import de.zallerio.zvt13.constants.ZVTConstants;
import de.zallerio.zvt13.helpers.ZVTHelper;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CommandRepeatReceipt {
    private static final Logger logger =
            LoggerFactory.getLogger(CommandRepeatReceipt.class);
    private String _ipHost = null;
    private int _port = 0;
    private String _password = null;
    /**
     * The 6000 default is always overwritten by the constructor's value.
     */
    private int _socketTimeout = 6000;
    private byte _action;
    /**
     * Raw hex of every 06d3 block print plus any unrecognised message taken as its continuation;
     * emptied at the start of handle.
     */
    private StringBuilder blckDruck = new StringBuilder();

    public CommandRepeatReceipt(String IPHost, int Port, String Password, byte Action, int SocketTimeout) {
        _ipHost = IPHost;
        _port = Port;
        _password = Password;
        _socketTimeout = SocketTimeout;
        _action = Action;
    }

    /**
     * Returns success true, with empty code and message, once the terminal completed with 060f;
     * the receipts depend on the reply.
     */
    public ZVTObject handle() throws UnknownHostException, IOException, ZVTException {
        // Blockdruck eines früheren Aufrufs verwerfen
        blckDruck.setLength(0);

        Socket socket = new Socket();
        socket.setSoTimeout(_socketTimeout);
        SocketAddress socketAddress = new InetSocketAddress(_ipHost, _port);
        // Connect timeout and read timeout alike; a read that waits longer ends in the IOException
        // catch below.
        socket.connect(socketAddress, (_socketTimeout));

        String[] tmpSplit = null;
        boolean switchReceipt = false;
        StringBuilder stbPaymentMerchant = new StringBuilder();
        StringBuilder stbPaymentCustomer = new StringBuilder();
        boolean isLoop = true;
        boolean transactionStatus = false;

        // Checked after connecting, so the socket is shut down before the exception is thrown.
        if (!ZVTHelper.isNumeric(_password)) {
            ZVTHelper.shutdownSocket(socket);
            logger.error("Exception: Passwort ist nicht numerisch!");
            throw new ZVTException("Passwort ist nicht numerisch!");
        }

        try {
            DataOutputStream dOut = new DataOutputStream(socket.getOutputStream());
            ByteArrayOutputStream baos = new ByteArrayOutputStream();

            BuildAPDU buildAPDU = new BuildAPDU();
            byte[] repeatReceiptAPDU = buildAPDU.buildRepeatReceiptAPDU(_password, _action);
            dOut.write(repeatReceiptAPDU, 0, repeatReceiptAPDU.length);

            while (isLoop) {

                // readMessage returns exactly one whole message; at end of stream it throws an
                // EOFException, which is caught below.
                baos.write(ZVTHelper.readMessage(socket.getInputStream()));

                byte[] result = baos.toByteArray();
                baos.reset();
                tmpSplit = ZVTHelper.ByteArrayToString(result).split(" ");

                // The key joins the first two byte tokens, so 06 d1 gives 06d1; a message with
                // fewer than two tokens throws ArrayIndexOutOfBoundsException, which the
                // IOException catch does not cover.
                switch (tmpSplit[0] + tmpSplit[1]) {

                    // Ignored, and not acknowledged.
                    case "8000":
                        //-----TimeRegistrationResponse
                        break;
                    // Any completion counts as success; unlike the refund, no result code or data
                    // is examined.
                    case "060f":
                        //-----Completion-var retcode
                        ZVTHelper.processSendACK(dOut);
                        isLoop = false;
                        transactionStatus = true;
                        break;
                    // The summary is acknowledged and discarded, which is why the result carries
                    // an empty ZVTResponseObject.
                    case "040f":
                        //---POS Summary --var tlv
                        ZVTHelper.processSendACK(dOut);
                        break;
                    case "06d1":
                        //---Single line and Text lines -- var bitmap tlv
                        if (!switchReceipt) {
                            stbPaymentMerchant.append("\n");
                        }
                        else {
                            stbPaymentCustomer.append("\n");
                        }

                        ZVTHelper.processSendACK(dOut);
                        String receipt = "";
                        try {
                            for (int i = 4; i < tmpSplit.length; i++) {
                                receipt += tmpSplit[i];
                            }

                            if (tmpSplit[3].equals("81")) {
                                switchReceipt = true;
                            }
                        } catch (Exception e) {
                            logger.error("Exception im Bondruck: \n" + e.toString());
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
                        // An 84 error ends the loop with status false; any other message is
                        // appended raw, without space or acknowledgement, to the preceding 06d3
                        // block.
                        if (tmpSplit[0].equals("84")) {
                            ZVTHelper.processErrorHandling(dOut, null, tmpSplit[0]+tmpSplit[1]);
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
        } catch (IOException ex) {
            // After this catch, the receipt assembly below still runs on whatever arrived before
            // the failure.
            ex.printStackTrace();
        } finally {
            ZVTHelper.shutdownSocket(socket);
        }

        if (blckDruck.length() > 0) {
            // The text before the first " 06d3" is empty and dropped; each block gets the marker
            // back for parsing. Type 2 goes to the customer, 1 and 3 to the merchant.
            String blockprintingParts[] = blckDruck.toString().split(" 06d3");
            List<String> blockprintingEntrys = new ArrayList<String>();
            for (String receiptEntry : blockprintingParts
            ) {
                blockprintingEntrys.add(receiptEntry);
            }
            // Text before the first marker, such as a continuation that came before any 06d3, is
            // dropped.
            blockprintingEntrys.remove(0);
            for (String blockEntry : blockprintingEntrys
            ) {
                // Each block is parsed once for its type and again for its text; types outside 1
                // to 3 add nothing.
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
        // If the merchant text contains any entry of kundenbeleg, the receipts change places; the
        // first match decides.
        for (int i = 0; i < ZVTConstants.kundenbeleg.length; i++){
            if (stbPaymentMerchant.toString().contains(ZVTConstants.kundenbeleg[i])){
                swapTemp = customerReceipt;
                customerReceipt = merchantReceipt;
                merchantReceipt = swapTemp;
                break;
            }
        }

        logger.debug(customerReceipt);
        logger.debug(merchantReceipt);

        // Code and message are always empty here; only transactionStatus reflects the exchange.
        return new ZVTObject(transactionStatus, "", customerReceipt, merchantReceipt, "", new ZVTResponseObject());
    }

}
