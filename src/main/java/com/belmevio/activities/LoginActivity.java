/*
 * Signs a user in and sends them to a dashboard chosen by their department, and can also refresh
 * the local branch table from the server. A login button press validates both fields, then runs
 * LoginAsyncTask when online or checks the locally stored credentials when offline. A successful
 * online login stores the department, name, username, a PBKDF2 hash of the password and the user
 * id in shared preferences. The offline path later reads those values back and compares hashes.
 * The activity's context, DBHandler and the username and password fields are shared by the click
 * handler and both inner AsyncTasks, which read them from their background and UI-thread steps.
 */
package com.belmevio.activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.RequiresApi;
import androidx.appcompat.app.AppCompatActivity;

import com.belmevio.R;
import com.belmevio.admin.CollectionAdminDashboardActivity;
import com.belmevio.admin.DriverAdminDashboardActivity;
import com.belmevio.admin.SuperAdminDashboardActivity;
import com.belmevio.database.DBHandler;
import com.belmevio.models.BranchData;
import com.belmevio.retrofit.RetrofitClient;
import com.belmevio.retrofit.models.interfaces.LoginInterface;
import com.belmevio.utils.Connectivity;
import com.belmevio.utils.Constants;
import com.belmevio.utils.Prefs;

import dmax.dialog.SpotsDialog;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

import org.json.JSONArray;
import org.json.JSONObject;

public class LoginActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Set in onCreate and used by both tasks and the dialog; the tasks show their progress dialog
     * only when this is non-null.
     */
    private Context mContext;

    //Views
    private EditText edttxtUsername, edttxtPassword;
    private Button btnClear, btnLogin;
    private TextView btnRefreshBranch;

    //Variables
    private String username, password;
    /**
     * Filled by GetBranchDetailsAsyncTask with one "name$mobile$id" string per branch, for example
     * "Main$12345$3" for branch 3 named Main with mobile 12345.
     */
    private List<String> branchList;

    //Interface for login
    private LoginInterface loginInterface;

    //Database Ref
    private DBHandler dbHandler;

    /**
     * Builds the views, the DBHandler and the login client, then prefills the username field with
     * the last successful login so a returning user types only the password.
     */
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        mContext = LoginActivity.this;

        branchList = new ArrayList<>();

        dbHandler = new DBHandler(mContext);

        //To Make API Call to Login Server
        loginInterface = RetrofitClient.getClient("http://shop.example/api/").create(LoginInterface.class);

        findViews();
        // Empty on first launch because prefs_username is written only after a successful online
        // login.
        String loggedZone = Prefs.getSharedPreferenceString(mContext,"prefs_username","");

        edttxtUsername.setText(loggedZone);
    }

    //Views Initilization of this Activity.
    private void findViews() {
        edttxtUsername = (EditText) findViewById(R.id.edttxt_username);
        edttxtPassword = (EditText) findViewById(R.id.edttxt_password);
        btnClear = (Button) findViewById(R.id.btn_clear);
        btnLogin = (Button) findViewById(R.id.btn_login);
        btnRefreshBranch = (TextView) findViewById(R.id.btn_refresh_branch);

        //Set Buttons to Listener
        btnClear.setOnClickListener(this);
        btnLogin.setOnClickListener(this);
        btnRefreshBranch.setOnClickListener(this);
    }

    /**
     * Handles all three buttons: branch refresh, clearing both fields, and login, which chooses
     * online or offline sign-in from the current network state.
     */
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.btn_refresh_branch:

                //Checking Internet for DB Fetch
                boolean isConnected = Connectivity.isNetworkConnected(mContext);
                // The branch table is wiped only when online, so a missing connection never leaves
                // it empty.
                if (isConnected) {

                    //To Clear Entire Branch Table
                    dbHandler.deleteBranchTable();
                    // A new DBHandler replaces the old one after the delete; the branch task's
                    // later inserts go through this new instance.
                    dbHandler = new DBHandler(mContext);

                    //Calling Zonal Branch API for Branches.
                    new GetBranchDetailsAsyncTask().execute();

                }else {
                    Toast.makeText(mContext, "कृपया आपले इंटरनेट चालू करा.", Toast.LENGTH_SHORT).show();
                }

                break;

            case R.id.btn_clear:

                edttxtUsername.setText("");
                edttxtPassword.setText("");

                break;

            case R.id.btn_login:

                username = edttxtUsername.getText().toString();
                password = edttxtPassword.getText().toString();

                // Both fields are checked separately so that an empty username and an empty
                // password each show their own error at the same time.
                boolean isUsername = false;
                boolean isPassword = false;

                if (!username.trim().equals("")) {
                    isUsername = true;
                } else {
                    isUsername = false;
                    edttxtUsername.setError("Please insert username");
                }

                if (!password.trim().equals("")) {
                    isPassword = true;
                } else {
                    isPassword = false;
                    edttxtPassword.setError("Please insert password");
                }

                if (isUsername && isPassword) {

                    boolean isOnline = Connectivity.isNetworkConnected(mContext);
                    if (isOnline) {
                        // The task reads the username and password fields set just above, so they
                        // must be assigned before it starts.
                        new LoginAsyncTask().execute();
                    } else {
                        //Offline: open the dashboard of the last logged in department
                        String deptID = Prefs.getSharedPreferenceString(mContext, "prefs_dept", "");
                        String storedUsername = Prefs.getSharedPreferenceString(mContext, "prefs_username", "");
                        String storedPassword = Prefs.getSharedPreferenceString(mContext, "prefs_password", "");

                        // Offline login needs a stored username and hash. The typed username must
                        // match the stored one ignoring case. The typed password, hashed with the
                        // stored username as salt, must equal the stored hash. Any failure shows
                        // the invalid-credentials toast.
                        if (storedUsername.equals("") || storedPassword.equals("")
                                || !storedUsername.equalsIgnoreCase(username)
                                || !storedPassword.equals(passwordHash(storedUsername, password))) {
                            Toast.makeText(LoginActivity.this, "युसर चे नाव किंवा पासवर्ड चुकीचा आहे", Toast.LENGTH_SHORT).show();
                        } else if (deptID.equals("1")) {
                            startActivity(new Intent(this, DriverDashboardActivity.class));
                        } else if (deptID.equals("2")) {
                            startActivity(new Intent(this, EggsDriverDashboardActivity.class));
                        } else if (deptID.equals("3")) {
                            startActivity(new Intent(this, CollectionDashboardActivity.class));
                        } else if (deptID.equals("4")) {
                            startActivity(new Intent(this, SuperAdminDashboardActivity.class));
                        } else if (deptID.equals("6")) {
                            startActivity(new Intent(this, CollectionAdminDashboardActivity.class));
                        }else if (deptID.equals("7")) {
                            startActivity(new Intent(this, DriverAdminDashboardActivity.class));
                        }else if (deptID.equals("5")) {
                            startActivity(new Intent(this, ShopkeeperDashboardActivity.class));
                        }

                    }
                }

                break;
        }
    }


    /** The password is kept only as a PBKDF2 hash salted with the username; like the login, it ignores case. */
    private static String passwordHash(String username, String password) {
        try {
            // Lower-casing with Locale.ROOT keeps the hash independent of the device language. The
            // username's UTF-8 bytes are the salt, so the same username spelling must be used when
            // storing and when checking. Uses 10000 iterations and a 256-bit key.
            PBEKeySpec spec = new PBEKeySpec(password.toLowerCase(Locale.ROOT).toCharArray(),
                    username.getBytes(StandardCharsets.UTF_8), 10000, 256);
            // The 256-bit key gives 32 bytes, which Base64 without line wrapping turns into a
            // 44-character string for shared preferences.
            byte[] hash = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1").generateSecret(spec).getEncoded();
            return Base64.encodeToString(hash, Base64.NO_WRAP);
        } catch (GeneralSecurityException e) {
            // PBKDF2WithHmacSHA1 is a standard algorithm on Android, so this is wrapped as an
            // unchecked exception instead of being declared.
            throw new IllegalStateException(e);
        }
    }

    /** Method to check app version with server */
    public boolean checkAppUpdateAvailable(String serverVersionName) {
        // initialize a pointer in memory
        PackageInfo pInfo = null;
        String versionName  = null;
        // get the version info
        PackageManager packageManager = getPackageManager();
        // Reads the installed package's own versionName to compare with the server's value.
        try {
            pInfo = packageManager.getPackageInfo(getPackageName(),0);

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        versionName = pInfo.versionName;

        // Any difference counts as an update, not only a higher version; for example installed
        // "1.2" against server "1.3" returns true, while "1.2" against "1.2" returns false and
        // lets login continue.
        return !versionName.equalsIgnoreCase(serverVersionName);
    }

    /** Method to show dialog for app update in case of available new version */
    public void showAppUpdateDialog() {
        // Late initialize an alert dialog object
        android.app.AlertDialog.Builder builder = null;
        // Wrapping the context with the platform Theme styles the dialog independently of the
        // activity theme.
        builder = new android.app.AlertDialog.Builder(new ContextThemeWrapper(mContext, android.R.style.Theme));
        // Set the alert dialog title
        builder.setTitle("माझे दुकान");
        // Display a message on alert dialog
        builder.setMessage("अँप ची अपडेट आली आहे, कृपया आपले अँप अपडेट करा.");
        // Not cancelable and with only a positive button, so the dialog can be left only by going
        // to the store listing.
        builder.setCancelable(false);
        // Set a positive button and its click listener on alert dialog
        builder.setPositiveButton("अपडेट करा", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Open google play store
                mContext.startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("market://details?id=" + mContext.getPackageName())));
                dialog.cancel();
            }
        });
        // Finally, make the alert dialog using builder
        builder.show();
    }

    /**
     * Downloads all branches, saves each branch not yet in the local database and rebuilds
     * branchList; started only from the refresh button after the branch table has been cleared.
     */
    class GetBranchDetailsAsyncTask extends AsyncTask<Void, Void, String>
    {
        private Exception exception;
        /**
         * Built when the task object is created on the UI thread, so it uses the activity context
         * set in onCreate.
         */
        android.app.AlertDialog progress = new SpotsDialog.Builder().setContext(mContext).build();

        protected void onPreExecute() {
            if(mContext != null) {
                progress.show();
            }
        }

        /**
         * Runs off the UI thread and returns the whole response body, or null on any exception,
         * including an error status, which makes getInputStream throw.
         */
        protected String doInBackground(Void... urls) {

            String response = null;
            try {
                URL url = new URL("http://shop.example/api/GetBranchDetails");
                HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                try {
                    // Each line is read and re-joined with a newline, so the body keeps its line
                    // breaks for the JSON parser.
                    BufferedReader in = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
                    StringBuilder sb = new StringBuilder();
                    String line;
                    while ((line = in.readLine()) != null) {
                        sb.append(line).append("\n");
                    }
                    in.close();
                    response = sb.toString();

                } finally {
                    urlConnection.disconnect();
                }
            }
            catch(final Exception e) {
                Log.e("ERROR", e.getMessage(), e);
                return null;
            }

            return response;
        }

        /**
         * Runs on the UI thread; the dialog is dismissed first so it closes on every outcome.
         */
        @RequiresApi(api = Build.VERSION_CODES.KITKAT)
        protected void onPostExecute(String response) {
            progress.dismiss();

            if(response == null) {

                Toast.makeText(mContext, "Failed to load branch details", Toast.LENGTH_SHORT).show();

            }else {
                Log.i("INFO", response);
                try {
                    JSONObject jObject = new JSONObject(response);

                    // A new list replaces any earlier contents on each refresh.
                    branchList = new ArrayList<>();
                    JSONArray jArray = jObject.getJSONArray("Data");

                    for (int i=0; i < jArray.length(); i++)
                    {

                        JSONObject object = jArray.getJSONObject(i);
                        // BranchId comes as a string and is parsed; a non-numeric id throws, the
                        // catch below logs it, and branches already saved in earlier iterations
                        // stay in the database.
                        final int branchId = Integer.parseInt(object.getString("BranchId"));
                        final String branchName = object.getString("BranchName");
                        final String branchMobileNo = object.getString("Mobile1");

                        branchList.add(branchName + "$" + branchMobileNo+"$"+branchId);

                        if(mContext != null) {
                            // Because onPostExecute is already on the UI thread, runOnUiThread
                            // runs this at once, so each insert finishes before the next branch is
                            // read. The existence check skips a branch id that is already stored,
                            // including a duplicate id later in the same response.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    boolean isBranchExist = dbHandler.isBranchExistInDB(String.valueOf(branchId));
                                    if (!isBranchExist) {
                                        dbHandler.addBranch(new BranchData(branchId, branchName, branchMobileNo));
                                    }
                                }
                            });
                        }

                    }

                    // Reached only after every branch has been processed without an exception.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(mContext, "सगळ्या ब्रांच अपडेट झाल्या आहेत.", Toast.LENGTH_SHORT).show();
                        }
                    });

                }  catch (Throwable t) {
                    // On a parse error no success toast is shown; only the log entry records it.
                    progress.dismiss();
                    Log.e("My App", "Could not parse malformed JSON:");
                }
            }
        }
    }

    /**
     * Sends the typed credentials to the server, finds the matching user in the returned Data
     * array, and on a match either stores the session and opens that user's dashboard or asks for
     * an app update.
     */
    class LoginAsyncTask extends AsyncTask<Void, Void, String>
    {
        private Exception exception;
        android.app.AlertDialog progress = new SpotsDialog.Builder().setContext(mContext).build();

        protected void onPreExecute() {
            if(mContext != null) {
                progress.show();
            }
        }

        protected String doInBackground(Void... urls) {

            String response = null;
            try {
                // Both values are URL-encoded so spaces and symbols in them do not break the query
                // string.
                URL url = new URL("http://shop.example/api/GetData?Username=" + URLEncoder.encode(username, "UTF-8")
                        + "&Passward=" + URLEncoder.encode(password, "UTF-8"));
                HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                try {
                    // As in the branch task, the full body is collected, and any failure returns
                    // null, which makes onPostExecute show "Login failed".
                    BufferedReader in = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
                    StringBuilder sb = new StringBuilder();
                    String line;
                    while ((line = in.readLine()) != null) {
                        sb.append(line).append("\n");
                    }
                    in.close();
                    response = sb.toString();

                } finally {
                    urlConnection.disconnect();
                }
            }
            catch(final Exception e) {
                Log.e("ERROR", e.getMessage(), e);
                return null;
            }

            return response;
        }

        @RequiresApi(api = Build.VERSION_CODES.KITKAT)
        protected void onPostExecute(String response) {
            // The dialog is closed before any result handling, so it never stays open behind a
            // toast or the update dialog.
            progress.dismiss();

            if(response == null) {

                Toast.makeText(LoginActivity.this, "Login failed", Toast.LENGTH_SHORT).show();

            }else {
                try {
                    JSONObject jObject = new JSONObject(response);

                    JSONArray jArray = jObject.getJSONArray("Data");
                    // An empty Data array means the server found no user, which is reported the
                    // same way as wrong credentials.
                    if(jArray.length() != 0) {

                        // Records whether any entry has matched, so the wrong-credentials toast is
                        // shown only when the loop reaches the last entry with nothing matched.
                        boolean matched = false;
                        for (int i = 0; i < jArray.length(); i++) {
                            JSONObject object = (JSONObject) jArray.get(i);

                            // Both the username and the password are compared with the typed
                            // values ignoring case.
                            if (object.get("Username").toString().equalsIgnoreCase(username)
                                    && object.get("Password").toString().equalsIgnoreCase(password)) {

                                matched = true;
                                JSONObject obj = jArray.getJSONObject(i);

                                String department = obj.getString("Department");
                                String name = obj.getString("Name");
                                // These locals hide the fields of the same name, so from here the
                                // username and password are the server's values, and those are
                                // stored and hashed.
                                String username = obj.getString("Username");
                                String password = obj.getString("Password");
                                String userId = obj.getString("UserId");

                                String vno = obj.getString("VNO");

                                // check if app update is available or not
                                if (!checkAppUpdateAvailable(vno)) {

                                    // The status key is optional; when it is absent an empty
                                    // string is stored, so a value saved for a previous user does
                                    // not carry over.
                                    if (obj.has("status")) {

                                        String status = obj.getString("status");
                                        Prefs.setSharedPreferenceString(mContext, "prefs_status", status);

                                    }else {
                                        Prefs.setSharedPreferenceString(mContext, "prefs_status", "");
                                    }

                                    //Shared Preference
                                    Prefs.setSharedPreferenceString(mContext, "prefs_dept", department);
                                    Prefs.setSharedPreferenceString(mContext, "prefs_name", name);
                                    Prefs.setSharedPreferenceString(mContext, "prefs_username", username);
                                    // The hash is salted with the server's spelling of the
                                    // username, the same value stored as prefs_username, which is
                                    // what the offline check uses as salt.
                                    Prefs.setSharedPreferenceString(mContext, "prefs_password", passwordHash(username, password));
                                    Prefs.setSharedPreferenceString(mContext, "prefs_userid", userId);

                                    // Each department constant opens its own dashboard; a
                                    // department matching none of them stores the session but
                                    // opens nothing, though the success toast still appears.
                                    if (department.equals(Constants.DEPT_DRIVER)) {
                                        Intent driverIntent = new Intent(LoginActivity.this, DriverDashboardActivity.class);
                                        startActivity(driverIntent);
                                    } else if (department.equals(Constants.DEPT_EGG_SUPPLY)) {
                                        Intent eggsDriverIntent = new Intent(LoginActivity.this, EggsDriverDashboardActivity.class);
                                        startActivity(eggsDriverIntent);
                                    } else if (department.equals(Constants.DEPT_COLLECTION)) {
                                        Intent collectionIntent = new Intent(LoginActivity.this, CollectionDashboardActivity.class);
                                        startActivity(collectionIntent);
                                    } else if (department.equals(Constants.DEPT_SUPER_ADMIN)) {
                                        Intent superAdminIntent = new Intent(LoginActivity.this, SuperAdminDashboardActivity.class);
                                        startActivity(superAdminIntent);
                                    } else if (department.equals(Constants.DEPT_COLLECTION_ADMIN)) {
                                        Intent collectionAdminIntent = new Intent(LoginActivity.this, CollectionAdminDashboardActivity.class);
                                        startActivity(collectionAdminIntent);
                                    } else if (department.equals(Constants.DEPT_DRIVER_ADMIN)) {
                                        Intent driverAdminIntent = new Intent(LoginActivity.this, DriverAdminDashboardActivity.class);
                                        startActivity(driverAdminIntent);
                                    }else if (department.equals(Constants.DEPT_SHOPKEEPER)) {
                                        Intent driverAdminIntent = new Intent(LoginActivity.this, ShopkeeperDashboardActivity.class);
                                        startActivity(driverAdminIntent);
                                    }

                                    Toast.makeText(LoginActivity.this, "व्यवस्थित रित्या लॉगिन झाले आहे", Toast.LENGTH_SHORT).show();

                                }else {

                                    // On a version mismatch nothing is written to preferences, so
                                    // offline login keeps using the last stored session.
                                    showAppUpdateDialog();
                                }

                            } else if (!matched && i == jArray.length() - 1) {
                                // Shown only when no earlier entry has matched and this last entry
                                // does not match either.
                                Toast.makeText(LoginActivity.this, "युसर चे नाव किंवा पासवर्ड चुकीचा आहे", Toast.LENGTH_SHORT).show();
                            }
                        }

                    }else {
                        // Same message as a non-matching entry, so the user cannot tell an unknown
                        // username from a wrong password.
                        Toast.makeText(LoginActivity.this, "युसर चे नाव किंवा पासवर्ड चुकीचा आहे", Toast.LENGTH_SHORT).show();
                    }

                }  catch (Throwable t) {
                    // Any JSON error, such as a missing Data, Department or VNO key, ends here
                    // with the generic login failure toast.
                    progress.dismiss();
                    Toast.makeText(LoginActivity.this, "Login failed", Toast.LENGTH_SHORT).show();
                    Log.e("My App", "Could not parse malformed JSON:");
                }
            }
        }
    }

}
