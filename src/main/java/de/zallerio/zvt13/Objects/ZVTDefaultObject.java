/*
 * Abstract base holding the result fields shared by transaction results: a success flag, a code,
 * the merchant receipt text and an error message. It declares no abstract methods, so abstract
 * only prevents direct instantiation, and subclasses such as ZVTObject and ZVTEndOfDayObject add
 * their own fields. Fields are public, so the getters and setters only mirror direct field access.
 */
package de.zallerio.zvt13.Objects;

public abstract class ZVTDefaultObject {

    /**
     * Defaults to false, and the three strings to null, until a subclass or caller sets them.
     */
    public boolean transactionStatus;
    public String transactionCode;
    public String merchantReceipt;
    public String error;

    public ZVTDefaultObject() {

    }

    public boolean isTransactionStatus() {
        return transactionStatus;
    }

    public void setTransactionStatus(boolean transactionStatus) {
        this.transactionStatus = transactionStatus;
    }

    public String getTransactionCode() {
        return transactionCode;
    }

    public void setTransactionCode(String transactionCode) {
        this.transactionCode = transactionCode;
    }

    public String getMerchantReceipt() {
        return merchantReceipt;
    }

    public void setMerchantReceipt(String merchantReceipt) {
        this.merchantReceipt = merchantReceipt;
    }

    public String getError() {
        return error;
    }

    public void setError(String error) {
        this.error = error;
    }
}
