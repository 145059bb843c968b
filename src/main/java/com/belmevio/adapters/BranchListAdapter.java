/*
 * Lists shops whose entries are strings of "$"-separated fields and narrows them by shop name. The
 * list passed in is the displayed list, and filter rewrites it in place, refilling it from a copy
 * made in the constructor.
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

public class BranchListAdapter extends BaseAdapter {

    private Context mContext;
    private List<String> originalBranchList;
    /**
     * Static, so all instances share one inflater and each constructor call replaces it.
     */
    private static LayoutInflater inflater = null;

    private ArrayList<String> duplicateBranchList;

    public BranchListAdapter(Context context, List<String> originalBranchList) {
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

        // Each entry needs at least three fields with a non-empty third, since String.split drops
        // trailing empty fields. For "Shop A$x$y" the first line shows "Shop A" and the second
        // "x$y".
        String split_shop[] = originalBranchList.get(i).split("\\$");
        txt_branch_name.setText((split_shop[0]));
        txt_branch_mob_no.setText(split_shop[1] + "$" + split_shop[2]);


        return view;
    }


    public void filter(String charText) {
        charText = charText.toLowerCase(Locale.getDefault());
        originalBranchList.clear();
        if (charText.length() == 0) {
            originalBranchList.addAll(duplicateBranchList);
        } else {
            for (int i = 0; i < duplicateBranchList.size(); i++) {
                // Only the first field, the shop name, is matched, case-insensitively; an empty
                // text restores every entry.
                String shop_name = duplicateBranchList.get(i).split("\\$")[0];
                if (shop_name.toLowerCase(Locale.getDefault()).contains(charText)) {
                    originalBranchList.add(duplicateBranchList.get(i));
                }
            }
        }
        notifyDataSetChanged();
    }
}
