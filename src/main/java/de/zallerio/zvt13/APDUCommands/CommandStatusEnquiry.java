/*
 * Queries a payment terminal's status over TCP. It opens a socket that uses one timeout for both
 * connecting and reading, sends a status-enquiry APDU built from the password, and then reads
 * terminal messages one at a time. The loop ends on a 06 0f completion or on an 84-prefixed error.
 * A completion carries an LLLVAR software version followed by a status byte, and both are parsed
 * into the returned status object. The finally block closes the socket whether handle returns or
 * throws.
 */
package de.zallerio.zvt13.APDUCommands;

import de.zallerio.zvt13.Builder.BuildAPDU;
import de.zallerio.zvt13.Objects.ZVTStatusObject;
import de.zallerio.zvt13.ZVTConfig;
import de.zallerio.zvt13.helpers.ZVTHelper;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.UnknownHostException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CommandStatusEnquiry 
{
	private static final Logger logger = LoggerFactory.getLogger(CommandStatusEnquiry.class);
	
	private String _ipHost;
	private int    _port;
	
	// Objects
	private int _socketTimeout = 6000;
	private String _password;


	/**
	 * Konstruktor für CommandStatusEnquiry
	 * @param ipHost String der IP-Adresse
	 * @param port int für den Port
	 * @param timeout int(60000)
	 * @param password String('000000')
	 */
	public CommandStatusEnquiry(String ipHost, int port, int timeout, String password)
	{
		_ipHost = ipHost;
		_port = port;
		_socketTimeout = timeout;
		_password = password;
	}
	
	/**
	 * Diese Methode handelt die Abfrage des Terminalstatus. 
	 * 
	 * @return ZVTStatusObject
	 * @throws UnknownHostException
	 * @throws IOException 
	 */
	public ZVTStatusObject handle() throws UnknownHostException, IOException 
	{
		Socket socket = new Socket();
		socket.setSoTimeout(_socketTimeout);
		socket.connect(new InetSocketAddress(_ipHost, _port), _socketTimeout);
		// bis zum finally am Ende: der Socket wird auch bei einer Exception geschlossen
		try {
		boolean isLoop = true;
		String softwareversion = "";
		ZVTStatusObject zvtstatusobject = new ZVTStatusObject();
		DataOutputStream dOut = new DataOutputStream(socket.getOutputStream());
		ByteArrayOutputStream baos = new ByteArrayOutputStream();

		byte[] statusEnquiryAPDU = new BuildAPDU().buildStatusEnquiryAPDU(_password);
		dOut.write(statusEnquiryAPDU, 0, statusEnquiryAPDU.length);

		while (isLoop)
		{
			// Each pass reads exactly one complete message; end of stream throws an EOFException.
			baos.write(ZVTHelper.readMessage(socket.getInputStream()));

			byte[]  result = baos.toByteArray();
			baos.reset();

			String tmp = ZVTHelper.ByteArrayToString(result);
			String[] tmpSplit = tmp.split(" ");
			
			// The first two hex tokens form the message key, so a message needs at least two bytes
			// to reach this point.
			switch (tmpSplit[0] + tmpSplit[1])
			{
				// 80 00 messages are skipped without a reply, and the loop waits for the next
				// message.
				case "8000":
					break;

				// 04 0f messages are acknowledged but not parsed; only 06 0f ends the enquiry
				// successfully.
				case "040f":
					ZVTHelper.processSendACK(dOut);
					break;

				case "060f":
				    String echokommando = "";

					for (int i = 0; i < tmpSplit.length; i++)
					{
				        echokommando += tmpSplit[i];
				    }

				    // Softwareversion als LLLVAR, danach folgt der Terminalstatus
				    try
					{
				        // Drops 06, 0f and the length byte (six hex characters), leaving the three
				        // LLLVAR length bytes at the front.
				        echokommando = echokommando.substring(6);

				        String swVersion = "";
				        int lengthLLLVAR = 0;
				        String resultLLLVAR ="";

				        String lengthHundreds = echokommando.substring(0, 2);
				        lengthHundreds = lengthHundreds.replace("f", "");

				        String lengthTens = echokommando.substring(2, 4);
				        lengthTens = lengthTens.replace("f", "");

				        String lengthUnits = echokommando.substring(4, 6);
				        lengthUnits = lengthUnits.replace("f", "");

				        // Each length byte is F-padded, so "f0f1f2" strips to "012", giving 12
				        // bytes, which is 24 hex characters of version text.
				        lengthLLLVAR = Integer.parseInt(lengthHundreds+lengthTens+lengthUnits);
				        resultLLLVAR = echokommando.substring(6, 6 + lengthLLLVAR * 2);
				        swVersion = ZVTHelper.hexToAscii(resultLLLVAR);

				        softwareversion = swVersion;

				        // Whatever follows the version is the terminal status; a single status
				        // byte leaves exactly two characters.
				        echokommando = echokommando.substring(6 + (lengthLLLVAR * 2));
				    }
					catch (IndexOutOfBoundsException e)
					{
						// If the message is shorter than its length fields claim, the version
						// stays empty and echokommando keeps its last trimmed value.
						logger.error(e.toString());
					}
				    
				    zvtstatusobject.setTerminalsoftware(softwareversion);
				    
					String termStatus = "";
				    // Status fields are set only when exactly one byte remains; otherwise the
				    // object keeps its defaults and the logged status text is empty.
				    if(echokommando.length() == 2)
				    {
				    	if (echokommando.equalsIgnoreCase("00"))
				    	{
				    		zvtstatusobject.setTerminalStatus(true);
				    		zvtstatusobject.setStatusCode("00");
				    		zvtstatusobject.setStatusMessage(ZVTConfig.Fehlermeldung(echokommando.toUpperCase()));
				    		termStatus = "Terminal betriebsbereit";
				    	}
				    	else
				    	{
				    		zvtstatusobject.setTerminalStatus(false);
				    		zvtstatusobject.setStatusCode(echokommando);
				    		zvtstatusobject.setStatusMessage(ZVTConfig.Fehlermeldung(echokommando.toUpperCase()));
				    		termStatus = "Terminal nicht betriebsbereit";
				    	}
				    }
				    
				    logger.info("Softwareversion: " + softwareversion);
					logger.info("Terminalstatus: " + termStatus);
					logger.info("Statuscode: " + echokommando);
					logger.info("Statusmeldung: " + ZVTConfig.Fehlermeldung(echokommando.toUpperCase()));
					isLoop = false;
					ZVTHelper.processSendACK(dOut);
					break;

				default:
					// Any other unrecognised message is ignored; only an 84-prefixed error ends
					// the loop without a completion.
					if (tmpSplit[0].equals("84"))
					{
						ZVTHelper.processErrorHandling(dOut, null, tmpSplit[0] + tmpSplit[1]);
						isLoop = false;
					}
					break;
			}
		}
		
		// After an 84 error the object comes back without any software or status values set by
		// this method.
		return zvtstatusobject;
		} finally {
			ZVTHelper.shutdownSocket(socket);
		}
	}
}
