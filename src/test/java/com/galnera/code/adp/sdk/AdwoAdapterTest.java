/*
 * Tests AdwoAdapter and AdwoSplashAdapter on banner (type 2), full-screen (type 128) and splash
 * (type 0) requests, with an unhandled type 4 as a failure case. The host, core and listener below
 * record every call into said, so each test can assert the exact order of reports. Work that the
 * AdWo views and displayer post to the main looper runs only when idle() is called, so each test
 * idles after handle(). The splash test calls requestTimeOut() directly instead of waiting for the
 * timer. It then checks that answers arriving afterwards add no report and no view.
 */
package com.galnera.code.adp.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.adwo.adsdk.AdwoAdView;
import com.galnera.code.adp.CodeAdapter;
import com.galnera.code.controller.CodeCore;
import com.galnera.code.controller.adsmogoconfigsource.CodeConfigCenter;
import com.galnera.code.itl.CodeConfigInterface;
import com.galnera.code.model.obj.Ration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Does the ad-mediation library's part for the AdWo adapters: gives them a host activity, the
 * config centre and the banner container, sets its listeners and calls handle().
 */
@RunWith(RobolectricTestRunner.class)
public class AdwoAdapterTest {
	/** What the adapters told the mediation library, in order. */
	private final List<Object> said = new ArrayList<>();
	/**
	 * Shared with the adapters through host; handle() writes the ad type into it, and the splash
	 * tests set its view.
	 */
	private final CodeConfigCenter center = new CodeConfigCenter();
	private Activity activity;
	private RelativeLayout container;

	private final CodeConfigInterface host = new CodeConfigInterface() {
		public WeakReference<Activity> getActivityReference() {
			// Builds a new reference on each call, because setUp assigns a fresh activity before
			// every test.
			return new WeakReference<>(activity);
		}

		public CodeConfigCenter getCodeConfigCenter() {
			return center;
		}

		public void addMogoView(View view, RelativeLayout.LayoutParams layoutParams) {
			container.addView(view, layoutParams);
		}
	};

	private final CodeCore core = new CodeCore() {
		public void startRotate(boolean immediately) {
			said.add("rotate");
		}

		public void adwoPuseRotate() {
			said.add("pause");
		}
	};

	private final CodeCore.CodeCoreListener listener = new CodeCore.CodeCoreListener() {
		public void requestAdSuccess(ViewGroup view, int type) {
			// Success adds two entries (text with the type, then the view), and so does failure,
			// so the lists compare pairwise.
			said.addAll(Arrays.asList("success " + type, view));
		}

		public void requestAdFail(ViewGroup view) {
			said.addAll(Arrays.asList("fail", view));
		}

		public void playEnd() {
			said.add("playEnd");
		}

		public void ErrorPlayEnd() {
			said.add("ErrorPlayEnd");
		}
	};

	@Before
	public void setUp() {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		container = new RelativeLayout(activity);
		activity.setContentView(container);
	}

	/**
	 * Sets the ad type, core and listener before handle(), because the request reads them as it
	 * starts.
	 */
	private <T extends CodeAdapter> T handle(T adapter, int adType) {
		center.setAdType(adType);
		adapter.setCodeCore(core);
		adapter.setCodeCoreListener(listener);
		adapter.handle();
		return adapter;
	}

	private static Ration ration(String name) {
		Ration ration = new Ration();
		ration.name = name;
		ration.key = "key";
		ration.testmodel = true;
		return ration;
	}

	private static void idle() {
		// Runs the tasks that are due on the main looper; the delayed request timers stay queued.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void bannerIsAddedThroughHostAndSucceedsOtherTypeFails() {
		AdwoAdapter adapter = handle(new AdwoAdapter(host, ration("AdWo")), 2);
		// Attaching the banner to the window reports its ad as received, which the adapter passes
		// on as success with type 33.
		idle();
		View ad = container.getChildAt(0);
		assertTrue(ad instanceof AdwoAdView);
		// Checks only the first two entries, the success report and its view.
		assertEquals(Arrays.asList("success 33", ad), said.subList(0, 2));

		// Hidden, the banner pauses the rotation, shown it resumes it; once finished it pauses no more.
		said.clear();
		ad.setVisibility(View.GONE);
		ad.setVisibility(View.VISIBLE);
		// After finish(), visibility changes are no longer passed on, so the GONE that follows
		// adds no pause.
		adapter.finish();
		ad.setVisibility(View.GONE);
		assertEquals(Arrays.asList("pause", "rotate"), said);

		said.clear();
		handle(new AdwoAdapter(host, ration("AdWo")), 4);
		idle();
		// Type 4 is neither a banner nor a full-screen ad, so the request fails with no view.
		assertEquals(Arrays.asList("fail", null), said);
	}

	@Test
	public void fullScreenIsReadyShownInCoreViewAndClosed() {
		FrameLayout screen = new FrameLayout(activity);
		container.addView(screen);
		AdwoAdapter adapter = new AdwoAdapter(host, ration("AdWo"));
		// The interstitial core hands out screen as the view that the full-screen ad is shown in.
		adapter.setInterstitialCore(() -> screen);
		adapter.setReadyCoreListener(name -> said.add("ready " + name));
		adapter.setInterstitialCloseedListener(() -> said.add("closed"));
		handle(adapter, 128);
		idle();
		// Becomes ready only after idle(), once the posted receive report has run and the ad has
		// loaded.
		assertTrue(adapter.isReadyed());
		adapter.showInterstitialAd();
		assertFalse(adapter.isReadyed());
		// Tapping the shown ad dismisses it, which the adapter reports as closed and removes from
		// screen.
		screen.getChildAt(0).performClick();
		assertEquals(Arrays.asList("ready AdWo", "success 33", null, "closed"), said);
		assertEquals(0, screen.getChildCount());

		said.clear();
		AdwoAdapter unnamed = new AdwoAdapter(host, ration(null));
		unnamed.setReadyCoreListener(name -> said.add("ready " + name));
		handle(unnamed, 128);
		idle();
		// A ration with no name is reported ready under the fixed name 补余.
		assertEquals(Arrays.asList("ready 补余"), said);
	}

	@Test
	public void splashShowsInConfigViewEndsOnDismissAndFailsWithoutView() {
		FrameLayout splash = new FrameLayout(activity);
		// The splash ad is shown in the view held by the config centre.
		center.setView(splash);
		handle(new AdwoSplashAdapter(host, ration("AdWo")), 0);
		idle();
		// Tapping the splash ad dismisses it, which ends the splash with playEnd.
		splash.getChildAt(0).performClick();
		assertEquals(Arrays.asList("success 33", null, "playEnd"), said);

		said.clear();
		// With no splash view set, the request fails with no view.
		center.setView(null);
		handle(new AdwoSplashAdapter(host, ration("AdWo")), 0);
		idle();
		assertEquals(Arrays.asList("fail", null), said);
	}

	@Test
	public void splashTimeOutEndsWithErrorAndShowsNoLateAd() {
		FrameLayout splash = new FrameLayout(activity);
		center.setView(splash);
		// The mediation timer runs out before the ad service answers.
		AdwoSplashAdapter adapter = handle(new AdwoSplashAdapter(host, ration("AdWo")), 0);
		// Called directly, so the test does not wait out the splash timer.
		adapter.requestTimeOut();
		idle();
		// the ad service answering late shows nothing
		adapter.onReceiveAd();
		adapter.onLoadAdComplete();
		// Only the timeout's ErrorPlayEnd is reported; the late answers add no success and no
		// view.
		assertEquals(Arrays.asList("ErrorPlayEnd"), said);
		assertEquals(0, splash.getChildCount());
	}
}
