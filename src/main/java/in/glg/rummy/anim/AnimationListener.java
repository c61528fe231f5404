package in.glg.rummy.anim;

/**
 * Told when an {@link Animation} starts and ends.
 */
public interface AnimationListener {

    void onAnimationStart(Animation animation);

    void onAnimationEnd(Animation animation);
}
