/*
 * Shows, for one chosen date, the collection amounts grouped by payment mode for the employee id
 * kept in preferences. onCreateView wires the views, fills the date field with today's date and
 * starts a background fetch at once; the date field opens a picker that writes back into the
 * shared calendar and the field, and the Find button starts another fetch. The background task
 * builds its request from the date field's text, so each fetch uses the date string currently
 * shown. The JSON reply is turned into a list whose first three entries fill three fixed table
 * rows in order, and the table is hidden when the request fails, the reply cannot be parsed or it
 * holds no entries.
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
import com.belmevio.models.CollectionFindByPrakar;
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

public class CollectionEggJamaShodhPrakarNusarFragment extends Fragment implements View.OnClickListener {
    private Context mContext;
    private EditText edttxtFromDate;
    private Button btnFind;
    private TableLayout tableJamaShodhPrkr;
    private TableRow tblRowByCash;
    private TextView txtCashPamentMode;
    private TextView txtCashReceivedAmount;
    private TableRow tblRowBySodexo;
    private TextView txtSodexoPamentMode;
    private TextView txtSodexoReceivedAmount;
    private TableRow tblRowByCheque;
    private TextView txtChequePamentMode;
    private TextView txtChequeReceivedAmount;
    /**
     * Holds the date last picked and starts at the moment the fragment is created; the picker
     * opens on it, while the field text is set separately.
     */
    Calendar myFromDtCalendar = Calendar.getInstance();
    /**
     * Assigned in onCreateView, so it exists before any click can open the picker.
     */
    private DatePickerDialog.OnDateSetListener selectedFromDate;

    public CollectionEggJamaShodhPrakarNusarFragment() {
        // Required empty public constructor
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_collection_jama_shodh_prakar_nusar, container, false);
        // Must be set before the task is created, because the task's progress dialog is built from
        // mContext when the task object is made.
        mContext = getActivity();
        getIds(view);
        // Changes only year, month and day and keeps the calendar's time fields. The month arrives
        // zero-based, as Calendar.MONTH expects, so monthOfYear 2 with dayOfMonth 5 is shown as
        // 05/03 followed by the year.
        selectedFromDate = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                myFromDtCalendar.set(Calendar.YEAR, year);
                myFromDtCalendar.set(Calendar.MONTH, monthOfYear);
                myFromDtCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                updateFromDateLabel();
            }
        };

        // Current Date Display
        setCurrentDate();

        // This first load uses today's date because setCurrentDate has already written it into the
        // field.
        new CollectionEggJamaShodhPrakarNusarFragment.GetCollectionListByDateAsyncTask().execute();
        return view;
    }

    /**
     * Has to run before setCurrentDate and the first fetch, since both use the views assigned
     * here.
     */
    private void getIds(View view) {
        edttxtFromDate = (EditText) view.findViewById(R.id.edttxt_chalan_date);
        btnFind = (Button) view.findViewById(R.id.btn_find);
        tableJamaShodhPrkr = (TableLayout)view.findViewById(R.id.table_jama_shodh_prkr);
        tblRowByCash = (TableRow)view.findViewById(R.id.tbl_row_by_cash);
        txtCashPamentMode = (TextView)view.findViewById(R.id.txt_cash_pament_mode);
        txtCashReceivedAmount = (TextView)view.findViewById(R.id.txt_cash_received_amount);
        tblRowBySodexo = (TableRow)view.findViewById(R.id.tbl_row_by_sodexo);
        txtSodexoPamentMode = (TextView)view.findViewById(R.id.txt_sodexo_pament_mode);
        txtSodexoReceivedAmount = (TextView)view.findViewById(R.id.txt_sodexo_received_amount);
        tblRowByCheque = (TableRow)view.findViewById(R.id.tbl_row_by_cheque);
        txtChequePamentMode = (TextView)view.findViewById(R.id.txt_cheque_pament_mode);
        txtChequeReceivedAmount = (TextView)view.findViewById(R.id.txt_cheque_received_amount);

        // Setting click listener event in button click
        edttxtFromDate.setOnClickListener(this);
        btnFind.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Both views share this listener, so the view id decides whether to open the picker or
        // start a fetch.
        switch (v.getId()) {
            case R.id.edttxt_chalan_date:
                // The picker starts on myFromDtCalendar, not on a parse of the field text.
                DatePickerDialog fromDate = new DatePickerDialog(mContext, R.style.DialogTheme,
                        selectedFromDate, myFromDtCalendar
                        .get(Calendar.YEAR), myFromDtCalendar.get(Calendar.MONTH),
                        myFromDtCalendar.get(Calendar.DAY_OF_MONTH));
                fromDate.show();
                break;
            case R.id.btn_find:
                // Each press starts a new task and request, and the task reads the field text
                // again when it runs.
                new CollectionEggJamaShodhPrakarNusarFragment.GetCollectionListByDateAsyncTask().execute();
                break;

            default:
                break;
        }
    }


    /**
     * Uses the same dd/MM/yyyy pattern as setCurrentDate, so the request gets the same format
     * whichever way the date was set; setError(null) removes any error shown on the field.
     */
    private void updateFromDateLabel() {
        // Creating object of SimpleDateFormat class and decoding the pattern
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
        edttxtFromDate.setText(simpleDateFormat.format(myFromDtCalendar.getTime()));
        edttxtFromDate.setError(null);
    }

    // Here set the date in which we want to show
    private void setCurrentDate() {

        // Creating a Date object
        Date dateObj = Calendar.getInstance().getTime();

        // Creating object of SimpleDateFormat class and decoding the pattern
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd/MM/yyyy", Locale.US);

        // Getting current date from the Date object and format it
        String date = simpleDateFormat.format(dateObj);

        // Displaying the current date
        edttxtFromDate.setText(date);
        edttxtFromDate.setError(null);
    }

    /**
     * An inner class, so it can reach the fragment's views, mContext and getActivity.
     */
    class  GetCollectionListByDateAsyncTask extends AsyncTask<Void, Void, String>{
        /**
         * Built with mContext when the task object is created, once per fetch.
         */
        private AlertDialog progress = new SpotsDialog.Builder().setContext(mContext).build();
        /**
         * Set only by the catch in doInBackground, so onPostExecute can pick its message from it.
         */
        private Exception exception;

        protected void onPreExecute() {
            // The dialog is shown only while the fragment is attached to an activity.
            if (getActivity() != null) {
                progress.show();
            }
        }

        protected String doInBackground(Void... urls) {
            // Falls back to an empty string when no user id is stored, and that value is still
            // sent.
            String userId = Prefs.getSharedPreferenceString(mContext, "prefs_userid", "");

            try {
                // The query carries the employee id and the date text as shown, for example
                // dt=05/03 followed by a slash and the year.
                URL url = new URL("http://collections.example/api/GetEGGCollectionsummery?empid="+ userId
                        +"&dt="+edttxtFromDate.getText().toString());
                // getInputStream throws for HTTP error statuses, which sends that case to the
                // outer catch as well.
                HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                try {
                    BufferedReader bufferedReader = new BufferedReader(
                            new InputStreamReader(urlConnection.getInputStream()));
                    StringBuilder stringBuilder = new StringBuilder();
                    String line;
                    while ((line = bufferedReader.readLine()) != null) {
                        // Lines are joined with newlines, which the JSON parser treats as
                        // whitespace.
                        stringBuilder.append(line).append("\n");
                    }
                    bufferedReader.close();
                    return stringBuilder.toString();
                }
                finally{
                    // Runs whether reading finished or threw, before a thrown error reaches the
                    // outer catch.
                    urlConnection.disconnect();
                }
            }
            catch(Exception e) {
                // Any failure, from URL building to reading, ends here and yields null with
                // exception set.
                Log.e("ERROR", e.getMessage(), e);
                exception = e;
                return null;
            }
        }

        @RequiresApi(api = Build.VERSION_CODES.KITKAT)
        protected void onPostExecute(String response) {
            // Returns before touching any view when the fragment is no longer attached.
            if (getActivity() == null) {
                return;
            }
            progress.dismiss();
            // A null response only comes from the catch path, since a successful read returns a
            // string, even an empty one.
            if(response == null) {
                tableJamaShodhPrkr.setVisibility(View.GONE);
                Toast.makeText(mContext, exception != null ? "Could not load records" : "No Record Found", Toast.LENGTH_SHORT).show();
            }
            else {
                Log.i("INFO", response);
                try {
                        List<CollectionFindByPrakar> collectionFindByPrakarList = new ArrayList<>();

                        // The reply must be a JSON object with an array under Data; anything else
                        // throws and is handled by the catch below.
                        JSONObject jsonObject = new JSONObject(response);
                        tableJamaShodhPrkr.setVisibility(View.VISIBLE);
                        JSONArray collectionEggList = jsonObject.getJSONArray("Data");
                        // All three rows are hidden first so rows filled by an earlier search do
                        // not remain when this reply has fewer entries.
                        if(collectionEggList.length()>0) {
                            tblRowByCash.setVisibility(View.GONE);
                            tblRowBySodexo.setVisibility(View.GONE);
                            tblRowByCheque.setVisibility(View.GONE);

                            for (int i = 0; i < collectionEggList.length(); i++) {
                                JSONObject c = collectionEggList.getJSONObject(i);
                                // getString throws when either key is missing from an entry, which
                                // makes the whole reply fall to the catch and hides the table.
                                String recivedAmount = c.getString("RecivedAmount");
                                String paymentMode = c.getString("PaymentMode");

                                CollectionFindByPrakar collectionFindByPrakar = new CollectionFindByPrakar();
                                collectionFindByPrakar.setPaymentMode(paymentMode);
                                collectionFindByPrakar.setRecivedAmount(recivedAmount);

                                collectionFindByPrakarList.add(collectionFindByPrakar);
                            }

                            // Rows are filled by position, not by the PaymentMode value: entry 0
                            // goes to the cash row, 1 to the Sodexo row and 2 to the cheque row.
                            // With two entries, the first two rows show and the cheque row stays
                            // hidden; entries beyond index 2 are not shown.
                            if(collectionFindByPrakarList.size()>0) {
                                for (int i = 0; i < collectionFindByPrakarList.size(); i++) {
                                    if(i == 0){
                                        tblRowByCash.setVisibility(View.VISIBLE);
                                        txtCashPamentMode.setText(collectionFindByPrakarList.get(i).getPaymentMode().toString());
                                        txtCashReceivedAmount.setText(collectionFindByPrakarList.get(i).getRecivedAmount().toString());
                                    }if(i == 1){
                                        tblRowBySodexo.setVisibility(View.VISIBLE);
                                        txtSodexoPamentMode.setText(collectionFindByPrakarList.get(i).getPaymentMode().toString());
                                        txtSodexoReceivedAmount.setText(collectionFindByPrakarList.get(i).getRecivedAmount().toString());
                                    }if(i == 2){
                                        tblRowByCheque.setVisibility(View.VISIBLE);
                                        txtChequePamentMode.setText(collectionFindByPrakarList.get(i).getPaymentMode().toString());
                                        txtChequeReceivedAmount.setText(collectionFindByPrakarList.get(i).getRecivedAmount().toString());
                                    }
                                }
                            }
                        }else {
                            // An empty Data array hides the whole table rather than showing three
                            // empty rows.
                            tableJamaShodhPrkr.setVisibility(View.GONE);
                            Toast.makeText(mContext, "No Record Found", Toast.LENGTH_SHORT).show();
                        }
                    } catch (Throwable tx) {
                        // The table was already made visible before parsing, so it is hidden again
                        // here along with the error message.
                        progress.dismiss();
                        Log.e("My App", "Could not parse malformed JSON:");
                        tableJamaShodhPrkr.setVisibility(View.GONE);
                        Toast.makeText(mContext, "Could not load records", Toast.LENGTH_SHORT).show();
                    }
                }

            }

    }
}
