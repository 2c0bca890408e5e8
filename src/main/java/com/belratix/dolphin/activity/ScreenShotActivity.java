/*
 * Runs camera mode over the game board. A tap on the camera button schedules a one-time game-loop
 * timer. The timer captures the frame on the OpenGL thread and hands the bitmap to the UI thread,
 * where a white flash and a shutter sound play and a save dialog opens. The dialog calls back into
 * this activity (save, send, discard) through its delegate. The captured bitmap is held in
 * screenShotImage and recycled by discard and onPause. Touches go to the game's GL view, and
 * exitCameraMode jumps back to GameActivity.
 */
package com.belratix.dolphin.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.belratix.app.R;
import com.belratix.app.controllers.GameController;
import com.belratix.app.controllers.InputHandling.Cursor;
import com.belratix.app.model.AppConstants;
import com.belratix.app.model.GameContext;
import com.belratix.base.activity.CallCenter;
import com.belratix.base.controllers.helpers.GameLoopTimerSelector;
import com.belratix.base.util.ViewUtil;
import com.belratix.base.view.DialogView;
import com.belratix.base.view.ImageUtil;
import com.belratix.base.view.Refreshable;
import com.belratix.dolphin.AppBase;
import com.belratix.dolphin.controllers.InputHandling.ConfirmModel;
import com.belratix.dolphin.drive.DriveEngine;
import com.belratix.dolphin.model.OnBoardExpansion;
import com.belratix.dolphin.view.SaveScreenShotDialogView;

import java.io.File;
import java.util.Date;

public class ScreenShotActivity extends S8Activity implements Refreshable,
        SaveScreenShotDialogView.Delegate {
    private ImageButton cameraButton;
    private ImageButton closeButton;
    private ImageView flashView;
    /**
     * Set on the UI thread after a successful capture, recycled and nulled by discard and onPause.
     */
    private Bitmap screenShotImage;
    private DialogView screenShotDialogView;

    public int getLayout() {
        return R.layout.screen_shot_activity;
    }

    /**
     * Runs on each resume. It clears the selected cell, the confirm suggestion and the cursor's
     * attached cell, and makes the camera button usable again.
     */
    @Override
    public void refresh() {
        GameController.instance().setSelectedCell(null);
        ConfirmModel.instance().removeSuggestion();
        Cursor.instance().setAttachedCell(null);

        cameraButton.setEnabled(true);
        // setAlpha(int) takes 0 to 255, so 255 * 1 gives a fully opaque button.
        cameraButton.setAlpha((int) (255 * 1));
        OnBoardExpansion.instance().refreshView();
        CallCenter.getGameActivity().showMisaVikView(false);

    }

    public void closeButtonTapped(View sender) {
        exitCameraMode();
    }

    /**
     * Marks the scene dirty and then defers the capture to a one-time game-loop timer instead of
     * capturing right away.
     */
    public void cameraButtonTapped(View sender) {
        DriveEngine.currentScene.dirtyScene();

        // Disable the camera button and set fade to 50%.
        cameraButton.setEnabled(false);
        // 255 * 0.5f is 127.5, which the int cast truncates to 127.
        cameraButton.setAlpha((int) (255 * 0.5f));

        // Set a one-time timer to take a screen shot.
        GameController.instance().addGameLoopTimerSelector(
                GameLoopTimerSelector.timerSelector(
                        "ScreenShotActivity.takeScreenShotInGLThread",
                        new Runnable() {
                            public void run() {
                                takeScreenShotInGLThread();
                            }
                        }, 0.2, 0, false));
    }

    /**
     * Takes two thread hops: the capture runs on the GL thread, and the result is handed to the UI
     * thread, which touches views and fields. A null image exits camera mode and shows a retry
     * message instead of flashing.
     */
    private void takeScreenShotInGLThread() {
        AppBase.runOnGLThread(new Runnable() {
            public void run() {
                // We will be running on the OpenGL thread.
                Bitmap image = DriveEngine
                        .takeScreenShotGivenOrientation(CallCenter.getGameActivity().glview.orientation);
                if (image == null) {
                    AppBase.runOnUiThread(new Runnable() {
                        public void run() {
                            exitCameraMode();
                            // Do aggressive cleanup.
                            System.gc();
                            CallCenter.getGameActivity()
                                    .showInfoMessage(
                                            "Unable to take a screen shot at this time. Please try again later.",
                                            1, 2);
                        }
                    });
                } else {
                    AppBase.runOnUiThread(new Runnable() {
                        public void run() {
                            // Written on the UI thread, the same thread that runs discard and
                            // onPause, which recycle this bitmap.
                            screenShotImage = image;
                            // 160 is the baseline Android density, so the bitmap is scaled as a
                            // medium-density image when drawn.
                            screenShotImage.setDensity(160);
                            startFlashAnimation();
                        }
                    });
                }
            }
        });
    }

    /**
     * Fades the full-screen white view from opaque to transparent over 750 ms. fillAfter keeps it
     * at the final alpha, and the end callback opens the save dialog.
     */
    private void startFlashAnimation() {
        flashView.setVisibility(View.VISIBLE);

        AlphaAnimation animation = new AlphaAnimation(1.0f, 0.0f);
        animation.setDuration(750);
        animation.setFillAfter(true);

        animation.setAnimationListener(new Animation.AnimationListener() {

            public void onAnimationStart(Animation animation) {
            }

            public void onAnimationRepeat(Animation animation) {
            }

            public void onAnimationEnd(Animation animation) {
                cameraFlashDidStop(animation);
            }
        });

        flashView.startAnimation(animation);

        AppBase.instance().playSound("camera_snap");
    }

    /**
     * The activity serves as both the dialog's context and its delegate. The camera button is
     * enabled again only here, after the flash ends.
     */
    private void cameraFlashDidStop(Animation animation) {
        flashView.setVisibility(View.GONE);

        screenShotDialogView = SaveScreenShotDialogView.dialogWithImage(this,
                this.screenShotImage, this);
        ViewUtil.showOverlay(screenShotDialogView);

        cameraButton.setEnabled(true);
        cameraButton.setAlpha((int) (255 * 1));
    }

    /**
     * Delegate callback. It dismisses the dialog and frees the bitmap but stays in camera mode, so
     * another shot can be taken.
     */
    public void discard() {
        if (screenShotDialogView != null) {
            screenShotDialogView.dismiss();
            screenShotDialogView = null;
        }
        if (screenShotImage != null) {
            screenShotImage.recycle();
            screenShotImage = null;
        }

        // Do aggressive cleanup.
        System.gc();
    }

    /**
     * Builds the name from the lowercased app name and a second-resolution timestamp, as
     * name-yyyy-MM-dd-HH-mm-ss, falling back to "captured". Callers treat a null return as a
     * failed save.
     */
    public File saveToSdCard() {
        // Generate the screen shot filename.
        String appName = getResources().getString(R.string.app_name);
        if (appName != null) {
            appName = appName.toLowerCase();
            // "\\s+" collapses a run of whitespace into one underscore, so "My  Game" becomes
            // "my_game".
            appName = appName.replaceAll("\\s+", "_");
        } else {
            appName = "captured";
        }
        CharSequence currentTimestamp = DateFormat.format(
                "yyyy-MM-dd-HH-mm-ss", new Date());
        String screenShotFilename = appName + "-" + currentTimestamp;
        Log.e("Storm8", screenShotFilename);

        // Try to store the image on the public SD card directory.
        return ImageUtil.storeBitmapInPublicPictureDirectory(this,
                this.screenShotImage, screenShotFilename, true);
    }

    /**
     * Shows a success or failure message, then leaves camera mode in both cases.
     */
    public void saveToPhotos() {
        File screenShotFile = saveToSdCard();
        if (screenShotFile != null) {

            CallCenter.getGameActivity().showInfoMessage(
                    "Your photo has been saved!", 0, 2);

        } else {

            CallCenter
                    .getGameActivity()
                    .showInfoMessage(
                            "Unable to save the photo to your SD card. Please make sure the SD card is mounted.",
                            0, 2);

        }
        exitCameraMode();
    }

    public void publishToFacebook() {
        Log.e("Storm8", "publishToFacebook has not been implemented yet.");
    }

    /**
     * Returns null when the app constants or the file is missing. Otherwise the subject and body
     * come from the app constants and the saved file is attached as a PNG stream.
     */
    private Intent intentForEmail(File screenShotFile) {
        Intent emailIntent = null;
        GameContext gameContext = GameContext.instance();
        AppConstants appConstants = gameContext.appConstants;
        if (appConstants != null && screenShotFile != null) {
            emailIntent = new Intent(Intent.ACTION_SEND);

            emailIntent.putExtra(Intent.EXTRA_SUBJECT,
                    appConstants.invitationEmailSubject);
            emailIntent.putExtra(Intent.EXTRA_STREAM,
                    Uri.fromFile(screenShotFile));
            emailIntent.putExtra(Intent.EXTRA_TEXT,
                    appConstants.invitationEmailBody);
            emailIntent.setType("image/png");

        }
        return emailIntent;
    }

    /**
     * Only a failed save leaves camera mode. On success the chooser opens, and the dialog and
     * bitmap stay in place.
     */
    public void sendToFriends() {
        File screenShotFile = saveToSdCard();
        if (screenShotFile == null) {
            CallCenter
                    .getGameActivity()
                    .showInfoMessage(
                            "Unable to save the photo to your SD card. Please make sure the SD card is mounted.",
                            1, 2);
            exitCameraMode();
        } else {
            // Start an external activity for picking an app to email the image.
            startExternalActivity(Intent.createChooser(
                    intentForEmail(screenShotFile), "Send screen shot..."));

        }
    }

    /**
     * Jumps to GameActivity with 0 for each animation argument, then resets the camera button to
     * enabled and opaque.
     */
    private void exitCameraMode() {
        if (screenShotDialogView != null) {
            screenShotDialogView.dismiss();
            screenShotDialogView = null;
        }

        AppBase.jumpToPage("GameActivity", 0,
                0, 0);
        cameraButton.setEnabled(true);
        cameraButton.setAlpha((int) (255 * 1));

    }

    public void showSaleDialog() {

    }

    /**
     * Builds the full-screen flash view, which starts hidden, and sets the overlay image views to
     * half alpha (127). It also marks the game activity as active.
     */
    public void onCreate() {
        super.onCreate();
        setContentView(getLayout());

        cameraButton = (ImageButton) findViewById(R.id.camera_button);
        cameraButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                cameraButtonTapped(v);
            }

        });
        closeButton = (ImageButton) findViewById(R.id.close_button);
        closeButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                closeButtonTapped(v);
            }

        });

        // Setup the flash view here.
        this.flashView = new ImageView(this);
        this.flashView.setBackgroundColor(Color.WHITE);
        this.flashView.setAlpha(0);
        this.flashView.setVisibility(View.GONE);

        int[] overlayImageViewIds = new int[] { R.id.imageView1,
                R.id.imageView2, R.id.imageView3, R.id.imageView4,
                R.id.imageView5 };
        for (int imageViewId : overlayImageViewIds) {
            ImageView imageView = (ImageView) this.findViewById(imageViewId);
            // Any of these ids missing from the layout is skipped.
            if (imageView != null) {
                imageView.setAlpha((int) (255 * 0.5f));
            }
        }

        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.FILL_PARENT,
                ViewGroup.LayoutParams.FILL_PARENT);
        // Added after the layout, so the flash is drawn on top of it.
        this.addContentView(flashView, layoutParams);

        CallCenter.getGameActivity().active = true;

    }

    protected void onResume() {
        super.onResume();
        refresh();
        GameController.instance().setUpdateRate(30);

    }

    /**
     * A capture still open in the dialog is dropped when the activity leaves the foreground, and
     * its bitmap is recycled.
     */
    protected void onPause() {
        super.onPause();

        if (screenShotDialogView != null) {
            screenShotDialogView.dismiss();
            screenShotDialogView = null;
        }
        if (screenShotImage != null) {
            screenShotImage.recycle();
            screenShotImage = null;
        }
    }

    protected void onDestroy() {
        super.onDestroy();
        OnBoardExpansion.instance().refreshView();
    }

    /**
     * Every touch goes to the game's GL view, and its result is returned unchanged.
     */
    public boolean onTouchEvent(MotionEvent event) {
        return CallCenter.getGameActivity().getGLView().onTouchEvent(event);
    }

    /**
     * An open overlay handles the back press first. Otherwise back leaves camera mode.
     */
    public void onBackPressed() {
        if (!ViewUtil.handleBackPressed()) {
            exitCameraMode();
        }
    }

}
