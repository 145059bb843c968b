/*
 * Loads the signed-in branch's profile into a form and saves edited mobile numbers and password
 * back to the server. On creation it fetches only when Connectivity reports a network.
 * GetProfileDetailsAsyncTask fills the branch name, address, mobiles, username and password from
 * the "Data" array of the response. The save button checks the mobile lengths and wraps the stored
 * user id, both mobiles and the password in a one-element JSON array.
 * UpdateProfileDetailsAsyncTask posts that array as a form body and reports success only when
 * "Data" equals Success.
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.RequiresApi;
import androidx.fragment.app.Fragment;

import com.belmevio.R;
import com.belmevio.utils.Connectivity;
import com.belmevio.utils.Prefs;

import de.hdodenhof.circleimageview.CircleImageView;

import dmax.dialog.SpotsDialog;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShopkeeperProfileFragment extends Fragment implements View.OnClickListener {

    private Context mContext;
    private Button btnSaveProfile;
    private EditText edttxtAddress, edttxtMobile1, edttxtMobile2, edttxtUsername, edttxtPassword;
    private TextView txtBranchName;

    private CircleImageView profileImage;

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_shopkeeper_profile, container, false);
        mContext = getActivity();
        findViews(view);

        // Without a network only a toast is shown, and the fields keep what the layout gives them.
        if (Connectivity.isNetworkConnected(mContext)) {
            new GetProfileDetailsAsyncTask().execute();
        } else {
            Toast.makeText(mContext, "No Internet Connection", Toast.LENGTH_SHORT).show();
        }

        return view;
    }

    private void findViews(View view) {
        profileImage = (CircleImageView) view.findViewById(R.id.profile_image);
        txtBranchName = (TextView) view.findViewById(R.id.txt_branch_name);
        edttxtAddress = (EditText) view.findViewById(R.id.edttxt_address);
        edttxtMobile1 = (EditText) view.findViewById(R.id.edttxt_mobile_1);
        edttxtMobile2 = (EditText) view.findViewById(R.id.edttxt_mobile_2);
        edttxtUsername = (EditText) view.findViewById(R.id.edttxt_username);
        edttxtPassword = (EditText) view.findViewById(R.id.edttxt_password);

        btnSaveProfile = (Button) view.findViewById(R.id.btn_save_profile);

        // Only the save button is wired; the other fields are read when it is tapped.
        btnSaveProfile.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_save_profile:
                String mobile1 = edttxtMobile1.getText().toString();
                String mobile2 = edttxtMobile2.getText().toString();

                // Only length is checked, counted after trimming, so ten characters with spaces
                // around them pass.
                if (mobile1.trim().length() != 10) {
                    edttxtMobile1.setError("कृपया १० अंकी मोबाइल नंबर टाका.");
                    return;
                }
                // The second mobile is optional, and empty text skips the check. Text made only of
                // spaces has length above zero but trims to 0, so it is rejected.
                if (mobile2.length() > 0) {
                    if (mobile2.trim().length() != 10) {
                        edttxtMobile2.setError("कृपया १० अंकी मोबाइल नंबर टाका.");
                        return;
                    }
                }

                // The fields are read again without trimming, so the numbers are sent exactly as
                // typed. Address and username are not part of the request.
                String id = Prefs.getSharedPreferenceString(mContext, "prefs_userid", "");
                String m1 = edttxtMobile1.getText().toString();
                String m2 = edttxtMobile2.getText().toString();
                String pass = edttxtPassword.getText().toString();
                JSONArray m_jArry = new JSONArray();

                try {


                    JSONObject obj = new JSONObject();
                    obj.put("BranchID", id);
                    obj.put("Mobile1", m1);
                    obj.put("Mobile2", m2);
                    obj.put("password", pass);


                    m_jArry.put(obj);

                    // The array is turned into a string and passed as the task's single parameter.
                    new UpdateProfileDetailsAsyncTask().execute(m_jArry.toString());
                } catch (Exception e) {
                }

                break;

        }
    }

    class UpdateProfileDetailsAsyncTask extends AsyncTask<String, Void, String> {

        private Exception exception;
        /**
         * Built once per task with the context captured in onCreateView.
         */
        AlertDialog progress = new SpotsDialog.Builder()
                .setContext(mContext)
                .build();

        private String result = null;

        @Override
        protected void onPreExecute() {

            if (getActivity() != null && getActivity() != null) {
                progress.show();
            }
        }

        /**
         * urls[0] holds the JSON array text from onClick, not a URL.
         */
        protected String doInBackground(String... urls) {
            try {
                String jsonOrder = urls[0];

                HttpClient httpClient = new DefaultHttpClient();
                HttpPost httpPost = new HttpPost("http://api.shop.example/api/UpdateBranch");
                // The server reads the form body as a single unnamed value
                StringEntity stringEntity = new StringEntity("=" + jsonOrder, "UTF-8");
                httpPost.setEntity(stringEntity);
                httpPost.setHeader("Content-Type", "application/x-www-form-urlencoded");
                HttpResponse httpResponse = httpClient.execute(httpPost);
                Log.w("QueingSystem", httpResponse.getEntity().toString());

                // The body is read before the connection manager is shut down, because the entity
                // streams from that connection.
                this.result = EntityUtils.toString(httpResponse.getEntity());
                httpClient.getConnectionManager().shutdown();

                return this.result;

            } catch (Exception e) {
                Log.d("InputStream", String.valueOf(e.getLocalizedMessage()));
                return null;
            }
        }

        protected void onPostExecute(String result) {
            progress.dismiss();

            // A null result means the post threw. A body that is not JSON also shows "Not save",
            // while valid JSON whose "Data" is not Success (case ignored) shows no message at all.
            if (result == null) {
                Toast.makeText(mContext, "Not save", Toast.LENGTH_SHORT).show();
                return;
            }

            if (result != null) {
                try {


                    if (isJSONValid(result)) {
                        // A body that is a JSON array passes isJSONValid but fails here, and the
                        // JSONException is only printed.
                        JSONObject obj = new JSONObject(result);
                        if (obj.has("Data")) {
                            if (obj.getString("Data").equalsIgnoreCase("Success")) {
                                Toast.makeText(mContext, "व्यवस्थित रित्या save झाले आहे", Toast.LENGTH_SHORT).show();
                            }
                        }
                    } else {
                        Toast.makeText(mContext, "Not save", Toast.LENGTH_SHORT).show();
                    }


                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

    }

    /**
     * Decides between parsing the save response and showing "Not save". It returns false only when
     * the text parses as neither a JSON object nor an array.
     */
    public boolean isJSONValid(String test) {
        try {
            new JSONObject(test);
        } catch (JSONException ex) {
            // in case a JSONArray is valid as well
            try {
                new JSONArray(test);
            } catch (JSONException ex1) {
                return false;
            }
        }
        return true;
    }

    class GetProfileDetailsAsyncTask extends AsyncTask<Void, Void, String> {
        private Exception exception;

        AlertDialog progress = new SpotsDialog.Builder()
                .setContext(mContext)
                .build();

        @Override
        protected void onPreExecute() {

            if (getActivity() != null) {
                progress.show();
            }
        }

        protected String doInBackground(Void... urls) {


            // Looks up the profile by the same stored user id that the save request sends as
            // BranchID.
            String memberId = Prefs.getSharedPreferenceString(mContext, "prefs_userid", "");

            try {

                URL url = new URL("http://api.shop.example/api/GetBranchDetailsidwise?Id=" + memberId);
                HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                try {
                    // Reads the whole body the same way as the collection fetch. An error status
                    // or any other exception gives a null result.
                    BufferedReader br = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
                    StringBuilder sb = new StringBuilder();
                    String line;
                    while ((line = br.readLine()) != null) {
                        sb.append(line + "\n");
                    }
                    br.close();
                    return sb.toString();
                } finally {
                    urlConnection.disconnect();
                }
            } catch (Exception e) {
                Log.e("ERROR", e.getMessage(), e);
                return null;
            }
        }


        @RequiresApi(api = Build.VERSION_CODES.KITKAT)
        protected void onPostExecute(String result) {
            progress.dismiss();
            if (result == null) {
                Toast.makeText(mContext, "Failed to load profile data", Toast.LENGTH_SHORT).show();
            } else {
                // The response carries the password, so its body is not logged
                Log.i("INFO", "Profile details received");
                try {

                    JSONObject obj = new JSONObject(result);

                    // Each element overwrites every field, so when there are several elements the
                    // last one's values remain.
                    JSONArray m_jArry = obj.getJSONArray("Data");
                    if (m_jArry.length() > 0) {


                        for (int i = 0; i < m_jArry.length(); i++) {
                            JSONObject jo_inside = m_jArry.getJSONObject(i);
                            String BranchName = jo_inside.getString("marathiname");

                            // Joins the BranchName and marathiname values with a slash.
                            txtBranchName.setText(jo_inside.getString("BranchName") + "/" + BranchName);
                            edttxtAddress.setText("" + jo_inside.getString("Address"));
                            edttxtMobile1.setText("" + jo_inside.getString("Mobile1"));
                            edttxtMobile2.setText("" + jo_inside.getString("Mobile2"));
                            edttxtUsername.setText("" + jo_inside.getString("username"));
                            // getString throws on a missing key. Fields set earlier in the loop
                            // stay filled and the failure is only logged.
                            edttxtPassword.setText("" + jo_inside.getString("Password"));
                        }


                    } else {
                        Toast.makeText(mContext, "Failed to load profile data", Toast.LENGTH_SHORT).show();
                    }

                } catch (Throwable t) {
                    // Catches Throwable, so any parse failure is logged with no message to the
                    // user and the form keeps what it already had.
                    progress.dismiss();
                    Log.e("My App", "Could not parse malformed JSON:");
                }
            }
        }
    }
}
