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

/**
 * Dieses Command weist das Terminal an einen bestimmten Betrag zu prüfen.
 *
 */
public class CommandPreAuthorization {
	private static final Logger logger = LoggerFactory.getLogger(CommandPreAuthorization.class);
	// IP/Hostname des Terminals
	private String _ipHost;
	// Port Nummer des Terminals
	private int _port;
	// Der Zahlungsbetrag
	private String betrag;
	// Tracenummer
	private String traceNumber;
	// ZVT GUI anzeigen
	private boolean _showZVTGui;
	// Timeout des TCP Sockets
	private int _socketTimeout;
	// Listener aufnehmen
	private List<IntermediateStatusInformationListener> _listeners;
	// Zahlungs Details aufnehmen
	private ZVTResponseObject paymentDetails;
	// Optionale Zusatzdaten
	private byte[] _additionalData;
	private StringBuilder blckDruck = new StringBuilder();
	ZVTHelper zvthelper = new ZVTHelper();

	public ZVTStatusUI zvtstatusui;

	public CommandPreAuthorization(String ipHost, int port, boolean showZVTGui, String betrag, byte[] additionalData,
			String traceNumber, List<IntermediateStatusInformationListener> listeners, int timeout) {
		_ipHost = ipHost;
		_port = port;
		this.betrag = betrag;
		_showZVTGui = showZVTGui;
		_listeners = listeners;
		_socketTimeout = timeout;
		_additionalData = additionalData;
		this.traceNumber = traceNumber;

	}

	public ZVTObject handle() throws IOException, ZVTException {
		boolean transactionStatus = false;
		String transactionCode = "";
		String transactionMessage = "";
		// Blockdruck eines früheren Aufrufs verwerfen
		blckDruck.setLength(0);
		boolean isLoop = true;
		boolean switchReceipt = false;
		StringBuilder stbPaymentCustomer = new StringBuilder();
		StringBuilder stbPaymentMerchant = new StringBuilder();
		Socket socket = new Socket();
		socket.setSoTimeout(_socketTimeout);
		socket.connect(new InetSocketAddress(_ipHost, _port), _socketTimeout);
		// bis zum finally am Ende: der Socket wird auch bei einer Exception geschlossen
		try {
		DataOutputStream dOut = new DataOutputStream(socket.getOutputStream());

		ByteArrayOutputStream baos = new ByteArrayOutputStream();

		byte[] APDUPay = new BuildAPDU().buildPreAutorizationAPDU(ZVTHelper.getBCDAmount(betrag), _additionalData,
				traceNumber);
		dOut.write(APDUPay, 0, APDUPay.length);

		// Loop zum Auffangen der Terminalantworten.
		while (isLoop) {

			baos.write(ZVTHelper.readMessage(socket.getInputStream()));
			byte[] result = baos.toByteArray();
			baos.reset();
			String[] tmpSplit = ZVTHelper.ByteArrayToString(result).split(" ");
			switch (tmpSplit[0] + tmpSplit[1]) {
			// Antwort 80 00, ggf. mit angehängtem 06 0f
			case "8000":
				try {
					// An 80 00 reply would only end the loop with a 06 0F behind it; as messages
					// are read one at a time, a bare 80 00 keeps the loop waiting.
					if ((tmpSplit[3] + tmpSplit[4]).equals("060f")) {
						logger.info("Spezialfall Ingenico. Normal, kein Fehler!");
						ZVTHelper.processSendACK(dOut);
						isLoop = false;
					}
				} catch (ArrayIndexOutOfBoundsException e2) {
				}
				break;
			case "04ff":
				String intStatusInfo = ZVTHelper.process04ffIntStatusInformation(tmpSplit);
				sendIntermediateStatus(intStatusInfo);
				ZVTHelper.processSendACK(dOut);
				break;
			case "040f":
				String merchantJournalStr = "";
				for (int i = 0; i < tmpSplit.length; i++) {
					merchantJournalStr += tmpSplit[i];
				}
				paymentDetails = ZVTHelper.createMerchantJournal(merchantJournalStr);
				ZVTHelper.processSendACK(dOut);
				break;

			// Transaction-Information
			case "060f":
				// Abbruch des CMDHandler bei bestimmten Case
				transactionCode = tmpSplit[2];
				transactionMessage = ZVTConfig.Fehlermeldung(tmpSplit[2]);
				try {

					// The break here leaves the switch, not the try, so the success check below is
					// skipped for 29 and 49; the result comes from BMP 27.
					if (tmpSplit[3].equals("29") || tmpSplit[3].equals("49")) {
						logger.info("Status: Spezieller Fall Ingenico/epay");
						ZVTHelper.processSendACK(dOut);
						isLoop = false;
						transactionStatus = ZVTHelper.isCompletionSuccessful(tmpSplit);
						break;
					}
				} catch (Exception e) {
				}
				if (tmpSplit[2].equals("00")) {
					logger.info("Zahlungsstatus: erfolgreich");
					ZVTHelper.processSendACK(dOut);
					isLoop = false;
					transactionStatus = true;
				} else {
					// BMP 27 decides the result: 00 or no BMP 27 means success, anything else
					// means failure.
					ZVTHelper.processSendACK(dOut);
					isLoop = false;
					transactionStatus = ZVTHelper.isCompletionSuccessful(tmpSplit);
				}
				break;
			// Fehlermeldung des Terminals
			case "061e":
				// The code is only taken when the third token is 01, but the log lines below read
				// tmpSplit[3] in every case and throw if it is missing.
				if (tmpSplit[2].equals("01")) {
					transactionCode = tmpSplit[3];
					transactionMessage = ZVTConfig.Fehlermeldung(tmpSplit[3].toUpperCase());
				}

				isLoop = false;
				logger.error("Fehlercode: " + tmpSplit[3]);
				logger.error("Fehlermeldung: " + ZVTConfig.Fehlermeldung(tmpSplit[3].toUpperCase()));
				ZVTHelper.processSendACK(dOut);

				break;

			// Bondaten
			case "06d1":

				// A newline is appended to the receipt that is current before this block, so
				// blocks stay separated.
				if (!switchReceipt) {
					stbPaymentMerchant.append("\n");
				} else {
					stbPaymentCustomer.append("\n");
				}
				ZVTHelper.processSendACK(dOut);

				StringBuilder receiptSB = new StringBuilder();
				try {
					for (int i = 4; i < tmpSplit.length; i++) {
						receiptSB.append(tmpSplit[i]);
					}
					// After a block marked 81, this block and all later ones go to the customer
					// receipt.
					if (tmpSplit[3].equals("81")) {
						switchReceipt = true;
					}
				} catch (Exception e) {
					logger.error("Exception im Bondruck: \n" + e.toString());
				}

				if (!switchReceipt) {
					stbPaymentMerchant.append(ZVTHelper.hexToAscii(receiptSB.toString()));

				} else {
					stbPaymentCustomer.append(ZVTHelper.hexToAscii(receiptSB.toString()));

				}
				break;
			case "06d3":
				// The space marks where each 06 D3 reply starts.
				blckDruck.append(" ");
				for (int i = 0; i < tmpSplit.length; i++) {
					// Each 06 D3 reply is collected raw and parsed after the loop, once the socket
					// is closed.
					blckDruck.append(tmpSplit[i]);
				}
				ZVTHelper.processSendACK(dOut);
				break;

			// Error-Case
			default:
				if (tmpSplit[0].equals("84")) {
					ZVTHelper.processErrorHandling(dOut, null, tmpSplit[0] + tmpSplit[1]);
					isLoop = false;
				} else {
					for (int i = 0; i < tmpSplit.length; i++) {
						blckDruck.append(tmpSplit[i]);
					}
				}
				break;
			}
		}

		try {
			ZVTHelper.shutdownSocket(socket);
		} catch (Exception e) {
			e.printStackTrace();
			logger.error("Fehler beim Shutdown des Socket!\n" + e.getMessage());
		}

		if (blckDruck.length() > 0) {
			// Splitting on " 06d3" leaves an empty first element, which is removed below; the
			// marker is added back before parsing.
			String blockprintingParts[] = blckDruck.toString().split(" 06d3");
			List<String> blockprintingEntrys = new ArrayList<String>();
			for (String receiptEntry : blockprintingParts) {
				blockprintingEntrys.add(receiptEntry);
			}
			blockprintingEntrys.remove(0);
			for (String str : blockprintingEntrys) {
				// The block is parsed again for each use. Type 3 goes to the merchant receipt like
				// type 1, and other types are dropped.
				switch (ZVTHelper.process06d3Blockprinting("06d3" + str).getReceiptType()) {
				case 1:
					stbPaymentMerchant.append(ZVTHelper.process06d3Blockprinting("06d3" + str).receiptValue);
					break;
				case 2:
					stbPaymentCustomer.append(ZVTHelper.process06d3Blockprinting("06d3" + str).receiptValue);
					break;
				case 3:
					stbPaymentMerchant.append(ZVTHelper.process06d3Blockprinting("06d3" + str).receiptValue);
					break;
				}
			}
		}

		String customerReceipt = stbPaymentCustomer.toString();
		String merchantReceipt = stbPaymentMerchant.toString();
		String tempReceipt = "";

		// Belege tauschen, falls der Händlerbeleg eine Kundenbeleg-Kennung enthält
		for (int i = 0; i < ZVTConstants.kundenbeleg.length; i++) {
			if (stbPaymentMerchant.toString().contains(ZVTConstants.kundenbeleg[i])) {
				tempReceipt = customerReceipt;
				customerReceipt = merchantReceipt;
				merchantReceipt = tempReceipt;
				break;
			}
		}

		logger.debug(customerReceipt);
		logger.debug(merchantReceipt);

		return new ZVTObject(transactionStatus, transactionCode, customerReceipt, merchantReceipt, transactionMessage,
				paymentDetails);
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
