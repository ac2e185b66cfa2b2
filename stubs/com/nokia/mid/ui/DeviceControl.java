/*
 * Stand-in for Nokia's com.nokia.mid.ui.DeviceControl: on a handset it flashes the backlight;
 * a desktop emulator has no backlight, so it does nothing.
 */
package com.nokia.mid.ui;

public class DeviceControl {
    public static void flashLights(int duration) {
    }
}
