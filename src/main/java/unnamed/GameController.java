/*
 * Runs the top-level state machine: an init phase that loads saved data and sounds, a timed
 * splash, then a menu and a puzzle game that are handled by delegate screens held in stateHandler.
 * Outside code drives update and paint each frame. While loading is true, each update performs one
 * loading step for the current state through tickLoading, and paint shows only the centred logo.
 * onStateFinish only records a code and sets a flag; the end of the next update then picks the
 * following state in handleStateChange. Key presses go to the master-volume handler first;
 * otherwise they, along with pointer events and key releases, go to the delegate.
 */
package unnamed;

import com.nokia.mid.ui.DeviceControl;
import com.zalrizo.j2me.puzlik.PuzlikLiteMidlet;

import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public final class GameController extends BaseScreen implements InputListener, StateListener {

    private GameCanvas gameHost;
    /**
     * Holds one of GameConstants' state values. Change it only through setState, which drops the
     * old state's image, builds the new handler and restarts loading.
     */
    public int state;
    /**
     * This handler also receives input through casts to InputListener, so every handler assigned
     * here must implement that interface.
     */
    public BaseScreen stateHandler;
    public boolean loading;
    /**
     * Counts the tickLoading calls since startLoading, and each state reads it differently.
     */
    public int loadStep;
    /**
     * Holds the milliseconds accumulated during the splash, while stageIndex counts the splash
     * periods that have run out.
     */
    public long stateTimer;
    public int stageIndex;
    public Image logoImage;
    public Image splashImage;
    public GameData gameData;
    public Vector soundPlayers;
    public VolumeControl volumeControl;
    /**
     * Selects the musicVolumes entry used after a volume key. It is only ever set to 0 in this
     * class.
     */
    public int volumeSlot;
    /**
     * Set by onStateFinish and consumed by handleStateChange at the end of update.
     */
    public int finishCode;
    public boolean stateFinished;
    /**
     * Static, so the volume is shared across instances. The static block at the end of the class
     * starts it at defaultMasterVolume.
     */
    public static int masterVolume;
    public int musicVolumes[];
    public int soundVolumes[];

    public GameController(GameCanvas gameHost, Platform platform) {
        soundPlayers = new Vector();
        // Both arrays start at the default level until applyVolume scales them.
        musicVolumes = (new int[]{
            GameConstants.defaultMasterVolume, GameConstants.defaultMasterVolume
        });
        soundVolumes = (new int[]{
            GameConstants.defaultMasterVolume, GameConstants.defaultMasterVolume, GameConstants.defaultMasterVolume, GameConstants.defaultMasterVolume, GameConstants.defaultMasterVolume, GameConstants.defaultMasterVolume
        });
        this.gameHost = gameHost;
        // state is already 0, so this call only starts loading. The init work then runs on the
        // following updates.
        setState(GameConstants.stateInit);
        // The logo is loaded before any loading step so that paintLoadingScreen can draw it from
        // the first frame.
        logoImage = ResourceLoader.loadImage(8);
        stateFinished = false;
        volumeSlot = 0;
    }

    /**
     * Stops and deallocates each loaded player. A failure on one is printed and the rest are still
     * freed. The list is then emptied, so playSound returns false afterwards.
     */
    private void releaseSounds() {
        for (int i = 0; i < soundPlayers.size(); i++) {
            log(logSound, "GAMECONTROLLER CLASS: ", "Free sound %d", new Integer(i));
            try {
                Player player = (Player) soundPlayers.elementAt(i);
                player.stop();
                player.deallocate();
            } catch (Exception exception1) {
                exception1.printStackTrace();
            }
        }

        releaseMusic();
        soundPlayers.removeAllElements();
    }

    public final Image getFullVersionIcon() {
        return gameHost.fullVersionIcon;
    }

    public final Image getLockedIcon() {
        return gameHost.lockedIcon;
    }

    public static void openStoreUrl() {
        PuzlikLiteMidlet.getInstance().openURL(GameConstants.storeUrl);
    }

    /**
     * One player per entry in soundFileNames; a file that fails is skipped, so later indices shift
     * down.
     */
    private boolean loadSounds() {
        soundPlayers = new Vector();
        int i = 0;
        for (; i < GameConstants.soundCount; i++) {
            try {
                String szSound = GameConstants.soundFileNames[i];
                InputStream stream = ResourceLoader.openRawStream(szSound, getClass());
                Player player = Manager.createPlayer(stream, GameConstants.soundMimeTypes[i]);
                // Realizing and prefetching up front lets start in playSound begin without loading
                // the media at that moment.
                player.realize();
                player.prefetch();
                player.setLoopCount(1);
                soundPlayers.addElement(player);
            } catch (Exception exception1) {
                exception1.printStackTrace();
            }
        }

        log(logSound, "GAMECONTROLLER CLASS: ", " Loaded sounds: ", new Integer(i));
        // Returns true even when every sound failed to load.
        return true;
    }

    /**
     * Defers the transition to the end of the current update, so the delegate finishes its own
     * update before it can be replaced.
     */
    public final void onStateFinish(int code) {
        log(logState, "GAMECONTROLLER CLASS: ", "[OnStateFinish] %d", new Integer(code));
        finishCode = code;
        stateFinished = true;
    }

    /**
     * Maps finishCode for the state that finished. From the menu, 100 saves data, frees sounds and
     * exits the host; 106 moves to the result state; 101 to 104 start the game. From the game, 107
     * or 108 return to the menu. Any other code or state only clears the flag.
     */
    private void handleStateChange() {
        stateFinished = false;
        switch (state) {
            default:
                break;

            case 2:
                switch (finishCode) {
                    default:
                        break;

                    case 100:
                        disposeGameData();
                        releaseSounds();
                        gameHost.exit();
                        break;

                    case 106:
                        // stateResult builds no new handler, so the menu screen stays in
                        // stateHandler and keeps receiving update, paint and input.
                        setState(GameConstants.stateResult);
                        break;

                    case 101:
                    case 102:
                    case 103:
                    case 104:
                        setState(GameConstants.stateGame);
                        break;
                }
                break;

            case 3:
                releaseMusic();
                switch (finishCode) {
                    default:
                        break;

                    case 107:
                    case 108:
                        setState(GameConstants.stateMenu);
                        break;
                }
                break;
        }
    }

    /**
     * Leaving the splash drops its image. Entering the splash resets its timer and stage, and
     * entering the menu or the game builds a new handler.
     */
    private void setState(int newState) {
        log(logState, "GAMECONTROLLER CLASS: ", "[SetState] %d", new Integer(newState));
        switch (state) {
            default:
                break;

            case 1:
                splashImage = null;
                log(logState, "GAMECONTROLLER CLASS: ", "[splash bitmaps released]");
                break;
        }
        state = newState;
        switch (state) {
            default:
                break;

            case 1:
                stateTimer = 0L;
                stageIndex = 0;
                break;

            case 2:
                stateHandler = new LogoState(this, this);
                break;

            case 3:
                stateHandler = new PuzzleGame(this, this);
                break;
        }
        // Every state except the game, including the result state, starts loading here.
        if (state != GameConstants.stateGame) {
            startLoading();
        }
    }

    /**
     * While loading, a single loading step runs and the finish flag waits until loading has ended.
     */
    public final void update(int delta) {
        if (loading) {
            tickLoading();
            return;
        }
        switch (state) {
            default:
                log(logState, "GAMECONTROLLER CLASS: ", "[update: wrong state]");
                break;

            case 0:
                // Reached only when state 0 is not loading; this restarts the init loading.
                startLoading();
                break;

            case 1:
                // With splashDurationMs 5000 the splash ends once more than 5000 ms have passed,
                // moving stageIndex to 1 and so to the menu.
                stateTimer += delta;
                if (stateTimer > GameConstants.splashDurationMs) {
                    stateTimer = 0L;
                    stageIndex++;
                }
                // Once stageIndex reaches 1, setState(stateMenu) clears splashImage and starts the
                // menu's loading.
                switch (stageIndex) {
                    default:
                        break;

                    case 1:
                        setState(GameConstants.stateMenu);
                        break;
                }
                break;

            case 2:
            case 3:
            case 4:
            case 5:
                // States 4 and 5 reuse whatever handler was set last.
                stateHandler.update(delta);
                break;
        }
        // Checked after the delegate's update, so a finish reported during that update is acted on
        // in the same frame.
        if (stateFinished) {
            handleStateChange();
        }
    }

    /**
     * The loading overlay takes priority over everything. Otherwise the init state fills the
     * screen with loadingColor and the splash state draws splashImage at the origin.
     */
    public final void paint(GameCanvas canvas) {
        if (paintLoadingScreen(canvas)) {
            return;
        }
        switch (state) {
            default:
                break;

            case 0:
                canvas.fillRect(GameConstants.loadingColor, new Rect(0, 0, GameConstants.screenWidth, GameConstants.screenHeight));
                break;

            case 1:
                Image image = null;
                Point point = new Point();
                switch (stageIndex) {
                    default:
                        break;

                    case 0:
                    case 1:
                        image = splashImage;
                        point.setLocation(0, 0);
                        break;
                }
                canvas.drawImage(point, image);
                break;

            case 2:
            case 3:
            case 4:
            case 5:
                stateHandler.paint(canvas);
                break;
        }
    }

    private boolean paintLoadingScreen(GameCanvas canvas) {
        if (loading) {
            canvas.fillRect(GameConstants.splashColor, new Rect(0, 0, GameConstants.screenWidth, GameConstants.screenHeight));
            if (logoImage != null) {
                // Centres the logo. For example, on a 240x320 screen a 100x50 logo is drawn at
                // (70, 135).
                canvas.drawImage(new Point((GameConstants.screenWidth - logoImage.getWidth()) / 2, (GameConstants.screenHeight - logoImage.getHeight()) / 2), logoImage);
            }
            return true;
        } else {
            return false;
        }
    }

    /**
     * Runs one loading step per call and returns whether loading continues. Init loads data and
     * sounds at step 0, does nothing at step 1 and enters the splash at step 2, so it takes three
     * updates. The splash loads its image in one step, and the menu initialises its screen at step
     * 0 and ends at step 2.
     */
    private boolean tickLoading() {
        switch (state) {
            default:
                log(logState, "GAMECONTROLLER CLASS: ", "[tickLoading: wrong state]");
                break;

            case 0:
                switch (loadStep) {
                    default:
                        break;

                    case 2:
                    {
                        // setState restarts loading with loadStep 0. The increment after this
                        // switch then leaves it at 1, which the splash's loading ignores.
                        endLoading();
                        setState(GameConstants.stateSplash);
                        break;
                    }

                    case 0:
                        initGameData();
                        loadSounds();
                        // Volumes are applied right after the players exist, because applyVolume
                        // only reaches loaded players.
                        applyVolume(masterVolume);
                        break;
                }
                loadStep++;
                break;

            case 1:
            {
                splashImage = ResourceLoader.loadImage(0);
                endLoading();
                break;
            }

            case 2:
                switch (loadStep) {
                    default:
                        break;

                    case 2:
                    {
                        endLoading();
                        break;
                    }

                    case 0:
                        ((LogoState) stateHandler).init();
                        break;
                }
                loadStep++;
                break;

            case 3:
            {
                // The game loads step by step until it reports that it is ready
                boolean readyToStart = ((PuzzleGame) stateHandler).loadImage(loadStep);
                if (readyToStart) {
                    endLoading();
                    break;
                }
                // loadStep advances only while the game is not ready, so PuzzleGame receives 0, 1,
                // 2 and so on.
                ++loadStep;
                break;
            }

            // These states need no loading, so loading ends on the first tick.
            case 4:
            case 5:
                endLoading();
                break;
        }
        return loading;
    }

    /**
     * Resets the step counter. From the next paint, only the loading screen is drawn.
     */
    public final void startLoading() {
        loading = true;
        loadStep = 0;
        log(logState, "GAMECONTROLLER CLASS: ", "[StartLoading for state: %d]", new Integer(state));
    }

    private void endLoading() {
        loading = false;
        log(logState, "GAMECONTROLLER CLASS: ", "[EndLoading]");
    }

    /**
     * Creates a fresh GameData and calls load on it during step 0 of the init loading.
     */
    private void initGameData() {
        gameData = new GameData();
        if (gameData != null) {
            gameData.load();
        }
    }

    /**
     * Saves only if init created the data. It is called just before the exit at code 100.
     */
    private void disposeGameData() {
        if (gameData != null) {
            gameData.save();
        }
    }

    /**
     * keyLetter -1 with key code -1 raises and -2 lowers the master volume by volumeStep, clamped
     * to minVolume and maxMasterVolume.
     */
    private boolean handleVolumeKey(int keyLetter, int keyCode) {
        // handleKeyPress runs this before the delegate, so these two key codes never reach the
        // current screen.
        if (keyLetter == -1 && (keyCode == -1 || keyCode == -2)) {
            int volume = masterVolume;
            if (keyCode == -1) {
                volume += GameConstants.volumeStep;
                if (volume > GameConstants.maxMasterVolume) {
                    volume = GameConstants.maxMasterVolume;
                }
            } else if (keyCode == -2) {
                volume -= GameConstants.volumeStep;
                if (volume < GameConstants.minVolume) {
                    volume = GameConstants.minVolume;
                }
            }
            masterVolume = volume;
            // For example, raising from 70 gives 74, which is clamped to 71. applyVolume then sets
            // each sound to 71 * 100 / 100 = 71.
            applyVolume(volume);
            // volumeSlot is 0 here, so this passes musicVolumes[0].
            setMusicVolume(musicVolumes[volumeSlot]);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Scales the master volume by each percentage using integer division. A player without a
     * VolumeControl keeps its level, although its soundVolumes entry is still updated.
     */
    private void applyVolume(int volume) {
        log(logSound, "GAMECONTROLLER CLASS: ", "global audio volume ", new Integer(volume));
        // Only the sounds that loaded have players.
        for (int i = 0; i < soundPlayers.size(); i++) {
            soundVolumes[i] = volume * GameConstants.soundVolumeLevels[i] / 100;
            Player player = (Player) soundPlayers.elementAt(i);
            // The field is overwritten on each pass and ends up holding the last player's control.
            volumeControl = (VolumeControl) player.getControl("VolumeControl");
            if (volumeControl != null) {
                volumeControl.setLevel(soundVolumes[i]);
            }
        }

        for (int j = 0; j < GameConstants.musicCount; j++) {
            musicVolumes[j] = volume * GameConstants.musicVolumeLevels[j] / 100;
        }

    }

    /**
     * With no handler set, the event is reported as handled.
     */
    public final boolean handlePointer(GameCanvas canvas,int x, int y) {
        if (stateHandler != null) {
            return ((InputListener) stateHandler).handlePointer(canvas,x, y);
        } else {
            return true;
        }
    }

    public final boolean handleKeyRelease(int keyLetter, int keyCode) {
        if (stateHandler != null) {
            return ((InputListener) stateHandler).handleKeyRelease(keyLetter, keyCode);
        } else {
            return true;
        }
    }

    public final boolean handleKeyPress(int keyLetter, int keyCode) {
        if (handleVolumeKey(keyLetter, keyCode)) {
            return true;
        }
        if (stateHandler != null) {
            return ((InputListener) stateHandler).handleKeyPress(keyLetter, keyCode);
        } else {
            return true;
        }
    }

    /**
     * Plays only when sound is enabled and a player exists at that position. Because failed loads
     * shift later players down, index counts loaded players. A failure during playback is ignored
     * and true is still returned.
     */
    public final boolean playSound(int index) {
        log(logSound, "GAMECONTROLLER CLASS: ", ">>>>>> PLAY SOUND ", new Integer(index));
        if (Settings.soundEnabled && soundPlayers.size() > index) {
            try {
                Player player = (Player) soundPlayers.elementAt(index);
                player.setMediaTime(-1L);
                player.start();
            } catch (Exception exception1) {
            }
            return true;
        } else {
            return false;
        }
    }

    /**
     * Returns the shared master volume, not an entry of musicVolumes.
     */
    public static int getMusicVolume() {
        return masterVolume;
    }

    public static int getStartSoundIndex() {
        return 0;
    }

    private void releaseMusic() {
        log(logSound, "GAMECONTROLLER CLASS: ", "### Release music ### ");

    }

    public final void setMusicVolume(int volume) {
        log(logSound, "GAMECONTROLLER CLASS: ", "Set music volume on ", new Integer(volume));

        if (Settings.musicEnabled) {
            return;
        }
    }

    /**
     * Runs only when vibration is enabled in Settings, and any exception from the device call is
     * ignored.
     */
    public final void vibrate(long duration) {
        if (Settings.vibrationEnabled) {
            try {
                DeviceControl.startVibra(20, duration);
            } catch (Exception exception) {
            }
        }
    }

    static {
        masterVolume = GameConstants.defaultMasterVolume;
    }
}
