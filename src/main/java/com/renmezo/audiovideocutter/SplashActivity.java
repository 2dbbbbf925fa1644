/*
 * Splash screen that holds back the home screen until storage permissions are granted and ad
 * loading has settled. Once permissions are held it starts an interstitial load and a batch of
 * native ads at once; their callbacks set interstitialLoaded and adLoadCount and each calls
 * startMainIfReady. That method opens MainActivity only when both sides are settled, shows the
 * interstitial if the splash is still visible, and finishes. A failed load counts as settled, so a
 * missing ad does not keep the user on this screen.
 */
package com.renmezo.audiovideocutter;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.renmezo.core.AdManager;
import com.renmezo.core.DialogHelper;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;
import com.satella.videoaudiocutandmerge.R;

import java.util.Calendar;
import java.util.List;

public class SplashActivity extends AppCompatActivity {
    /**
     * Used both as the number of native ads asked for in one loadAds call and as the count that
     * marks the native side as done.
     */
    private static final int AD_LOAD_TARGET = 3;
    private InterstitialAd interstitialAd;
    /**
     * True once the interstitial has either loaded or failed, not only on success.
     */
    private boolean interstitialLoaded = false;
    private int adLoadCount = 0;
    /**
     * Kept in step with onStart and onStop so the interstitial is shown only while this screen is
     * visible.
     */
    private boolean inForeground = true;

    private void checkPermissions() {
        // With both permissions already held, the Dexter request is skipped and the ads start
        // loading at once.
        if (DialogHelper.hasPermissions(this, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE"})) {
            loadInterstitialAd();
            loadNativeAd();
        } else {
            Dexter.withActivity(this).withPermissions("android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE").withListener(new MultiplePermissionsListener() {
                @Override
                public void onPermissionRationaleShouldBeShown(List<PermissionRequest> list, PermissionToken permissionToken) {
                    permissionToken.continuePermissionRequest();
                }

                @Override
                public void onPermissionsChecked(MultiplePermissionsReport multiplePermissionsReport) {
                    if (multiplePermissionsReport.areAllPermissionsGranted()) {
                        SplashActivity.this.loadInterstitialAd();
                        SplashActivity.this.loadNativeAd();
                        return;
                    }
                    // Any denied permission leads here; the dialog's button closes the splash.
                    SplashActivity.this.showPermissionDeniedDialog();
                }
            }).check();
        }
    }

    private void loadNativeAd() {
        new AdLoader.Builder(this, getString(R.string.lib_crs_admob_native_id)).forUnifiedNativeAd(nativeAd -> {
            // Each native ad is stored in the AdManager singleton, whose contents MainActivity
            // destroys in its onDestroy.
            AdManager.getInstance().setNativeAd(nativeAd);
            // Each delivered native ad counts toward the target, never past it, since
            // startMainIfReady proceeds only at exactly three; an ad after a failure that already
            // set the count adds nothing.
            if (SplashActivity.this.adLoadCount < AD_LOAD_TARGET) {
                SplashActivity.this.adLoadCount++;
                SplashActivity.this.startMainIfReady();
            }
        }).withAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int i) {
                // One failure stands in for all remaining ads: the count jumps to the target, e.g.
                // from 1 straight to 3, so startMainIfReady does not wait for ads that may never
                // arrive.
                if (SplashActivity.this.adLoadCount < AD_LOAD_TARGET) {
                    SplashActivity.this.adLoadCount = AD_LOAD_TARGET;
                    SplashActivity.this.startMainIfReady();
                }
            }
        }).build().loadAds(new AdRequest.Builder().build(), AD_LOAD_TARGET);
    }

    private void loadInterstitialAd() {
        this.interstitialAd = new InterstitialAd(this);
        this.interstitialAd.setAdUnitId(getString(R.string.x_ad_full_id));
        this.interstitialAd.loadAd(new AdRequest.Builder().build());
        this.interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
                // A failure still ends the wait; startMainIfReady then checks isLoaded before
                // showing, so no interstitial appears.
                SplashActivity.this.interstitialLoaded = true;
                SplashActivity.this.startMainIfReady();
            }
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                SplashActivity.this.interstitialLoaded = true;
                SplashActivity.this.startMainIfReady();
            }
        });
    }

    private void showPermissionDeniedDialog() {
        DialogHelper.showPermissionDialog(this, R.style.AppCompatAlertDialogStyle, 15, (dialogInterface, i) -> finish());
    }

    private void startMainIfReady() {
        // Example: interstitial settled and two native ads in gives a count of 2, so nothing
        // happens; the third ad makes it 3 and the home screen opens.
        if (interstitialLoaded && adLoadCount == AD_LOAD_TARGET) {
            // MainActivity is started before the interstitial is shown, and finish removes the
            // splash so back does not return to it.
            startActivity(new Intent(this, MainActivity.class));
            if (inForeground && interstitialAd.isLoaded()) {
                interstitialAd.show();
            }
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Same code 15 that showPermissionDeniedDialog passes on; on that result the whole
        // permission check runs again.
        if (requestCode == 15) {
            checkPermissions();
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.splash_activity);
        if (Build.VERSION.SDK_INT >= 21) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(androidx.core.content.ContextCompat.getColor(this, R.color.colorPrimaryDark));
            if (Build.VERSION.SDK_INT >= 23) {
                window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            }
        }
        // The current year is passed as the format argument of the splash message string.
        int year = Calendar.getInstance().get(Calendar.YEAR);
        TextView splash_tv = (TextView) findViewById(R.id.splash_msg_text);
        splash_tv.setText(String.format(getResources().getString(R.string.splash_msg_text), year));
        // Everything after this point is driven by callbacks: the ad listeners reached through
        // this check open MainActivity, and a denial ends in the dialog.
        checkPermissions();
    }

    @Override
    protected void onStart() {
        super.onStart();
        this.inForeground = true;
    }

    @Override
    protected void onStop() {
        super.onStop();
        this.inForeground = false;
    }
}
