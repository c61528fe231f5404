/*
 * Holds the parsed get_table_details reply; tableDetails comes from a nested <table_details>
 * element, while the other fields are attributes of <reply>. Any of them may be null when the
 * server leaves it out.
 */
package in.glg.rummy.api.response;

import in.glg.rummy.models.TableDetails;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/** Reply to get_table_details; timestamp is the server time in seconds. */
@Root(name = "reply", strict = false)
public class TableDeatailResponse extends Reply {
    @Attribute(required = false)
    private String tableId;
    /**
     * Kept as the raw tournament_table string; its value is not checked here.
     */
    @Attribute(required = false)
    private String tournamentTable;
    @Attribute(required = false)
    private String timestamp;
    @Element(required = false)
    private TableDetails tableDetails;

    public String getTableId() { return tableId; }
    public String getTournamentTable() { return tournamentTable; }
    public String getTimestamp() { return timestamp; }
    public TableDetails getTableDeatils() { return tableDetails; }
}
