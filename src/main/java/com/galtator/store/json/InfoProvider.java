/*
 * Lists the read-only values that a displayable item exposes: title and description text, colors
 * and tag styling, app identity and version, rating figures, gift data, push and detail-page
 * settings, screenshots, file and download data, list layout values such as view type and span
 * count, and paging counters. getInfoList returns the item's nested BaseInfo entries; its varargs
 * parameter lets each implementation take extra selection arguments. Several flag-like values,
 * such as detailHasHtmlTab and isShowCheckBox, are returned as int rather than boolean, so callers
 * compare them against numbers.
 */
package com.galtator.store.json;

import android.graphics.drawable.Drawable;

import com.galtator.store.bean.BaseInfo;

import java.util.List;

public interface InfoProvider {
    int getClassifyTitleColor();

    int getDescriptColor();

    String getClassifyName();

    String getTagWord();

    int getTagBgType();

    String getTitle();

    String getImageUrl();

    String getBaseDescript();

    String getBaseShortDescript();

    long getsId();

    int getSort();

    int getAnimaType();

    long getAppId();

    String getPackageName();

    String getAppCreator();

    String getAppTag();

    String getLanguage();

    float getGradeTotalScoreCount();

    long getGradeScorePersons();

    int[] getGradeStarCounts();

    long getBrowTimes();

    long getGiftExpireDate();

    String getGiftCode();

    String getCreateTime();

    String getDiscussContent();

    int getDiscussStar();

    int getPushDefaultTab();

    int detailHasHtmlTab();

    int detailHasGiftTab();

    String getHtmlAddress();

    String getPushShellCommand();

    String getScreenShotThumbnail();

    String getScreenShotNormalPic();

    String getPushTargetBrowser();

    Drawable getDrawableIcon();

    long getDetailClassId();

    int getOtg();

    String getDetailServicePhone();

    String getDetailSafeTag();

    int getHotWordType();

    String getSigMd5();

    int getItemViewType();

    int getItemSpanCount();

    String getSubBannerImgUrl();

    int getShowType();

    String getApkUrl();

    String getGiftTotalDate();

    int getVersionCode();

    String getVersionName();

    int getOpenType();

    String getFilePath();

    String getCrc32();

    int getAdTypes();

    int isCheckedCheckBox();

    int isShowCheckBox();

    int getTargetType();

    int getAutoUpdateState();

    int getTargetNum();

    int getPageTotalPageCount();

    int getPageTotalItemCount();

    int getPageCurrentIndex();

    int getPageEveryPageSize();

    int getTabPageId();

    int getTabPagePosition();

    long getSize();

    List<BaseInfo> getInfoList(Object... args);

}
