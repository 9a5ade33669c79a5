/*
 * Callback that receives a terminal's intermediate status text as a plain string.
 */
package de.zallerio.zvt13;

// Listener für Statusmeldungen
public interface IntermediateStatusInformationListener {
    public void intermediateStatusInformation(String message);
    }
