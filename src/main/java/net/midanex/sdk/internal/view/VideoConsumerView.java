/*
 * Renders one participant's video by drawing the latest frame's bitmap into the rectangle dst.
 * onBind records the call and participant, and onUnbind clears them along with the bitmap. onFrame
 * swaps in each new bitmap and posts either a rescale plus relayout, when the frame size changed,
 * or just a redraw. updateScaling recomputes dst from the bitmap size, the view size and scaleType
 * after view size changes, scale-type changes and size-changing frames. Measuring follows the
 * bitmap size once a frame exists and the default View sizing otherwise.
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

import app.call.VideoConsumer;
import app.call.util.Logger;
import rtc.call.core.util.ScaleType;
import rtc.call.core.util.Size;

import net.midanex.sdk.Call;
import net.midanex.sdk.Frame;
import net.midanex.sdk.Participant;

@Keep
public class VideoConsumerView extends View implements VideoConsumer {


    private static final Logger log = Logger.create(9);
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
     * Call stored by onBind and cleared by onUnbind; no method here reads it otherwise.
     */
    private Call call;
    /**
     * Latest frame bitmap, null before the first frame and after onUnbind. It can be replaced from
     * the frame thread, so readers copy it to a local first.
     */
    private Bitmap bitmap;
    @SuppressWarnings({"FieldCanBeLocal", "RedundantSuppression"})
    private String who;

    /**
     * Participant shown here: set by onBind, returned by participant(), and null before onBind and
     * after onUnbind.
     */
    private Participant participant;
    private boolean isStarted;

    private ScaleType scaleType = ScaleType.FIT;

    public VideoConsumerView(final Context context) {
        super(context);
        init();
    }

    public VideoConsumerView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public VideoConsumerView(final Context context, final AttributeSet attrs, final int defStyleAttr) {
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
     * One runnable is reused for every posted rescaling and relayout, so a size change causes no
     * allocation.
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
     * post() runs the rescaling and requestLayout on the UI thread, whichever thread delivered the
     * frame.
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
    public void onBind(Call call, Participant participant) {
        // With logging on, participant.id is read before anything is stored, so a null participant
        // fails here.
        if (log.enabled) log.log("onBind(%d) %s", participant.id, who);
        this.call = call;
        this.participant = participant;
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
        // branch then, so the sentinel never decides it.
        final int oldWidth = oldBitmap == null ? -1 : oldBitmap.getWidth();
        final int oldHeight = oldBitmap == null ? -1 : oldBitmap.getHeight();
        final int newWidth = newBitmap.getWidth();
        final int newHeight = newBitmap.getHeight();

        this.bitmap = newBitmap;
        // Example: a 640x480 frame after a 640x480 frame only redraws. A 1280x720 frame after
        // 640x480, or the first frame after binding, posts updateScaling and requestLayout,
        // because dst and the measured size both depend on the bitmap size.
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
        call = null;
        participant = null;
        // With bitmap null, the posted updateScaling returns at once, and the relayout makes
        // onMeasure use the default size.
        bitmap = null;
        dst.setEmpty();
        postRequestLayout();
        postInvalidate();
    }

    @Override
    public Participant participant() {
        return participant;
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
        // nothing, and the new type takes effect with the first frame.
        updateScaling();
        invalidate();
    }
}
