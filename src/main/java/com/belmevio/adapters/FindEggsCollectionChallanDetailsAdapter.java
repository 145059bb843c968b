/*
 * Binds a list of collection challan records to list rows showing branch, date, payment mode,
 * bank, interest, received amount and cheque number, with a delete icon that can be shown or
 * hidden. Tapping the icon opens a confirmation dialog. On confirmation, if the network is up, the
 * row's record id is wrapped in a one-element JSON array and passed to an AsyncTask that posts it
 * as a form body. While the task runs a spinner dialog is shown. When the response's Data field
 * equals Success, a toast appears and the dashboard's frame container is replaced with a fresh
 * CollectionEggJamaShodhFragment, which needs the context to be an EggsDriverDashboardActivity.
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
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.RequiresApi;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.belmevio.R;
import com.belmevio.activities.EggsDriverDashboardActivity;
import com.belmevio.fragments.CollectionEggJamaShodhFragment;
import com.belmevio.models.CollectionChallnDetails;
import com.belmevio.utils.Connectivity;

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

public class FindEggsCollectionChallanDetailsAdapter extends ArrayAdapter<CollectionChallnDetails>{
    private List<CollectionChallnDetails> dataSet;
    Context mContext;
    private int lastPosition = -1;
    /**
     * Fixed at construction. True shows the delete icon on every row and false hides it on every
     * row. Because it is a boxed Boolean, a null value throws when it is unboxed in getView.
     */
    private Boolean showHideDeleteBtn;
    // View lookup cache
    private static class ViewHolder {
        /**
         * Holds references to a row's child views. They are found once when the row is inflated
         * and stored in the row's tag, so recycled rows skip findViewById.
         */
        private TextView txtBranchName,txtDate,txtPaymentMode,txtBankName,txtInterestAmount,txtReceivedAmount,txtChequeNo;
        ImageView ivDeleteChalan;
    }

    /**
     * The list is handed to ArrayAdapter, which serves getItem and getCount from it. The layout id
     * passed here is the same one getView inflates.
     */
    public FindEggsCollectionChallanDetailsAdapter(List<CollectionChallnDetails> data, Context context,Boolean showHideDeleteBtn) {
        super(context, R.layout.row_collection_find_chalan, data);
        this.dataSet = data;
        this.mContext = context;
        this.showHideDeleteBtn = showHideDeleteBtn;

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent){
        // Get the data item for this position
        final CollectionChallnDetails dataModel = getItem(position);
        // Check if an existing view is being reused, otherwise inflate the view
        final ViewHolder viewHolder; // view lookup cache stored in tag

        final View result;

        // A null convertView means no recycled row is available, so a new row is inflated and its
        // holder attached as the tag. Otherwise the holder stored earlier is reused.
        if (convertView == null) {

            viewHolder = new ViewHolder();
            LayoutInflater inflater = LayoutInflater.from(getContext());
            // Inflating with the parent and attachToRoot false gives the row list layout params
            // without adding it to the list.
            convertView = inflater.inflate(R.layout.row_collection_find_chalan, parent, false);
            viewHolder.txtBranchName = (TextView) convertView.findViewById(R.id.txt_branch_name);
            viewHolder.txtDate = (TextView) convertView.findViewById(R.id.txt_date);
            viewHolder.txtPaymentMode = (TextView) convertView.findViewById(R.id.txt_payment_mode);
            viewHolder.txtBankName = (TextView) convertView.findViewById(R.id.txt_bank_name);
            viewHolder.txtInterestAmount = (TextView) convertView.findViewById(R.id.txt_interest_amount);
            viewHolder.txtReceivedAmount = (TextView) convertView.findViewById(R.id.txt_received_amount);
            viewHolder.txtChequeNo = (TextView) convertView.findViewById(R.id.txt_cheque_no);
            viewHolder.ivDeleteChalan = (ImageView) convertView.findViewById(R.id.iv_delete_challan);
            result=convertView;

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
            result=convertView;
        }

        lastPosition = position;

        // Every field is reset on each call, because a recycled row still shows the values of the
        // item it held before.
        viewHolder.txtBranchName.setText(dataModel.getBranchName());
        viewHolder.txtDate.setText(dataModel.getCreatedDate());
        viewHolder.txtPaymentMode.setText(dataModel.getPaymentMode());
        viewHolder.txtBankName.setText(dataModel.getBankName());
        viewHolder.txtInterestAmount.setText(dataModel.getIntrest());
        viewHolder.txtReceivedAmount.setText(dataModel.getRecivedAmount());
        viewHolder.txtChequeNo.setText(dataModel.getChequeNo());

        // The click listener below is attached either way. A GONE icon cannot be tapped, so hiding
        // it is enough to disable delete.
        if(showHideDeleteBtn)
            viewHolder.ivDeleteChalan.setVisibility(View.VISIBLE);
        else
        viewHolder.ivDeleteChalan.setVisibility(View.GONE);

        // Each bind replaces the listener, so the captured dataModel always matches the item this
        // row currently shows.
        viewHolder.ivDeleteChalan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlertDialog.Builder builder;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    builder = new AlertDialog.Builder(mContext, R.style.AlertDialogTheme);
                } else {
                    builder = new AlertDialog.Builder(mContext, R.style.AlertDialogTheme);
                }
                // The title, message and button labels are in Marathi. Only the positive button
                // starts work; the negative button just closes the dialog.
                builder.setTitle("डिलीट चलन")
                        .setMessage("तुम्हाला हे चलन डिलीट करायचे आहे का ?")
                        .setPositiveButton("हो", new DialogInterface.OnClickListener() {
                            @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
                            public void onClick(DialogInterface dialog, int which) {

                                // With no network the confirmation ends here and no message is
                                // shown.
                                if(Connectivity.isNetworkConnected(mContext)){
                                    try{
                                        JSONArray jsonArray = new JSONArray();
                                        JSONObject jsonObject = new JSONObject();
                                        // The request body is an array holding one object. For
                                        // record id 42 it becomes [{"Id":"42"}]. Any exception
                                        // while building it is caught, and no task is started.
                                        jsonObject.put("Id",dataModel.getRecordId().toString());
                                        jsonArray.put(jsonObject);
                                        // A new task is created for each confirmation because an
                                        // AsyncTask instance can execute only once.
                                        new DeleteCollectionChallanByIdAsyncTask().execute(jsonArray.toString());

                                    }
                                    catch (Exception e){}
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
        return convertView;
    }

    /**
     * Tries the object form first, then the array form. For example, "[1]" fails as an object,
     * passes as an array and yields true, while "abc" fails both and yields false.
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
     * The fragment argument is overwritten with an instance built through fragmentClass's
     * no-argument constructor. If that fails, the original argument goes to replace. The cast
     * requires mContext to be an EggsDriverDashboardActivity, and the transaction is committed
     * without a back stack entry.
     */
    private void openFragment(Fragment fragment, Class fragmentClass, boolean isBackStack) {
        try {
            fragment = (Fragment) fragmentClass.newInstance();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Insert the fragment by replacing any existing fragment
        FragmentManager fragmentManager = ((EggsDriverDashboardActivity)mContext).getSupportFragmentManager();
        fragmentManager.beginTransaction().replace(R.id.frame_container, fragment, "")
                .commit();
    }


    /**
     * onPreExecute and onPostExecute run on the main thread, and doInBackground runs on a worker
     * thread, so the UI work stays in the outer two.
     */
    class DeleteCollectionChallanByIdAsyncTask extends AsyncTask<String,Void, String> {

        /**
         * The dialog is built when the task is constructed, which happens on the main thread from
         * the dialog click.
         */
        AlertDialog progress = new SpotsDialog.Builder().setContext(mContext).build();
        private Exception exception;
        private String result = null;

        protected void onPreExecute() {
            if (mContext != null && progress != null)
            { progress.show(); }

        }

        @Override
        protected String doInBackground(String... jsonobj) {
            JSONObject jsonResponse;
            HttpClient httpclient = new DefaultHttpClient();
            try {
                String params=jsonobj[0];
                jsonResponse=new JSONObject();
                HttpPost httppost = new HttpPost("http://eggs-api.example/api/DeleteEggcollection");
                // The JSON text is prefixed with "=" and sent as-is as the form-urlencoded body.
                StringEntity tempEntity = new StringEntity("="+params, "UTF-8");
                httppost.setEntity(tempEntity);
                httppost.setHeader("Content-Type","application/x-www-form-urlencoded");

                HttpResponse httpResponse = null;
                httpResponse = httpclient.execute(httppost);
                Log.w("QueingSystem",httpResponse.getEntity().toString());

                // On any exception before this assignment completes, the result field stays null,
                // and onPostExecute reports that as a failure.
                String result = EntityUtils.toString(httpResponse.getEntity());

                this.result = result;
            } catch(Exception e) {
                this.exception = e;
                Log.d("InputStream", "Delete request failed", e);
            } finally {
                // Shutting down the connection manager in finally releases the client's
                // connections on both success and failure.
                httpclient.getConnectionManager().shutdown();
            }

            // This refers to the field, because the local variable of the same name only exists
            // inside the try block.
            return result;
        }

        @Override
        protected void onPostExecute(String s) {
            JSONObject jsonObject= null;

            // The spinner is dismissed before any outcome is shown.
            progress.dismiss();
            if(s==null)
                Toast.makeText(mContext,"Not save",Toast.LENGTH_SHORT).show();
            if(s!=null)
            {
                try {
                    // A body that is valid JSON but not an object, such as an array, passes this
                    // check. The JSONObject constructor then throws, and the catch below only
                    // prints the stack trace.
                    if (isJSONValid(s)) {
                        jsonObject = new JSONObject(s);
                        if (jsonObject.has("Data")) {
                            // A deletion counts only when Data equals Success, ignoring case. An
                            // object without Data, or with any other value, shows nothing.
                            if (jsonObject.getString("Data").equalsIgnoreCase("Success")) {
                                Toast.makeText(mContext, "व्यवस्थित रित्या delete झाले आहे", Toast.LENGTH_SHORT).show();
                                // The list screen is rebuilt by swapping in a new fragment
                                // instance instead of removing the row from this adapter.
                                openFragment(null,CollectionEggJamaShodhFragment.class,true);

                            }
                        }
                    } else {
                        Toast.makeText(mContext,"Not save",Toast.LENGTH_SHORT).show();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        }
    }
}
