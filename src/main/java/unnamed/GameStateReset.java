package unnamed;

/**
 * Clears the table state shared through GameManager before a table-info (GTI) reply is applied, so
 * nothing of the previous table (its data, id, or a join error) is read while the new one loads.
 */
public final class GameStateReset {
    private GameStateReset() {
    }

    public static void reset() {
        GameManager manager = GameManager.getInstance();
        manager.tableStore.setTable(null);
        manager.tableId = null;
        manager.errorCode = -1;
        manager.errorMessage = null;
    }
}
