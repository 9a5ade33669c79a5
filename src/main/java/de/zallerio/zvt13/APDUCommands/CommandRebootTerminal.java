/*
 * Sends a reset command to a terminal and reports whether the terminal accepted it. handle()
 * connects and sends a reset APDU built with two empty arguments. It then acknowledges 04ff status
 * messages until 060f (accepted) or an 84 reply (handled as an error, not accepted) ends the loop.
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

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CommandRebootTerminal {

	private static final Logger logger = LoggerFactory.getLogger(CommandRebootTerminal.class);
	private String _ipHost;
	private int _port;
	private int _socketTimeout;
	
	/**
	 * socketTimeout serves as both the connect timeout and the read timeout.
	 */
	public CommandRebootTerminal(String ipHost, int port, int socketTimeout, int hour, int minute) {
		_ipHost = ipHost;
		_port = port;
		_socketTimeout = socketTimeout;
	}
	
	/**
	 * Returns true once the terminal completes the reset with 060f; IOExceptions after
	 * connecting are printed instead of thrown.
	 */
	public boolean handle() throws UnknownHostException, IOException, ZVTException {
		Socket socket = new Socket();
		// Stays false unless a 060f completion arrives.
		boolean resetAccepted = false;

		socket.setSoTimeout(_socketTimeout);
		// A failed connect happens before the try, so it propagates to the caller.
		socket.connect(new InetSocketAddress(_ipHost, _port), _socketTimeout);
		
		try {
			boolean isLoop = true;
			DataOutputStream dOut = new DataOutputStream(socket.getOutputStream());
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			byte[] resetAPDU = new BuildAPDU().buildResetTerminalAPDU("","");
			dOut.write(resetAPDU, 0 , resetAPDU.length);
			while(isLoop) {			
			// readMessage returns exactly one terminal message; messages other than 8000, 060f,
			// 04ff and 84-prefixed replies are ignored without an acknowledgement.
			baos.write(ZVTHelper.readMessage(socket.getInputStream()));
			byte[] result = baos.toByteArray();
			baos.reset();
			String[] tmpSplit = ZVTHelper.ByteArrayToString(result).split(" ");
			
			switch (tmpSplit[0]+tmpSplit[1]) {
			case "8000":
				continue;
			case "060f":
				logger.info("Änderungen am Reset akzeptiert.");
				ZVTHelper.processSendACK(dOut);
				isLoop = false;
				resetAccepted = true;
				continue;
			case "04ff":
				ZVTHelper.processSendACK(dOut);
				continue;
				
			default:
				// An 84 reply is passed to error handling and ends the loop with resetAccepted
				// still false.
				if(tmpSplit[0].equals("84")) {
					ZVTHelper.processErrorHandling(dOut, null, tmpSplit[0]+tmpSplit[1]);
					isLoop = false;
					continue;
				}
				continue;
				
			}
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			ZVTHelper.shutdownSocket(socket);
		}
		
		return resetAccepted;
	}
}
