package in.glg.rummy.api.response;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

/** Reply to join_table, search_join_table, autoplaystatus, card events, extratime (time_out) and quit_table: code as in ErrorCodes. */
@Root(name = "reply", strict = false)
public class JoinTableResponse extends Reply {
    @Attribute(required = false)
    private String tableId;
    @Attribute(required = false)
    private String timeOut;
    @Attribute(required = false)
    private String message;
    /** join_table at a tournament table: the tournament's id. */
    @Attribute(required = false)
    private String tournamentId;

    public String getTableId() { return tableId; }
    public String getTimeOut() { return timeOut; }
    public String getMessage() { return message; }
    public String getTournamentId() { return tournamentId; }
}
