/*
 * Builds the join request sent as a <request> element; each field becomes an attribute under its
 * snake_case name (tableType becomes table_type, maxPlayers becomes max_players). Fields stay null
 * unless set and null ones are omitted, so a join without a table type sends only the fields that
 * were set.
 */
package in.glg.rummy.api.requests;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

/** command "join_table": seat the user at a table (optionally of the given type). */
@Root(name = "request", strict = false)
public class JoinTableRequest {
    @Attribute(required = false)
    private String command;
    @Attribute(required = false)
    private String uuid;
    @Attribute(required = false)
    private String userId;
    @Attribute(required = false)
    private String nickName;
    @Attribute(required = false)
    private String tableType;
    /**
     * Cost, bet and player count are strings, so whatever number format the caller sets is passed
     * on as written.
     */
    @Attribute(required = false)
    private String tableCost;
    @Attribute(required = false)
    private String bet;
    @Attribute(required = false)
    private String maxPlayers;

    public void setCommand(String command) { this.command = command; }
    public void setUuid(String uuid) { this.uuid = uuid; }
    public void setUserId(String userId) { this.userId = userId; }
    public void setNickName(String nickName) { this.nickName = nickName; }
    public void setTableType(String tableType) { this.tableType = tableType; }
    public void setTableCost(String tableCost) { this.tableCost = tableCost; }
    public void setBet(String bet) { this.bet = bet; }
    public void setMaxPlayers(String maxPlayers) { this.maxPlayers = maxPlayers; }
}
