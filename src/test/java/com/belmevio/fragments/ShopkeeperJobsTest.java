/*
 * Drives a Robolectric ShopkeeperDashboardActivity, logged in as the seeded shopkeeper, against
 * the JSON data that ShopApi holds and that setUp resets before each test. Each test adds its own
 * records under the ShopApi class lock, logs in, then opens a screen through a home card or a
 * drawer item using ShopSteps. Loads finish asynchronously, so tests wait with waitFor or
 * waitForToast before checking text, visibility, colour or the stored data. Records meant for
 * today use dates built from the clock, while seeded records lie in May 2024 and are reached by
 * searching fixed date ranges.
 */
package com.belmevio.fragments;

import static com.belmevio.TestSupport.click;
import static com.belmevio.TestSupport.loginAs;
import static com.belmevio.TestSupport.row;
import static com.belmevio.TestSupport.setNetwork;
import static com.belmevio.TestSupport.text;
import static com.belmevio.TestSupport.type;
import static com.belmevio.TestSupport.waitFor;
import static com.belmevio.TestSupport.waitForToast;
import static com.belmevio.fragments.ShopSteps.openCard;
import static com.belmevio.fragments.ShopSteps.openDrawer;
import static com.belmevio.fragments.ShopSteps.setStatus;
import static com.belmevio.fragments.ShopSteps.shown;
import static com.belmevio.fragments.ShopSteps.shownView;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.belmevio.R;
import com.belmevio.TestSupport;
import com.belmevio.activities.ShopkeeperDashboardActivity;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

import stubs.server.ShopApi;

/** The shopkeeper's jobs (department 5), behind the subscription check, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class ShopkeeperJobsTest {

    /**
     * One clock reading is shared by all three formats below, so they agree for the whole run.
     */
    private static final LocalDate TODAY = LocalDate.now();
    /**
     * The dd/MM/yyyy form the screens show and the date fields take, as in find's arguments.
     */
    private static final String TODAY_SHOWN = TODAY.format(DateTimeFormatter.ofPattern("dd/MM/yyyy"));
    /**
     * The MobileDate form of chalan records: yyyy-MM-dd followed by a fixed time suffix.
     */
    private static final String TODAY_MOBILE = TODAY.format(DateTimeFormatter.ofPattern("yyyy-MM-dd")) + "-09:30AM";

    /**
     * Set by loginPaid; every test calls loginPaid before it reads this.
     */
    private ShopkeeperDashboardActivity dashboard;

    @Before
    public void setUp() {
        // Runs before every test, so records stored by one test are not seen by the next.
        TestSupport.freshServer();
        // Turned back on here because the profile test switches the network off.
        setNetwork(true);
    }

    /** Sets the seed shopkeeper paid in the stand-in's store (only a test may) and logs in. */
    private void loginPaid() {
        // The status is written before loginAs, so it is already stored when the dashboard opens.
        setStatus("shopkeeper", "");
        dashboard = loginAs("shopkeeper", "shop123", ShopkeeperDashboardActivity.class);
    }

    /** Stores a record as a driver, collector or admin would have made it. */
    private static void store(String list, String json) {
        // Locks the same monitor as ShopSteps.setStatus and branch, so this add does not
        // interleave with their access to the shared JSON.
        synchronized (ShopApi.class) {
            // The records are written with single quotes, which Gson's JsonParser.parseString
            // accepts because it parses leniently.
            ShopApi.data().getAsJsonArray(list).add(JsonParser.parseString(json));
        }
    }

    /**
     * Reads branches[index] under the lock and returns a deep copy, so assertions check a snapshot
     * that later writes cannot change.
     */
    private static JsonObject branch(int index) {
        synchronized (ShopApi.class) {
            return ShopApi.data().getAsJsonArray("branches").get(index).getAsJsonObject().deepCopy();
        }
    }

    /** Picks the two dates as the date pickers would and taps the find button. */
    private static void find(View screen, String from, String to, int button) {
        // Clears earlier toasts, so a toast from a previous load cannot satisfy a later
        // waitForToast.
        ShadowToast.reset();
        // Types the dates straight into the fields in dd/MM/yyyy form, which stands in for picking
        // them in the dialogs.
        type(screen, R.id.edttxt_from_date, from);
        type(screen, R.id.edttxt_to_date, to);
        // The button id varies: btn_find on the chalan screens and btn_find_weight on the
        // collection screens.
        click(screen, button);
    }

    /** Waits for the list to show a new adapter and returns it. */
    private static ListAdapter awaitList(View screen, ListAdapter before) {
        ListView list = screen.findViewById(R.id.listview_find_chalan);
        // The check compares by identity: passing null waits for the first adapter, and passing
        // the old adapter waits until a search has installed a new one.
        waitFor("a chalan list", () -> list.getAdapter() != null && list.getAdapter() != before);
        assertEquals(View.VISIBLE, list.getVisibility());
        return list.getAdapter();
    }

    /** The table's rows as "left | right" (the layout's own header row has no divider). */
    private static String table(View screen) {
        // Reads only the first and last cell of each row, so a layout with extra middle cells
        // still gives "left | right".
        TableLayout table = screen.findViewById(R.id.table_chalan_weight);
        StringBuilder rows = new StringBuilder();
        for (int i = 0; i < table.getChildCount(); i++) {
            // The casts assume every child is a TableRow whose first and last cells are TextViews;
            // anything else fails with ClassCastException.
            TableRow row = (TableRow) table.getChildAt(i);
            rows.append(((TextView) row.getChildAt(0)).getText()).append(" | ")
                    .append(((TextView) row.getChildAt(row.getChildCount() - 1)).getText().toString().trim()).append('\n');
        }
        // Every row ends with a newline, so a caller can compare the whole table exactly; the
        // header row gives "Date | Received Amount".
        return rows.toString();
    }

    @Test
    public void homeShowsTodayAndTheTickerOfNonZeroPaperRates() {
        // A rate dated today in MM/dd/yyyy whose values are all zero, which the ticker must leave
        // out.
        store("paperRates", "{'ProductId':'7','Date':'" + TODAY.format(DateTimeFormatter.ofPattern("MM/dd/yyyy"))
                + "','PaperRate':'0','Rate':'0'}");
        loginPaid();
        View home = shownView(dashboard);
        // The home screen shows today's date in the view with this id.
        assertEquals(TODAY_SHOWN, text(home, R.id.txt_store_name));
        TextView ticker = home.findViewById(R.id.txt_paper_rate);
        // The rates arrive asynchronously, so the test waits until the ticker has any text.
        waitFor("the paper rates", () -> ticker.getText().length() > 0);
        assertTrue(ticker.getText().toString().startsWith("        Big Birds/मोठे पक्षी:120        Small Birds/छोटे पक्षी:110"));
        assertTrue(ticker.getText().toString().endsWith("        Protein Eggs/प्रोटीन अंडी:7"));
        assertFalse("a zero rate is left out", ticker.getText().toString().contains("Quail"));
        // A TextView scrolls as a marquee only while it is selected.
        assertTrue(ticker.isSelected());
    }

    @Test
    public void chalansBetweenTwoDatesShowOneCardPerChalanOfThisShop() {
        // Made today by the driver: one chalan for this shop, one for another shop.
        store("chalans", "{'Recordid':'1010','ChalanId':'1010','Id':'4','BranchId':'1','Qty':'3','weight':'7.5','EmployeeId':'11','MobileDate':'" + TODAY_MOBILE + "'}");
        store("chalans", "{'Recordid':'1012','ChalanId':'1010','Id':'7','BranchId':'1','Qty':'6','weight':'1.2','EmployeeId':'11','MobileDate':'" + TODAY_MOBILE + "'}");
        store("chalans", "{'Recordid':'1013','ChalanId':'1010','Id':'3','BranchId':'1','Qty':'30','weight':'30','EmployeeId':'11','MobileDate':'" + TODAY_MOBILE + "'}");
        store("chalans", "{'Recordid':'1011','ChalanId':'1011','Id':'1','BranchId':'2','Qty':'9','weight':'18','EmployeeId':'11','MobileDate':'" + TODAY_MOBILE + "'}");
        loginPaid();
        View screen = openCard(dashboard, R.id.layout_one);
        assertTrue(shown(dashboard) instanceof ShopkeeperFindChalanFragment);
        assertEquals("Demo Store", text(dashboard.getWindow().getDecorView(), R.id.toolbar_title));
        ListView list = screen.findViewById(R.id.listview_find_chalan);
        // Passing null waits for the first adapter, the one the screen loads on opening.
        ListAdapter today = awaitList(screen, null);
        assertEquals("yesterday to today by default: this shop's chalan only", 1, today.getCount());
        View card = row(list, 0);
        assertEquals("1010", text(card, R.id.txt_challan_no));
        assertEquals("बदक", text(card, R.id.txt_product_badak));
        assertEquals("7.5", text(card, R.id.txt_weight_badak));
        assertEquals("बटेर", text(card, R.id.txt_product_bater));
        assertEquals("1.2", text(card, R.id.txt_weight_bater));
        assertEquals("अंडी", text(card, R.id.txt_product_ande));
        assertEquals("30", text(card, R.id.txt_weight_ande));

        // Widening the range back to the seed data adds the seeded chalan 1001, which appears as
        // the second card.
        find(screen, "30/05/2024", TODAY_SHOWN, R.id.btn_find);
        // Passing the default-range adapter makes the wait end only once the search has replaced
        // it.
        assertEquals(2, awaitList(screen, today).getCount());
        card = row(list, 1);
        assertEquals("(001)Ganesh Traders", text(card, R.id.txt_branch_name));
        assertEquals("1001", text(card, R.id.txt_challan_no));
        assertEquals("31/05/2024", text(card, R.id.txt_date));
        assertEquals("10", text(card, R.id.txt_quantity_mothe_pakshi));
        assertEquals("21.5", text(card, R.id.txt_weight_mothe_pakshi));
        assertEquals("4", text(card, R.id.txt_quantity_chote_pakshi));
        assertEquals("6", text(card, R.id.txt_weight_chote_pakshi));
        // A product absent from the chalan hides its row, and the shopkeeper's card hides the
        // delete icon.
        assertEquals(View.GONE, card.findViewById(R.id.tbl_row_badak).getVisibility());
        assertEquals(View.GONE, card.findViewById(R.id.iv_delete_challan).getVisibility());

        // A range with no chalans for this shop produces the failure toast and hides the list.
        find(screen, "01/06/2024", "02/06/2024", R.id.btn_find);
        waitForToast("Failed to load chalan list");
        assertEquals(View.GONE, list.getVisibility());
    }

    @Test
    public void collectionsBetweenTwoDatesWithTheirTotal() {
        loginPaid();
        View screen = openCard(dashboard, R.id.layout_two);
        assertTrue(shown(dashboard) instanceof ShopkeeperJamaShodhFragment);
        // With nothing collected today, opening the screen shows the failure toast and keeps the
        // table hidden.
        waitForToast("Failed to load chalan details");
        assertEquals("nothing paid today", View.GONE, screen.findViewById(R.id.table_chalan_weight).getVisibility());

        find(screen, "31/05/2024", "31/05/2024", R.id.btn_find_weight);
        waitFor("the collections", () -> table(screen).contains("Total"));
        // The header row, then the two seeded payments, then their total: 500 + 1200 = 1700.0,
        // after a rupee sign and spaces.
        assertEquals("Date | Received Amount\n31/05/2024 | 500\n31/05/2024 | 1200\nTotal | ₹   1700.0\n", table(screen));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.table_chalan_weight).getVisibility());

        // Amounts with paise add up to the paisa.
        store("collections", "{'RecordId':'2003','PaymentMode':'By Cash','BranchId':'1','RecivedAmount':'10000.10','count':'0','DT':'01/06/2024','intrest':'0.0','EmployeeID':'13','ChequeNo':'','BankName':''}");
        store("collections", "{'RecordId':'2004','PaymentMode':'By Cash','BranchId':'1','RecivedAmount':'20000.20','count':'0','DT':'01/06/2024','intrest':'0.0','EmployeeID':'13','ChequeNo':'','BankName':''}");
        find(screen, "01/06/2024", "01/06/2024", R.id.btn_find_weight);
        // The previous table already contains "Total", so the wait also needs the new date to be
        // present or it could match the old result.
        waitFor("the paise", () -> table(screen).contains("01/06/2024") && table(screen).contains("Total"));
        // The table is passed as the message so a failing run shows what was rendered.
        assertTrue(table(screen), table(screen).endsWith("Total | ₹   30000.3\n"));
    }

    @Test
    public void eggChalansBetweenTwoDates() {
        // The egg driver's chalan of three lines for this shop (its weight is the count, as the app sends it).
        store("products", "{'id':'9','ItemName':'Duck Eggs','MarathiName':'बदकाची अंडी','Item_Reteal_Price':12.0,'AV_qty':100,'Iteam_Unit':'nos','Category':'Egg'}");
        // Toral equals Qty times Rate: 30 × 5.5 = 165.0, 12 × 7 = 84.0 and 24 × 9.25 = 222.0;
        // weight repeats Qty.
        store("eggChalans", "{'Recordid':'1012','ChalanId':'1012','Id':'3','BranchId':'1','Qty':'30','weight':'30','EmployeeId':'12','MobileDate':'" + TODAY_MOBILE + "','Rate':'5.5','Toral':'165.0'}");
        store("eggChalans", "{'Recordid':'1013','ChalanId':'1012','Id':'8','BranchId':'1','Qty':'12','weight':'12','EmployeeId':'12','MobileDate':'" + TODAY_MOBILE + "','Rate':'7','Toral':'84.0'}");
        store("eggChalans", "{'Recordid':'1014','ChalanId':'1012','Id':'9','BranchId':'1','Qty':'24','weight':'24','EmployeeId':'12','MobileDate':'" + TODAY_MOBILE + "','Rate':'9.25','Toral':'222.0'}");
        loginPaid();
        View screen = openDrawer(dashboard, R.id.nav_egg_shopkeeper_find_chanan);
        assertTrue(shown(dashboard) instanceof ShopkeeperEggFindChalanFragment);
        ListView list = screen.findViewById(R.id.listview_find_chalan);
        ListAdapter today = awaitList(screen, null);
        // The three lines share ChalanId 1012, so they make a single card.
        assertEquals(1, today.getCount());
        View card = row(list, 0);
        assertEquals("(001)Ganesh Traders", text(card, R.id.txt_branch_name));
        assertEquals("1012", text(card, R.id.txt_challan_no));
        assertEquals(TODAY_SHOWN, text(card, R.id.txt_date));
        assertEquals("अंडी", text(card, R.id.txt_product_mothe_pakshi));
        // The egg card reuses the bird card's ids, showing "qty x rate" in the quantity view and
        // the line total in the weight view.
        assertEquals("30 x 5.5", text(card, R.id.txt_quantity_mothe_pakshi));
        assertEquals("165.0", text(card, R.id.txt_weight_mothe_pakshi));
        assertEquals("प्रोटीन अंडी", text(card, R.id.txt_product_chote_pakshi));
        assertEquals("12 x 7", text(card, R.id.txt_quantity_chote_pakshi));
        assertEquals("84.0", text(card, R.id.txt_weight_chote_pakshi));
        assertEquals("बदकाची अंडी", text(card, R.id.txt_product_badak));
        assertEquals("24 x 9.25", text(card, R.id.txt_quantity_badak));
        assertEquals("222.0", text(card, R.id.txt_weight_badak));

        // This range reaches only the seeded egg chalan 1002: 60 × 5.5 = 330.0.
        find(screen, "30/05/2024", "31/05/2024", R.id.btn_find);
        ListAdapter seed = awaitList(screen, today);
        assertEquals(1, seed.getCount());
        assertEquals("1002", text(row(list, 0), R.id.txt_challan_no));
        assertEquals("60 x 5.5", text(row(list, 0), R.id.txt_quantity_mothe_pakshi));
        assertEquals("330.0", text(row(list, 0), R.id.txt_weight_mothe_pakshi));
    }

    @Test
    public void eggCollectionsBetweenTwoDatesWithTheirTotal() {
        store("eggCollections", "{'RecordId':'2010','PaymentMode':'By Cash','BranchId':'1','RecivedAmount':'120.5','count':'0','DT':'31/05/2024','intrest':'0.0','EmployeeID':'12','ChequeNo':'','BankName':''}");
        // Stored for branch 12, so it must not count toward this shop's total.
        store("eggCollections", "{'RecordId':'2011','PaymentMode':'By Cash','BranchId':'12','RecivedAmount':'999','count':'0','DT':'31/05/2024','intrest':'0.0','EmployeeID':'12','ChequeNo':'','BankName':''}");
        loginPaid();
        View screen = openCard(dashboard, R.id.layout_seven);
        assertTrue(shown(dashboard) instanceof ShopkeeperEggJamaShodhFragment);
        waitForToast("Failed to load chalan details");

        find(screen, "31/05/2024", "31/05/2024", R.id.btn_find_weight);
        waitFor("the egg collections", () -> table(screen).contains("Total"));
        // The seeded 330 plus the stored 120.5 gives 450.5; the 999 from branch 12 is left out.
        assertEquals("Date | Received Amount\n31/05/2024 | 330\n31/05/2024 | 120.5\nTotal | ₹   450.5\n", table(screen));
    }

    @Test
    public void accountSummaryShowsTheBalanceInRedAboveTenThousand() {
        loginPaid();
        View screen = openCard(dashboard, R.id.layout_three);
        assertTrue(shown(dashboard) instanceof ShopkeeperReportsFragment);
        waitFor("the report", () -> text(screen, R.id.txt_balance).length() > 0);
        // Opening 1500, May 2024 chalans 21.5 x 115 + 6 x 105 + 60 x 5.5, paid 500 + 1200 + 330.
        assertEquals(TODAY_SHOWN, text(screen, R.id.txt_date));
        assertEquals("(001)Ganesh Traders/गणेश ट्रेडर्स", text(screen, R.id.txt_branch));
        // 1500 + 21.5 × 115 + 6 × 105 + 60 × 5.5 − 2030 = 4932.5 − 2030 = 2902.5; with nothing
        // today, the balance equals the opening.
        assertEquals("2902.5", text(screen, R.id.txt_month_opening));
        assertEquals("0", text(screen, R.id.txt_purchase_amount));
        assertEquals("2902.5", text(screen, R.id.txt_balance));
        assertEquals(View.GONE, screen.findViewById(R.id.txt_tip).getVisibility());
        int red = ContextCompat.getColor(dashboard, R.color.red);
        // A balance of 2902.5 is below the 10000 mark, so it is not red.
        assertNotEquals(red, ((TextView) screen.findViewById(R.id.txt_balance)).getCurrentTextColor());

        // The driver brings 100 kg of big birds today (115 a kg) and the collector takes 1000.
        store("chalans", "{'Recordid':'1010','ChalanId':'1010','Id':'1','BranchId':'1','Qty':'40','weight':'100','EmployeeId':'11','MobileDate':'" + TODAY_MOBILE + "'}");
        store("collections", "{'RecordId':'2010','PaymentMode':'By Cash','BranchId':'1','RecivedAmount':'1000','count':'0','DT':'" + TODAY_SHOWN + "','intrest':'0.0','EmployeeID':'13','ChequeNo':'','BankName':''}");
        // The report is reopened through the drawer so it fetches again and sees the two new
        // records.
        View again = openDrawer(dashboard, R.id.nav_shopkeeper_report);
        waitFor("the report", () -> text(again, R.id.txt_balance).length() > 0);
        assertEquals("Shop Weight  =  100", text(again, R.id.txt_shop_weight));
        assertEquals("11500", text(again, R.id.txt_purchase_amount));
        assertEquals("1000", text(again, R.id.txt_received_amount));
        assertEquals("11500", text(again, R.id.txt_dr));
        assertEquals("1000", text(again, R.id.txt_cr));
        // 2902.5 + 11500 − 1000 = 13402.5, which is above 10000, so the balance turns red.
        assertEquals("13402.5", text(again, R.id.txt_balance));
        assertEquals(red, ((TextView) again.findViewById(R.id.txt_balance)).getCurrentTextColor());
    }

    @Test
    public void profileShowsTheBranchAndSavesNewMobilesAndPassword() {
        loginPaid();
        View screen = openCard(dashboard, R.id.layout_four);
        assertTrue(shown(dashboard) instanceof ShopkeeperProfileFragment);
        waitFor("the profile", () -> text(screen, R.id.edttxt_mobile_1).length() > 0);
        assertEquals("(001)Ganesh Traders/गणेश ट्रेडर्स", text(screen, R.id.txt_branch_name));
        assertEquals("Main Road, Baramati", text(screen, R.id.edttxt_address));
        assertEquals("9876500001", text(screen, R.id.edttxt_mobile_1));
        assertEquals("", text(screen, R.id.edttxt_mobile_2));
        assertEquals("shopkeeper", text(screen, R.id.edttxt_username));
        assertEquals("shop123", text(screen, R.id.edttxt_password));

        // The new password contains a slash, so the save and the later login must carry it intact.
        type(screen, R.id.edttxt_mobile_1, "9123456780");
        type(screen, R.id.edttxt_mobile_2, "9123456781");
        type(screen, R.id.edttxt_password, "new/pass");
        click(screen, R.id.btn_save_profile);
        waitForToast("व्यवस्थित रित्या save झाले आहे");
        // The test relies on the seeded shopkeeper's branch being the first entry in branches.
        JsonObject stored = branch(0);
        assertEquals("9123456780", stored.get("Mobile1").getAsString());
        assertEquals("9123456781", stored.get("Mobile2").getAsString());
        assertEquals("new/pass", stored.get("Password").getAsString());
        // Logging in with the new password confirms the change reached the data that login reads.
        loginAs("shopkeeper", "new/pass", ShopkeeperDashboardActivity.class);
    }

    @Test
    public void profileRefusesNumbersNotTenDigitsLongAndNeedsTheNetwork() {
        // The same message is expected on whichever mobile field fails the length check.
        String message = "कृपया १० अंकी मोबाइल नंबर टाका.";
        loginPaid();
        View screen = openDrawer(dashboard, R.id.nav_shopkeeper_profile);
        waitFor("the profile", () -> text(screen, R.id.edttxt_mobile_1).length() > 0);
        type(screen, R.id.edttxt_mobile_1, "98765");
        click(screen, R.id.btn_save_profile);
        // The five-digit number is refused with an error on the field itself.
        assertEquals(message, ((EditText) screen.findViewById(R.id.edttxt_mobile_1)).getError().toString());

        type(screen, R.id.edttxt_mobile_1, "9876500009");
        type(screen, R.id.edttxt_mobile_2, "12345678901");
        click(screen, R.id.btn_save_profile);
        assertEquals(message, ((EditText) screen.findViewById(R.id.edttxt_mobile_2)).getError().toString());
        // Mobile1 is unchanged even though its new value was valid, so the bad second number
        // stopped the whole save.
        assertEquals("nothing was sent", "9876500001", branch(0).get("Mobile1").getAsString());

        // With the network off, reopening the profile only shows the no-connection toast.
        setNetwork(false);
        openDrawer(dashboard, R.id.nav_shopkeeper_profile);
        waitForToast("No Internet Connection");
    }

    @Test
    public void announcementsShowTheNotice() {
        loginPaid();
        View screen = openCard(dashboard, R.id.layout_five);
        assertTrue(shown(dashboard) instanceof ShopkeeperAnnouncementsFragment);
        // The notice is the second child of the screen's root view group.
        assertEquals("सध्या कोणतीही सूचना नाही. / No announcements.", ((TextView) ((ViewGroup) screen).getChildAt(1)).getText().toString());
        openDrawer(dashboard, R.id.nav_shopkeeper_announcements);
        assertTrue(shown(dashboard) instanceof ShopkeeperAnnouncementsFragment);
    }
}
