// Stand-in for the EasyDialog tip-popup library (com.github.michaelye.easydialog), which no
// registry here serves. Built from what the callers (TranslatePopupTask and its listeners) use: a
// panel holding a given view, placed next to an anchor view over a coloured full-screen layer,
// shown in an android.widget.PopupWindow. Only the members the callers use are here.
package com.michael.easydialog;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.PopupWindow;

public class EasyDialog {
    /** Panel above the anchor. */
    public static final int GRAVITY_TOP = 0;
    /** Panel below the anchor. */
    public static final int GRAVITY_BOTTOM = 1;

    /** Told when the popup has been dismissed. */
    public interface OnEasyDialogDismissed {
        void onDismissed();
    }

    /** Told once the popup is shown and its views are laid out. */
    public interface OnEasyDialogShow {
        void onShow();
    }

    private final FrameLayout panel;
    private final Layer layer;
    private View content;
    private View anchor;
    private int side = GRAVITY_TOP;
    private boolean touchOutsideDismiss = true;
    private boolean matchParent = true;
    private int marginLeft;
    private int marginRight;
    private OnEasyDialogShow showListener;
    private OnEasyDialogDismissed dismissListener;
    private PopupWindow window;

    public EasyDialog(Context context) {
        panel = new FrameLayout(context);
        layer = new Layer(context);
        layer.addView(panel);
    }

    public EasyDialog setLayout(View view) {
        content = view;
        return this;
    }

    public EasyDialog setBackgroundColor(int color) {
        panel.setBackgroundColor(color);
        return this;
    }

    public EasyDialog setLocationByAttachedView(View view) {
        anchor = view;
        return this;
    }

    public EasyDialog setGravity(int gravity) {
        side = gravity;
        return this;
    }

    public EasyDialog setTouchOutsideDismiss(boolean dismiss) {
        touchOutsideDismiss = dismiss;
        return this;
    }

    public EasyDialog setMatchParent(boolean match) {
        matchParent = match;
        return this;
    }

    public EasyDialog setMarginLeftAndRight(int left, int right) {
        marginLeft = left;
        marginRight = right;
        return this;
    }

    public EasyDialog setOutsideColor(int color) {
        layer.setBackgroundColor(color);
        return this;
    }

    public EasyDialog setOnEasyDialogShow(OnEasyDialogShow listener) {
        showListener = listener;
        return this;
    }

    public EasyDialog setOnEasyDialogDismissed(OnEasyDialogDismissed listener) {
        dismissListener = listener;
        return this;
    }

    public EasyDialog show() {
        panel.removeAllViews();
        panel.addView(content, new FrameLayout.LayoutParams(
                matchParent ? ViewGroup.LayoutParams.MATCH_PARENT : ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        window = new PopupWindow(layer, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, true);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (dismissListener != null) {
                    dismissListener.onDismissed();
                }
            }
        });
        layer.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                layer.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                if (showListener != null) {
                    showListener.onShow();
                }
            }
        });
        window.showAtLocation(anchor, Gravity.NO_GRAVITY, 0, 0);
        return this;
    }

    public void dismiss() {
        window.dismiss();
    }

    /** The full-screen layer: places the panel beside the anchor and takes outside touches. */
    private class Layer extends ViewGroup {

        Layer(Context context) {
            super(context);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            int height = MeasureSpec.getSize(heightMeasureSpec);
            setMeasuredDimension(width, height);
            int room = Math.max(0, width - marginLeft - marginRight);
            panel.measure(
                    MeasureSpec.makeMeasureSpec(room, matchParent ? MeasureSpec.EXACTLY : MeasureSpec.AT_MOST),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.AT_MOST));
        }

        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
            int[] anchorOnScreen = new int[2];
            int[] layerOnScreen = new int[2];
            anchor.getLocationOnScreen(anchorOnScreen);
            getLocationOnScreen(layerOnScreen);
            int anchorLeft = anchorOnScreen[0] - layerOnScreen[0];
            int anchorTop = anchorOnScreen[1] - layerOnScreen[1];
            int panelWidth = panel.getMeasuredWidth();
            int panelHeight = panel.getMeasuredHeight();

            int left = marginLeft;
            if (!matchParent) {
                // Centred on the anchor, kept inside the margins.
                left = anchorLeft + (anchor.getWidth() - panelWidth) / 2;
                left = Math.max(marginLeft, Math.min(left, getWidth() - marginRight - panelWidth));
            }
            int top = side == GRAVITY_TOP ? anchorTop - panelHeight : anchorTop + anchor.getHeight();
            top = Math.max(0, Math.min(top, getHeight() - panelHeight));
            // Only the panel is placed; the library also draws a triangle pointing from the panel
            // to the anchor, which this stub leaves out.
            panel.layout(left, top, left + panelWidth, top + panelHeight);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            boolean outside = event.getX() < panel.getLeft() || event.getX() >= panel.getRight()
                    || event.getY() < panel.getTop() || event.getY() >= panel.getBottom();
            if (event.getAction() == MotionEvent.ACTION_DOWN && outside && touchOutsideDismiss) {
                dismiss();
            }
            // Touches the panel leaves unhandled never reach the screen below.
            return true;
        }
    }
}
