/*
 * Sends one image file to the terminal as a single frame of nested tagged length fields, then
 * waits for the terminal's answer. handle() reads the whole file and derives five lengths from its
 * size. It then copies a fixed byte template, appends the file bytes and overwrites the ten length
 * bytes in the template. It writes the frame once and reads replies until a completion or error
 * frame arrives. The length fields are instance state and are recomputed on every handle() call.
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

public class CommandDisplayImageIngenico {
	private String _ipHost;
	/**
	 * Each length counts the bytes nested under its tag, and each ...Hex partner holds the same
	 * value as four hex digits.
	 */
	private int _port, _socketTimeout = 6000, _lengthTagDD = 0, _lengthTagFF10 = 0, _lengthTagFFD803 = 0,
			_lengthTag06 = 0, _lengthTag0F19 = 0;
	private String _path = "", _lengthTagDDHex = "", _lengthTagFF10Hex = "", _lengthTagFFD803Hex = "",
			_lengthTag06Hex = "", _lengthTag0F19Hex = "";
	private static final Logger logger = LoggerFactory.getLogger(CommandDisplayImageIngenico.class);

	/**
	 * @param ipHost   hostname or ip-address from eft-terminal
	 * @param port     is the port from the eft-terminal
	 * @param timeout  is a value in ms how long the programm should be wait before
	 *                 answer.
	 * @param path sets the path+filename from the image which you wanna display.
	 *                 DER PFAD ist NUR für INGENICO!!!!
	 */
	public CommandDisplayImageIngenico(String ipHost, int port, int timeout, String path) {
		_ipHost = ipHost;
		_port = port;
		_socketTimeout = timeout;
		_path = path;
	}

	/**
	 * @throws UnknownHostException
	 * @throws IOException
	 * @throws ZVTException
	 */
	public void handle() throws UnknownHostException, IOException, ZVTException {
		File imageFile = new File(_path);
		String[] tmpSplit;
		byte[] fileContent = Files.readAllBytes(imageFile.toPath());

		_lengthTagDD = fileContent.length;
		_lengthTagDDHex = ZVTHelper.decToHex(_lengthTagDD);
		// Every length is padded to exactly four hex digits, the two length bytes below.
		_lengthTagDDHex = StringUtils.leftPad(_lengthTagDDHex, 4, '0');

		// Each outer length is the inner one plus the tag and length bytes that lie between them
		// in the template: 7 for C0 01 01 DD 82 LL LL, 10 for DF 10 02 00 00 FF 10 82 LL LL, 6 for
		// FF D8 03 82 LL LL and 4 for 06 82 LL LL.
		_lengthTagFF10 = _lengthTagDD + 7;
		_lengthTagFF10Hex = ZVTHelper.decToHex(_lengthTagFF10);
		_lengthTagFF10Hex = StringUtils.leftPad(_lengthTagFF10Hex, 4, '0');

		_lengthTagFFD803 = _lengthTagFF10 + 10;
		_lengthTagFFD803Hex = ZVTHelper.decToHex(_lengthTagFFD803);
		_lengthTagFFD803Hex = StringUtils.leftPad(_lengthTagFFD803Hex, 4, '0');

		_lengthTag06 = _lengthTagFFD803 + 6;
		_lengthTag06Hex = ZVTHelper.decToHex(_lengthTag06);
		_lengthTag06Hex = StringUtils.leftPad(_lengthTag06Hex, 4, '0');

		_lengthTag0F19 = _lengthTag06 + 4;
		_lengthTag0F19Hex = ZVTHelper.decToHex(_lengthTag0F19);
		_lengthTag0F19Hex = StringUtils.leftPad(_lengthTag0F19Hex, 4, '0');

		Socket socket = new Socket();
		socket.setSoTimeout(_socketTimeout);
		socket.connect(new InetSocketAddress(_ipHost, _port), _socketTimeout);
		// bis zum finally am Ende: der Socket wird auch bei einer Exception geschlossen
		try {

		boolean isLoop = true;
		DataOutputStream dOut = new DataOutputStream(socket.getOutputStream());
		ByteArrayOutputStream baos = new ByteArrayOutputStream();

		// The zero pairs at offsets 3-4, 7-8, 13-14, 23-24 and 30-31 are placeholders that are
		// overwritten below, and the file bytes start at offset 32.
		List<Byte> header = Arrays.asList((byte) 0x0F, (byte) 0x19, (byte) 0xFF, (byte) 0x00, (byte) 0x00, (byte) 0x06,
				(byte) 0x82, (byte) 0x00, (byte) 0x00, (byte) 0xFF, (byte) 0xD8, (byte) 0x03, (byte) 0x82,
				(byte) 0x00, (byte) 0x00, (byte) 0xDF, (byte) 0x10, (byte) 0x02, (byte) 0x00, (byte) 0x00,
				(byte) 0xFF, (byte) 0x10, (byte) 0x82, (byte) 0x00, (byte) 0x00, (byte) 0xC0, (byte) 0x01,
				(byte) 0x01, (byte) 0xDD, (byte) 0x82, (byte) 0x00, (byte) 0x00);
		ArrayList<Byte> displayImage = new ArrayList<>();
		displayImage.addAll(header);
		for (byte b : fileContent)
			displayImage.add(b);
		byte[] displayImageAPDU = ArrayUtils.toPrimitive(displayImage.toArray(new Byte[0]));
		// split("") yields one string per hex digit, so indexes 0-1 form the high byte and 2-3 the
		// low byte. Four digits cover lengths up to 65535.
		tmpSplit = _lengthTag0F19Hex.split("");
		// The outermost length is stored low byte first and every inner one high byte first. For a
		// 1000-byte file the lengths are 03E8, 03EF, 03F9, 03FF and 0403, so offsets 3 and 4 get
		// 03 and 04, while offsets 7 and 8 get 03 and FF.
		displayImageAPDU[3] = (byte) Integer.parseInt("" + tmpSplit[2] + tmpSplit[3], 16);
		displayImageAPDU[4] = (byte) Integer.parseInt("" + tmpSplit[0] + tmpSplit[1], 16);
		tmpSplit = _lengthTag06Hex.split("");
		displayImageAPDU[7] = (byte) Integer.parseInt("" + tmpSplit[0] + tmpSplit[1], 16);
		displayImageAPDU[8] = (byte) Integer.parseInt("" + tmpSplit[2] + tmpSplit[3], 16);
		tmpSplit = _lengthTagFFD803Hex.split("");
		displayImageAPDU[13] = (byte) Integer.parseInt("" + tmpSplit[0] + tmpSplit[1], 16);
		displayImageAPDU[14] = (byte) Integer.parseInt("" + tmpSplit[2] + tmpSplit[3], 16);
		tmpSplit = _lengthTagFF10Hex.split("");
		displayImageAPDU[23] = (byte) Integer.parseInt("" + tmpSplit[0] + tmpSplit[1], 16);
		displayImageAPDU[24] = (byte) Integer.parseInt("" + tmpSplit[2] + tmpSplit[3], 16);
		tmpSplit = _lengthTagDDHex.split("");
		displayImageAPDU[30] = (byte) Integer.parseInt("" + tmpSplit[0] + tmpSplit[1], 16);
		displayImageAPDU[31] = (byte) Integer.parseInt("" + tmpSplit[2] + tmpSplit[3], 16);
		dOut.write(displayImageAPDU, 0, displayImageAPDU.length);
		// Frames that are neither 80 00 nor begin with 84 are skipped, and the next one is read.
		// 80 00 ends the call normally, while an 84 frame is passed to the error handler before
		// the loop stops.
		while (isLoop) {
			baos.write(ZVTHelper.readMessage(socket.getInputStream()));
			byte[] result = baos.toByteArray();
			baos.reset();
			tmpSplit = ZVTHelper.ByteArrayToString(result).split(" ");
			switch (tmpSplit[0] + tmpSplit[1]) {
			case "8000":
				logger.info("Bild erfolgreich dargestellt! Funktion erfolgreich abgeschlossen.");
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
