/*
 * Composable that creates a NativeAdState for the Activity obtained from the current context and
 * keeps it across recompositions, or returns null when getActivity yields none.
 */
@file:JvmName("NativeAdStateKt")

package io.github.lanrolin.admobincompose.components.native_

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalContext
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.nativead.NativeAdOptions
import io.github.lanrolin.admobincompose.utils.LibraryUtils

@Composable
fun rememberCustomNativeAdState(
    adUnit: String,
    listener: AdListener? = null,
    options: NativeAdOptions? = null
): NativeAdState? {
    val activity = with(LibraryUtils) { LocalContext.current.getActivity() }
    return activity?.let {
        // listener and options are not keys, so changing only them keeps the existing state and
        // its load.
        remember(it, adUnit) {
            NativeAdState(
                activity = activity,
                adUnit = adUnit,
                adListener = listener,
                adOptions = options
            )
        }
    }
}
