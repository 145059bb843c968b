// Stand-in for the shop app's servers, continued from ShopApi: chalans (deliveries) and
// collections (payments) stored one record per line in ShopApi's store, and the lists and
// sums computed from them.
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static stubs.server.ShopApi.*;

class ShopLedger {

    // ---- Chalans: one stored record per product line, with its ChalanId and Recordid

    static String saveChalan(Request r, boolean egg) {
        List<JsonObject> items = body(r);
        for (JsonObject item : items) {
            if (str(item, "Id").isEmpty() || str(item, "BranchId").isEmpty() || str(item, "EmployeeId").isEmpty()) {
                throw new IllegalArgumentException("Id, BranchId and EmployeeId are required");
            }
            egg |= item.has("Rate") || item.has("Toral");
        }
        JsonArray target = list(egg ? "eggChalans" : "chalans");
        int chalanId = nextId("ChalanId", "chalans", "eggChalans");
        for (JsonObject item : items) {
            JsonObject line = item.deepCopy();
            line.addProperty("ChalanId", String.valueOf(chalanId));
            line.addProperty("Recordid", String.valueOf(nextId("Recordid", "chalans", "eggChalans")));
            target.add(line);
        }
        return success();
    }

    static String employeeChalans(Request r, String key) {
        LocalDate day = date(r.param("dt"), false);
        JsonArray rows = new JsonArray();
        for (JsonObject line : objects(key)) {
            if (sameId(str(line, "EmployeeId"), r.param("empid")) && day != null && day.equals(lineDate(line))) {
                rows.add(chalanRow(line));
            }
        }
        return answer(rows);
    }

    static String customerChalans(Request r, String key) {
        LocalDate from = date(r.param("dt"), true);
        LocalDate to = date(r.param("to"), true);
        JsonArray rows = new JsonArray();
        for (JsonObject line : objects(key)) {
            if (sameId(str(line, "BranchId"), r.param("Cidid")) && within(lineDate(line), from, to)) {
                rows.add(chalanRow(line));
            }
        }
        return answer(rows);
    }

    private static JsonObject chalanRow(JsonObject line) {
        JsonObject product = product(str(line, "Id"));
        JsonObject row = new JsonObject();
        row.addProperty("Product", product == null ? str(line, "Id") : str(product, "ItemName"));
        row.addProperty("MN", product == null ? str(line, "Id") : str(product, "MarathiName"));
        row.addProperty("Qty", str(line, "Qty"));
        row.addProperty("weight", str(line, "weight"));
        row.addProperty("Recordid", str(line, "Recordid"));
        row.addProperty("rate", line.has("Rate") ? str(line, "Rate") : fmt(rate(str(line, "Id"), lineDate(line))));
        row.addProperty("EmployeeId", str(line, "EmployeeId"));
        JsonObject branch = branch(str(line, "BranchId"));
        row.addProperty("BranchName", branch == null ? str(line, "BranchId") : str(branch, "BranchName"));
        row.addProperty("ChalanId", str(line, "ChalanId"));
        LocalDate day = lineDate(line);
        row.addProperty("Date", day == null ? str(line, "MobileDate") : day.format(DAY_MONTH_YEAR));
        return row;
    }

    // Per product for one employee and day: Type, Qty and Weight (chicken) or SaleAmount (eggs).
    static String chalanSummary(Request r, String key) {
        LocalDate day = date(r.param("dt"), false);
        JsonArray rows = new JsonArray();
        for (JsonObject product : objects("products")) {
            double qty = 0;
            double weight = 0;
            double amount = 0;
            int lines = 0;
            for (JsonObject line : objects(key)) {
                if (sameId(str(line, "Id"), str(product, "id")) && sameId(str(line, "EmployeeId"), r.param("empid"))
                        && day != null && day.equals(lineDate(line))) {
                    qty += num(str(line, "Qty"));
                    weight += num(str(line, "weight"));
                    amount += lineAmount(line);
                    lines++;
                }
            }
            if (lines > 0) {
                JsonObject row = new JsonObject();
                row.addProperty("Type", str(product, "MarathiName"));
                row.addProperty("Qty", fmt(qty));
                row.addProperty(key.equals("chalans") ? "Weight" : "SaleAmount", fmt(key.equals("chalans") ? weight : amount));
                rows.add(row);
            }
        }
        return answer(rows);
    }

    // Per product for one day over all drivers; products without chalans give Qty "0".
    static String totalChalan(Request r) {
        LocalDate day = date(r.param("dt"), true);
        JsonArray rows = new JsonArray();
        for (JsonObject product : objects("products")) {
            double qty = 0;
            double weight = 0;
            for (JsonObject line : objects("chalans")) {
                if (sameId(str(line, "Id"), str(product, "id")) && day != null && day.equals(lineDate(line))) {
                    qty += num(str(line, "Qty"));
                    weight += num(str(line, "weight"));
                }
            }
            JsonObject row = new JsonObject();
            row.addProperty("MarathiName", str(product, "MarathiName"));
            row.addProperty("Qty", fmt(qty));
            row.addProperty("TotalWeight", fmt(weight));
            rows.add(row);
        }
        return answer(rows);
    }

    // ---- Collections: one stored record per payment, with its RecordId

    static String saveCollection(Request r, String key) {
        List<JsonObject> items = body(r);
        for (JsonObject item : items) {
            if (str(item, "BranchId").isEmpty() || str(item, "EmployeeID").isEmpty() || str(item, "PaymentMode").isEmpty()) {
                throw new IllegalArgumentException("BranchId, EmployeeID and PaymentMode are required");
            }
        }
        for (JsonObject item : items) {
            JsonObject record = item.deepCopy();
            record.addProperty("RecordId", String.valueOf(nextId("RecordId", "collections", "eggCollections")));
            list(key).add(record);
        }
        return success();
    }

    static String employeeCollections(Request r, String key) {
        LocalDate from = date(r.param("dt"), true);
        LocalDate to = date(r.param("to"), true);
        JsonArray rows = new JsonArray();
        for (JsonObject item : objects(key)) {
            if (sameId(str(item, "EmployeeID"), r.param("empid")) && within(date(str(item, "DT"), false), from, to)) {
                rows.add(collectionRow(item));
            }
        }
        return answer(rows);
    }

    static String customerCollections(Request r, String key) {
        LocalDate from = date(r.param("dt"), true);
        LocalDate to = date(r.param("to"), true);
        JsonArray rows = new JsonArray();
        for (JsonObject item : objects(key)) {
            if (sameId(str(item, "BranchId"), r.param("Cidid")) && within(date(str(item, "DT"), false), from, to)) {
                rows.add(collectionRow(item));
            }
        }
        return answer(rows);
    }

    private static JsonObject collectionRow(JsonObject item) {
        JsonObject row = new JsonObject();
        JsonObject branch = branch(str(item, "BranchId"));
        row.addProperty("BranchName", branch == null ? str(item, "BranchId") : str(branch, "BranchName"));
        row.addProperty("CreatedDate", str(item, "DT"));
        row.addProperty("PaymentMode", str(item, "PaymentMode"));
        row.addProperty("Bank Name", str(item, "BankName"));
        row.addProperty("Intrest", str(item, "intrest"));
        row.addProperty("RecivedAmount", fmt(num(str(item, "RecivedAmount"))));
        row.addProperty("RecordId", str(item, "RecordId"));
        row.addProperty("ChequeNo", str(item, "ChequeNo"));
        row.addProperty("ChequeDate", str(item, "ChequeDate"));
        row.addProperty("EmployeeID", str(item, "EmployeeID"));
        row.addProperty("Status", str(item, "Status"));
        row.addProperty("Reason", str(item, "Reason"));
        return row;
    }

    // Sum per PaymentMode for one employee and day, cash first, then SODEXO, then cheque.
    static String collectionSummary(Request r, String key) {
        LocalDate day = date(r.param("dt"), false);
        Map<String, Double> sums = new LinkedHashMap<>();
        for (String mode : new String[] {"By Cash", "By SODEXO", "By Cheque"}) {
            sums.put(mode, null);
        }
        for (JsonObject item : objects(key)) {
            if (sameId(str(item, "EmployeeID"), r.param("empid")) && day != null && day.equals(date(str(item, "DT"), false))) {
                Double sum = sums.get(str(item, "PaymentMode"));
                sums.put(str(item, "PaymentMode"), (sum == null ? 0 : sum) + num(str(item, "RecivedAmount")));
            }
        }
        JsonArray rows = new JsonArray();
        for (Map.Entry<String, Double> sum : sums.entrySet()) {
            if (sum.getValue() != null) {
                JsonObject row = new JsonObject();
                row.addProperty("PaymentMode", sum.getKey());
                row.addProperty("RecivedAmount", fmt(sum.getValue()));
                rows.add(row);
            }
        }
        return answer(rows);
    }

    // Per cashier (EmployeeID) for one day.
    static String totalCollection(Request r) {
        LocalDate day = date(r.param("dt"), true);
        Map<String, Double> totals = new LinkedHashMap<>();
        for (JsonObject item : objects("collections")) {
            if (day != null && day.equals(date(str(item, "DT"), false))) {
                String employee = str(item, "EmployeeID").trim();
                totals.merge(employee.matches("\\d+") ? String.valueOf(Long.parseLong(employee)) : employee,
                        num(str(item, "RecivedAmount")), Double::sum);
            }
        }
        JsonArray rows = new JsonArray();
        for (Map.Entry<String, Double> total : totals.entrySet()) {
            JsonObject row = new JsonObject();
            row.addProperty("UserId", total.getKey());
            String name = "";
            for (JsonObject user : objects("users")) {
                if (sameId(str(user, "UserId"), total.getKey())) {
                    name = str(user, "Name");
                }
            }
            row.addProperty("Name", name);
            row.addProperty("Total", fmt(total.getValue()));
            rows.add(row);
        }
        return answer(rows);
    }

    // ---- Deletes

    // Removes the records whose idKey equals an "Id" of the body.
    static String delete(Request r, String key, String idKey) {
        int removed = 0;
        for (JsonObject item : body(r)) {
            for (Iterator<JsonElement> it = list(key).iterator(); it.hasNext(); ) {
                if (sameId(str(it.next().getAsJsonObject(), idKey), str(item, "Id"))) {
                    it.remove();
                    removed++;
                }
            }
        }
        return removed > 0 ? success() : "{\"Data\":\"Not found\"}";
    }
}
