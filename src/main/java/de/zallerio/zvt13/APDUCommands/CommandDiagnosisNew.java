package de.zallerio.zvt13.APDUCommands;

import de.zallerio.zvt13.Builder.BuildAPDU;
import de.zallerio.zvt13.Exceptions.ZVTException;
import de.zallerio.zvt13.Objects.ZVTDiagnosisObject;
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
 * Same exchange as CommandDiagnosis, but the result also carries the status and message.
 */
public class CommandDiagnosisNew {
	private static final Logger logger = LoggerFactory.getLogger(CommandDiagnosisNew.class);

	private String _ipHost;
	private int _port, _socketTimeout = 6000;
	private byte _action;
	/**
	 * This buffer is a field; handle() empties it first, so calling handle() again on the same
	 * instance parses only the new block prints.
	 */
	private StringBuilder blckDruck = new StringBuilder();

   /**
    * @param ipHost hostname or ip-address from eft-terminal
    * @param port is the port from the eft-terminal
    * @param action choose the action what you wanna do
	* @param timeout is a value in ms how long the programm should be wait before answer. 
    */
	public CommandDiagnosisNew(String ipHost, int port, byte action, int timeout) {
		_ipHost = ipHost;
		_port = port;
		_socketTimeout = timeout;
		_action = action;
	}

    /**
	 * @return diagnosis status, message and the receipt text sent by the eft-terminal
	 * @throws UnknownHostException
	 * @throws IOException
	 * @throws ZVTException
	 */
	public ZVTDiagnosisObject handle() throws UnknownHostException, IOException, ZVTException {
		ZVTDiagnosisObject zvtDiagnosisObject = new ZVTDiagnosisObject();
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

		diagnosisAPDU = new BuildAPDU().buildDiagnosisAPDU(_action);
		dOut.write(diagnosisAPDU, 0, diagnosisAPDU.length);
		while (isLoop) {
			// Each pass reads exactly one complete response frame.
			baos.write(ZVTHelper.readMessage(socket.getInputStream()));
			byte[] result = baos.toByteArray();
			baos.reset();
			tmpSplit = ZVTHelper.ByteArrayToString(result).split(" ");
			switch(tmpSplit[0] + tmpSplit[1]) {
			case "04ff":
				ZVTHelper.processSendACK(dOut);
				break;
			case "060f":
				// Status is only set on 060f or 061e. If the loop ends through an 84 reply, the
				// object keeps its defaults.
				zvtDiagnosisObject.setDiagnosisStatus(true);
				zvtDiagnosisObject.setMessage("Diagnose erfolgreich!");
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
					// Receipt text starts at the fifth hex token, after the command and length
					// bytes.
					for (int i = 4; i < tmpSplit.length; i++)
						receipt += tmpSplit[i];
				} catch (Exception e) {
					System.out.println("FEHLER");
				}
				stbDiag.append(ZVTHelper.hexToAscii(receipt));
				logger.debug(ZVTHelper.hexToAscii(receipt));
			} break;
			case "06d3":
				blckDruck.append(" ");
				for (int i = 0; i < tmpSplit.length; i++)
					blckDruck.append(tmpSplit[i]);
				ZVTHelper.processSendACK(dOut);
				break;
			case "061e":
				zvtDiagnosisObject.setDiagnosisStatus(false);
				// The fourth token holds the result code. It is upper-cased before the message
				// lookup.
				zvtDiagnosisObject.setMessage(ZVTConfig.Fehlermeldung(tmpSplit[3].toUpperCase()));
				logger.error("Diagnose nicht erfolgreich!");
				logger.error("Error-Code: " + tmpSplit[3]);
				logger.error("Fehlermeldung: " + ZVTConfig.Fehlermeldung(tmpSplit[3].toUpperCase()));
				isLoop = false;
				ZVTHelper.processSendACK(dOut);
				break;
			default: 
				// An 84 prefix ends the exchange. Any other unknown frame is kept as block-print
				// continuation data.
				if(tmpSplit[0].equals("84")) {
					ZVTHelper.processErrorHandling(dOut, null, tmpSplit[0] + tmpSplit[1]);
					isLoop = false;
				}else {
					for (int i = 0; i < tmpSplit.length; i++)
						blckDruck.append(tmpSplit[i]);
				}
			}
		}
		if (blckDruck.length() > 0) {
			// Split on the space and d3 marker, drop the empty leading part, and re-prefix each
			// chunk before decoding.
			String[] blockprintingParts = blckDruck.toString().split(" 06d3");
			List<String> blockprintingEntrys = new ArrayList<String>();
			for (String receiptEntry : blockprintingParts)
				blockprintingEntrys.add(receiptEntry);
			blockprintingEntrys.remove(0);
			for (String str : blockprintingEntrys)
				stbDiag.append((ZVTHelper.process06d3Blockprinting("06d3" + str)).receiptValue);
		}
		// The receipt is set even when the diagnosis failed.
		zvtDiagnosisObject.setMerchantReceipt(stbDiag.toString());
		return zvtDiagnosisObject;
		} finally {
			ZVTHelper.shutdownSocket(socket);
		}
	}
}
