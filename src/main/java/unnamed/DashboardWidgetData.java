package unnamed;

/** The payload of a dashboard tile: the call to action run when it is tapped. */
public class DashboardWidgetData {
    private CtaData cta;

    public CtaData getCta() {
        return cta;
    }
}
