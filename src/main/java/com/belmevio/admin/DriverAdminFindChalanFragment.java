/*
 * Lets an admin pick a driver employee and a date, fetch that driver's chalan rows from a web
 * service, merge the rows that share a chalan id and show them newest first in a list. The driver
 * list comes from the local database and is filled from the service when the table is empty.
 * Picking an employee stores the employee id in shared preferences, and the chalan search later
 * reads it back from there. Tapping the saved-chalan count posts every locally saved chalan, one
 * background task each, and reports each result to a single shared ChalanUploads object.
 */
package com.belmevio.admin;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.RequiresApi;
import androidx.fragment.app.Fragment;

import com.belmevio.R;
import com.belmevio.adapters.EmployeeCashierListAdapter;
import com.belmevio.adapters.FindChallanDetailsAdapter;
import com.belmevio.database.ChalanUploads;
import com.belmevio.database.DBHandler;
import com.belmevio.models.DriverChalanDetails;
import com.belmevio.models.Employee;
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
 * Serves as the click listener for the date field, the employee field and the find button, and
 * dispatches on the view id in onClick. The three inner AsyncTask classes do the network work and
 * update the views in onPostExecute on the main thread.
 */
public class DriverAdminFindChalanFragment extends Fragment implements View.OnClickListener{
    private EditText edttxtFromDate,edttxtEmployeeName;
    DatePickerDialog.OnDateSetListener selectedFromDate;
    /**
     * Holds the date shown in the picker and in the date field; it starts at the current date
     * because it is created with the fragment.
     */
    Calendar myFromDtCalendar = Calendar.getInstance();
    Calendar myToDtCalendar = Calendar.getInstance();
    private Context mContext;

    /**
     * Rows are strings joined with "$", which the employee list adapter displays and the
     * item-click handler splits again.
     */
    private List<String> employeeDriverList;

    private String employeeName;
    private ListView listviewChalan;
    private TextView txtDbChalanCount;
    private DBHandler dbHandler;
    private Button btnFindChalan;
    /**
     * One instance is shared by every upload task started from the count label, so start must run
     * before any task reports back through answered.
     */
    private final ChalanUploads chalanUploads = new ChalanUploads();

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // mContext and dbHandler are set before getIds, because getIds reads the saved-chalan
        // count from dbHandler.
        View rootView = inflater.inflate(R.layout.fragment_driver_admin_find_chalan, container, false);
        mContext = getActivity();
        dbHandler = new DBHandler(mContext);
        getIds(rootView);
        // DatePicker months are zero based; monthOfYear 2 with day 5 is stored as March 5 and
        // shown by updateFromDateLabel as "05/03/" followed by the year.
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
        // Only the text field is set to today; myFromDtCalendar already holds the current time
        // from its field initializer, so the picker opens on the same day.
        setCurrentDate();

        //get driver employee list
        employeeDriverList = new ArrayList<>();
        Log.d("Reading: ", "Reading all branch..");
        List<Employee> contacts = dbHandler.getAllDriverEmployees();

        for (Employee cn : contacts) {
            // Each local row is built as user id, name and department joined with "$".
            employeeDriverList.add(cn.getUserId() + "$" + cn.getName() + "$" + cn.getDepartment());
        }

        // The service is queried only when the local driver table is empty; its results are
        // written to the database, so later openings read them from there.
        if (contacts.size() == 0) {
            if (Connectivity.isNetworkConnected(mContext)) {
                new GetEmployeeDriverListAsyncTask().execute();
            } else {
                Toast.makeText(mContext, "कृपया आपले इंटरनेट चालू करा.", Toast.LENGTH_SHORT).show();
            }
        }
        return rootView;
    }

    /**
     * Looks up the views, registers this fragment as their click listener and wires the
     * saved-chalan count label as the upload trigger.
     */
    private void getIds(View view) {

        edttxtFromDate = (EditText)view.findViewById(R.id.edttxt_from_date);
        edttxtFromDate.setOnClickListener(DriverAdminFindChalanFragment.this);
        edttxtEmployeeName = (EditText)view.findViewById(R.id.edttxt_employee_name);
        edttxtEmployeeName.setOnClickListener(DriverAdminFindChalanFragment.this);
        btnFindChalan = (Button)view.findViewById(R.id.btn_find_chalan);
        btnFindChalan.setOnClickListener(DriverAdminFindChalanFragment.this);
        listviewChalan = (ListView)view.findViewById(R.id.listview_find_chalan);
        txtDbChalanCount = (TextView)view.findViewById(R.id.chalan_db_count);
        // Concatenating with "" turns the numeric count into text; passing an int to setText would
        // instead be treated as a string resource id.
        txtDbChalanCount.setText(""+dbHandler.getDriverChalanCount());
        txtDbChalanCount.setOnClickListener(new View.OnClickListener() {
            @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
            @Override
            public void onClick(View view) {
                // Nothing is started without a network; otherwise the upload batch size is
                // announced first, then one task is launched per saved chalan, and the tasks may
                // finish in any order.
                if(Connectivity.isNetworkConnected(mContext)){
                    List<String> chalanList = dbHandler.getAllSavedChallans();
                    chalanUploads.start(chalanList.size());
                    for(int i=0;i<chalanList.size();i++){
                        String eachChalan = chalanList.get(i);
                        // Every backslash is removed from the stored chalan string before it is
                        // sent as the request body.
                        new SaveDriverChickenDataAsyncTask().execute(eachChalan.toString().replace("\\",""));
                    }
                }else{
                    Toast.makeText(mContext, "कृपया आपले इंटरनेट चालू करा.", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Handles taps on the three registered views; the count label has its own listener and never
     * reaches here.
     */
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.edttxt_from_date:
                new DatePickerDialog(mContext,
                        R.style.DialogTheme, selectedFromDate,
                        myFromDtCalendar.get(Calendar.YEAR),
                        myFromDtCalendar.get(Calendar.MONTH),
                        myFromDtCalendar.get(Calendar.DAY_OF_MONTH)).show();
                break;

            case R.id.edttxt_employee_name:
                //get driver employee list
                employeeDriverList = new ArrayList<>();
                Log.d("Reading: ", "Reading all branch..");
                List<Employee> contacts1 = dbHandler.getAllDriverEmployees();

                for (Employee cn : contacts1) {
                    employeeDriverList.add(cn.getUserId() + "$" + cn.getName() + "$" + cn.getDepartment());
                }

                // When the table is empty the fetch runs in the background while the dialog below
                // opens at once with the list as it is now, which is empty in that case.
                if (contacts1.size() == 0) {
                    if (Connectivity.isNetworkConnected(mContext)) {
                        new GetEmployeeDriverListAsyncTask().execute();
                    } else {
                        Toast.makeText(mContext, "कृपया आपले इंटरनेट चालू करा.", Toast.LENGTH_SHORT).show();
                    }
                }
                final Dialog dialog = new Dialog(mContext);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.dialog_branch_list);
                // Copies the dialog window's current attributes and changes only width, height and
                // gravity, so the list dialog spans the screen width and is centred.
                WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
                layoutParams.copyFrom(dialog.getWindow().getAttributes());
                layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
                layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
                layoutParams.gravity = Gravity.CENTER;
                dialog.getWindow().setAttributes(layoutParams);
                ListView branchNameListview = (ListView) dialog.findViewById(R.id.listview_branch_name);
                final EmployeeCashierListAdapter empCashierListAdapter = new EmployeeCashierListAdapter(mContext, employeeDriverList);
                branchNameListview.setAdapter(empCashierListAdapter);
                branchNameListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                        dialog.dismiss();
                        // The chosen name is read from the tapped row's view, not from
                        // employeeDriverList by position, so it matches what the filtered adapter
                        // shows.
                        employeeName = ((TextView) view.findViewById(R.id.txt_branch_name)).getText().toString();
                        edttxtEmployeeName.setText(employeeName);
                        // The id is the text before the first "$" in the row's second text view;
                        // for a row text "42$Name$3" it is "42". It is stored under
                        // "prefs_employee_id", where GetChalanListByDateAsyncTask reads it.
                        String employeeId = ((TextView) view.findViewById(R.id.txt_branch_mob_no)).getText().toString().split("\\$")[0];
                        Prefs.setSharedPreferenceString(mContext, "prefs_employee_id", employeeId);
                    }
                });

                ImageView imgClose = (ImageView) dialog.findViewById(R.id.btn_close);
                imgClose.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                    }
                });
                final EditText edttxtBranchName = (EditText) dialog.findViewById(R.id.edttxt_search_branch_name);
                edttxtBranchName.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                    }

                    @Override
                    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                    }

                    // Each edit re-filters the adapter with the raw text typed into the search
                    // box.
                    @Override
                    public void afterTextChanged(Editable editable) {
                        String text = edttxtBranchName.getText().toString().toLowerCase(Locale.getDefault());
                        empCashierListAdapter.filter(editable.toString());
                    }
                });
                dialog.show();
                break;

            case R.id.btn_find_chalan:
                // A blank or whitespace-only name blocks the search; the employee id itself comes
                // from preferences, saved when a name was picked.
                if(edttxtEmployeeName.getText().toString().trim().equals("")){
                    Toast.makeText(mContext, "Please select employee name", Toast.LENGTH_SHORT).show();
                }else{
                    if(Connectivity.isNetworkConnected(mContext)){
                        new GetChalanListByDateAsyncTask().execute();
                    }else{
                        Toast.makeText(mContext, "कृपया आपले इंटरनेट चालू करा.", Toast.LENGTH_SHORT).show();
                    }
                }
                break;
        }

    }

    /**
     * Formats with Locale.US so the digits and pattern stay fixed whatever the device language;
     * the same text is sent as the date query parameter.
     */
    private void updateFromDateLabel() {
        String myFormat = "dd/MM/yyyy";
        SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.US);
        edttxtFromDate.setText(sdf.format(myFromDtCalendar.getTime()));
        edttxtFromDate.setError(null);
    }

    /**
     * Uses the same "dd/MM/yyyy" pattern as updateFromDateLabel, so both paths put the same form
     * of date into the field.
     */
    private void setCurrentDate() {
        Calendar c = Calendar.getInstance();
        Date todayDate = c.getTime();
        String date = new SimpleDateFormat("dd/MM/yyyy", Locale.US).format(todayDate);
        edttxtFromDate.setText(date);
        edttxtFromDate.setError(null);
    }

    /**
     * Fetches the driver list, rebuilds employeeDriverList from it and inserts into the database
     * each driver whose user id is not already stored.
     */
    class GetEmployeeDriverListAsyncTask extends AsyncTask<Void, Void, String> {
        private Exception exception;
         /**
          * The progress dialog is built with mContext when the task object is created, so the task
          * must be created after onCreateView has set mContext.
          */
         AlertDialog progress = new SpotsDialog.Builder().setContext(mContext).build();


        @Override
        protected void onPreExecute() {
            // The spinner is shown only while the fragment is attached to an activity.
            if (getActivity() != null) {
                progress.show();
            }
        }

        /**
         * Reads the whole response body line by line and re-adds a newline after each line; any
         * failure, including a connect or read error, logs and returns null, which onPostExecute
         * treats as a load failure.
         */
        protected String doInBackground(Void... urls) {
            try {

                URL url = null;
                url = new URL("http://service.example/api/GetUserDriver");

                HttpURLConnection urlConnection =
                        (HttpURLConnection) url.openConnection();
                try {
                    BufferedReader reader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
                    StringBuilder builder = new StringBuilder();

                    String inputString;
                    while ((inputString = reader.readLine()) != null) {
                        builder.append(inputString);
                        builder.append("\n");
                    }
                    reader.close();
                    return builder.toString();
                } finally {
                    // Runs whether reading succeeded or threw, so the connection is released on
                    // both paths.
                    urlConnection.disconnect();
                }
            } catch (Exception e) {
                Log.e("ERROR", e.getMessage(), e);
                return null;
            }
        }

        @RequiresApi(api = Build.VERSION_CODES.KITKAT)
        protected void onPostExecute(final String response) {
            progress.dismiss();
            if (response == null) {
                Toast.makeText(mContext, "Failed to load branch details", Toast.LENGTH_SHORT).show();
            } else {
                Log.i("INFO", response);
                try {
                    // Expects an object with a "Data" array; a missing key or a non-object
                    // response throws into the catch below.
                    JSONObject ja = new JSONObject(response);
                    employeeDriverList = new ArrayList<>();
                    JSONArray data = ja.getJSONArray("Data");
                    for (int i = 0; i < data.length(); i++) {
                        JSONObject e = data.getJSONObject(i);
                        // UserId arrives as a string and is parsed to int; a non-numeric value
                        // throws, and drivers earlier in the array may already have been queued
                        // for insertion by then.
                        final int userId = Integer.parseInt(e.getString("UserId"));
                        final String empName = e.getString("Name");
                        final int empDept = e.getInt("Department");
                        // Rows built here are joined in the order name, department, user id.
                        employeeDriverList.add(empName + "$" + empDept + "$" + userId);
                        if (getActivity() != null) {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {

                                    // The existence check by user id keeps repeated fetches from
                                    // inserting the same driver twice.
                                    if (!dbHandler.isDriverEmployeeExistInDB(String.valueOf(userId))) {
                                        dbHandler.addDriverEmployee(new Employee(userId, empName, empDept));
                                    }
                                }
                            });

                        }
                    }
                } catch (Throwable t) {
                    progress.dismiss();
                    Log.e("My App", "Could not parse malformed JSON:");
                    Toast.makeText(mContext, "Failed to load branch details", Toast.LENGTH_SHORT).show();
                }
            }

        }
    }

    /**
     * Posts one saved chalan string to the save endpoint and tells chalanUploads whether the
     * server answered with Data equal to "Success".
     */
    class SaveDriverChickenDataAsyncTask extends AsyncTask<String, Void, String> {
        private Exception exception;
         AlertDialog progress = new SpotsDialog.Builder().setContext(mContext).build();

        private String result = null;
        /**
         * Keeps the posted string so onPostExecute can report which chalan the answer belongs to.
         */
        private String chalan;

        @Override
        protected void onPreExecute() {
            if (getActivity() != null) {
                // The repeated attached-to-activity check has the same effect as a single one.
                if (getActivity() != null) {
                    progress.show();
                }
            }
        }

        protected String doInBackground(String... chlanList) {
            try {
                // Only the first argument is used; one task is started per chalan.
                String json = chlanList[0];
                chalan = json;
                JSONObject jsonObject = new JSONObject();
                HttpClient httpClient = new DefaultHttpClient();
                String url = "http://service.example/api/SAVEDATA";

                HttpPost httpPost = new HttpPost(url);

                // The body is the chalan text with "=" in front, sent UTF-8 encoded as a
                // form-encoded request.
                StringEntity se = new StringEntity("=" + json, "UTF-8");

                httpPost.setEntity(se);

                httpPost.setHeader("Content-Type", "application/x-www-form-urlencoded");

                HttpResponse response = httpClient.execute(httpPost);
                Log.w("QueingSystem", response.getEntity().toString());

                // The entity is read into a string before the connection manager is shut down,
                // after which it could no longer be read.
                result = EntityUtils.toString(response.getEntity());
                httpClient.getConnectionManager().shutdown();

                return result;

            } catch (Exception e) {
                Log.d("InputStream", String.valueOf(e.getLocalizedMessage()));
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            progress.dismiss();
            // saved stays false unless the reply is a JSON object whose "Data" equals "Success"
            // ignoring case, so every other reply reaches answered as a failure.
            boolean saved = false;
            if (result != null) {
                try {
                    // A reply that is a JSON array passes isJSONValid but then fails new
                    // JSONObject, landing in the catch with no toast and saved still false.
                    if (isJSONValid(result)) {
                        JSONObject jsonObject = new JSONObject(result);
                        if (jsonObject.has("Data") && jsonObject.getString("Data").equalsIgnoreCase("Success")) {
                            saved = true;
                            Toast.makeText(mContext, "व्यवस्थित रित्या save झाले आहे", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(mContext, "Not save", Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                Toast.makeText(mContext, "Not save", Toast.LENGTH_SHORT).show();
            }
            // Called once per task on every path, success or failure, so chalanUploads receives
            // one answer for each chalan counted in start.
            chalanUploads.answered(dbHandler, chalan, saved);
        }
    }

    /**
     * Returns true when the text parses as either a JSON object or a JSON array, trying the object
     * form first; anything else returns false.
     */
    public boolean isJSONValid(String test) {
        try {
            JSONObject jsonObject = new JSONObject(test);
        } catch (JSONException ex) {
            try {
                JSONArray jsonArray = new JSONArray(test);
            } catch (JSONException ex1) {
                return false;
            }
        }
        return true;
    }

    /**
     * Fetches the chalan rows for the stored employee id and the date text, merges rows with the
     * same chalan id and shows the result in listviewChalan.
     */
    class GetChalanListByDateAsyncTask extends AsyncTask<Void, Void, String> {
        private Exception exception;
        AlertDialog progress = new SpotsDialog.Builder().setContext(mContext).build();


        @Override
        protected void onPreExecute() {
            if (getActivity() != null) {
                progress.show();
            }
        }

        protected String doInBackground(Void... urls) {
            // Defaults to an empty id when no employee has been picked, although the find button
            // already requires a name.
            String employeeId = Prefs.getSharedPreferenceString(mContext, "prefs_employee_id", "");
            try {
                URL url = null;
                // The date goes into the query string exactly as shown in the field, in
                // "dd/MM/yyyy" form.
                url = new URL("http://service.example/api/GetChalanDetails?empid=" + employeeId + "&dt=" + edttxtFromDate.getText().toString());

                HttpURLConnection urlConnection =
                        (HttpURLConnection) url.openConnection();
                // Same read-all-lines pattern as the driver fetch; any exception returns null and
                // hides the list.
                try {
                    BufferedReader reader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
                    StringBuilder builder = new StringBuilder();

                    String inputString;
                    while ((inputString = reader.readLine()) != null) {
                        builder.append(inputString);
                        builder.append("\n");
                    }
                    reader.close();
                    return builder.toString();
                } finally {
                    urlConnection.disconnect();
                }
            } catch (Exception e) {
                Log.e("ERROR", e.getMessage(), e);
                return null;
            }
        }

        @RequiresApi(api = Build.VERSION_CODES.KITKAT)
        protected void onPostExecute(final String response) {
            progress.dismiss();
            if (response == null) {
                listviewChalan.setVisibility(View.GONE);
                Toast.makeText(mContext, "Failed to load chalan list", Toast.LENGTH_SHORT).show();
            } else {
                Log.i("INFO", response);
                try {
                    // Maps each chalan id to one merged entry.
                    Map<String, DriverChalanDetails> map = new HashMap<String, DriverChalanDetails>();
                    listviewChalan.setVisibility(View.VISIBLE);
                    DriverChalanDetails chalanDetails;
                    List<DriverChalanDetails> chalanDetailsList = new ArrayList<>();
                    JSONObject ja = new JSONObject(response);
                    JSONArray data = ja.getJSONArray("Data");
                    // An empty Data array is reported with the same failure toast as a failed
                    // request, and the list is hidden.
                    if (data.length() > 0) {
                        for (int i = 0; i < data.length(); i++) {

                            JSONObject e = data.getJSONObject(i);
                            final String product = e.getString("Product");
                            final String mn = e.getString("MN");
                            final String qty = e.getString("Qty");
                            final String weight = e.getString("weight");
                            final String recordId = e.getString("Recordid");
                            final String rate = e.getString("rate");
                            final String employeeId = e.getString("EmployeeId");
                            final String branchName = e.getString("BranchName");
                            final String chalanId = e.getString("ChalanId");
                            final String date = e.getString("Date");

                            // The branch name from the reply is stored through setBranchId.
                            chalanDetails = new DriverChalanDetails();
                            chalanDetails.setProduct(product);
                            chalanDetails.setMN(mn);
                            chalanDetails.setQty(qty);
                            chalanDetails.setWeight(weight);
                            chalanDetails.setRecordid(recordId);
                            chalanDetails.setRate(rate);
                            chalanDetails.setEmployeeId(employeeId);
                            chalanDetails.setBranchId(branchName);
                            chalanDetails.setChalanId(chalanId);
                            chalanDetails.setDate(date);
                            chalanDetailsList.add(chalanDetails);

                        }

                        // merge rows of the same chalan, joining MN, Qty and weight with "_"
                        for (int i = 0; i < chalanDetailsList.size(); i++) {
                            String chalanId = chalanDetailsList.get(i).getChalanId();
                            String mnValue = chalanDetailsList.get(i).getMN();
                            String qtyValue = chalanDetailsList.get(i).getQty();
                            String weightValue = chalanDetailsList.get(i).getWeight();
                            if (map.containsKey(chalanId)) {
                                DriverChalanDetails chalanDetails1 = map.get(chalanId);
                                String newMN = chalanDetails1.getMN() + "_" + mnValue;
                                String newQty = chalanDetails1.getQty() + "_" + qtyValue;
                                String newWeight = chalanDetails1.getWeight() + "_" + weightValue;

                                chalanDetails1.setMN(newMN);
                                chalanDetails1.setQty(newQty);
                                chalanDetails1.setWeight(newWeight);

                                map.put(chalanId, chalanDetails1);
                            } else {
                                map.put(chalanId, chalanDetailsList.get(i));
                            }
                        }

                        List<DriverChalanDetails> chalanDetailsList1 = new ArrayList<>();
                        // HashMap iteration order is unspecified, so the sort below alone decides
                        // the display order.
                        for (Map.Entry<String, DriverChalanDetails> entry : map.entrySet()) {
                            String key = entry.getKey();
                            DriverChalanDetails value = entry.getValue();

                            chalanDetailsList1.add(value);
                        }

                        // descending by record id
                        Collections.sort(chalanDetailsList1, new Comparator() {
                            public int compare(Object object1, Object object2) {
                                DriverChalanDetails p1 = (DriverChalanDetails) object1;
                                DriverChalanDetails p2 = (DriverChalanDetails) object2;
                                return DriverChalanDetails.newestFirst(p1, p2);
                            }
                        });

                        // A new adapter replaces the previous one, so each search shows only its
                        // own results.
                        FindChallanDetailsAdapter adapter = new FindChallanDetailsAdapter(chalanDetailsList1, mContext, false);
                        listviewChalan.setAdapter(adapter);

                    } else {
                        listviewChalan.setVisibility(View.GONE);
                        Toast.makeText(mContext, "Failed to load chalan list", Toast.LENGTH_SHORT).show();
                    }

                } catch (Throwable t) {
                    progress.dismiss();
                    Log.e("My App", "Could not parse malformed JSON:");
                    listviewChalan.setVisibility(View.GONE);
                    Toast.makeText(mContext, "Failed to load chalan list", Toast.LENGTH_SHORT).show();
                }
            }

        }
    }

}
