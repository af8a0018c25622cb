/*
 * Gift-package records move three ways: they are parsed from an InfoProvider, passed between
 * components as a Parcelable, and stored as rows behind CONTENT_URI through the ContentResolver.
 * The static helpers get the app-wide Context and build parameterised selections on sid, appid
 * and, for adding, the package name. They move rows in and out through restore and
 * toContentValues, whose column positions follow CONTENT_PROJECTION. Deletion is soft: base_delete
 * is set to 1 instead of removing the row, and the readers filter on it. The helpers that query
 * catch and print their own exceptions, so a failure shows up as null, an empty or partial list,
 * or a silent no-op.
 */
package com.galtator.store.bean;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.galtator.store.App;
import com.galtator.store.db.DbEntity;
import com.galtator.store.json.InfoProvider;
import com.galtator.store.support.ListenerRegistry;

import java.util.ArrayList;
import java.util.List;

/**
 * 礼包数据
 */
public class GiftInfo extends BaseInfo {

    /**
     * Values for state. A gift starts as GIFT_NORMAL, and only rows in that state are returned by
     * getAllGiftsFromDb.
     */
    public static final int GIFT_NORMAL = 1;
    public static final int GIFT_NULL = 30;
    public static final int GIFT_EXPIRE = 31;
    public static final int GIFT_HAS_RECEIVE_GIFT = 32;
    public static final Parcelable.Creator<GiftInfo> CREATOR = new Parcelable.Creator<GiftInfo>() {
        @Override
        public GiftInfo createFromParcel(Parcel in) {
            return new GiftInfo(in);
        }

        @Override
        public GiftInfo[] newArray(int size) {
            return new GiftInfo[size];
        }
    };

    /**
     * Upserts one gift keyed on sid, appid and package name. When a row matches, every column is
     * rewritten from gi, which also revives a soft-deleted gift. Otherwise a new row is inserted
     * with giftDelete as it stands. ListenerRegistry is told the package name after the try block,
     * so it fires even when the query or write threw. A null gift returns before any of this and
     * notifies nothing.
     */
    public static void addGiftToDb(GiftInfo gi) {
        if (gi == null) return;
        Context context = App.getInstance().getApplicationContext();
        Cursor cursor = null;
        try {
            String[] selectionArgs = new String[]{String.valueOf(gi.getsId()),
                    String.valueOf(gi.getAppId()), gi.getPackageName()};
            String selection = "base_sid = ? and base_appid = ? and base_pkg = ? ";
            cursor = context.getContentResolver().query(CONTENT_URI, CONTENT_PROJECTION, selection, selectionArgs, null);
            if (cursor != null && cursor.moveToFirst()) {
                // This must be set before toContentValues runs, because that call is what carries
                // base_delete into the update.
                gi.giftDelete = 0;
                context.getContentResolver().update(CONTENT_URI, gi.toContentValues(), selection, selectionArgs);
            } else {
                context.getContentResolver().insert(CONTENT_URI, gi.toContentValues());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeCursor(cursor);
        }
        ListenerRegistry.broadcast(gi.getPackageName());
    }

    /**
     * b must not be null; only its sid and appid form the key.
     */
    public static GiftInfo getGiftFromDb(BaseInfo b, boolean withDelete) {
        return getGiftFromDb(b.getsId(), b.getAppId(), withDelete);
    }

    /**
     * Returns the first matching row in the provider's unsorted order, or null when nothing
     * matches or the query throws. With withDelete true, -1 goes into the base_delete != ? test;
     * since this class writes only 0 or 1 there, soft-deleted rows are included. With false, 1 is
     * passed, which leaves them out. The package name is not part of this key.
     */
    public static GiftInfo getGiftFromDb(long sId, long appId, boolean withDelete) {
        Context context = App.getInstance().getApplicationContext();
        Cursor cursor = null;
        try {
            String[] selectionArgs = new String[]{String.valueOf(sId),
                    String.valueOf(appId), String.valueOf(withDelete ? -1 : 1)};
            String selection = "base_sid = ? and base_appid = ? and base_delete != ? ";
            cursor = context.getContentResolver().query(CONTENT_URI, CONTENT_PROJECTION, selection, selectionArgs, null);
            if (cursor != null && cursor.moveToFirst()) {
                GiftInfo gi = new GiftInfo();
                gi.restore(cursor);
                return gi;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeCursor(cursor);
        }
        return null;
    }

    /**
     * Returns a new list, never null, holding rows whose state is GIFT_NORMAL. Rows in GIFT_NULL,
     * GIFT_EXPIRE or GIFT_HAS_RECEIVE_GIFT are skipped whatever their delete flag. withDelete
     * works as in getGiftFromDb. If an exception occurs mid-read, the rows read so far are
     * returned.
     */
    public static List<BaseInfo> getAllGiftsFromDb(boolean withDelete) {
        Context context = App.getInstance().getApplicationContext();
        List<BaseInfo> giftInfos = new ArrayList<>();
        Cursor cursor = null;
        try {
            String[] selectionArgs = new String[]{String.valueOf(withDelete ? -1 : 1),
                    String.valueOf(GIFT_NORMAL)};
            String selection = "base_delete != ? and " + C_GIFT_STATE + " = ? ";
            cursor = context.getContentResolver().query(CONTENT_URI, CONTENT_PROJECTION, selection, selectionArgs, null);
            GiftInfo saved;
            while (cursor != null && cursor.moveToNext()) {
                saved = new GiftInfo();
                saved.restore(cursor);
                giftInfos.add(saved);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeCursor(cursor);
        }
        return giftInfos;
    }

    /**
     * Changes only the soft-delete flag, through the inherited update helper. The selection
     * matches every row with this sid and appid, whatever its package. Unlike addGiftToDb, no
     * listener is notified.
     */
    public static void updateGiftFromDb(long sId, long appId, boolean delete) {
        Context context = App.getInstance().getApplicationContext();
        String[] selectionArgs = new String[]{String.valueOf(sId), String.valueOf(appId)};
        ContentValues values = new ContentValues();
        values.put("base_delete", delete ? 1 : 0);
        update(context, CONTENT_URI, values, "base_sid = ? and base_appid = ? ", selectionArgs);
    }

    public static final Uri CONTENT_URI = Uri.parse(DbEntity.CONTENT_URI + "/gift_list");
    // 礼包属性
    private static final String C_GIFT_EXPIRE = "gift_expiredate";
    private static final String C_GIFT_TOTAL = "gift_totaldate";
    private static final String C_GIFT_NUMBER = "gift_num";
    private static final String C_GIFT_STATE = "gift_state";
    private static final String C_GIFT_CODE = "gift_code";
    private static final String C_GIFT_DELETE = "base_delete";
    /**
     * Column order is the contract for restore: index 0 is _id, 8 is gift_num, 15 is base_delete,
     * and so on. Inserting or moving a name here means shifting the indices in restore to match.
     */
    public static final String[] CONTENT_PROJECTION = new String[]{
            "_id", "base_sid", "base_appid", "base_name", "base_des", "base_sortdes", "base_pkg", "base_imgurl",
            C_GIFT_NUMBER, C_GIFT_EXPIRE, C_GIFT_STATE, C_GIFT_CODE, C_GIFT_TOTAL,
            "base_showtype", "base_opentype", C_GIFT_DELETE
    };

    private String giftCode;
    private long expireDate; // 有效期
    private String totalDate;
    private int num;
    private int state = GIFT_NORMAL; // 状态
    /**
     * Mirrors base_delete, where 0 is live and 1 is soft-deleted. It is stored and restored but
     * not parcelled, so a copy rebuilt from a Parcel holds 0.
     */
    private int giftDelete = 0;

    public GiftInfo() {
    }

    /**
     * Reads in exactly the order writeToParcel writes, after the BaseInfo fields; a change to one
     * side must be made to the other.
     */
    protected GiftInfo(Parcel in) {
        super(in);
        giftCode = in.readString();
        expireDate = in.readLong();
        totalDate = in.readString();
        num = in.readInt();
        state = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(giftCode);
        dest.writeLong(expireDate);
        dest.writeString(totalDate);
        dest.writeInt(num);
        dest.writeInt(state);
    }

    @Override
    public String getGiftCode() {
        return giftCode;
    }

    @Override
    public void setGiftCode(String gc) {
        this.giftCode = gc;
    }

    @Override
    public long getGiftExpireDate() {
        return expireDate;
    }

    @Override
    public String getGiftTotalDate() {
        return totalDate;
    }

    @Override
    public int getTargetNum() {
        return num;
    }

    public int getGiftState() {
        return state;
    }

    public void setGiftState(int s) {
        this.state = s;
    }

    /**
     * Sets the inherited imageUrl, which is the value stored in the base_imgurl column.
     */
    public void setGiftImgUrl(String url) {
        this.imageUrl = url;
    }

    /**
     * parseDefault fills the shared fields first, then the gift-specific ones follow. state and
     * giftDelete are left untouched, so a newly constructed gift that is then parsed keeps
     * GIFT_NORMAL and 0.
     */
    @Override
    public GiftInfo parse(Object input) {
        InfoProvider p = getParseHelper(input);
        parseDefault(p);
        expireDate = p.getGiftExpireDate();
        totalDate = p.getGiftTotalDate();
        num = p.getTargetNum();
        giftCode = p.getGiftCode();
        return this;
    }

    /**
     * Reads by position, so the cursor must have been queried with CONTENT_PROJECTION. It returns
     * this same object, cast unchecked to whatever type the caller asks for.
     */
    @Override
    public <T extends DbEntity> T restore(Cursor cursor) {
        this.mId = cursor.getLong(0);
        this.sId = cursor.getLong(1);
        this.appId = cursor.getLong(2);
        this.title = cursor.getString(3);
        this.detailDesc = cursor.getString(4);
        this.shortDesc = cursor.getString(5);
        this.packageName = cursor.getString(6);
        this.imageUrl = cursor.getString(7);
        this.num = cursor.getInt(8);
        this.expireDate = cursor.getLong(9);
        this.state = cursor.getInt(10);
        this.giftCode = cursor.getString(11);
        this.totalDate = cursor.getString(12);
        this.showType = cursor.getInt(13);
        this.openType = cursor.getInt(14);
        this.giftDelete = cursor.getInt(15);
        return (T) this;
    }

    /**
     * Carries every projected column except _id, so addGiftToDb can use the same values for both
     * its insert and its update.
     */
    @Override
    public ContentValues toContentValues() {
        ContentValues values = new ContentValues();
        values.put("base_sid", sId);
        values.put("base_appid", appId);
        values.put("base_name", title);
        values.put("base_des", detailDesc);
        values.put("base_sortdes", shortDesc);
        values.put("base_pkg", packageName);
        values.put("base_imgurl", imageUrl);
        values.put(C_GIFT_NUMBER, num);
        values.put(C_GIFT_EXPIRE, expireDate);
        values.put(C_GIFT_STATE, state);
        values.put(C_GIFT_CODE, giftCode);
        values.put(C_GIFT_TOTAL, totalDate);
        values.put("base_showtype", showType);
        values.put("base_opentype", openType);
        values.put(C_GIFT_DELETE, giftDelete);
        return values;
    }

    @Override
    public String[] getContentProjection() {
        return CONTENT_PROJECTION;
    }

    public int getGiftDeleteState() {
        return giftDelete;
    }

}
