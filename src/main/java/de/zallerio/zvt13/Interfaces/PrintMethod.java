/*
 * Declares two StringBuilder buffers, one for merchant and one for customer receipt text, that
 * every user of the interface shares.
 */
package de.zallerio.zvt13.Interfaces;

public interface PrintMethod {
	
	/**
	 * Interface fields are implicitly static and final, so the reference never changes, but its
	 * contents are one mutable buffer shared process-wide.
	 */
	public static StringBuilder receiptMerchant = new StringBuilder();
	public static StringBuilder receiptCustomer = new StringBuilder();

}
