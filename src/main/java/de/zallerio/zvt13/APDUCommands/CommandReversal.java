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
 * Sends one reversal command to the terminal over TCP and collects the replies until a final
 * status, an error or a negative acknowledgement ends the exchange.
 */
public class CommandReversal 
{
	private static final Logger logger = LoggerFactory.getLogger(CommandReversal.class);

	private String _ipHost;
	private int    _port;
	
	// Objects
	private String betrag;
	private byte paymentType;
	@SuppressWarnings("unused")
	private boolean _showZVTGui; //Dummyvariable, wird nicht ausgewertet
	private int _socketTimeout;
	private String _password;
	private int _receiptNo;
	private ZVTResponseObject paymentDetails;
	private byte[] _additionalData;
	private StringBuilder blckDruck = new StringBuilder();
	
	private List<IntermediateStatusInformationListener> _listeners = new ArrayList<IntermediateStatusInformationListener>();

	ZVTHelper zvthelper = new ZVTHelper();
	//GUI
	public ZVTStatusUI zvtstatusui; //Dummyvariable, wird nicht ausgewertet

	/**
	 * Konstruktor für CommandReversal
	 * @param ipHost      String der IP-Adresse
	 * @param port	      int für den Port
	 * @param showZVTGui  wird nicht ausgewertet
	 * @param betrag      String('000000654321')
	 * @param paymentType  byte('0x06')
	 * @param listeners
	 * @param timeout     int(60000)
	 * @param password    String('000000')
	 * @param receiptNo   int(0 - 9999)
	 * @param additionalData byte('0x20','0x5F'...)
	 */
	public CommandReversal(String ipHost, int port, boolean showZVTGui, String betrag, byte paymentType, List<IntermediateStatusInformationListener> listeners, int timeout, String password, int receiptNo, byte[] additionalData)
	{
		_ipHost = ipHost;
		_port = port;
		this.betrag = betrag;
		this.paymentType = paymentType;
		_showZVTGui = showZVTGui;
		_listeners = listeners;
		_socketTimeout = timeout;
		_password = password;
		_receiptNo = receiptNo;
		_additionalData = additionalData;
	}

	/**
	 * Diese Methode handelt den Rückabwicklungsvorgang.
	 * Er liefert Betragsinformationen, Belege etc. zurueck.
	 * 
	 * @return ZVTObject
	 * @throws IOException 
	 * @throws ZVTException 
	 */
	public ZVTObject handle() throws IOException, ZVTException
	{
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
		// The same timeout bounds both the connect and every later read; a silent terminal ends
		// the read loop with a SocketTimeoutException.
		socket.connect(new InetSocketAddress(_ipHost, _port), _socketTimeout);
		// bis zum finally am Ende: der Socket wird auch bei einer Exception geschlossen
		try {

		// Belegnummer muss zwischen 0 und 9999 liegen
		if ((_receiptNo < 0) || (_receiptNo > 9999))
		{
			socket.close();
			logger.error("Exception: Belegnummer zu klein oder zu groß!");
			throw new ZVTException("Belegnummer zu klein oder zu groß!");
		}
		else
		{
			DataOutputStream dOut = new DataOutputStream(socket.getOutputStream());
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
		
				byte[] APDUReversal = new BuildAPDU().buildReversalAPDU(ZVTHelper.getBCDAmount(betrag), paymentType, _password, _receiptNo, _additionalData);
				dOut.write(APDUReversal, 0, APDUReversal.length);
			
				while (isLoop)
				{
					// readMessage returns exactly one terminal message; at end of stream it throws
					// an EOFException.
					baos.write(ZVTHelper.readMessage(socket.getInputStream()));
	
					final byte[]  result = baos.toByteArray();
					baos.reset();
	
					final String tmp = ZVTHelper.ByteArrayToString(result);
					final String[] tmpSplit = tmp.split(" ");
					
				// The first two hex bytes form the message key, e.g. "06 0f ..." gives "060f".
				switch (tmpSplit[0] + tmpSplit[1])
				{
					case "04ff":
			            final String intStatusInfo = ZVTHelper.process04ffIntStatusInformation(tmpSplit);
			            sendIntermediateStatus(intStatusInfo);
						ZVTHelper.processSendACK(dOut);
						break;
					
					// All hex tokens are joined without separators before being handed to the
					// journal parser.
					case "040f":
						String merchantJournalStr = "";
						
						for (int i = 0; i < tmpSplit.length; i++)
						{
							merchantJournalStr += tmpSplit[i];
						}
						
						paymentDetails = ZVTHelper.createMerchantJournal(merchantJournalStr);
						ZVTHelper.processSendACK(dOut);
						break;
		
					// Zahlungsinformationen
					case "060f":
						transactionCode = tmpSplit[2];
						transactionMessage = ZVTConfig.Fehlermeldung(tmpSplit[2]);
						
						// Sonderfall: Statusmeldung wird nur bestätigt, Schleife läuft weiter
						try
						{	
							// Status 29 or 49 in the fourth token is only acknowledged and the
							// loop keeps waiting; a short message throws here, which is swallowed
							// so the normal status check follows.
							if(tmpSplit[3].equals("29")||tmpSplit[3].equals("49"))
							{
								logger.debug("Spezialfall Ingenico und epay");
								ZVTHelper.processSendACK(dOut);
								break;
							}
						}
						catch (Exception e)
						{
						}
						
						if (tmpSplit[2].equals("00"))
						{
							logger.info("Zahlungsstatus: erfolgreich");
							ZVTHelper.processSendACK(dOut);
							isLoop = false;
							transactionStatus = true;
						}
						else
						{
							// With data behind the completion, BMP 27 decides success; without
							// BMP 27 the completion is a success.
							ZVTHelper.processSendACK(dOut);
							isLoop = false;
							transactionStatus = ZVTHelper.isCompletionSuccessful(tmpSplit);
						}
						break;
	
					// Fehlermeldung
					case "061e":
						ZVTHelper.processSendACK(dOut);
						transactionCode = tmpSplit[3];
						transactionMessage = ZVTConfig.Fehlermeldung(tmpSplit[3].toUpperCase());
						isLoop = false;
						logger.error("Fehlermeldung: " + ZVTConfig.Fehlermeldung(tmpSplit[3].toUpperCase()));
						break;
					
					case "06d1":
						// Each print line starts on a new line in whichever receipt is currently
						// being filled.
						if(!switchReceipt)
							stbPaymentMerchant.append("\n");
						else
							stbPaymentCustomer.append("\n");
							
							ZVTHelper.processSendACK(dOut);
							
							String receipt = "";
							
							try
							{
								for(int i = 4; i< tmpSplit.length ; i++)
								{
									receipt += tmpSplit[i];
								}
								// Once attribute "81" is seen, this line and all later lines go to
								// the customer receipt; the switch never goes back.
								if (tmpSplit[3].equals("81")) switchReceipt = true;
							}
							catch(Exception e)
							{
								logger.error("Exception im Bondruck: \n" + e.toString());
							}
							
							if(!switchReceipt)
							{
								stbPaymentMerchant.append(ZVTHelper.hexToAscii(receipt));
							}
							else
							{
								stbPaymentCustomer.append(ZVTHelper.hexToAscii(receipt));
							}
						break;
						
					// Block-print messages are only collected here and split up after the loop, so
					// their order of arrival is kept.
					case "06d3":
						// the space marks where each block-print message starts
						blckDruck.append(" ");
						for(int i=0; i < tmpSplit.length; i++)
		            	{
		            		blckDruck.append(tmpSplit[i]);
		            	}
						
						ZVTHelper.processSendACK(dOut);
		            	break;	
						
					default:
						// A reply starting with 84 ends the exchange; any other unknown message is
						// appended to the block-print buffer as it is.
						if(tmpSplit[0].equals("84"))
						{
							ZVTHelper.processErrorHandling(dOut,null,tmpSplit[0] + tmpSplit[1]);
							isLoop = false;
							break;
						}
						else
						{
						for(int i=0; i < tmpSplit.length; i++)
						{
							blckDruck.append(tmpSplit[i]);
						}
						break;							
						}
				}
				}// END WHILE loop

			try
			{
				ZVTHelper.shutdownSocket(socket);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			
			// Blockdruck-Belege auf Kunden- und Händlerbeleg verteilen
			if (blckDruck.length() > 0)
			{
				// The buffer is split on " 06d3", where each block-print message starts; the first
				// piece is whatever came before the first block-print message and is dropped.
				String[] blockprintingParts = blckDruck.toString().split(" 06d3");
				
				List<String> blockprintingEntrys = new ArrayList<String>();
				
				for (final String receiptEntry : blockprintingParts)
				{
					blockprintingEntrys.add(receiptEntry);
				}
				
				blockprintingEntrys.remove(0);
				
				for (final String blockprintingEntry : blockprintingEntrys)
				{
					// The key is put back because the parser expects a whole message; types 1 and
					// 3 go to the merchant receipt, type 2 to the customer receipt.
					switch (ZVTHelper.process06d3Blockprinting("06d3" + blockprintingEntry).getReceiptType())
					{
						case 1:
							stbPaymentMerchant.append(ZVTHelper.process06d3Blockprinting("06d3" + blockprintingEntry).receiptValue);
							break;
						case 2:
							stbPaymentCustomer.append(ZVTHelper.process06d3Blockprinting("06d3" + blockprintingEntry).receiptValue);
							break;
						case 3:
							stbPaymentMerchant.append(ZVTHelper.process06d3Blockprinting("06d3" + blockprintingEntry).receiptValue);
							break;
						default:
							break;
					}
				}
			}
			
			String customerText = stbPaymentCustomer.toString();
			String merchantText = stbPaymentMerchant.toString();
			String swap = "";		
			// Belege tauschen, wenn der Händlerbeleg als Kundenbeleg gekennzeichnet ist
			for (int i=0; i < ZVTConstants.kundenbeleg.length; i++)
			{
				// If the merchant text contains any customer-receipt marker, the two texts swap
				// places before being returned.
				if (stbPaymentMerchant.toString().contains(ZVTConstants.kundenbeleg[i]))
				{
					swap = customerText;
					customerText = merchantText;
					merchantText = swap;
					break;
				}
			}
			
			logger.debug(customerText);
			logger.debug(merchantText);
			return new ZVTObject(transactionStatus, transactionCode, customerText, merchantText, transactionMessage, paymentDetails);
		}
		} finally {
			ZVTHelper.shutdownSocket(socket);
		}
	}
	
	/**
	 * Diese Methode schickt die Meldungen vom Terminal an die Einbindenden Programme weiter.
	 *  
	 * @param text String der Informationsmeldung beinhaltet.
	 */
	public void sendIntermediateStatus(final String text)
	{
		// Listeners are called one after another on the calling thread, so a slow listener delays
		// the acknowledgement of the terminal.
		for (final IntermediateStatusInformationListener zvtListener : _listeners)
		{
			zvtListener.intermediateStatusInformation(text);
		}
	}
}
