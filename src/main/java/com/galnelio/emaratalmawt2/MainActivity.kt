/*
 * Shows a PDF fetched from a configured URL, framed by a top bar, a banner ad and a delayed
 * interstitial ad. MainActivity builds an AppSetting from string resources and passes it through
 * mainActivityPreviewContent into MainScreen, which the preview also uses. MainScreen compares the
 * configured url with the last url saved in shared preferences. On a match it reuses the cached
 * myFile.pdf; otherwise PRDownloader fetches the file and then records the url. A fileDownloaded
 * state switches the content from a spinner to PdfViewer.
 */
package com.galnelio.emaratalmawt2

import android.content.Context
import android.net.Uri
import android.os.Bundle
import android.util.Log
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.CenterAlignedTopAppBar
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.material3.surfaceColorAtElevation
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import com.galnelio.emaratalmawt2.ui.theme.BooksTheme
import com.downloader.Error
import com.downloader.OnDownloadListener
import com.downloader.PRDownloader
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.FullScreenContentCallback
import io.github.lanrolin.admobincompose.components.BannerAds
import io.github.lanrolin.admobincompose.components.interstitial.rememberInterstitialAdsState
import java.io.File
import kotlinx.coroutines.delay

@Composable
fun MainScreen(setting: MutableState<AppSetting>) {
    // Only the ad unit id and a full-screen callback are supplied; the two lambdas are left empty.
    val interstitialAdState = rememberInterstitialAdsState(
        setting.value.interstitialAdUnit,
        { },
        { },
        object : FullScreenContentCallback() {
            override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                // Called when fullscreen content failed to show.
            }
        })
    val context = LocalContext.current
    val sharedPreference = context.getSharedPreferences("PREFERENCE_NAME", Context.MODE_PRIVATE)
    val old_url:String? = sharedPreference.getString("url","")
    // Keyed on the url, so a new url in setting resets the flag to false instead of keeping the
    // old value.
    var fileDownloaded by remember(setting.value.url) {
        mutableStateOf(false)
    }
    var file:File? = null
    if(setting.value.url==old_url) {
        fileDownloaded = true
        file = File(getRootDirPath(context.applicationContext), "myFile.pdf")
    }else{
        //download here
        PRDownloader.download(setting.value.url, getRootDirPath(context.applicationContext), "myFile.pdf")
            .build()
            .start(object : OnDownloadListener {
                override fun onDownloadComplete() {
                    file = File(getRootDirPath(context.applicationContext), "myFile.pdf")
                    sharedPreference.edit().putString("url",setting.value.url).apply()
                    fileDownloaded = true
                    Log.e("PRDownloader", "Success")
                }
                // The flag stays false on failure, so the spinner remains and nothing is saved to
                // preferences.
                override fun onError(error: Error?) {
                    Log.e("PRDownloader", "onError")
                }
            })
    }

    // Keyed on Unit, so it runs once when MainScreen enters composition, waiting 5000 ms before
    // showing the interstitial.
    LaunchedEffect(Unit) {
        delay(5000)
        interstitialAdState!!.show()
    }
    Scaffold(
        topBar = {
            CenterAlignedTopAppBar(
                title = {
                    mainScreenTitle(setting = setting)
                },
                colors = TopAppBarDefaults.centerAlignedTopAppBarColors(containerColor = MaterialTheme.colorScheme.surfaceColorAtElevation(30.dp))
            )
        },
    ) { paddingFromScaffold ->
        Column(
            modifier = Modifier.padding(top = paddingFromScaffold.calculateTopPadding())
        ){
            BannerAds(
                modifier = Modifier.fillMaxWidth(),
                adUnitId = setting.value.bannerAdUnit,
                adSize = AdSize.BANNER,
                adListener = object : AdListener() {}
            )
            if(fileDownloaded){
                PdfViewer(
                    uri = Uri.fromFile(file)
                )
            }else{
                Box(
                    modifier = Modifier.fillMaxSize(),
                    contentAlignment = Alignment.Center
                ){
                    LoadingAnimation()
                }
                // Runs as part of composition, so this logs on each recomposition while the file
                // is missing.
                Log.e("Error","Not Download Yet")
            }
        }
    }
}

@Preview(showBackground = true)
@Composable
fun DefaultPreview() {
    BooksTheme(darkTheme = false, dynamicColor = false){
        var setting = mutableStateOf(
            AppSetting(
                appid = "ca-app-pub-0000000000000000~0000000000",
                url = "https://files.example/document.pdf",
                bannerAdUnit = "ca-app-pub-0000000000000000/0000000000",
                interstitialAdUnit = "ca-app-pub-0000000000000000/0000000001"
            )
        )
        // Renders through the same wrapper the activity uses, so the preview shows MainScreen with
        // these literal settings.
        mainActivityPreviewContent(setting)
    }
}

class MainActivity : ComponentActivity() {
    /**
     * Lazy, because getString needs the activity's resources, which are first read inside
     * setContent in onCreate; holding it in mutableStateOf lets composables that read
     * setting.value recompose when it changes.
     */
    val setting by lazy {
        mutableStateOf(
            AppSetting(
                bannerAdUnit = getString(R.string.banner_ad_unit),
                interstitialAdUnit = getString(R.string.interstitial_ad_unit),
                title = getString(R.string.title),
                url = getString(R.string.url),
                appid = getString(R.string.ad_app_id)
            )
        )
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent {
            BooksTheme {
                mainActivityPreviewContent(setting)
            }
        }
    }
}

@Composable
fun mainActivityPreviewContent(setting: MutableState<AppSetting>) {
    Surface(modifier = Modifier.fillMaxSize(), color = MaterialTheme.colorScheme.background) {
        MainScreen(setting)
    }
}

@Composable
fun mainScreenTitle(setting: MutableState<AppSetting>) {
    // The top bar title comes from the title field of the current setting.
    Text(text = setting.value.title)
}

@Composable
fun LoadingAnimation() {
    CircularProgressIndicator()
}

/**
 * Falls back to internal storage when getExternalFilesDir returns null; both the download and the
 * cached read call this, so they resolve the same directory.
 */
fun getRootDirPath(context: Context): String =
    (context.getExternalFilesDir(null) ?: context.filesDir).absolutePath
