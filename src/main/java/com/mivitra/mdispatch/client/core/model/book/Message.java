/*
 * Represents one chat line of a booking. QUpService builds incoming lines with status 1 and
 * updates sent ones when the server acknowledges them.
 */
package com.mivitra.mdispatch.client.core.model.book;

import java.io.Serializable;

/**
 * A chat line of a booking. Status: 1 sent, 2 waiting for the server's acknowledgement, other
 * failed. Two messages are equal when their ids are.
 */
public class Message implements Serializable {
    private String id;
    /**
     * True for lines this device sent; incoming chatMessage pushes are built with false.
     */
    private boolean isSender;
    private String message;
    private String time;
    private int status;
    /**
     * Not a constructor argument; the chatMessage handler sets it right after building the
     * message.
     */
    private String bookId;

    public Message(String id, boolean isSender, String message, String time, int status) {
        this.id = id;
        this.isSender = isSender;
        this.message = message;
        this.time = time;
        this.status = status;
    }

    public String getId() {
        return id;
    }

    public boolean isSender() {
        return isSender;
    }

    public String getMessage() {
        return message;
    }

    public String getTime() {
        return time;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getBookId() {
        return bookId;
    }

    public void setBookId(String bookId) {
        this.bookId = bookId;
    }

    @Override
    public boolean equals(Object obj) {
        // A message with a null id equals nothing, not even itself, and hashes to 0.
        return obj instanceof Message && id != null && id.equals(((Message) obj).id);
    }

    @Override
    public int hashCode() {
        return id != null ? id.hashCode() : 0;
    }
}
