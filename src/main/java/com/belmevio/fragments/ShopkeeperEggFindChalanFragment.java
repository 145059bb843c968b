/*
 * Lists a shopkeeper's egg chalans for a chosen date range. Two date fields start at yesterday and
 * today. Tapping a field opens a date picker backed by its own Calendar, and the picker writes the
 * chosen day back into the field. View creation and the Find button both launch
 * GetChalanListByDateAsyncTask. The task reads the user id from preferences and the two field
 * texts, converts the dates to month-first, and requests that range. The returned rows are grouped
 * into one DriverChalanDetails per ChalanId, sorted, and shown in the list through
 * FindEggsChallanDetailsAdapter.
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
import android.widget.ListView;
import android.widget.Toast;

import androidx.annotation.RequiresApi;
import androidx.fragment.app.Fragment;

import com.belmevio.R;
import com.belmevio.adapters.FindEggsChallanDetailsAdapter;
import com.belmevio.models.DriverChalanDetails;
import com.belmevio.utils.Prefs;

import dmax.dialog.SpotsDialog;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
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
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ShopkeeperEggFindChalanFragment extends Fragment implements View.OnClickListener {

    private Context mContext;

    //components
    private Button btnFind, btnClear;
    /**
     * The text of these fields, in dd/MM/yyyy, is what the request sends, not the calendars below.
     */
    private EditText edttxtFromDate,edttxtToDate;
    private ListView listviewFindChalan;

    /**
     * Picker state starts at the current moment. setCurrentFromDate writes yesterday into the
     * field without touching this calendar, so the first from-picker opens on today.
     */
    Calendar myFromDtCalendar = Calendar.getInstance();
    Calendar myToDtCalendar = Calendar.getInstance();

    /**
     * Created in onCreateView and used only when a date field is clicked.
     */
    private DatePickerDialog.OnDateSetListener selectedFromDate, selectedToDate;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View findChalanView = inflater.inflate(R.layout.fragment_shopkeeper_find_chalan, container, false);
        mContext = getActivity();
        findViews(findChalanView);
         selectedFromDate = new DatePickerDialog.OnDateSetListener() {


            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear,
                                  int dayOfMonth) {

                // Only year, month and day change; the time of day from creation stays. The month
                // is 0-based, both as DatePicker supplies it and as Calendar expects it.
                myFromDtCalendar.set(Calendar.YEAR, year);
                myFromDtCalendar.set(Calendar.MONTH, monthOfYear);
                myFromDtCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                updateFromDateLabel();
            }

        };

         selectedToDate = new DatePickerDialog.OnDateSetListener() {


            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear,
                                  int dayOfMonth) {

                myToDtCalendar.set(Calendar.YEAR, year);
                myToDtCalendar.set(Calendar.MONTH, monthOfYear);
                myToDtCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                updateToDateLabel();
            }

        };


        // The defaults must be in the fields before the task starts, because doInBackground reads
        // the field text.
        setCurrentFromDate();

        setCurrentToDate();

        // Loads the yesterday-to-today range as soon as the screen opens.
        new GetChalanListByDateAsyncTask().execute();

        return findChalanView;
    }


    /**
     * Finding Views
     *
     * @param findChalanView
     */
    private void findViews(View findChalanView) {

        edttxtFromDate = (EditText) findChalanView.findViewById(R.id.edttxt_from_date);
        edttxtToDate = (EditText) findChalanView.findViewById(R.id.edttxt_to_date);
        btnFind = (Button) findChalanView.findViewById(R.id.btn_find);
        btnClear = (Button) findChalanView.findViewById(R.id.btn_clear);

        listviewFindChalan = (ListView) findChalanView.findViewById(R.id.listview_find_chalan);

        btnFind.setOnClickListener(this);
        btnClear.setOnClickListener(this);
        edttxtFromDate.setOnClickListener(this);
        edttxtToDate.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.edttxt_from_date:

                // The picker opens on the day the calendar currently holds, so it reopens on the
                // last chosen date.
                new DatePickerDialog(mContext, R.style.DialogTheme, selectedFromDate, myFromDtCalendar
                        .get(Calendar.YEAR), myFromDtCalendar.get(Calendar.MONTH),
                        myFromDtCalendar.get(Calendar.DAY_OF_MONTH)).show();
                break;

            case R.id.edttxt_to_date:

                new DatePickerDialog(mContext, R.style.DialogTheme, selectedToDate, myToDtCalendar
                        .get(Calendar.YEAR), myToDtCalendar.get(Calendar.MONTH),
                        myToDtCalendar.get(Calendar.DAY_OF_MONTH)).show();
                break;

            case R.id.btn_find:

                // An AsyncTask instance can run only once, so each Find click builds a new one.
                new GetChalanListByDateAsyncTask().execute();
                break;
        }
    }


    private void updateFromDateLabel() {

        String myFormat = "dd/MM/yyyy";
        SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.US);

        edttxtFromDate.setText(sdf.format(myFromDtCalendar.getTime()));
        // Clears any error message previously shown on the field.
        edttxtFromDate.setError(null);
    }

    private void updateToDateLabel() {

        String myFormat = "dd/MM/yyyy";
        SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.US);

        edttxtToDate.setText(sdf.format(myToDtCalendar.getTime()));
        edttxtToDate.setError(null);
    }


    private void setCurrentFromDate() {
        Calendar c = Calendar.getInstance();
        // Subtracting one DATE rolls the month and year back correctly at boundaries.
        c.add(Calendar.DATE, -1);
        SimpleDateFormat df = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
        String formattedDate = df.format(c.getTime());
        edttxtFromDate.setText(formattedDate);
        edttxtFromDate.setError(null);
    }

    private void setCurrentToDate() {
        Calendar c = Calendar.getInstance();
        Date currentLocalTime = c.getTime();
        SimpleDateFormat df = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
        String formattedDate = df.format(currentLocalTime);
        edttxtToDate.setText(formattedDate);
        edttxtToDate.setError(null);
    }


    /**
     * Reorders a day-first date string into month-first for the server by parsing and reformatting
     * it. SimpleDateFormat is lenient by default, so an out-of-range day rolls into the next month
     * instead of failing. Text that cannot be parsed prints a trace and returns null, which string
     * concatenation then puts into the URL as "null".
     */
    public String changeDateFormat(String dateString) {

        String convertedDate = null;
        SimpleDateFormat df = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
        try {
            SimpleDateFormat output = new SimpleDateFormat("MM/dd/yyyy", Locale.US);
            convertedDate = output.format(df.parse(dateString));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return convertedDate;
    }


    class GetChalanListByDateAsyncTask extends AsyncTask<Void, Void, String> {

        private Exception exception;

        /**
         * Built when the task is constructed, on the calling thread, using mContext.
         */
        AlertDialog progress = new SpotsDialog.Builder().setContext(mContext).build();

        protected void onPreExecute() {

            // Shown only while the fragment is attached to an activity.
            if (getActivity() != null) {
                progress.show();
            }
        }

        protected String doInBackground(Void... urls) {

            // An empty string when no user id is stored; it is sent as is.
            String userId = Prefs.getSharedPreferenceString(mContext, "prefs_userid", "");

            String fromDt = changeDateFormat(edttxtFromDate.getText().toString());

            String toDt = changeDateFormat(edttxtToDate.getText().toString());

            URL url = null;
            try {
                // The customer id and the converted range go into the Cidid, dt and to query
                // parameters.
                url = new URL("http://shop.example/api/GetEGGCustomerChalan"+"?Cidid="+userId+"&dt="+fromDt+"&to="+toDt);

                HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                try {
                    // An error status makes getInputStream throw. The catch logs it and returns
                    // null; the finally block disconnects in every case.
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
                Log.e("ERROR", e.getMessage(), e);
                return null;
            }
        }

        @RequiresApi(api = Build.VERSION_CODES.KITKAT)
        protected void onPostExecute(String response) {

            progress.dismiss();
            // With no response, the list is hidden and the user is told the load failed.
            if (response == null) {
                listviewFindChalan.setVisibility(View.GONE);
                Toast.makeText(mContext, "Failed to load chalan list", Toast.LENGTH_SHORT).show();

            } else {
                Log.i("INFO", response);

                try {

                    HashMap<String, DriverChalanDetails> sortedHashMap = new HashMap<>();

                    // The list is made visible before parsing; the catch and the empty-data branch
                    // hide it again.
                    listviewFindChalan.setVisibility(View.VISIBLE);
                    List<DriverChalanDetails> chalanList = new ArrayList<DriverChalanDetails>();

                    JSONObject jsonObject = new JSONObject(response);

                    JSONArray dataArray = jsonObject.getJSONArray("Data");

                    int dataArryLength = dataArray.length();
                    if (dataArryLength > 0) {
                        for (int i = 0; i < dataArray.length(); i++) {
                            JSONObject bookingInfoJsonobject = dataArray.getJSONObject(i);
                            // getString throws if any of these keys is missing, sending the whole
                            // response to the catch. BranchName is stored through setBranchId.
                            String Product= bookingInfoJsonobject.getString("Product");
                            String MN=bookingInfoJsonobject.getString("MN");
                            String Qty=bookingInfoJsonobject.getString("Qty");
                            String weight=bookingInfoJsonobject.getString("weight");
                            String Recordid=bookingInfoJsonobject.getString("Recordid");
                            String rate=bookingInfoJsonobject.getString("rate");
                            String EmployeeId=bookingInfoJsonobject.getString("EmployeeId");
                            String BranchId=bookingInfoJsonobject.getString("BranchName");
                            String ChalanId=bookingInfoJsonobject.getString("ChalanId");
                            String date=bookingInfoJsonobject.getString("Date");

                            DriverChalanDetails driverChalanDetails=new DriverChalanDetails();
                            driverChalanDetails.setProduct(Product);
                            driverChalanDetails.setMN(MN);
                            driverChalanDetails.setQty(Qty);
                            driverChalanDetails.setWeight(weight);
                            driverChalanDetails.setRecordid(Recordid);
                            driverChalanDetails.setRate(rate);
                            driverChalanDetails.setEmployeeId(EmployeeId);
                            driverChalanDetails.setBranchId(BranchId);
                            driverChalanDetails.setChalanId(ChalanId);
                            driverChalanDetails.setDate(date);

                            chalanList.add(driverChalanDetails);
                        }

                        // merge the rows that belong to the same chalan; the weight field joins each row's rate
                        for (int i = 0; i < chalanList.size(); i++) {

                            String chalanId = chalanList.get(i).getChalanId();
                            String mn = chalanList.get(i).getMN();
                            String qty = chalanList.get(i).getQty();
                            String rate = chalanList.get(i).getRate();

                            // Rows sharing an id collapse into the first row's object, and each
                            // later row appends "_" plus its value to MN, Qty and weight. For
                            // example, two rows with ChalanId "C1", MN m1 and m2, Qty 5 and 6 and
                            // rate 10 and 11 end as MN "m1_m2", Qty "5_6" and weight "10_11". All
                            // other fields keep the first row's values.
                            if (sortedHashMap.containsKey(chalanId)) {
                                DriverChalanDetails driverChalanDetails = sortedHashMap.get(chalanId);

                                String mnId = driverChalanDetails.getMN() + "_" + mn;
                                String qtyId = driverChalanDetails.getQty() + "_" + qty;
                                String rateId = driverChalanDetails.getWeight() + "_" + rate;

                                driverChalanDetails.setMN(mnId);
                                driverChalanDetails.setQty(qtyId);
                                driverChalanDetails.setWeight(rateId);

                                sortedHashMap.put(chalanId, driverChalanDetails);

                            } else {
                                // This changes the list element itself, which becomes the map
                                // entry that later rows extend.
                                chalanList.get(i).setWeight(rate);
                                sortedHashMap.put(chalanId, chalanList.get(i));

                            }
                        }

                        List<DriverChalanDetails> chalanList1 = new ArrayList<DriverChalanDetails>();

                        // HashMap iteration order is unspecified, so only the sort below fixes the
                        // display order.
                        for (Map.Entry<String, DriverChalanDetails> entry : sortedHashMap.entrySet()) {

                            String chalaId = entry.getKey();
                            DriverChalanDetails particularChalanData = entry.getValue();

                            chalanList1.add(particularChalanData);
                        }

                        // Every successful, non-empty load clears the stored chalan id.
                        Prefs.setSharedPreferenceString(mContext, "prefs_chalan_id", "");

                        // newest record first
                        Collections.sort(chalanList1, new Comparator() {
                            // Ordering is delegated entirely to DriverChalanDetails.newestFirst.
                            // Collections.sort is stable, so ties keep their map-iteration order.
                            public int compare(Object o1, Object o2) {
                                int sComp = DriverChalanDetails.newestFirst((DriverChalanDetails) o1, (DriverChalanDetails) o2);

                                if (sComp != 0) {
                                    return sComp;
                                }

                                return 0;
                            }
                        });

                        FindEggsChallanDetailsAdapter findChallanDetailsAdapter = new FindEggsChallanDetailsAdapter(chalanList1, mContext, false);
                        listviewFindChalan.setAdapter(findChallanDetailsAdapter);

                    } else {

                        listviewFindChalan.setVisibility(View.GONE);
                        // An empty Data array is reported with the same message as a failed
                        // request.
                        Toast.makeText(mContext, "Failed to load chalan list", Toast.LENGTH_SHORT).show();
                    }

                } catch (Throwable t) {

                    // Any throwable in the parsing, grouping or adapter steps ends here. The list
                    // is hidden and the same failure toast is shown.
                    progress.dismiss();
                    Log.e("My App", "Could not parse malformed JSON:");
                    listviewFindChalan.setVisibility(View.GONE);
                    Toast.makeText(mContext, "Failed to load chalan list", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

}
