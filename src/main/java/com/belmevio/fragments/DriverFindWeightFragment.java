/*
 * Shows a table of product, quantity and weight for one day for the user whose id is stored in
 * Prefs. The date field starts at today and can be changed with a date picker. A
 * GetWeightListByDateAsyncTask runs when the view is created and on each press of the find button.
 * In the background it downloads the response text for the user id and the field's date text. Back
 * on the UI thread it parses the "Data" array and fills up to six fixed table rows in order, or
 * hides the table on failure.
 */
package com.belmevio.fragments;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.RequiresApi;
import androidx.fragment.app.Fragment;

import com.belmevio.R;
import com.belmevio.models.DriverChalanWeight;
import com.belmevio.utils.Prefs;

import dmax.dialog.SpotsDialog;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The fragment is its own click listener for the date field and the find button, and onClick tells
 * them apart by view id.
 */
public class DriverFindWeightFragment extends Fragment implements View.OnClickListener {
    private Context mContext;
    private EditText edttxtFromDate;
    private Button btnFindWeight;
    /**
     * Built in onCreateView; it stores the picked day in myFromDtCalendar and then rewrites the
     * field text from it.
     */
    private DatePickerDialog.OnDateSetListener selectedFromDate;

    /**
     * Date the picker opens on; it starts at the moment the fragment is created and only the
     * picker callback changes it. The request reads the field text, not this calendar.
     */
    Calendar myFromDtCalendar = Calendar.getInstance();

    /**
     * Each of the six TableRow fields has three TextViews for product, quantity and weight; a row
     * is filled by the entry's position in the response, not by matching its product name.
     */
    private TextView txtProductMothePakshi;
    private TextView txtQuantityMothePakshi;
    private TextView txtWeightMothePakshi;
    private TableRow tblRowMothePakshi;
    private TableRow tblRowChotePakshi;
    private TextView txtProductChotePakshi;
    private TextView txtQuantityChotePakshi;
    private TextView txtWeightChotePakshi;
    private TableRow tblRowBadak;
    private TableRow tblRowGavran;
    private TextView txtProductBadak;
    private TextView txtQuantityBadak;
    private TextView txtWeightBadak;
    private TextView txtProductGavran;
    private TextView txtQuantityGavran;
    private TextView txtWeightGavran;
    private TextView txtProductKadaknath;
    private TextView txtQuantityKadaknath;
    private TextView txtWeightKadaknath;
    private TableRow tblRowKadaknath;
    private TextView txtProductBater;
    private TextView txtQuantityBater;
    private TextView txtWeightBater;
    private TableRow tblRowBater;
    /**
     * Whole result table; hidden when a fetch fails or returns no entries, shown once a response
     * parses.
     */
    private TableLayout tblLayout;


    public DriverFindWeightFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_driver_find_weight, container, false);
        // The hosting activity serves as the context for dialogs, toasts, Prefs and the progress
        // dialog each task builds when it is constructed.
        mContext = getActivity();


        // Must run before setCurrentDate and the task, since both use edttxtFromDate and the table
        // views found here.
        findViews(view);

        selectedFromDate = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear,
                                  int dayOfMonth) {

                // monthOfYear is zero-based, as Calendar.MONTH is, so it is stored without
                // adjustment.
                myFromDtCalendar.set(Calendar.YEAR, year);
                myFromDtCalendar.set(Calendar.MONTH, monthOfYear);
                myFromDtCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                updateFromDateLabel();

            }

        };

        // Writes today's date into the field without touching myFromDtCalendar; both hold the
        // current day at this point.
        setCurrentDate();

        // Loads the current day's data at once, so the table fills without a button press.
        new GetWeightListByDateAsyncTask().execute();

        return view;
    }

    private void findViews(View view) {
        edttxtFromDate = view.findViewById(R.id.edttxt_from_date);
        btnFindWeight = view.findViewById(R.id.btn_find_weight);
        tblLayout = view.findViewById(R.id.table_chalan_weight);

        tblRowMothePakshi = view.findViewById(R.id.tbl_row_mothe_pakshi);
        txtProductMothePakshi = view.findViewById(R.id.txt_product_mothe_pakshi);
        txtQuantityMothePakshi = view.findViewById(R.id.txt_quantity_mothe_pakshi);
        txtWeightMothePakshi = view.findViewById(R.id.txt_weight_mothe_pakshi);

        tblRowChotePakshi = view.findViewById(R.id.tbl_row_chote_pakshi);
        txtProductChotePakshi = view.findViewById(R.id.txt_product_chote_pakshi);
        txtQuantityChotePakshi = view.findViewById(R.id.txt_quantity_chote_pakshi);
        txtWeightChotePakshi = view.findViewById(R.id.txt_weight_chote_pakshi);

        tblRowGavran = view.findViewById(R.id.tbl_row_gavran);
        txtProductGavran = view.findViewById(R.id.txt_product_gavran);
        txtQuantityGavran = view.findViewById(R.id.txt_quantity_gavran);
        txtWeightGavran = view.findViewById(R.id.txt_weight_gavran);

        tblRowBadak = view.findViewById(R.id.tbl_row_badak);
        txtProductBadak = view.findViewById(R.id.txt_product_badak);
        txtQuantityBadak = view.findViewById(R.id.txt_quantity_badak);
        txtWeightBadak = view.findViewById(R.id.txt_weight_badak);

        tblRowKadaknath = view.findViewById(R.id.tbl_row_kadaknath);
        txtProductKadaknath = view.findViewById(R.id.txt_product_kadaknath);
        txtQuantityKadaknath = view.findViewById(R.id.txt_quantity_kadaknath);
        txtWeightKadaknath = view.findViewById(R.id.txt_weight_kadaknath);

        tblRowBater = view.findViewById(R.id.tbl_row_bater);
        txtProductBater = view.findViewById(R.id.txt_product_bater);
        txtQuantityBater = view.findViewById(R.id.txt_quantity_bater);
        txtWeightBater = view.findViewById(R.id.txt_weight_bater);

        // Both views route their clicks to onClick below.
        btnFindWeight.setOnClickListener(this);
        edttxtFromDate.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.edttxt_from_date:
                // The picker opens on the calendar's stored day, so reopening it shows the last
                // chosen date; R.style.DialogTheme styles the dialog.
                new DatePickerDialog(mContext, R.style.DialogTheme, selectedFromDate, myFromDtCalendar
                        .get(Calendar.YEAR), myFromDtCalendar.get(Calendar.MONTH),
                        myFromDtCalendar.get(Calendar.DAY_OF_MONTH)).show();
                break;

            case R.id.btn_find_weight:
                // A new task each time, because an AsyncTask instance can be executed only once.
                new GetWeightListByDateAsyncTask().execute();
                break;
        }
    }

    private void updateFromDateLabel() {

        // Same dd/MM/yyyy pattern as setCurrentDate, with two-digit day and month and a four-digit
        // year, so the text sent to the server has one format; Locale.US keeps the digits ASCII
        // whatever the device locale.
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
        String dateStr = sdf.format(myFromDtCalendar.getTime());
        edttxtFromDate.setText(dateStr);
        // Clears any error marker left on the field.
        edttxtFromDate.setError(null);

    }

    private void setCurrentDate() {
        // Formats the current time directly rather than the stored calendar.
        Date c = Calendar.getInstance().getTime();
        SimpleDateFormat df = new SimpleDateFormat
                ("dd/MM/yyyy", Locale.US);
        String formattedDate = df.format(c);
        edttxtFromDate.setText(formattedDate);
        edttxtFromDate.setError(null);
    }

    /**
     * Inner class so it can reach the fragment's views and mContext. Its progress dialog is built
     * when the task is constructed, so mContext must already be set.
     */
    class GetWeightListByDateAsyncTask extends AsyncTask<Void, Void, String> {
        private Exception exception;
        AlertDialog progress = new SpotsDialog.Builder().setContext(mContext).build();

        @Override
        protected void onPreExecute() {
            // The spinner is shown only while the fragment has an activity.
            if (getActivity() != null) {
                progress.show();
            }

        }

        @Override
        protected String doInBackground(Void... urls) {
            // An empty string is used when no user id is stored, and the request is still sent.
            String userId = Prefs.getSharedPreferenceString(mContext, "prefs_userid", "");

            try {
                // The query carries the stored user id and the date text exactly as it appears in
                // the field, in dd/MM/yyyy form.
                URL url = new URL("http://api.example/api/GetChickensummery?empid=" + userId + "&dt=" + edttxtFromDate.getText().toString());
                HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                try {
                    // Reads the whole body line by line, joining the lines with newlines; the
                    // finally block disconnects whether reading succeeds or throws.
                    BufferedReader reader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
                    StringBuilder result = new StringBuilder();
                    String line;
                    while ((line = reader.readLine()) != null) {
                        result.append(line).append("\n");
                    }
                    reader.close();

                    return result.toString();
                } finally {
                    urlConnection.disconnect();
                }
            } catch (Exception e) {
                // Any failure here, including an HTTP error status (getInputStream throws for
                // those), is logged and turns into null, which onPostExecute treats as a failed
                // fetch.
                Log.e("ERROR", e.getMessage(), e);
                return null;
            }
        }

        // onPostExecute displays the results of the AsyncTask.
        @RequiresApi(api = Build.VERSION_CODES.KITKAT)
        @Override
        protected void onPostExecute(String data) {
            // Dismissed first so the spinner closes on every path below.
            progress.dismiss();


            // data is null only when doInBackground caught an exception.
            if (data == null) {
                tblLayout.setVisibility(View.GONE);
                Toast.makeText(mContext, "Failed to find chalan weight", Toast.LENGTH_SHORT).show();
            } else {
                Log.i("INFO", data);

                try {
                    List<DriverChalanWeight> driverChalanWeightList = new ArrayList<>();
                    // Expects an object holding a "Data" array. Each element needs "Type", "Qty"
                    // and "Weight" keys; otherwise getString throws and the catch below hides the
                    // table.
                    JSONObject jsonObject = new JSONObject(data);

                    // The table is shown before "Data" is read; if that key is missing, the catch
                    // hides it again.
                    tblLayout.setVisibility(View.VISIBLE);
                    JSONArray chalanWeightArray = jsonObject.getJSONArray("Data");

                    // An empty array counts as a failure: the table is hidden and a toast is
                    // shown.
                    if (chalanWeightArray.length() > 0) {
                        for (int i = 0; i < chalanWeightArray.length(); i++) {
                            JSONObject chalanWeightObj = chalanWeightArray.getJSONObject(i);

                            String product = chalanWeightObj.getString("Type");
                            String quantity = chalanWeightObj.getString("Qty");
                            String weight = chalanWeightObj.getString("Weight");

                            // Each element is copied into a DriverChalanWeight so the display loop
                            // works from the model list.
                            DriverChalanWeight driverChalanWeight = new DriverChalanWeight();
                            driverChalanWeight.setType(product);
                            driverChalanWeight.setQty(quantity);
                            driverChalanWeight.setWeight(weight);

                            driverChalanWeightList.add(driverChalanWeight);

                        }

                        // All six rows are hidden first, so rows filled for an earlier date vanish
                        // when the new response has fewer entries.
                        tblRowMothePakshi.setVisibility(View.GONE);
                        tblRowChotePakshi.setVisibility(View.GONE);
                        tblRowBadak.setVisibility(View.GONE);
                        tblRowGavran.setVisibility(View.GONE);
                        tblRowKadaknath.setVisibility(View.GONE);
                        tblRowBater.setVisibility(View.GONE);

                        if (driverChalanWeightList.size() > 0){
                            // Index 0 goes to tblRowMothePakshi, 1 to tblRowChotePakshi, 2 to
                            // tblRowBadak, 3 to tblRowGavran, 4 to tblRowKadaknath and 5 to
                            // tblRowBater. With three entries, the first three rows show and the
                            // last three stay hidden; entries past index 5 are parsed but not
                            // displayed.
                            for (int i = 0; i < driverChalanWeightList.size(); i++){
                                if (i == 0){
                                    tblRowMothePakshi.setVisibility(View.VISIBLE);
                                    txtProductMothePakshi.setText(driverChalanWeightList.get(i).getType().toString());
                                    txtQuantityMothePakshi.setText(driverChalanWeightList.get(i).getQty().toString());
                                    txtWeightMothePakshi.setText(driverChalanWeightList.get(i).getWeight().toString());
                                }

                                if (i == 1){
                                    tblRowChotePakshi.setVisibility(View.VISIBLE);
                                    txtProductChotePakshi.setText(driverChalanWeightList.get(i).getType().toString());
                                    txtQuantityChotePakshi.setText(driverChalanWeightList.get(i).getQty().toString());
                                    txtWeightChotePakshi.setText(driverChalanWeightList.get(i).getWeight().toString());
                                }

                                if (i == 2){
                                    tblRowBadak.setVisibility(View.VISIBLE);
                                    txtProductBadak.setText(driverChalanWeightList.get(i).getType().toString());
                                    txtQuantityBadak.setText(driverChalanWeightList.get(i).getQty().toString());
                                    txtWeightBadak.setText(driverChalanWeightList.get(i).getWeight().toString());
                                }

                                if (i == 3){
                                    tblRowGavran.setVisibility(View.VISIBLE);
                                    txtProductGavran.setText(driverChalanWeightList.get(i).getType().toString());
                                    txtQuantityGavran.setText(driverChalanWeightList.get(i).getQty().toString());
                                    txtWeightGavran.setText(driverChalanWeightList.get(i).getWeight().toString());
                                }

                                if (i == 4){
                                    tblRowKadaknath.setVisibility(View.VISIBLE);
                                    txtProductKadaknath.setText(driverChalanWeightList.get(i).getType().toString());
                                    txtQuantityKadaknath.setText(driverChalanWeightList.get(i).getQty().toString());
                                    txtWeightKadaknath.setText(driverChalanWeightList.get(i).getWeight().toString());
                                }

                                if (i == 5){
                                    tblRowBater.setVisibility(View.VISIBLE);
                                    txtProductBater.setText(driverChalanWeightList.get(i).getType().toString());
                                    txtQuantityBater.setText(driverChalanWeightList.get(i).getQty().toString());
                                    txtWeightBater.setText(driverChalanWeightList.get(i).getWeight().toString());
                                }
                            }
                        }
                    } else {
                        tblLayout.setVisibility(View.GONE);
                        Toast.makeText(mContext, "Failed to load chalan weight", Toast.LENGTH_SHORT).show();
                    }

                } catch (Throwable t) {
                    // Catching Throwable covers JSON errors and any exception thrown while filling
                    // the views, and ends the same way as an empty array: table hidden and a
                    // toast.
                    progress.dismiss();
                    Log.e("My App", "Could not parse malformed JSON:");
                    tblLayout.setVisibility(View.GONE);
                    Toast.makeText(mContext, "Failed to load chalan weight", Toast.LENGTH_SHORT).show();
                }

            }

        }
    }
}
