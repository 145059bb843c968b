/*
 * Runs the admins' screens end to end under Robolectric against a stub shop server. It logs in
 * through `loginAs` with each admin role's credentials and opens a dashboard card with `open`,
 * which clicks the card and runs the main looper. It then fills the fields, presses the find or
 * update button and polls with `waitFor` or `waitForToast`, because the results come back from the
 * server off the main thread. Some tests add lines to `ShopApi.data()` inside `synchronized
 * (ShopApi.class)` blocks, or save a chalan offline and check the SQLite tables through
 * `DBHandler`. The network switch, the stored employee id in `Prefs` and the stub data are shared
 * state that `setUp` partly resets.
 */
package com.belmevio.admin;

import static com.belmevio.TestSupport.app;
import static com.belmevio.TestSupport.click;
import static com.belmevio.TestSupport.loginAs;
import static com.belmevio.TestSupport.row;
import static com.belmevio.TestSupport.setNetwork;
import static com.belmevio.TestSupport.text;
import static com.belmevio.TestSupport.type;
import static com.belmevio.TestSupport.waitFor;
import static com.belmevio.TestSupport.waitForToast;
import static com.belmevio.fragments.ShopSteps.pressHome;
import static com.belmevio.fragments.ShopSteps.today;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.belmevio.R;
import com.belmevio.TestSupport;
import com.belmevio.activities.DriverDashboardActivity;
import com.belmevio.database.DBHandler;
import com.belmevio.utils.Prefs;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import stubs.server.ShopApi;

/** The admins' jobs (departments 4, 6 and 7), from LoginActivity through their home cards. */
@RunWith(RobolectricTestRunner.class)
public class AdminJobsTest {

    /**
     * Toast text expected when an action needs the network and it is switched off.
     */
    private static final String NO_NET = "कृपया आपले इंटरनेट चालू करा.";
    /**
     * Toast expected when find is pressed before an employee has been picked.
     */
    private static final String PICK = "Please select employee name";

    @Before
    public void setUp() {
        // Resets the stub server data, so lines added by one test (extra chalans, collections,
        // synced chalans) do not change the totals seen by another.
        TestSupport.freshServer();
        setNetwork(true);
    }

    /**
     * Clicks a dashboard card and runs the main looper, so the card's fragment is in place before
     * lookups. It returns the dashboard's decor view, which also contains that fragment's views,
     * so later `findViewById` calls reach them.
     */
    private static View open(AppCompatActivity dashboard, int card) {
        View root = dashboard.getWindow().getDecorView();
        click(root, card);
        ShadowLooper.idleMainLooper();
        return root;
    }

    /** Opens the employee picker from the screen's name field and picks the row showing name. */
    private static void pickEmployee(View root, String name) {
        // Picks through the name field's dialog, because the field opens the picker on click
        // instead of taking typed text.
        click(root, R.id.edttxt_employee_name);
        Dialog picker = ShadowDialog.getLatestDialog();
        shadowOf((ListView) picker.findViewById(R.id.listview_branch_name)).clickFirstItemContainingText(name);
        ShadowLooper.idleMainLooper();
        // After the pick, the row's name is copied into the field, and the employee id goes to
        // preferences, as the later checks of `prefs_employee_id` show.
        assertEquals(name, text(root, R.id.edttxt_employee_name));
    }

    /** Types into the open picker's search field and counts the rows left. */
    private static int pickerRowsFor(String search) {
        // Works on the dialog already opened by the caller's click. It does not open one itself.
        Dialog picker = ShadowDialog.getLatestDialog();
        ((EditText) picker.findViewById(R.id.edttxt_search_branch_name)).setText(search);
        // The adapter's count after `setText` gives the number of names left by the search filter.
        return ((ListView) picker.findViewById(R.id.listview_branch_name)).getAdapter().getCount();
    }

    private static boolean shown(View root, int id) {
        // Counts only `VISIBLE` as shown, so `INVISIBLE` and `GONE` both give false.
        return root.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private static DBHandler db() {
        // Builds a new handler on the application context on every call, so each poll inside
        // `waitFor` reads the tables as they are at that moment.
        return new DBHandler(app());
    }

    @Test
    public void driverAdminFindsADriversChalansForADate() {
        View root = open(loginAs("driveradmin", "dadmin123", DriverAdminDashboardActivity.class), R.id.layout_find_chalan);
        // The driver list is loaded from the server into SQLite in the background, and the picker
        // needs it, so the test waits until the single driver is stored.
        waitFor("drivers kept in SQLite", () -> db().getAllDriverEmployees().size() == 1);
        // The date field starts at today's date before anything is typed.
        assertEquals(today(), text(root, R.id.edttxt_from_date));

        click(root, R.id.btn_find_chalan);
        // Pressing find with no employee picked gives only the prompt toast.
        waitForToast(PICK);

        pickEmployee(root, "Ramesh Patil");
        // Picking the driver stores his id, 11, under `prefs_employee_id`, and the find request
        // then uses it.
        assertEquals("11", Prefs.getSharedPreferenceString(app(), "prefs_employee_id", ""));
        type(root, R.id.edttxt_from_date, "31/05/2024");
        click(root, R.id.btn_find_chalan);
        // A non-null adapter shows that the reply has arrived and the list has been filled.
        waitFor("the chalan list", () -> ((ListView) root.findViewById(R.id.listview_find_chalan)).getAdapter() != null);

        assertEquals(1, ((ListView) root.findViewById(R.id.listview_find_chalan)).getAdapter().getCount());
        View chalan = row((ListView) root.findViewById(R.id.listview_find_chalan), 0);
        assertEquals("(001)Ganesh Traders", text(chalan, R.id.txt_branch_name));
        assertEquals("1001", text(chalan, R.id.txt_challan_no));
        assertEquals("10", text(chalan, R.id.txt_quantity_mothe_pakshi));
        assertEquals("21.5", text(chalan, R.id.txt_weight_mothe_pakshi));
        assertEquals("4", text(chalan, R.id.txt_quantity_chote_pakshi));
        // Admins only view chalans, so the delete icon is hidden, and so is the duck row, since
        // this line has no duck.
        assertFalse(shown(chalan, R.id.iv_delete_challan) || shown(chalan, R.id.tbl_row_badak));

        type(root, R.id.edttxt_from_date, "01/06/2024");
        click(root, R.id.btn_find_chalan);
        // A date with no chalans gives the failure toast and hides the list, not an empty list.
        waitForToast("Failed to load chalan list");
        assertFalse(shown(root, R.id.listview_find_chalan));
    }

    /** A driver saves a chalan on this device while offline, as the driver's chalan screen does. */
    private static void driverSavesChalanOffline() {
        // Logs in as the driver on this same device, so the offline chalan lands in the SQLite
        // table that the admin screen counts.
        AppCompatActivity driver = loginAs("driver", "driver123", DriverDashboardActivity.class);
        View root = open(driver, R.id.layout_add_chalan);
        // Waits until the three branches are stored in SQLite, so the shop picker still has rows
        // after the network goes off.
        waitFor("branches kept in SQLite", () -> db().getAllBranchDatas().size() == 3);
        // The network goes off only after the branch download, so the save goes to the local table
        // instead of the server.
        setNetwork(false);
        click(root, R.id.edttxt_shop_name);
        shadowOf((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listview_branch_name))
                .clickFirstItemContainingText("(002)Sai Chicken Centre");
        // Quantity and weight are typed as sums: "5+5" and "10+11.5". After the sync the stored
        // line keeps "10+11.5" as its `StringWt`, and the list shows the total, 21.5.
        type(root, R.id.edttxt_nag_mothe_pakshi, "5+5");
        type(root, R.id.edttxt_weight_mothe_pakshi, "10+11.5");
        click(root, R.id.btn_save_chalan);
        // The save button opens a confirmation dialog, and the chalan is kept only after its
        // confirm button is pressed.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm).performClick();
        waitForToast("चलन सेव झाले आहे.");
        // Turns the network back on, so the admin login that follows can reach the server.
        setNetwork(true);
    }

    @Test
    public void offlineChalansOfThisDeviceAreSyncedFromTheAdminScreen() {
        driverSavesChalanOffline();
        View root = open(loginAs("driveradmin", "dadmin123", DriverAdminDashboardActivity.class), R.id.layout_find_chalan);
        // The count view shows how many offline chalans are waiting on this device: one.
        assertEquals("1", text(root, R.id.chalan_db_count));

        setNetwork(false);
        click(root, R.id.chalan_db_count);
        waitForToast(NO_NET);
        // Tapping the count while offline only shows the toast and leaves the local row in place.
        assertEquals(1, db().getDriverChalanCount());

        setNetwork(true);
        click(root, R.id.chalan_db_count);
        waitForToast("व्यवस्थित रित्या save झाले आहे");
        // After a successful sync the local table is empty, so a second tap has nothing to send.
        assertEquals(0, db().getDriverChalanCount());
        synchronized (ShopApi.class) {
            JsonObject stored = null;
            for (JsonElement line : ShopApi.data().getAsJsonArray("chalans")) {
                if (line.getAsJsonObject().get("StringWt").getAsString().equals("10+11.5")) {
                    stored = line.getAsJsonObject();
                }
            }
            // The synced line carries driver id 11 and branch 2, the "(002)" shop picked offline.
            assertEquals("11", stored.get("EmployeeId").getAsString());
            assertEquals("2", stored.get("BranchId").getAsString());
        }

        waitFor("drivers kept in SQLite", () -> db().getAllDriverEmployees().size() == 1);
        pickEmployee(root, "Ramesh Patil");
        click(root, R.id.btn_find_chalan);
        // The date field still holds today's date, the day of the offline save, so the synced
        // chalan is found.
        waitFor("today's chalan", () -> ((ListView) root.findViewById(R.id.listview_find_chalan)).getAdapter() != null);
        View chalan = row((ListView) root.findViewById(R.id.listview_find_chalan), 0);
        assertEquals("(002)Sai Chicken Centre", text(chalan, R.id.txt_branch_name));
        assertEquals("21.5", text(chalan, R.id.txt_weight_mothe_pakshi));
    }

    @Test
    public void driverAdminSeesADriversWeightSummaryForADate() {
        View root = open(loginAs("driveradmin", "dadmin123", DriverAdminDashboardActivity.class), R.id.layout_find_weight);
        waitFor("drivers kept in SQLite", () -> db().getAllDriverEmployees().size() == 1);
        click(root, R.id.btn_find_weight);
        waitForToast(PICK);

        pickEmployee(root, "Ramesh Patil");
        type(root, R.id.edttxt_from_date, "31/05/2024");
        click(root, R.id.btn_find_weight);
        // Polls until the big-bird weight shows 21.5, the sign that the summary has loaded.
        waitFor("the summary", () -> text(root, R.id.txt_weight_mothe_pakshi).equals("21.5"));
        assertEquals("मोठे पक्षी", text(root, R.id.txt_product_mothe_pakshi));
        assertEquals("10", text(root, R.id.txt_quantity_mothe_pakshi));
        assertEquals("छोटे पक्षी", text(root, R.id.txt_product_chote_pakshi));
        assertEquals("6", text(root, R.id.txt_weight_chote_pakshi));
        // The duck row stays hidden while the date has no duck lines.
        assertFalse(shown(root, R.id.tbl_row_badak));

        // Adding lines for product ids 4 to 7 and searching again makes the extra rows appear, the
        // quail row among them.
        storeTheOtherFourChickenTypes();
        click(root, R.id.btn_find_weight);
        waitFor("all six types", () -> shown(root, R.id.tbl_row_bater));
        assertEquals("बटेर", text(root, R.id.txt_product_bater));

        type(root, R.id.edttxt_from_date, "01/06/2024");
        click(root, R.id.btn_find_weight);
        waitForToast("Failed to load chalan weight");
        // A date with no chalans gives the failure toast and hides the whole summary table.
        assertFalse(shown(root, R.id.table_chalan_weight));
    }

    @Test
    public void driverAdminSeesAllDriversTotalsForADate() {
        // Adds a second big-bird line, 5 birds and 9.5 kg, to the fixture's 10 birds and 21.5 kg.
        // The all-driver totals are then 15 birds and 31 kg.
        storeChalanLine("1010", "1010", "1", "2", "5", "9.5", "2024-05-31-04:30PM");
        View root = open(loginAs("driveradmin", "dadmin123", DriverAdminDashboardActivity.class), R.id.layout_total_vajan);
        type(root, R.id.edttxt_from_date, "31/05/2024");
        click(root, R.id.btn_find_weight);
        // Polls on the total weight, 21.5 plus 9.5 = 31, which only appears once both lines are
        // counted.
        waitFor("the totals", () -> text(root, R.id.txt_weight_mothe_pakshi).equals("31"));
        assertEquals("मोठे पक्षी", text(root, R.id.txt_product_mothe_pakshi));
        assertEquals("15", text(root, R.id.txt_quantity_mothe_pakshi));
        assertEquals("छोटे पक्षी", text(root, R.id.txt_product_chote_pakshi));
        assertEquals("4", text(root, R.id.txt_quantity_chote_pakshi));
        assertFalse(shown(root, R.id.tbl_row_badak));

        storeTheOtherFourChickenTypes();
        click(root, R.id.btn_find_weight);
        waitFor("all six types", () -> shown(root, R.id.tbl_row_bater));
        assertEquals("बटेर", text(root, R.id.txt_product_bater));
    }

    /** One line each of duck, country chicken, kadaknath and quail, by Ramesh Patil on 31/05/2024. */
    private static void storeTheOtherFourChickenTypes() {
        // Product ids 4 to 7 each get one line of quantity 1 and weight 2, with record ids "1104"
        // to "1107", all under chalan 1052 for branch 1.
        for (String product : new String[] {"4", "5", "6", "7"}) {
            storeChalanLine("110" + product, "1052", product, "1", "1", "2", "2024-05-31-09:00AM");
        }
    }

    /** A chalan line by Ramesh Patil (employee 11), stored on the stand-in server. */
    private static void storeChalanLine(String recordId, String chalanId, String product, String branch, String qty,
                                        String weight, String mobileDate) {
        // Holds the same lock as the other reads and writes of `ShopApi.data()` in this class
        // while it changes the chalan array.
        synchronized (ShopApi.class) {
            JsonObject line = new JsonObject();
            line.addProperty("Recordid", recordId);
            line.addProperty("ChalanId", chalanId);
            line.addProperty("Id", product);
            line.addProperty("BranchId", branch);
            line.addProperty("Qty", qty);
            line.addProperty("weight", weight);
            // Every line made here is for employee 11, the driver picked in the driver-admin
            // tests.
            line.addProperty("EmployeeId", "11");
            line.addProperty("MobileDate", mobileDate);
            ShopApi.data().getAsJsonArray("chalans").add(line);
        }
    }

    /**
     * Field order here is the order `typeRates` fills and the rate test checks, so the fifth value
     * is always the duck rate.
     */
    private static final int[] RATE_FIELDS = {R.id.edttxt_rate_eggs, R.id.edttxt_rate_mothe_pakshi, R.id.edttxt_rate_chothe_pakshi,
            R.id.edttxt_rate_gavran_pakshi, R.id.edttxt_rate_badak, R.id.edttxt_rate_kadaknath, R.id.edttxt_rate_bater};

    /**
     * Needs at least seven rates, one for each field, in the order of `RATE_FIELDS`; fewer values
     * throw an index error.
     */
    private static void typeRates(View root, String... rates) {
        for (int i = 0; i < RATE_FIELDS.length; i++) {
            type(root, RATE_FIELDS[i], rates[i]);
        }
    }

    @Test
    public void paperRatesOfADateAreUpdatedAndShownWhenThatDateIsLoadedAgain() {
        View root = open(loginAs("driveradmin", "dadmin123", DriverAdminDashboardActivity.class), R.id.layout_change_paper_rate);
        // Waits for today's rates to load into the fields, using the duck rate of 240 as the sign.
        waitFor("today's rates", () -> text(root, R.id.edttxt_rate_badak).equals("240"));
        assertEquals("290", text(root, R.id.edttxt_rate_gavran_pakshi));

        type(root, R.id.edttxt_paper_rate_date, "01/06/2024");
        typeRates(root, "6", "125", "112", "310", "260", "610", "42");
        setNetwork(false);
        // The update needs the network: offline it only shows the toast, and the same press is
        // then repeated online.
        click(root, R.id.btn_update_paper_rate);
        waitForToast(NO_NET);
        setNetwork(true);
        click(root, R.id.btn_update_paper_rate);
        waitForToast("पेपर रेट व्यव्यस्थित रित्या अपडेट झाले आहे.");

        type(root, R.id.edttxt_paper_rate_date, "31/05/2024");
        // Clears all seven fields first, so the values after the find can only come from the
        // server and not from earlier typing.
        typeRates(root, "", "", "", "", "", "", "");
        click(root, R.id.btn_find);
        // The earlier date still shows the old rates, so the update changed only the chosen date.
        waitFor("the rates before", () -> text(root, R.id.edttxt_rate_badak).equals("240"));
        assertEquals("290", text(root, R.id.edttxt_rate_gavran_pakshi));

        type(root, R.id.edttxt_paper_rate_date, "01/06/2024");
        click(root, R.id.btn_find);
        // Waits for the duck rate of 260, then checks all seven fields against what was typed for
        // that date.
        waitFor("the new rates", () -> text(root, R.id.edttxt_rate_badak).equals("260"));
        String[] expected = {"6", "125", "112", "310", "260", "610", "42"};
        for (int i = 0; i < RATE_FIELDS.length; i++) {
            assertEquals(expected[i], text(root, RATE_FIELDS[i]));
        }
    }

    @Test
    public void collectionAdminFindsACashiersCollectionsFromADateToToday() {
        View root = open(loginAs("collectionadmin", "cadmin123", CollectionAdminDashboardActivity.class), R.id.layout_one);
        // Waits until the single cashier is stored in SQLite, because the picker lists cashiers
        // from there.
        waitFor("cashiers kept in SQLite", () -> db().getAllCashierEmployees().size() == 1);
        click(root, R.id.btn_find);
        waitForToast(PICK);

        click(root, R.id.edttxt_employee_name);
        // Searching by the id "13" leaves no rows, while part of the name in lower case leaves
        // one. So the filter matches names, not ids, and ignores case.
        assertEquals(0, pickerRowsFor("13"));
        assertEquals(1, pickerRowsFor("mahesh"));
        // Closes the search dialog, so `pickEmployee` opens a new picker with its filter empty.
        ShadowDialog.getLatestDialog().dismiss();
        pickEmployee(root, "Mahesh Pawar");
        assertEquals("13", Prefs.getSharedPreferenceString(app(), "prefs_employee_id", ""));

        type(root, R.id.edttxt_chalan_date, "31/05/2024");
        click(root, R.id.btn_find);
        waitFor("the collections", () -> ((ListView) root.findViewById(R.id.listview_collection_find_chalan)).getAdapter() != null);
        assertEquals(2, ((ListView) root.findViewById(R.id.listview_collection_find_chalan)).getAdapter().getCount());
        // The second of the two rows is the cheque payment, with its bank name shown.
        View cheque = row((ListView) root.findViewById(R.id.listview_collection_find_chalan), 1);
        assertEquals("(001)Ganesh Traders", text(cheque, R.id.txt_branch_name));
        assertEquals("By Cheque", text(cheque, R.id.txt_payment_mode));
        assertEquals("1200", text(cheque, R.id.txt_received_amount));
        assertEquals("State Bank of India", text(cheque, R.id.txt_bank_name));
        assertFalse(shown(cheque, R.id.iv_delete_challan));

        type(root, R.id.edttxt_chalan_date, "01/06/2024");
        click(root, R.id.btn_find);
        // A date with no collections hides the list and shows the no-record toast.
        waitFor("no records", () -> !shown(root, R.id.listview_collection_find_chalan));
        waitForToast("No Record Found");
    }

    @Test
    public void collectionAdminSeesACashiersSummaryByPaymentMode() {
        View root = open(loginAs("collectionadmin", "cadmin123", CollectionAdminDashboardActivity.class), R.id.layout_two);
        waitFor("cashiers kept in SQLite", () -> db().getAllCashierEmployees().size() == 1);
        pickEmployee(root, "Mahesh Pawar");
        type(root, R.id.edttxt_chalan_date, "31/05/2024");
        click(root, R.id.btn_find);
        waitFor("the summary", () -> text(root, R.id.txt_cash_received_amount).equals("500"));
        assertEquals("By Cash", text(root, R.id.txt_cash_pament_mode));
        // The views named for sodexo hold the cheque line, while the row with the cheque id stays
        // hidden.
        assertEquals("By Cheque", text(root, R.id.txt_sodexo_pament_mode));
        assertEquals("1200", text(root, R.id.txt_sodexo_received_amount));
        assertFalse(shown(root, R.id.tbl_row_by_cheque));

        type(root, R.id.edttxt_chalan_date, "01/06/2024");
        click(root, R.id.btn_find);
        waitFor("no records", () -> !shown(root, R.id.table_jama_shodh_prkr));
        waitForToast("No Record Found");
    }

    @Test
    public void collectionAdminSeesTheTotalOfEveryCashierForADate() {
        View root = open(loginAs("collectionadmin", "cadmin123", CollectionAdminDashboardActivity.class), R.id.layout_three);
        // On opening, the screen looks up its default date, finds no collections and shows the
        // no-record toast.
        waitForToast("No Record Found");

        // Adds a cash payment of 200.5 from the same cashier on the date with data, so the total
        // becomes 500 + 1200 + 200.5 = 1900.5.
        synchronized (ShopApi.class) {
            JsonObject paise = new JsonObject();
            paise.addProperty("RecordId", "2101");
            paise.addProperty("PaymentMode", "By Cash");
            paise.addProperty("BranchId", "2");
            paise.addProperty("RecivedAmount", "200.5");
            paise.addProperty("DT", "31/05/2024");
            paise.addProperty("EmployeeID", "13");
            ShopApi.data().getAsJsonArray("collections").add(paise);
        }
        type(root, R.id.edttxt_chalan_date, "31/05/2024");
        click(root, R.id.btn_find);
        waitFor("the total", () -> text(root, R.id.txt_total_jama).equals("1900.5"));
        // One row per cashier carries the name and that cashier's total.
        View cashier = row((ListView) root.findViewById(R.id.listview_collection_find_chalan), 0);
        assertEquals("Mahesh Pawar", text(cashier, R.id.emp_name));
        assertEquals("1900.5", text(cashier, R.id.txt_total_jama));

        // Clears earlier toasts, so the wait below only matches a toast raised by the new search.
        ShadowToast.reset();
        type(root, R.id.edttxt_chalan_date, "01/06/2024");
        click(root, R.id.btn_find);
        waitForToast("No Record Found");
        // After an empty search the total view is cleared instead of keeping the old value.
        assertEquals("a day without collections shows no total", "", text(root, R.id.txt_total_jama));
    }

    @Test
    public void superAdminsFiveCardsOpenTheirScreens() {
        AppCompatActivity dashboard = loginAs("superadmin", "super123", SuperAdminDashboardActivity.class);
        // Each pair holds a card id and the fragment class expected in `frame_container` after
        // that card is clicked.
        Object[][] cards = {
                {R.id.layout_find_weight, DriverAdminFindWeightFragment.class},
                {R.id.layout_total_vajan, DriverAdminTotalWeightFragment.class},
                {R.id.layout_change_paper_rate, DriverAdminUpdatePaperRateFragment.class},
                {R.id.layout_jama_shodha_prakar_nusar, CollectionAdminJamaShodhPrakarNusarFragment.class},
                {R.id.layout_ekun_jama, CollectionAdminTotalJamaFragment.class},
        };
        for (Object[] card : cards) {
            open(dashboard, (Integer) card[0]);
            Fragment screen = dashboard.getSupportFragmentManager().findFragmentById(R.id.frame_container);
            assertTrue(card[1] + " opened", ((Class<?>) card[1]).isInstance(screen));
            // The toolbar keeps the same title on every card's screen.
            assertEquals("Sample Poultry", text(dashboard.getWindow().getDecorView(), R.id.toolbar_title));
            // Returns to the dashboard and runs the looper, so the next card is on screen to be
            // clicked.
            pressHome(dashboard);
            ShadowLooper.idleMainLooper();
        }
    }
}
