package listener;

/**
 * Marks a receiver of a picture that the camera or the gallery returns.
 */
public interface PictureResultListener {
}
