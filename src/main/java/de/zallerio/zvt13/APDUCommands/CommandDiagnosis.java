package de.zallerio.zvt13.APDUCommands;

import de.zallerio.zvt13.Builder.BuildAPDU;
import de.zallerio.zvt13.Exceptions.ZVTException;
import de.zallerio.zvt13.ZVTConfig;
import de.zallerio.zvt13.helpers.ZVTHelper;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Runs one diagnosis exchange with the terminal and returns the received receipt text as a plain
 * string.
 */
public class CommandDiagnosis {
	private static final Logger logger = LoggerFactory.getLogger(CommandDiagnosis.class);

	private String _ipHost;
	private int _port, _socketTimeout = 6000;
	private byte _action;
	/**
	 * This buffer is a field; handle() empties it first, so a repeated call on the same instance
	 * parses only its own block prints.
	 */
	private StringBuilder blckDruck = new StringBuilder();

   /**
    * @param ipHost hostname or ip-address from eft-terminal
    * @param port is the port from the eft-terminal
    * @param action choose the action what you wanna do
	* @param timeout is a value in ms how long the programm should be wait before answer. 
    */
	public CommandDiagnosis(String ipHost, int port, byte action, int timeout) {
		_ipHost = ipHost;
		_port = port;
		_socketTimeout = timeout;
		_action = action;
	}

    /**
	 * @return the diagnosis receipt text sent by the eft-terminal
	 * @throws UnknownHostException
	 * @throws IOException
	 * @throws ZVTException
	 */
	public String handle() throws UnknownHostException, IOException, ZVTException {
		blckDruck.setLength(0);
		Socket socket = new Socket();
		socket.setSoTimeout(_socketTimeout);
		socket.connect(new InetSocketAddress(_ipHost, _port), _socketTimeout);
		// bis zum finally am Ende: der Socket wird auch bei einer Exception geschlossen
		try {
		StringBuilder stbDiag = new StringBuilder();
		String[] tmpSplit;
		byte[] diagnosisAPDU;
		boolean isLoop = true;
		DataOutputStream dOut = new DataOutputStream(socket.getOutputStream());
		ByteArrayOutputStream baos = new ByteArrayOutputStream();

		// The diagnosis request is sent once; everything after it is driven by what the terminal
		// answers.
		diagnosisAPDU = new BuildAPDU().buildDiagnosisAPDU(_action);
		dOut.write(diagnosisAPDU, 0, diagnosisAPDU.length);
		while (isLoop) {
			// Each pass reads exactly one whole frame, however TCP splits or joins them. The
			// two-byte prefix of the hex dump selects the branch.
			baos.write(ZVTHelper.readMessage(socket.getInputStream()));
			byte[] result = baos.toByteArray();
			baos.reset();
			tmpSplit = ZVTHelper.ByteArrayToString(result).split(" ");
			switch(tmpSplit[0] + tmpSplit[1]) {
			case "04ff":
				ZVTHelper.processSendACK(dOut);
				break;
			case "060f":
				logger.info("Diagnose erfolgreich!");
				ZVTHelper.processSendACK(dOut);
				isLoop = false;
				break;
			case "040f":
				ZVTHelper.processSendACK(dOut);
				break;
			case "8000":
				break;
				
			case "06d1": {
				stbDiag.append("\n");
				ZVTHelper.processSendACK(dOut);
				String receipt = "";
				try {
					// Receipt text starts at the fifth hex token; the first four hold the command
					// and length bytes.
					for (int i = 4; i < tmpSplit.length; i++)
						receipt += tmpSplit[i];
				} catch (Exception e) {
					System.out.println("FEHLER");
				}
				stbDiag.append(ZVTHelper.hexToAscii(receipt));
				logger.debug(ZVTHelper.hexToAscii(receipt));
			} break;
			// Block-print frames are collected raw, each behind a space, and decoded only after
			// the loop ends, so every d3 chunk is gathered first.
			case "06d3":
				blckDruck.append(" ");
				for (int i = 0; i < tmpSplit.length; i++)
					blckDruck.append(tmpSplit[i]);
				ZVTHelper.processSendACK(dOut);
				break;
			case "061e":
				logger.error("Diagnose nicht erfolgreich!");
				logger.error("Error-Code: " + tmpSplit[3]);
				logger.error("Fehlermeldung: " + ZVTConfig.Fehlermeldung(tmpSplit[3].toUpperCase()));
				isLoop = false;
				ZVTHelper.processSendACK(dOut);
				break;
			// A frame starting with 84 is treated as a negative answer and ends the loop. Any
			// other unknown frame is appended to the block-print buffer as a continuation.
			default: 
				if(tmpSplit[0].equals("84")) {
					ZVTHelper.processErrorHandling(dOut, null, tmpSplit[0] + tmpSplit[1]);
					isLoop = false;
				}else {
					for (int i = 0; i < tmpSplit.length; i++)
						blckDruck.append(tmpSplit[i]);
				}
			}
		}
		// Nothing is decoded if no block-print data arrived.
		if (blckDruck.length() > 0) {
			// Splitting on " 06d3" leaves an empty first element, which is dropped. The prefix is
			// then added back to each entry so the helper gets a full frame.
			String[] blockprintingParts = blckDruck.toString().split(" 06d3");
			List<String> blockprintingEntrys = new ArrayList<String>();
			for (String receiptEntry : blockprintingParts)
				blockprintingEntrys.add(receiptEntry);
			blockprintingEntrys.remove(0);
			for (String str : blockprintingEntrys)
				stbDiag.append((ZVTHelper.process06d3Blockprinting("06d3" + str)).receiptValue);
		}
		return stbDiag.toString();
		} finally {
			ZVTHelper.shutdownSocket(socket);
		}
	}
}
