package unnamed;

/** The user confirmed joining (paying the entry fee of) a multi-table or a plain tournament. */
public interface InsufficientBalanceListener {
    void onMttConfirmed(boolean confirmed);

    void onTournamentConfirmed(boolean confirmed);
}
