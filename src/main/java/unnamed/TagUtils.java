package unnamed;

/** Log tags: an object's simple class name (cut to 23 characters, Android's tag limit). */
public final class TagUtils {
    private TagUtils() {
    }

    public static String getTag(Object owner) {
        String name = owner == null ? "null" : owner.getClass().getSimpleName();
        if (name.isEmpty()) name = owner.getClass().getName();
        return name.length() > 23 ? name.substring(0, 23) : name;
    }
}
