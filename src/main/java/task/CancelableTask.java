package task;

/** Work a screen started and stops when it goes away. */
public interface CancelableTask {
    void cancel();
}
