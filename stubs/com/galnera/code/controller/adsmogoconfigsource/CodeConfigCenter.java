/* Stand-in for the ad-mediation library that the adapters plug into: the config centre, which says the ad type to request and holds the splash view. */
package com.galnera.code.controller.adsmogoconfigsource;

import android.view.ViewGroup;

/**
 * The ad type being requested (2 banner, 128 full screen) and, for splash ads, the view group
 * they are shown in.
 */
public class CodeConfigCenter {
    private int adType;
    private ViewGroup view;

    public int getAdType() {
        return adType;
    }

    public void setAdType(int adType) {
        this.adType = adType;
    }

    public ViewGroup getView() {
        return view;
    }

    public void setView(ViewGroup view) {
        this.view = view;
    }
}
