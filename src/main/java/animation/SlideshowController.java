package animation;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

/**
 * Shows and hides the preview's action buttons together, each with the given enter or exit
 * animation; stepDelay (ms) staggers the buttons one after another, 0 runs them at once.
 */
public class SlideshowController {

    private final Context context;
    private final int showAnim;
    private final int hideAnim;
    private final int stepDelay;
    private final View[] buttons;

    public SlideshowController(Context context, int showAnim, int hideAnim, int stepDelay, View... buttons) {
        this.context = context;
        this.showAnim = showAnim;
        this.hideAnim = hideAnim;
        this.stepDelay = stepDelay;
        this.buttons = buttons;
    }

    public void setButtonsVisible(boolean visible) {
        for (int i = 0; i < buttons.length; i++) {
            final View button = buttons[i];
            if (button == null) {
                continue;
            }
            if (visible) {
                Animation running = button.getAnimation();
                if (button.getVisibility() == View.VISIBLE && (running == null || running.hasEnded())) {
                    continue;
                }
                Animation animation = AnimationUtils.loadAnimation(context, showAnim);
                animation.setStartOffset((long) i * stepDelay);
                button.setVisibility(View.VISIBLE);
                button.startAnimation(animation);
            } else {
                if (button.getVisibility() != View.VISIBLE) {
                    continue;
                }
                Animation animation = AnimationUtils.loadAnimation(context, hideAnim);
                animation.setStartOffset((long) i * stepDelay);
                animation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        if (button.getAnimation() != animation) {
                            return;
                        }
                        button.setVisibility(View.GONE);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                });
                button.startAnimation(animation);
            }
        }
    }
}
