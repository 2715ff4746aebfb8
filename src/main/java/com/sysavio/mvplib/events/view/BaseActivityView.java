package com.sysavio.mvplib.events.view;

import android.app.Activity;

import com.sysavio.mvplib.events.bus.Bus;

import java.lang.ref.WeakReference;

/**
 * Holds the activity only weakly, like BaseWidgetView holds its view, so getActivity returns null
 * once the activity has been collected. Written in Java so that callers can read it both as
 * view.activity and as getActivity().
 */
public abstract class BaseActivityView {

    /**
     * Every view shares the default bus, the one BaseActivity registers presenters on, so its
     * posts reach the presenter of the shown screen.
     */
    protected Bus bus = Bus.getDefaultBus();
    private final WeakReference<Activity> activityRef;

    public BaseActivityView(Activity activity) {
        activityRef = new WeakReference<>(activity);
    }

    public Activity getActivity() {
        return activityRef.get();
    }
}
