/*
 * Stand-in for the handset's AMR decoder and speaker: a silent AMR player.
 *
 * MicroEmulator 2.0.4's Manager.createPlayer(InputStream, "audio/amr") returns null
 * (it plays only wav/basic/mpeg/midi). This class shadows it. The player reads the
 * AMR-NB stream, counts its 20 ms frames to learn the duration, and then runs a
 * media clock through the MMAPI (JSR-135) player states and events without making
 * any sound. Only the member of Manager that the app calls is provided.
 */
package javax.microedition.media;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.media.control.VolumeControl;

public final class Manager {

    private Manager() {
    }

    /** Returns a silent player for "audio/amr"; no other content type is supported. */
    public static Player createPlayer(InputStream stream, String type)
            throws IOException, MediaException {
        // A null type is refused here as well, whereas the MMAPI Manager tries to tell the type
        // from the stream.
        if (!"audio/amr".equals(type)) {
            throw new MediaException("Unsupported content type: " + type);
        }
        // A null stream is not checked here and fails only in realize. The MMAPI Manager throws
        // IllegalArgumentException at once.
        return new AmrPlayer(stream);
    }

    /** Frame sizes in bytes, ToC byte included, for AMR-NB modes 0..15. */
    private static final int[] FRAME_SIZES = {
        13, 14, 16, 18, 20, 21, 27, 32, 6, 1, 1, 1, 1, 1, 1, 1
    };

    /** Each AMR frame lasts 20 ms. */
    private static final long FRAME_MICROS = 20000;

    /** Counts the complete AMR-NB frames in data, skipping the "#!AMR\n" header if present. */
    private static int countFrames(byte[] data) {
        int pos = 0;
        if (data.length >= 6 && data[0] == '#' && data[1] == '!' && data[2] == 'A'
                && data[3] == 'M' && data[4] == 'R' && data[5] == '\n') {
            pos = 6;
        }
        int frames = 0;
        while (pos < data.length) {
            int size = FRAME_SIZES[(data[pos] >> 3) & 0x0F];
            if (pos + size > data.length) {
                break; // a truncated last frame is not played
            }
            pos += size;
            frames++;
        }
        return frames;
    }

    private static final class AmrPlayer implements Player {
        private InputStream source;
        private int state = UNREALIZED;
        private long duration;          // microseconds
        private long baseTime;          // media time at the last start, seek or stop
        private long startMillis;       // wall clock at the last start or seek while STARTED
        private final Volume volume = new Volume();
        private final Vector listeners = new Vector();
        private final Vector events = new Vector(); // of Object[] {String, Object}
        private Thread worker;

        AmrPlayer(InputStream source) {
            this.source = source;
        }

        // ---- Player ----

        public synchronized void realize() throws MediaException {
            checkNotClosed();
            if (state != UNREALIZED) {
                return;
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            try {
                int n;
                while ((n = source.read(buffer, 0, buffer.length)) != -1) {
                    out.write(buffer, 0, n);
                }
            } catch (IOException e) {
                throw new MediaException("Cannot read AMR stream: " + e.getMessage());
            }
            source = null;
            duration = countFrames(out.toByteArray()) * FRAME_MICROS;
            state = REALIZED;
        }

        public synchronized void prefetch() throws MediaException {
            checkNotClosed();
            if (state == UNREALIZED) {
                realize();
            }
            if (state == REALIZED) {
                state = PREFETCHED;
            }
        }

        public synchronized void start() throws MediaException {
            checkNotClosed();
            if (state == STARTED) {
                return;
            }
            prefetch();
            if (baseTime >= duration) {
                baseTime = 0; // restart from the beginning after the end of media
            }
            startMillis = System.currentTimeMillis();
            state = STARTED;
            post(PlayerListener.STARTED, new Long(baseTime));
        }

        public synchronized void stop() throws MediaException {
            checkNotClosed();
            pause();
        }

        public synchronized void deallocate() {
            checkNotClosed();
            pause(); // a started player is stopped implicitly
            if (state == PREFETCHED) {
                state = REALIZED;
            }
        }

        /**
         * No CLOSED event is posted, whereas an MMAPI player posts CLOSED to its listeners when it
         * is closed.
         */
        public synchronized void close() {
            if (state == CLOSED) {
                return;
            }
            baseTime = currentTime();
            state = CLOSED;
            source = null;
        }

        public synchronized long setMediaTime(long now) throws MediaException {
            if (state == UNREALIZED || state == CLOSED) {
                throw new IllegalStateException("Player is unrealized or closed");
            }
            baseTime = Math.max(0, Math.min(now, duration));
            startMillis = System.currentTimeMillis();
            notifyAll(); // the worker recomputes when the media ends
            return baseTime;
        }

        public synchronized long getMediaTime() {
            checkNotClosed();
            return currentTime();
        }

        public synchronized int getState() {
            return state;
        }

        public synchronized long getDuration() {
            checkNotClosed();
            return state == UNREALIZED ? TIME_UNKNOWN : duration;
        }

        public synchronized String getContentType() {
            checkRealized();
            return "audio/amr";
        }

        /** The app plays each chunk once, the default. */
        public void setLoopCount(int count) {
        }

        public synchronized void addPlayerListener(PlayerListener listener) {
            checkNotClosed();
            if (listener != null && !listeners.contains(listener)) {
                listeners.addElement(listener);
            }
        }

        public synchronized void removePlayerListener(PlayerListener listener) {
            checkNotClosed();
            listeners.removeElement(listener);
        }

        // ---- Controllable ----

        public synchronized Control getControl(String type) {
            checkRealized();
            // Only the short name matches, and a null type throws NullPointerException. MMAPI also
            // accepts the fully qualified name and throws IllegalArgumentException for null.
            if (type.equals("VolumeControl")) {
                return volume;
            }
            return null;
        }

        public synchronized Control[] getControls() {
            checkRealized();
            return new Control[] { volume };
        }

        /** Level 0..100 and mute of the (silent) speaker. */
        private final class Volume implements VolumeControl {
            private int level = 100;
            private boolean muted;

            /**
             * Neither setLevel nor setMute posts VOLUME_CHANGED, which an MMAPI player sends to
             * its listeners when the volume changes.
             */
            public synchronized int setLevel(int newLevel) {
                level = Math.max(0, Math.min(newLevel, 100));
                return level;
            }

            public synchronized void setMute(boolean mute) {
                muted = mute;
            }

            public synchronized int getLevel() {
                return level;
            }

            public synchronized boolean isMuted() {
                return muted;
            }
        }

        // ---- media clock and event delivery ----

        /** Media time in microseconds; the caller holds the lock. */
        private long currentTime() {
            if (state != STARTED) {
                return baseTime;
            }
            long t = baseTime + (System.currentTimeMillis() - startMillis) * 1000;
            return t < duration ? t : duration;
        }

        /** Queues an event for the worker thread, starting it if needed; lock held. */
        private void post(String event, Object data) {
            events.addElement(new Object[] { event, data });
            if (worker == null) {
                worker = new Thread("AmrPlayer events") {
                    public void run() {
                        deliverEvents();
                    }
                };
                worker.setDaemon(true);
                worker.start();
            }
            notifyAll();
        }

        /** Worker loop: watches for the end of media while started and delivers the events in order. */
        private void deliverEvents() {
            while (true) {
                Object[] event;
                PlayerListener[] targets;
                synchronized (this) {
                    while (events.isEmpty()) {
                        if (state != STARTED) {
                            worker = null;
                            return;
                        }
                        long left = duration - currentTime();
                        if (left <= 0) {
                            endOfMedia();
                        } else {
                            try {
                                wait((left + 999) / 1000);
                            } catch (InterruptedException e) {
                                // look again
                            }
                        }
                    }
                    event = (Object[]) events.elementAt(0);
                    events.removeElementAt(0);
                    targets = new PlayerListener[listeners.size()];
                    listeners.copyInto(targets);
                }
                for (int i = 0; i < targets.length; i++) {
                    try {
                        targets[i].playerUpdate(this, (String) event[0], event[1]);
                    } catch (RuntimeException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        /** Stops a started player at the current media time; lock held. */
        private void pause() {
            if (state == STARTED) {
                baseTime = currentTime();
                state = PREFETCHED;
                post(PlayerListener.STOPPED, new Long(baseTime));
            }
        }

        /** The media time reached the duration: stop in PREFETCHED. Lock held. */
        private void endOfMedia() {
            baseTime = duration;
            state = PREFETCHED;
            post(PlayerListener.END_OF_MEDIA, new Long(duration));
        }

        private void checkNotClosed() {
            if (state == CLOSED) {
                throw new IllegalStateException("Player is closed");
            }
        }

        private void checkRealized() {
            checkNotClosed();
            if (state == UNREALIZED) {
                throw new IllegalStateException("Player is unrealized");
            }
        }
    }
}
