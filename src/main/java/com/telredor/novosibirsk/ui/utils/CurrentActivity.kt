/*
 * Tracks which FragmentActivity is resumed, so code that holds no screen can still reach it. The
 * tracker works only after it is registered as the application's lifecycle callbacks.
 * getCurrentActivity returns null before any resume and after the remembered activity is
 * destroyed.
 */
package com.telredor.novosibirsk.ui.utils

import android.app.Activity
import android.app.Application
import android.os.Bundle
import androidx.fragment.app.FragmentActivity
import java.lang.ref.WeakReference

/**
 * The activity in front, for code that acts on the screen without holding it.
 */
fun getCurrentActivity(): FragmentActivity? = CurrentActivityTracker.current?.get()

/**
 * Registered with the application; remembers the last resumed activity.
 */
object CurrentActivityTracker : Application.ActivityLifecycleCallbacks {

    // Held weakly so the tracker never keeps a finished activity alive; get() may give null once
    // the activity is collected.
    internal var current: WeakReference<FragmentActivity>? = null

    override fun onActivityResumed(activity: Activity) {
        // A resumed activity that is not a FragmentActivity leaves the previous one remembered.
        if (activity is FragmentActivity) current = WeakReference(activity)
    }

    override fun onActivityDestroyed(activity: Activity) {
        // Clears only when the destroyed activity is the remembered one, so destroying an activity
        // further back does not drop the one in front.
        if (current?.get() === activity) current = null
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
    override fun onActivityStarted(activity: Activity) {}
    override fun onActivityPaused(activity: Activity) {}
    override fun onActivityStopped(activity: Activity) {}
    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
}
