/*
 * Shows a title bar with a back button and a centered status view while a ThemeLoader fetches the
 * theme from the server, then hands control to a caller-supplied callback. On success the loaded
 * theme becomes the shared DynamicTheme. On failure the built-in default is installed, and the
 * page either continues or shows an access-failure state whose retry starts the load again with
 * the same callback. UI updates are posted to a handler because the loader reports results through
 * a listener. Closing the page drops the callback and closes the loader.
 */
package com.gardenix.lib.theme;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.widget.RelativeLayout;

import com.gardenix.lib.ctrls.ImageButton;
import com.gardenix.lib.ctrls.StatusTips;
import com.gardenix.lib.framework.BasePage;
import com.gardenix.lib.utils.Utils;
import com.gardenix.lib.xiake.lib.R;

public class ThemeLoadPage extends BasePage {

    private RelativeLayout titleBar;
    private com.gardenix.lib.ctrls.ImageButton backButton;
    private RelativeLayout contentLayout;
    private StatusTips statusTips;

    /**
     * Created with the page, so posted runnables run on the looper of the thread that built the
     * page, whatever thread the loader reports on.
     */
    private Handler mainHandler = new Handler();
    /**
     * Kept so a retry can reuse it; onClose sets it to null so a result arriving after close does
     * not run it.
     */
    private Runnable readyCallback;
    private ThemeLoader themeLoader = new ThemeLoader();

    public ThemeLoadPage(Context context) {
        super(context);

        setBackgroundColor(0xFFF7F7F9);

        RelativeLayout.LayoutParams vlp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, Utils.getRealPixel2(98));
        vlp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        titleBar = new RelativeLayout(getContext());
        titleBar.setId(Utils.generateViewId());
        addView(titleBar, vlp);

        // The navbar is placed inside the title bar, and the 1-pixel divider below it is laid out
        // under the navbar's id.
        vlp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, Utils.getRealPixel2(97));
        vlp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        RelativeLayout navbar = new RelativeLayout(getContext());
        navbar.setId(Utils.generateViewId());
        navbar.setBackgroundColor(getResources().getColor(R.color.dw_top_bar_color));
        titleBar.addView(navbar, vlp);

        vlp = new RelativeLayout.LayoutParams(Utils.getRealPixel2(100), Utils.getRealPixel2(88));
        vlp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        vlp.addRule(RelativeLayout.CENTER_VERTICAL);
        backButton = new ImageButton(getContext());
        backButton.setButtonImage(R.drawable.dw_framework_back_btn_normal, R.drawable.dw_framework_back_btn_press);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((Activity) getContext()).finish();
            }
        });
        titleBar.addView(backButton, vlp);

        vlp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, 1);
        vlp.addRule(RelativeLayout.BELOW, navbar.getId());
        View line = new View(getContext());
        line.setBackgroundColor(0x26000000);
        titleBar.addView(line, vlp);

        // Positioned below the title bar by its id, which is why titleBar is given a generated id.
        vlp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        vlp.addRule(RelativeLayout.BELOW, titleBar.getId());
        contentLayout = new RelativeLayout(getContext());
        addView(contentLayout, vlp);

        vlp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        vlp.addRule(RelativeLayout.CENTER_IN_PARENT);
        statusTips = new StatusTips(getContext());
        contentLayout.addView(statusTips, vlp);
        // Loading is shown from construction on, but nothing is fetched until loadTheme is called.
        statusTips.showLoading();
        statusTips.setOnRetryListener(new StatusTips.OnRetryListener() {
            @Override
            public void onRetry() {
                // Reuses the stored callback, so a retry continues to the same next step.
                loadTheme(readyCallback);
            }
        });
    }

    /**
     * Stores the callback before starting the fetch, replacing any earlier one; the retry listener
     * depends on this stored value.
     */
    public void loadTheme(Runnable callback) {
        readyCallback = callback;
        themeLoader.loadFromServer(new ThemeLoader.OnThemeLoadListener() {
            @Override
            public void onComplete(DynamicTheme theme) {
                if (theme != null) {
                    DynamicTheme.setTheme(theme);
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            statusTips.hide();
                            if (readyCallback != null) {
                                readyCallback.run();
                            }
                        }
                    });
                } else {
                    // The default theme is installed at once on failure, so the shared theme is
                    // never left empty even when the failure state is shown.
                    DynamicTheme.setTheme(null); //load default theme

                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Proceeds with the default theme only when the loader allows no more
                            // retries and the device has a network; in every other case the
                            // failure state is shown so the user can retry.
                            if (!themeLoader.canRetry() && Utils.hasNetwork(getContext())) {
                                statusTips.hide();
                                if (readyCallback != null) {
                                    readyCallback.run();
                                }
                            } else {
                                statusTips.showAccessFail();
                            }
                        }
                    });
                }
            }
        });
    }

    @Override
    public boolean onBack() {
        ((Activity) getContext()).finish();
        return true;
    }

    @Override
    public void onClose() {
        super.onClose();
        readyCallback = null;
        themeLoader.close();
    }

}
