/*
 * Records one collection against a branch as up to three payment rows (edttxtByCash,
 * edttxtBySodexo and a cheque), then sends them to the server or keeps them in the local database.
 * On creation the fragment fills both date fields with today, loads the bank list at once and
 * checks the branch list fifteen seconds later, fetching from the server when the local table is
 * empty. Picking a branch in the dialog, or a matching scan, writes its id to the
 * "prefs_branch_id" preference, which the save path reads back. Saving validates the form, shows a
 * summary dialog and, on confirm, builds one SaveCollection per filled mode. Online it posts them
 * as a JSON array; offline it stores each one as Gson JSON. On success it replaces itself with a
 * fresh instance, which clears the form.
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
 * One onClick switch serves the six views that findViews registers with this fragment as their
 * listener, so any new clickable view needs both a setOnClickListener call there and a case here.
 */
public class CollectionSubmitCashFragment extends Fragment implements View.OnClickListener  {
    private Context mContext;
    /**
     * The calendar stays at the creation instant until the user picks a date. The picker opens on
     * its current value, so reopening the picker shows the last chosen date.
     */
    Calendar collectionDtCalendar = Calendar.getInstance();
    /**
     * This calendar works like collectionDtCalendar but for the cheque date field, and it is
     * changed only through the chequeDate listener.
     */
    Calendar chequeDtCalendar = Calendar.getInstance();
    /**
     * Both listeners are assigned in onCreateView before any click can reach onClick, which passes
     * them to new DatePickerDialog instances.
     */
    private DatePickerDialog.OnDateSetListener fromDate, chequeDate;
    private EditText edttxtCollectionDate, edttxtShopName, edttxtShillak, edttxtByCash, edttxtBySodexo;
    private EditText edttxtMobNo, edttxtInterest;
    private CheckBox checkboxByCheque;
    private LinearLayout layoutByCheque;
    private EditText edttxtChequeAmount, edttxtChequeNo, edttxtBankName, edttxtChequeDate;
    private Button btnSaveCollection, btnBarcodeScan;
    private Button btnCancel, btnConfirm;
    private DBHandler dbHandler;
    /**
     * Each branchList entry joins name, mobile and id with '$', for example "Main$555$12".
     * bankList holds plain bank names. Both lists are rebuilt from the database or from the server
     * responses and are replaced, not appended to.
     */
    private List<String> branchList, bankList;
    /**
     * The list is rebuilt on every confirm in the order cash, edttxtBySodexo, then cheque, and the
     * JSON array sent to the server keeps that order.
     */
    private List<SaveCollection> saveCollectionDataList;
    private LinearLayout dialogLayoutByCash, dialogLayoutBySODEXO, dialogLayoutByCheque;
    private TextView dialogTxtByCash, dialogTxtBySODEXO, dialogTxtByCheque;

    /**
     * This flag mirrors the cheque checkbox. Save validation and the confirm handler read the
     * flag, not the checkbox, so a hidden cheque section is ignored even if its fields still hold
     * text.
     */
    private boolean isCheckboxByChequeSelected = false;

    public CollectionSubmitCashFragment() {

    }

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The context is taken from the host activity before anything else, because the database
        // handler, preferences and toasts below all need it.
        View rootView = inflater.inflate(R.layout.fragment_collection_submit_cash, container, false);
        mContext = getActivity();
        // Clears any branch id left from an earlier screen. Until a branch is picked in the dialog
        // or matched by a scan, the save path reads an empty id.
        Prefs.setSharedPreferenceString(mContext, "prefs_branch_id", "");
        dbHandler = new DBHandler(mContext);
        findViews(rootView);

        // The picker passes a zero-based month, the same convention as Calendar.MONTH, so the
        // values go into the calendar unchanged before the label is redrawn.
        fromDate = new DatePickerDialog.OnDateSetListener() {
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

        // Both fields start with today in dd/MM/yyyy form, with the day first, zero padded, and a
        // four-digit year. That text is what the DT field of every saved row carries.
        setCurrentDate();
        setChequeCurrentDate();

        // The Handler is created on the main thread inside onCreateView, so after 15000 ms
        // (fifteen seconds) this runnable runs on the main thread. It rebuilds branchList from the
        // local table and, only when that table is empty, starts a server fetch if the network is
        // up, or shows a short toast if it is not.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                branchList = new ArrayList<>();
                Log.d("Reading: ", "Reading all branch..");
                List<BranchData> branches = dbHandler.getAllBranchDatas();
                for (BranchData branch:branches) {
                    branchList.add(branch.getBranchName()+"$"+branch.getMobile1()+"$"+branch.getBranchId());
                }

                if (branches.size() == 0){
                    if (Connectivity.isNetworkConnected(mContext)){
                        new GetBranchDetailsAsyncTask().execute();
                    } else {
                        Toast.makeText(mContext,"कृपया आपले इंटरनेट चालू करा.",Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }, 15000);

        // Called from the main thread, runOnUiThread runs the action immediately. When online the
        // bank fetch refreshes bankList and also stores new names locally. When offline, bankList
        // is filled from the names cached by earlier fetches.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (Connectivity.isNetworkConnected(mContext)){
                    new GetBankListAsyncTask().execute();
                } else {
                    bankList = new ArrayList<>();
                    Log.d("Reading: ", "Reading all branch..");
                    List<String> banks = dbHandler.getAllBanks();
                    for (String bank:banks) {
                        bankList.add(bank);
                    }
                }
            }
        });
        return rootView;
    }

    /**
     * Binds the form views, makes the fragment the click listener for the two date fields, the
     * shop and bank fields, the scan button and the save button, and hooks the cheque checkbox.
     */
    private void findViews(View rootView) {
        edttxtCollectionDate = rootView.findViewById(R.id.edttxt_collection_date);
        edttxtShopName = rootView.findViewById(R.id.edttxt_shop_name);
        btnBarcodeScan = rootView.findViewById(R.id.btn_barcode_scan);
        edttxtMobNo = rootView.findViewById(R.id.edttxt_mob_no);
        edttxtShillak = rootView.findViewById(R.id.edttxt_shillak);
        edttxtInterest = rootView.findViewById(R.id.edttxt_interest);
        edttxtByCash = rootView.findViewById(R.id.edttxt_by_cash);
        edttxtBySodexo = rootView.findViewById(R.id.edttxt_by_sodexo);
        checkboxByCheque = rootView.findViewById(R.id.checkbox_by_cheque);
        layoutByCheque = rootView.findViewById(R.id.layout_by_cheque);
        edttxtChequeAmount = rootView.findViewById(R.id.edttxt_cheque_amount);
        edttxtChequeNo = rootView.findViewById(R.id.edttxt_cheque_no);
        edttxtBankName = rootView.findViewById(R.id.edttxt_bank_name);
        edttxtChequeDate = rootView.findViewById(R.id.edttxt_cheque_date);
        btnSaveCollection = rootView.findViewById(R.id.btn_save_collection);

        edttxtCollectionDate.setOnClickListener(this);
        edttxtChequeDate.setOnClickListener(this);
        edttxtShopName.setOnClickListener(this);
        edttxtBankName.setOnClickListener(this);
        btnBarcodeScan.setOnClickListener(this);
        btnSaveCollection.setOnClickListener(this);

        // Ticking the checkbox shows the cheque amount, number, bank and date fields and sets the
        // flag that save reads. Unticking hides them but keeps their text.
        checkboxByCheque.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked){
                    isCheckboxByChequeSelected = true;
                    layoutByCheque.setVisibility(View.VISIBLE);
                } else {
                    isCheckboxByChequeSelected = false;
                    layoutByCheque.setVisibility(View.GONE);
                }
            }
        });
    }

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public void onClick(View view) {
        // Each case is chosen by the clicked view's id. Only the ids registered in findViews can
        // arrive here.
        switch (view.getId()) {
            case R.id.btn_barcode_scan:
                // The integrator is built on the host activity, so the scan result goes to the
                // activity, not to this fragment. refreshFragmentAfterScan is the method here that
                // reads a scanned id, from "prefs_scanned_shop_id".
                IntentIntegrator ii = new IntentIntegrator(getActivity());
                ii.setPrompt("Scan a barcode");
                ii.setCameraId(0); // 0 for Back Camera and 1 for Front Camera
                ii.setOrientationLocked(true);
                ii.setBeepEnabled(true);
                // Scanning uses the portrait capture activity with orientation locked and a beep
                // on success.
                ii.setCaptureActivity(CaptureActivityPortrait.class);
                ii.initiateScan();
                break;
            case R.id.edttxt_collection_date:
                // The dialog opens on the date last stored in collectionDtCalendar, and fromDate
                // writes the new choice back into it.
                new DatePickerDialog(mContext, R.style.DialogTheme, fromDate, collectionDtCalendar.get(Calendar.YEAR),
                        collectionDtCalendar.get(Calendar.MONTH), collectionDtCalendar.get(Calendar.DAY_OF_MONTH)).show();
                break;
            case R.id.edttxt_cheque_date:
                new DatePickerDialog(mContext, R.style.DialogTheme, chequeDate, chequeDtCalendar.get(Calendar.YEAR),
                        chequeDtCalendar.get(Calendar.MONTH), chequeDtCalendar.get(Calendar.DAY_OF_MONTH)).show();
                break;
            case R.id.edttxt_shop_name:
                // branchList is rebuilt from the database on every tap, so branches stored by an
                // earlier fetch appear. If the table is empty, a fetch starts, but this dialog is
                // built now from the still-empty list and is not shown. A later tap, after the
                // fetch has stored rows, lists them.
                branchList = new ArrayList<>();
                Log.d("Reading: ", "Reading all branch..");
                List<BranchData> branches = dbHandler.getAllBranchDatas();
                for (BranchData branch:branches) {
                    branchList.add(branch.getBranchName()+"$"+branch.getMobile1()+"$"+branch.getBranchId());
                }

                if (branches.size() == 0){
                    if (Connectivity.isNetworkConnected(mContext)){
                        new GetBranchDetailsAsyncTask().execute();
                    } else {
                        Toast.makeText(mContext,"कृपया आपले इंटरनेट चालू करा.",Toast.LENGTH_SHORT).show();
                    }
                }

                // The dialog has no title bar and is stretched to the full screen width, with
                // height wrapping its content.
                final Dialog branchDialog = new Dialog(mContext);
                branchDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                branchDialog.setContentView(R.layout.dialog_branch_list);

                WindowManager.LayoutParams lWindowParams = new WindowManager.LayoutParams();
                lWindowParams.copyFrom(branchDialog.getWindow().getAttributes());
                lWindowParams.width = WindowManager.LayoutParams.MATCH_PARENT;
                lWindowParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
                lWindowParams.gravity = Gravity.CENTER;
                branchDialog.getWindow().setAttributes(lWindowParams);

                ListView listView = branchDialog.findViewById(R.id.listview_branch_name);
                // The dialog, its close button and its search box are wired and shown only when
                // there is at least one branch. With an empty list the tap shows nothing.
                if (branchList != null && branchList.size() > 0){
                    BranchListAdapter listAdapter = new BranchListAdapter(mContext,branchList);
                    listView.setAdapter(listAdapter);
                    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            branchDialog.dismiss();
                            // The handler reads the row's displayed texts instead of branchList,
                            // so it depends on the adapter's layout. The mobile TextView must hold
                            // the mobile number and the id joined by '$': "555$12" gives mobno
                            // "555" and branchId "12". Text without a '$' leaves data with one
                            // element, and data[1] throws.
                            String selectedBranchName = ((TextView) view.findViewById(R.id.txt_branch_name)).getText().toString();
                            edttxtShopName.setText(selectedBranchName);
                            String mobNoAndBranchId = ((TextView) view.findViewById(R.id.txt_branch_mob_no)).getText().toString();
                            final String[] data = mobNoAndBranchId.split("\\$");
                            final String mobno = data[0];
                            final String branchId = data[1];
                            edttxtMobNo.setText(mobno);
                            // The preference is the only place the save path reads the branch id
                            // from, so this write is what links the chosen shop to the saved rows.
                            Prefs.setSharedPreferenceString(mContext, "prefs_branch_id", branchId);
                            // Shillak and interest are reset to "0.0" for each newly chosen
                            // branch. The interest text is copied into the cash row on confirm.
                            edttxtShillak.setText("0.0");
                            edttxtInterest.setText("0.0");

                        }
                    });

                    ImageView btnBranchCancel = branchDialog.findViewById(R.id.btn_close);
                    btnBranchCancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            branchDialog.dismiss();
                        }
                    });

                    final EditText edttxtBranchName = branchDialog.findViewById(R.id.edttxt_search_branch_name);
                    // On every edit, the raw typed text is passed to the adapter's filter.
                    edttxtBranchName.addTextChangedListener(new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                        }

                        @Override
                        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                        }

                        @Override
                        public void afterTextChanged(Editable editable) {
                            String text = edttxtBranchName.getText().toString().toLowerCase(Locale.getDefault());
                            listAdapter.filter(editable.toString());
                        }
                    });

                    branchDialog.show();

                }


                break;
            case R.id.edttxt_bank_name:
                // When online, the fetch runs in the background while this dialog is built at once
                // from whatever bankList already holds, normally the result of the fetch started
                // in onCreateView. When offline, bankList is first rebuilt from the local table.
                if (Connectivity.isNetworkConnected(mContext)){
                    new GetBankListAsyncTask().execute();
                } else {
                    bankList = new ArrayList<>();
                    Log.d("Reading: ", "Reading all branch..");
                    List<String> banks = dbHandler.getAllBanks();
                    for (String bank:banks) {
                        bankList.add(bank);
                    }
                }

                final Dialog bankDialog = new Dialog(mContext);
                bankDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                // The bank dialog reuses the branch dialog layout and its ids: list, name
                // TextView, close button and search box.
                bankDialog.setContentView(R.layout.dialog_branch_list);

                WindowManager.LayoutParams lBankWindowParams = new WindowManager.LayoutParams();
                lBankWindowParams.copyFrom(bankDialog.getWindow().getAttributes());
                lBankWindowParams.width = WindowManager.LayoutParams.MATCH_PARENT;
                lBankWindowParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
                lBankWindowParams.gravity = Gravity.CENTER;
                bankDialog.getWindow().setAttributes(lBankWindowParams);

                ListView bankListView = bankDialog.findViewById(R.id.listview_branch_name);
                // As with branches, nothing is shown when bankList is empty or has not been loaded
                // yet.
                if (bankList != null && bankList.size() > 0){
                    final BankListAdapter bankListAdapter = new BankListAdapter(mContext,bankList);
                    bankListView.setAdapter(bankListAdapter);
                    bankListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            bankDialog.dismiss();
                            // The chosen name fills edttxtBankName, which the confirm handler
                            // requires when the cheque checkbox is ticked.
                            String selectedBankName = ((TextView) view.findViewById(R.id.txt_branch_name)).getText().toString();
                            edttxtBankName.setText(selectedBankName);


                        }
                    });

                    ImageView btnBankCancel = bankDialog.findViewById(R.id.btn_close);
                    btnBankCancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            bankDialog.dismiss();
                        }
                    });

                    // This local edttxtBankName shadows the fragment field of the same name, so
                    // inside this block it refers to the dialog's search box, not the form's bank
                    // field.
                    final EditText edttxtBankName = bankDialog.findViewById(R.id.edttxt_search_branch_name);
                    edttxtBankName.addTextChangedListener(new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                        }

                        @Override
                        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                        }

                        @Override
                        public void afterTextChanged(Editable editable) {
                            String text = edttxtBankName.getText().toString().toLowerCase(Locale.getDefault());
                            bankListAdapter.filter(editable.toString());
                        }
                    });

                    bankDialog.show();

                }
                break;
            case R.id.btn_save_collection:
                // Saving needs a shop name plus at least one amount: cash, edttxtBySodexo, or a
                // cheque amount with the checkbox ticked. For example, with a shop set, cash and
                // edttxtBySodexo empty, and 500 as the cheque amount, the check passes when the
                // box is ticked and shows the toast when it is not.
                if (!edttxtShopName.getText().toString().trim().equals("") && (!edttxtByCash.getText().toString().trim().equals("") ||
                        !edttxtBySodexo.getText().toString().trim().equals("") || (isCheckboxByChequeSelected && !edttxtChequeAmount.getText().toString().trim().equals("")))){
                    final ArrayList<String> intent = new ArrayList<>();

                    final Dialog saveChalanDialog = new Dialog(mContext);
                    saveChalanDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    saveChalanDialog.setContentView(R.layout.dialog_save_collection);

                    WindowManager.LayoutParams lAddApp = new WindowManager.LayoutParams();
                    lAddApp.copyFrom(saveChalanDialog.getWindow().getAttributes());
                    lAddApp.width = WindowManager.LayoutParams.MATCH_PARENT;
                    lAddApp.height = WindowManager.LayoutParams.WRAP_CONTENT;
                    lAddApp.gravity = Gravity.CENTER;
                    saveChalanDialog.getWindow().setAttributes(lAddApp);
                    // The summary shows a row only for each mode that has text, using the same
                    // tests the confirm handler uses to decide which SaveCollection rows to build.
                    dialogLayoutByCash = saveChalanDialog.findViewById(R.id.layout_by_cash);
                    dialogTxtByCash = saveChalanDialog.findViewById(R.id.txt_by_cash);

                    dialogLayoutBySODEXO = saveChalanDialog.findViewById(R.id.layout_by_SODEXO);
                    dialogTxtBySODEXO = saveChalanDialog.findViewById(R.id.txt_by_SODEXO);

                    dialogLayoutByCheque = saveChalanDialog.findViewById(R.id.layout_by_cheque);
                    dialogTxtByCheque = saveChalanDialog.findViewById(R.id.txt_by_cheque);
                    btnCancel = saveChalanDialog.findViewById(R.id.btn_cancel);
                    btnConfirm = saveChalanDialog.findViewById(R.id.btn_confirm);
                    // The branch id is captured as a final local when the summary opens, and the
                    // confirm listener uses that captured value for every row.
                    final String collectedByUserId = Prefs.getSharedPreferenceString(mContext, "prefs_userid", "");
                    final String date = new SimpleDateFormat("yyyy-MM-dd-hh:mma", Locale.US).format(new Date());
                    final String branchId = Prefs.getSharedPreferenceString(mContext, "prefs_branch_id", "");
                    if (!edttxtByCash.getText().toString().trim().equals("")){
                        dialogLayoutByCash.setVisibility(View.VISIBLE);
                        dialogTxtByCash.setText(edttxtByCash.getText().toString());

                    } else {
                        dialogLayoutByCash.setVisibility(View.GONE);
                    }

                    if (!edttxtBySodexo.getText().toString().trim().equals("")){
                        dialogLayoutBySODEXO.setVisibility(View.VISIBLE);
                        dialogTxtBySODEXO.setText(edttxtBySodexo.getText());
                    } else {
                        dialogLayoutBySODEXO.setVisibility(View.GONE);
                    }

                    if (isCheckboxByChequeSelected && !edttxtChequeAmount.getText().toString().trim().equals("")){
                        dialogLayoutByCheque.setVisibility(View.VISIBLE);
                        dialogTxtByCheque.setText(edttxtChequeAmount.getText());
                    } else {
                        dialogLayoutByCheque.setVisibility(View.GONE);
                    }

                    btnCancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            saveChalanDialog.dismiss();
                        }
                    });

                    // Confirm closes the summary first. Any exception thrown while building or
                    // sending the rows is caught by the outer try and nothing is shown.
                    btnConfirm.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                           saveChalanDialog.dismiss();
                            try {
                                String collectedByUserId = Prefs.getSharedPreferenceString(mContext, "prefs_userid", "");
                                // The list is recreated on each confirm, so a second confirm never
                                // resends rows from an earlier attempt.
                                saveCollectionDataList = new ArrayList<>();
                                if (!edttxtByCash.getText().toString().trim().equals("")){
                                    SaveCollection collection = new SaveCollection();
                                    // Only the cash row carries the interest text. The other two
                                    // rows send "0.0". Every row sends count "0" and its date as
                                    // the collection date field's text.
                                    collection.setPaymentMode("By Cash");
                                    collection.setBranchId(branchId);
                                    collection.setEmployeeID(collectedByUserId);
                                    collection.setDT(edttxtCollectionDate.getText().toString());
                                    collection.setCount("0");
                                    collection.setRecivedAmount(edttxtByCash.getText().toString());
                                    collection.setIntrest(edttxtInterest.getText().toString());
                                    collection.setChequeNo("");
                                    collection.setBankName("");
                                    saveCollectionDataList.add(collection);
                                }

                                if (!edttxtBySodexo.getText().toString().trim().equals("")){
                                    SaveCollection collection = new SaveCollection();
                                    collection.setPaymentMode("By SODEXO");
                                    collection.setBranchId(branchId);
                                    collection.setEmployeeID(collectedByUserId);
                                    collection.setDT(edttxtCollectionDate.getText().toString());
                                    collection.setCount("0");
                                    collection.setRecivedAmount(edttxtBySodexo.getText().toString());
                                    collection.setIntrest("0.0");
                                    collection.setChequeNo("");
                                    collection.setBankName("");
                                    saveCollectionDataList.add(collection);
                                }

                                // The cheque checks run after the cash and edttxtBySodexo rows are
                                // built, but their early return skips both sending and storing. A
                                // missing bank or cheque amount therefore saves nothing at all,
                                // and the form keeps its values so the user can fix them and save
                                // again.
                                if (isCheckboxByChequeSelected){
                                    if (edttxtBankName.getText().toString().trim().equals("")){
                                        Toast.makeText(mContext,"कृपया बँक चे नाव सिलेक्ट करा.",Toast.LENGTH_SHORT).show();
                                        return;
                                    }

                                    // This check is reached even when the summary passed on a cash
                                    // amount, for example cash 200 with the cheque box ticked and
                                    // an empty cheque amount.
                                    if (edttxtChequeAmount.getText().toString().trim().equals("")){
                                        Toast.makeText(mContext,"कृपया चेक अमाऊंट टाका.",Toast.LENGTH_SHORT).show();
                                        return;
                                    }
                                    SaveCollection collection = new SaveCollection();
                                    collection.setPaymentMode("By Cheque");
                                    collection.setBranchId(branchId);
                                    collection.setEmployeeID(collectedByUserId);
                                    collection.setDT(edttxtCollectionDate.getText().toString());
                                    collection.setCount("0");
                                    collection.setRecivedAmount(edttxtChequeAmount.getText().toString());
                                    collection.setIntrest("0.0");
                                    collection.setChequeNo(edttxtChequeNo.getText().toString());
                                    collection.setBankName(edttxtBankName.getText().toString());
                                    saveCollectionDataList.add(collection);
                                }

                                // When online, each row becomes an object with the key spellings
                                // the server receives: "RecivedAmount", "intrest", "count", "DT"
                                // and the rest.
                                if (Connectivity.isNetworkConnected(mContext)){

                                    JSONArray ja_data = new JSONArray();
                                    for (int i = 0; i < saveCollectionDataList.size(); i++) {
                                        JSONObject jsonObject = new JSONObject();
                                        jsonObject.put("PaymentMode", saveCollectionDataList.get(i).getPaymentMode());
                                        jsonObject.put("BranchId", saveCollectionDataList.get(i).getBranchId());
                                        jsonObject.put("RecivedAmount", saveCollectionDataList.get(i).getRecivedAmount());
                                        jsonObject.put("count", saveCollectionDataList.get(i).getCount());
                                        jsonObject.put("DT", saveCollectionDataList.get(i).getDT());
                                        jsonObject.put("intrest", saveCollectionDataList.get(i).getIntrest());
                                        jsonObject.put("EmployeeID", saveCollectionDataList.get(i).getEmployeeID());
                                        jsonObject.put("ChequeNo", saveCollectionDataList.get(i).getChequeNo());
                                        jsonObject.put("BankName", saveCollectionDataList.get(i).getBankName());
                                        ja_data.put(jsonObject);
                                    }
                                    // Android's org.json writes "/" as "\/", so stripping every
                                    // backslash sends the dd/MM/yyyy dates with plain slashes. It
                                    // also removes any backslash the user typed into a field.
                                    new SaveCollecctionChallanAsyncTask().execute(ja_data.toString().replace("\\",""));
                                } else {
                                    // offline: keep the collections in the local database
                                    Gson gson = new Gson();
                                    // Posted runnables run in order on the main thread. Each one
                                    // stores one Gson-serialised row, and only the runnable for
                                    // the last index shows the toast and reloads the screen. With
                                    // no attached activity, no runnable is posted and nothing is
                                    // stored.
                                    for (int i = 0; i < saveCollectionDataList.size(); i++) {
                                        final int finalI = i;
                                        if (getActivity() != null){
                                            getActivity().runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    dbHandler.saveCollectionChalan(gson.toJson(saveCollectionDataList.get(finalI)));
                                                    if (finalI == saveCollectionDataList.size() - 1) {
                                                        Toast.makeText(mContext,"databse चलन सेव झाले आहे.",Toast.LENGTH_SHORT).show();
                                                        // Reloading replaces this fragment with a new
                                                        // instance, which resets every field and the stored
                                                        // branch id.
                                                        openFragment(null, CollectionSubmitCashFragment.class, true);
                                                    }
                                                }
                                            });
                                        }
                                        }
                                    }


                            }catch (Exception e){

                            }

                            }
                        });
                    saveChalanDialog.show();
                } else {
                    Toast.makeText(mContext,"शॉप चे नाव आणि अमाऊंट व्यवस्थित टाका. ",Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    /**
     * Formats the chosen collection date as dd/MM/yyyy in Locale.US, so the digits stay ASCII
     * whatever the device locale is, and clears any error shown on the field.
     */
    private void updateCollectionDateLabel() {
        String myFormat = "dd/MM/yyyy";

        SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.US);
        edttxtCollectionDate.setText(sdf.format(collectionDtCalendar.getTime()));
        edttxtCollectionDate.setError(null);
    }

    /**
     * Formats the cheque date the same way from chequeDtCalendar.
     */
    private void updateChequeDateLabel() {
        String myFormat = "dd/MM/yyyy";
        SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.US);
        edttxtChequeDate.setText(sdf.format(chequeDtCalendar.getTime()));
        edttxtChequeDate.setError(null);
    }

    /**
     * The label is built from a new Calendar rather than from collectionDtCalendar. Both hold the
     * creation time, so label and picker agree at start.
     */
    private void setCurrentDate() {
        Calendar calender = Calendar.getInstance();
        Date dt = calender.getTime();
        String currDate = new SimpleDateFormat("dd/MM/yyyy", Locale.US).format(dt);
        edttxtCollectionDate.setText(currDate);
        edttxtCollectionDate.setError(null);
    }

    /**
     * Sets the cheque date label to today in the same format, matching chequeDtCalendar's starting
     * value.
     */
    private void setChequeCurrentDate() {
        Calendar calender = Calendar.getInstance();
        Date dt = calender.getTime();
        String currDate = new SimpleDateFormat("dd/MM/yyyy", Locale.US).format(dt);
        edttxtChequeDate.setText(currDate);
        edttxtChequeDate.setError(null);
    }

    /**
     * Looks up the id in "prefs_scanned_shop_id" against the local branch table, and does nothing
     * when that preference is empty. If the table is empty it starts a fetch or shows a toast,
     * then returns without matching, so the scan has to be repeated once branches are stored.
     */
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    public void refreshFragmentAfterScan() {
        String scannedShopId = Prefs.getSharedPreferenceString(mContext, "prefs_scanned_shop_id","");
        if (scannedShopId != null && !scannedShopId.equals("")){
            Log.d("Reading: ", "Reading all branch..");
            List<BranchData> branches = dbHandler.getAllBranchDatas();
            if (branches.size() == 0){
                if (Connectivity.isNetworkConnected(mContext)){
                    new GetBranchDetailsAsyncTask().execute();
                } else {
                    Toast.makeText(mContext,"कृपया आपले इंटरनेट चालू करा.",Toast.LENGTH_SHORT).show();
                }
                return;
            }
                for (BranchData branch : branches) {
                    String id = String.valueOf(branch.getBranchId()).toString();
                    String branchName = branch.getBranchName();
                    String mobileNo = branch.getMobile1();
                    // scanned codes carry three digits, so shorter ids get leading zeros
                    while (id.length() < 3) {
                        id = "0" + id;
                    }

                    String scannedShopId1 = Prefs.getSharedPreferenceString(mContext, "prefs_scanned_shop_id", "");
                    // The match ignores case and surrounding spaces. On a match the scanned text
                    // itself, such as "007", is stored as the branch id, while the dialog path
                    // stores the unpadded id such as "7".
                    if (scannedShopId1.trim().equalsIgnoreCase(id.trim())) {
                        edttxtShopName.setText(branchName);
                        edttxtMobNo.setText(mobileNo);
                        edttxtShillak.setText("0.0");
                        Prefs.setSharedPreferenceString(mContext, "prefs_branch_id", scannedShopId1);
                        return;
                    }
                }
                // The toast is reached only after every branch fails to match. The shop, mobile
                // and shillak fields are cleared, but the branch id preference keeps its previous
                // value.
                Toast.makeText(mContext, "स्कॅन केलेला ब्रांच कोड चुकीचा आहे", Toast.LENGTH_LONG).show();
                edttxtShopName.setText("");
                edttxtMobNo.setText("");
                edttxtShillak.setText("");
                return;
        }

    }

    /**
     * Downloads the full branch list from the server. The result rebuilds branchList and inserts
     * each branch that is not already in the local table. Constructing and executing the task must
     * happen on the main thread, since the progress dialog is built and shown there.
     */
    class GetBranchDetailsAsyncTask extends AsyncTask<Void, Void, String> {
        private Exception exception;
        /**
         * The progress dialog is built when the task object is created, using mContext. It is
         * shown only while an activity is attached.
         */
        AlertDialog progress = new SpotsDialog.Builder().setContext(mContext).build();

        @Override
        protected void onPreExecute() {
            if (getActivity() != null){
                progress.show();
            }
        }


        protected String doInBackground(Void... strings) {
            String url1 = "";
            BufferedReader reader = null;
            try {
                // Any failure, including an HTTP error status, which makes getInputStream throw,
                // is logged and returned as null. On success the body comes back with every line
                // followed by "\n".
                URL url = new URL("http://collection-api.example/api/GetBranchDetails");
                // Create the urlConnection
                HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                try {
                    reader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
                    StringBuilder sb = new StringBuilder();
                    String line = null;
                    // Read Server Response
                    while ((line = reader.readLine()) != null) {
                        // Append server response in string
                        sb.append(line).append("\n");
                    }
                    reader.close();
                    url1 = sb.toString();
                    return url1;
                } finally {
                    // The connection is released in the finally block, whether reading succeeded
                    // or threw.
                    urlConnection.disconnect();
                }
            } catch (Exception e) {
                Log.e("ERROR", e.getMessage(), e);
                return null;
            }
        }

        @RequiresApi(api = Build.VERSION_CODES.KITKAT)
        @Override
        protected void onPostExecute(String response) {
            // A null result means the request failed and leads only to a toast. Otherwise the body
            // must be an object whose "Data" array holds BranchId, BranchName and Mobile1.
            progress.dismiss();
            if (response == null) {
                Toast.makeText(mContext,"Failed to load branch details", Toast.LENGTH_SHORT).show();
            } else {
                Log.i("INFO", response);
                try {
                    JSONObject object1 = new JSONObject(response);
                    branchList = new ArrayList<String>();
                    JSONArray jsonArray =  object1.getJSONArray("Data");
                    if(jsonArray.length()>0){
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);

                            // BranchId is parsed as an int. A non-numeric value throws, which the
                            // catch below logs, and the remaining entries are skipped while those
                            // already added stay in branchList and the table.
                            final int finalBranchId = Integer.parseInt(jsonArray.getJSONObject(i).getString("BranchId"));
                            final String finalBranchName = jsonArray.getJSONObject(i).getString("BranchName");
                            final String finalBranchMobileNo = jsonArray.getJSONObject(i).getString("Mobile1");

                            branchList.add(finalBranchName+"$"+finalBranchMobileNo+"$"+finalBranchId);
                            if (getActivity() != null){
                                // onPostExecute runs on the main thread, so runOnUiThread runs
                                // this insert immediately. The existence check keeps repeated
                                // fetches from adding duplicate rows.
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (!dbHandler.isBranchExistInDB(String.valueOf(finalBranchId))){
                                            BranchData branchData = new BranchData(finalBranchId,finalBranchName,finalBranchMobileNo);
                                            dbHandler.addBranch(branchData);
                                        }
                                    }
                                });
                            }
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
     * Returns true when the text parses as a JSON object or, failing that, as a JSON array: "{}"
     * and "[]" give true, and "Success" gives false.
     */
    public boolean isJSONValid(String test) {
        try {
            JSONObject jsonObject = new JSONObject(test);
        } catch (JSONException ex) {
            // the text may also be a valid JSON array
            try {
                JSONArray jsonArray = new JSONArray(test);
            } catch (JSONException ex1) {
                return false;
            }
        }
        return true;
    }

    /**
     * The fragment argument is always overwritten by a new instance of fragmentClass made with its
     * no-argument constructor. That instance replaces whatever is in frame_container, without
     * adding a back-stack entry. With no attached activity, nothing happens.
     */
    private void openFragment(Fragment fragment, Class fragmentClass, boolean isAnimEnable) {
        if (getActivity() == null) {
            return;
        }
        try {
            fragment = (Fragment) fragmentClass.newInstance();
        } catch (Exception e) {
            e.printStackTrace();
        }
        FragmentManager fm = getFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        if (isAnimEnable) {
            ft.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left, R.anim.enter_from_right, R.anim.exit_to_left);
        }
        ft.replace(R.id.frame_container, fragment, "").commit();
    }

    /**
     * Fetches bank names from the server's "Data" array, replaces bankList with them and inserts
     * each name not already in the local table. Offline paths read that table. Failure shows the
     * same toast text as the branch fetch.
     */
    class GetBankListAsyncTask extends AsyncTask<Void, Void, String> {
        private Exception exception;
        AlertDialog progress = new SpotsDialog.Builder().setContext(mContext).build();

        @Override
        protected void onPreExecute() {
            if (getActivity() != null){
                progress.show();
            }
        }


        protected String doInBackground(Void... strings) {
            String url1 = "";
            BufferedReader reader = null;
            try {
                // The download, error handling and line joining work the same way as in
                // GetBranchDetailsAsyncTask.doInBackground.
                URL url = new URL("http://collection-api.example/api/BankData");
                // Create the urlConnection
                HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                try {
                    reader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));

                    StringBuilder sb = new StringBuilder();
                    String line = null;
                    // Read Server Response
                    while ((line = reader.readLine()) != null) {
                        // Append server response in string
                        sb.append(line).append("\n");
                    }
                    reader.close();
                    url1 = sb.toString();
                    return url1;
                } finally {
                    urlConnection.disconnect();
                }
            } catch (Exception e) {
                Log.e("ERROR", e.getMessage(), e);
                return null;
            }
        }

        @RequiresApi(api = Build.VERSION_CODES.KITKAT)
        @Override
        protected void onPostExecute(String response) {
            progress.dismiss();
            if (response == null) {
                Toast.makeText(mContext,"Failed to load branch details", Toast.LENGTH_SHORT).show();
            } else {
                Log.i("INFO", response);
                try {
                    JSONObject object1 = new JSONObject(response);
                    bankList = new ArrayList<String>();
                    JSONArray jsonArray =  object1.getJSONArray("Data");
                    if(jsonArray.length()>0){
                        for (int i = 0; i < jsonArray.length(); i++) {
                            // A missing "BankName" throws, so the catch below stops the loop, and
                            // names added before that point are kept.
                            final String bankName = jsonArray.getJSONObject(i).getString("BankName");

                            bankList.add(bankName);
                            if (getActivity() != null){
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // The name is checked before insertion, so the bank table
                                        // holds each name once however often the list is fetched.
                                        if (!dbHandler.isBankNameExistInDB(String.valueOf(bankName))){
                                            dbHandler.addBank(bankName);
                                        }
                                    }
                                });
                            }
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
     * Matches the scanned id against the server's branch list instead of the local table and
     * stores nothing locally. Padding and comparison follow the same rules as
     * refreshFragmentAfterScan.
     */
    class GetBranchDetailsByScanAsyncTask extends AsyncTask<Void, Void, String> {
        private Exception exception;
        AlertDialog progress = new SpotsDialog.Builder().setContext(mContext).build();

        @Override
        protected void onPreExecute() {
            if (getActivity() != null){
                progress.show();
            }
        }


        protected String doInBackground(Void... strings) {
            String url1 = "";
            BufferedReader reader = null;
            try {
                URL url = new URL("http://collection-api.example/api/GetBranchDetails");
                // Create the urlConnection
                HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                try {
                    reader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));

                    StringBuilder sb = new StringBuilder();
                    String line = null;
                    // Read Server Response
                    while ((line = reader.readLine()) != null) {
                        // Append server response in string
                        sb.append(line).append("\n");
                    }
                    reader.close();
                    url1 = sb.toString();
                    return url1;
                } finally {
                    urlConnection.disconnect();
                }
            } catch (Exception e) {
                Log.e("ERROR", e.getMessage(), e);
                return null;
            }
        }

        @RequiresApi(api = Build.VERSION_CODES.KITKAT)
        @Override
        protected void onPostExecute(String response) {
            progress.dismiss();
            if (response == null) {
                Toast.makeText(mContext,"Failed to load branch details", Toast.LENGTH_SHORT).show();
            } else {
                Log.i("INFO", response);
                try {
                    JSONObject object1 = new JSONObject(response);
                    JSONArray jsonArray =  object1.getJSONArray("Data");
                    if(jsonArray.length()>0){
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);

                            // BranchId is read here as a string, so non-numeric ids are padded and
                            // compared rather than throwing.
                            final String finalBranchId = jsonObject.getString("BranchId");
                            final String finalBranchName = jsonObject.getString("BranchName");
                            final String finalBranchMobileNo = jsonObject.getString("Mobile1");
                            String id = finalBranchId;
                            while (id.length() < 3) {
                                id = "0" + id;
                            }
                            String scannedShopId = Prefs.getSharedPreferenceString(mContext, "prefs_scanned_shop_id","");
                            // The first match fills the shop, mobile and shillak fields, stores
                            // the scanned text as the branch id, and returns, which ends
                            // onPostExecute.
                            if (scannedShopId.trim().equalsIgnoreCase(id.trim())) {
                                edttxtShopName.setText(finalBranchName);
                                edttxtMobNo.setText(finalBranchMobileNo);
                                edttxtShillak.setText("0.0");
                                Prefs.setSharedPreferenceString(mContext, "prefs_branch_id", scannedShopId);
                                return;
                            }

                        }
                        // The toast and the clearing of the fields are reached only when a
                        // non-empty "Data" array has no match. An empty array changes nothing.
                        Toast.makeText(mContext, "स्कॅन केलेला ब्रांच कोड चुकीचा आहे", Toast.LENGTH_LONG).show();
                        edttxtShopName.setText("");
                        edttxtMobNo.setText("");
                        edttxtShillak.setText("");

                    }
                } catch (Throwable t) {
                    progress.dismiss();
                    Log.e("My App", "Could not parse malformed JSON:");

                }
            }
        }
    }

    /**
     * Posts the JSON array text passed as args[0] to the save endpoint. The server's reply decides
     * whether the form is reset or kept for another try.
     */
    class SaveCollecctionChallanAsyncTask extends AsyncTask<String, Void, String> {
        private Exception exception;
        AlertDialog progress = new SpotsDialog.Builder().setContext(mContext).build();
        private String result = null;
        @Override
        protected void onPreExecute() {
            if (getActivity() != null && getActivity() != null){
                progress.show();
            }
        }

        @Override
        protected String doInBackground(final String... args) {
            try {
                String url = args[0];
                JSONObject jsonObj = new JSONObject();

                final HttpClient httpClient = new DefaultHttpClient();
                final HttpPost httpPost = new HttpPost("http://collection-api.example/api/Savecollection");

                // the JSON array is sent as the value of an unnamed form field
                String jsonString = "=" + url;
                StringEntity entity = new StringEntity(jsonString, "UTF-8");
                httpPost.setEntity(entity);
                httpPost.setHeader("Content-Type", "application/x-www-form-urlencoded");

                try {
                    HttpResponse response = httpClient.execute(httpPost);
                    Log.w("QueingSystem", response.getEntity().toString());
                    result = EntityUtils.toString(response.getEntity());
                } finally {
                    // Shutting down the connection manager in finally releases the client's
                    // connections even when execute throws.
                    httpClient.getConnectionManager().shutdown();
                }
                return result;
            } catch (Exception e) {
                Log.d("InputStream", String.valueOf(e.getLocalizedMessage()));
                return null;
            }
        }

        @Override
        protected void onPostExecute(String response) {
            // The progress dialog is dismissed only while an activity is attached, matching the
            // check made before it was shown.
            if (getActivity() != null) {
                progress.dismiss();
            }
            if (response != null) {
                try {
                    if (isJSONValid(response)) {

                        JSONObject object = new JSONObject(response);
                        // Only a "Data" value equal to "Success", ignoring case, counts as saved
                        // and reloads the fragment. Any other object or non-JSON reply shows "Not
                        // save" and keeps the form. A reply that is a JSON array passes
                        // isJSONValid, but building a JSONObject from it throws, which is only
                        // printed.
                        if (object.has("Data") && object.getString("Data").equalsIgnoreCase("Success")) {
                            Toast.makeText(mContext,"व्यवस्थित रित्या save झाले आहे",Toast.LENGTH_SHORT).show();
                            openFragment(null, CollectionSubmitCashFragment.class, true);

                        } else {
                            Toast.makeText(mContext, "Not save",Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(mContext, "Not save",Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                Toast.makeText(mContext, "Not save",Toast.LENGTH_SHORT).show();
            }
        }
    }
}
