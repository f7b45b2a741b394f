/*
 * Shows the child vehicle types of a selected vehicle as a horizontally scrolling row of radio
 * buttons, sized so at most three fit across the display. setVehicleNears reuses, reorders, adds
 * and removes radios to match the list, shrinks all labels until the widest name fits an item, and
 * checks the first radio when none is checked. Touch handling and onScrollChanged share
 * currentScrollX and touchActive to snap the row to an item once a drag or fling slows, and
 * scrolling tells the listener whether the previous and next controls should hide. Checking a
 * radio reports its type as a user choice; notifyDataSetChanged reports the checked one as not.
 */
package com.mivitra.mdispatch.client.feature.trip.request;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.support.v4.content.ContextCompat;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.mivitra.mdispatch.R;
import com.mivitra.mdispatch.client.core.app.DispatchActivity;
import com.mivitra.mdispatch.client.core.database.DeviceDB;
import com.mivitra.mdispatch.client.core.model.vehicle.VehicleNear;
import com.mivitra.mdispatch.library.util.IterableUtils;
import com.mivitra.mdispatch.library.util.Log;

import java.util.ArrayList;
import java.util.List;

public class VehicleHorizontalScrollView extends HorizontalScrollView implements View.OnLayoutChangeListener,
																				 RadioGroup.OnCheckedChangeListener {
	/**
	 * Caps both the item width computation and the hide-next test.
	 */
	static final float maxVisibleCount = 3.0f;

	private int itemSpacing;
	private boolean hideNext = false;
	private boolean hidePre = false;

	private Interpolator interpolator;

	private float touchStartX;
	/**
	 * True from touch down until release or cancel, and set again before a settle snap, so a
	 * slowing fling is snapped once.
	 */
	private boolean touchActive;
	/**
	 * Last scroll position from onScrollChanged, the start value of every scroll animation.
	 */
	private int currentScrollX;
	private WindowManager windowManager;

	private Listener listener;

	private TextPaint textPaint;
	private List<VehicleNear> vehicleNears;

	private VehicleNear selectedVehicleNear;
	@BindView(R.id.vehicle)     RadioGroup mRadioGroup;

	/**
	 * Set while the row checks its default radio, so onCheckedChanged reports nothing then.
	 */
	private boolean suppressCallback;
	/**
	 * Size of the latest move step, compared on release to decide whether to snap.
	 */
	private float touchDeltaX;
	private boolean injected;

	public interface Listener {
		void onHideNext(boolean isHide);
		void onHidePre(boolean isHide);
		void onVehicleNearHorizontalChanged(String vehicleType, boolean byUser);
		void onVehicleClick(String vehicleId);
		void backToHome();
	}

	public VehicleHorizontalScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		inflate(context, R.layout.vehicle_horizontal_scroll_view, this);
		ButterKnife.bind(this);
		mRadioGroup.setOnCheckedChangeListener(this);

		// Injection runs only for a DispatchActivity context.
		if (!injected && context instanceof DispatchActivity) {
			((DispatchActivity) context).inject(this);
			injected = true;
		}
		windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		itemSpacing = getResources().getDimensionPixelSize(R.dimen.pad_28);

		final Rect bounds = new Rect();
		textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
		textPaint.density = getResources().getDisplayMetrics().density;
		textPaint.setTextSize(getResources().getDimensionPixelSize(R.dimen.size_small));
		textPaint.setAntiAlias(true);
		textPaint.setColor(ContextCompat.getColor(context, R.color.text));
		textPaint.getTextBounds("W", 0, 1, bounds);
		textPaint.setTypeface(Typeface.DEFAULT);

		interpolator = new DecelerateInterpolator();
		mRadioGroup.addOnLayoutChangeListener(this);
	}

	public VehicleHorizontalScrollView(Context context) {
		this(context, null);
	}

	public VehicleHorizontalScrollView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	boolean isNextHidden() {
		return hideNext;
	}

	boolean isPreHidden() {
		return hidePre;
	}

	VehicleNear getVehicleNear() {
		return selectedVehicleNear;
	}
	/**
	 * Stores the parent vehicle and shows its children, so getVehicleNear returns that parent, not
	 * a child; the parent must have a child list.
	 */
	void setVehicleNear(VehicleNear vehicleNear) {
		selectedVehicleNear = vehicleNear;

		final List<VehicleNear> children = vehicleNear.getChild();
		setVehicleNears(children);
	}

	public void setListener(Listener listener) {
		this.listener = listener;
	}

	/**
	 * Width per item from the full display width, not this view's, leaving itemSpacing at both
	 * ends and between items; counts above three act as three. With a 1080-pixel display, 56-pixel
	 * spacing and three or more items: (1080 - 56 * 4) / 3 = 285.
	 */
	private int computeItemWidth(float size) {
		size = (size > maxVisibleCount) ? maxVisibleCount : size;

		Display display = windowManager.getDefaultDisplay();
		Point displaySize = new Point();
		display.getSize(displaySize);
		return (int) ((displaySize.x - (itemSpacing * (size + 1))) / size);
	}

	void setVehicleNears(final List<VehicleNear> vehicleNears)
	{
		this.vehicleNears = vehicleNears;
		// Snapshot of the radios in their order before the rebuild; positions and stale radios are
		// judged against it.
		final List<VehicleTypeRadio> vehicles = getVehicleRadios();

		int index = 0;
		int itemWidth = computeItemWidth(vehicleNears.size());

		String urlBase = DeviceDB.getInstance(getContext()).getImageUrl();
		float maxWidth = 0;
		String widestName = "";
		// Names are measured at the full size each time, so a list of short names is not left at
		// the size an earlier long name shrank it to.
		textPaint.setTextSize(getResources().getDimensionPixelSize(R.dimen.size_small));

		for (VehicleNear vehicleNear : vehicleNears) {
			VehicleTypeRadio view = findRadio(vehicles, vehicleNear.getVehicleType());
			if (view == null) {
				view = (VehicleTypeRadio) inflate(getContext(), R.layout.vehicle_type_radio, null);
				mRadioGroup.addView(view);
			}
			// A newly inflated radio is not in the snapshot, so its position is -1 and it is
			// always moved from the end to its place.
			final int orderIndex = vehicles.indexOf(view);
			if (index != orderIndex) {
				mRadioGroup.removeView(view);
				mRadioGroup.addView(view, index);
			}

			view.setLayoutParams(new LinearLayout.LayoutParams(itemWidth, ViewGroup.LayoutParams.MATCH_PARENT, 1.0f));
			view.setListener(this::notifyVehicleClick);
			view.setVehicleId(vehicleNear.getVehicleType());
			// The radio's image path is the vehicle's getIs value appended to the image base URL.
			String url = urlBase + vehicleNear.getIs();
			view.setUrl(Glide.with(getContext()), url, itemWidth);
			view.setText(vehicleNear.getDisplayName());

			float measureTextVehName = textPaint.measureText(vehicleNear.getDisplayName());
			// The first name always becomes the widest, even if it measures 0.
			if ( (maxWidth == 0) || (measureTextVehName > maxWidth) )
			{
				maxWidth = measureTextVehName;
				widestName = vehicleNear.getDisplayName();
			}
			index++;
		}

		float currentTextSize = textPaint.getTextSize();
		float maxWidthDisplay = maxWidth;

		// Shrinks one pixel at a time until the widest name fits an item; the final size goes to
		// every radio, so all labels match.
		while (maxWidthDisplay > itemWidth)
		{
			currentTextSize -= 1;

			textPaint.setTextSize(currentTextSize);
			maxWidthDisplay = textPaint.measureText(widestName);
		}

		setTextSize(currentTextSize);

		// Runs after the loop so radios just placed stay; a removed radio that was checked clears
		// the check, which the next step replaces.
		removeStaleRadios(vehicles, vehicleNears);

		// If nothing is checked after rebuilding, the first radio, if any, is checked.
		// suppressCallback keeps onCheckedChanged from reporting this as a user choice.
		if (mRadioGroup.getCheckedRadioButtonId() == -1 && mRadioGroup.getChildCount() > 0) {
			suppressCallback = true;
			View child = mRadioGroup.getChildAt(0);
			mRadioGroup.check(child.getId());
			suppressCallback = false;

			// backToHome follows each time the default radio is checked here.
			if (listener != null) {
				listener.backToHome();
			}
		}
	}

	private void notifyVehicleClick(String vehicleId) {
		if (listener != null) {
			listener.onVehicleClick(vehicleId);
		}
	}

	private void setTextSize(float currentTextSize) {
		for (VehicleTypeRadio vehicleTypeRadio : getVehicleRadios()) {
			vehicleTypeRadio.setTextSize(TypedValue.COMPLEX_UNIT_PX, currentTextSize);
		}
	}

	String getVehicleId() {
		// Requires a checked radio.
		int checkedRadioButtonId = mRadioGroup.getCheckedRadioButtonId();
		View view = mRadioGroup.findViewById(checkedRadioButtonId);
		VehicleTypeRadio vrb = (VehicleTypeRadio) view;

		return vrb.getVehicleId();
	}

	@Override
	protected void onScrollChanged(int x, int y, int oldX, int oldY) {
		super.onScrollChanged(x, y, oldX, oldY);
		currentScrollX = x;

		// At rest at the start, the hide flags reset without the listener being told.
		if ( x == 0 && oldX == 0)
		{
			hidePre = false;
			hideNext = false;

			return;
		}

		int prevIndex = indexForScroll(currentScrollX);
		if (listener != null) {
			int size = vehicleNears.size();
			// Next hides when everything fits or the last three items are in view; with five
			// items, index 2 gives 5 - 2 = 3, so it hides. Previous hides only at index 0.
			hideNext = (size <= maxVisibleCount) || (size - prevIndex == maxVisibleCount);
			listener.onHideNext(hideNext);

			hidePre = (prevIndex < 1) ? false : true;
			listener.onHidePre(hidePre);
		}

		// A step under 2 pixels with no touch means a fling is settling; touchActive is set before
		// snapping so the snap animation's own small steps do not start another.
		if (!touchActive && Math.abs(x - oldX) < 2) {
			touchActive = true;
			snapToNearest();
		}
	}

	@Override
	public boolean pageScroll(int direction) {
		// Moves by the view width to the item nearest the target; rightward starts from half the
		// spacing at the left edge and is clamped so the page ends at the content's right edge.
		// The move is animated like every scrollToItem call.
		boolean right = direction == View.FOCUS_RIGHT;

		int width = getWidth();
		if (right) {
			int delta = (getScrollX() > 0) ? getScrollX() : itemSpacing / 2;
			int to = delta + width;

			if ((getChildCount() > 0) && ( (to + width) > getChildAt(0).getRight() )) {
				to -= to + width - getChildAt(0).getRight();
			}
			scrollToItem(indexForScroll(to), false);
		} else {
			int to = getScrollX() - width;
			to = (to < 0) ? 0 : to;
			scrollToItem(indexForScroll(to), false);
		}

		return true;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// The x used is the mean over all pointers, leaving out one going up, so lifting a finger
		// does not jump the reference; pointers at 100 and 300 give 200.
		int INVALID_POINTER_ID = -1;

		final int action = ev.getAction();
		final int actionCode = action & MotionEvent.ACTION_MASK;
		final boolean pointerUp = actionCode == MotionEvent.ACTION_POINTER_UP;
		final int skipIndex = pointerUp ? ev.getActionIndex() : INVALID_POINTER_ID;

		float sumX = 0;
		final int count = ev.getPointerCount();
		for (int i = 0; i < count; i++) {
			if (skipIndex == i) {
				continue;
			}

			sumX += ev.getX(i);
		}
		final int div = pointerUp ? count - 1 : count;
		float touchX = sumX / div;

		// A new gesture sets the reference and marks a touch as active, which keeps
		// onScrollChanged from snapping mid-drag.
		if (actionCode == MotionEvent.ACTION_DOWN) {
			touchStartX = touchX;
			touchActive = true;
		}

		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		int INVALID_POINTER_ID = -1;

		final int action = ev.getAction();
		final int actionCode = action & MotionEvent.ACTION_MASK;
		final boolean pointerUp = actionCode == MotionEvent.ACTION_POINTER_UP;
		final int skipIndex = pointerUp ? ev.getActionIndex() : INVALID_POINTER_ID;

		float sumX = 0;
		final int count = ev.getPointerCount();
		for (int i = 0; i < count; i++) {
			if (skipIndex == i) {
				continue;
			}

			sumX += ev.getX(i);
		}
		final int div = pointerUp ? count - 1 : count;
		float touchX = sumX / div;

		float dX;
		switch (actionCode) {
			case MotionEvent.ACTION_DOWN:
				break;
			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_UP:
				// On release a slow last step, 5 pixels or less, snaps now; a faster one leaves
				// the fling running for onScrollChanged to snap when it slows.
				touchActive = false;
				if (touchDeltaX <= 5) {
					snapToNearest();
				}
				break;
			case MotionEvent.ACTION_MOVE:
				dX = touchStartX - touchX;
				touchDeltaX = Math.abs(dX);

				// The reference moves only after 2 pixels, so touchDeltaX is the size of the
				// latest step rather than of the whole drag.
				if (touchDeltaX >= 2) {
					touchStartX = touchX;
				}
				break;
			case MotionEvent.ACTION_POINTER_UP:
				break;
		}

		return super.onTouchEvent(ev);
	}

	private void snapToNearest() {
		int index = indexForScroll(currentScrollX);
		scrollToItem(index, true);
	}

	/**
	 * Same rounding as the seek bar, over the RadioGroup's full width: with width 1200 and four
	 * items the half step is 1201 / 6 = 200, so scroll 250 gives (1 + 1) / 2 = 1. Needs the child
	 * and a list set.
	 */
	private int indexForScroll(int scrollX) {
		int totalWidth = getChildAt(0).getWidth();
		int index, itemCount = vehicleNears.size();
		if (itemCount > 1) {
			index = (scrollX / ((totalWidth + 1) / ((itemCount - 1) * 2)) + 1) / 2;
		} else {
			index = 0;
		}

		return index;
	}

	/**
	 * The target is the item's left edge, or, with animate true, the next item's left edge when
	 * the current position is closer to it; both cases animate over 300 ms from currentScrollX.
	 * With 285-pixel items and 56 spacing, index 1 spans 341 to 682, so an animated snap from 600
	 * goes to 682.
	 */
	private void scrollToItem(int index, boolean animate) {
		int itemWidth = computeItemWidth(vehicleNears.size());

		int left = (itemWidth + itemSpacing) * index;
		int right = (index + 1) * (itemWidth + itemSpacing);
		int to = animate && Math.abs(currentScrollX - left) > Math.abs(currentScrollX - right) ? right : left;

		final ValueAnimator animator = ValueAnimator.ofInt(currentScrollX, to);
		animator.setDuration(300);
		animator.setInterpolator(interpolator);
		animator.addUpdateListener(this::applyScrollAnimation);
		animator.start();
	}

	private void applyScrollAnimation(ValueAnimator animation) {
		scrollTo((Integer) animation.getAnimatedValue(), 0);
	}

	/*
	 * On check change
	 */
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		if (suppressCallback) return;

		// A check id that finds no radio is ignored.
		VehicleTypeRadio vrb = (VehicleTypeRadio) group.findViewById(checkedId);
		if (vrb != null) {
			String vehicleId = vrb.getVehicleId();
			if (listener != null) {
				listener.onVehicleNearHorizontalChanged(vehicleId, true);
			}
		}
	}

	private void removeStaleRadios(List<VehicleTypeRadio> radios, List<VehicleNear> vehicleNears) {
		for (VehicleTypeRadio view : radios) {
			// A radio whose id matches no vehicle type is removed, and if it was checked the
			// group's check is cleared first.
			boolean used = IterableUtils.any(vehicleNears, part -> matchesRadio(view, part));
			if (!used) {
				if (view.isChecked()) {
					mRadioGroup.clearCheck();
				}
				mRadioGroup.removeView(view);
			}
		}
	}

	private static boolean matchesRadio(VehicleTypeRadio view, VehicleNear part) {
		return view.getVehicleId().equals(part.getVehicleType());
	}

	private List<VehicleTypeRadio> getVehicleRadios() {
		List<VehicleTypeRadio> result = new ArrayList<>();
		for (int i = 0; i < mRadioGroup.getChildCount(); i++) {
			result.add((VehicleTypeRadio) mRadioGroup.getChildAt(i));
		}
		return result;
	}

	private VehicleTypeRadio findRadio(List<VehicleTypeRadio> vehicles, final String vehicleType) {
		return IterableUtils.tryFind(vehicles, radio -> matchesVehicleId(vehicleType, radio)).orNull();
	}

	private static boolean matchesVehicleId(String vehicleType, VehicleTypeRadio radio) {
		return radio.getVehicleId().equals(vehicleType);
	}

	public void notifyDataSetChanged() {
		if (listener != null) {
			// Reports the checked radio's type as not chosen by the user; a radio must be checked.
			listener.onVehicleNearHorizontalChanged(getVehicleId(), false);
		}
	}

	@Override
	public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
		Log.e("onLayoutChange", left + " - " + right + " - " + oldLeft + " - " + oldRight);
		// Registered on the RadioGroup; a change of its right edge means the row's width changed,
		// so it scrolls back to the checked radio, starting from that radio's left edge or from
		// half the spacing when the edge is 0. A radio must be checked.
		if (oldRight != right) {
			View view = mRadioGroup.findViewById(mRadioGroup.getCheckedRadioButtonId());
			currentScrollX = (view.getLeft() != 0) ? view.getLeft() : itemSpacing / 2;
			scrollToItem(mRadioGroup.indexOfChild(view), false);
		}
	}
}
