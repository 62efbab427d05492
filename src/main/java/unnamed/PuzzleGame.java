/*
 * Runs one screen of a picture puzzle. A picture is cut into a grid of 4 columns by 6 rows of
 * 90-pixel pieces and shuffled, and the player drags pieces to swap cells until every piece sits
 * in its own cell. update advances an integer state machine: loading, stage title, picture
 * preview, piece reveal, play, music fade, bonus tally and win. paint draws whatever the current
 * state needs from the same shared fields. handlePointer only records the latest pointer canvas,
 * position and touch flags, and update and the drawing code read them on the next frame. Stage
 * results go into a best-three time table in Settings, and leaving the screen is reported to the
 * listener with code 107 or 108.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public final class PuzzleGame extends BaseScreen implements InputListener, StateListener
{
    
    /**
     * All of these static values are assigned in the static block at the end of the class. That
     * block runs when the class is loaded, so before the constructor sizes its arrays from
     * BOARD_ROWS and BOARD_COLUMNS. The SPRITE_ values are frame numbers in spriteTable; the ROW_
     * values, SPRITE_COLON and SPRITE_BONUS_LABEL index digitTable.
     */
    public static int SPRITE_STAGE_TITLE;
    public static int SPRITE_BONUS_TITLE;
    public static int SPRITE_MOVES_LABEL;
    public static int SPRITE_TIME_LABEL;
    public static int SPRITE_RANK_CAPTION;
    public static int SPRITE_PANEL;
    public static int SPRITE_BUTTON_LEFT;
    public static int SPRITE_BUTTON_RIGHT;
    public static int SPRITE_ITEM_LEFT;
    public static int SPRITE_ITEM_MIDDLE;
    public static int SPRITE_ITEM_RIGHT;
    public static int SPRITE_BONUS_BASE;
    public static int SPRITE_RESERVED;
    public static int ROW_WHITE;
    public static int ROW_YELLOW;
    public static int SPRITE_COLON;
    public static int SPRITE_BONUS_LABEL;
    /**
     * Glyphs per colour row in digitTable: digits 0 to 9, then the colon at 10 and the bonus label
     * at 11, so a glyph's first entry is (row * ROW_STRIDE + glyph) * FRAME_STRIDE.
     */
    public static int ROW_STRIDE;
    /**
     * Compared with frameAccumulator, which sums dtMillis, so it is the number of milliseconds
     * between one piece reveal and the next in state 5.
     */
    public static int FRAMES_PER_PIECE;
    public static int BOARD_ROWS;
    public static int BOARD_COLUMNS;
    public static int PIECE_SIZE;
    public static int HINT_Y;
    /**
     * A slide takes one step per PIECE_SPEED_DIVISOR pixels along its longer axis, plus one step.
     */
    public static int PIECE_SPEED_DIVISOR;
    /**
     * The hint timer climbs to this value, then restarts at its negative, so the hint is shown for
     * one period and hidden for the next.
     */
    public static int HINT_PERIOD;
    public static int TIME_X;
    public static int TIME_Y;
    public static int VIBRATE_SETTLE_MS;
    public static int VIBRATE_END_MS;
    public static int VIBRATE_BONUS_MS;
    public static int VIBRATE_ITEM_MS;
    public static int COUNTDOWN_MS;
    public static int BONUS_DELAY_MS;
    public static int INTRO_DELAY_MS;
    public static int PHASE_DELAY_MS;
    public static int PRICE_DELAY_MS;
    public static int ITEM_DELAY_MS;
    public static int FRUGAL_LIMIT_1;
    public static int FRUGAL_LIMIT_2;
    public static int FRUGAL_LIMIT_3;
    public static int FRUGAL_LIMIT_4;
    public static int PRICE_1;
    public static int PRICE_2;
    public static int PRICE_3;
    public static int PRICE_4;
    public static int TITLE_Y;
    public static int GAP;
    /**
     * scrollOffset runs from -SCROLL_WRAP to SCROLL_WRAP milliseconds. An animating price is drawn
     * only while scrollOffset is positive, so it is shown for one second and hidden for one.
     */
    public static int SCROLL_WRAP;
    public static int BONUS_INTRO_MS;
    /**
     * Passed to drawOverlay, which builds its buffer on the first call only, so only the first of
     * these alphas to be used takes effect.
     */
    public static int OVERLAY_ALPHA_PLAY;
    public static int OVERLAY_ALPHA_BONUS;
    public static int OVERLAY_ALPHA_WIN;
    /**
     * Receives the exit codes 107 and 108; setState also casts it to GameController to start
     * loading.
     */
    public StateListener listener;
    /**
     * Plays sounds, vibrates and sets the music volume.
     */
    public GameController controller;
    /**
     * Sprite sheet for every spriteTable and digitTable frame: titles, labels, digits, items and
     * panel.
     */
    public Image backgroundImage;
    /**
     * Backdrop drawn at (0, 0) before anything else in drawBackground.
     */
    public Image boardImage;
    /**
     * Current stage's picture. Piece n is the PIECE_SIZE tile at column n % BOARD_COLUMNS, row n /
     * BOARD_COLUMNS.
     */
    public Image pieceImage;
    public Image hintImage;
    /**
     * Drawn after the price number on the bonus tally.
     */
    public Image scoreImage;
    public Image winImage;
    /**
     * Current state number; only setState changes it.
     */
    public int state;
    /**
     * Updated by setState and read only by its log line.
     */
    public int previousState;
    /**
     * State to enter when the hint is dismissed, or -1 to stay in the current state.
     */
    public int pendingState;
    /**
     * Set by a pointer event with action code 1 and read only by the hint logic in update.
     */
    public boolean touchPressed;
    public boolean hintVisible;
    /**
     * Negative while the hint is in the hidden half of its blink cycle.
     */
    public int hintTimer;
    /**
     * Canvas of the last pointer event; updateDragging reads the pointer action from it.
     */
    public GameCanvas pointerInput;
    public int pointerX;
    public int pointerY;
    public Rect spriteRect;
    public Rect spriteSource;
    /**
     * Counts swaps only; a piece dropped back on its own cell is not counted.
     */
    public int moveCount;
    /**
     * Stage clock, clamped by addTime to at most 59:59.
     */
    public int elapsedMillis;
    /**
     * Board origin and size; the constructor gives (0, 10) and 360 by 540.
     */
    public int boardX;
    public int boardY;
    public int boardWidth;
    public int boardHeight;
    public int pieceCount;
    /**
     * Milliseconds summed since the last piece reveal.
     */
    public long frameAccumulator;
    /**
     * Number of cells revealed so far in state 5.
     */
    public int pieceStep;
    /**
     * Indexed [column][row] and holds the piece number in that cell; the board is solved when cell
     * (col, row) holds row * BOARD_COLUMNS + col.
     */
    public int[][] boardGrid;
    /**
     * Start point of the current slide, then the piece's settled corner once the slide ends.
     */
    public int[] pieceHomeX;
    public int[] pieceHomeY;
    /**
     * Screen corner of the cell the piece occupies; drawBackground draws unlocked pieces here.
     */
    public int[] pieceX;
    public int[] pieceY;
    /**
     * Where inside its cell the held piece was grabbed; zero when the piece is not held.
     */
    public int[] dragOffsetX;
    public int[] dragOffsetY;
    /**
     * Where a sliding piece is drawn this update; starts at its home point.
     */
    public float[] animX;
    public float[] animY;
    /**
     * Pixels added to animX and animY on each update of a slide.
     */
    public float[] stepX;
    public float[] stepY;
    /**
     * animSteps is how many updates a slide lasts, and animProgress counts the updates done so
     * far.
     */
    public float[] animSteps;
    public float[] animProgress;
    /**
     * pieceMoving marks a slide in progress. pieceLocked keeps a piece out of the grid drawing
     * while it is held or sliding, and also stops the solve check.
     */
    public boolean[] pieceMoving;
    public boolean[] pieceLocked;
    /**
     * Output of pieceAt: the pointer's offset inside the cell it hit.
     */
    public int pieceOffsetX;
    public int pieceOffsetY;
    public boolean pieceDragging;
    public int draggedPiece;
    /**
     * Last pointer position inside the board during a drag; the held piece is drawn from here.
     */
    public int dragStartX;
    public int dragStartY;
    /**
     * Output of placePiece: the corner of the cell a point fell in.
     */
    public int targetX;
    public int targetY;
    /**
     * Red level of the held piece's outline, bouncing between 60 and 250 by blinkStep.
     */
    public int blinkAlpha;
    public int blinkStep;
    /**
     * Number of bar items, slots 0 to 2. Panel slots 3 to 5 are reached by adding extraItems.
     */
    public int itemCount;
    /**
     * Item picked by the last release, or -1; handleItems acts on it on the next update.
     */
    public int selectedItem;
    /**
     * A used item is drawn in its pressed frame, shifted right by itemOffset.
     */
    public boolean[] itemUsed;
    /**
     * Normal frame of each item: screen position, source position on backgroundImage and size.
     */
    public int[] itemX;
    public int[] itemY;
    public int[] itemSrcX;
    public int[] itemSrcY;
    public int[] itemWidth;
    public int[] itemHeight;
    /**
     * Pressed frame of each item, taken from the spriteTable frame after the normal one.
     */
    public int[] itemPressedX;
    public int[] itemPressedY;
    public int[] itemPressedWidth;
    public int[] itemPressedHeight;
    /**
     * A locked item never shows pressed feedback under the pointer.
     */
    public boolean[] itemLocked;
    public int[] itemOffset;
    /**
     * touchHeld is true between touch-down and release in state 6. touchReleased is a release
     * waiting for handleItems to consume it.
     */
    public boolean touchHeld;
    public boolean touchReleased;
    /**
     * Either 0, with the panel closed, or 3, with it open. It offsets item indices, pauses the
     * clock and freezes dragging.
     */
    public int extraItems;
    public boolean stageStarted;
    /**
     * countdownScale is the music volume when the fade began, and countdown is the milliseconds
     * left of the fade.
     */
    public int countdownScale;
    public int countdown;
    /**
     * Which lines of the bonus tally drawBonus shows; updateStage switches them on one by one.
     */
    public boolean timeBonusVisible;
    public boolean moveBonusVisible;
    public boolean priceVisible;
    public boolean itemBonusVisible;
    /**
     * While true the price blinks with scrollOffset; phase 4 turns it off and the price stays
     * shown.
     */
    public boolean priceAnimating;
    /**
     * stageTimer counts milliseconds in the current bonus phase, and the phase ends once it passes
     * stageTimeLimit.
     */
    public int stageTimer;
    public int stageTimeLimit;
    public int bonusPrice;
    /**
     * The stage time the tally shows, in milliseconds, less any price taken off it.
     */
    public int bonusTime;
    public int bonusItem;
    /**
     * Step of the bonus tally in state 8, or of the win screen in state 10.
     */
    public int bonusPhase;
    public int scrollOffset;
    /**
     * Zero-based stage within the current theme; it indexes pictureNames and the best-time table.
     */
    public int stage;
    /**
     * Rectangle outside which drawNumber skips glyphs; the constructor sets it to the whole
     * screen.
     */
    public int clipLeft;
    public int clipTop;
    public int clipRight;
    public int clipBottom;
    /**
     * Frames of FRAME_STRIDE entries each, read at the FRAME_X, FRAME_Y, FRAME_WIDTH and
     * FRAME_HEIGHT offsets. A sprite constant times FRAME_STRIDE gives the first entry of its
     * frame.
     */
    public static int[] spriteTable = {
        341, 252, 161, 51, 2, 252, 225, 121, 2, 202, 138, 47, 228, 249, 112, 52, 146, 202, 340,
        44, 0, 0, 0, 0, 0, 0, 0, 0, 228, 306, 257, 56, 299, 421, 74, 50, 375, 421, 74, 50, 234, 425, 53, 47, 168,
        425, 53, 47, 127, 375, 124, 49, 2, 375, 124, 49, 504, 201, 95, 76, 504, 279, 95, 76, 2, 425, 122, 48, 125,
        425, 42, 48, 401, 2, 198, 197, 201, 2, 199, 199, 2, 2, 198, 197, 0, 0, 0, 0, 0, 0, 90, 90, 11, 7, 65, 66,
        145, 0, 35, 52, 92, 0, 52, 84, 145, 67, 23, 23, 169, 67, 23, 23};
    /**
     * Glyph frames in the same layout as spriteTable, grouped in colour rows of ROW_STRIDE glyphs.
     */
    public static int[] digitTable = {
        450, 418, 16, 27, 468, 418, 15, 27, 485, 418, 
        15, 27, 502, 418, 16, 27, 520, 418, 15, 27, 
        537, 418, 15, 27, 554, 418, 14, 27, 571, 418, 
        16, 27, 450, 446, 16, 27, 468, 446, 15, 27, 
        485, 446, 15, 27, 502, 446, 15, 27, 525, 364, 
        29, 50, 252, 364, 26, 51, 279, 364, 30, 47, 
        311, 364, 28, 46, 341, 364, 31, 45, 373, 364, 
        29, 48, 404, 364, 29, 48, 435, 364, 27, 51, 
        464, 364, 28, 49, 494, 364, 28, 49, 555, 364, 
        20, 50, 0, 0, 0, 0};
    /**
     * One picture per stage, looked up as Settings.currentTheme * stagesPerTheme + stage and
     * loaded from images/ when a stage begins.
     */
    public static String[] pictureNames = {
        "natura-1.jpg", "natura-2.jpg", "natura-3.jpg", "natura-4.jpg", "natura-5.jpg", 
        "morze-1.jpg", "morze-2.jpg", "morze-3.jpg", "morze-4.jpg", "morze-5.jpg", 
        "miejsca-1.jpg", "miejsca-2.jpg", "miejsca-3.jpg", "miejsca-4.jpg", "miejsca-5.jpg", 
        "inne-1.jpg", "inne-2.jpg", "inne-3.jpg", "inne-4.jpg", "inne-5.jpg"};
    /**
     * Single shading strip, built on the first drawOverlay call and reused afterwards.
     */
    private int[] fadeBuffer_;

    /**
     * Allocates every per-piece array with BOARD_COLUMNS * BOARD_ROWS entries (24) and every item
     * array with six slots. It sets the number clip rectangle to the whole screen and places the
     * 360 by 540 board at (0, 10). No image is loaded here; loadImage and state 2 do that.
     */
    public PuzzleGame(StateListener listener_, GameController controller_)
    {
        spriteRect = new Rect();
        spriteSource = new Rect();
        boardGrid = new int[BOARD_COLUMNS][BOARD_ROWS];
        pieceHomeX = new int[BOARD_COLUMNS * BOARD_ROWS];
        pieceHomeY = new int[BOARD_COLUMNS * BOARD_ROWS];
        pieceX = new int[BOARD_COLUMNS * BOARD_ROWS];
        pieceY = new int[BOARD_COLUMNS * BOARD_ROWS];
        dragOffsetX = new int[BOARD_COLUMNS * BOARD_ROWS];
        dragOffsetY = new int[BOARD_COLUMNS * BOARD_ROWS];
        animX = new float[BOARD_COLUMNS * BOARD_ROWS];
        animY = new float[BOARD_COLUMNS * BOARD_ROWS];
        stepX = new float[BOARD_COLUMNS * BOARD_ROWS];
        stepY = new float[BOARD_COLUMNS * BOARD_ROWS];
        animSteps = new float[BOARD_COLUMNS * BOARD_ROWS];
        animProgress = new float[BOARD_COLUMNS * BOARD_ROWS];
        pieceMoving = new boolean[BOARD_COLUMNS * BOARD_ROWS];
        pieceLocked = new boolean[BOARD_COLUMNS * BOARD_ROWS];
        itemUsed = new boolean[6];
        itemX = new int[6];
        itemY = new int[6];
        itemSrcX = new int[6];
        itemSrcY = new int[6];
        itemWidth = new int[6];
        itemHeight = new int[6];
        itemPressedX = new int[6];
        itemPressedY = new int[6];
        itemPressedWidth = new int[6];
        itemPressedHeight = new int[6];
        itemLocked = new boolean[6];
        itemOffset = new int[6];
        stage = 0;
        clipLeft = 0;
        clipTop = 0;
        clipRight = 0;
        clipBottom = 0;
        clipRight = screenWidth;
        clipBottom = screenHeight;
        listener = listener_;
        controller = controller_;
        state = 0;
        boardX = 0;
        boardY = 10;
        boardWidth = BOARD_COLUMNS * PIECE_SIZE;
        boardHeight = BOARD_ROWS * PIECE_SIZE;
        pieceCount = BOARD_ROWS * BOARD_COLUMNS;
        stage = 0;
        extraItems = 0;
    }

    /**
     * Advances the state machine by dtMillis. States 0 and 1 pass through to 2 over two updates.
     * States 2 and 3 wait for their hints, whose pendingState sets the next step. States 4 and 6
     * run the stage clock, 5 reveals pieces, 7 fades the music, 8 runs the bonus tally and 10 ends
     * the game. Hint blinking and dismissal are handled after the switch in every state.
     */
    public final void update(int dtMillis) {
		switch (state) {

		case 0:
			setState(1);
			break;

		case 1:
			setState(2);
			break;

		case 4:
			// The whole-picture preview keeps the clock running, so the time spent looking is
			// added to the stage time.
			addTime(dtMillis);
			break;

		case 5:
			// Any overshoot past FRAMES_PER_PIECE is dropped when the accumulator resets, so at
			// most one piece appears per update. With 24 pieces and 30 ms the reveal takes at
			// least 720 ms.
			frameAccumulator += dtMillis;
			if (frameAccumulator >= FRAMES_PER_PIECE) {
				frameAccumulator = 0;
				pieceStep++;
				if (pieceStep == pieceCount) {
					setState(6);
				}
			}
			break;

		case 6:
			updateDragging();
			handleItems();
			// The clock stops while the panel is open.
			if (extraItems == 0) {
				addTime(dtMillis);
			}
			break;

		case 7:
			countdown -= dtMillis;
			if (countdown <= 0) {
				setState(8);
			} else {
				// Lowers the music volume linearly from its level at solve time to zero. Example:
				// with countdownScale 80 and 1500 of 2000 ms left, the volume is 80 * 1500 / 2000
				// = 60.
				int countdownValue = (countdown * countdownScale)
						/ COUNTDOWN_MS;
				controller.setMusicVolume(countdownValue);
			}
			break;

		case 8:
			updateStage(dtMillis);
			break;

		case 10:
			stageTimer += dtMillis;
			switch (bonusPhase) {
			default:
				break;

			case 0:
				// After BONUS_INTRO_MS the win screen shows a hint with no follow-up state. Once a
				// touch dismisses it, code 108 goes to the listener.
				if (stageTimer > BONUS_INTRO_MS) {
					bonusPhase = 1;
					showHint(-1);
				}
				break;

			case 1:
				if (!hintVisible) {
					listener.onStateFinish(108);
				}
				break;
			}
			break;

		default:
			break;
		}
		// The hint timer climbs past HINT_PERIOD, jumps to -HINT_PERIOD and climbs again. paint
		// draws the hint only while the timer is non-negative, so it shows for about five seconds
		// and then hides for five. A release dismisses it and, unless pendingState is -1, enters
		// the state that showHint queued.
		if (hintVisible) {
			hintTimer += dtMillis;
			if (hintTimer > HINT_PERIOD) {
				hintTimer = -HINT_PERIOD;
			}
			if (touchPressed) {
				clearHint();
				if (pendingState != -1) {
					setState(pendingState);
				}
			}
		}
	}

	/**
	 * Runs play in state 6 from the pointer action of the last event: code 0 inside the board
	 * grabs the piece under the pointer, code 2 moves it and code 1 drops it. A drop inside the
	 * board puts the held piece in the drop cell. If another piece was there, that piece goes to
	 * the held piece's old cell, and both slide into place over several updates. The method then
	 * advances every slide and, when nothing is held or moving, checks whether the board is
	 * solved.
	 */
	private void updateDragging() {
		// Dragging is frozen while the panel is open.
		if (extraItems > 0) {
			return;
		}
		// pieceDragging stops repeated touch-down events from grabbing again. pieceAt also records
		// where inside its cell the piece was grabbed. pointerInput is set by then, because state
		// 6 is reached only after touches that dismiss the stage hints.
		if (isInsideBoard(pointerX, pointerY)
				&& pointerInput.getPointerAction() == 0
				&& !pieceDragging) {
			int i = pieceAt(pointerX, pointerY);
			draggedPiece = i;
			log(logger, "GAME CLASS: ",
					"puzzleDarged false  draggedPuzzelId %d",
					new Integer(draggedPiece));
			dragOffsetX[draggedPiece] = pieceOffsetX;
			dragOffsetY[draggedPiece] = pieceOffsetY;
			// Locking hides the piece from the grid drawing; drawBackground draws it under the
			// pointer instead.
			pieceLocked[draggedPiece] = true;
			pieceDragging = true;
			dragStartX = pointerX;
			dragStartY = pointerY;
			log(logger, "GAME CLASS: ", "dragged puzzle %d",
					new Integer(draggedPiece));
		}
		// Only moves inside the board update the drawn position, so the held piece stays at its
		// last position inside the board.
		if (pointerInput.getPointerAction() == 2 && pieceDragging
				&& isInsideBoard(pointerX, pointerY)) {
			dragStartX = pointerX;
			dragStartY = pointerY;
		}
		if (pointerInput.getPointerAction() == 1 && pieceDragging) {
			if (isInsideBoard(pointerX, pointerY)) {
				int targetPiece = pieceAt(pointerX, pointerY);
				// Writes the held piece into the drop cell of boardGrid and puts that cell's
				// corner in targetX and targetY.
				placePiece(draggedPiece, pointerX, pointerY,
						boardX, boardY);
				int oldX = pieceX[draggedPiece];
				int oldY = pieceY[draggedPiece];
				pieceX[draggedPiece] = targetX;
				pieceY[draggedPiece] = targetY;
				// The slide starts where the piece was drawn at release: the pointer position
				// minus the grab offset.
				pieceHomeX[draggedPiece] = pointerX
						- dragOffsetX[draggedPiece];
				pieceHomeY[draggedPiece] = pointerY
						- dragOffsetY[draggedPiece];
				dragOffsetX[draggedPiece] = 0;
				dragOffsetY[draggedPiece] = 0;
				animX[draggedPiece] = pieceHomeX[draggedPiece];
				animY[draggedPiece] = pieceHomeY[draggedPiece];
				pieceMoving[draggedPiece] = true;
				int dx = pieceX[draggedPiece]
						- pieceHomeX[draggedPiece];
				int dy = pieceY[draggedPiece]
						- pieceHomeY[draggedPiece];
				// Example: dx = 60 and dy = 0 give steps = max(60 / 45, 0) + 1 = 2, a step of 30
				// px and animSteps 3. The division dx / steps is done in integers before the
				// result is stored as a float.
				int steps = Math.max(
						Math.abs(dx) / PIECE_SPEED_DIVISOR,
						Math.abs(dy) / PIECE_SPEED_DIVISOR) + 1;
				stepX[draggedPiece] = dx / steps;
				stepY[draggedPiece] = dy / steps;
				animSteps[draggedPiece] = steps + 1;
				animProgress[draggedPiece] = 0.0F;
				// Dropping a piece back on its own cell moves nothing else and costs no move; only
				// a swap calls countMove.
				if (draggedPiece != targetPiece) {
					// the piece that was under the drop point moves to the dragged piece's old cell
					placePiece(targetPiece, oldX, oldY, boardX, boardY);
					pieceX[targetPiece] = targetX;
					pieceY[targetPiece] = targetY;
					dragOffsetX[targetPiece] = 0;
					dragOffsetY[targetPiece] = 0;
					pieceHomeX[targetPiece] = pieceX[draggedPiece];
					pieceHomeY[targetPiece] = pieceY[draggedPiece];
					animX[targetPiece] = pieceHomeX[targetPiece];
					animY[targetPiece] = pieceHomeY[targetPiece];
					pieceMoving[targetPiece] = true;
					// The displaced piece is locked for its slide, so the grid drawing skips it
					// while it is drawn at animX and animY.
					pieceLocked[targetPiece] = true;
					int swapDx = pieceX[targetPiece] - pieceHomeX[targetPiece];
					int swapDy = pieceY[targetPiece] - pieceHomeY[targetPiece];
					// Example: the old cell three columns left of the drop cell gives swapDx =
					// -270, swapSteps = 270 / 45 + 1 = 7, a step of -270 / 7 = -38 and animSteps
					// 8.
					int swapSteps = Math.max(
							Math.abs(swapDx) / PIECE_SPEED_DIVISOR,
							Math.abs(swapDy) / PIECE_SPEED_DIVISOR) + 1;
					stepX[targetPiece] = swapDx / swapSteps;
					stepY[targetPiece] = swapDy / swapSteps;
					animSteps[targetPiece] = swapSteps + 1;
					animProgress[targetPiece] = 0.0F;
					countMove();
				}
			} else {
				// A drop outside the board unlocks the piece without moving it, so it is drawn
				// again in the cell it came from.
				pieceLocked[draggedPiece] = false;
			}
			pieceDragging = false;
		}
		// Moves each sliding piece by one step. When a slide has run animSteps updates, the
		// piece's drawn and home positions become its cell. A vibration and a sound mark a piece
		// that landed in its own cell, meaning the cell index equals its piece number.
		for (int k = 0; k < pieceCount; k++) {
			if (!pieceMoving[k]) {
				continue;
			}
			float currentX = animX[k];
			float currentY = animY[k];
			float nextX = currentX + stepX[k];
			float nextY = currentY + stepY[k];
			animX[k] = nextX;
			animY[k] = nextY;
			animProgress[k]++;
			if (animProgress[k] != animSteps[k]) {
				continue;
			}
			pieceHomeX[k] = pieceX[k];
			pieceHomeY[k] = pieceY[k];
			pieceMoving[k] = false;
			// A piece grabbed while it was still sliding stays held.
			pieceLocked[k] = pieceDragging && k == draggedPiece;
			int relX = pieceX[k] - boardX;
			int relY = pieceY[k] - boardY;
			// Example: a piece at (180, 100) gives relX 180 and relY 90, so column 2, row 1 and
			// cell 1 * 4 + 2 = 6; piece 6 there triggers the feedback.
			int cell = (relY / PIECE_SIZE) * BOARD_COLUMNS + relX / PIECE_SIZE;
			log(
					logger,
					"GAME CLASS: ",
					"=== pos %d, p %d iPuzzleArrHomeX[p] %d, iPuzzleArrHomeY[p] %d",
					new Integer(cell), new Integer(k),
					new Integer(pieceX[k]),
					new Integer(pieceY[k]));
			if (cell == k) {
				controller.vibrate(VIBRATE_SETTLE_MS);
				controller.playSound(soundPiecePlaced);
			}
		}

		// The board is checked only when no piece is sliding or held, so a swap is judged after
		// both of its slides end.
		boolean allSettled = true;
		for (int l = 0; l < pieceCount; l++) {
			if (pieceMoving[l] || pieceLocked[l]) {
				allSettled = false;
			}
		}

		if (allSettled) {
			// Solved means boardGrid, read row by row, holds 0, 1, 2 up to 23, so that piece n
			// sits at column n % 4, row n / 4, the same tile paint cuts for it.
			int expected = 0;
			boolean solved = true;
			for (int row = 0; row < BOARD_ROWS; row++) {
				for (int col = 0; col < BOARD_COLUMNS; col++) {
					if (boardGrid[col][row] != expected) {
						solved = false;
					}
					expected++;
				}
			}

			if (solved) {
				log(
						logger,
						"GAME CLASS: ",
						"++++++++++++++++ P L A N S Z A   U L O Z O N A !!!!!!!");
				setState(7);
			}
		}
	}

	/**
	 * Half-open bounds: with the constructor's values, x runs from 0 to 359 and y from 10 to 549.
	 */
	private boolean isInsideBoard(int x, int y) {
		if (x >= boardX && x < boardX + boardWidth && y >= boardY
				&& y < boardY + boardHeight) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Maps a screen point to the piece in its cell and stores the point's offset inside that cell
	 * in pieceOffsetX and pieceOffsetY. Callers check isInsideBoard first, since the column and
	 * row index boardGrid directly. Example: (200, 150) gives relX 200, relY 140, column 2, row 1
	 * and offsets (20, 50).
	 */
	private int pieceAt(int x, int y) {
		int relX = x - boardX;
		int relY = y - boardY;
		int col = relX / PIECE_SIZE;
		int row = relY / PIECE_SIZE;
		pieceOffsetX = relX - col * PIECE_SIZE;
		pieceOffsetY = relY - row * PIECE_SIZE;
		return boardGrid[col][row];
	}

	/**
	 * Snaps a point to its cell, puts the cell corner in targetX and targetY and makes piece the
	 * occupant of that cell in boardGrid. Both callers pass boardX and boardY as the origin.
	 */
	private void placePiece(int piece, int x, int y, int originX, int originY) {
		int relX = x - originX;
		int relY = y - originY;
		int col = relX / PIECE_SIZE;
		int row = relY / PIECE_SIZE;
		targetX = boardX + col * PIECE_SIZE;
		targetY = boardY + row * PIECE_SIZE;
		boardGrid[col][row] = piece;
	}

	/**
	 * Acts on a selection one update after it was made: a release over an item sets selectedItem,
	 * and the next call runs its action and clears it. Item 0 opens the picture preview in state 4
	 * and item 1 opens the panel by setting extraItems to 3. Item 4 reports code 107 and returns
	 * true, and item 5 closes the panel; other items do nothing. Nothing happens while a piece is
	 * held.
	 */
	private boolean handleItems() {
		if (pieceDragging) {
			return false;
		}

		if (selectedItem != -1) {
			switch (selectedItem) {
			case 0:
				controller.playSound(soundClick);
				setState(4);
				break;

			case 1:
				controller.playSound(soundClick);
				extraItems = 3;
				break;

			case 4:
				controller.playSound(soundClick);
				listener.onStateFinish(107);
				return true;

			case 5:
				controller.playSound(soundClick);
				extraItems = 0;
				break;
			default:
				break;
			}
			selectedItem = -1;
			return false;
		}
		if (touchReleased) {
			// Hit-tests only the visible set: slots 0 to 2 with the panel closed, slots 3 to 5
			// with it open. The first item that contains the pointer is chosen.
			for (int i = 0 + extraItems; i < itemCount + extraItems; i++) {
				if (pointerX >= itemX[i]
						&& pointerX < itemX[i] + itemWidth[i]
						&& pointerY >= itemY[i]
						&& pointerY < itemY[i] + itemHeight[i]) {
					selectedItem = i;
					log(logger, "GAME CLASS: ",
							"item selected %d",
							new Integer(selectedItem));
					break;
				}
			}

			// The release is consumed whether or not it hit an item.
			touchReleased = false;
		}
		return false;
	}

	/**
	 * Runs the bonus tally after a solve as a chain of phases, each waiting until stageTimer
	 * passes stageTimeLimit and then resetting the timer. Phase 0 waits BONUS_DELAY_MS; 1 shows
	 * the time after INTRO_DELAY_MS; 2 shows the moves after PHASE_DELAY_MS and works out the
	 * price; 3 takes the price off the time after PRICE_DELAY_MS and ranks it. Phase 4 waits
	 * ITEM_DELAY_MS if a rank is shown and then shows a hint, and 5 waits for the hint to be
	 * dismissed.
	 */
	private void updateStage(long dt) {
		stageTimer = (int) (stageTimer + dt);
		// scrollOffset drives the price blinking in drawBonus.
		scrollOffset = (int) (scrollOffset + dt);
		if (scrollOffset > SCROLL_WRAP) {
			scrollOffset = -SCROLL_WRAP;
		}
		switch (bonusPhase)
{
case 0:
	
	if (stageTimer > stageTimeLimit) {
        bonusPhase = 1;
        stageTimeLimit = INTRO_DELAY_MS;
        stageTimer = 0;
        return;
    }
        break;
case 1:
		if (stageTimer > stageTimeLimit) {
			controller.playSound(defaultSoundMode);
			controller.vibrate(VIBRATE_BONUS_MS);
			bonusPhase = 2;
			timeBonusVisible = true;
			stageTimeLimit = PHASE_DELAY_MS;
			stageTimer = 0;
			return;
		}
		break;

case 2:
		if (stageTimer > stageTimeLimit) {
			controller.playSound(defaultSoundMode);
			controller.vibrate(VIBRATE_BONUS_MS);
			moveBonusVisible = true;
			stageTimeLimit = PRICE_DELAY_MS;
			stageTimer = 0;
			// A price of zero, meaning more than FRUGAL_LIMIT_4 moves, skips the price line and
			// the ranking and goes straight to phase 4.
			bonusPrice = priceFor(moveCount);
			if (bonusPrice > 0) {
				controller.playSound(defaultVibraMode);
				priceVisible = true;
				priceAnimating = true;
				scrollOffset = 0;
				bonusPhase = 3;
				return;
			}
			bonusPhase = 4;
			return;
		}
		break;
case 3:
    
if (stageTimer > stageTimeLimit) {
    // The price is in seconds taken off the time. Example: 25 moves give a price of 20, so 95000
    // ms becomes 75000 ms, which ranks as 75 seconds. The time cannot drop below zero.
    bonusTime -= bonusPrice * 1000;
    bonusTime = Math.max(bonusTime, 0);
    bonusItem = rankTime(bonusTime);
    if (bonusItem != -1) {
        controller.playSound(soundPodiumReached);
        controller.vibrate(VIBRATE_ITEM_MS);
        itemBonusVisible = true;
        stageTimeLimit = ITEM_DELAY_MS;
        stageTimer = 0;
    }
    bonusPhase = 4;
    return;
}
        break;

case 4:
		
		// Without a rank there is nothing to show, so the hint comes up at once instead of after
		// ITEM_DELAY_MS.
		if (!itemBonusVisible) {
			showHint(-1);
			priceAnimating = false;
			bonusPhase = 5;
			return;
		}
		if (stageTimer > stageTimeLimit) {
			showHint(-1);
			priceAnimating = false;
			bonusPhase = 5;
			return;
		}
		break;
	case 5:
		
		// The stage advances only after the player dismisses the hint. Reaching maxStage ends the
		// game in state 10; otherwise state 2 starts the next stage with its title and picture.
		if (!hintVisible) {
			nextStage();
			if (stage == maxStage) {
				setState(10);
				return;
			}
			setState(2);
		}
		break;
	default:
		break;
	}
	}

	/**
	 * Hides the hint and restarts its blink cycle. It also drops the pending release, so the touch
	 * that dismissed one hint cannot dismiss the next.
	 */
	private void clearHint() {
		hintVisible = false;
		hintTimer = 0;
		touchPressed = false;
	}

	/**
	 * Clearing selectedItem drops any item picked before the hint appeared.
	 */
	private void showHint(int nextState) {
		clearHint();
		pendingState = nextState;
		hintVisible = true;
		touchPressed = false;
		selectedItem = -1;
	}

	/**
	 * Adds dt to the stage clock, kept between 0 and 3599000 ms, which is 59:59. That is the
	 * largest value drawTime can show, because it keeps only the seconds modulo 3600.
	 */
	private void addTime(long dt) {
		elapsedMillis = (int) (elapsedMillis + dt);
		if (elapsedMillis >= 3599000) {
			elapsedMillis = 3599000;
		}
		if (elapsedMillis < 0) {
			elapsedMillis = 0;
		}
	}

	/**
	 * Maps a move count to a bonus in seconds using the first limit it does not exceed. Up to 20
	 * moves give 30, up to 30 give 20, up to 45 give 10 and up to 70 give 5; more moves give 0.
	 * Example: 31 moves give 10.
	 */
	private int priceFor(int moves)
    {
        int price = 0;
        if(moves <= FRUGAL_LIMIT_1)
            price = PRICE_1;
        else
        if(moves <= FRUGAL_LIMIT_2)
            price = PRICE_2;
        else
        if(moves <= FRUGAL_LIMIT_3)
            price = PRICE_3;
        else
        if(moves <= FRUGAL_LIMIT_4)
            price = PRICE_4;
        log(logger, "GAME CLASS: ", "Price for frugally moves %d", new Integer(price));
        return price;
    }

	// Inserts the time into the stage's best three and returns the rank reached, or -1.
	private int rankTime(long millis) {
		int seconds = (int) (millis / 1000L);
		// Settings.stageTimes and Settings.stageModes hold three rows of Settings.rowStride
		// entries, for first, second and third place. slot is this theme and stage's column in
		// every row.
		int slot = Settings.currentTheme * Settings.stagesPerTheme + stage;
		int firstTime = Settings.stageTimes[(0 * Settings.rowStride) + slot];
		int secondTime = Settings.stageTimes[(1 * Settings.rowStride) + slot];
		int thirdTime = Settings.stageTimes[(2 * Settings.rowStride)
				+ slot];
		// Comparisons are strict, so matching a stored time does not rank. Example: with stored
		// times 50, 60 and 70 and a time of 55 seconds, 60 and its mode move to third and 55 goes
		// into second. The 70 is dropped and 1 is returned. New entries are stored with mode 3.
		if (seconds < firstTime) {
			int oldFirstTime = Settings.stageTimes[(0 * Settings.rowStride)
					+ slot];
			int oldFirstMode = Settings.stageModes[(0 * Settings.rowStride)
					+ slot];
			int oldSecondTime = Settings.stageTimes[(1 * Settings.rowStride)
					+ slot];
			int oldSecondMode = Settings.stageModes[(1 * Settings.rowStride)
					+ slot];
			Settings.stageTimes[(1 * Settings.rowStride) + slot] = oldFirstTime;
			Settings.stageModes[(1 * Settings.rowStride) + slot] = oldFirstMode;
			Settings.stageTimes[(2 * Settings.rowStride) + slot] = oldSecondTime;
			Settings.stageModes[(2 * Settings.rowStride) + slot] = oldSecondMode;
			Settings.stageTimes[(0 * Settings.rowStride) + slot] = seconds;
			Settings.stageModes[(0 * Settings.rowStride) + slot] = 3;
			return 0;
		}
		if (seconds < secondTime) {
			int oldSecondTime = Settings.stageTimes[(1 * Settings.rowStride)
					+ slot];
			int oldSecondMode = Settings.stageModes[(1 * Settings.rowStride)
					+ slot];
			Settings.stageTimes[(2 * Settings.rowStride) + slot] = oldSecondTime;
			Settings.stageModes[(2 * Settings.rowStride) + slot] = oldSecondMode;
			Settings.stageTimes[(1 * Settings.rowStride) + slot] = seconds;
			Settings.stageModes[(1 * Settings.rowStride) + slot] = 3;
			return 1;
		}
		if (seconds < thirdTime) {
			Settings.stageTimes[(2 * Settings.rowStride) + slot] = seconds;
			Settings.stageModes[(2 * Settings.rowStride) + slot] = 3;
			return 2;
		} else {
			return -1;
		}
	}

	private void countMove() {
		moveCount++;
	}

	/**
	 * Draws the current state from the shared fields. State 2 shows the stage title and number, 5
	 * the grid filling in piece by piece, 6 and 7 the playing board, 3 and 4 the whole picture, 8
	 * the bonus tally and 10 the win screen. State 0 draws nothing. The blinking hint and, when
	 * showFps is set, the move count go on top.
	 */
	public final void paint(GameCanvas graphics) {
		switch (state) {
		case 2: {
			drawBackground(graphics, false, false);
			int frame = SPRITE_STAGE_TITLE * FRAME_STRIDE;
			int x = (screenWidth - spriteTable[frame + FRAME_WIDTH]) / 2;
			// The title is centred on screen and shifted down by boardY. The stage number, counted
			// from 1, is drawn just below it, starting 10 px left of centre.
			int y = ((screenHeight - spriteTable[frame + FRAME_HEIGHT]) / 2) + boardY;
			spriteSource.setPosition(spriteTable[frame + FRAME_X],
					spriteTable[frame + FRAME_Y]);
			spriteSource.setSize(spriteTable[frame + FRAME_WIDTH],
					spriteTable[frame + FRAME_HEIGHT]);
			spriteRect.setPosition(x, y);
			spriteRect.setSize(spriteTable[frame + FRAME_WIDTH],
					spriteTable[frame + FRAME_HEIGHT]);
			graphics.drawImageClipped(spriteRect, backgroundImage,
					spriteSource);
			y += spriteTable[frame + FRAME_HEIGHT];
			drawNumber(graphics, backgroundImage, stage + 1,
					(screenWidth / 2) - 10, y, ROW_YELLOW);
			break;
		}
		case 5: {
			drawBackground(graphics, false, false);
			// Only the first pieceStep cells are drawn, so the grid fills row by row. Each cell's
			// piece number picks its picture tile at column piece % 4, row piece / 4.
			for (int i = 0; i < pieceStep; i++) {
				int row = i / BOARD_COLUMNS;
				int col = i % BOARD_COLUMNS;
				int piece = boardGrid[col][row];
				int srcRow = piece / BOARD_COLUMNS;
				int srcCol = piece % BOARD_COLUMNS;
				spriteSource.setPosition(srcCol * PIECE_SIZE, srcRow
						* PIECE_SIZE);
				spriteSource.setSize(PIECE_SIZE, PIECE_SIZE);
				spriteRect.setPosition(boardX + (col * PIECE_SIZE),
						boardY + (row * PIECE_SIZE));
				spriteRect.setSize(PIECE_SIZE, PIECE_SIZE);
				graphics.drawImageClipped(spriteRect, pieceImage,
						spriteSource);
			}

			break;
		}
		case 8: {
			drawBonus(graphics);
			break;
		}
		case 6: {
			drawBackground(graphics, true, false);
			break;
		}
		case 3:
		case 4:
			drawBackground(graphics, true, true);
			break;

		case 7:
			drawBackground(graphics, true, false);
			break;

		case 0:
			return;

		case 10:
			drawWin(graphics);
			break;
		default:
			break;
		}

		if (hintVisible && hintImage != null && hintTimer >= 0) {
			graphics.drawImage(new Point(
					(screenWidth - hintImage.getWidth()) / 2, HINT_Y),
					hintImage);
		}

		if (showFps) {
			drawLabel(graphics, new Color(255, 255, 255), "Ruchy: ",
					moveCount, 10, 50);
		}
	}

	/**
	 * Draws millis as mm:ss with each field padded to two digits. Each drawNumber or drawDigit
	 * call returns the width drawn, which moves x along. Example: 125000 ms is 125 seconds, so 2
	 * minutes and 5 seconds, drawn as 02:05.
	 */
	private void drawTime(GameCanvas graphics, int x, int y, int millis, int row) {
		int seconds = millis / 1000;
		seconds %= 3600;
		int minutes = seconds / 60;
		int secs = seconds % 60;
		if (minutes == 0) {
			x += drawNumber(graphics, backgroundImage, 0, x + 0, y, row);
			x += drawNumber(graphics, backgroundImage, 0, x + 0, y, row);
		} else {
			if (minutes < 10) {
				x += drawNumber(graphics, backgroundImage, 0, x, y, row);
			}
			x += drawNumber(graphics, backgroundImage, minutes, x, y, row);
		}
		x += drawDigit(graphics, backgroundImage, x, y, SPRITE_COLON, row);
		if (secs == 0) {
			x += drawNumber(graphics, backgroundImage, 0, x + 0, y, row);
			x += drawNumber(graphics, backgroundImage, 0, x + 0, y, row);
		} else {
			if (secs < 10) {
				x += drawNumber(graphics, backgroundImage, 0, x, y, row);
			}
			x += drawNumber(graphics, backgroundImage, secs, x, y, row);
		}
	}

	/**
	 * Draws one glyph from the given colour row of digitTable at (x, y) and returns its width so
	 * the caller can move x along. Unlike drawNumber, it does not test the clip rectangle.
	 */
	private int drawDigit(GameCanvas graphics, Image image, int x, int y,
			int glyph, int row) {
		int index = (row * ROW_STRIDE) * FRAME_STRIDE;
		index += glyph * FRAME_STRIDE;
		spriteSource.setPosition(digitTable[index + FRAME_X],
				digitTable[index + FRAME_Y]);
		spriteSource.setSize(digitTable[index + FRAME_WIDTH], digitTable[index + FRAME_HEIGHT]);
		spriteRect.setPosition(x, y);
		spriteRect.setSize(digitTable[index + FRAME_WIDTH], digitTable[index + FRAME_HEIGHT]);
		graphics.drawImageClipped(spriteRect, image, spriteSource);
		return digitTable[index + FRAME_WIDTH];
	}

	/**
	 * Width of one glyph without drawing it; drawBonus uses the bonus label's width as an estimate
	 * for every digit.
	 */
	private static int digitWidth(int glyph, int row) {
		int index = (row * ROW_STRIDE) * FRAME_STRIDE;
		index += glyph * FRAME_STRIDE;
		return digitTable[index + FRAME_WIDTH];
	}

	/**
	 * Number of characters in the decimal form of value, counting a minus sign.
	 */
	private static int digitCount(int value) {
		String s = "" + value;
		return s.length();
	}

	/**
	 * Draws value one digit at a time from left to right, moving x by each glyph's own width, and
	 * returns the total width. A glyph wholly outside the clip rectangle is skipped but still
	 * counted. Each character becomes a glyph index by subtracting '0', so value must not be
	 * negative.
	 */
	private int drawNumber(GameCanvas graphics, Image image, int value, int x,
			int y, int row) {
		int width = 0;
		int base = (row * ROW_STRIDE) * FRAME_STRIDE;
		String s = Integer.toString(value);
		for (int n = 0; n < s.length(); n++) {
			char c = s.charAt(n);
			int digit = c - '0';
			int index = base + digit * FRAME_STRIDE;
			spriteSource.setPosition(digitTable[index + FRAME_X],
					digitTable[index + FRAME_Y]);
			spriteSource.setSize(digitTable[index + FRAME_WIDTH],
					digitTable[index + FRAME_HEIGHT]);
			spriteRect.setPosition(x, y);
			int w = digitTable[index + FRAME_WIDTH];
			int h = digitTable[index + FRAME_HEIGHT];
			spriteRect.setSize(digitTable[index + FRAME_WIDTH],
					digitTable[index + FRAME_HEIGHT]);
			if ((x + w > clipLeft) && (x < clipRight)
					&& (y + h > clipTop) && (y < clipBottom)) {
				graphics.drawImageClipped(spriteRect, image, spriteSource);
			}
			width += digitTable[index + FRAME_WIDTH];
			x += digitTable[index + FRAME_WIDTH];
		}

		return width;
	}

	/**
	 * Draws the backdrop, then either the whole picture at the board origin (full) or, when
	 * shuffled, each cell's piece at its cell corner, skipping locked pieces. The item bar comes
	 * next. In state 6 only, it then draws the held piece, every sliding piece at its animation
	 * position and, if the panel is open, the shaded layer with the panel over it. While
	 * pieceImage is null only the backdrop and items are drawn.
	 */
	private void drawBackground(GameCanvas graphics, boolean shuffled,
			boolean full) {
		graphics.drawImage(new Point(0, 0), boardImage);
		if (pieceImage != null) {
			if (full) {
				graphics.drawImage(new Point(boardX, boardY),
						pieceImage);
			} else if (shuffled) {
				for (int i = 0; i < BOARD_ROWS; i++) {
					for (int k = 0; k < BOARD_COLUMNS; k++) {
						int piece = boardGrid[k][i];
						if (pieceLocked[piece]) {
							continue;
						}
						int srcRow = piece / BOARD_COLUMNS;
						int srcCol = piece % BOARD_COLUMNS;
						spriteSource.setPosition(srcCol * PIECE_SIZE, srcRow
								* PIECE_SIZE);
						spriteSource.setSize(PIECE_SIZE, PIECE_SIZE);
						spriteRect.setPosition(pieceX[piece], pieceY[piece]);
						spriteRect.setSize(PIECE_SIZE, PIECE_SIZE);
						graphics.drawImageClipped(spriteRect, pieceImage,
								spriteSource);
					}

				}

			}
		}
		drawItems(graphics, false);
		if (state != 6) {
			return;
		}
		if (pieceDragging) {
			// The held piece's corner is the last in-board pointer position minus the grab offset.
			// Its tile comes from its piece number, and a dark square 4 px down and to the right
			// sits under it as a shadow.
			int x = dragStartX - dragOffsetX[draggedPiece];
			int y = dragStartY - dragOffsetY[draggedPiece];
			int row = draggedPiece / BOARD_COLUMNS;
			int col = draggedPiece % BOARD_COLUMNS;
			graphics.fillRect(new Color(0, 0, 0, 60), new Rect(x + 4, y + 4,
					PIECE_SIZE, PIECE_SIZE, true)); //px,py,sw,sh
			spriteSource.setPosition(col * PIECE_SIZE, row * PIECE_SIZE);
			spriteSource.setSize(PIECE_SIZE, PIECE_SIZE);
			spriteRect.setPosition(x, y);
			spriteRect.setSize(PIECE_SIZE, PIECE_SIZE);
			graphics.drawImageClipped(spriteRect, pieceImage, spriteSource);
			graphics.setColor(new Color(blinkAlpha, 0, 0));
			graphics.drawRect(new Color(blinkAlpha, 0, 0), new Rect(x, y,
					PIECE_SIZE, PIECE_SIZE, true)); //px,py,sw,sh
			graphics.drawRect(
					new Color(blinkAlpha, 0, 0), new Rect(x + 1, y + 1,
							PIECE_SIZE - 2, PIECE_SIZE - 2, true)); //px,py,sw,sh
		}
		// The outline's red level moves by 10 each frame and turns round at 250 and at 60; every
		// setState restarts it at 70 with a step of 10.
		blinkAlpha += blinkStep;
		if (blinkAlpha >= 250) {
			blinkStep = -blinkStep;
		} else if (blinkAlpha <= 60) {
			blinkStep = -blinkStep;
		}
		for (int p = 0; p < pieceCount; p++) {
			if (!pieceMoving[p]) {
				continue;
			}
			int x = (int) animX[p];
			int y = (int) animY[p];
			int row = p / BOARD_COLUMNS;
			int col = p % BOARD_COLUMNS;
			spriteSource.setPosition(col * PIECE_SIZE, row * PIECE_SIZE);
			spriteSource.setSize(PIECE_SIZE, PIECE_SIZE);
			spriteRect.setPosition(x, y);
			spriteRect.setSize(PIECE_SIZE, PIECE_SIZE);
			graphics.drawImageClipped(spriteRect, pieceImage, spriteSource);
		}

		// Drawing the items a second time with shading dims everything under the open panel, then
		// draws the panel and its buttons on top.
		if (extraItems > 0) {
			drawItems(graphics, true);
		}
	}

	/**
	 * Draws the item slots, each in its normal frame or, once used, in its pressed frame shifted
	 * right by itemOffset, and the stage clock. With the panel open, bar slots 0 to 2 come first,
	 * then the optional shading, then slots 3 to 5. Last, while a touch is held in state 6 and no
	 * piece is dragged, the visible item under the pointer is drawn in its pressed frame unless it
	 * is locked.
	 */
	private void drawItems(GameCanvas graphics, boolean shaded) {
		if (extraItems > 0) {
			for (int i = 0; i < itemCount; i++) {
				if (!itemUsed[i]) {
					spriteRect.setPosition(itemX[i], itemY[i]);
					spriteRect.setSize(itemWidth[i], itemHeight[i]);
					spriteSource.setPosition(itemSrcX[i], itemSrcY[i]);
					spriteSource.setSize(itemWidth[i], itemHeight[i]);
				} else {
					spriteRect.setPosition(itemX[i] + itemOffset[i],
							itemY[i]);
					spriteRect.setSize(itemPressedWidth[i],
							itemPressedHeight[i]);
					spriteSource.setPosition(itemPressedX[i],
							itemPressedY[i]);
					spriteSource.setSize(itemPressedWidth[i],
							itemPressedHeight[i]);
				}
				graphics.drawImageClipped(spriteRect, backgroundImage,
						spriteSource);
			}

			if (stageStarted) {
				drawTime(graphics, TIME_X, TIME_Y, elapsedMillis, ROW_WHITE);
			}
			if (shaded) {
				drawOverlay(graphics, OVERLAY_ALPHA_PLAY);
			}
			for (int j = itemCount; j < itemCount + extraItems; j++) {
				if (!itemUsed[j]) {
					spriteRect.setPosition(itemX[j], itemY[j]);
					spriteRect.setSize(itemWidth[j], itemHeight[j]);
					spriteSource.setPosition(itemSrcX[j], itemSrcY[j]);
					spriteSource.setSize(itemWidth[j], itemHeight[j]);
				} else {
					spriteRect.setPosition(itemX[j] + itemOffset[j],
							itemY[j]);
					spriteRect.setSize(itemPressedWidth[j],
							itemPressedHeight[j]);
					spriteSource.setPosition(itemPressedX[j],
							itemPressedY[j]);
					spriteSource.setSize(itemPressedWidth[j],
							itemPressedHeight[j]);
				}
				graphics.drawImageClipped(spriteRect, backgroundImage,
						spriteSource);
			}

		} else {
			for (int i = 0; i < itemCount + extraItems; i++) {
				if (!itemUsed[i]) {
					spriteRect.setPosition(itemX[i], itemY[i]);
					spriteRect.setSize(itemWidth[i], itemHeight[i]);
					spriteSource.setPosition(itemSrcX[i], itemSrcY[i]);
					spriteSource.setSize(itemWidth[i], itemHeight[i]);
				} else {
					spriteRect.setPosition(itemX[i] + itemOffset[i],
							itemY[i]);
					spriteRect.setSize(itemPressedWidth[i],
							itemPressedHeight[i]);
					spriteSource.setPosition(itemPressedX[i],
							itemPressedY[i]);
					spriteSource.setSize(itemPressedWidth[i],
							itemPressedHeight[i]);
				}
				graphics.drawImageClipped(spriteRect, backgroundImage,
						spriteSource);
			}

			if (stageStarted) {
				drawTime(graphics, TIME_X, TIME_Y, elapsedMillis, ROW_WHITE);
			}
		}
		if (pieceDragging) {
			return;
		}
		if (touchHeld && state == 6) {
		} else {
			return;
		}
		for (int k = 0 + extraItems; k < itemCount + extraItems; k++) {
			if (pointerX >= itemX[k]
					&& pointerX < itemX[k] + itemWidth[k]
					&& pointerY >= itemY[k]
					&& pointerY < itemY[k] + itemHeight[k]) {
				// Slot 2 is locked by initItems, so it gets no pressed feedback.
				if (itemLocked[k]) {
					return;
				}
				spriteRect.setPosition(itemX[k], itemY[k]);
				spriteRect.setSize(itemPressedWidth[k],
						itemPressedHeight[k]);
				spriteSource.setPosition(itemPressedX[k], itemPressedY[k]);
				spriteSource.setSize(itemPressedWidth[k],
						itemPressedHeight[k]);
				graphics.drawImageClipped(spriteRect, backgroundImage,
						spriteSource);
				return;
			}
		}
	}

	// The shading buffer is built once, from the alpha of the first call.
	private void drawOverlay(GameCanvas graphics, int alpha) {
		if (fadeBuffer_ == null) {
			fadeBuffer_ = new int[screenWidth * (screenHeight / 20)];
			// Black, with the alpha scaled by 2550 / 1000 and shifted into the top byte of each
			// ARGB pixel.
			int color = alpha * 2550 / 1000 << 24;
			for (int p = fadeBuffer_.length; --p >= 0;) {
				fadeBuffer_[p] = color;
			}

		}
		// The buffer holds one strip of screenWidth by screenHeight / 20 pixels and is drawn 20
		// times, moving down the screen.
		int stripHeight = screenHeight / 20;
		int y = 0;
		for (int strip = 0; strip < 20; strip++) {
			graphics.drawRgb(fadeBuffer_, 0, screenWidth, 0, y,
					screenWidth, stripHeight);
			y += stripHeight;
		}

	}

	/**
	 * Draws the tally over the shaded full picture. Lines stack down from TITLE_Y with GAP between
	 * them: the title, then whichever of the time, moves, price and rank lines updateStage has
	 * switched on, in that order. The price line moves y down even while it blinks off, so the
	 * rank line below does not jump.
	 */
	private void drawBonus(GameCanvas graphics) {
		drawBackground(graphics, true, true);
		drawItems(graphics, true);
		drawOverlay(graphics, OVERLAY_ALPHA_BONUS);
		int y = TITLE_Y;
		int title = SPRITE_BONUS_TITLE * FRAME_STRIDE;
		int titleX = (screenWidth - spriteTable[title + FRAME_WIDTH]) / 2;
		spriteSource.setPosition(spriteTable[title + FRAME_X], spriteTable[title
				+ FRAME_Y]);
		spriteSource.setSize(spriteTable[title + FRAME_WIDTH], spriteTable[title
				+ FRAME_HEIGHT]);
		spriteRect.setPosition(titleX, y);
		spriteRect.setSize(spriteTable[title + FRAME_WIDTH], spriteTable[title + FRAME_HEIGHT]);
		graphics.drawImageClipped(spriteRect, backgroundImage, spriteSource);
		y += spriteTable[title + FRAME_HEIGHT] + GAP;
		if (timeBonusVisible) {
			int labelX = screenWidth / 4;
			int label = SPRITE_TIME_LABEL * FRAME_STRIDE;
			spriteSource.setPosition(spriteTable[label + FRAME_X], spriteTable[label
					+ FRAME_Y]);
			spriteSource.setSize(spriteTable[label + FRAME_WIDTH], spriteTable[label
					+ FRAME_HEIGHT]);
			spriteRect.setPosition(labelX, y);
			spriteRect.setSize(spriteTable[label + FRAME_WIDTH], spriteTable[label
					+ FRAME_HEIGHT]);
			graphics.drawImageClipped(spriteRect, backgroundImage, spriteSource);
			// The time after any price was taken off, in yellow digits, 5 px right of its label.
			drawTime(graphics, labelX + spriteTable[label + FRAME_WIDTH] + 5, y, bonusTime,
					ROW_YELLOW);
			y += spriteTable[label + FRAME_HEIGHT] + GAP;
		}
		if (moveBonusVisible) {
			int label = SPRITE_MOVES_LABEL * FRAME_STRIDE;
			int labelX = screenWidth / 4;
			spriteSource.setPosition(spriteTable[label + FRAME_X], spriteTable[label
					+ FRAME_Y]);
			spriteSource.setSize(spriteTable[label + FRAME_WIDTH], spriteTable[label
					+ FRAME_HEIGHT]);
			spriteRect.setPosition(labelX, y);
			spriteRect.setSize(spriteTable[label + FRAME_WIDTH], spriteTable[label
					+ FRAME_HEIGHT]);
			graphics.drawImageClipped(spriteRect, backgroundImage, spriteSource);
			drawNumber(graphics, backgroundImage, moveCount, labelX
					+ spriteTable[label + FRAME_WIDTH], y, ROW_YELLOW);
			y += spriteTable[label + FRAME_HEIGHT];
		}
		if (priceVisible) {
			// While priceAnimating is set, the line is drawn only when scrollOffset is positive,
			// so it blinks each second; phase 4 ends the blinking and leaves the line shown.
			if (scrollOffset > 0 || !priceAnimating) {
				int glyphWidth = digitWidth(SPRITE_BONUS_LABEL, ROW_WHITE);
				// The estimate counts every digit as wide as the label glyph, and the label, the
				// number and scoreImage are centred together. After the number, x moves past the
				// estimated digits and one more glyph, then back half a glyph, to place
				// scoreImage.
				int priceWidth = glyphWidth + (digitCount(bonusPrice) * glyphWidth);
				int x = (screenWidth - (scoreImage.getWidth() + priceWidth + glyphWidth))
						/ 2;
				drawDigit(graphics, backgroundImage, x, y,
						SPRITE_BONUS_LABEL, ROW_WHITE);
				x += glyphWidth;
				drawNumber(graphics, backgroundImage, bonusPrice, x, y,
						ROW_WHITE);
				x += digitCount(bonusPrice) * glyphWidth + glyphWidth;
				x -= glyphWidth / 2;
				graphics.drawImage(new Point(x, y), scoreImage);
			}
			y += scoreImage.getHeight() + GAP;
		}
		if (itemBonusVisible) {
			// The rank 0, 1 or 2 from rankTime picks one of the frames that start at
			// SPRITE_BONUS_BASE. The caption goes below it, pulled up 5 px.
			int rank = (SPRITE_BONUS_BASE + bonusItem) * FRAME_STRIDE;
			int rankX = (screenWidth - spriteTable[rank + FRAME_WIDTH]) / 2;
			spriteSource.setPosition(spriteTable[rank + FRAME_X], spriteTable[rank
					+ FRAME_Y]);
			spriteSource.setSize(spriteTable[rank + FRAME_WIDTH], spriteTable[rank
					+ FRAME_HEIGHT]);
			spriteRect.setPosition(rankX, y);
			spriteRect.setSize(spriteTable[rank + FRAME_WIDTH], spriteTable[rank + FRAME_HEIGHT]);
			graphics.drawImageClipped(spriteRect, backgroundImage, spriteSource);
			y += spriteTable[rank + FRAME_HEIGHT] + GAP;
			y -= 5;
			int caption = SPRITE_RANK_CAPTION * FRAME_STRIDE;
			int captionX = (screenWidth - spriteTable[caption + FRAME_WIDTH]) / 2;
			spriteSource.setPosition(spriteTable[caption + FRAME_X], spriteTable[caption
					+ FRAME_Y]);
			spriteSource.setSize(spriteTable[caption + FRAME_WIDTH], spriteTable[caption
					+ FRAME_HEIGHT]);
			spriteRect.setPosition(captionX, y);
			spriteRect.setSize(spriteTable[caption + FRAME_WIDTH], spriteTable[caption
					+ FRAME_HEIGHT]);
			graphics.drawImageClipped(spriteRect, backgroundImage, spriteSource);
		}
	}

	/**
	 * Shows winImage centred over the shaded full picture and item bar.
	 */
	private void drawWin(GameCanvas graphics) {
		drawBackground(graphics, true, true);
		drawItems(graphics, false);
		drawOverlay(graphics, OVERLAY_ALPHA_WIN);
		int x = (screenWidth - winImage.getWidth()) / 2;
		int y = (screenHeight - winImage.getHeight()) / 2;
		graphics.drawImage(new Point(x, y), winImage);
	}

	/**
	 * Every transition first resets touch, hint, drag, blink and item 0's used flag, then runs the
	 * entry work of newState, and only then records previousState and state, so the entry code
	 * still sees the old state. Entering 2 resets the stage clock and loads the stage picture, 5
	 * shuffles, 7 captures the music volume for the fade, and 8 resets the tally and copies the
	 * elapsed time into bonusTime.
	 */
	private void setState(int newState) {
		log(logger, "GAME CLASS: ", "prevState %d, new state %d",
				new Integer(previousState), new Integer(newState));
		touchPressed = false;
		clearHint();
		pieceDragging = false;
		blinkAlpha = 70;
		blinkStep = 10;
		itemUsed[0] = false;
		switch (newState) {
		// The cast throws ClassCastException unless the listener given to the constructor is a
		// GameController.
		case 1:
			((GameController) listener).startLoading();
			initItems();
			break;

		case 2: {
			startStage();
			showHint(3);
			// Same index as rankTime's slot; it must stay below 20, the number of pictureNames.
			int picture = Settings.currentTheme * stagesPerTheme + stage;
			log(logger, "GAME CLASS: ",
					"Loading picture for theme %d, stage %d, picture no. %d",
					new Integer(Settings.currentTheme), new Integer(stage),
					new Integer(picture));
			pieceImage = ResourceLoader.loadImage("images/"
					+ pictureNames[picture]);
			break;
		}

		case 3:
			showHint(5);
			break;

		case 4:
			// Item 0 looks pressed only during the preview, because every setState clears this
			// flag first.
			itemUsed[0] = true;
			showHint(6);
			break;

		case 5:
			// Also unlocks every piece; the reveal then shows the shuffled grid one cell per
			// FRAMES_PER_PIECE ms.
			shufflePieces();
			frameAccumulator = 0L;
			pieceStep = 0;
			break;

		case 7:
			// The fade in state 7 starts from the current music volume.
			countdownScale = GameController.getMusicVolume();
			countdown = COUNTDOWN_MS;
			break;

		case 8: {
			timeBonusVisible = false;
			moveBonusVisible = false;
			priceVisible = false;
			itemBonusVisible = false;
			priceAnimating = false;
			scrollOffset = 0;
			bonusPhase = 0;
			stageTimer = 0;
			stageTimeLimit = BONUS_DELAY_MS;
			// bonusTime starts as the stage's elapsed time, and phase 3 may take the price off it.
			bonusTime = elapsedMillis;
			controller.playSound(soundStageCompleted);
			controller.vibrate(VIBRATE_END_MS);
			break;
		}

		case 10:
			stageTimer = 0;
			stageTimeLimit = BONUS_DELAY_MS;
			bonusPhase = 0;
			break;

		default:
			break;
		}
		previousState = state;
		state = newState;
	}

	/**
	 * Sets up six item slots from spriteTable frames. Slots 0 to 2 form the bottom bar; slot 2 is
	 * locked and is drawn 110 px further right when used. Slot 3 is a panel centred on screen
	 * whose pressed frame is its normal one. Slots 4 and 5 are buttons just below the panel, one
	 * button width left and right of centre. itemCount is 3, covering the bar only.
	 */
	private void initItems() {
		int index = SPRITE_ITEM_LEFT * FRAME_STRIDE;
		itemX[0] = 0;
		itemY[0] = 582;
		itemSrcX[0] = spriteTable[index + FRAME_X];
		itemSrcY[0] = spriteTable[index + FRAME_Y];
		itemWidth[0] = spriteTable[index + FRAME_WIDTH];
		itemHeight[0] = spriteTable[index + FRAME_HEIGHT];
		itemPressedX[0] = spriteTable[(index + FRAME_STRIDE) + FRAME_X];
		itemPressedY[0] = spriteTable[(index + FRAME_STRIDE) + FRAME_Y];
		itemPressedWidth[0] = spriteTable[(index + FRAME_STRIDE) + FRAME_WIDTH];
		itemPressedHeight[0] = spriteTable[(index + FRAME_STRIDE) + FRAME_HEIGHT];
		itemOffset[0] = 0;
		itemUsed[0] = false;
		itemLocked[0] = false;
		index = SPRITE_ITEM_MIDDLE * FRAME_STRIDE;
		itemX[1] = 131;
		itemY[1] = 566;
		itemSrcX[1] = spriteTable[index + FRAME_X];
		itemSrcY[1] = spriteTable[index + FRAME_Y];
		itemWidth[1] = spriteTable[index + FRAME_WIDTH];
		itemHeight[1] = spriteTable[index + FRAME_HEIGHT];
		itemPressedX[1] = spriteTable[(index + FRAME_STRIDE) + FRAME_X];
		itemPressedY[1] = spriteTable[(index + FRAME_STRIDE) + FRAME_Y];
		itemPressedWidth[1] = spriteTable[(index + FRAME_STRIDE) + FRAME_WIDTH];
		itemPressedHeight[1] = spriteTable[(index + FRAME_STRIDE) + FRAME_HEIGHT];
		itemOffset[1] = 0;
		itemUsed[1] = false;
		itemLocked[1] = false;
		index = SPRITE_ITEM_RIGHT * FRAME_STRIDE;
		itemX[2] = 241;
		itemY[2] = 582;
		itemSrcX[2] = spriteTable[index + FRAME_X];
		itemSrcY[2] = spriteTable[index + FRAME_Y];
		itemWidth[2] = spriteTable[index + FRAME_WIDTH];
		itemHeight[2] = spriteTable[index + FRAME_HEIGHT];
		itemPressedX[2] = spriteTable[(index + FRAME_STRIDE) + FRAME_X];
		itemPressedY[2] = spriteTable[(index + FRAME_STRIDE) + FRAME_Y];
		itemPressedWidth[2] = spriteTable[(index + FRAME_STRIDE) + FRAME_WIDTH];
		itemPressedHeight[2] = spriteTable[(index + FRAME_STRIDE) + FRAME_HEIGHT];
		itemOffset[2] = 110;
		itemUsed[2] = false;
		itemLocked[2] = true;
		itemCount = 3;
		index = SPRITE_PANEL * FRAME_STRIDE;
		itemX[3] = (screenWidth - spriteTable[index + FRAME_WIDTH]) / 2;
		itemY[3] = (screenHeight - spriteTable[index + FRAME_HEIGHT]) / 2;
		itemSrcX[3] = spriteTable[index + FRAME_X];
		itemSrcY[3] = spriteTable[index + FRAME_Y];
		itemWidth[3] = spriteTable[index + FRAME_WIDTH];
		itemHeight[3] = spriteTable[index + FRAME_HEIGHT];
		itemPressedX[3] = spriteTable[index + FRAME_X];
		itemPressedY[3] = spriteTable[index + FRAME_Y];
		itemPressedWidth[3] = spriteTable[index + FRAME_WIDTH];
		itemPressedHeight[3] = spriteTable[index + FRAME_HEIGHT];
		itemOffset[3] = 0;
		itemUsed[3] = false;
		itemLocked[3] = false;
		int panelHeight = itemHeight[3];
		index = SPRITE_BUTTON_LEFT * FRAME_STRIDE;
		itemX[4] = ((screenWidth - spriteTable[index + FRAME_WIDTH]) / 2)
				+ ((-1) * spriteTable[index + FRAME_WIDTH]);
		itemY[4] = itemY[3] + panelHeight;
		itemSrcX[4] = spriteTable[index + FRAME_X];
		itemSrcY[4] = spriteTable[index + FRAME_Y];
		itemWidth[4] = spriteTable[index + FRAME_WIDTH];
		itemHeight[4] = spriteTable[index + FRAME_HEIGHT];
		itemPressedX[4] = spriteTable[(index + FRAME_STRIDE) + FRAME_X];
		itemPressedY[4] = spriteTable[(index + FRAME_STRIDE) + FRAME_Y];
		itemPressedWidth[4] = spriteTable[(index + FRAME_STRIDE) + FRAME_WIDTH];
		itemPressedHeight[4] = spriteTable[(index + FRAME_STRIDE) + FRAME_HEIGHT];
		itemOffset[4] = 0;
		itemUsed[4] = false;
		itemLocked[4] = false;
		index = SPRITE_BUTTON_RIGHT * FRAME_STRIDE;
		itemX[5] = ((screenWidth - spriteTable[index + FRAME_WIDTH]) / 2)
				+ (1 * spriteTable[index + FRAME_WIDTH]);
		itemY[5] = itemY[3] + panelHeight;
		itemSrcX[5] = spriteTable[index + FRAME_X];
		itemSrcY[5] = spriteTable[index + FRAME_Y];
		itemWidth[5] = spriteTable[index + FRAME_WIDTH];
		itemHeight[5] = spriteTable[index + FRAME_HEIGHT];
		itemPressedX[5] = spriteTable[(index + FRAME_STRIDE) + FRAME_X];
		itemPressedY[5] = spriteTable[(index + FRAME_STRIDE) + FRAME_Y];
		itemPressedWidth[5] = spriteTable[(index + FRAME_STRIDE) + FRAME_WIDTH];
		itemPressedHeight[5] = spriteTable[(index + FRAME_STRIDE) + FRAME_HEIGHT];
		itemOffset[5] = 0;
		itemUsed[5] = false;
		itemLocked[5] = false;
	}

	/**
	 * Deals the pieces into the grid row by row in random order. For each cell it draws random
	 * numbers until it finds one not yet used, marks that number -1 in free and places the piece
	 * there. It also sets the piece's cell corner and clears its grab offset, slide and lock. Each
	 * piece ends up in exactly one cell.
	 */
	private void shufflePieces() {
		int free[] = new int[BOARD_ROWS * BOARD_COLUMNS];
		for (int i = 0; i < BOARD_ROWS * BOARD_COLUMNS; i++) {
			free[i] = i;
			pieceLocked[i] = false;
		}

		for (int k = 0; k < BOARD_ROWS; k++) {
			for (int j = 0; j < BOARD_COLUMNS; j++) {
				int piece;
				do {
					piece = Utils.randomInt(BOARD_ROWS * BOARD_COLUMNS);
				} while (free[piece] == -1);
				free[piece] = -1;
				boardGrid[j][k] = piece;
				pieceX[piece] = boardX + (j * PIECE_SIZE);
				pieceY[piece] = boardY + (k * PIECE_SIZE);
				dragOffsetX[piece] = 0;
				dragOffsetY[piece] = 0;
				pieceMoving[piece] = false;
				pieceLocked[piece] = false;
			}

		}

	}

	/**
	 * Resets the move count, the clock and any pending item choice, and turns on the clock
	 * display.
	 */
	private void startStage() {
		log(logger, "GAME CLASS: ", " level  %d", new Integer(stage));
		selectedItem = -1;
		touchHeld = false;
		moveCount = 0;
		elapsedMillis = 0;
		stageStarted = true;
	}

	/**
	 * Returns the new stage number; updateStage then compares stage with maxStage.
	 */
	private int nextStage() {
		stage++;
		log(logger, "GAME CLASS: ",
				"added stage, current stage is %d", new Integer(stage));
		return stage;
	}

	/**
	 * Loads one resource per call for a stepwise loader. Steps 0, 1, 2 and 4 load images, other
	 * steps load nothing, and step 6 returns true to end loading. The stage picture is loaded
	 * later, in setState.
	 */
	public final boolean loadImage(int step) {
		boolean done = false;
		switch (step) {
		default:
			break;

		case 0:
			backgroundImage = ResourceLoader.loadImage(10);
			break;

		case 1:
			boardImage = ResourceLoader.loadImage(11);
			break;

		case 2:
			hintImage = ResourceLoader.loadImage(12);
			break;

		case 4:
			scoreImage = ResourceLoader.loadImage(14);
			winImage = ResourceLoader.loadImage(13);
			break;

		case 6:
			done = true;
			break;
		}
		log(logger, "GAME CLASS: ", "loadingCount %d", new Integer(
				step));
		return done;
	}

	/**
	 * Draws s followed by value as text at (posX, posY) in the given colour, size 30 and style 1;
	 * paint uses it for the move counter.
	 */
	private static void drawLabel(GameCanvas graphics, Color color, String s,
			int value, int posX, int posY) {
		Point point = new Point();
		point.posX = posX;
		point.posY = posY;
		int fontFamily = currentTrack;
		int fontStyle = 1;
		int fontSize = 30;
		FontSpec font = new FontSpec(fontFamily, fontSize, fontStyle, color);
		String text = new StringBuffer().append(s).append(
				Integer.toString(value)).toString();
		graphics.applyFont(font);
		graphics.setColor(color);
		graphics.drawText(point, text);
	}

	/**
	 * Records the canvas, position and touch flags of each pointer event for the next update and
	 * paint. It acts on nothing itself and always reports the event as handled. Action code 1 sets
	 * touchPressed, which dismisses hints, in every state. In state 6, code 0 marks a held touch
	 * for the item feedback, and code 1 ends it and leaves a release for handleItems.
	 */
	public final boolean handlePointer(GameCanvas graphics, int x, int y) {
		log(logger, "GAME CLASS: ", "[GAME] OnTouchEvent");
		pointerInput = graphics;
		pointerX = x;
		pointerY = y;
		
		if (graphics.getPointerAction() == 1) {
			touchPressed = true;
		}
		if (state == 6) {
			if (graphics.getPointerAction() == 0) {
				touchHeld = true;
			}
			if (graphics.getPointerAction() == 1) {
				touchHeld = false;
				touchReleased = true;
			}
		}
		return true;
	}

	/**
	 * Key presses and releases are accepted and ignored.
	 */
	public final boolean handleKeyPress(int keyLetter, int keyCode) {
		return true;
	}

	public final boolean handleKeyRelease(int keyLetter, int keyCode) {
		return true;
	}

	public final void onStateFinish(int code) {
	}

	static {
		SPRITE_STAGE_TITLE = 0;
		SPRITE_BONUS_TITLE = 1;
		SPRITE_MOVES_LABEL = 2;
		SPRITE_TIME_LABEL = 3;
		SPRITE_RANK_CAPTION = 4;
		SPRITE_PANEL = 7;
		SPRITE_BUTTON_LEFT = 8;
		SPRITE_BUTTON_RIGHT = 10;
		SPRITE_ITEM_LEFT = 12;
		SPRITE_ITEM_MIDDLE = 14;
		SPRITE_ITEM_RIGHT = 16;
		SPRITE_BONUS_BASE = 18;
		SPRITE_RESERVED = 20;
		ROW_WHITE = 0;
		ROW_YELLOW = 1;
		SPRITE_COLON = 10;
		SPRITE_BONUS_LABEL = 11;
		ROW_STRIDE = 12;
		FRAMES_PER_PIECE = 30;
		// With PIECE_SIZE 90, 6 rows and 4 columns make a board of 360 by 540 pixels.
		BOARD_ROWS = 6;
		BOARD_COLUMNS = 4;
		PIECE_SIZE = 90;
		HINT_Y = 557;
		PIECE_SPEED_DIVISOR = 45;
		HINT_PERIOD = 5000;
		TIME_X = 254;
		TIME_Y = 591;
		VIBRATE_SETTLE_MS = 200;
		VIBRATE_END_MS = 400;
		VIBRATE_BONUS_MS = 200;
		VIBRATE_ITEM_MS = 400;
		COUNTDOWN_MS = 2000;
		BONUS_DELAY_MS = 3000;
		INTRO_DELAY_MS = 2000;
		PHASE_DELAY_MS = 1000;
		PRICE_DELAY_MS = 3000;
		ITEM_DELAY_MS = 4000;
		// Each move limit pairs with the PRICE_ of the same number in priceFor.
		FRUGAL_LIMIT_1 = 20;
		FRUGAL_LIMIT_2 = 30;
		FRUGAL_LIMIT_3 = 45;
		FRUGAL_LIMIT_4 = 70;
		PRICE_1 = 30;
		PRICE_2 = 20;
		PRICE_3 = 10;
		PRICE_4 = 5;
		TITLE_Y = 25;
		GAP = 8;
		SCROLL_WRAP = 1000;
		BONUS_INTRO_MS = 2000;
		OVERLAY_ALPHA_PLAY = 160;
		OVERLAY_ALPHA_BONUS = 160;
		OVERLAY_ALPHA_WIN = 160;
	}
}
