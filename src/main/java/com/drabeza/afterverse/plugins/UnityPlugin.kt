package com.drabeza.afterverse.plugins

import com.drabeza.afterverse.player.AfterverseApplication
import com.drabeza.afterverse.player.UnityPlayerActivity

/**
 * Base class that passes unityActivity value to plugin classes.
 */
abstract class UnityPlugin {

    protected fun getActivity() : UnityPlayerActivity? {
        return AfterverseApplication.unityActivity
    }
}
