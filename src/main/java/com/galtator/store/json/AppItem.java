/*
 * Supplies a placeholder item that fills the AppInfoSource, InfoProvider and DbEntity contracts
 * with fixed defaults: mostly empty strings and zeros, a few -1 or 1 values, and null from
 * toContentValues, restore and getInfoList. It holds no fields, so parceling writes nothing and
 * reading a parcel builds an empty item. Behaviour beyond constants is limited to getDrawableIcon,
 * which loads the launcher mipmap through the App singleton, and getParseHelper, which picks an
 * InfoProvider for an arbitrary object.
 */
package com.galtator.store.json;

import android.content.ContentValues;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;

import com.ddmnq.store.R;
import com.dalrarel.sdk.model.AppInfoSource;
import com.galtator.store.App;
import com.galtator.store.bean.BaseInfo;
import com.galtator.store.bean.JsonInfo;
import com.galtator.store.db.DbEntity;

import java.util.List;

public class AppItem extends DbEntity implements AppInfoSource, InfoProvider {

  protected AppItem() {
  }

  /**
   * The parcel is not read, which matches writeToParcel writing nothing. If state is ever added,
   * both must read and write the same fields in the same order.
   */
  protected AppItem(Parcel in) {
  }

  /**
   * Android looks up this CREATOR field to rebuild the item from a parcel. Each call returns a new
   * instance built by the parcel constructor.
   */
  public static final Parcelable.Creator<AppItem> CREATOR =
      new Parcelable.Creator<AppItem>() {
        public AppItem createFromParcel(Parcel source) {
          return new AppItem(source);
        }

        public AppItem[] newArray(int size) {
          return new AppItem[size];
        }
      };

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
  }

  @Override
  public ContentValues toContentValues() {
    // This returns null rather than an empty ContentValues, so callers that store this item must
    // handle null.
    return null;
  }

  @Override
  public <T extends DbEntity> T restore(Cursor cursor) {
    // The cursor is ignored and nothing is restored.
    return null;
  }

  @Override
  public String[] getContentProjection() {
    // An empty projection selects no columns.
    return new String[0];
  }

  @Override
  public Drawable getDrawableIcon() {
    // This needs App.getInstance() to be set up before it is called.
    return App.getInstance().getResources().getDrawable(R.mipmap.ic_launcher);
  }

  @Override
  public String getFilePath() {
    return "";
  }

  @Override
  public String getSigMd5() {
    return "";
  }

  @Override
  public int getAutoUpdateState() {
    return 0;
  }

  public String getDownloadProgress() {
    return "";
  }

  @Override
  public String getDownApkUrl() {
    return "";
  }

  @Override
  public void setDownApkUrl(String downApkUrl) {

  }

  @Override
  public int getDownType() {
    return 0;
  }

  @Override
  public long getDownFromId() {
    return 0;
  }

  @Override
  public long getDownSize() {
    return 0;
  }

  @Override
  public int getShowType() {
    return 0;
  }

  @Override
  public String getDownCrc32() {
    return "";
  }

  @Override
  public int getDownState() {
    // The download state defaults to 1, while most numeric getters default to 0.
    return 1;
  }

  @Override
  public int getDownVersionCode() {
    return 0;
  }

  @Override
  public String getDownVersionName() {
    return "";
  }

  @Override
  public String getDownTitle() {
    return "";
  }

  @Override
  public String getDownImageUrl() {
    return "";
  }

  @Override
  public String getDownPackageName() {
    return "";
  }

  @Override
  public int getDownDoiType() {
    return 0;
  }

  @Override
  public void setDownDoiType(int downDoiType) {

  }

  @Override
  public void setDownState(int state) {

  }

  @Override
  public int getDownMimeType() {
    return 0;
  }

  @Override
  public int getDownFolderId() {
    return 0;
  }

  @Override
  public long getDownSubjectId() {
    return 0;
  }

  @Override
  public int getDownPosition() {
    return 0;
  }

  @Override
  public long getDownPageId() {
    return 0;
  }

  @Override
  public String getDownExtraId() {
    // The extra id defaults to the string "-1", not an empty string.
    return "-1";
  }

  @Override
  public int getDownSearchSrcType() {
    return 0;
  }

  @Override
  public String getDownSearchWord() {
    return "";
  }

  @Override
  public String getCreateTime() {
    return "";
  }

  @Override
  public void setPreTime(long preTime) {

  }

  @Override
  public long getPreTime() {
    return 0;
  }

  @Override
  public long getsId() {
    return 0;
  }

  @Override
  public long getDownsId() {
    return 0;
  }

  @Override
  public int getOtg() {
    return 0;
  }

  @Override
  public String getPushTargetBrowser() {
    return "";
  }

  @Override
  public int getTabPageId() {
    // The tab page id and the push default tab default to -1, not 0.
    return -1;
  }

  @Override
  public int getTabPagePosition() {
    return 0;
  }

  @Override
  public int getPushDefaultTab() {
    return -1;
  }

  @Override
  public String getPushShellCommand() {
    return "";
  }

  @Override
  public String getSigMD5() {
    return "";
  }

  @Override
  public int getPageTotalItemCount() {
    return 0;
  }

  @Override
  public int getPageTotalPageCount() {
    return 0;
  }

  @Override
  public int getPageCurrentIndex() {
    return 0;
  }

  @Override
  public int getPageEveryPageSize() {
    return 0;
  }

  @Override
  public int detailHasHtmlTab() {
    // Both detail-tab flags report 1.
    return 1;
  }

  @Override
  public int detailHasGiftTab() {
    return 1;
  }

  @Override
  public String getAppCreator() {
    return "";
  }

  @Override
  public int getHotWordType() {
    return 0;
  }

  @Override
  public float getGradeTotalScoreCount() {
    return 0;
  }

  @Override
  public int[] getGradeStarCounts() {
    return new int[0];
  }

  @Override
  public long getGradeScorePersons() {
    return 0L;
  }

  @Override
  public String getGiftCode() {
    return "";
  }

  @Override
  public String getGiftTotalDate() {
    return "";
  }

  @Override
  public long getGiftExpireDate() {
    return 0L;
  }

  public String getDiscussNikeName() {
    return "";
  }

  @Override
  public String getDiscussContent() {
    return "";
  }

  @Override
  public int getDiscussStar() {
    return 0;
  }

  @Override
  public int getVersionCode() {
    return 0;
  }

  @Override
  public String getVersionName() {
    return "";
  }

  @Override
  public String getSubBannerImgUrl() {
    return "";
  }

  @Override
  public long getAppId() {
    return 0;
  }

  @Override
  public String getTagWord() {
    return "";
  }

  @Override
  public String getDetailSafeTag() {
    return "";
  }

  @Override
  public long getSize() {
    return 0;
  }

  @Override
  public String getDetailServicePhone() {
    return "";
  }

  @Override
  public int getOpenType() {
    return 0;
  }

  @Override
  public String getCrc32() {
    return "";
  }

  @Override
  public String getHtmlAddress() {
    return "";
  }

  @Override
  public int getDescriptColor() {
    return 0;
  }

  @Override
  public int getClassifyTitleColor() {
    return 0;
  }

  @Override
  public int getTagBgType() {
    return 0;
  }

  @Override
  public String getScreenShotThumbnail() {
    return "";
  }

  @Override
  public String getScreenShotNormalPic() {
    return "";
  }

  @Override
  public long getBrowTimes() {
    return 0L;
  }

  @Override
  public String getApkUrl() {
    return "";
  }

  @Override
  public String getClassifyName() {
    return "";
  }

  @Override
  public int getAdTypes() {
    return 0;
  }

  @Override
  public long getDetailClassId() {
    return 0;
  }

  @Override
  public String getImageUrl() {
    return "";
  }

  @Override
  public String getPackageName() {
    return "";
  }

  @Override
  public String getTitle() {
    return "";
  }

  @Override
  public String getAppTag() {
    return "";
  }

  @Override
  public String getBaseDescript() {
    return "";
  }

  @Override
  public String getBaseShortDescript() {
    return "";
  }

  /**
   * Returns the object itself if it is already a helper, a JsonInfo parsed from a string,
   * or this item otherwise.
   */
  public <T extends InfoProvider> T getParseHelper(Object object) {
    // An existing InfoProvider is returned as is, a String is parsed into a JsonInfo, and any
    // other object, including null, falls back to this item. For example, passing an Integer
    // returns this. T is fixed by the caller, so a helper of another type fails at the caller's
    // assignment.
    if (object instanceof InfoProvider) {
      return (T) object;
    }

    if (object instanceof String) {
      return (T) JsonInfo.newInstance(String.valueOf(object));
    }

    return (T) this;
  }

  @Override
  public List<BaseInfo> getInfoList(Object... json) {
    // This returns null rather than an empty list, whatever is passed in.
    return null;
  }

  @Override
  public String getLanguage() {
    return "";
  }

  @Override
  public int getSort() {
    return 0;
  }

  @Override
  public int getTargetNum() {
    return 0;
  }

  @Override
  public int getTargetType() {
    return 0;
  }

  @Override
  public int getAnimaType() {
    return 0;
  }

  @Override
  public int isShowCheckBox() {
    return 0;
  }

  @Override
  public int isCheckedCheckBox() {
    return 0;
  }

  /**
   * Unlike most methods here, these two getters override nothing.
   */
  public int getAppRank() {
    return 0;
  }

  public int getType() {
    return 0;
  }

  @Override
  public int getItemViewType() {
    return 0;
  }

  @Override
  public int getItemSpanCount() {
    return 0;
  }
}
