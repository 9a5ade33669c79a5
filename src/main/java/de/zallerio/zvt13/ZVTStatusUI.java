package de.zallerio.zvt13;

/**
 * Empty stubs so status output can be wired in; every call has no effect.
 */
public class ZVTStatusUI {


    /**
     * clearText is ignored until a body is added.
     */
    public void setStatusText(String status, boolean clearText) {
        // TODO: implement your own methods
    }

    public void setUpZVTProgress() {
        // TODO: implement your own methods
    }

    public void setFullZVTProgress() {
        // TODO: implement your own methods
    }

    public void setTitle(String title) {
        // TODO: implement your own methods
    }

}
