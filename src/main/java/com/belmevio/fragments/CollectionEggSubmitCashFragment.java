/*
 * Records a payment collected from a shop, split into cash, SODEXO and cheque amounts, and either
 * posts it to a web service or keeps it in the local database when there is no network. The form's
 * shop is picked from a searchable dialog of branches or matched from a scanned three-digit code.
 * Its id travels through the prefs_branch_id preference, which is cleared each time the view is
 * created and read again when the save button is pressed. Branch and bank lists come from
 * DBHandler and are refreshed by background tasks that fetch JSON from the server and add entries
 * the database lacks. Saving shows a confirmation dialog of the non-blank amounts, then builds one
 * SaveCollection record per payment mode. Those records are sent as one JSON array or written one
 * by one as Gson text, and a fresh copy of the fragment replaces this one on success.
 */
package com.belmevio.fragments;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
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
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.belmevio.R;
import com.belmevio.activities.CaptureActivityPortrait;
import com.belmevio.adapters.BankListAdapter;
import com.belmevio.adapters.BranchListAdapter;
import com.belmevio.database.DBHandler;
import com.belmevio.models.BranchData;
import com.belmevio.models.SaveCollection;
import com.belmevio.utils.Connectivity;
import com.belmevio.utils.Prefs;
import com.google.gson.Gson;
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
 * The fragment is the click handler for its form views, and onClick dispatches on the view id. The
 * inner AsyncTask classes read and write this fragment's fields, lists and views directly, so
 * their results land on whichever form this instance is showing.
 */
public class CollectionEggSubmitCashFragment extends Fragment implements View.OnClickListener {
    /**
     * Holds the last chosen collection date. It starts at the current moment so the picker first
     * opens on today, and afterwards only its year, month and day are changed, by
     * selectedFromDate.
     */
    Calendar collectionDtCalendar = Calendar.getInstance();
    /**
     * Holds the last chosen cheque date, kept apart from the collection date. It starts at today
     * and is changed only by the chequeDate listener.
     */
    Calendar chequeDtCalendar = Calendar.getInstance();
    private Context mContext;
    private EditText edttxtCollectionDate, edttxtShopName, edttxtMobNo, edttxtShillak, edttxtInterest,
            edttxtByCash, edttxtBySodexo, edttxtChequeAmount, edttxtChequeNo,
            edttxtBankName, edttxtChequeDate;
    private Button btnBarcodeScan, btnSaveCollection;
    private CheckBox checkboxByCheque;
    private LinearLayout layoutByCheque;
    /**
     * Listener created in onCreateView that copies the picked day into collectionDtCalendar and
     * rewrites the collection date field.
     */
    private DatePickerDialog.OnDateSetListener selectedFromDate;
    /**
     * Listener created in onCreateView that copies the picked day into chequeDtCalendar and
     * rewrites the cheque date field.
     */
    private DatePickerDialog.OnDateSetListener chequeDate;
    /**
     * Mirrors the cheque checkbox. The submit check, the confirmation dialog and the confirm
     * handler all read it to decide whether the cheque amount counts and whether a cheque record
     * is built.
     */
    private boolean isCheckboxByChequeSelected = false;

    //Db
    private DBHandler dbHandler;

    //dialog
    private LinearLayout dialogLayoutByCash, dialogLayoutBySODEXO, dialogLayoutByCheque;
    /**
     * Views of the confirmation dialog. They are looked up again each time the save button builds
     * a new dialog, so they point at the newest one.
     */
    private TextView dialogTxtByCash, dialogTxtBySODEXO, dialogTxtByCheque;
    private Button btnCancel, btnConfirm;

    //Adapter list
    private List<String> branchList;
    /**
     * Bank names shown in the bank picker. The field is null until a load from the server or the
     * database finishes, and each load replaces it with a new list.
     */
    private List<String> bankList;
    /**
     * Records built by the confirm handler, in the order cash, SODEXO, cheque. The list is
     * recreated on every confirm, and the offline save loop reads it by index.
     */
    private List<SaveCollection> saveCollectionDataList;

    /**
     * Inflates the form, clears any shop id left from an earlier visit, wires the views and both
     * date listeners, and fills the date fields with today. It then starts the delayed branch load
     * and the bank load shown below.
     */
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_collection_submit_cash, container, false);
        mContext = getActivity();
        // Emptying prefs_branch_id here means a save sends an empty BranchId until a shop is
        // picked from the list or matched by a scan.
        Prefs.setSharedPreferenceString(mContext, "prefs_branch_id", "");
        dbHandler = new DBHandler(mContext);
        findViews(rootView);

        // DatePicker hands back a zero-based month, and Calendar.MONTH uses the same base, so the
        // value is stored unchanged; picking the third month of the year gives monthOfYear 2,
        // which Calendar also reads as the third month.
        selectedFromDate = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                collectionDtCalendar.set(Calendar.YEAR, year);
                collectionDtCalendar.set(Calendar.MONTH, monthOfYear);
                collectionDtCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                updateCollectionDateLabel();
            }
        };
        chequeDate = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                chequeDtCalendar.set(Calendar.YEAR, year);
                chequeDtCalendar.set(Calendar.MONTH, monthOfYear);
                chequeDtCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                updateChequeDateLabel();
            }
        };
        // Both fields start with today's date in dd/MM/yyyy, and the calendars behind the pickers
        // already hold the same day, so the field and the picker agree before anything is chosen.
        setCurrentDate();
        setChequeCurrentDate();

        // The Handler is created here on the main thread, so the delayed task also runs on the
        // main thread and may touch the views, mContext and the database helper directly.
        final Handler handler = new Handler();
        // After 15000 milliseconds the branch list is rebuilt from the database. Only when the
        // database holds no branch at all is a network fetch started; without a network a toast is
        // shown instead.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                //Reading all branch
                branchList = new ArrayList<>();
                Log.d("Reading: ", "Reading all branch..");
                List<BranchData> branchDataList = dbHandler.getAllBranchDatas();
                for (BranchData branchData : branchDataList) {
                    // Each entry joins name, mobile and id with dollar signs, the same form
                    // GetBranchDetailsAsyncTask builds; a branch named Main with mobile 12345 and
                    // id 7 becomes Main$12345$7.
                    branchList.add(branchData.getBranchName() + "$" + branchData.getMobile1() + "$" + branchData.getBranchId());
                }
                if (branchDataList.size() == 0) {
                    if (Connectivity.isNetworkConnected(mContext)) {
                        new GetBranchDetailsAsyncTask().execute();
                    } else {
                        Toast.makeText(mContext, "कृपया आपले इंटरनेट चालू करा.", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }, 15000);

        // onCreateView runs on the main thread, so runOnUiThread runs this block at once, not
        // later. With a network the bank list comes from the server; without one it comes from the
        // copy earlier fetches saved in the database.
        getActivity().runOnUiThread(new Runnable() {
            public void run() {
                if (Connectivity.isNetworkConnected(mContext)) {
                    new GetBankListAsyncTask().execute();
                } else {
                    //Reading all banks
                    bankList = new ArrayList<>();
                    Log.d("Reading: ", "Reading all branch..");
                    List<String> bankNameList = dbHandler.getAllBanks();
                    for (String bankName : bankNameList) {
                        bankList.add(bankName);
                    }
                }
            }
        });
        return rootView;
    }

    /**
     * Looks up every form view by id and makes this fragment the click handler for the two date
     * fields, the shop name, the bank name, and the scan and save buttons. onCreateView calls it
     * before anything else reads these views, so the fields are non-null from then on.
     */
    private void findViews(View rootView) {
        edttxtCollectionDate = (EditText) rootView.findViewById(R.id.edttxt_collection_date);
        edttxtShopName = (EditText) rootView.findViewById(R.id.edttxt_shop_name);
        btnBarcodeScan = (Button) rootView.findViewById(R.id.btn_barcode_scan);
        edttxtMobNo = (EditText) rootView.findViewById(R.id.edttxt_mob_no);
        edttxtShillak = (EditText) rootView.findViewById(R.id.edttxt_shillak);
        edttxtInterest = (EditText) rootView.findViewById(R.id.edttxt_interest);
        edttxtByCash = (EditText) rootView.findViewById(R.id.edttxt_by_cash);
        edttxtBySodexo = (EditText) rootView.findViewById(R.id.edttxt_by_sodexo);
        checkboxByCheque = (CheckBox) rootView.findViewById(R.id.checkbox_by_cheque);
        layoutByCheque = (LinearLayout) rootView.findViewById(R.id.layout_by_cheque);
        edttxtChequeAmount = (EditText) rootView.findViewById(R.id.edttxt_cheque_amount);
        edttxtChequeNo = (EditText) rootView.findViewById(R.id.edttxt_cheque_no);
        edttxtBankName = (EditText) rootView.findViewById(R.id.edttxt_bank_name);
        edttxtChequeDate = (EditText) rootView.findViewById(R.id.edttxt_cheque_date);
        btnSaveCollection = (Button) rootView.findViewById(R.id.btn_save_collection);

        edttxtCollectionDate.setOnClickListener(this);
        edttxtChequeDate.setOnClickListener(this);
        edttxtShopName.setOnClickListener(this);
        edttxtBankName.setOnClickListener(this);
        btnBarcodeScan.setOnClickListener(this);
        btnSaveCollection.setOnClickListener(this);

        //Cheque Checkbox
        checkboxByCheque.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    isCheckboxByChequeSelected = true;
                    layoutByCheque.setVisibility(View.VISIBLE);
                } else {
                    isCheckboxByChequeSelected = false;
                    layoutByCheque.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Dispatches each click by view id. The save case checks the form and opens a confirmation
     * dialog, the bank and shop cases open searchable pick lists, and the two date cases open
     * pickers seeded from their calendars.
     */
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_barcode_scan:
                // IntentIntegrator is built on the activity, so the scan result goes to the
                // activity's onActivityResult rather than to this fragment. It starts the portrait
                // capture screen on camera id 0 with a locked orientation and a beep;
                // refreshFragmentAfterScan later reads the code from the prefs_scanned_shop_id
                // preference.
                IntentIntegrator integrator = new IntentIntegrator(getActivity());
                integrator.setPrompt("Scan a barcode");
                integrator.setCameraId(0);  // Use a specific camera of the device
                integrator.setOrientationLocked(true);
                integrator.setBeepEnabled(true);
                integrator.setCaptureActivity(CaptureActivityPortrait.class);
                integrator.initiateScan();
                break;

            //Submit Bill Button
            case R.id.btn_save_collection:
                // Passes when the shop name is not blank and at least one amount is given: cash,
                // SODEXO, or a cheque amount while the cheque box is checked. A shop with only a
                // cheque amount typed but the box unchecked is rejected with the toast in the else
                // branch.
                if (!edttxtShopName.getText().toString().trim().equals("") && !(edttxtByCash.getText().toString().trim().equals("")
                        && edttxtBySodexo.getText().toString().trim().equals("")
                        && (!isCheckboxByChequeSelected || edttxtChequeAmount.getText().toString().trim().equals("")))) {

                    final List<String> saveListItemList = new ArrayList<>();

                    // custom dialog
                    final Dialog saveChalanDialog = new Dialog(mContext);
                    saveChalanDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    saveChalanDialog.setContentView(R.layout.dialog_save_collection);
                    WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
                    lp.copyFrom(saveChalanDialog.getWindow().getAttributes());
                    lp.width = WindowManager.LayoutParams.MATCH_PARENT;
                    lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
                    lp.gravity = Gravity.CENTER;
                    saveChalanDialog.getWindow().setAttributes(lp);

                    dialogLayoutByCash = (LinearLayout) saveChalanDialog.findViewById(R.id.layout_by_cash);
                    dialogTxtByCash = (TextView) saveChalanDialog.findViewById(R.id.txt_by_cash);
                    dialogLayoutBySODEXO = (LinearLayout) saveChalanDialog.findViewById(R.id.layout_by_SODEXO);
                    dialogTxtBySODEXO = (TextView) saveChalanDialog.findViewById(R.id.txt_by_SODEXO);
                    dialogLayoutByCheque = (LinearLayout) saveChalanDialog.findViewById(R.id.layout_by_cheque);
                    dialogTxtByCheque = (TextView) saveChalanDialog.findViewById(R.id.txt_by_cheque);
                    btnCancel = (Button) saveChalanDialog.findViewById(R.id.btn_cancel);
                    btnConfirm = (Button) saveChalanDialog.findViewById(R.id.btn_confirm);

                    // Get Preference
                    String userID = Prefs.getSharedPreferenceString(mContext, "prefs_userid", "");

                    //Current Date
                    Calendar cal = Calendar.getInstance();
                    Date date = cal.getTime();
                    // Uses a 12-hour clock with an AM/PM marker and the US locale, so the marker
                    // text does not depend on the device language.
                    SimpleDateFormat currentDate = new SimpleDateFormat("yyyy-MM-dd-hh:mma", Locale.US);
                    final String currentDateAndTime = currentDate.format(date);

                    // Read once when the dialog opens. The confirm handler captures this value and
                    // puts it on every record, so the shop must be chosen before pressing save,
                    // not while the dialog is up.
                    String branchId = Prefs.getSharedPreferenceString(mContext, "prefs_branch_id", "");

                    // Each amount row of the dialog is shown only when its field has non-blank
                    // text. These are the same blank tests that decide which records the confirm
                    // handler builds; the cheque row also needs the checkbox checked.
                    if (!edttxtByCash.getText().toString().trim().equals("")) {
                        dialogLayoutByCash.setVisibility(View.VISIBLE);
                        dialogTxtByCash.setText(edttxtByCash.getText().toString());
                    } else {
                        dialogLayoutByCash.setVisibility(View.GONE);
                    }
                    if (!edttxtBySodexo.getText().toString().trim().equals("")) {
                        dialogLayoutBySODEXO.setVisibility(View.VISIBLE);
                        dialogTxtBySODEXO.setText(edttxtBySodexo.getText());
                    } else {
                        dialogLayoutBySODEXO.setVisibility(View.GONE);
                    }
                    if (isCheckboxByChequeSelected && !edttxtChequeAmount.getText().toString().trim().equals("")) {
                        dialogLayoutByCheque.setVisibility(View.VISIBLE);
                        dialogTxtByCheque.setText(edttxtChequeAmount.getText());
                    } else {
                        dialogLayoutByCheque.setVisibility(View.GONE);
                    }

                    //Cancel button
                    btnCancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            saveChalanDialog.dismiss();
                        }
                    });
                    //Confirm button
                    btnConfirm.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            //Dismiss dialog
                            saveChalanDialog.dismiss();
                            try {
                                // Get Preference
                                String userID = Prefs.getSharedPreferenceString(mContext, "prefs_userid", "");

                                saveCollectionDataList = new ArrayList<>();
                                if (!edttxtByCash.getText().toString().trim().equals("")) {
                                    // Count is always 0, and only the cash record carries the
                                    // interest field's text; the SODEXO and cheque records send
                                    // interest as 0.0. Amounts are sent as the raw field text,
                                    // untrimmed.
                                    SaveCollection saveCollection = new SaveCollection();
                                    saveCollection.setPaymentMode("By Cash");
                                    saveCollection.setBranchId(branchId);
                                    saveCollection.setEmployeeID(userID);
                                    saveCollection.setDT(edttxtCollectionDate.getText().toString());
                                    saveCollection.setCount("0");
                                    saveCollection.setRecivedAmount(edttxtByCash.getText().toString());
                                    saveCollection.setIntrest(edttxtInterest.getText().toString());
                                    saveCollection.setChequeNo("");
                                    saveCollection.setBankName("");
                                    saveCollectionDataList.add(saveCollection);
                                }
                                if (!edttxtBySodexo.getText().toString().trim().equals("")) {
                                    SaveCollection saveCollection = new SaveCollection();
                                    saveCollection.setPaymentMode("By SODEXO");
                                    saveCollection.setBranchId(branchId);
                                    saveCollection.setEmployeeID(userID);
                                    saveCollection.setDT(edttxtCollectionDate.getText().toString());
                                    saveCollection.setCount("0");
                                    saveCollection.setRecivedAmount(edttxtBySodexo.getText().toString());
                                    saveCollection.setIntrest("0.0");
                                    saveCollection.setChequeNo("");
                                    saveCollection.setBankName("");
                                    saveCollectionDataList.add(saveCollection);
                                }
                                // With the box checked, a bank name is required. The cheque amount
                                // check only matters when cash or SODEXO let the submit test pass,
                                // since otherwise that test already needed a cheque amount.
                                if (isCheckboxByChequeSelected) {
                                    if (edttxtBankName.getText().toString().trim().equals("")) {
                                        Toast.makeText(mContext, "कृपया बँक चे नाव सिलेक्ट करा.", Toast.LENGTH_SHORT).show();
                                        return;
                                    } else if (edttxtChequeAmount.getText().toString().trim().equals("")) {
                                        Toast.makeText(mContext, "कृपया चेक अमाऊंट टाका.", Toast.LENGTH_SHORT).show();
                                        return;
                                    }
                                    SaveCollection saveCollection = new SaveCollection();
                                    saveCollection.setPaymentMode("By Cheque");
                                    saveCollection.setBranchId(branchId);
                                    saveCollection.setEmployeeID(userID);
                                    saveCollection.setDT(edttxtCollectionDate.getText().toString());
                                    saveCollection.setCount("0");
                                    saveCollection.setRecivedAmount(edttxtChequeAmount.getText().toString());
                                    saveCollection.setIntrest("0.0");
                                    // Cheque number and cheque date are not checked; only the
                                    // number goes into the record, and the cheque date field is
                                    // not sent.
                                    saveCollection.setChequeNo(edttxtChequeNo.getText().toString());
                                    saveCollection.setBankName(edttxtBankName.getText().toString());
                                    saveCollectionDataList.add(saveCollection);
                                }

                                // With a network, all records go in one JSON array to
                                // SaveCollecctionChallanAsyncTask; otherwise each record is stored
                                // separately in the database.
                                if (Connectivity.isNetworkConnected(mContext)) {
                                    JSONArray jsonArray = new JSONArray();
                                    for (int i = 0; i < saveCollectionDataList.size(); i++) {
                                        JSONObject json = new JSONObject();
                                        json.put("PaymentMode", saveCollectionDataList.get(i).getPaymentMode());
                                        json.put("BranchId", saveCollectionDataList.get(i).getBranchId());
                                        json.put("RecivedAmount", saveCollectionDataList.get(i).getRecivedAmount());
                                        json.put("count", saveCollectionDataList.get(i).getCount());
                                        json.put("DT", saveCollectionDataList.get(i).getDT());
                                        json.put("intrest", saveCollectionDataList.get(i).getIntrest());
                                        json.put("EmployeeID", saveCollectionDataList.get(i).getEmployeeID());
                                        json.put("ChequeNo", saveCollectionDataList.get(i).getChequeNo());
                                        json.put("BankName", saveCollectionDataList.get(i).getBankName());

                                        jsonArray.put(json);
                                    }
                                    // Strips every backslash from the array text before sending,
                                    // including the ones org.json writes before each slash, so the
                                    // dd/MM/yyyy dates reach the server with plain slashes.
                                    new SaveCollecctionChallanAsyncTask().execute(jsonArray.toString().replace("\\", ""));
                                } else {
                                    //Save data into database
                                    final Gson gson = new Gson();

                                    for (int j = 0; j < saveCollectionDataList.size(); j++) {
                                        final int finalJ = j;
                                        if (getActivity() != null) {
                                            // This handler runs on the main thread, so
                                            // runOnUiThread runs each save at once, in loop order.
                                            // With two records, index 0 is saved silently; index 1
                                            // is saved, then shows the toast and replaces this
                                            // fragment with a new one, which clears the form.
                                            getActivity().runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    dbHandler.saveCollectionChalan(gson.toJson(saveCollectionDataList.get(finalJ)));
                                                    if (finalJ == saveCollectionDataList.size() - 1) {
                                                        Toast.makeText(mContext, "databse चलन सेव झाले आहे.", Toast.LENGTH_SHORT).show();
                                                        openFragment(null, CollectionEggSubmitCashFragment.class, true);
                                                    }
                                                }
                                            });
                                        }
                                    }
                                }
                            } catch (Exception e) {
                            }
                        }
                    });
                    //show dialog
                    saveChalanDialog.show();

                } else
                    Toast.makeText(mContext, "शॉप चे नाव आणि अमाऊंट व्यवस्थित टाका. ", Toast.LENGTH_SHORT).show();
                break;

            //Select Bank Name
            case R.id.edttxt_bank_name:
                // The fetch runs in the background, so the dialog below is built from whatever
                // bankList holds right now. When that list is null or empty the dialog is never
                // shown; a later tap, after the fetch ends, shows the new names.
                if (Connectivity.isNetworkConnected(mContext)) {
                    new GetBankListAsyncTask().execute();
                } else {
                    //Reading all banks
                    bankList = new ArrayList<>();
                    Log.d("Reading: ", "Reading all branch..");
                    List<String> bankNameList = dbHandler.getAllBanks();
                    for (String bankName : bankNameList) {
                        bankList.add(bankName);
                    }
                }
                // custom dialog
                final Dialog bankDialog = new Dialog(mContext);
                bankDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                // Reuses the branch list layout and its view ids for the bank picker.
                bankDialog.setContentView(R.layout.dialog_branch_list);
                WindowManager.LayoutParams bankLp = new WindowManager.LayoutParams();
                bankLp.copyFrom(bankDialog.getWindow().getAttributes());
                bankLp.width = WindowManager.LayoutParams.MATCH_PARENT;
                bankLp.height = WindowManager.LayoutParams.WRAP_CONTENT;
                bankLp.gravity = Gravity.CENTER;
                bankDialog.getWindow().setAttributes(bankLp);
                ListView listViewBranchName = (ListView) bankDialog.findViewById(R.id.listview_branch_name);
                if (bankList != null && bankList.size() > 0) {
                    final BankListAdapter bankListAdapter = new BankListAdapter(mContext, bankList);
                    listViewBranchName.setAdapter(bankListAdapter); // assign the list adapter
                    listViewBranchName.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> adapter, View v, int position, long l) {
                            bankDialog.dismiss();
                            // Takes the name from the tapped row's own text rather than from the
                            // list by position, so the value matches what the row displays after
                            // filtering.
                            TextView txtBranchName = (TextView) v.findViewById(R.id.txt_branch_name);
                            String branchName = txtBranchName.getText().toString();
                            edttxtBankName.setText(branchName);
                        }
                    });
                    //Close dialog
                    ImageView btnClose = (ImageView) bankDialog.findViewById(R.id.btn_close);
                    btnClose.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            bankDialog.dismiss();
                        }
                    });
                    //Search Bar
                    final EditText edttxtSearchBranchName = (EditText) bankDialog.findViewById(R.id.edttxt_search_branch_name);
                    edttxtSearchBranchName.addTextChangedListener(new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                        }

                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) {
                        }

                        @Override
                        public void afterTextChanged(Editable s) {
                            String text = edttxtSearchBranchName.getText().toString().toLowerCase(Locale.getDefault());
                            // Each edit passes the full current search text to the adapter's
                            // filter.
                            bankListAdapter.filter(s.toString());
                        }
                    });
                    bankDialog.show();
                }
                break;

            //Cheque Date
            case R.id.edttxt_cheque_date:
                // Seeds the picker with the last chosen cheque date, which is today until the user
                // picks another.
                new DatePickerDialog(mContext, R.style.DialogTheme, chequeDate, chequeDtCalendar
                        .get(Calendar.YEAR), chequeDtCalendar.get(Calendar.MONTH),
                        chequeDtCalendar.get(Calendar.DAY_OF_MONTH)).show();
                break;

            //Collection Date
            case R.id.edttxt_collection_date:
                // Seeds the picker with the last chosen collection date, which is today until the
                // user picks another.
                new DatePickerDialog(mContext, R.style.DialogTheme, selectedFromDate, collectionDtCalendar
                        .get(Calendar.YEAR), collectionDtCalendar.get(Calendar.MONTH),
                        collectionDtCalendar.get(Calendar.DAY_OF_MONTH)).show();
                break;

            // Select Shop Name
            case R.id.edttxt_shop_name:
                //Reading all branch
                branchList = new ArrayList<>();
                Log.d("Reading: ", "Reading all branch..");
                // The shop list is rebuilt from the database on every tap, so branches stored by
                // an earlier fetch appear without reopening the fragment. An empty database starts
                // a fetch, and its results show only on a later tap.
                List<BranchData> branchDataList = dbHandler.getAllBranchDatas();
                for (BranchData branchData : branchDataList) {
                    branchList.add(branchData.getBranchName() + "$" + branchData.getMobile1() + "$" + branchData.getBranchId());
                }
                if (branchDataList.size() == 0) {
                    if (Connectivity.isNetworkConnected(mContext)) {
                        new GetBranchDetailsAsyncTask().execute();
                    } else {
                        Toast.makeText(mContext, "कृपया आपले इंटरनेट चालू करा.", Toast.LENGTH_SHORT).show();
                    }
                }
                // custom dialog
                final Dialog dialog = new Dialog(mContext);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.dialog_branch_list);
                WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
                lp.copyFrom(dialog.getWindow().getAttributes());
                lp.width = WindowManager.LayoutParams.MATCH_PARENT;
                lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
                lp.gravity = Gravity.CENTER;
                dialog.getWindow().setAttributes(lp);
                final ListView listViewBranch = (ListView) dialog.findViewById(R.id.listview_branch_name);
                // When no branch is known, the dialog is built but never shown, so the tap has no
                // visible effect apart from the possible toast.
                if (branchList != null && branchList.size() > 0) {
                    final BranchListAdapter branchListAdapter = new BranchListAdapter(mContext, branchList);
                    listViewBranch.setAdapter(branchListAdapter); // assign the list adapter
                    listViewBranch.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> adapter, View v, int position, long l) {
                            dialog.dismiss();
                            TextView txtBranchName = (TextView) v.findViewById(R.id.txt_branch_name);
                            String branchName = txtBranchName.getText().toString();
                            edttxtShopName.setText(branchName);

                            // Second text view holds "mobile$branchId"
                            TextView txtBranchMobNo = (TextView) v.findViewById(R.id.txt_branch_mob_no);
                            String branchTextMobAndId = txtBranchMobNo.getText().toString();
                            // split takes a regular expression, so the dollar sign is escaped; for
                            // 12345$7 the parts are 12345 and 7. The row text must contain a
                            // dollar sign, since index 1 is read without a length check.
                            String[] branchDetailDataArr = branchTextMobAndId.split("\\$");
                            String branchMobile = branchDetailDataArr[0];
                            String branchId = branchDetailDataArr[1];
                            edttxtMobNo.setText(branchMobile);
                            // Stores the picked shop's id, which the save button reads as BranchId
                            // for every record.
                            Prefs.setSharedPreferenceString(mContext, "prefs_branch_id", branchId);

                            // Picking a shop resets the shillak and interest fields to 0.0, and
                            // the cash record later sends this interest text.
                            edttxtShillak.setText("0.0");
                            edttxtInterest.setText("0.0");

                        }
                    });

                    //Close dialog
                    ImageView btnClose = (ImageView) dialog.findViewById(R.id.btn_close);
                    btnClose.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
                    //Search Bar
                    final EditText edttxtSearchBranchName = (EditText) dialog.findViewById(R.id.edttxt_search_branch_name);
                    edttxtSearchBranchName.addTextChangedListener(new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                        }

                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) {
                        }

                        @Override
                        public void afterTextChanged(Editable s) {
                            String text = edttxtSearchBranchName.getText().toString().toLowerCase(Locale.getDefault());
                            branchListAdapter.filter(s.toString());
                        }
                    });
                    dialog.show();
                }
        }
    }

    /**
     * Shows collectionDtCalendar's day as dd/MM/yyyy in the US locale and removes any error mark
     * from the field.
     */
    private void updateCollectionDateLabel() {
        String myFormat = "dd/MM/yyyy";
        SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.US);
        edttxtCollectionDate.setText(sdf.format(collectionDtCalendar.getTime()));
        edttxtCollectionDate.setError(null);
    }

    /**
     * Shows chequeDtCalendar's day as dd/MM/yyyy in the US locale and removes any error mark from
     * the field.
     */
    private void updateChequeDateLabel() {
        String myFormat = "dd/MM/yyyy";
        SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.US);
        edttxtChequeDate.setText(sdf.format(chequeDtCalendar.getTime()));
        edttxtChequeDate.setError(null);
    }

    /**
     * Uses the same pattern as the picker labels, so the collection date field reads alike whether
     * it was set at start or picked.
     */
    private void setCurrentDate() {
        Date date = Calendar.getInstance().getTime();
        SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
        String formattedDate = formatter.format(date);
        edttxtCollectionDate.setText(formattedDate);
        edttxtCollectionDate.setError(null);
    }

    /**
     * Fills the cheque date field with today in the same dd/MM/yyyy form the cheque picker writes.
     */
    private void setChequeCurrentDate() {
        Date date = Calendar.getInstance().getTime();
        SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
        String formattedDate = formatter.format(date);
        edttxtChequeDate.setText(formattedDate);
        edttxtChequeDate.setError(null);
    }


    /**
     * Matches the code in prefs_scanned_shop_id against the stored branches and fills shop name,
     * mobile and shillak from the first match. A blank code does nothing, and an empty database
     * starts a fetch and returns without matching. A code that matches nothing shows a long toast
     * and clears the three fields; interest is left as it was.
     */
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    public void refreshFragmentAfterScan() {
        String scannedShopIdFromScann = Prefs.getSharedPreferenceString(mContext, "prefs_scanned_shop_id", "");
        if (scannedShopIdFromScann != null && !scannedShopIdFromScann.equals("")) {
            //Reading all branch
            Log.d("Reading: ", "Reading all branch..");
            List<BranchData> branchDataList = dbHandler.getAllBranchDatas();
            if (branchDataList.size() == 0) {
                if (Connectivity.isNetworkConnected(mContext)) {
                    new GetBranchDetailsAsyncTask().execute();
                } else {
                    Toast.makeText(mContext, "कृपया आपले इंटरनेट चालू करा.", Toast.LENGTH_SHORT).show();
                }
                return;
            }
            for (BranchData branchData : branchDataList) {
                String branchId = String.valueOf(branchData.getBranchId());
                String mobile1 = branchData.getMobile1();
                String branchName = branchData.getBranchName();

                // Scanned codes are three digits; pad shorter ids
                while (branchId.length() < 3) {
                    branchId = "0" + branchId;
                }
                // The comparison ignores case and surrounding spaces on both sides.
                String scannedCode = Prefs.getSharedPreferenceString(mContext, "prefs_scanned_shop_id", "");
                if(scannedCode.trim().equalsIgnoreCase(branchId.trim())){
                    edttxtShopName.setText(branchName);
                    edttxtMobNo.setText(mobile1);
                    edttxtShillak.setText("0.0");
                    // The padded code, such as 007, is stored as the branch id, whereas picking
                    // the same shop from the list stores the unpadded 7.
                    Prefs.setSharedPreferenceString(mContext, "prefs_branch_id", scannedCode);
                    return;
                }
            }
            Toast.makeText(mContext, "स्कॅन केलेला ब्रांच कोड चुकीचा आहे", Toast.LENGTH_LONG).show();
            edttxtShopName.setText("");
            edttxtMobNo.setText("");
            edttxtShillak.setText("");
        }
    }

    /**
     * Returns true when the text parses as a JSON object or, failing that, as a JSON array, and
     * false when it parses as neither. The parsed values are only used for the test.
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

    /**
     * Replaces the content of frame_container with a new instance of the given fragment class.
     */
    private void openFragment(Fragment view, Class clas, boolean isanimated) {
        if (getActivity() == null) {
            return;
        }
        Fragment fragment = null;
        try {
            fragment = (Fragment) clas.newInstance();
        } catch (Exception e) {
            e.printStackTrace();
        }
        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction ft = fragmentManager.beginTransaction();
        if (isanimated)
            ft.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left, R.anim.enter_from_right, R.anim.exit_to_left);
        // The replacement is committed without a back stack entry, so pressing back does not
        // return to the replaced copy.
        ft.replace(R.id.frame_container, fragment, "").commit();
    }


    //Save chalan
    class SaveCollecctionChallanAsyncTask extends AsyncTask<String, Void, String> {

        /**
         * The spinner dialog is built when the task object is created, on the thread that calls
         * execute, and is bound to mContext.
         */
        AlertDialog progress = new SpotsDialog.Builder()
                .setContext(mContext)
                .build();
        private Exception exception;
        private String result = null;

        /**
         * Shows the spinner only while the fragment is attached to an activity.
         */
        protected void onPreExecute() {
            if (getActivity() != null) {
                if (getActivity() != null) {
                    progress.show();
                }
            }
        }

        /**
         * Posts the JSON array text from urls[0] and returns the response body as a string, or
         * null when any step throws, for example on a failed connection.
         */
        protected String doInBackground(String... urls) {
            try {
                String jsondata = urls[0];
                JSONObject jsonResponse = new JSONObject();
                String url = "http://collection-api.example/api/EggSavecollection";
                HttpClient httpClient = new DefaultHttpClient();
                HttpPost httpPost = new HttpPost(url);

                // The body is a single form pair with an empty name and the JSON text as its
                // value, matching the form content type set next; the JSON text itself is not
                // URL-encoded.
                StringEntity se = new StringEntity("=" + jsondata, "UTF-8");
                httpPost.setEntity(se);
                httpPost.setHeader("Content-Type", "application/x-www-form-urlencoded");
                HttpResponse response = httpClient.execute(httpPost);
                Log.w("QueingSystem", response.getEntity().toString());

                result = EntityUtils.toString(response.getEntity());
                // Releases the client's connections after the body has been read into result.
                httpClient.getConnectionManager().shutdown();

                return result;
            } catch (Exception e) {
                Log.d("InputStream", String.valueOf(e.getLocalizedMessage()));
            }
            return null;
        }

        /**
         * Success needs a JSON object whose Data string equals Success, ignoring case; the form is
         * then reset by loading a fresh fragment. A null or non-JSON reply, or any other Data
         * value, shows Not save. A valid object without Data shows nothing, and a JSON array reply
         * passes isJSONValid but fails the object parse here, so it is only printed.
         */
        protected void onPostExecute(final String response) {

            if (getActivity() != null) {
                progress.dismiss();
            }
            if (response != null) {
                try {
                    //check server response is json or not
                    if (isJSONValid(response)) {
                        JSONObject jsonObject = new JSONObject(response);
                        if (jsonObject.has("Data")) {
                            String applycationSaveResult = jsonObject.getString("Data");
                            if (applycationSaveResult.equalsIgnoreCase("Success")) {
                                Toast.makeText(mContext, "व्यवस्थित रित्या save झाले आहे", Toast.LENGTH_SHORT).show();
                                openFragment(null, CollectionEggSubmitCashFragment.class, true);
                            } else {
                                Toast.makeText(mContext, "Not save", Toast.LENGTH_SHORT).show();
                            }
                        }
                    } else {
                        Toast.makeText(mContext, "Not save", Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                Toast.makeText(mContext, "Not save", Toast.LENGTH_SHORT).show();
            }
        }
    }

    //Bank list
    class GetBankListAsyncTask extends AsyncTask<Void, Void, String> {
        private Exception exception;
        AlertDialog progress = new SpotsDialog.Builder()
                .setContext(mContext)
                .build();

        protected void onPreExecute() {
            if (getActivity() != null) {
                progress.show();
            }
        }

        /**
         * Reads the whole bank reply with a GET, line by line, ending each line with a newline.
         * Any failure returns null, so onPostExecute shows the error toast, and the connection is
         * closed in finally even when reading fails.
         */
        protected String doInBackground(Void... urls) {
            try {
                HttpURLConnection urlConnection = (HttpURLConnection) new URL("http://collection-api.example/api/BankData").openConnection();
                try {
                    BufferedReader in = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
                    StringBuilder sb = new StringBuilder();
                    String line;
                    while ((line = in.readLine()) != null) {
                        sb.append(line);
                        sb.append("\n");
                    }
                    in.close();
                    return sb.toString();
                } finally {
                    urlConnection.disconnect();
                }
            } catch (Exception e) {
                Log.e("ERROR", e.getMessage(), e);
                return null;
            }
        }

        /**
         * Replaces bankList with the BankName of each Data entry and adds each name the database
         * lacks, so later offline taps can read them. bankList is reset before Data is read, so a
         * reply without Data leaves it empty rather than keeping the old names.
         */
        @RequiresApi(api = Build.VERSION_CODES.KITKAT)
        protected void onPostExecute(final String response) {
            progress.dismiss();
            if (response == null) {
                Toast.makeText(mContext, "Failed to load branch details", Toast.LENGTH_SHORT).show();
                return;
            }
            Log.i("INFO", response);
            try {
                JSONObject jsonResponse = new JSONObject(response);
                bankList = new ArrayList<>();
                JSONArray jsonArray = jsonResponse.getJSONArray("Data");
                if (jsonArray.length() > 0) {
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject branchesObj = jsonArray.getJSONObject(i);
                        final String bankName = branchesObj.getString("BankName");
                        bankList.add(bankName);
                        if (getActivity() != null) {
                            // onPostExecute runs on the main thread, so this block runs at once
                            // inside the loop and each name is checked against the database before
                            // the next entry is read.
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (!dbHandler.isBankNameExistInDB(String.valueOf(bankName))) {
                                        dbHandler.addBank(bankName);
                                    }
                                }
                            });
                        }
                    }
                }
            } catch (Throwable t) {
                // A malformed reply, a missing Data array or an entry without BankName stops
                // parsing here. Names added before the failure stay in bankList and in the
                // database.
                progress.dismiss();
                Log.e("My App", "Could not parse malformed JSON:");
            }
        }
    }

    //Branch details
    class GetBranchDetailsAsyncTask extends AsyncTask<Void, Void, String> {
        private Exception exception;
        AlertDialog progress = new SpotsDialog.Builder()
                .setContext(mContext)
                .build();

        protected void onPreExecute() {
            if (getActivity() != null) {
                progress.show();
            }
        }

        /**
         * Fetches the branch endpoint the same way GetBankListAsyncTask fetches banks, returning
         * the text or null on any failure.
         */
        protected String doInBackground(Void... urls) {
            try {
                HttpURLConnection urlConnection = (HttpURLConnection) new URL("http://collection-api.example/api/GetBranchDetails").openConnection();
                try {
                    BufferedReader in = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
                    StringBuilder sb = new StringBuilder();
                    String line;
                    while ((line = in.readLine()) != null) {
                        sb.append(line);
                        sb.append("\n");
                    }
                    in.close();
                    return sb.toString();
                } finally {
                    urlConnection.disconnect();
                }
            } catch (Exception e) {
                Log.e("ERROR", e.getMessage(), e);
                return null;
            }
        }

        /**
         * Rebuilds branchList from Data in the name$mobile$id form and stores each branch whose id
         * the database does not yet hold. The shop picker reads the database, not this list, so
         * new branches appear there on its next tap.
         */
        @RequiresApi(api = Build.VERSION_CODES.KITKAT)
        protected void onPostExecute(final String response) {
            progress.dismiss();
            if (response == null) {
                Toast.makeText(mContext, "Failed to load branch details", Toast.LENGTH_SHORT).show();
                return;
            }
            Log.i("INFO", response);
            try {
                JSONObject jsonResponse = new JSONObject(response);
                branchList = new ArrayList<>();
                JSONArray jsonArray = jsonResponse.getJSONArray("Data");
                if (jsonArray.length() > 0) {
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject branchesObj = jsonArray.getJSONObject(i);
                        // BranchId arrives as a string and must parse as an int; a non-numeric id
                        // ends the loop in the catch below, keeping earlier entries. Parsing also
                        // drops leading zeros, so 007 is kept as 7, and the scan match pads it
                        // back.
                        final int branchId = Integer.parseInt(branchesObj.getString("BranchId"));
                        final String branchName = branchesObj.getString("BranchName");
                        final String branchMobileNo = branchesObj.getString("Mobile1");
                        branchList.add(branchName + "$" + branchMobileNo + "$" + branchId);
                        if (getActivity() != null) {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // The existence check keys on the id alone, so a branch
                                    // already stored keeps its old name and mobile even if the
                                    // server now sends new ones.
                                    if (!dbHandler.isBranchExistInDB(String.valueOf(branchId))) {
                                        BranchData branchData = new BranchData(branchId, branchName, branchMobileNo);
                                        dbHandler.addBranch(branchData);
                                    }
                                }
                            });
                        }
                    }
                }
            } catch (Throwable t) {
                // A malformed reply or a missing field ends parsing here; entries read before the
                // failure stay in branchList and the database.
                progress.dismiss();
                Log.e("My App", "Could not parse malformed JSON:");
            }
        }
    }

    //Branch details for a scanned code
    class GetBranchDetailsByScanAsyncTask extends AsyncTask<Void, Void, String> {
        private Exception exception;
        AlertDialog progress = new SpotsDialog.Builder()
                .setContext(mContext)
                .build();

        protected void onPreExecute() {
            if (getActivity() != null) {
                progress.show();
            }
        }

        /**
         * Fetches the same branch endpoint as GetBranchDetailsAsyncTask and returns the raw text,
         * or null on any failure.
         */
        protected String doInBackground(Void... urls) {
            try {
                HttpURLConnection urlConnection = (HttpURLConnection) new URL("http://collection-api.example/api/GetBranchDetails").openConnection();
                try {
                    BufferedReader in = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
                    StringBuilder sb = new StringBuilder();
                    String line;
                    while ((line = in.readLine()) != null) {
                        sb.append(line);
                        sb.append("\n");
                    }
                    in.close();
                    return sb.toString();
                } finally {
                    urlConnection.disconnect();
                }
            } catch (Exception e) {
                Log.e("ERROR", e.getMessage(), e);
                return null;
            }
        }

        /**
         * Matches the scanned code against the server's branches the way refreshFragmentAfterScan
         * matches the stored ones, filling the form from the first match. It neither stores
         * branches nor changes branchList, and an empty Data array shows no toast and leaves the
         * fields as they are.
         */
        @RequiresApi(api = Build.VERSION_CODES.KITKAT)
        protected void onPostExecute(final String response) {
            progress.dismiss();
            if (response == null) {
                Toast.makeText(mContext, "Failed to load branch details", Toast.LENGTH_SHORT).show();
                return;
            }
            Log.i("INFO", response);
            try {
                JSONObject jsonResponse = new JSONObject(response);
                JSONArray jsonArray = jsonResponse.getJSONArray("Data");
                if (jsonArray.length() > 0) {
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject branchesObj = jsonArray.getJSONObject(i);
                        String branchId = branchesObj.getString("BranchId");
                        final String branchName = branchesObj.getString("BranchName");
                        final String mobile1 = branchesObj.getString("Mobile1");

                        // Scanned codes are three digits; pad shorter ids
                        while (branchId.length() < 3) {
                            branchId = "0" + branchId;
                        }
                        String scannedCode = Prefs.getSharedPreferenceString(mContext, "prefs_scanned_shop_id", "");
                        if(scannedCode.trim().equalsIgnoreCase(branchId.trim())){
                            edttxtShopName.setText(branchName);
                            edttxtMobNo.setText(mobile1);
                            edttxtShillak.setText("0.0");
                            Prefs.setSharedPreferenceString(mContext, "prefs_branch_id", scannedCode);
                            return;
                        }
                    }
                    // Reached only when the loop found no match in a non-empty Data array.
                    Toast.makeText(mContext, "स्कॅन केलेला ब्रांच कोड चुकीचा आहे", Toast.LENGTH_LONG).show();
                    edttxtShopName.setText("");
                    edttxtMobNo.setText("");
                    edttxtShillak.setText("");
                }
            } catch (Throwable t) {
                // A malformed reply or an entry without BranchId, BranchName or Mobile1 ends
                // matching here without any toast.
                progress.dismiss();
                Log.e("My App", "Could not parse malformed JSON:");
            }
        }
    }
}
