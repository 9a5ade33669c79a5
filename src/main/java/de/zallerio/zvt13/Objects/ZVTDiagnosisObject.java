/*
 * Standalone mutable result of a diagnosis, holding a status flag, a message and merchant receipt
 * text that are reached only through getters and setters. It does not extend ZVTDefaultObject.
 */
package de.zallerio.zvt13.Objects;

public class ZVTDiagnosisObject {
	
	/**
	 * Explicitly false, the same as Java's default, while message and receipt stay null until set.
	 */
	private boolean diagnosisStatus = false;
	private String message;
	private String merchantReceipt;
	
	public ZVTDiagnosisObject(){
		
	}
	
	public boolean isDiagnosisStatus() {
		return diagnosisStatus;
	}

	public void setDiagnosisStatus(boolean diagnosisStatus) {
		this.diagnosisStatus = diagnosisStatus;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getMerchantReceipt() {
		return merchantReceipt;
	}

	public void setMerchantReceipt(String merchantReceipt) {
		this.merchantReceipt = merchantReceipt;
	}
}
