/*
 * Shows the shopkeeper home screen: seven cards that each open another screen, today's date in the
 * header text view, and a scrolling line of paper rates fetched for today. When the view is
 * created, a stored status preference decides whether a subscription dialog covers the screen and
 * cannot be cancelled. findViews wires the views and then starts GetPaperRateAsyncTask. That task
 * downloads the rates in the background and, on the UI thread, writes the result both to
 * txtPaperRate and to a preference. mContext must be set before findViews runs, because the task's
 * progress dialog is built from it.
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
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.belmevio.R;
import com.belmevio.activities.ShopkeeperDashboardActivity;
import com.belmevio.dialog.DialogSubscriptionNotPaid;
import com.belmevio.utils.Prefs;

import dmax.dialog.SpotsDialog;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class HomeShopkeeperFragment extends Fragment implements View.OnClickListener {

    /**
     * The host activity, captured in onCreateView. onClick casts it to
     * ShopkeeperDashboardActivity, so this fragment only works when hosted by that activity.
     */
    private Context mContext;

    private CardView layoutOne, layoutTwo, layoutThree, layoutFour, layoutFive, layoutSix, layoutSeven;

    private TextView txtStoreName,txtPaperRate;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View ratePaperView = inflater.inflate(R.layout.fragment_home_shopkeeper, container, false);
        // Assigned before findViews, because findViews constructs GetPaperRateAsyncTask, whose
        // field initializer builds its progress dialog with mContext.
        mContext = getActivity();
        findViews(ratePaperView);

        // Returns an empty string when no status has ever been stored.
        String status = Prefs.getSharedPreferenceString(mContext, "prefs_status", "");

        // The case-insensitive check shows the dialog for any stored status except empty or "0".
        // For example "1" shows it, while a missing status or "0" skips it. Because it is not
        // cancellable, back presses and outside taps do not close it.
        if(!status.equalsIgnoreCase("") && !status.equalsIgnoreCase("0")){
            DialogSubscriptionNotPaid dialogSubscriptionNotPaid = new DialogSubscriptionNotPaid(getActivity());
            dialogSubscriptionNotPaid.setCancelable(false);
            dialogSubscriptionNotPaid.show();
        }

        return ratePaperView;
    }

    /**
     * Finding Views
     *
     * @param ratePaperView
     */
    private void findViews(View ratePaperView) {
        layoutOne = (CardView) ratePaperView.findViewById(R.id.layout_one);
        layoutTwo = (CardView) ratePaperView.findViewById(R.id.layout_two);
        layoutThree = (CardView) ratePaperView.findViewById(R.id.layout_three);
        layoutFour = (CardView) ratePaperView.findViewById(R.id.layout_four);
        layoutFive = (CardView) ratePaperView.findViewById(R.id.layout_five);
        layoutSix = (CardView) ratePaperView.findViewById(R.id.layout_six);
        layoutSeven = (CardView) ratePaperView.findViewById(R.id.layout_seven);

        txtStoreName = (TextView) ratePaperView.findViewById(R.id.txt_store_name);
        txtPaperRate = (TextView) ratePaperView.findViewById(R.id.txt_paper_rate);

        // No Locale is passed, so the day/month/year digits follow the device's default locale.
        // This is the display format, which differs from the year-first format sent to the server.
        Calendar c = Calendar.getInstance();
        SimpleDateFormat df = new SimpleDateFormat("dd/MM/yyyy");
        String formattedDate = df.format(c.getTime());
        txtStoreName.setText(formattedDate);

        layoutOne.setOnClickListener(this);
        layoutTwo.setOnClickListener(this);
        layoutThree.setOnClickListener(this);
        layoutFour.setOnClickListener(this);
        layoutFive.setOnClickListener(this);
        layoutSix.setOnClickListener(this);
        layoutSeven.setOnClickListener(this);

        // Starts a new rate fetch every time the view is created. It runs after the lookups above
        // because onPostExecute writes to txtPaperRate.
        new GetPaperRateAsyncTask().execute();
    }


    @Override
    public void onClick(View view) {
        // store name
        ((ShopkeeperDashboardActivity) mContext).setToolBarTitle("Demo Store");
        // Each card id maps to exactly one fragment class; an unmatched id opens nothing.
        switch (view.getId()) {
            case R.id.layout_one:
                openFragment(null, ShopkeeperFindChalanFragment.class, true);
                break;
            case R.id.layout_two:
                openFragment(null, ShopkeeperJamaShodhFragment.class, true);
                break;
            case R.id.layout_three:
                openFragment(null, ShopkeeperReportsFragment.class, true);
                break;
            case R.id.layout_four:
                openFragment(null, ShopkeeperProfileFragment.class, true);
                break;
            case R.id.layout_five:
                openFragment(null, ShopkeeperAnnouncementsFragment.class, true);
                break;
            case R.id.layout_six:
                openFragment(null, ShopkeeperEggFindChalanFragment.class, true);
                break;
            case R.id.layout_seven:
                openFragment(null, ShopkeeperEggJamaShodhFragment.class, true);
                break;
        }
    }

    /**
     * The fragment argument is always replaced by a fresh instance of fragmentClass made through
     * its no-arg constructor, so callers pass null. If reflection throws, the trace is printed and
     * the transaction goes ahead with whatever was passed in. flag selects the slide-in/slide-out
     * animations, used for both entering and popping.
     */
    private void openFragment(Fragment fragment, Class fragmentClass, boolean flag) {
        try {
            fragment = (Fragment) fragmentClass.newInstance();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Insert the fragment by replacing any existing fragment

        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        if (flag) {
            fragmentTransaction.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left, R.anim.enter_from_right, R.anim.exit_to_left);
        }
        // The fragment is replaced with an empty tag and not added to the back stack. commit()
        // schedules the change, so it does not apply immediately.
        fragmentTransaction.replace(R.id.frame_container, fragment, "").commit();



    }





    // get paper rate
    class GetPaperRateAsyncTask extends AsyncTask<Void, Void, String> {

        private Exception exception;

        /**
         * Built when the task object is constructed, on the calling thread, using mContext.
         */
        AlertDialog progress = new SpotsDialog.Builder().setContext(mContext).build();

        protected void onPreExecute() {

            // Shown only while the fragment is still attached to an activity.
            if (getActivity() != null) {
                progress.show();
            }
        }

        protected String doInBackground(Void... urls) {

            Calendar c = Calendar.getInstance();
            // Locale.US keeps the digits ASCII for the query. The date is year-first here, unlike
            // the day-first header text.
            SimpleDateFormat df = new SimpleDateFormat("yyyy/MM/dd", Locale.US);
            String formattedDate = df.format(c.getTime());

            URL url = null;
            try {
                url = new URL("http://shop.example/api/GetPaperrate"+"?dt="+formattedDate);

                HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                try {
                    // HttpURLConnection throws from getInputStream on an error status. Any failure
                    // in connecting or reading lands in the catch below, which logs it and returns
                    // null.
                    BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
                    StringBuilder stringBuilder = new StringBuilder();

                    String line;
                    while ((line = bufferedReader.readLine()) != null) {
                        // The body is rebuilt line by line, with each line followed by a newline.
                        stringBuilder.append(line).append("\n");
                    }
                    bufferedReader.close();
                    return stringBuilder.toString();
                } finally {
                    // Runs after the return value is computed, as well as on failure, so the
                    // connection is always released.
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
            // Without a response the ticker is hidden and a short toast is shown.
            if (response == null) {
                txtPaperRate.setVisibility(View.GONE);
                Toast.makeText(mContext, "Failed to load profile data", Toast.LENGTH_SHORT).show();

            } else {
                Log.i("INFO", response);

                try {
                    List<String> paperRateList = new ArrayList<String>();

                    JSONObject jsonObject = new JSONObject(response);
                    // The response must be an object holding a "Data" array. A missing key or
                    // non-JSON text throws into the catch at the end.
                    JSONArray dataArray = jsonObject.getJSONArray("Data");

                    StringBuffer rateArray = new StringBuffer();

                    int dataArryLength = dataArray.length();
                    // For an empty array nothing changes: the ticker keeps its previous visibility
                    // and the preference is not rewritten.
                    if(dataArryLength>0) {
                        for (int i = 0; i < dataArray.length(); i++) {
                            JSONObject dataJsonobject = dataArray.getJSONObject(i);
                            String paperRate = dataJsonobject.getString("PaperRate");
                            // Rows whose PaperRate is exactly "0" are skipped. Each kept row is
                            // appended as eight spaces followed by Productname/MarathiName:rate,
                            // so Productname "A", MarathiName "B" and PaperRate "12" give "
                            // A/B:12". The leading spaces are the only separator between entries.
                            if(!paperRate.equalsIgnoreCase("0")) {
                                rateArray.append("        "+dataJsonobject.getString("Productname") + "/" + dataJsonobject.getString("MarathiName") + ":" + paperRate);
                            }
                        }
                        // If every row had a zero rate, this stores an empty string.
                        Prefs.setSharedPreferenceString(mContext, "prefs_paper_rate_info", rateArray.toString());

                        txtPaperRate.setVisibility(View.VISIBLE);
                        txtPaperRate.setText(rateArray.toString());
                        // Selecting the TextView is what lets a marquee-ellipsized TextView scroll
                        // its text.
                        txtPaperRate.setSelected(true);

                    }
                } catch (Throwable t) {

                    // A parse failure is only logged; the ticker is left as it was and no toast
                    // appears.
                    progress.dismiss();
                    Log.e("My App", "Could not parse malformed JSON:");
                }
            }
        }
    }
}
