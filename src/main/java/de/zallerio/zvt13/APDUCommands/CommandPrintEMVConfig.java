/*
 * Has a terminal print its EMV configuration and returns the printed text. handle() connects,
 * sends an APDU built from the password, and reads one message per pass, acknowledging known
 * types, until 060f, 061e or an 84-prefixed reply ends the loop. 06d1 lines are decoded into the
 * result at once, while 06d3 block prints are buffered in blckDruck and appended after the loop,
 * so they follow all line prints.
 */
package de.zallerio.zvt13.APDUCommands;

import de.zallerio.zvt13.Builder.BuildAPDU;
import de.zallerio.zvt13.Exceptions.ZVTException;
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

public class CommandPrintEMVConfig {

	private static final Logger logger = LoggerFactory.getLogger(CommandPrintEMVConfig.class);
	private String _ipHost;
	private int _port;
	/**
	 * Default of 6 seconds, always replaced by the constructor argument.
	 */
	private int _socketTimeout =  6 * 1000;
	private String _password;
	
	private StringBuilder blckDruck = new StringBuilder();
	
	public CommandPrintEMVConfig(String ipHost, int port, String password, int timeout) {
		_ipHost = ipHost;
		_port = port;
		_socketTimeout = timeout;
		_password = password;

	}

	/**
	 * An abort (061e) is only logged, so the text collected up to that point is still returned.
	 */
	public String handle() throws UnknownHostException, IOException, ZVTException {
		// Blockdruck eines früheren Aufrufs verwerfen
		blckDruck.setLength(0);
		Socket socket = new Socket();
		socket.setSoTimeout(_socketTimeout);
		socket.connect(new InetSocketAddress(_ipHost, _port), _socketTimeout);
		// bis zum finally am Ende: der Socket wird auch bei einer Exception geschlossen
		try {
		StringBuilder stbEMVConfig = new StringBuilder();
		boolean isLoop = true;
		DataOutputStream dOut = new DataOutputStream(socket.getOutputStream());
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		byte[] printEMVConfigAPDU = new BuildAPDU().buildPrintEMVConfigAPDU(_password);
		dOut.write(printEMVConfigAPDU, 0 , printEMVConfigAPDU.length);
		// Each pass reads and handles exactly one message, and isLoop is checked only after the
		// current case finishes.
		while(isLoop) {			
			// readMessage returns exactly one terminal message.
			baos.write(ZVTHelper.readMessage(socket.getInputStream()));
			byte[] result = baos.toByteArray();
			baos.reset();
			String[] tmpSplit = ZVTHelper.ByteArrayToString(result).split(" ");
			
			switch (tmpSplit[0]+tmpSplit[1]) {
			case "06d1":
				
				
				// A newline precedes each line print, and the fields from index 4 onward are
				// decoded from hex.
				stbEMVConfig.append("\n");

				ZVTHelper.processSendACK(dOut);
				String receipt="";
				try {
				for(int i=4;i<tmpSplit.length;i++){ 
					receipt+=tmpSplit[i];
				}
				} catch(Exception e) {
					System.out.println("FEHLER");
				}
				stbEMVConfig.append(ZVTHelper.hexToAscii(receipt));
				logger.debug(ZVTHelper.hexToAscii(receipt));
				continue;
				
			case "8000":
				continue;
			// The completion ends the loop without its result code being examined.
			case "060f":
				ZVTHelper.processSendACK(dOut);
				isLoop = false;
				continue;
			case "04ff":
				ZVTHelper.processSendACK(dOut);
				continue;
				
			case "061e":
				ZVTHelper.processSendACK(dOut);
				logger.error("Negative Abschlussmeldung empfangen! Bitte Log kontrollieren!");
				isLoop = false;
				continue;
			case "06d3":
				// the space marks where each 06d3 message starts
				blckDruck.append(" ");
				for(int i = 0 ; i<tmpSplit.length ; i++) {
					blckDruck.append(tmpSplit[i]);
				}
				ZVTHelper.processSendACK(dOut);
				continue;
			case "040f":
				ZVTHelper.processSendACK(dOut);
				continue;
			// Any other message is appended without a leading space, so it becomes part of the
			// preceding block-print entry.
			default:
				if(tmpSplit[0].equals("84")) {
					ZVTHelper.processErrorHandling(dOut, null, tmpSplit[0]+tmpSplit[1]);
					isLoop = false;
					continue;
				}
				
				for(int i = 0 ; i<tmpSplit.length ; i++) {
					blckDruck.append(tmpSplit[i]);
				}
				continue;
				
			}
		}
		if(blckDruck.length()>0) {
			String blockprintingParts[] = blckDruck.toString().split(" 06d3");
			List<String> blockprintingEntrys = new ArrayList<>();

			for (String receiptEntry : blockprintingParts) {
				blockprintingEntrys.add(receiptEntry);
			}
			// the first fragment precedes the first 06d3 marker
			blockprintingEntrys.remove(0);
					
			// Every entry is appended whatever its receipt type.
			for(String str : blockprintingEntrys) {
						stbEMVConfig.append(ZVTHelper.process06d3Blockprinting("06d3"+str).receiptValue);
					
					}
					
		}
		
		return stbEMVConfig.toString();
		} finally {
			ZVTHelper.shutdownSocket(socket);
		}
	}
	
}
