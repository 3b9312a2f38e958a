package unnamed;

/** How many have registered for a multi-table tournament (Gson model). */
public class MttRegistrationCount {
    private Long mttid;
    private int numRegistrations;

    public Long getMttid() { return mttid; }

    public int getNumRegistrations() { return numRegistrations; }
}
