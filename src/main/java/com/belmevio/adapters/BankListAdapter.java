/*
 * Feeds a list of strings to a list view, one row per string, and narrows it by a search text. The
 * list given to the constructor is the one the view shows and is changed in place by filter, while
 * a copy taken at construction keeps every entry to filter from.
 */
package com.belmevio.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belmevio.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class BankListAdapter extends BaseAdapter {

    private Context mContext;
    private List<String> originalBranchList;
    /**
     * Static, so all instances share one inflater and each constructor call replaces it.
     */
    private static LayoutInflater inflater = null;

    private ArrayList<String> duplicateBankList;

    public BankListAdapter(Context context, List<String> originalBranchList) {
        this.mContext = context;
        this.originalBranchList = originalBranchList;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.duplicateBankList = new ArrayList<>();
        this.duplicateBankList.addAll(originalBranchList);
    }


    @Override
    public int getCount() {
        return originalBranchList.size();
    }

    @Override
    public String getItem(int i) {
        return originalBranchList.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        if(view==null)
            view = inflater.inflate(R.layout.row_branch_list, null);

        TextView txt_branch_name = view.findViewById(R.id.txt_branch_name);

        txt_branch_name.setText(originalBranchList.get(i));


        return view;
    }


    /**
     * Case-insensitive substring match in the default locale; an empty text restores all entries.
     * For example, "north" keeps "North Branch" and "Northgate" but drops "South Branch".
     */
    public void filter(String charText) {
        charText = charText.toLowerCase(Locale.getDefault());
        originalBranchList.clear();
        if (charText.length() == 0) {
            originalBranchList.addAll(duplicateBankList);
        } else {
            for (int i = 0; i < duplicateBankList.size(); i++) {
                if (duplicateBankList.get(i).toLowerCase(Locale.getDefault()).contains(charText)) {
                    originalBranchList.add(duplicateBankList.get(i));
                }
            }
        }
        notifyDataSetChanged();
    }
}
