/*
 * Keeps bookings and their chat messages in one app-wide SQLite database, and each row stores one
 * object as Gson JSON plus the keys used to find it. Callers get the single instance from
 * getInstance, and every read and write runs inside a method synchronized on it. Field edits read
 * the stored JSON, change one field and write it back through updateBook. Messages are tied to a
 * booking only by their bookId column, which is why deleteBooking clears both tables.
 */
package com.mivitra.mdispatch.client.core.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.google.gson.Gson;
import com.mivitra.mapprovider.model.BookingLocation;
import com.mivitra.mdispatch.client.core.model.book.Book;
import com.mivitra.mdispatch.client.core.model.book.Message;

import java.util.ArrayList;
import java.util.List;

/**
 * Bookings and their chat messages, each row holding the object as JSON, in the order added.
 */
public class BookDB extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "book.db";
    private static final int DATABASE_VERSION = 1;
    private static final String BOOK_TABLE = "book";
    private static final String MESSAGE_TABLE = "message";
    private static BookDB instance;
    private final Gson gson = new Gson();

    private BookDB(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    public static synchronized BookDB getInstance(Context context) {
        if (instance == null) {
            // The application context outlives any one screen, so the cached helper keeps no
            // activity alive.
            instance = new BookDB(context.getApplicationContext());
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // bookId is the primary key, so a booking whose id is already stored conflicts with the
        // existing row.
        db.execSQL("CREATE TABLE " + BOOK_TABLE + "(bookId TEXT PRIMARY KEY, data TEXT)");
        // Messages carry their booking's id in a plain column with no foreign key, so a message
        // row goes only when a delete names its bookId.
        db.execSQL("CREATE TABLE " + MESSAGE_TABLE + "(id TEXT PRIMARY KEY, bookId TEXT, data TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public synchronized void addBook(Book book) {
        ContentValues args = new ContentValues();
        args.put("bookId", book.getBookId());
        args.put("data", gson.toJson(book));
        // REPLACE deletes the old row and inserts a new one. Re-adding a stored booking therefore
        // gives it a new rowid and moves it to the end of getListBooking's order, whereas
        // updateBook keeps its place.
        getWritableDatabase().insertWithOnConflict(BOOK_TABLE, null, args, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public synchronized void addListBooking(List<Book> books) {
        // Books are inserted one by one in list order, so newly added ones get rising rowids and
        // page out in the same order.
        for (Book book : books) {
            addBook(book);
        }
    }

    /**
     * @return the booking, or null when it is not stored
     */
    public synchronized Book getBooking(String bookId) {
        Cursor cursor = getReadableDatabase().rawQuery("SELECT data FROM " + BOOK_TABLE + " WHERE bookId=?", new String[]{bookId});
        // Only the first row is read; bookId is the key, so there is at most one.
        Book book = cursor.moveToFirst() ? gson.fromJson(cursor.getString(0), Book.class) : null;
        cursor.close();
        return book;
    }

    /**
     * @return a page of the stored bookings, or null when that page holds none
     */
    public synchronized List<Book> getListBooking(int offset, int limit) {
        // LIMIT and OFFSET are bound as text and SQLite converts them. For example, offset 20 with
        // limit 10 returns the 21st to 30th bookings in rowid order.
        Cursor cursor = getReadableDatabase().rawQuery("SELECT data FROM " + BOOK_TABLE + " ORDER BY rowid LIMIT ? OFFSET ?",
                new String[]{String.valueOf(limit), String.valueOf(offset)});
        List<Book> books = new ArrayList<>();
        while (cursor.moveToNext()) {
            books.add(gson.fromJson(cursor.getString(0), Book.class));
        }
        cursor.close();
        return books.isEmpty() ? null : books;
    }

    /**
     * Writes the booking over the stored one; a booking not stored stays out.
     */
    public synchronized void updateBook(Book book) {
        ContentValues args = new ContentValues();
        args.put("data", gson.toJson(book));
        // update changes only rows that match, so the rowid, and with it the booking's place in
        // the list, stays the same.
        getWritableDatabase().update(BOOK_TABLE, args, "bookId=?", new String[]{book.getBookId()});
    }

    /**
     * Not synchronized itself, but it delegates to updateBook, which takes the lock.
     */
    public void updateBookRequest(Book book) {
        updateBook(book);
    }

    public synchronized void updateStatus(String bookId, int status) {
        // The read and the write both run under this method's lock, which Java lets updateBook
        // take again. No other synchronized call can change the booking between them.
        Book book = getBooking(bookId);
        if (book != null) {
            book.setStatus(status);
            updateBook(book);
        }
    }

    public synchronized void updateNote(String bookId, String note) {
        Book book = getBooking(bookId);
        if (book != null) {
            book.setNote(note);
            updateBook(book);
        }
    }

    public synchronized void updateDestination(String bookId, BookingLocation destination) {
        Book book = getBooking(bookId);
        if (book != null) {
            book.setDestination(destination);
            updateBook(book);
        }
    }

    /**
     * Removes the booking and its messages.
     */
    public synchronized void deleteBooking(String bookId) {
        getWritableDatabase().delete(BOOK_TABLE, "bookId=?", new String[]{bookId});
        getWritableDatabase().delete(MESSAGE_TABLE, "bookId=?", new String[]{bookId});
    }

    /**
     * Stores a chat message of the booking, sent or received.
     */
    public synchronized void addMessageSend(Message message, String bookId) {
        ContentValues args = new ContentValues();
        args.put("id", message.getId());
        args.put("bookId", bookId);
        args.put("data", gson.toJson(message));
        // A message whose id is already stored is replaced and gets a new rowid, which moves it to
        // the end of getMessages' order.
        getWritableDatabase().insertWithOnConflict(MESSAGE_TABLE, null, args, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * Sets the status of a stored message and returns it, or null when it is not stored.
     */
    public synchronized Message updateMessageStatus(String id, int status) {
        Cursor cursor = getReadableDatabase().rawQuery("SELECT data, bookId FROM " + MESSAGE_TABLE + " WHERE id=?", new String[]{id});
        Message message = null;
        if (cursor.moveToFirst()) {
            message = gson.fromJson(cursor.getString(0), Message.class);
            message.setStatus(status);
            // bookId is copied from its column onto the object, so both the returned message and
            // its rewritten JSON name the booking.
            message.setBookId(cursor.getString(1));
            ContentValues args = new ContentValues();
            args.put("data", gson.toJson(message));
            getWritableDatabase().update(MESSAGE_TABLE, args, "id=?", new String[]{id});
        }
        cursor.close();
        return message;
    }

    /**
     * @return the booking's messages in the order stored, or null when it has none
     */
    public synchronized ArrayList<Message> getMessages(String bookId) {
        Cursor cursor = getReadableDatabase().rawQuery("SELECT data FROM " + MESSAGE_TABLE + " WHERE bookId=? ORDER BY rowid", new String[]{bookId});
        ArrayList<Message> messages = new ArrayList<>();
        while (cursor.moveToNext()) {
            messages.add(gson.fromJson(cursor.getString(0), Message.class));
        }
        cursor.close();
        return messages.isEmpty() ? null : messages;
    }

    /**
     * Removes every booking and message, as on sign-out.
     */
    public synchronized void clear() {
        getWritableDatabase().delete(BOOK_TABLE, null, null);
        getWritableDatabase().delete(MESSAGE_TABLE, null, null);
    }
}
