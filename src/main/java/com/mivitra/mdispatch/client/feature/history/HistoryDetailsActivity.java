/*
 * Shows a date range's receipt history as a list. The list starts with the first page handed over
 * in the launching intent and grows by one page each time the user scrolls to the bottom. The
 * first page is parsed with Gson into a ReceiptAdapter. Later pages are requested over the socket
 * for the same range and fleet id, and onSocketResponse routes each reply to
 * handleReceiptResponse, which appends it. offset, pageSize and isLoading are shared by the scroll
 * listener, the refresh handler and the reply handler, so only one page request is pending at a
 * time.
 */
package com.mivitra.mdispatch.client.feature.history;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBar;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mivitra.mdispatch.R;
import com.mivitra.mdispatch.client.core.app.DispatchActivity;
import com.mivitra.mdispatch.client.core.database.UserInfoDB;
import com.mivitra.mdispatch.client.core.event.RequestEvent;
import com.mivitra.mdispatch.client.core.model.Receipt;
import com.mivitra.mdispatch.client.core.utils.DateUtils;
import com.mivitra.mdispatch.client.core.utils.Messages;
import com.mivitra.mdispatch.client.core.utils.ServiceUtils;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HistoryDetailsActivity extends DispatchActivity implements AbsListView.OnScrollListener {

    /**
     * Intent extra keys. MODEL carries the first page as JSON array text. START_DATE and END_DATE
     * carry the range exactly as shown in the history screen's date fields, and getListReceipt
     * converts that text before each request.
     */
    public static final String MODEL = "model";
    public static final String START_DATE = "startDate";
    public static final String END_DATE = "endDate";

    /**
     * Package-private so HistoryDetailsActivity$$InjectAdapter can assign it.
     */
    @Inject
    ActionBar actionBar;

    @BindView(R.id.swipe_refresh_list)
    SwipeRefreshLayout swipe_refresh_list;
    @BindView(R.id.lvReceipts)
    ListView lvReceipts;
    @BindView(R.id.tvNoResult)
    TextView tvNoResult;
    @BindView(R.id.pbReceiptLM)
    View pbReceiptLM;
    @BindView(R.id.llProgress)
    LinearLayout llProgress;
    @BindView(R.id.tvNoResultLM)
    TextView tvNoResultLM;

    /**
     * Created when the intent carries a non-empty first page, or else by the first reply that brings
     * rows; while it is null, refresh skips clearing it and onScroll never loads more.
     */
    private ReceiptAdapter adapter;
    /**
     * Set when onScroll asks for a page and cleared by the reply or a network error, so repeated
     * scroll callbacks at the bottom send no duplicate request.
     */
    private boolean isLoading;
    /**
     * Start of the page last requested; it advances by pageSize (0, 20, 40...) and steps back when
     * that page fails, and 20 matches the rows the history screen asks for at offset 0.
     */
    private int offset = 0;
    private int pageSize = 20;

    @Override
    protected int getLayoutResource() {
        return R.layout.history_details_activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        actionBar.setDisplayHomeAsUpEnabled(true);
        lvReceipts.setOnScrollListener(this);

        // Show the receipts passed in by the history screen
        showFirstPage();

        swipe_refresh_list.setOnRefreshListener(
                this::refresh
        );
    }

    /**
     * Pull-to-refresh: empties the list, resets paging to the first page and requests it again;
     * handleReceiptResponse stops the spinner.
     */
    private void refresh() {
        if (adapter != null)
            adapter.clear();

        offset = 0;
        swipe_refresh_list.setColorSchemeResources(R.color.red, R.color.green,
                R.color.yellow);
        getListReceipt(offset, pageSize);
    }

    /**
     * Installs the adapter only if the MODEL array holds at least one receipt, then hides
     * tvNoResult; malformed text only prints the JSONException.
     */
    private void showFirstPage() {
        try {
            JSONArray respArr = new JSONArray(getIntent().getStringExtra(MODEL));

            Gson gson = new Gson();
            List<Receipt> model = gson.fromJson(respArr.toString(),
                    new TypeToken<List<Receipt>>() {
                    }.getType());

            if (model.size() != 0) {
                adapter = new ReceiptAdapter(this, (ArrayList<Receipt>) model);
                lvReceipts.setAdapter(adapter);
                adapter.notifyDataSetChanged();
                tvNoResult.setVisibility(View.GONE);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Callers pass offset and pageSize as start and count, which go straight into the request
     * along with the converted range and the stored fleet id.
     */
    public void getListReceipt(int start, int count) {
        String startDate = DateUtils.pareDateReport(getIntent().getStringExtra(START_DATE));
        String endDate = DateUtils.pareDateReport(getIntent().getStringExtra(END_DATE));
        String fleetId = UserInfoDB.getInstance(this).getFleetId();
        JSONObject jsonObject = ServiceUtils.getJSONGetHistory(fleetId, startDate, endDate, start, count);
        RequestEvent request = new RequestEvent(jsonObject, "getHistoryForMDispatcher", this);
        callSocket(request);
    }

    /**
     * Shows the footer progress and hides tvNoResultLM, removing its click listener, before
     * requesting the page at the offset onScroll already advanced.
     */
    private void requestNextPage() {
        llProgress.setVisibility(View.VISIBLE);
        tvNoResultLM.setOnClickListener(null);
        tvNoResultLM.setVisibility(View.GONE);
        pbReceiptLM.setVisibility(View.VISIBLE);
        getListReceipt(offset, pageSize);
    }

    @Override
    public void onSocketResponse(String event, Object object) {
        switch (event) {
            case "getHistoryForMDispatcher":
                handleReceiptResponse(object);
                break;
            default:
                break;
        }
    }

    private void handleReceiptResponse(Object response) {
        try {
            // Runs before parsing, so the spinners and loading guard reset for every reply, even
            // malformed JSON.
            swipe_refresh_list.setRefreshing(false);
            pbReceiptLM.setVisibility(View.GONE);
            isLoading = false;
            JSONObject jsonObject = new JSONObject(response.toString());
            // A missing returnCode counts as 500 and leads to the connection-error toast.
            int returnCode = Integer.parseInt(jsonObject.has("returnCode") ? jsonObject.getString("returnCode") : "500");
            switch (returnCode) {
                case 200:
                    JSONArray jsonArray = jsonObject.getJSONArray("response");
                    Gson gson = new Gson();
                    List<Receipt> receiptList = gson.fromJson(jsonArray.toString(),
                            new TypeToken<List<Receipt>>() {
                            }.getType());

                    // An empty page appends nothing. The adapter then holds fewer than offset +
                    // pageSize rows, so onScroll stops asking for more.
                    if (receiptList != null && !receiptList.isEmpty()) {
                        if (adapter == null) {
                            adapter = new ReceiptAdapter(this, new ArrayList<>());
                            lvReceipts.setAdapter(adapter);
                            tvNoResult.setVisibility(View.GONE);
                        }
                        adapter.addAll(receiptList);
                        adapter.notifyDataSetChanged();
                    }
                    break;
                case 405:
                    Messages.showToast(this, getString(R.string.no_result_found), false);
                    break;
                default:
                    Messages.showToast(this, getString(R.string.error_connection), false);
                    break;
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (adapter != null && firstVisibleItem + visibleItemCount == totalItemCount) {
            // Loads more only after a full page. With pageSize 20, 20 rows at offset 0 move offset
            // to 20 and fetch again. If that page brings 13 rows, 33 != 40 and paging stops.
            if (adapter.getCount() == offset + pageSize && !isLoading) {
                offset += pageSize;
                isLoading = true;
                requestNextPage();
            }
        }
    }

    @Override
    public void onRequestNetworkError() {
        // A page that failed is asked for again at the next scroll to the bottom.
        if (isLoading)
            offset -= pageSize;
        isLoading = false;
        swipe_refresh_list.setRefreshing(false);
        pbReceiptLM.setVisibility(View.GONE);
        tvNoResultLM.setVisibility(View.VISIBLE);
    }
}
