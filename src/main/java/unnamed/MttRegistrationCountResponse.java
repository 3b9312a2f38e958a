package unnamed;

import java.util.ArrayList;

/** Registration counts of the multi-table tournaments, Message 2799: {"flag", "data": [...]}. */
public class MttRegistrationCountResponse {
    public boolean flag;
    private ArrayList<MttRegistrationCount> data;

    public ArrayList<MttRegistrationCount> getData() { return data; }
}
