/*
 * Lets an admin pick a driver and a date, then fetches that driver's per-type quantities and
 * weights for the day and shows them in a fixed table of six rows. The driver picker list is built
 * from rows stored in DBHandler; when none are stored, a background task downloads the driver list
 * from the web service and inserts any driver not yet stored. Picking a driver in the search
 * dialog puts the name in the name field and the id into the "prefs_employee_id" preference. The
 * weight task reads that preference and the date field, queries the service, and on the UI thread
 * maps the JSON "Data" array onto the table rows. Both tasks share mContext, a progress dialog
 * shown while they run, and the same read-every-line download loop.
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
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.RequiresApi;
import androidx.fragment.app.Fragment;

import com.belmevio.R;
import com.belmevio.adapters.EmployeeCashierListAdapter;
import com.belmevio.database.DBHandler;
import com.belmevio.models.DriverChalanWeight;
import com.belmevio.models.Employee;
import com.belmevio.utils.Connectivity;
import com.belmevio.utils.Prefs;

import dmax.dialog.SpotsDialog;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class DriverAdminFindWeightFragment extends Fragment implements View.OnClickListener{
    /**
     * Set to the host activity in onCreateView and used by dbHandler, toasts, dialogs, preferences
     * and both tasks, so nothing here may run before the view is created.
     */
    private Context mContext;
    private DBHandler dbHandler;

    private EditText edttxtFromDate;
    private Button btnFindWeight;
    private TableLayout tblLayout;
    private TableRow tblRowMothePakshi,tblRowChotePakshi,tblRowBadak,tblRowGavran,tblRowKadaknath,tblRowBater;
    private TextView txtProductMothePakshi,txtProductChotePakshi,txtProductBadak,txtProductGavran,txtProductKadaknath,txtProductBater;
    private TextView txtQuantityMothePakshi,txtQuantityChotePakshi,txtQuantityBadak,txtQuantityGavran,txtQuantityKadaknath,txtQuantityBater;
    private TextView txtWeightMothePakshi,txtWeightChotePakshi,txtWeightBadak,txtWeightGavran,txtWeightKadaknath,txtWeightBater;

    /**
     * "$"-joined rows for the picker dialog. onCreateView, each tap on the name field and a
     * finished driver download each replace it with a new list rather than appending to the old
     * one.
     */
    private List<String> employeeDriverList;

    private DatePickerDialog.OnDateSetListener selectedFromDate;
    /**
     * Starts at the moment the fragment object is built. The date listener writes the chosen day
     * into it, and the picker reads it back, so reopening the picker shows the last chosen day.
     */
    Calendar myFromDtCalendar = Calendar.getInstance();

    private TextView edttxtEmployeeName;

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // findViews must run before setCurrentDate below, because setCurrentDate writes into
        // edttxtFromDate, which stays null until findViews binds it.
        View view = inflater.inflate(R.layout.fragment_driver_admin_find_weight, container, false);

        mContext = getActivity();
        dbHandler =new DBHandler(mContext);

        findViews(view);

        // DatePicker's monthOfYear is zero-based, as Calendar.MONTH is, so the values are copied
        // straight across; day 5 of month index 2 is then shown as "05/03/" followed by the
        // four-digit year.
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

        // Fills in today's date so Find can be pressed without opening the picker.
        setCurrentDate();

        employeeDriverList = new ArrayList<>();

        List<Employee> employeeCashierList;
        Log.d("Reading: ", "Reading all branch..");
        employeeCashierList = dbHandler.getAllDriverEmployees();

        for (Employee empCashierObj : employeeCashierList) {
            String log = empCashierObj.getName();
            // Stored drivers are joined as id, name and department with "$" between them.
            employeeDriverList.add(empCashierObj.getUserId()+"$"+log+"$"+empCashierObj.getDepartment());
        }

        // The download starts only when no driver is stored yet. It runs in the background, so the
        // list built above stays as it is until the task replaces it.
        if(employeeCashierList.size()==0){
            if (Connectivity.isNetworkConnected(mContext)) {
                new GetEmployeeDriverListAsyncTask().execute();
            } else {
                // Offline there is no retry here; the next tap on the name field checks again and
                // starts the download if it is still needed.
                Toast.makeText(mContext, "कृपया आपले इंटरनेट चालू करा.",Toast.LENGTH_SHORT).show();
            }
        }

        return view;
    }

    /**
     * Binds every view from the inflated layout and routes clicks on the name field, the date
     * field and the Find button to this fragment's onClick.
     */
    private void findViews(View view) {
        edttxtFromDate= view.findViewById(R.id.edttxt_from_date);
        btnFindWeight= view.findViewById(R.id.btn_find_weight);

        tblLayout= view.findViewById(R.id.table_chalan_weight);

        tblRowMothePakshi= view.findViewById(R.id.tbl_row_mothe_pakshi);
        txtProductMothePakshi= view.findViewById(R.id.txt_product_mothe_pakshi);
        txtQuantityMothePakshi= view.findViewById(R.id.txt_quantity_mothe_pakshi);
        txtWeightMothePakshi= view.findViewById(R.id.txt_weight_mothe_pakshi);

        tblRowChotePakshi= view.findViewById(R.id.tbl_row_chote_pakshi);
        txtProductChotePakshi= view.findViewById(R.id.txt_product_chote_pakshi);
        txtQuantityChotePakshi= view.findViewById(R.id.txt_quantity_chote_pakshi);
        txtWeightChotePakshi= view.findViewById(R.id.txt_weight_chote_pakshi);

        tblRowGavran= view.findViewById(R.id.tbl_row_gavran);
        txtProductGavran= view.findViewById(R.id.txt_product_gavran);
        txtQuantityGavran= view.findViewById(R.id.txt_quantity_gavran);
        txtWeightGavran= view.findViewById(R.id.txt_weight_gavran);

        tblRowBadak= view.findViewById(R.id.tbl_row_badak);
        txtProductBadak= view.findViewById(R.id.txt_product_badak);
        txtQuantityBadak= view.findViewById(R.id.txt_quantity_badak);
        txtWeightBadak= view.findViewById(R.id.txt_weight_badak);

        tblRowKadaknath= view.findViewById(R.id.tbl_row_kadaknath);
        txtProductKadaknath= view.findViewById(R.id.txt_product_kadaknath);
        txtQuantityKadaknath= view.findViewById(R.id.txt_quantity_kadaknath);
        txtWeightKadaknath= view.findViewById(R.id.txt_weight_kadaknath);
        tblRowBater= view.findViewById(R.id.tbl_row_bater);
        txtProductBater= view.findViewById(R.id.txt_product_bater);
        txtQuantityBater= view.findViewById(R.id.txt_quantity_bater);
        txtWeightBater= view.findViewById(R.id.txt_weight_bater);

        edttxtEmployeeName= view.findViewById(R.id.edttxt_employee_name);
        edttxtEmployeeName.setOnClickListener(this);
        btnFindWeight.setOnClickListener(this);
        edttxtFromDate.setOnClickListener(this);
    }

    /**
     * Downloads the driver list and stores each driver not yet in the local database. It must be
     * created on the UI thread, because its progress dialog is built as the task object is built.
     */
    class GetEmployeeDriverListAsyncTask extends AsyncTask<Void, Void, String> {

        private Exception exception;

        AlertDialog progress = new SpotsDialog.Builder()
                .setContext(mContext)
                .build();

        @Override
        protected void onPreExecute() {
            // The spinner is shown only while the fragment is attached; onPostExecute dismisses it
            // in any case.
            if (getActivity() != null) {
                progress.show();
            }
        }

        /**
         * Reads the whole response body line by line, appending "\n" after each line. The finally
         * block disconnects even when reading throws. Any exception, including an HTTP error
         * status, for which getInputStream throws, is logged and turned into null, which
         * onPostExecute treats as failure.
         */
        protected String doInBackground(Void... urls)
        {

            try
            {
                URL url = new URL("http://service.example/api/GetUserDriver");
                HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                try
                {
                    BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
                    StringBuilder stringBuilder = new StringBuilder();
                    String line;
                    while ((line = bufferedReader.readLine()) != null)
                    {
                        stringBuilder.append(line).append("\n");
                    }
                    bufferedReader.close();
                    return stringBuilder.toString();
                }
                finally
                {
                    urlConnection.disconnect();
                }
            }
            catch(Exception e)
            {
                Log.e("ERROR", e.getMessage(), e);
                return null;
            }
        }

        @RequiresApi(api = Build.VERSION_CODES.KITKAT)
        @Override
        protected void onPostExecute(String response)
        {
            // Dismissed before branching, so the spinner closes on success, on a null response and
            // on a parse error.
            progress.dismiss();
            if(response == null)
            {
                Toast.makeText(mContext, "Failed to load branch details", Toast.LENGTH_SHORT).show();
            }
            else
            {
                Log.i("INFO", response);
                try {
                    // Expects an object whose "Data" array holds entries with "UserId", "Name" and
                    // an integer "Department".
                    JSONObject object = new JSONObject(response);
                    employeeDriverList = new ArrayList<>();
                    JSONArray jsonArray = object.getJSONArray("Data");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObj = jsonArray.getJSONObject(i);
                        // "UserId" is read as a string and parsed, so a value such as "17" gives
                        // 17. A non-numeric value throws and ends parsing in the catch below, and
                        // rows handled before that entry stay in the list and the database.
                        final int userId=Integer.parseInt(jsonObj.getString("UserId"));
                        final String empName = jsonObj.getString("Name");
                        final int empDept = jsonObj.getInt("Department");

                        // Downloaded rows are joined with "$" in the order name, department, id.
                        employeeDriverList.add(empName + "$" + empDept + "$" + userId);

                        if (getActivity() != null) {
                            // onPostExecute already runs on the UI thread, so runOnUiThread runs
                            // this at once rather than queuing it.
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {

                                    // The existence check by id as a string keeps repeated
                                    // downloads from storing the same driver twice.
                                    if (!dbHandler.isDriverEmployeeExistInDB(String.valueOf(userId))) {
                                        dbHandler.addDriverEmployee(new Employee(userId, empName, empDept));
                                    }
                                }
                            });
                        }
                    }
                } catch (Throwable tx) {
                    // A missing "Data" key or a bad field ends parsing with a log line and a
                    // toast.
                    progress.dismiss();
                    Log.e("My App", "Could not parse malformed JSON:");
                    Toast.makeText(mContext, "Failed to load branch details", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * Handles the three clickable views by id. The Find button validates and starts the weight
     * query, the name field opens the driver search dialog, and the date field opens the date
     * picker.
     */
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.btn_find_weight:
                // Trimming rejects a name made only of spaces. Only the name text is checked; the
                // query itself uses the id stored in the preference when a row was picked.
                if(!edttxtEmployeeName.getText().toString().trim().equals("")){
                    if (Connectivity.isNetworkConnected(mContext)) {
                        new GetWeightListByDateAsyncTask().execute();
                    } else {
                        Toast.makeText(mContext, "कृपया आपले इंटरनेट चालू करा.",Toast.LENGTH_SHORT).show();
                    }
                }else{
                    Toast.makeText(mContext,"Please select employee name",Toast.LENGTH_SHORT).show();
                }

                break;

            case R.id.edttxt_employee_name:
                // Rebuilt on every tap, so drivers saved by an earlier download show up in the
                // dialog.
                employeeDriverList = new ArrayList<>();

                List<Employee> employeeCashierList;
                Log.d("Reading: ", "Reading all branch..");
                employeeCashierList = dbHandler.getAllDriverEmployees();

                for (Employee empCashierObj : employeeCashierList) {
                    String log = empCashierObj.getName();
                    employeeDriverList.add(empCashierObj.getUserId()+"$"+log+"$"+empCashierObj.getDepartment());
                }

                // The dialog below opens at once with whatever the list holds now and does not
                // wait for this download to finish.
                if(employeeCashierList.size()==0){
                    if (Connectivity.isNetworkConnected(mContext)) {
                        new GetEmployeeDriverListAsyncTask().execute();
                    } else {
                        Toast.makeText(mContext, "कृपया आपले इंटरनेट चालू करा.",Toast.LENGTH_SHORT).show();
                    }
                }

                final Dialog dialog = new Dialog(mContext);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.dialog_branch_list);
                WindowManager.LayoutParams params = new WindowManager.LayoutParams();
                // Copying the current attributes keeps the window's other settings. Only the
                // width, height and gravity are changed, to make the dialog full width, as tall as
                // its content, and centred.
                params.copyFrom(dialog.getWindow().getAttributes());
                params.width = WindowManager.LayoutParams.MATCH_PARENT;
                params.height = WindowManager.LayoutParams.WRAP_CONTENT;
                params.gravity = Gravity.CENTER;
                dialog.getWindow().setAttributes(params);

                ListView listViewBranchName =  dialog.findViewById(R.id.listview_branch_name);
                final EmployeeCashierListAdapter empCashierListAdapter = new EmployeeCashierListAdapter(mContext, employeeDriverList);

                listViewBranchName.setAdapter(empCashierListAdapter);
                listViewBranchName.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view,
                                            int position, long id) {

                        // The dialog is closed first, so it goes away even if reading the row
                        // below fails.
                        dialog.dismiss();

                        TextView txtBranchName = view.findViewById(R.id.txt_branch_name);
                        String branchName = txtBranchName.getText().toString();
                        // The name field shows the picked row's name text, which is the value Find
                        // checks for.
                        edttxtEmployeeName.setText(branchName);

                        // The first "$"-separated part of the row text is the employee id
                        TextView txtBranchMobNo = view.findViewById(R.id.txt_branch_mob_no);
                        String empId = txtBranchMobNo.getText().toString();
                        String[] strEmpId = empId.split("\\$");

                        // GetWeightListByDateAsyncTask reads this stored value to build its query.
                        // If the row text holds no "$", element 0 is the whole text.
                        Prefs.setSharedPreferenceString(mContext,"prefs_employee_id",strEmpId[0]);

                    }
                });

                ImageView btnCloseDialogBox = dialog.findViewById(R.id.btn_close);
                btnCloseDialogBox.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });

                final EditText edttxtBranchName = dialog.findViewById(R.id.edttxt_search_branch_name);
                // The adapter is filtered again after every edit, using the typed text as it
                // stands.
                edttxtBranchName.addTextChangedListener(new TextWatcher() {

                    @Override
                    public void afterTextChanged(Editable s) {
                        String text = edttxtBranchName.getText().toString().toLowerCase(Locale.getDefault());
                        empCashierListAdapter.filter(s.toString());
                    }

                    @Override
                    public void beforeTextChanged(CharSequence s, int start,
                                                  int count, int after) {
                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start,
                                              int before, int count) {
                    }
                });

                dialog.show();

                break;

            case R.id.edttxt_from_date:
                // The picker opens on the day held in myFromDtCalendar and returns the chosen day
                // through selectedFromDate.
                new DatePickerDialog(mContext, R.style.DialogTheme, selectedFromDate, myFromDtCalendar
                        .get(Calendar.YEAR), myFromDtCalendar.get(Calendar.MONTH),
                        myFromDtCalendar.get(Calendar.DAY_OF_MONTH)).show();

                break;
        }
    }

    /**
     * Fetches the chosen driver's totals for the chosen date and fills the table. As with the
     * driver task, it must be created on the UI thread because its progress dialog is built with
     * it.
     */
    class GetWeightListByDateAsyncTask extends AsyncTask<Void, Void, String> {

        private Exception exception;

        AlertDialog progress = new SpotsDialog.Builder()
                .setContext(mContext)
                .build();

        @Override
        protected void onPreExecute() {
            if (getActivity() != null) {
                progress.show();
            }
        }

        protected String doInBackground(Void... urls)
        {
            // Falls back to "" when no driver has been picked, which sends an empty empid
            // parameter.
            String employeeId= Prefs.getSharedPreferenceString(mContext,"prefs_employee_id","");

            try
            {
                // Both parameters are URL-encoded, so the slashes of the dd/MM/yyyy date go out as
                // %2F; "05/03/" becomes "05%2F03%2F" followed by the year.
                URL url = new URL("http://service.example/api/GetChickensummery?empid="+URLEncoder.encode(employeeId, "UTF-8")+"&dt="+URLEncoder.encode(edttxtFromDate.getText().toString(), "UTF-8"));
                HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                try
                {
                    BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
                    StringBuilder stringBuilder = new StringBuilder();
                    String line;
                    while ((line = bufferedReader.readLine()) != null)
                    {
                        stringBuilder.append(line).append("\n");
                    }
                    bufferedReader.close();
                    return stringBuilder.toString();
                }
                finally
                {
                    urlConnection.disconnect();
                }
            }
            catch(Exception e)
            {
                Log.e("ERROR", e.getMessage(), e);
                return null;
            }
        }

        @RequiresApi(api = Build.VERSION_CODES.KITKAT)
        @Override
        protected void onPostExecute(String response)
        {
            progress.dismiss();
            if(response == null)
            {
                // A null response hides the whole table, so results from an earlier search don't
                // stay on screen.
                tblLayout.setVisibility(View.GONE);
                Toast.makeText(mContext, "Failed to find chalan weight", Toast.LENGTH_SHORT).show();
            }
            else
            {
                Log.i("INFO", response);
                try {
                    String type="";
                    String qty="";
                    String weight="";
                    List<DriverChalanWeight> chalanWeightList= new ArrayList<>();
                    DriverChalanWeight driverChalanWeightObj;
                    JSONObject object = new JSONObject(response);
                    // The table is made visible before "Data" is read. If that key is missing, the
                    // catch below hides it again.
                    tblLayout.setVisibility(View.VISIBLE);
                    // Each entry must have "Type", "Qty" and "Weight"; a missing key throws and
                    // ends in the catch below.
                    JSONArray jsonArray = object.getJSONArray("Data");
                    // An empty array hides the table and shows a toast instead of an empty table.
                    if(jsonArray.length()>0) {
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObj = jsonArray.getJSONObject(i);
                            type = jsonObj.getString("Type");
                            qty = jsonObj.getString("Qty");
                            weight=jsonObj.getString("Weight");

                            driverChalanWeightObj=new DriverChalanWeight();
                            driverChalanWeightObj.setType(type);
                            driverChalanWeightObj.setQty(qty);
                            driverChalanWeightObj.setWeight(weight);

                            chalanWeightList.add(driverChalanWeightObj);
                        }

                        // All six rows are hidden before any is filled, so rows from an earlier,
                        // longer result don't linger. With two items, for example, only the first
                        // two rows are shown again and the other four stay hidden. Items past the
                        // sixth match no branch and are not shown.
                        tblRowMothePakshi.setVisibility(View.GONE);
                        tblRowChotePakshi.setVisibility(View.GONE);
                        tblRowBadak.setVisibility(View.GONE);
                        tblRowGavran.setVisibility(View.GONE);
                        tblRowKadaknath.setVisibility(View.GONE);
                        tblRowBater.setVisibility(View.GONE);

                        if(chalanWeightList.size()>0){
                            // Rows are filled by position, not by Type. Item 0 goes to the
                            // MothePakshi row, item 1 to ChotePakshi, 2 to Badak, 3 to Gavran,
                            // 4 to Kadaknath and 5 to Bater, one row for each chicken type.
                            for(int i=0;i<chalanWeightList.size();i++){

                                if(i==0){
                                    tblRowMothePakshi.setVisibility(View.VISIBLE);
                                    txtProductMothePakshi.setText(chalanWeightList.get(i).getType().toString());
                                    txtQuantityMothePakshi.setText(chalanWeightList.get(i).getQty().toString());
                                    txtWeightMothePakshi.setText(chalanWeightList.get(i).getWeight().toString());
                                }

                                if(i==1){
                                    tblRowChotePakshi.setVisibility(View.VISIBLE);
                                    txtProductChotePakshi.setText(chalanWeightList.get(i).getType().toString());
                                    txtQuantityChotePakshi.setText(chalanWeightList.get(i).getQty().toString());
                                    txtWeightChotePakshi.setText(chalanWeightList.get(i).getWeight().toString());
                                }

                                if(i==2){
                                    tblRowBadak.setVisibility(View.VISIBLE);
                                    txtProductBadak.setText(chalanWeightList.get(i).getType().toString());
                                    txtQuantityBadak.setText(chalanWeightList.get(i).getQty().toString());
                                    txtWeightBadak.setText(chalanWeightList.get(i).getWeight().toString());
                                }

                                if(i==3){
                                    tblRowGavran.setVisibility(View.VISIBLE);
                                    txtProductGavran.setText(chalanWeightList.get(i).getType().toString());
                                    txtQuantityGavran.setText(chalanWeightList.get(i).getQty().toString());
                                    txtWeightGavran.setText(chalanWeightList.get(i).getWeight().toString());
                                }

                                if(i==4){
                                    tblRowKadaknath.setVisibility(View.VISIBLE);
                                    txtProductKadaknath.setText(chalanWeightList.get(i).getType().toString());
                                    txtQuantityKadaknath.setText(chalanWeightList.get(i).getQty().toString());
                                    txtWeightKadaknath.setText(chalanWeightList.get(i).getWeight().toString());
                                }

                                if(i==5){
                                    tblRowBater.setVisibility(View.VISIBLE);
                                    txtProductBater.setText(chalanWeightList.get(i).getType().toString());
                                    txtQuantityBater.setText(chalanWeightList.get(i).getQty().toString());
                                    txtWeightBater.setText(chalanWeightList.get(i).getWeight().toString());
                                }
                            }

                       }
                    }else{
                        tblLayout.setVisibility(View.GONE);
                        Toast.makeText(mContext, "Failed to load chalan weight", Toast.LENGTH_SHORT).show();
                    }

                } catch (Throwable tx) {
                    // Parse errors are logged and the table is hidden, so no stale rows are shown.
                    progress.dismiss();
                    // Hiding the table here also undoes the earlier setVisibility(VISIBLE) when
                    // "Data" or an entry field is missing.
                    tblLayout.setVisibility(View.GONE);
                    Log.e("My App", "Could not parse malformed JSON:");
                    Toast.makeText(mContext, "Failed to find chalan weight", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * Writes the picker's chosen day into the date field. Locale.US gives Western digits whatever
     * the device locale, and setError(null) clears any error mark on the field.
     */
    private void updateFromDateLabel() {

        String myFormat = "dd/MM/yyyy";
        SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.US);

        edttxtFromDate.setText(sdf.format(myFromDtCalendar.getTime()));
        edttxtFromDate.setError(null);

    }

    /**
     * Reads a fresh Calendar rather than myFromDtCalendar, so only the field text is set here. The
     * picker starts from myFromDtCalendar, which holds nearly the same moment because it was
     * created with the fragment.
     */
    private void setCurrentDate() {
        Date c = Calendar.getInstance().getTime();

        SimpleDateFormat df = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
        String formattedDate = df.format(c);

        edttxtFromDate.setText(formattedDate);
        edttxtFromDate.setError(null);
    }
}
