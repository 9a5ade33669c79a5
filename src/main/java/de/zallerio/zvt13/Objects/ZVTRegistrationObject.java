package de.zallerio.zvt13.Objects;

/**
 * Ergebnis der Registrierung: Status, Terminal-ID und Meldung. registrationStatus startet false,
 * terminalID und message bleiben null, bis ihre Setter laufen.
 */
public class ZVTRegistrationObject {

	/**
	 * Stays false until setRegistrationStatus(true) runs, so a registration that ended early reads
	 * as not registered.
	 */
	private boolean registrationStatus = false;
	private String terminalID;
	private String message;

	public ZVTRegistrationObject(){

	}

	public boolean isRegistrationStatus() {
		return registrationStatus;
	}

	public void setRegistrationStatus(boolean registrationStatus) {
		this.registrationStatus = registrationStatus;
	}

	public String getTerminalID() {
		return terminalID;
	}

	public void setTerminalID(String terminalID) {
		this.terminalID = terminalID;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}
}
