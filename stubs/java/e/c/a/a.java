// Stand-in for the shrunk popup library class e.c.a.a (the library is unknown, so its shortened
// names stay). Built from what the callers (TranslatePopupTask and its listeners) use: a panel
// holding a given view, placed next to an anchor view over a coloured full-screen layer, shown in
// an android.widget.PopupWindow. The members, as the callers use them:
//   v(View) content, t(int) panel colour, x(View) anchor, u(int) side of the anchor
//   (0 above, 1 below), D(boolean) a touch outside the panel dismisses, z(boolean) panel as wide
//   as the screen less the margins, y(int, int) left and right margins in pixels, C(int) colour of
//   the layer outside the panel, B(g_2) told once the popup is shown and laid out, A(f_2) told
//   when the popup has gone, E() show, j() dismiss.
package e.c.a;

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

public class a {
    private static final int ABOVE = 0;

    /** Told when the popup has been dismissed. */
    public interface f_2 {
        void a();
    }

    /** Told once the popup is shown and its views are laid out. */
    public interface g_2 {
        void a();
    }

    private final FrameLayout panel;
    private final Layer layer;
    private View content;
    private View anchor;
    private int side = ABOVE;
    private boolean touchOutsideDismiss = true;
    private boolean matchParent = true;
    private int marginLeft;
    private int marginRight;
    private g_2 showListener;
    private f_2 dismissListener;
    private PopupWindow window;

    public a(Context context) {
        panel = new FrameLayout(context);
        layer = new Layer(context);
        layer.addView(panel);
    }

    public a v(View view) {
        content = view;
        return this;
    }

    public a t(int color) {
        panel.setBackgroundColor(color);
        return this;
    }

    public a x(View view) {
        anchor = view;
        return this;
    }

    public a u(int gravity) {
        side = gravity;
        return this;
    }

    public a D(boolean dismiss) {
        touchOutsideDismiss = dismiss;
        return this;
    }

    public a z(boolean match) {
        matchParent = match;
        return this;
    }

    public a y(int left, int right) {
        marginLeft = left;
        marginRight = right;
        return this;
    }

    public a C(int color) {
        layer.setBackgroundColor(color);
        return this;
    }

    public a B(g_2 listener) {
        showListener = listener;
        return this;
    }

    public a A(f_2 listener) {
        dismissListener = listener;
        return this;
    }

    public a E() {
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
                    dismissListener.a();
                }
            }
        });
        layer.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                layer.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                if (showListener != null) {
                    showListener.a();
                }
            }
        });
        window.showAtLocation(anchor, Gravity.NO_GRAVITY, 0, 0);
        return this;
    }

    public void j() {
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
            int top = side == ABOVE ? anchorTop - panelHeight : anchorTop + anchor.getHeight();
            top = Math.max(0, Math.min(top, getHeight() - panelHeight));
            panel.layout(left, top, left + panelWidth, top + panelHeight);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            boolean outside = event.getX() < panel.getLeft() || event.getX() >= panel.getRight()
                    || event.getY() < panel.getTop() || event.getY() >= panel.getBottom();
            if (event.getAction() == MotionEvent.ACTION_DOWN && outside && touchOutsideDismiss) {
                j();
            }
            // Touches the panel leaves unhandled never reach the screen below.
            return true;
        }
    }
}
