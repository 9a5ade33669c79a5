package de.zallerio.zvt13.APDUCommands;

import de.zallerio.zvt13.Exceptions.ZVTException;
import de.zallerio.zvt13.helpers.ZVTHelper;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * Dieses Command sendet Display-Anweisungen an das Terminal, diese anzuzeigen.
 * Texte werden bis zu einer Länge von 39 Zeichen übertragen.
 *
 */
public class CommandDisplayText {
	// IP/Hostname des Terminals
	private String _ipHost;
	// Port Nummer des Terminals
	private int _port;
	// Timeout des TCP Sockets
	private int _socketTimeout = 6000;
	// Zu übergebende Display Texte
	private String[] _displayTexts;

	public CommandDisplayText(String ipHost, int port, int timeout, String[] displayTexts) {
		_ipHost = ipHost;
		_port = port;
		_socketTimeout = timeout;
		_displayTexts = displayTexts;

	}

	public void handle() throws UnknownHostException, IOException, ZVTException {
		boolean isLoop = true;
		int i = 1;
		// Prüfen ob Display Texte leer sind.
		if (ArrayUtils.isEmpty(_displayTexts)) {
			throw new ZVTException("Keine Texte übergeben. Methode wird beendet!");
		}
		Socket socket = new Socket();
		socket.setSoTimeout(_socketTimeout);
		socket.connect(new InetSocketAddress(_ipHost, _port), _socketTimeout);
		// bis zum finally am Ende: der Socket wird auch bei einer Exception geschlossen
		try {
		DataOutputStream dOut = new DataOutputStream(socket.getOutputStream());

		ByteArrayOutputStream baos = new ByteArrayOutputStream();

		ArrayList<Byte> displayText = new ArrayList<Byte>();
		displayText.add((byte) 0x06);
		displayText.add((byte) 0xe0);
		displayText.add((byte) 0x00);

		for (String s : _displayTexts) {
			// Texte werden bis zu einer Länge von 39 Zeichen übertragen.
			s = StringUtils.left(s, 39);
			// Display Textposition anfügen.
			displayText.add((byte) Integer.parseInt(Integer.toHexString(240 + i), 16));
			// Ein Byte je Zeichen, so dass die Längenangabe zu den gesendeten Bytes passt.
			byte[] lineArr = s.getBytes(StandardCharsets.ISO_8859_1);

			// Textlängen werden geprüft und entsprechend spezifischer Code anhängt.
			if (s.length() < 10) {
				displayText.add((byte) 0xf0);
				// Under ten characters the length is split into a tens byte 0xF0 and a units byte
				// 0xF0 + length; for example 7 characters gives F0 F7.
				displayText.add((byte) Integer.parseInt(Integer.toHexString(240 + s.length()), 16));
				for (byte b : lineArr) {
					displayText.add(b);
				}
			} else if (s.length() > 9 && s.length() < 20) {
				displayText.add((byte) 0xf1);
				// Length 15 is sent as F1 F5, with the tens digit in the first byte and the units
				// digit in the second.
				displayText.add((byte) Integer.parseInt(Integer.toHexString(240 + (s.length() - 10)), 16));
				for (byte b : lineArr) {
					displayText.add(b);
				}
			} else if (s.length() > 19 && s.length() < 30) {
				displayText.add((byte) 0xf2);
				displayText.add((byte) Integer.parseInt(Integer.toHexString(240 + (s.length() - 20)), 16));
				for (byte b : lineArr) {
					displayText.add(b);
				}
			} else if (s.length() > 29 && s.length() < 40) {
				displayText.add((byte) 0xf3);
				displayText.add((byte) Integer.parseInt(Integer.toHexString(240 + (s.length() - 30)), 16));
				for (byte b : lineArr) {
					displayText.add(b);
				}
			}

			i++;
		}
		// Feste Abschlusswerte anfügen.
		displayText.add((byte) 0xf9);
		displayText.add((byte) 0x00);
		displayText.add((byte) 0xf0);
		displayText.add((byte) 0x00);

		byte[] displayTextAPDU = ArrayUtils.toPrimitive(displayText.toArray(new Byte[0]));
		// Längenangabe an Byte 3 anfügen; ab 255 Bytes als FF und zwei Längenbytes, Low-Byte zuerst.
		displayTextAPDU[2] = (byte) (displayTextAPDU.length - 3);
		if (displayTextAPDU.length - 3 >= 0xFF) {
			displayTextAPDU = ArrayUtils.insert(3, displayTextAPDU, (byte) (displayTextAPDU.length - 3), (byte) ((displayTextAPDU.length - 3) >> 8));
			displayTextAPDU[2] = (byte) 0xFF;
		}

		dOut.write(displayTextAPDU, 0, displayTextAPDU.length);

		// Loop zum Auffangen der Terminalantworten.
		while (isLoop) {
			// readMessage throws an EOFException when the stream ends; each pass handles one
			// complete terminal message.
			baos.write(ZVTHelper.readMessage(socket.getInputStream()));
			byte[] result = baos.toByteArray();
			baos.reset();
			String[] tmpSplit = ZVTHelper.ByteArrayToString(result).split(" ");
			switch (tmpSplit[0] + tmpSplit[1]) {
			// Antwort 80 00: Loop beenden
			case "8000":
				isLoop = false;
				break;
			default:
				// Error-Case
				if (tmpSplit[0].equals("84")) {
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
