/*
 * Transaction result that adds customer receipt text and an optional ZVTResponseObject of response
 * details to the inherited fields. The two constructors fill the fields in one step, and the
 * shorter one leaves zvtResponseObject null, so callers of getZVTResponseObject must handle null.
 * The overridden getters and setters read and write the same inherited fields as the base
 * versions, so their behavior is unchanged.
 */
package de.zallerio.zvt13.Objects;

public class ZVTObject extends ZVTDefaultObject {

    public String customerReceipt;
    public ZVTResponseObject zvtResponseObject;

    /**
     * Assigns all six fields directly. The response object is stored by reference, so later
     * changes to it show through this result.
     */
    public ZVTObject(boolean transactionStatus, String transactionCode,
                     String customerReceipt, String merchantReceipt, String error,
                     ZVTResponseObject zvtResponseObject) {

        this.transactionStatus = transactionStatus;
        this.transactionCode = transactionCode;
        this.customerReceipt = customerReceipt;
        this.merchantReceipt = merchantReceipt;
        this.error = error;
        this.zvtResponseObject = zvtResponseObject;
    }

    /**
     * Same as the other constructor minus the response object, which stays null until
     * setZVTResponseObject is called.
     */
    public ZVTObject(boolean transactionStatus, String transactionCode,
                     String customerReceipt, String merchantReceipt, String error) {

        this.transactionStatus = transactionStatus;
        this.transactionCode = transactionCode;
        this.customerReceipt = customerReceipt;
        this.merchantReceipt = merchantReceipt;
        this.error = error;
    }

    @Override
    public boolean isTransactionStatus() {
        return transactionStatus;
    }

    @Override
    public void setTransactionStatus(boolean transactionStatus) {
        this.transactionStatus = transactionStatus;
    }

    @Override
    public String getTransactionCode() {
        return transactionCode;
    }

    @Override
    public void setTransactionCode(String transactionCode) {
        this.transactionCode = transactionCode;
    }

    public String getCustomerReceipt() {
        return customerReceipt;
    }

    public void setCustomerReceipt(String customerReceipt) {
        this.customerReceipt = customerReceipt;
    }

    @Override
    public String getMerchantReceipt() {
        return merchantReceipt;
    }

    @Override
    public void setMerchantReceipt(String merchantReceipt) {
        this.merchantReceipt = merchantReceipt;
    }

    /**
     * The accessor uses uppercase ZVT while the field is zvtResponseObject. Bean introspection
     * keeps a name whose first two letters are capitals, so it sees the property as
     * ZVTResponseObject, not zvtResponseObject.
     */
    public ZVTResponseObject getZVTResponseObject() {
        return zvtResponseObject;
    }

    public void setZVTResponseObject(ZVTResponseObject zvtResponseObject) {
        this.zvtResponseObject = zvtResponseObject;
    }

    @Override
    public String getError() {
        return error;
    }

    @Override
    public void setError(String error) {
        this.error = error;
    }

}
