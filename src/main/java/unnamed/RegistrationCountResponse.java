package unnamed;

import java.util.ArrayList;

/** The server's push of registration counts of the lobby's tournaments. */
public class RegistrationCountResponse {
    public boolean flag;
    private ArrayList<RegistrationCount> data = new ArrayList<>();

    public ArrayList<RegistrationCount> getData() {
        return data;
    }
}
