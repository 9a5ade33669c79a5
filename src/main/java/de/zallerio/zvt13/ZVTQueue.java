/*
 * Holds mutable status values behind plain getters and setters: a status flag, the current and
 * previous intermediate status text, a polling-interrupt flag and an action string. No method here
 * polls, waits or acts on these values, so any effect depends on callers reading them.
 */
package de.zallerio.zvt13;

public class ZVTQueue {
    // Setze globale Variable, um Status zu überprüfen
    boolean zvtSetStatus = false;
    /**
     * Both status texts start empty rather than null. Nothing here copies the current value into
     * the previous one, so callers must set each separately.
     */
    String zvtIntermediateStatus = "";
    String zvtLastIntermediateStatus = "";
    /**
     * Starts false. interrupt() sets it and resetInterruptStatus() clears it; callers must check
     * getInterruptStatus() themselves.
     */
    boolean zvtPollingInterrupt = false;

    String action = "";

    public ZVTQueue() {

    }

    public void setZvtStatus(boolean status) {
        this.zvtSetStatus = status;
    }

    public boolean isZvtStatus() {
        return this.zvtSetStatus;
    }

    public void setZvtIntermediateStatus(String status) {
        this.zvtIntermediateStatus = status;
    }

    public String getZvtIntermediateStatus() {
        return this.zvtIntermediateStatus;
    }

    public void setzvtLastIntermediateStatus(String status) {
        this.zvtLastIntermediateStatus = status;
    }

    public String getzvtLastIntermediateStatus() {
        return this.zvtLastIntermediateStatus;
    }

    public void interrupt() {
        this.zvtPollingInterrupt = true;
    }

    public void resetInterruptStatus() {
        this.zvtPollingInterrupt = false;
    }


    public boolean getInterruptStatus() {
        return this.zvtPollingInterrupt;
    }

    public String getAction() {
        return this.action;
    }

    public void setAction(String action) {
        this.action = action;
    }

}
