/*
 * Hosts one feature screen: the intent action chosen on the home screen decides which fragment
 * fills main_layout. It also loads the full-screen ad, loads an inline banner into
 * banner_ad_holder, and passes back presses to the studio and merge fragments, which handle back
 * themselves.
 */
package com.renmezo.audiovideocutter.activity;

import android.os.Build;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.renmezo.audiovideocutter.editor.MediaListFragment;
import com.renmezo.audiovideocutter.editor.StudioFragment;
import com.renmezo.audiovideocutter.editor.VideoListFragment;
import com.renmezo.audiovideocutter.merge.MergeFragment2;
import com.renmezo.core.FullScreenAdLoader;
import com.renmezo.core.InlineBannerAdLoader;
import com.satella.videoaudiocutandmerge.R;

public class BaseActivity extends AppCompatActivity {
    /**
     * Action strings compared in onCreate; MainActivity sends the same values as literals.
     */
    public static final String AUDIO_CUTTER = "audio_cutter";
    public static final String MERGE_AUDIO = "merge_audio";
    public static final String MERGE_VIDEO = "merge_video";
    public static final String SETTING = "setting";
    public static final String STUDIO = "studio";
    public static final String VIDEO_CUTTER = "video_cutter";
    private FullScreenAdLoader fullScreenAd = null;

    /**
     * replace keeps at most one fragment in main_layout and adds no back stack entry, so
     * findFragmentById in onBackPressed sees the one shown.
     */
    private void showFragment(Fragment fragment) {
        getSupportFragmentManager().beginTransaction().replace(R.id.main_layout, fragment).commit();
    }

    /**
     * Public so callers outside this class can trigger the ad; does nothing before onCreate has
     * set the loader.
     */
    public void showFullScreenAd() {
        if (fullScreenAd != null) {
            fullScreenAd.show();
        }
    }

    @Override
    public void onBackPressed() {
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.main_layout);
        if (fragment == null) {
            super.onBackPressed();
            return;
        }
        // These two fragments take over back entirely; super is not called for them, so the
        // activity stays open unless the fragment itself closes it.
        if (fragment instanceof StudioFragment) {
            ((StudioFragment) fragment).handleBack();
        } else if (fragment instanceof MergeFragment2) {
            ((MergeFragment2) fragment).handleBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_base);
        // Configured the same way as in MainActivity, from the application context.
        fullScreenAd = (FullScreenAdLoader.getInstance(getApplicationContext())).setTestMode(false).setAdUnitId(getString(R.string.x_ad_full_id));
        fullScreenAd.load();
        if (Build.VERSION.SDK_INT >= 21) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(androidx.core.content.ContextCompat.getColor(this, R.color.colorNavBar));
            if (Build.VERSION.SDK_INT >= 23) {
                // Clearing all flags drops the light status bar mode that other screens set, so
                // icons are drawn in the default light style.
                window.getDecorView().setSystemUiVisibility(0);
            }
        }
        FrameLayout frameLayout = (FrameLayout) findViewById(R.id.banner_ad_holder);
        InlineBannerAdLoader.with(this, frameLayout).setAdUnitId(getResources().getString(R.string.x_admob_banner_id)).load();
        String action = getIntent().getAction();
        if (action != null) {
            // Two steps: the action maps to an index, then the index to a fragment. E.g.
            // "merge_video" gives 4 and MergeFragment2.newInstance(2), while "merge_audio" gives 3
            // and newInstance(1).
            int target = -1;
            switch (action) {
                case "studio":
                    target = 2;
                    break;
                case "merge_audio":
                    target = 3;
                    break;
                case MERGE_VIDEO:
                    target = 4;
                    break;
                case "video_cutter":
                    target = 0;
                    break;
                case "audio_cutter":
                    target = 1;
                    break;
                case SETTING:
                    target = 5;
                    break;
            }
            // Index 5 (setting) and -1 (unknown action) match no case and reach default, so
            // main_layout stays empty; a null action skips both switches with the same result.
            switch (target) {
                case 0:
                    showFragment(VideoListFragment.newInstance(false));
                    return;
                case 1:
                    showFragment(MediaListFragment.newInstance(false));
                    return;
                case 2:
                    showFragment(StudioFragment.newInstance(StudioFragment.TAB_AUDIO));
                    return;
                case 3:
                    showFragment(MergeFragment2.newInstance(1));
                    return;
                case 4:
                    showFragment(MergeFragment2.newInstance(2));
                    return;
                default:
            }
        }
    }
}
