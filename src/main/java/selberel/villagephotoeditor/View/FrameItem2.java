package selberel.villagephotoeditor.View;

/**
 * A border entry: a thumbnail and the full border image, as ThumbnailItem2 holds them.
 */
public class FrameItem2 extends ThumbnailItem2 {
    public FrameItem2(int thumbResId, int imageResId) {
        super(thumbResId, imageResId);
    }
}
