/*
 * Shows a per-type quantity summary for one day, fetched over HTTP and laid out in a table with up
 * to five fixed rows. onCreateView wires the views and fills the date field with today's date in
 * dd/MM/yyyy. It then starts a fetch straight away. The button fetches again, and tapping the date
 * field opens a DatePickerDialog whose listener writes into myFromDtCalendar and then the field.
 * The field's text is the state the picker and the request share, because
 * GetWeightListByDateAsyncTask reads it when building the query and then fills the rows by
 * response position on the main thread.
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

public class EggsDriverFindWeightFragment extends Fragment implements View.OnClickListener {

    /**
     * Hidden when the request fails, the response has no items, or parsing throws; shown once the
     * JSON object parses.
     */
    private TableLayout tblLayout;
    /**
     * Rows are filled by the item's position in the response, not by its Type value: index 0 goes
     * to tblRowMothePakshi, 1 to tblRowChotePakshi, 2 to tblRowBadak, 3 to tblRowGavran and 4 to
     * tblRowKadaknath.
     */
    private TableRow tblRowGavran, tblRowBadak, tblRowChotePakshi, tblRowMothePakshi, tblRowKadaknath;
    private TextView txtProductGavran, txtProductBadak, txtProductChotePakshi, txtProductMothePakshi, txtProductKadaknath, txtQuantityMothePakshi,
            txtQuantityChotePakshi, txtQuantityGavran, txtQuantityBadak, txtQuantityKadaknath;

    private Context mContext;
    private EditText edttxtFromDate;
    /**
     * Created in onCreateView and passed to every DatePickerDialog opened from onClick.
     */
    private DatePickerDialog.OnDateSetListener selectedFromDate;

    private Button btnFindWeight;

    /**
     * Starts at the moment the fragment is constructed and supplies the picker's initial year,
     * month and day; only those three fields are ever changed.
     */
    Calendar myFromDtCalendar = Calendar.getInstance();


    public EggsDriverFindWeightFragment() {
        // Required empty public constructor
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        final View thisFragment = inflater.inflate(R.layout.fragment_eggs_driver_find_weight, container, false);
        mContext = getActivity();
        findViews(thisFragment);
        selectedFromDate = new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear,
                                  int dayOfMonth) {
                // The picker's monthOfYear is zero-based like Calendar.MONTH, so it is stored
                // without adjustment.
                myFromDtCalendar.set(Calendar.YEAR, year);
                myFromDtCalendar.set(Calendar.MONTH, monthOfYear);
                myFromDtCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                updateFromDateLabel();
            }

        };
        // Must run before the fetch below, because the request takes its date from this field's
        // text.
        setCurrentDate();

        // A fetch starts every time the view is created, so returning to this fragment reloads the
        // table.
        new GetWeightListByDateAsyncTask().execute();


        return thisFragment;
    }

    private void findViews(View view) {
        edttxtFromDate = (EditText) view.findViewById(R.id.edttxt_from_date);
        btnFindWeight = (Button) view.findViewById(R.id.btn_find_weight);
        tblLayout = (TableLayout) view.findViewById(R.id.table_chalan_weight);

        tblRowMothePakshi = (TableRow) view.findViewById(R.id.tbl_row_mothe_pakshi);
        txtProductMothePakshi = (TextView) view.findViewById(R.id.txt_product_mothe_pakshi);
        txtQuantityMothePakshi = (TextView) view.findViewById(R.id.txt_quantity_mothe_pakshi);

        tblRowChotePakshi = (TableRow) view.findViewById(R.id.tbl_row_chote_pakshi);
        txtProductChotePakshi = (TextView) view.findViewById(R.id.txt_product_chote_pakshi);
        txtQuantityChotePakshi = (TextView) view.findViewById(R.id.txt_quantity_chote_pakshi);

        tblRowGavran = (TableRow) view.findViewById(R.id.tbl_row_gavran);
        txtProductGavran = (TextView) view.findViewById(R.id.txt_product_gavran);
        txtQuantityGavran = (TextView) view.findViewById(R.id.txt_quantity_gavran);

        tblRowBadak = (TableRow) view.findViewById(R.id.tbl_row_badak);
        txtProductBadak = (TextView) view.findViewById(R.id.txt_product_badak);
        txtQuantityBadak = (TextView) view.findViewById(R.id.txt_quantity_badak);

        tblRowKadaknath = (TableRow) view.findViewById(R.id.tbl_row_kadaknath);
        txtProductKadaknath = (TextView) view.findViewById(R.id.txt_product_kadaknath);
        txtQuantityKadaknath = (TextView) view.findViewById(R.id.txt_quantity_kadaknath);


        // Both clickable views route to onClick, which tells them apart by id.
        btnFindWeight.setOnClickListener(this);

        edttxtFromDate.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_find_weight:
                // A new task is built per tap because an AsyncTask instance can be executed only
                // once.
                new GetWeightListByDateAsyncTask().execute();
                break;
            case R.id.edttxt_from_date:
                // The dialog opens on the last picked date, or today's on first use, and reports
                // back through selectedFromDate.
                new DatePickerDialog(mContext, R.style.DialogTheme, selectedFromDate, myFromDtCalendar
                        .get(Calendar.YEAR), myFromDtCalendar.get(Calendar.MONTH),
                        myFromDtCalendar.get(Calendar.DAY_OF_MONTH)).show();
                break;

        }
    }

    /**
     * Produces a two-digit day and month and a four-digit year; Locale.US keeps the digits ASCII
     * whatever the device locale is.
     */
    private void updateFromDateLabel() {
        String dateFormat = "dd/MM/yyyy";
        SimpleDateFormat sdf = new SimpleDateFormat(dateFormat, Locale.US);

        edttxtFromDate.setText(sdf.format(myFromDtCalendar.getTime()));
        edttxtFromDate.setError(null);
    }

    // Set current date (useful when loading the fragment)
    private void setCurrentDate() {
        // Uses a fresh Calendar rather than myFromDtCalendar; on first load both hold the current
        // date.
        Date date = Calendar.getInstance().getTime();
        String dateString = new SimpleDateFormat("dd/MM/yyyy", Locale.US).format(date);
        edttxtFromDate.setText(dateString);
        edttxtFromDate.setError(null);
    }

    /**
     * Each instance runs one fetch: spinner, background download, then parsing and row filling on
     * the main thread.
     */
    class GetWeightListByDateAsyncTask extends AsyncTask<Void, Void, String> {
        private Exception exception;
        /**
         * Built when the task object is created, on the thread that calls execute, and shown only
         * in onPreExecute.
         */
        AlertDialog progress = new SpotsDialog.Builder().setContext(mContext).build();

        protected void onPreExecute() {
            // Skips the spinner when the fragment is no longer attached to an activity.
            if (getActivity() != null) {
                progress.show();
            }
        }

        protected String doInBackground(Void... params) {


            // Defaults to an empty string when no user id is saved; the value goes into the query
            // as is.
            String userid = Prefs.getSharedPreferenceString(mContext, "prefs_userid", "");


            try {
                // The date parameter is the field's text exactly as displayed, in dd/MM/yyyy form.
                URL url = new URL("http://api.poultry-shop.example/api/GetEggsummery?empid=" + userid + "&dt=" + edttxtFromDate.getText().toString());


                HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                try {
                    // Reads the whole body line by line and re-adds a newline after each line, so
                    // a non-empty result ends with a newline.
                    BufferedReader reader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
                    StringBuilder stringBuilder = new StringBuilder();
                    String line;
                    while ((line = reader.readLine()) != null) {
                        stringBuilder.append(line).append("\n");
                    }
                    reader.close();


                    return stringBuilder.toString();
                } finally {
                    // Runs whether reading succeeds or throws, so the connection is released in
                    // both cases.
                    urlConnection.disconnect();
                }

            } catch (Exception e) {
                // Any failure, including an HTTP error status that makes getInputStream throw, is
                // logged and becomes a null result, which onPostExecute treats as a failed lookup.
                Log.e("ERROR", e.getMessage(), e);
                return null;
            }
        }

        @RequiresApi(api = Build.VERSION_CODES.KITKAT)
        protected void onPostExecute(String response) {
            // Dismissed before branching so the spinner closes on every path.
            progress.dismiss();
            if (response == null) {
                tblLayout.setVisibility(View.GONE);
                Toast.makeText(mContext, "Failed to find chalan weight", Toast.LENGTH_SHORT).show();
            } else {

                Log.i("INFO", response);

                try {
                    List<DriverChalanWeight> completeWeightList = new ArrayList<>();
                    // Expects a top-level object with a "Data" array; a missing key or element
                    // field throws and lands in the catch below.
                    JSONObject object = new JSONObject(response);


                    // Shown before the array is checked; the empty branch and the catch hide it
                    // again.
                    tblLayout.setVisibility(View.VISIBLE);
                    JSONArray data = object.getJSONArray("Data");
                    if (data.length() > 0) {


                        for (int i = 0; i < data.length(); i++) {
                            JSONObject r = data.getJSONObject(i);
                            // Only Type and Qty are displayed; SaleAmount is kept in the model's
                            // weight field.
                            String type = r.getString("Type");
                            String qty = r.getString("Qty");
                            String wt = r.getString("SaleAmount");

                            DriverChalanWeight weight = new DriverChalanWeight();

                            weight.setType(type);
                            weight.setQty(qty);
                            weight.setWeight(wt);

                            completeWeightList.add(weight);
                        }

                        // All rows are hidden first so rows from an earlier, longer result do not
                        // stay visible. For example, a previous result of 5 items followed by one
                        // of 2 items leaves only the first two rows showing.
                        tblRowMothePakshi.setVisibility(View.GONE);
                        tblRowChotePakshi.setVisibility(View.GONE);
                        tblRowBadak.setVisibility(View.GONE);
                        tblRowGavran.setVisibility(View.GONE);
                        tblRowKadaknath.setVisibility(View.GONE);

                        if (completeWeightList.size() > 0) {
                            // Items past index 4 have no row and are skipped; a response of 7
                            // items fills 5 rows.
                            for (int i = 0; i < completeWeightList.size(); i++) {
                                if (i == 0) {
                                    tblRowMothePakshi.setVisibility(View.VISIBLE);
                                    txtProductMothePakshi.setText(completeWeightList.get(i).getType().toString());
                                    txtQuantityMothePakshi.setText(completeWeightList.get(i).getQty().toString());
                                }

                                if (i == 1) {
                                    tblRowChotePakshi.setVisibility(View.VISIBLE);
                                    txtProductChotePakshi.setText(completeWeightList.get(i).getType().toString());
                                    txtQuantityChotePakshi.setText(completeWeightList.get(i).getQty().toString());
                                }

                                if (i == 2) {
                                    tblRowBadak.setVisibility(View.VISIBLE);
                                    txtProductBadak.setText(completeWeightList.get(i).getType().toString());
                                    txtQuantityBadak.setText(completeWeightList.get(i).getQty().toString());
                                }

                                if (i == 3) {
                                    tblRowGavran.setVisibility(View.VISIBLE);
                                    txtProductGavran.setText(completeWeightList.get(i).getType().toString());
                                    txtQuantityGavran.setText(completeWeightList.get(i).getQty().toString());
                                }

                                if (i == 4) {
                                    tblRowKadaknath.setVisibility(View.VISIBLE);
                                    txtProductKadaknath.setText(completeWeightList.get(i).getType().toString());
                                    txtQuantityKadaknath.setText((completeWeightList.get(i).getQty().toString()));
                                }

                            }
                        }


                    } else {
                        tblLayout.setVisibility(View.GONE);
                        Toast.makeText(mContext, "Failed to load chalan weight", Toast.LENGTH_SHORT).show();
                    }


                } catch (Throwable e) {
                    // Catches any Throwable from parsing or row filling, hides the table and shows
                    // a toast; the logged message does not include the exception.
                    progress.dismiss();
                    Log.e("My App", "Could not parse malformed JSON:");
                    tblLayout.setVisibility(View.GONE);
                    Toast.makeText(mContext, "Failed to load chalan weight", Toast.LENGTH_SHORT).show();

                }

            }

        }
    }

}
