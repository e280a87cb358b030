/*
 * Runs a flashlight screen on the legacy Camera API. onCreate sets up the window, the ad SDK and
 * the shortcut, then initViews runs, either directly or after the permission request, to wire the
 * buttons and turn the torch on. toggleFlash and toggleStrobe share one camera handle and one
 * handler; each cancels all queued runnables and clears the other mode's flag before posting its
 * own, so torchOn and strobeOn are never both true. The brightness panel raises window brightness
 * while shown, and a rating dialog and full-screen ads run at set points in the flow.
 */
package com.torreza.disperse.dark;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.android.client.AndroidSdk;
import com.android.client.R;

import ivy.evaluation.FavorableCommentFactory;
import ivy.evaluation.favorable_comment.FavorableCommentDialog;

public class StartActivity extends Activity implements View.OnClickListener {
    private ImageView flashSwitch;
    private ImageView brightnessButton;
    private ImageView strobeButton;
    private ImageView strobeIcon;

    private LinearLayout brightnessPanel;

    /**
     * torchOn and strobeOn record which mode the buttons show, and onPause reads them to decide
     * whether the camera may be released.
     */
    private boolean torchOn;
    private boolean strobeOn;
    private boolean panelVisible;

    private Camera camera;
    private Camera.Parameters cameraParams;

    private SharedPreferences prefs;
    private SharedPreferences.Editor prefsEditor;
    private final int baseValue = 1;

    private Handler handler = new Handler();
    /**
     * Starts at -1 so the first strobe step is 0, which is even and turns the torch on. It is
     * never reset, so a restarted strobe resumes mid-pattern.
     */
    private int flashStep = -1;
    /**
     * Delay after each strobe step, indexed by flashStep mod 18. Because the length is even, even
     * indices always follow a torch-on step and odd ones an off step. For example, step 5 is off
     * for 900, step 6 is on for 900, and index 17 holds the 2100 off gap before the cycle repeats.
     */
    private int[] strobeDelays = new int[]{300, 300, 300, 300, 300, 900, 900, 300, 900, 300, 900, 900, 300, 300, 300, 300, 300, 2100};

    private Runnable torchRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                // Parameters are fetched fresh before each change. Any exception, including one
                // from a null camera after a failed open, is only printed and leaves torchOn and
                // the icon as toggleFlash set them.
                camera.startPreview();
                cameraParams = camera.getParameters();
                cameraParams.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                camera.setParameters(cameraParams);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Turns the light off by releasing the camera, then reopens it so the next toggle has a handle
     * without calling openCamera. onPause releases that handle while the light is off.
     */
    private Runnable torchOffRunnable = new Runnable() {
        @Override
        public void run() {
            if (camera != null) {
                camera.release();
                camera = null;
                camera = Camera.open();
            }
        }
    };

    /**
     * Reschedules itself after every step until cancelCallbacks removes it. Any exception ends the
     * loop, and the strobe is switched off so the buttons show it.
     */
    private Runnable strobeRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                camera.startPreview();
                ++flashStep;

                // Even steps switch the torch on and odd steps switch it off, so the light
                // alternates on each run.
                if (flashStep % 2 == 0) {
                    cameraParams = camera.getParameters();
                    cameraParams.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                    camera.setParameters(cameraParams);
                } else {
                    cameraParams = camera.getParameters();
                    cameraParams.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                    camera.setParameters(cameraParams);
                }

                // The chosen delay is how long the state just set lasts before the next step.
                handler.postDelayed(this, strobeDelays[flashStep % strobeDelays.length]);
            } catch (Exception e) {
                e.printStackTrace();
                // strobeOn is still true here, so this takes the off branch and posts
                // torchOffRunnable.
                toggleStrobe();
            }
        }
    };

    private void openCamera() {
        try {
            // Releases any held handle first, since opening the camera again while this process
            // holds it fails. On failure camera stays null and the exception is only printed.
            if (camera != null) {
                camera.release();
                camera = null;
            }

            camera = Camera.open();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setBrightness(int value) {
        Window window = getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        // screenBrightness takes 0 to 1, so the value is on a 0 to 255 scale: 255 gives 1.0 and
        // 200 gives about 0.78.
        layoutParams.screenBrightness = value / 255.0f;
        window.setAttributes(layoutParams);
    }

    public static void addShortcut(Context context) {
        Intent shortcut = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");

        // This runs on every onCreate; duplicate false asks the launcher not to add a second copy.
        shortcut.putExtra("duplicate", false);
        // Shortcut name
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, context.getResources().getString(R.string.app_name));
        // Shortcut icon
        Intent.ShortcutIconResource iconRes = Intent.ShortcutIconResource.fromContext(context, R.mipmap.ic_launcher);
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, iconRes);


        Intent intent = new Intent(Intent.ACTION_SYNC);
        // Activity
        intent.putExtra("from", true);
        intent.setClass(context, StartActivity.class);
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, intent);

        // Send broadcast to Launcher
        context.sendBroadcast(shortcut);
    }

    private void vibrate() {
        Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        // No initial delay, then 100 ms of vibration; repeat index -1 plays it once.
        long[] pattern = {0, 100};
        vibrator.vibrate(pattern, -1);
    }

    private void checkPermissions() {
        int permissionCamera = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA);
        int permissionFlash = ContextCompat.checkSelfPermission(this, Manifest.permission.FLASHLIGHT);

        // initViews runs here only when both are granted; otherwise onRequestPermissionsResult
        // runs it once the user answers.
        if (permissionCamera == PackageManager.PERMISSION_GRANTED &&
                permissionFlash == PackageManager.PERMISSION_GRANTED) {
            initViews();
        } else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.WRITE_SETTINGS},
                    1);
        }
    }

    private void initViews() {
        flashSwitch = findViewById(R.id.flash_button);
        brightnessButton = findViewById(R.id.brightness_button);
        strobeButton = findViewById(R.id.strobe_button);
        strobeIcon = findViewById(R.id.stroke_icon);
        brightnessPanel = findViewById(R.id.brightness_panel);

        flashSwitch.setOnClickListener(this);
        brightnessButton.setOnClickListener(this);
        strobeButton.setOnClickListener(this);
        brightnessPanel.setOnClickListener(this);

        //评价功能
        if (prefs.getBoolean("isEvaluation", true)) {
            if (!prefs.getBoolean("isFirst", false)) {
                prefsEditor.putBoolean("isFirst", true);
                prefsEditor.apply();
            } else {
                FavorableCommentFactory.create(this).showDialog( "Super Flashlight", new FavorableCommentDialog.FavorableCommentCallback() {
                    @Override
                    public void onResult(boolean fiveStar, String title, String content) {
                        prefsEditor.putBoolean("isEvaluation", false);
                        prefsEditor.apply();
                        // Only a five-star answer opens rateUs, but any answer stops future
                        // dialogs.
                        if (fiveStar) {
                            AndroidSdk.rateUs();
                        }
                    }
                });
            }
        }
        // torchOn starts false, so this turns the light on as soon as the screen is ready.
        toggleFlash();
        AndroidSdk.showBanner(2);
    }

    private void releaseCamera() {
        if (camera != null) {
            camera.release();
            camera = null;
        }
    }

    /**
     * Removes every queued post of the three runnables. This is also what stops strobeRunnable,
     * which otherwise keeps rescheduling itself.
     */
    private void cancelCallbacks() {
        if (torchRunnable != null) {
            handler.removeCallbacks(torchRunnable);
        }

        if (torchOffRunnable != null) {
            handler.removeCallbacks(torchOffRunnable);
        }

        if (strobeRunnable != null) {
            handler.removeCallbacks(strobeRunnable);
        }
    }

    private void toggleFlash() {
        if (torchOn) {
            torchOn = false;
            // Cancelling first stops a queued torch or strobe step from turning the light back on
            // after the off step.
            cancelCallbacks();
            handler.post(torchOffRunnable);
            flashSwitch.setImageResource(R.mipmap.flash_off);
        } else {
            torchOn = true;
            cancelCallbacks();

            // The strobe's callbacks were already cancelled above, so only its flag and icons need
            // resetting.
            if (strobeOn) {
                strobeOn = false;
                strobeButton.setImageResource(R.mipmap.strobe_off);
                strobeIcon.setImageResource(R.mipmap.strobe_icon_off);
            }

            // torchOffRunnable reopens the camera, so this only opens one after a failed open, at
            // first start or after onPause released it.
            if (camera == null) {
                openCamera();
            }

            handler.post(torchRunnable);
            flashSwitch.setImageResource(R.mipmap.flash_on);
        }
    }

    /**
     * Shares the camera with toggleFlash; starting either mode ends the other.
     */
    private void toggleStrobe() {
        if (strobeOn) {
            strobeOn = false;
            cancelCallbacks();
            handler.post(torchOffRunnable);
            strobeButton.setImageResource(R.mipmap.strobe_off);
            strobeIcon.setImageResource(R.mipmap.strobe_icon_off);
        } else {
            // Every strobe start requests a full-screen ad before the camera work.
            AndroidSdk.showFullAd("pause");

            strobeOn = true;
            cancelCallbacks();

            // The torch needs no camera change here because strobeRunnable sets the flash mode on
            // its first step.
            if (torchOn) {
                torchOn = false;
                flashSwitch.setImageResource(R.mipmap.flash_off);
            }

            if (camera == null) {
                openCamera();
            }

            handler.post(strobeRunnable);
            strobeButton.setImageResource(R.mipmap.strobe_on);
            strobeIcon.setImageResource(R.mipmap.strobe_icon_on);
        }
    }

    private void showPanel() {
        if (!panelVisible) {
            // Full brightness while the panel is shown; hidePanel drops it to 200, not to the
            // level before.
            setBrightness(255);

            panelVisible = true;
            brightnessPanel.setVisibility(View.VISIBLE);
        }
    }

    private void hidePanel() {
        if (panelVisible) {
            setBrightness(200);

            AndroidSdk.showFullAd("pause");

            panelVisible = false;
            brightnessPanel.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        // Every button vibrates before acting, and clicks on other views are ignored.
        switch (v.getId()) {
            case R.id.flash_button:
                vibrate();
                toggleFlash();
                break;
            case R.id.brightness_button:
                vibrate();
                showPanel();
                break;
            case R.id.strobe_button:
                vibrate();
                toggleStrobe();
                break;
            case R.id.brightness_panel:
                vibrate();
                hidePanel();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // requestWindowFeature must come before setContentView, or the window throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_start);

        // The ad SDK is set up before initViews can show its banner.
        AndroidSdk.onCreate(this, new AndroidSdk.Builder());

        prefs = getSharedPreferences("evaluation", MODE_PRIVATE);
        prefsEditor = prefs.edit();
        addShortcut(this);


        // Runtime permissions exist from API level M. Older versions grant them at install, so
        // initViews runs straight away.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            checkPermissions();
        } else {
            initViews();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AndroidSdk.onDestroy();

        // Callbacks are cancelled first so no queued step touches the camera after release.
        cancelCallbacks();
        releaseCamera();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            AndroidSdk.showFullAd("pause");

            // super.onKeyDown still runs, so Back keeps its default handling after the ad and quit
            // calls.
            AndroidSdk.onQuit();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();

        AndroidSdk.onPause();

        // A light left on keeps shining; otherwise other apps get the camera until the next toggle.
        if (!torchOn && !strobeOn) {
            releaseCamera();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Runs initViews whatever grantResults hold, so the buttons are wired even if a permission
        // was refused.
        initViews();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Each lifecycle call is forwarded to AndroidSdk, and onResume passes the activity as
        // well.
        AndroidSdk.onResume(this);
    }
}
