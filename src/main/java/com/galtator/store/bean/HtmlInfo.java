/*
 * Web-page entries are parsed from an InfoProvider, passed as a Parcelable, and kept as rows
 * behind CONTENT_URI. The static helpers add, read, list and soft-delete rows through the
 * ContentResolver. They convert with restore and toContentValues, whose column positions follow
 * CONTENT_PROJECTION. A row is never removed: deleteHtmlFromDb sets base_delete to 1, addHtmlToDb
 * sets it back to 0, and the readers filter on it. Exceptions inside the helpers are printed and
 * swallowed.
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

import java.util.ArrayList;
import java.util.List;

/**
 * 网页数据
 */
public class HtmlInfo extends BaseInfo {

    public static final int TYPE_ACTIVITY = 1;
    public static final int TYPE_STRATEGY = 2;
    public static final int TYPE_VIDEO = 3;

    public static final Parcelable.Creator<HtmlInfo> CREATOR = new Parcelable.Creator<HtmlInfo>() {
        @Override
        public HtmlInfo createFromParcel(Parcel source) {
            return new HtmlInfo(source);
        }

        @Override
        public HtmlInfo[] newArray(int size) {
            return new HtmlInfo[size];
        }
    };

    /**
     * Adds a page keyed on sid, appid and address. When a matching row exists, only its delete
     * flag is touched. A soft-deleted row (base_delete 1 at projection index 12) is revived by
     * setting the flag to 0. A live row is left alone, so its other columns are not refreshed from
     * hi. Otherwise every column from hi is inserted as a new row.
     */
    public static void addHtmlToDb(HtmlInfo hi) {
        Context context = App.getInstance().getApplicationContext();
        Cursor cursor = null;
        try {
            String[] selectionArgs = new String[]{String.valueOf(hi.getsId()), String.valueOf(hi.getAppId()), hi.getHtmlAddress()};
            String selection = "base_sid = ? and base_appid = ? and " + C_HTML_ADDRESS + " = ? ";
            cursor = context.getContentResolver().query(CONTENT_URI, CONTENT_PROJECTION, selection, selectionArgs, null);
            if (cursor != null && cursor.moveToFirst()) {
                if (cursor.getInt(12) == 1) {
                    ContentValues values = new ContentValues();
                    values.put("base_delete", 0);
                    context.getContentResolver().update(CONTENT_URI, values, selection, selectionArgs);
                }
            } else {
                context.getContentResolver().insert(CONTENT_URI, hi.toContentValues());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeCursor(cursor);
        }
    }

    /**
     * b must not be null; its sid and appid form the key.
     */
    public static HtmlInfo getHtmlFromDb(BaseInfo b, boolean withDelete) {
        return getHtmlFromDb(b.getsId(), b.getAppId(), withDelete);
    }

    /**
     * Returns the first row for this sid and appid, or null when nothing matches or the query
     * throws. With withDelete true, base_delete is compared with -1, so rows flagged 0 or 1 both
     * qualify. With false, it is compared with 1, leaving soft-deleted rows out. The address is
     * not part of this key.
     */
    public static HtmlInfo getHtmlFromDb(long sId, long appId, boolean withDelete) {
        Context context = App.getInstance().getApplicationContext();
        Cursor cursor = null;
        try {
            String[] selectionArgs = new String[]{String.valueOf(sId),
                    String.valueOf(appId), String.valueOf(withDelete ? -1 : 1)};
            String selection = "base_sid = ? and base_appid = ? and base_delete != ? ";
            cursor = context.getContentResolver().query(CONTENT_URI, CONTENT_PROJECTION, selection, selectionArgs, null);
            if (cursor != null && cursor.moveToFirst()) {
                HtmlInfo hi = new HtmlInfo();
                hi.restore(cursor);
                return hi;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeCursor(cursor);
        }
        return null;
    }

    /**
     * Lists only live rows (base_delete 0) in the provider's order. It returns a list, never null;
     * after an exception it holds the rows read so far.
     */
    public static List<BaseInfo> getAllHtmlsFromDb() {
        Context context = App.getInstance().getApplicationContext();
        List<BaseInfo> htmlInfos = new ArrayList<>();
        Cursor cursor = null;
        try {
            String[] selectionArgs = new String[]{String.valueOf(0)};
            String selection = "base_delete = ? ";
            cursor = context.getContentResolver().query(CONTENT_URI, CONTENT_PROJECTION, selection, selectionArgs, null);
            HtmlInfo saved;
            while (cursor != null && cursor.moveToNext()) {
                saved = new HtmlInfo();
                saved.restore(cursor);
                htmlInfos.add(saved);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeCursor(cursor);
        }
        return htmlInfos;
    }

    /**
     * Soft-deletes by setting base_delete to 1 on every row with this sid and appid, whatever its
     * address. One call can therefore hide several pages that addHtmlToDb stored separately by
     * address.
     */
    public static void deleteHtmlFromDb(HtmlInfo hi) {
        Context context = App.getInstance().getApplicationContext();
        try {
            String[] selectionArgs = new String[]{String.valueOf(hi.getsId()), String.valueOf(hi.getAppId())};
            String selection = "base_sid = ? and base_appid = ? ";
            ContentValues values = new ContentValues();
            values.put("base_delete", 1);
            context.getContentResolver().update(CONTENT_URI, values, selection, selectionArgs);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static final Uri CONTENT_URI = Uri.parse(DbEntity.CONTENT_URI + "/favourite_list");
    private static final String C_HTML_TYPE = "html_type";
    private static final String C_HTML_ADDRESS = "html_address";
    private static final String C_HTML_CREATE = "html_createtime";
    private static final String C_HTML_DELETE = "base_delete";
    /**
     * Position is the contract both for restore and for addHtmlToDb, which reads base_delete at
     * index 12; adding or moving a column means updating both.
     */
    public static final String[] CONTENT_PROJECTION = new String[]{
            "_id", "base_sid", "base_appid", "base_name", "base_des", "base_sortdes", C_HTML_CREATE,
            "base_imgurl", C_HTML_ADDRESS, C_HTML_TYPE, "base_showtype", "base_opentype", C_HTML_DELETE};

    private int type;
    private String address;
    private String createTime;
    /**
     * Parsed and parcelled but not a table column, so an entry restored from the database has it
     * null.
     */
    private String pushTBrowser;
    /**
     * Mirrors base_delete. It is not parcelled, so a copy rebuilt from a Parcel holds 0.
     */
    private int htmlDelete = 0;

    public HtmlInfo() {
    }

    /**
     * Reads in the order writeToParcel writes: address, createTime, type, pushTBrowser, after the
     * BaseInfo fields.
     */
    protected HtmlInfo(Parcel in) {
        super(in);
        address = in.readString();
        createTime = in.readString();
        type = in.readInt();
        pushTBrowser = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(address);
        dest.writeString(createTime);
        dest.writeInt(type);
        dest.writeString(pushTBrowser);
    }

    @Override
    public String getHtmlAddress() {
        return address;
    }

    @Override
    public String getCreateTime() {
        return createTime;
    }

    @Override
    public int getTargetType() {
        return type;
    }

    @Override
    public String getPushTargetBrowser() {
        return pushTBrowser;
    }

    /**
     * parseDefault fills the shared fields first; htmlDelete keeps its current value.
     */
    @Override
    public HtmlInfo parse(Object input) {
        InfoProvider p = getParseHelper(input);
        parseDefault(p);
        address = p.getHtmlAddress();
        createTime = p.getCreateTime();
        type = p.getTargetType();
        pushTBrowser = p.getPushTargetBrowser();
        return this;
    }

    @Override
    public <T extends DbEntity> T restore(Cursor cursor) {
        this.mId = cursor.getLong(0);
        this.sId = cursor.getLong(1);
        this.appId = cursor.getLong(2);
        this.title = cursor.getString(3);
        this.detailDesc = cursor.getString(4);
        this.shortDesc = cursor.getString(5);
        this.createTime = cursor.getString(6);
        this.imageUrl = cursor.getString(7);
        this.address = cursor.getString(8);
        this.type = cursor.getInt(9);
        this.showType = cursor.getInt(10);
        this.openType = cursor.getInt(11);
        this.htmlDelete = cursor.getInt(12);
        return (T) this;
    }

    /**
     * Holds every projected column except _id. addHtmlToDb uses it only when inserting a new row.
     */
    @Override
    public ContentValues toContentValues() {
        ContentValues values = new ContentValues();
        values.put("base_sid", sId);
        values.put("base_appid", appId);
        values.put("base_name", title);
        values.put("base_des", detailDesc);
        values.put("base_sortdes", shortDesc);
        values.put(C_HTML_CREATE, createTime);
        values.put("base_imgurl", imageUrl);
        values.put(C_HTML_ADDRESS, address);
        values.put(C_HTML_TYPE, type);
        values.put("base_showtype", showType);
        values.put("base_opentype", openType);
        values.put(C_HTML_DELETE, htmlDelete);
        return values;
    }

    @Override
    public String[] getContentProjection() {
        return CONTENT_PROJECTION;
    }

    public void setHtmlType(int t) {
        this.type = t;
    }

}
