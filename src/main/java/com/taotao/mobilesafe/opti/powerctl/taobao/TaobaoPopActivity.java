/*
 * Shows a full-screen promotional page built from a PopConfig.PopPageConfig passed in the
 * launching intent. onCreate reads that extra, and loadPopData maps the three image URLs to files
 * in PopImageCache.CACHE_DIR. The views are built only when all three files already exist;
 * otherwise the page closes. initViews decodes the background and icon bitmaps, fills the texts,
 * wires the two clickable views and starts a countdown that closes the page. Tapping the
 * interactive layout saves the activity URL and zone id and broadcasts a launcher request for a
 * desktop shortcut, and the displayed bitmaps are recycled in onDestroy.
 */
package com.taotao.mobilesafe.opti.powerctl.taobao;

import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.taotao.mobilesafe.opti.powerctl.R;
import com.taotao.mobilesafe.opti.powerctl.base.BaseActivity;

import java.io.File;

import unnamed.Converter;
import unnamed.DefaultPrefs2;
import unnamed.PopConfig;
import unnamed.PopImageCache;
import unnamed.StubReporter;
import unnamed.ThreadUtils;

/**
 * 手淘弹窗主界面
 *
 */
public class TaobaoPopActivity extends BaseActivity implements View.OnClickListener {
    /**
     * 数据对象
     */
    private PopConfig.PopPageConfig popData;
    /**
     * 背景图片文件
     */
    private File backgroundFile;
    /**
     * 焦点图片文件
     */
    private File iconFile;
    /**
     * 快捷方式图片
     */
    private File shortcutIconFile;

    @Override
    protected boolean needsBaseSetup() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_taobao_pop);
        // Without the "Data" parcelable there is nothing to show, so the page closes before any
        // view is touched.
        popData = getIntent().getParcelableExtra("Data");
        if (popData == null) {
            finish();
        } else {
            loadPopData();
        }
    }

    /**
     * 加载显示数据
     */
    private void loadPopData() {
        String backgroundUrl = popData.imageUrl;
        String iconUrl = popData.iconUrl;
        String shortcutUrl = popData.buttonUrl;
        // Each URL must be non-null and contain "/". The file name keeps its leading slash, so
        // "x/y/bg.png" gives "/bg.png", which File resolves inside PopImageCache.CACHE_DIR.
        String backgroundPath = backgroundUrl.substring(backgroundUrl.lastIndexOf("/"));
        String iconPath = iconUrl.substring(iconUrl.lastIndexOf("/"));
        String shortcutIconPath = shortcutUrl.substring(shortcutUrl.lastIndexOf("/"));
        backgroundFile = new File(PopImageCache.CACHE_DIR, backgroundPath);
        iconFile = new File(PopImageCache.CACHE_DIR, iconPath);
        shortcutIconFile = new File(PopImageCache.CACHE_DIR, shortcutIconPath);
        // Nothing is downloaded here: all three images must already be in the cache directory, or
        // the page finishes without being shown. The page id is saved and the show event reported
        // only on the path that actually displays the page.
        if (backgroundFile.exists() && iconFile.exists() && shortcutIconFile.exists()) {
            DefaultPrefs2.putStringPref(this, "sp_key_pop_taobao_page", popData.id);
            StubReporter.reportEvent(getApplicationContext(), "taobao", "mengceng_show");
            initViews();
        } else {
            finish();
        }
    }

    private ImageView closeButton;
    private LinearLayout hudongLayout;
    private TextView countView;

    private void initViews() {
        RelativeLayout mainView = (RelativeLayout) findViewById(R.id.main_page_pop_parent);
        // The decoded bitmaps go into fields rather than locals so that onDestroy can recycle
        // them.
        backgroundBitmap = BitmapFactory.decodeFile(backgroundFile.getAbsolutePath());
        mainView.setBackgroundDrawable(new BitmapDrawable(backgroundBitmap));
        TextView tipsTV = (TextView) findViewById(R.id.main_page_pop_tips);
        tipsTV.setText(popData.tips);
        TextView textTV = (TextView) findViewById(R.id.main_page_pop_bt_text);
        textTV.setText(popData.buttonText);
        ImageView iconIV = (ImageView) findViewById(R.id.main_page_pop_icon);
        iconBitmap = BitmapFactory.decodeFile(iconFile.getAbsolutePath());
        iconIV.setImageBitmap(iconBitmap);
        countView = (TextView) findViewById(R.id.count_tv);
        hudongLayout = (LinearLayout) findViewById(R.id.main_page_pop_hudong);
        hudongLayout.setOnClickListener(this);
        closeButton = (ImageView) findViewById(R.id.main_page_pop_close);
        closeButton.setOnClickListener(this);
        // Starts the countdown at 5000 ms; each tick posts the next one a second later, and the
        // page closes when the last second is shown.
        countdownTimer.convert(5000);
    }

    private Bitmap iconBitmap;
    private Bitmap backgroundBitmap;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Each bitmap is recycled only if it was decoded and not yet recycled; both stay null when
        // the page finished early in onCreate or loadPopData.
        if (iconBitmap != null && !iconBitmap.isRecycled()) {
            iconBitmap.recycle();
        }
        if (backgroundBitmap != null && !backgroundBitmap.isRecycled()) {
            backgroundBitmap.recycle();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed, so the page can only be left through the close button, the interactive
        // layout or the countdown.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.main_page_pop_close:
                finish();
                // Sends the same close event that the countdown reports when it runs out.
                StubReporter.reportEvent(getApplicationContext(), "taobao", "mengceng_close");
                break;
            case R.id.main_page_pop_hudong:
                // The shortcut request is built and sent before finish is called.
                addDesktopShortcut();
                finish();
                break;
        }
    }

    private void addDesktopShortcut() {
        // These two values are written to preferences even when the shortcut icon later fails to
        // decode; the shortcut intent itself carries only its target class, the MAIN action and
        // the new-task flag.
        DefaultPrefs2.putStringPref(this, "sp_key_activity_url", popData.activityUrl);
        DefaultPrefs2.putStringPref(this, "sp_key_activity_zone_id", popData.zoneId);
        Intent shortcutIntent = new Intent(this, ActivityShortCutTransferActivity.class);
        shortcutIntent.setAction(Intent.ACTION_MAIN);
        shortcutIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        Intent addShortcutIntent = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
        addShortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, popData.shortcutName);
        // The "duplicate" extra set to false asks the launcher not to add a second shortcut with
        // the same name and intent.
        addShortcutIntent.putExtra("duplicate", false);
        addShortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
        Bitmap shortcutIcon = BitmapFactory.decodeFile(shortcutIconFile.getAbsolutePath());
        // If the cached shortcut image cannot be decoded, no broadcast is sent and no creation
        // event is reported.
        if (shortcutIcon != null) {
            Bitmap bitmap = createShortcutIcon(shortcutIcon);
            addShortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON, bitmap);
            sendBroadcast(addShortcutIntent);
            StubReporter.reportEvent(getApplicationContext(), "taobao", "entry_desktop_create");
            // Both bitmaps are recycled right after the broadcast and the report, and neither is
            // used again here.
            if ((shortcutIcon != null) && !shortcutIcon.isRecycled()) {
                shortcutIcon.recycle();
            }
            if ((bitmap != null) && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
        }
    }

    /**
     * 创建快捷方式图片
     */
    private Bitmap createShortcutIcon(Bitmap icon) {
        // The side length is the larger of the system app icon dimension and, from API 11, the
        // launcher's large icon size, and the image is scaled to that square without filtering.
        // Example: a 48 px default and a 72 px launcher size give a 72x72 icon, whatever the
        // source's aspect ratio.
        int defaultSize = (int) getApplication().getResources().getDimension(android.R.dimen.app_icon_size);
        int iconSize = defaultSize;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            iconSize = getLauncherIconSize();
        }
        int targetSize = iconSize > defaultSize ? iconSize : defaultSize;
        return Bitmap.createScaledBitmap(icon, targetSize, targetSize, false);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private int getLauncherIconSize() {
        // getLauncherLargeIconSize exists only from API 11, so it is called only behind the SDK
        // check in createShortcutIcon.
        return ((ActivityManager) getSystemService(Context.ACTIVITY_SERVICE)).getLauncherLargeIconSize();
    }

    /**
     * Takes the milliseconds left, shows whole seconds and calls itself again one second later.
     * From 5000 it shows 5S down to 1S and closes as soon as 1S is shown, about four seconds in.
     * It reports the same close event as the button and does nothing once the page is destroyed.
     */
    Converter<Integer, Void> countdownTimer = new Converter<Integer, Void>() {
        @Override
        public Void convert(final Integer s) {
            // destroyed is checked on every tick, so a tick that was already posted when the page
            // went away neither touches countView nor reports a close.
            if (!destroyed) {
                countView.setText(s / 1000 + "S");
                if (s - 1000 > 0) {
                    ThreadUtils.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            countdownTimer.convert(s - 1000);
                        }
                    }, 1000);
                } else {
                    finish();
                    StubReporter.reportEvent(getApplicationContext(), "taobao", "mengceng_close");
                }
            }
            return null;
        }
    };
}
