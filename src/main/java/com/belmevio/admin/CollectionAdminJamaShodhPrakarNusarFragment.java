/*
 * Shows an admin screen that reports, for one cashier employee and one date, the amounts collected
 * under each payment mode. On view creation it binds the views, puts today's date in the date
 * field and loads the cashier list from the local database. If that list is empty and the network
 * is up, it fetches cashiers from the server instead. Picking an entry in the employee dialog
 * stores its id in shared preferences under "prefs_employee_id". The Find button then sends that
 * id and the date text to the server and fills up to three table rows. State flows between steps
 * through myFromDtCalendar, employeeCashierList and that preference key, so an employee should be
 * picked before Find.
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
import com.belmevio.models.CollectionFindByPrakar;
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

public class CollectionAdminJamaShodhPrakarNusarFragment extends Fragment implements View.OnClickListener {

    /**
     * Set to the host activity in onCreateView; the inner tasks also use it for the database,
     * dialogs, toasts and preferences.
     */
    private Context mContext;
    private DBHandler dbHandler;
    /**
     * The date field's text is sent unchanged as the "dt" query parameter, so its dd/MM/yyyy
     * format is what the server receives.
     */
    private EditText edttxtEmployeeName, edttxtFromDate;
    private String employeeName;
    private Button btnFind;
    /**
     * Entries are "$"-joined strings; each reload replaces the whole list rather than appending,
     * and the dialog adapter is built from whatever list is current when it opens.
     */
    private List<String> employeeCashierList;
    private TableLayout tableJamaShodhPrkr;
    /**
     * Three fixed rows that are filled by position in the server response, not by matching the
     * payment mode text.
     */
    private TableRow tblRowByCash, tblRowBySodexo, tblRowByCheque;
    private TextView txtCashPamentMode, txtCashReceivedAmount, txtSodexoPamentMode, txtSodexoReceivedAmount,
            txtChequePamentMode, txtChequeReceivedAmount;
    /**
     * Null until onCreateView assigns it, and the date picker opened from onClick depends on it.
     */
    private DatePickerDialog.OnDateSetListener selectedFromDate;
    /**
     * Holds the last picked date and seeds the picker, so reopening the picker starts at the
     * previous choice; it starts as the current moment.
     */
    Calendar myFromDtCalendar = Calendar.getInstance();
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // attachToRoot is false because the fragment system adds the returned view to the
        // container itself.
        View rootView = inflater.inflate(R.layout.fragment_collection_admin_jama_shodh_prakar_nusar, container, false);
        mContext = getActivity();
        dbHandler = new DBHandler(mContext);
        // Must run before setCurrentDate, which writes into edttxtFromDate that getIds looks up.
        getIds(rootView);

        // Copies the picked fields into the calendar and redraws the label; monthOfYear is
        // zero-based as Calendar.MONTH expects, so picking the fifth of March gives 2 and is shown
        // as 05/03.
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

        // The calendar already holds the current moment from its initializer, so the label and the
        // picker start on the same day.
        setCurrentDate();

        employeeCashierList = new ArrayList<String>();
        Log.d("Reading: ", "Reading all branch..");
        List<Employee> employees = dbHandler.getAllCashierEmployees();
        for (Employee cn : employees) {
            // Each entry is userId$name$department, for example user 12 named A in department 3
            // becomes "12$A$3".
            String log = cn.getUserId() + "$" + cn.getName() + "$" + cn.getDepartment();
            employeeCashierList.add(log);
        }
        // The server is asked only when the database has no cashiers; the task then rebuilds the
        // list and stores new cashiers in the database.
        if (employees.size() == 0) {
            if (Connectivity.isNetworkConnected(mContext)) {
                // fetch data
                CollectionAdminJamaShodhPrakarNusarFragment.GetEmployeeCashierListAsyncTask getEmpCashierListAsyncTask = new CollectionAdminJamaShodhPrakarNusarFragment.GetEmployeeCashierListAsyncTask();
                getEmpCashierListAsyncTask.execute();
            } else {
                Toast.makeText(mContext, "कृपया आपले इंटरनेट चालू करा.", Toast.LENGTH_SHORT).show();
            }
        }
        return rootView;
    }


    /**
     * Also registers this fragment as the click listener for the employee field, date field and
     * Find button, so onClick dispatches on the view id.
     */
    private void getIds(View view) {
        edttxtFromDate = (EditText) view.findViewById(R.id.edttxt_chalan_date);
        btnFind = (Button) view.findViewById(R.id.btn_find);

        tableJamaShodhPrkr = (TableLayout) view.findViewById(R.id.table_jama_shodh_prkr);
        tblRowByCash = (TableRow) view.findViewById(R.id.tbl_row_by_cash);
        txtCashPamentMode = (TextView) view.findViewById(R.id.txt_cash_pament_mode);
        txtCashReceivedAmount = (TextView) view.findViewById(R.id.txt_cash_received_amount);
        tblRowBySodexo = (TableRow) view.findViewById(R.id.tbl_row_by_sodexo);
        txtSodexoPamentMode = (TextView) view.findViewById(R.id.txt_sodexo_pament_mode);
        txtSodexoReceivedAmount = (TextView) view.findViewById(R.id.txt_sodexo_received_amount);
        tblRowByCheque = (TableRow) view.findViewById(R.id.tbl_row_by_cheque);
        txtChequePamentMode = (TextView) view.findViewById(R.id.txt_cheque_pament_mode);
        txtChequeReceivedAmount = (TextView) view.findViewById(R.id.txt_cheque_received_amount);

        edttxtEmployeeName = (EditText) view.findViewById(R.id.edttxt_employee_name);
        edttxtEmployeeName.setOnClickListener(this);
        edttxtFromDate.setOnClickListener(this);
        btnFind.setOnClickListener(this);

    }

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_find:
                // A fresh task is created on every click because an AsyncTask instance can be
                // executed only once.
                GetCollectionListByDateAsyncTask getCollectionListByDateAsyncTask = new GetCollectionListByDateAsyncTask();
                getCollectionListByDateAsyncTask.execute();
                break;
            case R.id.edttxt_chalan_date:
                new DatePickerDialog(mContext, R.style.DialogTheme, selectedFromDate, myFromDtCalendar
                        .get(Calendar.YEAR), myFromDtCalendar.get(Calendar.MONTH),
                        myFromDtCalendar.get(Calendar.DAY_OF_MONTH)).show();
                break;
            case R.id.edttxt_employee_name:
                // Reloads from the database each time the dialog opens, so cashiers saved by an
                // earlier server fetch show up here.
                employeeCashierList = new ArrayList<String>();
                Log.d("Reading: ", "Reading all branch..");
                List<Employee> employees = dbHandler.getAllCashierEmployees();
                for (Employee cn : employees) {
                    String log = cn.getUserId() + "$" + cn.getName() + "$" + cn.getDepartment();
                    employeeCashierList.add(log);
                }
                if (employees.size() == 0) {
                    // With an empty database the fetch runs in the background while the dialog
                    // below still opens right away with the current list.
                    if (Connectivity.isNetworkConnected(mContext)) {
                        // fetch data
                        CollectionAdminJamaShodhPrakarNusarFragment.GetEmployeeCashierListAsyncTask getEmpCashierListAsyncTask = new CollectionAdminJamaShodhPrakarNusarFragment.GetEmployeeCashierListAsyncTask();
                        getEmpCashierListAsyncTask.execute();
                    } else {
                        Toast.makeText(mContext, "कृपया आपले इंटरनेट चालू करा.", Toast.LENGTH_SHORT).show();
                    }
                }
                // The dialog has no title bar and is stretched to full width and centered.
                final Dialog dialog = new Dialog(mContext);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.dialog_branch_list);
                WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
                lp.copyFrom(dialog.getWindow().getAttributes());
                lp.width = WindowManager.LayoutParams.MATCH_PARENT;
                lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
                lp.gravity = Gravity.CENTER;
                dialog.getWindow().setAttributes(lp);

                ListView branchListView = (ListView) dialog.findViewById(R.id.listview_branch_name);
                final EmployeeCashierListAdapter empCashierListAdapter = new EmployeeCashierListAdapter(mContext, employeeCashierList);
                branchListView.setAdapter(empCashierListAdapter);
                // Click event for single list row
                branchListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        dialog.dismiss();
                        // for fetching employee name
                        employeeName = ((TextView) view.findViewById(R.id.txt_branch_name)).getText().toString();
                        edttxtEmployeeName.setText(employeeName);
                        String empId = ((TextView) view.findViewById(R.id.txt_branch_mob_no)).getText().toString();
                        // split takes a regex, so "$" must be escaped; text "12$A$3" yields "12"
                        // as the first piece, and text without "$" yields the whole string.
                        String[] userDetails = empId.split("\\$");
                        Prefs.setSharedPreferenceString(mContext, "prefs_employee_id", userDetails[0]);

                    }
                });
                ImageView btnClose = (ImageView) dialog.findViewById(R.id.btn_close);
                btnClose.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });

                // Each edit passes the raw typed text to the adapter's filter, which narrows the
                // visible rows.
                final EditText edttxtBranchName = (EditText) dialog.findViewById(R.id.edttxt_search_branch_name);
                edttxtBranchName.addTextChangedListener(new TextWatcher() {

                    @Override
                    public void onTextChanged(CharSequence cs, int arg1, int arg2, int arg3) {
                    }

                    @Override
                    public void beforeTextChanged(CharSequence arg0, int arg1,
                                                  int arg2, int arg3) {
                    }

                    @Override
                    public void afterTextChanged(Editable arg0) {
                        // Filter the list by the entered text
                        edttxtBranchName.getText().toString().toLowerCase(Locale.getDefault());
                        empCashierListAdapter.filter(arg0.toString());
                    }
                });
                dialog.show();
                break;
        }
    }

    private void updateFromDateLabel() {

        String myFormat = "dd/MM/yyyy";
        // Locale.US keeps the digits and separators fixed regardless of the device language.
        SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.US);

        edttxtFromDate.setText(sdf.format(myFromDtCalendar.getTime()));
        // Clearing the error removes any error marker set on the field earlier.
        edttxtFromDate.setError(null);  // Clears the error
    }


    private void setCurrentDate() {
        Date d = Calendar.getInstance().getTime();  // Here you get today date.
        String currentDate = new SimpleDateFormat("dd/MM/yyyy", Locale.US).
                format(d);
        edttxtFromDate.setText(currentDate);
        edttxtFromDate.setError(null);
    }

    /**
     * Downloads the cashier list, saves cashiers not yet in the database and rebuilds
     * employeeCashierList from the response.
     */
    class GetEmployeeCashierListAsyncTask extends AsyncTask<Void, Void, String> {
        /**
         * Built when the task is constructed, which happens on the main thread in both callers.
         */
        AlertDialog progress = new SpotsDialog.Builder().setContext(mContext).build();
        private Exception exception;

        protected void onPreExecute() {
            // The spinner is shown only while the fragment is still attached to an activity.
            if (getActivity() != null) {
                progress.show();
            }
        }

        /**
         * Reads the whole body line by line, adding "\n" after each line; any exception, including
         * the IOException getInputStream throws for an HTTP error status, is logged and gives
         * null.
         */
        protected String doInBackground(Void... voids) {
            String urlStr = "http://collection.example/api/GetCasher";
            try {
                URL url = new URL(urlStr);
                HttpURLConnection con = (HttpURLConnection)
                        url.openConnection();
                try {
                    BufferedReader in = new BufferedReader(new InputStreamReader(
                            con.getInputStream()));
                    StringBuilder stringBuilder = new StringBuilder();
                    String line;
                    while ((line = in.readLine()) != null) {
                        stringBuilder.append(line).append("\n");
                    }
                    in.close();
                    return stringBuilder.toString();
                } finally {
                    // Runs on both success and failure, so the connection is released even when
                    // reading throws.
                    con.disconnect();
                }
            } catch (Exception e) {
                Log.e("ERROR", e.getMessage(), e);
                return null;
            }
        }

        @RequiresApi(api = Build.VERSION_CODES.KITKAT)
        protected void onPostExecute(String response) {
            // Dismissed first so the spinner closes on every outcome below.
            progress.dismiss();
            if (response == null) {
                Toast.makeText(mContext, "Failed to load branch details", Toast.LENGTH_SHORT).show();
            } else {
                Log.i("INFO", response);
                try {
                    //parsing json
                    JSONObject obj = new JSONObject(response);
                    employeeCashierList = new ArrayList<String>();
                    JSONArray dataArray = obj.getJSONArray("Data");
                    for (int i = 0; i < dataArray.length(); i++) {
                        JSONObject dataObject = dataArray.getJSONObject(i);
                        // A non-numeric UserId throws here and ends the loop in the catch below,
                        // leaving the entries added before it in place.
                        final int userId = Integer.parseInt(dataObject.getString("UserId"));
                        final String empName = dataObject.getString("Name");
                        final int empDept = dataObject.getInt("Department");
                        // Entries built here are joined as name$department$userId.
                        employeeCashierList.add(empName + "$" + empDept + "$" + userId);
                        if (getActivity() != null) {
                            // onPostExecute already runs on the main thread, so runOnUiThread
                            // executes the insert at once; the existence check stops a user id
                            // that is already stored from being inserted twice.
                            getActivity().runOnUiThread(new Runnable() {
                                public void run() {
                                    // Inserting into DataBase
                                    if (!dbHandler.isCashierEmployeeExistInDB(String.valueOf(userId))) {
                                        dbHandler.addCashierEmployee(new Employee(userId, empName, empDept));
                                    }
                                }
                            });
                        }
                    }
                } catch (Throwable t) {
                    progress.dismiss();
                    Log.e("My App", "Could not parse malformed JSON:");
                }
            }
        }
    }

    /**
     * Fetches the per-payment-mode totals for the stored employee id and the date in the field,
     * and shows them in the table.
     */
    class GetCollectionListByDateAsyncTask extends AsyncTask<Void, Void, String> {
        AlertDialog progress = new SpotsDialog.Builder().setContext(mContext).build();
        private Exception exception;

        protected void onPreExecute() {
            if (getActivity() != null) {
                progress.show();
            }

        }

        protected String doInBackground(Void... voids) {
            // Reads the id saved when an entry was picked in the employee dialog, falling back to
            // the default given here if none was ever stored.
            String eid = Prefs.getSharedPreferenceString(mContext, "prefs_employee_id", "");
            try {
                // Both values are URL-encoded, so the slashes in a dd/MM/yyyy date go out as %2F;
                // the field text is read here on the background thread.
                String urlStr = "http://collection.example/api/GetCollectionsummery" + "?empid=" + URLEncoder.encode(eid, "UTF-8") + "&dt=" + URLEncoder.encode(edttxtFromDate.getText().toString(), "UTF-8");
                URL url = new URL(urlStr);
                HttpURLConnection con = (HttpURLConnection)
                        url.openConnection();
                try {
                    BufferedReader in = new BufferedReader(new InputStreamReader(
                            con.getInputStream()));
                    StringBuilder stringBuilder = new StringBuilder();
                    String line;
                    while ((line = in.readLine()) != null) {
                        stringBuilder.append(line).append("\n");
                    }
                    in.close();
                    return stringBuilder.toString();
                } finally {
                    con.disconnect();
                }
            } catch (Exception e) {
                Log.e("ERROR", e.getMessage(), e);
                return null;
            }
        }

        @RequiresApi(api = Build.VERSION_CODES.KITKAT)
        protected void onPostExecute(String response) {
            progress.dismiss();
            // A failed request hides the table and reports that nothing was found.
            if (response == null) {
                tableJamaShodhPrkr.setVisibility(View.GONE);
                Toast.makeText(mContext, "No Record Found", Toast.LENGTH_SHORT).show();
            } else {
                Log.i("INFO", response);
                try {
                    //parsing json
                    List<CollectionFindByPrakar> listCollectionFindByPrakars = new ArrayList<>();
                    JSONObject obj = new JSONObject(response);
                    // showing table
                    tableJamaShodhPrkr.setVisibility(View.VISIBLE);
                    // fetching data array
                    JSONArray dataArray = obj.getJSONArray("Data");
                    if (dataArray.length() > 0) {

                        // hiding all row
                        tblRowByCash.setVisibility(View.GONE);
                        tblRowBySodexo.setVisibility(View.GONE);
                        tblRowByCheque.setVisibility(View.GONE);

                        for (int i = 0; i < dataArray.length(); i++) {
                            JSONObject dataObject = dataArray.getJSONObject(i);
                            // Both values are read as strings and shown as they arrive, without
                            // any numeric formatting.
                            String reciveAmount = dataObject.getString("RecivedAmount");
                            String paymentmode = dataObject.getString("PaymentMode");
                            CollectionFindByPrakar collectionFindByPrakar = new CollectionFindByPrakar();
                            collectionFindByPrakar.setPaymentMode(paymentmode);
                            collectionFindByPrakar.setRecivedAmount(reciveAmount);
                            listCollectionFindByPrakars.add(collectionFindByPrakar);
                        }

                        if (listCollectionFindByPrakars.size() > 0) {
                            // Items map to rows by position: the first fills the first row, the
                            // second the second and the third the third, and any further items are
                            // ignored; with two items only the first two rows become visible.
                            for (int j = 0; j < listCollectionFindByPrakars.size(); j++) {

                                if (j == 0) {
                                    tblRowByCash.setVisibility(View.VISIBLE);
                                    txtCashPamentMode.setText(listCollectionFindByPrakars.get(j).getPaymentMode().toString());
                                    txtCashReceivedAmount.setText(listCollectionFindByPrakars.get(j).getRecivedAmount().toString());
                                }
                                if (j == 1) {
                                    tblRowBySodexo.setVisibility(View.VISIBLE);
                                    txtSodexoPamentMode.setText(listCollectionFindByPrakars.get(j).getPaymentMode().toString());
                                    txtSodexoReceivedAmount.setText(listCollectionFindByPrakars.get(j).getRecivedAmount().toString());
                                }
                                if (j == 2) {
                                    tblRowByCheque.setVisibility(View.VISIBLE);
                                    txtChequePamentMode.setText(listCollectionFindByPrakars.get(j).getPaymentMode().toString());
                                    txtChequeReceivedAmount.setText(listCollectionFindByPrakars.get(j).getRecivedAmount().toString());
                                }
                            }
                        }
                    } else {
                        tableJamaShodhPrkr.setVisibility(View.GONE);
                        Toast.makeText(mContext, "No Record Found", Toast.LENGTH_SHORT).show();
                    }

                } catch (Throwable t) {
                    progress.dismiss();
                    tableJamaShodhPrkr.setVisibility(View.GONE);
                    Toast.makeText(mContext, "No Record Found", Toast.LENGTH_SHORT).show();
                    Log.e("My App", "Could not parse malformed JSON:");
                }
            }
        }
    }
}
