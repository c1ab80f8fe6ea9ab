/*
 * Shows a campaign screen that offers apps from a native ad loader in a four-cell grid and follows
 * their download and install. onCreate resolves the activity info, builds the views, then asks the
 * ad loader for ads; the loader's callbacks fill adList, and showAds pages through that list four
 * ads at a time. The APK listener callbacks all lead into updateAppStatus, which finds the cell
 * showing the ad with the matching "key" and relabels its button. Install completion also stores
 * the installed package as the next stage value in RedPacketStore. onResume reads the stored
 * progress back to choose between the share button and a reveal popup.
 */
package com.taotao.mobilesafe.opti.powerctl.redenvelope.pages;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.ak.android.engine.download.ApkListener;
import com.ak.android.engine.nav.NativeAd;
import com.ak.android.engine.nav.NativeAdLoaderListener;
import com.ak.android.engine.navbase.AdSpace;
import com.ak.android.engine.navbase.NativeAdLoader;
import com.ak.android.shell.AKAD;
import com.taotao.mobilesafe.opti.powerctl.R;
import com.taotao.mobilesafe.opti.powerctl.app.BatteryDoctorApplication;
import com.taotao.mobilesafe.opti.powerctl.base.BaseActivity;
import com.taotao.mobilesafe.opti.powerctl.base.view.NewTitleBar;

import java.util.ArrayList;
import java.util.List;

import unnamed.DeviceUtils;
import unnamed.ActivityLoader;
import unnamed.ImageLoader;
import unnamed.LoginTipsDialog;
import unnamed.LuckyMoneyDialog;
import unnamed.RedPacketStore;
import unnamed.StubReporter;
import unnamed.WithdrawApi;

public class LuckyMoneyPartyActivity extends BaseActivity implements ApkListener, NativeAdLoaderListener {

    LinearLayout gridWrapper;

    LinearLayout failedWrapper;

    LinearLayout emptyWrapper;

    LinearLayout loadingWrapper;

    ImageView banner;

    ImageView shareButton;

    NewTitleBar titleBar;

    Button changeAppsButton;

    TextView refreshText;

    LinearLayout poorWrapper;

    /**
     * The five mutually exclusive panels that showSection switches between. The array is built in
     * onCreate only after initViews has assigned the fields, so it never holds nulls.
     */
    LinearLayout[] sectionViews;

    /**
     * Every listener and RedPacketStore call reads activityId from here. onCreate finishes the
     * activity when this cannot be resolved, so later code assumes it is non-null.
     */
    private WithdrawApi.OnlineActivityInfo activityInfo;

    private LuckyMoneyDialog tipPopup;

    private com.ak.android.engine.navbase.NativeAdLoader adLoader;

    /**
     * One holder per grid cell, always four, in layout order; showAds fills them by index from the
     * current page.
     */
    ArrayList<AppViewHolder> appViews;

    /**
     * Grows by pageSize on each "change apps" click and is never reset. getAdsForPage wraps it
     * with a modulo, so it only has to be non-negative.
     */
    int pageOffset = 0;
    /**
     * Must match the four cells in appViews, because showAds indexes appViews up to this bound.
     */
    final int pageSize = 4;

    private LoginTipsDialog abortDialog = null;

    /**
     * Ads that passed the filter in onAdLoadSuccess, in load order; paging reads from this list.
     */
    private List<NativeAd> adList;

    private final int requestCode = 203;

    Dialog dialog = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        adList = new ArrayList<>();
        appViews = new ArrayList<>();
        setContentView(R.layout.activity_lucky_money_party);
        // The info is looked up in order: the cached activity, then saved instance state, then a
        // bare object built from the ACTIVITY_ID extra. That last object carries only the id, so
        // descUrl, bgImageUrl and name stay empty and loadHeader keeps the default header.
        activityInfo = ActivityLoader.getCachedActivity();
        if (activityInfo == null) {
            if (savedInstanceState != null
                    && savedInstanceState.getParcelable("REDACTIVITY") != null) {
                activityInfo = savedInstanceState.getParcelable("REDACTIVITY");
            } else {
                if (!TextUtils.isEmpty(getIntent().getStringExtra("ACTIVITY_ID"))) {
                    activityInfo = new WithdrawApi.OnlineActivityInfo();
                    activityInfo.activityId = getIntent().getStringExtra("ACTIVITY_ID");
                }
            }
        }
        // initViews and the click handlers read activityInfo, so without it the screen cannot run.
        // onDestroy still runs after this early finish, which is why it null-checks adLoader.
        if (activityInfo == null) {
            finish();
            return;
        }
        initViews();
        sectionViews = new LinearLayout[]{failedWrapper, loadingWrapper, gridWrapper, emptyWrapper,
                poorWrapper};
        bindListeners();
        loadHeader();

        // Asks for up to 16 ads in two image sizes. Sixteen ads give the four-cell grid several
        // pages to cycle through.
        AdSpace adSpace = new AdSpace("5aal8TMlGY");
        adSpace.setAdNum(16);
        adSpace.addAdSize(200, 200);
        adSpace.addAdSize(72, 72);
        adLoader = AKAD.getNativeAdLoader(getApplicationContext(), this, adSpace);
        AKAD.setApkListener(getApplicationContext(), this);

        // This must come last because refreshAds uses adLoader and sectionViews, both set just
        // above.
        refreshAds();
    }

    private void initViews() {
        titleBar = (NewTitleBar) findViewById(R.id.navibar);
        titleBar.setBackgroundColor(getResources().getColor(R.color.transparent));
        titleBar.setLeftFirstBtnDrawable(R.drawable.new_back);
        titleBar.setLeftFirstBtnOnClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        titleBar.setRightFirstBtnDrawable(R.drawable.icon_spread_user);
        titleBar.setRightFirstBtnOnClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(LuckyMoneyPartyActivity.this, MyMoneyActivity.class), requestCode);
            }
        });
        // The rules button is added only when a description URL exists; the click handler then
        // passes that URL to RuleActivity under "key_url".
        if (!TextUtils.isEmpty(activityInfo.descUrl)) {
            titleBar.setRightSecondBtnDrawable(R.drawable.icon_spread_rule);
            titleBar.setRightSecondBtnOnClick(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (activityInfo != null) {
                        Intent intent = new Intent(LuckyMoneyPartyActivity.this,
                                RuleActivity.class);
                        intent.putExtra("key_url", activityInfo.descUrl);
                        startActivity(intent);
                    }
                }
            });
        }
        titleBar.setTitle(getString(R.string.red_envelop_title));
        gridWrapper = (LinearLayout) findViewById(R.id.ll_app_grid_wrapper);
        failedWrapper = (LinearLayout) findViewById(R.id.ll_app_failed_wrapper);
        emptyWrapper = (LinearLayout) findViewById(R.id.ll_app_empty_wrapper);
        loadingWrapper = (LinearLayout) findViewById(R.id.ll_app_loading_wrapper);
        banner = (ImageView) findViewById(R.id.iv_lucky_money_banner);
        changeAppsButton = (Button) findViewById(R.id.btn_change_apps);
        refreshText = (TextView) findViewById(R.id.tv_refresh);
        poorWrapper = (LinearLayout) findViewById(R.id.ll_app_we_are_poor);
        shareButton = (ImageView) findViewById(R.id.iv_lucky_money_next_share);
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reads the stage-1 value and the first amount, defaulting to 0.0, stored for this
                // activity and passes both to the reveal screen.
                String value = RedPacketStore.getStageValue(activityInfo.activityId, 1);
                double firstAmount = RedPacketStore
                        .getFirstAmount(activityInfo.activityId, 0.0f);
                startActivity(RevealLuckyMoneyActivity.createIntent(firstAmount, value,
                        activityInfo.activityId));
            }
        });

        appViews.clear();
        int[] viewIds = new int[]{R.id.layout_app_1, R.id.layout_app_2, R.id.layout_app_3,
                R.id.layout_app_4,};
        for (int i : viewIds) {
            appViews.add(new AppViewHolder(findViewById(i)));
        }

        // Setting a background drawable can replace the view's padding with the drawable's own
        // padding. The first cell's padding is therefore captured once and reapplied after each
        // new background. The fourth cell keeps its layout background, so the dashed lines form
        // the inner cross of the 2x2 grid.
        int paddingLeft = appViews.get(0).itemView.getPaddingLeft();
        int paddingRight = appViews.get(0).itemView.getPaddingRight();
        int paddingTop = appViews.get(0).itemView.getPaddingTop();
        int paddingBottom = appViews.get(0).itemView.getPaddingBottom();
        appViews.get(0).itemView.setBackgroundResource(R.drawable.dash_line_right_bottom);
        appViews.get(0).itemView.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
        appViews.get(1).itemView.setBackgroundResource(R.drawable.dash_line_bottom);
        appViews.get(1).itemView.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
        appViews.get(2).itemView.setBackgroundResource(R.drawable.dash_line_right);
        appViews.get(2).itemView.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);

        tipPopup = new LuckyMoneyDialog(this);

        abortDialog = new LoginTipsDialog(this);
        abortDialog.setFirstText(R.string.abort_my_pocket_money);
        // Confirming the abort marks the activity canceled. From then on hasReachedLimit returns
        // true and showStateTip shows nothing.
        abortDialog.setFirstClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RedPacketStore.markCanceled(activityInfo.activityId);
                abortDialog.cancel();
            }
        });
        abortDialog.setSecondClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        // The string resource is parsed as HTML, so markup inside it renders as styled text.
        refreshText.setText(Html.fromHtml(getString(R.string.click_to_refresh)));
    }

    private void bindListeners() {
        refreshText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                refreshAds();
            }
        });

        changeAppsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showNextApps();
            }
        });
    }

    private void showNextApps() {
        // With four or fewer ads the whole list already fits on one page, so the offset is left
        // alone and a toast is shown instead.
        if (adList.size() <= pageSize) {
            Toast.makeText(this, getString(R.string.get_lucky_money_no_more_app), Toast.LENGTH_SHORT).show();
        } else {
            pageOffset += pageSize;

            showAds();
        }
    }

    private void loadHeader() {
        if (activityInfo != null) {
            // With no URL the banner keeps its layout image; when a URL is set, the same header
            // drawable is used as placeholder and error image.
            if (!TextUtils.isEmpty(activityInfo.bgImageUrl)) {
                ImageLoader.with(this).load(activityInfo.bgImageUrl)
                        .error(R.drawable.lucky_money_header_background)
                        .placeholder(R.drawable.lucky_money_header_background).into(banner);
            }
            if (!TextUtils.isEmpty(activityInfo.name)) {
                titleBar.setTitle(activityInfo.name);
            }
        }
    }

    /**
     * Progress is read again on every resume, so changes saved to RedPacketStore by screens opened
     * from here show up when the user returns.
     */
    @Override
    protected void onResume() {
        super.onResume();
        updateShareButton();
    }

    /**
     * Progress 0 always leads to showStateTip. Progress 1 hides the share button and shows the tip
     * once the activity is marked shared, and shows the button otherwise. Any other value leaves
     * both untouched.
     */
    private void updateShareButton() {
        int storedProgress = RedPacketStore.getInt(activityInfo.activityId);
        if (storedProgress == 0) {
            showStateTip(storedProgress);
        } else if (storedProgress == 1) {
            if (RedPacketStore.isShared(activityInfo.activityId)) { // 已分享, 无分享钮
                showStateTip(storedProgress);
                shareButton.setVisibility(View.GONE);
            } else { // 有分享钮
                shareButton.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Returns early while the abort dialog is open or after the user has aborted. Otherwise
     * progress 0 looks up stage value 1 and progress 1 looks up stage value 2. A non-empty value
     * opens the reveal popup, and an empty one closes a popup that is still showing.
     */
    private void showStateTip(int storedProgress) {
        if (abortDialog != null && abortDialog.isShowing()) {
            return;
        }
        if (hasReachedLimit(activityInfo.activityId)) {
            return;
        }
        String value = null;
        switch (storedProgress) {
            case 0:
                value = RedPacketStore.getStageValue(activityInfo.activityId, 1);
                break;
            case 1:
                value = RedPacketStore.getStageValue(activityInfo.activityId, 2);
                break;
            default:
                break;
        }

        if (!TextUtils.isEmpty(value)) {
            tipPopup.showReveal(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
        } else {
            if (tipPopup.isShowing()) {
                tipPopup.dismiss();
            }
        }
    }

    /**
     * The only limit checked is the canceled flag that the abort dialog sets.
     */
    private boolean hasReachedLimit(String activityId) {
        return RedPacketStore.isCanceled(activityId);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

    }

    /**
     * Detaches this activity from the APK listener set in onCreate and releases the loader. This
     * way download callbacks cannot reach views of a destroyed screen.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        AKAD.setApkListener(getApplicationContext(), null);
        if (adLoader != null) {
            adLoader.destroy();
        }
    }

    /**
     * Hidden panels become INVISIBLE rather than GONE, so they keep their layout space and the
     * screen does not jump when the state changes.
     */
    private void showSection(View sectionView) {
        for (LinearLayout view : sectionViews) {
            view.setVisibility(sectionView == view ? View.VISIBLE : View.INVISIBLE);
        }
    }

    /**
     * The loading panel stays visible until onAdLoadSuccess or onAdLoadFailed replaces it.
     */
    public void refreshAds() {
        showSection(loadingWrapper);
        adLoader.loadAds();
    }

    @Override
    public void onAdLoadSuccess(ArrayList<NativeAd> adItemList) {

        // Ads with status 6 or -1 are skipped; every other ad is added to adList. If
        // RedPacketStore holds an ad cached for the same "app_pkg", that cached object is added in
        // place of the fresh one. Ads are cached when clicked in handleAdClick and dropped when
        // their install completes.
        if (adItemList != null && adItemList.size() > 0) {
            for (int i = 0; i < adItemList.size(); i++) {
                NativeAd ad = adItemList.get(i);
                if (ad.getAPPStatus() != 6
                        && ad.getAPPStatus() != -1) {
                    String packageName = ad.getAPPInfo().optString(
                            "app_pkg");
                    NativeAd cachedAd = RedPacketStore.getCachedAd(packageName);
                    if (cachedAd != null) {
                        adList.add(cachedAd);
                    } else {
                        adList.add(ad);
                    }
                }
            }
        }
        // When no ad survives the filter, for example because every returned ad had status 6, the
        // empty panel is shown.
        if (adList == null || adList.size() == 0) {
            showSection(emptyWrapper);
        } else {
            showSection(gridWrapper);
            showAds();
        }
    }

    @Override
    public void onAdLoadFailed(int errorCode, String errorMessage) {
        showSection(failedWrapper);
    }

    /**
     * Saved under the same "REDACTIVITY" key that onCreate reads back when the cache lookup
     * returns null.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("REDACTIVITY", activityInfo);
    }

    @Override
    public void onApkDownloadStart(String key) {
        updateAppStatus(key);
    }

    @Override
    public void onApkDownloadProgress(String key, int progress) {
        updateAppStatus(key);
    }

    @Override
    public void onApkDownloadCompleted(String key) {
        StubReporter.reportEvent(BatteryDoctorApplication.getContext(), "hongbao",
                "apk_downsucc");
        updateAppStatus(key);
    }

    @Override
    public void onApkDownloadFailed(String key) {
        updateAppStatus(key);
    }

    /**
     * This callback does nothing, so a canceled download leaves the cell showing whatever the last
     * other callback set.
     */
    @Override
    public void onApkDownloadCanceled(String key) {

    }

    @Override
    public void onApkDownloadPaused(String key) {
        updateAppStatus(key);
    }

    @Override
    public void onApkDownloadContinued(String key) {
        updateAppStatus(key);
    }

    /**
     * The cached ad is dropped first so a later reload uses the fresh ad object. Progress 0 stores
     * the package as stage value 1, progress 1 stores it as stage value 2, and progress of 2 or
     * more records nothing. showStateTip later reads these stage values.
     */
    @Override
    public void onApkInstallCompleted(String key, String packagename) {
        RedPacketStore.removeCachedAd(packagename);
        updateAppStatus(key);
        int storedProgress = RedPacketStore.getInt(activityInfo.activityId);
        if (storedProgress >= 2) {
            return;
        }
        switch (storedProgress) {
            case 0:
                RedPacketStore.setStageValue(activityInfo.activityId, packagename, 1);
                break;
            case 1:
                RedPacketStore.setStageValue(activityInfo.activityId, packagename, 2);
                break;
            default:
                break;
        }
    }

    /**
     * Returns a window of pageSize ads starting at offset modulo the list size and wrapping around
     * the end. For example, with 6 ads and offset 4 it returns indices 4, 5, 0, 1; with offset 8
     * the start is 8 % 6 = 2, giving 2, 3, 4, 5. With four or fewer ads the whole list comes back,
     * in order.
     */
    ArrayList<NativeAd> getAdsForPage(int offset) {
        ArrayList<NativeAd> ads = new ArrayList<NativeAd>();
        int listSize = adList.size();
        if (listSize > 0) {
            if (listSize > pageSize) {
                int startIndex = offset % listSize;
                int endIndex = startIndex + pageSize;
                for (int i = startIndex; i < endIndex; ++i) {
                    ads.add(adList.get(i % listSize));
                }
            } else {
                ads.addAll(adList);
            }
        }
        return ads;
    }

    private void showAds() {
        if (adList.size() > 0) {
            List<NativeAd> currentList = getAdsForPage(pageOffset);

            // Fills as many cells as the page has ads and blanks the rest. A list of 3 binds cells
            // 0 to 2 and resets cell 3.
            for (int i = 0; i < currentList.size(); i++) {
                NativeAd ad = currentList.get(i);
                AppViewHolder viewHolder = appViews.get(i);
                bindAppView(viewHolder, ad);
            }
            for (int j = currentList.size(); j < pageSize; j++) {
                resetAppView(appViews.get(j));
            }
        }
    }

    /**
     * Hides every child view but leaves the button's tag. An ad bound to this cell earlier can
     * therefore still be found by findAppView.
     */
    private void resetAppView(AppViewHolder holder) {
        holder.downloadButton.setVisibility(View.GONE);
        holder.iconView.setVisibility(View.GONE);
        holder.progressBar.setVisibility(View.GONE);
        holder.descView.setVisibility(View.GONE);
        holder.nameView.setVisibility(View.GONE);
    }

    private void bindAppView(AppViewHolder viewHolder, NativeAd adItem) {
        viewHolder.descView.setVisibility(View.VISIBLE);
        viewHolder.nameView.setVisibility(View.VISIBLE);
        // Missing "desc" or "title" fields become empty text through the default value. An icon
        // load starts only when "logo" is non-empty.
        viewHolder.descView.setText(adItem.getContent().optString("desc", ""));
        viewHolder.nameView.setText(adItem.getContent().optString(
                "title", ""));
        if (!adItem.getContent().optString("logo", "").equals("")) {
            ImageLoader
                    .with(getApplicationContext())
                    .load(adItem.getContent()
                            .optString("logo", ""))
                    .placeholder(R.drawable.app_download_item_bg)
                    .error(R.drawable.app_download_item_bg)
                    .into(viewHolder.iconView);
        }
        viewHolder.downloadButton.setVisibility(View.VISIBLE);
        viewHolder.iconView.setVisibility(View.VISIBLE);
        viewHolder.progressBar.setVisibility(View.GONE);
        viewHolder.downloadButton.setText(getString(R.string.download_now));
        // The tag must be set before updateAppStatus runs, because findAppView locates the cell
        // through this tag.
        viewHolder.downloadButton.setTag(adItem);
        updateAppStatus(adItem.getAPPInfo().optString("key"));

        viewHolder.downloadButton.setOnClickListener(adClickListener);
        // Reports the impression against the cell view and logs a show event, once for every bind,
        // so each page change counts again.
        adItem.onAdShowed(viewHolder.itemView);
        StubReporter.reportEvent(getApplicationContext(), "hongbao", "apk_show");
    }

    /**
     * Does nothing for ads that are not in a visible cell. Status 0 keeps the "download now" label
     * from bindAppView. Status 1 shows the progress bar, and a progress of 37, for example,
     * becomes the label "37%". Any status without a case here shows the error toast and a retry
     * label.
     */
    public void updateAppStatus(String key) {
        AppViewHolder item = findAppView(key);
        if (item != null) {
            NativeAd adItem = (NativeAd) item.downloadButton.getTag();
            switch (adItem.getAPPStatus()) {
                case 0:
                    break;
                case 6:
                    // 已安装
                    item.progressBar.setVisibility(View.GONE);
                    item.downloadButton.setBackgroundResource(R.drawable.bg_red_rec);
                    item.downloadButton
                            .setTextColor(getResources().getColor(R.color.hongbao_download_default_text_color));
                    item.downloadButton.setText(getString(R.string.open));
                    break;
                case 1:
                    // 正在下载
                    int progress = adItem.getProgress();
                    item.progressBar.setVisibility(View.VISIBLE);
                    item.downloadButton.setBackgroundColor(Color.TRANSPARENT);
                    // A reported progress of 0 leaves the label and the bar as they were.
                    if (progress > 0) {
                        item.progressBar.setProgress(progress);
                        item.downloadButton.setText(String.format("%1$d%%", progress));
                    }
                    item.downloadButton.setTextColor(Color.WHITE);
                    break;
                case 2:
                    // 暂停下载
                    item.downloadButton.setText(getString(R.string.download_continue));
                    break;
                case 3:
                    // 已下载, 未安装
                    item.progressBar.setVisibility(View.GONE);
                    item.downloadButton.setBackgroundResource(R.drawable.bg_red_rec);
                    item.downloadButton
                            .setTextColor(getResources().getColor(R.color.hongbao_download_default_text_color));
                    item.downloadButton.setText(getString(R.string.install));
                    break;
                default:
                    Toast.makeText(this, R.string.download_error, Toast.LENGTH_SHORT).show();
                    item.progressBar.setVisibility(View.GONE);
                    item.downloadButton.setBackgroundResource(R.drawable.bg_red_rec_fill);
                    item.downloadButton.setText(getString(R.string.download_retry));
                    item.downloadButton.setTextColor(Color.WHITE);
                    break;
            }
        }
    }

    /**
     * Returns the first cell whose tagged ad has the given app "key", or null.
     */
    AppViewHolder findAppView(String key) {
        for (AppViewHolder item : appViews) {
            NativeAd adItem = (NativeAd) item.downloadButton.getTag();
            // holders without a bound ad have no tag
            if (adItem != null && adItem.getAPPInfo().optString("key").equals(key)) return item;
        }
        return null;
    }

    /**
     * Status 3 or 6 passes the click straight to the ad, with no network check and no caching.
     * Status 1 only shows a toast. Every other status goes through onAppClick.
     */
    View.OnClickListener adClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            NativeAd ad = (NativeAd) v.getTag();
            if (ad.getAPPStatus() == 3
                    || ad.getAPPStatus() == 6) {
                ad.onAdClick(LuckyMoneyPartyActivity.this, v);
            } else {
                if (ad.getAPPStatus() == 1) {
                    Toast.makeText(LuckyMoneyPartyActivity.this, R.string.red_app_download_tips,
                            Toast.LENGTH_SHORT).show();
                } else {
                    onAppClick(ad, v);
                }
            }
        }
    };

    /**
     * The network check runs before the ad is cached, so a click while offline changes nothing.
     */
    protected void onAppClick(NativeAd adItem, View v) {
        if (!DeviceUtils.isNetworkAvailable(this)) {
            Toast.makeText(this, R.string.network_not_avaiable, Toast.LENGTH_SHORT).show();
        } else {
            handleAdClick(adItem, v);
        }
    }

    /**
     * Caches the ad before handing on the click, so onAdLoadSuccess can put this same object back
     * after a reload.
     */
    private void handleAdClick(NativeAd ad, View viewVenterword) {
        RedPacketStore.cacheAd(ad);
        ad.onAdClick(this, viewVenterword);
    }

    /**
     * Caches the child views of one grid cell, looked up by id inside that cell's own layout so
     * the four cells do not clash.
     */
    public static class AppViewHolder {

        View itemView;

        ImageView iconView;

        TextView nameView;

        ProgressBar progressBar;

        Button downloadButton;

        TextView descView;

        AppViewHolder(View itemView){
            this.itemView = itemView;
            iconView = (ImageView) itemView.findViewById(R.id.iv_app_icon);
            nameView = (TextView) itemView.findViewById(R.id.tv_app_name);
            progressBar = (ProgressBar) itemView.findViewById(R.id.prg_download);
            downloadButton = (Button) itemView.findViewById(R.id.btn_download);
            descView = (TextView) itemView.findViewById(R.id.tv_app_desc);
        }

    }

}
