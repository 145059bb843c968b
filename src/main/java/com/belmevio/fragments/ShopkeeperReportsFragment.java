/*
 * Shows a shopkeeper's branch report. onCreateView inflates the layout, keeps the activity as the
 * context, binds ten text views and starts GetProfileDetailsAsyncTask. That task reads the user id
 * from preferences, downloads the branch details off the main thread and writes them into those
 * views in onPostExecute, with a progress dialog shown until the result arrives. changeDateFormat
 * is a separate helper that turns a dd/MM/yyyy string into MM/dd/yyyy.
 */
package com.belmevio.fragments;

import android.app.AlertDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.RequiresApi;
import androidx.fragment.app.Fragment;

import com.belmevio.R;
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
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class ShopkeeperReportsFragment extends Fragment {

    /**
     * Activity captured in onCreateView. The task builds its dialog, reads preferences and shows
     * toasts with it, so it must be set before the task object is constructed.
     */
    private Context mContext;

    /**
     * Bound by findViews and written by the task's onPostExecute, so findViews has to run before
     * the task starts.
     */
    private TextView txtDate;
    private TextView txtBranch;
    private TextView txtTip;
    private TextView txtShopWeight;
    private TextView txtMonthOpening;
    private TextView txtPurchaseAmount;
    private TextView txtReceivedAmount;
    private TextView txtCr;
    private TextView txtDr;
    private TextView txtBalance;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_shopkeeper_report, container, false);

        // Must come before the task is created below, because the task's dialog field is built
        // from mContext as soon as the task object exists.
        mContext = getActivity();

        findViews(view);

        new GetProfileDetailsAsyncTask().execute();
        return view;
    }

    private void findViews(View view) {
        txtDate = (TextView) view.findViewById(R.id.txt_date);
        txtBranch = (TextView) view.findViewById(R.id.txt_branch);
        txtTip = (TextView) view.findViewById(R.id.txt_tip);
        txtShopWeight = (TextView) view.findViewById(R.id.txt_shop_weight);
        txtMonthOpening = (TextView) view.findViewById(R.id.txt_month_opening);
        txtPurchaseAmount = (TextView) view.findViewById(R.id.txt_purchase_amount);
        txtReceivedAmount = (TextView) view.findViewById(R.id.txt_received_amount);
        txtCr = (TextView) view.findViewById(R.id.txt_cr);
        txtDr = (TextView) view.findViewById(R.id.txt_dr);
        txtBalance = (TextView) view.findViewById(R.id.txt_balance);
    }

    /**
     * Non-static inner class, so it reads mContext and the text views of the enclosing fragment.
     * The dialog is built when the task is constructed, before onPreExecute runs.
     */
    class GetProfileDetailsAsyncTask extends AsyncTask<Void, Void, String> {
        AlertDialog progress = new SpotsDialog.Builder()
                .setContext(mContext)
                .build();

        private Exception exception;

        @Override
        protected void onPreExecute() {
            if (getActivity() != null)
                progress.show();
        }

        protected String doInBackground(Void... urls) {
            // Falls back to an empty string when no id is stored, and the request is still sent
            // with that empty Id value.
            String shopkeeperID = Prefs.getSharedPreferenceString(mContext, "prefs_userid", "");

            try {

                URL url = new URL("http://api.example/api/GetBranchDetailsidwise?Id=" + shopkeeperID);
                HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                try {
                    // HttpURLConnection's getInputStream throws for status codes of 400 and above,
                    // which lands in the catch below and yields null.
                    BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
                    StringBuilder stringBuilder = new StringBuilder();

                    String line;
                    while ((line = bufferedReader.readLine()) != null) {
                        stringBuilder.append(line).append("\n");
                    }
                    bufferedReader.close();
                    return stringBuilder.toString();
                } finally {
                    // Runs whether reading finished or threw, so the connection is released on
                    // both paths.
                    urlConnection.disconnect();
                }
            } catch (Exception e) {
                // Every failure, from URL building to reading, becomes null, which onPostExecute
                // reports with a toast.
                Log.e("ERROR", e.getMessage(), e);
                return null;
            }
        }

        @RequiresApi(api = Build.VERSION_CODES.KITKAT)
        protected void onPostExecute(String response) {
            // Dismissed first, so the dialog closes whatever branch follows.
            progress.dismiss();
            if (response == null) {
                Toast.makeText(mContext, "Failed to load profile data", Toast.LENGTH_SHORT).show();
            } else {
                Log.i("INFO", "Branch details received");
                try {

                    new ArrayList<>();
                    // The body must be a JSON object holding a Data array; a non-object body or a
                    // missing Data key throws and is caught at the end.
                    JSONObject jsonRootObject = new JSONObject(response);
                    //Get the instance of JSONArray that contains JSONObjects
                    JSONArray jsonArray = jsonRootObject.getJSONArray("Data");


                    if (jsonArray.length() > 0) {
                        // Each element writes into the same views, so with three elements the
                        // screen ends up showing the third one's values.
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);

                            /**
                             * Here get the data
                             */
                            txtDate.setText("" + jsonObject.getString("Date"));
                            String marathiName = jsonObject.getString("marathiname");
                            txtBranch.setText(jsonObject.getString("BranchName") + "/" + marathiName);
                            txtShopWeight.setText("Shop Weight  =  " + jsonObject.getString("Sweight"));

                            // A tip made only of spaces counts as empty and hides the view; any
                            // other value shows it.
                            if (jsonObject.getString("Tip").trim().equals("")) {
                                txtTip.setVisibility(View.GONE);
                            } else {
                                txtTip.setVisibility(View.VISIBLE);
                                txtTip.setText("" + jsonObject.getString("Tip"));
                            }

                            txtMonthOpening.setText("" + jsonObject.getString("MonthOpening"));
                            txtPurchaseAmount.setText("" + jsonObject.getString("PurchaseAmount"));
                            txtReceivedAmount.setText("" + jsonObject.getString("ReceivedAmout"));
                            txtCr.setText("" + jsonObject.getString("CR"));
                            txtDr.setText("" + jsonObject.getString("DR"));
                            txtBalance.setText("" + jsonObject.getString("BA"));

                            String ba =  jsonObject.getString("BA");

                            // Highlight balances above 10000 in red
                            if (ba!=null && !ba.equals("")){
                                // For BA "10000.5" the parsed 10000.5 exceeds 10000 and the text
                                // turns red, while "10000" keeps its colour. Text that Float
                                // cannot parse, such as "1,200", throws here and leaves the colour
                                // as it was.
                                try{
                                    Float b;
                                    b= Float.parseFloat(ba);
                                    if (b>10000){
                                        txtBalance.setTextColor(getResources().getColor(R.color.red));
                                    }
                                }catch (Exception ex){

                                }

                            }

                        }
                    } else {
                        // An empty Data array gets the same message as a failed download.
                        Toast.makeText(mContext, "Failed to load profile data", Toast.LENGTH_SHORT).show();
                    }


                } catch (Throwable t) {

                    // Missing keys or malformed JSON end here with only a log entry; views already
                    // filled before the failing key keep their new text.
                    progress.dismiss();
                    Log.e("My App", "Could not parse malformed JSON:");
                }
            }
        }
    }


    /**
     * Formats today's date as dd/MM/yyyy
     */
    private void setCurrentToDate() {
        Calendar calendar = Calendar.getInstance();
        Date date = calendar.getTime();

        SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");
        String formattedDate = dateFormat.format(date);

    }


    /**
     * Returns the fields re-ordered from day/month/year to month/day/year, or null when the input
     * cannot be parsed as dd/MM/yyyy. SimpleDateFormat is lenient by default, so a day of 32 rolls
     * into the following month instead of failing.
     */
    public String changeDateFormat(String inputDate) {

        String convertedDate = null;
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
        SimpleDateFormat outputSdf = new SimpleDateFormat("MM/dd/yyyy", Locale.US);

        try {
            convertedDate = outputSdf.format(sdf.parse(inputDate));
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return convertedDate;
    }


}
