/*
 * Holds the game's shared settings as static fields: splash timing, stage limits, the record
 * layout of the sprite tables, screen size, state and sound identifiers, volume defaults and the
 * sound files to load. The static block fills in the audio and layout values when the class is
 * first used. soundFileNames and soundMimeTypes pair up by index, and the sound identifiers are
 * indices into both. screenWidth and screenHeight start at zero, and the controller reads them for
 * full-screen fills and to centre the logo.
 */
package unnamed;

public class GameConstants 
{
    public static int splashDurationMs = 5000;
    public static String storeUrl = "http://store.ovi.com/content/119998";
    public static int maxStage = 3;
    public static int stagesPerTheme = 5;
    /**
     * Positions of source x, y, width and height within a record of the sprite tables, and the
     * record length.
     */
    public static int FRAME_X = 0;
    public static int FRAME_Y = 1;
    public static int FRAME_WIDTH = 2;
    public static int FRAME_HEIGHT = 3;
    public static int FRAME_STRIDE = 4;
    /**
     * These stay zero until something assigns them, and a zero size makes the controller's
     * full-screen fills cover nothing.
     */
    public static int screenWidth = 0;
    public static int screenHeight = 0;
    /**
     * The controller's switch statements test the literal values 0 to 4 rather than these names,
     * so renumbering these breaks those switches.
     */
    public static int stateInit = 0;
    public static int stateSplash = 1;
    public static int stateMenu = 2;
    public static int stateGame = 3;
    public static int stateResult = 4;
    /**
     * Each identifier is an index into soundFileNames, soundMimeTypes and the controller's list of
     * loaded players.
     */
    public static int soundClick = 0;
    public static int soundPiecePlaced = 1;
    public static int soundStageCompleted = 2;
    public static int soundPodiumReached = 3;
    public static int defaultSoundMode;
    public static int defaultVibraMode;
    public static int soundCount;
    public static int musicCount;
    public static int maxSoundVolume;
    public static int maxMusicVolume;
    public static int minVolume;
    public static int maxMasterVolume;
    public static int volumeStep;
    public static int defaultMasterVolume;
    public static int soundVolumeLevels[];
    public static int musicVolumeLevels[];
    public static int loadingStepCount;
    public static Color loadingColor;
    public static Color splashColor;
    public static int layoutMarginSmall;
    public static int layoutMarginMedium;
    public static int layoutMarginLarge;
    public static String soundMimeTypes[];
    public static String soundFileNames[];
    public static int currentTrack = 0;
    public static final Color colorBlack = new Color(0, 0, 0);
    public static final Color colorWhite = new Color(255, 255, 255);
    public static Color colorClear = new Color(0, 0, 0, 0);

    static {
        // Both defaults take the value of soundPiecePlaced, which is 1.
        defaultSoundMode = soundPiecePlaced;
        defaultVibraMode = soundPiecePlaced;
        soundCount = 4;
        musicCount = 2;
        maxSoundVolume = 100;
        maxMusicVolume = 100;
        minVolume = 0;
        // Volume keys move the master volume by volumeStep within minVolume and this cap. From the
        // default of 70, one raise gives 74, which is clamped to 71.
        maxMasterVolume = 71;
        volumeStep = 4;
        defaultMasterVolume = 70;
        // These are per-sound percentages. applyVolume sets each sound to the master volume times
        // its entry divided by 100, so an entry of 100 keeps the master level unchanged.
        soundVolumeLevels = new int[]
        {
            maxSoundVolume, maxSoundVolume, maxSoundVolume, maxSoundVolume, maxSoundVolume, maxSoundVolume
        };
        musicVolumeLevels = new int[]
        {
            maxMusicVolume, maxMusicVolume
        };
        loadingStepCount = 5;
        loadingColor = new Color(0, 0, 0);
        splashColor = new Color(0, 0, 0);
        layoutMarginSmall = 50;
        layoutMarginMedium = 60;
        layoutMarginLarge = 90;
        // Entry i is the content type passed along with soundFileNames[i] when that sound's player
        // is created.
        soundMimeTypes = new String[]
        {
            "audio/x-wav", "audio/x-wav", "audio/mpeg", "audio/mpeg"
        };
        soundFileNames = new String[]
        {
            "snd_click.wav", "snd_puzzelokplaced.wav", "snd_stagecompleted.mp3", "snd_podiumreached.mp3"
        };
    }
}
