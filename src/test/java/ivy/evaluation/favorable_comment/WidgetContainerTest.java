/*
 * Tests WidgetContainer on its own over a plain Activity: attach and detach adding and removing
 * its window, back and menu keys reaching the WidgetListener, and a draggable container moving its
 * window with the finger while telling a drag from a tap. The listener records each callback in
 * events, with back reporting handled and menu not.
 */
package ivy.evaluation.favorable_comment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WidgetContainerTest {
    private Activity activity;
    private final List<String> events = new ArrayList<>();

    private final WidgetContainer.WidgetListener listener = new WidgetContainer.WidgetListener() {
        @Override
        public boolean onBackPressed() {
            events.add("back");
            return true;
        }

        @Override
        public boolean onMenuPressed() {
            events.add("menu");
            return false;
        }

        @Override
        public void onContainerClicked() {
            events.add("click");
        }
    };

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private int windowsOf(View view) {
        // Counts how often the view is registered as a window, so a double add would show as 2.
        ShadowWindowManagerImpl windowManager = Shadow.extract(activity.getSystemService(WindowManager.class));
        return Collections.frequency(windowManager.getViews(), view);
    }

    private static void touch(View view, int action, float x, float y) {
        // Builds a single-pointer event with zero times and no meta state.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    @Test
    public void attachAddsOneWindowAndDetachRemovesIt() {
        WidgetContainer container = new WidgetContainer.WidgetContainerBuilder().build(activity);

        // A second attach while attached is ignored, leaving one window.
        container.attach();
        container.attach();
        assertEquals(1, windowsOf(container));

        container.detach();
        assertEquals(0, windowsOf(container));
    }

    @Test
    public void backAndMenuReachListenerOnKeyReleaseOnly() {
        WidgetContainer container = new WidgetContainer.WidgetContainerBuilder().build(activity);
        container.setWidgetListener(listener);

        // Key down is not consumed and calls nothing; only the release reaches the listener, and
        // back's true comes back from dispatch.
        assertFalse(container.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        container.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        assertEquals(Collections.emptyList(), events);

        assertEquals(true, container.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK)));
        container.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU));
        assertEquals(List.of("back", "menu"), events);
    }

    @Test
    public void draggableContainerFollowsFingerAndSmallMoveIsTap() {
        WidgetContainer.WidgetContainerBuilder builder = new WidgetContainer.WidgetContainerBuilder();
        builder.draggable = true;
        builder.width = 200;
        builder.height = 200;
        WidgetContainer container = builder.build(activity);
        container.setWidgetListener(listener);
        container.attach();
        // Gives the container its 200 by 200 bounds so the touch points fall inside it.
        container.layout(0, 0, 200, 200);

        // A drag from 100,100 to 300,400 sets x to 300 − 100 = 200, the finger less its offset
        // inside the view, and y to screenHeight − 400 − 100; a drag this long reports no click.
        touch(container, MotionEvent.ACTION_DOWN, 100, 100);
        touch(container, MotionEvent.ACTION_MOVE, 300, 400);
        touch(container, MotionEvent.ACTION_UP, 300, 400);
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) container.getLayoutParams();
        assertEquals(200, params.x);
        assertEquals(container.screenHeight - 400 - 100, params.y);
        assertEquals(Collections.emptyList(), events);

        // A 15 pixel move counts as a tap: the listener hears a click and x stays 200.
        touch(container, MotionEvent.ACTION_DOWN, 300, 400);
        touch(container, MotionEvent.ACTION_MOVE, 315, 415);
        touch(container, MotionEvent.ACTION_UP, 315, 415);
        assertEquals(List.of("click"), events);
        assertEquals(200, params.x);
    }
}
