/*
 * Home screen of the app: it requests storage permissions, fills one ad slot with either a native
 * or a banner ad, and preloads a full-screen ad obtained from FullScreenAdLoader.getInstance. Each
 * feature button starts BaseActivity with an action string that BaseActivity maps to a fragment,
 * and most buttons also try to show the full-screen ad. Back presses go through the ExitAdLoader,
 * which was given this::finish as its close callback, so the activity never finishes itself
 * directly on back. onCreate must run before any back press, since nativeAdController is set only
 * there.
 */
package com.renmezo.audiovideocutter;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.renmezo.audiovideocutter.activity.BaseActivity;
import com.renmezo.audiovideocutter.util.ExternalAppLauncher;
import com.renmezo.core.AdManager;
import com.renmezo.core.BannerAdLoader;
import com.renmezo.core.DialogHelper;
import com.renmezo.core.ExitAdLoader;
import com.renmezo.core.FullScreenAdLoader;
import com.renmezo.core.NativeAdLoader;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;
import com.satella.videoaudiocutandmerge.R;

import java.util.List;

public class MainActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Built in onCreate with the native ad unit id and finish as its callback; onBackPressed uses
     * it without a null check.
     */
    private ExitAdLoader nativeAdController;
    /**
     * Set and loaded in onCreate; null until then, which showFullScreenAd guards against.
     */
    private FullScreenAdLoader fullScreenAd = null;

    private void requestStoragePermissions() {
        // Asks for both storage permissions together; only a report where every one is granted
        // avoids the denial dialog.
        Dexter.withActivity(this).withPermissions("android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE").withListener(new MultiplePermissionsListener() {
            @Override
            public void onPermissionRationaleShouldBeShown(List<PermissionRequest> list, PermissionToken permissionToken) {
                // Continues straight to the system prompt without showing any rationale of its
                // own.
                permissionToken.continuePermissionRequest();
            }

            @Override
            public void onPermissionsChecked(MultiplePermissionsReport multiplePermissionsReport) {
                if (!multiplePermissionsReport.areAllPermissionsGranted()) {
                    MainActivity.this.showPermissionDeniedDialog();
                }
            }
        }).check();
    }

    /**
     * Both branches fill the same native_ad_holder frame, so only one ad kind appears; the choice
     * rests on the parity of the clock in milliseconds, e.g. a time ending in 4 gives the native
     * ad and one ending in 7 the banner.
     */
    private void loadAds() {
        //保证随机
        if (System.currentTimeMillis() % 2 == 0) {
            new NativeAdLoader.Builder(this).
                    setAdUnitId(getString(R.string.x_ad_native_advanced_id)).
                    setContainer((FrameLayout) findViewById(R.id.native_ad_holder)).
                    setLayout(R.layout.layout_native_ads).
                    build()
                    .load();
        } else {
            BannerAdLoader.with(this, (FrameLayout) findViewById(R.id.native_ad_holder), true)
                    .setAdUnitId(getString(R.string.x_admob_banner_id))
                    .load();
        }
    }

    private void showPermissionDeniedDialog() {
        // Request code 15 here is the same one onActivityResult checks, so a result with that code
        // asks for the permissions again; the dialog's button instead closes the home screen.
        DialogHelper.showPermissionDialog(this, R.style.AppCompatAlertDialogStyle, 15, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                MainActivity.this.finish();
            }
        });
    }

    public void showFullScreenAd() {
        if (fullScreenAd != null) {
            fullScreenAd.show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (requestCode == 15) {
            requestStoragePermissions();
        }
    }

    @Override
    public void onBackPressed() {
        // The full-screen ad is shown only when the exit controller returns true;
        // super.onBackPressed is never called, so leaving goes through the finish callback handed
        // to the controller.
        if (nativeAdController.handleBackPressed()) {
            showFullScreenAd();
        }
    }

    @Override
    public void onClick(View view) {
        Intent intent;
        // The action strings must equal BaseActivity's constants of the same values, since
        // BaseActivity picks its fragment by comparing them; the external app button is the only
        // one that shows no full-screen ad.
        switch (view.getId()) {
            case R.id.audio_cutter:
                intent = new Intent(this, BaseActivity.class);
                intent.setAction("audio_cutter");
                startActivity(intent);
                showFullScreenAd();
                return;
            case R.id.merge_audio:
                intent = new Intent(this, BaseActivity.class);
                intent.setAction("merge_audio");
                startActivity(intent);
                showFullScreenAd();
                return;
            case R.id.merge_video:
                intent = new Intent(this, BaseActivity.class);
                intent.setAction("merge_video");
                startActivity(intent);
                showFullScreenAd();
                return;
            case R.id.hidepicturesvideo:
                ExternalAppLauncher.openApp(this, "com.satellaapps.hidepicturesvideo");
                return;
            case R.id.studio:
                intent = new Intent(this, BaseActivity.class);
                intent.setAction("studio");
                startActivity(intent);
                showFullScreenAd();
                return;
            case R.id.try_more_app:
                DialogHelper.showMoreApps(getSupportFragmentManager());
                showFullScreenAd();
                return;
            case R.id.video_cutter:
                intent = new Intent(this, BaseActivity.class);
                intent.setAction("video_cutter");
                startActivity(intent);
                showFullScreenAd();
                return;
            default:
                return;
        }
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_main);
        // The exit ad is configured as non-cancelable and not in test mode before build;
        // this::finish is what the controller receives to close the activity.
        nativeAdController = new ExitAdLoader.Builder(this, getString(R.string.x_ad_native_advanced_id), this::finish)
                .setTestMode(false)
                .setCancelable(false)
                .build();

        // setTestMode and setAdUnitId return the loader so the calls chain; BaseActivity
        // configures its loader the same way from the application context.
        fullScreenAd = (FullScreenAdLoader.getInstance(getApplicationContext()))
                .setTestMode(false)
                .setAdUnitId(getString(R.string.x_ad_full_id));
        fullScreenAd.load();
        if (Build.VERSION.SDK_INT >= 21) {
            Window window = getWindow();
            // This flag lets the window draw the status bar
            // background, required before setStatusBarColor takes effect.
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(androidx.core.content.ContextCompat.getColor(this, R.color.colorPrimaryDark));
            if (Build.VERSION.SDK_INT >= 23) {
                // The flag asks for dark status bar icons on the light bar; only available from API
                // 23.
                window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            }
        }
        findViewById(R.id.video_cutter).setOnClickListener(this);
        findViewById(R.id.audio_cutter).setOnClickListener(this);
        findViewById(R.id.merge_video).setOnClickListener(this);
        findViewById(R.id.merge_audio).setOnClickListener(this);
        findViewById(R.id.studio).setOnClickListener(this);
        findViewById(R.id.try_more_app).setOnClickListener(this);
        findViewById(R.id.hidepicturesvideo).setOnClickListener(this);
        // Ads start loading before the permission request, so the ad slot does not wait on the
        // user's answer.
        loadAds();
        requestStoragePermissions();
    }

    @Override
    protected void onDestroy() {
        // Releases what the AdManager singleton holds before the activity's own teardown;
        // SplashActivity stores native ads there.
        AdManager.getInstance().destroy();
        super.onDestroy();
    }
}
