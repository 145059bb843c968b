/*
 * Shows a driver's challans for a chosen date in a list. When the device is online it loads them
 * from a server endpoint; when offline it reads the JSON strings kept in the local database. On
 * creation, and whenever the database count label is tapped, every locally saved challan string is
 * posted to the server by its own SaveDriverChickenDataAsyncTask, and each reply is reported to
 * the shared ChalanUploads along with whether the server answered success. The date field defaults
 * to today in dd/MM/yyyy form, and the fetch task reads that text directly to build its query.
 * Server rows are grouped by challan id, sorted, and then handed to FindChallanDetailsAdapter.
 */
package com.belmevio.fragments;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.RequiresApi;
import androidx.fragment.app.Fragment;

import com.belmevio.R;
import com.belmevio.adapters.FindChallanDetailsAdapter;
import com.belmevio.database.ChalanUploads;
import com.belmevio.database.DBHandler;
import com.belmevio.models.DriverChalanDetails;
import com.belmevio.utils.Connectivity;
import com.belmevio.utils.Prefs;

import dmax.dialog.SpotsDialog;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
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

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DriverFindChalanFragment extends Fragment implements View.OnClickListener {


    /**
     * Set from getActivity() in onCreateView; the tasks, dialogs and toasts all read it, so it is
     * null until the view has been created.
     */
    private Context mContext;
    private EditText edttxtFromDate;
    private Button btnFindChalan;
    /**
     * Only YEAR, MONTH and DAY_OF_MONTH are ever set by the picker, so the time-of-day fields keep
     * the instant the fragment was created.
     */
    Calendar myFromDtCalendar = Calendar.getInstance();
    Calendar myToDtCalendar = Calendar.getInstance();
    /**
     * Built in onCreateView and passed to every DatePickerDialog opened from the date field.
     */
    private DatePickerDialog.OnDateSetListener selectedFromDate;
    private ListView listviewChalan;
    private DBHandler dbHandler;
    private TextView txtDbChalanCount;
    /**
     * One instance shared by all upload tasks this fragment starts; start receives the batch size,
     * and answered is called once by each task when it finishes.
     */
    private final ChalanUploads chalanUploads = new ChalanUploads();


    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_driver_find_chalan, container, false);
        mContext = getActivity();
        dbHandler = new DBHandler(mContext);
        // getIds reads dbHandler to fill the count label, so the handler must be constructed on
        // the line above first.
        getIds(view);

       /* Call SaveChickenChalan API to save data on server*/
        if (Connectivity.isNetworkConnected(mContext)) {
            List<String> chickenData = dbHandler.getAllSavedChallans();
            // The size is passed before any task launches, and the loop below launches exactly one
            // task per stored string, so the number of answered calls matches this number.
            chalanUploads.start(chickenData.size());
            for (int x = 0; x < chickenData.size(); x++) {
                String jsonData = chickenData.get(x);
                // Backslashes are removed from each stored string before it is posted, so an
                // escaped quote written as \" is sent as a plain quote; each string gets its own
                // task and its own progress dialog.
                new SaveDriverChickenDataAsyncTask().execute(jsonData.toString().replace("\\", ""));
            }
        } else
            Toast.makeText(mContext, "कृपया आपले इंटरनेट चालू करा.", Toast.LENGTH_SHORT).show();

        // Month values from DatePicker and Calendar.MONTH are both zero-based, so monthOfYear is
        // stored unchanged before the label is redrawn.
        selectedFromDate = new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear,
                                  int dayOfMonth) {
                myFromDtCalendar.set(Calendar.YEAR, year);
                myFromDtCalendar.set(Calendar.MONTH, monthOfYear);
                myFromDtCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                updateFromDateLabel();
            }

        };

        // Filling the field with today's date means the first load, posted below, queries the
        // current day.
        setCurrentDate();
        // The Handler is created on the main thread, where onCreateView runs, so the runnable
        // posted from the worker thread also runs there and may touch views; it executes only
        // after onCreateView has returned.
        final Handler handler = new Handler();
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Load from the server when online, otherwise show the locally saved challans
                        if (Connectivity.isNetworkConnected(mContext))
                            new GetChalanListByDateAsyncTask().execute();
                        else
                        {
                            // Offline path: the dialog is shown only while the fragment is still
                            // attached to an activity.
                            AlertDialog progress = new SpotsDialog.Builder().setContext(mContext).build();
                            if (getActivity() != null)
                                progress.show();

                            // Stays null until the try block starts; if parsing fails partway, the
                            // rows already added remain in the list and are still shown below.
                            List<DriverChalanDetails> paymentPendingList = null;
                            List<String> chalanDetailsList = new ArrayList<String>();

                            // Each element is one stored challan string, expected to be a JSON
                            // array of item objects.
                            for (String cn : dbHandler.getAllSavedChallans()) {
                                chalanDetailsList.add(cn);
                            }

                            try {
                                listviewChalan.setVisibility(View.VISIBLE);
                                paymentPendingList = new ArrayList<DriverChalanDetails>();
                                for (int i = 0; i < chalanDetailsList.size(); i++) {
                                    String chalanIdStr = chalanDetailsList.get(i);
                                    // new JSONArray and the getString calls throw JSONException on
                                    // malformed text or a missing key, which ends parsing for all
                                    // remaining strings through the catch below.
                                    JSONArray jsonarray = new JSONArray(chalanIdStr);

                                    for (int j = 0; j < jsonarray.length(); j++) {

                                        JSONObject obj = jsonarray.getJSONObject(j);
                                        String Id = obj.getString("Id");
                                        String Qty = obj.getString("Qty");
                                        String weight = obj.getString("weight");
                                        String EmployeeId = obj.getString("EmployeeId");
                                        String BranchId = obj.getString("BranchId");
                                        String MobileDate = obj.getString("MobileDate");

                                        DriverChalanDetails driverChalanDetails = new DriverChalanDetails();
                                        // Stored records carry no product, record id, rate or
                                        // challan id, so those fields are filled with empty
                                        // strings.
                                        driverChalanDetails.setProduct("");
                                        driverChalanDetails.setMN(Id);
                                        driverChalanDetails.setQty(Qty);
                                        driverChalanDetails.setWeight(weight);
                                        driverChalanDetails.setRecordid("");
                                        driverChalanDetails.setRate("");
                                        driverChalanDetails.setEmployeeId(EmployeeId);
                                        // Locally the BranchId value is stored here, whereas the
                                        // online path puts BranchName into the same setter.
                                        driverChalanDetails.setBranchId(BranchId);
                                        driverChalanDetails.setChalanId("");
                                        driverChalanDetails.setDate(MobileDate);
                                        paymentPendingList.add(driverChalanDetails);

                                    }

                                }
                            } catch (Throwable t) {
                                progress.dismiss();

                                Log.e("My App", "Could not parse malformed JSON:");
                            }

                            // The adapter is replaced only when at least one row was parsed; an
                            // empty or failed parse leaves whatever adapter the list already had,
                            // with the list made visible at the start of the try block.
                            if (paymentPendingList != null && paymentPendingList.size() > 0) {
                                FindChallanDetailsAdapter findChallanDetailsAdapter = new FindChallanDetailsAdapter(paymentPendingList, mContext, true);
                                listviewChalan.setAdapter(findChallanDetailsAdapter);
                            }
                            progress.dismiss();
                        }

                    }
                });
            }
        });
        thread.start();

        return view;
    }

    /**
     * Binds the views, attaches this fragment as click listener for the date field and search
     * button, and shows the stored challan count.
     */
    private void getIds(View view) {
        edttxtFromDate = (EditText) view.findViewById(R.id.edttxt_from_date);
        edttxtFromDate.setOnClickListener(this);
        btnFindChalan = (Button) view.findViewById(R.id.btn_find_chalan);
        btnFindChalan.setOnClickListener(this);
        listviewChalan = (ListView) view.findViewById(R.id.listview_find_chalan);
        txtDbChalanCount = (TextView) view.findViewById(R.id.chalan_db_count);
        // Concatenating with an empty string passes a CharSequence, so a numeric count is
        // displayed as text rather than taken as a resource id by setText.
        txtDbChalanCount.setText("" + dbHandler.getDriverChalanCount());

        // Tapping the count label repeats the upload batch from onCreateView; if earlier tasks are
        // still running, answers from both batches reach the same ChalanUploads.
        txtDbChalanCount.setOnClickListener(new View.OnClickListener() {
            @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
            @Override
            public void onClick(View v) {
                if (Connectivity.isNetworkConnected(mContext)) {
                    List<String> chickenData = dbHandler.getAllSavedChallans();
                    chalanUploads.start(chickenData.size());
                    for (int x = 0; x < chickenData.size(); x++) {
                        String jsonData = chickenData.get(x);
                        new SaveDriverChickenDataAsyncTask().execute(jsonData.toString().replace("\\", ""));
                    }
                } else
                    Toast.makeText(mContext, "कृपया आपले इंटरनेट चालू करा.", Toast.LENGTH_SHORT).show();
            }
        });
    }

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public void onClick(View v) {
        // Dispatches on the clicked view's id: the search button loads challans, and the date
        // field opens the picker.
        switch (v.getId()) {
            case R.id.btn_find_chalan:
                // Same online/offline choice as the initial load in onCreateView, here triggered
                // by the button.
                if (Connectivity.isNetworkConnected(mContext))
                    new GetChalanListByDateAsyncTask().execute();
                else
                {

                    AlertDialog progress = new SpotsDialog.Builder().setContext(mContext).build();
                    if (getActivity() != null)
                        progress.show();

                    // Offline parse identical to the one in onCreateView: a partial list survives
                    // a parse failure, and an empty result keeps the previous adapter.
                    List<DriverChalanDetails> paymentPendingList = null;
                    List<String> chalanDetailsList = new ArrayList<String>();

                    for (String cn : dbHandler.getAllSavedChallans()) {
                        chalanDetailsList.add(cn);
                    }

                    try {
                        listviewChalan.setVisibility(View.VISIBLE);
                        paymentPendingList = new ArrayList<DriverChalanDetails>();
                        for (int i = 0; i < chalanDetailsList.size(); i++) {
                            String chalanIdStr = chalanDetailsList.get(i);
                            // Each stored string must parse as a JSON array; otherwise the catch
                            // below stops processing all remaining strings.
                            JSONArray jsonarray = new JSONArray(chalanIdStr);

                            for (int j = 0; j < jsonarray.length(); j++) {

                                JSONObject obj = jsonarray.getJSONObject(j);
                                String Id = obj.getString("Id");
                                String Qty = obj.getString("Qty");
                                String weight = obj.getString("weight");
                                String EmployeeId = obj.getString("EmployeeId");
                                String BranchId = obj.getString("BranchId");
                                String MobileDate = obj.getString("MobileDate");

                                DriverChalanDetails driverChalanDetails = new DriverChalanDetails();
                                driverChalanDetails.setProduct("");
                                driverChalanDetails.setMN(Id);
                                driverChalanDetails.setQty(Qty);
                                driverChalanDetails.setWeight(weight);
                                driverChalanDetails.setRecordid("");
                                driverChalanDetails.setRate("");
                                driverChalanDetails.setEmployeeId(EmployeeId);
                                driverChalanDetails.setBranchId(BranchId);
                                driverChalanDetails.setChalanId("");
                                driverChalanDetails.setDate(MobileDate);
                                paymentPendingList.add(driverChalanDetails);

                            }

                        }
                    } catch (Throwable t) {
                        progress.dismiss();

                        Log.e("My App", "Could not parse malformed JSON:");
                    }

                    if (paymentPendingList != null && paymentPendingList.size() > 0) {
                        FindChallanDetailsAdapter findChallanDetailsAdapter = new FindChallanDetailsAdapter(paymentPendingList, mContext, true);
                        listviewChalan.setAdapter(findChallanDetailsAdapter);
                    }
                    progress.dismiss();
                }
                break;
            case R.id.edttxt_from_date:
                // The picker opens on the date currently held in myFromDtCalendar, which is
                // creation time until the user picks a date.
                new DatePickerDialog(mContext, R.style.DialogTheme, selectedFromDate, myFromDtCalendar
                        .get(Calendar.YEAR), myFromDtCalendar
                        .get(Calendar.MONTH), myFromDtCalendar
                        .get(Calendar.DAY_OF_MONTH)).show();
                break;

        }
    }


    /**
     * Locale.US keeps the digits ASCII regardless of the device locale, so the text sent as the dt
     * parameter keeps the dd/MM/yyyy shape; setError(null) clears any error marker on the field.
     */
    private void updateFromDateLabel() {

        String myFormat = "dd/MM/yyyy";
        SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.US);

        edttxtFromDate.setText(sdf.format(myFromDtCalendar.getTime()));
        edttxtFromDate.setError(null);
    }

    /**
     * Uses a fresh Calendar instead of myFromDtCalendar, but both hold the current date when the
     * fragment is created, so the field and the picker start on the same day.
     */
    private void setCurrentDate() {
        Date myDate = Calendar.getInstance().getTime();
        String myFormat = "dd/MM/yyyy";
        SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.US);
        String formattedDate = sdf.format(myDate);
        edttxtFromDate.setText(formattedDate);
        edttxtFromDate.setError(null);

    }

    /**
     * Fetches the challan rows for the stored employee id and the date in the text field, then
     * groups, sorts and displays them.
     */
    class GetChalanListByDateAsyncTask extends AsyncTask<Void, Void, String> {
        /**
         * The dialog is built when the task is constructed, so a task may only be created after
         * mContext has been set.
         */
        AlertDialog progress = new SpotsDialog.Builder().setContext(mContext).build();

        private Exception exception;

        protected void onPreExecute() {
            if (getActivity() != null)
                progress.show();
        }

        protected String doInBackground(Void... voids) {
            // Falls back to an empty string when no user id is stored, which is then sent as an
            // empty empid.
            String EmpId = Prefs.getSharedPreferenceString(mContext, "prefs_userid", "");
            try {
                // The field text is appended as written, giving a query such as dt=dd/MM/yyyy with
                // the slashes left unencoded.
                URL url = new URL("http://chalan.example/api/GetChalanDetails" + "?empid=" + EmpId + "&dt=" + edttxtFromDate.getText().toString());
                HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                try {
                    // getInputStream throws for HTTP error statuses, which lands in the catch and
                    // returns null; the body is read line by line, with a newline appended after
                    // each line.
                    BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
                    StringBuilder stringBuilder = new StringBuilder();
                    String line;
                    while ((line = bufferedReader.readLine()) != null) {
                        stringBuilder.append(line).append("\n");
                    }
                    bufferedReader.close();
                    return stringBuilder.toString();
                } finally {
                    // Runs whether reading succeeded or threw, so the connection is released on
                    // both paths.
                    urlConnection.disconnect();
                }
            } catch (Exception e) {
                Log.e("ERROR", e.getMessage(), e);
                // A null return is how onPostExecute knows the request failed.
                return null;
            }
        }

        @RequiresApi(api = Build.VERSION_CODES.KITKAT)
        protected void onPostExecute(String response) {
            progress.dismiss();
            // A failed request hides the list and shows a toast instead of keeping old rows
            // visible.
            if (response == null) {
                listviewChalan.setVisibility(View.GONE);
                Toast.makeText(mContext, "Failed to load chalan list", Toast.LENGTH_SHORT).show();

            } else {
                Log.i("INFO", response);
                try {

                    HashMap<String, DriverChalanDetails> chalanDetailsHashMap = new HashMap<String, DriverChalanDetails>();
                    List<DriverChalanDetails> driverChalanDetails = null;
                    listviewChalan.setVisibility(View.VISIBLE);
                    driverChalanDetails = new ArrayList<DriverChalanDetails>();
                    JSONObject mJsonResponse = new JSONObject(response);
                    // The reply must be a JSON object holding a Data array; if it is missing, a
                    // JSONException goes to the catch, leaving the list visible with its previous
                    // adapter.
                    JSONArray jsonArray = mJsonResponse.getJSONArray("Data");
                    // An empty Data array is treated like a failed load: the list is hidden and
                    // the same toast is shown.
                    if (jsonArray.length() > 0) {
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject obj = jsonArray.getJSONObject(i);
                            String Product = obj.getString("Product");
                            String MN = obj.getString("MN");
                            String Qty = obj.getString("Qty");
                            String weight = obj.getString("weight");
                            String Recordid = obj.getString("Recordid");
                            String rate = obj.getString("rate");

                            String EmployeeId = obj.getString("EmployeeId");
                            String BranchName = obj.getString("BranchName");
                            String ChalanId = obj.getString("ChalanId");
                            String Date = obj.getString("Date");

                            DriverChalanDetails driverChalanDetails1 = new DriverChalanDetails();
                            driverChalanDetails1.setProduct(Product);
                            driverChalanDetails1.setMN(MN);
                            driverChalanDetails1.setQty(Qty);
                            driverChalanDetails1.setWeight(weight);
                            driverChalanDetails1.setRecordid(Recordid);
                            driverChalanDetails1.setRate(rate);
                            driverChalanDetails1.setEmployeeId(EmployeeId);
                            // BranchName from the server is stored through setBranchId, so the
                            // adapter receives branch names online and branch ids offline.
                            driverChalanDetails1.setBranchId(BranchName);
                            driverChalanDetails1.setChalanId(ChalanId);
                            driverChalanDetails1.setDate(Date);

                            driverChalanDetails.add(driverChalanDetails1);
                        }

                        // Merge rows of the same challan, joining MN, quantity and weight with "_"
                        for (int i = 0; i < driverChalanDetails.size(); i++) {
                            String ChalanId = driverChalanDetails.get(i).getChalanId();
                            String MN = driverChalanDetails.get(i).getMN();
                            String Qty = driverChalanDetails.get(i).getQty();
                            String Weight = driverChalanDetails.get(i).getWeight();

                            // Example: rows (challan C1, MN a, Qty 2, weight 5) and (C1, b, 3, 7)
                            // become one entry with MN "a_b", Qty "2_3" and weight "5_7"; all
                            // other fields come from the first row met, and pieces are joined in
                            // response order.
                            if (chalanDetailsHashMap.containsKey(ChalanId)) {
                                // The map holds the first row's object itself, so the merge
                                // mutates that object in place.
                                DriverChalanDetails chalanDetail = chalanDetailsHashMap.get(ChalanId);
                                String new_MN = chalanDetail.getMN() + "_" + MN;
                                String new_Qty = chalanDetail.getQty() + "_" + Qty;
                                String new_Weight = chalanDetail.getWeight() + "_" + Weight;

                                chalanDetail.setMN(new_MN);
                                chalanDetail.setQty(new_Qty);
                                chalanDetail.setWeight(new_Weight);

                                // Re-putting the same reference under the same key leaves the map
                                // unchanged.
                                chalanDetailsHashMap.put(ChalanId, chalanDetail);

                            } else {
                                chalanDetailsHashMap.put(ChalanId, driverChalanDetails.get(i));
                            }

                        }
                        // HashMap iteration order is unspecified, so this list has no meaningful
                        // order until it is sorted below.
                        List<DriverChalanDetails> driverChalanDetails2List = new ArrayList<>();
                        for (Map.Entry<String, DriverChalanDetails> e : chalanDetailsHashMap.entrySet()) {
                            String key = e.getKey();
                            DriverChalanDetails value = e.getValue();
                            driverChalanDetails2List.add(value);
                        }

                        // Newest record id first
                        Collections.sort(driverChalanDetails2List, new Comparator() {
                            // The Comparator is raw, so both arguments arrive as Object and are
                            // cast back before delegating to newestFirst.
                            @Override
                            public int compare(Object o1, Object o2) {
                                return DriverChalanDetails.newestFirst((DriverChalanDetails) o1, (DriverChalanDetails) o2);
                            }
                        });


                        // The same adapter class and true flag are used here as in the offline
                        // path, now with the merged rows.
                        FindChallanDetailsAdapter findChallanDetailsAdapter = new FindChallanDetailsAdapter(driverChalanDetails2List, mContext, true);
                        listviewChalan.setAdapter(findChallanDetailsAdapter);
                    } else {
                        listviewChalan.setVisibility(View.GONE);
                        Toast.makeText(mContext, "Failed to load chalan list", Toast.LENGTH_SHORT).show();

                    }
                } catch (Throwable t) {
                    progress.dismiss();

                    Log.e("My App", "Could not parse malformed JSON:");
                }


            }
        }
    }

    /**
     * Posts one stored challan string to the server and reports the outcome for that string to
     * chalanUploads.
     */
    class SaveDriverChickenDataAsyncTask extends AsyncTask<String, Void, String> {
        AlertDialog progress = new SpotsDialog.Builder().setContext(mContext).build();

        private String result = null;
        private Exception exception;
        /**
         * Set in doInBackground so that onPostExecute can pass the exact string that was posted to
         * answered.
         */
        private String chalan;

        /**
         * Each upload task shows its own dialog, so a batch of several strings shows several
         * dialogs until each reply arrives.
         */
        protected void onPreExecute() {
            if (getActivity() != null)
                if (getActivity() != null)
                    progress.show();
        }

        protected String doInBackground(String... ChalanData) {
            try {
                String savedChalanData = ChalanData[0];
                chalan = savedChalanData;
                JSONObject jsonObject = new JSONObject();

                HttpClient client = new DefaultHttpClient();
                HttpPost post = new HttpPost("http://chalan.example/api/SAVEDATA");

                // The body is "=" followed by the challan JSON, which under the form-urlencoded
                // content type is one field with an empty name.
                StringEntity stringEntity = new StringEntity("=" + savedChalanData, "UTF-8");
                post.setEntity(stringEntity);
                post.setHeader("Content-Type", "application/x-www-form-urlencoded");

                // Blocks the background thread until the server replies or the request fails.
                HttpResponse response = client.execute(post);

                // This logs the entity object's description, not the response body, which is read
                // on the next line.
                Log.w("QueingSystem", response.getEntity().toString());
                result = EntityUtils.toString(response.getEntity());
                client.getConnectionManager().shutdown();
                return result;

            } catch (Exception e) {
                // Any failure, including network or encoding errors, is logged and falls through
                // to the null return, so onPostExecute records the upload as not saved.
                Log.d("InputStream", String.valueOf(e.getLocalizedMessage()));
            }
            return null;
        }

        protected void onPostExecute(String result) {
            progress.dismiss();
            // Stays false unless the reply is a JSON object whose Data equals "Success" ignoring
            // case; for example {"Data":"SUCCESS"} counts as saved, while {"Data":"Failed"} does
            // not.
            boolean saved = false;
            if (result != null) {
                try {
                    // A reply that is a valid JSON array passes this check, but new JSONObject
                    // then throws JSONException, which is caught below without showing a toast.
                    if (isJSONValid(result)) {
                        JSONObject mJsonResponse = new JSONObject(result);
                        if (mJsonResponse.has("Data")) {
                            if ((mJsonResponse.getString("Data")).equalsIgnoreCase("Success")) {
                                saved = true;
                                Toast.makeText(mContext, "व्यवस्थित रित्या save झाले आहे", Toast.LENGTH_SHORT).show();
                            }
                        }
                    } else
                        Toast.makeText(mContext, "Not save", Toast.LENGTH_SHORT).show();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // Called once per task on every path, including a null result or a parse failure, with
            // the posted string and whether it was saved.
            chalanUploads.answered(dbHandler, chalan, saved);
        }
    }

    /**
     * Returns true when the text parses as either a JSON object or a JSON array; for example "[1]"
     * and "{}" give true, while "abc" gives false.
     */
    public boolean isJSONValid(String test) {
        try {
            new JSONObject(test);
        } catch (JSONException ex) {
            // e.g. in case JSONArray is valid as well...
            try {
                // Reached only when object parsing failed, so arrays count as valid JSON as well.
                new JSONArray(test);
            } catch (JSONException ex1) {
                return false;
            }
        }
        return true;
    }

}
