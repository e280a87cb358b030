/*
 * Checks the rating prompt StartActivity shows on a later launch, plus the dialog and overlay
 * FavorableCommentFactory builds. Launch state lives in the evaluation preferences: isFirst
 * records that a launch happened, and isEvaluation false records that the user acted on the
 * prompt, after which it no longer shows. The dialog is found through ShadowDialog, the overlay as
 * a WidgetContainer among the window manager's views, and outcomes through started intents,
 * preferences and the callback.
 */
package ivy.evaluation.favorable_comment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.android.client.R;
import com.torreza.disperse.dark.StartActivityTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLegacyCanvas;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.ArrayList;
import java.util.List;

import ivy.evaluation.FavorableCommentFactory;

@RunWith(RobolectricTestRunner.class)
public class RatingPromptTest {
    private Application app;
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Grants camera access so launch sets up the torch directly instead of asking for
        // permissions.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.FLASHLIGHT);
        prefs = app.getSharedPreferences("evaluation", Activity.MODE_PRIVATE);
    }

    /**
     * Launches the app a second time, so the rating prompt shows, and returns the prompt.
     */
    private Dialog secondLaunchPrompt() throws Exception {
        // The first launch only records isFirst; the prompt waits for the second.
        StartActivityTest.launch(app);
        assertNull(ShadowDialog.getLatestDialog());
        assertTrue(prefs.getBoolean("isFirst", false));
        StartActivityTest.launch(app);
        return ShadowDialog.getLatestDialog();
    }

    private WidgetContainer overlay() {
        // The overlay is added straight to the window manager, so it is found among its views;
        // null means none is shown.
        ShadowWindowManagerImpl windowManager = Shadow.extract(app.getSystemService(WindowManager.class));
        for (View view : windowManager.getViews()) {
            if (view instanceof WidgetContainer) {
                return (WidgetContainer) view;
            }
        }
        return null;
    }

    @Test
    public void secondLaunchShowsPromptAndFiveStarsRatesAndShowsOverlayUntilTapped() throws Exception {
        Dialog prompt = secondLaunchPrompt();
        assertTrue(prompt.isShowing());
        assertEquals("If you like Super Flashlight please give",
                ((TextView) prompt.findViewById(R.id.ivy_evaluation_good_evaluation_app_name)).getText().toString());
        assertNotNull(prompt.findViewById(R.id.ivy_evaluation_btn_mail));

        // Five stars closes the prompt, sets isEvaluation false, opens the app's store page with
        // ACTION_VIEW and shows an overlay with one child.
        prompt.findViewById(R.id.ivy_evaluation_btn_five_star).performClick();

        assertFalse(prompt.isShowing());
        assertFalse(prefs.getBoolean("isEvaluation", true));
        Intent store = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.torreza.disperse.dark", store.getDataString());
        WidgetContainer overlay = overlay();
        assertEquals(1, overlay.getChildCount());
        // Tapping the overlay removes its window.
        overlay.performClick();
        assertNull(overlay());

        // Forgets earlier dialogs; a third launch after rating must show none.
        ShadowDialog.reset();
        StartActivityTest.launch(app);
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void fiveStarOverlayClosesOnBackKeyRelease() throws Exception {
        Activity activity = StartActivityTest.launch(app).get();
        // Shows the prompt directly, with a null callback.
        FavorableCommentFactory.create(activity).showDialog("App", null);
        ShadowDialog.getLatestDialog().findViewById(R.id.ivy_evaluation_btn_five_star).performClick();
        WidgetContainer overlay = overlay();

        // Back key down alone keeps the overlay; the release removes its window and empties it.
        overlay.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertNotNull(overlay());
        overlay.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertNull(overlay());
        assertEquals(0, overlay.getChildCount());
    }

    @Test
    public void mailInAppClearsPromptWithoutRating() throws Exception {
        Dialog prompt = secondLaunchPrompt();

        // Mail switches to the form; submit then closes the prompt and marks it handled without
        // starting the store activity.
        prompt.findViewById(R.id.ivy_evaluation_btn_mail).performClick();
        prompt.findViewById(R.id.ivy_evaluation_btn_submit).performClick();

        assertFalse(prompt.isShowing());
        assertFalse(prefs.getBoolean("isEvaluation", true));
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void mailFormReportsTitleAndContentAsTyped() throws Exception {
        Activity activity = StartActivityTest.launch(app).get();
        final List<Object> results = new ArrayList<>();
        // Records each callback's three arguments in call order.
        FavorableCommentDialog.FavorableCommentCallback callback = (fiveStar, title, content) -> {
            results.add(fiveStar);
            results.add(title);
            results.add(content);
        };

        // First report: the typed texts come back as title and content, with fiveStar false.
        FavorableCommentFactory.create(activity).showDialog("App", callback);
        Dialog prompt = ShadowDialog.getLatestDialog();
        prompt.findViewById(R.id.ivy_evaluation_btn_mail).performClick();
        ((EditText) prompt.findViewById(R.id.ivy_evaluation_favorable_type_two_edit_one)).setText("Too dim");
        ((EditText) prompt.findViewById(R.id.ivy_evaluation_favorable_type_two_edit_two)).setText("Add a brighter mode");
        prompt.findViewById(R.id.ivy_evaluation_btn_submit).performClick();

        // Second report with untouched fields gives empty strings, not null.
        FavorableCommentFactory.create(activity).showDialog("App", callback);
        prompt = ShadowDialog.getLatestDialog();
        prompt.findViewById(R.id.ivy_evaluation_btn_mail).performClick();
        prompt.findViewById(R.id.ivy_evaluation_btn_submit).performClick();

        assertEquals(List.of(false, "Too dim", "Add a brighter mode", false, "", ""), results);
    }

    private static int underline(View edit) {
        // Draws the field on a Robolectric canvas and returns the paint colour of the last line
        // drawn, which needs legacy graphics mode for ShadowLegacyCanvas.
        Canvas canvas = new Canvas();
        edit.draw(canvas);
        ShadowLegacyCanvas shadow = Shadow.extract(canvas);
        return shadow.getDrawnLine(shadow.getLinePaintHistoryCount() - 1).paint.getColor();
    }

    @Test
    public void underlineTakesFocusColourWhenFocused() throws Exception {
        Activity activity = StartActivityTest.launch(app).get();
        FavorableCommentFactory.create(activity).showDialog("App", null);
        Dialog prompt = ShadowDialog.getLatestDialog();
        prompt.findViewById(R.id.ivy_evaluation_btn_mail).performClick();
        View title = prompt.findViewById(R.id.ivy_evaluation_favorable_type_two_edit_one);
        View content = prompt.findViewById(R.id.ivy_evaluation_favorable_type_two_edit_two);
        int focus = activity.getColor(R.color.ivy_evaluation_edit_focus);
        int unfocus = activity.getColor(R.color.ivy_evaluation_edit_unfocus);

        // Content starts unfocused; focusing it switches its underline colour, and moving focus to
        // title switches it back.
        assertEquals(unfocus, underline(content));
        content.requestFocus();
        assertEquals(focus, underline(content));
        title.requestFocus();
        assertEquals(unfocus, underline(content));
    }
}
