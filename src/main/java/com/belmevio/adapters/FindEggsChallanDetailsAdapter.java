/*
 * Binds a list of driver challan records into rows showing challan number and date, plus, for
 * lists built while online, branch and up to six product lines with quantity, unit weight and
 * total weight. The product lines come from three underscore-joined strings on each record that
 * are split and read in step by index. A delete icon, shown per the constructor flag unless the
 * stored department preference is "5", confirms and then sends the challan id to the service
 * through DeleteChallanByIdAsyncTask. On a success reply the task swaps a fresh
 * EggsDriverFindChalanFragment into the hosting EggsDriverDashboardActivity, so mContext must be
 * that activity.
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
import androidx.fragment.app.FragmentTransaction;

import com.belmevio.R;
import com.belmevio.activities.EggsDriverDashboardActivity;
import com.belmevio.database.DBHandler;
import com.belmevio.fragments.EggsDriverFindChalanFragment;
import com.belmevio.models.DriverChalanDetails;
import com.belmevio.utils.Connectivity;
import com.belmevio.utils.Prefs;

import dmax.dialog.SpotsDialog;

import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FindEggsChallanDetailsAdapter extends ArrayAdapter<DriverChalanDetails> {
    private List<DriverChalanDetails> dataSet;
    Context mContext;
    /**
     * Fixed for the adapter's life, though getView can still hide the icon afterwards based on the
     * department preference.
     */
    private Boolean isShowDeleteBtn;
    private boolean isOnline;
    private DBHandler dbHandler;
    private String newChalanId = "";
    private int sameChalanCount = 0;
    private int lastPosition = -1;

    /**
     * The list becomes ArrayAdapter's backing list, so getItem reads from it. The network state is
     * sampled once here, so every row keeps the form chosen at creation even if connectivity
     * changes while the list is shown.
     */
    public FindEggsChallanDetailsAdapter(List<DriverChalanDetails> data, Context context, Boolean isShowDeleteBtn) {
        super(context, R.layout.row_egg_driver_find_chalan, data);
        this.dataSet = data;
        this.mContext = context;
        this.isShowDeleteBtn = isShowDeleteBtn;
        dbHandler = new DBHandler(mContext);
        // The rows hold the server's form when the list is made online, else the phone's saved form
        this.isOnline = Connectivity.isNetworkConnected(mContext);
    }

    // View lookup cache
    private static class ViewHolder {
        TextView txtBranchName;
        TextView ChalanId;
        TextView Date;
        TextView Product;
        TextView Qty;
        TextView MN;
        TextView Recordid;
        TextView EmployeeId;
        TextView weight;
        TextView rate;
        ImageView ivDeleteChalan;

        /**
         * Each of the six product rows has a row container and three text fields: product name,
         * quantity x unit weight, and total weight. getView fills them by index, not by the name
         * in the field.
         */
        TableRow tblRowMothePakshi;
        TextView txtProductMothePakshi;
        TextView txtQuantityMothePakshi;
        TextView txtWeightMothePakshi;

        TableRow tblRowChotePakshi;
        TextView txtProductChotePakshi;
        TextView txtQuantityChotePakshi;
        TextView txtWeightChotePakshi;

        TableRow tblRowGavran;
        TextView txtProductGavran;
        TextView txtQuantityGavran;
        TextView txtWeightGavran;

        TableRow tblRowBadak;
        TextView txtProductBadak;
        TextView txtQuantityBadak;
        TextView txtWeightBadak;

        TableRow tblRowKadaknath;
        TextView txtProductKadaknath;
        TextView txtQuantityKadaknath;
        TextView txtWeightKadaknath;

        TableRow tblRowBater;
        TextView txtProductBater;
        TextView txtQuantityBater;
        TextView txtWeightBater;

        TableLayout tableChalanWeight;
    }

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Get the data item for this position
        final DriverChalanDetails dataModel = getItem(position);
        // Check if an existing view is being reused, otherwise inflate the view
        final ViewHolder viewHolder; // view lookup cache stored in tag

        final View result;

        // A null convertView means inflating the row and looking up every child view once; the
        // holder goes in the view's tag so recycled rows skip findViewById.
        if (convertView == null) {

            viewHolder = new ViewHolder();
            LayoutInflater inflater = LayoutInflater.from(getContext());
            convertView = inflater.inflate(R.layout.row_egg_driver_find_chalan, parent, false);
            viewHolder.txtBranchName = (TextView) convertView.findViewById(R.id.txt_branch_name);
            viewHolder.ChalanId = (TextView) convertView.findViewById(R.id.txt_challan_no);
            viewHolder.Date = (TextView) convertView.findViewById(R.id.txt_date);
            viewHolder.ivDeleteChalan = (ImageView) convertView.findViewById(R.id.iv_delete_challan);

            viewHolder.tableChalanWeight = (TableLayout) convertView.findViewById(R.id.table_chalan_weight);
            viewHolder.tblRowMothePakshi = (TableRow) convertView.findViewById(R.id.tbl_row_mothe_pakshi);
            viewHolder.txtProductMothePakshi = (TextView) convertView.findViewById(R.id.txt_product_mothe_pakshi);
            viewHolder.txtQuantityMothePakshi = (TextView) convertView.findViewById(R.id.txt_quantity_mothe_pakshi);
            viewHolder.txtWeightMothePakshi = (TextView) convertView.findViewById(R.id.txt_weight_mothe_pakshi);

            viewHolder.tblRowChotePakshi = (TableRow) convertView.findViewById(R.id.tbl_row_chote_pakshi);
            viewHolder.txtProductChotePakshi = (TextView) convertView.findViewById(R.id.txt_product_chote_pakshi);
            viewHolder.txtQuantityChotePakshi = (TextView) convertView.findViewById(R.id.txt_quantity_chote_pakshi);
            viewHolder.txtWeightChotePakshi = (TextView) convertView.findViewById(R.id.txt_weight_chote_pakshi);

            viewHolder.tblRowGavran = (TableRow) convertView.findViewById(R.id.tbl_row_gavran);
            viewHolder.txtProductGavran = (TextView) convertView.findViewById(R.id.txt_product_gavran);
            viewHolder.txtQuantityGavran = (TextView) convertView.findViewById(R.id.txt_quantity_gavran);
            viewHolder.txtWeightGavran = (TextView) convertView.findViewById(R.id.txt_weight_gavran);

            viewHolder.tblRowBadak = (TableRow) convertView.findViewById(R.id.tbl_row_badak);
            viewHolder.txtProductBadak = (TextView) convertView.findViewById(R.id.txt_product_badak);
            viewHolder.txtQuantityBadak = (TextView) convertView.findViewById(R.id.txt_quantity_badak);
            viewHolder.txtWeightBadak = (TextView) convertView.findViewById(R.id.txt_weight_badak);

            viewHolder.tblRowKadaknath = (TableRow) convertView.findViewById(R.id.tbl_row_kadaknath);
            viewHolder.txtProductKadaknath = (TextView) convertView.findViewById(R.id.txt_product_kadaknath);
            viewHolder.txtQuantityKadaknath = (TextView) convertView.findViewById(R.id.txt_quantity_kadaknath);
            viewHolder.txtWeightKadaknath = (TextView) convertView.findViewById(R.id.txt_weight_kadaknath);

            viewHolder.tblRowBater = (TableRow) convertView.findViewById(R.id.tbl_row_bater);
            viewHolder.txtProductBater = (TextView) convertView.findViewById(R.id.txt_product_bater);
            viewHolder.txtQuantityBater = (TextView) convertView.findViewById(R.id.txt_quantity_bater);
            viewHolder.txtWeightBater = (TextView) convertView.findViewById(R.id.txt_weight_bater);

            result = convertView;

            convertView.setTag(viewHolder);
        } else {
            // A recycled row already carries the ViewHolder stored in its tag when it was first
            // inflated.
            viewHolder = (ViewHolder) convertView.getTag();
            result = convertView;
        }
        lastPosition = position;

        // Visibility is set in both branches on every bind, so a recycled row does not keep the
        // icon state of its previous item.
        if(isShowDeleteBtn){
            viewHolder.ivDeleteChalan.setVisibility(View.VISIBLE);
        }else{
            viewHolder.ivDeleteChalan.setVisibility(View.GONE);
        }

        // Checked after the flag, so a department preference of "5" hides the icon even when the
        // flag says to show it.
        if (Prefs.getSharedPreferenceString(mContext, "prefs_dept", "").equalsIgnoreCase("5")) {
            viewHolder.ivDeleteChalan.setVisibility(View.GONE);
        }
        // All six product rows are hidden first so that a recycled row that showed more products
        // than this item does not keep the extra lines; the loop below turns back on only the rows
        // it fills.
        viewHolder.tblRowMothePakshi.setVisibility(View.GONE);
        viewHolder.tblRowChotePakshi.setVisibility(View.GONE);
        viewHolder.tblRowBadak.setVisibility(View.GONE);
        viewHolder.tblRowGavran.setVisibility(View.GONE);
        viewHolder.tblRowKadaknath.setVisibility(View.GONE);
        viewHolder.tblRowBater.setVisibility(View.GONE);
        // Offline rows get an empty branch name and no product lines, since all six rows stay
        // hidden.
        if (isOnline) {
            viewHolder.txtBranchName.setText(dataModel.getBranchId());
            // MN, Qty and Weight are parallel strings joined by underscores: index i of each one
            // belongs to the same product.
            String[] productsMN = dataModel.getMN().split("_");
            String[] productsQty = dataModel.getQty().split("_");
            String[] productsWeight = dataModel.getWeight().split("_");
            if(productsMN.length > 0){
                // The index picks the row: 0 Mothe Pakshi, 1 Chote Pakshi, 2 Badak, 3 Gavran, 4
                // Kadaknath, 5 Bater; products past the sixth are not shown. E.g. MN "A_B", Qty
                // "10_4", Weight "2.5_0.5" fill the first two rows with "10 x 2.5" / 25.0 and "4 x
                // 0.5" / 2.0.
                for(int i=0;i<productsMN.length;i++){
                    if(i==0){
                        viewHolder.tblRowMothePakshi.setVisibility(View.VISIBLE);
                        viewHolder.txtProductMothePakshi.setText(productsMN[i]);
                        viewHolder.txtQuantityMothePakshi.setText(productsQty[i]+" x "+productsWeight[i]);
                        // The total is the quantity parsed as an int times the unit weight parsed
                        // as a double, shown as Java's double text, so 10 and 2.5 give "25.0"; a
                        // non-numeric part throws NumberFormatException out of getView.
                        viewHolder.txtWeightMothePakshi.setText(""+(Integer.parseInt(productsQty[i]) * Double.parseDouble(productsWeight[i])));
                    }else if(i==1){
                        viewHolder.tblRowChotePakshi.setVisibility(View.VISIBLE);
                        viewHolder.txtProductChotePakshi.setText(productsMN[i]);
                        viewHolder.txtQuantityChotePakshi.setText(productsQty[i]+" x "+productsWeight[i]);
                        viewHolder.txtWeightChotePakshi.setText(""+(Integer.parseInt(productsQty[i]) * Double.parseDouble(productsWeight[i])));
                    }else if(i==2){
                        viewHolder.tblRowBadak.setVisibility(View.VISIBLE);
                        viewHolder.txtProductBadak.setText(productsMN[i]);
                        viewHolder.txtQuantityBadak.setText(productsQty[i]+" x "+productsWeight[i]);
                        viewHolder.txtWeightBadak.setText(""+(Integer.parseInt(productsQty[i]) * Double.parseDouble(productsWeight[i])));
                    }else if(i==3){
                        viewHolder.tblRowGavran.setVisibility(View.VISIBLE);
                        viewHolder.txtProductGavran.setText(productsMN[i]);
                        viewHolder.txtQuantityGavran.setText(productsQty[i]+" x "+productsWeight[i]);
                        viewHolder.txtWeightGavran.setText(""+(Integer.parseInt(productsQty[i]) * Double.parseDouble(productsWeight[i])));
                    }else if(i==4){
                        viewHolder.tblRowKadaknath.setVisibility(View.VISIBLE);
                        viewHolder.txtProductKadaknath.setText(productsMN[i]);
                        viewHolder.txtQuantityKadaknath.setText(productsQty[i]+" x "+productsWeight[i]);
                        viewHolder.txtWeightKadaknath.setText(""+(Integer.parseInt(productsQty[i]) * Double.parseDouble(productsWeight[i])));
                    }else if(i==5){
                        viewHolder.tblRowBater.setVisibility(View.VISIBLE);
                        viewHolder.txtProductBater.setText(productsMN[i]);
                        viewHolder.txtQuantityBater.setText(productsQty[i]+" x "+productsWeight[i]);
                        viewHolder.txtWeightBater.setText(""+(Integer.parseInt(productsQty[i]) * Double.parseDouble(productsWeight[i])));
                    }
                }
            }
        } else {
            viewHolder.txtBranchName.setText("");
        }
        // Set outside the online branch so both online and offline rows show the challan number
        // and date.
        viewHolder.ChalanId.setText(dataModel.getChalanId());
        viewHolder.Date.setText(dataModel.getDate());
        // Replaced on every bind so the click uses this position's record rather than one a
        // recycled row showed before.
        viewHolder.ivDeleteChalan.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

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
                                // With no network the confirmation ends here, without a request or
                                // a message.
                                if (Connectivity.isNetworkConnected(mContext)) {
                                    JSONArray array = new JSONArray();
                                    try {
                                        JSONObject obj = new JSONObject();
                                        // The challan id, not a record id, identifies what to
                                        // delete; it is sent inside a one-element JSON array
                                        // holding an object with key Id.
                                        obj.put("Id", dataModel.getChalanId().toString());

                                        array.put(obj);
                                        new DeleteChallanByIdAsyncTask().execute(array.toString());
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

        // Return the completed view to render on screen
        return convertView;
    }


    /**
     * Returns true if the text parses as either a JSON object or a JSON array, and false only when
     * both parsers throw; e.g. "{}" and "[]" pass, plain "Success" fails.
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
     * Runs one delete request: the spinner dialog is built when the task is created, shown in
     * onPreExecute on the main thread and dismissed in onPostExecute whatever the outcome. An
     * AsyncTask instance runs only once, so each confirmed delete creates a new one.
     */
    class DeleteChallanByIdAsyncTask extends AsyncTask<String, Void, String> {


        AlertDialog progress = new SpotsDialog.Builder().setContext(mContext).build();
        private Exception exception;

        private String result = null;


        @Override
        protected void onPreExecute() {

            if (mContext != null && mContext != null) {
                progress.show();
            }
        }


        @Override
        protected String doInBackground(String... params) {
            try {

                String data = params[0];
                JSONObject postData = new JSONObject();

                // Created per request; its connection manager is shut down after the body has been
                // read, just before returning.
                HttpClient httpclient = new DefaultHttpClient();

                HttpPost httppost = new HttpPost("http://service.example/api/DeleteEggChalan");

                // The JSON text is sent as a form body with an empty key, "=" followed by the
                // array text, encoded as UTF-8.
                StringEntity se = new StringEntity("=" + data, "UTF-8");
                httppost.setEntity(se);

                // Content-Type
                httppost.setHeader("Content-Type", "application/x-www-form-urlencoded");

                // Make POST request to the given URL
                HttpResponse response = httpclient.execute(httppost);
                // Logs the entity object's toString, not its content; the body itself is read by
                // EntityUtils below, which consumes the stream.
                Log.w("QueingSystem", response.getEntity().toString());

                // read the response body
                HttpEntity entity = response.getEntity();

                result = EntityUtils.toString(entity);
                httpclient.getConnectionManager().shutdown();

                return result;
            } catch (Exception e) {
                // writing exception to log
                Log.d("InputStream", String.valueOf(e.getLocalizedMessage()));
            }

            // Reached after any exception in the request; onPostExecute shows Not save for null.
            return null;
        }

        @Override
        protected void onPostExecute(String result) {

            progress.dismiss();

            // Every outcome other than a Data value equal to Success, ignoring case, shows Not
            // save. The exception is a JSON array reply, which passes isJSONValid but makes the
            // JSONObject constructor throw and ends in the catch with no toast.
            if (result != null) {
                try {
                    if (isJSONValid(result)) {
                        JSONObject obj = new JSONObject(result);
                        if (obj.has("Data")) {
                            if (obj.getString("Data").equalsIgnoreCase("Success")) {
                                Toast.makeText(mContext, "व्यवस्थित रित्या delete झाले आहे", Toast.LENGTH_SHORT).show();
                                Fragment fragment = null;
                                // The fragment argument is null; openFragment creates the
                                // EggsDriverFindChalanFragment instance itself from the class.
                                openFragment(fragment, EggsDriverFindChalanFragment.class, true);
                                // Asks the list to redraw from the backing list as it stands;
                                // nothing here removes the deleted item from that list.
                                notifyDataSetChanged();
                            } else {
                                Toast.makeText(mContext, "Not save", Toast.LENGTH_SHORT).show();
                            }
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
     * Instantiates className through its no-argument constructor and replaces whatever is in
     * frame_container with it. The cast requires mContext to be an EggsDriverDashboardActivity,
     * otherwise a ClassCastException is thrown. The transaction is committed without being added
     * to the back stack.
     */
    private void openFragment(Fragment fragment, Class className, boolean isBackFlag) {
        try {
            fragment = (Fragment) className.newInstance();
        } catch (Exception e) {
            e.printStackTrace();
        }
        FragmentTransaction fragmentTransaction = ((EggsDriverDashboardActivity) mContext).getSupportFragmentManager().beginTransaction();

        fragmentTransaction.replace(R.id.frame_container, fragment, "");
        fragmentTransaction.commit();

    }

}
