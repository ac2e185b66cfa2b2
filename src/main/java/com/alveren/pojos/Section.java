package com.alveren.pojos;

import unnamed.Audiobook;
import unnamed.ItemList;
import unnamed.Track;

/** A section (chapter) of an audiobook. */
public class Section extends Product {
    public Audiobook audiobook;

    /** The disk (category) the section belongs to. */
    public String category;

    /** The length in seconds. */
    public int length;

    public String priceText;

    public ItemList tracks = new ItemList();

    public void addTrack(Track track) {
        tracks.add(track);
    }

    /**
     * Returns the first track with this number, or null if none has it.
     */
    public Track getTrack(int number) {
        for (int i = 0; i < tracks.size; i++) {
            Track track = (Track) tracks.get(i);
            if (track.number == number) {
                return track;
            }
        }
        return null;
    }

    /** @return the length in seconds */
    public long getDuration() {
        return length;
    }

    public String getFallbackText() {
        return length + " s";
    }

    /** @return the time as hh:mm:ss */
    public static String formatDuration(long millis) {
        // E.g. 3725000 ms gives "01:02:05". Hours do not wrap, so 100 hours gives "100:00:00".
        long seconds = millis / 1000;
        return twoDigits(seconds / 3600) + ":" + twoDigits(seconds / 60 % 60) + ":" + twoDigits(seconds % 60);
    }

    private static String twoDigits(long n) {
        // Pads only values below 10; larger values print as they are.
        return n < 10 ? "0" + n : String.valueOf(n);
    }
}
