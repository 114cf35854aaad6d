/*
 * Supplies the animators that show and hide a content view.
 */
package stateview;

import android.animation.Animator;
import android.view.View;

public interface StateAnimator {
    Animator showAnimator(View content);
    Animator hideAnimator(View content);
}
