package unnamed;

/**
 * Start, stop and cancel signals take no arguments.
 */
public interface LifecycleCallbacks {
      void onStart();

      void onStop();

      void onCancel();
}
