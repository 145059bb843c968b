/*
 * Lists collection challans for a chosen date and uploads challans that were saved offline. On
 * creation, when online, it reads the challan JSON strings from DBHandler, rebuilds each one from
 * nine keys, and posts them together as one array through SaveCollecctionChallanAsyncTask; a
 * "Success" reply deletes the local data. It then fills the list either from the server through
 * GetCollectionListByDateAsyncTask or, when offline, from those same local strings, and the Find
 * button repeats that choice. The date field is shared by the picker listener, the two label
 * helpers and the fetch task, and holds dd/MM/yyyy text that the fetch converts to MM/dd/yyyy.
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
import android.widget.Toast;

import androidx.annotation.RequiresApi;
import androidx.fragment.app.Fragment;

import com.belmevio.R;
import com.belmevio.adapters.FindEggsCollectionChallanDetailsAdapter;
import com.belmevio.database.DBHandler;
import com.belmevio.models.CollectionChallnDetails;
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

public class CollectionEggJamaShodhFragment extends Fragment implements View.OnClickListener {

    /**
     * Holds the chosen date as dd/MM/yyyy text; the fetch task parses it back with that exact
     * pattern, so updateFromDateLabel and setCurrentDate must write the same format.
     */
    private EditText edttxtFromDate;
    private Button btnFind;
    private Context mContext;
    private DBHandler dbHandler;
    private DatePickerDialog.OnDateSetListener selectedFromDate;
    /**
     * Starts at the current moment; the picker opens on its date and onDateSet writes the chosen
     * day into it, so a reopened picker shows the last pick.
     */
    Calendar myFromDtCalendar = Calendar.getInstance();
    private ListView listviewCollectionFindChallan;

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_collection_jama_shodh, container, false);
        mContext = getActivity();
        dbHandler = new DBHandler(mContext);
        // Must run before setCurrentDate, the picker and the deferred list load, because all of
        // them touch the views it looks up.
        getIds(view);
        if (Connectivity.isNetworkConnected(mContext)) {
            // Upload the challans saved while offline; the local copy is cleared once the server has saved them
            List<String> getAllSavedChallans = dbHandler.getAllSavedCollectionChallans();
            JSONObject jsonObject;
            try {
                JSONArray jsonArray = new JSONArray();
                // getStrings come from JSONObject.get, which throws if a key is missing; one
                // incomplete stored row jumps to the empty catch, so nothing at all is uploaded
                // and no message is shown.
                for (int j = 0; j < getAllSavedChallans.size(); j++) {
                    String data = getAllSavedChallans.get(j);
                    jsonObject = new JSONObject(data);
                    Object paymentMode = jsonObject.get("PaymentMode");
                    Object branchId = jsonObject.get("BranchId");
                    Object recivedAmount = jsonObject.get("RecivedAmount");
                    Object count = jsonObject.get("count");
                    Object currentDate = jsonObject.get("DT");
                    Object intrest = jsonObject.get("intrest");
                    Object employeeID = jsonObject.get("EmployeeID");
                    Object chequeNo = jsonObject.get("ChequeNo");
                    Object bankName = jsonObject.get("BankName");
                    // Only these nine keys are copied into a fresh object, so any other key in a
                    // stored row is left out of the upload.
                    JSONObject jsonObjectSave = new JSONObject();
                    jsonObjectSave.put("PaymentMode", paymentMode);
                    jsonObjectSave.put("BranchId", branchId);
                    jsonObjectSave.put("RecivedAmount", recivedAmount);
                    jsonObjectSave.put("count", count);
                    jsonObjectSave.put("DT", currentDate);
                    jsonObjectSave.put("intrest", intrest);
                    jsonObjectSave.put("EmployeeID", employeeID);
                    jsonObjectSave.put("ChequeNo", chequeNo);
                    jsonObjectSave.put("BankName", bankName);
                    jsonArray.put(jsonObjectSave);
                }

                // With no stored rows, "[]" is still posted. org.json writes "/" as "\/", and this
                // replace strips every backslash from the serialized text, so "a\/b" goes out as
                // "a/b".
                new SaveCollecctionChallanAsyncTask().execute(jsonArray.toString().replace("\\", ""));

            } catch (Exception e) {

            }
        } else {
            // Offline: no upload is tried and a short toast is shown; the stored challans stay in
            // the database for a later visit.
            Toast.makeText(mContext, "कृपया आपले इंटरनेट चालू करा.", Toast.LENGTH_SHORT).show();
        }

        // Receives a 0-based month, which matches Calendar.MONTH, so the value is stored without
        // any adjustment before the label is refreshed.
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

        // Fills the field with today's date, so the first fetch below uses today as both the from
        // date and the to date.
        setCurrentDate();
        // The Handler is bound to the main thread that runs onCreateView. The new thread only
        // posts, so the block below runs on the UI thread after this method returns, where
        // AsyncTask.execute is allowed and the views are already set up.
        final Handler mHandler = new Handler();
        new Thread(new Runnable() {
            public void run() {
                mHandler.post(new Runnable() {
                    public void run() {

                        // Connectivity is checked again here, so it can differ from the check that
                        // decided the upload.
                        if (Connectivity.isNetworkConnected(mContext)) {
                            new GetCollectionListByDateAsyncTask().execute();
                        } else {
                            // Offline: show the challans stored locally
                            List<CollectionChallnDetails> collectionChallnDetailsList = null;
                            // The spinner is shown only while the fragment is attached to an
                            // activity; it is dismissed at the end in every case.
                            final AlertDialog progress = new SpotsDialog.Builder().setContext(mContext).build();
                            if (getActivity() != null) {
                                progress.show();
                            }
                            List<String> list = dbHandler.getAllSavedCollectionChallans();

                            List<String> getAllSavedCollectionChallans = new ArrayList<>();
                            for (String output : list) {
                                getAllSavedCollectionChallans.add(output);
                            }

                            // A row with a missing key aborts the loop, but the rows parsed before
                            // it stay in the list; for example, if rows 0 and 1 parse and row 2
                            // lacks "intrest", two rows are shown.
                            try {
                                listviewCollectionFindChallan.setVisibility(View.VISIBLE);
                                collectionChallnDetailsList = new ArrayList<>();
                                for (int i = 0; i < getAllSavedCollectionChallans.size(); i++) {
                                    String data = getAllSavedCollectionChallans.get(i);
                                    JSONObject jsonObject = new JSONObject(data);
                                    String branchId = jsonObject.getString("BranchId");
                                    String recivedAmount = jsonObject.getString("RecivedAmount");
                                    String bank = jsonObject.getString("BankName");
                                    String chequeNo = jsonObject.getString("ChequeNo");
                                    String createdDate = jsonObject.getString("DT");
                                    String employeeID = jsonObject.getString("EmployeeID");
                                    String paymentMode = jsonObject.getString("PaymentMode");
                                    String count = jsonObject.getString("count");
                                    // The id is the row's position in the stored list, so the
                                    // third stored challan gets "2" rather than an id from the
                                    // server.
                                    String recordID = String.valueOf(i);
                                    String intrest = jsonObject.getString("intrest");

                                    CollectionChallnDetails collectionChallnDetails = new CollectionChallnDetails();
                                    // The branch name is looked up locally from the stored
                                    // BranchId, because the stored row keeps only the id.
                                    collectionChallnDetails.setBranchName(dbHandler.getBranchNameByBranchId(branchId));
                                    collectionChallnDetails.setRecivedAmount(recivedAmount);
                                    collectionChallnDetails.setBankName(bank);
                                    collectionChallnDetails.setChequeNo(chequeNo);
                                    collectionChallnDetails.setEmployeeID(employeeID);
                                    collectionChallnDetails.setCreatedDate(createdDate);
                                    collectionChallnDetails.setPaymentMode(paymentMode);
                                    // The stored "count" value is placed in the reason slot for
                                    // display.
                                    collectionChallnDetails.setReason(count);
                                    collectionChallnDetails.setRecordId(recordID);
                                    collectionChallnDetails.setIntrest(intrest);
                                    collectionChallnDetailsList.add(collectionChallnDetails);

                                }
                            } catch (Throwable t) {
                                progress.dismiss();
                                Log.e("My App", "Could not parse malformed JSON:");
                            }

                            // When there are no stored rows, the adapter is left unchanged, and
                            // the list stays visible with whatever it showed before.
                            if (collectionChallnDetailsList != null && collectionChallnDetailsList.size() > 0) {
                                FindEggsCollectionChallanDetailsAdapter findEggsCollectionChallanDetailsAdapter = new FindEggsCollectionChallanDetailsAdapter(collectionChallnDetailsList, mContext, true);
                                listviewCollectionFindChallan.setAdapter(findEggsCollectionChallanDetailsAdapter);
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
     * Binds this fragment as the click listener for both the date field and the Find button, so
     * onClick handles both.
     */
    private void getIds(View view) {
        edttxtFromDate = (EditText) view.findViewById(R.id.edttxt_chalan_date);
        edttxtFromDate.setOnClickListener(this);
        btnFind = (Button) view.findViewById(R.id.btn_find);
        btnFind.setOnClickListener(this);
        listviewCollectionFindChallan = (ListView) view.findViewById(R.id.listview_collection_find_chalan);
    }

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.edttxt_chalan_date:
                // Opens the picker on the date held in myFromDtCalendar; the choice comes back
                // through selectedFromDate.
                DatePickerDialog dialog = new DatePickerDialog(mContext, R.style.DialogTheme,
                        selectedFromDate, myFromDtCalendar
                        .get(Calendar.YEAR), myFromDtCalendar
                        .get(Calendar.MONTH), myFromDtCalendar
                        .get(Calendar.DAY_OF_MONTH));
                dialog.show();
                break;
            case R.id.btn_find:

                // Find repeats the startup choice: it fetches from the server when connected, and
                // otherwise rebuilds the list from the same local rows as onCreateView, with the
                // same partial-row behaviour.
                if (Connectivity.isNetworkConnected(mContext)) {
                    new GetCollectionListByDateAsyncTask().execute();
                } else {
                    List<CollectionChallnDetails> collectionChallnDetailsList = null;
                    final AlertDialog progress = new SpotsDialog.Builder().setContext(mContext).build();
                    if (getActivity() != null) {
                        progress.show();
                    }
                    List<String> list = dbHandler.getAllSavedCollectionChallans();

                    List<String> getAllSavedCollectionChallans = new ArrayList<>();
                    for (String output : list) {
                        getAllSavedCollectionChallans.add(output);
                    }

                    try {
                        listviewCollectionFindChallan.setVisibility(View.VISIBLE);
                        collectionChallnDetailsList = new ArrayList<>();
                        for (int i = 0; i < getAllSavedCollectionChallans.size(); i++) {
                            String data = getAllSavedCollectionChallans.get(i);
                            JSONObject jsonObject = new JSONObject(data);
                            String branchId = jsonObject.getString("BranchId");
                            String recivedAmount = jsonObject.getString("RecivedAmount");
                            String bank = jsonObject.getString("BankName");
                            String chequeNo = jsonObject.getString("ChequeNo");
                            String createdDate = jsonObject.getString("DT");
                            String employeeID = jsonObject.getString("EmployeeID");
                            String paymentMode = jsonObject.getString("PaymentMode");
                            String count = jsonObject.getString("count");
                            String recordID = String.valueOf(i);
                            String intrest = jsonObject.getString("intrest");

                            CollectionChallnDetails collectionChallnDetails = new CollectionChallnDetails();
                            collectionChallnDetails.setBranchName(dbHandler.getBranchNameByBranchId(branchId));
                            collectionChallnDetails.setRecivedAmount(recivedAmount);
                            collectionChallnDetails.setBankName(bank);
                            collectionChallnDetails.setChequeNo(chequeNo);
                            collectionChallnDetails.setEmployeeID(employeeID);
                            collectionChallnDetails.setCreatedDate(createdDate);
                            collectionChallnDetails.setPaymentMode(paymentMode);
                            // As in the startup path, the stored "count" goes into the reason
                            // slot.
                            collectionChallnDetails.setReason(count);
                            collectionChallnDetails.setRecordId(recordID);
                            collectionChallnDetails.setIntrest(intrest);
                            collectionChallnDetailsList.add(collectionChallnDetails);

                        }
                    } catch (Throwable t) {
                        progress.dismiss();
                        Log.e("My App", "Could not parse malformed JSON:");
                    }

                    if (collectionChallnDetailsList != null && collectionChallnDetailsList.size() > 0) {
                        FindEggsCollectionChallanDetailsAdapter findEggsCollectionChallanDetailsAdapter = new FindEggsCollectionChallanDetailsAdapter(collectionChallnDetailsList, mContext, true);
                        listviewCollectionFindChallan.setAdapter(findEggsCollectionChallanDetailsAdapter);
                    }

                    progress.dismiss();
                }


                break;
        }
    }

    private void updateFromDateLabel() {
        String myFormat = "dd/MM/yyyy";
        // Locale.US keeps the digits and separators in the ASCII form that the fetch task's parser
        // expects, whatever the device locale is.
        SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.US);
        edttxtFromDate.setText(sdf.format(myFromDtCalendar.getTime()));
        edttxtFromDate.setError(null);
    }

    /**
     * Builds the text from a fresh Calendar, not from myFromDtCalendar; the two match only until
     * the user picks another date.
     */
    private void setCurrentDate() {
        Date c = Calendar.getInstance().getTime();
        String formattedDate = new SimpleDateFormat("dd/MM/yyyy", Locale.US).format(c);
        edttxtFromDate.setText(formattedDate);
        edttxtFromDate.setError(null);

    }

    /**
     * Fetches the challans for the logged-in user from the date in the field up to today, and
     * replaces the list adapter with the result.
     */
    class GetCollectionListByDateAsyncTask extends AsyncTask<Void, Void, String> {
        /**
         * The spinner is built when the task is created, so the task must be created where
         * mContext is set and a UI thread is available.
         */
        AlertDialog progress = new SpotsDialog.Builder().setContext(mContext).build();
        private Exception exception;

        @Override
        protected void onPreExecute() {
            if (getActivity() != null) {
                progress.show();
            }
        }

        /**
         * Reformats the field from day-first to month-first; for example, day 7 of month 3 is sent
         * as 03/07 followed by the year.
         */
        protected String doInBackground(Void... urls) {
            Date currentTime = Calendar.getInstance().getTime();
            System.out.println("Current time => " + currentTime);
            SimpleDateFormat TodayFormat = new SimpleDateFormat("MM/dd/yyyy", Locale.US);
            // The end of the range is always the current day, whatever date is picked.
            String ToDate = TodayFormat.format(currentTime);
            String stringDate = edttxtFromDate.getText().toString();
            SimpleDateFormat sdf1 = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
            Date fromDate = null;
            try {
                fromDate = sdf1.parse(stringDate);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            SimpleDateFormat formatter12 = new SimpleDateFormat("MM/dd/yyyy", Locale.US);
            String FromDate = formatter12.format(fromDate);
            // An empty string is used when no user id has been stored, and it is sent as an empty
            // empid.
            String userId = Prefs.getSharedPreferenceString(mContext, "prefs_userid", "");

            HttpURLConnection urlConnection = null;

            try {
                URL url = new URL("http://collection-api.example/api/GetEGGCollection" + "?empid=" + userId + "&dt=" + FromDate + "&&to=" + ToDate);
                urlConnection = (HttpURLConnection) url.openConnection();
                try {
                    // Each line is re-joined with "\n", so the body keeps its line breaks; the
                    // JSON parser ignores them.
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
                    // Disconnects whether the read succeeds or throws.
                    urlConnection.disconnect();
                }
            } catch (Exception e) {
                // Any failure returns null, including an HTTP error status, because
                // HttpURLConnection.getInputStream throws for codes of 400 and above;
                // onPostExecute then treats it as no records.
                Log.e("ERROR", e.getMessage(), e);
                return null;
            }
        }

        @RequiresApi(api = Build.VERSION_CODES.KITKAT)
        protected void onPostExecute(String response) {
            progress.dismiss();
            // A null result hides the list and shows the no-record toast.
            if (response == null) {
                listviewCollectionFindChallan.setVisibility(View.GONE);
                Toast.makeText(mContext, "No Record Found", Toast.LENGTH_SHORT).show();
            } else {
                Log.i("INFO", response);

                try {
                    listviewCollectionFindChallan.setVisibility(View.VISIBLE);
                    List<CollectionChallnDetails> collectionChallnDetailsList = new ArrayList<>();
                    // Expects an object with a "Data" array. A missing key in any element,
                    // including "Bank Name" with its space, throws, and the catch leaves the
                    // previous adapter in place.
                    JSONObject jObj = new JSONObject(response);
                    JSONArray jArray = jObj.getJSONArray("Data");

                    if (jArray.length() > 0) {
                        for (int i = 0; i < jArray.length(); i++) {
                            JSONObject jsonObj = jArray.getJSONObject(i);
                            String branchName = jsonObj.getString("BranchName");
                            String crearedDate = jsonObj.getString("CreatedDate");
                            String paymentMode = jsonObj.getString("PaymentMode");
                            String bankName = jsonObj.getString("Bank Name");
                            String intrest = jsonObj.getString("Intrest");
                            String receiveAmount = jsonObj.getString("RecivedAmount");
                            String recordID = jsonObj.getString("RecordId");
                            String chequeNumber = jsonObj.getString("ChequeNo");
                            String chequeDate = jsonObj.getString("ChequeDate");
                            String employeeID = jsonObj.getString("EmployeeID");
                            String status = jsonObj.getString("Status");
                            String reason = jsonObj.getString("Reason");

                            CollectionChallnDetails collectionChallnDetails = new CollectionChallnDetails();
                            collectionChallnDetails.setBranchName(branchName);
                            collectionChallnDetails.setCreatedDate(crearedDate);
                            collectionChallnDetails.setPaymentMode(paymentMode);
                            collectionChallnDetails.setBankName(bankName);
                            collectionChallnDetails.setIntrest(intrest);
                            collectionChallnDetails.setRecivedAmount(receiveAmount);
                            collectionChallnDetails.setRecordId(recordID);
                            collectionChallnDetails.setChequeNo(chequeNumber);
                            collectionChallnDetails.setChequeDate(chequeDate);
                            collectionChallnDetails.setEmployeeID(employeeID);
                            collectionChallnDetails.setStatus(status);
                            collectionChallnDetails.setReason(reason);
                            collectionChallnDetailsList.add(collectionChallnDetails);
                        }

                        FindEggsCollectionChallanDetailsAdapter findEggsCollectionChallanDetailsAdapter = new FindEggsCollectionChallanDetailsAdapter(collectionChallnDetailsList, mContext, true);
                        listviewCollectionFindChallan.setAdapter(findEggsCollectionChallanDetailsAdapter);
                    } else {
                        Toast.makeText(mContext, "No Record Found", Toast.LENGTH_SHORT).show();
                        listviewCollectionFindChallan.setVisibility(View.GONE);
                    }
                } catch (Throwable t) {
                    progress.dismiss();
                    Log.e("My App", "Could not parse malformed JSON:");
                }
            }
        }
    }

    /**
     * Posts the offline challan array and deletes the local copy once the server reports success.
     */
    class SaveCollecctionChallanAsyncTask extends AsyncTask<String, Void, String> {
        AlertDialog progress = new SpotsDialog.Builder().setContext(mContext).build();
        private Exception exception;
        private String result = null;

        @Override
        protected void onPreExecute() {
            if (getActivity() != null && getActivity() != null) {
                progress.show();
            }
        }

        /**
         * The body is "=" followed by the array text, sent as form data, so the array travels as
         * the value of a field with an empty name.
         */
        protected String doInBackground(String... urls) {

            String payloadData;
            try {
                payloadData = urls[0];
                JSONObject jsonJSONObj = new JSONObject();
                HttpClient httpclient = new DefaultHttpClient();
                String url = "http://collection-api.example/api/EggSavecollection";
                HttpPost httppost = new HttpPost(url);
                StringEntity se = new StringEntity("=" + payloadData, "UTF-8");
                httppost.setEntity(se);
                httppost.setHeader("Content-Type", "application/x-www-form-urlencoded");

                HttpResponse response = httpclient.execute(httppost);
                Log.w("QueingSystem", response.getEntity().toString());
                // EntityUtils reads the whole body before the connection manager is shut down on
                // the next line, so the reply survives the shutdown.
                result = EntityUtils.toString(response.getEntity());
                httpclient.getConnectionManager().shutdown();

                return result;
            } catch (Exception e) {
                // Any network or I/O failure returns null, and onPostExecute then does nothing, so
                // the stored challans are kept for the next upload.
                Log.d("InputStream", String.valueOf(e.getLocalizedMessage()));

                return null;
            }
        }

        /**
         * Only a JSON object whose "Data" equals "Success" in any case triggers the delete.
         * {"Data":"success"} deletes, {"Data":"Failed"} keeps the rows silently, and non-JSON text
         * shows "Not save".
         */
        protected void onPostExecute(String response) {
            progress.dismiss();
            try {
                if (response != null) {
                    if (isJSONValid(response)) {
                        // isJSONValid also accepts an array, but an array reply makes this
                        // constructor throw; the catch below then only logs it, and the rows are
                        // kept.
                        JSONObject jsonObject = new JSONObject(response);
                        if (jsonObject.has("Data")) {
                            String status = jsonObject.getString("Data");
                            if (status.equalsIgnoreCase("Success")) {
                                // Clearing the stored rows stops the next visit to this screen
                                // from uploading them again.
                                dbHandler.deleteCollectionData();
                            }
                        }
                    } else {
                        Toast.makeText(mContext, "Not save", Toast.LENGTH_SHORT).show();
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns true if the text parses as either a JSON object or a JSON array; for example, "[1]"
     * gives true and "Success" gives false.
     */
    public boolean isJSONValid(String test) {
        try {
            new JSONObject(test);
        } catch (JSONException ex) {
            // not an object, it may still be a valid JSONArray
            try {
                new JSONArray(test);
            } catch (JSONException ex1) {
                return false;
            }
        }
        return true;
    }
}
