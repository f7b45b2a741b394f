/*
 * Shows a list of nearby vehicle types as evenly spaced nodes along a seek bar whose thumb carries
 * the selected type's icon. setVehicleNears installs the list and sizes the bar. Progress changes
 * map to a node index, and each change of index loads that type's icon through Glide, crops it
 * with a rounded mask and caches it per type. Releasing a drag animates to the nearest node and
 * reports the type as a user change, while a tap on the thumb that stays within touch slop reports
 * a click after 400 ms instead. setSelectedVehicle moves to a type from outside and reports it as
 * not chosen by the user; onFinishInflate must have run before the drawables are used.
 */
package com.mivitra.mdispatch.client.feature.trip.request;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.support.annotation.NonNull;
import android.support.v7.widget.AppCompatSeekBar;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.SeekBar;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.google.common.collect.Iterables;
import com.mivitra.mdispatch.R;
import com.mivitra.mdispatch.client.core.database.DeviceDB;
import com.mivitra.mdispatch.client.core.model.vehicle.VehicleNear;
import com.mivitra.mdispatch.client.core.utils.PaddingUtils;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class VehSeekBar extends AppCompatSeekBar implements SeekBar.OnSeekBarChangeListener {

    /**
     * Cropped thumb icons keyed by vehicle type, so returning to a type already shown reuses its
     * drawable without another image load.
     */
    private final HashMap<String, Drawable> thumbCache = new HashMap<>();
    private Listener listener;
    private Interpolator interpolator;

    private Drawable nodeDrawable;
    private Drawable backgroundDrawable;
    private LayerDrawable thumbDrawable;

    private List<VehicleNear> vehicleNears = new ArrayList<>();
    /**
     * Node whose icon is shown or loading; -1 means none for the current list, so the next
     * progress change or selection loads an icon.
     */
    private int selectedIndex = -1;
    /**
     * Progress when the current touch began, the start of the snap animation after a tap.
     */
    private int startProgress;
    /**
     * Progress changes made by the user since the touch began; one change is a tap that jumped the
     * progress, more than one is a drag.
     */
    private int userChangeCount;

    /**
     * Whether the current touch went down on the thumb, which decides if a short release is a
     * click.
     */
    private boolean thumbTouched;
    private float touchDownX;
    private int touchSlop;

    /**
     * Pending delayed click report; a new tap disposes it, so only the latest tap within 400 ms is
     * reported.
     */
    private Disposable pendingDisposable;

    public interface Listener {
        void onSeekBarVehicleClick(String vehicleType);
        void onVehicleNearChanged(String vehicleType, boolean byUser);
    }

    public VehSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public VehSeekBar(Context context) {
        this(context, null);
    }

    public VehSeekBar(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.seekBarStyle);
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    private void init(Context context) {
        setOnSeekBarChangeListener(this);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        nodeDrawable = getResources().getDrawable(R.drawable.ic_seek_node);
        assert nodeDrawable != null;
        // Node bounds start at 0,0 so onDraw places each copy with a canvas translation.
        nodeDrawable.setBounds(0, 0, nodeDrawable.getIntrinsicWidth(), nodeDrawable.getIntrinsicHeight());
        // The thumb must be a LayerDrawable with a layer of id normal, which setThumbIcon swaps
        // for each vehicle icon.
        thumbDrawable = (LayerDrawable) getResources().getDrawable(R.drawable.veh_seek_bar);
        backgroundDrawable = getResources().getDrawable(R.drawable.ic_seek_background);
        setThumb(thumbDrawable);
        interpolator = new DecelerateInterpolator();
        setInterpolator(interpolator);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (fromUser) {
            userChangeCount++;
        }

        // With no vehicles, progress changes only count; the icon loads when the nearest node
        // changes, not on every progress step.
        if (!vehicleNears.isEmpty()) {
            final int index = indexForProgress(seekBar);
            final VehicleNear vehicleNear = vehicleNears.get(index);
            if (selectedIndex != index) {
                selectedIndex = index;
                loadThumb(vehicleNear);
            }
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // Counting restarts for each touch so animateToNode can tell a tap from a drag.
        userChangeCount = 0;
        startProgress = seekBar.getProgress();
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // With no vehicles there is no node to snap to.
        if (vehicleNears.isEmpty()) return;
        final int index = indexForProgress(seekBar);
        final String vehType = vehicleNears.get(index).getVehicleType();
        // The snap starts from the touch's start progress after a tap, or from the current
        // progress after a drag.
        animateToNode(index, true);

        if (listener != null) {
            listener.onVehicleNearChanged(vehType, true);
        }
    }

    private void loadThumb(final VehicleNear vehicleNear) {
        // A cached icon is applied at once; a type with no icon name and no cache entry keeps the
        // current thumb.
        if (thumbCache.containsKey(vehicleNear.getVehicleType())) {
            setThumbIcon(thumbCache.get(vehicleNear.getVehicleType()));

        } else if (!TextUtils.isEmpty(vehicleNear.getIcon())) {
            // Icon names are relative to the image base URL stored in DeviceDB.
            String url = DeviceDB.getInstance(getContext()).getImageUrl() + vehicleNear.getIcon();

            Glide.with(getContext())
                    .load(url)
                    .asBitmap()
                    .into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                            // The image can arrive after the selection has moved on; buildThumb
                            // checks for that.
                            buildThumb(vehicleNear, resource);
                        }
                    });
        }
    }

    private void buildThumb(final VehicleNear vehicleNear, Bitmap resource) {
        // Drops a late image whose vehicle is no longer selected or no longer in the list, so it
        // neither replaces the thumb nor enters the cache.
        if (selectedIndex != vehicleNears.indexOf(vehicleNear)) return;

        // Icons are brought to 74 by 74 pixels before cropping.
        int px = 74;
        Bitmap bitmap;
        // if resource size isn't same px, resize it
        if (resource.getHeight() != px || resource.getWidth() != px)  {
            bitmap = Bitmap.createScaledBitmap(resource, px, px, true);
        } else {
            bitmap = resource;
        }

        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        final Paint paint = new Paint();
        final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        final RectF rectF = new RectF(rect);
        // The mask is a rounded square whose corner radius equals its side length, 74 pixels.
        final float roundPx = bitmap.getWidth();

        paint.setAntiAlias(true);
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(0xff424242);
        canvas.drawRoundRect(rectF, roundPx, roundPx, paint);

        // SRC_IN keeps the icon's pixels only where the mask was drawn and takes their alpha from
        // it, cutting the icon to the mask's shape.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);

        Drawable drawable = new BitmapDrawable(getResources(), output);
        // Cached only after cropping, so a later selection of the same type skips both loading and
        // drawing.
        thumbCache.put(vehicleNear.getVehicleType(), drawable);
        setThumbIcon(drawable);
    }

    @Override
    public boolean onTouchEvent(@NonNull MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN: {
                touchDownX = event.getX();
                // The touch x is measured from the left padding and counts as on the thumb when it
                // lies between the thumb's left and right bounds.
                float diff = Math.abs(touchDownX - getPaddingLeft());
                thumbTouched = (diff >= thumbDrawable.getBounds().left) &&
                        ((diff <= thumbDrawable.getBounds().right));
                break;
            }
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                // A tap on the thumb that stays within touch slop becomes a click instead of a
                // seek. Returning true keeps the superclass from moving progress on this release;
                // a cancel is no tap and goes to the superclass.
                if (event.getActionMasked() == MotionEvent.ACTION_UP && listener != null && thumbTouched && !isDraggedBeyondSlop(event.getX())) {
                    if ((pendingDisposable != null) && !pendingDisposable.isDisposed()) {
                        pendingDisposable.dispose();
                    }

                    // The report waits 400 ms and runs on the main thread, where it reads the
                    // progress at that moment to choose the vehicle.
                    pendingDisposable = Observable.timer(400L, TimeUnit.MILLISECONDS)
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(this::notifyNearestVehicleClick, Throwable::printStackTrace);
                    return true;
                }
        }

        return super.onTouchEvent(event);
    }

    private void notifyNearestVehicleClick(Long aLong) {
        if (vehicleNears.isEmpty()) return;
        final int max = getMax();
        final int progress = getProgress();
        int index, itemCount = vehicleNears.size();

        if (itemCount > 1) {
            // Same nearest-node rounding as indexForProgress, applied to this view's own max and
            // progress.
            index = (progress / ((max + 1) / ((itemCount - 1) * 2)) + 1) / 2;
        } else {
            index = 0;
        }

        final VehicleNear vehicleNear = vehicleNears.get(index);
        if (listener != null) {
            listener.onSeekBarVehicleClick(vehicleNear.getVehicleType());
        }
    }

    private boolean isDraggedBeyondSlop(float eventX) {
        // Only horizontal movement counts, against the platform's scaled touch slop read in init.
        return Math.abs(eventX - touchDownX) > touchSlop;
    }

    @Override
    public Drawable getThumb() {
        return thumbDrawable;
    }

    public void setThumbIcon(Drawable drawable) {
        thumbDrawable.setDrawableByLayerId(R.id.normal, drawable);

        // The offset is a third of the layered thumb's intrinsic width, the same value
        // setVehicleNears sets after changing padding.
        int thumbOffset = thumbDrawable.getIntrinsicWidth() / 3;

        setThumb(thumbDrawable);
        setThumbOffset(thumbOffset);
    }

    /**
     * Node progress is index * max / (count - 1), with the divisor at least 1; for max 1500 and
     * three vehicles node 1 sits at 750. The animation starts from the touch's start progress
     * unless the user changed progress more than once, so a tap that jumped the thumb still slides
     * from where it was. With animate false nothing moves.
     */
    public void animateToNode(int index, boolean animate) {
        int max = Math.max(1, vehicleNears.size() - 1);
        int targetProgress = index * getMax() / max;
        int fromProgress = startProgress;
        if (userChangeCount > 1) {
            fromProgress = getProgress();
        }

        if (animate) {
            final ValueAnimator animator = ValueAnimator.ofInt(fromProgress, targetProgress);
            animator.setDuration(300L);
            animator.setInterpolator(interpolator);
            animator.addUpdateListener(this::applyAnimatedProgress);
            animator.start();
        }
    }

    private void applyAnimatedProgress(ValueAnimator animation) {
        setProgress((Integer) animation.getAnimatedValue());
    }

    @Override
    public void setProgressDrawable(Drawable d) {
        // Nested layers are rebuilt by copyLayers before the superclass receives the drawable.
        super.setProgressDrawable(copyLayers(d));
    }

    /**
     * Rebuilds each nested LayerDrawable as a new LayerDrawable with the same ids in the same
     * positions; drawables that are not layers are passed through as the same objects.
     */
    private Drawable copyLayers(Drawable drawable) {
        if (drawable instanceof LayerDrawable) {
            final LayerDrawable layers = (LayerDrawable) drawable;
            final int layerCount = layers.getNumberOfLayers();
            final Drawable[] copy = new Drawable[layerCount];
            for (int i = 0; i < layerCount; i++) {
                copy[i] = copyLayers(layers.getDrawable(i));
            }
            final LayerDrawable layerDrawable = new LayerDrawable(copy);
            for (int i = 0; i < layerCount; i++) {
                layerDrawable.setId(i, layers.getId(i));
            }
            return layerDrawable;
        } else {
            return drawable;
        }
    }

    /**
     * Rounds progress to the nearest node: the step (max + 1) / (2 * (count - 1)) is half the gap
     * between nodes. With max 1500 and three vehicles the step is 1501 / 4 = 375, so progress 374
     * gives (0 + 1) / 2 = 0, 500 gives (1 + 1) / 2 = 1 and 1500 gives (4 + 1) / 2 = 2. One vehicle
     * or none gives 0.
     */
    private int indexForProgress(SeekBar seekBar) {
        final int max = seekBar.getMax();
        final int progress = seekBar.getProgress();

        int index, itemCount = vehicleNears.size();
        if (itemCount > 1) {
            index = (progress / ((max + 1) / ((itemCount - 1) * 2)) + 1) / 2;
        } else {
            index = 0;
        }

        return index;
    }

    @Override
    protected synchronized void onDraw(@NonNull Canvas canvas) {
        // Background and node markers are drawn only for two or more vehicles, before the
        // superclass draws track and thumb over them.
        if (vehicleNears.size() > 1) {
            final int width = getWidth() - getPaddingLeft() - getPaddingRight();
            final int heightBack = getHeight();
            int paddingLeft = getPaddingLeft();
            int right = getWidth() - paddingLeft;
            // The right edge is width minus left padding, so the background relies on equal left
            // and right padding, which setVehicleNears sets.
            backgroundDrawable.setBounds(paddingLeft, getPaddingTop(), right, heightBack);
            backgroundDrawable.draw(canvas);

            int size = vehicleNears.size();
            size--;
            int baseDivider = width / size;
            float halfNodeWidth = (float) nodeDrawable.getIntrinsicWidth() / 2;

            // Only inner nodes get markers, i from 1 to count - 2; with a content width of 600 and
            // four vehicles the gap is 200, and markers are centered 200 and 400 past the left
            // padding.
            for (int i = 1; i < size; i++) {
                // Centered vertically in the view, then shifted down by half the top padding.
                float top = (float) heightBack / 2 - (float) nodeDrawable.getIntrinsicHeight() / 2 + (float) getPaddingTop() / 2;
                int l = (int)(baseDivider * i + paddingLeft - halfNodeWidth);
                int t = (int)( top );

                canvas.save();
                canvas.translate(l, t);
                nodeDrawable.draw(canvas);
                canvas.restore();
            }
        }

        super.onDraw(canvas);
    }

    @Override
    public void onInitializeAccessibilityEvent(@NonNull AccessibilityEvent event) {
        super.onInitializeAccessibilityEvent(event);
    }

    @Override
    public void onInitializeAccessibilityNodeInfo(@NonNull AccessibilityNodeInfo info) {
        super.onInitializeAccessibilityNodeInfo(info);
    }

    /**
     * Matches a top-level type first, then a top-level vehicle whose children contain the type,
     * selecting that parent; otherwise the first vehicle, so the list must not be empty. The
     * listener hears the result, marked as not by the user, even when the index did not change.
     */
    public void setSelectedVehicle(final String vehicleType) {
        VehicleNear dest = findByVehicleType(vehicleNears, vehicleType);
        if (dest == null) {
            for (VehicleNear vehicleNear : vehicleNears) {
                if (vehicleNear.getChild() != null) {
                    dest = findByVehicleType(vehicleNear.getChild(), vehicleType);
                    if (dest != null) {
                        dest = vehicleNear;
                        break;
                    }
                }
            }
        }

        if (dest == null) {
            dest = vehicleNears.get(0);
        }

        int index = vehicleNears.indexOf(dest);
        if (index != selectedIndex) {
            // The animation may not change progress (the node is already there), so the index is
            // set here for loadThumb's result to be kept.
            selectedIndex = index;
            animateToNode(index, true);
            loadThumb(dest);
        }

        if (listener != null) {
            listener.onVehicleNearChanged(dest.getVehicleType(), false);
        }
    }

    private VehicleNear findByVehicleType(List<VehicleNear> source, final String vehicleType) {
        return Iterables.tryFind(source, vehicleNear -> matchesVehicleType(vehicleType, vehicleNear)).orNull();
    }

    private static boolean matchesVehicleType(String vehicleType, VehicleNear vehicleNear) {
        return vehicleNear.getVehicleType().equals(vehicleType);
    }

    public void setVehicleNears(List<VehicleNear> vehicleNears) {
        // The given list is kept itself, not copied.
        this.vehicleNears = vehicleNears;
        // Another type may now sit at the selected index, so the next selection loads its thumb.
        selectedIndex = -1;

        ViewGroup.LayoutParams lp = getLayoutParams();
        int size = vehicleNears.size();
        // Fewer than two vehicles gives a max of 0 and a wrapped width; otherwise the bar fills
        // its parent with a range of 0 to 1500, the scale node progress is computed on. Layout
        // params must already be set.
        if (size < 2) {
            setMax(0);
            lp.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        } else {
            lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
            setMax(1500);
        }
        setLayoutParams(lp);

        // Left and right padding are equal and depend on the vehicle count.
        int paddingH = PaddingUtils.paddingRadio(getContext(), vehicleNears.size());
        setPadding(paddingH, getPaddingTop(), paddingH, getPaddingBottom());
        setThumbOffset(thumbDrawable.getIntrinsicWidth() / 3);

        requestLayout();
        invalidate();
    }
}
