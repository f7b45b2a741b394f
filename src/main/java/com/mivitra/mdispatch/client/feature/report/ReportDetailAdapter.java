/*
 * Turns each ReportModel row into a list item that shows its booking count, completed date and
 * commission rounded to two places. It extends ArrayAdapter so the activity can append pages with
 * addAll and empty the list on refresh with clear, while getView inflates and fills the rows
 * itself.
 */
package com.mivitra.mdispatch.client.feature.report;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.mivitra.mdispatch.R;
import com.mivitra.mdispatch.client.core.model.ReportModel;
import com.mivitra.mdispatch.client.core.utils.DateUtils;
import com.mivitra.mdispatch.client.core.utils.NumberUtils;

import java.util.ArrayList;

public class ReportDetailAdapter extends ArrayAdapter<ReportModel> {
    private Context context;
    public ReportDetailAdapter(Context context, ArrayList<ReportModel> reports) {
        // Resource 0 is passed because getView inflates item_report_detail itself instead of
        // relying on the superclass's default view.
        super(context, 0, reports);
        this.context = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder; // view lookup cache stored in tag;
        View row = convertView;
        if (row == null) {
            holder = new ViewHolder();

            // The context must be an Activity or this cast fails; ReportDetailActivity passes
            // itself.
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            row = inflater.inflate(R.layout.item_report_detail, parent, false);

            holder.numberOfBookings = row.findViewById(R.id.tvNumberBooks);
            holder.date = row.findViewById(R.id.tvDate);
            holder.commission = row.findViewById(R.id.tvCommission);

            row.setTag(holder);
        } else {
            holder = (ViewHolder) row.getTag();
        }

        // getItem reads the superclass's list, which addAll and clear change.
        ReportModel report = getItem(position);
        String numberBooks = String.valueOf(report.getTotalBooking());
        holder.numberOfBookings.setText(numberBooks);
        holder.date.setText(DateUtils.formatDateYY(report.getCompletedTime()));
        // The commission is rounded to 2 decimal places and then printed with String.valueOf.
        holder.commission.setText(String.valueOf(NumberUtils.roundNumber(report.getTotalCommission(), 2)));
        return row;
    }
    private class ViewHolder {
        private TextView numberOfBookings;
        private TextView date;
        private TextView commission;
    }
}
