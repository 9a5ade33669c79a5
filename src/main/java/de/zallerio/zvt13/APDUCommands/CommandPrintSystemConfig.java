/*
 * Has a terminal print its system configuration and returns a single receipt text. handle()
 * connects, sends an APDU built from the password, and reads one message per pass, acknowledging
 * known types, until 060f, 061e or an 84-prefixed reply ends the loop. 06d3 block prints are
 * buffered in blckDruck, and after the loop the first one of type 1 or 3 becomes the result; the
 * result is "" if there is none.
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

public class CommandPrintSystemConfig {

	private static final Logger logger = LoggerFactory.getLogger(CommandPrintSystemConfig.class);
	private String _ipHost;
	private int _port;
	private int _socketTimeout =  6 * 1000;
	private String _password;
	
	private StringBuilder blckDruck = new StringBuilder();
	/**
	 * The value handle() returns; it is reset at the start of each call.
	 */
	private String receiptPSC = "";
	
	public CommandPrintSystemConfig(String ipHost, int port, String password, int timeout) {
		_ipHost = ipHost;
		_port = port;
		_socketTimeout = timeout;
		_password = password;

	}
	
	/**
	 * Errors from the terminal are not thrown: an abort or an 84 reply ends the loop and leads to
	 * the block-print result or "".
	 */
	public String handle() throws UnknownHostException, IOException, ZVTException {
		// Ergebnis und Blockdruck eines früheren Aufrufs verwerfen
		receiptPSC = "";
		blckDruck.setLength(0);
		Socket socket = new Socket();
		socket.setSoTimeout(_socketTimeout);
		socket.connect(new InetSocketAddress(_ipHost, _port), _socketTimeout);
		// bis zum finally am Ende: der Socket wird auch bei einer Exception geschlossen
		try {
		StringBuilder stbPSC = new StringBuilder();
		boolean isLoop = true;
		DataOutputStream dOut = new DataOutputStream(socket.getOutputStream());
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		byte[] printSystemConfigAPDU = new BuildAPDU().buildPrintSystemConfigAPDU(_password);
		dOut.write(printSystemConfigAPDU, 0 , printSystemConfigAPDU.length);
		while(isLoop) {			
			baos.write(ZVTHelper.readMessage(socket.getInputStream()));
			byte[] result = baos.toByteArray();
			baos.reset();
			String[] tmpSplit = ZVTHelper.ByteArrayToString(result).split(" ");
			
			switch (tmpSplit[0]+tmpSplit[1]) {
			case "04ff":
				ZVTHelper.processSendACK(dOut);
				continue;
			case "040f":
				ZVTHelper.processSendACK(dOut);
				continue;
			// The completion ends the loop without its result code being checked.
			case "060f":
				ZVTHelper.processSendACK(dOut);
				isLoop = false;
				continue;
			case "06d1":
				
				
				stbPSC.append("\n");

				ZVTHelper.processSendACK(dOut);
				String receipt="";
				try {
				for(int i=4;i<tmpSplit.length;i++){ 
					receipt+=tmpSplit[i];
				}
				} catch(Exception e) {
					System.out.println("FEHLER");
				}
				stbPSC.append(ZVTHelper.hexToAscii(receipt));
				logger.debug(ZVTHelper.hexToAscii(receipt));
				continue;
				
			case "06d3":
				// the space marks where each 06d3 message starts
				blckDruck.append(" ");
				for(int i = 0 ; i<tmpSplit.length ; i++) {
					blckDruck.append(tmpSplit[i]);
				}
				ZVTHelper.processSendACK(dOut);
				continue;
			// Block prints that arrived before the abort are still parsed afterwards.
			case "061e":
				ZVTHelper.processSendACK(dOut);
				logger.error("Befehl nicht vom Terminal unterstützt!");
				isLoop = false;
				continue;
			// An unknown non-84 message is appended without a space, so it joins the preceding
			// 06d3 entry.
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

		// The socket is closed before parsing, and the finally block closes it a second time.
		ZVTHelper.shutdownSocket(socket);
		
		if(blckDruck.length()>0) {
			String blockprintingParts[] = blckDruck.toString().split(" 06d3");
			List<String> blockprintingEntrys = new ArrayList<>();

			for (String receiptEntry : blockprintingParts) {
				blockprintingEntrys.add(receiptEntry);
			}
			// the first fragment precedes the first 06d3 marker
			blockprintingEntrys.remove(0);
					
			// The first entry of type 1 or 3 is returned at once and any later entries are
			// ignored; types 0 and 2 are skipped. Each case parses the entry a second time.
			for(String str : blockprintingEntrys) {
				
				switch(ZVTHelper.process06d3Blockprinting("06d3"+str).getReceiptType()) {
					case 0:
						break;
					case 1:
						receiptPSC = ZVTHelper.process06d3Blockprinting("06d3"+str).receiptValue;
						return receiptPSC;
					case 2:
						break;
					case 3:
						receiptPSC = ZVTHelper.process06d3Blockprinting("06d3"+str).receiptValue;
						return receiptPSC;
					default: 
						break;
					}	
			}
		}
		
		return receiptPSC;
		} finally {
			ZVTHelper.shutdownSocket(socket);
		}
	}
	
}
