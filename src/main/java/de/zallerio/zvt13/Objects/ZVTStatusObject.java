/*
 * Mutable holder for a terminal status result, made of a status flag, software text, a status code
 * and a message, all private and reached only through accessors. Nothing is validated or derived,
 * and the flag starts false and the strings null.
 */
package de.zallerio.zvt13.Objects;

public class ZVTStatusObject {

    private boolean _terminalStatus;
    private String _terminalsoftware;
    private String _statusCode;
    private String _statusMessage;

    public ZVTStatusObject() {

    }

    public boolean isTerminalStatus() {
        return _terminalStatus;
    }

    public void setTerminalStatus(boolean _terminalStatus) {
        this._terminalStatus = _terminalStatus;
    }

    public String getStatusCode() {
        return _statusCode;
    }

    public void setStatusCode(String _statusCode) {
        this._statusCode = _statusCode;
    }

    public String getStatusMessage() {
        return _statusMessage;
    }

    public void setStatusMessage(String _statusMessage) {
        this._statusMessage = _statusMessage;
    }

    /**
     * The accessor spells Terminalsoftware with a lowercase s, so the bean property is
     * terminalsoftware.
     */
    public String getTerminalsoftware() {
        return _terminalsoftware;
    }

    public void setTerminalsoftware(String _terminalsoftware) {
        this._terminalsoftware = _terminalsoftware;
    }

}
