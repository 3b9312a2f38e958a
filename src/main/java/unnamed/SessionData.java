package unnamed;

/** The logged-in user's details as the server last sent them (JSON), empty until they arrive. */
public class SessionData {
    private String user = "";

    public String getUser() {
        return user;
    }

    public void setUser(String user) {
        this.user = user == null ? "" : user;
    }
}
