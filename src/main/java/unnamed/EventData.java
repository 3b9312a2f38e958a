package unnamed;

import in.cyritro.core.utils.EventId;

/** An app event for observers: its id and its data (e.g. PLAYING_SCREEN_BUNDLE with a Bundle). */
public class EventData {
    private final EventId id;
    private final Object data;

    public EventData(EventId id, Object data) {
        this.id = id;
        this.data = data;
    }

    /** The event's data. */
    public Object a() {
        return data;
    }

    /** The event's id. */
    public EventId b() {
        return id;
    }
}
