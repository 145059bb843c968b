/*
 * Runs a delivery chalan screen for eggs. The user picks a branch from a searchable dialog or by
 * barcode scan, then enters count, replacement quantity, trays and rate on each egg product row.
 * The product rows come from a Retrofit call, and the branch list comes from the local DBHandler
 * table, which is filled from the server when it is empty. On save, each filled row becomes a
 * SaveDriverChallan entry and a summary row in a confirm dialog. Confirming posts the entries as a
 * JSON array to the server when online, or stores them with dbHandler.saveChalan when offline.
 * Both paths then replace this screen with a fresh instance.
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
import com.belmevio.adapters.DynaminEggsAdapter;
import com.belmevio.database.DBHandler;
import com.belmevio.models.BranchData;
import com.belmevio.models.SaveDriverChallan;
import com.belmevio.retrofit.RetrofitClient;
import com.belmevio.retrofit.models.interfaces.GetProductInterface;
import com.belmevio.retrofit.models.pojo.getproduct.Datum;
import com.belmevio.retrofit.models.pojo.getproduct.Product;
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

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Handles clicks for the shop name field, the save button and the scan button, which findViews
 * registers. The async tasks are inner classes so they can read mContext, dbHandler and the views
 * directly.
 */
public class EggsDriverChalanFragment extends Fragment implements View.OnClickListener {

    private EditText edttxtChalanDate, edttxtShopName, edttxtMobileNo;
    /**
     * btnConfirm and btnCancel are rebound each time a save dialog is built, so they always refer
     * to the most recent dialog.
     */
    private Button btnSaveChalan, btnConfirm, btnCancel, btnScan;
    /**
     * Set from getActivity() in onCreateView. Each async task builds its progress dialog from it
     * when the task is constructed, so tasks must be created after onCreateView has run.
     */
    private Context mContext;
    private GetProductInterface getProductInterface;
    private ListView listViewEggsDynamic;
    /**
     * Of these, only layoutDialogItems is assigned here. It points at the item container of the
     * last save dialog built, and addLayout appends summary rows to it.
     */
    private LinearLayout mainLayoutBater, layoutBater, mainLayoutBadak, layoutBadak, mainLayoutMothePakshi, layoutMothePakshi,
            mainLayoutChotePakshi, layoutChotePakshi, mainLayoutKadaknath, layoutKadaknath, mainLayoutGavran, layoutGavranPakshi,
            layoutDialogItems;
    private TextView
            txtQuantityBater, txtWeightBater, txtQuantityBadak,
            txtWeightBadak, txtQuantityMothePakshi, txtWeightMothePakshi, txtQuantityChotePakshi,
            txtWeightChotePakshi, txtQuantityKadaknath, txtWeightKadaknath, txtQuantityGavranPakshi,
            txtWeightGavranPakshis;
    /**
     * Holds one "name$mobile$id" string per branch. It is replaced on create, on every shop name
     * tap and after each server fetch, so an adapter built earlier keeps the list it was given.
     */
    private List<String> branchList;
    /**
     * Last branch name picked in the branch dialog.
     */
    private String branchName;
    private DBHandler dbHandler;

    /**
     * openFragment recreates this screen through Class.newInstance, which needs this public
     * no-argument constructor, as does the framework when it restores fragments.
     */
    public EggsDriverChalanFragment() {
        // Required empty public constructor
    }

    @Override
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The view tree must exist before findViews and setCurrentDate, which both look up or fill
        // its fields.
        View view = inflater.inflate(R.layout.fragment_eggs_driver_chalan, container, false);
        this.mContext = getActivity();
        dbHandler=new DBHandler(mContext);
        // Retrofit client used only by getAllProducts to fetch the product list.
        this.getProductInterface = RetrofitClient.getClient("http://backend.example/api/").create(GetProductInterface.class);
        // Binds the views and click listeners before the date is written into the date field.
        findViews(view);
        setCurrentDate();

        // Joins each stored branch as name, mobile and id with '$', e.g. "(12)Shop$9000000000$12".
        // The click handler later splits on this separator.
        branchList = new ArrayList<String>();
        Log.d("Reading: ", "Reading all branch..");
        List<BranchData> branchDataList = dbHandler.getAllBranchDatas();
        for (BranchData bd : branchDataList) {
            String log = bd.getBranchName() + "$" + bd.getMobile1() + "$" + bd.getBranchId();
            branchList.add(log);
        }

        // The server fetch runs only when the local table is empty. It fills the table
        // asynchronously, so the list built just above stays empty until the next read.
        if (branchDataList.size() == 0) {
            if (Connectivity.isNetworkConnected(mContext)) {
                // do network operation here
                GetBranchDetailsAsyncTask getBranchDetailsAsyncTask = new GetBranchDetailsAsyncTask();
                getBranchDetailsAsyncTask.execute();
            } else {
                Toast.makeText(mContext, "कृपया आपले इंटरनेट चालू करा.", Toast.LENGTH_SHORT).show();
            }
        }

        // Asynchronous. The product list adapter is set later in the callback, so the list is
        // empty until the response arrives.
        getAllProducts();
        return view;
    }

    /**
     * Looks up the form views and registers this fragment as their click listener. The shop name
     * field opens the branch dialog instead of accepting typed text.
     */
    private void findViews(View view) {
        edttxtChalanDate = (EditText) view.findViewById(R.id.edttxt_chalan_date);
        edttxtShopName = (EditText) view.findViewById(R.id.edttxt_shop_name);
        edttxtMobileNo = (EditText) view.findViewById(R.id.edttxt_mobile_no);
        btnSaveChalan = (Button) view.findViewById(R.id.btn_save_chalan);
        btnScan = (Button) view.findViewById(R.id.btn_barcode_scan);
        listViewEggsDynamic = (ListView) view.findViewById(R.id.listview_eggs_dynamic);
        edttxtShopName.setOnClickListener(this);
        btnSaveChalan.setOnClickListener(this);
        btnScan.setOnClickListener(this);
    }

    /**
     * Writes today's date as dd/MM/yyyy, e.g. 05/03/2024, and clears any error shown on the field.
     */
    private void setCurrentDate() {
        Date date = Calendar.getInstance().getTime();
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
        String currentDate = sdf.format(date);
        edttxtChalanDate.setText(currentDate);
        edttxtChalanDate.setError(null);
    }

    @Override
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    public void onClick(View v) {
        // Dispatches on the view id. Only the three ids registered in findViews reach this switch.
        switch (v.getId()) {
            case R.id.btn_barcode_scan:
                // Built with the activity, so the scan result is delivered to the hosting
                // activity, not to this fragment. refreshFragmentAfterScan reads the scanned id
                // from prefs afterwards.
                IntentIntegrator integrator = new IntentIntegrator(getActivity());
                integrator.setPrompt("Scan a barcode");
                integrator.setCameraId(0);
                integrator.setOrientationLocked(true);
                integrator.setBeepEnabled(true);
                integrator.setCaptureActivity(CaptureActivityPortrait.class);
                integrator.initiateScan();
                break;
            case R.id.edttxt_shop_name:
                // Rereads the branch table on every tap, so branches stored by an earlier fetch
                // appear here.
                branchList = new ArrayList<String>();
                Log.d("Reading: ", "Reading all branch..");
                List<BranchData> branchDataList = dbHandler.getAllBranchDatas();
                for (BranchData bd : branchDataList) {
                    String log = bd.getBranchName() + "$" + bd.getMobile1() + "$" + bd.getBranchId();
                    branchList.add(log);
                }

                // With an empty table the fetch starts, but the dialog below still opens at once
                // with the empty list read now.
                if (branchDataList.size() == 0) {
                    if (Connectivity.isNetworkConnected(mContext)) {
                        // do network operation here
                        GetBranchDetailsAsyncTask getBranchDetailsAsyncTask = new GetBranchDetailsAsyncTask();
                        getBranchDetailsAsyncTask.execute();
                    } else {
                        Toast.makeText(mContext, "कृपया आपले इंटरनेट चालू करा.", Toast.LENGTH_SHORT).show();
                    }
                }

                final Dialog openbranchListDialog = new Dialog(mContext);
                openbranchListDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                openbranchListDialog.setContentView(R.layout.dialog_branch_list);

                // Copies the dialog's current window attributes, then widens it to full screen
                // width with height fitting its content.
                WindowManager.LayoutParams lWindowParams1 = new WindowManager.LayoutParams();
                lWindowParams1.copyFrom(openbranchListDialog.getWindow().getAttributes());
                lWindowParams1.width = WindowManager.LayoutParams.MATCH_PARENT;
                lWindowParams1.height = WindowManager.LayoutParams.WRAP_CONTENT;
                lWindowParams1.gravity = Gravity.CENTER;
                openbranchListDialog.getWindow().setAttributes(lWindowParams1);

                final ListView branchListView1 = (ListView) openbranchListDialog.findViewById(R.id.listview_branch_name);
                BranchListAdapter branchListAdapter1 = new BranchListAdapter(mContext,branchList);
                branchListView1.setAdapter(branchListAdapter1);

                branchListView1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        openbranchListDialog.dismiss();
                        branchName = ((TextView)view.findViewById(R.id.txt_branch_name)).getText().toString();
                        edttxtShopName.setText(branchName);
                        String mobAndId = ((TextView)view.findViewById(R.id.txt_branch_mob_no)).getText().toString();
                        // The split uses an escaped '$' because an unescaped '$' in a regex is an
                        // end anchor. The code expects this view's text to hold the mobile and the
                        // id, e.g. "9000000000$12" gives mobile "9000000000" and id "12". Text
                        // without a '$' makes index 1 throw.
                        String[] mobAndIds = mobAndId.split("\\$");
                        String mobileNo = mobAndIds[0];
                        String branchId = mobAndIds[1];
                        edttxtMobileNo.setText(mobileNo);
                        Prefs.setSharedPreferenceString(mContext,"prefs_branch_id",branchId);
                    }
                });

                ImageView ivClose1=(ImageView)openbranchListDialog.findViewById(R.id.btn_close);
                ivClose1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openbranchListDialog.dismiss();
                    }
                });

                final EditText edttxtBranchName1=(EditText)openbranchListDialog.findViewById(R.id.edttxt_search_branch_name);
                edttxtBranchName1.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {

                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        String text = edttxtBranchName1.getText().toString().toLowerCase(Locale.getDefault());
                        // Each edit passes the full typed text to the adapter's filter.
                        branchListAdapter1.filter(s.toString());
                    }
                });

                openbranchListDialog.show();
                break;
            case R.id.btn_save_chalan:

                // will use this list for making jsonarray format
                List<SaveDriverChallan> saveDriverChlnModelList = new ArrayList<>();

                final Dialog saveChalanDialog = new Dialog(mContext);
                saveChalanDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                saveChalanDialog.setContentView(R.layout.dialog_save_egg_driver_chalan);

                WindowManager.LayoutParams lPWindowParams = new WindowManager.LayoutParams();
                lPWindowParams.copyFrom(saveChalanDialog.getWindow().getAttributes());
                lPWindowParams.width = WindowManager.LayoutParams.MATCH_PARENT;
                lPWindowParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
                lPWindowParams.gravity = Gravity.CENTER;
                saveChalanDialog.getWindow().setAttributes(lPWindowParams);

                btnCancel = (Button) saveChalanDialog.findViewById(R.id.btn_cancel);
                btnConfirm = (Button) saveChalanDialog.findViewById(R.id.btn_confirm);
                // Must be assigned before the row loop, because addLayout appends summary rows
                // into this container.
                layoutDialogItems = (LinearLayout) saveChalanDialog.findViewById(R.id.layout_dialog_items);

                String userId = Prefs.getSharedPreferenceString(mContext,"prefs_userid","");
                // Timestamp sent with every entry, e.g. 2024-03-05-02:30PM, using a 12-hour clock
                // with AM/PM.
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd-hh:mma", Locale.US);
                String mobileDate = dateFormat.format(new Date());
                // Set by the branch dialog or by a matching scan. If neither has happened, it is
                // the empty default.
                String branchId = Prefs.getSharedPreferenceString(mContext, "prefs_branch_id","");

                // Without a shop name no entries are collected. The list stays empty, so the check
                // near the end shows a second toast and the dialog is not opened.
                if (!edttxtShopName.getText().toString().equals("")) {

                    // Walks every adapter position, not just the visible rows, so rows scrolled
                    // off screen are also read.
                    for (int i = 0; i < listViewEggsDynamic.getCount(); i++) {
                        // Only the rows on screen are laid out; the adapter makes the others again with their entries
                        View itemView = listViewEggsDynamic.getChildAt(i - listViewEggsDynamic.getFirstVisiblePosition());
                        if (itemView == null) {
                            itemView = listViewEggsDynamic.getAdapter().getView(i, null, listViewEggsDynamic);
                        }

                        TextView tvItemName = (TextView) itemView.findViewById(R.id.tv_ItemName);
                        TextView txtItemIdHidden = (TextView) itemView.findViewById(R.id.txt_item_id_hidden);
                        EditText edttxtNag = (EditText) itemView.findViewById(R.id.edttxt_nag);
                        EditText edttxtTwo = (EditText) itemView.findViewById(R.id.edttxt_rpls_qty);
                        EditText edttxtFive = (EditText) itemView.findViewById(R.id.edttxt_taken_tray);
                        EditText edttxtRemark = (EditText) itemView.findViewById(R.id.edttxt_given_tray);
                        EditText edttxtRate = (EditText) itemView.findViewById(R.id.edttxt_rate);

                        // Rows with an empty count are skipped. Only rows the user filled become
                        // entries.
                        if ( !edttxtNag.getText().toString().equals("")) {

                            if (edttxtNag.getText().toString() != null && !edttxtNag.getText().toString().equals("")) {

                                // The count must be a plain integer, because parseInt throws
                                // NumberFormatException on anything else, such as "10+12" or blank
                                // spaces.
                                int qtyValue = Integer.parseInt(edttxtNag.getText().toString());
                                double total_price = 0;
                                double rateValue = 0;

                                // A filled count with no rate stops the whole save with a toast.
                                // The method returns before the dialog is shown, so entries
                                // already collected are dropped.
                                if (edttxtRate.getText().toString() != null && !edttxtRate.getText().toString().equals("")) {
                                    rateValue = Double.parseDouble(edttxtRate.getText().toString());
                                    // Example: count 30 and rate 4.5 give 135.0, which is stored
                                    // as the string "135.0".
                                    total_price = qtyValue * rateValue;
                                }else {
                                    Toast.makeText(mContext,"रेट टाका",Toast.LENGTH_SHORT).show();
                                    return;
                                }

                                // setting data for json save entry
                                SaveDriverChallan saveDriverChallan = new SaveDriverChallan();
                                saveDriverChallan.setId(txtItemIdHidden.getText().toString());
                                saveDriverChallan.setBranchId(branchId);
                                saveDriverChallan.setEmployeeId(userId);
                                saveDriverChallan.setQty(edttxtNag.getText().toString());
                                // The count text is stored in all four quantity and weight slots
                                // of the entry.
                                saveDriverChallan.setWeight(edttxtNag.getText().toString());
                                saveDriverChallan.setStringQty(edttxtNag.getText().toString());
                                saveDriverChallan.setStringWt(edttxtNag.getText().toString());
                                saveDriverChallan.setRplsqty(edttxtTwo.getText().toString());
                                saveDriverChallan.setTaketray(edttxtFive.getText().toString());
                                saveDriverChallan.setGivetray(edttxtRemark.getText().toString());
                                saveDriverChallan.setMobileDate(mobileDate);
                                saveDriverChallan.setRate(edttxtRate.getText().toString());
                                saveDriverChallan.setToral(""+total_price);
                                saveDriverChlnModelList.add(saveDriverChallan);
                                // Adds a name and count summary row to the confirm dialog for this
                                // entry.
                                addLayout(tvItemName.getText().toString(),edttxtNag.getText().toString());
                            }else {
                                Toast.makeText(mContext,"नग टाका",Toast.LENGTH_SHORT).show();
                                return;
                            }

                        }
                    }

                } else {
                    Toast.makeText(mContext, "Please select branch", Toast.LENGTH_SHORT).show();
                }

                btnCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        saveChalanDialog.dismiss();
                    }
                });

                btnConfirm.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // The dialog closes first, then the payload is built and sent or stored.
                        saveChalanDialog.dismiss();

                        try {
                            // building payload from saveDriverChlnModelList
                            final JSONArray finalJsnArray = new JSONArray();
                            for (int i = 0; i < saveDriverChlnModelList.size(); i++) {
                                JSONObject jsnObj = new JSONObject();
                                jsnObj.put("Id", saveDriverChlnModelList.get(i).getId());
                                // BranchId, EmployeeId and MobileDate are read from the first
                                // entry. Every entry got the same values in this click, so the
                                // result is the same.
                                jsnObj.put("BranchId", saveDriverChlnModelList.get(0).getBranchId());
                                jsnObj.put("Qty", saveDriverChlnModelList.get(i).getQty());
                                jsnObj.put("weight", saveDriverChlnModelList.get(i).getWeight());
                                jsnObj.put("StringQty", saveDriverChlnModelList.get(i).getStringQty());
                                jsnObj.put("StringWt", saveDriverChlnModelList.get(i).getStringWt());
                                jsnObj.put("EmployeeId", saveDriverChlnModelList.get(0).getEmployeeId());
                                jsnObj.put("MobileDate", saveDriverChlnModelList.get(0).getMobileDate());
                                jsnObj.put("rplsqty", saveDriverChlnModelList.get(i).getRplsqty());
                                jsnObj.put("Taketray", saveDriverChlnModelList.get(i).getTaketray());
                                jsnObj.put("givetray", saveDriverChlnModelList.get(i).getGivetray());
                                jsnObj.put("Rate", saveDriverChlnModelList.get(i).getRate());
                                jsnObj.put("Toral", saveDriverChlnModelList.get(i).getToral());
                                finalJsnArray.put(jsnObj);
                            }

                            // Online, the payload is posted in the background. Offline, it is
                            // stored locally through dbHandler and the screen is reset.
                            if (finalJsnArray.length() > 0) {
                                if (Connectivity.isNetworkConnected(mContext)) {
                                    // do network operation here
                                    SaveDriverEggsDataAsyncTask saveDriverEggsDataAsyncTask = new SaveDriverEggsDataAsyncTask();
                                    // Removes every backslash from the serialized array before it
                                    // is sent. The offline path stores the same stripped text.
                                    saveDriverEggsDataAsyncTask.execute(finalJsnArray.toString().replace("\\", ""));
                                } else {
                                    if (getActivity() != null) {
                                        // offline: keep the chalan locally
                                        getActivity().runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                dbHandler.saveChalan(finalJsnArray.toString().replace("\\", ""));
                                                Toast.makeText(mContext, "चलन सेव झाले आहे.", Toast.LENGTH_SHORT).show();
                                                // Replaces this screen with a fresh instance,
                                                // clearing the form after the local save.
                                                openFragment(null, EggsDriverChalanFragment.class, true);
                                            }
                                        });
                                    }
                                }
                            }

                        } catch (JSONException e) {
                        }
                    }
                });

                // Gate for opening the confirm dialog. Any entry that fails the check below clears
                // it.
                boolean flag = true;

                for (int m = 0; m < saveDriverChlnModelList.size(); m++) {
                    // Splits the quantity and weight texts on '+', e.g. "10+12" gives two parts.
                    // Part counts that differ show a toast and block the dialog.
                    String[] splittedCrates = saveDriverChlnModelList.get(m).getStringQty().split("\\+");
                    String[] splittedWeight = saveDriverChlnModelList.get(m).getStringWt().split("\\+");
                    if (splittedCrates.length != splittedWeight.length) {
                        Toast.makeText(mContext, "जेवढे पक्षी तेवढे वजन व्यवस्थित टाका.", Toast.LENGTH_SHORT).show();
                        flag = false;
                    }
                }

                // The dialog opens only when all entries pass and at least one row was filled.
                // Otherwise a toast asks for the count.
                if (flag && saveDriverChlnModelList.size() > 0) {
                    saveChalanDialog.show();
                } else {
                    Toast.makeText(mContext, "नग टाकणे अनिवार्य आहे.", Toast.LENGTH_SHORT).show();
                }

                break;
        }
    }

    /**
     * Inflates one summary row into layoutDialogItems with attachToRoot false, then adds it by
     * hand. It relies on the save dialog having set that container first.
     */
    private void addLayout(String name, String cratesQty) {
        LayoutInflater layoutInflater = LayoutInflater.from(getActivity());
        View layout = layoutInflater.inflate(R.layout.row_dialog_items, layoutDialogItems, false);

        TextView txtProductName = (TextView) layout.findViewById(R.id.txt_product_name);
        TextView txtQty = (TextView) layout.findViewById(R.id.txt_qty);

        txtProductName.setText(name);
        txtQty.setText(cratesQty);

        layoutDialogItems.addView(layout);
    }

    /**
     * Matches the scanned shop id stored in prefs against local branch codes and fills the shop
     * name and mobile on a hit. A missing or empty scanned id leaves the form unchanged.
     */
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    public void refreshFragmentAfterScan(){

        String new_branch_Id = Prefs.getSharedPreferenceString(mContext,"prefs_scanned_shop_id","");
        if (new_branch_Id != null && !new_branch_Id.equals("")){

            Log.d("Reading: ", "Reading all branch..");
            List<BranchData> branchDataList = dbHandler.getAllBranchDatas();

            // With an empty branch table, it starts a fetch (or warns when offline) and returns
            // without matching. A later call after the table is filled can find the match.
            if (branchDataList.size() == 0) {
                if (Connectivity.isNetworkConnected(mContext)) {
                    // do network operation here
                    GetBranchDetailsAsyncTask getBranchDetailsAsyncTask = new GetBranchDetailsAsyncTask();
                    getBranchDetailsAsyncTask.execute();
                } else {
                    Toast.makeText(mContext, "कृपया आपले इंटरनेट चालू करा.", Toast.LENGTH_SHORT).show();
                }
                return;
            }else {

                boolean isProductPresent = false;

                for (BranchData bd : branchDataList) {
                    String temp = bd.getBranchName();
                    // the branch code is the text after the first character up to ')'
                    String shopIdInLocal = temp.trim().substring(1, temp.indexOf(")"));
                    String shopName = bd.getBranchName();
                    String shopMobile = bd.getMobile1();

                    // Left-pads the code to at least three digits, e.g. "(7)Shop" gives "7", then
                    // "007", so it compares equal to a scanned "007".
                    while (shopIdInLocal.length() < 3) {
                        shopIdInLocal = "0" + shopIdInLocal;
                    }

                    String shop_scanned_id = Prefs.getSharedPreferenceString(mContext,"prefs_scanned_shop_id","");
                    if (shop_scanned_id.trim().equalsIgnoreCase(shopIdInLocal.trim())) {
                        isProductPresent = true;
                        edttxtShopName.setText(shopName);
                        edttxtMobileNo.setText(shopMobile);
                        // The scanned id, with its padding, becomes the branch id that the save
                        // step sends.
                        Prefs.setSharedPreferenceString(mContext,"prefs_branch_id",shop_scanned_id);
                        break;
                    }
                }

                // No branch code matched: a toast is shown and both fields are cleared, so an
                // earlier pick is dropped.
                if (!isProductPresent) {
                    Toast.makeText(mContext, "स्कॅन केलेला ब्रांच कोड चुकीचा आहे", Toast.LENGTH_LONG).show();
                    edttxtShopName.setText("");
                    edttxtMobileNo.setText("");
                }

            }
        }
    }

    /**
     * The fragment argument is ignored. A new instance of targetClass replaces whatever is in
     * frame_container. If reflection fails, the fragment stays null when passed to replace.
     */
    private void openFragment(Fragment fragment, Class targetClass, boolean animate) {
        // Returns early when detached, because getFragmentManager would not be usable then.
        if (getActivity() == null) {
            return;
        }
        try {
            fragment = (Fragment) targetClass.newInstance();
        } catch (Exception e) {
            e.printStackTrace();
        }

        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        if (animate) {
            // The same enter and exit animations are used for the back stack pop pair as well.
            transaction.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left,
                    R.anim.enter_from_right, R.anim.exit_to_left);
        }
        transaction.replace(R.id.frame_container, fragment, "");
        transaction.commit();
    }

    /**
     * Posts the chalan JSON text given as the first parameter to the save endpoint and reports the
     * outcome with a toast. On success it reopens a fresh form.
     */
    class SaveDriverEggsDataAsyncTask extends AsyncTask<String, Void, String> {

        private Exception exception;
        private String result = null;

        /**
         * Built when the task object is created, using mContext as it is at that time.
         */
        AlertDialog progress = new SpotsDialog.Builder().setContext(mContext).build();

        @Override
        protected void onPreExecute() {
            if (getActivity() != null) {
                if (getActivity() != null) {
                    progress.show();
                }
            }
        }

        @Override
        protected String doInBackground(String... params) {

            try {
                String result_out = null;

                String param_1 = params[0].toString();

                JSONObject jsonObj = new JSONObject();

                HttpClient client = new DefaultHttpClient();
                HttpPost post = new HttpPost("http://backend.example/api/SAVEDATAEGG");

                // The leading '=' sends the whole JSON text as one form value with an empty name,
                // matching the form content type set below.
                StringEntity se = new StringEntity("=" + param_1, "UTF-8");

                post.setEntity(se);

                post.setHeader("Content-Type", "application/x-www-form-urlencoded");

                HttpResponse response = client.execute(post);
                Log.w("QueingSystem", response.getEntity().toString());

                // Reads the response body as text before the connection manager is shut down on
                // the next line.
                result_out = EntityUtils.toString(response.getEntity());
                client.getConnectionManager().shutdown();
                result = result_out;
                return result;

            } catch (Exception ex) {
                Log.d("InputStream", String.valueOf(ex.getLocalizedMessage()));
                return null;
            }
        }

        @Override
        protected void onPostExecute(String jsonString) {

            // The progress dialog is dismissed only while attached. Every outcome below is
            // reported with a toast except a JSON error.
            if (getActivity() != null) {
                progress.dismiss();
            }

            if (jsonString != null) {
                try {
                    // A body that is valid JSON but an array passes this check. The JSONObject
                    // constructor below then throws, and the catch only prints the stack trace,
                    // with no toast.
                    if (isJSONValid(jsonString)) {

                        final JSONObject jsnObj = new JSONObject(jsonString);

                        // Success means a top-level "Data" field equal to "Success", ignoring
                        // case. Any other body shows "Not save".
                        if (jsnObj.has("Data") && jsnObj.getString("Data").equalsIgnoreCase("Success")) {
                            Toast.makeText(mContext, "व्यवस्थित रित्या save झाले आहे", Toast.LENGTH_SHORT).show();
                            openFragment(null, EggsDriverChalanFragment.class, true);
                        } else {
                            Toast.makeText(mContext, "Not save", Toast.LENGTH_SHORT).show();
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

    /**
     * Accepts text that parses as a JSON object, or else as a JSON array. Example: "[1]" fails as
     * an object but passes as an array, so it returns true, while "abc" fails both and returns
     * false.
     */
    public boolean isJSONValid(String jsonInString) {
        try {
            new JSONObject(jsonInString);
        } catch (JSONException ex) {
            try {
                new JSONArray(jsonInString);
            } catch (JSONException ex1) {
                return false;
            }
        }
        return true;
    }

    /**
     * Fetches all branches from the server and looks for the id stored under
     * prefs_scanned_shop_id. Unlike the plain branch fetch, it fills the form directly and does
     * not write to the database.
     */
    class GetBranchDetailsByScanAsyncTask extends AsyncTask<Void, Void, String> {

        private Exception exception;

        AlertDialog progress = new SpotsDialog.Builder().setContext(mContext).build();

        @Override
        protected void onPreExecute() {
            if (getActivity() != null) {
                progress.show();
            }
        }

        @Override
        protected String doInBackground(Void... voids) {

            // The body is read line by line, with a newline added after each line. Any failure,
            // including an error status whose getInputStream throws, returns null.
            String jsonString = "";
            try {
                URL url = new URL("http://backend.example/api/GetBranchDetails");
                HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                try {
                    BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
                    StringBuilder stringBuilder = new StringBuilder();
                    String line;
                    while ((line = bufferedReader.readLine()) != null) {
                        stringBuilder.append(line).append("\n");
                    }
                    bufferedReader.close();
                    jsonString = stringBuilder.toString();
                    return jsonString;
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
        protected void onPostExecute(String jsonString) {

            // If the fragment was detached while the request ran, it returns before touching
            // views, and the progress dialog is left as is.
            if (getActivity() == null) {
                return;
            }
            progress.dismiss();

            if (jsonString == null) {
                Toast.makeText(mContext, "Failed to load branch details", Toast.LENGTH_SHORT).show();
            } else {
                String scanned_shop_id = Prefs.getSharedPreferenceString(mContext, "prefs_scanned_shop_id","");

                Log.i("INFO", jsonString);

                try {
                    JSONObject main_obj = new JSONObject(jsonString);
                    //Getting the parsed data as an array
                    JSONArray arrayData = main_obj.getJSONArray("Data");

                    // An empty "Data" array changes nothing and shows no toast.
                    if (arrayData.length() > 0) {

                        boolean isProductPresent = false;

                        for (int i = 0; i < arrayData.length(); i++) {

                            JSONObject jsnObj = arrayData.getJSONObject(i);

                            String temp_shopIdInLocal = jsnObj.getString("BranchId");
                            String shopName = jsnObj.getString("BranchName");
                            final String shopMobile = jsnObj.getString("Mobile1");

                            // Server ids are padded to three digits, e.g. "5" becomes "005",
                            // matching the padding used for local codes.
                            while (temp_shopIdInLocal.length() < 3) {
                                temp_shopIdInLocal = "0" + temp_shopIdInLocal;
                            }

                            if (scanned_shop_id.trim().equalsIgnoreCase(temp_shopIdInLocal.trim())) {
                                isProductPresent = true;
                                edttxtShopName.setText(shopName);
                                edttxtMobileNo.setText(shopMobile);
                                break;
                            }
                        }

                        // No server branch matched, so a toast is shown and the shop name and
                        // mobile fields are cleared.
                        if (!isProductPresent) {
                            Toast.makeText(mContext, "स्कॅन केलेला ब्रांच कोड चुकीचा आहे", Toast.LENGTH_LONG).show();
                            edttxtShopName.setText("");
                            edttxtMobileNo.setText("");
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
     * Downloads the branch list, rebuilds branchList from it, and stores each branch whose id is
     * not already in the local table. Screens read the table on their next load.
     */
    class GetBranchDetailsAsyncTask extends AsyncTask<Void, Void, String> {

        private Exception exception;

        AlertDialog progress = new SpotsDialog.Builder().setContext(mContext).build();

        @Override
        protected void onPreExecute() {
            if (getActivity() != null) {
                progress.show();
            }
        }

        @Override
        protected String doInBackground(Void... voids) {

            String jsonString = "";
            try {
                URL url = new URL("http://backend.example/api/GetBranchDetails");
                HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                try {
                    BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
                    StringBuilder stringBuilder = new StringBuilder();
                    String line;
                    while ((line = bufferedReader.readLine()) != null) {
                        stringBuilder.append(line).append("\n");
                    }
                    bufferedReader.close();
                    jsonString = stringBuilder.toString();
                    return jsonString;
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
        protected void onPostExecute(String jsonString) {

            if (getActivity() == null) {
                return;
            }
            progress.dismiss();

            if (jsonString == null) {
                Toast.makeText(mContext, "Failed to load branch details", Toast.LENGTH_SHORT).show();
            } else {
                Log.i("INFO", jsonString);
                try {
                    JSONObject main_obj = new JSONObject(jsonString);
                    // The list is replaced before parsing, so a failure partway through leaves
                    // only the rows parsed up to that point.
                    branchList = new ArrayList<String>();

                    //Getting the parsed data as an array
                    JSONArray arrayData = main_obj.getJSONArray("Data");

                    for (int i = 0; i < arrayData.length(); i++) {

                        JSONObject jsnObj = arrayData.getJSONObject(i);

                        // A BranchId that is not an integer throws here. The catch below then
                        // stops the loop, keeping the earlier rows.
                        final int branchId = Integer.parseInt(jsnObj.getString("BranchId"));
                        final String branchName = jsnObj.getString("BranchName");
                        final String mobileNo = jsnObj.getString("Mobile1");

                        String branchDetails = branchName + "$" + mobileNo + "$" + branchId;
                        branchList.add(branchDetails);

                        if (getActivity() != null) {
                            // onPostExecute already runs on the main thread, so each Runnable runs
                            // immediately, one per branch.
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // The existence check keeps repeated fetches from inserting
                                    // the same branch id twice.
                                    if (!dbHandler.isBranchExistInDB(String.valueOf(branchId))){
                                        dbHandler.addBranch(new BranchData(branchId, branchName, mobileNo));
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
     * Requests all products and shows only those whose category is "Egg", ignoring case, in the
     * dynamic list. If no product matches, the list keeps its previous adapter, and failures are
     * silently ignored.
     */
    private void getAllProducts() {
        Call<Product> call = getProductInterface.getAllProducts();
        call.enqueue(new Callback<Product>() {
            @Override
            public void onResponse(Call<Product> call, Response<Product> response) {
                List<Datum> categoryEggs = new ArrayList<>();
                if (response!=null && response.body() != null) {

                    for (int i = 0; i < response.body().getData().size(); i++) {

                        if (response.body().getData().get(i).getCategory().equalsIgnoreCase("Egg")){
                            categoryEggs.add(response.body().getData().get(i));
                            Log.d("PRODUCT",response.body().getData().get(i).getItemName());
                        }
                    }

                    // A new adapter is set only when at least one egg product exists. Each row it
                    // supplies must contain the ids that the save loop looks up.
                    if (categoryEggs.size() > 0){
                        DynaminEggsAdapter adapter = new DynaminEggsAdapter(categoryEggs,mContext);
                        listViewEggsDynamic.setAdapter(adapter);
                    }
                }
            }

            @Override
            public void onFailure(Call<Product> call, Throwable t) {
            }
        });
    }

}
