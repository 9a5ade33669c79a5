/*
 * Extends the shared result fields with end-of-day data: a total amount in both text and numeric
 * form, a return code, booking time and date, and a trace value. The two total fields are
 * independent, so setting one never updates the other and callers must keep them consistent.
 */
package de.zallerio.zvt13.Objects;

public class ZVTEndOfDayObject extends ZVTDefaultObject {

    /**
     * Both totals start at negative zero rather than null or zero. For doubles, -0.0 == 0.0 is
     * true, so only Double.compare(-0.0, 0.0), which returns a negative value, or the string form
     * tells this start value apart from a real zero total.
     */
    public String totalEoDAmountString="-0.0";
    public double totalEoDAmountDouble=-0.0;
    public String returnCode;
    public String bookingTime;
    public String bookingDate;
    public String trace;

    public ZVTEndOfDayObject() {

    }

    public String getReturnCode() {
        return returnCode;
    }

    public void setReturnCode(String returnCode) {
        this.returnCode = returnCode;
    }

    public String getTotalEoDAmountString() {
        return totalEoDAmountString;
    }

    public void setTotalEoDAmountString(String totalEoD) {
        this.totalEoDAmountString = totalEoD;
    }

    public double getTotalEoDAmountDouble() {
        return totalEoDAmountDouble;
    }

    public void setTotalEoDAmountDouble(double totalEoD) {
        this.totalEoDAmountDouble = totalEoD;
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

    public String getTrace() {
        return trace;
    }

    public void setTrace(String trace) {
        this.trace = trace;
    }
}
