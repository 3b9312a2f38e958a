package unnamed;

import java.util.ArrayList;

/** The notification inbox (NRD reply, Gson model): {"data": {"requests": [...]}}. */
public class NotificationResponse {
    private Data data;

    public Data getData() { return data; }

    public static class Data {
        private ArrayList<Request> requests = new ArrayList<>();

        public ArrayList<Request> getRequests() { return requests; }
    }

    /** One notification: id, type (e.g. "TOURNAMENT_STARTING", "SIGNUP_BONUS"), game, texts, time and picture. */
    public static class Request {
        public String _id;
        public String type;
        public String gameName;
        public String title;
        public String subtitle;
        public String createdAt;
        public String profilePicture;
    }
}
