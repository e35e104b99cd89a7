/*
 * Shows incoming screen-share frames by drawing the latest frame's bitmap into the rectangle dst.
 * onFrame swaps in each new bitmap. When the frame size differs from the previous one, it posts a
 * rescale and relayout to the UI thread; otherwise it only posts a redraw. updateScaling
 * recomputes dst from the bitmap size, the view size and scaleType, and runs on size changes, in
 * setScaleType and from the posted runnable. onUnbind drops the bitmap and empties dst, so the
 * next measure falls back to the default View sizing.
 */
package net.midanex.sdk.internal.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Keep;

import app.universal.Checks;

import app.call.FrameConsumer;
import app.call.util.Logger;
import rtc.call.core.util.ScaleType;
import rtc.call.core.util.Size;

import net.midanex.sdk.Call;
import net.midanex.sdk.Frame;

@Keep
public class ScreenshareConsumerView extends View implements FrameConsumer {


    private static final Logger log = Logger.create(11);
    /**
     * Paint used for every draw. init turns anti-aliasing off, and setFilterBitmap toggles
     * filtering.
     */
    private final Paint bitmapPaint = new Paint();
    /**
     * Destination rectangle. updateScaling fills it through Checks.computeScaling, and onDraw
     * hands it to Checks.drawBitmap; it is empty after onUnbind.
     */
    private final RectF dst = new RectF();
    /**
     * Latest frame bitmap, null before the first frame and after onUnbind. It can be replaced from
     * the frame thread, so readers copy it to a local first.
     */
    private Bitmap bitmap;
    @SuppressWarnings({"FieldCanBeLocal", "RedundantSuppression"})
    private String who;

    private boolean isStarted;

    private ScaleType scaleType = ScaleType.FIT;

    public ScreenshareConsumerView(final Context context) {
        super(context);
        init();
    }

    public ScreenshareConsumerView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ScreenshareConsumerView(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // In the layout editor preview, setup is skipped and who stays null.
        if (isInEditMode()) {
            return;
        }
        who = Checks.viewName(this);
        bitmapPaint.setAntiAlias(false);
    }

    /**
     * A single shared runnable, so a rescaling and relayout posted for each new frame size
     * allocates nothing.
     */
    private final Runnable requestLayoutRunnable = new Runnable() {
        @Override
        @SuppressWarnings("WeakerAccess")
        public void run() {
            updateScaling();
            requestLayout();
        }
    };


    /**
     * post() makes the rescaling and requestLayout run on the view's UI thread, even when a frame
     * arrives from another thread.
     */
    private void postRequestLayout() {
        post(requestLayoutRunnable);
    }

    @SuppressLint("WrongThread")
    private void updateScaling() {
        // Reading the field once means a concurrent onFrame cannot swap the bitmap between the
        // null check and the size reads.
        final Bitmap bitmap = this.bitmap;
        if (bitmap == null) {
            return;
        }
        final int width = bitmap.getWidth();
        final int height = bitmap.getHeight();

        final int parentWidth = getWidth();
        final int parentHeight = getHeight();

        Checks.computeScaling(scaleType, dst, width, height, parentWidth, parentHeight);

    }

    public ScaleType getScaleType() {
        return scaleType;
    }

    public boolean isFilterBitmap() {
        return bitmapPaint.isFilterBitmap();
    }

    @Override
    public boolean isStarted() {
        return isStarted;
    }

    @Override
    public void onBind(Call call) {
        if (log.enabled) log.log("onBind() %s", who);
        // postInvalidate may be called from any thread, unlike invalidate.
        postInvalidate();
    }

    @Override
    public void onDraw(Canvas canvas) {
        Checks.drawBitmap(canvas, bitmap, null, dst, bitmapPaint);
    }

    @Override
    public void onFrame(Frame frame) {
        final Bitmap oldBitmap = this.bitmap;
        //noinspection UnnecessaryLocalVariable
        final Bitmap newBitmap = frame.bitmap;
        // -1 stands for no previous bitmap, but the null test below already picks the relayout
        // branch in that case, so the sentinel never decides it.
        final int oldWidth = oldBitmap == null ? -1 : oldBitmap.getWidth();
        final int oldHeight = oldBitmap == null ? -1 : oldBitmap.getHeight();
        final int newWidth = newBitmap.getWidth();
        final int newHeight = newBitmap.getHeight();

        this.bitmap = newBitmap;
        // Example: a 1280x720 frame after a 1280x720 frame only redraws. A 1920x1080 frame after
        // 1280x720, or any first frame, posts updateScaling and requestLayout, because dst and the
        // measured size depend on the bitmap size.
        if (oldBitmap == null || oldWidth != newWidth || oldHeight != newHeight) {
            postRequestLayout();
        }
        else {
            postInvalidate();
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final Bitmap bitmap = this.bitmap;
        if (bitmap == null) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        // With a bitmap, Checks.measure derives the size from the specs and the bitmap dimensions;
        // without one, the default View measurement applies.
        final Size measure = Checks.measure(widthMeasureSpec, heightMeasureSpec, bitmap.getWidth(), bitmap.getHeight());
        setMeasuredDimension(measure.width, measure.height);
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // dst depends on the view's own width and height, so it must be recomputed whenever they
        // change.
        updateScaling();
    }

    @Override
    public void onStart() {
        if (log.enabled) log.log("onStart() %s", who);
        isStarted = true;
    }

    @Override
    public void onStop() {
        if (log.enabled) log.log("onStop() %s", who);
        isStarted = false;
        postInvalidate();
    }

    @Override
    public void onUnbind() {
        if (log.enabled) log.log("onUnbind() %s", who);
        // With bitmap null, the posted updateScaling returns at once, and the relayout makes
        // onMeasure use the default size.
        bitmap = null;
        dst.setEmpty();
        postRequestLayout();
        postInvalidate();
    }


    public void setFilterBitmap(final boolean filterBitmap) {
        if (log.enabled) log.log("setFilterBitmap(%b) %s", filterBitmap, who);
        bitmapPaint.setFilterBitmap(filterBitmap);
        // invalidate rather than postInvalidate, so this setter, like setScaleType, is for the UI
        // thread.
        invalidate();
    }

    public void setScaleType(final ScaleType scaleType) {
        if (log.enabled) log.log("setScaleType(%s) %s", scaleType, who);
        this.scaleType = scaleType;
        // Recomputes dst at once against the current view size. With no bitmap yet it does
        // nothing, and the new type takes effect when the first frame arrives.
        updateScaling();
        invalidate();
    }
}
