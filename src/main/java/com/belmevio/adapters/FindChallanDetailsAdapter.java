/*
 * Binds challan records to list rows and lets the user delete a challan on the server. getView
 * fills a cached ViewHolder for each row. It hides all eight product rows, splits the record's MN,
 * Qty and Weight strings on underscores, and shows one table row per recognised product. It
 * matches labels when the list was built online, and numeric codes plus a local branch-name lookup
 * otherwise. Tapping the delete icon opens a confirm dialog whose positive button, with the
 * network up, starts DeleteChallanByIdAsyncTask. That task posts the challan id, checks the reply
 * with isJSONValid and, on a Success reply, reopens DriverFindChalanFragment through openFragment.
 */
package com.belmevio.adapters;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.RequiresApi;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.belmevio.R;
import com.belmevio.activities.DriverDashboardActivity;
import com.belmevio.database.DBHandler;
import com.belmevio.fragments.DriverFindChalanFragment;
import com.belmevio.models.DriverChalanDetails;
import com.belmevio.utils.Connectivity;
import com.belmevio.utils.Prefs;

import dmax.dialog.SpotsDialog;

import java.util.List;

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
 * Items are DriverChalanDetails, and every row uses layout row_driver_find_chalan, passed to super
 * so getItem and getCount work on the given list.
 */
public class FindChallanDetailsAdapter extends ArrayAdapter<DriverChalanDetails> {

    /**
     * The same list reference given to the superclass, which getItem reads from.
     */
    private List<DriverChalanDetails> dataSet;
    Context mContext;
    /**
     * Used only in the offline branch of getView, to turn each row's branch id into a branch name.
     */
    private DBHandler dbHandler;
    /**
     * Boxed flag that getView unboxes on every bind, so it must not be null; even when it is true,
     * the department check there can still hide the icon.
     */
    private Boolean isShowDeleteBtn;
    /**
     * Captured once at construction, so every row keeps the same mode even if connectivity changes
     * while the list is shown.
     */
    private boolean isOnline;
    private String newChalanId = "";
    private int sameChalanCount = 0;

    /**
     * Caches one row's child views so recycled rows skip findViewById; each product has a TableRow
     * plus product, quantity and weight TextViews.
     */
    private static class ViewHolder {
        TextView EmployeeId;
        TextView Recordid;
        TextView ChalanId;
        TextView Date;
        TextView Qty;
        TextView weight;
        TextView MN;
        TextView Product;
        TextView rate;
        TextView txtBranchName;
        TableLayout tableChalanWeight;
        TextView txtProductMothePakshi, txtQuantityMothePakshi, txtWeightMothePakshi;
        TableRow tblRowMothePakshi;
        TextView txtProductChotePakshi, txtQuantityChotePakshi, txtWeightChotePakshi;
        TableRow tblRowChotePakshi;
        TextView txtProductBadak, txtQuantityBadak, txtWeightBadak;
        TableRow tblRowBadak;
        TextView txtProductGavran, txtQuantityGavran, txtWeightGavran;
        TableRow tblRowGavran;
        TextView txtProductKadaknath, txtQuantityKadaknath, txtWeightKadaknath;
        TableRow tblRowKadaknath;
        TextView txtProductBater, txtQuantityBater, txtWeightBater;
        TableRow tblRowBater;
        TextView txtProductAnde, txtQuantityAnde, txtWeightAnde;
        TableRow tblRowAnde;
        TextView txtProductProteinAnde, txtQuantityProteinAnde, txtWeightProteinAnde;
        TableRow tblRowProteinAnde;
        ImageView ivDeleteChalan;
    }

    /**
     * Callers pass the list to show, a context and whether to offer the delete icon; the context
     * must be a DriverDashboardActivity for a successful delete, because openFragment casts it.
     */
    public FindChallanDetailsAdapter(List<DriverChalanDetails> data, Context context, Boolean isShowDeleteBtn) {
        super(context, R.layout.row_driver_find_chalan, data);
        this.dataSet = data;
        this.mContext = context;
        this.isShowDeleteBtn = isShowDeleteBtn;
        dbHandler = new DBHandler(mContext);
        // The rows hold the server's form when the list is made online, else the phone's saved form
        this.isOnline = Connectivity.isNetworkConnected(mContext);
    }

    private int lastPosition = -1;

    /**
     * convertView may be a recycled row still showing another challan, so every visible state
     * below is reset or set again on each call.
     */
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public View getView(int position, View convertView, final ViewGroup parent) {
        // Get the data item for this position
        final DriverChalanDetails dataModel = getItem(position);
        // Check if an existing view is being reused, otherwise inflate the view
        FindChallanDetailsAdapter.ViewHolder viewHolder; // view lookup cache stored in tag

        final View result;

        // First use of this row view: it is inflated without attaching it to parent, and each
        // child is looked up once.
        if (convertView == null) {

            viewHolder = new FindChallanDetailsAdapter.ViewHolder();
            LayoutInflater inflater = LayoutInflater.from(getContext());
            convertView = inflater.inflate(R.layout.row_driver_find_chalan, parent, false);
            viewHolder.txtBranchName =  convertView.findViewById(R.id.txt_branch_name);
            viewHolder.ChalanId =  convertView.findViewById(R.id.txt_challan_no);
            viewHolder.Date =  convertView.findViewById(R.id.txt_date);
            viewHolder.ivDeleteChalan =  convertView.findViewById(R.id.iv_delete_challan);

            viewHolder.tableChalanWeight =  convertView.findViewById(R.id.table_chalan_weight);

            viewHolder.tblRowMothePakshi =  convertView.findViewById(R.id.tbl_row_mothe_pakshi);
            viewHolder.txtProductMothePakshi =  convertView.findViewById(R.id.txt_product_mothe_pakshi);
            viewHolder.txtQuantityMothePakshi =  convertView.findViewById(R.id.txt_quantity_mothe_pakshi);
            viewHolder.txtWeightMothePakshi =  convertView.findViewById(R.id.txt_weight_mothe_pakshi);

            viewHolder.tblRowChotePakshi =  convertView.findViewById(R.id.tbl_row_chote_pakshi);
            viewHolder.txtProductChotePakshi =  convertView.findViewById(R.id.txt_product_chote_pakshi);
            viewHolder.txtQuantityChotePakshi =  convertView.findViewById(R.id.txt_quantity_chote_pakshi);
            viewHolder.txtWeightChotePakshi =  convertView.findViewById(R.id.txt_weight_chote_pakshi);

            viewHolder.tblRowGavran =  convertView.findViewById(R.id.tbl_row_gavran);
            viewHolder.txtProductGavran =  convertView.findViewById(R.id.txt_product_gavran);
            viewHolder.txtQuantityGavran =  convertView.findViewById(R.id.txt_quantity_gavran);
            viewHolder.txtWeightGavran =  convertView.findViewById(R.id.txt_weight_gavran);

            viewHolder.tblRowBadak =  convertView.findViewById(R.id.tbl_row_badak);
            viewHolder.txtProductBadak =  convertView.findViewById(R.id.txt_product_badak);
            viewHolder.txtQuantityBadak =  convertView.findViewById(R.id.txt_quantity_badak);
            viewHolder.txtWeightBadak =  convertView.findViewById(R.id.txt_weight_badak);

            viewHolder.tblRowKadaknath =  convertView.findViewById(R.id.tbl_row_kadaknath);
            viewHolder.txtProductKadaknath =  convertView.findViewById(R.id.txt_product_kadaknath);
            viewHolder.txtQuantityKadaknath =  convertView.findViewById(R.id.txt_quantity_kadaknath);
            viewHolder.txtWeightKadaknath =  convertView.findViewById(R.id.txt_weight_kadaknath);

            viewHolder.tblRowBater =  convertView.findViewById(R.id.tbl_row_bater);
            viewHolder.txtProductBater =  convertView.findViewById(R.id.txt_product_bater);
            viewHolder.txtQuantityBater =  convertView.findViewById(R.id.txt_quantity_bater);
            viewHolder.txtWeightBater =  convertView.findViewById(R.id.txt_weight_bater);

            viewHolder.tblRowAnde =  convertView.findViewById(R.id.tbl_row_ande);
            viewHolder.txtProductAnde =  convertView.findViewById(R.id.txt_product_ande);
            viewHolder.txtQuantityAnde =  convertView.findViewById(R.id.txt_quantity_ande);
            viewHolder.txtWeightAnde =  convertView.findViewById(R.id.txt_weight_ande);

            viewHolder.tblRowProteinAnde =  convertView.findViewById(R.id.tbl_row_protein_ande);
            viewHolder.txtProductProteinAnde =  convertView.findViewById(R.id.txt_product_protein_ande);
            viewHolder.txtQuantityProteinAnde =  convertView.findViewById(R.id.txt_quantity_protein_ande);
            viewHolder.txtWeightProteinAnde =  convertView.findViewById(R.id.txt_weight_protein_ande);

            result = convertView;

            // Storing the holder in the tag lets later calls with this recycled view skip the
            // lookups.
            convertView.setTag(viewHolder);
        } else {
            // Recycled view: the holder stored at creation supplies the cached children.
            viewHolder = (FindChallanDetailsAdapter.ViewHolder) convertView.getTag();
            result = convertView;
        }

        lastPosition = position;

        // Set on every bind because a recycled view keeps the icon visibility from its previous
        // row.
        if (isShowDeleteBtn) {
            viewHolder.ivDeleteChalan.setVisibility(View.VISIBLE);
        } else {
            viewHolder.ivDeleteChalan.setVisibility(View.GONE);
        }

        // Runs after the flag check so it overrides it; a missing preference reads as an empty
        // string and leaves the icon as set above.
        if (Prefs.getSharedPreferenceString(mContext, "prefs_dept", "").equalsIgnoreCase("5")) {
            viewHolder.ivDeleteChalan.setVisibility(View.GONE);
        }

        // Online, MN holds product labels and the branch field is shown exactly as it comes,
        // without a database lookup.
        if (isOnline) {
            viewHolder.txtBranchName.setText(dataModel.getBranchId());
            // All eight rows are hidden first so a recycled view does not keep rows from an
            // earlier challan; only products found below are shown again.
            viewHolder.tblRowMothePakshi.setVisibility(View.GONE);
            viewHolder.tblRowChotePakshi.setVisibility(View.GONE);
            viewHolder.tblRowBadak.setVisibility(View.GONE);
            viewHolder.tblRowGavran.setVisibility(View.GONE);
            viewHolder.tblRowKadaknath.setVisibility(View.GONE);
            viewHolder.tblRowBater.setVisibility(View.GONE);
            viewHolder.tblRowAnde.setVisibility(View.GONE);
            viewHolder.tblRowProteinAnde.setVisibility(View.GONE);

            // The three strings are parallel underscore lists: the i-th quantity and weight belong
            // to the i-th product, so Qty and Weight need at least as many parts as MN or the
            // indexing throws. An empty MN splits into one empty part, which matches no label and
            // leaves every row hidden.
            String product[] = dataModel.getMN().split("_");
            String quantity[] = dataModel.getQty().split("_");
            String weight[] = dataModel.getWeight().split("_");
            if (product.length > 0) {
                for (int i = 0; i < product.length; i++) {
                    // Labels are trimmed and compared ignoring case. An unknown label is skipped,
                    // and a repeated label overwrites the same row with its later quantity and
                    // weight.
                    if (product[i].trim().equalsIgnoreCase("मोठे पक्षी")) {
                        viewHolder.tblRowMothePakshi.setVisibility(View.VISIBLE);
                        viewHolder.txtProductMothePakshi.setText("मोठे पक्षी");
                        viewHolder.txtQuantityMothePakshi.setText(quantity[i]);
                        viewHolder.txtWeightMothePakshi.setText(weight[i]);
                    } else if (product[i].trim().equalsIgnoreCase("छोटे पक्षी")) {
                        viewHolder.tblRowChotePakshi.setVisibility(View.VISIBLE);
                        viewHolder.txtProductChotePakshi.setText("छोटे पक्षी");
                        viewHolder.txtQuantityChotePakshi.setText(quantity[i]);
                        viewHolder.txtWeightChotePakshi.setText(weight[i]);
                    } else if (product[i].trim().equalsIgnoreCase("बदक")) {
                        viewHolder.tblRowBadak.setVisibility(View.VISIBLE);
                        viewHolder.txtProductBadak.setText("बदक");
                        viewHolder.txtQuantityBadak.setText(quantity[i]);
                        viewHolder.txtWeightBadak.setText(weight[i]);
                    } else if (product[i].trim().equalsIgnoreCase("गावरान पक्षी")) {
                        viewHolder.tblRowGavran.setVisibility(View.VISIBLE);
                        viewHolder.txtProductGavran.setText("गावरान पक्षी");
                        viewHolder.txtQuantityGavran.setText(quantity[i]);
                        viewHolder.txtWeightGavran.setText(weight[i]);
                    } else if (product[i].trim().equalsIgnoreCase("कडकनाथ")) {
                        viewHolder.tblRowKadaknath.setVisibility(View.VISIBLE);
                        viewHolder.txtProductKadaknath.setText("कडकनाथ");
                        viewHolder.txtQuantityKadaknath.setText(quantity[i]);
                        viewHolder.txtWeightKadaknath.setText(weight[i]);
                    } else if (product[i].trim().equalsIgnoreCase("बटेर")) {
                        viewHolder.tblRowBater.setVisibility(View.VISIBLE);
                        viewHolder.txtProductBater.setText("बटेर");
                        viewHolder.txtQuantityBater.setText(quantity[i]);
                        viewHolder.txtWeightBater.setText(weight[i]);
                    } else if (product[i].trim().equalsIgnoreCase("अंडी")) {
                        viewHolder.tblRowAnde.setVisibility(View.VISIBLE);
                        viewHolder.txtProductAnde.setText("अंडी");
                        viewHolder.txtQuantityAnde.setText(quantity[i]);
                        viewHolder.txtWeightAnde.setText(weight[i]);
                    } else if (product[i].trim().equalsIgnoreCase("प्रोटीन अंडी")) {
                        viewHolder.tblRowProteinAnde.setVisibility(View.VISIBLE);
                        viewHolder.txtProductProteinAnde.setText("प्रोटीन अंडी");
                        viewHolder.txtQuantityProteinAnde.setText(quantity[i]);
                        viewHolder.txtWeightProteinAnde.setText(weight[i]);
                    }
                }
            }
        } else {
            // Offline branch: the same reset as online, then the branch id is resolved to a name
            // from the local database.
            viewHolder.tblRowMothePakshi.setVisibility(View.GONE);
            viewHolder.tblRowChotePakshi.setVisibility(View.GONE);
            viewHolder.tblRowBadak.setVisibility(View.GONE);
            viewHolder.tblRowGavran.setVisibility(View.GONE);
            viewHolder.tblRowKadaknath.setVisibility(View.GONE);
            viewHolder.tblRowBater.setVisibility(View.GONE);
            viewHolder.tblRowAnde.setVisibility(View.GONE);
            viewHolder.tblRowProteinAnde.setVisibility(View.GONE);

            viewHolder.txtBranchName.setText(dbHandler.getBranchNameByBranchId(dataModel.getBranchId()));
            // Offline, MN holds numeric codes. For MN "1_3", Qty "10_5" and Weight "20.5_3", index
            // 0 shows the MothePakshi row with 10 and 20.5, and index 1 shows the Ande row with 5
            // and 3. Code order differs from row order: 3 maps to Ande and 4 to Badak.
            String product[] = dataModel.getMN().split("_");
            String quantity[] = dataModel.getQty().split("_");
            String weight[] = dataModel.getWeight().split("_");
            if (product.length > 0) {
                for (int i = 0; i < product.length; i++) {
                    if (product[i].trim().equalsIgnoreCase("1")) {
                        viewHolder.tblRowMothePakshi.setVisibility(View.VISIBLE);
                        viewHolder.txtProductMothePakshi.setText("मोठे पक्षी");
                        viewHolder.txtQuantityMothePakshi.setText(quantity[i]);
                        viewHolder.txtWeightMothePakshi.setText(weight[i]);
                    } else if (product[i].trim().equalsIgnoreCase("2")) {
                        viewHolder.tblRowChotePakshi.setVisibility(View.VISIBLE);
                        viewHolder.txtProductChotePakshi.setText("छोटे पक्षी");
                        viewHolder.txtQuantityChotePakshi.setText(quantity[i]);
                        viewHolder.txtWeightChotePakshi.setText(weight[i]);
                    } else if (product[i].trim().equalsIgnoreCase("4")) {
                        viewHolder.tblRowBadak.setVisibility(View.VISIBLE);
                        viewHolder.txtProductBadak.setText("बदक");
                        viewHolder.txtQuantityBadak.setText(quantity[i]);
                        viewHolder.txtWeightBadak.setText(weight[i]);
                    } else if (product[i].trim().equalsIgnoreCase("5")) {
                        viewHolder.tblRowGavran.setVisibility(View.VISIBLE);
                        viewHolder.txtProductGavran.setText("गावरान पक्षी");
                        viewHolder.txtQuantityGavran.setText(quantity[i]);
                        viewHolder.txtWeightGavran.setText(weight[i]);
                    } else if (product[i].trim().equalsIgnoreCase("6")) {
                        viewHolder.tblRowKadaknath.setVisibility(View.VISIBLE);
                        viewHolder.txtProductKadaknath.setText("कडकनाथ");
                        viewHolder.txtQuantityKadaknath.setText(quantity[i]);
                        viewHolder.txtWeightKadaknath.setText(weight[i]);
                    } else if (product[i].trim().equalsIgnoreCase("7")) {
                        viewHolder.tblRowBater.setVisibility(View.VISIBLE);
                        viewHolder.txtProductBater.setText("बटेर");
                        viewHolder.txtQuantityBater.setText(quantity[i]);
                        viewHolder.txtWeightBater.setText(weight[i]);
                    } else if (product[i].trim().equalsIgnoreCase("3")) {
                        viewHolder.tblRowAnde.setVisibility(View.VISIBLE);
                        viewHolder.txtProductAnde.setText("अंडी");
                        viewHolder.txtQuantityAnde.setText(quantity[i]);
                        viewHolder.txtWeightAnde.setText(weight[i]);
                    } else if (product[i].trim().equalsIgnoreCase("8")) {
                        viewHolder.tblRowProteinAnde.setVisibility(View.VISIBLE);
                        viewHolder.txtProductProteinAnde.setText("प्रोटीन अंडी");
                        viewHolder.txtQuantityProteinAnde.setText(quantity[i]);
                        viewHolder.txtWeightProteinAnde.setText(weight[i]);
                    }
                }
            }
        }

        // Set on every bind, so recycled views never show a previous challan's id or date.
        viewHolder.ChalanId.setText(dataModel.getChalanId());
        viewHolder.Date.setText(dataModel.getDate());

        // The listener is replaced on every bind so it captures this position's dataModel; a
        // recycled view therefore deletes the challan it currently shows, not an older one.
        viewHolder.ivDeleteChalan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                AlertDialog.Builder builder;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    builder = new AlertDialog.Builder(mContext, R.style.AlertDialogTheme);
                } else {
                    builder = new AlertDialog.Builder(mContext, R.style.AlertDialogTheme);
                }
                builder.setTitle("डिलीट चलन")
                        .setMessage("तुम्हाला हे चलन डिलीट करायचे आहे का ?")
                        .setPositiveButton("हो", new DialogInterface.OnClickListener() {
                            @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
                            public void onClick(DialogInterface dialog, int which) {
                                // With no network, confirming does nothing and shows no message.
                                if (Connectivity.isNetworkConnected(mContext)) {
                                    try {
                                        // The request is a one-element array, for example
                                        // [{"Id":"42"}] for challan 42; a JSON error while
                                        // building it is swallowed and no request is sent.
                                        JSONArray jsonArrayData = new JSONArray();
                                        JSONObject jsonObjectData = new JSONObject();
                                        jsonObjectData.put("Id", dataModel.getChalanId().toString());
                                        jsonArrayData.put(jsonObjectData);

                                        // A fresh task for each confirm, since an AsyncTask
                                        // instance can only be executed once.
                                        new DeleteChallanByIdAsyncTask().execute(jsonArrayData.toString());
                                    } catch (Exception e) {

                                    }
                                }
                            }
                        })
                        .setNegativeButton("नाही", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // do nothing
                            }
                        })
                        .setIcon(R.drawable.vector_delete)
                        .show();
            }
        });
        return result;
    }

    /**
     * Returns true when the text parses as a JSON object or, failing that, as a JSON array; any
     * other text, including an empty string, gives false. The array parse is tried only after the
     * object parse fails.
     */
    public boolean isJSONValid(String test) {
        try {
            new JSONObject(test);
        } catch (JSONException ex) {
            // e.g. in case JSONArray is valid as well...
            try {
                new JSONArray(test);
            } catch (JSONException ex1) {
                return false;
            }
        }
        return true;
    }

    /**
     * Creates the fragment from its class by reflection, so that class needs an accessible
     * no-argument constructor; if creation throws, the passed fragment is used as is. The cast
     * requires the adapter's context to be a DriverDashboardActivity. The new fragment replaces
     * whatever frame_container holds, with an empty tag.
     */
    private void openFragment(Fragment fragment, Class frg, boolean addToBackStack) {
        try {
            fragment = (Fragment) frg.newInstance();
        } catch (Exception e) {
            e.printStackTrace();
        }
        FragmentManager fragmentManager = ((DriverDashboardActivity) mContext).getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.frame_container, fragment, "");
        fragmentTransaction.commit();
    }

    /**
     * Takes the JSON request text as its only parameter and yields the raw reply body, or null
     * when the request fails.
     */
    class DeleteChallanByIdAsyncTask extends AsyncTask<String, Void, String> {

        /**
         * Built when the task object is created, so it already exists when onPreExecute shows it
         * and onPostExecute dismisses it.
         */
        AlertDialog progress = new SpotsDialog.Builder()
                .setContext(mContext)
                .build();
        private String result = null;
        /**
         * Set only in the catch of doInBackground; onPostExecute reads it to tell a failed request
         * apart.
         */
        private Exception exception;

        @Override
        protected void onPreExecute() {
            if (mContext != null && mContext != null) {
                progress.show();
            }
        }

        @Override
        protected String doInBackground(String... params) {
            try {
                String jsonData = params[0];
                JSONObject json = new JSONObject();
                HttpClient httpClient = new DefaultHttpClient();
                HttpPost DeleteRequest = new HttpPost("http://service.example/api/Deletechalan");
                // Sent as form data whose single field has an empty name; for challan 42 the body
                // reads =[{"Id":"42"}].
                DeleteRequest.setEntity(new StringEntity("=" + jsonData, "UTF-8"));
                DeleteRequest.setHeader("Content-Type", "application/x-www-form-urlencoded");

                HttpResponse response = httpClient.execute(DeleteRequest);

                // Logs the entity object's string form, not its content; the body is read into a
                // string on the next line.
                Log.w("QueingSystem", response.getEntity().toString());

                result = EntityUtils.toString(response.getEntity());
                // Shutdown comes after the body is read, because reading the entity needs the open
                // connection.
                httpClient.getConnectionManager().shutdown();
                return result;

            } catch (Exception e) {
                // Any failure, from the network or the HTTP client, is kept here and null is
                // returned; onPostExecute turns that into a Delete failed message.
                exception = e;
                Log.d("InputStream", "Delete chalan request failed", e);
            }

            return null;
        }

        /**
         * Runs on the main thread after doInBackground; the progress dialog closes first whatever
         * the outcome.
         */
        protected void onPostExecute(String result) {

            progress.dismiss();
            if (result != null) {
                try {
                    // A reply that is a JSON array passes this check but fails the object parse
                    // below, ending in the catch with only a stack trace and no message.
                    if (isJSONValid(result)) {
                        JSONObject jsonObject1 = new JSONObject(result);
                        if (jsonObject1.has("Data")) {
                            String resData = jsonObject1.getString("Data");
                            // Only a Data value equal to Success, in any letter case, counts; any
                            // other value or a missing Data key shows nothing.
                            if (resData.equalsIgnoreCase("Success")) {
                                Toast.makeText(mContext, "व्यवस्थित रित्या delete झाले आहे", Toast.LENGTH_SHORT).show();
                                // Replaces the screen with a fresh DriverFindChalanFragment.
                                // dataSet is not edited here, so notifyDataSetChanged redraws this
                                // adapter's current items.
                                openFragment(null, DriverFindChalanFragment.class, true);
                                notifyDataSetChanged();
                            }
                        }
                    } else {
                        // Text that is not JSON at all, such as an HTML error page, shows the Not
                        // save message.
                        Toast.makeText(mContext, "Not save", Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else if (exception != null) {
                // Reached only when doInBackground caught an exception and returned null.
                Toast.makeText(mContext, "Delete failed", Toast.LENGTH_SHORT).show();
            }
        }
    }
}
