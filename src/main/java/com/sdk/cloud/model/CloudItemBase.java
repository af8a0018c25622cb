/*
 * Gives ListItem subclasses a full set of cloud accessors with neutral defaults: empty strings,
 * zeros, false, DEFAULT enums and "-1" for the type code. CloudItem overrides them with real data,
 * so code holding a CloudItemBase can call any accessor without checking the concrete type.
 */
package com.sdk.cloud.model;

import android.os.Parcel;

import com.play.core.PlaySDKManager;
import com.sdk.lib.ui.abs.model.ListItem;

public class CloudItemBase extends ListItem {

    /**
     * Lets ListItem read its own fields from the parcel first, so a subclass continues reading
     * right after them.
     */
    protected CloudItemBase(Parcel source) {
        super(source);

    }

    public CloudItemBase() {
    }

    public String getLabel2() {
        return "";
    }
    public String  getHint(){return"";}


    public int getVideoWidth(){
        return 0;
    }
    public int getVideoHeight(){
        return 0;
    }

    /**
     * Returns DEFAULT, which CloudItem never returns because it maps every codec index to X264 or
     * VPU.
     */
    public PlaySDKManager.DecoderType getVideoCodec(){

        return PlaySDKManager.DecoderType.DEFAULT;

    }

    public PlaySDKManager.ResolutionLevel getVideoLevel(){

        return PlaySDKManager.ResolutionLevel.LEVEL_DEFAULT;
    }

    public String getItemCode() {
        return "";
    }

    public long getUpdateTime2() {
        return 0;
    }



    /**
     * get  url
     */
    @Override public String getUrl() {
        return url;
    }
    /**
     * get  target
     */
    @Override public String getTarget() {
        return target;
    }
    /**
     * Unlike most defaults here, this returns the inherited icon field rather than an empty value.
     */
    public String getTitle2() {
        return icon;
    }

    /**
     * Does nothing here; CloudItem overrides this setter and the payload setter to store the
     * values.
     */
    public void setPosition(int pos) {
    }
    /**
     * set  payload
     */
    public void setPayload(String value){

    }
    /**
     * get  key
     */
    @Override public String getKey() {
        return "";
    }

    public long getDuration() {
        return 0;
    }

    public String getName2() {
        return "";
    }

    public String getThumbnail() {
        return "";
    }

    public String getCover() {
        return "";
    }

    public String getPreview() {
        return "";
    }

    public String getBanner() {
        return "";
    }

    /**
     * get  icon path
     */
    public String getIcon2() {
        return "";
    }

    /**
     * get  typeCode
     */
    public String getTypeCode() {
        return "-1";
    }

    /**
     * get  version
     */
    public int getVersion() {
        return 0;
    }

    public String getUrl3() {
        return "";
    }

    /**
     * get  count
     */
    public int getCount() {
        return 0;
    }

    /**
     * get  description
     */
    public String getDescription() {
        return "";
    }

    public int getPriority2() {
        return 0;
    }

    /**
     * get payload
     */
    public String getPayload() {
        return "";
    }

    /**
     * get paid
     */
    public boolean isPaid() {
        return false;
    }

    /**
     * get file size
     */
    public long getFileSize2() {
        return 0;
    }

    /**
     * get rating
     */
    public int getRating() {
        return 0;
    }


}
