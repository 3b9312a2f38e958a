package unnamed;

/** The live number of registrations of one tournament. */
public class RegistrationCount {
    private Long ltid;
    private Integer numRegistrations;

    public Long getLtid() {
        return ltid;
    }

    public Integer getNumRegistrations() {
        return numRegistrations;
    }
}
