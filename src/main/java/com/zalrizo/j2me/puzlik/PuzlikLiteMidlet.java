/*
 * Application entry point that creates the one GameCanvas, copies the MIDlet-Vendor,
 * MIDlet-Version and MIDlet-Name attributes into statics, and ties the canvas loop to the MIDlet
 * lifecycle. startApp makes the canvas current, and after a pauseApp it calls showNotify to start
 * a fresh loop thread. pauseApp calls hideNotify, which ends the running loop.
 */
package com.zalrizo.j2me.puzlik;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.GameCanvas;

public class PuzlikLiteMidlet extends MIDlet {

    public static PuzlikLiteMidlet            instance;
    public Display                            display;
    public GameCanvas                         canvas;
    public static String                      apkVendorName;
    public static String                      apkVersion;
    public static String                      apkDisplayName;
    public boolean                            paused;

    public PuzlikLiteMidlet() {
        // Set first, so getInstance returns this object from the start of construction and null
        // before any MIDlet is built.
        PuzlikLiteMidlet.instance = this;
        // getAppProperty returns null for a missing attribute, and the getters below turn that
        // null into "".
        apkVendorName = getAppProperty("MIDlet-Vendor");
        apkVersion = getAppProperty("MIDlet-Version");
        apkDisplayName = getAppProperty("MIDlet-Name");
        display = Display.getDisplay(this);
        canvas = new GameCanvas(this);

    }

    public boolean playVibration(int duration) {

        // Returns what Display.vibrate reports, which is false when the device cannot control
        // vibration.
        return display.vibrate(duration);

    }

    public static PuzlikLiteMidlet getInstance() {
        return PuzlikLiteMidlet.instance;
    }

    public String getVendorName() {
        return (PuzlikLiteMidlet.apkVendorName != null ? PuzlikLiteMidlet.apkVendorName
                : "");
    }

    public String getAppName() {
        return (PuzlikLiteMidlet.apkDisplayName != null ? PuzlikLiteMidlet.apkDisplayName
                : "");
    }

    public String getAppVersion() {
        return (PuzlikLiteMidlet.apkVersion != null ? PuzlikLiteMidlet.apkVersion
                : "");
    }

    public void exitMIDlet() {
        // destroyApp does no cleanup, so notifyDestroyed alone ends the MIDlet.
        destroyApp(false);
        notifyDestroyed();
    }

    public void startApp() {
        display = Display.getDisplay(this);
        // Setting the canvas again while it is current would make the platform call showNotify
        // and then hideNotify on it, starting the thread twice and stopping the new loop.
        if (display.getCurrent() != canvas) {
            display.setCurrent(canvas);
        }

        // Only pauseApp sets this, so the first start depends on setCurrent alone to show the
        // canvas.
        if (paused) {
            canvas.showNotify();
            paused = false;
        }

    }

    public void pauseApp() {
        canvas.hideNotify();
        paused = true;
    }

    public void destroyApp(boolean unconditional) {
    }

    public void openURL(String url) {

        try {

            // Hands the URL to the platform, then blocks the calling thread for 3000 ms; any
            // exception is printed and swallowed.
            this.platformRequest(url);
            Thread.sleep(3000);

        } catch (Exception error) {
            error.printStackTrace();
        }

    }

}
