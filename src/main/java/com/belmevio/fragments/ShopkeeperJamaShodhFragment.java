/*
 * Shows a shopkeeper's collections received between two chosen dates as a table with a total row.
 * On creation both date fields get today's date and GetCollectionDetailsByDateAsyncTask runs
 * straight away; the find button runs it again. Tapping either date field opens a picker seeded
 * from that field's own Calendar, and the picked day is written back as dd/MM/yyyy text. The task
 * reads both fields, converts them to MM/dd/yyyy with changeDateFormat and fetches JSON for the
 * stored user id. onPostExecute then rebuilds the table from the "Data" array and sums the amounts
 * with BigDecimal.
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

public class ShopkeeperJamaShodhFragment extends Fragment implements View.OnClickListener {

    private Context mContext;
    private EditText edttxtFromDate, edttxtToDate;
    private TableLayout tblLayout;

    /**
     * Assigned in onCreateView and handed to the DatePickerDialogs that onClick builds; each one
     * writes only to its own calendar and field.
     */
    private DatePickerDialog.OnDateSetListener selectedFromDate, selectedToDate;

    /**
     * Hold the last picked day for each field. They start at the moment the fragment is created,
     * so the first picker opens on today, which matches the text that setCurrentFromDate and
     * setCurrentToDate write.
     */
    Calendar myFromDtCalendar = Calendar.getInstance();
    Calendar myToDtCalendar = Calendar.getInstance();

    private Button btnFindWeight, btnClear;

    private TextView txtDate, txtReceivedAmount;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_shopkeeper_jama_shodh, container, false);
        mContext = getActivity();
        findViews(view);


        // The picker's month is zero-based, the same base Calendar.MONTH uses, so it is stored
        // unchanged. Only year, month and day are set, so the time of day from creation stays in
        // the calendar.
        selectedFromDate = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                myFromDtCalendar.set(Calendar.YEAR, year);
                myFromDtCalendar.set(Calendar.MONTH, monthOfYear);
                myFromDtCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                updateFromDateLabel();
            }
        };

        selectedToDate = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                myToDtCalendar.set(Calendar.YEAR, year);
                myToDtCalendar.set(Calendar.MONTH, monthOfYear);
                myToDtCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                updateToDateLabel();
            }
        };


        // Today's date goes into both fields before the first fetch because the task builds its
        // query from the field text, not from the calendars.
        setCurrentFromDate();
        setCurrentToDate();

        // The first load runs without waiting for a tap and covers a from-to range of today only.
        new GetCollectionDetailsByDateAsyncTask().execute();

        return view;
    }

    /**
     * Has to run before setCurrentFromDate and setCurrentToDate, which write to the fields found
     * here. The header cells made in onPostExecute are new local TextViews with the same names, so
     * txtDate and txtReceivedAmount found here are not changed by them.
     */
    private void findViews(View view) {
        edttxtFromDate = (EditText) view.findViewById(R.id.edttxt_from_date);
        edttxtToDate = (EditText) view.findViewById(R.id.edttxt_to_date);
        btnFindWeight = (Button) view.findViewById(R.id.btn_find_weight);
        btnClear = (Button) view.findViewById(R.id.btn_clear);
        tblLayout = view.findViewById(R.id.table_chalan_weight);
        txtDate = (TextView) view.findViewById(R.id.txt_date);
        txtReceivedAmount = (TextView) view.findViewById(R.id.txt_received_amount);


        btnFindWeight.setOnClickListener(this);
        btnClear.setOnClickListener(this);
        edttxtFromDate.setOnClickListener(this);
        edttxtToDate.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Routes by view id. Each find tap starts a new task instance, because an AsyncTask can
        // execute only once, and every task clears and rebuilds the table.
        switch (v.getId()) {
            case R.id.btn_find_weight:
                new GetCollectionDetailsByDateAsyncTask().execute();
                break;

            case R.id.edttxt_from_date:
                // Opens the picker on the from calendar's current day. The choice reaches the
                // field only through selectedFromDate.
                new DatePickerDialog(mContext, R.style.DialogTheme, selectedFromDate, myFromDtCalendar
                        .get(Calendar.YEAR), myFromDtCalendar.get(Calendar.MONTH), myFromDtCalendar
                        .get(Calendar.DAY_OF_MONTH)).show();
                break;

            case R.id.edttxt_to_date:
                new DatePickerDialog(mContext, R.style.DialogTheme, selectedToDate, myToDtCalendar
                        .get(Calendar.YEAR), myToDtCalendar.get(Calendar.MONTH), myToDtCalendar
                        .get(Calendar.DAY_OF_MONTH)).show();
                break;
        }
    }

    /**
     * Formats with Locale.US so the digits and the day/month/year order stay fixed on any device
     * locale. changeDateFormat depends on that when it parses the field back.
     */
    private void updateFromDateLabel() {
        String myFormat = "dd/MM/yyyy";
        SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.US);

        edttxtFromDate.setText(sdf.format(myFromDtCalendar.getTime()));
        edttxtFromDate.setError(null); // Reset field error
    }

    private void updateToDateLabel() {
        String myFormat = "dd/MM/yyyy";
        SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.US);

        edttxtToDate.setText(sdf.format(myToDtCalendar.getTime()));
        edttxtToDate.setError(null); // Reset field error
    }

    /**
     * Uses a fresh Calendar, not myFromDtCalendar. The field and the calendar agree only because
     * both start at the current time.
     */
    private void setCurrentFromDate() {
        // Getting the Calendar instance.
        Calendar c = Calendar.getInstance();

        // Getting the Date from calendar instance.
        Date date = c.getTime();

        String formatedDate = new SimpleDateFormat("dd/MM/yyyy", Locale.US).format(date);
        edttxtFromDate.setText(formatedDate);
        edttxtFromDate.setError(null); // Reset field error
    }

    private void setCurrentToDate() {
        // Getting the Calendar instance.
        Calendar c = Calendar.getInstance();

        // Getting the Date from calendar instance.
        Date date = c.getTime();

        String formatedDate = new SimpleDateFormat("dd/MM/yyyy", Locale.US).format(date);

        edttxtToDate.setText(formatedDate);
        edttxtToDate.setError(null); // Reset field error
    }


    /**
     * Parses a dd/MM/yyyy field value and writes it out as MM/dd/yyyy for the query, swapping day
     * and month, so 07/03/yyyy comes out as 03/07/yyyy. If the text cannot be parsed it prints the
     * stack trace and returns null.
     */
    public String changeDateFormat(String fromDate) {

        String returnDate = null;
        SimpleDateFormat sdf1 = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
        SimpleDateFormat sdf2 = new SimpleDateFormat("MM/dd/yyyy", Locale.US);

        try {
            Date date = sdf1.parse(fromDate);
            returnDate = sdf2.format(date);

        } catch (ParseException e) {
            e.printStackTrace();
        }

        return returnDate;
    }


    /**
     * The progress dialog is built when the task object is created, using the context captured in
     * onCreateView, so each run gets its own dialog.
     */
    class GetCollectionDetailsByDateAsyncTask extends AsyncTask<Void, Void, String> {
        private Exception exception;

        AlertDialog progress = new SpotsDialog.Builder()
                .setContext(mContext)
                .build();


        @Override
        protected void onPreExecute() {

            // The spinner is shown only while the fragment is attached to an activity.
            if (getActivity() != null) {
                progress.show();
            }
        }

        protected String doInBackground(Void... urls) {


            // Falls back to an empty user id when none is stored; the request is sent with it all
            // the same.
            String userId = Prefs.getSharedPreferenceString(mContext, "prefs_userid", "");
            String fromDt = changeDateFormat(edttxtFromDate.getText().toString());
            String toDt = changeDateFormat(edttxtToDate.getText().toString());

            try {

                // The dates are concatenated as they are, so the slashes of MM/dd/yyyy go into the
                // query string unencoded.
                URL url = new URL("http://api.shop.example/api/GetCustomerCollection?Cidid=" + userId + "&dt=" + fromDt + "&to=" + toDt);

                HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                try {
                    // Reads the whole body line by line and adds a newline after each line. Any
                    // exception ends in a null result, including an HTTP error status, which
                    // HttpURLConnection raises from getInputStream.
                    BufferedReader br = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
                    StringBuilder sb = new StringBuilder();
                    String line;
                    while ((line = br.readLine()) != null) {
                        sb.append(line + "\n");
                    }
                    br.close();
                    return sb.toString();
                } finally {
                    // Disconnects whether the read succeeded or threw.
                    urlConnection.disconnect();
                }
            } catch (Exception e) {
                Log.e("ERROR", e.getMessage(), e);
                return null;
            }
        }


        @RequiresApi(api = Build.VERSION_CODES.KITKAT)
        protected void onPostExecute(String result) {
            // Dismissed first so the spinner goes away on every path below, failures included.
            progress.dismiss();
            // Null means the request threw. The table is hidden so an earlier result is not left
            // on screen.
            if (result == null) {
                tblLayout.setVisibility(View.GONE);
                Toast.makeText(mContext, "Failed to find chalan details", Toast.LENGTH_SHORT).show();
            } else {
                Log.i("INFO", result);
                try {

                    List<ShopkeeperCollectionByPrakar> resultList = new ArrayList<>();

                    // A body that is not a JSON object, or has no "Data" array, throws and lands
                    // in the catch at the end.
                    JSONObject obj = new JSONObject(result);
                    tblLayout.setVisibility(View.VISIBLE);
                    JSONArray m_jArry = obj.getJSONArray("Data");
                    if (m_jArry.length() > 0) {


                        // getString throws when either key is missing and turns numeric values
                        // into text. One bad element therefore stops the whole table from being
                        // built.
                        for (int i = 0; i < m_jArry.length(); i++) {
                            JSONObject jo_inside = m_jArry.getJSONObject(i);
                            String RecivedAmount = jo_inside.getString("RecivedAmount");
                            String CreatedDate = jo_inside.getString("CreatedDate");
                            ShopkeeperCollectionByPrakar collectionModel = new ShopkeeperCollectionByPrakar();
                            collectionModel.setRecivedAmount(RecivedAmount);
                            collectionModel.setCreatedDate(CreatedDate);
                            resultList.add(collectionModel);
                        }


                        // Removes the rows of any earlier run before the header, data rows and
                        // footer are added.
                        tblLayout.removeAllViews();

                        if (resultList.size() > 0) {
                            /******************************* Table Header Row ***********************************************/

                            TableRow row_head = new TableRow(getActivity());
                            TableRow.LayoutParams rowLp = new TableRow.LayoutParams
                                    (TableRow.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 2.0f);
                            row_head.setLayoutParams(rowLp);
                            row_head.setBackgroundResource(R.drawable.tablerow_border);

                            // Both text cells get width 0 and weight 1, so they split the row
                            // width evenly on either side of the fixed 5-pixel divider. The same
                            // scheme is used for data and footer rows, which keeps the columns
                            // lined up.
                            TableRow.LayoutParams textViewp = new TableRow.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f);

                            TextView txtDate = new TextView(getActivity());
                            txtDate.setLayoutParams(textViewp);
                            txtDate.setText("Date");
                            txtDate.setTextColor(getResources().getColor(R.color.colorPrimary));
                            txtDate.setGravity(Gravity.CENTER);
                            txtDate.setTypeface(null, Typeface.BOLD);
                            txtDate.setPadding(20, 20, 20, 20);
                            row_head.addView(txtDate);

                            View view1 = new View(mContext);
                            int width = 5;
                            int height = ViewGroup.LayoutParams.MATCH_PARENT;
                            TableRow.LayoutParams viewlp = new TableRow.LayoutParams(width, height);
                            view1.setLayoutParams(viewlp);
                            view1.setBackgroundColor(Color.rgb(161, 30, 30));
                            row_head.addView(view1);

                            TextView txtReceivedAmount = new TextView(getActivity());
                            txtReceivedAmount.setLayoutParams(textViewp);
                            txtReceivedAmount.setText(" Received Amount ");
                            txtReceivedAmount.setTextColor(getResources().getColor(R.color.colorPrimary));
                            txtReceivedAmount.setGravity(Gravity.CENTER);
                            txtReceivedAmount.setTypeface(null, Typeface.BOLD);
                            txtReceivedAmount.setPadding(20, 20, 20, 20);
                            row_head.addView(txtReceivedAmount);


                            tblLayout.addView(row_head);

                            /*************************************** Table All Data Row ******************************************************/
                            BigDecimal totalReceivedAmount = BigDecimal.ZERO;
                            // Each row is added to the table before its amount is summed. An
                            // amount that BigDecimal cannot parse throws after its row is already
                            // shown, and the catch then hides the table.
                            for (int i = 0; i < resultList.size(); i++) {

                                TableRow row = new TableRow(getActivity());
                                TableRow.LayoutParams layoutp = new TableRow.LayoutParams
                                        (TableRow.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 2.0f);
                                row.setLayoutParams(layoutp);
                                row.setBackgroundResource(R.drawable.tablerow_border);

                                TableRow.LayoutParams allItemTextViewp = new TableRow.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f);

                                TextView txtGridDate = new TextView(getActivity());
                                txtGridDate.setLayoutParams(allItemTextViewp);
                                txtGridDate.setText(resultList.get(i).getCreatedDate().toString());
                                txtGridDate.setTextColor(Color.BLACK);
                                txtGridDate.setGravity(Gravity.CENTER);
                                txtGridDate.setPadding(20, 20, 20, 20);
                                row.addView(txtGridDate);

                                View view2 = new View(mContext);
                                int width2 = 5;
                                int height2 = ViewGroup.LayoutParams.MATCH_PARENT;
                                TableRow.LayoutParams viewlp2 = new TableRow.LayoutParams(width2, height2);
                                view2.setLayoutParams(viewlp2);
                                view2.setBackgroundColor(Color.rgb(161, 30, 30));
                                row.addView(view2);

                                TextView txtGridReceivedAmount = new TextView(getActivity());
                                txtGridReceivedAmount.setLayoutParams(allItemTextViewp);
                                txtGridReceivedAmount.setText(resultList.get(i).getRecivedAmount().toString());
                                txtGridReceivedAmount.setTextColor(Color.BLACK);
                                txtGridReceivedAmount.setGravity(Gravity.CENTER);
                                txtGridReceivedAmount.setPadding(20, 20, 20, 20);
                                row.addView(txtGridReceivedAmount);

                                tblLayout.addView(row);
                                // BigDecimal keeps exact decimals: amounts "100" and "250.50" sum
                                // to 350.50 with no binary rounding. Trimming lets amounts with
                                // surrounding spaces parse.
                                totalReceivedAmount = totalReceivedAmount.add(new BigDecimal(resultList.get(i).getRecivedAmount().trim()));
                            }

                            /*********Footer Row TOTAL*************************/
                            TableRow row_footer = new TableRow(getActivity());
                            TableRow.LayoutParams rowLpFooter = new TableRow.LayoutParams
                                    (TableRow.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 2.0f);
                            row_footer.setLayoutParams(rowLpFooter);
                            row_footer.setBackgroundResource(R.drawable.tablerow_border);

                            TableRow.LayoutParams textViewpFooter = new TableRow.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f);

                            TextView txtDateFooter = new TextView(getActivity());
                            txtDateFooter.setLayoutParams(textViewpFooter);
                            txtDateFooter.setText("Total");
                            txtDateFooter.setTextColor(getResources().getColor(R.color.colorPrimary));
                            txtDateFooter.setGravity(Gravity.CENTER);
                            txtDateFooter.setTypeface(null, Typeface.BOLD);
                            txtDateFooter.setPadding(30, 30, 30, 30);
                            row_footer.addView(txtDateFooter);

                            View view1Footer = new View(mContext);
                            int widthFooter = 5;
                            int heightFooter = ViewGroup.LayoutParams.MATCH_PARENT;
                            TableRow.LayoutParams viewlpFooter = new TableRow.LayoutParams(widthFooter, heightFooter);
                            view1Footer.setLayoutParams(viewlpFooter);
                            view1Footer.setBackgroundColor(Color.rgb(161, 30, 30));
                            row_footer.addView(view1Footer);

                            TextView txtReceivedAmountFooter = new TextView(getActivity());
                            txtReceivedAmountFooter.setLayoutParams(textViewpFooter);
                            // Shows the total with at least one decimal place and no extra
                            // trailing zeros. For example, 350.50 strips to 350.5 with scale 1 and
                            // shows as 350.5, while 150.00 strips to 1.5E+2 with scale -1, which
                            // is raised to 1 and shows as 150.0.
                            txtReceivedAmountFooter.setText("\u20b9" + "   " + totalReceivedAmount.setScale(Math.max(1, totalReceivedAmount.stripTrailingZeros().scale())).toPlainString());
                            txtReceivedAmountFooter.setTextColor(getResources().getColor(R.color.colorPrimary));
                            txtReceivedAmountFooter.setGravity(Gravity.CENTER);
                            txtReceivedAmountFooter.setTypeface(null, Typeface.BOLD);
                            txtReceivedAmountFooter.setPadding(30, 30, 30, 30);
                            row_footer.addView(txtReceivedAmountFooter);

                            tblLayout.addView(row_footer);

                        }
                    } else {
                        // An empty "Data" array shows the same message as a parse failure and
                        // hides the table.
                        tblLayout.setVisibility(View.GONE);
                        Toast.makeText(mContext, "Failed to load chalan details", Toast.LENGTH_SHORT).show();
                    }

                } catch (Throwable t) {
                    // Catches Throwable, so JSON errors and amount parse errors alike hide the
                    // table and show one message. The dismiss repeats the one made at the top of
                    // the method.
                    progress.dismiss();
                    Log.e("My App", "Could not parse malformed JSON:");
                    tblLayout.setVisibility(View.GONE);
                    Toast.makeText(mContext, "Failed to load chalan details", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }


}
