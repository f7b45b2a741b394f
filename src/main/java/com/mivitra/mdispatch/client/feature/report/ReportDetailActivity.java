/*
 * Lists a report page by page. The first page arrives as a JSON array in the MODEL extra, and the
 * date and currency extras are reused for every later request. Scrolling to the end asks for the
 * page at offset plus pageSize, a swipe refresh clears the list and asks for offset 0, and both
 * replies land in handleReportResponse, which appends rows. offset and loading are shared by
 * onScroll, the reply handler and onRequestNetworkError, and they keep scrolling from sending a
 * second page request while one is pending.
 */
package com.mivitra.mdispatch.client.feature.report;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBar;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.mivitra.mdispatch.R;
import com.mivitra.mdispatch.client.core.app.DispatchActivity;
import com.mivitra.mdispatch.client.core.database.UserInfoDB;
import com.mivitra.mdispatch.client.core.event.RequestEvent;
import com.mivitra.mdispatch.client.core.model.ReportModel;
import com.mivitra.mdispatch.client.core.utils.Messages;
import com.mivitra.mdispatch.client.core.utils.NumberUtils;
import com.mivitra.mdispatch.client.core.utils.ServiceUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReportDetailActivity extends DispatchActivity implements AbsListView.OnScrollListener {
    /**
     * Intent extra keys; ReportFragment fills all four before starting this activity.
     */
    public static final String MODEL = "model";
    public static final String START_DATE = "startDate";
    public static final String END_DATE = "endDate";
    public static final String CURRENCY = "currency";

    @Inject
    ActionBar actionBar;
    @BindView(R.id.swipe_refresh_list)
    SwipeRefreshLayout swipe_refresh_list;
    @BindView(R.id.lvReport)
    ListView lvReport;
    @BindView(R.id.tvNoResultLM)
    TextView tvNoResultLM;
    @BindView(R.id.pbReport)
    View mProgressBar;
    @BindView(R.id.tvHeadingComm)
    TextView tvHeadingComm;

    ReportDetailAdapter adapter;
    /**
     * Offset of the last page requested: it grows by pageSize, steps back after a failed page and
     * returns to 0 on refresh.
     */
    private int offset = 0;
    private int pageSize = 20;// how many record per request
    /**
     * True from a scroll-triggered request until its reply or a network error.
     */
    private boolean loading;

    @Override
    protected int getLayoutResource() {
        return R.layout.report_details_activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        actionBar.setDisplayHomeAsUpEnabled(true);
        // The first page is shown before the scroll listener is attached; onScroll ignores the
        // list while adapter is null.
        showFirstPage();
        lvReport.setOnScrollListener(ReportDetailActivity.this);
        String currency = getIntent().getStringExtra(CURRENCY);
        // The heading reads as the commission label followed by the symbol, in parentheses, for
        // the currency code in the CURRENCY extra.
        tvHeadingComm.setText(String.format("%s (%s)", getString(R.string.commission), NumberUtils.getCurrency(currency).getSymbol()));
        swipe_refresh_list.setOnRefreshListener(() -> refresh());
    }

    /**
     * Starts again from offset 0 with the same filters; clearing first keeps the reply from being
     * appended after stale rows. It does not set loading, so a failure here leaves offset
     * unchanged.
     */
    private void refresh() {
        if (adapter != null) {
            adapter.clear();
        }
        offset = 0;
        swipe_refresh_list.setColorSchemeResources(R.color.red, R.color.green, R.color.yellow);
        String fleetId = UserInfoDB.getInstance(this).getFleetId();
        JSONObject request = ServiceUtils.getJSONGetReport(fleetId, getIntent().getStringExtra(START_DATE), getIntent().getStringExtra(END_DATE), offset, pageSize, getIntent().getStringExtra(CURRENCY));
        callSocket(new RequestEvent(request, "listReportFormDispatcher", this));
    }

    private void showFirstPage() {
        JSONArray jsonArray;
        try {
            // The MODEL extra holds the JSON array of the first page; if it is empty, no adapter
            // is created until a reply brings rows, and paging does not start before that.
            jsonArray = new JSONArray(getIntent().getStringExtra(MODEL));
            ArrayList<ReportModel> arrReportModel;
            Gson gson = new Gson();
            Type listType = new TypeToken<List<ReportModel>>() {
            }.getType();
            arrReportModel = gson.fromJson(jsonArray.toString(), listType);
            if (arrReportModel.size() != 0) {
                adapter = new ReportDetailAdapter(ReportDetailActivity.this, arrReportModel);
                lvReport.setAdapter(adapter);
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
    public void onScrollStateChanged(AbsListView absListView, int i) {
    }

    @Override
    public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Is the bottom item visible & not loading more?
        if (adapter != null) {
            // True when the last row is visible, and also for an empty list, where 0 + 0 == 0.
            if ((firstVisibleItem + visibleItemCount) == totalItemCount) {
                // A full page means more rows may exist. With pageSize 20, after the first page
                // the count is 20 == 0 + 20, so offset becomes 20 and rows from 20 are requested.
                // When 20 more arrive the count is 40 == 20 + 20 and the next scroll asks for
                // offset 40. A short page of 15 leaves 35, and paging ends. loading blocks repeats
                // while a reply is pending.
                if (adapter.getCount() == (offset + pageSize) && !loading) {
                    offset += pageSize;
                    loading = true;
                    requestNextPage();
                }
            }
        }
    }

    private void requestNextPage() {
        // Shows the progress bar and hides the no-result text, which a previous network error may
        // have left visible.
        mProgressBar.setVisibility(View.VISIBLE);
        tvNoResultLM.setVisibility(View.GONE);
        String fleetId = UserInfoDB.getInstance(this).getFleetId();
        JSONObject request = ServiceUtils.getJSONGetReport(fleetId, getIntent().getStringExtra(START_DATE), getIntent().getStringExtra(END_DATE), offset, pageSize, getIntent().getStringExtra(CURRENCY));
        callSocket(new RequestEvent(request, "listReportFormDispatcher", this));
    }

    @Override
    public void onSocketResponse(String requestTag, Object data) {
        // Only the report tag is handled; replies with other tags are ignored.
        switch (requestTag) {
            case "listReportFormDispatcher":
                handleReportResponse(data);
                break;
        }
    }

    @Override
    public void onRequestNetworkError() {
        // The offset steps back from the page that failed, so a new scroll to the end requests
        // that page again.
        if (loading)
            offset -= pageSize;
        loading = false;
        swipe_refresh_list.setRefreshing(false);
        mProgressBar.setVisibility(View.GONE);
        tvNoResultLM.setVisibility(View.VISIBLE);
    }

    /**
     * Handles replies to both paging and refresh requests.
     */
    private void handleReportResponse(Object data) {
        try {
            // Both spinners are cleared and loading ends before parsing, so a JSON error still
            // leaves the screen idle and able to page again.
            swipe_refresh_list.setRefreshing(false);
            mProgressBar.setVisibility(View.GONE);
            loading = false;
            JSONObject reportResp = new JSONObject(data.toString());
            // A reply without returnCode counts as 500 and falls through to the connection error
            // toast.
            String code = reportResp.has("returnCode") ? reportResp.getString("returnCode") : "500";
            int errorCode = Integer.parseInt(code);
            List<ReportModel> arrReportModel;
            switch (errorCode) {
                case 200:
                    JSONArray jsonArray = reportResp.getJSONArray("response");
                    // Registers the ReportModel type adapter for server replies, whereas
                    // showFirstPage parses its extra with a plain Gson.
                    Gson gson = new GsonBuilder()
                            .registerTypeAdapter(ReportModel.class, new ReportModel.ReportModelTypeAdapter())
                            .create();
                    Type listType = new TypeToken<List<ReportModel>>() {
                    }.getType();
                    arrReportModel = gson.fromJson(jsonArray.toString(), listType);
                    // An empty page leaves the adapter unchanged, so the count never matches the
                    // next offset and paging stops.
                    if (arrReportModel != null && !arrReportModel.isEmpty()) {
                        // Null only when the first page produced no adapter; the list is then
                        // attached here on the first non-empty reply.
                        if (adapter == null) {
                            adapter = new ReportDetailAdapter(ReportDetailActivity.this, new ArrayList<>());
                            lvReport.setAdapter(adapter);
                        }
                        adapter.addAll(arrReportModel);
                        adapter.notifyDataSetChanged();
                    }
                    break;
                // 405 shows the no-result toast but keeps any rows already listed.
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


}
