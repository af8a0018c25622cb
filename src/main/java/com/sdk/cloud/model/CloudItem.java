/*
 * Holds one cloud content entry that can be shown in a list, sent across Android Parcel boundaries
 * and handed to the download layer as a TaskInfo. The Parcel constructor and writeToParcel move
 * the superclass fields first and then this class's fields in one fixed order, so the two must
 * always change together. copyFrom fills fields from a DownloadTask, and many TaskInfo getters
 * read those same fields back under different names. A field's meaning therefore depends on
 * whether it came from a parcel or from a task. Small helpers turn stored indexes into player
 * resolution and decoder enums, and clone lets one item be listed several times with different
 * types.
 */
package com.sdk.cloud.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.play.core.PlaySDKManager;
import com.sdk.lib.ad.model.AdItem;
import com.sdk.lib.download.callback.TaskInfo;
import com.sdk.lib.download.DownloadTask;

public class CloudItem extends CloudItemBase  implements TaskInfo,Cloneable {

    private String extraName; // extraName
    private String typeCode; // typeCode
    private String itemCode;
    private String url2;
    private String description; // description
    private int count; // count
    private int slotCount; // slot
    private int sortOrder; // sortOrder
    private long duration; // duration
    private String name7;
    private int categoryId; // categoryId
    private String label2; // label2
    private int displayMode; // displayMode
    private int quality; // quality
    private String thumbnail; // thumbnail
    private String cover; // cover
    private String hint; // hint
    private long cacheTime; // cacheTime
    private String preview; // preview
    private String banner; // banner
    private String icon2; // icon2
    private int thumbWidth; // thumbWidth
    private int thumbHeight; // thumbHeight
    private int rotation; // rotation
    private int position; // position
    private String payload; // payload
    private int sourceType; // sourceType
    private int loadMode; // loadMode
    private int weight; // weight
    private String summary; // summary
    private String deepLink; // deepLink
    private long lastViewTime; // lastViewTime
    private long updateTime2; // updateTime2
    private int flags2; // flags2
    private int bitrate; // bitrate
    private boolean paid; // paid
    private long fileSize; // fileSize
    private int rating; // rating
    /**
     * Starts empty, so getRatio reports "0" until a parcel or copyFrom supplies a value.
     */
    private String ratio="";
    private String reportUrl;
    private String detailUrl;
    private String shareUrl;
    private int levelIndex;
    private int codecIndex;
    private int videoWidth;
    private int videoHeight;
    /**
     * Defaults to SPLASHAD for items built without a parcel; parcels carry it as the enum ordinal.
     */
    private AdItem.PlaceType adType= AdItem.PlaceType.SPLASHAD;
    /**
     * Starts at -1; in this class it changes only when read from a parcel.
     */
    private int state=-1;
    private String extraData;
    private int version;
    private int priority;

    public CloudItem() {
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them, after the superclass has
     * consumed its own part. A missing, extra or reordered read shifts every later value.
     */
    public CloudItem(Parcel source) {
        super(source);

        itemCode = source.readString();
        url2 = source.readString();
        description = source.readString(); // description
        count = source.readInt(); // count
        slotCount = source.readInt(); // slot
        sortOrder = source.readInt(); // sortOrder
        duration = source.readLong(); // duration
        name7 = source.readString();
        categoryId = source.readInt(); // categoryId
        label2 = source.readString(); // label2
        displayMode = source.readInt(); // displayMode
        quality = source.readInt(); // quality
        thumbnail = source.readString(); // thumbnail
        cover = source.readString(); // cover
        hint = source.readString(); // hint
        cacheTime = source.readLong(); // cacheTime
        preview = source.readString(); // preview
        banner = source.readString(); // banner
        icon2 = source.readString(); // icon2
        thumbWidth = source.readInt(); // thumbWidth
        thumbHeight = source.readInt(); // thumbHeight
        rotation = source.readInt(); // rotation
        position = source.readInt(); // position
        payload = source.readString(); // payload
        sourceType = source.readInt(); // sourceType
        loadMode = source.readInt(); // loadMode
        weight = source.readInt(); // weight
        summary = source.readString(); // summary
        deepLink = source.readString(); // deepLink
        extraName = source.readString(); // extraName
        this.lastViewTime = source.readLong(); // lastViewTime
        this.updateTime2 = source.readLong(); // updateTime2
        this.flags2 = source.readInt(); // flags2
        this.state  = source.readInt();
        shareUrl=source.readString(); //shareUrl
        reportUrl=source.readString(); //reportUrl
        detailUrl =source.readString();// detailUrl
        bitrate = source.readInt(); // bitrate
        version = source.readInt();
        priority = source.readInt(); // priority
        // paid travels as an int, with 1 meaning true; any other value reads as false.
        paid = source.readInt() == 1; // paid
        fileSize = source.readLong(); // fileSize
        rating = source.readInt(); // rating
        this.videoWidth=source.readInt();
        this.videoHeight=source.readInt();
        this.codecIndex=source.readInt();
        this.levelIndex=source.readInt();
        this.typeCode=source.readString();
        this.ratio=source.readString();
        extraData=source.readString();
        // Rebuilds the enum from its ordinal. Reordering the PlaceType constants changes what
        // stored parcels decode to, and an out-of-range ordinal throws
        // ArrayIndexOutOfBoundsException.
        this.adType = AdItem.PlaceType.values()[source.readInt()];
    }

    /**
     * The cookie is the extraData string, which this class fills only from a parcel.
     */
    @Override
    public String getCookie() {
        return extraData;
    }

    @Override
    public AdItem.PlaceType getAdType() {
        return adType;
    }

    /**
     * Maps levelIndex 1 to 4 onto resolutions from highest to lowest; for example, 3 gives
     * LEVEL_368_652. Zero, negative values or values above 4 fall back to LEVEL_DEFAULT.
     */
    @Override
    public PlaySDKManager.ResolutionLevel getVideoLevel() {

        if(this.levelIndex==4){
            return PlaySDKManager.ResolutionLevel.LEVEL_288_512;
        }else if(this.levelIndex==3){
            return PlaySDKManager.ResolutionLevel.LEVEL_368_652;
        }else if(this.levelIndex==2){
            return PlaySDKManager.ResolutionLevel.LEVEL_480_856;
        }else if(this.levelIndex==1){
            return PlaySDKManager.ResolutionLevel.LEVEL_720_1280;
        }else{
            return PlaySDKManager.ResolutionLevel.LEVEL_DEFAULT;
        }
    }

    /**
     * codecIndex 1 selects X264; every other value, including 0 on a default item, selects VPU, so
     * this never returns the base class's DEFAULT.
     */
    @Override
    public PlaySDKManager.DecoderType getVideoCodec() {
        if(this.codecIndex==1){
            return PlaySDKManager.DecoderType.X264;
        }else if(this.codecIndex==2){
            return PlaySDKManager.DecoderType.VPU;
        }else{
            return PlaySDKManager.DecoderType.VPU;
        }

    }

    @Override
    public int getVideoWidth() {
       return this.videoWidth;
    }

    @Override
    public int getVideoHeight() {
        return this.videoHeight;
    }

    /**
     * Fills this item from a download task.
     */
    public CloudItem copyFrom(DownloadTask task) {
        // A null task leaves this item untouched and yields null instead of this, so callers must
        // check the return value.
        if (task == null) {
            return null;
        }
        // Empty game and server ids become "0" and "", so getDisplayName and getRatio still see
        // strings; getRatio later turns "" into "0".
        this.name=TextUtils.isEmpty(task.gameId)?"0":task.gameId;
        this.ratio=TextUtils.isEmpty(task.serverId)?"":task.serverId;
        this.code=task.taskName;
        this.description=task.versionName;
        this.count=task.versionCode;
        // The task's total size is kept in duration, which getFileSize and getDuration return. The
        // download URL is kept in itemCode, which getUrl2 and getItemCode read.
        this.duration =task.totalSize;
        this.itemCode=task.downloadUrl;
        this.icon=task.iconUrl;
        this.url2=task.packageName;
        this.slotCount=task.type;
        this.name7=task.crc32;
        // The task's page id, from id, subject id and position go into the inherited id,
        // updateTime, subtitle and level fields. The task state lands in position, so getErrorCode
        // and getSlot report that state until setPosition overwrites it.
        this.id=task.pageId;
        this.updateTime =task.fromId;
        this.subtitle=task.subjectId;
        this.level=task.position;
        this.position=task.state;
        this.sortOrder=task.doiType;
        return this;
    }

    /**
     * Returns the task total size stored by copyFrom; getFileSize2 reads the separate parceled
     * fileSize field instead.
     */
    @Override
    public long getFileSize() {
        return this.duration;
    }

    @Override
    public String getUrl2() {
        return this.itemCode;
    }

    /**
     * Returns the icon URL that copyFrom copies, the same value getTitle2 returns.
     */
    @Override
    public String getFileName() {
        return this.icon;
    }

    @Override
    public String getSavePath() {
        // Returns url2, which copyFrom fills with the task package name; getUrl3 returns the same
        // field.
        return this.url2;
    }

    @Override
    public String getMd5() {
        return this.name7;
    }

    /**
     * Returns slotCount, which copyFrom fills from the task type.
     */
    @Override
    public int getProgress() {
        return this.slotCount;
    }

    /**
     * getStatus and getVersionCode both return sortOrder, which copyFrom fills from the task
     * doiType.
     */
    @Override
    public int getStatus() {
        return this.sortOrder;
    }

    /**
     * Returns the inherited id field, which copyFrom fills from the task page id.
     */
    @Override
    public long getDownloadedBytes() {
        return this.id;
    }

    @Override
    public long getCreateTime() {
        return this.updateTime;
    }

    /**
     * Returns typeCode as stored, which may be null or empty; getTypeCode substitutes "-1" in that
     * case.
     */
    @Override
    public String getPackageName() {
        return this.typeCode;
    }

    @Override
    public int getVersionCode() {
        return this.sortOrder;
    }

    /**
     * Type, priority and retry count are fixed at 0 here and ignore the parceled priority field,
     * which getPriority2 exposes.
     */
    @Override
    public int getType2() {
        return 0;
    }

    @Override
    public int getPriority() {
        return 0;
    }

    @Override
    public int getRetryCount() {
        return 0;
    }

    /**
     * Returns code, which copyFrom fills from the task name.
     */
    @Override
    public String getUserAgent() {
        return this.code;
    }

    /**
     * Returns count, which copyFrom fills from the task version code; it is also what getCount
     * returns.
     */
    @Override
    public int getNetworkType() {
        return this.count;
    }

    @Override
    public String getTitle() {
        return "";
    }

    /**
     * Returns description, which copyFrom fills from the task version name.
     */
    @Override
    public String getFileHash() {
        return this.description;
    }

    @Override
    public int getErrorCode() {
        return this.position;
    }

    @Override
    public String getErrorMessage() {
        return "";
    }

    @Override
    public String getTitle2() {
        return this.icon;
    }

    /**
     * Overwrites the same position field that copyFrom filled with the task state, so getErrorCode
     * and getSlot change too.
     */
    @Override
    public void setPosition(int position) {
        this.position = position;
    }

    @Override
    public void setPayload(String payload) {
        this.payload = payload;
    }


    @Override
    public String getDisplayName() {
        return this.name;
    }

    @Override
    public String getItemCode() {
        return this.itemCode;
    }

    @Override
    public long getUpdateTime2() {
        return this.updateTime2;
    }

    /**
     * Returns the result of super.clone(); if that throws, the exception is dropped and null is
     * returned.
     */
    @Override
    public Object clone() {
        Object clone = null;
        try {
            clone = super.clone();
        } catch (Exception e) {
            e.getMessage();
        }
        return clone;
    }


    @Override
    public long getDuration() {
        return this.duration;
    }

    /**
     * No file descriptors are written into the parcel, so the content flags are 0.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Returns name7, which holds the task crc32 after copyFrom; it is the same value as getMd5.
     */
    @Override
    public String getName2() {
        return this.name7;
    }

    @Override
    public String getThumbnail() {
        return this.thumbnail;
    }

    @Override
    public String getCover() {
        return this.cover;
    }

    @Override
    public String getPreview() {
        return this.preview;
    }

    @Override
    public String getBanner() {
        return this.banner;
    }

    @Override
    public String getIcon2() {
        return this.icon2;
    }

    @Override
    public String getUrl3() {
        return this.url2;
    }

    @Override
    public int getCount() {
        return this.count;
    }

    @Override
    public String getDescription() {
        return this.description;
    }

    @Override
    public int getPriority2() {
        return this.priority;
    }

    /**
     * Returns position, the same field getErrorCode reads.
     */
    public int getSlot() {
        return this.position;
    }

    @Override
    public String getPayload() {
        return this.payload;
    }

    @Override
    public boolean isPaid() {
        return this.paid;
    }

    @Override
    public long getFileSize2() {
        return this.fileSize;
    }

    @Override
    public int getRating() {
        return this.rating;
    }

    /**
     * A null or empty typeCode becomes "-1", matching the base class default.
     */
    @Override
    public String getTypeCode() {
        return TextUtils.isEmpty(typeCode)?"-1":typeCode;
    }

    @Override
    public int getVersion() {
        return this.version;
    }

    /**
     * A null or empty ratio becomes "0"; for example, after copyFrom with an empty server id,
     * ratio is "" and this returns "0".
     */
    public String getRatio() {
        return TextUtils.isEmpty(ratio)?"0":ratio;
    }

    /**
     * The ad id reported with exposures; it is the item's extra value.
     */
    public int getAdId() {
        return extra;
    }

    /**
     * Returns the inherited name, which copyFrom sets to the game id or "0".
     */
    @Override
    public String getAppName() {
        return name;
    }

    /**
     * Writes superclass fields first, then this class's fields in the order the Parcel constructor
     * reads them. Any field added here must be read at the same point there.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(this.itemCode);
        dest.writeString(this.url2);
        dest.writeString(this.description); // description
        dest.writeInt(this.count); // count
        dest.writeInt(this.slotCount); // slot
        dest.writeInt(this.sortOrder); // sortOrder
        dest.writeLong(this.duration); // duration
        dest.writeString(this.name7);
        dest.writeInt(this.categoryId); // categoryId
        dest.writeString(this.label2); // label2
        dest.writeInt(this.displayMode); // displayMode
        dest.writeInt(this.quality); // quality
        dest.writeString(this.thumbnail); // thumbnail
        dest.writeString(this.cover); // cover
        dest.writeString(this.hint); // hint
        dest.writeLong(this.cacheTime); // cacheTime
        dest.writeString(this.preview); // preview
        dest.writeString(this.banner); // banner
        dest.writeString(this.icon2); // icon2
        dest.writeInt(this.thumbWidth); // thumbWidth
        dest.writeInt(this.thumbHeight); // thumbHeight
        dest.writeInt(this.rotation); // rotation
        dest.writeInt(this.position); // position
        dest.writeString(this.payload); // payload
        dest.writeInt(this.sourceType); // sourceType
        dest.writeInt(this.loadMode); // loadMode
        dest.writeInt(this.weight); // weight
        dest.writeString(this.summary); // summary
        dest.writeString(this.deepLink); // deepLink
        dest.writeString(this.extraName); // extraName
        dest.writeLong(this.lastViewTime); // lastViewTime
        dest.writeLong(this.updateTime2); // updateTime2
        dest.writeInt(this.flags2); // flags2
        dest.writeInt(this.state);
        dest.writeString(shareUrl);
        dest.writeString(reportUrl);
        dest.writeString(detailUrl);
        dest.writeInt(bitrate);
        dest.writeInt(version);
        dest.writeInt(priority);
        // paid is stored as 1 or 0 because the constructor reads it back with readInt.
        dest.writeInt(this.paid ? 1 : 0); // paid
        dest.writeLong(this.fileSize); // fileSize
        dest.writeInt(this.rating); // rating
        dest.writeInt(this.videoWidth);
        dest.writeInt(this.videoHeight);
        dest.writeInt(this.codecIndex);
        dest.writeInt(this.levelIndex);
        dest.writeString(this.typeCode);
        dest.writeString(this.ratio);
        dest.writeString(this.extraData);
        dest.writeInt(adType.ordinal());
    }

    /**
     * Android uses this creator to rebuild items from a parcel through the Parcel constructor and
     * to allocate typed arrays.
     */
    public static final Parcelable.Creator<CloudItem> CREATOR = new Parcelable.Creator<CloudItem >() {
        @Override
        public CloudItem createFromParcel(Parcel source) {
            return new CloudItem (source);
        }

        @Override
        public CloudItem[] newArray(int size) {
            return new CloudItem[size];
        }
    };

}
