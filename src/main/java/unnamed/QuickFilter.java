package unnamed;

/** A lobby filter chip, identified by its code; QUICK_FILTER is the kind of filter it belongs to. */
public class QuickFilter {
    /** The filter type of the quick filter chips in the tournament filters config. */
    public static final String QUICK_FILTER = "QUICK_FILTER";

    public String code;
    public String title;
    private boolean selected;

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
