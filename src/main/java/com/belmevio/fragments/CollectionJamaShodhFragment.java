/*
 * When the network is up at creation time, every challan saved in the local database is sent to a
 * save endpoint as one JSON array. The local store is cleared only when the server replies with
 * Data set to Success. The date field then gets today's date and a collection list is loaded.
 * Online, the list comes from a GET endpoint covering the chosen date up to today; offline, it is
 * built from the saved challans. The picker, setCurrentDate and the fetch task share the text of
 * the date field, always written and parsed as dd/MM/yyyy, and both list sources use the same
 * adapter.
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
import com.belmevio.adapters.FindCollectionChallanDetailsAdapter;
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

/**
 * The fragment is its own click listener: getIds registers it on the date field and the find
 * button, and onClick tells them apart by view id.
 */
public class CollectionJamaShodhFragment extends Fragment implements View.OnClickListener{
    /**
     * Assigned from getActivity in onCreateView; the tasks and dialogs below read it, so none of
     * them may be built before that point.
     */
    private Context mContext;
    private EditText edttxtFromDate;
    private Button btnFind;
    private ListView listviewCollectionFindChallan;
    /**
     * Holds the date last picked; it starts at the moment the fragment is constructed, and the
     * picker opens on it and writes back into it.
     */
    Calendar myFromDtCalendar = Calendar.getInstance();
    /**
     * Assigned in onCreateView before the date field can be tapped, so onClick never passes a null
     * listener to the picker.
     */
    private DatePickerDialog.OnDateSetListener selectedFromDate;
    /**
     * Local store of saved challans and branch names, used for the upload, the offline list and
     * branch lookups.
     */
    private DBHandler dbHandler;
    public CollectionJamaShodhFragment() {
        // Required empty public constructor
    }


    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_collection_jama_shodh, container, false);
        // getIds must run before setCurrentDate and the posted runnable, because both use the
        // views it looks up.
        mContext = getActivity();
        dbHandler = new DBHandler(mContext);
        getIds(view);
        Boolean isNetwork = Connectivity.isNetworkConnected(mContext);
        if (isNetwork) {
            // Each entry is the JSON text of one saved challan.
            List<String> allSccd = dbHandler.getAllSavedCollectionChallans();

            try {
                JSONArray collections = new JSONArray();
                for (int i = 0; i < allSccd.size(); i++) {
                    String savedJson = allSccd.get(i);
                    JSONObject saved = new JSONObject(savedJson);
                    // Only these nine keys are copied into a fresh object. get throws if any one
                    // is missing, and the catch below then drops the whole upload, so nothing is
                    // sent for any entry.
                    JSONObject obj = new JSONObject();
                    obj.put("PaymentMode",saved.get("PaymentMode"));
                    obj.put("BranchId",saved.get("BranchId"));
                    obj.put("RecivedAmount",saved.get("RecivedAmount"));
                    obj.put("count",saved.get("count"));
                    obj.put("DT",saved.get("DT"));
                    obj.put("intrest",saved.get("intrest"));
                    obj.put("EmployeeID",saved.get("EmployeeID"));
                    obj.put("ChequeNo",saved.get("ChequeNo"));
                    obj.put("BankName",saved.get("BankName"));


                    collections.put(obj);
                }
                // Removing every backslash turns escaped slashes such as \/ inside dates back into
                // plain /. With no saved challans the loop adds nothing and the text "[]" is still
                // sent.
                new SaveCollecctionChallanAsyncTask().execute(collections.toString().replace("\\", ""));
            } catch (Exception e) {
                Log.e("ERROR", "Could not read saved challans", e);
            }
        } else {
            // Offline, no upload is tried and the saved challans stay in the database for a later
            // start.
            Toast.makeText(mContext, "कृपया आपले इंटरनेट चालू करा.", Toast.LENGTH_SHORT).show();
        }
        // Writes the picked year, month and day into the shared calendar, then rewrites the field
        // text from it.
        selectedFromDate = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                myFromDtCalendar.set(Calendar.YEAR, year);
                myFromDtCalendar.set(Calendar.MONTH, monthOfYear);
                myFromDtCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                updateFromDateLabel();
            }
        };
        // Fills the field with today so the first fetch below has a date to parse.
        setCurrentDate();
        // The Handler is created on the main thread, so the runnable posted from the worker thread
        // runs there too. That happens after onCreateView returns, when the views are attached.
        // The worker thread does nothing but post.
        final Handler handler = new Handler();
        new Thread(new Runnable() {
            @Override
            public void run() {
                handler.post(new Runnable()
                {
                    public void run()
                    {
                        // Network state is checked again here, since it may have changed since the
                        // upload check above.
                        boolean isNetwork = Connectivity.isNetworkConnected(mContext);
                        if (isNetwork) {
                            new GetCollectionListByDateAsyncTask().execute();
                        } else {
                            // Offline path: the spinner is shown only while the fragment is still
                            // attached to an activity.
                            final AlertDialog progress = new SpotsDialog.Builder().setContext(mContext).build();
                            if (getActivity() != null) {
                                progress.show();
                            }

                            List<String> allJsonModel = new ArrayList<>();
                            List<String> listCollection = dbHandler.getAllSavedCollectionChallans();
                            for (String js : listCollection) {
                                allJsonModel.add(js);
                            }
                            List<CollectionChallnDetails> collectionChallnDetailsList = null;
                            try {


                                // The list is made visible before parsing starts, so it stays
                                // visible even if no row is built.
                                listviewCollectionFindChallan.setVisibility(View.VISIBLE);

                                collectionChallnDetailsList = new ArrayList<CollectionChallnDetails>();

                                // getString throws on a missing key. Rows parsed before a
                                // malformed entry stay in the list and are still shown by the
                                // check below.
                                for (int i = 0; i < allJsonModel.size(); i++) {
                                    String str = allJsonModel.get(i);

                                    JSONObject jsonObject = new JSONObject(str);
                                    String BranchId = jsonObject.getString("BranchId");
                                    String RecivedAmount = jsonObject.getString("RecivedAmount");
                                    String BankName = jsonObject.getString("BankName");
                                    String ChequeNo = jsonObject.getString("ChequeNo");
                                    String DT = jsonObject.getString("DT");
                                    String EmployeeID = jsonObject.getString("EmployeeID");
                                    String PaymentMode = jsonObject.getString("PaymentMode");
                                    String count = jsonObject.getString("count");
                                    // Local challans carry no server id, so the list index is used
                                    // instead; the third saved challan gets "2".
                                    String RecordId = i + "";
                                    String intrest = jsonObject.getString("intrest");

                                    CollectionChallnDetails collectionChallnDetails = new CollectionChallnDetails();
                                    // Saved challans hold only a branch id, so the name is looked
                                    // up in the local database.
                                    collectionChallnDetails.setBranchName(dbHandler.getBranchNameByBranchId(BranchId));
                                    collectionChallnDetails.setRecivedAmount(RecivedAmount);
                                    collectionChallnDetails.setBankName(BankName);
                                    collectionChallnDetails.setChequeNo(ChequeNo);
                                    collectionChallnDetails.setEmployeeID(EmployeeID);
                                    collectionChallnDetails.setCreatedDate(DT);
                                    collectionChallnDetails.setPaymentMode(PaymentMode);
                                    // The saved count fills the slot that online rows use for the
                                    // server's Reason field.
                                    collectionChallnDetails.setReason(count);
                                    collectionChallnDetails.setRecordId(RecordId);
                                    collectionChallnDetails.setIntrest(intrest);

                                    collectionChallnDetailsList.add(collectionChallnDetails);
                                }


                            } catch (final Throwable tx) {
                                progress.dismiss();
                                Log.e("My App", "Could not parse malformed JSON:");
                            }
                            // With no rows, setAdapter is not called and any adapter set earlier
                            // stays in place.
                            if (collectionChallnDetailsList != null && collectionChallnDetailsList.size() > 0) {
                                FindCollectionChallanDetailsAdapter findCollectionChallanDetailsAdapter = new FindCollectionChallanDetailsAdapter(collectionChallnDetailsList, mContext, true);
                                listviewCollectionFindChallan.setAdapter(findCollectionChallanDetailsAdapter);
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
     * Looks up the three views and registers this fragment as the listener for the date field and
     * the find button.
     */
    private void getIds(View view) {
        edttxtFromDate = view.findViewById(R.id.edttxt_chalan_date);
        edttxtFromDate.setOnClickListener(this);
        btnFind = view.findViewById(R.id.btn_find);
        btnFind.setOnClickListener(this);
        listviewCollectionFindChallan = view.findViewById(R.id.listview_collection_find_chalan);
    }

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.edttxt_chalan_date:
                // The picker opens on the last picked date, or on the construction date if none
                // has been picked yet.
                new DatePickerDialog(mContext, R.style.DialogTheme, selectedFromDate, myFromDtCalendar
                        .get(Calendar.YEAR), myFromDtCalendar.get(Calendar.MONTH),
                        myFromDtCalendar.get(Calendar.DAY_OF_MONTH)).show();
                break;
            case R.id.btn_find:
                boolean isNetwork = Connectivity.isNetworkConnected(mContext);
                if (isNetwork) {
                    // Same online path as at startup: fetch from the date in the field up to
                    // today.
                    new GetCollectionListByDateAsyncTask().execute();
                } else {
                    final AlertDialog progress = new SpotsDialog.Builder().setContext(mContext).build();
                    if (getActivity() != null) {
                        progress.show();
                    }

                    // Same offline path as the posted runnable at startup, but run directly on the
                    // main thread inside the click.
                    List<String> allJsonModel = new ArrayList<>();
                    List<String> listCollection = dbHandler.getAllSavedCollectionChallans();
                    for (String js : listCollection) {
                        allJsonModel.add(js);
                    }
                    List<CollectionChallnDetails> collectionChallnDetailsList = null;
                    try {


                        // The list is shown before parsing, as at startup.
                        listviewCollectionFindChallan.setVisibility(View.VISIBLE);

                        collectionChallnDetailsList = new ArrayList<CollectionChallnDetails>();

                        for (int i = 0; i < allJsonModel.size(); i++) {
                            String str = allJsonModel.get(i);

                            JSONObject jsonObject = new JSONObject(str);
                            String BranchId = jsonObject.getString("BranchId");
                            String RecivedAmount = jsonObject.getString("RecivedAmount");
                            String BankName = jsonObject.getString("BankName");
                            String ChequeNo = jsonObject.getString("ChequeNo");
                            String DT = jsonObject.getString("DT");
                            String EmployeeID = jsonObject.getString("EmployeeID");
                            String PaymentMode = jsonObject.getString("PaymentMode");
                            String count = jsonObject.getString("count");
                            // List index used as the record id, as at startup: the first saved
                            // challan gets "0".
                            String RecordId = i + "";
                            String intrest = jsonObject.getString("intrest");

                            CollectionChallnDetails collectionChallnDetails = new CollectionChallnDetails();
                            collectionChallnDetails.setBranchName(dbHandler.getBranchNameByBranchId(BranchId));
                            collectionChallnDetails.setRecivedAmount(RecivedAmount);
                            collectionChallnDetails.setBankName(BankName);
                            collectionChallnDetails.setChequeNo(ChequeNo);
                            collectionChallnDetails.setEmployeeID(EmployeeID);
                            collectionChallnDetails.setCreatedDate(DT);
                            collectionChallnDetails.setPaymentMode(PaymentMode);
                            collectionChallnDetails.setReason(count);
                            collectionChallnDetails.setRecordId(RecordId);
                            collectionChallnDetails.setIntrest(intrest);

                            collectionChallnDetailsList.add(collectionChallnDetails);
                        }


                    } catch (final Throwable tx) {
                        progress.dismiss();
                        Log.e("My App", "Could not parse malformed JSON:");
                    }
                    // With no rows, any earlier adapter stays in place.
                    if (collectionChallnDetailsList != null && collectionChallnDetailsList.size() > 0) {
                        FindCollectionChallanDetailsAdapter findCollectionChallanDetailsAdapter = new FindCollectionChallanDetailsAdapter(collectionChallnDetailsList, mContext, true);
                        listviewCollectionFindChallan.setAdapter(findCollectionChallanDetailsAdapter);
                    }
                    progress.dismiss();
                }
                break;
        }
    }

    /**
     * Writes the calendar as dd/MM/yyyy, the exact pattern the fetch task parses back, and clears
     * any error shown on the field.
     */
    private void updateFromDateLabel() {
        String myFormat = "dd/MM/yyyy";
        SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.US);
        edttxtFromDate.setText(sdf.format(myFromDtCalendar.getTime()));
        edttxtFromDate.setError(null);
    }


    /**
     * Fetches the collections for one employee from the date in the field up to today and shows
     * them in the list, or a no-record toast.
     */
    class GetCollectionListByDateAsyncTask extends AsyncTask<Void, Void, String> {
        private Exception exception;
        /**
         * The spinner is built when the task is constructed, so mContext must already be set;
         * every caller creates the task on the main thread after onCreateView.
         */
        AlertDialog progress = new SpotsDialog.Builder().setContext(mContext).build();


        protected void onPreExecute() {
            if (getActivity() != null) {
                progress.show();
            }
        }

        protected String doInBackground(Void... urls) {

            // Today, formatted month first, becomes the upper bound of the query.
            Date currentTime = Calendar.getInstance().getTime();

            System.out.println("Current time => " + currentTime);

            SimpleDateFormat formatNew = null;
            formatNew = new SimpleDateFormat("MM/dd/yyyy", Locale.US);
            String todayNew = formatNew.format(currentTime);

            // Reads the field text from the background thread; it was written by setCurrentDate or
            // updateFromDateLabel as dd/MM/yyyy.
            String fromDate = edttxtFromDate.getText().toString();
            SimpleDateFormat format1 = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
            Date FromDate = null;
            try {
                FromDate = format1.parse(fromDate);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            final String dateFormat = "MM/dd/yyyy"; // Date format
            SimpleDateFormat sdf = new SimpleDateFormat(dateFormat, Locale.US); // Format the string
            // The day-first text is reordered month first for the query, so a field reading
            // 07/04/YYYY is sent as 04/07/YYYY.
            String strFromDate = sdf.format(FromDate);
            // Employee id saved in preferences; an empty string is used when none is stored.
            String empID = Prefs.getSharedPreferenceString(mContext, "prefs_userid", "");
            String finalUrlString = "http://collection.example/api/GetCollection?empid=" + empID + "&dt=" + strFromDate + "&&to=" + todayNew;

            try {
                URL url = new URL(finalUrlString);
                HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                try {
                    // Reads the whole body, adding a newline after each line; the JSON parser
                    // later ignores the extra whitespace.
                    BufferedReader reader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
                    StringBuilder result = new StringBuilder();
                    String line;
                    while ((line = reader.readLine()) != null) {
                        result.append(line).append("\n");
                    }

                    reader.close();

                    return result.toString();
                } finally {
                    urlConnection.disconnect();
                }
            } catch (Exception e) {
                Log.e("ERROR", e.getMessage(), e);
                return null;
            }
        }

        @RequiresApi(api = Build.VERSION_CODES.KITKAT)
        protected void onPostExecute(String json) {
            // Runs on the main thread, so the views can be touched here.
            progress.dismiss();

            if (json == null) {
                listviewCollectionFindChallan.setVisibility(View.GONE);
                Toast.makeText(mContext, "No Record Found", Toast.LENGTH_SHORT).show();
            } else {

                Log.i("INFO", json);
                try {


                    listviewCollectionFindChallan.setVisibility(View.VISIBLE);

                    List<CollectionChallnDetails> collectionChallnDetailsList = new ArrayList<CollectionChallnDetails>();
                    JSONObject obj = new JSONObject(json);
                    // The response must be an object whose "Data" key holds an array of rows. Note
                    // that the bank key is read as "Bank Name", with a space.
                    JSONArray dataJsonArry = obj.getJSONArray("Data");

                    // An empty array hides the list and shows the same toast as a failed request.
                    if (dataJsonArry.length() > 0) {
                        for (int i = 0; i < dataJsonArry.length(); i++) {
                            JSONObject jsonObject = dataJsonArry.getJSONObject(i);

                            String BranchName = jsonObject.getString("BranchName");
                            String CreatedDate = jsonObject.getString("CreatedDate");
                            String PaymentMode = jsonObject.getString("PaymentMode");
                            String BankName = jsonObject.getString("Bank Name");
                            String Intrest = jsonObject.getString("Intrest");
                            String RecivedAmount = jsonObject.getString("RecivedAmount");
                            String RecordId = jsonObject.getString("RecordId");
                            String ChequeNo = jsonObject.getString("ChequeNo");
                            String ChequeDate = jsonObject.getString("ChequeDate");
                            String EmployeeID = jsonObject.getString("EmployeeID");
                            String Status = jsonObject.getString("Status");
                            String Reason = jsonObject.getString("Reason");

                            CollectionChallnDetails collectionChallnDetails = new CollectionChallnDetails();
                            collectionChallnDetails.setBranchName(BranchName);
                            collectionChallnDetails.setCreatedDate(CreatedDate);
                            collectionChallnDetails.setPaymentMode(PaymentMode);
                            collectionChallnDetails.setBankName(BankName);
                            collectionChallnDetails.setIntrest(Intrest);
                            collectionChallnDetails.setRecivedAmount(RecivedAmount);
                            collectionChallnDetails.setRecordId(RecordId);
                            collectionChallnDetails.setChequeNo(ChequeNo);
                            collectionChallnDetails.setChequeDate(ChequeDate);
                            collectionChallnDetails.setEmployeeID(EmployeeID);
                            collectionChallnDetails.setStatus(Status);
                            collectionChallnDetails.setReason(Reason);
                            collectionChallnDetailsList.add(collectionChallnDetails);

                        }
                        // Rows are added to the adapter only once every entry has parsed, unlike
                        // the offline path, which keeps partial results.
                        FindCollectionChallanDetailsAdapter findCollectionChallanDetailsAdapter = new FindCollectionChallanDetailsAdapter(collectionChallnDetailsList, mContext, true);
                        listviewCollectionFindChallan.setAdapter(findCollectionChallanDetailsAdapter);
                    } else {
                        Toast.makeText(mContext, "No Record Found", Toast.LENGTH_SHORT).show();
                        listviewCollectionFindChallan.setVisibility(View.GONE);
                    }

                } catch (final Throwable tx) {
                    progress.dismiss();
                    Log.e("My App", "Could not parse malformed JSON:");
                    listviewCollectionFindChallan.setVisibility(View.GONE);
                    Toast.makeText(mContext, "No Record Found", Toast.LENGTH_SHORT).show();
                }
            }
        }

    }

    /**
     * Sets the field from a fresh Calendar and leaves myFromDtCalendar alone; both start at today,
     * so the picker and the field agree on first open.
     */
    private void setCurrentDate() {
// Get date from calendar

        Date date = Calendar.getInstance().getTime();
        SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
        String strDt = formatter.format(date);
        edttxtFromDate.setText(strDt);
        edttxtFromDate.setError(null);

    }

    /**
     * Posts the saved challans to the save endpoint and clears the local store once the server
     * confirms success.
     */
    class SaveCollecctionChallanAsyncTask extends AsyncTask<String, Void, String> {
        private Exception exception;
        /**
         * Built when the task is constructed; mContext was set earlier in onCreateView.
         */
        AlertDialog progress = new SpotsDialog.Builder().setContext(mContext).build();

        private String result = null;

        protected void onPreExecute() {

            // The spinner is shown only if the fragment is still attached to an activity.
            if (getActivity() != null) {
                if (getActivity() != null) {
                    progress.show();
                }
            }
        }

        @Override
        protected String doInBackground(String... strings) {
            try {

                // The single argument is the JSON array text built in onCreateView.
                String jsonData = strings[0];



                // Send data
                JSONObject JSONObject = new JSONObject();


                final HttpClient Client = new DefaultHttpClient();
                String URL = "http://collection.example/api/Savecollection";


                /****************************** Create Post Request ***************************************/
                HttpPost Post = new HttpPost(URL);

                // The body is a form value with an empty field name, written as "=" followed by
                // the array, for example =[{...}], and sent as form-urlencoded UTF-8.
                final StringEntity Entity = new StringEntity("=" + jsonData, "UTF-8");
                Post.setEntity(Entity);
                Post.setHeader("Content-Type", "application/x-www-form-urlencoded");


                HttpResponse Responce = Client.execute(Post);

                Log.w("QueingSystem", Responce.getEntity().toString());


                // The response body is read into a string before the connection manager is shut
                // down.
                result = EntityUtils.toString(Responce.getEntity());
                Client.getConnectionManager().shutdown();

                return result;


            } catch (Exception e) {
                // Any failure returns null, so onPostExecute shows nothing and the saved challans
                // are kept for the next attempt.
                Log.d("InputStream", String.valueOf(e.getLocalizedMessage()));
                return null;
            }

        }

        /**
         * Runs on the main thread. A null result leaves the local store unchanged and shows no
         * message.
         */
        protected void onPostExecute(String json) {
            progress.dismiss();
            if (json != null) {
                try {
                    // isJSONValid also accepts an array. An array reply then makes the JSONObject
                    // constructor throw, and the catch below only prints the stack trace, with no
                    // toast.
                    if (isJSONValid(json)) {

                        JSONObject jsonObj = new JSONObject(json);
                        // Only a string Data value equal to Success, in any letter case, clears
                        // the local store. Clearing means the same challans are not sent again on
                        // the next start.
                        if (jsonObj.has("Data") && jsonObj.getString("Data").equalsIgnoreCase("Success")) {
                            dbHandler.deleteCollectionData();
                        } else {
                            Toast.makeText(mContext, "Not save", Toast.LENGTH_SHORT).show();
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
    /**
     * Returns true if the text parses as a JSON object or, failing that, as a JSON array, and
     * false otherwise. Null or empty text fails both parses and returns false.
     */
    public boolean isJSONValid(String test) {
        try {
            new JSONObject(test);
        } catch (JSONException ex) {
            // A valid JSON array is accepted as well
            try {
                new JSONArray(test);
            } catch (JSONException ex1) {
                return false;
            }
        }
        return true;
    }
}
