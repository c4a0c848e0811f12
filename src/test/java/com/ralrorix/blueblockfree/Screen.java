package com.ralrorix.blueblockfree;

import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;

import java.time.Duration;

import org.cocos2d.nodes.CCDirector;
import org.cocos2d.nodes.CCLabel;
import org.cocos2d.nodes.CCNode;
import org.cocos2d.nodes.CCSprite;
import org.cocos2d.types.CGRect;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Runs the game in Robolectric the way a player does, and reads what the screen holds. */
public class Screen {
    public final ActivityController<BlueBlockFreeActivity> controller;
    public final BlueBlockFreeActivity activity;

    public Screen() {
        // setup() takes the activity through create, start and resume.
        controller = Robolectric.buildActivity(BlueBlockFreeActivity.class).setup();
        activity = controller.get();
    }

    /** Starts the game and lets the opening play until the cover is open and the bars are shown. */
    public static Screen started() {
        Screen screen = new Screen();
        // Three seconds of looper time covers the opening animation.
        screen.idle(3000);
        return screen;
    }

    /** Starts as a returning player (no tutorial), with the given stored preferences. */
    public static Screen returning() {
        // commit() writes at once, so the activity reads the value on start.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
            .putBoolean("firstLaunch", false).commit();
        return started();
    }

    /** Stores a preference as the game's own writePersistence would, before a start. */
    public static void store(String key, Object value) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit();
        // Any value other than an Integer must be a String, or the cast throws.
        if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else {
            editor.putString(key, (String) value);
        }
        editor.commit();
    }

    /** A pack's stored grid from its rows (row 0 first), in the column-major form Pack keeps. */
    public static String grid(String... rows) {
        StringBuilder out = new StringBuilder();
        // Column-major: for the rows of KIDS_1, column 0 gives "ggxdef" first. Each row needs six
        // characters, and six rows give the 36 that Pack needs.
        for (int column = 0; column < 6; column++) {
            for (String row : rows) {
                out.append(row.charAt(column));
            }
        }
        return out.toString();
    }

    /** The first node below the given one that shows the named image. */
    public static CCSprite image(CCNode node, String name) {
        // Depth first: a child is checked before its own children, and sprites without a texture
        // are skipped.
        for (CCNode child : node.getChildren()) {
            if (child instanceof CCSprite && ((CCSprite) child).getTexture() != null
                    && name.equals(((CCSprite) child).getTexture().getName())) {
                return (CCSprite) child;
            }
            CCSprite found = image(child, name);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    public static <T> T child(CCNode node, Class<T> type) {
        // Looks at direct children only, not at deeper nodes.
        for (CCNode child : node.getChildren()) {
            if (type.isInstance(child)) {
                return type.cast(child);
            }
        }
        return null;
    }

    public void idle(long millis) {
        // Advances the main looper's clock and runs every task due in that span. Tests move game
        // time only through this.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    public GameLayer game() {
        // Assumes the running scene's first child is the game layer; on the splash scene the cast
        // fails.
        return (GameLayer) CCDirector.sharedDirector().getRunningScene().getChildren().get(0);
    }

    public Pack pack() {
        // packs is indexed by the current pack number, 0 for Kids.
        return BlueBlockFreeActivity.packs.get(BlueBlockFreeActivity.getCurrentPack());
    }

    /** Whether the top cover half stands above the board, off it. */
    public boolean coverOpen() {
        CGRect board = image(game(), Constants.getBoardImageName()).getBoundingBox();
        return image(game(), Constants.getCoverTopImageName()).getBoundingBox().origin.y >= board.origin.y + board.size.height;
    }

    /** The node holding the pieces: the game layer's only ARCCNode. */
    public CCNode pieces() {
        return child(game(), ARCCNode.class);
    }

    public CCNode piece(char letter) {
        return pieces().getChildByTag(letter);
    }

    /** The piece that carries the tutorial arrow, or null. */
    public CCNode arrowPiece() {
        for (CCNode node : pieces().getChildren()) {
            if (node.getChildByTag(9000) != null) {
                return node;
            }
        }
        return null;
    }

    /** The row and column of a piece's top left cell, read from where its sprite stands. */
    private static int[] topLeft(CCNode piece) {
        CGRect box = piece.getBoundingBox();
        float size = Constants.getPieceSize();
        // GL y grows upward while rows count down from the top. With 50-point pieces, a top edge
        // 300 above the grid's base is row 0. Rounding absorbs a piece stopped up to half a cell
        // between cells.
        return new int[] { Math.round(6 - (box.origin.y + box.size.height - Constants.getGridPositionY()) / size),
            Math.round((box.origin.x - Constants.getGridPositionX()) / size) };
    }

    /** A piece's top left cell as "row,column". */
    public String cellOf(char letter) {
        int[] cell = topLeft(piece(letter));
        return cell[0] + "," + cell[1];
    }

    /** The board as six rows of letters, from where the piece sprites stand. */
    public String board() {
        char[][] cells = new char[6][6];
        for (char[] row : cells) {
            java.util.Arrays.fill(row, '.');
        }
        float size = Constants.getPieceSize();
        for (CCNode node : pieces().getChildren()) {
            int[] cell = topLeft(node);
            CGRect box = node.getBoundingBox();
            for (int r = cell[0]; r < cell[0] + Math.round(box.size.height / size); r++) {
                for (int c = cell[1]; c < cell[1] + Math.round(box.size.width / size); c++) {
                    // Cells off the board are dropped, such as x leaving on the right, and where
                    // pieces overlap the later child wins.
                    if (r >= 0 && r < 6 && c >= 0 && c < 6) {
                        cells[r][c] = (char) node.getTag();
                    }
                }
            }
        }
        StringBuilder out = new StringBuilder();
        for (char[] row : cells) {
            out.append(row).append('\n');
        }
        return out.toString();
    }

    private static String text(CCLabel name, CCLabel value) {
        return name.getString() + " " + value.getString();
    }

    /** The score bar's captions and values, as the player reads them. */
    public String scores() {
        GameLayer g = game();
        return text(g.difficultyNameLabel, g.difficultyLabel) + "  " + text(g.levelNameLabel, g.levelLabel) + "  "
            + text(g.parValueNameLabel, g.parValueLabel) + "  " + text(g.movesValueNameLabel, g.movesValueLabel) + "  "
            + text(g.bestValueNameLabel, g.bestValueLabel);
    }

    /** Sends a one-finger touch to the game's view at a GL point (y up, as the game draws). */
    public void touch(int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // MotionEvent y counts down from the top of the view, so the GL point is flipped by the
        // window height.
        MotionEvent event = MotionEvent.obtain(now, now, action, x, CCDirector.sharedDirector().winSize().height - y, 0);
        activity._glSurfaceView.dispatchTouchEvent(event);
        // Recycled after dispatch, so the view must not keep the event.
        event.recycle();
    }

    /** Presses at one GL point (y up, as the game draws), drags to another in steps, releases. */
    public void drag(float fromX, float fromY, float toX, float toY) {
        touch(MotionEvent.ACTION_DOWN, fromX, fromY);
        // Ten moves 20 ms apart reach the game over several frames rather than in one jump.
        for (int i = 1; i <= 10; i++) {
            idle(20);
            touch(MotionEvent.ACTION_MOVE, fromX + (toX - fromX) * i / 10, fromY + (toY - fromY) * i / 10);
        }
        touch(MotionEvent.ACTION_UP, toX, toY);
        // Lets the release animation, such as a snap, finish before the next step.
        idle(500);
    }

    public void tap(float x, float y) {
        // A tap is a drag of zero length, so it takes 200 ms of steps and then waits 500 ms after
        // release.
        drag(x, y, x, y);
    }

    /** The GL point at the centre of a board cell (row 0 at the top). */
    public static float cellX(float column) {
        return Constants.getGridPositionX() + (column + 0.5f) * Constants.getPieceSize();
    }

    public static float cellY(float row) {
        // Subtracting and adding gridY cancels out: the grid base is the board centre minus three
        // cells. On the 320 layout, row 0 is at 210 - 150 + 5.5 * 50 = 335.
        float boardBottom = Constants.getBoardPosition().y - 3 * Constants.getPieceSize() - Constants.getGridPositionY();
        return boardBottom + Constants.getGridPositionY() + (5.5f - row) * Constants.getPieceSize();
    }

    /** Drags the piece of that letter by whole cells (columns right, rows down). */
    public void move(char letter, int columns, int rows) {
        int[] cell = topLeft(piece(letter));
        float x = cellX(cell[1]);
        float y = cellY(cell[0]);
        // Starts on the centre of the top-left cell, which is always on the piece. Rows grow down,
        // so y falls as rows rises.
        drag(x, y, x + columns * Constants.getPieceSize(), y - rows * Constants.getPieceSize());
    }
}
