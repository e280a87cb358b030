/*
 * Wraps one native ad's inflated layout in a FrameLayout and keeps the ad it shows; create
 * inflates first and binds second, and reset drops the reference.
 */
package com.support.google.ads.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.support.google.ads.NativeAd;

/**
 * Holds the views of one native ad and the ad they show.
 */
public class AdContainerView extends FrameLayout {
    NativeAd ad;

    public AdContainerView(Context context) {
        super(context);
    }

    public static AdContainerView create(Context context, int layoutId, NativeAd ad, NativeAd.ViewOptions viewOptions) {
        AdContainerView view = new AdContainerView(context);
        // attachToRoot true makes the inflated layout a child of this view, so a new container has
        // exactly one child.
        LayoutInflater.from(context).inflate(layoutId, view, true);
        view.bind(ad, viewOptions);
        return view;
    }

    public void bind(NativeAd ad, NativeAd.ViewOptions viewOptions) {
        this.ad = ad;
    }

    public void reset() {
        ad = null;
    }
}
