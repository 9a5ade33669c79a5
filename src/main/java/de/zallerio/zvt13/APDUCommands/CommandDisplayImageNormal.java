/*
 * Sends one image file to the terminal inside a fixed byte template, then waits for its reply.
 * handle() derives three nested lengths from the file size and patches them into the template. It
 * writes the frame once and reads frames until 80 00 or an 84 error frame arrives. The length
 * fields are instance state and are recomputed on each call.
 */
package de.zallerio.zvt13.APDUCommands;

import de.zallerio.zvt13.Exceptions.ZVTException;
import de.zallerio.zvt13.helpers.ZVTHelper;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CommandDisplayImageNormal {
	private String _ipHost;
	private int _port, _socketTimeout = 6000, _lengthTagDD = 0, _lengthTag06 = 0, _lengthTag06F0 = 0;
	private String _path = "", _lengthTagDDHex = "", _lengthTag06Hex = "", _lengthTag06F0Hex = "";

	private static final Logger logger = LoggerFactory.getLogger(CommandDisplayImageNormal.class);
	/**
	 * @param ipHost  hostname or ip-address from eft-terminal
	 * @param port    is the port from the eft-terminal
	 * @param timeout is a value in ms how long the programm should be wait before
	 *                answer.
	 * @param path sets the path+filename from the image which you wanna display
	 */
	public CommandDisplayImageNormal(String ipHost, int port, int timeout, String path) {
		_ipHost = ipHost;
		_port = port;
		_socketTimeout = timeout;
		_path = path;
	}

	public void handle() throws UnknownHostException, IOException, ZVTException {
		File imageFile = new File(_path);
		String[] tmpSplit;
		byte[] fileContent = Files.readAllBytes(imageFile.toPath());

		_lengthTagDD = fileContent.length;
		_lengthTagDDHex = ZVTHelper.decToHex(_lengthTagDD);
		// A four-hex-digit string is needed for the two bytes below, so each length is padded.
		_lengthTagDDHex = StringUtils.leftPad(_lengthTagDDHex, 4, '0');

		// Each outer length adds the tag and length bytes nested directly inside it: 4 for 1C 82
		// LL LL, and 8 for 72 03 73 00 06 82 LL LL.
		_lengthTag06 = _lengthTagDD + 4;
		_lengthTag06Hex = ZVTHelper.decToHex(_lengthTag06);
		_lengthTag06Hex = StringUtils.leftPad(_lengthTag06Hex, 4, '0');

		_lengthTag06F0 = _lengthTag06 + 8;
		_lengthTag06F0Hex = ZVTHelper.decToHex(_lengthTag06F0);
		_lengthTag06F0Hex = StringUtils.leftPad(_lengthTag06F0Hex, 4, '0');

		Socket socket = new Socket();
		socket.setSoTimeout(_socketTimeout);
		socket.connect(new InetSocketAddress(_ipHost, _port), _socketTimeout);
		// bis zum finally am Ende: der Socket wird auch bei einer Exception geschlossen
		try {
		
		boolean isLoop = true;
		DataOutputStream dOut = new DataOutputStream(socket.getOutputStream());
		ByteArrayOutputStream baos = new ByteArrayOutputStream();

		// Offsets 3-4, 11-12 and 15-16 hold placeholder zeros for the lengths, and the image bytes
		// follow from offset 17.
		List<Byte> header = Arrays.asList( (byte)0x06, (byte)0xF0, (byte)0xFF, (byte)0x00, (byte)0x00, (byte)0x72, (byte)0x03, (byte)0x73, (byte)0x00,(byte)0x06, (byte)0x82, (byte)0x00, (byte)0x00, (byte)0x1C, (byte)0x82, (byte)0x00, (byte)0x00);
		ArrayList<Byte> displayImage = new ArrayList<>();
		displayImage.addAll(header);
		for (byte b : fileContent)
			displayImage.add(b);
		byte[] displayImageAPDU = ArrayUtils.toPrimitive(displayImage.toArray(new Byte[0]));
		// split("") gives one string per hex digit, so indexes 0-1 form the high byte and 2-3 the
		// low byte. Four digits cover lengths up to 65535.
		tmpSplit = _lengthTag06F0Hex.split("");
		// Only the outer length is stored low byte first. A 500-byte file gives 01F4, 01F8 and
		// 0200, so offsets 3 and 4 get 00 and 02, and offsets 11 and 12 get 01 and F8.
		displayImageAPDU[3] = (byte) Integer.parseInt("" + tmpSplit[2] + tmpSplit[3], 16);
		displayImageAPDU[4] = (byte) Integer.parseInt("" + tmpSplit[0] + tmpSplit[1], 16);
		tmpSplit = _lengthTag06Hex.split("");
		displayImageAPDU[11] = (byte) Integer.parseInt("" + tmpSplit[0] + tmpSplit[1], 16);
		displayImageAPDU[12] = (byte) Integer.parseInt("" + tmpSplit[2] + tmpSplit[3], 16);
		tmpSplit = _lengthTagDDHex.split("");
		displayImageAPDU[15] = (byte) Integer.parseInt("" + tmpSplit[0] + tmpSplit[1], 16);
		displayImageAPDU[16] = (byte) Integer.parseInt("" + tmpSplit[2] + tmpSplit[3], 16);	
		dOut.write(displayImageAPDU, 0, displayImageAPDU.length);
		// Any frame that is neither 80 00 nor begins with 84 is ignored, and the loop reads the
		// next one. An 84 frame goes to the error handler and ends the loop.
		while (isLoop) {
			baos.write(ZVTHelper.readMessage(socket.getInputStream()));
			byte[] result = baos.toByteArray();
			baos.reset();
			tmpSplit = ZVTHelper.ByteArrayToString(result).split(" ");
			switch (tmpSplit[0] + tmpSplit[1]) {
			case "8000":
				logger.info("Bild erfolgreich dargestellt! Funktion erfolgreich abgeschlossen!");
				isLoop = false;
				break;
			default:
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
