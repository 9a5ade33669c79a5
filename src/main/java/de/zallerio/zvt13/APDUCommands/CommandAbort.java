package de.zallerio.zvt13.APDUCommands;

import de.zallerio.zvt13.Builder.BuildAPDU;
import de.zallerio.zvt13.helpers.ZVTHelper;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.UnknownHostException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/***
 * Das Kommando Abort dient dem promten Abbruch einer vorher initialisierten Nachricht.
 * Verwendete Klassen BuildAPDU & ZVTHelper
 *
 * Socket Timeout bei fehlender Antwort im Netzwerk - Standard ist 6 Sekunden!!!
 */

public class CommandAbort {
    /*
    Imports / Klassen
     */
    private static final Logger logger = LoggerFactory.getLogger(CommandAbort.class);

    /*
    Variablen
     */
    private String _ipHost;
    private int _port;
    /**
     * This 6000 ms default is always overwritten, because the constructor assigns the caller's
     * timeout.
     */
    private int _socketTimeout = 6000;

    /*
    Konstruktor mit Parameterübergabe, um die Variablen zu füllen
     */

    public CommandAbort(String ipHost, int port, int timeout) {
        _ipHost = ipHost;
        _port = port;
        // The same value is used as both the connect timeout and the read timeout in handle().
        _socketTimeout = timeout;
    }

    /*
    Hauptmethode, wird öffentlich aufgebrufen
     */
    public void handle() throws UnknownHostException, IOException {

        // Socket wird initalisiert
        Socket socket = new Socket();
        // Verbindung mit Host Ziel aufbauen & setze das Timeout
        socket.connect(new InetSocketAddress(this._ipHost, this._port), this._socketTimeout);
        // bis zum finally am Ende: der Socket wird auch bei einer Exception geschlossen
        try {

        // Lese-Timeout nach übergebenem Wert
        socket.setSoTimeout(this._socketTimeout);

        // flag für eine While Schleife
        boolean isLoop = true;

        // Baue DataOutputStream für die Responses des CardTerminals / IngenicoCaller
        DataOutputStream dOut = new DataOutputStream(socket.getOutputStream());
        // ByteArray um die Antworten zu speichern
        ByteArrayOutputStream baos = new ByteArrayOutputStream();

        // Vorbereitung des APDU Telegramms
        byte[] abortAPDU = new BuildAPDU().buildAbortAPDU();
        // sende Abort APDU
        dOut.write(abortAPDU, 0, abortAPDU.length);

        // Schleife, die erst endet, wenn isLoop auf false gesetzt wird
        while (isLoop) {

            // Each pass reads exactly one message; baos is reset after every read, so every pass
            // sees only that message.
            baos.write(ZVTHelper.readMessage(socket.getInputStream()));
            byte[] result = baos.toByteArray();
            // Reset des Puffers
            baos.reset();

            // The first two bytes, as hex text, pick the case (e.g. "80 00 00" gives "8000"). The
            // lowercase case labels only match if the helper writes lowercase hex separated by
            // spaces.
            String[] tmpSplit = ZVTHelper.ByteArrayToString(result).split(" ");
            switch (tmpSplit[0] + tmpSplit[1]) {
                // Abort erfolgreich, keine Rückgabe, aussteigen
                case "8000":
                    // 8000 is the only reply that ends the abort normally. Any other reply, except
                    // an 84 error, leaves the loop waiting for the next read.
                    logger.info("Abort erfolgreich!");
                    isLoop = false;
                    break;
                default:
                    // Fehlermeldung 84
                    if (tmpSplit[0].equals("84")) {
                        // An 84 reply is passed to the shared error handling, and the loop ends
                        // without a success log.
                        ZVTHelper.processErrorHandling(dOut, null, tmpSplit[0] + tmpSplit[1]);
                        isLoop = false;
                    }
            }
        }

        } finally {
            // Socket wird geschlossen
            ZVTHelper.shutdownSocket(socket);
        }

    }
}
