/*
 * Drives the game's menu screens. One object keeps a numeric state, and whenever setState switches
 * screens it rebuilds a shared set of parallel item arrays from static sprite rectangle tables.
 * handlePointer only records the touch and the item under it; update acts on that selection on the
 * next tick by changing state, toggling Settings flags, editing a letter sequence or telling the
 * StateListener to finish. paint draws the background and then falls through a chain of
 * state-guarded cases, so every screen ends in the shared item, badge and press-highlight drawing.
 * init must run first, because it loads the images and enters state 0.
 */
package unnamed;

import com.zalrizo.j2me.puzlik.PuzlikLiteMidlet;

import javax.microedition.lcdui.Image;

/**
 * Screens are the plain ints 0, 3, 4, 5, 6 and 7 compared in update, paint and setState. The
 * RECT_ constants are the record numbers into boardRects.
 */
public final class LogoState extends BaseScreen
  implements InputListener
{
  /**
   * Positions within a two-int x,y pair in spriteOffsets, read by loadItem: menuOffsetIndexX
   * picks x and menuOffsetIndexY picks y.
   */
  public static int menuOffsetIndexX = 0;
  public static int menuOffsetIndexY = 1;
  /**
   * Item counts per screen: menuItemCount for state 0, optionsItemCount for state 3 and
   * choiceItemCount for state 4. recordsItemCount and aboutItemCount are the counts before the back
   * button in states 6 and 7. The counts also space the record bases set in the static block.
   */
  private static int menuItemCount = 4;
  private static int optionsItemCount = 4;
  private static int choiceItemCount = 4;
  private static int tileRecordCount = 2;
  private static int recordsItemCount = 0;
  private static int aboutItemCount = 0;
  public static int menuBaseIndex = 0;
  /**
   * Record numbers where each screen's rows start in spriteRectsA, spriteRectsB and badgeRects;
   * set in the static block.
   */
  public static int optionsBaseIndex;
  public static int choiceBaseIndex;
  public static int tileBaseIndex;
  public static int buttonBaseIndex;
  public static int gridCols;
  public static int gridRows;
  public static int gridTileCount;
  public static int gridOriginX;
  public static int gridOriginY ;
  /**
   * Vertical positions and gaps used by setState to stack the picture, thumb and grid in state 5
   * and the header in state 4.
   */
  public static int titleY;
  public static int menuY;
  public static int listY;
  public static int resultY;
  public static int RECT_PICTURE;
  public static int RECT_THUMB = 1;
  public static int RECT_HEADER = 2;
  public static int RECT_OVERLAY = 3;
  public static int RECT_GRID = 4;
  public static int RECT_TAB_BAR = 5;
  public static int RECT_TAB_0 = 6;
  public static int RECT_TAB_1 = 7;
  public static int RECT_TAB_2 = 8;
  /**
   * Number of board tabs in state 6; it sizes every board* array.
   */
  public static int boardChoiceCount = 3;
  /**
   * Current screen, the screen setState left, and the screen the kind-1 back button returns to.
   */
  private int state;
  private int previousState;
  private int returnState;
  public Image imgButton;
  public Image imgPicture;
  public Image imgBackground;
  public Image imgActive;
  public Image imgSelected;
  public Image imgFrame;
  /**
   * Number of live entries in the item arrays. Each screen fills slots 0..itemCount-1 in setState,
   * and addButton appends one more.
   */
  public int itemCount;
  public static int MAX_ITEMS = 50;
  /**
   * Parallel arrays indexed by item number: screen position, kind (-1 for plain entries, otherwise
   * the button index passed to addButton), normal and focus source rectangles, and placement
   * offsets.
   */
  public int[] itemX = new int[MAX_ITEMS];
  public int[] itemY = new int[MAX_ITEMS];
  public int[] itemKind = new int[MAX_ITEMS];
  public int[] itemSrcX = new int[MAX_ITEMS];
  public int[] itemSrcY = new int[MAX_ITEMS];
  public int[] itemWidth = new int[MAX_ITEMS];
  public int[] itemHeight = new int[MAX_ITEMS];
  public int[] itemFocusSrcX = new int[MAX_ITEMS];
  public int[] itemFocusSrcY = new int[MAX_ITEMS];
  public int[] itemFocusWidth = new int[MAX_ITEMS];
  public int[] itemFocusHeight = new int[MAX_ITEMS];
  public int[] itemOffsetX = new int[MAX_ITEMS];
  public int[] itemOffsetY = new int[MAX_ITEMS];
  /**
   * Badge per item: source rectangle in imgButton and on-screen position, drawn only when
   * itemHasBadge is set.
   */
  public boolean[] itemHasBadge = new boolean[MAX_ITEMS];
  public int[] badgeSrcX = new int[MAX_ITEMS];
  public int[] badgeSrcY = new int[MAX_ITEMS];
  public int[] badgeWidth = new int[MAX_ITEMS];
  public int[] badgeHeight = new int[MAX_ITEMS];
  public int[] badgeX = new int[MAX_ITEMS];
  public int[] badgeY = new int[MAX_ITEMS];
  /**
   * itemVisible gates drawing of the item itself, itemHighlight adds the centred overlay while
   * pressed, itemChecked swaps in the focus rectangle, and itemDisabled blocks selection.
   */
  public boolean[] itemVisible = new boolean[MAX_ITEMS];
  public boolean[] itemHighlight = new boolean[MAX_ITEMS];
  public boolean[] itemChecked = new boolean[MAX_ITEMS];
  public boolean[] itemDisabled = new boolean[MAX_ITEMS];
  /**
   * Index of the item released on, or -1; handlePointer writes it and update consumes it.
   */
  public int selectedItem;
  public Rect drawRect;
  public Rect clipRect;
  public Point origin;
  /**
   * pointerDown lasts from press to release and drives the press highlight. pointerPressed is set
   * on release and cleared by whichever code consumes it.
   */
  public boolean pointerDown;
  public boolean pointerPressed;
  public int touchX;
  public int touchY;
  /**
   * Number of letters entered in state 5, copied from Settings.nameLength and written back to it.
   */
  public int placedCount;
  /**
   * Top-left corners that setState computes for the images drawn in states 4 and 5.
   */
  public int picX;
  public int picY;
  public int thumbX;
  public int thumbY;
  public int endX;
  public int endY;
  public int selectedBoard;
  /**
   * Countdown in milliseconds, started by confirming with no letters. While it runs, paint shows
   * the Settings.promptLetters glyphs instead of the entered ones.
   */
  public boolean timerRunning;
  public long timeLeft;
  /**
   * Values and labels of the board shown in state 6, one per column, filled by loadBoard.
   */
  public int[] itemTimes = new int[Settings.rowStride];
  public String[] itemLabels = new String[Settings.rowStride];
  /**
   * Tab geometry for state 6: screen position, source rectangle in imgFrame, and which tab is
   * loaded.
   */
  public int[] boardX = new int[boardChoiceCount];
  public int[] boardY = new int[boardChoiceCount];
  public boolean[] boardDone = new boolean[boardChoiceCount];
  public int[] boardSrcX = new int[boardChoiceCount];
  public int[] boardSrcY = new int[boardChoiceCount];
  public int[] boardWidth = new int[boardChoiceCount];
  public int[] boardHeight = new int[boardChoiceCount];
  /**
   * Section headings drawn by paintBoards, one each time col is a multiple of stagesPerTheme, so
   * Settings.rowStride / stagesPerTheme must not exceed four.
   */
  public static String[] areaNames = { "NATURE", "SEA", "PLACES", "OTHERS" };
  /**
   * Four ints per record, read through FRAME_X, FRAME_Y, FRAME_WIDTH and FRAME_HEIGHT as source
   * x, y, width and height, with FRAME_STRIDE as the record stride. Records 0-3 serve the main
   * menu, 4-7 state 3, 8-11 state 4, 12 the state 5 tile and 14-17 the buttons, matching the
   * static bases.
   */
  public static int[] spriteRectsA = {6, 8, 119, 188, 
    6, 198, 179, 131, 
    246, 4, 112, 192, 
    6, 451, 174, 121, 
    6, 573, 174, 121, 
    477, 524, 112, 192, 
    727, 198, 179, 130, 
    357, 519, 119, 187, 
    471, 4, 119, 189, 
    366, 198, 179, 131, 
    711, 4, 111, 192, 
    6, 331, 174, 119, 
    9, 4, 56, 56, 
    218, 426, 72, 72, 
    117, 154, 114, 49, 
    3, 2, 113, 48, 
    122, 52, 96, 48, 
    2, 52, 118, 48 };
  /**
   * Same record layout as spriteRectsA, giving each record's focus rectangle; loadItem copies it
   * into the itemFocus arrays.
   */
  public static int[] spriteRectsB = {126, 8, 119, 188, 
    186, 198, 179, 131, 
    359, 4, 111, 192, 
    181, 451, 174, 121, 
    181, 573, 174, 121, 
    477, 330, 111, 192, 
    590, 623, 179, 130, 
    357, 331, 119, 187, 
    591, 4, 119, 189, 
    546, 198, 179, 131, 
    823, 4, 111, 192, 
    182, 331, 174, 119, 
    9, 4, 56, 56, 
    218, 426, 72, 72, 
    2, 152, 114, 49, 
    116, 2, 113, 48, 
    122, 103, 96, 48, 
    2, 102, 118, 48 };
  /**
   * x,y placement offsets, one pair per record, added to the layout position of items in states 0,
   * 3 and 4.
   */
  public static int[] spriteOffsets = {0, 0, -36, -44, 
    1, -85, -25, -128, 
    0, 0, 37, -40, 
    8, -82, 32, -123, 
    0, 0, -36, -42, 
    4, -83, -24, -123, 
    0, 0, 0, 0, 
    0, 0, 0, 0, 
    0, 0, 0, 0, 
    0, 0, 0, 0 };
  /**
   * Starting corner of the item column, indexed by state number; only entries 0, 3 and 4 are read.
   */
  public static int[] menuStartX = {45, 0, 0, 22, 45, 0 };
  public static int[] menuStartY = {70, 0, 0, 46, 78, 0 };
  /**
   * Badge source rectangles with the same record numbering as spriteRectsA; the tile and button
   * records are all zero.
   */
  public static int[] badgeRects = {167, 695, 125, 51, 
    294, 707, 157, 52, 
    590, 566, 178, 54, 
    783, 604, 122, 100, 
    590, 446, 125, 58, 
    727, 440, 125, 54, 
    776, 495, 131, 107, 
    590, 510, 185, 55, 
    590, 386, 142, 52, 
    733, 386, 123, 52, 
    15, 695, 144, 56, 
    783, 705, 137, 53, 
    0, 0, 0, 0, 
    0, 0, 0, 0, 
    0, 0, 0, 0, 
    0, 0, 0, 0, 
    0, 0, 0, 0, 
    0, 0, 0, 0 };
  /**
   * Records indexed by the RECT_ constants: 0 and 1 are the state 5 picture and thumb, 2 the
   * state 4 header, 3 the press overlay, 4 the state 5 grid image, 5 is read by paintBoards, and
   * 6-8 are the three tabs.
   */
  public static int[] boardRects = {20, 450, 176, 47, 
    1, 499, 342, 58, 
    590, 331, 282, 54, 
    218, 426, 72, 72, 
    16, 11, 351, 363, 
    1, 1, 247, 40, 
    78, 33, 75, 77, 
    1, 33, 75, 77, 
    154, 33, 75, 77 };
  private String[] helpLines;
  private String[] footerLines;
  /**
   * Positions in footerLines that the constructor fills in from the midlet.
   */
  private int vendorLineIndex;
  private int appNameLineIndex;
  private int versionLineIndex;
  /**
   * Cache of helpLines wrapped to the screen width; null until the first paintCredits call.
   */
  private String[] wrappedHelpLines;
  public StateListener listener;
  public GameController controller;
  /**
   * x, y, width and height of the state 0 tap area that opens the store URL; the full-version
   * icon blinks at its corner.
   */
  private int[] menuHitRect;
  /**
   * Millisecond counter cycling between -2000 and 2000; the icon shows only while it is
   * non-negative.
   */
  private int frameTicks;

  /**
   * Chains the record bases: with counts 4, 4, 4 and 2 they come to 4, 8, 12 and 14. So state 3
   * reads records 4-7, state 4 reads 8-11, the tile is record 12 and button b reads record 14+b.
   */
  static
  {
    optionsBaseIndex = menuItemCount;
    choiceBaseIndex = optionsBaseIndex + optionsItemCount;
    tileBaseIndex = choiceBaseIndex + choiceItemCount;
    buttonBaseIndex = tileBaseIndex + tileRecordCount;
    // A 6 by 6 letter grid gives gridTileCount 36 tiles in state 5. gridOriginX and gridOriginY
    // are added to each tile's source position and set the grid's screen x.
    gridCols = 6;
    gridRows = 6;
    gridTileCount = gridCols * gridRows;
    gridOriginX = 7;
    gridOriginY = 7;
    titleY = 30;
    menuY = 40;
    listY = 40;
    resultY = 30;
    RECT_PICTURE = 0;
  }

  /**
   * Sets up the fixed text and drawing helpers; the images stay null until init runs.
   */
  public LogoState(StateListener listener, GameController controller)
  {
    helpLines = new String[] { "The most important rule is that to", " arrange the picture as soon as ", "possible. The sooner this is done, ", "the better time result the player gains.", " There are no points in the game, but", " only result of the time. It pays to ", "arrange a picture using a small ", "amount of movements. ", "Player receives time bonus, which is", " subtracted from the overall time", " of picture arranging and it improves ", "the final result.", "The best scores are stored in the list of", " the best players." };
    // The empty slots at vendorLineIndex, appNameLineIndex and versionLineIndex are filled below;
    // the last line embeds maxStage.
    footerLines = new String[] { "", "presents", "", "", "ver. ", "", new StringBuffer().append("(").append(maxStage).append(" boards available for Lite)").toString() };
    vendorLineIndex = 0;
    appNameLineIndex = 3;
    versionLineIndex = 4;
    wrappedHelpLines = null;
    menuHitRect = new int[] { 125, 5, 239, 73 };
    frameTicks = 0;
    this.listener = listener;
    this.controller = controller;

    drawRect = new Rect();
    clipRect = new Rect();
    origin = new Point();
    // The vendor slot starts empty, so this runs once per instance and appends the app version
    // after the "ver. " prefix.
    if (footerLines[vendorLineIndex].length() == 0) {
      footerLines[vendorLineIndex] = PuzlikLiteMidlet.getInstance().getVendorName();
      footerLines[appNameLineIndex] = PuzlikLiteMidlet.getInstance().getAppName();
      footerLines[versionLineIndex] = new StringBuffer().append(footerLines[versionLineIndex]).append(PuzlikLiteMidlet.getInstance().getAppVersion()).toString();
    }
  }

  /**
   * Per-tick logic. It runs the countdown, the state 0 store tap and the blink counter, then acts
   * on any pending selectedItem. Kind 1 and kind 3 buttons are handled before the per-state
   * switch, so they work on every screen.
   */
  public final void update(int deltaMillis)
  {
    // The countdown stops once it reaches zero or below, so timeLeft can end slightly negative.
    if (timerRunning) {
      timeLeft -= deltaMillis;
      if (timeLeft <= 0L) {
        timerRunning = false;
      }
    }

    // Tap inside menuHitRect on the main screen, with half-open bounds. pointerPressed is cleared
    // so the same release is not handled again.
    if ((state == 0) && (pointerPressed) && 
      (touchX >= menuHitRect[0]) && (touchX < menuHitRect[0] + menuHitRect[2]) && 
      (touchY >= menuHitRect[1]) && (touchY < menuHitRect[1] + menuHitRect[3])) {
      pointerPressed = false;
      GameController.openStoreUrl();
    }

    // Example: 100 ms ticks reach 2100, which resets the counter to -2000; twenty more ticks bring
    // it back to 0. The image is therefore shown and hidden for about two seconds each.
    frameTicks += deltaMillis;
    if (frameTicks > 2000) {
      frameTicks = -2000;
    }

    if (selectedItem != -1)
    {
      // Kind 1 is the back button on every screen; setState already set returnState.
      if (itemKind[selectedItem] == 1) {
        setState(returnState);
        controller.playSound(soundClick);
        return;
      }
      // Kind 3 is added only on the main screen. It ends the app through the listener with code
      // 100.
      if (itemKind[selectedItem] == 3) {
        log(updating, "MENU CLASS: ", "EXIT APPLICATION");
        listener.onStateFinish(100);
        controller.playSound(soundClick);
        return;
      }

      // The remaining cases act per screen on plain items and on the non-back buttons.
      switch (state)
      {
      case 6:
        loadBoard(0);
        break;
      // Item 0 is the only enabled entry here. Without nameEntered it opens the letter entry;
      // otherwise it reports code 102.
      case 4:
        Settings.currentTheme = selectedItem;
        Settings.currentTheme = 0;
        controller.playSound(soundClick);
        if (!Settings.nameEntered) {
          setState(5);
          return;
        }
        listener.onStateFinish(102);
        return;
      // Letter entry: tiles have kind -1, the bottom-right button kind 1 (handled above), the
      // centre button kind 2, and the confirm button kind 0, which exists only when arriving from
      // state 4.
      case 5:
        if (itemKind[selectedItem] == 0) {
          controller.playSound(soundClick);
          if (placedCount > 0) {
            listener.onStateFinish(102);
            Settings.nameEntered = true;
            return;
          }
          // Confirming with no letters starts a 3000 ms countdown instead of finishing.
          timerRunning = true;
          timeLeft = 3000L;
        } else if (itemKind[selectedItem] == 2) {
          controller.playSound(soundClick);
          if (placedCount > 0) {
            placedCount -= 1;
            Settings.nameLength = placedCount;
          }
        } else if (placedCount < Settings.maxNameLength) {
          log(updating, "MENU CLASS: ", "=== letters was pressed, item %d, name len %d", new Integer(selectedItem), new Integer(placedCount));
          Settings.nameLetters[placedCount] = selectedItem;
          placedCount += 1;
          Settings.nameLength = placedCount;
          timerRunning = false;
        }
        break;
      // Main menu entries 0-3 open states 4, 3, 6 and 7; the exit entry at index 4 was handled
      // above.
      case 0:
        switch (selectedItem)
        {
        case 0:
          controller.playSound(soundClick);
          setState(4);
          return;
        case 1:
          controller.playSound(soundClick);
          setState(3);
          return;
        case 2:
          controller.playSound(soundClick);
          setState(6);
          return;
        case 3:
          controller.playSound(soundClick);
          setState(7);
          return;
        }
        break;
      // Options: each toggle writes straight to Settings. Item 1 is disabled, so it never arrives
      // here.
      case 3:
        switch (selectedItem)
        {
        case 0:
          itemChecked[selectedItem] = (!itemChecked[selectedItem]);
          Settings.soundEnabled = itemChecked[selectedItem];
          if (Settings.soundEnabled)
          {
            // Turning sound on also clears item 1 and Settings.musicEnabled.
            itemChecked[(selectedItem + 1)] = false;
            Settings.musicEnabled = false;
          }
          controller.playSound(soundClick);
          break;
        case 2:
          itemChecked[selectedItem] = (!itemChecked[selectedItem]);
          Settings.hintEnabled = itemChecked[selectedItem];
          controller.playSound(soundClick);
          break;
        case 3:
          itemChecked[selectedItem] = (!itemChecked[selectedItem]);
          Settings.vibrationEnabled = itemChecked[selectedItem];
          controller.playSound(soundClick);
          // Vibrates for 200 ms on every toggle of this option, whether it turns on or off.
          controller.vibrate(200L);
          break;
        }
      }

      // Cleared so the same selection is not acted on again on the next tick.
      selectedItem = -1;
    }
    // In state 6, a release also picks a tab through handleTouch, outside the item list.
    switch (state)
    {
    case 6:
      handleTouch();
    }
  }

  /**
   * Consumes pointerPressed. If the release lies inside a tab's half-open rectangle, that tab
   * becomes current and its data is reloaded.
   */
  private void handleTouch()
  {
    if (pointerPressed) {
      pointerPressed = false;
      for (int i = 0; i < boardChoiceCount; i++)
        if ((touchX >= boardX[i]) && (touchX < boardX[i] + boardWidth[i]) && (touchY >= boardY[i]) && (touchY < boardY[i] + boardHeight[i])) {
          selectedBoard = i;
          loadBoard(selectedBoard);
          return;
        }
    }
  }

  /**
   * Fills itemTimes and itemLabels for one board and lays out the three tabs. Board b owns the
   * slice b*rowStride up to b*rowStride+rowStride-1 of Settings.stageTimes and
   * Settings.stageModes.
   */
  private void loadBoard(int boardIndex)
  {
    for (int col = 0; col < Settings.rowStride; col++) {
      itemTimes[col] = Settings.stageTimes[(boardIndex * Settings.rowStride + col)];
    }

    String userName = "";
    String area0Name = "";
    String area1Name = "";
    String area2Name = "";

    // Each name maps stored letter indices through Settings.alphabet. The entered name uses
    // nameLength letters, and each of the three default names uses maxNameLength letters.
    for (int letter = 0; letter < Settings.nameLength; letter++) {
      userName = new StringBuffer().append(userName).append(Settings.alphabet[Settings.nameLetters[letter]]).toString();
    }

    for (int letter = 0; letter < Settings.maxNameLength; letter++) {
      area0Name = new StringBuffer().append(area0Name).append(Settings.alphabet[Settings.defaultNameA[letter]]).toString();
    }

    for (int letter = 0; letter < Settings.maxNameLength; letter++) {
      area1Name = new StringBuffer().append(area1Name).append(Settings.alphabet[Settings.defaultNameB[letter]]).toString();
    }

    for (int letter = 0; letter < Settings.maxNameLength; letter++) {
      area2Name = new StringBuffer().append(area2Name).append(Settings.alphabet[Settings.defaultNameC[letter]]).toString();
    }
    for (int col = 0; col < Settings.rowStride; col++)
    {
      int itemType = Settings.stageModes[(boardIndex * Settings.rowStride + col)];

      // stageModes picks whose name labels the column. Any other type leaves the label from the
      // previous call, which is null on the first call.
      switch (itemType)
      {
      case 0:
        itemLabels[col] = area0Name;
        break;
      case 1:
        itemLabels[col] = area1Name;
        break;
      case 2:
        itemLabels[col] = area2Name;
        break;
      case 3:
        itemLabels[col] = userName;
      }

    }

    // All slots use the width of the first tab record, and the three are centred together. For
    // example, a width of 75 on a 480-pixel screen gives totalWidth 225 and startX 127.
    int boardWidthSrc = boardRects[(RECT_TAB_0 * FRAME_STRIDE + FRAME_WIDTH)];
    int spacing = 0;
    int totalWidth = boardChoiceCount * (boardWidthSrc + spacing);
    int startX = (screenWidth - totalWidth) / 2;

    // Tab 0 takes the middle slot, tab 1 the left slot and tab 2 the right slot.
    boardX[0] = (startX + 1 * (boardWidthSrc + spacing));
    boardY[0] = 0;
    boardDone[0] = false;
    boardSrcX[0] = boardRects[(RECT_TAB_0 * FRAME_STRIDE + FRAME_X)];
    boardSrcY[0] = boardRects[(RECT_TAB_0 * FRAME_STRIDE + FRAME_Y)];
    boardWidth[0] = boardRects[(RECT_TAB_0 * FRAME_STRIDE + FRAME_WIDTH)];
    boardHeight[0] = boardRects[(RECT_TAB_0 * FRAME_STRIDE + FRAME_HEIGHT)];
    boardX[1] = (startX + 0 + 0 * (boardWidthSrc + spacing));
    boardY[1] = 0;
    boardDone[1] = false;
    boardSrcX[1] = boardRects[(RECT_TAB_1 * FRAME_STRIDE + FRAME_X)];
    boardSrcY[1] = boardRects[(RECT_TAB_1 * FRAME_STRIDE + FRAME_Y)];
    boardWidth[1] = boardRects[(RECT_TAB_1 * FRAME_STRIDE + FRAME_WIDTH)];
    boardHeight[1] = boardRects[(RECT_TAB_1 * FRAME_STRIDE + FRAME_HEIGHT)];
    boardX[2] = (startX + 0 + 2 * (boardWidthSrc + spacing));
    boardY[2] = 0;
    boardDone[2] = false;
    boardSrcX[2] = boardRects[(RECT_TAB_2 * FRAME_STRIDE + FRAME_X)];
    boardSrcY[2] = boardRects[(RECT_TAB_2 * FRAME_STRIDE + FRAME_Y)];
    boardWidth[2] = boardRects[(RECT_TAB_2 * FRAME_STRIDE + FRAME_WIDTH)];
    boardHeight[2] = boardRects[(RECT_TAB_2 * FRAME_STRIDE + FRAME_HEIGHT)];
    // Marks only the loaded tab as done; all three flags were reset just above.
    boardDone[boardIndex] = true;
  }

  /**
   * Draws the background, then the current screen. The cases fall through, each guarded by its own
   * state test, so every state ends in the shared item drawing under case 3.
   */
  public final void paint(GameCanvas g)
  {
    origin.posX = 0;
    origin.posY = 0;

    g.drawImage(origin, imgBackground);
    switch (state)
    {
    // Picture and thumb from imgPicture, then the letters written over the thumb.
    case 5:
      g.drawImageClipped(new Rect(picX, picY, boardRects[(RECT_PICTURE * FRAME_STRIDE + FRAME_WIDTH)], boardRects[(RECT_PICTURE * FRAME_STRIDE + FRAME_HEIGHT)], true), imgPicture, new Rect(boardRects[(RECT_PICTURE * FRAME_STRIDE + FRAME_X)], boardRects[(RECT_PICTURE * FRAME_STRIDE + FRAME_Y)], boardRects[(RECT_PICTURE * FRAME_STRIDE + FRAME_WIDTH)], boardRects[(RECT_PICTURE * FRAME_STRIDE + FRAME_HEIGHT)], true));
      g.drawImageClipped(new Rect(thumbX, thumbY, boardRects[(RECT_THUMB * FRAME_STRIDE + FRAME_WIDTH)], boardRects[(RECT_THUMB * FRAME_STRIDE + FRAME_HEIGHT)], true), imgPicture, new Rect(boardRects[(RECT_THUMB * FRAME_STRIDE + FRAME_X)], boardRects[(RECT_THUMB * FRAME_STRIDE + FRAME_Y)], boardRects[(RECT_THUMB * FRAME_STRIDE + FRAME_WIDTH)], boardRects[(RECT_THUMB * FRAME_STRIDE + FRAME_HEIGHT)], true));
      // Glyphs start at a Settings offset from the thumb and advance by each glyph's width.
      // Settings.glyphStride is the record stride in glyphMetrics.
      int x = thumbX + Settings.nameTextX;
      int y = thumbY + Settings.nameTextY;
      // While the countdown runs, the first promptLength letters of Settings.promptLetters replace
      // the entered ones.
      int count = placedCount;
      if (timerRunning)
        count = Settings.promptLength;
      for (int i = 0; i < count; i++) {
        int index;
        if (!timerRunning)
          index = Settings.nameLetters[i] * Settings.glyphStride;
        else {
          index = Settings.promptLetters[i] * Settings.glyphStride;
        }
        // Each glyph record gives a y offset (glyphOffsetY), a width (glyphWidth), a height
        // (glyphHeight) and a source x,y (glyphX, glyphY).
        drawRect.setPosition(x, y + Settings.glyphMetrics[(index + Settings.glyphOffsetY)]);
        drawRect.setSize(Settings.glyphMetrics[(index + Settings.glyphWidth)], Settings.glyphMetrics[(index + Settings.glyphHeight)]);
        clipRect.setPosition(Settings.glyphMetrics[(index + Settings.glyphX)], Settings.glyphMetrics[(index + Settings.glyphY)]);
        clipRect.setSize(Settings.glyphMetrics[(index + Settings.glyphWidth)], Settings.glyphMetrics[(index + Settings.glyphHeight)]);
        if (imgPicture != null) {
          g.drawImageClipped(drawRect, imgPicture, clipRect);
        }
        x += Settings.glyphMetrics[(index + Settings.glyphWidth)];
      }
      // Grid image at endX, endY, the same corner where the invisible letter tiles start.
      g.drawImageClipped(new Rect(endX, endY, boardRects[(RECT_GRID * FRAME_STRIDE + FRAME_WIDTH)], boardRects[(RECT_GRID * FRAME_STRIDE + FRAME_HEIGHT)], true), imgPicture, new Rect(boardRects[(RECT_GRID * FRAME_STRIDE + FRAME_X)], boardRects[(RECT_GRID * FRAME_STRIDE + FRAME_Y)], boardRects[(RECT_GRID * FRAME_STRIDE + FRAME_WIDTH)], boardRects[(RECT_GRID * FRAME_STRIDE + FRAME_HEIGHT)], true));
    case 6:
      if (state == 6) {
        paintBoards(g);
      }
    // State 4 header drawn from imgButton.
    case 4:
      if (state == 4) {
        g.drawImageClipped(new Rect(picX, picY, boardRects[(RECT_HEADER * FRAME_STRIDE + FRAME_WIDTH)], boardRects[(RECT_HEADER * FRAME_STRIDE + FRAME_HEIGHT)], true), imgButton, new Rect(boardRects[(RECT_HEADER * FRAME_STRIDE + FRAME_X)], boardRects[(RECT_HEADER * FRAME_STRIDE + FRAME_Y)], boardRects[(RECT_HEADER * FRAME_STRIDE + FRAME_WIDTH)], boardRects[(RECT_HEADER * FRAME_STRIDE + FRAME_HEIGHT)], true));
      }
    // Blinks the full-version icon over the store tap area while frameTicks is non-negative.
    case 0:
      if ((state == 0) && 
        (frameTicks >= 0)) {
        g.drawImage(new Point(menuHitRect[0], menuHitRect[1]), controller.getFullVersionIcon());
      }
    // The about screen draws the footer lines and the help text.
    case 7:
      if (state == 7) {
        paintFooter(g);
      }

    // Shared by all states. Checked items use their focus rectangle; plain items (kind -1) come
    // from imgActive and buttons from imgSelected.
    case 3:
      for (int i = 0; i < itemCount; i++) {
        if (!itemChecked[i]) {
          drawRect.setPosition(itemX[i], itemY[i]);
          drawRect.setSize(itemWidth[i], itemHeight[i]);
          clipRect.setPosition(itemSrcX[i], itemSrcY[i]);
          clipRect.setSize(itemWidth[i], itemHeight[i]);
        } else {
          drawRect.setPosition(itemX[i], itemY[i]);
          drawRect.setSize(itemFocusWidth[i], itemFocusHeight[i]);
          clipRect.setPosition(itemFocusSrcX[i], itemFocusSrcY[i]);
          clipRect.setSize(itemFocusWidth[i], itemFocusHeight[i]);
        }
        // Hidden items skip this drawing but still get their badge.
        if (itemVisible[i]) {
          if (itemKind[i] == -1) {
            g.drawImageClipped(drawRect, imgActive, clipRect);
          }
          else
            g.drawImageClipped(drawRect, imgSelected, clipRect);
        }
        if (itemHasBadge[i]) {
          drawRect.setPosition(badgeX[i], badgeY[i]);
          drawRect.setSize(badgeWidth[i], badgeHeight[i]);
          clipRect.setPosition(badgeSrcX[i], badgeSrcY[i]);
          clipRect.setSize(badgeWidth[i], badgeHeight[i]);
          g.drawImageClipped(drawRect, imgButton, clipRect);
        }
      }

      // While the pointer is held, the first item under it is redrawn in its focus look. Disabled
      // plain items get no focus look, and itemHighlight items also get the record-3 overlay
      // centred on them.
      if (pointerDown) {
        for (int i = 0; i < itemCount; i++) {
          if ((touchX >= itemX[i]) && (touchX < itemX[i] + itemWidth[i]) && (touchY >= itemY[i]) && (touchY < itemY[i] + itemHeight[i])) {
            drawRect.setPosition(itemX[i], itemY[i]);
            drawRect.setSize(itemFocusWidth[i], itemFocusHeight[i]);
            clipRect.setPosition(itemFocusSrcX[i], itemFocusSrcY[i]);
            clipRect.setSize(itemFocusWidth[i], itemFocusHeight[i]);
            if (itemVisible[i]) {
              if (itemKind[i] == -1) {
                if (!itemDisabled[i]) {
                  g.drawImageClipped(drawRect, imgActive, clipRect);
                }
              }
              else {
                g.drawImageClipped(drawRect, imgSelected, clipRect);
              }
            }
            // Example: an item at x 100 with focus width 56 has centre 128; an overlay 72 wide
            // then starts at 92.
            if (itemHighlight[i]) {
              int centerX = itemX[i] + itemFocusWidth[i] / 2;
              int centerY = itemY[i] + itemFocusHeight[i] / 2;
              int itemLeft = centerX - boardRects[(RECT_OVERLAY * FRAME_STRIDE + FRAME_WIDTH)] / 2;
              int itemTop = centerY - boardRects[(RECT_OVERLAY * FRAME_STRIDE + FRAME_HEIGHT)] / 2;
              drawRect.setPosition(itemLeft, itemTop);
              drawRect.setSize(boardRects[(RECT_OVERLAY * FRAME_STRIDE + FRAME_WIDTH)], boardRects[(RECT_OVERLAY * FRAME_STRIDE + FRAME_HEIGHT)]);
              clipRect.setPosition(boardRects[(RECT_OVERLAY * FRAME_STRIDE + FRAME_X)], boardRects[(RECT_OVERLAY * FRAME_STRIDE + FRAME_Y)]);
              clipRect.setSize(boardRects[(RECT_OVERLAY * FRAME_STRIDE + FRAME_WIDTH)], boardRects[(RECT_OVERLAY * FRAME_STRIDE + FRAME_HEIGHT)]);
              g.drawImageClipped(drawRect, imgActive, clipRect);
            }

            // Stops at the first hit, matching the selection rule in handlePointer.
            break;
          }
        }
      }

      // Fixed-position copies of the locked icon for states 3 and 4.
      if (state == 3) {
        g.drawImage(new Point(50, 197), controller.getLockedIcon());
      }
      if (state == 4) {
        g.drawImage(new Point(35, 266), controller.getLockedIcon());
        g.drawImage(new Point(35, 388), controller.getLockedIcon());
        g.drawImage(new Point(35, 503), controller.getLockedIcon());
      }
    }
  }

  /**
   * Draws the three tabs from imgFrame, then one text row per column of the loaded board.
   */
  private void paintBoards(GameCanvas g)
  {
    int spacing = 0;
    int totalWidth = boardRects[(RECT_TAB_BAR * FRAME_STRIDE + FRAME_WIDTH)];
    int startX = (screenWidth - totalWidth) / 2;
    int y = 0;
    drawRect.setPosition(startX, y);
    drawRect.setSize(boardRects[(RECT_TAB_BAR * FRAME_STRIDE + FRAME_WIDTH)], boardRects[(RECT_TAB_BAR * FRAME_STRIDE + FRAME_HEIGHT)]);
    clipRect.setPosition(boardRects[(RECT_TAB_BAR * FRAME_STRIDE + FRAME_X)], boardRects[(RECT_TAB_BAR * FRAME_STRIDE + FRAME_Y)]);
    clipRect.setSize(boardRects[(RECT_TAB_BAR * FRAME_STRIDE + FRAME_WIDTH)], boardRects[(RECT_TAB_BAR * FRAME_STRIDE + FRAME_HEIGHT)]);
    for (int i = 0; i < boardChoiceCount; i++) {
      drawRect.setPosition(boardX[i], boardY[i]);
      drawRect.setSize(boardWidth[i], boardHeight[i]);
      clipRect.setPosition(boardSrcX[i], boardSrcY[i]);
      clipRect.setSize(boardWidth[i], boardHeight[i]);
      g.drawImageClipped(drawRect, imgFrame, clipRect);
    }
    // Rows start 80 pixels down and step 25 pixels each.
    y += 80;

    int areaIndex = 0;
    Color white = new Color(255, 255, 255);
    Color black=new Color(0, 0, 0);
    Color textColor;
    // Text colour follows the current tab; any other value falls back to green.
    switch (selectedBoard)
    {
    case 0:
      textColor = new Color(255, 231, 93);
      break;
    case 1:
      textColor = new Color(247, 238, 247);
      break;
    case 2:
      textColor = new Color(207, 152, 109);
      break;
    default:
      textColor = new Color(0, 255, 0);
    }

    for (int col = 0; col < Settings.rowStride; col++) {
      // A heading is drawn at the first column of each group of stagesPerTheme columns, and the
      // numbering restarts at 1 within each group.
      if (col % stagesPerTheme == 0) {
        drawText(g, white, areaNames[areaIndex], 25, currentTrack, 10, y, true, black, 0);
        areaIndex++;
      }

      int cellNumber = col % stagesPerTheme;
      String numberLabel = new StringBuffer().append("").append(cellNumber + 1).toString();
      drawText(g, textColor, new StringBuffer().append(numberLabel).append(".").toString(), 25, currentTrack, 105, y, true, black, 0);
      // Values are seconds shown as mm:ss with hours dropped: 125 becomes 02:05, and so does 3725,
      // since 3725 % 3600 is 125.
      int seconds = itemTimes[col];
      int minutes = seconds % 3600 / 60;
      seconds %= 60;
      String timeText = "";
      if (minutes > 0) {
        if (minutes < 10)
          timeText = new StringBuffer().append(timeText).append("0").toString();
        timeText = new StringBuffer().append(timeText).append(minutes).toString();
        timeText = new StringBuffer().append(timeText).append(":").toString();
      } else {
        timeText = new StringBuffer().append(timeText).append("00:").toString();
      }
      if (seconds < 10) {
        timeText = new StringBuffer().append(timeText).append("0").toString();
      }
      drawText(g, textColor, new StringBuffer().append(timeText).append(seconds).toString(), 25, currentTrack, 155, y, true, black, 0);
      drawText(g, textColor, itemLabels[col], 25, currentTrack, 245, y, true, black, 0);
      y += 25;
    }
  }

  /**
   * Sets the font, draws an optional shadow one pixel down and right, then draws the text on top,
   * and returns the measured width.
   */
  private static int drawText(GameCanvas g, Color textColor, String text, int fontSize, int fontFamily, int x, int y, boolean shadow, Color shadowColor, int fontStyle)
  {
    g.applyFont(new FontSpec(fontFamily, fontSize, fontStyle, textColor));
    TextSize size = g.measureText(text);

    if (shadow) {
      g.setColor(shadowColor);
      g.drawText(new Point(x + 1, y + 1), text);
    }

    g.setColor(textColor);
    g.drawText(new Point(x, y), text);
    return size.width;
  }

  /**
   * Returns the text width in the given font without drawing; the font stays applied on the
   * canvas.
   */
  private static int measureText(GameCanvas g, String text, int fontSize, int fontFamily, int fontStyle)
  {
    g.applyFont(new FontSpec(fontFamily, fontSize, fontStyle, null));
    TextSize size = g.measureText(text);
    return size.width;
  }

  /**
   * Switches screen and rebuilds the item arrays for it. Clearing selectedItem and the pointer
   * flags keeps the tap that caused the switch from also hitting the new screen's items.
   */
  private void setState(int newState)
  {
    previousState = state;
    state = newState;
    selectedItem = -1;
    pointerDown = false;
    pointerPressed = false;
    // Every slot is re-enabled; each case then disables its own entries.
    for (int i = 0; i < itemDisabled.length; i++)
      itemDisabled[i] = false;
    int index = 0;
    int startX;
    int startY;
    switch (state)
    {
    // Board table: only a back button, with the first tab loaded.
    case 6:
      itemCount = recordsItemCount;

      addButton(0, 1);
      returnState = 0;
      selectedBoard = 0;
      loadBoard(selectedBoard);
      break;
    case 7:
      itemCount = aboutItemCount;

      addButton(0, 1);
      returnState = 0;
      break;
    // Letter entry. The picture, thumb and grid are stacked down from titleY with menuY and listY
    // gaps; the first two are centred, and the grid sits at gridOriginX.
    case 5:
      placedCount = Settings.nameLength;
      picX = ((screenWidth - boardRects[(RECT_PICTURE * FRAME_STRIDE + FRAME_WIDTH)]) / 2);
      picY = titleY;
      thumbX = ((screenWidth - boardRects[(RECT_THUMB * FRAME_STRIDE + FRAME_WIDTH)]) / 2);
      thumbY = (picY + boardRects[(RECT_PICTURE * FRAME_STRIDE + FRAME_HEIGHT)] + menuY);
      endX = gridOriginX;
      endY = (thumbY + boardRects[(RECT_THUMB * FRAME_STRIDE + FRAME_HEIGHT)] + listY);
      // itemCount holds the tile count before addButton appends the buttons, giving 38 items, or
      // 39 when arriving from state 4.
      itemCount = gridTileCount;

      // Every tile reads the same record, tileBaseIndex; its source rectangle is shifted by
      // column and row within that rectangle.
      int index0 = tileBaseIndex * FRAME_STRIDE;
      int tileW = spriteRectsA[(index0 + FRAME_WIDTH)];
      int tileH = spriteRectsA[(index0 + FRAME_HEIGHT)];
      int startY2 = endY;

      startX = endX;

      // Row-major layout, where index = row*gridRows + col. With 56-pixel tiles, for example,
      // index 15 (row 2, col 3) sits 168 pixels right of and 112 below endX, endY.
      for (int row = 0; row < gridCols; row++) {
        for (int col = 0; col < gridRows; col++) {
          itemX[index] = (startX + col * tileW);
          itemY[index] = startY2;
          itemSrcX[index] = (gridOriginX + spriteRectsA[(index0 + FRAME_X)] + col * tileW);
          itemSrcY[index] = (gridOriginY + spriteRectsA[(index0 + FRAME_Y)] + row * tileH);
          itemWidth[index] = tileW;
          itemHeight[index] = tileH;
          itemFocusSrcX[index] = (gridOriginX + spriteRectsA[(index0 + FRAME_X)] + col * tileW);
          itemFocusSrcY[index] = (gridOriginY + spriteRectsA[(index0 + FRAME_Y)] + row * tileH);
          itemFocusWidth[index] = tileW;
          itemFocusHeight[index] = tileH;
          itemChecked[index] = false;
          itemKind[index] = -1;
          itemHasBadge[index] = false;
          // Tiles are invisible hit areas over the grid image; only the highlight overlay shows a
          // press.
          itemVisible[index] = false;
          itemHighlight[index] = true;
          index++;
        }

        startY2 += tileH;
      }

      // Plain items here and their overlay draw from imgPicture.
      imgActive = imgPicture;
      // Button slots follow the tiles. addButton raises itemCount on each call, so each slot must
      // equal the current itemCount.
      int leftButton = index++;
      addButton(leftButton, 1);
      int centerButton = index++;
      addButton(centerButton, 2);
      // The confirm button exists only when coming from state 4, and back returns to whichever
      // state came before.
      if (previousState == 4) {
        addButton(index, 0);
      }
      returnState = previousState;
      break;
    // Options: four toggles stacked vertically, each with a badge, followed by the back button.
    case 3:
      itemCount = optionsItemCount;
      index = 0;
      startX = menuStartX[state];
      startY = menuStartY[state];

      for (int i = 0; i < itemCount; i++) {
        loadItem(i, (optionsBaseIndex + i) * FRAME_STRIDE);
        itemX[i] = (startX + itemOffsetX[i]);
        itemY[i] = (startY + itemOffsetY[i]);
        itemChecked[i] = false;
        itemKind[i] = -1;
        startY += itemHeight[i];
        itemHasBadge[i] = true;
        // The badge is centred in the space right of the item. An item ending at x 300 on a
        // 480-pixel screen gives rightGap 90 and a badge centred at 390; vertically it is centred
        // on the item.
        int rightGap = (screenWidth - (itemX[i] + itemWidth[i])) / 2;
        badgeX[i] = (screenWidth - rightGap - badgeWidth[i] / 2);
        badgeY[i] = (itemY[i] + itemHeight[i] / 2 - badgeHeight[i] / 2);
        itemVisible[i] = true;
        itemHighlight[i] = false;
        index++;
      }

      imgActive = imgButton;
      // Item 1 is shown but cannot be selected; its check mark mirrors musicEnabled.
      itemDisabled[1] = true;
      itemChecked[0] = Settings.soundEnabled;
      itemChecked[1] = Settings.musicEnabled;
      itemChecked[2] = Settings.hintEnabled;
      itemChecked[3] = Settings.vibrationEnabled;
      addButton(index, 1);
      returnState = 0;
      break;
    // Four entries, of which only item 0 is selectable, below a header centred at resultY.
    case 4:
      picX = ((screenWidth - boardRects[(RECT_HEADER * FRAME_STRIDE + FRAME_WIDTH)]) / 2);
      picY = resultY;
      itemCount = choiceItemCount;
      index = 0;
      startX = menuStartX[state];
      startY = menuStartY[state];

      for (int i = 0; i < itemCount; i++) {
        loadItem(i, (choiceBaseIndex + i) * FRAME_STRIDE);
        itemX[i] = (startX + itemOffsetX[i]);
        itemY[i] = (startY + itemOffsetY[i]);
        itemChecked[i] = false;
        itemKind[i] = -1;
        startY += itemHeight[i];
        itemHasBadge[i] = true;
        int rightGap = (screenWidth - (itemX[i] + itemWidth[i])) / 2;
        badgeX[i] = (screenWidth - rightGap - badgeWidth[i] / 2);
        badgeY[i] = (itemY[i] + itemHeight[i] / 2 - badgeHeight[i] / 2);
        itemVisible[i] = true;
        itemHighlight[i] = false;
        index++;
      }

      itemDisabled[1] = true;
      itemDisabled[2] = true;
      itemDisabled[3] = true;
      imgActive = imgButton;
      addButton(index, 1);
      returnState = 0;

      break;
    // Main menu: resets the blink counter, lays out four entries and adds the kind-3 exit button
    // at slot 4, bottom-left. No returnState is set.
    case 0:
      frameTicks = 0;

      itemCount = menuItemCount;
      index = 0;
      startX = menuStartX[state];
      startY = menuStartY[state];

      for (int i = 0; i < itemCount; i++) {
        loadItem(i, (menuBaseIndex + i) * FRAME_STRIDE);
        itemX[i] = (startX + itemOffsetX[i]);
        itemY[i] = (startY + itemOffsetY[i]);
        itemChecked[i] = false;
        itemKind[i] = -1;
        startY += itemHeight[i];
        itemHasBadge[i] = true;
        int rightGap = (screenWidth - (itemX[i] + itemWidth[i])) / 2;
        badgeX[i] = (screenWidth - rightGap - badgeWidth[i] / 2);
        badgeY[i] = (itemY[i] + itemHeight[i] / 2 - badgeHeight[i] / 2);
        itemVisible[i] = true;
        itemHighlight[i] = false;
        index++;
      }

      imgActive = imgButton;

      addButton(index, 3);
    }
  }

  /**
   * Copies one record's normal and focus rectangles, placement offsets and badge rectangle into
   * item slot index. baseIndex is a record number times FRAME_STRIDE, and halving it selects the
   * matching x,y pair in spriteOffsets.
   */
  private void loadItem(int index, int baseIndex)
  {
    itemSrcX[index] = spriteRectsA[(baseIndex + FRAME_X)];
    itemSrcY[index] = spriteRectsA[(baseIndex + FRAME_Y)];
    itemWidth[index] = spriteRectsA[(baseIndex + FRAME_WIDTH)];
    itemHeight[index] = spriteRectsA[(baseIndex + FRAME_HEIGHT)];
    itemFocusSrcX[index] = spriteRectsB[(baseIndex + FRAME_X)];
    itemFocusSrcY[index] = spriteRectsB[(baseIndex + FRAME_Y)];
    itemFocusWidth[index] = spriteRectsB[(baseIndex + FRAME_WIDTH)];
    itemFocusHeight[index] = spriteRectsB[(baseIndex + FRAME_HEIGHT)];
    itemOffsetX[index] = spriteOffsets[(baseIndex / 2 + menuOffsetIndexX)];
    itemOffsetY[index] = spriteOffsets[(baseIndex / 2 + menuOffsetIndexY)];
    badgeSrcX[index] = badgeRects[(baseIndex + FRAME_X)];
    badgeSrcY[index] = badgeRects[(baseIndex + FRAME_Y)];
    badgeWidth[index] = badgeRects[(baseIndex + FRAME_WIDTH)];
    badgeHeight[index] = badgeRects[(baseIndex + FRAME_HEIGHT)];
  }

  /**
   * Appends a button of kind buttonIndex at slot index, read from record buttonBaseIndex +
   * buttonIndex (14-17), and anchors it to the bottom edge: kinds 0 and 3 on the left, 1 on the
   * right, 2 centred.
   */
  private void addButton(int index, int buttonIndex)
  {
    int rectIndex = (buttonBaseIndex + buttonIndex) * FRAME_STRIDE;
    int x = 0;
    int y = 0;

    loadItem(index, rectIndex);

    switch (buttonIndex)
    {
    case 0:
      x = 0;
      y = screenHeight - itemHeight[index];
      break;
    case 1:
      x = screenWidth - itemWidth[index];
      y = screenHeight - itemHeight[index];
      break;
    case 2:
      x = (screenWidth - itemWidth[index]) / 2;
      y = screenHeight - itemHeight[index];
      break;
    case 3:
      x = 0;
      y = screenHeight - itemHeight[index];
    }

    itemX[index] = x;
    itemY[index] = y;
    itemChecked[index] = false;
    itemKind[index] = buttonIndex;
    itemVisible[index] = true;
    itemHighlight[index] = false;
    // Callers must set itemCount to the slot count before the button, since each call grows it by
    // one.
    itemCount++;
  }

  /**
   * Loads the images the screens draw from, then enters the main menu; it must run before paint or
   * update.
   */
  public final void init()
  {
    log(updating, "MENU CLASS: ", "[MENU] Load images");
    imgButton = ResourceLoader.loadImage(4);
    imgPicture = ResourceLoader.loadImage(5);
    imgBackground = ResourceLoader.loadImage(6);
    imgSelected = ResourceLoader.loadImage(7);
    imgFrame = ResourceLoader.loadImage(9);
    setState(0);
  }

  /**
   * Records the touch. On release, it picks the first item whose normal rectangle contains the
   * point and leaves acting on it to update. Action 0 starts a press and action 1 ends it.
   */
  public final boolean handlePointer(GameCanvas g, int x, int y)
  {
    touchX = x;
    touchY = y;

    if (g.getPointerAction() == 0) {
      pointerDown = true;
    }
    if (g.getPointerAction() == 1) {
      pointerDown = false;
      pointerPressed = true;

      for (int i = 0; i < itemCount; i++)
      {
        if ((touchX >= itemX[i]) && (touchX < itemX[i] + itemWidth[i]) && (touchY >= itemY[i]) && (touchY < itemY[i] + itemHeight[i])) {
          if (!itemDisabled[i]) {
            selectedItem = i;
            log(updating, "MENU CLASS: ", "item selected: ", new Integer(selectedItem));
          }

          // A disabled item still ends the search, so an item lying under it cannot be picked
          // instead.
          break;
        }
      }
    }

    log(updating, "MENU CLASS: ", "iTouchX %d, iTouchY %d", new Integer(touchX), new Integer(touchY));
    return true;
  }

  /**
   * Keys are only logged and otherwise ignored; both key handlers always return true.
   */
  public final boolean handleKeyPress(int keyLetter, int keyCode)
  {
    log(updating, "MENU CLASS: ", "[MENU: OnKeyEvent] %d", new Integer(keyCode));
    return true;
  }

  public final boolean handleKeyRelease(int keyLetter, int keyCode)
  {
    return true;
  }

  /**
   * Draws the help text as one paragraph, wrapped to screenWidth - 5 on the first call and cached.
   * Each line is centred, starting at y 230 and stepping 24 pixels.
   */
  private void paintCredits(GameCanvas g)
  {
    int y = 230;
    Color textColor = new Color(255, 255, 0);

    Color shadowColor = new Color(0, 0, 0);
    String info = "";
    for (int i = 0; i < helpLines.length; i++) {
      info = new StringBuffer().append(info).append(helpLines[i]).toString();
    }

    g.applyFont(new FontSpec(0, 24, 0, textColor));
    if (wrappedHelpLines == null) {
      wrappedHelpLines = Utils.wrapText(info, screenWidth - 5, g.getFont());
    }
    for (int i = 0; i < wrappedHelpLines.length; i++) {
      String line = wrappedHelpLines[i];
      int width = measureText(g, line, 24, currentTrack, 0);
      drawText(g, textColor, line, 24, currentTrack, (screenWidth - width) / 2, y, true, shadowColor, 0);
      y += 24;
    }
  }

  /**
   * Draws the centred footer lines from y 10 in 30-pixel steps, then the help text below them.
   */
  private void paintFooter(GameCanvas g)
  {
    Color textColor = new Color(255, 255, 0);

    Color shadowColor = new Color(0, 0, 0);
    g.applyFont(new FontSpec(0, 30, 2, textColor));
    int y = 10;
    for (int i = 0; i < footerLines.length; i++) {
      String line = footerLines[i];
      int width = measureText(g, line, 30, currentTrack, 2);
      drawText(g, textColor, footerLines[i], 30, currentTrack, (screenWidth - width) / 2, y, true, shadowColor, 2);
      y += 30;
    }

    paintCredits(g);
  }
}
