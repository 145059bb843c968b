/*
 * Drives a driver chalan form: the driver enters counts and weights for six bird categories, picks
 * a branch, and sends or stores the entries. Each count or weight field takes '+'-separated parts,
 * and a text watcher keeps a running total beside it. The branch comes either from a searchable
 * dialog fed by the local database, which is filled from the server when empty, or from a barcode
 * scan matched against stored branch codes. Either path writes the branch id to the
 * "prefs_branch_id" preference, which the save step reads back. Saving builds one record per
 * category that has a count, checks that each has one weight per count part, and shows a summary
 * dialog. Confirming posts the records as a JSON array, or stores them through DBHandler when
 * offline or when posting fails, then replaces the fragment with a fresh one.
 */
package com.belmevio.fragments;

import android.app.AlertDialog;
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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.RequiresApi;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.belmevio.R;
import com.belmevio.activities.CaptureActivityPortrait;
import com.belmevio.adapters.BranchListAdapter;
import com.belmevio.database.DBHandler;
import com.belmevio.models.BranchData;
import com.belmevio.models.SaveDriverChallan;
import com.belmevio.utils.Connectivity;
import com.belmevio.utils.Prefs;
import com.google.zxing.integration.android.IntentIntegrator;

import dmax.dialog.SpotsDialog;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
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
 * Handles its own clicks through onClick, so the shop name field, the save button and the scan
 * button all route to the same switch on view id.
 */
public class DriverChalanFragment extends Fragment implements View.OnClickListener{

    /**
     * Set from getActivity() in onCreateView; the toasts, the preference reads and the progress
     * dialogs of the async tasks all use it.
     */
    private Context mContext;
    /**
     * Date, shop, mobile, and one count ("Nag") and one weight field per category; the count and
     * weight fields accept several values joined by '+'.
     */
    private EditText edttxtChalanDate,edttxtShopName,edttxtMobileNo,edttxtNagMothePakshi,
            edttxtWeightMothePakshi,edttxtNagChotePakshi,edttxtWeightChotePakshi,edttxtNagBadak,
            edttxtWeightBadak,edttxtNagGavranPakshi,edttxtWeightGavranPakshi,edttxtNagKadaknath,
            edttxtWeightKadaknath,edttxtNagBater,edttxtWeightBater;
    /**
     * The "Count" views hold the live totals computed by the text watchers; the Quantity and
     * Weight views belong to the save dialog and are bound again each time it is built.
     */
    private TextView txtNagCountMothePakshi,txtWeightCountMothePakshi,txtNagCountChotePakshi,
            txtWeightCountChotePakshi,txtNagCountBadak,txtWeightCountBadak,txtNagCountGavranPakshi,
            txtWeightCountGavranPakshi,txtNagCountKadaknath,txtWeightCountKadaknath,txtNagCountBater,
            txtWeightCountBater,txtQuantityMothePakshi,txtWeightMothePakshi,txtQuantityChotePakshi,
            txtWeightChotePakshi,txtQuantityBadak,txtWeightBadak,txtQuantityGavranPakshi,
            txtWeightGavranPakshis,txtQuantityKadaknath,txtWeightKadaknath,txtQuantityBater,
            txtWeightBater;
    /**
     * btnCancel and btnConfirm are bound from the save dialog, not from the fragment layout, so
     * they are only valid after the save button has been pressed.
     */
    private Button btnSaveChalan,btnScan,btnCancel,btnConfirm;
    /**
     * The mainLayout fields are category rows on the form, shown or hidden by preferences; the
     * other six are the matching rows in the save dialog.
     */
    private LinearLayout mainLayoutMothePakshi,mainLayoutChotePakshi,mainLayoutBadak,
            mainLayoutGavran,mainLayoutKadaknath,mainLayoutBater,layoutMothePakshi,layoutBater,
            layoutChotePakshi,layoutBadak,layoutGavranPakshi,layoutKadaknath;
    /**
     * Each entry has the form "name$mobile$id", the format the branch list adapter and the item
     * click handler both depend on.
     */
    private List<String> branchList;
    /**
     * Holds the text of the branch last chosen in the branch dialog.
     */
    private String branchName;
    /**
     * Local store for branches and for chalans that could not be sent.
     */
    private DBHandler dbHandler;

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view= inflater.inflate(R.layout.fragment_driver_chalan, container, false);
        // Context must be set before DBHandler is built and before findViews reads preferences
        // through it.
        mContext=getActivity();
        dbHandler = new DBHandler(mContext);
        // findViews binds edttxtChalanDate, so it has to run before setCurrentDate writes into
        // that field.
        findViews(view);
        setCurrentDate();

        // Builds the branch list from the local database so the branch dialog can be shown without
        // a network call when branches are already stored.
        branchList = new ArrayList<String>();
        List<BranchData> branches;
        Log.d("Reading: ", "Reading all branch..");
        branches = dbHandler.getAllBranchDatas();

        for (BranchData cn : branches) {
            // Joins the three values with '$', for example a branch with mobile M and id 12
            // becomes "name$M$12".
            String branchDetails = cn.getBranchName() + "$"+cn.getMobile1() + "$"+cn.getBranchId();

            branchList.add(branchDetails);
        }
        // Only an empty local table triggers a fetch; once branches are stored, later openings
        // never contact the server for them.
        if(branches.size() == 0)
        {
            if(Connectivity.isNetworkConnected(mContext)==true)
            {
                // Runs asynchronously, so onCreateView returns before the branches arrive; the
                // task fills the database and replaces branchList when it finishes.
                new GetBranchDetailsAsyncTask().execute();

            }
            else
            {
                // Without a network and without stored branches, the branch dialog will open with
                // an empty list.
                Toast.makeText(mContext, "कृपया आपले इंटरनेट चालू करा.", Toast.LENGTH_SHORT).show();
            }

        }

        return view;
    }

    /**
     * Binds the form views, shows only the categories enabled in preferences, and attaches the
     * watchers that keep each total in step with its input field.
     */
    private void findViews(View view) {
        edttxtChalanDate=(EditText)view.findViewById(R.id.edttxt_chalan_date);
        edttxtShopName=(EditText)view.findViewById(R.id.edttxt_shop_name);
        edttxtMobileNo=(EditText)view.findViewById(R.id.edttxt_mobile_no);
        edttxtNagMothePakshi=(EditText)view.findViewById(R.id.edttxt_nag_mothe_pakshi);
        txtNagCountMothePakshi=(TextView)view.findViewById(R.id.txt_nag_count_mothe_pakshi);
        txtWeightCountMothePakshi=(TextView) view.findViewById(R.id.txt_weight_count_mothe_pakshi);
        edttxtWeightMothePakshi=(EditText)view.findViewById(R.id.edttxt_weight_mothe_pakshi);
        edttxtNagChotePakshi=(EditText)view.findViewById(R.id.edttxt_nag_chote_pakshi);
        txtNagCountChotePakshi=(TextView)view.findViewById(R.id.txt_nag_count_chote_pakshi);
        txtWeightCountChotePakshi=(TextView)view.findViewById(R.id.txt_weight_count_chote_pakshi);
        edttxtWeightChotePakshi=(EditText)view.findViewById(R.id.edttxt_weight_chote_pakshi);
        edttxtNagBadak=(EditText)view.findViewById(R.id.edttxt_nag_badak);
        txtNagCountBadak=(TextView)view.findViewById(R.id.txt_nag_count_badak);
        txtWeightCountBadak=(TextView)view.findViewById(R.id.txt_weight_count_badak);
        edttxtWeightBadak=(EditText)view.findViewById(R.id.edttxt_weight_badak);
        edttxtNagGavranPakshi=(EditText)view.findViewById(R.id.edttxt_nag_gavran_pakshi);
        txtNagCountGavranPakshi=(TextView)view.findViewById(R.id.txt_nag_count_gavran_pakshi);
        txtWeightCountGavranPakshi=(TextView)view.findViewById(R.id.txt_weight_count_gavran_pakshi);
        edttxtWeightGavranPakshi=(EditText)view.findViewById(R.id.edttxt_weight_gavran_pakshi);
        edttxtNagKadaknath=(EditText)view.findViewById(R.id.edttxt_nag_kadaknath);
        txtNagCountKadaknath=(TextView)view.findViewById(R.id.txt_nag_count_kadaknath);
        txtWeightCountKadaknath=(TextView)view.findViewById(R.id.txt_weight_count_kadaknath);
        edttxtWeightKadaknath=(EditText)view.findViewById(R.id.edttxt_weight_kadaknath);
        edttxtNagBater=(EditText)view.findViewById(R.id.edttxt_nag_bater);
        txtNagCountBater=(TextView)view.findViewById(R.id.txt_nag_count_bater);
        txtWeightCountBater=(TextView)view.findViewById(R.id.txt_weight_count_bater);
        edttxtWeightBater=(EditText)view.findViewById(R.id.edttxt_weight_bater);
        btnSaveChalan=(Button)view.findViewById(R.id.btn_save_chalan);
        btnScan=(Button)view.findViewById(R.id.btn_barcode_scan);
        mainLayoutMothePakshi=(LinearLayout)view.findViewById(R.id.layout_mothe_pakshi);
        mainLayoutChotePakshi=(LinearLayout) view.findViewById(R.id.layout_chote_pakshi);
        mainLayoutBadak=(LinearLayout)view.findViewById(R.id.layout_badak);
        mainLayoutGavran=(LinearLayout)view.findViewById(R.id.layout_gavran_pakshi);
        mainLayoutKadaknath=(LinearLayout)view.findViewById(R.id.layout_kadaknath);
        mainLayoutBater=(LinearLayout)view.findViewById(R.id.layout_bater);

        // Each category flag defaults to false when the preference has never been written. For
        // example, with only "prefs_badak" true, only the Badak row stays visible.
        boolean mothePakshiEnabled = Prefs.getSharedPreferenceBoolean(mContext, "prefs_mothe", false);
        if(mothePakshiEnabled)
            mainLayoutMothePakshi.setVisibility(View.VISIBLE);
        else
            mainLayoutMothePakshi.setVisibility(View.GONE);

        boolean chotePakshiEnabled = Prefs.getSharedPreferenceBoolean(mContext, "prefs_chote", false);
        if(chotePakshiEnabled)
            mainLayoutChotePakshi.setVisibility(View.VISIBLE);
        else
            mainLayoutChotePakshi.setVisibility(View.GONE);

        boolean badakEnabled = Prefs.getSharedPreferenceBoolean(mContext, "prefs_badak", false);
        if(badakEnabled)
            mainLayoutBadak.setVisibility(View.VISIBLE);
        else
            mainLayoutBadak.setVisibility(View.GONE);

        boolean gavranPakshiEnabled = Prefs.getSharedPreferenceBoolean(mContext, "prefs_gavran", false);
        if(gavranPakshiEnabled)
            mainLayoutGavran.setVisibility(View.VISIBLE);
        else
            mainLayoutGavran.setVisibility(View.GONE);

        boolean kadaknathEnabled = Prefs.getSharedPreferenceBoolean(mContext, "prefs_kadaknath", false);
        if(kadaknathEnabled)
            mainLayoutKadaknath.setVisibility(View.VISIBLE);
        else
            mainLayoutKadaknath.setVisibility(View.GONE);

        boolean baterEnabled = Prefs.getSharedPreferenceBoolean(mContext, "prefs_bater", false);
        if(baterEnabled)
            mainLayoutBater.setVisibility(View.VISIBLE);
        else
            mainLayoutBater.setVisibility(View.GONE);

        // With no category selected in the preferences, all of them are shown
        if(!mothePakshiEnabled && !chotePakshiEnabled && !badakEnabled && !gavranPakshiEnabled && !kadaknathEnabled && !baterEnabled) {
            mainLayoutMothePakshi.setVisibility(View.VISIBLE);
            mainLayoutChotePakshi.setVisibility(View.VISIBLE);
            mainLayoutBadak.setVisibility(View.VISIBLE);
            mainLayoutGavran.setVisibility(View.VISIBLE);
            mainLayoutKadaknath.setVisibility(View.VISIBLE);
            mainLayoutBater.setVisibility(View.VISIBLE);
        }
        // All three clicks land in this fragment's onClick, which dispatches on the view id.
        edttxtShopName.setOnClickListener(this);
        btnSaveChalan.setOnClickListener(this);
        btnScan.setOnClickListener(this);

        // Sums the '+'-separated integer parts into the count view. For "5+3+" split drops the
        // trailing empty part, giving 8; for "5++3" the empty middle part is skipped, also 8.
        // Clearing the field clears the total, which the save step reads as "category not filled".
        edttxtNagMothePakshi.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
                if(s.length() > 0) {
                    int sum = 0;
                    String s1 = s.toString();
                    String[] array = s1.split("\\+");
                    for (int i = 0; i < array.length; i++) {
                        if (!array[i].isEmpty()) sum += Integer.parseInt(array[i]);
                    }
                    txtNagCountMothePakshi.setText(sum+"");
                } else{
                    txtNagCountMothePakshi.setText("");
                }
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });

        // Same count summing as the Mothe Pakshi field, writing to the Chote Pakshi total.
        edttxtNagChotePakshi.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
                if(s.length() > 0) {
                    int sum = 0;
                    String s1 = s.toString();
                    String[] array = s1.split("\\+");
                    for (int i = 0; i < array.length; i++) {
                        if (!array[i].isEmpty()) sum += Integer.parseInt(array[i]);
                    }
                    txtNagCountChotePakshi.setText(sum + "");
                } else{
                    txtNagCountChotePakshi.setText("");
                }
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });

        // Same count summing, writing to the Badak total.
        edttxtNagBadak.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
                if(s.length() > 0) {
                    int sum = 0;
                    String s1 = s.toString();
                    String[] array = s1.split("\\+");
                    for (int i = 0; i < array.length; i++) {
                        if (!array[i].isEmpty()) sum += Integer.parseInt(array[i]);
                    }
                    txtNagCountBadak.setText(sum+"");
                } else{
                    txtNagCountBadak.setText("");
                }
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });

        // Same count summing, writing to the Gavran Pakshi total.
        edttxtNagGavranPakshi.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
                if(s.length() > 0) {
                    int sum = 0;
                    String s1 = s.toString();
                    String[] array = s1.split("\\+");
                    for (int i = 0; i < array.length; i++) {
                        if (!array[i].isEmpty()) sum += Integer.parseInt(array[i]);
                    }
                    txtNagCountGavranPakshi.setText(sum+"");

                } else{
                    txtNagCountGavranPakshi.setText("");
                }
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });

        // Same count summing, writing to the Kadaknath total.
        edttxtNagKadaknath.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
                if(s.length() > 0) {
                    int sum = 0;
                    String s1 = s.toString();
                    String[] array = s1.split("\\+");
                    for (int i = 0; i < array.length; i++) {
                        if (!array[i].isEmpty()) sum += Integer.parseInt(array[i]);
                    }
                    txtNagCountKadaknath.setText(sum+"");
                } else{
                    txtNagCountKadaknath.setText("");
                }
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });

        // Unlike the other count fields, the Bater count also fills the Bater weight field with
        // the same text, so the weight parts always match the count parts for this category.
        edttxtNagBater.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
                if(s.length() > 0) {
                    int sum = 0;
                    String s1 = s.toString();
                    String[] array = s1.split("\\+");
                    for (int i = 0; i < array.length; i++) {
                        if (!array[i].isEmpty()) sum += Integer.parseInt(array[i]);
                    }
                    txtNagCountBater.setText(sum+"");
                    // This integer total is overwritten straight away: setting the weight text on
                    // the next line fires the weight watcher, which writes its double sum. Typing
                    // "2+3" first shows "5" here and then "5.0".
                    txtWeightCountBater.setText(sum+"");
                    // Copying the raw text keeps the number of weight parts equal to the number of
                    // count parts, which the save validation requires.
                    edttxtWeightBater.setText(s1);
                } else{
                    txtNagCountBater.setText("");
                    txtWeightCountBater.setText("");
                    edttxtWeightBater.setText("");
                }
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });

        // Weight parts are summed as doubles and any part that does not parse is skipped. For
        // example, "1.5+2.25" gives 3.75, and "1.5+x" gives 1.5.
        edttxtWeightMothePakshi.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
                if(s.length() > 0) {
                    double sum = 0;
                    String s1 = s.toString();
                    String[] array = s1.split("\\+");
                    for (int i = 0; i < array.length; i++) {
                        try {
                            sum += Double.parseDouble(array[i]);
                        } catch (Exception e) {

                        }
                    }
                    // String concatenation of a double always shows a decimal part, so a whole sum
                    // of 4 appears as "4.0".
                    txtWeightCountMothePakshi.setText(sum+"");
                } else{
                    txtWeightCountMothePakshi.setText("");
                }
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });

        // Same weight summing, writing to the Chote Pakshi weight total.
        edttxtWeightChotePakshi.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
                if(s.length() > 0) {
                    double sum = 0;
                    String s1 = s.toString();
                    String[] array = s1.split("\\+");
                    for (int i = 0; i < array.length; i++) {
                        try {
                            sum += Double.parseDouble(array[i]);
                        } catch (Exception e) {

                        }
                    }
                    txtWeightCountChotePakshi.setText(sum+"");
                } else{
                    txtWeightCountChotePakshi.setText("");
                }
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });
        // Same weight summing, writing to the Badak weight total.
        edttxtWeightBadak.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
                if(s.length() > 0) {
                    double sum = 0;
                    String s1 = s.toString();
                    String[] array = s1.split("\\+");
                    for (int i = 0; i < array.length; i++) {
                        try {
                            sum += Double.parseDouble(array[i]);
                        } catch (Exception e) {

                        }
                    }
                    txtWeightCountBadak.setText(sum+"");
                } else{
                    txtWeightCountBadak.setText("");
                }
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });
        // Same weight summing, writing to the Gavran Pakshi weight total.
        edttxtWeightGavranPakshi.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
                if(s.length() > 0) {
                    double sum = 0;
                    String s1 = s.toString();
                    String[] array = s1.split("\\+");
                    for (int i = 0; i < array.length; i++) {
                        try {
                            sum += Double.parseDouble(array[i]);
                        } catch (Exception e) {

                        }
                    }
                    txtWeightCountGavranPakshi.setText(sum+"");
                } else{
                    txtWeightCountGavranPakshi.setText("");
                }
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });
        // Same weight summing, writing to the Kadaknath weight total.
        edttxtWeightKadaknath.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
                if(s.length() > 0) {
                    double sum = 0;
                    String s1 = s.toString();
                    String[] array = s1.split("\\+");
                    for (int i = 0; i < array.length; i++) {
                        try {
                            sum += Double.parseDouble(array[i]);
                        } catch (Exception e) {

                        }
                    }
                    txtWeightCountKadaknath.setText(sum+"");
                } else{
                    txtWeightCountKadaknath.setText("");
                }
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });
        // Same weight summing for Bater; it also runs when the Bater count watcher copies its text
        // into this field.
        edttxtWeightBater.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
                if(s.length() > 0) {
                    double sum = 0;
                    String s1 = s.toString();
                    String[] array = s1.split("\\+");
                    for (int i = 0; i < array.length; i++) {
                        try {
                            sum += Double.parseDouble(array[i]);
                        } catch (Exception e) {

                        }
                    }
                    txtWeightCountBater.setText(sum+"");
                } else{
                    txtWeightCountBater.setText("");
                }
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });

    }

    /**
     * Fills the chalan date with today's date in day/month/year order, using the US locale so the
     * digits stay ASCII.
     */
    private void setCurrentDate() {
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
        Date currentTime = Calendar.getInstance().getTime();
        String strDate=sdf.format(currentTime);
        edttxtChalanDate.setText(strDate);
        // Clears any error marker left on the date field.
        edttxtChalanDate.setError(null);
    }

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public void onClick(View view) {
        // Three actions are handled here: open the branch picker, validate and confirm the chalan,
        // or start a barcode scan.
        switch (view.getId())
        {
            case R.id.edttxt_shop_name:

                // Rebuilds the list from the database on every opening, so branches stored by an
                // earlier fetch appear without recreating the fragment.
                branchList = new ArrayList<String>();
                List<BranchData> branches;
                Log.d("Reading: ", "Reading all branch..");
                branches = dbHandler.getAllBranchDatas();

                for (BranchData cn : branches) {
                    String branchDetails = cn.getBranchName() + "$"+cn.getMobile1() + "$"+cn.getBranchId();

                    branchList.add(branchDetails);
                }
                // Same fallback as onCreateView; the dialog below is still built straight away
                // from whatever the list holds at this moment.
                if(branches.size() == 0)
                {
                    if(Connectivity.isNetworkConnected(mContext)==true)
                    {
                        new GetBranchDetailsAsyncTask().execute();

                    }
                    else
                    {
                        Toast.makeText(mContext, "कृपया आपले इंटरनेट चालू करा.", Toast.LENGTH_SHORT).show();
                    }

                }

                // A title-less dialog stretched to the full screen width and centered.
                final Dialog dialog = new Dialog(mContext);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.dialog_branch_list);
                WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
                layoutParams.copyFrom(dialog.getWindow().getAttributes());
                layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
                layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
                layoutParams.gravity = Gravity.CENTER;
                dialog.getWindow().setAttributes(layoutParams);
                ListView listViewBranchName=(ListView)dialog.findViewById(R.id.listview_branch_name);

                // The adapter receives the list built just above.
                final BranchListAdapter branchListAdapter=new BranchListAdapter(mContext,branchList);
                listViewBranchName.setAdapter(branchListAdapter);

                listViewBranchName.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View itemView,
                                            int position, long id) {
                        // Dismisses first, then copies the chosen row's values into the form.
                        dialog.dismiss();
                        // The shop name is taken from the row's displayed text, not from
                        // branchList by position, so it stays correct when the list is filtered.
                        branchName=((TextView)itemView.findViewById(R.id.txt_branch_name)).getText().toString();
                        edttxtShopName.setText(branchName);
                        // The mobile number view holds "mobile$branchId"
                        String mobAndBranch=((TextView)itemView.findViewById(R.id.txt_branch_mob_no)).getText().toString();
                        // '$' is a regex metacharacter, so it is escaped for split. For "M$12",
                        // index 0 is the mobile and index 1 is the branch id.
                        String[] splitMobAndBranch = mobAndBranch.split("\\$");
                        String mobNo = splitMobAndBranch[0];
                        String branchId = splitMobAndBranch[1];
                        edttxtMobileNo.setText(mobNo);
                        // The stored id is what the save step attaches to every record, so the
                        // branch shown on the form and the id that is sent stay linked only
                        // through this preference.
                        Prefs.setSharedPreferenceString(mContext, "prefs_branch_id", branchId);

                    }
                });
                ImageView btnClose=(ImageView)dialog.findViewById(R.id.btn_close);
                btnClose.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                    }
                });

                // Each change to the search field is passed to the adapter's filter.
                final EditText edttxtBranchName=(EditText)dialog.findViewById(R.id.edttxt_search_branch_name);
                edttxtBranchName.addTextChangedListener(new TextWatcher() {

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before,
                                              int count) {

                    }

                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count,
                                                  int after) {

                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        String text = edttxtBranchName.getText().toString().toLowerCase(Locale.getDefault());
                        // The raw typed text goes to the adapter, not the lower-cased copy built
                        // on the line above.
                        branchListAdapter.filter(s.toString());
                    }
                });
                dialog.show();
                break;
            case R.id.btn_save_chalan:
                // Collects one record per category that has a count total. It is final because the
                // confirm listener reads it after this method returns.
                final List<SaveDriverChallan> saveDriverChlnModelList=new ArrayList<>();
                final Dialog dialogSave = new Dialog(mContext);
                dialogSave.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialogSave.setContentView(R.layout.dialog_save_driver_chalan);
                WindowManager.LayoutParams windowLayoutParams = new WindowManager.LayoutParams();
                windowLayoutParams.copyFrom(dialogSave.getWindow().getAttributes());
                windowLayoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
                windowLayoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
                windowLayoutParams.gravity = Gravity.CENTER;
                dialogSave.getWindow().setAttributes(windowLayoutParams);

                // The summary fields are bound again to this new dialog on each save, replacing
                // the references from any earlier dialog.
                layoutMothePakshi=(LinearLayout)dialogSave.findViewById(R.id.layout_mothe_pakshi);
                txtQuantityMothePakshi=(TextView)dialogSave.findViewById(R.id.txt_quantity_mothe_pakshi);
                txtWeightMothePakshi=(TextView)dialogSave.findViewById(R.id.txt_weight_mothe_pakshi);
                layoutChotePakshi=(LinearLayout)dialogSave.findViewById(R.id.layout_chote_pakshi);
                txtQuantityChotePakshi=(TextView)dialogSave.findViewById(R.id.txt_quantity_chote_pakshi);
                txtWeightChotePakshi=(TextView)dialogSave.findViewById(R.id.txt_weight_chote_pakshi);
                layoutBadak=(LinearLayout)dialogSave.findViewById(R.id.layout_badak);
                txtQuantityBadak=(TextView)dialogSave.findViewById(R.id.txt_quantity_badak);
                txtWeightBadak=(TextView)dialogSave.findViewById(R.id.txt_weight_badak);
                layoutGavranPakshi=(LinearLayout)dialogSave.findViewById(R.id.layout_gavran_pakshi);
                txtQuantityGavranPakshi=(TextView)dialogSave.findViewById(R.id.txt_quantity_gavran_pakshi);
                txtWeightGavranPakshis=(TextView)dialogSave.findViewById(R.id.txt_weight_gavran_pakshi);
                layoutKadaknath=(LinearLayout)dialogSave.findViewById(R.id.layout_kadaknath);
                layoutBater=(LinearLayout)dialogSave.findViewById(R.id.layout_bater);
                txtQuantityKadaknath=(TextView)dialogSave.findViewById(R.id.txt_quantity_kadaknath);
                txtWeightKadaknath=(TextView)dialogSave.findViewById(R.id.txt_weight_kadaknath);
                txtQuantityBater=(TextView)dialogSave.findViewById(R.id.txt_quantity_bater);
                txtWeightBater=(TextView)dialogSave.findViewById(R.id.txt_weight_bater);
                btnCancel=(Button)dialogSave.findViewById(R.id.btn_cancel);
                btnConfirm=(Button)dialogSave.findViewById(R.id.btn_confirm);

                // Logged-in user id, or an empty string when the preference is missing.
                final String userId = Prefs.getSharedPreferenceString(mContext, "prefs_userid", "");
                // A 12-hour time with an AM/PM marker. It is formatted once, so every record in
                // one chalan carries the same timestamp.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd-hh:mma", Locale.US);
                final String mobileDate = sdf.format(new Date());

                // Empty until a branch has been picked or scanned; records are still built with
                // that empty id.
                String branchId = Prefs.getSharedPreferenceString(mContext, "prefs_branch_id", "");

                // A category takes part only when its count total is non-empty. Its weight is not
                // checked here; the validation loop below rejects a missing weight.
                if (!txtNagCountMothePakshi.getText().toString().trim().equals("")) {
                    layoutMothePakshi.setVisibility(View.VISIBLE);
                    txtQuantityMothePakshi.setText(txtNagCountMothePakshi.getText());
                    txtWeightMothePakshi.setText(txtWeightCountMothePakshi.getText());
                    SaveDriverChallan driverChallan =new SaveDriverChallan();
                    // Each category sends its own fixed Id string, which the server receives as
                    // "Id".
                    driverChallan.setId("1");
                    driverChallan.setBranchId(branchId);
                    driverChallan.setEmployeeId(userId);
                    driverChallan.setQty(txtNagCountMothePakshi.getText().toString());
                    driverChallan.setWeight(txtWeightCountMothePakshi.getText().toString());
                    // The raw '+' text is kept alongside the totals, both for the part-count
                    // validation and as StringQty and StringWt in the payload.
                    driverChallan.setStringQty(edttxtNagMothePakshi.getText().toString());
                    driverChallan.setStringWt(edttxtWeightMothePakshi.getText().toString());
                    driverChallan.setMobileDate(mobileDate);
                    saveDriverChlnModelList.add(driverChallan);
                }
                else{
                    layoutMothePakshi.setVisibility(View.GONE);
                }

                // Same record building as above with Id "2", for the Chote Pakshi category.
                if (!txtNagCountChotePakshi.getText().toString().trim().equals("")) {
                    layoutChotePakshi.setVisibility(View.VISIBLE);
                    txtQuantityChotePakshi.setText(txtNagCountChotePakshi.getText());
                    txtWeightChotePakshi.setText(txtWeightCountChotePakshi.getText());

                    SaveDriverChallan driverChallan =new SaveDriverChallan();
                    driverChallan.setId("2");
                    driverChallan.setBranchId(branchId);
                    driverChallan.setEmployeeId(userId);
                    driverChallan.setQty(txtNagCountChotePakshi.getText().toString());
                    driverChallan.setWeight(txtWeightCountChotePakshi.getText().toString());
                    driverChallan.setStringQty(edttxtNagChotePakshi.getText().toString());
                    driverChallan.setStringWt(edttxtWeightChotePakshi.getText().toString());
                    driverChallan.setMobileDate(mobileDate);
                    saveDriverChlnModelList.add(driverChallan);
                }
                else{
                    layoutChotePakshi.setVisibility(View.GONE);
                }

                // Same record building with Id "4", for the Badak category.
                if (!txtNagCountBadak.getText().toString().trim().equals("")) {
                    layoutBadak.setVisibility(View.VISIBLE);
                    txtQuantityBadak.setText(txtNagCountBadak.getText());
                    txtWeightBadak.setText(txtWeightCountBadak.getText());

                    SaveDriverChallan driverChallan =new SaveDriverChallan();
                    driverChallan.setId("4");
                    driverChallan.setBranchId(branchId);
                    driverChallan.setEmployeeId(userId);
                    driverChallan.setQty(txtNagCountBadak.getText().toString());
                    driverChallan.setWeight(txtWeightCountBadak.getText().toString());
                    driverChallan.setStringQty(edttxtNagBadak.getText().toString());
                    driverChallan.setStringWt(edttxtWeightBadak.getText().toString());
                    driverChallan.setMobileDate(mobileDate);
                    saveDriverChlnModelList.add(driverChallan);
                }
                else{
                    layoutBadak.setVisibility(View.GONE);
                }

                // Same record building with Id "5", for the Gavran Pakshi category.
                if (!txtNagCountGavranPakshi.getText().toString().trim().equals("")) {
                    layoutGavranPakshi.setVisibility(View.VISIBLE);
                    txtQuantityGavranPakshi.setText(txtNagCountGavranPakshi.getText());
                    txtWeightGavranPakshis.setText(txtWeightCountGavranPakshi.getText());

                    SaveDriverChallan driverChallan =new SaveDriverChallan();
                    driverChallan.setId("5");
                    driverChallan.setBranchId(branchId);
                    driverChallan.setEmployeeId(userId);
                    driverChallan.setQty(txtNagCountGavranPakshi.getText().toString());
                    driverChallan.setWeight(txtWeightCountGavranPakshi.getText().toString());
                    driverChallan.setStringQty(edttxtNagGavranPakshi.getText().toString());
                    driverChallan.setStringWt(edttxtWeightGavranPakshi.getText().toString());
                    driverChallan.setMobileDate(mobileDate);
                    saveDriverChlnModelList.add(driverChallan);
                }
                else{
                    layoutGavranPakshi.setVisibility(View.GONE);
                }

                // Same record building with Id "6", for the Kadaknath category.
                if (!txtNagCountKadaknath.getText().toString().trim().equals("")) {
                    layoutKadaknath.setVisibility(View.VISIBLE);
                    txtQuantityKadaknath.setText(txtNagCountKadaknath.getText());
                    txtWeightKadaknath.setText(txtWeightCountKadaknath.getText());

                    SaveDriverChallan driverChallan =new SaveDriverChallan();
                    driverChallan.setId("6");
                    driverChallan.setBranchId(branchId);
                    driverChallan.setEmployeeId(userId);
                    driverChallan.setQty(txtNagCountKadaknath.getText().toString());
                    driverChallan.setWeight(txtWeightCountKadaknath.getText().toString());
                    driverChallan.setStringQty(edttxtNagKadaknath.getText().toString());
                    driverChallan.setStringWt(edttxtWeightKadaknath.getText().toString());
                    driverChallan.setMobileDate(mobileDate);
                    saveDriverChlnModelList.add(driverChallan);
                }
                else{
                    layoutKadaknath.setVisibility(View.GONE);
                }

                // Same record building with Id "7", for Bater, whose weight text mirrors its count
                // text.
                if (!txtNagCountBater.getText().toString().trim().equals("")) {
                    layoutBater.setVisibility(View.VISIBLE);
                    txtQuantityBater.setText(txtNagCountBater.getText());
                    txtWeightBater.setText(txtWeightCountBater.getText());

                    SaveDriverChallan driverChallan =new SaveDriverChallan();
                    driverChallan.setId("7");
                    driverChallan.setBranchId(branchId);
                    driverChallan.setEmployeeId(userId);
                    driverChallan.setQty(txtNagCountBater.getText().toString());
                    driverChallan.setWeight(txtWeightCountBater.getText().toString());
                    driverChallan.setStringQty(edttxtNagBater.getText().toString());
                    driverChallan.setStringWt(edttxtWeightBater.getText().toString());
                    driverChallan.setMobileDate(mobileDate);
                    saveDriverChlnModelList.add(driverChallan);
                }
                else{
                    layoutBater.setVisibility(View.GONE);
                }
                // Cancel only closes the dialog; the form keeps its values, so the driver can
                // correct them and save again.
                btnCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialogSave.dismiss();
                    }
                });
                // Attached before validation runs, but it can only be reached after the dialog is
                // shown, which happens only when validation passes.
                btnConfirm.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialogSave.dismiss();
                        try {
                            JSONArray finalJsnArray = new JSONArray();
                            // Turns each record into a JSON object, with the keys in the names the
                            // server payload uses.
                            for (int i = 0; i < saveDriverChlnModelList.size(); i++) {
                                JSONObject jsnobject = new JSONObject();
                                jsnobject.put("Id", saveDriverChlnModelList.get(i).getId());
                                // BranchId, EmployeeId and MobileDate come from the first record.
                                // Every record was built with the same branchId, userId and
                                // mobileDate, so the values match.
                                jsnobject.put("BranchId", saveDriverChlnModelList.get(0).getBranchId());
                                jsnobject.put("Qty", saveDriverChlnModelList.get(i).getQty());
                                jsnobject.put("weight", saveDriverChlnModelList.get(i).getWeight());
                                jsnobject.put("StringQty", saveDriverChlnModelList.get(i).getStringQty());
                                jsnobject.put("StringWt",saveDriverChlnModelList.get(i).getStringWt());
                                jsnobject.put("EmployeeId", saveDriverChlnModelList.get(0).getEmployeeId());
                                jsnobject.put("MobileDate", saveDriverChlnModelList.get(0).getMobileDate());
                                finalJsnArray.put(jsnobject);
                            }
                            // The dialog is shown only for a non-empty list, so at this point the
                            // array holds at least one object.
                            if (finalJsnArray.length() > 0){
                                if(Connectivity.isNetworkConnected(mContext)==true)
                                {
                                    // Every backslash is removed from the serialized array before
                                    // it is sent. The same stripped text is what gets stored if
                                    // the send fails.
                                    new SaveDriverChickenDataAsyncTask().execute(finalJsnArray.toString().replace("\\",""));
                                }
                                else if(getActivity() != null)
                                {
                                    // Offline: keep the chalan in the local database
                                    getActivity().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {

                                            // Stores the same stripped JSON text that would have
                                            // been posted, through the same DBHandler call used
                                            // when a post fails.
                                            dbHandler.saveChalan(finalJsnArray.toString().replace("\\",""));
                                            Toast.makeText(mContext, "चलन सेव झाले आहे.", Toast.LENGTH_SHORT).show();
                                            // Replacing this fragment with a new instance resets
                                            // the form, including the date, totals and branch
                                            // fields.
                                            openFragment(null,DriverChalanFragment.class,true);

                                        }
                                    });
                                }
                            }
                        } catch (JSONException e) {

                        }
                    }
                });

                // Each category needs as many weights as quantities
                boolean isvalid=true;
                // Validation runs after the summary rows are filled but before the dialog is
                // shown; a single failing record keeps the dialog hidden.
                for (int i = 0; i < saveDriverChlnModelList.size(); i++) {

                    // Splitting on '+' drops trailing empty parts, so "5+3+" gives two parts, the
                    // same as "5+3".
                    String[] qtyString = saveDriverChlnModelList.get(i).getStringQty().split("\\+");
                    String[] wtString = saveDriverChlnModelList.get(i).getStringWt().split("\\+");

                    // For example, count "5+3" with weight "10.5+6" passes (two parts each).
                    // Weight "16.5" fails (one part against two). A count with an empty weight
                    // fails, because "" splits to one empty part that does not parse.
                    if (qtyString.length != wtString.length || !allPartsParse(wtString)) {
                        // The toast is raised once for each failing record, not once per save.
                        Toast.makeText(mContext, "जेवढे पक्षी तेवढे वजन व्यवस्थित टाका.", Toast.LENGTH_SHORT).show();
                        isvalid = false;
                    }

                }
                // With an empty list the loop never runs, so isvalid stays true; the size check is
                // what shows the "count and weight required" toast instead of an empty dialog.
                if (isvalid==true && saveDriverChlnModelList.size() > 0){
                    dialogSave.show();
                }
                else if (saveDriverChlnModelList.size() == 0){
                    Toast.makeText(mContext, "पक्ष्यांचे नग आणि वजन टाकणे अनिवार्य आहे.", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.btn_barcode_scan:


                // Built from the activity, so the ZXing library delivers the scan result to the
                // activity's onActivityResult, not to this fragment.
                IntentIntegrator integrator = new IntentIntegrator(getActivity());
                integrator.setPrompt("Scan a barcode");
                // Camera id 0 is the first camera the device lists.
                integrator.setCameraId(0);  // Use a specific camera of the device
                integrator.setOrientationLocked(true);
                integrator.setBeepEnabled(true);
                // Uses the app's portrait capture screen together with the orientation lock set
                // above.
                integrator.setCaptureActivity(CaptureActivityPortrait.class);
                integrator.initiateScan();
                break;
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    public void refreshFragmentAfterScan()
    {
        final String scanShopIdFromURLAfterScan = Prefs.getSharedPreferenceString(mContext, "prefs_scanned_shop_id", "");
        if(scanShopIdFromURLAfterScan != null && !scanShopIdFromURLAfterScan.equals("")) {

            List<BranchData> branches;
            Log.d("Reading: ", "Reading all branch..");
            branches = dbHandler.getAllBranchDatas();

            // With no stored branches this only starts the fetch; the scanned code is not matched
            // on this call.
            if(branches.size() == 0)
            {
                if(Connectivity.isNetworkConnected(mContext)==true)
                {
                    new GetBranchDetailsAsyncTask().execute();

                }
                else
                {
                    Toast.makeText(mContext, "कृपया आपले इंटरनेट चालू करा.", Toast.LENGTH_SHORT).show();
                }

            }
            else
            {
                // Compares the scanned code with the bracketed code at the start of each stored
                // branch name.
                for (BranchData cn : branches) {
                    String branchDetails = cn.getBranchName();
                    String mobNumber = cn.getMobile1();
                    // Branch names start with "(code)"; the code is padded to three digits
                    String bracnnameOnly = branchDetails.trim().substring(1, branchDetails.indexOf(")"));
                    while (bracnnameOnly.length() < 3) {
                        bracnnameOnly = "0" + bracnnameOnly;
                    }
                    // Read again on each pass, but it holds the same value as the check at the top
                    // of the method.
                    String scannedShopId = Prefs.getSharedPreferenceString(mContext, "prefs_scanned_shop_id", "");

                    // Trimmed and compared without regard to case, so "012" matches a scanned
                    // "012" but not "12".
                    if (scannedShopId.trim().equalsIgnoreCase(bracnnameOnly.trim())) {
                        edttxtShopName.setText(branchDetails);
                        edttxtMobileNo.setText(mobNumber);
                        // Stores the scanned code string itself as the branch id, not the id field
                        // of the matched database row.
                        Prefs.setSharedPreferenceString(mContext, "prefs_branch_id", scannedShopId);
                        // Stops at the first matching branch; later branches with the same padded
                        // code are never examined.
                        return;
                    }
                }
                // When no branch matches, the shop and mobile fields are cleared, but any branch
                // id already in preferences is left in place.
                Toast.makeText(mContext, "स्कॅन केलेला ब्रांच कोड चुकीचा आहे", Toast.LENGTH_LONG).show();
                edttxtShopName.setText("");
                edttxtMobileNo.setText("");
            }
        }
    }

    /**
     * Returns true only when every part parses as a double, and also for an empty array, for
     * example from splitting "+". Surrounding whitespace is accepted because parseDouble trims it,
     * but an empty part is rejected.
     */
    private boolean allPartsParse(String[] parts)
    {
        for (String part : parts) {
            try {
                Double.parseDouble(part);
            } catch (NumberFormatException e) {
                return false;
            }
        }
        return true;
    }

    /**
     * Replaces the content of the frame container with a new instance of the given class,
     * optionally animated.
     */
    private void openFragment(Fragment fragment,Class classname,boolean isAnimation)
    {
        // A detached fragment has no activity and no fragment manager to commit with, so the call
        // returns without doing anything.
        if(getActivity()==null)
            return;
        try{
            // Reflection needs a public no-argument constructor. On success the passed fragment
            // argument is replaced, so callers pass null.
            fragment = (Fragment)classname.newInstance();
        }catch (Exception ex)
        {
            ex.printStackTrace();
        }
        FragmentTransaction trans=getFragmentManager().beginTransaction();
        if(isAnimation==true)
            trans.setCustomAnimations( R.anim.enter_from_right,R.anim.exit_to_left,R.anim.enter_from_right,R.anim.exit_to_left);
        // The transaction is not added to the back stack, so Back does not return to the old form.
        trans.replace(R.id.frame_container,fragment,"").commit();
    }
    /**
     * Posts the chalan JSON to the server in the background. On the UI thread it shows a progress
     * dialog, then either resets the form or falls back to local storage.
     */
    class SaveDriverChickenDataAsyncTask extends AsyncTask<String, Void, String>{

        /**
         * Holds the server response body; it stays null when the request throws.
         */
        private String result = null;
        /**
         * The JSON that was sent, kept so onPostExecute can store it locally when the post fails.
         */
        private String chalanData;
        private Exception exception;

        AlertDialog progress  ;

        {
            // Built in an instance initializer, so the progress dialog exists as soon as the task
            // is constructed on the UI thread.
            progress = new SpotsDialog.Builder()
                    .setContext(mContext)
                    .build();
        }
        @Override
        protected void onPreExecute() {

            // The progress dialog is shown only while the fragment is attached; the nested check
            // repeats the same condition.
            if(getActivity()!=null)
            {
                if(getActivity()!=null)
                {
                    progress.show();
                }

            }
        }

        @Override
        protected String doInBackground(String... userName) {

            try {

                // The first argument is the stripped JSON array text produced in the confirm
                // handler.
                String jsonArray = userName[0];
                chalanData = jsonArray;
                JSONObject jsonObjSend = new JSONObject();

                HttpClient httpClient = new DefaultHttpClient();
                // The save endpoint is called with a POST request.
                HttpPost httpPostReq = new HttpPost("http://chalan-server.example/api/SAVEDATA");
                // The body is "=" followed by the JSON, sent as a form-encoded body: a single
                // field with an empty name whose value is the array.
                StringEntity se = new StringEntity("="+jsonArray, "UTF-8");
                httpPostReq.setEntity(se);
                httpPostReq.setHeader("Content-Type", "application/x-www-form-urlencoded");

                HttpResponse response = httpClient.execute(httpPostReq);
                // Logs the entity object's toString, not the response body.
                Log.w("QueingSystem", response.getEntity().toString());
                // Reads the whole body as a string, which becomes the task result.
                result = EntityUtils.toString(response.getEntity());
                httpClient.getConnectionManager().shutdown();
                return result;
            } catch (Exception e) {
                // Any failure, including a missing network or a bad response, ends here and
                // returns null, which onPostExecute treats as a failed send.
                Log.d("InputStream", String.valueOf(e.getLocalizedMessage()));
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            // Dismissal is skipped when the fragment is detached.
            if(getActivity()!=null)
                progress.dismiss();
            // chalanData is set at the start of doInBackground, so a null result means the send
            // was tried and failed; the chalan is then stored as in the offline path.
            if(result==null && chalanData!=null){
                // Sending failed: keep the chalan in the local database
                dbHandler.saveChalan(chalanData);
                Toast.makeText(mContext, "चलन सेव झाले आहे.", Toast.LENGTH_SHORT).show();
                openFragment(null,DriverChalanFragment.class,true);
            }
            if(result!=null){

                // Accepts a body that is either a JSON object or a JSON array.
                boolean isvalid = isJSONValid(result);
                if(isvalid==false)
                {
                    Toast.makeText(mContext, "Not save", Toast.LENGTH_SHORT).show();
                }else{

                    JSONObject jobj= null;
                    try {
                        jobj = new JSONObject(result);
                        // The post counts as saved only when the object has a "Data" string equal
                        // to "Success", compared without regard to case; any other reply keeps the
                        // form for another try.
                        if(jobj.has("Data") && jobj.getString("Data").equalsIgnoreCase("Success")){
                            Toast.makeText(mContext, "व्यवस्थित रित्या save झाले आहे", Toast.LENGTH_SHORT).show();
                            // A fresh fragment clears the form, so the same chalan is not sent
                            // twice.
                            openFragment(null,DriverChalanFragment.class,true);
                        }
                        else
                            Toast.makeText(mContext, "Not save", Toast.LENGTH_SHORT).show();

                    } catch (JSONException e) {
                        // A body that is a JSON array passes the check above but fails here, so it
                        // is only logged, with no toast.
                        e.printStackTrace();
                    }
                }

            }
        }

    }

    /**
     * Fetches the branch list from the server and fills the shop fields for the branch whose
     * padded id matches the scanned code, without using the local database.
     */
    class GetBranchDetailsByScanAsyncTask extends AsyncTask<Void, Void, String>{
        AlertDialog progress  ;

        {
            // Progress dialog built at construction from the fragment's context, like in the other
            // tasks.
            progress = new SpotsDialog.Builder()
                    .setContext(mContext)
                    .build();
        }
        private Exception exception;

        @Override
        protected void onPreExecute() {

            if(getActivity()!=null)
            {
                progress.show();
            }
        }

        @Override
        protected String doInBackground(Void... urls) {
            HttpURLConnection urlConnection = null;
            try {
                // HttpURLConnection defaults to GET, so this is a plain GET of the branch list.
                URL url = new URL("http://chalan-server.example/api/GetBranchDetails");

                urlConnection = (HttpURLConnection) url.openConnection();
                try {
                    // Reads the response line by line, adding a newline after each line, including
                    // the last one.
                    BufferedReader r = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
                    StringBuilder total = new StringBuilder();
                    String line;
                    while ((line = r.readLine()) != null) {
                        total.append(line).append('\n');
                    }
                    r.close();
                    return total.toString();
                }
                finally {
                    // Disconnects after a successful read, and also when reading fails.
                    urlConnection.disconnect();
                }
            }
            catch(Exception e) {
                // Any error returns null, which onPostExecute reports with a toast.
                Log.e("ERROR", e.getMessage(), e);
                return null;
            }
        }

        // onPostExecute displays the results of the AsyncTask.
        @RequiresApi(api = Build.VERSION_CODES.KITKAT)
        @Override
        protected void onPostExecute(String response) {

            // Dismissed unconditionally, unlike the save task, which checks for an attached
            // activity first.
            progress.dismiss();
            if(response == null)
            {
                Toast.makeText(mContext, "Failed to load branch details", Toast.LENGTH_SHORT).show();
            } else  {
                String scannedShopId = Prefs.getSharedPreferenceString(mContext, "prefs_scanned_shop_id", "");

                Log.i("INFO", response);
                try {

                    JSONObject jResponse = new JSONObject(response);
                    // A missing "Data" key throws, which the Throwable catch below logs.
                    JSONArray getArrData = jResponse.getJSONArray("Data");

                    if (getArrData.length() > 0) {
                        for (int i = 0; i < getArrData.length(); i++) {
                            JSONObject jsnArrayObj = getArrData.getJSONObject(i);

                            String brancId = jsnArrayObj.getString("BranchId");
                            String brancName = jsnArrayObj.getString("BranchName");
                            String mobNum = jsnArrayObj.getString("Mobile1");
                            // Pads the server id to three digits, so "7" becomes "007" and matches
                            // a scanned "007".
                            String bracnnameOnly = brancId;

                            while (bracnnameOnly.length() < 3) {
                                bracnnameOnly = "0" + bracnnameOnly;
                            }

                            if (scannedShopId.trim().equalsIgnoreCase(bracnnameOnly.trim())) {
                                edttxtShopName.setText(brancName);
                                edttxtMobileNo.setText(mobNum);

                                // Fills the shop name and mobile but, unlike
                                // refreshFragmentAfterScan, does not write "prefs_branch_id".
                                return;
                            }


                        }
                        // Reached only when the array is non-empty and nothing matched; an empty
                        // array leaves the fields untouched without a message.
                        Toast.makeText(mContext, "स्कॅन केलेला ब्रांच कोड चुकीचा आहे", Toast.LENGTH_LONG).show();
                        edttxtShopName.setText("");
                        edttxtMobileNo.setText("");
                    }
                } catch(Throwable t){
                    // Dismisses again; the dialog was already dismissed at the top of the method.
                    progress.dismiss();
                    Log.e("My App", "Could not parse malformed JSON:");
                }
            }
        }



    }
    /**
     * Downloads all branches, rebuilds branchList and stores each branch in the local database
     * when its id is not already there.
     */
    class GetBranchDetailsAsyncTask extends AsyncTask<Void, Void, String>{

        AlertDialog progress  ;

        {
            progress = new SpotsDialog.Builder()
                    .setContext(mContext)
                    .build();
        }
        private Exception exception;

        @Override
        protected void onPreExecute() {

            if(getActivity()!=null)
            {
                progress.show();
            }
        }

        @Override
        protected String doInBackground(Void... urls) {
            HttpURLConnection urlConnection = null;
            try {
                URL url = new URL("http://chalan-server.example/api/GetBranchDetails");

                // Same GET and line reading as the scan task, against the same endpoint.
                urlConnection = (HttpURLConnection) url.openConnection();
                try {
                    BufferedReader r = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
                    StringBuilder total = new StringBuilder();
                    String line;
                    while ((line = r.readLine()) != null) {
                        total.append(line).append('\n');
                    }
                    r.close();
                    return total.toString();
                }
                finally {
                    urlConnection.disconnect();
                }
            }
            catch(Exception e) {
                Log.e("ERROR", e.getMessage(), e);
                return null;
            }
        }

        // onPostExecute displays the results of the AsyncTask.
        @RequiresApi(api = Build.VERSION_CODES.KITKAT)
        @Override
        protected void onPostExecute(String response) {

            // Dismissed before parsing, so the dialog closes whether or not the response is
            // usable.
            progress.dismiss();
            if(response == null)
            {
                Toast.makeText(mContext, "Failed to load branch details", Toast.LENGTH_SHORT).show();
            } else  {
                Log.i("INFO", response);

                try {


                    JSONObject jResponse = new JSONObject(response);
                    // Replaces branchList with a new list, so entries from an earlier load are
                    // dropped before the server's entries are added.
                    branchList = new ArrayList<String>();
                    JSONArray arrayBranchdata = jResponse.getJSONArray("Data");

                    for (int i=0;i<arrayBranchdata.length();i++){

                        JSONObject jObjbranchdata = arrayBranchdata.getJSONObject(i);



                        // The id is parsed as an int, so "007" becomes 7. A non-numeric id throws,
                        // and the catch below stops processing the remaining entries.
                        final int branchId = Integer.parseInt(jObjbranchdata.getString("BranchId"));
                        final String branchName = jObjbranchdata.getString("BranchName");
                        final String branchMobileNo = jObjbranchdata.getString("Mobile1");

                        // Same "name$mobile$id" layout as the lists built from the database.
                        branchList.add(branchName+"$"+branchMobileNo+"$"+branchId);


                        // Branches are written to the database only while the fragment is
                        // attached; otherwise they go only into branchList.
                        if(getActivity() != null) {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {

                                    // Inserts only ids that are not yet stored, so repeated
                                    // fetches do not create duplicate rows.
                                    if(dbHandler.isBranchExistInDB(String.valueOf(branchId)) == false) {



                                        dbHandler.addBranch(new BranchData(branchId, branchName, branchMobileNo));
                                    }
                                }
                            });
                        }
                    }

                } catch(Throwable t){
                    // Any parse or conversion error ends the loop; branches handled before it stay
                    // in the list and the database.
                    progress.dismiss();
                    Log.e("My App", "Could not parse malformed JSON:");
                }
            }
        }



    }

    /**
     * Returns true when the text parses as either a JSON object or a JSON array, and false only
     * when both parses fail.
     */
    public boolean isJSONValid(String test) {
        try {
            new JSONObject(test);
        } catch (JSONException ex) {
            // a JSON array is valid as well
            try {
                new JSONArray(test);
            } catch (JSONException ex1) {
                return false;
            }
        }
        return true;
    }

}
