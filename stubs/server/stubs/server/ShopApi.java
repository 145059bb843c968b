// Stand-in for the shop app's servers (shop.example, api.example, chalan.example and the other
// placeholder hosts; StubServer routes by path). Users, branches, products, banks, paper rates,
// chalans and collections live in memory, seeded from stubs/data/shop.json; every list is
// computed from that store. The shop login's "status" always says not paid ("1").
package stubs.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.Reader;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ShopApi {

    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    static final DateTimeFormatter DAY_MONTH_YEAR = DateTimeFormatter.ofPattern("dd/MM/yyyy");
    private static JsonObject data;

    /** The live store: arrays "users", "branches", "products", "banks", "paperRates",
     *  "chalans", "eggChalans", "collections", "eggCollections" (see stubs/data/shop.json). */
    public static synchronized JsonObject data() {
        if (data == null) {
            reset();
        }
        return data;
    }

    public static synchronized void reset() {
        try (Reader in = Files.newBufferedReader(StubServer.dataFile("shop.json"), StandardCharsets.UTF_8)) {
            data = JsonParser.parseReader(in).getAsJsonObject();
        } catch (Exception e) {
            throw new IllegalStateException("cannot read shop.json: " + e, e);
        }
    }

    public static void install() {
        // Login
        route("GetData", ShopApi::getData);
        route("GetBranchDetails", r -> answer(branchList()));
        // Chicken and egg chalans
        route("SAVEDATA", r -> ShopLedger.saveChalan(r, false));
        route("SAVEDATAEGG", r -> ShopLedger.saveChalan(r, true));
        route("GetChalanDetails", r -> ShopLedger.employeeChalans(r, "chalans"));
        route("GetEGGChalanDetails", r -> ShopLedger.employeeChalans(r, "eggChalans"));
        route("Deletechalan", r -> ShopLedger.delete(r, "chalans", "ChalanId"));
        route("DeleteEggChalan", r -> ShopLedger.delete(r, "eggChalans", "ChalanId"));
        route("GetChickensummery", r -> ShopLedger.chalanSummary(r, "chalans"));
        route("GetEggsummery", r -> ShopLedger.chalanSummary(r, "eggChalans"));
        route("getproduct", r -> answer(list("products").deepCopy()));
        route("BankData", r -> answer(list("banks").deepCopy()));
        // Collections
        route("Savecollection", r -> ShopLedger.saveCollection(r, "collections"));
        route("EggSavecollection", r -> ShopLedger.saveCollection(r, "eggCollections"));
        route("GetCollection", r -> ShopLedger.employeeCollections(r, "collections"));
        route("GetEGGCollection", r -> ShopLedger.employeeCollections(r, "eggCollections"));
        route("DeleteCollection", r -> ShopLedger.delete(r, "collections", "RecordId"));
        route("DeleteEggcollection", r -> ShopLedger.delete(r, "eggCollections", "RecordId"));
        route("GetCollectionsummery", r -> ShopLedger.collectionSummary(r, "collections"));
        route("GetEGGCollectionsummery", r -> ShopLedger.collectionSummary(r, "eggCollections"));
        // Admins
        route("GetUserDriver", r -> answer(usersOf("1")));
        route("GetCasher", r -> answer(usersOf("3")));
        route("Gettotalchalan", ShopLedger::totalChalan);
        route("GettotalcollectionAll", ShopLedger::totalCollection);
        route("GetPaperrate", ShopApi::getPaperRate);
        route("Uprate", ShopApi::updateRates);
        // Shopkeeper
        route("GetCustomerChalan", r -> ShopLedger.customerChalans(r, "chalans"));
        route("GetEGGCustomerChalan", r -> ShopLedger.customerChalans(r, "eggChalans"));
        route("GetCustomerCollection", r -> ShopLedger.customerCollections(r, "collections"));
        route("GetEGGCustomerCollection", r -> ShopLedger.customerCollections(r, "eggCollections"));
        route("GetBranchDetailsidwise", ShopApi::branchDetails);
        route("UpdateBranch", ShopApi::updateBranch);
    }

    private static void route(String name, StubServer.Handler handler) {
        StubServer.route(name, request -> {
            synchronized (ShopApi.class) {
                data();
                return handler.handle(request);
            }
        });
    }

    // ---- Login and branches

    private static String getData(Request r) {
        String username = r.param("Username");
        String password = r.param("Passward");
        JsonArray rows = new JsonArray();
        for (JsonObject user : objects("users")) {
            if (str(user, "Username").equalsIgnoreCase(username) && str(user, "Password").equals(password)) {
                rows.add(user.deepCopy());
            }
        }
        return answer(rows);
    }

    private static JsonArray branchList() {
        JsonArray rows = new JsonArray();
        for (JsonObject branch : objects("branches")) {
            JsonObject row = new JsonObject();
            row.addProperty("BranchId", Integer.parseInt(str(branch, "BranchId")));
            row.addProperty("BranchName", str(branch, "BranchName"));
            row.addProperty("Mobile1", str(branch, "Mobile1"));
            rows.add(row);
        }
        return rows;
    }

    // Profile and account summary of one branch: purchases (chalans) and payments (collections)
    // before this month make the month's opening balance; this month's make DR and CR.
    private static String branchDetails(Request r) {
        JsonObject branch = branch(r.param("Id"));
        JsonArray rows = new JsonArray();
        if (branch == null) {
            return answer(rows);
        }
        String id = str(branch, "BranchId");
        LocalDate today = LocalDate.now();
        LocalDate monthStart = today.withDayOfMonth(1);
        double opening = num(str(branch, "Opening"));
        double purchase = 0;
        double received = 0;
        double weight = 0;
        for (String key : new String[] {"chalans", "eggChalans"}) {
            for (JsonObject line : objects(key)) {
                LocalDate day = lineDate(line);
                if (!sameId(str(line, "BranchId"), id) || day == null) {
                    continue;
                }
                if (day.isBefore(monthStart)) {
                    opening += lineAmount(line);
                } else {
                    purchase += lineAmount(line);
                    weight += key.equals("chalans") ? num(str(line, "weight")) : 0;
                }
            }
        }
        for (String key : new String[] {"collections", "eggCollections"}) {
            for (JsonObject item : objects(key)) {
                LocalDate day = date(str(item, "DT"), false);
                if (!sameId(str(item, "BranchId"), id) || day == null) {
                    continue;
                }
                if (day.isBefore(monthStart)) {
                    opening -= num(str(item, "RecivedAmount"));
                } else {
                    received += num(str(item, "RecivedAmount"));
                }
            }
        }
        JsonObject row = new JsonObject();
        for (String key : new String[] {"BranchName", "marathiname", "Address", "Mobile1", "Mobile2", "username", "Password", "Tip"}) {
            row.addProperty(key, str(branch, key));
        }
        row.addProperty("Date", today.format(DAY_MONTH_YEAR));
        row.addProperty("Sweight", fmt(weight));
        row.addProperty("MonthOpening", fmt(opening));
        row.addProperty("PurchaseAmount", fmt(purchase));
        row.addProperty("ReceivedAmout", fmt(received));
        row.addProperty("DR", fmt(purchase));
        row.addProperty("CR", fmt(received));
        row.addProperty("BA", fmt(opening + purchase - received));
        rows.add(row);
        return answer(rows);
    }

    // The branch is the shopkeeper's login, so the password changes on both.
    private static String updateBranch(Request r) {
        for (JsonObject item : body(r)) {
            JsonObject branch = branch(str(item, "BranchID"));
            if (branch == null) {
                throw new IllegalArgumentException("No branch " + str(item, "BranchID"));
            }
            branch.addProperty("Mobile1", str(item, "Mobile1"));
            branch.addProperty("Mobile2", str(item, "Mobile2"));
            branch.addProperty("Password", str(item, "password"));
            for (JsonObject user : objects("users")) {
                if (str(user, "Department").equals("5") && sameId(str(user, "UserId"), str(branch, "BranchId"))) {
                    user.addProperty("Password", str(item, "password"));
                }
            }
        }
        return success();
    }

    // ---- Users and paper rates

    private static JsonArray usersOf(String department) {
        JsonArray rows = new JsonArray();
        for (JsonObject user : objects("users")) {
            if (str(user, "Department").equals(department)) {
                JsonObject row = new JsonObject();
                row.addProperty("UserId", Integer.parseInt(str(user, "UserId")));
                row.addProperty("Name", str(user, "Name"));
                row.addProperty("Department", Integer.parseInt(department));
                rows.add(row);
            }
        }
        return rows;
    }

    // The rates in force on the day asked: for each product, its record with the latest Date
    // not after that day. The shopkeeper sends yyyy/MM/dd, the admin MM/dd/yyyy.
    private static String getPaperRate(Request r) {
        LocalDate day = date(r.param("dt"), true);
        JsonArray rows = new JsonArray();
        for (JsonObject product : objects("products")) {
            JsonObject record = rateRecord(str(product, "id"), day);
            if (record != null) {
                JsonObject row = new JsonObject();
                row.addProperty("ID", str(product, "id"));
                row.addProperty("Rate", orZero(str(record, "Rate")));
                row.addProperty("PaperRate", orZero(str(record, "PaperRate")));
                row.addProperty("Productname", str(product, "ItemName"));
                row.addProperty("MarathiName", str(product, "MarathiName"));
                rows.add(row);
            }
        }
        return answer(rows);
    }

    // Stores each rate by ProductId and Date (MM/dd/yyyy), replacing that day's earlier record.
    private static String updateRates(Request r) {
        List<JsonObject> items = body(r);
        for (JsonObject item : items) {
            if (str(item, "ProductId").isEmpty() || date(str(item, "Date"), true) == null) {
                throw new IllegalArgumentException("ProductId and Date are required");
            }
        }
        for (JsonObject item : items) {
            LocalDate day = date(str(item, "Date"), true);
            for (Iterator<JsonElement> it = list("paperRates").iterator(); it.hasNext(); ) {
                JsonObject old = it.next().getAsJsonObject();
                if (sameId(str(old, "ProductId"), str(item, "ProductId")) && day.equals(date(str(old, "Date"), true))) {
                    it.remove();
                }
            }
            list("paperRates").add(item.deepCopy());
        }
        return success();
    }

    private static JsonObject rateRecord(String productId, LocalDate day) {
        JsonObject best = null;
        LocalDate bestDay = null;
        for (JsonObject record : objects("paperRates")) {
            LocalDate recordDay = date(str(record, "Date"), true);
            if (day != null && recordDay != null && sameId(str(record, "ProductId"), productId)
                    && !recordDay.isAfter(day) && (bestDay == null || !recordDay.isBefore(bestDay))) {
                best = record;
                bestDay = recordDay;
            }
        }
        return best;
    }

    // The shop's rate (Rate, else PaperRate) of a product on a day; 0 when none is in force.
    static double rate(String productId, LocalDate day) {
        JsonObject record = rateRecord(productId, day);
        if (record == null) {
            return 0;
        }
        return num(str(record, str(record, "Rate").trim().isEmpty() ? "PaperRate" : "Rate"));
    }

    // What a chalan line costs the shop: egg lines carry their Rate, chicken lines weight times the day's rate.
    static double lineAmount(JsonObject line) {
        if (line.has("Rate")) {
            return num(str(line, "Qty")) * num(str(line, "Rate"));
        }
        return num(str(line, "weight")) * rate(str(line, "Id"), lineDate(line));
    }

    // ---- Helpers

    static JsonArray list(String key) {
        if (!data().has(key)) {
            data().add(key, new JsonArray());
        }
        return data().getAsJsonArray(key);
    }

    static List<JsonObject> objects(String key) {
        List<JsonObject> objects = new ArrayList<>();
        for (JsonElement element : list(key)) {
            objects.add(element.getAsJsonObject());
        }
        return objects;
    }

    static JsonObject branch(String id) {
        for (JsonObject branch : objects("branches")) {
            if (sameId(str(branch, "BranchId"), id)) {
                return branch;
            }
        }
        return null;
    }

    static JsonObject product(String id) {
        for (JsonObject product : objects("products")) {
            if (sameId(str(product, "id"), id)) {
                return product;
            }
        }
        return null;
    }

    static int nextId(String idKey, String... keys) {
        int max = 1000;
        for (String key : keys) {
            for (JsonObject item : objects(key)) {
                max = Math.max(max, (int) num(str(item, idKey)));
            }
        }
        return max + 1;
    }

    // A POST body is "=" followed by a JSON array; it is not form-encoded.
    static List<JsonObject> body(Request r) {
        String text = r.rawBody.trim();
        if (text.startsWith("=")) {
            text = text.substring(1);
        }
        List<JsonObject> items = new ArrayList<>();
        for (JsonElement element : JsonParser.parseString(text).getAsJsonArray()) {
            items.add(element.getAsJsonObject());
        }
        return items;
    }

    static String str(JsonObject object, String key) {
        JsonElement value = object.get(key);
        return value == null || value.isJsonNull() ? "" : value.getAsString();
    }

    // Ids compare as numbers where they are numbers, so a scanned "012" is branch 12.
    static boolean sameId(String a, String b) {
        if (a == null || b == null) {
            return false;
        }
        a = a.trim();
        b = b.trim();
        if (a.isEmpty() || b.isEmpty()) {
            return false;
        }
        if (a.matches("\\d+") && b.matches("\\d+")) {
            return Long.parseLong(a) == Long.parseLong(b);
        }
        return a.equalsIgnoreCase(b);
    }

    static double num(String text) {
        try {
            return Double.parseDouble(text.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    static String fmt(double value) {
        return BigDecimal.valueOf(value).setScale(2, RoundingMode.HALF_UP).stripTrailingZeros().toPlainString();
    }

    static String orZero(String text) {
        return text.trim().isEmpty() ? "0" : text;
    }

    /** A date sent as dd/MM/yyyy (monthFirst false), MM/dd/yyyy (monthFirst true), or starting
     *  with a 4-digit year (yyyy/MM/dd, and MobileDate's yyyy-MM-dd-hh:mma); any separators and
     *  device-locale digits. Null when it is not a date. */
    static LocalDate date(String text, boolean monthFirst) {
        if (text == null) {
            return null;
        }
        List<String> parts = new ArrayList<>();
        StringBuilder part = new StringBuilder();
        for (char c : (text + " ").toCharArray()) {
            if (Character.isDigit(c)) {
                part.append(Character.forDigit(Character.digit(c, 10), 10));
            } else if (part.length() > 0) {
                parts.add(part.toString());
                part.setLength(0);
            }
        }
        if (parts.size() < 3) {
            return null;
        }
        try {
            int a = Integer.parseInt(parts.get(0));
            int b = Integer.parseInt(parts.get(1));
            int c = Integer.parseInt(parts.get(2));
            if (parts.get(0).length() == 4) {
                return LocalDate.of(a, b, c);
            }
            return monthFirst ? LocalDate.of(c, a, b) : LocalDate.of(c, b, a);
        } catch (Exception e) {
            return null;
        }
    }

    static LocalDate lineDate(JsonObject line) {
        return date(str(line, "MobileDate"), false);
    }

    // Open at either end when that bound is missing, empty or not a date.
    static boolean within(LocalDate day, LocalDate from, LocalDate to) {
        return day != null && (from == null || !day.isBefore(from)) && (to == null || !day.isAfter(to));
    }

    static String answer(JsonArray rows) {
        JsonObject answer = new JsonObject();
        answer.add("Data", rows);
        return GSON.toJson(answer);
    }

    static String success() {
        return "{\"Data\":\"Success\"}";
    }
}
