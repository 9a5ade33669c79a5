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
 * Das Kommando Book Total dient der Nachbuchung eines Vorgangs mit Belegnummer.
 */
public class CommandBookTotal {
    /*
    Imports / Klassen
     */
    private static final Logger logger = LoggerFactory.getLogger(CommandBookTotal.class);

    /*
    Variablen
     */
    private String _ipHost;
    private int _port;
    private String betrag;
    private byte paymentType;
    private boolean _showZVTGui;
    private int _socketTimeout;
    private int _receiptNo;
    private ZVTResponseObject paymentDetails;
    private byte[] _additionalData;

    /* Buffer für den BMP Druck */
    private StringBuilder blckDruck = new StringBuilder();
    private List<IntermediateStatusInformationListener> _listeners;
    /* Hilfsklasse */
    ZVTHelper zvthelper = new ZVTHelper();
    /* generelle ZVTstatusUI -> Benutzeroberfläche des ZVT Servers */
    public ZVTStatusUI zvtstatusui;

    /* Konstruktor mit Parameterübergabe, um die Variablen zu füllen */
    public CommandBookTotal(String ipHost, int port, boolean showZVTGui, String betrag, byte paymentType, List<IntermediateStatusInformationListener> listeners, int timeout, String password, int receiptNo, byte[] additionalData) {
        this._ipHost = ipHost;
        this._port = port;
        this.betrag = betrag;
        this.paymentType = paymentType;
        this._showZVTGui = showZVTGui;
        this._listeners = listeners;
        this._socketTimeout = timeout;
        this._receiptNo = receiptNo;
        this._additionalData = additionalData;
    }

    /* Hauptmethode, wird öffentlich aufgebrufen */
    public ZVTObject handle() throws IOException, ZVTException {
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

        // Belegnummer muss zwischen 0 und 9999 liegen
        if (this._receiptNo >= 0 && this._receiptNo <= 9999) {

            // Baue DataOutputStream für die Responses des CardTerminals / IngenicoCaller
            DataOutputStream dOut = new DataOutputStream(socket.getOutputStream());
            // ByteArray um die Antworten zu speichern
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // Vorbereitung des APDU Telegramms
            byte[] APDUBookTotal = new BuildAPDU().buildBookTotalAPDU(ZVTHelper.getBCDAmount(betrag), this.paymentType, _receiptNo, this._additionalData);
            // sende Autorisierungs APDU zur Nachbuchung
            dOut.write(APDUBookTotal, 0, APDUBookTotal.length);

            // Schleife, die solange aktiv bleibt, bis ein Fehler oder das Befehlsende da ist
            while (isLoop) {

                // readMessage returns exactly one whole message, however TCP splits or joins them.
                baos.write(ZVTHelper.readMessage(socket.getInputStream()));
                byte[] result = baos.toByteArray();
                // Reset des Puffers
                baos.reset();

                String[] tmpSplit = ZVTHelper.ByteArrayToString(result).split(" ");

                switch (tmpSplit[0] + tmpSplit[1]) {
                    // Statusinformationen übergeben
                    case "04ff":
                        // 04FF lStatusinfo / TLV Container erwartet
                        String intStatusInfo = ZVTHelper.process04ffIntStatusInformation(tmpSplit);
                        // wird weiter an den Frontend der Kassenschnnittstelle geschicht
                        sendIntermediateStatus(intStatusInfo);
                        // Quittung
                        ZVTHelper.processSendACK(dOut);
                        break;

                    // Status-Information mit den Zahlungsdetails
                    case "040f":
                        String merchantJournalStr = "";
                        for (int i = 0; i < tmpSplit.length; i++) {
                            merchantJournalStr = merchantJournalStr + tmpSplit[i];
                        }
                        paymentDetails = ZVTHelper.createMerchantJournal(merchantJournalStr);

                        // Quittung
                        ZVTHelper.processSendACK(dOut);
                        break;

                    // Completion
                    case "060f":

                        transactionCode = tmpSplit[2];
                        transactionMessage = ZVTConfig.Fehlermeldung(tmpSplit[2]);

                        // Speziallfall epay und Ingenico muss mit beachtet werden
                        try {
                            // Unlike in authorization, 29 or 49 here only acks and leaves the
                            // switch. The loop keeps waiting for a later completion, and this code
                            // is already stored.
                            if (tmpSplit[3].equals("29") || tmpSplit[3].equals("49")) {
                                logger.debug("Spezialfall Ingenico und epay");

                                // Quittung
                                ZVTHelper.processSendACK(dOut);
                                break;
                            }
                        } catch (Exception e) {
                            // nicht tragisch, dann gehts eben weiter ohne epay/Ingenico Meldung
                        }


                        // Fall 00: Zahlung erfolgreich
                        if (tmpSplit[2].equals("00")) {
                            logger.info("Zahlungsstatus: erfolgreich");

                            // Quittung
                            ZVTHelper.processSendACK(dOut);
                            isLoop = false;
                            transactionStatus = true;

                        } else {
                            // Anderer Antwort Code - Ergebnis aus BMP 27 lesen, ohne BMP 27
                            // erfolgreich
                            // Quittung
                            ZVTHelper.processSendACK(dOut);
                            isLoop = false;
                            transactionStatus = ZVTHelper.isCompletionSuccessful(tmpSplit);
                        }
                        break;


                    case "061e":
                        // The ACK goes out before the code is read. The fourth byte is always
                        // taken as the error code, with no check of the third byte.
                        ZVTHelper.processSendACK(dOut);

                        transactionCode = tmpSplit[3];
                        transactionMessage = ZVTConfig.Fehlermeldung(tmpSplit[3].toUpperCase());

                        isLoop = false;
                        logger.error("Fehlermeldung: " + ZVTConfig.Fehlermeldung(tmpSplit[3].toUpperCase()));
                        break;

                    // Bondruck, Printline - 06D1h
                    case "06d1":
                        // Zeilenumbruch in den aktuell befüllten Beleg
                        if (!switchReceipt) {
                            stbPaymentMerchant.append("\n");
                        } else {
                            stbPaymentCustomer.append("\n");
                        }

                        // Quittung
                        ZVTHelper.processSendACK(dOut);

                        String receipt = "";
                        try {
                            // Text bytes start at index 4. If the message is shorter than 4 bytes,
                            // the exception is logged and the empty text is still appended.
                            for (int i = 4; i < tmpSplit.length; i++) {
                                receipt = receipt + tmpSplit[i];
                            }

                            // Attribut 81 schaltet auf den Kundenbeleg um
                            if (tmpSplit[3].equals("81")) {
                                // From 81 on, all later print lines go to the customer receipt.
                                switchReceipt = true;
                            }
                        } catch (Exception e) {
                            // Wenn beim Aufbau des Bondrucks ein Fehler auftritt
                            logger.error("Exception im Bondruck: \n" + e.toString());
                        }

                        if (!switchReceipt) {
                            // Umwandeln in einen Text zum Ausdrucken
                            stbPaymentMerchant.append(ZVTHelper.hexToAscii(receipt));
                        } else {
                            // Umwandeln in einen Text zum Ausdrucken
                            stbPaymentCustomer.append(ZVTHelper.hexToAscii(receipt));
                        }
                        break;

                    // A plain 8000 only confirms the request. The loop keeps reading until a
                    // completion, an error or 84 arrives.
                    case "8000":
                        // Bestätigung, keine Aktion nötig
                        break;

                    // Printfile - 06D3h
                    case "06d3":
                        // The space marks where each 06d3 message starts.
                        blckDruck.append(" ");
                        for (int i = 0; i < tmpSplit.length; i++) {
                            blckDruck.append(tmpSplit[i]);
                        }

                        // Quittung
                        ZVTHelper.processSendACK(dOut);
                        break;


                    // alles Andere, also auch Fehlermeldung
                    default:
                        // Fehlermeldung 84
                        if (tmpSplit[0].equals("84")) {
                            ZVTHelper.processErrorHandling(dOut, null, tmpSplit[0] + tmpSplit[1]);
                            isLoop = false;
                        } else {
                            // Unrecognised messages are added to the block-print buffer, so they
                            // join the 06d3 entry that comes before them.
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
            }

            // der Blockdruck verhält sich so, dass dort der Bondruck reingeschrieben wird!
            if (blckDruck.length() > 0) {
                // Each piece after a " 06d3" becomes one print block. The prefix removed by split
                // is added back before parsing.
                String[] blockprintingParts = blckDruck.toString().split(" 06d3");
                List<String> blockprintingEntrys = new ArrayList<>();
                for (String receiptEntry : blockprintingParts) {
                    blockprintingEntrys.add(receiptEntry);
                }

                // Erster Eintrag vor dem ersten 06d3 wird verworfen
                blockprintingEntrys.remove(0);

                // Lesen des Inhalts
                for (String str : blockprintingEntrys) {
                    // Types 1 and 3 go to the merchant receipt and 2 to the customer receipt.
                    // Other types are ignored.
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
                // A customer marker in the merchant text swaps the two receipts in the result.
                if (stbPaymentMerchant.toString().contains(ZVTConstants.kundenbeleg[i])) {
                    swapTemp = customerReceipt;
                    customerReceipt = merchantReceipt;
                    merchantReceipt = swapTemp;
                    break;
                }
            }


            logger.debug(customerReceipt);
            logger.debug(merchantReceipt);

            // Both branches return the same fields and differ only in the status flag.
            if (transactionStatus) {
                System.out.println(transactionCode);
                return new ZVTObject(true, transactionCode, customerReceipt, merchantReceipt, transactionMessage, paymentDetails);
            }else {
                System.out.println(transactionCode);
                return new ZVTObject(false, transactionCode, customerReceipt, merchantReceipt, transactionMessage, paymentDetails);
            }

        } else {
            socket.close();
            logger.error("Exception: Belegnummer zu klein oder zu groß!");
            // Receipt numbers outside 0 to 9999 are rejected before anything is sent.
            throw new ZVTException("Belegnummer zu klein oder zu groß!");
        }
        } finally {
            ZVTHelper.shutdownSocket(socket);
        }
    }

    /* Zwischenstatus an alle registrierten Listener weitergeben */
    public void sendIntermediateStatus(String text) {

        // Listeners are called in list order on the reading thread. Each call runs before the ACK
        // for that 04ff is sent.
        for (IntermediateStatusInformationListener zvtListener : _listeners) {
            zvtListener.intermediateStatusInformation(text);
        }
    }
}
