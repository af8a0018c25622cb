/*
 * Parses a category entry: the common fields, a title color, and a child list of the same type
 * under key "cs". It then pads that list with EmptyInfo placeholders so it fills rows of three.
 * The classify type is not parsed; it comes only from setClassifyType or a Parcel, where
 * titleColor and type follow the BaseInfo fields.
 */
package com.galtator.store.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.galtator.store.json.InfoProvider;

public class ClassifyInfo extends BaseInfo {
    private int titleColor;
    public final static int CLASSIFY_TYPE_TITLE = 0;
    public final static int CLASSIFY_TYPE_ITEM = 1;
    /**
     * Separate from BaseInfo's mType; getType still returns mType.
     */
    private int type;

    public ClassifyInfo() {
        super();
    }

    protected ClassifyInfo(Parcel in) {
        super(in);
        titleColor = in.readInt();
        type = in.readInt();
    }

    public static final Parcelable.Creator<ClassifyInfo> CREATOR = new Parcelable.Creator<ClassifyInfo>() {
        @Override
        public ClassifyInfo createFromParcel(Parcel in) {
            return new ClassifyInfo(in);
        }

        @Override
        public ClassifyInfo[] newArray(int size) {
            return new ClassifyInfo[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(titleColor);
        dest.writeInt(type);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public ClassifyInfo parse(Object obj) {
        InfoProvider parseHelper = getParseHelper(obj);
        parseDefault(parseHelper);
        titleColor = parseHelper.getClassifyTitleColor();
        mList = parseHelper.getInfoList(ClassifyInfo.class, "cs");

        parseList();

        return this;
    }

    //补齐空项，使列表数量为3的倍数
    public void parseList() {
        if (mList == null) {
            return;
        }

        // Example: 7 children give 7 % 3 = 1, so 2 placeholders are added to reach 9; 6 children
        // or an empty list get none.
        int lr = mList.size() % 3;
        if (lr > 0) {
            int fil = 3 - lr;
            for (int i = 0; i < fil; i++){
                EmptyInfo info = new EmptyInfo();
                mList.add(info);
            }
        }
    }

    public int getClassifyType() {
        return type;
    }

    public void setClassifyType(int type) {
        this.type = type;
    }

}
