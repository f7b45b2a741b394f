/*
 * Shows the user's bookings in a list that pages in steps of pageSize (20), with pull-to-refresh.
 * The first page comes from BookDB when the view is created. When the database returns null, or
 * after a refresh has set serverPages, pages are requested from the server as "getLB". The reply
 * arrives in onSocketResponse, is stored in BookDB and appended to the list. offset, loading and
 * books are shared by onScroll, showBooks and onRequestNetworkError to decide whether another page
 * may be asked for, and UpdateBookEvent posts on the bus change single rows in the adapter.
 */
package com.mivitra.mdispatch.client.feature.mybooking;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import butterknife.BindView;

import com.google.common.reflect.TypeToken;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.mivitra.mdispatch.R;
import com.mivitra.mdispatch.client.core.app.DispatchFragment;
import com.mivitra.mdispatch.client.core.database.BookDB;
import com.mivitra.mdispatch.client.core.event.RequestEvent;
import com.mivitra.mdispatch.client.core.event.UpdateBookEvent;
import com.mivitra.mdispatch.client.core.model.book.Book;
import com.mivitra.mdispatch.client.core.utils.ServiceUtils;
import com.squareup.otto.Subscribe;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Fragment listing the user's bookings, loading one page of pageSize from the local database and
 * asking the server when the database returns null, and for every page after a refresh.
 */
public class MyBookFragment extends DispatchFragment implements AbsListView.OnScrollListener
{
    public static final String BOOK = "book";
    @BindView (R.id.lvMyBooking)
    ListView mListViewBook;
    @BindView (R.id.swipe_refresh_list)
    SwipeRefreshLayout swipe_refresh_list;

    private MyBookAdapter adapter;
    /**
     * Page length, used both as the request size and to tell a full page from the last one.
     */
    final int pageSize = 20;
    /**
     * True from the moment onScroll asks for a page until showBooks appends it or a network error
     * clears it; it stops a second request for the same page.
     */
    private boolean loading;
    private final Object lock = new Object();
    private int offset = 0;
    /**
     * Every booking appended so far; onScroll compares its size with offset + pageSize to tell
     * whether the last page was full.
     */
    private List<Book> books = new ArrayList<>();
    /** Set by a refresh: the database also holds this phone's bookings, so pages come from the server. */
    private boolean serverPages;

    @Override
    public void onViewCreated(View view, Bundle savedInstance)
    {
        super.onViewCreated(view, savedInstance);
        setActionBarTitle(R.string.menu_my_book);
        setupListView();
        loadBooksFromDb();
        swipe_refresh_list.setOnRefreshListener(this::refresh);
    }

    /**
     * Clear the list and request the first page again from the server
     */
    private void refresh()
    {
        // Resets paging to the first page before asking the server, so the reply replaces the list
        // rather than adding to it; showBooks sees the empty books list and starts a new one.
        if(adapter != null) adapter.clear();
        offset = 0;
        serverPages = true;
        if(books != null)
            books.clear();
        swipe_refresh_list.setColorSchemeResources(R.color.red, R.color.green, R.color.yellow);
        requestBookList(pageSize, offset);
    }

    @Override
    public void onSocketResponse(@NonNull String event, @Nullable Object response)
    {
        // Only "getLB" replies are handled, matching the event name requestBookList sends; other
        // socket events are ignored here.
        switch (event)
        {
            case "getLB":
                handleBookListResponse(response);
                break;
        }
    }

    @Override
    public void onRequestNetworkError()
    {
        super.onRequestNetworkError();
        // Clearing loading, and taking back the offset a next page advanced, lets the next scroll
        // to the bottom try again after a failed request.
        if (loading) offset -= pageSize;
        loading = false;
        // Hides the activity's list progress bar, as showBooks does on success.
        getActivity().findViewById(R.id.pbMyBook).setVisibility(View.GONE);
    }

    private void setupListView()
    {
        adapter = new MyBookAdapter(getActivity());
        mListViewBook.setOnScrollListener(this);
        mListViewBook.setOnItemClickListener(this::handleItemClick);
        mListViewBook.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    private void handleItemClick(AdapterView<?> adapterView, View view, int position, long l)
    {
        openBookDetails(position);
    }

    private void openBookDetails(int position)
    {
        Book book = adapter.getItem(position);
        if(book != null)
        {
            Intent intent = new Intent(getActivity(), MyBookDetailsActivity.class);
            // Only the booking id is passed under BOOK; the details screen is started from the
            // activity, so the result for request code 102 goes to the activity, not to this
            // fragment.
            intent.putExtra(BOOK, book.getBookId());
            getActivity().startActivityForResult(intent, 102);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState)
    {

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
    {
        // Runs when the last row is visible. Example: after a full first page, books.size() is 20
        // and offset is 0, so offset becomes 20 and the next page is fetched. If that page brings
        // 7 rows, a size of 27 never equals 20 + 20, so paging stops. A short first page likewise
        // never loads more.
        if (firstVisibleItem + visibleItemCount == totalItemCount && !loading) {
            if (books.size() == offset + pageSize) {
                offset += pageSize;
                loading = true;
                if (serverPages) requestBookList(pageSize, offset);
                else loadBooksFromDb();
            }
        }
    }

    private void loadBooksFromDb()
    {
        // A null list means the database has nothing to give for this offset, so the server is
        // asked instead; a non-null empty list is shown as is and ends paging.
        List<Book> booksDB = BookDB.getInstance(getActivity()).getListBooking(offset, pageSize);
        if (booksDB != null)
        {
            updateView(booksDB);
        }
        else
        {
            requestBookList(pageSize, offset);
        }
    }

    public synchronized void updateView(List<Book> bookings)
    {
        // Holding both the instance monitor and lock keeps a page append from interleaving with a
        // single-booking update in updateView(Book).
        synchronized(lock)
        {
            showBooks(bookings);
        }
    }

    /**
     * Handle server response
     *
     * @param response The response received from server.
     */
    private void handleBookListResponse(Object response)
    {
        swipe_refresh_list.setRefreshing(false);
        Gson gson = new GsonBuilder()
                .registerTypeAdapter(Book.class, new Book.BookingTypeAdapter())
                .create();
        Type listType = new TypeToken<List<Book>>() {}.getType();

        // Deserializes the JSON array reply with Book's own type adapter; the page is saved to
        // BookDB before it is shown, so later database loads can return it.
        List<Book> lstBooking = gson.fromJson(response.toString(), listType);
        BookDB.getInstance(getActivity()).addListBooking(lstBooking);
        updateView(lstBooking);
    }

    @Subscribe
    public void onUpdateBook(UpdateBookEvent event)
    {
        Book book = event.getBook();
        // Posted by the notification code, for example with update status -1 when a booking is
        // removed.
        updateView(book);
    }

    public synchronized void updateView(Book book)
    {
        synchronized(lock)
        {
            adapter.updateBook(book);
            adapter.notifyDataSetChanged();
        }
    }

    private void showBooks(List<Book> bookings)
    {
        // An empty list means a first page or a just-refreshed list: the page is copied into a
        // fresh books list and the adapter is set again. Otherwise the page is appended to both
        // books and the adapter, so their sizes stay equal.
        if(books.isEmpty())
        {
            books = new ArrayList<>(bookings);
            adapter.addAll(books);
            mListViewBook.setAdapter(adapter);
        }
        else
        {
            books.addAll(bookings);
            adapter.addAll(bookings);
        }
        adapter.notifyDataSetChanged();
        // Clearing loading here lets the next scroll to the bottom request the following page.
        loading = false;
        getActivity().findViewById(R.id.pbMyBook).setVisibility(View.GONE);
    }

    /**
     * Send request get list book to server
     */
    private void requestBookList(int pageSize, int offset)
    {
        try
        {
            // A NullPointerException while building or sending the request is only logged, and no
            // request goes out.
            JSONObject obj = ServiceUtils.getJSONGetListBook(pageSize, offset);
            sendRequest(new RequestEvent(obj, "getLB", this));
        }
        catch (NullPointerException ex)
        {
            Log.e("getListBook", "NullPointerException : " + ex.getMessage());
        }
    }

    @Override
    protected @LayoutRes
    int getLayoutResource()
    {
        return R.layout.my_booking_fragment;
    }
}
