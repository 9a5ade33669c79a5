package de.zallerio.zvt13.APDUCommands;

import de.zallerio.zvt13.Exceptions.ZVTException;
import de.zallerio.zvt13.IntermediateStatusInformationListener;
import de.zallerio.zvt13.Objects.ZVTEndOfDayObject;
import de.zallerio.zvt13.ZVTStatusUI;
import de.zallerio.zvt13.enums.ControlFields;
import de.zallerio.zvt13.helpers.ZVTHelper;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.ArrayUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Asks the terminal for its turnover totals and hands the reply handling to the helper.
 */
public class CommandSendTurnoverTotals
{
	private static final Logger logger = LoggerFactory.getLogger(CommandSendTurnoverTotals.class);
	
	private String _ipHost;
	private int    _port;

	// Objects
	private int _socketTimeout = 6000;
	private String _password;
	@SuppressWarnings("unused")
	private boolean _showZVTGui; //Dummyvariable, wird nicht ausgewertet
	public ZVTStatusUI zvtstatusui; //Dummyvariable, wird nicht ausgewertet

	private List<IntermediateStatusInformationListener> _listeners = new ArrayList<IntermediateStatusInformationListener>();
	
	/**
	 * Konstruktor für den CommandSendTurnoverTotals 
	 * 
	 * @param ipHost      String der IP-Adresse
	 * @param port        int für den Port
	 * @param password    String('000000')
	 * @param timeout     int(60000)
	 * @param showZVTGui  wird nicht ausgewertet
	 * @param listeners
	 */
	public CommandSendTurnoverTotals(String ipHost, int port, String password, int timeout, boolean showZVTGui, List<IntermediateStatusInformationListener> listeners)
	{
		_listeners = listeners;
		
		_ipHost = ipHost;
		_port = port;
		_socketTimeout = timeout;
		_password = password;
		_showZVTGui = showZVTGui;
	}
	
	/**
	 * Handelt einen Kassenschnitt beim Terminal.
	 * Liefert Summeninformationen, Aufschlüsselung usw. zurück.
	 * @return ZVTEndOfDayObject
	 * @throws UnknownHostException
	 * @throws IOException 
	 * @throws ZVTException 
	 */
	public ZVTEndOfDayObject handle() throws UnknownHostException, IOException, ZVTException
	{
		Socket socket = new Socket();
		socket.setSoTimeout(_socketTimeout);
		socket.connect(new InetSocketAddress(_ipHost, _port), _socketTimeout);
		// bis zum finally am Ende: der Socket wird auch bei einer Exception geschlossen
		try {
		final ZVTHelper zvthelper = new ZVTHelper();
		ZVTEndOfDayObject eodObject;
		DataOutputStream dOut = new DataOutputStream(socket.getOutputStream());
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		
        // Splitting on "" yields one string per character, e.g. "000000" gives six entries.
        String[] passwordSplit = _password.split("");
        
        ArrayList<Byte> turnoverList = new ArrayList<Byte>();
        turnoverList.add(ControlFields.SEND_TURNOVER_TOTALS.CLASS);
        turnoverList.add(ControlFields.SEND_TURNOVER_TOTALS.INSTR);
        // Length byte, set below to the password bytes that follow.
        turnoverList.add((byte) 0x03);
        
        // Two characters are packed per byte as hex digits, so "123456" becomes 0x12 0x34 0x56; a
        // five-digit password is padded with 0 in the low nibble of its last byte.
        if(passwordSplit.length == 5)
        {
        	turnoverList.add((byte) Integer.parseInt(""+passwordSplit[0] + passwordSplit[1] , 16));
            turnoverList.add((byte) Integer.parseInt(""+passwordSplit[2] + passwordSplit[3] , 16));
            turnoverList.add((byte) Integer.parseInt(""+passwordSplit[4] + "0" , 16));
        }
        else if(passwordSplit.length == 6)
        {
        	turnoverList.add((byte) Integer.parseInt(""+passwordSplit[0] + passwordSplit[1] , 16));
            turnoverList.add((byte) Integer.parseInt(""+passwordSplit[2] + passwordSplit[3] , 16));
            turnoverList.add((byte) Integer.parseInt(""+passwordSplit[4] + passwordSplit[5] , 16));
        }
        else if(passwordSplit.length > 6)
        {
        	ZVTHelper.shutdownSocket(socket);
			logger.error("Exception: Passwort ist länger als 6 Zeichen");
        	throw new ZVTException("Passwort ist länger als 6 Zeichen.");
        }

        byte[] turnoverAPDU = ArrayUtils.toPrimitive(turnoverList.toArray(new Byte[0]));
        // Längenbyte nach den tatsächlich angefügten Passwort-Bytes
        turnoverAPDU[2] = (byte) (turnoverAPDU.length - 3);
 
		dOut.write(turnoverAPDU, 0, turnoverAPDU.length);
		
		// Rückgabe des EoDTO Objekts
		eodObject = zvthelper.processHandleResponseEoDTurnoverTotals(zvtstatusui, dOut, socket, baos, _listeners);

		// A failure while closing is only printed so the totals already read still reach the
		// caller.
		try
		{
			ZVTHelper.shutdownSocket(socket);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		return eodObject;
		} finally {
			ZVTHelper.shutdownSocket(socket);
		}
	}
	
	/**
	 * Schickt die vom Terminal gelieferten Informationsmeldungen an die registrierten Listener weiter.
	 * 
	 * @param text Text mit der Informationsmeldung
	 */
	public void sendIntermediateStatus(String text)
	{
		for (IntermediateStatusInformationListener zvtListener : _listeners)
		{
			zvtListener.intermediateStatusInformation(text);
		}
	}
}
