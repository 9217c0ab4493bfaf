/*
 * runUpdate only calls update, so it can serve as a method reference in posted steps.
 */
package unnamed;

/** An update of the screen, run from a posted step. */
public interface UiUpdater {
    void update();

    static void runUpdate(UiUpdater updater) {
        updater.update();
    }
}
