/*
 * Listener implementation whose constructor and callback both do nothing, so every status message
 * it receives is dropped.
 */
package de.zallerio.zvt13;

public class StatusListenerClass implements IntermediateStatusInformationListener {

    public StatusListenerClass(){

    }

    @Override
    public void intermediateStatusInformation(String message) {
    }
}
