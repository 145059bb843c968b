/*
 * Lists "$"-separated entries with the second field as the row's name and narrows them by that
 * field. As in the other list adapters here, the list passed in is both the shown list and the one
 * filter rewrites, refilled from a copy taken at construction.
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

public class EmployeeCashierListAdapter extends BaseAdapter {

    private Context mContext;
    private List<String> originalBranchList;
    /**
     * Static, so all instances share one inflater and each constructor call replaces it.
     */
    private static LayoutInflater inflater = null;

    private ArrayList<String> duplicateBranchList;

    public EmployeeCashierListAdapter(Context context, List<String> originalBranchList) {
        this.mContext = context;
        this.originalBranchList = originalBranchList;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.duplicateBranchList = new ArrayList<>();
        this.duplicateBranchList.addAll(originalBranchList);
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
        TextView txt_branch_mob_no = view.findViewById(R.id.txt_branch_mob_no);

        // Needs three fields with a non-empty last one, because String.split drops trailing empty
        // fields. For "x$Counter One$y" the name line shows "Counter One" and the second line
        // "x$y".
        String split_shop[] = originalBranchList.get(i).split("\\$");
        txt_branch_name.setText(split_shop[1]);
        txt_branch_mob_no.setText(split_shop[0] + "$" + split_shop[2]);


        return view;
    }


    public void filter(String charText) {
        // Lowercased in the default locale, like each candidate field below, so the match ignores
        // case; an empty text restores every entry.
        charText = charText.toLowerCase(Locale.getDefault());
        originalBranchList.clear();
        if (charText.length() == 0) {
            originalBranchList.addAll(duplicateBranchList);
        } else {
            for (int i = 0; i < duplicateBranchList.size(); i++) {
                // Matches against the second field, the one this row shows as the name.
                String shop_name = duplicateBranchList.get(i).split("\\$")[1];
                if (shop_name.toLowerCase(Locale.getDefault()).contains(charText)) {
                    originalBranchList.add(duplicateBranchList.get(i));
                }
            }
        }
        notifyDataSetChanged();
    }
}
