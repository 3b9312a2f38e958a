/*
 * A FrameLayout with an empty callback interface. setCallback accepts a callback and keeps
 * nothing.
 */
package in.cyritro.core.utils.customviews;

import android.widget.FrameLayout;

public class HelpdeskTicketSubTopic extends FrameLayout {
    public interface SubTopicCallback {
    }

    protected HelpdeskTicketSubTopic() {
        super(null);
    }

    public void setCallback(SubTopicCallback callback) {
    }
}
