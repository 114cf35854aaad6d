/*
 * Moves ConstraintLayout constraints from a content view onto the FrameLayout that wraps it. When
 * the parent is a ConstraintLayout, rootView gets a fixed resource ID, and each child constraint
 * that points at contentId is rewritten to that ID. Siblings therefore stay anchored after the
 * content is swapped for the root. Any other parent type is left untouched.
 */
package stateview;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.torbedor.tv.sdk.stateview.R;

public class ConstraintHelper {

    public static void replaceConstraintReferences(ViewGroup contentView, FrameLayout rootView, int contentId) {

        // Other parent types have no ID-based child constraints, so nothing changes, and rootView
        // keeps its current ID.
        if (!(contentView instanceof ConstraintLayout))
            return;

        int rootId = R.id.sv_root_id;
        rootView.setId(rootId);

        ConstraintLayout parentCL = (ConstraintLayout) contentView;
        int count = parentCL.getChildCount();

        for (int i = 0; i < count; i++) {
            View content = parentCL.getChildAt(i);
            // The cast assumes every child of a ConstraintLayout carries
            // ConstraintLayout.LayoutParams.
            ConstraintLayout.LayoutParams lp = (ConstraintLayout.LayoutParams) content.getLayoutParams();

            // A matching circle constraint is the only one rewritten for that child, because the
            // side constraints sit in the else branch.
            if (lp.circleConstraint == contentId) {
                lp.circleConstraint = rootId;
            } else {

                // Each pair is checked as else-if. If leftToLeft matches, leftToRight is not
                // examined, and the same holds for the other pairs below.
                if (lp.leftToLeft == contentId) {
                    lp.leftToLeft = rootId;
                } else if (lp.leftToRight == contentId) {
                    lp.leftToRight = rootId;
                }

                if (lp.rightToLeft == contentId) {
                    lp.rightToLeft = rootId;
                } else if (lp.rightToRight == contentId) {
                    lp.rightToRight = rootId;
                }

                if (lp.topToTop == contentId) {
                    lp.topToTop = rootId;
                } else if (lp.topToBottom == contentId) {
                    lp.topToBottom = rootId;
                }

                if (lp.bottomToTop == contentId) {
                    lp.bottomToTop = rootId;
                } else if (lp.bottomToBottom == contentId) {
                    lp.bottomToBottom = rootId;
                }

                // Baseline has a single attribute, so there is no paired check.
                if (lp.baselineToBaseline == contentId) {
                    lp.baselineToBaseline = rootId;
                }

                if (lp.startToStart == contentId) {
                    lp.startToStart = rootId;
                } else if (lp.startToEnd == contentId) {
                    lp.startToEnd = rootId;
                }

                if (lp.endToStart == contentId) {
                    lp.endToStart = rootId;
                } else if (lp.endToEnd == contentId) {
                    lp.endToEnd = rootId;
                }

            }
        }

    }

}
