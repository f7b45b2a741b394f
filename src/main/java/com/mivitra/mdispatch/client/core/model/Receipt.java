/*
 * Holds a completed booking's receipt data: booking id, payer, completion time, transaction
 * status, currency, total and destination time zone. Currency, total and time zone have getters
 * only.
 */
package com.mivitra.mdispatch.client.core.model;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.TimeZone;

public class Receipt implements Serializable {

    private String timeZoneDestination;
    private String currencyISO;
    private String completedTime;
    private String bookId;
    private String paidBy;
    private String transactionStatus;
    /**
     * The total is a double here, whereas ReportModel keeps its total as a String.
     */
    private double total;

    public String getBookId() {
        return bookId;
    }

    public void setBookId(String bookId) {
        this.bookId = bookId;
    }

    public String getPaidBy() {
        return paidBy;
    }

    public void setPaidBy(String paidBy) {
        this.paidBy = paidBy;
    }

    public String getCompletedTime() {
        return completedTime;
    }

    public void setCompletedTime(String completedTime) {
        this.completedTime = completedTime;
    }

    public String getTransactionStatus() {
        return transactionStatus;
    }

    public void setTransactionStatus(String transactionStatus) {
        this.transactionStatus = transactionStatus;
    }

    /**
     * Falls back to the device's default time zone ID when the stored value is null or empty, so
     * this getter never returns null or an empty string. For example, an empty value returns
     * whatever TimeZone.getDefault() reports, such as "Europe/London".
     */
    public String getTimeZoneDestination() {
        if (TextUtils.isEmpty(timeZoneDestination)) {
            return TimeZone.getDefault().getID();
        }
        return timeZoneDestination;
    }

    public String getCurrencyISO() {
        return currencyISO;
    }

    public double getTotal() {
        return total;
    }
}
