/*
 * Loads images and raw streams from the application's classpath resources. Images come from
 * /drawable/360x640/, picked by index into imageNames or by file name. Raw streams come from
 * /raw/. Failures are printed and turned into null.
 */
package unnamed;

import java.io.InputStream;

import javax.microedition.lcdui.Image;

public final class ResourceLoader {

    /**
     * The array order is the index contract for loadImage(int); GameCanvas asks for 2, 3, 15 and
     * 16.
     */
    public static String[] imageNames = {               
                                            "splash.jpg",
                                            "devlogo.png",
                                            "fingerprint.png",
                                            "pause_image.png",
                                            "menu_assets.png",
                                            "name_entering.png",
                                            "menu_bground.png",
                                            "soft_keys.png",
                                            "loading.png",
                                            "hscore_assets.png",
                                            "game_gui.png",
                                            "menu_bground.png",
                                            "tap_screentxt.png",
                                            "laststage_gratulation.png",
                                            "bonus_minmoves.png",
                                            "getfull_icon.png",
                                            "locked_icon.png",
    };

    public static Image loadImage(int index) {

        // An index outside the array throws here, before the try, so it is not turned into null.
        String name = imageNames[index];
        Image image = null;

        try {

            // For index 3 this builds "/drawable/360x640/pause_image.png".
            String path = drawablePath(name);
            image = Image.createImage(path);

        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

        return image;
    }

    public static Image loadImage(String name) {

        Image image = null;

        try {

            image = Image.createImage(drawablePath(name));

        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

        return image;

    }

    private static String drawablePath(String name) {
        return ("/" + "drawable" + "/" + "360x640" + "/" + name);
    }

    private static String rawPath(String name) {
        return ("/" + "raw" + "/" + name);
    }

    public static InputStream openRawStream(String name, Class cls) {

        InputStream inputStream = null;

        try {
            // The leading "/" makes the path absolute, so it resolves from the resource root
            // whatever package cls is in; a missing file gives null.
            inputStream = cls.getResourceAsStream(rawPath(name));
        } catch (Exception e) {
            e.printStackTrace();
        }

        return inputStream;
    }

}
