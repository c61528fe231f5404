/*
 * A write-only reply to the server's wrong_meld_correction prompt. The caller sets the fields,
 * including the agree flag, and the object is written as a reply element. It has no getters, and
 * any field left unset stays null.
 */
package in.glg.rummy.models;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

/** The answer to wrong_meld_correction (uuid = its msg_uuid): agree "1" or "0". */
@Root(name = "reply", strict = false)
public class SmartCorrectionRequest {
    @Attribute(required = false)
    private String uuid;
    @Attribute(required = false)
    private String type;
    @Attribute(required = false)
    private String text;
    @Attribute(required = false)
    private String gameId;
    /**
     * A String, not a boolean, so the caller passes the text "1" or "0"; any other text is
     * accepted as it is.
     */
    @Attribute(required = false)
    private String agree;
    @Attribute(required = false)
    private String tableId;
    @Attribute(required = false)
    private String userId;
    @Attribute(required = false)
    private String nickName;
    @Attribute(required = false)
    private String timeStamp;

    public void setUuid(String uuid) { this.uuid = uuid; }
    public void setType(String type) { this.type = type; }
    public void setText(String text) { this.text = text; }
    public void setGameId(String gameId) { this.gameId = gameId; }
    public void setAgree(String agree) { this.agree = agree; }
    public void setTableId(String tableId) { this.tableId = tableId; }
    public void setUserId(String userId) { this.userId = userId; }
    public void setNickName(String nickName) { this.nickName = nickName; }
    public void setTimeStamp(String timeStamp) { this.timeStamp = timeStamp; }
}
