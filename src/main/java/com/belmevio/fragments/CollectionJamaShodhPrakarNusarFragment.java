/*
 * Shows a per-payment-mode collection summary for one date. When the view is created, it fills the
 * date field with today and starts a background HTTP GET that sends the stored user id and that
 * date. The JSON "Data" array in the reply fills up to three table rows, chosen by array position.
 * Picking a date only changes the field text and the shared calendar. The Find button runs the
 * same task again, and the task reads the field text when it runs.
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

/**
 * The layout's date field and Find button both use this fragment as their click listener. The
 * inner task reads and writes the fragment's views directly.
 */
public class CollectionJamaShodhPrakarNusarFragment extends Fragment implements View.OnClickListener {

    private Context mContext;
    private EditText edttxtFromDate;
    private TableLayout tableJamaShodhPrkr;
    private TableRow tblRowByCash,tblRowBySodexo,tblRowByCheque;
    private TextView txtCashPamentMode,txtCashReceivedAmount,txtSodexoPamentMode,txtSodexoReceivedAmount,txtChequePamentMode,txtChequeReceivedAmount;
    private Button btnFind;

    /**
     * Holds the date last chosen in the picker and sets where the picker opens. It starts at the
     * fragment's creation time. setCurrentDate formats its own Calendar instead, so at first the
     * two agree only because both read the clock.
     */
    Calendar myFromDtCalendar = Calendar.getInstance();
    /**
     * Created in onCreateView, so onClick opening the picker depends on onCreateView having run
     * first.
     */
    private DatePickerDialog.OnDateSetListener selectedFromDate;

    public CollectionJamaShodhPrakarNusarFragment() {
        // empty constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflated with attachToRoot false because the fragment manager adds the returned view to
        // the container itself.
        View rootView = inflater.inflate(R.layout.fragment_collection_jama_shodh_prakar_nusar, container, false);
        // Must be set before any GetCollectionListByDateAsyncTask is constructed, because the task
        // builds its progress dialog from mContext in a field initializer.
        mContext = getActivity();
        getIds(rootView);
        // Writes the picked year, month and day into the shared calendar and refreshes the field.
        // It does not start a search; the user still has to press Find.
        selectedFromDate = new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker view, int year,
                                  int monthOfYear, int dayOfMonth) {
                myFromDtCalendar.set(Calendar.YEAR, year);
                myFromDtCalendar.set(Calendar.MONTH, monthOfYear);
                myFromDtCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                updateFromDateLabel();
            }
        };
        // Runs after getIds, because it writes into the bound date field. It also runs before the
        // first task, whose background step reads that field as the dt parameter.
        setCurrentDate();
        // Get Collection List by Date
        new GetCollectionListByDateAsyncTask().execute();
        return  rootView;
    }

    private void getIds(View view) {
        this.edttxtFromDate = view.findViewById(R.id.edttxt_chalan_date);
        this.btnFind = view.findViewById(R.id.btn_find);

        this.tableJamaShodhPrkr = view.findViewById(R.id.table_jama_shodh_prkr);
        this.tblRowByCash = view.findViewById(R.id.tbl_row_by_cash);
        this.txtCashPamentMode = view.findViewById(R.id.txt_cash_pament_mode);
        this.txtCashReceivedAmount = view.findViewById(R.id.txt_cash_received_amount);
        this.tblRowBySodexo = view.findViewById(R.id.tbl_row_by_sodexo);
        this.txtSodexoPamentMode = view.findViewById(R.id.txt_sodexo_pament_mode);
        this.txtSodexoReceivedAmount = view.findViewById(R.id.txt_sodexo_received_amount);
        this.tblRowByCheque = view.findViewById(R.id.tbl_row_by_cheque);
        this.txtChequePamentMode = view.findViewById(R.id.txt_cheque_pament_mode);
        this.txtChequeReceivedAmount = view.findViewById(R.id.txt_cheque_received_amount);

        this.edttxtFromDate.setOnClickListener(this);
        this.btnFind.setOnClickListener(this);
    }
    @Override
    public void onClick(View v) {
        // Dispatches on view id. Ids other than the date field and Find button fall through and do
        // nothing.
        switch (v.getId()) {
            case R.id.edttxt_chalan_date:
                    // Opens on the date in myFromDtCalendar, with the month passed as Calendar's
                    // zero-based index. The picker returns the same zero-based form, which
                    // onDateSet stores back unchanged.
                    DatePickerDialog dateDialog = new DatePickerDialog(mContext,R.style.DialogTheme, selectedFromDate,
                            myFromDtCalendar.get(Calendar.YEAR),
                            myFromDtCalendar.get(Calendar.MONTH),
                            myFromDtCalendar.get(Calendar.DAY_OF_MONTH));
                    dateDialog.show();

                break;
            case R.id.btn_find:

                new GetCollectionListByDateAsyncTask().execute();
                break;
        }
    }
    /**
     * SimpleDateFormat prints the zero-based Calendar month as a calendar month: index 0 shows as
     * 01 and index 11 as 12. Locale.US keeps the digits ASCII whatever the device locale is.
     */
    private void updateFromDateLabel() {
        String myFormat = "dd/MM/yyyy";
        SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.US);
        edttxtFromDate.setText(sdf.format(myFromDtCalendar.getTime()));
        edttxtFromDate.setError(null);
    }

    /**
     * Formats today's date in the same dd/MM/yyyy form as updateFromDateLabel, so the server
     * receives one date format either way.
     */
    private void setCurrentDate(){
        Calendar calendar = Calendar.getInstance();
        Date currentDate = calendar.getTime();
        SimpleDateFormat currentDateFormat = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
        String date = currentDateFormat.format(currentDate);
        edttxtFromDate.setText(date);
        edttxtFromDate.setError(null);
    }

    class GetCollectionListByDateAsyncTask extends AsyncTask<Void, Void, String>
    {
        private Exception exception;
        /**
         * Built when the task is constructed, so it uses whatever mContext holds at that moment.
         */
        AlertDialog progress = new SpotsDialog.Builder().setContext(mContext).build();
        @Override
        protected void onPreExecute() {
            // The spinner is shown only while the fragment is attached to an activity.
            if(getActivity()!=null){
                progress.show();
            }
        }

        @Override
        protected String doInBackground(Void... urls) {

            // An empty string is used when no user id has been stored. It is still sent as empty
            // empid.
            String userId = Prefs.getSharedPreferenceString(mContext,"prefs_userid", "");
            // The date is sent exactly as shown in the field, in dd/MM/yyyy form.
            String fromDate = edttxtFromDate.getText().toString();
            try {
                URL url = new URL("http://collections.example/api/GetCollectionsummery"+"?empid="+userId+"&dt="+fromDate);
                HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();

                try {
                    // Reads the whole body line by line and joins the lines with newlines. A
                    // connection failure or an HTTP error status makes getInputStream throw, and
                    // that lands in the outer catch.
                    BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
                    StringBuilder stringBuilder = new StringBuilder();
                    String line;
                    while ((line = bufferedReader.readLine()) != null) {
                        stringBuilder.append(line).append("\n");
                    }
                    bufferedReader.close();
                    return stringBuilder.toString();
                }
                finally{
                    // Runs both after a full read and when reading throws, so the connection is
                    // released before the outer catch returns null.
                    urlConnection.disconnect();
                }
            }
            catch(Exception e) {
                Log.e("ERROR", e.getMessage(), e);
                // A null result tells onPostExecute the request failed. It then shows the same "No
                // Record Found" toast as an empty result.
                return null;
            }
        }

        @RequiresApi(api = Build.VERSION_CODES.KITKAT)
        @Override
        protected void onPostExecute(String response) {

            // If the fragment has detached, the method returns before touching any view or the
            // dialog.
            if (getActivity() == null) {
                return;
            }
            progress.dismiss();
            if(response == null) {
                tableJamaShodhPrkr.setVisibility(View.GONE);
                Toast.makeText(mContext, "No Record Found", Toast.LENGTH_SHORT).show();
            }else{
                Log.i("INFO", response);
                try {
                    List<CollectionFindByPrakar> collectionFindByPrakarList = new ArrayList<CollectionFindByPrakar>();
                    // The reply must be a JSON object with a "Data" array. A missing key or
                    // malformed text throws and goes to the catch below. The table has already
                    // been made visible by that point and stays visible.
                    JSONObject jsonResponseObject = new JSONObject(response);
                    tableJamaShodhPrkr.setVisibility(View.VISIBLE);
                    JSONArray dataArray = jsonResponseObject.getJSONArray("Data");

                    if(dataArray.length() > 0) {
                        // All three rows are hidden first, so rows from an earlier search do not
                        // stay on screen when the new reply has fewer entries.
                        tblRowByCash.setVisibility(View.GONE);
                        tblRowBySodexo.setVisibility(View.GONE);
                        tblRowByCheque.setVisibility(View.GONE);
                        for (int i = 0; i < dataArray.length(); i++) {
                            // Every element needs both RecivedAmount and PaymentMode. A missing
                            // key aborts the whole rendering through the catch. getString turns
                            // numeric values into their text.
                            JSONObject dataObj = dataArray.getJSONObject(i);
                            String recivedAmount = dataObj.getString("RecivedAmount");
                            String paymentMode = dataObj.getString("PaymentMode");
                            CollectionFindByPrakar collectionFindByPrakar = new CollectionFindByPrakar();
                            collectionFindByPrakar.setPaymentMode(paymentMode);
                            collectionFindByPrakar.setRecivedAmount(recivedAmount);
                            collectionFindByPrakarList.add(collectionFindByPrakar);
                        }
                        if (collectionFindByPrakarList.size() > 0) {
                            // Rows are filled by position, not by the PaymentMode value: index 0
                            // goes to the cash row, 1 to the sodexo row and 2 to the cheque row.
                            // Entries past the third are not shown. For example, two entries show
                            // the first two rows, and the cheque row stays hidden from the reset
                            // above.
                            for (int j = 0; j < collectionFindByPrakarList.size(); j++) {
                                if (j == 0) {
                                    tblRowByCash.setVisibility(View.VISIBLE);
                                    txtCashPamentMode.setText(collectionFindByPrakarList.get(j).getPaymentMode().toString());
                                    txtCashReceivedAmount.setText(collectionFindByPrakarList.get(j).getRecivedAmount().toString());
                                }
                                if (j == 1) {
                                    tblRowBySodexo.setVisibility(View.VISIBLE);
                                    txtSodexoPamentMode.setText(collectionFindByPrakarList.get(j).getPaymentMode().toString());
                                    txtSodexoReceivedAmount.setText(collectionFindByPrakarList.get(j).getRecivedAmount().toString());
                                }
                                if (j == 2) {
                                    tblRowByCheque.setVisibility(View.VISIBLE);
                                    txtChequePamentMode.setText(collectionFindByPrakarList.get(j).getPaymentMode().toString());
                                    txtChequeReceivedAmount.setText(collectionFindByPrakarList.get(j).getRecivedAmount().toString());
                                }
                            }
                        }
                    }else{
                        // An empty "Data" array hides the whole table and shows the same toast as
                        // a failed request.
                        tableJamaShodhPrkr.setVisibility(View.GONE);
                        Toast.makeText(mContext, "No Record Found", Toast.LENGTH_SHORT).show();
                    }
                }
                catch (Throwable t) {
                    progress.dismiss();
                    // No toast is shown on a parse failure. The table and rows keep whatever
                    // visibility was set before the exception.
                    Log.e("My App", "Could not parse malformed JSON:");
                }
            }
        }
    }
}
