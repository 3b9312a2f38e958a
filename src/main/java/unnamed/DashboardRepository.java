package unnamed;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.json.JSONObject;

import io.reactivex.rxjava3.core.Observable;

/**
 * Where the dashboard's widget list comes from: the server's reply to GET_DASHBOARD_WIDGETS,
 * fetched on a request connection of its own (ApiRequestBuilder) so that the view model gets it
 * as a stream.
 */
public class DashboardRepository {
    public static final String REQUEST = "GET_DASHBOARD_WIDGETS";

    /** One item: the reply's data as a Gson object; fails like ApiRequestBuilder does. */
    public Observable<JsonObject> getDashboardWidgetList() {
        return new ApiRequestBuilder(REQUEST).submit(new JSONObject())
                .map(reply -> JsonParser.parseString(reply.toString()).getAsJsonObject())
                .toObservable();
    }
}
