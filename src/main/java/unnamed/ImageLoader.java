package unnamed;

/** Same as ImageLoader2 (the name one result screen uses). */
public class ImageLoader extends ImageLoader2 {
    private static ImageLoader instance;

    public static synchronized ImageLoader init() {
        if (instance == null) instance = new ImageLoader();
        return instance;
    }
}
