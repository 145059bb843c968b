/*
 * Lets an admin view and edit the per-product paper rates for one day. On creation the date field
 * is set to today and GetPaperRateAsyncTask fetches that day's rates, clears the seven rate fields
 * and refills them through showAllPaperRates by product ID. Tapping the date field opens a picker
 * that rewrites the field, and Find reloads the rates for whatever date the field then holds.
 * Update pairs each field with a fixed product ID and UpdatePaperrate posts them as a JSON array.
 * Both tasks read the dd/MM/yyyy field text and send it as MM/dd/yyyy.
 */
package com.belmevio.admin;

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
import android.widget.Toast;

import androidx.annotation.RequiresApi;
import androidx.fragment.app.Fragment;

import com.belmevio.R;
import com.belmevio.models.PaperRate;
import com.belmevio.utils.Connectivity;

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
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DriverAdminUpdatePaperRateFragment extends Fragment implements View.OnClickListener {
    private EditText edttxtFromDate, edttxtRateEggs, edttxtRateMothePakshi, edttxtRateChothePakshi, edttxtRateGavranPakshi, edttxtRateBadak, edttxtRateKadaknath, edttxtRateBater ;
    private Button btnFind, btnUpdatePaperRate;

    /**
     * The hosting activity, captured in onCreateView; the connectivity checks, toasts, pickers and
     * progress dialogs all use it, so both tasks must be created after onCreateView has run.
     */
    private Context mContext;

    /**
     * Built in onCreateView and handed to every DatePickerDialog opened from onClick.
     */
    private DatePickerDialog.OnDateSetListener selectedFromDate;

    /**
     * Date the picker opens on and writes into; it starts at construction time, and setCurrentDate
     * does not touch it.
     */
    Calendar myFromDtCalendar = Calendar.getInstance();

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_driver_admin_update_paper_rate, container, false);

        mContext = getActivity();

        getIds(rootView);

        // monthOfYear is zero-based like Calendar.MONTH, so the picker values go into the calendar
        // unchanged before the label is redrawn.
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

        // Must run before the task starts, because the task takes its date from the field text.
        setCurrentDate();

        //load paper rates for the selected date
        GetPaperRateAsyncTask getPaperRate = new GetPaperRateAsyncTask();
        // The first load skips the connectivity check that Find does; without a network the task
        // returns null and shows its failure toast.
        getPaperRate.execute();

        return rootView;
    }

    private void getIds(View rootView) {
        edttxtFromDate = (EditText) rootView.findViewById(R.id.edttxt_paper_rate_date);
        // The date field is routed through onClick so that a tap opens the picker.
        edttxtFromDate.setOnClickListener(this);
        btnFind = (Button) rootView.findViewById(R.id.btn_find);

        edttxtRateEggs = (EditText) rootView.findViewById(R.id.edttxt_rate_eggs);
        edttxtRateMothePakshi = (EditText) rootView.findViewById(R.id.edttxt_rate_mothe_pakshi);
        edttxtRateChothePakshi = (EditText) rootView.findViewById(R.id.edttxt_rate_chothe_pakshi);
        edttxtRateGavranPakshi = (EditText) rootView.findViewById(R.id.edttxt_rate_gavran_pakshi);
        edttxtRateBadak = (EditText) rootView.findViewById(R.id.edttxt_rate_badak);
        edttxtRateKadaknath = (EditText) rootView.findViewById(R.id.edttxt_rate_kadaknath);
        edttxtRateBater = (EditText) rootView.findViewById(R.id.edttxt_rate_bater);
        btnUpdatePaperRate = (Button) rootView.findViewById(R.id.btn_update_paper_rate);

        btnFind.setOnClickListener(this);
        btnUpdatePaperRate.setOnClickListener(this);
    }

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public void onClick(View v) {
        // Dispatches on the clicked view: Find reloads, Update uploads, and the date field opens
        // the picker.
        switch (v.getId()) {
            case R.id.btn_find:
                if (Connectivity.isNetworkConnected(mContext)) {
                    //load paper rates for the selected date
                    GetPaperRateAsyncTask getPaperRate = new GetPaperRateAsyncTask();
                    getPaperRate.execute();
                } else {
                    Toast.makeText(mContext, "कृपया आपले इंटरनेट चालू करा.", Toast.LENGTH_SHORT).show();
                }
                break;

            case R.id.btn_update_paper_rate:

                if (Connectivity.isNetworkConnected(mContext)) {
                    //call update paper rate api
                    try {
                        // One PaperRate is built per rate field; the list follows field order, not
                        // ID order.
                        List<PaperRate> paperRate = new ArrayList<PaperRate>();
                        PaperRate rate = new PaperRate();

                        //set eggs
                        if (edttxtRateEggs.getText().toString().trim().equals("") || !edttxtRateEggs.getText().toString().trim().equals("")) {
                            rate = new PaperRate();
                            // Each ID must match the one showAllPaperRates uses for the same
                            // field, here 3 for edttxtRateEggs; the one value is stored as both
                            // rate and discounted rate.
                            rate.setID("3");
                            rate.setRate(edttxtRateEggs.getText().toString().trim());
                            rate.setDiscountedRate(edttxtRateEggs.getText().toString().trim());
                            paperRate.add(rate);
                        }

                        //set mothe pakshi
                        if (edttxtRateMothePakshi.getText().toString().trim().equals("") || !edttxtRateMothePakshi.getText().toString().trim().equals("")) {
                            rate = new PaperRate();
                            // IDs used below: edttxtRateMothePakshi 1, edttxtRateChothePakshi 2,
                            // edttxtRateGavranPakshi 5, edttxtRateBadak 4, edttxtRateKadaknath 6,
                            // edttxtRateBater 7.
                            rate.setID("1");
                            rate.setRate(edttxtRateMothePakshi.getText().toString().trim());
                            rate.setDiscountedRate(edttxtRateMothePakshi.getText().toString().trim());
                            paperRate.add(rate);
                        }

                        //set chothe pakshi
                        if (edttxtRateChothePakshi.getText().toString().trim().equals("") || !edttxtRateChothePakshi.getText().toString().trim().equals("")) {
                            rate = new PaperRate();
                            rate.setID("2");
                            rate.setRate(edttxtRateChothePakshi.getText().toString().trim());
                            rate.setDiscountedRate(edttxtRateChothePakshi.getText().toString().trim());
                            paperRate.add(rate);
                        }

                        //set gavran pakshi
                        if (edttxtRateGavranPakshi.getText().toString().trim().equals("") || !edttxtRateGavranPakshi.getText().toString().trim().equals("")) {
                            rate = new PaperRate();
                            rate.setID("5");
                            rate.setRate(edttxtRateGavranPakshi.getText().toString().trim());
                            rate.setDiscountedRate(edttxtRateGavranPakshi.getText().toString().trim());
                            paperRate.add(rate);
                        }

                        //set badak
                        if (edttxtRateBadak.getText().toString().trim().equals("") || !edttxtRateBadak.getText().toString().trim().equals("")) {
                            rate = new PaperRate();
                            rate.setID("4");
                            rate.setRate(edttxtRateBadak.getText().toString().trim());
                            rate.setDiscountedRate(edttxtRateBadak.getText().toString().trim());
                            paperRate.add(rate);
                        }

                        //set kadaknath
                        if (edttxtRateKadaknath.getText().toString().trim().equals("") || !edttxtRateKadaknath.getText().toString().trim().equals("")) {
                            rate = new PaperRate();
                            rate.setID("6");
                            rate.setRate(edttxtRateKadaknath.getText().toString().trim());
                            rate.setDiscountedRate(edttxtRateKadaknath.getText().toString().trim());
                            paperRate.add(rate);
                        }

                        //set bater
                        if (edttxtRateBater.getText().toString().trim().equals("") || !edttxtRateBater.getText().toString().trim().equals("")) {
                            rate = new PaperRate();
                            rate.setID("7");
                            rate.setRate(edttxtRateBater.getText().toString().trim());
                            rate.setDiscountedRate(edttxtRateBater.getText().toString().trim());
                            paperRate.add(rate);
                        }

                        //send the date on the screen, as MM/dd/yyyy like GetPaperrate
                        String dt = edttxtFromDate.getText().toString();
                        DateFormat originalFormat = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
                        DateFormat targetFormat = new SimpleDateFormat("MM/dd/yyyy", Locale.US);
                        try {
                            // Day 7 of month 3 shown as 07/03/yyyy is sent as 03/07/yyyy; if
                            // parsing fails, dt keeps the raw field text and is sent as typed.
                            dt = targetFormat.format(originalFormat.parse(dt));
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }

                        // Every row carries the same dt, and PaperRate and Rate get the same
                        // value. Any exception while building the rows, including a JSONException
                        // from put, is swallowed by the outer catch, so nothing is sent and no
                        // toast appears.
                        JSONArray jsonArray = new JSONArray();
                        for (int i = 0; i < paperRate.size(); i++) {
                            JSONObject jo_inside1 = new JSONObject();

                            jo_inside1.put("ProductId", paperRate.get(i).getID());
                            jo_inside1.put("Date", dt);
                            jo_inside1.put("PaperRate", paperRate.get(i).getRate());
                            jo_inside1.put("Rate", paperRate.get(i).getDiscountedRate());

                            jsonArray.put(jo_inside1);
                        }
                        // Android's JSONArray.toString escapes each slash as a backslash followed
                        // by a slash, so removing every backslash restores the MM/dd/yyyy dates;
                        // it also drops any backslash typed into a rate field.
                        new UpdatePaperrate().execute(jsonArray.toString().replace("\\", ""));

                    } catch (Exception ex) {

                    }
                } else {
                    Toast.makeText(mContext, "कृपया आपले इंटरनेट चालू करा.", Toast.LENGTH_SHORT).show();
                }
                break;

            case R.id.edttxt_paper_rate_date:
                // The picker opens on the date last chosen, or on the calendar's construction time
                // if none was chosen.
                new DatePickerDialog(mContext, R.style.DialogTheme, selectedFromDate, myFromDtCalendar
                        .get(Calendar.YEAR), myFromDtCalendar.get(Calendar.MONTH),
                        myFromDtCalendar.get(Calendar.DAY_OF_MONTH)).show();

                break;

        }

    }

    /**
     * Posts the JSON array text passed as params[0] and turns the reply into a toast. The progress
     * dialog is built when the task is constructed, so mContext must already be set.
     */
    class UpdatePaperrate extends AsyncTask<String, Void, String> {
        private Exception exception;
        AlertDialog progress = new SpotsDialog.Builder()
                .setContext(mContext)
                .build();
        private String result = null;

        protected void onPreExecute() {
            // The dialog is shown only while attached, but onPostExecute dismisses it
            // unconditionally.
            if (getActivity() != null)
                progress.show();
        }

        protected String doInBackground(String... params) {
            DefaultHttpClient hc = new DefaultHttpClient();
            try {
                String param = params[0];
                JSONObject holder = new JSONObject();

                HttpPost postMethod = new HttpPost("http://paper-rate.example/api/Uprate");
                // Prefixing "=" makes a form body with one unnamed field whose value is the JSON
                // text; the text is not URL-encoded.
                StringEntity se = new StringEntity("=" + param, "UTF-8");


                postMethod.setEntity(se);
                postMethod.setHeader("Content-Type", "application/x-www-form-urlencoded");

                HttpResponse response = hc.execute(postMethod);
                Log.w("QueingSystem", response.getEntity().toString());
                // The reply body is read fully here, before the finally block shuts the connection
                // manager down.
                result = EntityUtils.toString(response.getEntity());

                return result;

            } catch (Exception e) {
                // Any failure, network or I/O, yields null, which onPostExecute reports as not
                // saved.
                Log.d("InputStream", String.valueOf(e.getLocalizedMessage()));

                return null;
            } finally {
                // Runs on success and on failure, releasing the client's connections once the body
                // has been read.
                hc.getConnectionManager().shutdown();
            }


        }

        protected void onPostExecute(String result) {
            progress.dismiss();
            // Only a JSON object whose Data equals Success, ignoring case, gives the success
            // toast. A null reply, non-JSON text, a JSON array (new JSONObject throws and is
            // caught), a missing Data key or any other Data value all reach the final "Not save"
            // toast.
            if (result != null) {

                try {
                    if (isJSONValid(result)) {
                        JSONObject json = new JSONObject(result);

                        if (json.has("Data")) {
                            String s = json.getString("Data");
                            if (s.equalsIgnoreCase("Success")) {

                                Toast.makeText(mContext, "पेपर रेट व्यव्यस्थित रित्या अपडेट झाले आहे.", Toast.LENGTH_SHORT).show();
                                return;


                            }

                        }

                    } else {
                        Toast.makeText(mContext, "Not save", Toast.LENGTH_SHORT).show();
                        return;
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
            Toast.makeText(mContext, "Not save", Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Writes the picked date as dd/MM/yyyy, the format both tasks parse, and clears any error mark
     * on the field.
     */
    private void updateFromDateLabel() {
        SimpleDateFormat sdf = new SimpleDateFormat(
                "dd/MM/yyyy", Locale.US);
        edttxtFromDate.setText(sdf.format(myFromDtCalendar.getTime()));
        edttxtFromDate.setError(null);
    }

    /**
     * Formats a fresh Calendar, so myFromDtCalendar is left as it was.
     */
    private void setCurrentDate() {
        Date myDate = Calendar.getInstance().getTime();
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
        String current_date = sdf.format(myDate);
        edttxtFromDate.setText(current_date);
        edttxtFromDate.setError(null);
    }

    /**
     * Fetches the rates for the date in the field with a GET, returning the body text or null on
     * any failure.
     */
    class GetPaperRateAsyncTask extends AsyncTask<Void, Void, String> {
        private Exception exception;
        AlertDialog progress = new SpotsDialog.Builder()
                .setContext(mContext)
                .build();


        protected void onPreExecute() {
            if (getActivity() != null)
                progress.show();

        }

        protected String doInBackground(Void... urls) {
            // The field is read when the task runs, so Find picks up a date just set through the
            // picker; unparseable text goes into the query unchanged.
            String dt = edttxtFromDate.getText().toString();
            DateFormat originalFormat = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
            DateFormat targetFormat = new SimpleDateFormat("MM/dd/yyyy", Locale.US);
            Date date = null;
            try {
                date = originalFormat.parse(dt);
                dt = targetFormat.format(date);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            try {
                URL url = new URL("http://paper-rate.example/api/GetPaperrate?dt=" + dt);
                HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                try {
                    BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
                    StringBuilder stringBuilder = new StringBuilder();
                    String line;
                    // Lines are rejoined with a newline each, which is harmless to the JSON parse
                    // that follows.
                    while ((line = bufferedReader.readLine()) != null) {
                        stringBuilder.append(line).append("\n");
                    }
                    bufferedReader.close();
                    return stringBuilder.toString();
                } finally {
                    // Disconnects even when reading throws; the outer catch then turns the
                    // exception into a null result.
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
            if (response == null) {
                Toast.makeText(mContext, "Failed to load profile data", Toast.LENGTH_SHORT).show();
            } else {
                Log.i("INFO", response);
                JSONObject jsonObject = null;
                JSONArray jsonArray = null;
                try {
                    List<PaperRate> lists = new ArrayList<PaperRate>();
                    jsonObject = new JSONObject(response);
                    // The reply must be an object with a Data array; if that key is missing this
                    // throws before the fields are cleared, so the previous rates stay on screen.
                    jsonArray = jsonObject.getJSONArray("Data");

                    StringBuffer stringBuffer = new StringBuffer();
                    // All seven fields are cleared first, so a product absent from the reply shows
                    // blank rather than the previous date's rate.
                    edttxtRateEggs.setText("");
                    edttxtRateMothePakshi.setText("");
                    edttxtRateChothePakshi.setText("");
                    edttxtRateGavranPakshi.setText("");
                    edttxtRateBadak.setText("");
                    edttxtRateKadaknath.setText("");
                    edttxtRateBater.setText("");
                    // An empty Data array leaves every field blank.
                    if (jsonArray.length() > 0) {
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject object = jsonArray.getJSONObject(i);
                            // Each element needs ID and Rate; if one lacks either, getString
                            // throws and the catch drops the whole batch, leaving the cleared
                            // fields blank.
                            String id = object.getString("ID");
                            String rateOne = object.getString("Rate");
                            PaperRate profile;
                            profile = new PaperRate();
                            profile.setID(id);
                            profile.setRate(rateOne);

                            lists.add(profile);
                        }

                        //show paper rates in the UI
                        showAllPaperRates(lists);
                    }

                } catch (Throwable e) {
                    // A repeated dismiss does nothing; the parse error is only logged, with no
                    // toast.
                    progress.dismiss();
                    Log.e("My App", "Could not parse malformed JSON:");
                }
            }
        }

    }

    /**
     * Matches each trimmed ID to its field and shows the Rate text as given, so an element with ID
     * " 3 " and Rate "5" puts 5 in edttxtRateEggs. Unknown IDs are ignored, and when an ID
     * repeats, the later entry wins.
     */
    private void showAllPaperRates(List<PaperRate> lists) {
        for (int i = 0; i < lists.size(); i++) {
            if (lists.get(i).getID().trim().equals("1")) { //Mothe Pakshi
                if (lists.get(i).getRate() != null) {
                    edttxtRateMothePakshi.setText(lists.get(i).getRate());
                }
            } else if (lists.get(i).getID().trim().equals("2")) { //Chothi Pakshi
                if (lists.get(i).getRate() != null) {
                    edttxtRateChothePakshi.setText(lists.get(i).getRate());
                }
            } else if (lists.get(i).getID().trim().equals("3")) { //Eggs
                if (lists.get(i).getRate() != null) {
                    edttxtRateEggs.setText(lists.get(i).getRate());
                }
            } else if (lists.get(i).getID().trim().equals("4")) { //Badak Pakshi
                if (lists.get(i).getRate() != null) {
                    edttxtRateBadak.setText(lists.get(i).getRate());
                }
            } else if (lists.get(i).getID().trim().equals("5")) { //Gavran Pakshi
                if (lists.get(i).getRate() != null) {
                    edttxtRateGavranPakshi.setText(lists.get(i).getRate());
                }
            } else if (lists.get(i).getID().trim().equals("6")) { //kadaknath Pakshi
                if (lists.get(i).getRate() != null) {
                    edttxtRateKadaknath.setText(lists.get(i).getRate());
                }
            } else if (lists.get(i).getID().trim().equals("7")) { //Bater Pakshi
                if (lists.get(i).getRate() != null) {
                    edttxtRateBater.setText(lists.get(i).getRate());
                }
            }
        }

    }

    /**
     * Returns true when the text parses as a JSON object or a JSON array, so "[]" gives true and
     * plain text gives false; the parsed values are discarded.
     */
    public boolean isJSONValid(String jsonInString) {
        try {
            final JSONObject obj = new JSONObject(jsonInString);
        } catch (final JSONException ex) {
            try {
                final JSONArray obj = new JSONArray(jsonInString);
            } catch (final JSONException ex1) {
                return false;
            }
        }
        return true;
    }


}
