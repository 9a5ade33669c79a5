/*
 * Runs one pre-authorization reversal on a payment terminal over TCP and returns the outcome with
 * both receipts. handle() connects and sends an APDU built from the BCD amount, payment type,
 * receipt number and extra data. It then reads terminal messages one at a time and acknowledges
 * most of them, until a completion (060f), an abort (061e) or an 84-prefixed reply ends the loop.
 * Print lines, block prints and the merchant journal are gathered during the loop into local
 * buffers and the fields blckDruck and paymentDetails, then turned into a ZVTObject afterwards.
 * Listeners get each intermediate status text as it arrives.
 */
package de.zallerio.zvt13.APDUCommands;

import de.zallerio.zvt13.Builder.BuildAPDU;
import de.zallerio.zvt13.Exceptions.ZVTException;
import de.zallerio.zvt13.IntermediateStatusInformationListener;
import de.zallerio.zvt13.Objects.ZVTObject;
import de.zallerio.zvt13.Objects.ZVTResponseObject;
import de.zallerio.zvt13.ZVTConfig;
import de.zallerio.zvt13.ZVTStatusUI;
import de.zallerio.zvt13.constants.ZVTConstants;
import de.zallerio.zvt13.helpers.ZVTHelper;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CommandPreAuthorizationReversal {

	private static final Logger logger = LoggerFactory.getLogger(CommandPreAuthorizationReversal.class);
	private String _ipHost;
	private int _port;
	/**
	 * Amount as text; it is converted to BCD by the helper only when the APDU is built.
	 */
	private String betrag;
	private byte paymentType;
	private boolean _showZVTGui;
	private int _socketTimeout;
	/**
	 * Must lie within 0..9999, or handle() throws instead of sending anything.
	 */
	private int _receiptNo;
	/**
	 * Set from the most recent 040f message; it stays null when none arrives and is passed into
	 * the result as it is.
	 */
	private ZVTResponseObject paymentDetails;
	private byte[] _additionalData;
	/**
	 * Hex of every 06d3 message and every unrecognised message from one handle() call; it is
	 * parsed only after the loop ends.
	 */
	private StringBuilder blckDruck = new StringBuilder();
	private List<IntermediateStatusInformationListener> _listeners = new ArrayList<>();
	ZVTHelper zvthelper = new ZVTHelper();
	
	public ZVTStatusUI zvtstatusui;

	/**
	 * The listener list is kept by reference, and timeout serves as both the connect timeout and
	 * the read timeout.
	 */
	public CommandPreAuthorizationReversal(String ipHost, int port, boolean showZVTGui, String betrag, byte paymentType, List<IntermediateStatusInformationListener> listeners, int timeout, int receiptNo, byte[] additionalData) {
		_ipHost = ipHost;
		_port = port;
		this.betrag = betrag;
		this.paymentType = paymentType;
		_showZVTGui = showZVTGui;
		_listeners = listeners;
		_socketTimeout = timeout;
		_receiptNo = receiptNo;
		_additionalData = additionalData;

	}

	
	/**
	 * An out-of-range receipt number throws ZVTException after connecting but before anything is
	 * sent; socket errors propagate as IOException.
	 */
	public ZVTObject handle() throws IOException, ZVTException {
		
		boolean transactionStatus = false;
		String transactionCode = "";
		String transactionMessage = "";
		// Blockdruck eines früheren Aufrufs verwerfen
		blckDruck.setLength(0);
		boolean isLoop = true;
		// Becomes true at the first 06d1 whose fourth field is 81 and then stays true, so all
		// later print text goes to the customer buffer.
		boolean switchReceipt = false;
		StringBuilder stbPaymentCustomer = new StringBuilder();
		StringBuilder stbPaymentMerchant = new StringBuilder();
		
		
		Socket socket = new Socket();
		socket.setSoTimeout(_socketTimeout);
		// A terminal that stays silent longer than the timeout ends handle() with a
		// SocketTimeoutException from the blocking read.
		socket.connect(new InetSocketAddress(_ipHost, _port), _socketTimeout);
		// bis zum finally am Ende: der Socket wird auch bei einer Exception geschlossen
		try {
		
		
		if(_receiptNo >= 0 && _receiptNo <= 9999) {
			DataOutputStream dOut = new DataOutputStream(socket.getOutputStream());
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			byte[] APDUPreAuthorizationReversal = new BuildAPDU().buildPreAuthorizationReversalAPDU(zvthelper.getBCDAmount(betrag), paymentType ,_receiptNo, _additionalData);
			dOut.write(APDUPreAuthorizationReversal, 0 , APDUPreAuthorizationReversal.length);
			
			// Each pass handles exactly one message; setting isLoop to false ends the loop only
			// after that message's case has finished.
			while(isLoop) {			
			// readMessage returns exactly one whole message, however TCP splits or joins them.
			baos.write(ZVTHelper.readMessage(socket.getInputStream()));
			byte[] result = baos.toByteArray();
			baos.reset();
			String[] tmpSplit = ZVTHelper.ByteArrayToString(result).split(" ");
			
			// The first two hex bytes select the handler.
			switch (tmpSplit[0]+tmpSplit[1]) {
			// This message is skipped without sending an ACK.
			case "8000":
				continue;
				
			case "04ff":
				String intStatusInfo = zvthelper.process04ffIntStatusInformation(tmpSplit);
				sendIntermediateStatus(intStatusInfo);
				zvthelper.processSendACK(dOut);
				continue;
			// The whole message, joined as hex without spaces, goes to createMerchantJournal, so a
			// later 040f replaces earlier details.
			case "040f":
				String merchantJournalStr="";
				for(int i=0;i<tmpSplit.length;i++){
					merchantJournalStr+=tmpSplit[i];
				}
				paymentDetails = ZVTHelper.createMerchantJournal(merchantJournalStr);
				zvthelper.processSendACK(dOut);
				continue;
				
			case "06d3":
				// the space marks where each 06d3 message starts
				blckDruck.append(" ");
				for(int i = 0 ; i<tmpSplit.length ; i++) {
					blckDruck.append(tmpSplit[i]);
				}
				zvthelper.processSendACK(dOut);
				continue;
				
			// The result code is the third field; the empty catch covers a completion that has
			// only three fields, so tmpSplit[3] cannot throw.
			case "060f":
				transactionCode = tmpSplit[2];
				transactionMessage = ZVTConfig.Fehlermeldung(tmpSplit[2]);
				try {
				// For these values the completion is acknowledged and the loop keeps waiting for a
				// further completion.
				if(tmpSplit[3].equals("29") || tmpSplit[3].equals("49")) {
					logger.debug("Spezialfall Ingenico und epay");
					zvthelper.processSendACK(dOut);
					continue;
				}
				}catch(Exception e){}
				
				if(tmpSplit[2].equals("00")) {
					logger.info("Zahlungsstatus: erfolgreich");
					zvthelper.processSendACK(dOut);
					isLoop = false;
					transactionStatus = true;
				} else {
					// With data behind the completion, BMP 27 decides success; without BMP 27 the
					// completion is a success.
					zvthelper.processSendACK(dOut);
					isLoop = false;
					transactionStatus = ZVTHelper.isCompletionSuccessful(tmpSplit);
				}
				
				continue;

			// For an abort the code is the fourth field; it is upper-cased only for the message
			// lookup, and transactionStatus stays false.
			case "061e":
				zvthelper.processSendACK(dOut);
				transactionCode = tmpSplit[3];
				transactionMessage = ZVTConfig.Fehlermeldung(tmpSplit[3].toUpperCase());
				isLoop = false;
				logger.error("Fehlermeldung: " + ZVTConfig.Fehlermeldung(tmpSplit[3].toUpperCase()));
				continue;
				
			// The newline goes to whichever buffer was active before this message's 81 check, so
			// the line that switches receipts is preceded by a newline in the merchant buffer.
			case "06d1":
				
				if(!switchReceipt) {
					stbPaymentMerchant.append("\n");
				}else {
					stbPaymentCustomer.append("\n");
				}
				
				zvthelper.processSendACK(dOut);
				String receipt="";
				
				try {
				// Fields from index 4 onward are taken as the hex text of the line.
				for(int i=4;i<tmpSplit.length;i++){
					receipt+=tmpSplit[i];
				}
				if(tmpSplit[3].equals("81")) {
					switchReceipt = true;
				}
				} catch(Exception e) {
					logger.error("Exception im Bondruck: \n" + e.toString());
				
				}
				if(!switchReceipt) {
					stbPaymentMerchant.append(zvthelper.hexToAscii(receipt));
				}else {
					stbPaymentCustomer.append(zvthelper.hexToAscii(receipt));
				}
				
				continue;
				
			// Any other message is appended without a leading space, so after the split it merges
			// into the preceding 06d3 entry.
			default:
				if(tmpSplit[0].equals("84")) {
					zvthelper.processErrorHandling(dOut, null, tmpSplit[0]+tmpSplit[1]);
					isLoop = false;
					continue;
				}
				
				for(int i = 0 ; i<tmpSplit.length ; i++) {
					blckDruck.append(tmpSplit[i]);
				}
				continue;
				
			}
			}
			// The socket is shut down here before the buffers are parsed, and the finally block
			// shuts it down a second time.
			try {
				zvthelper.shutdownSocket(socket);
			}catch(Exception e) {
				e.printStackTrace();
			}

			// Example: two block prints leave " 06d3xx 06d3yy", which splits into ["", "xx",
			// "yy"].
			if(blckDruck.length()>0) {
				// The buffered block prints are joined hex with a space before each message, so
				// splitting on " 06d3" restores one entry per message, minus its marker.
				String blockprintingParts[] = blckDruck.toString().split(" 06d3");
				List<String> blockprintingEntrys = new ArrayList<>();

				for (String receiptEntry : blockprintingParts) {
					blockprintingEntrys.add(receiptEntry);
				}
				// the first fragment precedes the first 06d3 marker
				blockprintingEntrys.remove(0);
						
				for(String str : blockprintingEntrys) {
					// The marker is added back so that each entry parses as a whole message. Types
					// 1 and 3 go to the merchant buffer and type 2 to the customer buffer;
					// everything else is dropped. Each case parses the entry a second time.
					switch(zvthelper.process06d3Blockprinting("06d3"+str).getReceiptType()) {
					case 0:

						break;
					case 1:

						stbPaymentMerchant.append(zvthelper.process06d3Blockprinting("06d3"+str).receiptValue);
						break;
					case 2:

						stbPaymentCustomer.append(zvthelper.process06d3Blockprinting("06d3"+str).receiptValue);
						break;
					case 3:

						stbPaymentMerchant.append(zvthelper.process06d3Blockprinting("06d3"+str).receiptValue);
						break;
					default:
						break;
					}
				}
				
			}
			
			String customerReceipt = stbPaymentCustomer.toString();
			String merchantReceipt = stbPaymentMerchant.toString();
			String tempReceipt = "";
			// swap the receipts if the merchant buffer actually holds the customer receipt
			for(int i =0 ; i < ZVTConstants.kundenbeleg.length ; i++) {
				if (stbPaymentMerchant.toString().contains(ZVTConstants.kundenbeleg[i])){
					tempReceipt = customerReceipt;
					customerReceipt = merchantReceipt;
					merchantReceipt = tempReceipt;
					break;
				}
			}
			
			
			logger.debug(customerReceipt);			
			logger.debug(merchantReceipt);
			
			// Both branches differ only in the success flag; transactionCode is still "" if the
			// loop ended on an 84 reply.
			if(transactionStatus) {
				System.out.println(transactionCode);
				return new ZVTObject(true,transactionCode, customerReceipt, merchantReceipt, transactionMessage, paymentDetails);
			}else {
				System.out.println(transactionCode);
				return new ZVTObject(false,transactionCode, customerReceipt, merchantReceipt, transactionMessage, paymentDetails );
			}
		}
		// Reached only when the receipt number is out of range.
		socket.close();
		logger.error("Exception: Belegnummer zu klein oder zu groß!");
		throw new ZVTException("Belegnummer zu klein oder zu groß!");
		} finally {
			ZVTHelper.shutdownSocket(socket);
		}
	}
	
	/**
	 * Calls each listener in list order on the thread running handle().
	 */
	public void sendIntermediateStatus(String text) {
		for(IntermediateStatusInformationListener zvtListener : _listeners) {
			zvtListener.intermediateStatusInformation(text);
		}
	}
	
}
