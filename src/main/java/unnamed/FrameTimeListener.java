package unnamed;

public interface FrameTimeListener {
    /**
     * Receives one frame time as a long; the parameter name says nanoseconds.
     */
    void onFrame(long aFrameTimeNanos);
}
