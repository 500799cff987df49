package y2;

/** Work PaymentActivity started and stops when it goes away. */
public interface PendingTask {
    void cancel();
}
