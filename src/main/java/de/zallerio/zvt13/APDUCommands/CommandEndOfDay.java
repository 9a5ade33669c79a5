/*
 * Sends an end-of-day command to a payment terminal over TCP and returns the totals the terminal
 * reports. handle connects, then builds the command from the END_OF_DAY class and instruction
 * bytes, a length byte, and the password packed two digits per byte. It writes the command and
 * hands the socket, output stream and listeners to the helper, which reads the replies and builds
 * the result object. sendIntermediateStatus passes a text to every registered listener.
 */
package de.zallerio.zvt13.APDUCommands;

import de.zallerio.zvt13.Exceptions.ZVTException;
import de.zallerio.zvt13.IntermediateStatusInformationListener;
import de.zallerio.zvt13.Objects.ZVTEndOfDayObject;
import de.zallerio.zvt13.ZVTStatusUI;
import de.zallerio.zvt13.enums.ControlFields;
import de.zallerio.zvt13.helpers.ZVTHelper;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.ArrayUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CommandEndOfDay {
	private static final Logger logger = LoggerFactory.getLogger(CommandEndOfDay.class);
	// IP/Hostname des Terminals
	private String _ipHost;
	// Port Nummer des Terminals
	private int _port;
	// Timeout des TCP Sockets
	private int _socketTimeout = 6000;
	// Terminalpasswort
	private String _password;
	// ZVT Gui anzeigen
	private boolean _showZVTGui;
	/**
	 * Passed unchanged to the response handler; it stays null unless a caller assigns it before
	 * handle.
	 */
	public ZVTStatusUI zvtstatusui;
	// Listener aufnehmen
	private List<IntermediateStatusInformationListener> _listeners = new ArrayList<IntermediateStatusInformationListener>();

	public CommandEndOfDay(String ipHost, int port, String password, int timeout, boolean showZVTGui,
			List<IntermediateStatusInformationListener> listeners) {
		_listeners = listeners;
		_ipHost = ipHost;
		_port = port;
		_socketTimeout = timeout;
		_password = password;
		_showZVTGui = showZVTGui;
	}

	/**
	 * Connects first, so an unreachable host fails before any password check; the finally block
	 * closes the socket on every path.
	 */
	public ZVTEndOfDayObject handle() throws UnknownHostException, IOException, ZVTException {
		Socket socket = new Socket();
		socket.connect(new InetSocketAddress(_ipHost, _port), _socketTimeout);
		socket.setSoTimeout(_socketTimeout);
		// bis zum finally am Ende: der Socket wird auch bei einer Exception geschlossen
		try {

		ZVTHelper zvthelper = new ZVTHelper();
		ZVTEndOfDayObject eodObject;

		DataOutputStream dOut = new DataOutputStream(socket.getOutputStream());

		ByteArrayOutputStream baos = new ByteArrayOutputStream();

		// Each character becomes its own element, so the element count equals the password length.
		String[] passwordSplit = _password.split("");

		// Übergebenes Passwort wird überprüft und entsprechd dem BCD-Format
		// anfügen
		ArrayList<Byte> eodList = new ArrayList<Byte>();
		eodList.add(ControlFields.END_OF_DAY.CLASS);
		eodList.add(ControlFields.END_OF_DAY.INSTR);
		// 0x03 is the payload length; it is set below to the password bytes appended.
		eodList.add((byte) 0x03);
		// Passwords shorter than five characters pass without an exception, and only the three
		// header bytes are sent, with length 0.
		if (passwordSplit.length == 5) {
			// Digits are read as hex and packed two per byte, so "12345" gives 0x12 0x34 0x50,
			// with a zero nibble padding the fifth digit, and "123456" gives 0x12 0x34 0x56. Any
			// character that is not a hex digit throws a NumberFormatException.
			eodList.add((byte) Integer.parseInt("" + passwordSplit[0] + passwordSplit[1], 16));
			eodList.add((byte) Integer.parseInt("" + passwordSplit[2] + passwordSplit[3], 16));
			eodList.add((byte) Integer.parseInt("" + passwordSplit[4] + "0", 16));
		} else if (passwordSplit.length == 6) {
			eodList.add((byte) Integer.parseInt("" + passwordSplit[0] + passwordSplit[1], 16));
			eodList.add((byte) Integer.parseInt("" + passwordSplit[2] + passwordSplit[3], 16));
			eodList.add((byte) Integer.parseInt("" + passwordSplit[4] + passwordSplit[5], 16));
		} else if (passwordSplit.length > 6) {
			ZVTHelper.shutdownSocket(socket);
			logger.error("Exception: Passwort ist länger als 6 Zeichen");
			throw new ZVTException("Passwort ist länger als 6 Zeichen.");
		}

		byte[] eodAPDU = ArrayUtils.toPrimitive(eodList.toArray(new Byte[0]));
		// Overwrites the placeholder with the real payload size: 3 with a five- or six-digit
		// password, 0 without password bytes.
		eodAPDU[2] = (byte) (eodAPDU.length - 3);
		dOut.write(eodAPDU, 0, eodAPDU.length);

		// The helper reads the terminal's replies on this socket and acknowledges them through
		// dOut.
		eodObject = zvthelper.processHandleResponseEoDTurnoverTotals(zvtstatusui, dOut, socket, baos,
				_listeners);

		try {
			ZVTHelper.shutdownSocket(socket);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return eodObject;
		} finally {
			ZVTHelper.shutdownSocket(socket);
		}
	}

	public void sendIntermediateStatus(String text) {
		for (IntermediateStatusInformationListener zvtListener : _listeners) {
			zvtListener.intermediateStatusInformation(text);
		}
	}
}
