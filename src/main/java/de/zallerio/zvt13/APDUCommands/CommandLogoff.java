/*
 * Logs the terminal off over TCP: handle connects, sends the APDU that BuildAPDU provides, then
 * reads replies one message at a time until the terminal confirms with 80 00 or answers with an 84
 * error code.
 */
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

public class CommandLogoff {
	private static final Logger logger = LoggerFactory.getLogger(CommandLogoff.class);

	private String _ipHost;
	private int _port;
	private int _socketTimeout = 6000;

	public CommandLogoff(String ipHost, int port, int timeout) {
		_ipHost = ipHost;
		_port = port;
		_socketTimeout = timeout;
	}

	/**
	 * A reply that does not arrive within _socketTimeout milliseconds ends the loop with a
	 * SocketTimeoutException.
	 */
	public void handle() throws UnknownHostException, IOException {
		Socket socket = new Socket();
		socket.setSoTimeout(_socketTimeout);
		socket.connect(new InetSocketAddress(_ipHost, _port), _socketTimeout);
		// bis zum finally am Ende: der Socket wird auch bei einer Exception geschlossen
		try {
		boolean isLoop = true;
		DataOutputStream dOut = new DataOutputStream(socket.getOutputStream());

		ByteArrayOutputStream baos = new ByteArrayOutputStream();

		byte[] logoffAPDU = new BuildAPDU().buildLogoffAPDU();
		dOut.write(logoffAPDU, 0, logoffAPDU.length);

		// Loop zum Auffangen der Terminalantworten.
		while (isLoop) {

			// The buffer is reset after each read, so each pass sees only the latest message.
			baos.write(ZVTHelper.readMessage(socket.getInputStream()));
			byte[] result = baos.toByteArray();
			baos.reset();
			String[] tmpSplit = ZVTHelper.ByteArrayToString(result).split(" ");
			// The first two hex tokens form the key; any other reply is ignored and the loop keeps
			// reading.
			switch (tmpSplit[0] + tmpSplit[1]) {
			// Antwort 80 00: Abmeldung bestätigt
			case "8000":
				logger.info("Terminal abgemeldet!");
				isLoop = false;
				break;
			default:
				// Error-Case
				if (tmpSplit[0].equals("84")) {
					// The error code is handled first, and the loop then ends without confirming
					// the logoff.
					ZVTHelper.processErrorHandling(dOut, null, tmpSplit[0] + tmpSplit[1]);
					isLoop = false;
				}
				break;
			}
		}

		} finally {
			ZVTHelper.shutdownSocket(socket);
		}
	}
}
