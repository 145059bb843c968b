/*
 * Shows the logged-in shopkeeper's received payments for a chosen date range as a table with a
 * total row. On creation both date fields are filled with today's date and a fetch starts at once.
 * Tapping either field opens a date picker, and tapping the find button fetches again. Each fetch
 * runs in a background task: it reads the stored user id and both field texts, swaps the dates to
 * month-first form and calls the collection endpoint. It then rebuilds the table from the JSON
 * "Data" array. The query always uses the field text; the two Calendars only set where each picker
 * opens.
 */
package com.belmevio.fragments;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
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
import com.belmevio.models.ShopkeeperCollectionByPrakar;
import com.belmevio.utils.Prefs;

import dmax.dialog.SpotsDialog;

import java.io.BufferedReader;
import java.math.BigDecimal;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The fragment is its own click listener; onClick dispatches on the clicked view's id, and
 * findViews registers the four views that send clicks here.
 */
public class ShopkeeperEggJamaShodhFragment extends Fragment implements View.OnClickListener{

    /**
     * Writes the chosen day into myFromDtCalendar and then rewrites the from-date text, so the
     * next time the picker opens it starts on the last picked day.
     */
    private DatePickerDialog.OnDateSetListener selectedFromDate;
    /**
     * Starts at the current time, matching the text setCurrentFromDate writes, so the first picker
     * opens on today.
     */
    Calendar myFromDtCalendar = Calendar.getInstance();

    private DatePickerDialog.OnDateSetListener selectedToDate;
    Calendar myToDtCalendar = Calendar.getInstance();

    private EditText edttxtFromDate;
    private EditText edttxtToDate;
    private Button btnFindWeight;
    private Button btnClear;

    private TextView txtDate;
    private TextView txtReceivedAmount;

    private TableLayout tblLayout;

    private Context mContext;

    public ShopkeeperEggJamaShodhFragment() {
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment host attaches the returned view itself.
        View view = inflater.inflate(R.layout.fragment_shopkeeper_jama_shodh, container, false);
        // Kept for the pickers, toasts, progress dialog and the shared preferences read in the
        // task, which can run after this method returns.
        mContext = getActivity();

        findViews(view);

        // DatePicker reports month zero-based, the same as Calendar.MONTH, so the value is stored
        // unchanged.
        selectedFromDate = new DatePickerDialog.OnDateSetListener(){

            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                myFromDtCalendar.set(Calendar.YEAR, year);
                myFromDtCalendar.set(Calendar.MONTH, month);
                myFromDtCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                updateFromDateLabel();
            }
        };

        selectedToDate = new DatePickerDialog.OnDateSetListener(){

            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                myToDtCalendar.set(Calendar.YEAR, year);
                myToDtCalendar.set(Calendar.MONTH, month);
                myToDtCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                updateToDateLabel();
            }
        };

        // Both fields need text before the task runs, because doInBackground parses their text;
        // empty text would fail to parse and the literal "null" would end up in the query.
        setCurrentFromDate();
        setCurrentToDate();

        // Loads today's collections without waiting for the user to press find.
        new GetCollectionDetailsByDateAsyncTask().execute();
        return view;
    }

    private void findViews(View view) {
        edttxtFromDate = (EditText) view.findViewById(R.id.edttxt_from_date);
        edttxtToDate = (EditText) view.findViewById(R.id.edttxt_to_date);
        btnFindWeight = (Button) view.findViewById(R.id.btn_find_weight);
        btnClear = (Button) view.findViewById(R.id.btn_clear);

        tblLayout = (TableLayout) view.findViewById(R.id.table_chalan_weight);

        txtDate = (TextView) view.findViewById(R.id.txt_date);
        txtReceivedAmount = (TextView) view.findViewById(R.id.txt_received_amount);

        btnFindWeight .setOnClickListener(this);
        btnClear .setOnClickListener(this);
        edttxtFromDate .setOnClickListener(this);
        edttxtToDate .setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_find_weight: {

                // An AsyncTask instance can execute only once, so every search builds a new task.
                new GetCollectionDetailsByDateAsyncTask().execute();
                break;
            }
            case R.id.edttxt_from_date: {
                // The picker opens on the calendar's stored year, zero-based month and day; its
                // result goes to selectedFromDate.
                new DatePickerDialog(mContext, R.style.DialogTheme, selectedFromDate, myFromDtCalendar
                        .get(Calendar.YEAR), myFromDtCalendar.get(Calendar.MONTH),
                        myFromDtCalendar.get(Calendar.DAY_OF_MONTH)).show();
                break;
            }
            case R.id.edttxt_to_date: {
                new DatePickerDialog(mContext, R.style.DialogTheme, selectedToDate, myToDtCalendar
                        .get(Calendar.YEAR), myToDtCalendar.get(Calendar.MONTH),
                        myToDtCalendar.get(Calendar.DAY_OF_MONTH)).show();
                break;
            }
        }
    }

    /**
     * Locale.US keeps the digits ASCII, so changeDateFormat can parse this text back with the same
     * pattern.
     */
    private void updateFromDateLabel() {
        String myFormat = "dd/MM/yyyy";
        SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.US);
        edttxtFromDate.setText(sdf.format(myFromDtCalendar.getTime()));
        // Clears any error marker left on the field.
        edttxtFromDate.setError(null);
    }

    private void updateToDateLabel() {
        String myFormat = "dd/MM/yyyy";
        SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.US);
        edttxtToDate.setText(sdf.format(myToDtCalendar.getTime()));
        edttxtToDate.setError(null);
    }

    /**
     * Takes a fresh now rather than reading myFromDtCalendar; both are created when the fragment
     * is built, so they give the same day in practice.
     */
    private void setCurrentFromDate()
    {
        Date Dt = Calendar.getInstance().getTime();
        String strDt = new SimpleDateFormat("dd/MM/yyyy", Locale.US).format(Dt);
        edttxtFromDate .setText(strDt);
        edttxtFromDate .setError(null);
    }

    private void setCurrentToDate()
    {
        Date Dt = Calendar.getInstance().getTime();
        String strDt = new SimpleDateFormat("dd/MM/yyyy", Locale.US).format(Dt);
        edttxtToDate .setText(strDt);
        edttxtToDate .setError(null);
    }

    /**
     * Reorders a day-first date to month-first, so day 07 of month 11 becomes "11/07" with the
     * year unchanged. On a ParseException it prints the trace and returns null. SimpleDateFormat
     * is lenient by default, so an out-of-range day rolls over into the next month instead of
     * failing.
     */
    public String changeDateFormat(String strDate) {
        SimpleDateFormat inputFormat = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
        SimpleDateFormat outputFormat = new SimpleDateFormat("MM/dd/yyyy", Locale.US);

        Date date = null;
        String str = null;

        try {
            date = inputFormat.parse(strDate);
            str = outputFormat.format(date);

        } catch (ParseException e) {
            e.printStackTrace();
        }
        return str;
    }


    /**
     * An inner, non-static class, so it reads the fragment's context, date fields and table
     * directly.
     */
    class GetCollectionDetailsByDateAsyncTask extends AsyncTask<Void, Void, String> {

        private Exception exception;

        /**
         * Built when the task is constructed, which happens on the UI thread in onCreateView or
         * onClick.
         */
        AlertDialog progress = new SpotsDialog.Builder()
                .setContext(mContext)
                .build();

        @Override
        protected void onPreExecute() {
            // Shows the dialog only while the fragment is attached; onPostExecute still dismisses
            // it in either case.
            if (getActivity() == null) {
                return;
            }
            progress.show();
        }

        protected String doInBackground(Void... urls) {
            // Falls back to an empty id when none is stored.
            String userid = Prefs.getSharedPreferenceString(mContext, "prefs_userid", "");
            String fromDt = changeDateFormat(edttxtFromDate.getText().toString());
            String toDt = changeDateFormat(edttxtToDate.getText().toString());
            try {
                // The three values are joined into the query string as they are, so the dates go
                // in as MM/dd/yyyy with their slashes.
                URL url = new URL("http://api.eggshop.example/api/GetEGGCustomerCollection?Cidid=" + userid + "&dt=" + fromDt + "&to=" + toDt);
                HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                try {
                    // Reads the whole body line by line and adds a newline after each; the JSON
                    // parser ignores that whitespace.
                    BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
                    StringBuilder stringBuilder = new StringBuilder();

                    String line;
                    while ((line = bufferedReader.readLine()) != null) {
                        stringBuilder.append(line).append("\n");
                    }
                    bufferedReader.close();
                    return stringBuilder.toString();
                } finally {
                    urlConnection.disconnect();
                }
            } catch (Exception e) {
                // Any failure returns null, including a bad URL, an I/O error, or an HTTP error
                // status, which makes getInputStream throw. onPostExecute treats null as a failed
                // fetch.
                Log.e("ERROR", e.getMessage(), e);
                return null;
            }
        }

        @RequiresApi(api = Build.VERSION_CODES.KITKAT)
        protected void onPostExecute(String response) {
            // Dismissed before any branch, so the spinner closes on success, empty data and
            // failure alike.
            progress.dismiss();
            // Null comes only from the catch in doInBackground.
            if (response == null) {
                tblLayout.setVisibility(View.GONE);
                Toast.makeText(mContext, "Failed to find chalan details", Toast.LENGTH_SHORT).show();
            } else {
                Log.i("INFO", response);

                try {
                    List<ShopkeeperCollectionByPrakar> listCollech = new ArrayList<>();

                    String amount = "";
                    String date = "";

                    // Expects an object holding a "Data" array. A missing key or a body that isn't
                    // JSON throws, and the catch below handles it.
                    JSONObject obj = new JSONObject(response);

                    tblLayout.setVisibility(View.VISIBLE);
                    JSONArray arrayData = obj.getJSONArray("Data");

                    // An empty array hides the table and shows a toast instead of drawing a header
                    // with a zero total.
                    if (arrayData.length() > 0) {

                        for (int i = 0; i < arrayData.length(); i++) {
                            JSONObject jsonObject = arrayData.getJSONObject(i);
                            // getString also returns numbers and booleans as text, so a numeric
                            // RecivedAmount still arrives as a string.
                            amount = jsonObject.getString("RecivedAmount");
                            date = jsonObject.getString("CreatedDate");

                            ShopkeeperCollectionByPrakar shopkeeperCollectionByPrakar = new ShopkeeperCollectionByPrakar();

                            shopkeeperCollectionByPrakar.setRecivedAmount(amount);
                            shopkeeperCollectionByPrakar.setCreatedDate(date);

                            listCollech.add(shopkeeperCollectionByPrakar);
                        }

                        // Clears the rows from the previous search before rebuilding; without it
                        // each search would append another header, body and total.
                        tblLayout.removeAllViews();

                        // Always true here, since one list entry is added for each array element
                        // and the array was non-empty.
                        if (listCollech.size() > 0) {
                            // Each text cell has width 0 and weight 1, so the date and amount
                            // columns split the row equally around the fixed 5 px divider.
                            final TableRow headingRow = new TableRow(getActivity());
                            headingRow.setLayoutParams(new TableRow.LayoutParams(
                                    TableRow.LayoutParams.MATCH_PARENT,
                                    TableRow.LayoutParams.WRAP_CONTENT, 2.0f));
                            headingRow.setBackgroundResource(R.drawable.tablerow_border);

                            final TextView hDate = new TextView(getActivity());
                            hDate.setLayoutParams(new TableRow.LayoutParams(0, TableRow.LayoutParams.WRAP_CONTENT, 1f));
                            hDate.setText("Date");
                            hDate.setTextColor(getResources().getColor(R.color.colorPrimary));
                            hDate.setGravity(Gravity.CENTER);
                            hDate.setTypeface(null, Typeface.BOLD);
                            hDate.setPadding(20, 20, 20, 20);
                            headingRow.addView(hDate);

                            // A 5 px wide, full-height coloured strip that acts as the column
                            // divider.
                            View v8 = new View(mContext);
                            v8.setLayoutParams(new TableRow.LayoutParams(5, TableRow.LayoutParams.MATCH_PARENT));
                            v8.setBackgroundColor(Color.rgb(161, 30, 30));
                            headingRow.addView(v8);

                            final TextView hAmount = new TextView(getActivity());
                            hAmount.setLayoutParams(new TableRow.LayoutParams(0, TableRow.LayoutParams.WRAP_CONTENT, 1f));
                            hAmount.setText(" Received Amount ");
                            hAmount.setTextColor(getResources().getColor(R.color.colorPrimary));
                            hAmount.setGravity(Gravity.CENTER);
                            hAmount.setTypeface(null, Typeface.BOLD);
                            hAmount.setPadding(20, 20, 20, 20);
                            headingRow.addView(hAmount);

                            tblLayout.addView(headingRow);

                            // BigDecimal keeps decimal amounts exact; for example, "0.10" plus
                            // "0.20" gives exactly 0.30.
                            BigDecimal tot = BigDecimal.ZERO;
                            for (int i = 0; i < listCollech.size(); i++) {
                                final TableRow row = new TableRow(getActivity());
                                row.setLayoutParams(new TableRow.LayoutParams(
                                        TableRow.LayoutParams.MATCH_PARENT,
                                        TableRow.LayoutParams.WRAP_CONTENT, 2.0f));
                                row.setBackgroundResource(R.drawable.tablerow_border);

                                final TextView tvDate = new TextView(getActivity());
                                tvDate.setLayoutParams(new TableRow.LayoutParams(0, TableRow.LayoutParams.WRAP_CONTENT, 1f));
                                // getCreatedDate already holds the server string, so toString
                                // leaves it unchanged.
                                tvDate.setText(listCollech.get(i).getCreatedDate().toString());
                                tvDate.setTextColor(Color.BLACK);
                                tvDate.setGravity(Gravity.CENTER);
                                tvDate.setPadding(20, 20, 20, 20);
                                row.addView(tvDate);

                                View v9 = new View(mContext);
                                v9.setLayoutParams(new TableRow.LayoutParams(5, TableRow.LayoutParams.MATCH_PARENT));
                                v9.setBackgroundColor(Color.rgb(161, 30, 30));
                                row.addView(v9);

                                final TextView tvAmount = new TextView(getActivity());
                                tvAmount.setLayoutParams(new TableRow.LayoutParams(0, TableRow.LayoutParams.WRAP_CONTENT, 1f));
                                tvAmount.setText(listCollech.get(i).getRecivedAmount().toString());
                                tvAmount.setTextColor(Color.BLACK);
                                tvAmount.setGravity(Gravity.CENTER);
                                tvAmount.setPadding(20, 20, 20, 20);
                                row.addView(tvAmount);

                                tblLayout.addView(row);
                                // Whitespace is trimmed first. A value that isn't a plain decimal,
                                // such as one with thousands separators, throws
                                // NumberFormatException, which the Throwable catch turns into the
                                // failure toast with the table hidden.
                                tot = tot.add(new BigDecimal(listCollech.get(i).getRecivedAmount().trim()));
                            }

                            // Total row, added after every body row so it sits at the bottom.
                            final TableRow headingRow1 = new TableRow(getActivity());
                            headingRow1.setLayoutParams(new TableRow.LayoutParams(
                                    TableRow.LayoutParams.MATCH_PARENT,
                                    TableRow.LayoutParams.WRAP_CONTENT, 2.0f));
                            headingRow1.setBackgroundResource(R.drawable.tablerow_border);

                            final TextView hReport = new TextView(getActivity());
                            hReport.setLayoutParams(new TableRow.LayoutParams(0, TableRow.LayoutParams.WRAP_CONTENT, 1f));
                            hReport.setText("Total");
                            hReport.setTextColor(getResources().getColor(R.color.colorPrimary));
                            hReport.setGravity(Gravity.CENTER);
                            hReport.setTypeface(null, Typeface.BOLD);
                            hReport.setPadding(30, 30, 30, 30);
                            headingRow1.addView(hReport);

                            View v10 = new View(mContext);
                            v10.setLayoutParams(new TableRow.LayoutParams(5, TableRow.LayoutParams.MATCH_PARENT));
                            v10.setBackgroundColor(Color.rgb(161, 30, 30));
                            headingRow1.addView(v10);

                            final TextView hTotal = new TextView(getActivity());
                            hTotal.setLayoutParams(new TableRow.LayoutParams(0, TableRow.LayoutParams.WRAP_CONTENT, 1f));
                            // Trailing zeros are stripped to find the smallest exact scale, and
                            // the scale is kept at least 1. Traces: 150.00 strips to scale -1, so
                            // the scale becomes 1 and it shows "150.0"; 12.50 strips to scale 1
                            // and shows "12.5"; 7.125 keeps scale 3. The new scale is never below
                            // the stripped scale, so setScale needs no rounding and cannot throw.
                            // The result follows a rupee sign and spaces.
                            hTotal.setText("\u20B9 " + "  " + tot.setScale(Math.max(1, tot.stripTrailingZeros().scale())).toPlainString());
                            hTotal.setTextColor(getResources().getColor(R.color.colorPrimary));
                            hTotal.setGravity(Gravity.CENTER);
                            hTotal.setTypeface(null, Typeface.BOLD);
                            hTotal.setPadding(30, 30, 30, 30);
                            headingRow1.addView(hTotal);

                            tblLayout.addView(headingRow1);
                        }

                    } else {
                        // Reached when the server returns an empty "Data" array.
                        tblLayout.setVisibility(View.GONE);
                        Toast.makeText(mContext, "Failed to load chalan details", Toast.LENGTH_SHORT).show();
                    }
                } catch (Throwable t) {
                    // Catches Throwable, so JSON errors and the NumberFormatException from the
                    // total both end here. Dismissing a dialog that is already dismissed does
                    // nothing.
                    progress.dismiss();
                    Log.e("My App", "Could not parse malformed JSON:");
                    tblLayout.setVisibility(View.GONE);
                    Toast.makeText(mContext, "Failed to load chalan details", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }
}
