package unnamed;

/** Spacing of the dashboard grid, in dp: around each tile and at the grid's outer edge. */
public final class DashboardSpacing {
    public static final DashboardSpacing INSTANCE = new DashboardSpacing();

    public final int itemSpacingDp = 6;
    public final int edgeSpacingDp = 12;

    private DashboardSpacing() {
    }
}
