/*
 * Holds event name strings in groups: launch events, clicks on the five main tabs, clicks on the
 * main banner and the three rank banners, downloads started from those same banners, and app
 * download and install. Each static String field holds the name of the event it stands for.
 */
package com.galtator.store.helper;

public class EventNames {
    public static String newUserLauncher = "new_user_launcher";
    public static String launcherStart = "launcher_start";

    public static String mainTabRecommend = "main_tab_click_recommend";
    public static String mainTabRank = "main_tab_click_rank";
    public static String mainTabApp = "main_tab_click_app";
    public static String mainTabSoft = "main_tab_click_soft";
    public static String mainTabCover = "main_tab_click_cover";

    public static String mainBannerClick = "main_banner_click";
    public static String rankBannerOneClick = "rank_banner_one_click";
    public static String rankBannerTwoClick = "rank_banner_two_click";
    public static String rankBannerThreeClick = "rank_banner_three_click";

    public static String mainBannerDownload = "main_banner_download";
    public static String rankBannerOneDownload = "rank_banner_one_download";
    public static String rankBannerTwoDownload = "rank_banner_two_download";
    public static String rankBannerThreeDownload = "rank_banner_three_download";

    public static String appDownload = "app_download";
    public static String appInstall = "app_install";
}
