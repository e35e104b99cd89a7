/*
 * Describes a whole session as an immutable tree of Moshi-annotated value objects: top-level ids
 * and role, plus nested camera, microphone, player, share, OS, app and AR states, each written
 * under the JSON key in its @Json annotation. Every value is set once through a constructor. The
 * only logic lies in two helpers that build camera values: percentToInt turns a fractional zoom
 * into a clamped integer percent, and TorchState.fromView reads the torch flags from a camera
 * view.
 */
package app.remote.state;

import com.squareup.moshi.Json;

import com.lanmezo.universal.ar.ArCoreState;
import com.lanmezo.universal.internal.view.MyVideoProducerCameraView;

public class SessionState {
    @Json(name = "id")
    public final int id;

    @Json(name = "role")
    public final String role;

    /**
     * RemoteSessionInfo writes its usecase id as a String under the same key, but here it is an
     * int.
     */
    @Json(name = "usecase")
    public final int usecaseId;

    @Json(name = "product")
    public final int productId;

    @Json(name = "camera")
    public final CameraState camera;

    @Json(name = "micro")
    public final MicroState micro;

    @Json(name = "player")
    public final PlayerState player;

    @Json(name = "share")
    public final ShareState share;

    @Json(name = "os")
    public final OsInfo os;

    @Json(name = "app")
    public final AppInfo app;

    @Json(name = "ar")
    public final ArCoreState ar;

    @Json(name = "live_qr")
    public final boolean liveQr;

    /**
     * Stores every argument as given, with no null checks, so nested objects are shared by
     * reference.
     */
    public SessionState(
        int id, String role, int usecaseId, int productId,
        CameraState camera, MicroState micro, PlayerState player,
        ShareState share, OsInfo os, AppInfo app, ArCoreState ar,
        boolean liveQr) {
        this.id = id;
        this.role = role;
        this.usecaseId = usecaseId;
        this.productId = productId;
        this.camera = camera;
        this.micro = micro;
        this.player = player;
        this.share = share;
        this.os = os;
        this.app = app;
        this.ar = ar;
        this.liveQr = liveQr;
    }

    /**
     * Camera snapshot in which zoom is an integer percent, the form percentToInt produces from a
     * fractional zoom.
     */
    public static class CameraState {
        @Json(name = "started")
        public final boolean started;

        @Json(name = "paused")
        public final boolean paused;

        @Json(name = "torch")
        public final TorchState torch;

        @Json(name = "source")
        public final String source;

        @Json(name = "zoom")
        public final int zoom;

        @Json(name = "usb")
        public final boolean usb;

        public CameraState(
            boolean started, boolean paused, TorchState torch,
            String source, int zoom, boolean usb) {
            this.started = started;
            this.paused = paused;
            this.torch = torch;
            this.source = source;
            this.zoom = zoom;
            this.usb = usb;
        }

        /**
         * Scales by 100, rounds to the nearest integer and clamps to 0..100: 0.456 gives 46, 1.5
         * gives 100, -0.2 gives 0, and NaN rounds to 0.
         */
        public static int percentToInt(float zoom) {
            return Math.max(Math.min(Math.round(zoom * 100), 100), 0);
        }

        /**
         * Torch flags nested under the camera's "torch" key, and fromView can fill them from a
         * camera view.
         */
        public static class TorchState {
            @Json(name = "started")
            public final boolean started;

            @Json(name = "available")
            public final boolean available;

            public TorchState(boolean started, boolean available) {
                this.started = started;
                this.available = available;
            }

            /**
             * A null camera view yields a torch that is neither started nor available; otherwise
             * started mirrors isFlashEnabled and available mirrors isFlashAvailable.
             */
            public static TorchState fromView(MyVideoProducerCameraView camera) {
                if (camera == null)
                    return new TorchState(false, false);
                return new TorchState(camera.isFlashEnabled(), camera.isFlashAvailable());
            }
        }
    }

    public static class MicroState {
        @Json(name = "started")
        public final boolean started;

        public MicroState(boolean started) {
            this.started = started;
        }
    }

    public static class PlayerState {
        @Json(name = "started")
        public final boolean started;

        @Json(name = "paused")
        public final boolean paused;

        @Json(name = "seek")
        public final long seek;

        public PlayerState(boolean started, boolean paused, long seek) {
            this.started = started;
            this.paused = paused;
            this.seek = seek;
        }
    }

    public static class ShareState {
        @Json(name = "started")
        public final boolean started;

        @Json(name = "type")
        public final String type;

        @Json(name = "url")
        public final String url;

        @Json(name = "action")
        public final String action;

        public ShareState(boolean started, String type, String url, String action) {
            this.started = started;
            this.type = type;
            this.url = url;
            this.action = action;
        }
    }

    public static class OsInfo {
        @Json(name = "name")
        public final String name;

        @Json(name = "type")
        public final String type;

        @Json(name = "version")
        public final OsVersion version;

        public OsInfo(String name, String type, OsVersion version) {
            this.name = name;
            this.type = type;
            this.version = version;
        }
        /**
         * Same name-plus-code shape as AppInfo.AppVersion, but a separate type.
         */
        public static class OsVersion {
            @Json(name = "name")
            public final String name;

            @Json(name = "code")
            public final int code;

            public OsVersion(String name, int code) {
                this.name = name;
                this.code = code;
            }
        }
    }

    public static class AppInfo {
        @Json(name = "name")
        public final String name;

        /**
         * Written under the key "id", not under a key matching the field name.
         */
        @Json(name = "id")
        public final String packageName;

        @Json(name = "version")
        public final AppVersion version;

        public AppInfo(String name, String packageName, AppVersion version) {
            this.name = name;
            this.packageName = packageName;
            this.version = version;
        }

        public static class AppVersion {
            @Json(name = "name")
            public final String name;

            @Json(name = "code")
            public final int code;

            public AppVersion(String name, int code) {
                this.name = name;
                this.code = code;
            }
        }
    }
}
