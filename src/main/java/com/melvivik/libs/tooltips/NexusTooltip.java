/*
 * Builds a popup tooltip through a chained Builder and shows it next to an anchor view. The
 * constructor assembles the whole popup at once: a vertical layout with a bold title and a normal
 * message on a fixed background, a PopupWindow around it and the dismiss wiring; show() only
 * positions it. Both ways it closes, a tap on it or an allowed outside touch, go through the
 * PopupWindow's dismiss listener, which reports the tooltip and the id given to the Builder.
 */
package com.melvivik.libs.tooltips;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

/**
 * A tooltip: a title and a message in a popup above (Gravity.TOP) or below (Gravity.BOTTOM) an
 * anchor view. A tap on it closes it, and so does a tap outside when dismissOnOutsideTouch is set;
 * the OnDismissListener then gets the tooltip and its id.
 */
public class NexusTooltip {

    public interface OnDismissListener {
        void onDismiss(NexusTooltip tooltip, int tooltipId);
    }

    /**
     * Defaults are below the anchor, no animation, no listener and no outside dismissal. The
     * tooltip keeps a reference to the Builder, so later changes to anchorView, gravity or the
     * listener still take effect at show or dismiss time.
     */
    public static class Builder {
        private final Context context;
        private final int tooltipId;
        private View anchorView;
        private String titleText;
        private String messageText;
        private int gravity = Gravity.BOTTOM;
        private boolean animated;
        private OnDismissListener onDismissListener;
        private boolean dismissOnOutsideTouch;

        /**
         * tooltipId is only handed back to the dismiss listener.
         */
        public Builder(Context context, int tooltipId) {
            this.context = context;
            this.tooltipId = tooltipId;
        }

        public Builder anchorView(View anchorView) {
            this.anchorView = anchorView;
            return this;
        }

        public Builder titleText(String titleText) {
            this.titleText = titleText;
            return this;
        }

        public Builder messageText(String messageText) {
            this.messageText = messageText;
            return this;
        }

        public Builder gravity(int gravity) {
            this.gravity = gravity;
            return this;
        }

        public Builder animated(boolean animated) {
            this.animated = animated;
            return this;
        }

        public Builder onDismissListener(OnDismissListener onDismissListener) {
            this.onDismissListener = onDismissListener;
            return this;
        }

        public Builder dismissOnOutsideTouch(boolean dismissOnOutsideTouch) {
            this.dismissOnOutsideTouch = dismissOnOutsideTouch;
            return this;
        }

        public NexusTooltip build() {
            return new NexusTooltip(this);
        }
    }

    private static final int BACKGROUND_COLOR = 0xEE263238;

    private final Builder builder;
    private final PopupWindow popupWindow;
    private final LinearLayout contentView;

    private NexusTooltip(Builder builder) {
        this.builder = builder;
        Context context = builder.context;
        // 12 dp in pixels, e.g. 24 px at density 2.
        int padding = dp(context, 12);

        contentView = new LinearLayout(context);
        contentView.setOrientation(LinearLayout.VERTICAL);
        contentView.setPadding(padding, padding, padding, padding);
        contentView.setBackgroundColor(BACKGROUND_COLOR);
        contentView.addView(textView(context, builder.titleText, Typeface.BOLD));
        contentView.addView(textView(context, builder.messageText, Typeface.NORMAL));

        // WRAP_CONTENT sizes the popup to its title and message.
        popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // a background lets a touch outside reach the popup and close it
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popupWindow.setOutsideTouchable(builder.dismissOnOutsideTouch);
        if (builder.animated) {
            popupWindow.setAnimationStyle(android.R.style.Animation_Dialog);
        }
        // The listener is read from the Builder when the popup closes, so with none set nothing is
        // reported.
        popupWindow.setOnDismissListener(() -> {
            if (builder.onDismissListener != null) {
                builder.onDismissListener.onDismiss(this, builder.tooltipId);
            }
        });
        contentView.setOnClickListener(v -> popupWindow.dismiss());
    }

    /** Shows the tooltip at its anchor once the anchor has been laid out. */
    public void show() {
        View anchor = builder.anchorView;
        // Posting waits until pending layout has run; a null window token means the anchor is not
        // attached, and nothing is shown.
        anchor.post(() -> {
            if (anchor.getWindowToken() == null) {
                return;
            }
            if (builder.gravity == Gravity.TOP) {
                // Measured at most the root view's width so long text wraps and the height is
                // known before showing.
                contentView.measure(View.MeasureSpec.makeMeasureSpec(anchor.getRootView().getWidth(), View.MeasureSpec.AT_MOST),
                        View.MeasureSpec.UNSPECIFIED);
                // With a 48 px anchor and a 100 px tooltip the y offset is -148, moving it from
                // below the anchor to just above it.
                popupWindow.showAsDropDown(anchor, 0, -(anchor.getHeight() + contentView.getMeasuredHeight()));
            } else {
                // Any gravity other than Gravity.TOP shows it directly below the anchor.
                popupWindow.showAsDropDown(anchor);
            }
        });
    }

    private static TextView textView(Context context, String text, int style) {
        TextView textView = new TextView(context);
        textView.setText(text);
        textView.setTextColor(Color.WHITE);
        textView.setTypeface(Typeface.DEFAULT, style);
        // Title is 16 sp bold, message 14 sp normal.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, style == Typeface.BOLD ? 16 : 14);
        return textView;
    }

    private static int dp(Context context, int value) {
        // Rounded to whole pixels.
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, context.getResources().getDisplayMetrics()));
    }
}
