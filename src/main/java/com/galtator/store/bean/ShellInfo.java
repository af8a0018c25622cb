/*
 * Push entry carrying a command string. parse fills the common BaseInfo fields and then takes the
 * command from the provider, and the command is parcelled after the base fields.
 */
package com.galtator.store.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.galtator.store.json.InfoProvider;

public class ShellInfo extends BaseInfo {

    private String shellCommand;

    public static final Parcelable.Creator<ShellInfo> CREATOR = new Parcelable.Creator<ShellInfo>() {
        @Override
        public ShellInfo createFromParcel(Parcel source) {
            return new ShellInfo(source);
        }

        @Override
        public ShellInfo[] newArray(int size) {
            return new ShellInfo[size];
        }
    };

    public ShellInfo() {
    }

    protected ShellInfo(Parcel in) {
        super(in);
        shellCommand = in.readString();
    }

    /**
     * Returns the stored command instead of reading JSON.
     */
    @Override
    public String getPushShellCommand() {
        return shellCommand;
    }

    @Override
    public ShellInfo parse(Object jsonInfo) {
        InfoProvider provider = getParseHelper(jsonInfo);
        parseDefault(provider);
        shellCommand = provider.getPushShellCommand();
        return this;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // Must stay last to match the Parcel constructor, which reads shellCommand after
        // super(in).
        dest.writeString(shellCommand);
    }


}
