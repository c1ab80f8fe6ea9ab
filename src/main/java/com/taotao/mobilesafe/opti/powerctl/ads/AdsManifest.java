package com.taotao.mobilesafe.opti.powerctl.ads;

import java.util.List;

/**
 * What the splash may show: the ad switch and type, which third-party splash ads are allowed, and
 * the app's own display ad and download ads.
 */
public class AdsManifest {
    public boolean adSwitch;
    /** 1: own display ad, 2: own download ad */
    public int adsType;
    public boolean showBaidu;
    public boolean showGDT;
    public SelfDisplayItem selfDisplayItem;
    public List<SelfDownloadItem> selfDownloadApps;

    public static class SelfDisplayItem {
        public int adId;
        public String imageUrl;
        public List<String> show_urls;
        public List<String> click_urls;
        public String pageTitle;
        public String pageSubTitle;
        /** milliseconds */
        public int showTime;
        public String redirectUrl;
        /** 1: open in the Taobao explorer */
        public int splashType;
        public String zoneId;
    }

    public static class SelfDownloadItem {
        public int adId;
        public String imageUrl;
        public String appName;
        public String appDesc;
        public String appIcon;
        public String appPackageName;
        public String appMd5;
        public String appUrl;
        public long appSizeBype;
        /** milliseconds */
        public int showTime;
    }
}
