/*
 * Custom view that draws one centred name per vehicle in its list on a single text line. onMeasure
 * takes the width from the spec and sets the height to one line of text plus vertical padding.
 * onDraw spaces the x positions evenly between side paddings from PaddingUtils.paddingRadio.
 * setVehicleNears replaces the list and asks for a new layout and a redraw.
 */
package com.mivitra.mdispatch.client.feature.trip.request;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.content.ContextCompat;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;

import com.mivitra.mdispatch.R;
import com.mivitra.mdispatch.client.core.model.vehicle.VehicleNear;
import com.mivitra.mdispatch.client.core.utils.PaddingUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Names of the vehicle types, each centred under its node of the VehSeekBar above. It uses the
 * same side padding as the seek bar, so label i sits where the seek bar puts node i.
 */
public class VehicleLabel extends View {
    private final TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    private List<VehicleNear> vehicleNears = new ArrayList<>();

    public VehicleLabel(Context context) {
        this(context, null);
    }

    public VehicleLabel(Context context, AttributeSet attrs) {
        super(context, attrs);
        textPaint.setTextSize(getResources().getDimensionPixelSize(R.dimen.size_small));
        textPaint.setColor(ContextCompat.getColor(context, R.color.text));
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setVehicleNears(List<VehicleNear> vehicleNears) {
        // Null becomes an empty list, so onDraw then draws nothing.
        this.vehicleNears = vehicleNears != null ? vehicleNears : new ArrayList<>();
        requestLayout();
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        // The ascent is negative, so descent minus ascent is the full line height.
        int height = (int) Math.ceil(fm.descent - fm.ascent) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int size = vehicleNears.size();
        if (size == 0) return;
        int pad = PaddingUtils.paddingRadio(getContext(), size);
        float width = getWidth() - 2f * pad;
        // Subtracting the negative ascent puts the top of the text at the top padding.
        float y = getPaddingTop() - textPaint.getFontMetrics().ascent;
        for (int i = 0; i < size; i++) {
            // With a width of 1000, pad 100 and 3 vehicles, the usable width is 800 and x is 100,
            // 500 and 900. A single vehicle is centred.
            float x = size > 1 ? pad + width * i / (size - 1) : getWidth() / 2f;
            String name = vehicleNears.get(i).getDisplayName();
            // A null name leaves its slot empty, but the other names keep their positions.
            if (name != null) canvas.drawText(name, x, y, textPaint);
        }
    }
}
