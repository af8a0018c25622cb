/*
 * Gives the cloud-play SDK's code one table of resource ids. Each nested class mirrors one of R's
 * inner classes, and each field takes the R field of the same name, so code that reads
 * PlayerResources.ResString or PlayerResources.ResId gets the same int it would get from R. The
 * class holds no state and no methods. Renaming or removing a resource means changing the matching
 * line here as well, or this file stops compiling.
 */
package com.sdk.cloud;

/**
 * The resource ids of the cloud-play SDK, grouped by kind: each one is the id of the same name in R.
 */
public final class PlayerResources {

    /**
     * String resource ids; resolve one with Context.getString or Resources.getString where it is
     * used, which also picks the text for the current locale.
     */
    public static final class ResString {
        /**
         * Each value equals the R field it names, so both tables agree within one build. In every
         * group the entries run in alphabetical order of name, and a new entry placed in order
         * keeps that.
         */
        public static final int string_fpsdk_button_cancel = R.string.string_fpsdk_button_cancel;
        public static final int string_fpsdk_button_dialog_play = R.string.string_fpsdk_button_dialog_play;
        public static final int string_fpsdk_button_dialog_tryplay = R.string.string_fpsdk_button_dialog_tryplay;
        public static final int string_fpsdk_button_dialog_tryplay_cancel = R.string.string_fpsdk_button_dialog_tryplay_cancel;
        public static final int string_fpsdk_button_dialog_tryplay_download = R.string.string_fpsdk_button_dialog_tryplay_download;
        public static final int string_fpsdk_button_dialog_tryplay_net_cancel = R.string.string_fpsdk_button_dialog_tryplay_net_cancel;
        public static final int string_fpsdk_button_dialog_tryplay_net_ok = R.string.string_fpsdk_button_dialog_tryplay_net_ok;
        public static final int string_fpsdk_button_dialog_tryplay_start = R.string.string_fpsdk_button_dialog_tryplay_start;
        public static final int string_fpsdk_button_net_cancel = R.string.string_fpsdk_button_net_cancel;
        public static final int string_fpsdk_button_net_ok = R.string.string_fpsdk_button_net_ok;
        public static final int string_fpsdk_button_ok = R.string.string_fpsdk_button_ok;
        public static final int string_fpsdk_hint_auto_quality_hs = R.string.string_fpsdk_hint_auto_quality_hs;
        public static final int string_fpsdk_hint_auto_quality_ls = R.string.string_fpsdk_hint_auto_quality_ls;
        public static final int string_fpsdk_hint_auto_quality_ordnary = R.string.string_fpsdk_hint_auto_quality_ordnary;
        public static final int string_fpsdk_hint_delete_msg = R.string.string_fpsdk_hint_delete_msg;
        public static final int string_fpsdk_hint_downloading = R.string.string_fpsdk_hint_downloading;
        public static final int string_fpsdk_hint_error_loading_nodata = R.string.string_fpsdk_hint_error_loading_nodata;
        public static final int string_fpsdk_hint_error_loading_nonet = R.string.string_fpsdk_hint_error_loading_nonet;
        public static final int string_fpsdk_hint_error_mobilenet_play_nrefix = R.string.string_fpsdk_hint_error_mobilenet_play_nrefix;
        public static final int string_fpsdk_hint_error_mobilenet_play_prefix = R.string.string_fpsdk_hint_error_mobilenet_play_prefix;
        public static final int string_fpsdk_hint_error_mobilenet_play_size = R.string.string_fpsdk_hint_error_mobilenet_play_size;
        public static final int string_fpsdk_hint_error_nonet = R.string.string_fpsdk_hint_error_nonet;
        public static final int string_fpsdk_hint_error_notsupport = R.string.string_fpsdk_hint_error_notsupport;
        public static final int string_fpsdk_hint_installing = R.string.string_fpsdk_hint_installing;
        public static final int string_fpsdk_hint_net = R.string.string_fpsdk_hint_net;
        public static final int string_fpsdk_hint_nonet = R.string.string_fpsdk_hint_nonet;
        public static final int string_fpsdk_hint_play_waitend = R.string.string_fpsdk_hint_play_waitend;
        public static final int string_fpsdk_hint_play_waituser_tip = R.string.string_fpsdk_hint_play_waituser_tip;
        public static final int string_fpsdk_hint_play_will_end = R.string.string_fpsdk_hint_play_will_end;
        public static final int string_fpsdk_hint_quality_auto = R.string.string_fpsdk_hint_quality_auto;
        public static final int string_fpsdk_hint_quality_hd = R.string.string_fpsdk_hint_quality_hd;
        public static final int string_fpsdk_hint_quality_hs = R.string.string_fpsdk_hint_quality_hs;
        public static final int string_fpsdk_hint_quality_ls = R.string.string_fpsdk_hint_quality_ls;
        public static final int string_fpsdk_hint_quality_ordnary = R.string.string_fpsdk_hint_quality_ordnary;
        public static final int string_fpsdk_hint_sdcard_notavailable = R.string.string_fpsdk_hint_sdcard_notavailable;
        public static final int string_fpsdk_hint_success_leader_qq_copy = R.string.string_fpsdk_hint_success_leader_qq_copy;
        public static final int string_fpsdk_hint_success_quality_auto = R.string.string_fpsdk_hint_success_quality_auto;
        public static final int string_fpsdk_hint_success_quality_hd = R.string.string_fpsdk_hint_success_quality_hd;
        public static final int string_fpsdk_hint_success_quality_hs = R.string.string_fpsdk_hint_success_quality_hs;
        public static final int string_fpsdk_hint_success_quality_ls = R.string.string_fpsdk_hint_success_quality_ls;
        public static final int string_fpsdk_hint_success_quality_ordnary = R.string.string_fpsdk_hint_success_quality_ordnary;
        public static final int string_fpsdk_hint_time_counter = R.string.string_fpsdk_hint_time_counter;
        public static final int string_fpsdk_play_net_2g = R.string.string_fpsdk_play_net_2g;
        public static final int string_fpsdk_play_net_3g = R.string.string_fpsdk_play_net_3g;
        public static final int string_fpsdk_play_net_4g = R.string.string_fpsdk_play_net_4g;
        public static final int string_fpsdk_play_net_default = R.string.string_fpsdk_play_net_default;
        public static final int string_fpsdk_play_net_wifi = R.string.string_fpsdk_play_net_wifi;
        public static final int string_fpsdk_title_appdetail_tab = R.string.string_fpsdk_title_appdetail_tab;
        public static final int string_fpsdk_title_cloudgame_playcount = R.string.string_fpsdk_title_cloudgame_playcount;
        public static final int string_fpsdk_title_cloudgame_tip_longmsg = R.string.string_fpsdk_title_cloudgame_tip_longmsg;
        public static final int string_fpsdk_title_cloudgame_tip_shortmsg = R.string.string_fpsdk_title_cloudgame_tip_shortmsg;
        public static final int string_fpsdk_title_cloudgame_tip_shortmsg_title = R.string.string_fpsdk_title_cloudgame_tip_shortmsg_title;
        public static final int string_fpsdk_title_dialog_net_message = R.string.string_fpsdk_title_dialog_net_message;
        public static final int string_fpsdk_title_dialog_net_title = R.string.string_fpsdk_title_dialog_net_title;
        public static final int string_fpsdk_title_dialog_play_tip = R.string.string_fpsdk_title_dialog_play_tip;
        public static final int string_fpsdk_title_dialog_title = R.string.string_fpsdk_title_dialog_title;
        public static final int string_fpsdk_title_dialog_tryplay_end_message = R.string.string_fpsdk_title_dialog_tryplay_end_message;
        public static final int string_fpsdk_title_dialog_tryplay_message = R.string.string_fpsdk_title_dialog_tryplay_message;
        public static final int string_fpsdk_title_dialog_tryplay_net_message_nrefix = R.string.string_fpsdk_title_dialog_tryplay_net_message_nrefix;
        public static final int string_fpsdk_title_dialog_tryplay_net_message_prefix = R.string.string_fpsdk_title_dialog_tryplay_net_message_prefix;
        public static final int string_fpsdk_title_dialog_tryplay_net_message_size = R.string.string_fpsdk_title_dialog_tryplay_net_message_size;
        public static final int string_fpsdk_title_download_download = R.string.string_fpsdk_title_download_download;
        public static final int string_fpsdk_title_download_goon = R.string.string_fpsdk_title_download_goon;
        public static final int string_fpsdk_title_download_install = R.string.string_fpsdk_title_download_install;
        public static final int string_fpsdk_title_download_installing = R.string.string_fpsdk_title_download_installing;
        public static final int string_fpsdk_title_download_open = R.string.string_fpsdk_title_download_open;
        public static final int string_fpsdk_title_download_play = R.string.string_fpsdk_title_download_play;
        public static final int string_fpsdk_title_download_update = R.string.string_fpsdk_title_download_update;
        public static final int string_fpsdk_title_language_en = R.string.string_fpsdk_title_language_en;
        public static final int string_fpsdk_title_language_zh = R.string.string_fpsdk_title_language_zh;
        public static final int string_fpsdk_title_leader_download = R.string.string_fpsdk_title_leader_download;
        public static final int string_fpsdk_title_leader_open = R.string.string_fpsdk_title_leader_open;
        public static final int string_fpsdk_title_leader_qq_value = R.string.string_fpsdk_title_leader_qq_value;
        public static final int string_fpsdk_title_leader_quality_fast = R.string.string_fpsdk_title_leader_quality_fast;
        public static final int string_fpsdk_title_loading_end = R.string.string_fpsdk_title_loading_end;
        public static final int string_fpsdk_title_loading_loading = R.string.string_fpsdk_title_loading_loading;
        public static final int string_fpsdk_title_loading_nodata = R.string.string_fpsdk_title_loading_nodata;
        public static final int string_fpsdk_title_loading_nologin = R.string.string_fpsdk_title_loading_nologin;
        public static final int string_fpsdk_title_loading_nonet = R.string.string_fpsdk_title_loading_nonet;
        public static final int string_fpsdk_title_play_msg_default = R.string.string_fpsdk_title_play_msg_default;
        /**
         * The last string entry; a new SDK string needs its own line in this class before code can
         * reach it through ResString.
         */
        public static final int string_fpsdk_title_play_msg_neterror_default = R.string.string_fpsdk_title_play_msg_neterror_default;
    }

    /**
     * View ids, passed to findViewById on the views inflated from the layouts in ResLayout.
     */
    public static final class ResId {
        public static final int appinfo_developer = R.id.appinfo_developer;
        public static final int appinfo_language = R.id.appinfo_language;
        public static final int appinfo_safe = R.id.appinfo_safe;
        public static final int appinfo_size = R.id.appinfo_size;
        public static final int appinfo_version = R.id.appinfo_version;
        public static final int btn_copy = R.id.btn_copy;
        public static final int btn_download = R.id.btn_download;
        public static final int btn_high = R.id.btn_high;
        public static final int btn_low = R.id.btn_low;
        public static final int btn_mid = R.id.btn_mid;
        public static final int btn_net = R.id.btn_net;
        /**
         * Ids in R share one namespace across all layouts, so a generic name such as checkbox,
         * content or title is the same int wherever a layout declares it; a lookup by this id
         * returns the first match found under the view that is searched.
         */
        public static final int checkbox = R.id.checkbox;
        public static final int classify = R.id.classify;
        public static final int content = R.id.content;
        public static final int desc = R.id.desc;
        public static final int description_content = R.id.description_content;
        public static final int description_more = R.id.description_more;
        public static final int divider = R.id.divider;
        public static final int download = R.id.download;
        public static final int hour = R.id.hour;
        public static final int icon = R.id.icon;
        public static final int id_fpsdk_iv_tag = R.id.id_fpsdk_iv_tag;
        public static final int id_fpsdk_tag_tab = R.id.id_fpsdk_tag_tab;
        public static final int iv_net = R.id.iv_net;
        public static final int iv_opt = R.id.iv_opt;
        public static final int iv_play_download = R.id.iv_play_download;
        public static final int iv_tag = R.id.iv_tag;
        public static final int layout_back = R.id.layout_back;
        public static final int layout_checkbox = R.id.layout_checkbox;
        public static final int layout_close = R.id.layout_close;
        public static final int layout_container = R.id.layout_container;
        public static final int layout_continue = R.id.layout_continue;
        public static final int layout_download = R.id.layout_download;
        public static final int layout_exit = R.id.layout_exit;
        public static final int layout_negative = R.id.layout_negative;
        public static final int layout_positive = R.id.layout_positive;
        public static final int layout_qq = R.id.layout_qq;
        public static final int loading = R.id.loading;
        public static final int loading_1 = R.id.loading_1;
        public static final int loading_2 = R.id.loading_2;
        public static final int loading_3 = R.id.loading_3;
        public static final int minute = R.id.minute;
        public static final int name = R.id.name;
        public static final int playcount = R.id.playcount;
        public static final int progressBar = R.id.progressBar;
        public static final int recycler = R.id.recycler;
        public static final int second = R.id.second;
        public static final int statusbar = R.id.statusbar;
        public static final int tab_indicator = R.id.tab_indicator;
        public static final int tab_layout = R.id.tab_layout;
        public static final int tab_name = R.id.tab_name;
        public static final int time = R.id.time;
        public static final int title = R.id.title;
        public static final int title_back = R.id.title_back;
        public static final int title_back_icon = R.id.title_back_icon;
        public static final int title_opt = R.id.title_opt;
        public static final int touch = R.id.touch;
        public static final int tv_bitrate = R.id.tv_bitrate;
        public static final int tv_encode = R.id.tv_encode;
        public static final int tv_fps = R.id.tv_fps;
        public static final int tv_frameinfo = R.id.tv_frameinfo;
        public static final int tv_net_tip = R.id.tv_net_tip;
        public static final int tv_netdelay = R.id.tv_netdelay;
        public static final int tv_quality = R.id.tv_quality;
        public static final int tv_remaintime = R.id.tv_remaintime;
        public static final int tv_resolution = R.id.tv_resolution;
        public static final int v_description_more = R.id.v_description_more;
        public static final int video = R.id.video;
        public static final int viewpager = R.id.viewpager;
    }

    /**
     * Layout ids, handed to LayoutInflater.inflate or Activity.setContentView to build the views
     * whose children carry the ResId ids.
     */
    public static final class ResLayout {
        public static final int activity_fpsdk_play = R.layout.activity_fpsdk_play;
        public static final int layout_fpsdk_dialog_play_usertype = R.layout.layout_fpsdk_dialog_play_usertype;
        public static final int layout_fpsdk_dialog_playexit = R.layout.layout_fpsdk_dialog_playexit;
        public static final int layout_fpsdk_dialog_playwait = R.layout.layout_fpsdk_dialog_playwait;
        public static final int layout_fpsdk_fragment_appdetail = R.layout.layout_fpsdk_fragment_appdetail;
        public static final int layout_fpsdk_fragment_recycler = R.layout.layout_fpsdk_fragment_recycler;
        public static final int layout_fpsdk_item_app_list = R.layout.layout_fpsdk_item_app_list;
        public static final int layout_fpsdk_item_appdetail_desc = R.layout.layout_fpsdk_item_appdetail_desc;
        public static final int layout_fpsdk_item_appdetail_info = R.layout.layout_fpsdk_item_appdetail_info;
        public static final int layout_fpsdk_item_appdetail_screenshot = R.layout.layout_fpsdk_item_appdetail_screenshot;
        public static final int layout_fpsdk_item_cloud_game = R.layout.layout_fpsdk_item_cloud_game;
        public static final int layout_fpsdk_item_cloudgame_header = R.layout.layout_fpsdk_item_cloudgame_header;
        public static final int layout_fpsdk_item_inner = R.layout.layout_fpsdk_item_inner;
        public static final int layout_fpsdk_play_menu_quality = R.layout.layout_fpsdk_play_menu_quality;
        public static final int layout_fpsdk_view_loading = R.layout.layout_fpsdk_view_loading;
        public static final int layout_fpsdk_view_loading_play = R.layout.layout_fpsdk_view_loading_play;
        public static final int layout_fpsdk_view_tab = R.layout.layout_fpsdk_view_tab;
        public static final int layout_fpsdk_view_titlebar = R.layout.layout_fpsdk_view_titlebar;
    }

    /**
     * Drawable ids, loaded through Resources or ContextCompat getDrawable, or set directly with
     * ImageView.setImageResource or View.setBackgroundResource.
     */
    public static final class ResDrawable {
        public static final int bg_fpsdk_appvideo_tag = R.drawable.bg_fpsdk_appvideo_tag;
        public static final int ic_fpsdk_appdetail_appinfo = R.drawable.ic_fpsdk_appdetail_appinfo;
        public static final int ic_fpsdk_appdetail_down = R.drawable.ic_fpsdk_appdetail_down;
        public static final int ic_fpsdk_appdetail_up = R.drawable.ic_fpsdk_appdetail_up;
        /**
         * ic_fpsdk_cloud_quality_0 to ic_fpsdk_cloud_quality_4 are five separate ids; code that
         * picks one by number must map each number to its field, since the ids are not guaranteed
         * to be consecutive ints.
         */
        public static final int ic_fpsdk_cloud_quality_0 = R.drawable.ic_fpsdk_cloud_quality_0;
        public static final int ic_fpsdk_cloud_quality_1 = R.drawable.ic_fpsdk_cloud_quality_1;
        public static final int ic_fpsdk_cloud_quality_2 = R.drawable.ic_fpsdk_cloud_quality_2;
        public static final int ic_fpsdk_cloud_quality_3 = R.drawable.ic_fpsdk_cloud_quality_3;
        public static final int ic_fpsdk_cloud_quality_4 = R.drawable.ic_fpsdk_cloud_quality_4;
        public static final int ic_fpsdk_touch_normal = R.drawable.ic_fpsdk_touch_normal;
        public static final int ic_fpsdk_touch_selected = R.drawable.ic_fpsdk_touch_selected;
        public static final int ic_fpsdk_user_header_bg = R.drawable.ic_fpsdk_user_header_bg;
    }

    /**
     * Dimension ids; Resources.getDimensionPixelSize or getDimension turns them into pixels for
     * the current screen density.
     */
    public static final class ResDimen {
        public static final int dimen_fpsdk_bar_appdetail_download_height = R.dimen.dimen_fpsdk_bar_appdetail_download_height;
        public static final int dimen_fpsdk_bar_appdetail_tab_height = R.dimen.dimen_fpsdk_bar_appdetail_tab_height;
        public static final int dimen_fpsdk_margin_default = R.dimen.dimen_fpsdk_margin_default;
        public static final int dimen_fpsdk_summary_footerloadingview = R.dimen.dimen_fpsdk_summary_footerloadingview;
        public static final int sp_10 = R.dimen.sp_10;
    }

    /**
     * Color ids; read the color value with ContextCompat.getColor or Resources.getColor, since
     * these ints are ids and not ARGB values.
     */
    public static final class ResColor {
        public static final int color_fpsdk_background = R.color.color_fpsdk_background;
        public static final int color_fpsdk_background_footerloadview = R.color.color_fpsdk_background_footerloadview;
        public static final int color_fpsdk_background_green = R.color.color_fpsdk_background_green;
        public static final int color_fpsdk_background_red = R.color.color_fpsdk_background_red;
        public static final int color_fpsdk_background_system = R.color.color_fpsdk_background_system;
        public static final int color_fpsdk_background_white = R.color.color_fpsdk_background_white;
        public static final int color_fpsdk_background_yellow = R.color.color_fpsdk_background_yellow;
        public static final int color_fpsdk_summary = R.color.color_fpsdk_summary;
        public static final int color_fpsdk_title = R.color.color_fpsdk_title;
    }

    /**
     * Array resource ids, read through Resources methods such as getStringArray or
     * obtainTypedArray.
     */
    public static final class array {
        /**
         * Unlike the other groups this class keeps R's own inner-class name, so uses read
         * PlayerResources.array.
         */
        public static final int string_array_fpsdk_loading = R.array.string_array_fpsdk_loading;
    }
}
