package unnamed;

/**
 * Told whether an image loaded into an ImageView.
 */
public interface ImageLoadListener {
    void onLoadSuccess();

    void onLoadFailed();
}
