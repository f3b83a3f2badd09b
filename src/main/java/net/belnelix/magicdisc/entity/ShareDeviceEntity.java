/*
 * Maps a sharing record between this bean and an AVObject in both directions: getSAvObject builds
 * a new record for sending, and getShareDevObj copies a fetched record's fields into a new bean.
 * Neither conversion fills uPhone or uPortrait; they are set only through direct access or
 * setuPhone, and toString leaves them out.
 */
package net.belnelix.magicdisc.entity;

import android.text.TextUtils;

import com.avos.avoscloud.AVObject;

import java.io.Serializable;
import java.util.Date;

public class ShareDeviceEntity implements Serializable {

    public String objectId;

    public int authority;

    public Date passTime;

    public int applyStatus;

    public Date applyTime;

    public String UserObjectId;

    public Date disapplyTime;

    public String DeviceObjID;

    public String showName;

    public String uPhone;

    public String uPortrait;

    public ShareDeviceEntity(String uObjectId, String dObjectId,String dName) {
        UserObjectId = uObjectId;
        DeviceObjID = dObjectId;
        showName = dName;
    }
    public ShareDeviceEntity(){}

    /**
     * Ignores this bean's authority, applyStatus and applyTime, and always writes authority 2,
     * applyStatus 1, the current time and addSys "Android"; only the user id, device id and
     * showName come from the fields.
     */
    public AVObject getSAvObject(){
        AVObject old = new AVObject("ShareDevces");
        old.put("authority",2);
        old.put("applyStatus",1);
        old.put("applyTime", new Date());
        old.put("UserObjectId",UserObjectId);
        old.put("DeviceObjID",DeviceObjID);
        old.put("showName",showName);
        old.put("addSys","Android");
        return old;
    }

    /**
     * Copies nine values, including the object id and three dates, into a new bean; for missing
     * keys the bean receives whatever AVObject's getters return.
     */
    public static ShareDeviceEntity getShareDevObj(AVObject avObject){
        // 拿出AVObject 中的信息
        String objectId = avObject.getObjectId();
        int authority = avObject.getInt("authority");
        int applyStatus = avObject.getInt("applyStatus");
        Date applyTime = avObject.getDate("applyTime");
        Date passTime = avObject.getDate("passTime");
        Date disapplyTime = avObject.getDate("disapplyTime");
        String userObjId = avObject.getString("UserObjectId");
        String devObjID = avObject.getString("DeviceObjID");
        String showName = avObject.getString("showName");
        //封装到ShareDeviceEntity
        ShareDeviceEntity sd = new ShareDeviceEntity();
        sd.objectId = objectId;
        sd.authority = authority;
        sd.applyStatus = applyStatus;
        sd.applyTime = applyTime;
        sd.passTime = passTime;
        sd.disapplyTime = disapplyTime;
        sd.UserObjectId = userObjId;
        sd.DeviceObjID = devObjID;
        sd.showName = showName;
        return sd;
    }

    @Override
    public String toString() {
        return "ShareDeviceEntity{" +
                "objectId='" + objectId + '\'' +
                ", authority=" + authority +
                ", passTime=" + passTime +
                ", applyStatus=" + applyStatus +
                ", applyTime=" + applyTime +
                ", UserObjectId='" + UserObjectId + '\'' +
                ", disapplyTime=" + disapplyTime +
                ", DeviceObjID='" + DeviceObjID + '\'' +
                ", showName='" + showName + '\'' +
                '}';
    }

    /**
     * Masks the number by keeping the first three and last four characters with "****" between,
     * e.g. "12345678901" becomes "123****8901". Null or empty input leaves the field unchanged,
     * and a non-empty value under three characters makes substring(0,3) throw.
     */
    public void setuPhone(String uPhone) {
        if (!TextUtils.isEmpty(uPhone)) {
            this.uPhone = uPhone.substring(0,3)+"****"+uPhone.substring(uPhone.length()-4);
        }
    }
}
