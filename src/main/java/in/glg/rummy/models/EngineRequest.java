package in.glg.rummy.models;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

import java.util.List;

/**
 * A server request that needs an answer, {@code <request command="meld" msg_uuid=".." table_id=".."
 * sucess_user_id=".." sucess_user_name=".." timeout="30"/>}, posted on EventBus. The client answers
 * with a {@code <reply>} whose uuid is msg_uuid (MeldReply, RejoinRequest, SmartCorrectionRequest).
 * Commands: meld, wrong_meld_correction (with the corrected meld_boxes), rejoin, split,
 * request_join_table.
 */
@Root(name = "request", strict = false)
public class EngineRequest {
    @Attribute(required = false)
    public String command;
    @Attribute(required = false)
    private String eventName;
    @Attribute(required = false)
    private String tableId;
    @Attribute(required = false)
    private String msg_uuid;
    @Attribute(required = false)
    private String timeout;
    @Attribute(required = false)
    private String sucessUserId;
    @Attribute(required = false)
    private String sucessUserName;
    @Attribute(required = false)
    private String gameId;
    @Attribute(required = false)
    private String requester;
    @ElementList(required = false, entry = "meld_box")
    private List<MeldBox> meldBoxes;

    public String getCommand() { return command; }
    public String getEventName() { return eventName; }
    public String getTableId() { return tableId; }
    public String getMsg_uuid() { return msg_uuid; }
    public String getTimeout() { return timeout; }
    public String getSucessUserId() { return sucessUserId; }
    public String getSucessUserName() { return sucessUserName; }
    public String getGameId() { return gameId; }
    public String getRequester() { return requester; }
    public List<MeldBox> getMeldBoxes() { return meldBoxes; }
}
