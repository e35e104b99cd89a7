/*
 * Gathers guard checks for SDK calls together with small drawing, measuring, reflection and I/O
 * helpers. The check, is and has methods test an Rtcc, call, identity, participant list or meeting
 * point against expected values; on a mismatch they warn on the caller's logger and return false,
 * so callers can write if (!check...) return. The size, scaling and measure helpers serve bitmap
 * views. The rest wrap Okio, JSON:API relationships, byte formatting and class lookup behind one
 * entry point.
 */
package app.universal;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.View;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.Arrays;

import app.call.Identity;
import app.call.ParticipantList;
import app.call.util.Logger;
import app.universal.jsonapi.Relationship;
import net.midanex.sdk.Call;
import net.midanex.sdk.MeetingPoint;
import net.midanex.sdk.Rtcc;
import okio.BufferedSink;
import okio.BufferedSource;
import okio.Okio;
import okio.Sink;
import okio.Source;
import rtc.call.core.util.ScaleType;
import rtc.call.core.util.Size;

/**
 * Precondition checks and small helpers shared by the SDK and the app. Each check logs the failed precondition with the
 * caller's logger and returns false; nothing here throws except the argument helpers, which hand the exception back.
 */
public final class Checks {

    /**
     * Used only by reportException; every check logs with the logger it is given.
     */
    private static final Logger log = Logger.create("Rtcc", "Checks");

    /** Largest width or height a sent video or screen-share frame may have. */
    public static final int MAX_FRAME_SIDE = 4096;

    private Checks() {
    }

    public static boolean checkRtccStatus(Logger logger, Rtcc rtcc, Rtcc.Status... expected) {
        // A null rtcc gives a null status, which never matches and is logged as [null]; with no
        // expected statuses, every call fails.
        Rtcc.Status status = rtcc == null ? null : rtcc.status();
        if (status != null && Arrays.asList(expected).contains(status)) return true;
        logger.warn("Precondition: Rtcc status must be %s but is [%s]", Arrays.toString(expected), status);
        return false;
    }

    /** A null call fails with its own message. */
    public static boolean checkCallStatus(Logger logger, Call call, Call.CallStatus... expected) {
        // hasCall logs its own message, so a null call produces one warning, not two.
        if (!hasCall(logger, call)) return false;
        if (Arrays.asList(expected).contains(call.status)) return true;
        logger.warn("Precondition: The [call] must be %s but is [%s]", Arrays.toString(expected), call.status);
        return false;
    }

    public static boolean hasCall(Logger logger, Call call) {
        if (call != null) return true;
        logger.warn("Precondition: A [call] must exist");
        return false;
    }

    /** Ready for a new call: no call is current. */
    public static boolean isReady(Logger logger, Rtcc rtcc) {
        // Needs a non-null rtcc whose call() result is non-null; only the inner call field is
        // tested.
        if (rtcc.call().call == null) return true;
        logger.warn("Precondition: A [call] must not exist");
        return false;
    }

    public static boolean isRegistered(Logger logger, Identity user, Identity.RegistrationState expected) {
        // A null user fails, and the message reports its state as [null].
        if (user != null && user.registration == expected) return true;
        logger.warn("Precondition: The [user] must be [%s] but is [%s]", expected, user == null ? null : user.registration);
        return false;
    }

    public static boolean checkParticipantList(Logger logger, ParticipantList participants) {
        if (participants != null) return true;
        logger.warn("Precondition: The [participants] must exist");
        return false;
    }

    public static boolean checkMeetingPoint(Logger logger, MeetingPoint meetingPoint) {
        // An empty mpid fails just like a missing one.
        if (meetingPoint != null && meetingPoint.mpid != null && !meetingPoint.mpid.isEmpty()) return true;
        logger.warn("Precondition: The [MeetingPoint] must have an id");
        return false;
    }

    public static boolean checkMeetingPointStatus(Logger logger, MeetingPoint meetingPoint, MeetingPoint.MeetingPointState... expected) {
        // Unlike checkMeetingPoint, this needs meetingPoint to be non-null on entry.
        if (Arrays.asList(expected).contains(meetingPoint.state)) return true;
        logger.warn("Precondition: MeetingPoint status must be %s but is [%s]", Arrays.toString(expected), meetingPoint.state);
        return false;
    }

    public static boolean checkVideoSize(Logger logger, int width, int height) {
        return checkSize(logger, "video", width, height);
    }

    public static boolean checkShareSize(Logger logger, int width, int height) {
        return checkSize(logger, "screenshare", width, height);
    }

    private static boolean checkSize(Logger logger, String what, int width, int height) {
        // Bounds are inclusive: 1x1 and 4096x4096 pass, while 0x720 or 4097x10 fail and are logged
        // at error level, not warn.
        if (width > 0 && height > 0 && width <= MAX_FRAME_SIDE && height <= MAX_FRAME_SIDE) return true;
        logger.error("[%s] size must be in range [1 - %d] but is [%dx%d]", what, MAX_FRAME_SIDE, width, height);
        return false;
    }

    /**
     * Returns the exception instead of throwing it, so callers write throw illegalArgument(...).
     */
    public static IllegalArgumentException illegalArgument(String message) {
        return new IllegalArgumentException(message);
    }

    public static NullPointerException nullArgument(String message) {
        return new NullPointerException(message);
    }

    /**
     * Logs through this class's own logger, not a caller's.
     */
    public static void reportException(Throwable throwable) {
        log.error(throwable);
    }

    /** Class name, identity and resource id of a view, for log lines. */
    public static String viewName(View view) {
        // The identity hash tells apart views of the same class, for example TextureView@1a2b3c.
        String name = view.getClass().getSimpleName() + "@" + Integer.toHexString(System.identityHashCode(view));
        // getResourceEntryName throws a RuntimeException for generated ids, which is caught below,
        // and the name then has no suffix.
        if (view.getId() != View.NO_ID && view.getResources() != null) {
            try {
                name += "(" + view.getResources().getResourceEntryName(view.getId()) + ")";
            } catch (RuntimeException ignored) {
                // an id that names no resource
            }
        }
        return name;
    }

    /**
     * Fills dst with where a bitmap of bitmapWidth x bitmapHeight goes in a view of viewWidth x viewHeight, centred: FIT
     * shows the whole bitmap, FILL covers the whole view.
     */
    public static void computeScaling(ScaleType scaleType, RectF dst, int bitmapWidth, int bitmapHeight, int viewWidth, int viewHeight) {
        // A zero-sized bitmap would divide by zero below; an empty dst also makes drawBitmap skip
        // it.
        if (bitmapWidth <= 0 || bitmapHeight <= 0) {
            dst.setEmpty();
            return;
        }
        float scaleX = (float) viewWidth / bitmapWidth;
        float scaleY = (float) viewHeight / bitmapHeight;
        // Example: a 640x480 bitmap in a 1280x720 view gives scaleX 2 and scaleY 1.5. FIT takes
        // 1.5, giving 960x720 at left 160, top 0. FILL takes 2, giving 1280x960 at left 0, top
        // -120, so it overflows the top and bottom.
        float scale = scaleType == ScaleType.FILL ? Math.max(scaleX, scaleY) : Math.min(scaleX, scaleY);
        float width = bitmapWidth * scale;
        float height = bitmapHeight * scale;
        float left = (viewWidth - width) / 2f;
        float top = (viewHeight - height) / 2f;
        dst.set(left, top, left + width, top + height);
    }

    /** Draws nothing for a missing or recycled bitmap (frames are recycled when the cache drops them). */
    public static void drawBitmap(Canvas canvas, Bitmap bitmap, Rect src, RectF dst, Paint paint) {
        // dst.isEmpty also covers the empty rectangle computeScaling sets for a zero-sized bitmap.
        if (bitmap == null || bitmap.isRecycled() || dst.isEmpty()) return;
        canvas.drawBitmap(bitmap, src, dst, paint);
    }

    /** The view size for a bitmap: its own size, scaled down (aspect kept) to the parent's limits, or the exact size. */
    public static Size measure(int widthMeasureSpec, int heightMeasureSpec, int bitmapWidth, int bitmapHeight) {
        int widthMode = View.MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = View.MeasureSpec.getMode(heightMeasureSpec);
        int widthSize = View.MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = View.MeasureSpec.getSize(heightMeasureSpec);
        float scale = 1f;
        // An EXACTLY side sets the scale, with width taking priority, and AT_MOST limits can then
        // only lower it. Example: an 800x600 bitmap with width AT_MOST 400 and height UNSPECIFIED
        // gives scale min(1, 0.5) = 0.5, so the view is 400x300.
        if (widthMode == View.MeasureSpec.EXACTLY) scale = (float) widthSize / bitmapWidth;
        else if (heightMode == View.MeasureSpec.EXACTLY) scale = (float) heightSize / bitmapHeight;
        if (widthMode == View.MeasureSpec.AT_MOST) scale = Math.min(scale, (float) widthSize / bitmapWidth);
        if (heightMode == View.MeasureSpec.AT_MOST) scale = Math.min(scale, (float) heightSize / bitmapHeight);
        // An EXACTLY side always takes the parent's size; only the other sides follow the scaled
        // bitmap.
        int width = widthMode == View.MeasureSpec.EXACTLY ? widthSize : Math.round(bitmapWidth * scale);
        int height = heightMode == View.MeasureSpec.EXACTLY ? heightSize : Math.round(bitmapHeight * scale);
        return new Size(width, height);
    }

    public static String formatSize(long bytes) {
        return Call.TrafficUsage.formatBytes(bytes);
    }

    /** The class of that name, or null when the app does not hold it. */
    public static Class<?> resolveClass(Context context, String className) {
        try {
            // Passing false loads the class without running its static initializers.
            return Class.forName(className, false, context.getClassLoader());
        } catch (ClassNotFoundException e) {
            return null;
        }
    }

    /** The app's icon as a notification large icon. */
    public static Bitmap loadLargeIcon(Context context) {
        // decodeResource returns null when the icon cannot be decoded as a bitmap.
        return BitmapFactory.decodeResource(context.getResources(), context.getApplicationInfo().icon);
    }

    public static Source fileSource(File file) throws FileNotFoundException {
        // The returned Source holds the open file until the caller closes it.
        return Okio.source(file);
    }

    public static Sink fileSink(File file) throws FileNotFoundException {
        return Okio.sink(file);
    }

    public static BufferedSource bufferSource(Source source) {
        return Okio.buffer(source);
    }

    public static BufferedSink bufferSink(Sink sink) {
        return Okio.buffer(sink);
    }

    public static <T> Relationship<T> relationshipOf(T data) {
        return Relationship.of(data);
    }
}
