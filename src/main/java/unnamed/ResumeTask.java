package unnamed;

/** A runnable with a kind; value is a code, a reason or a start count, target what it acts on. */
public final class ResumeTask implements Runnable {
    public final int value;
    public final int kind;
    public final Object target;

    public ResumeTask(int value, int kind, Object target) {
        this.value = value;
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                // AccessActivity: re-attach after a start.
                break;
            case 1:
                // AddTaskFragment: re-observe after a start.
                break;
            case 3:
                // MainActivity: connect step.
                break;
            case 4:
                ((CompletionCallback) target).onComplete(Result.fromCode(value));
                break;
            case 5:
                ((CompatUtils) target).onTypefaceFailed(value);
                break;
            case 6:
                // SettingsActivity: show the log after a start.
                break;
        }
    }
}
