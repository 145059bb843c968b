/*
 * Shows each TotalJamaCollection as a row with its name and total from row_collection_total_jama.
 * A ViewHolder stored in each row's tag lets recycled rows skip the view lookups.
 */
package com.belmevio.admin;

import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.RequiresApi;

import com.belmevio.R;
import com.belmevio.models.TotalJamaCollection;

import java.util.List;

public class CollectionTotalJamaAdapter extends ArrayAdapter<TotalJamaCollection> {
    Context mContext;
    private List<TotalJamaCollection> dataSet;

    public CollectionTotalJamaAdapter(List<TotalJamaCollection> data, Context context) {
        // The superclass keeps the list and supplies getItem and the row count; dataSet refers to
        // the same list.
        super(context, R.layout.row_collection_total_jama, data);
        this.dataSet = data;
        this.mContext = context;

    }

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TotalJamaCollection collectionDtl = getItem(position);

        ViewHolder viewHolder; // view lookup cache stored in tag

        // Inflates only when the list has no recycled row to reuse; otherwise the holder is read
        // back from the tag set in this branch.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            LayoutInflater inflater = LayoutInflater.from(getContext());
            convertView = inflater.inflate(R.layout.row_collection_total_jama, parent, false);
            viewHolder.name = (TextView) convertView.findViewById(R.id.emp_name);
            viewHolder.total = (TextView) convertView.findViewById(R.id.txt_total_jama);
            convertView.setTag(viewHolder);

        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        viewHolder.name.setText(collectionDtl.getName().toString());
        // The per-row total is shown exactly as the server sent it, without the formatting the
        // fragment applies to the grand total.
        viewHolder.total.setText(collectionDtl.getTotal().toString());
        return convertView;

    }

    // View lookup cache
    private static class ViewHolder {
        TextView Qty;
        TextView name;
        TextView total;
    }
}
