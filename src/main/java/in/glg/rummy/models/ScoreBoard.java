/*
 * Read-only XML model: Simple fills the list of deals, and the getter hands it out.
 */
package in.glg.rummy.models;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

import java.util.List;

/** The table's finished deals: {@code <score_board><game><game .../></game></score_board>}. */
@Root(name = "score_board", strict = false)
public class ScoreBoard {
    /**
     * Has no default, so it stays null when the element is absent.
     */
    @ElementList(required = false, entry = "game")
    private List<Game> game;

    public List<Game> getGame() { return game; }
}
