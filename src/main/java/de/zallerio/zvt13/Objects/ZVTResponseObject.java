/*
 * Flat holder for the fields of a terminal's response to a transaction, each kept as a String with
 * no parsing or validation, so amounts, dates and codes come back exactly as they were set. All
 * fields are public, start as null and have a plain getter and setter. A few accessor names differ
 * in case from their fields, which matters for any code that maps properties by name.
 */
package de.zallerio.zvt13.Objects;

public class ZVTResponseObject {

    public String returnCode;
    public String turnoverNr;
    /**
     * Kept as text, so any numeric conversion and its format are left to the caller.
     */
    public String betrag;
    public String bookingTime;
    public String bookingDate;
    public String pan;
    public String blockedArticel;
    public String moneyCardRecord;
    public String aIDPar;
    public String cardType;
    public String cardTypeID;
    /**
     * Its setter is setaID, not setAid, so bean introspection sees a read-only property aid and a
     * separate write-only property aID.
     */
    public String aid;
    public String vuNumber;
    public String additionalText;
    public String cardName;
    public String taNr;
    public String orgTrace;
    public String seqNr;
    public String zahlungsart;
    public String terminalID;
    public String cc;
    public String receiptNr;
    public String ablaufdatum;

    /**
     * Leaves every field null, so callers fill them through setters or by direct assignment.
     */
    public ZVTResponseObject() {

    }

    public String getReturnCode() {
        return returnCode;
    }

    public void setReturnCode(String returnCode) {
        this.returnCode = returnCode;
    }

    public String getTurnoverNr() {
        return turnoverNr;
    }

    public void setTurnoverNr(String turnoverNr) {
        this.turnoverNr = turnoverNr;
    }

    public String getBetrag() {
        return betrag;
    }

    public void setBetrag(String betrag) {
        this.betrag = betrag;
    }

    public String getBookingTime() {
        return bookingTime;
    }

    public void setBookingTime(String bookingTime) {
        this.bookingTime = bookingTime;
    }

    public String getBookingDate() {
        return bookingDate;
    }

    public void setBookingDate(String bookingDate) {
        this.bookingDate = bookingDate;
    }

    public String getPan() {
        return pan;
    }

    public void setPan(String pan) {
        this.pan = pan;
    }

    public String getBlockedArticel() {
        return blockedArticel;
    }

    public void setBlockedArticel(String blockedArticel) {
        this.blockedArticel = blockedArticel;
    }

    public String getMoneyCardRecord() {
        return moneyCardRecord;
    }

    public void setMoneyCardRecord(String moneyCardRecord) {
        this.moneyCardRecord = moneyCardRecord;
    }

    /**
     * The lowercase a after get and set survives introspection, so the getter and the setter both
     * map to the property aIDPar and form a pair.
     */
    public String getaIDPar() {
        return aIDPar;
    }

    public void setaIDPar(String aIDPar) {
        this.aIDPar = aIDPar;
    }

    public String getCardType() {
        return cardType;
    }

    public void setCardType(String cardType) {
        this.cardType = cardType;
    }

    public String getCardTypeID() {
        return cardTypeID;
    }

    public void setCardTypeID(String cardTypeID) {
        this.cardTypeID = cardTypeID;
    }

    public String getAid() {
        return aid;
    }

    /**
     * Writes the aid field even though its spelling differs from getAid, so name-based mappers
     * will not pair the two.
     */
    public void setaID(String aID) {
        this.aid = aID;
    }

    public String getVuNumber() {
        return vuNumber;
    }

    public void setVuNumber(String vuNumber) {
        this.vuNumber = vuNumber;
    }

    public String getAdditionalText() {
        return additionalText;
    }

    public void setAdditionalText(String additionalText) {
        this.additionalText = additionalText;
    }

    public String getCardName() {
        return cardName;
    }

    public void setCardName(String cardName) {
        this.cardName = cardName;
    }

    public String getTaNr() {
        return taNr;
    }

    public void setTaNr(String taNr) {
        this.taNr = taNr;
    }

    public String getOrgTrace() {
        return orgTrace;
    }

    public void setOrgTrace(String orgTrace) {
        this.orgTrace = orgTrace;
    }

    public String getSeqNr() {
        return seqNr;
    }

    public void setSeqNr(String seqNr) {
        this.seqNr = seqNr;
    }

    public String getZahlungsart() {
        return zahlungsart;
    }

    public void setZahlungsart(String zahlungsart) {
        this.zahlungsart = zahlungsart;
    }

    public String getTerminalID() {
        return terminalID;
    }

    public void setTerminalID(String terminalID) {
        this.terminalID = terminalID;
    }

    public String getCc() {
        return cc;
    }

    public void setCc(String cc) {
        this.cc = cc;
    }

    public String getReceiptNr() {
        return receiptNr;
    }

    public void setReceiptNr(String receiptNr) {
        this.receiptNr = receiptNr;
    }

    public String getAblaufdatum() {
        return ablaufdatum;
    }

    public void setAblaufdatum(String ablaufdatum) {
        this.ablaufdatum = ablaufdatum;
    }
}
