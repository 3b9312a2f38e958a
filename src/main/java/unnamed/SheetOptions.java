package unnamed;

/** The choices of the image-source bottom sheet. */
public final class SheetOptions {
    public static final int GALLERY = 0;
    public static final int CAMERA = 1;

    private SheetOptions() {
    }
}
