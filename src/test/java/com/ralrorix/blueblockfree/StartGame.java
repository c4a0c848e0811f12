package com.ralrorix.blueblockfree;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The README's start command: launches BlueBlockFreeActivity in its host (Robolectric), lets the
 * opening play and prints what the screen then holds. Not part of the test suite.
 */
@RunWith(RobolectricTestRunner.class)
public class StartGame {
    @Test
    public void start() {
        Screen screen = Screen.started();
        GameLayer game = screen.game();
        StringBuilder out = new StringBuilder("\n=== BlueBlockFree: the screen after the opening ===\n");
        out.append("Cover: ").append(screen.coverOpen() ? "open" : "closed").append('\n');
        out.append("Score bar: ").append(screen.scores()).append('\n');
        // The tutorial counts as showing while the close button's parent sprite still has some
        // opacity; a bar faded out to 0 counts as gone.
        boolean tutorial = ((ARCCSprite) game.closeButton.getParent()).getOpacity() > 0;
        if (tutorial) {
            // The piece's tag is cast to char so that it prints as the same letter the board uses
            // for that piece.
            out.append("Bottom bar: Tutorial [x close]; the arrow is on piece '")
                .append((char) screen.arrowPiece().getTag()).append("'\n");
        } else {
            out.append("Bottom bar: [").append(game.packsButtonLabel.getString()).append("] [")
                .append(game.levelsButtonLabel.getString()).append("] [Settings] [Reset ")
                .append(game.resetButtonEnabled ? "on" : "off").append("]\n");
        }
        out.append("Board (letters are pieces, x the blue block):\n").append(screen.board());
        System.out.println(out);
    }
}
