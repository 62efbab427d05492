/*
 * Stand-in for the device's Nokia UI API, which no registry serves: it has no vibration motor to
 * drive, so it prints the level and duration it was asked for.
 */
package com.nokia.mid.ui;

public class DeviceControl {

    public static void startVibra(int level, long duration) {
        System.out.println("DeviceControl.startVibra level " + level + " duration " + duration);
    }

}
