/*
 * Binds each product to a row of number fields and keeps what the user typed in maps keyed by the
 * product's id. On every bind getView detaches the row's previous watchers, sets field visibility
 * from the product's unit, attaches new watchers tied to this product's id and then writes the
 * stored values back into the fields. The nag and rate watchers also recompute the row total
 * through showTotal; the other three fields are only recorded through keepIn. The maps live as
 * long as the adapter.
 */
package com.belmevio.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.RequiresApi;

import com.belmevio.R;
import com.belmevio.database.DBHandler;
import com.belmevio.retrofit.models.pojo.getproduct.Datum;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One row per product. The row total is the entered quantity (nag) times the rate. Each row shows
 * what was entered for its own product, also when the network is gone.
 */
public class DynaminEggsAdapter extends ArrayAdapter<Datum> {

    Context mContext;
    private DBHandler dbHandler;
    private String newChalanId = "";
    private int sameChalanCount = 0;
    private int lastPosition = -1;
    private Boolean isShowDeleteBtn;
    private List<Datum> dataSet;
    /**
     * Keyed by the product id string, so products sharing an id share entries. Values are raw
     * field text, empty strings included.
     */
    private final Map<String, String> nagValues = new HashMap<>();
    private final Map<String, String> rateValues = new HashMap<>();
    private final Map<String, String> rplsValues = new HashMap<>();
    private final Map<String, String> takenTrayValues = new HashMap<>();
    private final Map<String, String> givenTrayValues = new HashMap<>();

    public DynaminEggsAdapter(List<Datum> data, Context context) {
        super(context, R.layout.row_egg_dynamic, data);
        this.dataSet = data;
        this.mContext = context;
        this.isShowDeleteBtn = isShowDeleteBtn;
        this.dbHandler = new DBHandler(mContext);
    }

    /**
     * Holds a row's views and its current watchers; it is kept as the row view's tag, so recycled
     * rows skip the view lookups and can detach their old watchers.
     */
    private static class ViewHolder {
        private EditText edttxtNag, edttxtRate, edttxtRplsQty, edttxtTakenTray, edttxtGivenTray;
        private LinearLayout layoutTakeGiveTray;
        private TextView tvItemId, tvItemName, tvItemTotal;
        private TextWatcher nagWatcher, rateWatcher, rplsWatcher, takenTrayWatcher, givenTrayWatcher;

    }

    @SuppressLint("SetTextI18n")
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Get the data item for this position
        final Datum dataModel = getItem(position);
        // Check if an existing view is being reused, otherwise inflate the view
        final ViewHolder viewHolder; // view lookup cache stored in tag
        final View result;

        if (convertView == null) {
            viewHolder = new ViewHolder();
            LayoutInflater inflater = LayoutInflater.from(getContext());
            convertView = inflater.inflate(R.layout.row_egg_dynamic, parent, false);

            viewHolder.tvItemName = (TextView) convertView.findViewById(R.id.tv_ItemName);
            viewHolder.tvItemTotal = (TextView) convertView.findViewById(R.id.tv_ItemTotal);
            viewHolder.tvItemId = (TextView) convertView.findViewById(R.id.txt_item_id_hidden);
            viewHolder.edttxtNag = (EditText) convertView.findViewById(R.id.edttxt_nag);
            viewHolder.edttxtRate = (EditText) convertView.findViewById(R.id.edttxt_rate);
            viewHolder.edttxtRplsQty = (EditText) convertView.findViewById(R.id.edttxt_rpls_qty);
            viewHolder.edttxtTakenTray = (EditText) convertView.findViewById(R.id.edttxt_taken_tray);
            viewHolder.edttxtGivenTray = (EditText) convertView.findViewById(R.id.edttxt_given_tray);
            viewHolder.layoutTakeGiveTray = (LinearLayout) convertView.findViewById(R.id.layout_take_give_tray);

            result = convertView;

            // The tag lets a recycled convertView hand this holder back on later binds.
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
            result = convertView;
        }
        lastPosition = position;


        // Only the name and id come from the product; every field value comes from the maps below.
        viewHolder.tvItemName.setText("" + dataModel.getItemName().toString());
        viewHolder.tvItemId.setText(dataModel.getId().toString());
        final String itemId = dataModel.getId().toString();
        // The old watchers must go before any text is set below, or the setText calls for this
        // product would fire them and store its values under the previous product's id. They are
        // null only on the first bind of a new row and are always set together, so checking one is
        // enough.
        if (viewHolder.nagWatcher != null) {
            viewHolder.edttxtNag.removeTextChangedListener(viewHolder.nagWatcher);
            viewHolder.edttxtRate.removeTextChangedListener(viewHolder.rateWatcher);
            viewHolder.edttxtRplsQty.removeTextChangedListener(viewHolder.rplsWatcher);
            viewHolder.edttxtTakenTray.removeTextChangedListener(viewHolder.takenTrayWatcher);
            viewHolder.edttxtGivenTray.removeTextChangedListener(viewHolder.givenTrayWatcher);
        }

        // Any case of "nos" matches. Other units hide the replacement and tray fields, but those
        // fields still get watchers and their stored text below.
        if (dataModel.getIteamUnit().toLowerCase().equalsIgnoreCase("nos")) {
            viewHolder.edttxtNag.setVisibility(View.VISIBLE);
            viewHolder.edttxtRate.setVisibility(View.VISIBLE);
            viewHolder.edttxtRplsQty.setVisibility(View.VISIBLE);
            viewHolder.edttxtTakenTray.setVisibility(View.VISIBLE);
            viewHolder.edttxtGivenTray.setVisibility(View.VISIBLE);
            viewHolder.layoutTakeGiveTray.setVisibility(View.VISIBLE);
        } else {
            viewHolder.edttxtNag.setVisibility(View.VISIBLE);
            viewHolder.edttxtRate.setVisibility(View.VISIBLE);
            viewHolder.edttxtRplsQty.setVisibility(View.GONE);
            viewHolder.edttxtTakenTray.setVisibility(View.GONE);
            viewHolder.edttxtGivenTray.setVisibility(View.GONE);
            viewHolder.layoutTakeGiveTray.setVisibility(View.GONE);
        }

        viewHolder.nagWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Stored before the length check, so clearing the field is remembered as an empty
                // entry.
                nagValues.put(itemId, s.toString());
                if (s.toString().length() > 0) {
                    String enterVal = viewHolder.edttxtRate.getText().toString();
                    String enterQty = viewHolder.edttxtNag.getText().toString();
                    if (enterVal != null && !(enterVal.equals("")) && !(enterQty.equals(""))) {
                        // The rate is parsed as a decimal and the quantity as a whole number.
                        // Rate "5.5" and nag "12" give "66.0". A quantity such as "1.5" or a
                        // lone "-" leaves the total as it was.
                        showTotal(viewHolder, enterVal, enterQty);
                    }
                } else {
                    // An emptied quantity resets the total to "0.0" whatever the rate.
                    viewHolder.tvItemTotal.setText("0.0");
                }
            }
        };
        viewHolder.edttxtNag.addTextChangedListener(viewHolder.nagWatcher);

        viewHolder.rateWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Mirrors the quantity watcher: the rate is recorded first, and an empty rate also
                // shows "0.0".
                rateValues.put(itemId, s.toString());
                if (s.toString().length() > 0) {
                    String enterVal = viewHolder.edttxtRate.getText().toString();
                    String enterQty = viewHolder.edttxtNag.getText().toString();
                    if (enterVal != null && !(enterVal.equals("")) && !(enterQty.equals(""))) {
                        showTotal(viewHolder, enterVal, enterQty);
                    }
                } else {
                    viewHolder.tvItemTotal.setText("0.0");
                }
            }
        };
        viewHolder.edttxtRate.addTextChangedListener(viewHolder.rateWatcher);

        // Restores this product's own entries, so a reused row shows only its values. The rate
        // is set first, so the total ends as "0.0" unless both fields are filled.
        viewHolder.tvItemTotal.setText("0.0");
        String savedRate = rateValues.get(itemId);
        String savedNag = nagValues.get(itemId);
        // Setting the rate fires its watcher while the quantity field still holds the previous
        // text; setting the quantity on the next line runs the nag watcher and settles the total.
        viewHolder.edttxtRate.setText(savedRate != null ? savedRate : "");
        viewHolder.edttxtNag.setText(savedNag != null ? savedNag : "");

        // The replacement quantity and tray counts are kept per product in the same way.
        viewHolder.rplsWatcher = keepIn(rplsValues, itemId);
        viewHolder.takenTrayWatcher = keepIn(takenTrayValues, itemId);
        viewHolder.givenTrayWatcher = keepIn(givenTrayValues, itemId);
        viewHolder.edttxtRplsQty.addTextChangedListener(viewHolder.rplsWatcher);
        viewHolder.edttxtTakenTray.addTextChangedListener(viewHolder.takenTrayWatcher);
        viewHolder.edttxtGivenTray.addTextChangedListener(viewHolder.givenTrayWatcher);
        String savedRpls = rplsValues.get(itemId);
        String savedTakenTray = takenTrayValues.get(itemId);
        String savedGivenTray = givenTrayValues.get(itemId);
        viewHolder.edttxtRplsQty.setText(savedRpls != null ? savedRpls : "");
        viewHolder.edttxtTakenTray.setText(savedTakenTray != null ? savedTakenTray : "");
        viewHolder.edttxtGivenTray.setText(savedGivenTray != null ? savedGivenTray : "");

        // Return the completed view to render on screen
        return result;
    }

    /** A watcher that keeps the field's text under the product's id, so a reused row can show it again. */
    private static TextWatcher keepIn(final Map<String, String> values, final String itemId) {
        return new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs on every edit, including the restore in getView, so the map holds the
                // field's latest text for that id.
                values.put(itemId, s.toString());
            }
        };
    }

    /** Shows rate x quantity as the row total; incomplete input leaves the total as it was. */
    private static void showTotal(ViewHolder viewHolder, String enterVal, String enterQty) {
        try {
            double num1 = Double.parseDouble(enterVal);
            // Integer.parseInt rejects a decimal point and any value above 2147483647, so such a
            // quantity throws NumberFormatException and the total is left as it was.
            double num2 = Integer.parseInt(enterQty);

            // The double is turned into text by string concatenation: rate "2" and quantity "30"
            // give "60.0", while rate "100000000" and quantity "100" give 1e10, shown in exponent
            // form as "1.0E10".
            double result2 = num1 * num2;
            viewHolder.tvItemTotal.setText("" + result2);
        } catch (NumberFormatException e) {
            // Incomplete input leaves the total as it was.
        }
    }
}
