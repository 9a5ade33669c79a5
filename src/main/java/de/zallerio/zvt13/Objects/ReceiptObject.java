/*
 * Mutable holder that pairs an integer receipt type with its text, with no validation on either.
 */
package de.zallerio.zvt13.Objects;

public class ReceiptObject {

    /**
     * Public and defaulting to 0 until set, with no range enforced, so the setter is optional.
     */
    public int receiptType;
    public String receiptValue;

    public ReceiptObject() {

    }

    public int getReceiptType() {
        return receiptType;
    }

    public void setReceiptType(int receiptType) {
        this.receiptType = receiptType;
    }

    public String getReceiptValue() {
        return receiptValue;
    }

    public void setReceiptValue(String receiptValue) {
        this.receiptValue = receiptValue;
    }
}
