/*
 * Carries one booking as an event object; the booking may be null.
 */
package com.mivitra.mdispatch.client.core.event;

import com.mivitra.mdispatch.client.core.model.book.Book;

public class UpdateBookEvent {
    private Book book;

    public UpdateBookEvent(Book book) {
        this.book = book;
    }

    public Book getBook() {
        return book;
    }
}
