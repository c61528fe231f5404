/*
 * Carries one turn event from client to server as an <event> element whose attributes are these
 * fields, each written under its snake_case name by the Xml codec (eventName becomes event_name,
 * cardSending becomes card_sending). Only setters exist: the object is filled, serialised and
 * sent. Every attribute is optional and a null field is left out of the XML, so one class serves
 * events that need different subsets, such as face and suit for a discard but stack for a pick.
 */
package in.glg.rummy.api.requests;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

/** Client events of a turn: CARD_PICK (stack face_down/face_up), CARD_DISCARD, PLAYER_DROP, SHOW. */
@Root(name = "event", strict = false)
public class CardDiscard {
    @Attribute(required = false)
    private String eventName;
    @Attribute(required = false)
    private String uuid;
    @Attribute(required = false)
    private String tableId;
    @Attribute(required = false)
    private String userId;
    @Attribute(required = false)
    private String nickName;
    @Attribute(required = false)
    private String face;
    @Attribute(required = false)
    private String suit;
    @Attribute(required = false)
    private String stack;
    @Attribute(required = false)
    private String autoPlay;
    @Attribute(required = false)
    private String cardSending;
    /**
     * Written as time_stamp, because the codec puts an underscore before a capital that follows a
     * lower-case letter.
     */
    @Attribute(required = false)
    private String timeStamp;

    public void setEventName(String eventName) { this.eventName = eventName; }
    public void setUuid(String uuid) { this.uuid = uuid; }
    public void setTableId(String tableId) { this.tableId = tableId; }
    public void setUserId(String userId) { this.userId = userId; }
    public void setNickName(String nickName) { this.nickName = nickName; }
    public void setFace(String face) { this.face = face; }
    public void setSuit(String suit) { this.suit = suit; }
    public void setStack(String stack) { this.stack = stack; }
    public void setAutoPlay(String autoPlay) { this.autoPlay = autoPlay; }
    public void setCardSending(String cardSending) { this.cardSending = cardSending; }
    public void setTimeStamp(String timeStamp) { this.timeStamp = timeStamp; }
}
