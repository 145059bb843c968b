/*
 * Lets an admin pick a day, fetches each user's collection total for that day from a web service,
 * and lists the totals with their sum. onCreateView binds the views, fills the date field with
 * today and, if the network is up, starts a fetch right away; the Find button repeats the fetch
 * for whatever date the field then holds. The date picker writes into the shared myFromDtCalendar
 * and then into the field text, while the async task reads only the field text, converts it to the
 * server's order, downloads the JSON and, on the UI thread, builds TotalJamaCollection rows, sums
 * them with BigDecimal and hands them to CollectionTotalJamaAdapter. A failed request, an empty
 * result or unparsable data all hide the list, clear the total and show a toast.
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
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.RequiresApi;
import androidx.fragment.app.Fragment;

import com.belmevio.R;
import com.belmevio.database.DBHandler;
import com.belmevio.models.TotalJamaCollection;
import com.belmevio.utils.Connectivity;

import dmax.dialog.SpotsDialog;

import java.io.BufferedReader;
import java.math.BigDecimal;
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

import org.json.JSONArray;
import org.json.JSONObject;

public class CollectionAdminTotalJamaFragment extends Fragment implements View.OnClickListener {
    /**
     * Holds the day the picker opens on; it starts at the time the fragment is created and only
     * the picker callback changes it, so reopening the picker starts at the last chosen day.
     */
    Calendar myFromDtCalendar = Calendar.getInstance();
    private Context mContext;
    private DBHandler dbHandler;
    private EditText edttxtFromDate, edttxtEmployeeName;
    private DatePickerDialog.OnDateSetListener selectedFromDate;
    private ListView listviewCollectionFindChallan;
    private List<String> employeeCashierList;
    private String employeeName;
    private Button btnFind;
    private TextView txtTotalJama;

    public CollectionAdminTotalJamaFragment() {
        // Required empty public constructor
    }

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_collection_admin_total_jama, container, false);

        // Toasts, the progress dialog, the date picker and the adapter all use this activity
        // context.
        mContext = getActivity();
        // Must run before setCurrentDate, which writes into the date field that getIds looks up.
        getIds(view);

        // Copies the chosen year, zero-based month and day into the calendar, then rewrites the
        // field from it.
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
        // Gives the first automatic fetch a date to send.
        setCurrentDate();
        // Without a connection no task is started and only a short toast is shown.
        if (Connectivity.isNetworkConnected(mContext)) {
            new CollectionAdminTotalJamaFragment.GetTotalJamaCollectionListByDateAsyncTask().execute();
        } else {

            Toast.makeText(mContext, "कृपया आपले इंटरनेट चालू करा.", Toast.LENGTH_SHORT).show();
        }
        return view;
    }

    /**
     * Both the date field and the Find button report clicks to this fragment's onClick.
     */
    private void getIds(View v) {
        edttxtFromDate = v.findViewById(R.id.edttxt_chalan_date);
        edttxtFromDate.setOnClickListener(this);
        btnFind = v.findViewById(R.id.btn_find);
        btnFind.setOnClickListener(this);
        listviewCollectionFindChallan = v.findViewById(R.id.listview_collection_find_chalan);
        txtTotalJama = (TextView) v.findViewById(R.id.txt_total_jama);

    }

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.edttxt_chalan_date:
                // The picker opens on the calendar's current day, and its result comes back
                // through selectedFromDate.
                new DatePickerDialog(mContext, R.style.DialogTheme, selectedFromDate, myFromDtCalendar
                        .get(Calendar.YEAR), myFromDtCalendar.get(Calendar.MONTH),
                        myFromDtCalendar.get(Calendar.DAY_OF_MONTH)).show();
                break;

            case R.id.btn_find:

                if (Connectivity.isNetworkConnected(mContext)) {
                    // Each press creates a new task, because an AsyncTask instance can be executed
                    // only once.
                    new CollectionAdminTotalJamaFragment.GetTotalJamaCollectionListByDateAsyncTask().execute();
                } else {

                    Toast.makeText(mContext, "कृपया आपले इंटरनेट चालू करा.", Toast.LENGTH_SHORT).show();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Formats with two-digit day and month and a four-digit year, the same pattern setCurrentDate
     * uses and the task parses.
     */
    private void updateFromDateLabel() {
        String myFormat = "dd/MM/yyyy";
        SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.US);
        edttxtFromDate.setText(sdf.format(myFromDtCalendar.getTime()));
        // Clears any error mark left on the field once a date has been set.
        edttxtFromDate.setError(null);
    }

    /**
     * Reads the clock afresh instead of using myFromDtCalendar, which already holds about the same
     * day.
     */
    private void setCurrentDate() {
        Date currentTime = Calendar.getInstance().getTime();
        String myFormat = "dd/MM/yyyy";
        SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.US);
        String FromDate = sdf.format(currentTime);
        edttxtFromDate.setText(FromDate);
        edttxtFromDate.setError(null);

    }

    /**
     * One instance serves one fetch; its progress dialog is built when the task is created, from
     * mContext.
     */
    class GetTotalJamaCollectionListByDateAsyncTask extends AsyncTask<Void, Void, String> {
        private Exception exception;
        AlertDialog progress = new SpotsDialog.Builder()
                .setContext(mContext)
                .build();

        @Override
        protected void onPreExecute() {
            // The spinner is shown only while the fragment is attached to an activity.
            if (getActivity() != null) {
                progress.show();
            }
        }

        @Override
        protected String doInBackground(Void... params) {
            String date = null;
            Date currentTime = Calendar.getInstance().getTime();
            System.out.println("Current time => " + currentTime);

            // The request date comes from the field text, not from myFromDtCalendar.
            date = edttxtFromDate.getText().toString();

            // The server expects the date as MM/dd/yyyy
            DateFormat dfs = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
            DateFormat dft = new SimpleDateFormat("MM/dd/yyyy", Locale.US);
            try {
                // Swaps day and month into the server's order; if parsing throws, the stack trace
                // is printed and the text is sent as it was.
                date = dft.format(dfs.parse(date));

            } catch (ParseException e) {
                e.printStackTrace();
            }
            try {
                // The date goes into the dt query parameter with its slashes as they are.
                URL url = new URL(
                        "http://collection.example/api/" + "GettotalcollectionAll?dt=" + date);
                HttpURLConnection urlConnection = (HttpURLConnection) url
                        .openConnection();
                try {
                    // Reads the whole body line by line, adding a newline after each line, and
                    // returns it as one string.
                    BufferedReader bufferedreader = new BufferedReader(
                            new InputStreamReader(urlConnection.getInputStream()));
                    String next;

                    StringBuilder builder = new StringBuilder();
                    while ((next = bufferedreader.readLine()) != null) {
                        builder.append(next);
                        builder.append("\n");
                    }
                    bufferedreader.close();
                    return builder.toString();

                } finally {
                    // Runs whether reading succeeds or throws, so the connection is released
                    // either way.
                    urlConnection.disconnect();
                }
            } catch (Exception e) {
                // Any failure while connecting or reading is logged and returns null, which
                // onPostExecute shows as no records.
                Log.e("ERROR", e.getMessage(), e);
                return null;
            }
        }

        @RequiresApi(api = Build.VERSION_CODES.KITKAT)
        @Override
        protected void onPostExecute(String response) {
            // Dismissed first so the spinner goes away on every path below.
            progress.dismiss();

            List<TotalJamaCollection> totalJamaList = new ArrayList<>();
            if (response == null) {

                listviewCollectionFindChallan.setVisibility(View.GONE);
                txtTotalJama.setText("");
                Toast.makeText(mContext, "No Record Found", Toast.LENGTH_SHORT).show();
            } else {
                Log.i("INFO", response);
                try {

                    listviewCollectionFindChallan.setVisibility(View.VISIBLE);
                    // Expects an object with a Data array whose elements each have UserId, Name
                    // and Total; a missing key throws and lands in the catch below.
                    JSONObject obj = new JSONObject(response);

                    JSONArray totals = obj.getJSONArray("Data");
                    if (totals.length() > 0) {
                        BigDecimal total = BigDecimal.ZERO;
                        for (int line = 0; line < totals.length(); line++) {
                            JSONObject object = totals.getJSONObject(line);
                            String UserId = object.getString("UserId");
                            String Name = object.getString("Name");
                            String Total = object.getString("Total");
                            TotalJamaCollection totalJamaCollection = new TotalJamaCollection();
                            totalJamaCollection.setUserId(UserId);
                            totalJamaCollection.setName(Name);
                            totalJamaCollection.setTotal(Total);
                            totalJamaList.add(totalJamaCollection);
                            // BigDecimal adds decimal amounts exactly; Total is trimmed because
                            // the BigDecimal constructor rejects whitespace, and a non-numeric
                            // Total throws, so the whole list is hidden.
                            total = total.add(new BigDecimal(Total.trim()));
                        }
                        // Drops trailing zeros but keeps at least one decimal place: 150.50 strips
                        // to 150.5 with scale 1 and shows "150.5"; 200 strips to 2E+2 with scale
                        // -2, max gives 1, and it shows "200.0". Because the stripped scale is
                        // never below the needed one, setScale never has to round.
                        txtTotalJama.setText(total.setScale(Math.max(1, total.stripTrailingZeros().scale())).toPlainString());
                        CollectionTotalJamaAdapter adapter = new CollectionTotalJamaAdapter(totalJamaList, mContext);
                        listviewCollectionFindChallan.setAdapter(adapter);
                    } else {

                        // An empty Data array is treated like a failed request.
                        Toast.makeText(mContext, "No Record Found", Toast.LENGTH_SHORT).show();
                        listviewCollectionFindChallan.setVisibility(View.GONE);
                        txtTotalJama.setText("");
                    }
                } catch (Throwable t) {

                    // Any JSON or number error above ends here and shows the same empty state as a
                    // failed request.
                    progress.dismiss();
                    Log.e("My App", "Could not parse malformed JSON:");
                    listviewCollectionFindChallan.setVisibility(View.GONE);
                    txtTotalJama.setText("");
                    Toast.makeText(mContext, "No Record Found", Toast.LENGTH_SHORT).show();

                }
            }
        }
    }
}
