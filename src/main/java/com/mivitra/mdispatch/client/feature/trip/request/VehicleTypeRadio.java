package com.mivitra.mdispatch.client.feature.trip.request;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatRadioButton;
import android.util.AttributeSet;

import com.bumptech.glide.RequestManager;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;

/**
 * One vehicle type in a radio row: its name, with the type's image above it. Every tap is
 * reported, also on the radio that is already checked, before the tap checks it.
 */
public class VehicleTypeRadio extends AppCompatRadioButton {

    public interface Listener {
        void onVehicleClick(String vehicleId);
    }

    private Listener listener;
    private String vehicleId;
    private String url;

    public VehicleTypeRadio(Context context) {
        super(context);
    }

    public VehicleTypeRadio(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VehicleTypeRadio(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public String getVehicleId() {
        return vehicleId;
    }

    public void setVehicleId(String vehicleId) {
        this.vehicleId = vehicleId;
    }

    @Override
    public boolean performClick() {
        if (listener != null) {
            listener.onVehicleClick(vehicleId);
        }
        return super.performClick();
    }

    /**
     * Loads the image once per url and shows it above the text, half the item width wide.
     */
    public void setUrl(RequestManager glide, String url, int widthPx) {
        if (url == null || url.equals(this.url)) return;
        this.url = url;
        glide.load(url).asBitmap().into(new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                if (!url.equals(VehicleTypeRadio.this.url)) return;
                int w = Math.max(1, widthPx / 2);
                int h = Math.max(1, w * resource.getHeight() / Math.max(1, resource.getWidth()));
                Drawable drawable = new BitmapDrawable(getResources(), resource);
                drawable.setBounds(0, 0, w, h);
                setCompoundDrawables(null, drawable, null, null);
            }
        });
    }
}
