/*
 * transform returns its input unchanged, and finalResult returns expected, which is null until it
 * is assigned.
 */
package unnamed;

/** A task's own result rule: transform null runs the task again. */
public final class Listener {
    public Result expected;

    public final Result transform(Result result) {
        return result;
    }

    public final Result finalResult() {
        return expected;
    }
}
