package g;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

import com.dralario.camerascanner.activity.PaymentActivity;

/** Plays PaymentActivity's pay button pulse again a second after each pass, until it is cancelled. */
public class AnimatorEndListener extends AnimatorListenerAdapter {
    private final int code;
    private final PaymentActivity activity;
    private boolean cancelled;

    public AnimatorEndListener(int code, PaymentActivity activity) {
        this.code = code;
        this.activity = activity;
    }

    @Override
    public void onAnimationCancel(Animator animation) {
        cancelled = true;
    }

    @Override
    public void onAnimationEnd(final Animator animation) {
        if (cancelled) {
            return;
        }
        activity.payButton.postDelayed(() -> {
            if (!cancelled && activity.pulseAnimator == animation) {
                animation.start();
            }
        }, 1000);
    }
}
