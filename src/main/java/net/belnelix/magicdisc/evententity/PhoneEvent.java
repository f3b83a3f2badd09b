/*
 * Holds an integer flag and an optional untyped payload; the class also defines flag codes 1 and 2
 * for playback control.
 */
package net.belnelix.magicdisc.evententity;

public class PhoneEvent {
    public PhoneEvent(int flag){
        this.flag = flag;
    }

    public PhoneEvent(int flag, Object obj){
        this.flag = flag;
        this.obj = obj;
    }
    //停止视频及影音的听播放
    public static final int STOPVIDEOMUSIC = 0x00001;
    //继续视频及影音的听播放
    public static final int GOLAYVIDEOMUSIC = 0x00002;
    public int flag;
    public Object obj;
}
