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
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Das Kommando Authorization dient zur Zahlungsauslösung.
 * Die gewünschte Zahlung wird mit dem Betrag und der gewünschten Zahlungsart übergeben.
 */

public class CommandAuthorization {
    /*
    Imports / Klassen
     */
    private static final Logger logger = LoggerFactory.getLogger(CommandAuthorization.class);

    /*
    Variablen
     */
    private String _ipHost;
    private int _port;
    private String _betrag;
    private byte _paymentType;
    private boolean _showZVTGui;
    private int _socketTimeout;
    private List<IntermediateStatusInformationListener> _listeners;
    private ZVTResponseObject paymentDetails;
    private byte[] _additionalData;
    /* Buffer für den BMP Druck */
    private StringBuilder blckDruck = new StringBuilder();
    /* generelle ZVTstatusUI -> Benutzeroberfläche des ZVT Servers */
    public ZVTStatusUI zvtstatusui;
    /* Hilfsklasse */
    ZVTHelper zvthelper = new ZVTHelper();

    /**
     * Konstruktor mit Parameterübergabe, um die Variablen zu füllen
     */
    public CommandAuthorization(String ipHost, int port, boolean showZVTGui, String betrag, byte paymentType, byte[] additionalData, List<IntermediateStatusInformationListener> listeners, int timeout) {
        this._ipHost = ipHost;
        this._port = port;
        this._betrag = betrag;
        this._paymentType = paymentType;
        this._showZVTGui = showZVTGui;
        this._listeners = listeners;
        this._socketTimeout = timeout;
        this._additionalData = additionalData;
    }

    /*
    Hauptmethode, wird öffentlich aufgebrufen
     */
    public ZVTObject handle() throws IOException, ZVTException {
        // The result stays false unless a 060f completion reports success, so a loop ended by 061e
        // or 84 returns a failed object.
        boolean transactionStatus = false;
        String transactionCode = "";
        String transactionMessage = "";
        // Blockdruck eines früheren Aufrufs verwerfen
        blckDruck.setLength(0);

        // flag für eine While Schleife
        boolean isLoop = true;
        // Schalter für den Wechsel von Händler Beleg nach Kundenbeleg
        boolean switchReceipt = false;

        // Vorbereitung des Text Merchant Buffer für den Text aus den Belegen
        StringBuilder stbPaymentCustomer = new StringBuilder();
        StringBuilder stbPaymentMerchant = new StringBuilder();

        // Socket wird initalisiert
        Socket socket = new Socket();
        // Lese-Timeout nach übergebenem Wert
        socket.setSoTimeout(_socketTimeout);
        // Verbindung mit Host Ziel aufbauen & setze das Timeout
        socket.connect(new InetSocketAddress(this._ipHost, this._port), this._socketTimeout);
        // bis zum finally am Ende: der Socket wird auch bei einer Exception geschlossen
        try {

        // Baue DataOutputStream für die Responses des CardTerminals / IngenicoCaller
        DataOutputStream dOut = new DataOutputStream(socket.getOutputStream());
        // ByteArray um die Antworten zu speichern
        ByteArrayOutputStream baos = new ByteArrayOutputStream();

        // Vorbereitung des APDU Telegramms zur Zahlung
        byte[] APDUPay = new BuildAPDU().buildAutorizationAPDU(ZVTHelper.getBCDAmount(_betrag), this._paymentType, this._additionalData);
        // sende Autoriesierungs APDU
        dOut.write(APDUPay, 0, APDUPay.length);

        // Schleife, die erst endet, wenn isLoop auf false gesetzt wird
        while (isLoop) {

            baos.write(ZVTHelper.readMessage(socket.getInputStream()));
            byte[] result = baos.toByteArray();
            // Reset des Puffers
            baos.reset();

            // readMessage returns exactly one message, so messages that arrive back to back in one
            // TCP read are still handled one after another.
            String[] tmpSplit = ZVTHelper.ByteArrayToString(result).split(" ");
            // Command and class bytes as one string, e.g. "06 0f ..." becomes "060f".
            switch (tmpSplit[0] + tmpSplit[1]) {
                // Quittung, ggf. direkt gefolgt von 060f
                case "8000":

                    // Nur wenn im selben Paket ein 060f folgt, wird quittiert und ausgestiegen
                    try {
                        // Indices 3 and 4 would be the header of a second message after the 8000
                        // ack; as messages are read one at a time, a bare 8000 throws here, and the
                        // exception is swallowed so that reading continues.
                        if ((tmpSplit[3] + tmpSplit[4]).equals("060f")) {
                            // Quittung
                            ZVTHelper.processSendACK(dOut);
                            isLoop = false;
                        }
                    } catch (ArrayIndexOutOfBoundsException e) {
                        // wenn keine Daten rein kommen, bleibt die Loop
                    }
                    break;
                // Zwischenstatusinformation
                case "04ff":
                    // 04FF lStatusinfo / TLV Container erwartet
                    String intermStatusInfo = ZVTHelper.process04ffIntStatusInformation(tmpSplit);
                    // wird weiter an den Frontend der Kassenschnnittstelle geschicht
                    zvthelper.sendIntermediateStatus(intermStatusInfo, this._listeners);
                    // Quittung
                    ZVTHelper.processSendACK(dOut);
                    break;
                // Status-Information mit den Zahlungsdetails
                case "040f":
                    // Eine bereitsgefüllte Liste wird nun an Objekt für Antwort geschickt
                    String merchantJournalStr = "";
                    // Joins all hex pairs without separators, e.g. "04","0f","00" becomes
                    // "040f00", the form createMerchantJournal expects.
                    for (int i = 0; i < tmpSplit.length; i++) {
                        merchantJournalStr = merchantJournalStr + tmpSplit[i];
                    }
                    // Übergabe des Objekts
                    paymentDetails = ZVTHelper.createMerchantJournal(merchantJournalStr);

                    // Quittung
                    ZVTHelper.processSendACK(dOut);
                    break;
                // Completion
                case "060f":
                    // The third byte is kept as the result code and mapped to a message even if
                    // the special case below ends the loop first.
                    transactionCode = tmpSplit[2];
                    transactionMessage = ZVTConfig.Fehlermeldung(tmpSplit[2]);

                    // Speziallfall epay und Ingenico muss mit beachtet werden
                    try {

                        // If the fourth byte is 29 or 49, the exchange is acked and ended here,
                        // and the result comes from BMP 27. The break leaves only the switch.
                        if (tmpSplit[3].equals("29") || tmpSplit[3].equals("49")) {
                            logger.info("Status: Spezieller Fall Ingenico/epay");
                            // Quittung
                            ZVTHelper.processSendACK(dOut);
                            isLoop = false;
                            transactionStatus = ZVTHelper.isCompletionSuccessful(tmpSplit);
                            break;
                        }
                    } catch (Exception ignored) {

                    }

                    // Fall 00: Zahlung Erfolgreich
                    if (tmpSplit[2].equals("00")) {
                        logger.info("Zahlungsstatus: erfolgreich");
                        // Quittung
                        ZVTHelper.processSendACK(dOut);
                        isLoop = false;
                        transactionStatus = true;
                    } else {
                        // Anderer Antwort Code - Ergebnis aus BMP 27 lesen, ohne BMP 27 erfolgreich
                        // Quittung
                        ZVTHelper.processSendACK(dOut);
                        isLoop = false;
                        transactionStatus = ZVTHelper.isCompletionSuccessful(tmpSplit);
                    }

                    break;
                // Only when the third byte is 01 is the fourth byte taken as the error code. The
                // loop ends and an ACK is sent in every case.
                case "061e":
                    // Error Meldung
                    if (tmpSplit[2].equals("01")) {
                        transactionCode = tmpSplit[3];
                        transactionMessage = ZVTConfig.Fehlermeldung(tmpSplit[3].toUpperCase());
                    }

                    isLoop = false;
                    logger.error("Fehlercode: " + tmpSplit[3]);
                    logger.error("Fehlermeldung: " + ZVTConfig.Fehlermeldung(tmpSplit[3].toUpperCase()));

                    // ACK ALWAYS
                    ZVTHelper.processSendACK(dOut);
                    break;
                // 06d1 Printline (Bondruck)
                case "06d1":
                    // Zeilenumbruch in den aktuell befüllten Beleg
                    if (!switchReceipt) {
                        stbPaymentMerchant.append("\n");
                    } else {
                        stbPaymentCustomer.append("\n");
                    }

                    // ACK ALWAYS
                    ZVTHelper.processSendACK(dOut);

                    StringBuilder receiptSB = new StringBuilder();
                    try {
                        // Text starts at index 4, after the command, class, length and attribute
                        // bytes. The attribute at index 3 is checked afterwards.
                        for (int i = 4; i < tmpSplit.length; i++) {
                            receiptSB.append(tmpSplit[i]);
                        }

                        // Attribut 81 schaltet auf den Kundenbeleg um
                        if (tmpSplit[3].equals("81")) {
                            // Once 81 is seen, this line and all later lines go to the customer
                            // receipt. Nothing switches back.
                            switchReceipt = true;
                        }
                    } catch (Exception e) {
                        // Wenn beim Aufbau des Bondrucks ein Fehler auftritt
                        logger.error("Exception im Bondruck: \n" + e.toString());

                    }


                    if (!switchReceipt) {
                        // Umwandeln in einen Text zum Ausdrucken
                        stbPaymentMerchant.append(ZVTHelper.hexToAscii(receiptSB.toString()));
                    } else {
                        // Umwandeln in einen Text zum Ausdrucken
                        stbPaymentCustomer.append(ZVTHelper.hexToAscii(receiptSB.toString()));
                    }
                    break;
                // Quittung 06d3 ALWAYS
                case "06d3":
                    // Whole 06d3 messages, including their header, are collected and then parsed
                    // after the socket is closed. The space marks where each one starts.
                    blckDruck.append(" ");
                    for (int i = 0; i < tmpSplit.length; i++) {
                        // schreibt in den endgültigen BMP Puffer
                        blckDruck.append(tmpSplit[i]);
                    }
                    // ACK ALWAYS
                    ZVTHelper.processSendACK(dOut);
                    break;
                // alles Andere, also auch Fehlermeldung
                default:
                    // Fehlermeldung 84
                    if (tmpSplit[0].equals("84")) {
                        ZVTHelper.processErrorHandling(dOut, null, tmpSplit[0] + tmpSplit[1]);
                        isLoop = false;
                    } else {
                        // Unrecognised messages are added to the block-print buffer too, so their
                        // bytes become part of the entry that follows the nearest earlier 06d3.
                        for (int i = 0; i < tmpSplit.length; i++) {
                            blckDruck.append(tmpSplit[i]);
                        }
                    }
            }
        }

        try {
            // Dann schließe den Socket
            ZVTHelper.shutdownSocket(socket);

        } catch (Exception e) {
            e.printStackTrace();
            logger.error("Fehler beim Shutdown des Socket!\n" + e.getMessage());
        }

        // der Blockdruck verhält sich so, dass dort der Bondruck reingeschrieben wird!
        if (blckDruck.length() > 0) {
            // Splitting on " 06d3" cuts only where a 06d3 message starts, not where that hex
            // sequence appears inside the data. Each piece gets the prefix added back before it is
            // parsed.
            String[] blockprintingParts = blckDruck.toString().split(" 06d3");
            List<String> blockprintingEntrys = new ArrayList<>();
            for (String receiptEntry : blockprintingParts) {
                blockprintingEntrys.add(receiptEntry);
            }

            // Erster Eintrag vor dem ersten 06d3 wird verworfen
            blockprintingEntrys.remove(0);

            // Lesen des Inhalts
            for (String str : blockprintingEntrys) {
                // Receipt types 1 and 3 go to the merchant text and 2 to the customer text. Other
                // types are dropped. Each entry is parsed again for its value.
                switch (ZVTHelper.process06d3Blockprinting("06d3" + str).getReceiptType()) {
                    case 1:
                        stbPaymentMerchant.append(ZVTHelper.process06d3Blockprinting("06d3" + str).receiptValue);
                        break;
                    case 2:
                        stbPaymentCustomer.append(ZVTHelper.process06d3Blockprinting("06d3" + str).receiptValue);
                        break;
                    case 3:
                        stbPaymentMerchant.append(ZVTHelper.process06d3Blockprinting("06d3" + str).receiptValue);
                        break;
                    default:
                }
            }

        }

        String customerReceipt = stbPaymentCustomer.toString();
        String merchantReceipt = stbPaymentMerchant.toString();
        String swapTemp;

        // Enthält der Händlerbeleg einen Kundenbeleg-Text, werden die Belege getauscht
        for (int i = 0; i < ZVTConstants.kundenbeleg.length; i++) {
            // If the merchant text contains any marker from kundenbeleg, the two receipts swap
            // places in the result. Only the first match counts.
            if (stbPaymentMerchant.toString().contains(ZVTConstants.kundenbeleg[i])) {
                swapTemp = customerReceipt;
                customerReceipt = merchantReceipt;
                merchantReceipt = swapTemp;
                break;
            }
        }


        logger.debug(customerReceipt);
        logger.debug(merchantReceipt);

        // Response wieder zurückgeben
        return new ZVTObject(transactionStatus, transactionCode, customerReceipt, merchantReceipt, transactionMessage, paymentDetails);
        } finally {
            ZVTHelper.shutdownSocket(socket);
        }
    }


}
