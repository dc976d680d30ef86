/*
 * Stand-in for the Unity engine's multi-window helper (see UnityPlayer): it keeps whether the
 * activity was in multi-window mode when it last paused.
 */
package com.unity3d.player

import android.app.Activity

object MultiWindowSupport {
    var lastMultiWindowMode = false
        private set

    @JvmStatic
    fun saveMultiWindowMode(activity: Activity) {
        lastMultiWindowMode = activity.isInMultiWindowMode
    }
}
