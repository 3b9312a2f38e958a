package unnamed;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * A game's lobby filters (Gson model, the game config's "tournamentFilters"): the filter chips of
 * each kind ("filters": {kind: [QuickFilter]}, kind QuickFilter.QUICK_FILTER for the quick chips)
 * and the codes applied until the user picks others ("defaultSelected").
 */
public class TournamentFilters {
    private Map<String, ArrayList<QuickFilter>> filters;
    public List<String> defaultSelected = new ArrayList<>();

    /** The chips of a kind, an empty list when there are none. */
    public ArrayList<QuickFilter> getFilters(String kind) {
        ArrayList<QuickFilter> chips = filters != null ? filters.get(kind) : null;
        return chips != null ? chips : new ArrayList<>();
    }
}
