/*
 * Stand-in for the MMAPI (JSR-135) interface javax.microedition.media.TimeBase, which MicroEmulator 2.0.4 lacks.
 * Only the member the app uses.
 */
package javax.microedition.media;

public interface TimeBase {
    long getTime();
}
