/*
 * Registers the cash register at a payment terminal over TCP. handle connects, refuses a
 * non-numeric password, sends one registration APDU built from password, receipt width and either
 * the two flags or a config byte, and reads replies until a completion or an 84 error. The
 * outcome, terminal ID and message go into a ZVTRegistrationObject. IOExceptions during the
 * exchange are caught into its message, and the socket is closed in the finally block.
 */
package de.zallerio.zvt13.APDUCommands;

import de.zallerio.zvt13.Builder.BuildAPDU;
import de.zallerio.zvt13.Exceptions.ZVTException;
import de.zallerio.zvt13.Objects.ZVTRegistrationObject;
import de.zallerio.zvt13.enums.ConfigByteEnum;
import de.zallerio.zvt13.helpers.ZVTHelper;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.UnknownHostException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CommandRegistration {
    private static final Logger logger = LoggerFactory.getLogger(CommandRegistration.class);

    private String _password = null;
    private String _ipHost = null;
    private int _port = 0;
    private int _receiptWidth = 0;
    boolean inputOnTerminal;
    private boolean printByECR;
    private int _socketTimeout;
    private ConfigByteEnum _configByte;

    public CommandRegistration(boolean PrintByECR, boolean InputOnTerminal, String IPHost, int Port, int ReceiptWidth, String Password, int SocketTimeout) {
        printByECR = PrintByECR;
        inputOnTerminal = InputOnTerminal;
        _ipHost = IPHost;
        _port = Port;
        _receiptWidth = ReceiptWidth;
        _password = Password;
        _socketTimeout = SocketTimeout;
        _configByte = null;
    }

    /**
     * Leaves printByECR and inputOnTerminal at their default false, while the first constructor
     * sets _configByte to null instead.
     */
    public CommandRegistration(ConfigByteEnum ConfigByte, String IPHost, int Port, int ReceiptWidth, String Password, int SocketTimeout) {
        _configByte = ConfigByte;
        _ipHost = IPHost;
        _port = Port;
        _receiptWidth = ReceiptWidth;
        _password = Password;
        _socketTimeout = SocketTimeout;
    }

    public ZVTRegistrationObject handle() throws UnknownHostException, IOException, ZVTException {
        ZVTRegistrationObject zvtRegObj = new ZVTRegistrationObject();

        Socket socket = new Socket();
        socket.setSoTimeout(_socketTimeout);
        SocketAddress socketAddress = new InetSocketAddress(_ipHost, _port);
        // The timeout is both connect timeout and read timeout; a read timeout inside the loop
        // ends in the IOException catch below.
        socket.connect(socketAddress, (_socketTimeout));

        String[] tmpSplit = null;
        // Checked after connecting, so the socket is closed before the exception is thrown.
        if (!ZVTHelper.isNumeric(_password)) {
            socket.close();
            logger.error("Exception: Passwort ist nicht numerisch!");
            throw new ZVTException("Passwort ist nicht numerisch!");

        }

        try {
            boolean isLoop = true;

            DataOutputStream dOut = new DataOutputStream(socket.getOutputStream());
            ByteArrayOutputStream baos = new ByteArrayOutputStream();

            BuildAPDU buildAPDU = new BuildAPDU();
            byte[] logonAPDU = buildAPDU.buildRegistrationAPDU(_password,
                    _receiptWidth, inputOnTerminal, printByECR, _configByte);
            dOut.write(logonAPDU, 0, logonAPDU.length);

            while (isLoop) {
                baos.write(ZVTHelper.readMessage(socket.getInputStream()));

                byte[] result = baos.toByteArray();
                baos.reset();
                tmpSplit = ZVTHelper.ByteArrayToString(result).split(" ");

                switch (tmpSplit[0] + tmpSplit[1]) {
                    //TimeRegistrationResponse
                    case "8000":
                        // Messages are read one at a time, so an 8000 acknowledgement has no
                        // completion 060f behind it; the bare 8000 just waits for more.
                        try {
                            // If a message did carry 06 0f as its fourth and fifth tokens, it is
                            // treated as a completion, but unlike the 060f case no message is set.
                            if ((tmpSplit[3] + tmpSplit[4]).equals("060f")) {
                                logger.info("===ZVT-Registrierung erfolgreich===");
                                logger.info("Terminal-ID: " + ZVTHelper.getTerminalID(tmpSplit));

                                zvtRegObj.setRegistrationStatus(true);
                                zvtRegObj.setTerminalID(ZVTHelper.getTerminalID(tmpSplit));

                                ZVTHelper.processSendACK(dOut);
                                isLoop = false;
                                break;
                            }
                            break;

                        } catch (ArrayIndexOutOfBoundsException e) {
                            break;
                        }
                    case "04ff":
                        //Status-Information
                        ZVTHelper.processSendACK(dOut);
                        break;
                    case "060f":
                        logger.info("===ZVT-Registrierung erfolgreich===");
                        // The terminal ID is read from the completion's tokens by getTerminalID,
                        // and the loop ends after the acknowledgement.
                        logger.info("Terminal-ID: " + ZVTHelper.getTerminalID(tmpSplit));

                        zvtRegObj.setRegistrationStatus(true);
                        zvtRegObj.setTerminalID(ZVTHelper.getTerminalID(tmpSplit));
                        zvtRegObj.setMessage("Registration successfull");

                        ZVTHelper.processSendACK(dOut);
                        isLoop = false;
                        break;
                    default:
                        //Error Message-Handler
                        if (tmpSplit[0].equals("84")) {
                            zvtRegObj.setMessage(ZVTHelper.processErrorHandling(dOut, null, tmpSplit[0]+tmpSplit[1]));
                            isLoop = false;
                            break;
                        } else {
                            break;
                        }
                }
            }
        } catch (
                IOException ex) {
            ex.printStackTrace();
            zvtRegObj.setMessage(ex.getMessage());
        } finally {
            ZVTHelper.shutdownSocket(socket);
        }
        return zvtRegObj;
    }
}
