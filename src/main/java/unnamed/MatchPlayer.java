package unnamed;

/** An opponent found by matchmaking (Gson model): user id, name and pictures. */
public class MatchPlayer {
    private String uid;
    private String un;
    private String pp;
    private String ppv1;

    public String getUid() { return uid; }

    public String getUn() { return un; }

    public String getPp() { return pp; }

    public String getPpv1() { return ppv1; }
}
