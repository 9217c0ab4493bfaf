package unnamed;

/** Stands for notifying an end listener of a spring motion; no such listener exists, so reaching it throws. */
public final class AnimationEnd {
    public static void notifyListener() {
        throw new NullPointerException();
    }
}
