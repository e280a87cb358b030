/*
 * Drives StartActivity, the launcher activity of a torch app, through launch, permission answers,
 * button taps, key presses and lifecycle steps under Robolectric. Checks read the camera and
 * handler through private fields by name, button images by the resource their drawable came from,
 * SDK calls as log lines tagged AndroidSdk, and broadcasts, vibration and window flags through
 * shadows. Tests that grant CAMERA and FLASHLIGHT first skip the permission request. Strobe timing
 * is seen by idling the main looper in 300 ms steps.
 */
package com.torreza.disperse.dark;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Vibrator;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.android.client.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;


import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class StartActivityTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
    }

    /**
     * Starts the activity that the launcher intent of this package names, as the launcher does.
     */
    public static ActivityController<? extends Activity> launch(Application app) throws Exception {
        // Starts whatever activity the manifest's launcher entry names instead of a fixed class;
        // with no launcher entry the intent is null and this throws.
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> activity = Class.forName(intent.getComponent().getClassName())
                .asSubclass(Activity.class);
        // setup runs the activity from create through resume and makes it visible; idling the
        // looper then runs whatever it posted during launch.
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(activity, intent).setup();
        ShadowLooper.idleMainLooper();
        return controller;
    }

    private StartActivity launchGranted() throws Exception {
        // With both granted, launch sets up the camera at once instead of asking for permissions.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.FLASHLIGHT);
        return (StartActivity) launch(app).get();
    }

    private static Camera camera(Activity activity) {
        // Reads the private camera field by name, so renaming that field breaks these tests; null
        // means no camera is held.
        return ReflectionHelpers.getField(activity, "camera");
    }

    private static String flashMode(Activity activity) {
        // Reads the camera held at the moment of the call, so a camera opened again later is
        // picked up.
        return camera(activity).getParameters().getFlashMode();
    }

    private static int image(Activity activity, int id) {
        // Tells a button's current image by the resource id its drawable was created from.
        return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private static List<String> sdkCalls() {
        List<String> calls = new ArrayList<>();
        // Each SdkLog call adds one message under this tag, so the list is the SDK calls in the
        // order made.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("AndroidSdk")) {
            calls.add(item.msg);
        }
        return calls;
    }

    private void assertVibrated() {
        // Pattern 0, 100 means no wait, then one 100 ms buzz, since vibrator patterns alternate
        // off and on times.
        assertArrayEquals(new long[]{0, 100},
                shadowOf((Vibrator) app.getSystemService(Application.VIBRATOR_SERVICE)).getPattern());
    }

    @Test
    public void launchWithPermissionsTurnsTorchOnAndAddsShortcut() throws Exception {
        StartActivity activity = launchGranted();

        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, flashMode(activity));
        assertEquals(R.mipmap.flash_on, image(activity, R.id.flash_button));
        // containsAll checks only that these two calls happened, not their order or what else was
        // logged.
        assertTrue(sdkCalls().containsAll(List.of("onCreate", "showBanner 2")));
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        // The first broadcast is the install-shortcut request, and its inner intent points back at
        // StartActivity.
        Intent shortcut = shadowOf(app).getBroadcastIntents().get(0);
        assertEquals("com.android.launcher.action.INSTALL_SHORTCUT", shortcut.getAction());
        assertEquals("Super Flashlight", shortcut.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
        Intent back = shortcut.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
        assertEquals(StartActivity.class.getName(), back.getComponent().getClassName());
    }

    @Test
    public void launchWithoutPermissionsAsksAndSetsUpOnAnswer() throws Exception {
        // Without grants, launch asks for these three permissions and opens no camera yet.
        StartActivity activity = (StartActivity) launch(app).get();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.WRITE_SETTINGS}, request.requestedPermissions);
        assertNull(camera(activity));

        // Answering -1, PackageManager.PERMISSION_DENIED, for all three still turns the torch on,
        // so setup goes on whatever the answer.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{-1, -1, -1});
        ShadowLooper.idleMainLooper();

        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, flashMode(activity));
        assertEquals(R.mipmap.flash_on, image(activity, R.id.flash_button));
    }

    @Test
    public void flashButtonTogglesTorch() throws Exception {
        StartActivity activity = launchGranted();
        // Keeps the first camera, because turning the light off must release that very object.
        Camera lit = camera(activity);

        // The tap vibrates and releases the camera rather than only clearing flash mode; the next
        // tap opens a camera again and lights it.
        activity.findViewById(R.id.flash_button).performClick();
        ShadowLooper.idleMainLooper();
        assertVibrated();
        assertTrue(shadowOf(lit).isReleased());
        assertEquals(R.mipmap.flash_off, image(activity, R.id.flash_button));

        activity.findViewById(R.id.flash_button).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, flashMode(activity));
        assertEquals(R.mipmap.flash_on, image(activity, R.id.flash_button));
    }

    @Test
    public void strobeButtonFlashesOnPatternUntilTappedAgain() throws Exception {
        StartActivity activity = launchGranted();
        // Clears the launch logs so that only the strobe tap's SDK call is seen.
        ShadowLog.clear();

        activity.findViewById(R.id.strobe_button).performClick();
        // The tap logs showFullAd pause and swaps both strobe images before anything is idled.
        assertEquals(List.of("showFullAd pause"), sdkCalls());
        assertEquals(R.mipmap.strobe_on, image(activity, R.id.strobe_button));
        assertEquals(R.mipmap.strobe_icon_on, image(activity, R.id.stroke_icon));
        // Strobe starts lit, then alternates every 300 ms: torch at 0, off at 300, torch again at
        // 600.
        ShadowLooper.idleMainLooper();
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, flashMode(activity));
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, flashMode(activity));
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, flashMode(activity));

        activity.findViewById(R.id.strobe_button).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(R.mipmap.strobe_off, image(activity, R.id.strobe_button));
        assertEquals(R.mipmap.strobe_icon_off, image(activity, R.id.stroke_icon));
        // After the second tap, the flash mode read now must still hold ten seconds later, so no
        // strobe step is left queued.
        Camera after = camera(activity);
        String mode = after.getParameters().getFlashMode();
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
        assertEquals(mode, after.getParameters().getFlashMode());
    }

    @Test
    public void switchingModesEndsTheOtherMode() throws Exception {
        StartActivity activity = launchGranted();

        // Starting strobe shows the flash button as off.
        activity.findViewById(R.id.strobe_button).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(R.mipmap.flash_off, image(activity, R.id.flash_button));

        activity.findViewById(R.id.flash_button).performClick();
        // The flash button ends strobe; ten seconds of idling would expose any leftover strobe
        // step turning the torch off.
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, flashMode(activity));
        assertEquals(R.mipmap.strobe_off, image(activity, R.id.strobe_button));
        assertEquals(R.mipmap.strobe_icon_off, image(activity, R.id.stroke_icon));

        activity.findViewById(R.id.strobe_button).performClick();
        ShadowLooper.idleMainLooper();
        // Strobe started after torch mode must still alternate: the mode changes within 300 ms.
        String mode = flashMode(activity);
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        assertFalse(mode.equals(flashMode(activity)));
        assertEquals(R.mipmap.strobe_on, image(activity, R.id.strobe_button));
    }

    @Test
    public void leavingWithLightOffFreesCameraUntilNextTap() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.FLASHLIGHT);
        ActivityController<? extends Activity> controller = launch(app);
        Activity activity = controller.get();
        // A pause and resume with the torch lit leaves it lit.
        controller.pause().resume();
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, flashMode(activity));

        activity.findViewById(R.id.flash_button).performClick();
        ShadowLooper.idleMainLooper();
        Camera held = camera(activity);
        // With the light off, pause then stop releases the held camera.
        controller.pause().stop();
        assertTrue(shadowOf(held).isReleased());

        // After returning, the light stays off until tapped, and that tap opens a camera and
        // lights it.
        controller.restart().resume();
        activity.findViewById(R.id.flash_button).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, flashMode(activity));
    }

    @Test
    public void brightnessPanelShowsAtFullBrightnessAndHidesOnTap() throws Exception {
        StartActivity activity = launchGranted();
        View panel = activity.findViewById(R.id.brightness_panel);

        // Opening the panel raises window brightness to full, 1.0.
        activity.findViewById(R.id.brightness_button).performClick();
        assertEquals(View.VISIBLE, panel.getVisibility());
        assertEquals(1.0f, activity.getWindow().getAttributes().screenBrightness, 0.001f);

        ShadowLog.clear();
        // Tapping the panel hides it, sets brightness to 200 of 255, about 0.784, and logs
        // showFullAd pause.
        panel.performClick();
        assertEquals(View.GONE, panel.getVisibility());
        assertEquals(200 / 255.0f, activity.getWindow().getAttributes().screenBrightness, 0.001f);
        assertEquals(List.of("showFullAd pause"), sdkCalls());
    }

    @Test
    public void backKeyShowsAdQuitsAndCloses() throws Exception {
        StartActivity activity = launchGranted();
        ShadowLog.clear();

        // Sends a full press, down then up; together they log showFullAd pause then onQuit and
        // finish the activity.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));

        assertEquals(List.of("showFullAd pause", "onQuit"), sdkCalls());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void lifecycleReachesSdkAndDestroyStopsStrobe() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.FLASHLIGHT);
        ActivityController<? extends Activity> controller = launch(app);
        Activity activity = controller.get();
        // Starts strobe and keeps its camera, then clears the logs so only lifecycle calls are
        // seen.
        activity.findViewById(R.id.strobe_button).performClick();
        ShadowLooper.idleMainLooper();
        Camera strobing = camera(activity);
        ShadowLog.clear();

        controller.pause().resume().pause().stop().destroy();

        // Pause, resume and destroy each reach the SDK while stop logs nothing; destroy releases
        // the camera, clears the field and removes strobeRunnable from the handler, so no strobe
        // step runs afterwards.
        assertEquals(List.of("onPause", "onResume", "onPause", "onDestroy"), sdkCalls());
        assertTrue(shadowOf(strobing).isReleased());
        assertNull(camera(activity));
        Handler handler = ReflectionHelpers.getField(activity, "handler");
        assertFalse(handler.hasCallbacks(ReflectionHelpers.getField(activity, "strobeRunnable")));
    }

    @Test
    public void bootBroadcastReachesReceiverFromManifest() throws Exception {
        Intent boot = new Intent(Intent.ACTION_BOOT_COMPLETED);
        // Resolves receivers from the manifest instead of naming the class, so this checks that
        // the declaration exists.
        List<ResolveInfo> receivers = app.getPackageManager().queryBroadcastReceivers(boot, 0);
        assertEquals(BootBroadcastReceiver.class.getName(), receivers.get(0).activityInfo.name);

        // Builds the receiver through its no-arg constructor and passes if onReceive throws
        // nothing.
        Class.forName(receivers.get(0).activityInfo.name).asSubclass(BroadcastReceiver.class)
                .getDeclaredConstructor().newInstance().onReceive(app, boot);
    }
}
