/*
 * Shows, for one chosen date, a table of product names with their quantity and total weight,
 * fetched as JSON from a web endpoint. The date lives as dd/MM/yyyy text in the date field. That
 * text is the only input to the request, and the picker's Calendar only feeds the field. A load
 * runs once when the view is created and again on each button press. Each load converts the date
 * to MM/dd/yyyy, reads the response, drops zero-quantity entries and fills up to six fixed table
 * rows in order. getIds must run before setCurrentDate and before any load, because both write to
 * the views it binds.
 */
package com.belmevio.admin;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.RequiresApi;
import androidx.fragment.app.Fragment;

import com.belmevio.R;
import com.belmevio.models.DriverChalanWeight;
import com.belmevio.utils.Connectivity;

import dmax.dialog.SpotsDialog;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The fragment is its own click listener, so one onClick serves both the find button and the date
 * field, telling them apart by view id.
 */
public class DriverAdminTotalWeightFragment extends Fragment implements View.OnClickListener{
    private Context mContext;
    private EditText edttxtFromDate;
    /**
     * Holds the date last chosen in the picker. It starts at the moment the fragment is built, so
     * the first picker opens on the same day that setCurrentDate writes into the field.
     */
    Calendar myFromDtCalendar = Calendar.getInstance();
    /**
     * Assigned in onCreateView before any click can open the picker, because onClick passes it
     * straight to the dialog.
     */
    private DatePickerDialog.OnDateSetListener selectedFromDate;
    private Button btnFindWeight;
    private TableLayout tblLayout;

    //Table rows and columns
    private TableRow tblRowChotePakshi,tblRowMothePakshi,tblRowGavran,tblRowBadak,tblRowKadaknath,tblRowBater;
    /**
     * Product, quantity and weight cells for the six rows. Which entry lands in which row is set
     * by position in onPostExecute, not by the names here.
     */
    private TextView txtProductChotePakshi,txtProductMothePakshi,txtProductGavran,txtProductBadak,txtProductKadaknath,txtProductBater;
    private TextView txtQuantityChotePakshi,txtQuantityMothePakshi,txtQuantityGavran,txtQuantityBadak,txtQuantityKadaknath,txtQuantityBater;
    private TextView txtWeightChotePakshi,txtWeightMothePakshi,txtWeightGavran,txtWeightBadak,txtWeightKadaknath,txtWeightBater;
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_driver_admin_total_weight, container, false);
        mContext=getActivity();
        // Binds the views first; setCurrentDate and the task both dereference these fields and
        // would throw NullPointerException if they were still null.
        getIds(view);
        selectedFromDate = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                // monthOfYear from the picker is zero-based, the same as Calendar.MONTH, so it is
                // stored without an offset.
                myFromDtCalendar.set(Calendar.YEAR, year);
                myFromDtCalendar.set(Calendar.MONTH, monthOfYear);
                myFromDtCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                updateFromDateLabel();
            }
        };
        setCurrentDate();
        // Loads today's figures at once. When offline, only a toast appears and the table keeps
        // its layout defaults.
        if(Connectivity.isNetworkConnected(mContext)){
            new GetTotalJamaCollectionListByDateAsyncTask().execute();
        }else{
            Toast.makeText(mContext,"कृपया आपले इंटरनेट चालू करा.",Toast.LENGTH_SHORT).show();
        }
        return view;
    }

    /**
     * Looks up every view the fragment uses and registers this fragment on the button and the date
     * field, the only two ids onClick handles; any other id falls through the switch and does
     * nothing.
     */
    private void getIds(View view){
        edttxtFromDate=view.findViewById(R.id.edttxt_from_date);
        btnFindWeight=view.findViewById(R.id.btn_find_weight);
        tblLayout=view.findViewById(R.id.table_chalan_weight);

        tblRowMothePakshi=view.findViewById(R.id.tbl_row_mothe_pakshi);
        txtProductMothePakshi=view.findViewById(R.id.txt_product_mothe_pakshi);
        txtQuantityMothePakshi=view.findViewById(R.id.txt_quantity_mothe_pakshi);
        txtWeightMothePakshi=view.findViewById(R.id.txt_weight_mothe_pakshi);

        tblRowChotePakshi=view.findViewById(R.id.tbl_row_chote_pakshi);
        txtProductChotePakshi=view.findViewById(R.id.txt_product_chote_pakshi);
        txtQuantityChotePakshi=view.findViewById(R.id.txt_quantity_chote_pakshi);
        txtWeightChotePakshi=view.findViewById(R.id.txt_weight_chote_pakshi);

        tblRowGavran=view.findViewById(R.id.tbl_row_gavran);
        txtProductGavran=view.findViewById(R.id.txt_product_gavran);
        txtQuantityGavran=view.findViewById(R.id.txt_quantity_gavran);
        txtWeightGavran=view.findViewById(R.id.txt_weight_gavran);

        tblRowBadak=view.findViewById(R.id.tbl_row_badak);
        txtProductBadak=view.findViewById(R.id.txt_product_badak);
        txtQuantityBadak=view.findViewById(R.id.txt_quantity_badak);
        txtWeightBadak=view.findViewById(R.id.txt_weight_badak);

        tblRowKadaknath=view.findViewById(R.id.tbl_row_kadaknath);
        txtProductKadaknath=view.findViewById(R.id.txt_product_kadaknath);
        txtQuantityKadaknath=view.findViewById(R.id.txt_quantity_kadaknath);
        txtWeightKadaknath=view.findViewById(R.id.txt_weight_kadaknath);
        tblRowBater=view.findViewById(R.id.tbl_row_bater);
        txtProductBater=view.findViewById(R.id.txt_product_bater);
        txtQuantityBater=view.findViewById(R.id.txt_quantity_bater);
        txtWeightBater=view.findViewById(R.id.txt_weight_bater);

        btnFindWeight.setOnClickListener(this);
        edttxtFromDate.setOnClickListener(this);
    }
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_find_weight:
                if(Connectivity.isNetworkConnected(mContext)){
                    // A new task object is needed for each press, since an AsyncTask instance can
                    // be executed only once.
                    new GetTotalJamaCollectionListByDateAsyncTask().execute();
                }else{
                    Toast.makeText(mContext,"कृपया आपले इंटरनेट चालू करा.",Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.edttxt_from_date:
                // Opens on myFromDtCalendar's date, which is the last pick, or today if nothing
                // has been picked yet.
                DatePickerDialog datePickerDialog = new DatePickerDialog(mContext,
                        R.style.DialogTheme,
                        selectedFromDate,
                        myFromDtCalendar.get(Calendar.YEAR),
                        myFromDtCalendar.get(Calendar.MONTH),
                        myFromDtCalendar.get(Calendar.DAY_OF_MONTH));
                datePickerDialog.show();
                break;
        }
    }

    private void updateFromDateLabel() {
        // This pattern must match setCurrentDate's and the parser in doInBackground; if they
        // differ, the parse fails and the raw text is sent as the date.
        String selectedDate = "dd/MM/yyyy";
        SimpleDateFormat sdf = new SimpleDateFormat(selectedDate, Locale.US);
        edttxtFromDate.setText(sdf.format(myFromDtCalendar.getTime()));
        // Clears any error marker left on the field, so a new pick shows clean.
        edttxtFromDate.setError(null);
    }
    private void setCurrentDate() {
        // Uses a fresh Calendar rather than myFromDtCalendar, though both hold the current day
        // when the view is first created.
        Date date = Calendar.getInstance().getTime();
        SimpleDateFormat simpleDateFormat=new SimpleDateFormat("dd/MM/yyyy", Locale.US);
        String strDate=simpleDateFormat.format(date);
        edttxtFromDate.setText(strDate);
        edttxtFromDate.setError(null);
    }

    /**
     * doInBackground does the network read off the UI thread. onPreExecute and onPostExecute run
     * on the UI thread and handle the progress dialog and the table.
     */
    class GetTotalJamaCollectionListByDateAsyncTask extends AsyncTask<Void, Void, String> {
        private Exception exception;
        /**
         * The progress dialog is built when the task object is constructed, so a new one comes
         * with each load.
         */
        AlertDialog progress=new SpotsDialog.Builder()
                .setContext(mContext)
                .build();
        @Override
        protected void onPreExecute() {
            // Skips the dialog when the fragment is no longer attached to an activity.
            if(getActivity()!=null) {
                progress.show();
            }
        }
        protected String doInBackground(Void... urls) {
            // Calling system date
            Date date = Calendar.getInstance().getTime();
            System.out.println("Current time => " + date);

            // Convert the entered dd/MM/yyyy date to the MM/dd/yyyy form the API expects
            String strDate=edttxtFromDate.getText().toString();
            DateFormat df = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
            DateFormat originalformat = new SimpleDateFormat("MM/dd/yyyy", Locale.US);
            String formattedDate = strDate;
            try {
                // Example: field text 05/03/yyyy parses as day 5, month 3 and is formatted as
                // 03/05/yyyy. SimpleDateFormat is lenient by default, so 31/02 rolls forward into
                // March instead of failing. On a ParseException, formattedDate keeps the untouched
                // field text.
                formattedDate = originalformat.format(df.parse(strDate));
            } catch (ParseException e) {
                e.printStackTrace();
            }


            try {
                // The dt query value is the MM/dd/yyyy string built above.
                URL url = new URL("http://api.example/api/Gettotalchalan?dt=" + formattedDate);

                HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                try {
                    // getInputStream throws an IOException for HTTP error statuses, so those reach
                    // the catch below and yield null, just like a network failure.
                    BufferedReader reader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
                    StringBuilder stringBuilder = new StringBuilder();
                    String line;
                    while ((line = reader.readLine()) != null) {
                        // Line breaks are put back after each line; JSONObject skips whitespace,
                        // so they do not affect parsing.
                        stringBuilder.append(line).append("\n");
                    }
                    reader.close();

                    return stringBuilder.toString();
                } finally {
                    // Runs whether the body was read and returned or an exception was thrown.
                    urlConnection.disconnect();
                }
            } catch (Exception e) {
                Log.e("ERROR", e.getMessage(), e);
                // Null is the single failure signal; onPostExecute shows it as "No Record Found".
                return null;
            }
        }

        @RequiresApi(api = Build.VERSION_CODES.KITKAT)
        protected void onPostExecute(String response) {
            // Dismissed first so the dialog closes on every branch below.
            progress.dismiss();
            if (response == null) {
                Toast.makeText(mContext, "No Record Found", Toast.LENGTH_SHORT).show();
            } else {
                Log.i("INFO", response);

                try {
                    ArrayList<DriverChalanWeight> weightList = new ArrayList<DriverChalanWeight>();

                    JSONObject jso = new JSONObject(response);

                    // The table is shown before "Data" is read. If parsing throws, the catch below
                    // hides the table and tells the user.
                    tblLayout.setVisibility(View.VISIBLE);
                    List<DriverChalanWeight> weightList1=new ArrayList<>();
                    // Throws JSONException when "Data" is missing or is not an array.
                    JSONArray jsonArray=jso.getJSONArray("Data");
                    if(jsonArray.length()>0){
                        for(int i=0;i<jsonArray.length();i++){
                            JSONObject jsonObject=jsonArray.getJSONObject(i);

                            // A missing key in any one entry throws and sends the whole response
                            // to the catch, so nothing is shown even if other entries are valid.
                            String type=jsonObject.getString("MarathiName");
                            String qty=jsonObject.getString("Qty");
                            String wt=jsonObject.getString("TotalWeight");

                            DriverChalanWeight driverChalanWeight=new DriverChalanWeight();
                            driverChalanWeight.setType(type);
                            driverChalanWeight.setQty(qty);
                            driverChalanWeight.setWeight(wt);
                            // Only an exact "0" after trimming is dropped. Example: Qty "0" is
                            // skipped, but "0.0" or "00" is kept and given a row.
                            if(!qty.toString().trim().equals("0"))
                                weightList1.add(driverChalanWeight);

                        }
                        // All six rows are hidden before filling, so a date with two entries,
                        // loaded after one with five, does not leave the old rows 3 to 5 on
                        // screen.
                        tblRowMothePakshi.setVisibility(View.GONE);
                        tblRowChotePakshi.setVisibility(View.GONE);
                        tblRowBadak.setVisibility(View.GONE);
                        tblRowGavran.setVisibility(View.GONE);
                        tblRowKadaknath.setVisibility(View.GONE);
                        tblRowBater.setVisibility(View.GONE);
                        // If every entry had quantity "0", the list is empty: the table stays
                        // visible with all rows hidden and no toast.
                        if(weightList1.size()>0){
                            // Only indexes 0 to 5 have a row, so any entry past the sixth is not
                            // displayed. Example: three entries fill the MothePakshi, ChotePakshi
                            // and Badak rows, and Gavran, Kadaknath and Bater stay hidden.
                            for(int i=0;i<weightList1.size();i++){


                                // Rows are filled by position, not by MarathiName. The first
                                // non-zero entry always goes in the MothePakshi row, the second in
                                // ChotePakshi, then Badak, Gavran, Kadaknath and Bater, whatever
                                // their type, one row for each chicken type.
                                if(i==0){
                                    tblRowMothePakshi.setVisibility(View.VISIBLE);
                                    txtProductMothePakshi.setText(weightList1.get(i).getType().toString());
                                    txtQuantityMothePakshi.setText(weightList1.get(i).getQty().toString());
                                    txtWeightMothePakshi.setText(weightList1.get(i).getWeight().toString());
                                }
                                if(i==1){
                                    tblRowChotePakshi.setVisibility(View.VISIBLE);
                                    txtProductChotePakshi.setText(weightList1.get(i).getType().toString());
                                    txtQuantityChotePakshi.setText(weightList1.get(i).getQty().toString());
                                    txtWeightChotePakshi.setText(weightList1.get(i).getWeight().toString());
                                }
                                if(i==2){
                                    tblRowBadak.setVisibility(View.VISIBLE);
                                    txtProductBadak.setText(weightList1.get(i).getType().toString());
                                    txtQuantityBadak.setText(weightList1.get(i).getQty().toString());
                                    txtWeightBadak.setText(weightList1.get(i).getWeight().toString());
                                }
                                if(i==3){
                                    tblRowGavran.setVisibility(View.VISIBLE);
                                    txtProductGavran.setText(weightList1.get(i).getType().toString());
                                    txtQuantityGavran.setText(weightList1.get(i).getQty().toString());
                                    txtWeightGavran.setText(weightList1.get(i).getWeight().toString());
                                }
                                if(i==4){
                                    tblRowKadaknath.setVisibility(View.VISIBLE);
                                    txtProductKadaknath.setText(weightList1.get(i).getType().toString());
                                    txtQuantityKadaknath.setText(weightList1.get(i).getQty().toString());
                                    txtWeightKadaknath.setText(weightList1.get(i).getWeight().toString());
                                }

                                if(i==5){
                                    tblRowBater.setVisibility(View.VISIBLE);
                                    txtProductBater.setText(weightList1.get(i).getType().toString());
                                    txtQuantityBater.setText(weightList1.get(i).getQty().toString());
                                    txtWeightBater.setText(weightList1.get(i).getWeight().toString());
                                }

                            }
                        }

                    }else{
                        // An empty "Data" array gets the same hidden table and toast as a parse
                        // failure.
                        tblLayout.setVisibility(View.GONE);
                        Toast.makeText(mContext, "Failed to load chalan weight", Toast.LENGTH_SHORT).show();
                    }

                } catch (Throwable t) {
                    // Catching Throwable means any error while parsing or filling the rows ends
                    // here. The dialog was already dismissed above, so this second call only
                    // repeats it.
                    progress.dismiss();
                    Log.e("My App", "Could not parse malformed JSON:");
                    tblLayout.setVisibility(View.GONE);
                    Toast.makeText(mContext, "Failed to load chalan weight", Toast.LENGTH_SHORT).show();
                }
            }

        }
    }
}
