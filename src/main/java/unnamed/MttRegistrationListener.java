package unnamed;

/** The user asked to register for (or join) a multi-table tournament. */
public interface MttRegistrationListener {
    void onMttRegisterClicked(MttTournament tournament);
}
