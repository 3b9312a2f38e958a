package standin;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;

import standin.GameServer.Call;
import standin.State.Entry;
import standin.State.Ticket;
import standin.State.User;

import static standin.GameServer.fail;
import static standin.GameServer.json;
import static standin.GameServer.ok;

/**
 * The help requests: the FAQ topics, the helpdesk's topics (general and per transaction), and the
 * user's tickets with their comments and image attachments. Only test code answers tickets
 * (GameServer.answerTicket).
 */
final class Helpdesk {
    static final int MAX_OPEN_TICKETS = 3;
    static final int MAX_TICKETS_PER_HOUR = 5;

    private final GameServer server;
    private final State state;

    Helpdesk(GameServer server) {
        this.server = server;
        this.state = server.state;
    }

    /** GET_HELP_TOPICS {language}: questions and answers about the app. */
    JSONObject helpTopics(Call call) throws JSONException {
        return ok().put("topics", State.array(
                topic("How do tournaments work?", "Register before a tournament starts; the entry fee is taken when"
                        + " you register. Join within two minutes of the start to be seated."),
                topic("What are quick matches?", "Quick matches are always open: you register and are matched with"
                        + " other players. Leaving before a table is found refunds the entry fee."),
                topic("How do I add money?", "Open the wallet and choose Add money. A deposit is credited once the"
                        + " payment is confirmed; until then it shows as pending in the passbook."),
                topic("How do I withdraw?", "Winnings can be withdrawn to a bank account, a UPI ID or Paytm, from Rs "
                        + Wallet.MIN_WITHDRAWAL + " to Rs " + Wallet.MAX_WITHDRAWAL + ". Amounts over Rs "
                        + Wallet.KYC_FREE_WITHDRAWAL + " need a completed KYC."),
                topic("What is KYC?", "KYC confirms who you are with a PAN or Aadhaar card. Upload the document in"
                        + " the profile; it is reviewed after you submit it.")));
    }

    private static JSONObject topic(String title, String description) throws JSONException {
        return json("title", title, "description", description);
    }

    private static JSONArray helpdeskTopics() throws JSONException {
        return State.array(
                json("id", "payments", "text", State.texts("Deposits and withdrawals"), "subtopics", State.array(
                        sub("deposit-missing", "Deposit not credited", "Tell us the amount and when you paid.", false),
                        sub("withdrawal-pending", "Withdrawal pending", "Withdrawals are processed in order.", false))),
                json("id", "games", "text", State.texts("Games and tournaments"), "subtopics", State.array(
                        sub("tournament", "A problem in a tournament", "Choose the tournament and tell us what"
                                + " happened.", true),
                        sub("refund", "Entry fee refund", "Refunds go back to your deposits.", true))),
                json("id", "account", "text", State.texts("Account and KYC"), "subtopics", State.array(
                        sub("kyc", "KYC", "Tell us which document you submitted.", false),
                        sub("other", "Something else", "Describe your question.", false))));
    }

    private static JSONObject sub(String id, String text, String info, boolean tournaments) throws JSONException {
        return json("id", id, "subText", State.texts(text), "infoText", State.texts(info), "showTournamentList",
                tournaments);
    }

    /** GET_HELPDESK_TOPICS: the topics and subtopics a ticket can be about. */
    JSONObject topics(Call call) throws JSONException {
        return ok().put("helpdeskTopics", helpdeskTopics());
    }

    /** GET_HELPDESK_TRANSACTION_TOPICS {tid}: the topic that fits the transaction's type. */
    JSONObject transactionTopics(Call call) throws JSONException {
        Entry e = state.entry(call.user, call.data.optLong("tid", -1));
        if (e == null) return fail("No such transaction");
        String id = e.type.equals("DEPOSIT") || e.type.equals("WITHDRAWAL") ? "payments" : "games";
        JSONArray all = helpdeskTopics();
        for (int i = 0; i < all.length(); i++) {
            if (all.getJSONObject(i).getString("id").equals(id)) {
                return ok().put("helpdeskTopics", State.array(all.getJSONObject(i)));
            }
        }
        return fail("No topic");
    }

    /** GET_HELPDESK_DETAILS_BY_TID {tid}. */
    JSONObject transactionDetails(Call call) throws JSONException {
        Entry e = state.entry(call.user, call.data.optLong("tid", -1));
        if (e == null) return fail("No such transaction");
        String what = e.description != null ? e.description : e.type;
        return ok().put("helpDeskTransaction", json("tid", e.tid, "gameName", e.gameName, "description",
                what + ": Rs " + State.money(e.amount) + " (" + e.status + ")", "createdAt", State.iso(e.createdAt)));
    }

    /** CREATE_NEW_HELPDESK_TICKET {topicId, subTopicId, description, transactionId?, subject?, attachmentIds}. */
    JSONObject createTicket(Call call) throws JSONException {
        User u = call.user;
        JSONObject sub = subtopic(call.data.optString("topicId"), call.data.optString("subTopicId"));
        if (sub == null) return fail("Choose a topic");
        String text = call.data.optString("description").trim();
        if (text.length() < 10) return fail("Describe the problem in at least 10 characters");
        long tid = call.data.optLong("transactionId", 0);
        if (tid != 0 && state.entry(u, tid) == null) return fail("No such transaction");
        JSONArray attachments = attachments(u, call.data.optJSONArray("attachmentIds"));
        if (attachments == null) return fail("Unknown attachment");
        long now = System.currentTimeMillis();
        u.ticketTimes.removeIf(t -> t < now - 60 * State.MINUTE);
        if (u.ticketTimes.size() >= MAX_TICKETS_PER_HOUR) return fail("rateLimitter");
        int open = 0;
        for (Ticket t : u.tickets) if (t.status.equals("open")) open++;
        if (open >= MAX_OPEN_TICKETS) return fail("aliveQueriesLimitter");
        String subject = call.data.optString("subject").trim();
        Ticket ticket = new Ticket(1000 + state.nextId(), subject.isEmpty()
                ? sub.getJSONObject("subText").getString("en") : subject, call.data.optString("topicId"),
                call.data.optString("subTopicId"), tid, call.data.optString("gameName", null));
        ticket.comments.add(comment(text, attachments));
        u.tickets.add(0, ticket);
        u.ticketTimes.add(now);
        return ok().put("helpdeskTicket", ticketJson(ticket));
    }

    private static JSONObject subtopic(String topicId, String subTopicId) throws JSONException {
        JSONArray all = helpdeskTopics();
        for (int i = 0; i < all.length(); i++) {
            JSONObject topic = all.getJSONObject(i);
            if (!topic.getString("id").equals(topicId)) continue;
            JSONArray subs = topic.getJSONArray("subtopics");
            for (int j = 0; j < subs.length(); j++) {
                if (subs.getJSONObject(j).getString("id").equals(subTopicId)) return subs.getJSONObject(j);
            }
        }
        return null;
    }

    /** The attachment ids if the user uploaded each of them, else null. */
    private JSONArray attachments(User u, JSONArray ids) {
        JSONArray out = new JSONArray();
        for (int i = 0; ids != null && i < ids.length(); i++) {
            if (!u.id.equals(state.fileOwners.get(ids.optString(i)))) return null;
            out.put(ids.optString(i));
        }
        return out;
    }

    private static JSONObject comment(String text, JSONArray attachments) throws JSONException {
        return json("description", text, "createdAt", State.iso(System.currentTimeMillis()), "fromUser", true,
                "attachmentIds", attachments);
    }

    /** The support desk's answer (GameServer.answerTicket): a comment not from the user, and a status. */
    void answer(Ticket t, String text, String status) throws JSONException {
        t.comments.add(comment(text, new JSONArray()).put("fromUser", false));
        t.status = status;
        t.updatedAt = System.currentTimeMillis();
    }

    static JSONObject ticketJson(Ticket t) throws JSONException {
        return json("ticketNumber", t.number, "subject", t.subject, "status", t.status, "createdAt",
                State.iso(t.createdAt), "updatedAt", State.iso(t.updatedAt), "transactionId", t.transactionId,
                "comments", new JSONArray(t.comments));
    }

    /**
     * LIST_HELPDESK_TICKETS {status: open|closed, nextToken, limit}: a page of the user's tickets,
     * open ones or the others (solved, closed).
     */
    JSONObject listTickets(Call call) throws JSONException {
        boolean open = !"closed".equals(call.data.optString("status"));
        int from = (int) Math.max(0, call.data.optLong("nextToken", 0));
        int limit = Math.max(1, Math.min(call.data.optInt("limit", 10), 50));
        JSONArray page = new JSONArray();
        int seen = 0;
        boolean more = false;
        for (Ticket t : call.user.tickets) {
            if (open != t.status.equals("open")) continue;
            if (seen++ < from) continue;
            if (page.length() == limit) {
                more = true;
                break;
            }
            page.put(ticketJson(t));
        }
        return ok().put("helpdeskTickets", page).put("nextToken", more ? from + limit : -1).put("limit", limit);
    }

    private Ticket ticket(Call call) {
        String id = call.data.optString("ticketId");
        for (Ticket t : call.user.tickets) {
            if (String.valueOf(t.number).equals(id)) return t;
        }
        return null;
    }

    /** GET_HELPDESK_TICKET {ticketId}. */
    JSONObject getTicket(Call call) throws JSONException {
        Ticket t = ticket(call);
        if (t == null) return fail("No such ticket");
        return ok().put("helpdeskTicket", ticketJson(t));
    }

    /** ADD_HELPDESK_TICKET_COMMENT {ticketId, description, attachmentIds}: a solved ticket opens again. */
    JSONObject addComment(Call call) throws JSONException {
        Ticket t = ticket(call);
        if (t == null) return fail("No such ticket");
        if (t.status.equals("closed")) return fail("This ticket is closed");
        String text = call.data.optString("description").trim();
        if (text.isEmpty()) return fail("Write a comment");
        JSONArray attachments = attachments(call.user, call.data.optJSONArray("attachmentIds"));
        if (attachments == null) return fail("Unknown attachment");
        t.comments.add(comment(text, attachments));
        t.status = "open";
        t.updatedAt = System.currentTimeMillis();
        return ok();
    }

    /** HELP_DESK_ATTACHMENT {filePath}: keeps the image at filePath (this machine); 2801 {response}. */
    JSONObject attachment(Call call) throws JSONException {
        try {
            String name = server.accounts.storeImage(call.user, call.data.optString("filePath"));
            return json("response", ok().put("attachmentId", name));
        } catch (IOException e) {
            return json("response", fail(e.getMessage()));
        }
    }
}
