package selberel.villagephotoeditor.View;

/**
 * One entry of a panel list: the thumbnail it shows and the full image that picking it sets.
 */
public class ThumbnailItem2 {
    private final int thumbResId;
    private final int imageResId;

    public ThumbnailItem2(int thumbResId, int imageResId) {
        this.thumbResId = thumbResId;
        this.imageResId = imageResId;
    }

    public int getThumbResId() {
        return thumbResId;
    }

    public int getImageResId() {
        return imageResId;
    }
}
