/*
 * Lets the signed-in customer choose a date range and view their chalans, loaded from a web
 * endpoint. onCreateView inflates the layout, wires the two date fields to DatePickerDialogs,
 * fills them with yesterday and today, and starts a load at once; the Find button starts the same
 * load again. The load reads the text of both date fields, not the Calendar fields, and rewrites
 * each from dd/MM/yyyy to MM/dd/yyyy. It downloads the response on a background thread, then on
 * the main thread parses the "Data" array, collapses its rows to one per ChalanId, sorts them and
 * shows them through FindChallanDetailsAdapter.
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
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.fragment.app.Fragment;

import com.belmevio.R;
import com.belmevio.adapters.FindChallanDetailsAdapter;
import com.belmevio.models.DriverChalanDetails;
import com.belmevio.utils.Prefs;

import dmax.dialog.SpotsDialog;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A single onClick serves the Find button and both date fields, choosing the action by view id.
 */
public class ShopkeeperFindChalanFragment extends Fragment implements View.OnClickListener {
    private EditText edttxtFromDate, edttxtToDate;
    private Context mContext;
    private Button btnFind, btnClear;
    private ListView listviewFindChalan;
    private DatePickerDialog.OnDateSetListener selectedFromDate;
    private DatePickerDialog.OnDateSetListener selectedToDate;
    /**
     * Each Calendar seeds the initial date of its picker and takes the date picked there. Both
     * start at the current moment, so the From picker opens on today until a date is picked, even
     * though its field shows yesterday.
     */
    Calendar myFromDtCalendar = Calendar.getInstance();
    Calendar myToDtCalendar = Calendar.getInstance();

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View mView = inflater.inflate(R.layout.fragment_shopkeeper_find_chalan, container, false);
        // The hosting activity is kept once and used for the dialogs, toasts, Prefs calls and the
        // load task.
        mContext = getActivity();
        findViews(mView);
        // Only year, month and day are set, so the time of day from creation stays; the labels
        // format the date alone, so it never shows.
        selectedFromDate = (view, year, monthOfYear, dayOfMonth) -> {
            myFromDtCalendar.set(Calendar.YEAR, year);
            myFromDtCalendar.set(Calendar.MONTH, monthOfYear);
            myFromDtCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
            updateFromDateLabel();
        };
        selectedToDate = (view, year, monthOfYear, dayOfMonth) -> {
            myToDtCalendar.set(Calendar.YEAR, year);
            myToDtCalendar.set(Calendar.MONTH, monthOfYear);
            myToDtCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
            updateToDateLabel();
        };
        // The default texts must be in place before the first load, because doInBackground parses
        // exactly this text.
        setCurrentFromDate();
        setCurrentToDate();
        // Building the task also builds its progress dialog from mContext, so this must run after
        // mContext is assigned above.
        new GetChalanListByDateAsyncTask().execute();
        return mView;
    }

    private void findViews(@NonNull View mView) {
        edttxtFromDate = (EditText) mView.findViewById(R.id.edttxt_from_date);
        edttxtToDate = (EditText) mView.findViewById(R.id.edttxt_to_date);
        btnFind = (Button) mView.findViewById(R.id.btn_find);
        btnClear = (Button) mView.findViewById(R.id.btn_clear);
        listviewFindChalan = (ListView) mView.findViewById(R.id.listview_find_chalan);
        btnFind.setOnClickListener(this);
        btnClear.setOnClickListener(this);
        edttxtFromDate.setOnClickListener(this);
        edttxtToDate.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_find:
                new GetChalanListByDateAsyncTask().execute();
                break;
            case R.id.edttxt_from_date:
                // Calendar.MONTH is zero-based, which is what DatePickerDialog expects, so the
                // value passes through unchanged.
                new DatePickerDialog(mContext, R.style.DialogTheme, selectedFromDate, myFromDtCalendar.get(Calendar.YEAR),
                        myFromDtCalendar.get(Calendar.MONTH), myFromDtCalendar
                        .get(Calendar.DAY_OF_MONTH)).show();
                break;
            case R.id.edttxt_to_date:
                new DatePickerDialog(mContext, R.style.DialogTheme, selectedToDate, myToDtCalendar.get(Calendar.YEAR),
                        myToDtCalendar.get(Calendar.MONTH), myToDtCalendar
                        .get(Calendar.DAY_OF_MONTH)).show();
                break;
        }
    }

    private void updateFromDateLabel() {

        // This pattern must match the one changeDateFormat parses; if they differ, the query gets
        // no usable date.
        String myFormat = "dd/MM/yyyy";
        SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.US);
        edttxtFromDate.setText(sdf.format(myFromDtCalendar.getTime()));
        // Clears any error indicator left on the field.
        edttxtFromDate.setError(null);
    }

    private void updateToDateLabel() {

        String myFormat = "dd/MM/yyyy";
        SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.US);
        edttxtToDate.setText(sdf.format(myToDtCalendar.getTime()));
        edttxtToDate.setError(null);
    }

    // Default "from" date is yesterday
    private void setCurrentFromDate() {
        Calendar c = Calendar.getInstance();
        // Adding -1 to DAY_OF_MONTH rolls month and year back as needed, so on the first of a
        // month the field shows the last day of the previous month.
        c.add(Calendar.DAY_OF_MONTH, -1);
        SimpleDateFormat df = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
        String formattedDate = df.format(c.getTime());
        edttxtFromDate.setText(formattedDate);
        edttxtFromDate.setError(null);
    }

    private void setCurrentToDate() {
        Calendar calendar = Calendar.getInstance();
        Date currentLocalTime = calendar.getTime();
        DateFormat date = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
        String localTime = date.format(currentLocalTime);
        edttxtToDate.setText(localTime);
        edttxtToDate.setError(null);
    }

    // Converts dd/MM/yyyy to MM/dd/yyyy, or null if the input can't be parsed
    public String changeDateFormat(String dateVal) {
        String newDateString = null;

        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
        SimpleDateFormat sdf1 = new SimpleDateFormat("MM/dd/yyyy", Locale.US);
        Date d = null;
        try {
            d = sdf.parse(dateVal);
            newDateString = sdf1.format(d);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return newDateString;
    }

    /**
     * A non-static inner class, so it reads and writes the fragment's fields directly. An
     * AsyncTask runs only once, so every load creates a new instance.
     */
    class GetChalanListByDateAsyncTask extends AsyncTask<Void, Void, String> {
        private Exception exception;
        /**
         * Built when the task is constructed, on the calling thread, before onPreExecute shows it.
         */
        AlertDialog progress = new SpotsDialog.Builder().setContext(mContext).build();

        protected void onPreExecute() {
            // The dialog is shown only while the fragment is attached to an activity.
            if (getActivity() != null) {
                progress.show();
            }
        }

        protected String doInBackground(Void... urls) {
            // Prefs is read with an empty-string default, so with no stored id the Cidid parameter
            // is sent empty.
            String customerId = Prefs.getSharedPreferenceString(mContext, "prefs_userid", "");
            String startDate = changeDateFormat(edttxtFromDate.getText().toString());
            String endDate = changeDateFormat(edttxtToDate.getText().toString());
            try {
                // Cidid carries the customer id, dt the start date and to the end date, each date
                // as MM/dd/yyyy.
                URL url = new URL("http://api.example/api/GetCustomerChalan?Cidid=" + customerId + "&dt="
                        + startDate + "&to=" + endDate);
                HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                try {
                    // HttpURLConnection.getInputStream throws an IOException for HTTP error
                    // statuses, so a server error ends up in the catch below and yields null.
                    // Lines are rejoined with "\n", and the trailing newline does not disturb JSON
                    // parsing.
                    BufferedReader reader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
                    StringBuilder stringBuilder = new StringBuilder();
                    String line;
                    while ((line = reader.readLine()) != null) {
                        stringBuilder.append(line).append("\n");
                    }
                    reader.close();
                    return stringBuilder.toString();
                } finally {
                    // Runs whether reading succeeds or throws.
                    urlConnection.disconnect();
                }
            } catch (Exception e) {
                // Any failure, including a malformed URL, is logged and turned into null, which
                // onPostExecute shows as a load failure.
                Log.e("ERROR", e.getMessage(), e);
                return null;
            }
        }

        @RequiresApi(api = Build.VERSION_CODES.KITKAT)
        protected void onPostExecute(String response) {
            // Dismissed first so the progress dialog closes on every branch below.
            progress.dismiss();
            if (response == null) {
                listviewFindChalan.setVisibility(View.GONE);
                Toast.makeText(mContext, "Failed to load chalan list", Toast.LENGTH_SHORT).show();
            } else {
                Log.i("INFO", response);
                try {
                    // Keyed by ChalanId; the first row seen for an id becomes its entry, and later
                    // rows are appended onto that same object.
                    HashMap<String, Object> dataHashMap = new HashMap<>();
                    listviewFindChalan.setVisibility(View.VISIBLE);
                    List<DriverChalanDetails> driverChalanDetailsList = new ArrayList<>();
                    JSONObject jsonObject = new JSONObject(response);
                    // getJSONArray and getString throw JSONException when a key is missing or has
                    // the wrong type. A single bad row therefore drops the whole list through the
                    // catch at the end.
                    JSONArray jsonArray = jsonObject.getJSONArray("Data");
                    // An empty "Data" array is handled the same way as a failed request: the list
                    // is hidden and the same toast appears.
                    if (jsonArray.length() > 0) {
                        for (int index = 0; index < jsonArray.length(); index++) {
                            JSONObject driverChalanObject = jsonArray.getJSONObject(index);
                            String product = driverChalanObject.getString("Product");
                            String mn = driverChalanObject.getString("MN");
                            String qty = driverChalanObject.getString("Qty");
                            String weight = driverChalanObject.getString("weight");
                            String recordid = driverChalanObject.getString("Recordid");
                            String rate = driverChalanObject.getString("rate");
                            String employeeId = driverChalanObject.getString("EmployeeId");
                            String branchId = driverChalanObject.getString("BranchName");
                            String chalanId = driverChalanObject.getString("ChalanId");
                            String date = driverChalanObject.getString("Date");

                            DriverChalanDetails driverChalanDetails = new DriverChalanDetails();
                            driverChalanDetails.setProduct(product);
                            driverChalanDetails.setMN(mn);
                            driverChalanDetails.setQty(qty);
                            driverChalanDetails.setWeight(weight);
                            driverChalanDetails.setRecordid(recordid);
                            driverChalanDetails.setRate(rate);
                            driverChalanDetails.setEmployeeId(employeeId);
                            driverChalanDetails.setBranchId(branchId);
                            driverChalanDetails.setChalanId(chalanId);
                            driverChalanDetails.setDate(date);
                            driverChalanDetailsList.add(driverChalanDetails);
                        }
                        // Merge rows of the same chalan, joining MN, Qty and weight with "_"
                        for (int index1 = 0; index1 < driverChalanDetailsList.size(); index1++) {
                            String chalanId = driverChalanDetailsList.get(index1).getChalanId();
                            String mn = driverChalanDetailsList.get(index1).getMN();
                            String qty = driverChalanDetailsList.get(index1).getQty();
                            String weight = driverChalanDetailsList.get(index1).getWeight();
                            // For example, three rows of one chalan with MN values a, b, c become
                            // one entry with MN "a_b_c", and Qty and weight are joined the same
                            // way. All other fields come from the first row. The first row's
                            // object is changed in place, so the copy in driverChalanDetailsList
                            // changes too.
                            if (dataHashMap.containsKey(chalanId)) {
                                DriverChalanDetails driverChalanDetails1 = (DriverChalanDetails) dataHashMap.get(chalanId);
                                String newMN = driverChalanDetails1.getMN() + "_" + mn;
                                String newQty = driverChalanDetails1.getQty() + "_" + qty;
                                String newWeight = driverChalanDetails1.getWeight() + "_" + weight;
                                driverChalanDetails1.setMN(newMN);
                                driverChalanDetails1.setQty(newQty);
                                driverChalanDetails1.setWeight(newWeight);
                                dataHashMap.put(chalanId, driverChalanDetails1);
                            } else {
                                DriverChalanDetails driverChalanDetails2 = driverChalanDetailsList.get(index1);
                                dataHashMap.put(chalanId, driverChalanDetails2);
                            }
                        }
                        // HashMap iteration order is unspecified, so the sort below alone fixes
                        // the order shown.
                        List<DriverChalanDetails> finalList = new ArrayList<>();
                        for (HashMap.Entry<String, Object> hashMapEntry : dataHashMap.entrySet()) {
                            String key = hashMapEntry.getKey();
                            DriverChalanDetails driverChalanDetails = (DriverChalanDetails) hashMapEntry.getValue();
                            finalList.add(driverChalanDetails);
                        }
                        // Resets the stored "prefs_chalan_id" to an empty string after each
                        // non-empty load.
                        Prefs.setSharedPreferenceString(mContext, "prefs_chalan_id", "");
                        // Descending by record id
                        Collections.sort(finalList, new Comparator() {
                            @Override
                            public int compare(Object o1, Object o2) {
                                // The order comes entirely from DriverChalanDetails.newestFirst;
                                // the objects are cast because the Comparator is untyped.
                                int sortDec = DriverChalanDetails.newestFirst((DriverChalanDetails) o1, (DriverChalanDetails) o2);
                                return sortDec;
                            }
                        });
                        FindChallanDetailsAdapter findChallanDetailsAdapter = new FindChallanDetailsAdapter(finalList, mContext, false);
                        // Setting a new adapter replaces the rows of any earlier load.
                        listviewFindChalan.setAdapter(findChallanDetailsAdapter);
                    } else {
                        listviewFindChalan.setVisibility(View.GONE);
                        Toast.makeText(mContext, "Failed to load chalan list", Toast.LENGTH_SHORT).show();
                    }
                } catch (Throwable t) {
                    // Catching Throwable also covers ClassCastException and runtime errors during
                    // parsing and sorting. Calling dismiss again has no effect on a dialog that is
                    // already closed.
                    progress.dismiss();
                    Log.e("My App", "Could not parse malformed JSON:", t);
                    listviewFindChalan.setVisibility(View.GONE);
                    Toast.makeText(mContext, "Failed to load chalan list", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }
}
