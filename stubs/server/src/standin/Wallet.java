/*
 * Handles wallet requests. Each handler reads the request's `data` and `user` from a `Call`,
 * changes that user's fields or the shared `State`, and returns an `ok()` or `fail()` JSON object.
 * Money moves only through `state.addEntry` passbook entries, which `passbook` and `transaction`
 * later page through and render. `kycRequest` validates a submission against the same
 * `kycDocuments` form that `kycForm` serves, and image fields must name files owned by the user in
 * `state.fileOwners`. `createOrder` pairs a new `Order` with a pending `DEPOSIT` entry through its
 * `tid`, and `confirmPayment` finds that order again to mark both as failed.
 */
package standin;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;

import standin.GameServer.Call;
import standin.State.Entry;
import standin.State.Order;
import standin.State.User;

import static standin.GameServer.fail;
import static standin.GameServer.json;
import static standin.GameServer.ok;

/**
 * The wallet requests: balances and their texts, wallet banners, passbook, withdrawals (winnings
 * move into a pending passbook entry; no one is paid), bank account and UPI id, KYC form, signed
 * upload URLs and submission, and deposits. A deposit order is made and confirmed, but no payment
 * ever reaches the stand-in, so a confirmed deposit has failed and adds nothing.
 */
final class Wallet {
    static final int MIN_WITHDRAWAL = 50;
    static final int MAX_WITHDRAWAL = 10000;
    /** Withdrawals of this or more need an approved KYC. */
    static final int KYC_FREE_WITHDRAWAL = 1000;
    /** After this many withdrawals the app asks for KYC before the next. */
    static final int WITHDRAWALS_BEFORE_KYC = 3;
    static final String UPI_PATTERN = "[A-Za-z0-9._-]{2,256}@[A-Za-z]{2,64}";
    static final int MIN_DEPOSIT = 10;
    static final int MAX_DEPOSIT = 10000;
    private static final long UPLOAD_LIFE = 15 * State.MINUTE;

    private final GameServer server;
    private final State state;

    Wallet(GameServer server) {
        this.server = server;
        this.state = server.state;
    }

    JSONObject coinsInfo(Call call) throws JSONException {
        return ok().put("coinsInfo", json(
                "addedCoinsInfo", "Money you deposited. It can be used to join games but not withdrawn.",
                "actualCoinsInfo", "Money you won. It can be used to join games or withdrawn.",
                "bonusCoinsInfo", "Bonus money. It is used for entry fees after deposits and winnings."));
    }

    /** GET_WALLET_BANNERS: banners for the steps the user has left: KYC, bank account, UPI id. */
    JSONObject walletBanners(Call call) throws JSONException {
        User u = call.user;
        JSONArray banners = new JSONArray();
        if ("ALLOWED".equals(u.kycStatus)) banners.put(banner("banner-kyc", "KYC"));
        if (u.bankAccount == null) banners.put(banner("banner-bank", "ADD_BANK"));
        if (u.upiId == null) banners.put(banner("banner-upi", "ADD_UPI"));
        return ok().put("banners", banners);
    }

    JSONObject banner(String image, String screen) throws JSONException {
        return json("imageUrl", server.httpUrl() + "/images/" + image + ".png", "genericCTA",
                json("type", "IN_APP", "value", screen));
    }

    /** GET_PASSBOOK {count, nextToken}: a page of the passbook, newest first; nextToken -1 at the end. */
    JSONObject passbook(Call call) throws JSONException {
        int count = Math.max(1, Math.min(call.data.optInt("count", 10), 50));
        int from = (int) Math.max(0, call.data.optLong("nextToken", 0));
        JSONArray history = new JSONArray();
        JSONArray pending = new JSONArray();
        int end = Math.min(call.user.passbook.size(), from + count);
        for (int i = from; i < end; i++) {
            Entry e = call.user.passbook.get(i);
            history.put(transaction(e));
            pending.put(json("tid", String.valueOf(e.tid), "pendingTransaction", e.pending, "extras",
                    json("orderId", e.orderId)));
        }
        return ok().put("nextToken", end < call.user.passbook.size() ? end : -1).put("txnHistory", history)
                .put("transactions", pending)
                .put("supportTransactionTypes", State.array("DEPOSIT", "WITHDRAWAL", "TOURNAMENT_ENTRY",
                        "TOURNAMENT_REFUND", "TOURNAMENT_WINNING"));
    }

    static JSONObject transaction(Entry e) throws JSONException {
        return json("tid", e.tid, "transactionType", e.type, "amount", e.amount, "status", e.status, "createdAt",
                State.iso(e.createdAt), "orderId", e.orderId, "pendingStatus", e.pending);
    }

    /** GET_TRANSACTION {tid}. */
    JSONObject transaction(Call call) throws JSONException {
        Entry e = state.entry(call.user, call.data.optLong("tid", -1));
        if (e == null) return fail("No such transaction");
        return ok().put("transaction", transaction(e));
    }

    /** WITHDRAW_COINS {number, coins, transferMode}: winnings move into a pending withdrawal. */
    JSONObject withdraw(Call call) throws JSONException {
        User u = call.user;
        int coins = call.data.optInt("coins", -1);
        String mode = call.data.optString("transferMode");
        if (coins < MIN_WITHDRAWAL || coins > MAX_WITHDRAWAL) {
            return fail("Withdraw between Rs " + MIN_WITHDRAWAL + " and Rs " + MAX_WITHDRAWAL);
        }
        if (coins > u.actualCoins + 1e-9) {
            return fail("Only winnings can be withdrawn: you have Rs " + State.money(u.actualCoins));
        }
        String to;
        if (mode.equals("bank")) {
            if (u.bankAccount == null) return fail("Add a bank account first");
            to = "bank account " + mask(u.bankAccount);
        } else if (mode.equals("upi")) {
            if (u.upiId == null) return fail("Add a UPI ID first");
            to = u.upiId;
        } else if (mode.equals("paytm")) {
            String phone = Accounts.phone(call.data.optString("number"));
            if (phone == null) return fail("Enter a valid 10-digit mobile number");
            to = "Paytm +91" + phone;
        } else {
            return fail("Unknown transfer mode: " + mode);
        }
        if (coins >= KYC_FREE_WITHDRAWAL && !"APPROVED".equals(u.kycStatus)) {
            return fail("Complete your KYC to withdraw Rs " + KYC_FREE_WITHDRAWAL + " or more");
        }
        u.actualCoins -= coins;
        u.withdrawalCount++;
        Entry e = state.addEntry(u, "WITHDRAWAL", -coins, "PENDING");
        e.pending = true;
        e.description = "Withdrawal to " + to;
        return ok().put("message", "Your withdrawal of Rs " + coins + " to " + to + " is pending.");
    }

    static String mask(String account) {
        return "X".repeat(Math.max(0, account.length() - 4)) + account.substring(Math.max(0, account.length() - 4));
    }

    static JSONObject bankDetails(User u) throws JSONException {
        return json("accountNumber", mask(u.bankAccount), "bankName", u.bankName);
    }

    /** SUBMIT_BANK_DETAILS {accountHolderName, ifscCode, accountNumber}. */
    JSONObject submitBank(Call call) throws JSONException {
        User u = call.user;
        String holder = call.data.optString("accountHolderName").trim();
        String ifsc = call.data.optString("ifscCode").trim().toUpperCase(Locale.ROOT);
        String account = call.data.optString("accountNumber").trim();
        if (!holder.matches("[A-Za-z. ]{3,50}")) return fail("Enter the account holder's name as on the account");
        if (!ifsc.matches("[A-Z]{4}0[A-Z0-9]{6}")) return fail("Wrong IFSC code");
        if (!account.matches("[0-9]{9,18}")) return fail("An account number has 9 to 18 digits");
        if (u.bankAccount != null) return fail("A bank account is linked already");
        u.bankAccount = account;
        // No bank register here: the bank is named by its IFSC bank code.
        u.bankName = ifsc.substring(0, 4);
        return ok().put("bankDetails", bankDetails(u)).put("message", "Bank account " + mask(account) + " added");
    }

    /** ADD_UPI_ID {upiId}: checked against the UPI ID pattern name@handle. */
    JSONObject addUpi(Call call) throws JSONException {
        String upi = call.data.optString("upiId").trim();
        if (!upi.matches(UPI_PATTERN)) return fail("Invalid UPI ID");
        if (call.user.upiId != null) return fail("A UPI ID is linked already");
        call.user.upiId = upi;
        return ok().put("upiId", upi);
    }

    // ---- KYC ----

    static String kycText(String status) {
        switch (status) {
            case "PENDING": return "Your KYC documents are being reviewed";
            case "APPROVED": return "Your KYC is complete";
            case "REJECTED": return "Your KYC was rejected, please submit again";
            default: return "Complete your KYC to withdraw larger amounts";
        }
    }

    /** GET_KYC_FORM {language}: the documents accepted and their fields. */
    JSONObject kycForm(Call call) throws JSONException {
        return ok().put("kycFormFields", kycDocuments());
    }

    static JSONArray kycDocuments() throws JSONException {
        JSONObject pan = json("docName", "PAN card", "docType", 1,
                "textFields", json(
                        "name", field("Name as on the card", "text", "^[A-Za-z. ]{3,50}$", 50, "Enter your name"),
                        "panNumber", field("PAN number", "alphanumeric", "^[A-Z]{5}[0-9]{4}[A-Z]$", 10,
                                "Enter a valid PAN, e.g. ABCDE1234F")),
                "dateFields", json("dob", field("Date of birth (dd/mm/yyyy)", "date", null, 10,
                        "Enter your date of birth")),
                "imageFields", json("panImage", field("Photo of the PAN card", "image", null, 0,
                        "Upload a photo of the card").put("uploadLimit", 5)));
        JSONObject aadhaar = json("docName", "Aadhaar card", "docType", 2,
                "textFields", json(
                        "name", field("Name as on the card", "text", "^[A-Za-z. ]{3,50}$", 50, "Enter your name"),
                        "aadhaarNumber", field("Aadhaar number", "numeric", "^[0-9]{12}$", 12,
                                "An Aadhaar number has 12 digits")),
                "dropdownFields", json("gender", field("Gender", "dropdown", null, 0, "Choose one")
                        .put("dropdownOptions", State.array("Male", "Female", "Other"))),
                "dateFields", json("dob", field("Date of birth (dd/mm/yyyy)", "date", null, 10,
                        "Enter your date of birth")),
                "imageFields", json(
                        "aadhaarFront", field("Front of the card", "image", null, 0, "Upload the front")
                                .put("uploadLimit", 5),
                        "aadhaarBack", field("Back of the card", "image", null, 0, "Upload the back")
                                .put("uploadLimit", 5)));
        return State.array(pan, aadhaar);
    }

    private static JSONObject field(String hint, String type, String regex, int limit, String error)
            throws JSONException {
        return json("hint", hint, "type", type, "regex", regex, "characterLimit", limit, "fieldErrorMessage", error,
                "required", true);
    }

    /** GET_KYC_SIGNED_URL {count}: that many upload URLs (PUT) and the file names they store. */
    JSONObject kycSignedUrls(Call call) throws JSONException {
        int count = call.data.optInt("count", call.data.optInt("imageCount", 1));
        if (count < 1 || count > 4) return fail("Between 1 and 4 images can be uploaded");
        JSONArray urls = new JSONArray();
        JSONArray names = new JSONArray();
        for (int i = 0; i < count; i++) {
            String name = "kyc" + state.nextId() + ".jpg";
            urls.put(signedUrl(call.user, name));
            names.put(name);
        }
        return ok().put("data", json("signedUrls", urls, "filenames", names));
    }

    /** A URL on this server that takes one PUT of the named file for the user, for 15 minutes. */
    String signedUrl(User user, String fileName) {
        String key = state.secret();
        state.uploads.put(key, new State.Upload(user.id, fileName, System.currentTimeMillis() + UPLOAD_LIFE));
        return server.httpUrl() + "/upload/" + key;
    }

    /** KYC_REQUEST {documentType, fields..., image field: file name}: checked, then under review. */
    JSONObject kycRequest(Call call) throws JSONException {
        User u = call.user;
        if (u.kycStatus.equals("PENDING") || u.kycStatus.equals("APPROVED")) {
            return fail("Your KYC was submitted already");
        }
        JSONObject doc = null;
        JSONArray docs = kycDocuments();
        for (int i = 0; i < docs.length(); i++) {
            if (docs.getJSONObject(i).getInt("docType") == call.data.optInt("documentType", -1)) {
                doc = docs.getJSONObject(i);
            }
        }
        if (doc == null) return fail("Choose a document");
        for (String group : new String[]{"textFields", "dropdownFields", "dateFields", "imageFields"}) {
            JSONObject fields = doc.optJSONObject(group);
            if (fields == null) continue;
            for (Iterator<String> it = fields.keys(); it.hasNext(); ) {
                String key = it.next();
                JSONObject f = fields.getJSONObject(key);
                String value = call.data.optString(key).trim();
                if (!valid(group, f, value, u)) return fail(f.getString("fieldErrorMessage"));
            }
        }
        u.kycStatus = "PENDING";
        u.kycSubmission = new JSONObject(call.data.toString());
        return ok().put("bankAccountDelinkedHtml", json("bankDelinked", false, "vpaDelinked", false));
    }

    private boolean valid(String group, JSONObject f, String value, User u) throws JSONException {
        if (value.isEmpty()) return false;
        switch (group) {
            case "dropdownFields":
                JSONArray options = f.getJSONArray("dropdownOptions");
                for (int i = 0; i < options.length(); i++) {
                    if (options.getString(i).equals(value)) return true;
                }
                return false;
            case "dateFields":
                return adult(value);
            case "imageFields":
                return u.id.equals(state.fileOwners.get(value));
            default:
                return !f.has("regex") || value.matches(f.getString("regex"));
        }
    }

    /** A dd/MM/yyyy birth date of someone 18 or older. */
    static boolean adult(String date) {
        if (!date.matches("[0-9]{2}/[0-9]{2}/[0-9]{4}")) return false;
        SimpleDateFormat f = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
        f.setLenient(false);
        try {
            Date born = f.parse(date);
            Calendar limit = Calendar.getInstance();
            limit.add(Calendar.YEAR, -18);
            return !born.after(limit.getTime());
        } catch (ParseException e) {
            return false;
        }
    }

    // ---- deposits ----

    /** FetchPaymentInstruments: the payment methods offered (the payment service is a stand-in). */
    JSONObject paymentInstruments(Call call) throws JSONException {
        JSONArray groups = State.array(
                json("type", "upi", "title", "UPI", "options", State.array(
                        json("type", "upi", "name", "UPI ID", "paymentMethod", "UPI", "params", new JSONObject()))),
                json("type", "cards", "title", "Cards", "options", State.array(
                        json("type", "card", "name", "Debit or credit card", "paymentMethod", "CARD", "params",
                                new JSONObject()))),
                json("type", "netbanking", "title", "Net banking", "options", State.array(
                        json("type", "nb", "name", "Net banking", "paymentMethod", "NB", "params", new JSONObject()))));
        return ok().put("data", json("juspayWebhookAuth", state.secret(), "juspay",
                json("paymentInstruments", groups)));
    }

    /** GET_DEPOSIT_COUPONS: the coupons a deposit may use, with the payment methods each works with. */
    JSONObject coupons(Call call) throws JSONException {
        return ok().put("coupons", coupons());
    }

    static JSONArray coupons() throws JSONException {
        return State.array(
                json("code", "UPI10", "description", "10% bonus on a UPI deposit", "applicablePaymentMethods",
                        State.array("upi")),
                json("code", "WELCOME5", "description", "Rs 5 bonus on a deposit of Rs 50 or more"));
    }

    /** CreateJuspayOrder {amount, order_id?, coupon_id?}: an order within the deposit limits, pending in the passbook. */
    JSONObject createOrder(Call call) throws JSONException {
        User u = call.user;
        Order order = state.orders.get(call.data.optString("order_id"));
        String coupon = call.data.optString("coupon_id");
        boolean known = coupon.isEmpty();
        for (int i = 0; i < coupons().length(); i++) known |= coupons().getJSONObject(i).getString("code").equals(coupon);
        if (!known) return fail("No such coupon: " + coupon);
        if (order == null || !order.userId.equals(u.id)) {
            double amount;
            try {
                amount = Double.parseDouble(call.data.optString("amount").trim());
            } catch (NumberFormatException e) {
                return fail("Enter an amount");
            }
            if (amount < MIN_DEPOSIT || amount > MAX_DEPOSIT) {
                return fail("Deposit between Rs " + MIN_DEPOSIT + " and Rs " + MAX_DEPOSIT);
            }
            Entry e = state.addEntry(u, "DEPOSIT", amount, "PENDING");
            e.pending = true;
            order = new Order("ORD" + state.nextId(), u.id, amount, e.tid);
            e.orderId = order.id;
            e.description = "Deposit";
            state.orders.put(order.id, order);
        }
        return ok().put("data", json("order_id", order.id, "amount", order.amount, "customer_email",
                u.id + "@players.invalid", "cards", new JSONArray(), "juspay",
                json("client_auth_token", state.secret())));
    }

    /** CONFIRM_PAYMENT {data: "{orderId}"}: the payment is over and none reached the stand-in: the order failed. */
    JSONObject confirmPayment(Call call) throws JSONException {
        String orderId;
        try {
            orderId = new JSONObject(call.data.optString("data", "{}")).optString("orderId");
        } catch (JSONException e) {
            return fail("Bad payment result");
        }
        Order order = state.orders.get(orderId);
        if (order == null || !order.userId.equals(call.user.id)) return fail("No such order");
        order.status = "FAILED";
        Entry e = state.entry(call.user, order.tid);
        e.status = "FAILED";
        e.pending = false;
        return ok().put("orderStatus", "FAILED").put("heading", "Payment failed")
                .put("message", "No payment was received for order " + order.id + ". Nothing was added to your wallet.");
    }
}
