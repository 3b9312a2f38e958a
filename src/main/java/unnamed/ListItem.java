package unnamed;

/** One row of a three-column table (the referral reward tables); the header row names the columns. */
public interface ListItem {
    String getFirstColumnText();

    String getSecondColumnText();

    String getThirdColumnText();

    boolean isHeader();
}
