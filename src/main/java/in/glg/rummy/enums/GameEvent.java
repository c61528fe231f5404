package in.glg.rummy.enums;

/** Connection events GameEngine posts on EventBus. */
public enum GameEvent {
    /** The connection to the game server was lost (not posted after GameEngine.stop()). */
    SERVER_DISCONNECTED
}
