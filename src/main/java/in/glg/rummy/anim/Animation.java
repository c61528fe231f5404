package in.glg.rummy.anim;

/**
 * Base of the game's view animations (see {@link TransferAnimation}); listeners receive the
 * running animation through {@link AnimationListener}.
 */
public abstract class Animation {

    /**
     * Starts the animation.
     */
    public abstract void animate();
}
