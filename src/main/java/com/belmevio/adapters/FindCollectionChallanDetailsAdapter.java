/*
 * Binds a list of collection challan records into rows showing branch, date, payment mode, bank,
 * interest, received amount and cheque number, with an optional delete icon on each row. Tapping
 * the icon asks for confirmation and, when a network is present, sends the row's record id to the
 * service through DeleteCollectionChallanByIdAsyncTask. That task posts on a background thread,
 * then on the main thread checks the reply with isJSONValid. On a success reply it calls
 * openFragment to swap a fresh CollectionJamaShodhFragment into the hosting activity's container.
 * mContext is shared by the dialogs, toasts and the fragment swap, and must be a
 * CollectionDashboardActivity for the swap to work.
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
import androidx.fragment.app.FragmentTransaction;

import com.belmevio.R;
import com.belmevio.activities.CollectionDashboardActivity;
import com.belmevio.fragments.CollectionJamaShodhFragment;
import com.belmevio.models.CollectionChallnDetails;
import com.belmevio.utils.Connectivity;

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

public class FindCollectionChallanDetailsAdapter extends ArrayAdapter<CollectionChallnDetails> {
    private List<CollectionChallnDetails> dataSet;
    Context mContext;
    /**
     * Fixed for the adapter's life; getView reads it on every bind, so all rows show or hide their
     * delete icon the same way.
     */
    private Boolean showHideDeleteBtn;
    // View lookup cache
    private static class ViewHolder {
        private TextView txtBranchName;
        private TextView txtDate;
        private TextView txtPaymentMode;
        private TextView txtBankName;
        private TextView txtInterestAmount;
        private TextView txtReceivedAmount;
        private TextView txtChequeNo;
        ImageView ivDeleteChalan;
    }

    /**
     * The list becomes ArrayAdapter's backing list, so getItem(position) in getView reads from
     * this same list.
     */
    public FindCollectionChallanDetailsAdapter(List<CollectionChallnDetails> data, Context context, Boolean showHideDeleteBtn) {
        super(context, R.layout.row_collection_find_chalan, data);
        this.dataSet = data;
        this.mContext = context;
        this.showHideDeleteBtn = showHideDeleteBtn;
    }

    private int lastPosition = -1;

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Get the data item for this position
        final CollectionChallnDetails dataModel = getItem(position);
        // Check if an existing view is being reused, otherwise inflate the view
        ViewHolder viewHolder; // view lookup cache stored in tag

        final View result;

        // A null convertView means no recycled row is available: inflate the layout, look up each
        // child view once and keep them in a ViewHolder on the view's tag so later binds skip
        // findViewById.
        if (convertView == null) {

            viewHolder = new ViewHolder();
            LayoutInflater inflater = LayoutInflater.from(getContext());
            convertView = inflater.inflate(R.layout.row_collection_find_chalan, parent, false);
            viewHolder.txtBranchName = (TextView) convertView.findViewById(R.id.txt_branch_name);
            viewHolder.txtDate = (TextView) convertView.findViewById(R.id.txt_date);
            viewHolder.txtPaymentMode = (TextView) convertView.findViewById(R.id.txt_payment_mode);
            viewHolder.txtBankName = (TextView) convertView.findViewById(R.id.txt_bank_name);
            viewHolder.txtInterestAmount = (TextView) convertView.findViewById(R.id.txt_interest_amount);
            viewHolder.txtReceivedAmount = (TextView) convertView.findViewById(R.id.txt_received_amount);
            viewHolder.txtChequeNo = (TextView) convertView.findViewById(R.id.txt_cheque_no);
            viewHolder.ivDeleteChalan = (ImageView) convertView.findViewById(R.id.iv_delete_challan);
            result = convertView;
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
            result = convertView;
        }
        lastPosition = position;
        // Every text field is set on every bind, so a recycled row never keeps values from the
        // item it showed before.
        viewHolder.txtBranchName.setText(dataModel.getBranchName());
        viewHolder.txtDate.setText(dataModel.getCreatedDate());
        viewHolder.txtPaymentMode.setText(dataModel.getPaymentMode());
        viewHolder.txtBankName.setText(dataModel.getBankName());
        viewHolder.txtInterestAmount.setText(dataModel.getIntrest());
        viewHolder.txtReceivedAmount.setText(dataModel.getRecivedAmount());
        viewHolder.txtChequeNo.setText(dataModel.getChequeNo());
        // Both branches set visibility explicitly; dropping one would let a recycled row keep
        // whatever icon state it had.
        if(showHideDeleteBtn){
            viewHolder.ivDeleteChalan.setVisibility(View.VISIBLE);
        }else{
            viewHolder.ivDeleteChalan.setVisibility(View.GONE);
        }
        // The listener is replaced on each bind so it captures this position's dataModel; a
        // recycled row would otherwise act on the item it showed earlier.
        viewHolder.ivDeleteChalan.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                AlertDialog.Builder builder;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    builder = new AlertDialog.Builder(mContext,R.style.AlertDialogTheme);
                } else {
                    builder = new AlertDialog.Builder(mContext,R.style.AlertDialogTheme);
                }

                builder.setTitle("डिलीट चलन")
                        .setMessage("तुम्हाला हे चलन डिलीट करायचे आहे का ?")
                        .setPositiveButton("हो", new DialogInterface.OnClickListener() {
                            @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
                            public void onClick(DialogInterface dialog, int which) {
                                // Without a network the confirmation does nothing further: no
                                // request and no message.
                                if (Connectivity.isNetworkConnected(mContext)) {
                                    JSONArray array = new JSONArray();
                                    try {
                                        JSONObject obj = new JSONObject();
                                        // The request payload is a one-element JSON array holding
                                        // an object whose Id is the record id as a string.
                                        obj.put("Id", dataModel.getRecordId().toString());

                                        array.put(obj);
                                        new DeleteCollectionChallanByIdAsyncTask().execute(array.toString());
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
     * AsyncTask instance runs only once, so the click handler creates a new one per delete.
     */
    class DeleteCollectionChallanByIdAsyncTask extends AsyncTask<String, Void, String> {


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
            // Created per request; the finally block shuts its connection manager down on both the
            // success and the exception path.
            HttpClient httpclient = new DefaultHttpClient();
            try {

                String data = params[0];
                JSONObject postData = new JSONObject();


                HttpPost httppost = new HttpPost("http://service.example/api/DeleteCollection");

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

                return result;
            } catch (Exception e) {
                // writing exception to log
                Log.d("InputStream", String.valueOf(e.getLocalizedMessage()));
            } finally {
                httpclient.getConnectionManager().shutdown();
            }

            // Reached only after an exception, which was logged; onPostExecute treats null as a
            // failed request.
            return null;
        }

        @Override
        protected void onPostExecute(String result) {

            progress.dismiss();

            // Only a success reply reaches openFragment; a JSON object without Data or with any
            // other Data value ends with no message, while a non-JSON reply or no reply shows the
            // Not save toast.
            if (result != null) {
                try {
                    if (isJSONValid(result)) {
                        // isJSONValid also accepts an array, but this constructor throws on one,
                        // so an array reply ends in the catch below with no toast.
                        JSONObject obj = new JSONObject(result);
                        if (obj.has("Data")) {
                            if (obj.getString("Data").equalsIgnoreCase("Success")) {
                                Toast.makeText(mContext, "व्यवस्थित रित्या delete झाले आहे", Toast.LENGTH_SHORT).show();
                                Fragment fragment = null;
                                // The fragment argument is null; openFragment creates the instance
                                // itself from the class.
                                openFragment(fragment, CollectionJamaShodhFragment.class, true);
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

    /**
     * Instantiates className through its no-argument constructor and replaces whatever is in
     * frame_container with it. The cast requires mContext to be a CollectionDashboardActivity,
     * otherwise a ClassCastException is thrown. The transaction is committed without being added
     * to the back stack.
     */
    private void openFragment(Fragment fragment, Class className, boolean isBackFlag) {
        try {
            fragment = (Fragment) className.newInstance();
        } catch (Exception e) {
            e.printStackTrace();
        }

        FragmentTransaction fragmentTransaction = ((CollectionDashboardActivity) mContext).getSupportFragmentManager().beginTransaction();

        fragmentTransaction.replace(R.id.frame_container, fragment, "");
        fragmentTransaction.commit();

    }
}
