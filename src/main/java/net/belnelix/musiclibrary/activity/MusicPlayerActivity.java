/*
 * Plays a list of local paths or http URLs with LibVLC, one track at a time, chosen by an index
 * passed in the launching intent. initData reads the list and index and calls playMus, which loads
 * the track into the one MediaPlayer, sets the title and starts loading cover art. From then on,
 * player events arriving in onEvent drive the UI: Playing re-enables the controls and takes audio
 * focus, PositionChanged updates the seek bar and time labels, and EndReached advances to the next
 * track. Buttons, the seek bar, audio-focus changes and EventBus messages all act on that same
 * player and index. The player must be created in onCreate before initView and initData, and it is
 * released only in onDestroy.
 */
package net.belnelix.musiclibrary.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.litesuits.common.io.FilenameUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import net.belnelix.magicdisctoollibrary.tools.GlideTool;
import net.belnelix.musiclibrary.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.videolan.libvlc.LibVLC;
import org.videolan.libvlc.Media;
import org.videolan.libvlc.MediaPlayer;
import org.videolan.medialibrary.media.MediaWrapper;
import org.videolan.vlc.gui.helpers.AsyncImageLoader;
import org.videolan.vlc.util.VLCInstance;
import org.videolan.vlc.util.VLCOptions;
import org.xutils.common.util.MD5;

public class MusicPlayerActivity extends AppCompatActivity implements MediaPlayer.EventListener, View.OnClickListener, SeekBar.OnSeekBarChangeListener {

    private final String TAG = "===";

    private ImageView playerAudioImage, musicPlayer_play_pause;
    private TextView musicPlayer_name, progressbar_endTime, progressbar_startTime;
    private SeekBar music_progressbar;
    private View player_previous, player_next;
    private ProgressBar loadProgress;

    private AudioManager am;

    private MediaPlayer mMediaPlayer;

    /**
     * Position in mList of the current track; previous and next keep it within 0..size-1, and
     * playMus reads it.
     */
    private int index;
    /**
     * Track paths or http URLs from the mLIST extra, replaced on each initData call.
     */
    private ArrayList<String> mList;
    /**
     * True while the user drags the seek bar, so PositionChanged does not move the thumb during
     * the drag.
     */
    private boolean userTouchSeek;

    /**
     * Gain and full loss both call playOrPause, which toggles rather than forcing a state: a loss
     * pauses a playing track, and the Paused event then abandons focus. Transient losses are only
     * logged.
     */
    AudioManager.OnAudioFocusChangeListener focusChangeListener = new AudioManager.OnAudioFocusChangeListener() {
        @Override
        public void onAudioFocusChange(int focusChange) {
            switch (focusChange) {
                case AudioManager.AUDIOFOCUS_GAIN:
                    Log.i(TAG, "AUDIOFOCUS_GAIN");
                    playOrPause();
                    break;
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                    Log.i(TAG, "AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK");
                    break;
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                    Log.i(TAG, "AUDIOFOCUS_LOSS_TRANSIENT");
                    break;
                case AudioManager.AUDIOFOCUS_LOSS:
                    Log.i(TAG, "AUDIOFOCUS_LOSS");
                    playOrPause();
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.musicplayeractivity_layout);

        // Registered before initData posts its message and unregistered first in onDestroy;
        // stopMusic receives messages through this registration.
        EventBus.getDefault().register(this);

        // The player and its listener must exist before initData, because playMus calls stop,
        // setMedia and play on it immediately.
        mMediaPlayer = newMediaPlayer();
        mMediaPlayer.setEqualizer(VLCOptions.getEqualizer(this));
        mMediaPlayer.setEventListener(this);

        am = (AudioManager) getApplicationContext().getSystemService(AUDIO_SERVICE);

        initView();
        initData(getIntent());
    }

    @Override
    protected void onDestroy() {
        // The player is stopped before it is released, and then the focus requested by the last
        // Playing event is given up.
        EventBus.getDefault().unregister(this);
        mMediaPlayer.stop();
        mMediaPlayer.release();
        mMediaPlayer = null;
        am.abandonAudioFocus(focusChangeListener);
        super.onDestroy();
    }

    /**
     * Builds a player on the shared LibVLC instance; when the preference-based audio output is
     * null, the player keeps its default output.
     */
    private MediaPlayer newMediaPlayer() {
        final MediaPlayer mp = new MediaPlayer(LibVLC());
        final String aout = VLCOptions.getAout(PreferenceManager.getDefaultSharedPreferences(this));
        if (aout != null)
            mp.setAudioOutput(aout);
        return mp;
    }

    private static LibVLC LibVLC() {
        return VLCInstance.get();
    }

    private void setMusicThumbPic(Media media) {
        MediaWrapper mediaWrapper = new MediaWrapper(media);
        mediaWrapper.setArtworkURL("audio");
        AsyncImageLoader.loadPicture(playerAudioImage, mediaWrapper);
    }

    /**
     * The cache file name is the MD5 of the path from its first "usb" onward, or of the whole path
     * if there is none. For /mnt/usb1/a.mp3 the key is the MD5 of usb1/a.mp3, so the same track
     * under a different mount prefix reuses one cached image. A cached file is shown through
     * GlideTool; otherwise the embedded picture is extracted in the background, saved as a JPEG
     * under that name and shown.
     */
    private void readMusicPic(final String s) {
        //读取播放的音频封面
        playerAudioImage.setImageResource(R.drawable.audio_head);
        int num = s.indexOf("usb");
        String picName = MD5.md5(s.substring(num == -1 ? 0 : num));
        File file = new File(new File(getExternalCacheDir(), "videoTHRUMB"), picName);
        if (file.exists()) {
            GlideTool.showImageBig(this, file.getAbsolutePath(), playerAudioImage);
        } else {
            new AsyncTask<String, Void, Bitmap>() {
                @Override
                protected Bitmap doInBackground(String... strings) {
                    try {
                        String s = strings[0];
                        MediaMetadataRetriever mmr = new MediaMetadataRetriever();
                        if (s.startsWith("http://")) {
                            mmr.setDataSource(Tools.urlEncode(s), new HashMap<String, String>());
                        } else {
                            mmr.setDataSource(MusicPlayerActivity.this, Uri.parse(s));
                        }
                        // When the file has no embedded picture this is null, so reading its
                        // length throws; the catch then returns null and the default image set
                        // earlier stays.
                        byte[] picture = mmr.getEmbeddedPicture();
                        mmr.release();
                        Bitmap bitmap = BitmapFactory.decodeByteArray(picture, 0, picture.length);
                        if (bitmap != null) {
                            File parent = new File(getExternalCacheDir(), "videoTHRUMB");
                            Tools.createDirorFileParentDir(parent);
                            // Recomputes the same key as the outer method, so the next call for
                            // this track finds the saved file.
                            int num = s.indexOf("usb");
                            String picName = MD5.md5(s.substring(num == -1 ? 0 : num));
                            File file = new File(parent, picName);
                            FileOutputStream fos = new FileOutputStream(file);
                            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                            fos.close();
                            return bitmap;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return null;
                }

                @Override
                protected void onPostExecute(Bitmap pic) {
                    super.onPostExecute(pic);
                    // Only a successful decode replaces the placeholder image.
                    if (pic != null) {
                        playerAudioImage.setImageBitmap(pic);
                    }
                }
            }.execute(s);
        }
    }

    /**
     * Called from onCreate and from onNewIntent; the flag 17 message is posted on every call,
     * before the list is read. index defaults to 0 when the extra is absent.
     */
    private void initData(Intent intent) {
        EventBus.getDefault().post(new EventBusMessage(17));

        mList = intent.getStringArrayListExtra("mLIST");
        index = intent.getIntExtra("mINDEX", 0);
        playMus();
    }

    /**
     * Puts the UI into its loading state, resets the bar, stops the current track and starts the
     * one at index; the controls return only on a Playing or error event. mList must be non-null
     * and index must be in range, or get throws.
     */
    private void playMus() {
        loadMusicView();
        music_progressbar.setProgress(0);
        String url = mList.get(index);
        musicPlayer_name.setText(FilenameUtils.getName(url));

        mMediaPlayer.stop();

        Uri uri;
        if (url.startsWith("http://")) {
            uri = Uri.parse(Tools.urlEncode(url));
        } else {
            uri = Uri.fromFile(new File(url));
        }

        Media media = new Media(VLCInstance.get(), uri);
        mMediaPlayer.setMedia(media);
        media.release();
        mMediaPlayer.play();
        // Cover art loads alongside playback and does not wait for it.
        readMusicPic(url);
    }

    private void loadMusicView() {
        // Prev and next stay disabled, and the spinner stays visible, until a Playing or error
        // event calls playMusicView.
        loadProgress.setVisibility(View.VISIBLE);
        musicPlayer_play_pause.setVisibility(View.INVISIBLE);
        player_previous.setEnabled(false);
        player_next.setEnabled(false);
    }

    /**
     * Reverses loadMusicView. It runs on both Playing and EncounteredError, so the user can still
     * move to another track after a failure.
     */
    private void playMusicView() {
        loadProgress.setVisibility(View.INVISIBLE);
        musicPlayer_play_pause.setVisibility(View.VISIBLE);
        player_previous.setEnabled(true);
        player_next.setEnabled(true);
    }

    private void initView() {
        playerAudioImage = (ImageView) findViewById(R.id.musicPlayerActivity_audioImage);
        musicPlayer_name = (TextView) findViewById(R.id.musicPlayerActivity_name);
        progressbar_endTime = (TextView) findViewById(R.id.musicPlayerActivity_progressbar_endTime);
        progressbar_startTime = (TextView) findViewById(R.id.musicPlayerActivity_progressbar_startTime);
        loadProgress = (ProgressBar) findViewById(R.id.progressBar2);
        music_progressbar = (SeekBar) findViewById(R.id.musicPlayerActivity_progressbar);
        music_progressbar.setOnSeekBarChangeListener(this);
        player_previous = findViewById(R.id.musicPlayerActivity_player_previous);
        player_previous.setOnClickListener(this);
        musicPlayer_play_pause = (ImageView) findViewById(R.id.musicPlayerActivity_player);
        musicPlayer_play_pause.setOnClickListener(this);
        player_next = findViewById(R.id.musicPlayerActivity_player_next);
        player_next.setOnClickListener(this);
        findViewById(R.id.musicPlayerActivity_back).setOnClickListener(this);
        setTextMarquee(musicPlayer_name);
    }

    /**
     * An intent without mLIST leaves the current list, index and playback untouched.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent.getStringArrayListExtra("mLIST") != null)
            initData(intent);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.musicPlayerActivity_player_next) {
            next();
        } else if (id == R.id.musicPlayerActivity_player) {
            playOrPause();
        } else if (id == R.id.musicPlayerActivity_player_previous) {
            previous();
        } else if (id == R.id.musicPlayerActivity_back) {
            // The back button posts flag 34 and finishes, the same steps stopMusic takes for flag
            // 51.
            EventBus.getDefault().post(new EventBusMessage(34));
            finish();
        }
    }

    /**
     * Acts on the player's current state, so two calls in a row return it to where it started.
     */
    private void playOrPause() {
        if (mMediaPlayer.isPlaying()) {
            mMediaPlayer.pause();
        } else {
            mMediaPlayer.play();
        }
    }

    /**
     * Does nothing at the first track; there is no wrap-around.
     */
    private void previous() {
        if (index > 0) {
            index--;
            playMus();
        }
    }

    /**
     * Does nothing at the last track. EndReached also calls this, so playback ends after the final
     * track.
     */
    private void next() {
        if (index < mList.size() - 1) {
            index++;
            playMus();
        }
    }

    /**
     * Runs on the main thread because it finishes the activity. Only flag 51 acts and other flags
     * are ignored; onBackPressed also calls this directly with flag 51.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void stopMusic(EventBusMessage eventBusMessage) {
        if (eventBusMessage.flag == 51) {
            EventBus.getDefault().post(new EventBusMessage(34));
            finish();
        }
    }

    /**
     * While a track plays, the task moves to the background with the activity and player still
     * alive, so music continues; otherwise the activity closes as it would on a flag 51 message.
     */
    @Override
    public void onBackPressed() {
        if (mMediaPlayer.isPlaying()) {
            moveTaskToBack(true);
        } else {
            stopMusic(new EventBusMessage(51));
        }
    }

    /**
     * Formats milliseconds as mm:ss, and the modulo drops whole hours: 3,725,000 ms gives second
     * 3725 and minute 62, which prints as 02:05.
     */
    private String showTime(long time) {
        long second = time / 1000;
        long minute = second / 60;
        return String.format(Locale.getDefault(), "%02d:%02d", minute % 60, second % 60);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only user drags update the start label here; during playback PositionChanged sets it.
        if (fromUser) {
            progressbar_startTime.setText(showTime(progress));
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        userTouchSeek = true;
    }

    /**
     * Progress is in milliseconds because PositionChanged sets the bar's max to the track length.
     * A player that is not playing is started before the seek, so releasing the thumb also resumes
     * playback.
     */
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        userTouchSeek = false;
        if (mMediaPlayer.isPlaying()) {
            mMediaPlayer.setTime(seekBar.getProgress());
        } else {
            mMediaPlayer.play();
            mMediaPlayer.setTime(seekBar.getProgress());
        }
    }

    @Override
    public void onEvent(MediaPlayer.Event event) {
        switch (event.type) {
            case MediaPlayer.Event.MediaChanged:
                Log.d(TAG, "onEvent: MediaChanged");
                break;
            // Automatic advance to the next track; on the last track next does nothing.
            case MediaPlayer.Event.EndReached:
                Log.d(TAG, "onEvent: EndReached");
                next();
                break;
            case MediaPlayer.Event.EncounteredError:
                Log.d(TAG, "onEvent: EncounteredError");
                // The time labels are hidden and the play icon is shown; the labels return on the
                // next PositionChanged.
                playMusicView();
                musicPlayer_play_pause.setImageResource(R.drawable.audio_btn_play);
                progressbar_endTime.setVisibility(View.INVISIBLE);
                progressbar_startTime.setVisibility(View.INVISIBLE);
                new AlertDialog.Builder(this)
                        .setCancelable(false)
                        .setTitle("提示")
                        .setMessage("播放失败！请稍后再试或检查歌曲文件是否完整。")
                        .setPositiveButton("确定", null)
                        .create()
                        .show();
                break;
            case MediaPlayer.Event.Playing:
                Log.i(TAG, "MediaPlayer.Event.Playing");
                playMusicView();
                // Focus is requested on every Playing event and abandoned on Paused and in
                // onDestroy.
                am.requestAudioFocus(focusChangeListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
                musicPlayer_play_pause.setImageResource(R.drawable.audio_btn_stop);
                break;
            case MediaPlayer.Event.Paused:
                Log.i(TAG, "MediaPlayer.Event.Paused");
                am.abandonAudioFocus(focusChangeListener);
                musicPlayer_play_pause.setImageResource(R.drawable.audio_btn_play);
                break;
            case MediaPlayer.Event.Stopped:
                Log.i(TAG, "MediaPlayer.Event.Stopped");
                // The labels stay hidden until the next PositionChanged shows them again.
                musicPlayer_play_pause.setImageResource(R.drawable.audio_btn_play);
                progressbar_endTime.setVisibility(View.INVISIBLE);
                progressbar_startTime.setVisibility(View.INVISIBLE);
                break;

            case MediaPlayer.Event.TimeChanged:
                Log.d(TAG, "onEvent: TimeChanged");
                break;
            case MediaPlayer.Event.PositionChanged:
                Log.d(TAG, "onEvent: PositionChanged");
                if (!userTouchSeek) {
                    progressbar_endTime.setVisibility(View.VISIBLE);
                    progressbar_startTime.setVisibility(View.VISIBLE);
                    // The bar's max is reset to the track length on every update, and the time is
                    // clamped to it: a length of 180000 with a reported time of 180200 shows and
                    // sets 180000.
                    int duration = (int) mMediaPlayer.getLength();
                    int pos1 = (int) mMediaPlayer.getTime();
                    int pos = pos1;
                    if (duration < pos1) pos = duration;
                    progressbar_endTime.setText(showTime(duration));
                    music_progressbar.setMax(duration);
                    progressbar_startTime.setText(showTime(pos));
                    music_progressbar.setProgress(pos);
                    // Also restores the pause icon if an earlier Stopped or error event set the
                    // play icon.
                    musicPlayer_play_pause.setImageResource(R.drawable.audio_btn_stop);
                }
                break;
            case MediaPlayer.Event.SeekableChanged:
                Log.d(TAG, "onEvent: SeekableChanged");
                break;
            case MediaPlayer.Event.PausableChanged:
                Log.d(TAG, "onEvent: PausableChanged");
                break;
            case MediaPlayer.Event.Vout:
                Log.d(TAG, "onEvent: Vout");
                break;
            case MediaPlayer.Event.ESAdded:
                Log.d(TAG, "onEvent: ESAdded");
                break;
            case MediaPlayer.Event.ESDeleted:
                Log.d(TAG, "onEvent: ESDeleted");
                break;
            default:
                break;
        }
    }

    /**
     * Marquee scrolling needs single-line text and a selected view; a null view is ignored.
     */
    public void setTextMarquee(TextView textView) {
        if (textView != null) {
            textView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
            textView.setSingleLine(true);
            textView.setSelected(true);
            textView.setFocusable(true);
            textView.setFocusableInTouchMode(true);
        }
    }
}
