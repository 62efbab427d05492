/*
 * Prints the tag and message, joined by one space, to standard output while enabled is true, and
 * keeps the latest pair in statics.
 */
package unnamed;

public final class Log {

    public static boolean    enabled = true;

    public static String tag;
    public static String message;

    public static void log(String tag, String message) {

        Log.tag = tag;
        Log.message = message;

        print(Log.tag + " " + Log.message);

    }

    private static void print(String message) {

        if (enabled) {
            System.out.println(message);
        }

    }

}
