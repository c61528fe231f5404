package in.glg.rummy.exceptions;

/** Thrown when a request is sent while GameEngine has no open connection to the game server. */
public class GameEngineNotRunning extends Exception {
    public GameEngineNotRunning(String message) {
        super(message);
    }
}
