/*
 * Walks a context's ContextWrapper chain to its Activity. An Application, whose base context is
 * neither a wrapper nor an Activity, gives null.
 */
package io.github.lanrolin.admobincompose.utils

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper

object LibraryUtils {
    /** The Activity behind this context, unwrapping ContextWrappers, or null. */
    fun Context.getActivity(): Activity? = when (this) {
        is Activity -> this
        is ContextWrapper -> baseContext.getActivity()
        else -> null
    }
}
