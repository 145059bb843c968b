/*
 * Binds shopkeeper report entries to list rows, one entry per row, showing date, opening balance,
 * purchase, interest, received amount and closing balance. Rows are recycled through a ViewHolder
 * kept in each row's tag, and every bind rewrites all six text fields from the item at that
 * position.
 */
package com.belmevio.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.belmevio.R;
import com.belmevio.models.ShopkeeperReport;

import java.util.List;

public class ReportsAdapter extends ArrayAdapter<ShopkeeperReport>{
    private List<ShopkeeperReport> dataSet;
    Context mContext;
    private int lastPosition = -1;

    // View lookup cache
    private static class ViewHolder {
        /**
         * Holds a row's six TextViews, looked up once when the row is inflated and then reused for
         * every later bind of that row.
         */
        private TextView txtDate,txtOpeningBalance,txtPurchase,txtInterest,txtReceivedAmount,txtClosingBalance;
    }

    /**
     * The list backs ArrayAdapter's getItem and getCount. row_report is also the layout that
     * getView inflates.
     */
    public ReportsAdapter(List<ShopkeeperReport> data, Context context) {
        super(context, R.layout.row_report, data);
        this.dataSet = data;
        this.mContext = context;

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent){
        // Get the data item for this position
        final ShopkeeperReport dataModel = getItem(position);
        // Check if an existing view is being reused, otherwise inflate the view
        final ViewHolder viewHolder; // view lookup cache stored in tag

        final View result;

        // With no recycled row, row_report is inflated without attaching it to the parent and the
        // new holder is stored as its tag. Otherwise the holder is read back from the tag.
        if (convertView == null) {

            viewHolder = new ViewHolder();
            LayoutInflater inflater = LayoutInflater.from(getContext());
            convertView = inflater.inflate(R.layout.row_report, parent, false);
            viewHolder.txtDate = (TextView) convertView.findViewById(R.id.txt_date);
            viewHolder.txtOpeningBalance = (TextView) convertView.findViewById(R.id.txt_opening_balance);
            viewHolder.txtPurchase = (TextView) convertView.findViewById(R.id.txt_purchase);
            viewHolder.txtInterest = (TextView) convertView.findViewById(R.id.txt_interest);
            viewHolder.txtReceivedAmount = (TextView) convertView.findViewById(R.id.txt_received_amount);
            viewHolder.txtClosingBalance = (TextView) convertView.findViewById(R.id.txt_closing_balance);
            result=convertView;

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
            result=convertView;
        }

        lastPosition = position;

        // All six fields are set on every call, so no value from a recycled row's previous item
        // stays visible.
        viewHolder.txtDate.setText(dataModel.getCreatedDate());
        viewHolder.txtOpeningBalance.setText(dataModel.getDayopening());
        viewHolder.txtPurchase.setText(dataModel.getPurchase());
        viewHolder.txtInterest.setText(dataModel.getInterest());
        viewHolder.txtReceivedAmount.setText(dataModel.getRecivedAmount());
        viewHolder.txtClosingBalance.setText(dataModel.getDayClosing());
        return convertView;
    }

}
