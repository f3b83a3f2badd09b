/* Stand-in for VLC's MediaPlayer (libvlc is a native renderer and is not served): it renders no
 * sound or picture. It keeps the player's state and clock instead: play() reads the media's length
 * (see Media), then the position advances with real time (System.nanoTime, as a real player's sound
 * runs, not Android's uptime clock, which a test moves on) on a main-looper Handler while "playing",
 * and the listener gets the events a real player sends on the main thread: MediaChanged, Playing,
 * Paused, Stopped, TimeChanged + PositionChanged while the clock runs, EndReached at the end, and
 * EncounteredError when the media cannot be read. Times are in ms. */
package org.videolan.libvlc;

import android.os.Handler;
import android.os.Looper;

public class MediaPlayer {
    private static final long TICK_MS = 250;

    public static class Event {
        public static final int MediaChanged = 1;
        public static final int Playing = 2;
        public static final int Paused = 3;
        public static final int Stopped = 4;
        public static final int EndReached = 5;
        public static final int EncounteredError = 6;
        public static final int TimeChanged = 7;
        public static final int PositionChanged = 8;
        public static final int SeekableChanged = 9;
        public static final int PausableChanged = 10;
        public static final int Vout = 11;
        public static final int ESAdded = 12;
        public static final int ESDeleted = 13;

        public final int type;

        public Event(int type) {
            this.type = type;
        }
    }

    public interface EventListener {
        void onEvent(Event event);
    }

    /** Equalizer settings; the stand-in renders no sound, so there is nothing to configure. */
    public static class Equalizer {
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private EventListener listener;
    private Media media;
    private boolean playing;
    private boolean playRequested;
    private boolean released;
    private long time;
    private long lastTick;

    private final Runnable ticker = new Runnable() {
        @Override
        public void run() {
            if (!playing) return;
            advanceClock();
            fire(Event.TimeChanged);
            fire(Event.PositionChanged);
            if (time >= media.getLength()) {
                time = media.getLength();
                playing = false;
                fire(Event.EndReached);
            } else {
                handler.postDelayed(this, TICK_MS);
            }
        }
    };

    public MediaPlayer(LibVLC libVLC) {
    }

    public void setEventListener(EventListener listener) {
        this.listener = listener;
    }

    /** Accepted and not applied: no sound is rendered. */
    public void setEqualizer(Equalizer equalizer) {
    }

    /** Accepted and not applied: no sound is rendered. */
    public void setAudioOutput(String aout) {
    }

    public void setMedia(Media media) {
        if (released) return;
        stopClock();
        playRequested = false;
        time = 0;
        this.media = media;
        fire(Event.MediaChanged);
    }

    public void play() {
        if (released || media == null || playing) return;
        if (media.isParsed()) {
            startClock();
        } else if (media.isFailed()) {
            fire(Event.EncounteredError);
        } else {
            playRequested = true;
            final Media parsing = media;
            parsing.parse(handler, new Runnable() {
                @Override
                public void run() {
                    // Ignored if the media was changed, stopped or paused while it was read.
                    if (released || parsing != media || !playRequested) return;
                    playRequested = false;
                    if (parsing.isParsed()) startClock();
                    else fire(Event.EncounteredError);
                }
            });
        }
    }

    public void pause() {
        playRequested = false;
        if (!playing) return;
        advanceClock();
        stopClock();
        fire(Event.Paused);
    }

    public void stop() {
        playRequested = false;
        boolean active = playing || time > 0;
        stopClock();
        time = 0;
        if (media != null && active) fire(Event.Stopped);
    }

    public void release() {
        released = true;
        playRequested = false;
        stopClock();
        handler.removeCallbacksAndMessages(null);
        listener = null;
        media = null;
    }

    public boolean isPlaying() {
        return playing;
    }

    /** Moves the clock to ms, kept within the media's length once that is known. */
    public void setTime(long ms) {
        if (media == null) return;
        long len = media.getLength();
        if (len >= 0 && ms > len) ms = len;
        time = Math.max(0, ms);
        lastTick = now();
        fire(Event.TimeChanged);
    }

    public long getTime() {
        return time;
    }

    /** The media's length, or -1 when there is no media or it has not been read yet. */
    public long getLength() {
        return media == null ? -1 : media.getLength();
    }

    private void startClock() {
        // Playing again after the end starts from the beginning.
        if (time >= media.getLength()) time = 0;
        playing = true;
        lastTick = now();
        fire(Event.Playing);
        handler.postDelayed(ticker, TICK_MS);
    }

    private void stopClock() {
        playing = false;
        handler.removeCallbacks(ticker);
    }

    private void advanceClock() {
        long now = now();
        time += now - lastTick;
        lastTick = now;
    }

    private static long now() {
        return System.nanoTime() / 1000000;
    }

    /** Events reach the listener through the main looper, after the current call has returned. */
    private void fire(final int type) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!released && listener != null) listener.onEvent(new Event(type));
            }
        });
    }
}
