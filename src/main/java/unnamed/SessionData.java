package unnamed;

/**
 * The logged-in user's data under the name the lobby declares it with (appState.sessionData):
 * GameManager.UserStore is it. getUser() is the lobby login as a JSON string, null while logged out.
 */
public interface SessionData {
    String getUser();
}
