/*
 * Stand-in for the Tooltip class of the outside library it.sephiroth.android.library.tooltip,
 * which no registry serves. It holds only the members this app calls, written from those calls:
 * the text is shown in a popup beside its anchor and any touch closes it.
 */
package it.sephiroth.android.library.tooltip;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

public final class Tooltip {

    public enum Gravity { TOP }

    public static final class ClosePolicy {
        public static final ClosePolicy TOUCH_ANYWHERE_CONSUME = new ClosePolicy();
    }

    public static final class AnimationBuilder {
        public static final AnimationBuilder DEFAULT = new AnimationBuilder();
    }

    public static final class Builder {
        View anchor;
        CharSequence text;

        public Builder anchor(View anchor, Gravity gravity) {
            this.anchor = anchor;
            return this;
        }

        public Builder closePolicy(ClosePolicy policy, long showDuration) {
            return this;
        }

        public Builder text(CharSequence text) {
            this.text = text;
            return this;
        }

        public Builder withArrow(boolean arrow) {
            return this;
        }

        public Builder floatingAnimation(AnimationBuilder animation) {
            return this;
        }

        public Builder build() {
            return this;
        }
    }

    public static TooltipView make(Context context, Builder builder) {
        return new TooltipView(context, builder);
    }

    public static final class TooltipView {
        private final PopupWindow popup;
        private final View anchor;

        TooltipView(Context context, Builder builder) {
            TextView view = new TextView(context);
            view.setText(builder.text);
            view.setTextColor(Color.WHITE);
            view.setBackgroundColor(Color.DKGRAY);
            view.setPadding(24, 16, 24, 16);
            anchor = builder.anchor;
            // focusable: a touch anywhere outside closes it, a touch on it closes it too
            popup = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    popup.dismiss();
                }
            });
        }

        public void show() {
            // Gravity.TOP: above the anchor
            popup.showAsDropDown(anchor, 0, -2 * anchor.getHeight());
        }
    }
}
