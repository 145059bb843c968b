/*
 * Lets an admin pick a cashier employee and a start date, then fetches that employee's collection
 * challan records from the server for the span from that date to today and lists them. The cashier
 * list is read from the local database; when that table is empty and the device is online, it is
 * downloaded and each entry is stored locally for later reads. Choosing an employee in the dialog
 * saves their id in shared preferences under "prefs_employee_id", and the find task reads the id
 * back from there, so a selection must be made before Find returns that employee's data. The date
 * field holds dd/MM/yyyy text, which the find task turns into MM/dd/yyyy for the query. A POST
 * task for saving a collection and a JSON validity check are also defined here.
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
import com.belmevio.adapters.FindCollectionChallanDetailsAdapter;
import com.belmevio.database.DBHandler;
import com.belmevio.models.CollectionChallnDetails;
import com.belmevio.models.Employee;
import com.belmevio.utils.Connectivity;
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
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CollectionAdminJamaShodhFragment extends Fragment implements View.OnClickListener {

    /**
     * Start-date text in dd/MM/yyyy form: set to today in onCreateView, replaced by the picker,
     * and parsed by the find task.
     */
    private EditText edttxtFromDate;
    /**
     * Backs the date picker. It starts at the current date and keeps the last picked day, so
     * reopening the picker shows the previous choice.
     */
    Calendar myFromDtCalendar=Calendar.getInstance();
    /**
     * Assigned in onCreateView and passed to every DatePickerDialog built in onClick.
     */
    private DatePickerDialog.OnDateSetListener selectedFromDate;
    private EditText edttxtEmployeeName;
    private Context mContext;
    /**
     * Entries are "$"-joined strings. The list is rebuilt from the database in onCreateView and
     * again each time the employee dialog opens.
     */
    private List<String> employeeCashierList;
    /**
     * Display name taken from the dialog row the user tapped.
     */
    private String employeeName;
    private DBHandler dbHandler;
    private Button btnFind;
    private ListView listviewCollectionFindChallan;

    public CollectionAdminJamaShodhFragment() {
        // Required empty public constructor
    }

    /**
     * Order matters: mContext must be set before DBHandler is built, and getIds must run before
     * setCurrentDate, which writes into the date field.
     */
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_collection_admin_jama_shodh, container, false);
        mContext = getActivity();
        dbHandler = new DBHandler(mContext);

        getIds(view);

        // Copies the picked year, zero-based month and day into the shared calendar, then rewrites
        // the field text from it.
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


        // The date field defaults to today until the user picks another date.
        setCurrentDate();

        //get cashier employee list from local database
        employeeCashierList = new ArrayList<String>();

        List<Employee> listCashierEmployees;
        Log.d("Reading: ", "Reading all branch..");
        listCashierEmployees = dbHandler.getAllCashierEmployees();
        for(Employee emp:listCashierEmployees) {
            // Each employee becomes userId$name$department, e.g. id 12, name N, department 3 gives
            // "12$N$3".
            employeeCashierList.add(emp.getUserId()+"$"+emp.getName()+"$"+emp.getDepartment());
        }

        // Only an empty local table triggers the download, and only when the network is up.
        // Downloaded cashiers are inserted into the database, so later reads find them locally.
        if(listCashierEmployees.size()==0){
            if (Connectivity.isNetworkConnected(mContext)) {
                GetEmployeeCashierListAsyncTask getEmployeeCashierListAsyncTask = new GetEmployeeCashierListAsyncTask();
                getEmployeeCashierListAsyncTask.execute();
            } else {
                // Offline with an empty table: only a toast is shown and the list stays empty.
                Toast.makeText(mContext, "कृपया आपले इंटरनेट चालू करा.", Toast.LENGTH_SHORT).show();
            }
        }

        return  view;
    }

    //finds ids from view
    private void getIds(View view) {

        edttxtFromDate=view.findViewById(R.id.edttxt_chalan_date);
        edttxtFromDate.setOnClickListener(this);

        edttxtEmployeeName=view.findViewById(R.id.edttxt_employee_name);
        edttxtEmployeeName.setOnClickListener(this);

        btnFind=view.findViewById(R.id.btn_find);
        btnFind.setOnClickListener(this);

        listviewCollectionFindChallan=view.findViewById(R.id.listview_collection_find_chalan);
    }

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public void onClick(View v) {
        // Dispatches on the id of the clicked view.
        switch(v.getId()){

            case R.id.edttxt_chalan_date:
                // The picker opens at the calendar's current values: today at first, afterwards
                // the last picked date.
                DatePickerDialog datePickerDialog=new DatePickerDialog(mContext,R.style.DialogTheme,selectedFromDate, myFromDtCalendar
                        .get(Calendar.YEAR), myFromDtCalendar.get(Calendar.MONTH),
                        myFromDtCalendar.get(Calendar.DAY_OF_MONTH));
                datePickerDialog.show();
                break;

            case R.id.edttxt_employee_name:

                //show employee selection dialog
                employeeCashierList = new ArrayList<String>();

                // Rebuilt on every open so that cashiers saved by an earlier download are
                // included.
                List<Employee> listCashierEmployees;
                Log.d("Reading: ", "Reading all branch..");
                listCashierEmployees = dbHandler.getAllCashierEmployees();
                for(Employee emp:listCashierEmployees) {
                    employeeCashierList.add(emp.getUserId()+"$"+emp.getName()+"$"+emp.getDepartment());
                }

                // The download runs asynchronously. The dialog below is built right away from
                // whatever the local table held at this moment.
                if(listCashierEmployees.size()==0){
                    if (Connectivity.isNetworkConnected(mContext)) {
                        GetEmployeeCashierListAsyncTask getEmployeeCashierListAsyncTask = new GetEmployeeCashierListAsyncTask();
                        getEmployeeCashierListAsyncTask.execute();
                    } else {
                        Toast.makeText(mContext, "कृपया आपले इंटरनेट चालू करा.", Toast.LENGTH_SHORT).show();
                    }
                }

                final Dialog dialog1 = new Dialog(mContext);
                dialog1.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog1.setContentView(R.layout.dialog_branch_list);
                // Copies the window's current attributes, then widens the dialog to full width,
                // wraps its height and centers it.
                WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
                lp.copyFrom(dialog1.getWindow().getAttributes());
                lp.width = WindowManager.LayoutParams.MATCH_PARENT;
                lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
                lp.gravity = Gravity.CENTER;
                dialog1.getWindow().setAttributes(lp);

                ListView listBranchName = (ListView) dialog1.findViewById(R.id.listview_branch_name);

                final EmployeeCashierListAdapter empCashierListAdapter=new EmployeeCashierListAdapter(mContext,employeeCashierList);
                listBranchName.setAdapter(empCashierListAdapter);
                // On a row tap: the dialog closes, the row's name text fills the employee field,
                // and the id is cut from the other text view's "$"-joined text.
                listBranchName.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int i, long l) {
                        dialog1.dismiss();
                        TextView txtBranchName = view.findViewById(R.id.txt_branch_name);
                        employeeName = txtBranchName.getText().toString();
                        edttxtEmployeeName.setText(employeeName);

                        TextView btxtBranchId = view.findViewById(R.id.txt_branch_mob_no);
                        String selectedEmployeeString = btxtBranchId.getText().toString();

                        // employee id is the first "$"-separated token
                        String[] commaSeparatedStr = selectedEmployeeString.split("\\$");

                        // "\\$" matches a literal dollar sign, because a bare $ is the
                        // end-of-input anchor in a regex. Text with no "$" yields itself as token
                        // 0; e.g. "12$N$3" gives "12".
                        String employeeId=commaSeparatedStr[0];
                        // Persisted under this key and read by GetCollectionListByDateAsyncTask.
                        // It outlives the fragment, so a value saved in an earlier session is
                        // still there.
                        Prefs.setSharedPreferenceString(mContext, "prefs_employee_id", employeeId);

                    }
                });

                // Closing leaves the current selection and the stored id unchanged.
                ImageView imgCloseBranchList = (ImageView) dialog1.findViewById(R.id.btn_close);
                imgCloseBranchList.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog1.dismiss();
                    }
                });

                final EditText edttxtBranchName = dialog1.findViewById(R.id.edttxt_search_branch_name);
                // Every edit passes the full current text to the adapter's filter, so the list
                // narrows as the user types.
                edttxtBranchName.addTextChangedListener(new TextWatcher() {

                    public void afterTextChanged(Editable s) {
                        String text = edttxtBranchName.getText().toString().toLowerCase(Locale.getDefault());
                        empCashierListAdapter.filter(s.toString());
                    }

                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                    }
                });

                // Shown even when the list is empty.
                dialog1.show();
                break;

            case R.id.btn_find:

                // Find needs a non-blank employee field (after trim) and a network. The id sent
                // comes from preferences, not from the field text.
                if (!edttxtEmployeeName.getText().toString().trim().equals("")) {
                    if (Connectivity.isNetworkConnected(mContext)) {
                        //Get  records  by date
                        GetCollectionListByDateAsyncTask getCollectionListByDateAsyncTask=new GetCollectionListByDateAsyncTask();
                        getCollectionListByDateAsyncTask.execute();

                    } else {
                        Toast.makeText(mContext, "कृपया आपले इंटरनेट चालू करा.", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(mContext, "Please select employee name", Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    //show from date
    private void updateFromDateLabel() {

        // Locale.US keeps ASCII digits on any device locale. The find task parses the field with
        // this same pattern.
        String myFormat = "dd/MM/yyyy";
        SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.US);

        edttxtFromDate.setText(sdf.format(myFromDtCalendar.getTime()));
        // Clears any error indicator previously set on the field.
        edttxtFromDate.setError(null);
    }

    //set current  date
    private void setCurrentDate() {

        // Same format as updateFromDateLabel, so the field parses the same way whichever method
        // wrote it.
        Date currentTime = Calendar.getInstance().getTime();

        SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
        String  strCurrentDate = dateFormat.format(currentTime);

        edttxtFromDate.setText(strCurrentDate);
        edttxtFromDate.setError(null);

    }

    //async task for get all list of employee which are working as cashier
    class GetEmployeeCashierListAsyncTask extends AsyncTask<Void, Void, String> {
        private Exception exception;

        /**
         * Built when the task object is constructed, using the fragment's context at that moment.
         */
        AlertDialog progress = new SpotsDialog.Builder().setContext(mContext).build();

        protected void onPreExecute() {

            // Shown only while the fragment is attached to an activity.
            if (getActivity() != null) {
                progress.show();
            }
        }

        /**
         * Plain GET. The body is read line by line with a newline appended to each line. Any
         * exception returns null, which onPostExecute treats as failure, and the connection is
         * disconnected in finally even when reading throws.
         */
        protected String doInBackground(Void... urls) {

            try {
                java.net.URL url = new URL("http://api.collection.example/api/GetCasher");
                HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                try {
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
            // Dismissed first, so it closes on every path below.
            progress.dismiss();
            if (response == null) {
                Toast.makeText(mContext, "Failed to load branch details", Toast.LENGTH_SHORT).show();
                // things went wrong
            } else {
                // request completed
                Log.i("INFO", response);
                try {
                    // response data
                    JSONObject json = new JSONObject(response);

                    employeeCashierList = new ArrayList<String>();
                    JSONArray jsonArray = json.getJSONArray("Data");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jObj = jsonArray.getJSONObject(i);

                        // A non-numeric UserId throws NumberFormatException. The Throwable catch
                        // below handles it, while elements before it have already been queued for
                        // saving.
                        final int userId = Integer.parseInt(jObj.getString("UserId"));
                        final String name = jObj.getString("Name");
                        final int department = jObj.getInt("Department");

                        // Entries built here use the order name$department$userId.
                        employeeCashierList.add(name+"$"+department+"$"+userId);

                        if(getActivity()!=null) {
                            // The insert is posted to the UI thread and skipped when the id
                            // already exists, so repeated downloads add no duplicate rows.
                            getActivity().runOnUiThread(new Runnable() {
                                public void run() {
                                    if (!dbHandler.isCashierEmployeeExistInDB(String.valueOf(userId))) {
                                        dbHandler.addCashierEmployee(new Employee(userId, name, department));
                                    }
                                }
                            });
                        }
                    }

                } catch (Throwable t) {
                    // Catches JSON errors and parse failures alike. The progress dialog was
                    // already dismissed above, so this call repeats it.
                    progress.dismiss();
                    Log.e("My App", "Could not parse malformed JSON:");
                    Toast.makeText(mContext, "Failed to load branch details", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    //async task to get records by date
    class GetCollectionListByDateAsyncTask extends AsyncTask<Void, Void, String> {
        private Exception exception;

        /**
         * Same attached-only progress pattern as the cashier task.
         */
        AlertDialog progress = new SpotsDialog.Builder().setContext(mContext).build();

        protected void onPreExecute() {

            if (getActivity() != null) {
                progress.show();
            }
        }

        protected String doInBackground(Void... urls) {

            // Today's date becomes the "to" bound of the query.
            Date currentTime = Calendar.getInstance().getTime();
            System.out.println("Current time => " + currentTime);

            // Used both for today and for the chosen date, so both query dates are MM/dd/yyyy.
            SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy", Locale.US);
            String  strTodayDate = dateFormat.format(currentTime);


            //  challan (from) date selection
            String strChallanDate = edttxtFromDate.getText().toString();

            // Reads the field with the pattern used to write it. For example, field text 05/03
            // plus year (day/month order) becomes 03/05 plus the same year.
            SimpleDateFormat dfChallanDate = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
            Date challanDate=null;
            try {
                challanDate=dfChallanDate.parse(strChallanDate);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            String strDate = dateFormat.format(challanDate);

            // Falls back to an empty string when no employee id has been stored.
            String employeeId=Prefs.getSharedPreferenceString(mContext,"prefs_employee_id","");

            try {
                // The query carries empid, dt and to. The values are concatenated into the address
                // without URL encoding.
                URL url = new URL("http://api.collection.example/api/GetCollection?empid="+employeeId+"&dt="+strDate+"&&to="+strTodayDate);
                HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                try {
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
            // A null result (any request or read exception) hides the list and shows the no-record
            // toast.
            progress.dismiss();
            if (response == null) {
                listviewCollectionFindChallan.setVisibility(View.GONE);
                // things went wrong
                Toast.makeText(mContext, "No Record Found", Toast.LENGTH_SHORT).show();
            } else {
                // request completed
                Log.i("INFO", response);
                try {
                    // Made visible before parsing. It is hidden again if "Data" is empty or
                    // parsing fails.
                    listviewCollectionFindChallan.setVisibility(View.VISIBLE);
                    // response data
                    JSONObject json = new JSONObject(response);

                    List<CollectionChallnDetails> listCollectionChallan = new ArrayList<CollectionChallnDetails>();
                    // Every element must carry all twelve keys read below, including "Bank Name"
                    // with a space. A missing key makes getString throw, and the catch discards
                    // the whole list.
                    JSONArray jsonArray = json.getJSONArray("Data");
                    if (jsonArray.length() > 0) {
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jObj = jsonArray.getJSONObject(i);

                            final String branchName = jObj.getString("BranchName");
                            final String createdDate = jObj.getString("CreatedDate");
                            final String paymentMode = jObj.getString("PaymentMode");
                            final String bankName = jObj.getString("Bank Name");
                            final String intrest = jObj.getString("Intrest");
                            final String recivedAmount = jObj.getString("RecivedAmount");
                            final String recordId = jObj.getString("RecordId");
                            final String chequeNo = jObj.getString("ChequeNo");
                            final String chequeDate = jObj.getString("ChequeDate");
                            final String employeeId = jObj.getString("EmployeeID");
                            final String status = jObj.getString("Status");
                            final String reason = jObj.getString("Reason");

                            // Each JSON element maps one-to-one onto a CollectionChallnDetails,
                            // with every field kept as a string.
                            CollectionChallnDetails collectionChallnDetails=new CollectionChallnDetails();
                            collectionChallnDetails.setBranchName(branchName);
                            collectionChallnDetails.setCreatedDate(createdDate);
                            collectionChallnDetails.setPaymentMode(paymentMode);
                            collectionChallnDetails.setBankName(bankName);
                            collectionChallnDetails.setIntrest(intrest);
                            collectionChallnDetails.setRecivedAmount(recivedAmount);
                            collectionChallnDetails.setRecordId(recordId);
                            collectionChallnDetails.setChequeNo(chequeNo);
                            collectionChallnDetails.setChequeDate(chequeDate);
                            collectionChallnDetails.setEmployeeID(employeeId);
                            collectionChallnDetails.setStatus(status);
                            collectionChallnDetails.setReason(reason);

                            listCollectionChallan.add(collectionChallnDetails);

                        }
                        //collection challan list

                        FindCollectionChallanDetailsAdapter adapter = new FindCollectionChallanDetailsAdapter(listCollectionChallan, mContext,false);
                        // The adapter is replaced only when at least one record was parsed.
                        listviewCollectionFindChallan.setAdapter(adapter);

                    }
                    else {
                        // An empty "Data" array counts as no records, the same as a failed
                        // request.
                        Toast.makeText(mContext, "No Record Found", Toast.LENGTH_SHORT).show();
                        listviewCollectionFindChallan.setVisibility(View.GONE);

                    }

                } catch (Throwable t) {
                    // Any parse failure hides the list and shows a load-failure toast instead of
                    // partial data.
                    progress.dismiss();
                    Log.e("My App", "Could not parse malformed JSON:");
                    listviewCollectionFindChallan.setVisibility(View.GONE);
                    Toast.makeText(mContext, "Failed to load records", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * Sends a form POST whose body is "=" followed by the first string argument, and checks the
     * reply for a "Data" value.
     */
    class SaveCollecctionChallanAsyncTask extends AsyncTask<String, Void, String> {
        private Exception exception;

        AlertDialog progress = new SpotsDialog.Builder().setContext(mContext).build();

        protected void onPreExecute() {

            if (getActivity() != null && getActivity() != null) {
                progress.show();
            }
        }

        /**
         * Returns the response body, or null when any exception occurs. The connection manager is
         * shut down after the body has been read.
         */
        protected String doInBackground(String... urls) {

            String response = null;


            try {
                String postParams = urls[0];
                JSONObject postParamsJson = new JSONObject();

                HttpClient httpClient = new DefaultHttpClient();
                HttpPost httpPost = new HttpPost("http://api.collection.example/api/Savecollection");

                // The payload is sent as the value of an empty form key, encoded as UTF-8, to
                // match the form-urlencoded header below.
                StringEntity entity = new StringEntity("=" + postParams, "UTF-8");

                httpPost.setEntity(entity);
                httpPost.setHeader("Content-Type", "application/x-www-form-urlencoded");
                HttpResponse httpResponse = httpClient.execute(httpPost);
                // Logs the entity object's toString, not its body content.
                Log.w("QueingSystem", httpResponse.getEntity().toString());

                // Reads the whole response body into a string.
                response = EntityUtils.toString(httpResponse.getEntity());
                httpClient.getConnectionManager().shutdown();

            } catch (Exception e) {
                Log.d("InputStream", String.valueOf(e.getLocalizedMessage()));
            }

            return response;
        }

        /**
         * A null response shows nothing. A body that is neither a JSON object nor an array shows
         * the "Not save" toast.
         */
        protected void onPostExecute(String response) {
            progress.dismiss();
            if (response != null) {
                // response data
                JSONObject json = null;
                try {
                    // isJSONValid also accepts arrays. For an array body, new JSONObject throws,
                    // and the catch below only prints the trace.
                    if (isJSONValid(response)) {
                        json = new JSONObject(response);
                        if (json.has("Data")) {
                            String isSaved = json.getString("Data");
                            // Compared case-insensitively, so "success" also matches.
                            if (isSaved.equalsIgnoreCase("Success")) {

                            }
                        }
                    } else {
                        Toast.makeText(mContext, "Not save", Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        }
    }

    //check is valid json string
    public boolean isJSONValid(String jsonString) {

        // Tries an object parse first, then an array parse, and returns true if either succeeds.
        // For example, "[1]" fails as an object, parses as an array and gives true, while "abc"
        // fails both and gives false.
        try {
            new JSONObject(jsonString);
        } catch (JSONException e) {
            try {
                new JSONArray(jsonString);
            } catch (JSONException ne) {
                return false;
            }
        }
        return true;
    }

}
