/*
 * Deprecated immutable pair saying where a capture is stored and in which image format; each enum
 * names its own default, LOCAL and PNG.
 */
package app.remote.state;

@Deprecated
public class CaptureSettings {

    @Deprecated
    public enum StorageLocation {
        LOCAL, CLOUD;
        public static StorageLocation defaultValue = StorageLocation.LOCAL;
    }

    @Deprecated
    public enum ImageFormat {
        PNG, JPG;
        public static ImageFormat defaultValue = ImageFormat.PNG;
    }

    public final StorageLocation storage;
    public final ImageFormat format;

    /**
     * The enum defaults are not applied here, so a null argument stays null.
     */
    public CaptureSettings(StorageLocation storage, ImageFormat format) {
        this.storage = storage;
        this.format = format;
    }
}
