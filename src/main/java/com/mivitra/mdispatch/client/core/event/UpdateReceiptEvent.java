/*
 * Tells screens on the bus which booking left the list, with an optional message to show.
 */
package com.mivitra.mdispatch.client.core.event;

/**
 * A booking left the list; action 1 shows the message before leaving its screen.
 */
public class UpdateReceiptEvent {
    private String bookId;
    private String message;
    /**
     * Both constructors leave this at 0, so only an event given setAction(1) shows the message
     * first.
     */
    private int action;

    public UpdateReceiptEvent(String bookId) {
        this.bookId = bookId;
    }

    public UpdateReceiptEvent(String bookId, String message) {
        this.bookId = bookId;
        this.message = message;
    }

    public String getBookId() {
        return bookId;
    }

    public String getMessage() {
        return message;
    }

    public int getAction() {
        return action;
    }

    public void setAction(int action) {
        this.action = action;
    }
}
