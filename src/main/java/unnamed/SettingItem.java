package unnamed;

/** One row of the settings list: a switch row (type 0) or a link row (type 1). */
public class SettingItem {
    public static final int TYPE_SWITCH = 0;
    public static final int TYPE_LINK = 1;

    private int type;
    private String text;
    private int resource;
    private int key;
    private boolean checked;
    private boolean language;
    private boolean visible = true;
    private boolean referAndEarn;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    /** The row's icon (a drawable resource). */
    public int getResource() {
        return resource;
    }

    public void setResource(int resource) {
        this.resource = resource;
    }

    /** What the row does, as the settings screen numbers it. */
    public int getKey() {
        return key;
    }

    public void setKey(int key) {
        this.key = key;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    /** The language row, whose switch is English (on) or the other language (off). */
    public boolean isLanguage() {
        return language;
    }

    public void setLanguage(boolean language) {
        this.language = language;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public boolean isReferAndEarn() {
        return referAndEarn;
    }

    public void setReferAndEarn(boolean referAndEarn) {
        this.referAndEarn = referAndEarn;
    }
}
