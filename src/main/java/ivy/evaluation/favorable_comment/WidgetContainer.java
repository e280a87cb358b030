/*
 * Hosts views in a window of its own, added straight to the WindowManager rather than to an
 * activity. WidgetContainerBuilder collects window settings, and the private constructor turns
 * them into WindowManager.LayoutParams. attach adds the window and detach removes it, with the
 * attached flag preventing a double add or remove. Back and menu key releases and clicks (or, when
 * draggable, taps) are passed to a WidgetListener, and a draggable container follows the finger by
 * updating its window position.
 */
package ivy.evaluation.favorable_comment;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.PixelFormat;
import android.os.Build;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

public class WidgetContainer extends FrameLayout implements View.OnClickListener {
    private WindowManager windowManager;
    WindowManager.LayoutParams layoutParams;
    /**
     * Set only after addView succeeds, and cleared before removeView, so a failed remove is not
     * retried.
     */
    private boolean attached = false;
    private WidgetListener widgetListener;


    /**
     * while the container could be drag and move
     */
    boolean draggable;
    // last touch position in screen coordinates
    private float downX;
    /**
     * Reset after each move step that passes the threshold, so the next step is measured from
     * there.
     */
    private float downY;
    /**
     * Becomes true once a move passes 20 pixels; an up event with it still false counts as a
     * click.
     */
    private boolean moved = false;
    //device screen height
    int screenHeight;


    private WidgetContainer(Context context, WidgetContainerBuilder builder) {
        super(context);
        this.draggable = builder.draggable;
        int flags = builder.flags;
        // FLAG_NOT_TOUCH_MODAL lets touches outside this window reach the windows behind it.
        if (!builder.touchModal) {
            flags |= WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        }
        // a non-focusable container uses only this flag
        if (!builder.focusable) {
            // Assignment, not OR: the builder flags and the not-touch-modal flag are dropped, so
            // with focusable false and touchModal false, flags ends as FLAG_NOT_FOCUSABLE alone.
            flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        }

        layoutParams = new WindowManager.LayoutParams(builder.width,
                builder.height, builder.type, flags, PixelFormat.TRANSPARENT);
        layoutParams.gravity = builder.gravity;
        layoutParams.screenOrientation = builder.screenOrientation;

        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // Read once here and used by the drag code to turn a raw y coordinate into a window
        // offset.
        screenHeight = windowManager.getDefaultDisplay().getHeight();
        setOnClickListener(this);
        // From KitKat on, the container hides the status and navigation bars in sticky immersive
        // mode.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            setFitsSystemWindows(true);
            setSystemUiVisibility(SYSTEM_UI_FLAG_LOW_PROFILE
                    | SYSTEM_UI_FLAG_HIDE_NAVIGATION // hide nav bar
                    | SYSTEM_UI_FLAG_FULLSCREEN // hide status bar
                    | SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        }
    }

    /**
     * Any exception from addView is printed and leaves attached false, so attach can be tried
     * again.
     */
    public void attach() {
        if (!attached && windowManager != null) {
            try {
                windowManager.addView(this, layoutParams);
                attached = true;
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Does nothing unless attach has succeeded.
     */
    public void detach() {
        if (attached && windowManager != null) {
            try {
                attached = false;
                windowManager.removeView(this);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only the ACTION_UP of back and menu reaches the listener; down events, other keys and
        // keys the listener returns false for go to the default handling.
        switch (event.getKeyCode()) {

            case KeyEvent.KEYCODE_BACK:
                if (event.getAction() == KeyEvent.ACTION_UP && widgetListener != null
                        && widgetListener.onBackPressed()) {
                    return true;
                }
                break;

            case KeyEvent.KEYCODE_MENU:
                if (event.getAction() == KeyEvent.ACTION_UP && widgetListener != null
                        && widgetListener.onMenuPressed()) {
                    return true;
                }
                break;
        }
        return super.dispatchKeyEvent(event);

    }

    public interface WidgetListener {

        boolean onBackPressed();

        boolean onMenuPressed();

        void onContainerClicked();
    }

    @Override
    public void onClick(View v) {
        if (widgetListener != null) {
            widgetListener.onContainerClicked();
        }
    }

    public void setWidgetListener(WidgetListener widgetListener) {
        this.widgetListener = widgetListener;
    }

    /**
     * When draggable, every touch is taken from child views so this container can track the drag;
     * otherwise children receive touches as usual.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return draggable;
    }

    @Override
    public boolean onTouchEvent( @NonNull MotionEvent event ) {
        if (draggable) {
            int action = event.getAction();
            // An up with no move past the threshold is treated as a click; after a drag the up
            // falls through to FrameLayout.
            if (action == MotionEvent.ACTION_UP) {
                if (!moved && widgetListener != null) {
                    widgetListener.onContainerClicked();
                    return true;
                }
            } else if (action == MotionEvent.ACTION_DOWN) {
                downX = event.getRawX();
                downY = event.getRawY();
                moved = false;
                return true;
            } else if (action == MotionEvent.ACTION_MOVE) {
                float moveX = event.getRawX() - downX;
                float moveY = event.getRawY() - downY;
                // Moves under 20 pixels on both axes are ignored, so a shaky tap still counts as a
                // click.
                if (Math.abs(moveX) > 20 || Math.abs(moveY) > 20) {
                    moved = true;
                    downX = event.getRawX();
                    downY = event.getRawY();
                    // Centers the window on the finger: with the finger at raw (300, 500), a 200
                    // by 100 view and screen height 1920, x = 300 - 100 = 200 and y = 1920 - 500 -
                    // 50 = 1370.
                    layoutParams.x = (int) downX - this.getWidth() / 2;
                    layoutParams.y = screenHeight - (int) downY - this.getHeight() / 2;
                    windowManager.updateViewLayout(this, layoutParams);
                }

            }
            return super.onTouchEvent(event);
        }
        return super.onTouchEvent(event);
    }

    /**
     * The defaults give a full-screen, focusable, touch-modal, non-draggable container; code in
     * this package sets the fields directly, since there are no setters.
     */
    public static class WidgetContainerBuilder {

        boolean draggable = false;

        boolean focusable = true;

        boolean touchModal = true;
        /**
         * SCREEN_ORIENTATION_BEHIND takes the orientation of the activity beneath the window.
         */
        int screenOrientation = ActivityInfo.SCREEN_ORIENTATION_BEHIND;

        int gravity = Gravity.NO_GRAVITY;

        int width = ViewGroup.LayoutParams.MATCH_PARENT;

        int height = ViewGroup.LayoutParams.MATCH_PARENT;

        /**
         * From KitKat on, the window type is TYPE_TOAST and the flags lay it out full screen over
         * the lock screen; below KitKat it is TYPE_SYSTEM_ALERT with only FLAG_ALT_FOCUSABLE_IM.
         */
        int type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT ?
                WindowManager.LayoutParams.TYPE_TOAST : WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        int flags = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT ?
                WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | WindowManager.LayoutParams.FLAG_FULLSCREEN
                        | WindowManager.LayoutParams.FLAG_LAYOUT_INSET_DECOR | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                        | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                : WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM;

        /**
         * Each call creates a new container from the builder's current values.
         */
        public WidgetContainer build(Context context) {
            return new WidgetContainer(context, this);
        }

    }
}
