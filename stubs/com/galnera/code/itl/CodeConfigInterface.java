/* Stand-in for the ad-mediation library that the adapters plug into: what the host gives an adapter (its activity, the config centre, the banner container). */
package com.galnera.code.itl;

import android.app.Activity;
import android.view.View;
import android.widget.RelativeLayout;

import com.galnera.code.controller.adsmogoconfigsource.CodeConfigCenter;

import java.lang.ref.WeakReference;

/**
 * The host side of the mediation library, as seen by an adapter.
 */
public interface CodeConfigInterface {
    WeakReference<Activity> getActivityReference();

    CodeConfigCenter getCodeConfigCenter();

    /** Adds a banner ad view to the host's ad container. */
    void addMogoView(View view, RelativeLayout.LayoutParams layoutParams);
}
