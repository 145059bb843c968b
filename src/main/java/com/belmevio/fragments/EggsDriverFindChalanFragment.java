/*
 * Shows a driver's egg chalans for one chosen date, loading them from a web API when online or
 * from locally saved chalans when offline. When online it also re-sends every locally saved chalan
 * to a save endpoint, reporting each outcome to a shared ChalanUploads instance together with the
 * DBHandler. The date field, the find button and the saved-count label drive these flows through
 * click listeners set up in getIds. Both network tasks are AsyncTasks that show a spinner dialog
 * while they run and update the ListView and toasts in onPostExecute.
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
import com.belmevio.adapters.FindEggsChallanDetailsAdapter;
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

/**
 * Acts as the click listener for the date field and the find button; the saved-count label gets
 * its own anonymous listener in getIds.
 */
public class EggsDriverFindChalanFragment extends Fragment implements View.OnClickListener {

    private Context mContext;
    private EditText edttxtFromDate;
    private Button btnFindChalan;
    private ListView listviewChalan;
    private DBHandler dbHandler;
    /**
     * Holds the date picked in the dialog; it is created at the current moment, so the picker
     * first opens on the same day that setCurrentDate writes into the field.
     */
    Calendar myFromDtCalendar = Calendar.getInstance();
    Calendar myToDtCalendar = Calendar.getInstance();
    private DatePickerDialog.OnDateSetListener selectedFromDate;
    private TextView txtDbChalanCount;
    /**
     * One instance is shared by every upload task this fragment starts, so start must be called
     * with the batch size before that batch's tasks report back through answered.
     */
    private final ChalanUploads chalanUploads = new ChalanUploads();

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_eggs_driver_find_chalan, container, false);

        mContext = getActivity();

        dbHandler = new DBHandler(mContext);

        getIds(view);

        // On open, every chalan saved in the local database is re-sent when a network is
        // available; offline, only a toast is shown and nothing is queued.
        if (Connectivity.isNetworkConnected(mContext)) {
            List<String> savedChalan = dbHandler.getAllSavedChallans();
            // start runs synchronously here, and each task's answered call comes later from
            // onPostExecute on the main thread, so the count is always set first.
            chalanUploads.start(savedChalan.size());

            for (int i = 0; i < savedChalan.size(); i++) {
                Object object = savedChalan.get(i);
                // Backslashes are stripped from the stored text before it is sent, so escaped
                // quotes such as \" reach the server as plain quotes.
                new SaveDriverChickenDataAsyncTask().execute(object.toString().replace("\\", ""));
            }

        } else {
            Toast.makeText(mContext, "कृपया आपले इंटरनेट चालू करा.", Toast.LENGTH_SHORT).show();
        }

        /*Date*/
        selectedFromDate = new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear,
                                  int dayOfMonth) {
                // Only year, month and day are replaced; the time of day from creation is kept,
                // and updateFromDateLabel then rewrites the field in dd/MM/yyyy.
                myFromDtCalendar.set(Calendar.YEAR, year);
                myFromDtCalendar.set(Calendar.MONTH, monthOfYear);
                myFromDtCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                updateFromDateLabel();
            }

        };

        // Fills the date field with today so the first list load queries the current day.
        setCurrentDate();

        // The thread does nothing but post back to this handler, which was created on the main
        // thread, so the load below runs on the main thread after onCreateView has returned and
        // the views exist.
        final Handler handler = new Handler();
        new Thread(new Runnable() {
            public void run() {
                handler.post(new Runnable() {
                    public void run() {
                        // Online, the list comes from the API; offline, it is rebuilt from the
                        // locally saved chalans, with the same code as the find button's offline
                        // branch.
                        if (Connectivity.isNetworkConnected(mContext)) {
                            new GetChalanListByDateAsyncTask().execute();
                        } else {
                            AlertDialog progress = new SpotsDialog.Builder()
                                    .setContext(mContext)
                                    .build();
                            if (getActivity() != null) { progress.show(); }

                            List<String> savedChalan = new ArrayList<String>();
                            List<String> list = dbHandler.getAllSavedChallans();
                            for (String s : list) {
                                savedChalan.add(s);
                            }

                            List<DriverChalanDetails> driverChalanDetailsList = null;

                            try {
                                listviewChalan.setVisibility(View.VISIBLE);
                                driverChalanDetailsList = new ArrayList<>();

                                for(int k=0; k<savedChalan.size(); k++) {

                                    String jsonArrayData = savedChalan.get(k);

                                    // Each stored chalan is the text of a JSON array whose objects
                                    // must all carry Id, Qty, weight, EmployeeId, BranchId and
                                    // MobileDate; a missing key throws and ends the parse.
                                    JSONArray challanListResponseArray = new JSONArray(jsonArrayData);

                                    for (int i = 0; i < challanListResponseArray.length(); i++) {

                                        JSONObject jb = challanListResponseArray.getJSONObject(i);
                                        String Id = jb.getString("Id");
                                        String Qty = jb.getString("Qty");
                                        String weight = jb.getString("weight");
                                        String EmployeeId = jb.getString("EmployeeId");
                                        String BranchId = jb.getString("BranchId");
                                        String MobileDate = jb.getString("MobileDate");

                                        DriverChalanDetails driverChalanDetails = new DriverChalanDetails();
                                        // Fields the local record does not hold (product, record
                                        // id, rate, chalan id) are set to empty strings; Id is
                                        // stored as MN.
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

                                        driverChalanDetailsList.add(driverChalanDetails);
                                    }

                                }

                            } catch (Throwable tx) {
                                // The list was already created before parsing, so rows parsed
                                // before the failure are still shown by the check below.
                                progress.dismiss();
                                Log.e("My App", "Could not parse malformed JSON:");
                            }

                            // An empty result leaves any earlier adapter in place instead of
                            // clearing the list.
                            if (driverChalanDetailsList != null && driverChalanDetailsList.size() > 0) {
                                FindEggsChallanDetailsAdapter findChalanDetailsAdapter = new FindEggsChallanDetailsAdapter(driverChalanDetailsList, mContext, true);
                                listviewChalan.setAdapter(findChalanDetailsAdapter);
                            }

                            progress.dismiss();
                        }
                    }
                });
            }
        }).start();


        return view;
    }

    /**
     * Binds the views and their listeners; it needs dbHandler, so onCreateView must create the
     * handler before calling it.
     */
    private void getIds(View view) {

        edttxtFromDate = (EditText) view.findViewById(R.id.edttxt_from_date);
        edttxtFromDate.setOnClickListener(EggsDriverFindChalanFragment.this);

        btnFindChalan = (Button) view.findViewById(R.id.btn_find_chalan);
        btnFindChalan.setOnClickListener(EggsDriverFindChalanFragment.this);

        listviewChalan = (ListView) view.findViewById(R.id.listview_find_chalan);

        txtDbChalanCount = (TextView) view.findViewById(R.id.chalan_db_count);
        // The label shows the count of saved chalans read once when the view is built.
        txtDbChalanCount.setText(dbHandler.getDriverChalanCount() + "");

        txtDbChalanCount.setOnClickListener(new View.OnClickListener() {
            @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
            @Override
            public void onClick(View view) {
                // Tapping the count label repeats the same upload of all saved chalans that runs
                // on open, starting a new batch on chalanUploads.
                if (Connectivity.isNetworkConnected(mContext)) {
                    List<String> savedChalan = dbHandler.getAllSavedChallans();
                    chalanUploads.start(savedChalan.size());

                    for (int i = 0; i < savedChalan.size(); i++) {
                        Object object = savedChalan.get(i);
                        new SaveDriverChickenDataAsyncTask().execute(object.toString().replace("\\", ""));
                    }

                } else {
                    Toast.makeText(mContext, "कृपया आपले इंटरनेट चालू करा.", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public void onClick(View v) {
        // The date field opens a picker preset from myFromDtCalendar; the find button loads
        // chalans for the date in the field.
        switch (v.getId()) {
            case R.id.edttxt_from_date:
                new DatePickerDialog(mContext, R.style.DialogTheme, selectedFromDate, myFromDtCalendar
                        .get(Calendar.YEAR), myFromDtCalendar.get(Calendar.MONTH),
                        myFromDtCalendar.get(Calendar.DAY_OF_MONTH)).show();
                break;
            case R.id.btn_find_chalan:

                // The query date is read from the field text, so a typed date is used as well as
                // one picked in the dialog.
                if (Connectivity.isNetworkConnected(mContext)) {
                    new GetChalanListByDateAsyncTask().execute();
                } else {
                    AlertDialog progress = new SpotsDialog.Builder()
                            .setContext(mContext)
                            .build();
                    if (getActivity() != null) { progress.show(); }

                    List<String> savedChalan = new ArrayList<String>();
                    List<String> list = dbHandler.getAllSavedChallans();
                    for (String s : list) {
                        savedChalan.add(s);
                    }

                    List<DriverChalanDetails> driverChalanDetailsList = null;

                    try {
                        listviewChalan.setVisibility(View.VISIBLE);
                        driverChalanDetailsList = new ArrayList<>();

                        for(int k=0; k<savedChalan.size(); k++) {

                            String jsonArrayData = savedChalan.get(k);

                            JSONArray challanListResponseArray = new JSONArray(jsonArrayData);

                            for (int i = 0; i < challanListResponseArray.length(); i++) {

                                JSONObject jb = challanListResponseArray.getJSONObject(i);
                                String Id = jb.getString("Id");
                                String Qty = jb.getString("Qty");
                                String weight = jb.getString("weight");
                                String EmployeeId = jb.getString("EmployeeId");
                                String BranchId = jb.getString("BranchId");
                                String MobileDate = jb.getString("MobileDate");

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

                                driverChalanDetailsList.add(driverChalanDetails);
                            }

                        }

                    } catch (Throwable tx) {
                        progress.dismiss();
                        Log.e("My App", "Could not parse malformed JSON:");
                    }

                    if (driverChalanDetailsList != null && driverChalanDetailsList.size() > 0) {
                        FindEggsChallanDetailsAdapter findChalanDetailsAdapter = new FindEggsChallanDetailsAdapter(driverChalanDetailsList, mContext, true);
                        listviewChalan.setAdapter(findChalanDetailsAdapter);
                    }

                    progress.dismiss();
                }

                break;
            default:
                break;
        }

    }

    /**
     * Writes the chosen date as dd/MM/yyyy, the same format the API query sends as dt, and clears
     * any error mark on the field.
     */
    private void updateFromDateLabel() {
        String myFormat = "dd/MM/yyyy";
        SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.US);

        edttxtFromDate.setText(sdf.format(myFromDtCalendar.getTime()));
        edttxtFromDate.setError(null);
    }

    /**
     * Uses a fresh Calendar for today and does not touch myFromDtCalendar.
     */
    private void setCurrentDate() {
        Date currentDtTime = Calendar.getInstance().getTime();
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
        String currentDt = simpleDateFormat.format(currentDtTime);

        edttxtFromDate.setText(currentDt);
        edttxtFromDate.setError(null);

    }

    /**
     * Fetches the chalans for the logged-in employee and the field's date, then merges rows that
     * share a chalan id into one list entry. Because AsyncTask.execute runs tasks one at a time in
     * submission order, a load queued after uploads waits for them to finish.
     */
    class GetChalanListByDateAsyncTask extends AsyncTask<Void, Void, String> {
        AlertDialog progress = new SpotsDialog.Builder()
                .setContext(mContext)
                .build();
        private Exception exception;

        protected void onPreExecute() {
            // The dialog is built when the task is created and shown only while the fragment is
            // attached to an activity.
            if (getActivity() != null) { progress.show(); }
        }

        protected String doInBackground(Void... urls) {
            String userId = Prefs.getSharedPreferenceString(mContext, "prefs_userid","");
            // The employee id comes from shared preferences (empty if unset) and the date text is
            // appended as entered, e.g. empid=7&dt=05/03/2024.
            String urlParameters = "empid=" + userId + "&dt=" + edttxtFromDate.getText().toString();
            String requestUrl = "http://api.server.example/api/GetEGGChalanDetails?" + urlParameters;
            URL url = null;
            HttpURLConnection urlConnection = null;
            try {
                url = new URL(requestUrl);

                urlConnection = (HttpURLConnection) url.openConnection();

                // The whole body is read line by line, and each line gets a trailing newline,
                // which the JSON parser ignores.
                BufferedReader reader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
                StringBuilder buf = new StringBuilder();
                String line;
                while ((line = reader.readLine()) != null) {
                    buf.append(line).append("\n");
                }

                reader.close();
                return buf.toString();
            } catch (Exception e){
                // Any failure (bad URL, connection or read error, non-2xx status) returns null,
                // which onPostExecute treats as a failed load.
                Log.e("ERROR", e.getMessage(),e);
                return null;
            }
            finally {
                if (urlConnection != null) {
                    urlConnection.disconnect();
                }
            }
        }

        @RequiresApi(api = Build.VERSION_CODES.KITKAT)
        protected void onPostExecute(String response) {
            progress.dismiss();
            // A null response hides the list and shows the failure toast.
            if(response == null) {
                listviewChalan.setVisibility(View.GONE);
                Toast.makeText(mContext, "Failed to load chalan list", Toast.LENGTH_SHORT).show();
                return;
            }
            Log.i("INFO", response);


            try {
                List<DriverChalanDetails> driverChalanDetailsList = null;
                Map<String, DriverChalanDetails> map = new HashMap<String, DriverChalanDetails>();
                listviewChalan.setVisibility(View.VISIBLE);
                driverChalanDetailsList = new ArrayList<>();

                // The response must be a JSON object with a Data array whose elements carry all
                // ten keys read below; any missing key throws and is handled by the catch at the
                // end.
                JSONObject challanListResponseObj = new JSONObject(response);

                JSONArray challanListResponseArray = challanListResponseObj.getJSONArray("Data");
                if(challanListResponseArray.length() > 0) {

                    for (int i = 0; i < challanListResponseArray.length(); i++) {

                        JSONObject jb = challanListResponseArray.getJSONObject(i);
                        String Product = jb.getString("Product");
                        String MN = jb.getString("MN");
                        String Qty = jb.getString("Qty");
                        String weight = jb.getString("weight");
                        String Recordid = jb.getString("Recordid");
                        String rate = jb.getString("rate");
                        String EmployeeId = jb.getString("EmployeeId");
                        String BranchName = jb.getString("BranchName");
                        String ChalanId = jb.getString("ChalanId");
                        String Date = jb.getString("Date");

                        DriverChalanDetails driverChalanDetails = new DriverChalanDetails();
                        driverChalanDetails.setProduct(Product);
                        driverChalanDetails.setMN(MN);
                        driverChalanDetails.setQty(Qty);
                        driverChalanDetails.setWeight(weight);
                        driverChalanDetails.setRecordid(Recordid);
                        driverChalanDetails.setRate(rate);
                        driverChalanDetails.setEmployeeId(EmployeeId);
                        // The server's BranchName is stored in the branchId field of the model.
                        driverChalanDetails.setBranchId(BranchName);
                        driverChalanDetails.setChalanId(ChalanId);
                        driverChalanDetails.setDate(Date);

                        driverChalanDetailsList.add(driverChalanDetails);

                    }

                    // Merge rows of the same chalan into one entry, joining values with "_" (the weight field joins each row's rate)
                    for (int i=0; i<driverChalanDetailsList.size(); i++) {
                        // Example: rows (ChalanId C1, MN a, Qty 2, rate 5) and (C1, b, 3, 6)
                        // become one entry with MN a_b, Qty 2_3 and weight 5_6; the first row's
                        // own object is kept and changed in place.
                        String tempKey = driverChalanDetailsList.get(i).getChalanId();
                        String tempMN = driverChalanDetailsList.get(i).getMN();
                        String tempQty = driverChalanDetailsList.get(i).getQty();
                        String tempWeight = driverChalanDetailsList.get(i).getRate();

                        if(map.containsKey(tempKey)) {
                            DriverChalanDetails tempModelObject = map.get(tempKey);
                            String updatedMn = tempModelObject.getMN() + "_" + tempMN;
                            String updatedQty = tempModelObject.getQty() + "_" + tempQty;
                            String updatedWeight = tempModelObject.getWeight() + "_" + tempWeight;
                            tempModelObject.setMN(updatedMn);
                            tempModelObject.setQty(updatedQty);
                            tempModelObject.setWeight(updatedWeight);
                            map.put(tempKey, tempModelObject);
                        } else {
                            driverChalanDetailsList.get(i).setWeight(tempWeight);
                            map.put(tempKey, driverChalanDetailsList.get(i));
                        }
                    }

                    // HashMap iteration order is unspecified, so the merged entries are collected
                    // and then sorted with DriverChalanDetails.newestFirst before display.
                    List<DriverChalanDetails> list = new ArrayList<DriverChalanDetails>();

                    for (Map.Entry<String, DriverChalanDetails> entry : map.entrySet()) {
                        String key = entry.getKey();
                        DriverChalanDetails value = entry.getValue();
                        list.add(value);
                    }

                    Collections.sort(list, new Comparator<DriverChalanDetails>() {
                        @Override
                        public int compare(DriverChalanDetails t1, DriverChalanDetails t2) {
                            return DriverChalanDetails.newestFirst(t1, t2);
                        }
                    });

                    FindEggsChallanDetailsAdapter findChalanDetailsAdapter = new FindEggsChallanDetailsAdapter(list, mContext, true);
                    listviewChalan.setAdapter(findChalanDetailsAdapter);

                } else {
                    // An empty Data array is reported with the same toast as a failed request, and
                    // the list is hidden.
                    listviewChalan.setVisibility(View.GONE);

                    Toast.makeText(mContext, "Failed to load chalan list", Toast.LENGTH_SHORT).show();
                }
            } catch(Throwable tx) {
                // Reached on malformed JSON or a missing key; the list is hidden, so no partial
                // result is shown on this path.
                progress.dismiss();
                Log.e("My App", "Could not parse malformed JSON:");
                listviewChalan.setVisibility(View.GONE);
                Toast.makeText(mContext, "Failed to load chalan list", Toast.LENGTH_SHORT).show();
            }

        }
    }

    /**
     * Uploads one saved chalan and reports whether the server accepted it; the fragment starts one
     * task for each saved chalan.
     */
    class SaveDriverChickenDataAsyncTask extends AsyncTask<String, Void, String> {
        AlertDialog progress = new SpotsDialog.Builder()
                .setContext(mContext)
                .build();
        private Exception exception;
        private String result = null;
        private String chalan;

        protected void onPreExecute() {
            if (getActivity() != null) {
                if (getActivity() != null) { progress.show(); }
            }
        }

        protected String doInBackground(String... params) {

            try {

                String req = params[0];
                // The sent text is kept so onPostExecute can pass the same string to
                // chalanUploads.answered.
                chalan = req;
                JSONObject jsonObject = new JSONObject();

                // The body is "=" followed by the chalan JSON, posted as form-urlencoded UTF-8
                // text.
                String paramsData = "=" + req;

                HttpClient client = new DefaultHttpClient();
                HttpPost post = new HttpPost("http://api.server.example/api/SAVEDATA");
                StringEntity entity = new StringEntity(paramsData,"UTF-8");
                post.setEntity(entity);

                post.setHeader("Content-Type","application/x-www-form-urlencoded");

                // The response body is read into result before the connection manager is shut
                // down; any exception leaves result null.
                HttpResponse response = client.execute(post);
                Log.w("QueingSystem", response.getEntity().toString());
                result = EntityUtils.toString(response.getEntity());
                client.getConnectionManager().shutdown();

            } catch (Exception exception) {
                Log.d("InputStream", "Upload failed", exception);
                result = null;
            }
            return result;
        }

        /**
         * saved becomes true only when the response is a JSON object whose Data value equals
         * Success ignoring case. A null response gives no toast, text that is not JSON gives a Not
         * save toast, and a JSON array throws in the JSONObject constructor and is caught below.
         */
        protected void onPostExecute(String response) {

            progress.dismiss();
            boolean saved = false;

            try {
                if (response != null) {

                    if(isJSONValid(response)) {

                        JSONObject jsonObject = new JSONObject(response);
                        if(jsonObject.has("Data")) {
                            String data = jsonObject.getString("Data");
                            if(data.equalsIgnoreCase("Success")) {
                                saved = true;
                                Toast.makeText(mContext, "व्यवस्थित रित्या save झाले आहे", Toast.LENGTH_SHORT).show();
                            }
                        }
                    } else {
                        Toast.makeText(mContext, "Not save", Toast.LENGTH_SHORT).show();
                    }

                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Runs on every path, success or failure, so each started upload reports exactly once
            // with its chalan text and outcome.
            chalanUploads.answered(dbHandler, chalan, saved);
        }
    }

    /**
     * Returns true when the text parses as either a JSON object or a JSON array, e.g. "[1]" is
     * true and "abc" is false.
     */
    public boolean isJSONValid(String test) {
        try {
            JSONObject json = new JSONObject(test);
        } catch (JSONException ex) {
            // e.g. in case JSONArray is valid as well...
            try {
                JSONArray json = new JSONArray(test);
            } catch (JSONException ex1) {
                return false;
            }
        }
        return true;
    }
}
