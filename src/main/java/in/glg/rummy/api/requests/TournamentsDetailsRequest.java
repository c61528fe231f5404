/*
 * One <request> shape for three tournament commands; a command that needs no amount or level
 * leaves those fields null, and they are then omitted. tournament_id is written unchanged. amount
 * and level are strings, so their number format is whatever the caller sets.
 */
package in.glg.rummy.api.requests;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

/** Commands get_tournament_details, get_level_timer and tournament_rebuyin. */
@Root(name = "request", strict = false)
public class TournamentsDetailsRequest {
    @Attribute(required = false)
    private String command;
    @Attribute(required = false)
    private String uuid;
    @Attribute(required = false)
    private String tournament_id;
    @Attribute(required = false)
    private String amount;
    @Attribute(required = false)
    private String level;

    public void setCommand(String command) { this.command = command; }
    public void setUuid(String uuid) { this.uuid = uuid; }
    public void setTournament_id(String tournament_id) { this.tournament_id = tournament_id; }
    public void setAmount(String amount) { this.amount = amount; }
    public void setLevel(String level) { this.level = level; }
}
