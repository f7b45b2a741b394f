/*
 * Shows the vehicle-choice strip of the trip request screen and reports the chosen vehicle type to
 * a Listener. setVehicleNears feeds the VehicleNear list into one of two layouts picked by
 * Constants.TAXI_GROUP: a seek bar plus one VehicleHorizontalScrollView per multi entry, or one
 * VehicleRadioGroup per multi entry plus a single shared scroll view. Child views call back
 * through the three listener interfaces this class implements, and those calls reach
 * updateVehicleViews and updateDriverNear, which store selectedVehicleId and forward
 * onVehicleChanged. A repeat click on the selected id becomes listener.onVehicleClick. The bound
 * views are null until onFinishInflate has run.
 */
package com.mivitra.mdispatch.client.feature.trip.request;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.common.base.Predicate;
import com.mivitra.mdispatch.R;
import com.mivitra.lib.library.Constants;
import com.mivitra.mdispatch.client.core.model.vehicle.VehicleNear;
import com.mivitra.mdispatch.library.util.IterableUtils;
import com.mivitra.mdispatch.library.util.Log;

import java.util.ArrayList;
import java.util.List;

public class RequestView extends LinearLayout implements VehSeekBar.Listener, VehicleHorizontalScrollView.Listener, VehicleRadioGroup.Listener {

    /**
     * Callbacks to the host: onVehicleClick when the current selection is clicked again,
     * backToHome, and onVehicleChanged whenever the selection moves, with byUser carrying the
     * child view's isNew flag.
     */
    public interface Listener {
        void onVehicleClick(String vehicleId);
        void backToHome();
        void onVehicleChanged(String vehicleType, boolean byUser);
    }

    @BindView(R.id.containerVehicleRadio)
    HorizontalScrollView mContainerVehicleRadio;
    @BindView(R.id.vDivider) View mDividerView;
    @BindView(R.id.containerSlider) LinearLayout mContainerSlider;
    @BindView(R.id.containerConfirmation) LinearLayout mContainerConfirmation;
    @BindView(R.id.vehicleRadioGroup) LinearLayout mVehicleRadioGroup;
    @BindView(R.id.containerVHSV) LinearLayout mContainerVehicleHorizontalScrollView;
    @BindView(R.id.vehicleLabel) VehicleLabel mVehicleLabel;
    @BindView(R.id.vehSeekBar) VehSeekBar mVehSeekBar;
    @BindView(R.id.tvCreditCard) TextView mTextViewCreditCard;

    /**
     * The scroll view that the pager buttons act on. In taxi-group mode it is looked up again for
     * each selected type; otherwise it is the single scroll view created in setVehicleNears. It is
     * null before that and after removeAllView.
     */
    private VehicleHorizontalScrollView selectedScrollView;
    private Listener listener;
    /**
     * Last list passed to setVehicleNears; lookups by type search it and its children, so it must
     * be set before any callback arrives.
     */
    private List<VehicleNear> vehicleNears;
    private boolean confirmationView;
    /**
     * Id most recently passed to updateDriverNear; clicks are compared with it to tell a repeat
     * click from a new choice.
     */
    private String selectedVehicleId;

    public RequestView(Context context) {
        super(context);
    }

    public RequestView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RequestView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Fills the annotated fields and wires the imbPre/imbNext click handlers; every bound
        // field stays null until this runs.
        ButterKnife.bind(this);

        mVehSeekBar.setListener(this);
    }

    public void setVehicleNears(List<VehicleNear> vehicleNears) {
        this.vehicleNears = vehicleNears;

        // TAXI_GROUP chooses between the seek-bar layout and the radio-group layout;
        // updateVehicleViews and the click handlers branch on the same flag, so both paths must
        // stay in step.
        if (Constants.TAXI_GROUP) {
            addVehicleScrollViews(vehicleNears);

            mVehicleLabel.setVehicleNears(vehicleNears);
            mVehicleLabel.setVisibility(VISIBLE);

            mVehSeekBar.setVehicleNears(vehicleNears);
            // Re-applies the stored selection after the seek bar receives a new list, so a refresh
            // keeps the earlier choice.
            mVehSeekBar.setSelectedVehicle(selectedVehicleId);
            mVehSeekBar.setVisibility(VISIBLE);

            mContainerVehicleRadio.setVisibility(GONE);
        } else {
            mVehSeekBar.setVisibility(GONE);

            addVehicleRadioGroups();

            // The single scroll view is created once and reused across refreshes; removeAllView
            // nulls it so the next call builds a new one.
            if (selectedScrollView == null) {
                selectedScrollView = new VehicleHorizontalScrollView(getContext());
                mContainerVehicleHorizontalScrollView.removeAllViews();
                mContainerVehicleHorizontalScrollView.addView(selectedScrollView);
            }

            selectedScrollView.setListener(this);
            selectedScrollView.setVehicleNears(vehicleNears);
            View imbNext = findViewById(R.id.imbNext);
            // The next button shows only for more than three entries: five entries with a scroll
            // view not reporting next hidden give VISIBLE, and three entries give INVISIBLE.
            imbNext.setVisibility(vehicleNears.size() > 3 && !selectedScrollView.isNextHidden() ? VISIBLE : INVISIBLE);
            selectedScrollView.notifyDataSetChanged();
        }
    }

    /**
     * Clears the selection and the scroll views so the next setVehicleNears starts from an empty
     * container; the null check covers a call made before binding.
     */
    public void removeAllView(){
        selectedVehicleId = null;
        selectedScrollView = null;
        if(mContainerVehicleHorizontalScrollView != null){
            mContainerVehicleHorizontalScrollView.removeAllViews();
        }
    }


    /**
     * Reconciles the container's children with the list. An entry that is not multi loses any
     * scroll view it had, and a multi entry reuses the view matched by vehicle type or gets a new
     * hidden one. Matching is by type, not position, and new views stay GONE until
     * updateVehicleViews shows the selected one.
     */
    private void addVehicleScrollViews(List<VehicleNear> vehicleNears) {
        List<VehicleHorizontalScrollView> scrollViews = getVehicleHorizontalScrollView();
        for (VehicleNear vehicleNear : vehicleNears) {
            VehicleHorizontalScrollView scrollView = findScrollView(scrollViews, vehicleNear);

            if (!vehicleNear.isMulti()) {
                if (scrollView != null) {
                    mContainerVehicleHorizontalScrollView.removeView(scrollView);
                }
                continue;
            }
            if (scrollView == null) {
                scrollView = new VehicleHorizontalScrollView(getContext());
                scrollView.setVisibility(GONE);
                mContainerVehicleHorizontalScrollView.addView(scrollView);
            }

            scrollView.setListener(this);
            scrollView.setVehicleNear(vehicleNear);
        }
    }

    /**
     * Same reconciliation for radio groups, but over the stored vehicleNears field; a group being
     * removed is detached from this listener first so it stops calling back.
     */
    private void addVehicleRadioGroups() {
        List<VehicleRadioGroup> vehicleRadioGroupList = getVehicleRadioGroups();
        for (VehicleNear vehicleNear : vehicleNears) {
            VehicleRadioGroup vehicleRadioGroup = findRadioGroup(vehicleRadioGroupList, vehicleNear);

            if (!vehicleNear.isMulti()) {
                if (vehicleRadioGroup != null) {
                    vehicleRadioGroup.removeListener(this);
                    mVehicleRadioGroup.removeView(vehicleRadioGroup);
                }
                continue;
            }

            if (vehicleRadioGroup == null) {
                vehicleRadioGroup = new VehicleRadioGroup(getContext());
                vehicleRadioGroup.addListener(this);
                vehicleRadioGroup.setVisibility(GONE);
                mVehicleRadioGroup.addView(vehicleRadioGroup);
            }

            vehicleRadioGroup.setVehicleNear(vehicleNear);
        }
    }

    /**
     * Hides every per-type child, then shows the one matching vehicleType, if any. With a match,
     * the id reported is the child's own vehicle id rather than vehicleType. Without a match, the
     * container and divider are hidden and vehicleType itself is reported.
     */
    private void updateVehicleViews(String vehicleType, boolean isNew) {
        VehicleNear vehicleNear = findVehicleNear(vehicleType);

        if (Constants.TAXI_GROUP) {
            List<VehicleHorizontalScrollView> scrollViews = getVehicleHorizontalScrollView();
            for (VehicleHorizontalScrollView scrollView : scrollViews) {
                scrollView.setVisibility(GONE);
            }
            selectedScrollView = findScrollView(scrollViews, vehicleNear);
            if (selectedScrollView != null) {
                mContainerVehicleHorizontalScrollView.setVisibility(VISIBLE);
                mDividerView.setVisibility(VISIBLE);
                selectedScrollView.setVisibility(VISIBLE);
                updateDriverNear(selectedScrollView.getVehicleId(), isNew);

                View imbNext = findViewById(R.id.imbNext);
                // The pager buttons depend on the selected entry's child count. With more than
                // three children, for example four, the scroll view's hidden flags decide; with
                // null or at most three children, both buttons stay invisible.
                imbNext.setVisibility(vehicleNear.getChild() != null && vehicleNear.getChild().size() > 3 && !selectedScrollView.isNextHidden() ? VISIBLE : INVISIBLE);
                View imbPre = findViewById(R.id.imbPre);
                imbPre.setVisibility(vehicleNear.getChild() != null && vehicleNear.getChild().size() > 3 && selectedScrollView.isPreHidden()? VISIBLE : INVISIBLE);
            } else {
                updateDriverNear(vehicleType, isNew);
                mContainerVehicleHorizontalScrollView.setVisibility(GONE);
                mDividerView.setVisibility(GONE);
                View imbNext = findViewById(R.id.imbNext);
                imbNext.setVisibility(INVISIBLE);
                View imbPre = findViewById(R.id.imbPre);
                imbPre.setVisibility(INVISIBLE);
            }
        } else {
            List<VehicleRadioGroup> vehicleRadioGroupList = getVehicleRadioGroups();
            for (VehicleRadioGroup vehicleRadioGroup : vehicleRadioGroupList) {
                vehicleRadioGroup.setVisibility(GONE);
            }

            VehicleRadioGroup radioGroup = findRadioGroup(vehicleRadioGroupList, vehicleNear);
            if (radioGroup != null) {
                mContainerVehicleRadio.setVisibility(VISIBLE);
                mDividerView.setVisibility(VISIBLE);
                radioGroup.setVisibility(VISIBLE);
                updateDriverNear(radioGroup.getVehicleId(), isNew);
            } else {
                updateDriverNear(vehicleType, isNew);
                mContainerVehicleRadio.setVisibility(GONE);
                mDividerView.setVisibility(GONE);
            }
        }
    }

    /**
     * Casts each child, so the container must hold only VehicleHorizontalScrollView instances; any
     * other child throws ClassCastException here.
     */
    private List<VehicleHorizontalScrollView> getVehicleHorizontalScrollView() {
        List<VehicleHorizontalScrollView> scrollViewList = new ArrayList<>();
        for (int i = 0; i < mContainerVehicleHorizontalScrollView.getChildCount(); i++) {
            scrollViewList.add((VehicleHorizontalScrollView) mContainerVehicleHorizontalScrollView.getChildAt(i));
        }

        return scrollViewList;
    }

    /**
     * The same cast rule applies to mVehicleRadioGroup, which must hold only VehicleRadioGroup
     * children.
     */
    private List<VehicleRadioGroup> getVehicleRadioGroups() {
        List<VehicleRadioGroup> vehicleRadioGroupList = new ArrayList<>();
        for (int i = 0; i < mVehicleRadioGroup.getChildCount(); i++) {
            vehicleRadioGroupList.add((VehicleRadioGroup) mVehicleRadioGroup.getChildAt(i));
        }

        return vehicleRadioGroupList;
    }

    private Predicate<VehicleNear> vehicleTypePredicate(final String vehicleType) {
        return vehicleNear -> isVehicleType(vehicleType, vehicleNear);
    }

    private static boolean isVehicleType(String vehicleType, VehicleNear vehicleNear) {
        // A null entry gives false, but equals is called on the entry's type, so a null type
        // throws NullPointerException.
        return vehicleNear != null && vehicleNear.getVehicleType().equals(vehicleType);
    }

    /**
     * Searches the top-level entries first, then each parent's children in list order, and returns
     * the first match or null; a type present at both levels resolves to the top-level entry.
     */
    private VehicleNear findVehicleNear(String vehicleType) {
        VehicleNear vehicleNear = IterableUtils.tryFind(vehicleNears, vehicleTypePredicate(vehicleType)).orNull();

        // Find in child
        if (vehicleNear == null) {
            for (VehicleNear parent : vehicleNears) {
                if (parent.getChild() != null) {
                    vehicleNear = IterableUtils.tryFind(parent.getChild(), vehicleTypePredicate(vehicleType)).orNull();
                    if (vehicleNear != null) {
                        break;
                    }
                }
            }
        }

        return vehicleNear;
    }

    /**
     * Matches groups by the vehicle type of the entry each group holds; a null entry matches none,
     * so the result is null.
     */
    private VehicleRadioGroup findRadioGroup(List<VehicleRadioGroup> groups, VehicleNear vehicleNear) {
        return IterableUtils.tryFind(groups, group -> matchesRadioGroup(vehicleNear, group)).orNull();
    }

    private static boolean matchesRadioGroup(VehicleNear vehicleNear, VehicleRadioGroup group) {
        return vehicleNear != null && group != null && group.getVehicleNear().getVehicleType().equals(vehicleNear.getVehicleType());
    }

    /**
     * Same type matching for scroll views; a null entry yields null.
     */
    private VehicleHorizontalScrollView findScrollView(List<VehicleHorizontalScrollView> scrollViews, VehicleNear vehicleNear) {
        return IterableUtils.tryFind(scrollViews, scrollView -> matchesScrollView(vehicleNear, scrollView)).orNull();
    }

    private static boolean matchesScrollView(VehicleNear vehicleNear, VehicleHorizontalScrollView scrollView) {
        return vehicleNear != null && scrollView != null && scrollView.getVehicleNear().getVehicleType().equals(vehicleNear.getVehicleType());
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * confirmationView records which of the two panels is showing, for isConfirmationView to read.
     */
    public void showConfirmationView() {
        setConfirmationView(true);
        mContainerSlider.setVisibility(GONE);
        mContainerConfirmation.setVisibility(VISIBLE);
    }

    public void showRequestView() {
        setConfirmationView(false);
        mContainerSlider.setVisibility(VISIBLE);
        mContainerConfirmation.setVisibility(GONE);
    }

    /**
     * Only a click on the already-selected id is passed on. In taxi-group mode it is passed when
     * the type has no scroll view or the scroll view's own id equals the click; in radio mode,
     * only when the type has no radio group. Clicks on any other id are dropped.
     */
    @Override
    public void onVehicleClick(String vehicleId) {
        if (listener != null) {
            if (vehicleId.equals(selectedVehicleId)) {
                VehicleNear vehicleNear = findVehicleNear(vehicleId);

                if(Constants.TAXI_GROUP){
                    // Also updates selectedScrollView, so the pager buttons then act on the
                    // clicked type's scroll view.
                    selectedScrollView = findScrollView(getVehicleHorizontalScrollView(), vehicleNear);
                    if(selectedScrollView == null || vehicleId.equals(selectedScrollView.getVehicleId())){
                        listener.onVehicleClick(vehicleId);
                    }
                }else{
                    VehicleRadioGroup foundGroup = findRadioGroup(getVehicleRadioGroups(), vehicleNear);
                    if(foundGroup == null){
                        listener.onVehicleClick(vehicleId);
                    }
                }
            }
        }
    }

    /**
     * A seek bar type with no scroll view of its own is passed on at once as a click; a type with
     * a scroll view is not, and selectedScrollView now points at that view.
     */
    @Override
    public void onSeekBarVehicleClick(String vehicleId) {
        VehicleNear vehicleNear = findVehicleNear(vehicleId);
        selectedScrollView = findScrollView(getVehicleHorizontalScrollView(), vehicleNear);
        if (selectedScrollView == null) {
            listener.onVehicleClick(vehicleId);
        }
    }

    @OnClick(R.id.imbPre)
    void onPreClick() {
        if (selectedScrollView != null) {
            selectedScrollView.pageScroll(HorizontalScrollView.FOCUS_LEFT);
        }
    }

    @OnClick(R.id.imbNext)
    void onNextClick() {
        if (selectedScrollView != null) {
            selectedScrollView.pageScroll(HorizontalScrollView.FOCUS_RIGHT);
        }
    }

    public boolean isConfirmationView() {
        return confirmationView;
    }

    private void setConfirmationView(boolean confirmationView) {
        this.confirmationView = confirmationView;
    }

    /**
     * Masks all but the last four characters, so a 10-character input shows as "***" plus its last
     * four. Inputs of four characters or fewer, empty or null are shown unchanged.
     */
    public void setSelectedCard(String creditCardNumber) {
        String text = creditCardNumber;
        if (!TextUtils.isEmpty(creditCardNumber) && creditCardNumber.length() > 4) {
            int lastLength = 4;
            text = "***" + creditCardNumber.substring(creditCardNumber.length() - lastLength, creditCardNumber.length());
        }
        mTextViewCreditCard.setText(text);
    }

    public void setSelectedCard(int resId) {
        mTextViewCreditCard.setText(resId);
    }

    @Override
    public void onVehicleNearChanged(String vehicleType, boolean isNew) {
        updateVehicleViews(vehicleType, isNew);
    }

    /**
     * In taxi-group mode a new type is only reported, with no layout change; the same type again
     * with isNew true counts as a repeat click and goes through onVehicleClick's checks.
     */
    @Override
    public void onVehicleNearHorizontalChanged(String vehicleType, boolean isNew) {
        if (Constants.TAXI_GROUP) {
            if (!vehicleType.equals(selectedVehicleId)) {
                updateDriverNear(vehicleType, isNew);
            } else if (isNew) {
                onVehicleClick(vehicleType);
            }
        } else {
            updateVehicleViews(vehicleType, isNew);
        }
    }

    /**
     * A different id moves the selection; the same id with isNew true goes straight to
     * listener.onVehicleClick, skipping the checks in onVehicleClick.
     */
    @Override
    public void onVehicleViewOptionChanged(String vehicleNearId, boolean isNew) {
        if (!vehicleNearId.equals(selectedVehicleId)) {
            updateDriverNear(vehicleNearId, isNew);
        }else{
            if(isNew){
                listener.onVehicleClick(vehicleNearId);
            }
        }
    }

    @Override
    public void onHidePre(boolean hide) {
        View imbPre = findViewById(R.id.imbPre);
        imbPre.setVisibility(hide ? VISIBLE : INVISIBLE);
    }

    /**
     * With hide true the next button becomes INVISIBLE rather than GONE, so it keeps its space in
     * the layout.
     */
    @Override
    public void onHideNext(boolean hide) {
        View imbNext = findViewById(R.id.imbNext);
        imbNext.setVisibility(hide ? INVISIBLE : VISIBLE);
    }

    @Override
    public void backToHome() {
        if (listener != null) {
            listener.backToHome();
        }
    }

    /**
     * The id is stored before the listener is told, so listener code that calls back into this
     * view already sees the new selection.
     */
    private void updateDriverNear(String vehicleId, boolean byUser) {
        selectedVehicleId = vehicleId;
        if (listener != null) {
            listener.onVehicleChanged(vehicleId, byUser);
        }
        Log.e("RequestView", "updateDriverNear - " + vehicleId);
    }
}
