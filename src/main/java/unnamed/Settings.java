/*
 * Static defaults and tables shared across the game. They hold the option flags, a 36-entry
 * alphabet with matching glyph rectangles, name data stored as alphabet indexes, and mode and time
 * tables for three blocks of 20 cells. The values change at run time and on GameData.load.
 */
package unnamed;

/**
 * Global game state kept in statics. GameData persists the four flags, the cell arrays, nameLetters
 * and nameLength.
 */
public final class Settings extends GameConstants {

    /**
     * These defaults hold until GameData.load finds a saved record.
     */
    public static boolean soundEnabled = true;
    public static boolean musicEnabled = false;
    /**
     * GameCanvas reads this every frame; turning it off stops both the fingerprint countdown and
     * its drawing.
     */
    public static boolean hintEnabled = true;
    public static boolean vibrationEnabled = true;

    public static int     currentTheme            = 0;
    public static boolean gameOver                = false;
    public static boolean nameEntered             = false;

    /**
     * Index 35 is the space, which emptyTile names; the name arrays below store indexes into this
     * array rather than characters.
     */
    public static String[] alphabet = { "a", "\u0105", "b", "c", "\u0107", "d", "e", "\u0119", "f",
            "g", "h", "i", "j", "k", "l", "\u0142", "m", "n", "\u0144", "o", "\u00f3", "p", "q",
            "r", "s", "\u015b", "t", "u", "v", "w", "x", "y", "z", "\u017a", "\u017c", " " };

    /**
     * Five values per alphabet entry, in alphabet order, padded with zeros.
     */
    public static short[] glyphMetrics = { 1, 384, 15, 24, 0, 17, 384, 16, 29, 0, 35,
            384, 16, 29, 0, 52, 384, 15, 24, 0, 68, 376, 16, 32, -7, 85, 378,
            15, 31, -6, 101, 383, 16, 24, 0, 118, 383, 18, 29, 0, 137, 381, 14,
            31, -2, 152, 381, 19, 31, -2, 173, 381, 16, 31, -1, 190, 383, 9, 32,
            0, 200, 383, 11, 38, -4, 212, 383, 16, 35, -7, 229, 383, 9, 35, -9,
            239, 383, 16, 35, -9, 256, 393, 23, 25, 0, 280, 393, 16, 25, 0, 297,
            387, 15, 32, -6, 314, 394, 15, 26, 0, 330, 387, 15, 32, -6, 347,
            387, 16, 33, -6, 2, 422, 15, 32, 0, 20, 422, 13, 26, 0, 35, 423,
            14, 25, 0, 50, 416, 15, 32, -4, 66, 414, 14, 34, -6, 81, 421, 16,
            27, 0, 199, 457, 13, 24, 0, 98, 420, 20, 26, -2, 199, 432, 16, 24,
            0, 119, 420, 17, 29, -2, 137, 421, 17, 24, 0, 155, 414, 16, 31, -7,
            173, 414, 16, 31, -7, 81, 414, 16, 2, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
            0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };

    /**
     * Sets the length of nameLetters and the number of letters GameData writes and reads.
     */
    public static int     maxNameLength           = 10;

    /**
     * Offsets within each glyphStride-long group of glyphMetrics. Entry i's height is
     * glyphMetrics[i * 5 + 3], so for entry 2 ("b") index 13 gives 29.
     */
    public static int     glyphX                  = 0;
    public static int     glyphY                  = 1;
    public static int     glyphWidth              = 2;
    public static int     glyphHeight             = 3;
    public static int     glyphOffsetY            = 4;
    public static int     glyphStride             = 5;

    public static int     nameTextX               = 15;
    public static int     nameTextY               = 20;
    /**
     * Equals the number of entries in promptLetters.
     */
    public static int     promptLength            = 10;

    public static int     rowStride               = 20;
    public static int     rowCount                = 3;
    /**
     * Computed once at class load: 3 * 20 = 60. Changing rowCount or rowStride later does not
     * update it. GameData moves cellCount entries of stageModes and stageTimes, so both arrays must
     * hold at least that many.
     */
    public static int     cellCount               = rowCount * rowStride;
    /**
     * Index of the space entry in alphabet, used to pad unused name positions.
     */
    public static int     emptyTile               = 35;

    /**
     * Alphabet indexes, with 35 as the space.
     */
    public static int[]   promptLetters           = { 29, 21, 11, 24, 32, 35,
            11, 16, 11, 7              };

    /**
     * Alphabet indexes padded with emptyTile. emptyTile is declared above, so its value 35 is
     * already set when these arrays are built.
     */
    public static int[]   defaultNameA            = { 0, 17, 11, 0, emptyTile,
            emptyTile, emptyTile, emptyTile,
            emptyTile, emptyTile, emptyTile,
            emptyTile, emptyTile        };

    public static int[]   defaultNameB            = { 26, 19, 16, 6, 13,
            emptyTile, emptyTile, emptyTile,
            emptyTile, emptyTile, emptyTile,
            emptyTile, emptyTile        };

    public static int[]   defaultNameC            = { 5, 32, 11, 5, 13, 0,
            emptyTile, emptyTile, emptyTile,
            emptyTile, emptyTile, emptyTile,
            emptyTile        };

    /**
     * Declared after maxNameLength, so static initialisation in text order gives it 10 slots;
     * placed above, it would read 0 and be empty. It starts zero-filled, so every letter is index
     * 0 until a save is loaded.
     */
    public static int[]   nameLetters             = new int[maxNameLength];

    /**
     * Stays 0 until GameData.load reads a saved value.
     */
    public static int     nameLength              = 0;

    /**
     * Three blocks of 20 entries holding 0, 1 and 2, in the same cell order as stageTimes; a saved
     * game overwrites them on load.
     */
    public static int[]   stageModes              = { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
            0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
            1, 1, 1, 1, 1, 1, 1, 1, 1, 1,
            1, 1, 1, 1, 1, 1, 1, 1, 1, 1,
            2, 2, 2, 2, 2, 2, 2, 2, 2, 2,
            2, 2, 2, 2, 2, 2, 2, 2, 2, 2        };

    /**
     * Same 60-cell order as stageModes, with layoutMarginSmall, Medium or Large for each block of
     * 20. A saved game overwrites these on load.
     */
    public static int[]   stageTimes              = { layoutMarginSmall, layoutMarginSmall,
            layoutMarginSmall, layoutMarginSmall, layoutMarginSmall, layoutMarginSmall,
            layoutMarginSmall, layoutMarginSmall, layoutMarginSmall, layoutMarginSmall,
            layoutMarginSmall, layoutMarginSmall, layoutMarginSmall, layoutMarginSmall,
            layoutMarginSmall, layoutMarginSmall, layoutMarginSmall, layoutMarginSmall,
            layoutMarginSmall, layoutMarginSmall,
            layoutMarginMedium, layoutMarginMedium, layoutMarginMedium, layoutMarginMedium,
            layoutMarginMedium, layoutMarginMedium, layoutMarginMedium, layoutMarginMedium,
            layoutMarginMedium, layoutMarginMedium, layoutMarginMedium, layoutMarginMedium,
            layoutMarginMedium, layoutMarginMedium, layoutMarginMedium, layoutMarginMedium,
            layoutMarginMedium, layoutMarginMedium, layoutMarginMedium, layoutMarginMedium, 
            layoutMarginLarge, layoutMarginLarge, layoutMarginLarge, layoutMarginLarge, layoutMarginLarge,
            layoutMarginLarge, layoutMarginLarge, layoutMarginLarge, layoutMarginLarge, layoutMarginLarge,
            layoutMarginLarge, layoutMarginLarge, layoutMarginLarge, layoutMarginLarge, layoutMarginLarge,
            layoutMarginLarge, layoutMarginLarge, layoutMarginLarge, layoutMarginLarge, layoutMarginLarge        };

}
