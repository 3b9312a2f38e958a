package unnamed;

import java.util.ArrayList;

/** Matchmaking found the opponents, Message 2803 "response" (Gson model): {"success", "pi": [players]}. */
public class MatchFoundResponse {
    private boolean success;
    private ArrayList<MatchPlayer> pi;

    public boolean isSuccess() { return success; }

    public ArrayList<MatchPlayer> getPi() { return pi; }
}
