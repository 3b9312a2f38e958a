package unnamed;

/**
 * One avatar of the avatar picker: id, image path, price in coins, whether the user owns it
 * (isPurchased == 1) and whether it is the user's current one. Sorted free and owned avatars first,
 * then by price.
 */
public class AvatarModel implements Comparable<AvatarModel> {
    private String avatarId;
    private String avatarPath;
    private long avatarPrice;
    private int isPurchased;
    private boolean selected;

    public String getAvatarId() {
        return avatarId;
    }

    public void setAvatarId(String avatarId) {
        this.avatarId = avatarId;
    }

    public String getAvatarPath() {
        return avatarPath;
    }

    public void setAvatarPath(String avatarPath) {
        this.avatarPath = avatarPath;
    }

    public long getAvatarPrice() {
        return avatarPrice;
    }

    public void setAvatarPrice(long avatarPrice) {
        this.avatarPrice = avatarPrice;
    }

    public int getIsPurchased() {
        return isPurchased;
    }

    public void setIsPurchased(int isPurchased) {
        this.isPurchased = isPurchased;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    /** Whether the user may pick it now: free or owned. */
    private boolean isAvailable() {
        return avatarPrice == 0L || isPurchased == 1;
    }

    @Override
    public int compareTo(AvatarModel other) {
        if (isAvailable() != other.isAvailable()) {
            return isAvailable() ? -1 : 1;
        }
        return Long.compare(avatarPrice, other.avatarPrice);
    }
}
