/*
 * Runs a photo screen that shows a live back-camera preview through the Camera2 API, dims
 * everything outside a square capture frame, and either captures a picture or sends a photo picked
 * from the gallery. onResume starts a background HandlerThread, and once camera permission and the
 * TextureView surface exist, openCamera picks the back lens, sizes the preview and an ImageReader,
 * and opens the device under cameraLock; the device's onOpened callback then builds the capture
 * session. A shutter tap goes through takePicture, which checks the daily limit and then either
 * issues one capture or turns the gallery image into a 1200 px Base64 JPEG for ShootingTask. For a
 * capture, ImageAvailableListener rotates the JPEG, crops it to the frame and writes it to DCIM.
 * Daily counts live in a database row keyed by today's date, and web API errors reach the UI as
 * numbered messages handled by MessageHandler.
 */
package com.bridetra.dev.view.d_camera;

import android.Manifest;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ImageFormat;
import android.graphics.Insets;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CameraMetadata;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.location.Location;
import android.location.LocationManager;
import android.media.Image;
import android.media.ImageReader;
import android.media.MediaActionSound;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Size;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.view.WindowMetrics;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;
import androidx.core.content.ContextCompat;
import androidx.navigation.NavController;
import androidx.navigation.NavGraph;
import androidx.navigation.Navigation;

import app.agreement.MultiScreenClickListener;
import analytics.Analytics;
import base.BaseActivity;
import base.BaseFragment;
import dialog.ErrorDialogClickListener;
import app.camera.CaptureResultCallback;
import app.camera.CaptureSessionCallback;
import app.camera.DismissClickListener;
import app.camera.LocationConsumer;
import app.camera.MediaScanListener;
import app.camera.ShootingButtonClickListener;
import app.camera.ShootingDelayedTask;
import app.camera.ShootingDescriptionDialog;
import app.camera.ShootingDialogClickListener;
import app.camera.ZoomTouchListener;
import remoteconfig.RemoteConfig;
import remoteconfig.RemoteConfigSettings;
import app.dialog.DialogListeners;
import dialog.MessageDialogFragment;
import app.handler.PauseHandler;
import androidx.preference.PreferenceManager;
import app.task.ShootingTask;
import app.cyrozo.callback.FragmentCancelListener;
import app.cyrozo.callback.CyrozoDialogCancelListener;

import com.appsflyer.AppsFlyerLib;
import com.bridetra.dev.data.db.AppDataBase;
import com.bridetra.dev.data.db.ShootNumber;
import com.bridetra.dev.data.db.ShootNumberDao;
import com.bridetra.dev.service.WebApiErrorResponse;
import com.bridetra.dev.service.WebApiTaskExecutor;
import com.bridetra.dev.service.WebApiUtil;
import com.bridetra.dev.view.ShootingActivity;
import com.bridetra.dev.view.e_menu.GatePairActivity;

import jp.co.bridetra.NANICOLENS.R;

import security.PrefsHelper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.security.GeneralSecurityException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executor;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;
import listener.RemoteConfigActivateListener;
import app.handler.DelayedStep;

/**
 * Shutter and back button taps arrive through onClick; the other buttons get listener objects that
 * hold this fragment and a numeric code.
 */
public class ShootingFragment extends BaseFragment implements View.OnClickListener {
    // 撮影ボタン、生物・植物のカテゴリ切り替えボタン
    public ImageView shutterButton,creatureButton,plantButton;
    /**
     * Side in pixels of both the square capture frame and the square photoView, set in
     * onViewCreated from the screen width; takePicture divides 1200 by it when sending a gallery
     * image.
     */
    public double frameSize;
    /**
     * Maps a display rotation to the degrees used both for the capture request's JPEG_ORIENTATION
     * and for rotating the decoded image in ImageAvailableListener.
     */
    public static final SparseIntArray ORIENTATIONS = new SparseIntArray();
    public ShootingActivity activity;
    public SwitchCompat categorySwitch;
    public AutoFitTextureView textureView;
    public CameraDevice cameraDevice; //カメラインスタンス
    public CameraCharacteristics cameraCharacteristics;  //カメラ特有の情報を取得
    public Surface surface; //カメラ用のバッファ
    public CaptureRequest.Builder previewRequestBuilder; //カメラ設定
    public CameraCaptureSession captureSession;//カメラキャプチャセッション
    public CameraManager cameraManager; //カメラマネージャ
    public String cameraId;  //カメラロードのための　ＩＤ
    public String savedFileName;
    public ShootingCropView cropView;
    public ImageView shootingLine,loadPictureButton;
    public Size previewSize;
    /**
     * viewWidth and viewHeight are written only in onSurfaceTextureAvailable, and openCamera and
     * the crop scaling read them; ratioWidth and ratioHeight are written by setAspectRatio and
     * read by openCamera when it fits the texture layout.
     */
    public int viewWidth,viewHeight,zoomStep = 1,ratioWidth,ratioHeight;
    public ImageReader imageReader;
    /**
     * hasPreviewImage makes takePicture send photoView's contents instead of capturing from the
     * camera; isFromGallery marks that the shown image came from the picker. Several reset paths
     * clear these flags together with isCaptured.
     */
    public boolean isPhotoSelected = false,hasPreviewImage=false,isFromGallery=false;
    public PhotoView photoView;
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    public float lastPinchDistance = 0.0f;
    public Location lastLocation;
    public Window window;
    public TextView shotCountView;
    /**
     * True from onResume, once camera permission is held, until onPause; onSurfaceTextureAvailable
     * opens the camera only while it is true.
     */
    public boolean isPreviewActive = false;
    public boolean isFromCyrozoDetail = false;
    /**
     * Set when takePicture issues a camera capture; the logout success path and the
     * GatePairActivity result use it to decide whether to return to the live preview.
     */
    public boolean isCaptured = false;
    public boolean isLoggedIn;
    /**
     * dailyLimit takes loginDailyLimit or guestDailyLimit in onViewCreated, both parsed from
     * remote config values.
     */
    public int loginDailyLimit, guestDailyLimit, dailyLimit;//撮影上限回数
    /**
     * shotsTaken is loaded from the row's allowNumber and compared with dailyLimit in takePicture;
     * shotCount is loaded from shootNumber and shown to guests. saveShootNumber writes both back.
     */
    public int shotCount, shotsTaken = 0;
    public MediaActionSound shutterSound; // シャターサウンド
    public  int animalPlantCategory=1;
    public  boolean  isPermissionChecked = false;
    /**
     * One permit. openCamera takes it before opening and the device state callback gives it back,
     * so closeCamera, which also takes it, waits for an open in flight to settle; onResume
     * schedules a reopen only while a permit is free.
     */
    public final Semaphore cameraLock = new Semaphore(1);
    public AppDataBase database;
    public ProgressBar progressBar;
    /**
     * imageSavedLatch is replaced by takePicture before each capture and counted down by
     * ImageAvailableListener; locationLatch is replaced on each shutter tap in onClick.
     */
    public CountDownLatch imageSavedLatch = new CountDownLatch(1);
    public CountDownLatch locationLatch = new CountDownLatch(1);
    public SharedPreferences.Editor prefEditor;
    /**
     * Its fragment field stays null until onResume sets it, and processMessage ignores messages
     * until then.
     */
    public MessageHandler messageHandler = new MessageHandler();
    public CameraCaptureSession.CaptureCallback captureCallback;
    public Handler backgroundHandler;

    /**
     * Always returns an ArrayList, which the callers only use as a plain list. A null context
     * gives an empty list, which callers read as every permission granted.
     */
    public static List<String> getUngrantedPermissions(Context context, String... permissions) {
        // A new list on every call, so callers may change it freely.
        ArrayList<String> ungranted = new ArrayList<>();
        if(context == null) return ungranted;
        // Permissions are checked in the order given, so the result keeps the caller's order; for
        // example CAMERA granted and both location permissions denied gives the two location
        // entries.
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                ungranted.add(permission);
            }
        }
        return ungranted;
    }

    /**
     * Added to activity.touchListeners in onViewCreated and onResume only when that list is empty,
     * and removed in onPause.
     */
    public final ShootingActivity.TouchListener zoomTouchListener = new ZoomTouchListener(this);
    /**
     * Example: Surface.ROTATION_0 maps to 90 and ROTATION_90 maps to 0.
     */
    static
    {
        ORIENTATIONS.append(Surface.ROTATION_0,90);
        ORIENTATIONS.append(Surface.ROTATION_90,0);
        ORIENTATIONS.append(Surface.ROTATION_180,270);
        ORIENTATIONS.append(Surface.ROTATION_270,180);
    }

    //surfaceTexture
    public final TextureView.SurfaceTextureListener surfaceTextureListener = new TextureView.SurfaceTextureListener()
    {
        // Draws the dimming mask once per new surface and opens the camera if onResume already
        // marked the preview active, which covers a resume that happened before the surface
        // existed.
        @Override
        public void onSurfaceTextureAvailable(@NonNull SurfaceTexture surfaceTexture, int width, int height)
        {

                // The only place these are written; onSurfaceTextureSizeChanged does nothing, so
                // later size changes leave them at the first size.
                viewWidth = width;
                viewHeight = height;
            // The frame view's positions relative to its parent are used directly as mask bitmap
            // coordinates.
            int shootWindowLeft = shootingLine.getLeft();
            int shootWindowTop = shootingLine.getTop();
            int shootWindowRight = shootingLine.getRight();
            int shootWindowBottom = shootingLine.getBottom();

            // 撮影枠の外側を半透明で塗り、枠の内側を透明にする
            cropView.maskBitmap = Bitmap.createBitmap(cropView.maskWidth, cropView.maskHeight, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(cropView.maskBitmap);
            cropView.maskPaint.reset();
            // SRC writes the paint's color and alpha straight into the pixels instead of blending;
            // the second pass depends on this, since drawing TRANSPARENT with the default SRC_OVER
            // would leave the dimmed pixels unchanged.
            cropView.maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
            // Alpha 51 of 255 is 20 percent black.
            cropView.maskPaint.setColor(Color.argb(51, 0, 0, 0));
            cropView.maskPaint.setMaskFilter(null);
            Rect backgroundRect = new Rect(0, 0, cropView.maskBitmap.getWidth(), cropView.maskBitmap.getHeight());
            canvas.drawRect(backgroundRect, cropView.maskPaint);
            cropView.maskPaint.reset();
            cropView.maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
            cropView.maskPaint.setColor(Color.TRANSPARENT);
            cropView.maskPaint.setMaskFilter(null);
            // The clear hole is 6 px smaller than the frame view on each side; a frame spanning
            // 100 to 856 leaves 106 to 850 undimmed.
            Rect frameRect = new Rect(shootWindowLeft+6, shootWindowTop+6, shootWindowRight-6, shootWindowBottom-6);
            canvas.drawRect(frameRect, cropView.maskPaint);

            // When the surface appears after onResume, this call opens the camera, because
            // onResume then only re-sets this listener.
            if(isPreviewActive) {
                openCamera();
            }

        }

        @Override
        public boolean onSurfaceTextureDestroyed(@NonNull SurfaceTexture surfaceTexture)
        {
            // Returning true lets TextureView release the SurfaceTexture itself.
            return true;
        }

        @Override
        public void onSurfaceTextureSizeChanged(@NonNull SurfaceTexture surfaceTexture, int width, int height)
        {

        }
        @Override
        public void onSurfaceTextureUpdated(@NonNull SurfaceTexture surfaceTexture)
        {

        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // activity is assigned here before any other lifecycle method of this fragment reads it.
        super.onCreateView(inflater, container, savedInstanceState);
        activity = (ShootingActivity) requireActivity();
        // 戻るキーを無効にする
        OnBackPressedCallback onBackPressedCallback = new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
            }
        };
         // The callback does nothing and is tied to the view lifecycle, so system back presses are
         // swallowed while this view exists; leaving goes through the back button and goBack.
         if (activity !=null) activity.getOnBackPressedDispatcher().addCallback(getViewLifecycleOwner(), onBackPressedCallback);
        return inflater.inflate(R.layout.fragment_shooting, container, false);
    }

    /**
     * Turns numbered messages into dialogs: 1 shows showErrorDialog's message for the code, 2 a
     * web API error mapped from the code, 3 a user error with OK and cancel listeners; logout
     * sends codes 1 and 2 through sendHandlerMessage.
     */
    public static class MessageHandler extends PauseHandler {
        public ShootingFragment fragment;
        @Override
        public final void processMessage(Message message) {
            // fragment is assigned in onResume; messages processed earlier are dropped here.
            if(null == fragment) return;

            Bundle data = message.getData();
            // The key matches the one logout puts into the bundle before sending codes 1 and 2.
            String errorCode = data.getString("errorCode");

            switch (message.what) {
                case 1:
                    // オフラインの場合のダイアログを表示
                    fragment.showErrorDialog(errorCode);
                    break;
                case 2:
                    // WebAPIにエラーが発生した場合のダイアログを表示
                    String errorMessage = "";
                    // Only SE00002 and ME00001 get their own text; every other code falls back to
                    // the generic menu message.
                    switch (errorCode){
                        case "SE00002":
                            errorMessage = fragment.getString(R.string.web_api_error_message_SE00002);
                            break;
                        case "ME00001":
                            errorMessage = fragment.getString(R.string.web_api_error_message_ME00001);
                            break;
                        default:
                            errorMessage =  fragment.getString(R.string.web_api_error_message_SE000XX_menu);
                            break;
                    }
                    MessageDialogFragment webApiErrorDialog = new MessageDialogFragment();
                    webApiErrorDialog.message = errorMessage;
                    webApiErrorDialog.negativeButtonText = fragment.getString(R.string.dialog_ok); // 閉じる
                    webApiErrorDialog.setCancelable(false);
                    webApiErrorDialog.show(fragment.getParentFragmentManager(), "");
                    break;
                // Unlike codes 1 and 2, this dialog carries a fixed message and handles both
                // buttons through listeners that receive this fragment and a code.
                case 3:
                    MessageDialogFragment userErrorDialog = new MessageDialogFragment();
                    userErrorDialog.message =  fragment.getString(R.string.web_api_error_message_UE00001);
                    userErrorDialog.positiveButtonText = fragment.getString(R.string.dialog_ok);
                    userErrorDialog.positiveListener = new ShootingDialogClickListener(fragment, 0);
                    userErrorDialog.negativeButtonText=fragment.getString(R.string.dialog_cancel);
                    userErrorDialog.negativeListener = new CyrozoDialogCancelListener(fragment, 2);
                    userErrorDialog.setCancelable(false);
                    userErrorDialog.show(fragment.getParentFragmentManager(), "");
                    break;
            }
        }

        @Override
        public final boolean storeMessage(Message message) {
            return true;
        }
    }

    /**
     * 撮影した画像を読み取り、撮影枠で切り取って保存する
     */
    public final ImageReader.OnImageAvailableListener imageAvailableListener = new ImageAvailableListener();

    /**
     * Runs on backgroundHandler's thread, given to the reader in openCamera. It decodes the JPEG,
     * rotates it by the display rotation, crops the part under the capture frame, writes it to
     * DCIM, starts a media scan and counts down imageSavedLatch.
     */
    public class ImageAvailableListener implements ImageReader.OnImageAvailableListener {
        /**
         * MediaScanListener receives this listener object, and this field carries the outer
         * fragment with it.
         */
        public final ShootingFragment fragment = ShootingFragment.this;

        @Override
        public void onImageAvailable(ImageReader imageReader) {
            // The reader was created with at most one image, so this image must be closed, as the
            // finally block does, before the next capture can be acquired.
            Image image = imageReader.acquireNextImage();
            // A JPEG Image holds the whole compressed file in its single plane.
            ByteBuffer byteBuffer = image.getPlanes()[0].getBuffer();
            byte[] bytes = new byte[byteBuffer.remaining()];
            byteBuffer.get(bytes);

            // 外部ストレージのDCIMフォルダにファイルを作成
            File dcimFolder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);

            // ファイル名を作成する
            String fileName = "nanicolens" + System.currentTimeMillis() + ".jpg";
            // Set before writing and reset to null if writing fails, so the scan below is skipped
            // for failed saves.
            savedFileName = fileName;
            // カメラで撮った画像を引き取る
            FileOutputStream fileOutputStream = null;
            // The full-size capture is decoded into memory before cropping.
            Bitmap decoded = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);

            //デバイスの向きに合わせて画像を回転
            int orientation = activity != null ? ORIENTATIONS.get(activity.getDisplay().getRotation()) : 0;
            // Example: ROTATION_0 gives 90 degrees, turning a 4032x3024 capture into 3024x4032,
            // since createBitmap with a rotation matrix sizes the result to the rotated bounds.
            Matrix matrix = new Matrix();
            matrix.setRotate(orientation,  decoded.getWidth() / 2.0f, decoded.getHeight() / 2.0f);
            Bitmap rotatedBitmap = Bitmap.createBitmap(decoded, 0, 0, decoded.getWidth(), decoded.getHeight(), matrix, true);

            //取得した写真から切り取るサイズを調整
            int photoWidth = rotatedBitmap.getWidth();
            // Scale is the smaller of the photo-to-view ratios. Example: a 3024x4032 photo in a
            // 1080x1920 view gives 2.8 and 2.1, so scale is 2.1.
            int photoHeight = rotatedBitmap.getHeight();
            double scaleWidth = (double) photoWidth / viewWidth;
            double scaleHeight = (double) photoHeight / viewHeight;
            double scale;
            if (scaleWidth < scaleHeight) {
                scale = (double) photoWidth / viewWidth;
            } else {
                scale = (double) photoHeight / viewHeight;
            }
            // startX first holds half the frame width, and the next line turns it into the photo's
            // centre minus that half scaled, which centres the crop horizontally; startY keeps the
            // frame's top edge.
            int startX = shootingLine.getWidth() / 2;
            int startY = shootingLine.getTop();
            int cropWidth = shootingLine.getWidth();
            int cropHeight = shootingLine.getHeight();

            //画像を切り取る
            startX = (int) (photoWidth / 2.0 - startX * scale);
            // Compound assignment of a double to an int truncates. Example with scale 2.1, a 756
            // px frame at top 400 on a 3024 wide photo: startX = 1512 - 793.8 = 718, startY = 840,
            // cropWidth = cropHeight = 1587.
            startY *= scale;
            cropWidth *= scale;
            cropHeight *= scale;
            try {
                // createBitmap throws IllegalArgumentException when the rectangle reaches outside
                // the rotated bitmap; the catch below then clears savedFileName.
                Bitmap adjustedBitmap = Bitmap.createBitmap(rotatedBitmap, startX, startY, cropWidth, cropHeight);
                // Direcotry に jpg を作成する。
                File file = new File(dcimFolder, fileName);
                fileOutputStream = new FileOutputStream(file);
                // 切り取った写真を保存する
                adjustedBitmap.compress(Bitmap.CompressFormat.JPEG, 80, fileOutputStream);
                // JPEG quality 80 is used for the saved crop.
                fileOutputStream.close();
            } catch (IOException | IllegalArgumentException e) {
                e.printStackTrace();
                savedFileName = null;
            } finally {
                // Closing the Image frees the reader's single slot for the next capture.
                image.close();
                try {
                    if (null != fileOutputStream) {
                        fileOutputStream.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // メディアスキャンに登録
            String[] saveFilePath = new String[] { dcimFolder + "/" + fileName };
            // The path is built even after a failed save, but the scan below runs only when
            // savedFileName is still set.
            String[] saveFileMimeType = new String[] { "image/jpeg" };
            // A null activity also skips the scan, since the scan needs an application context.
            if (activity != null && savedFileName != null) {
                MediaScannerConnection.scanFile(activity.getApplicationContext(), saveFilePath, saveFileMimeType, new MediaScanListener(this));
            }
            // Counted down even when writing the file failed, with savedFileName then null. It is
            // also counted down before the media scan started above has finished, so waiters are
            // not told the file is indexed.
            imageSavedLatch.countDown();
        }
    }
    /**
     * onStartでカメラの権限の設定
     */
    @Override
    public void onStart()
    {
        // Runs after onViewCreated, so window and the buttons are already set here.
        super.onStart();
        // The sound is loaded on every start and released in onStop; onClick checks for null
        // before playing it.
        shutterSound = new MediaActionSound();
        shutterSound.load(MediaActionSound.STOP_VIDEO_RECORDING);
        // Clears the no-touch flag that onClick sets during a capture.
        window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        // Screen-view analytics with screen id D-1 are sent only for a live-camera start, not a
        // return from the gallery.
        if(!isFromGallery) {
            final Map<String, Object> map = new HashMap<>();
            try {
                map.put("gidpk", PrefsHelper.getAccountId(requireContext()));
                map.put("app_user_id", PrefsHelper.getAppUserId(requireContext()));
            } catch (GeneralSecurityException | IOException e) {
                e.printStackTrace();
            }
            map.put("screen_id", "D-1");
            Analytics.getInstance().logEvent("screen_view", map);
            Analytics.getInstance().flush();
        }

        // Code 1 is the load-picture action of ShootingButtonClickListener.
        loadPictureButton.setOnClickListener(new ShootingButtonClickListener(this, 1));
        updateCategoryUi();
        String[] permissions = new String[]{Manifest.permission.CAMERA}; //the permission we are requesting
        // Applies only after the first-start flag has been cleared through onActivityResult
        // request 3. If the system reports that a rationale should be shown, a denial message
        // appears instead of a new request.
        if(!isPermissionChecked && activity != null && !PreferenceManager.getDefaultSharedPreferences(requireActivity()).getBoolean("key_camera_first_start", true)) {
            if(activity.shouldShowRequestPermissionRationale(permissions[0])) {
                // 以前に許可されなかった場合はアラートを表示する
                if (!isFromGallery) {
                    showMessageDialog(getString(R.string.camera_perm_deny));
        }
            } else {
                requestCameraPermissions();
            }
        }
    }
    /**
     * カメラ権限が許可されているか否かのチェック
     * 許可されていない権限があればリクエストする
     */
    public final void requestCameraPermissions()
    {
        // Request code 1 matches the branch in onRequestPermissionsResult.
        String[] permissions = new String[]{Manifest.permission.CAMERA,
                Manifest.permission.ACCESS_FINE_LOCATION, // Location
                Manifest.permission.ACCESS_COARSE_LOCATION, // Location
        }; //the permission we are requesting
        // getContext can be null after detach; getUngrantedPermissions then returns an empty list
        // and the else branch runs as if all were granted.
        final List<String> ungrantedPermissions = getUngrantedPermissions(getContext(), permissions);
        // When everything is already granted, the buttons are enabled here without calling
        // openCamera; opening then waits for onResume or the surface callback.
        if(!ungrantedPermissions.isEmpty()) {
            // 許可されていないパーミッションがある場合、パーミッションリクエスト
            requestPermissions(ungrantedPermissions.toArray(new String[0]), 1);
        } else {
            //camera permission is granted
            creatureButton.setEnabled(true);
            plantButton.setEnabled(true);
            shutterButton.setEnabled(true);
            updateCategoryUi();
        }
    }
    /**
     * onStop でシャッター音を解放する
     */
    @Override
    public void onStop() {
        // Cleared after release so onClick will not play a released sound.
        if (shutterSound != null) shutterSound.release();
        shutterSound = null;
        super.onStop();
    }
    /**
     *  カメラビューを作る
     */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // Wires views, sizes the capture frame, reads the daily limits and today's shot count, and
        // shows the first-start dialog. Runs before onStart and onResume, which rely on the fields
        // set here.
        shutterButton = view.findViewById(R.id.shutter_button);  //カメラ撮影ボタン
        ImageButton backButton = view.findViewById(R.id.backButton);
        textureView = view.findViewById(R.id.texture);//カメラビューを表示するエリアのサイズ
        textureView.setSurfaceTextureListener(surfaceTextureListener);
        TextView loginStateView = view.findViewById(R.id.login_state_textView);
        shotCountView = view.findViewById(R.id.number_of_shots_textView);
        // Kept in a field; onResume and onActivityResult fetch their own editors separately.
        prefEditor = PrefsHelper.getPrefsEditor(getContext());
        progressBar = view.findViewById(R.id.progressBar);


        loginStateView.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
        shotCountView.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG); //shotcountview
        shutterButton.setOnClickListener(this); //ボタンクリックイベントを取得
        backButton.setOnClickListener(this);
        // Disabled until camera permission is confirmed in requestCameraPermissions,
        // onRequestPermissionsResult or onResume.
        shutterButton.setEnabled(false);
        isPermissionChecked = false;

        // When set, onResume resets to the live preview and calls navigateToCamera.
        if (getArguments() != null) {
            isFromCyrozoDetail = getArguments().getBoolean("isFromCyrozoDetail");
        }

        // 画面のタッチ無効フラグを解除
        if (activity != null) {
            // This window is used by onStart, onPause, onClick and the logout paths to set and
            // clear FLAG_NOT_TOUCHABLE.
            window = activity.getWindow();
        }
        window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);

        // cropView draws the mask built in onSurfaceTextureAvailable.
        cropView = view.findViewById(R.id.shooting_crop_view);
        shootingLine = view.findViewById(R.id.shooting_line);//撮影枠のサイズ
        ViewGroup.LayoutParams shootingLineParams = shootingLine.getLayoutParams();


        Resources resources = requireContext().getResources();
        DisplayMetrics displayMetrics = resources.getDisplayMetrics();

        if (activity != null) {
            // getCurrentWindowMetrics and getInsetsIgnoringVisibility need API level 30.
            WindowMetrics windowMetrics = activity.getWindowManager().getCurrentWindowMetrics();

            WindowInsets windowInsets = windowMetrics.getWindowInsets();
            Insets insets=windowInsets.getInsetsIgnoringVisibility(WindowInsets.Type.systemBars());
            // Frames are 85% of the screen width when the window height minus the left and right
            // system-bar insets exceeds 1920 px, and 70% otherwise. Example: 1080 px wide gives
            // 918 or 756. If activity is null, frameSize stays 0.
            if(1920<windowMetrics.getBounds().height()-insets.left-insets.right) {
                frameSize = displayMetrics.widthPixels*0.85;
            }
            else{
                frameSize = displayMetrics.widthPixels*0.70;
            }
        }
            // The capture frame and photoView (below) are both frameSize squares. The crop and the
            // 1200 px upload scale depend on this.
            shootingLineParams.height = shootingLineParams.width = (int) frameSize;

        // Hides the base activity's frameLayout while this screen is shown.
        BaseActivity baseActivity = (BaseActivity) getActivity();
        if(null != baseActivity){
            if(null != baseActivity.frameLayout) {
                baseActivity.frameLayout.setVisibility(View.GONE);
            }
        }

        if(!isFromGallery) {
            if (activity != null) {
                // Adding only to an empty list keeps this listener from being registered twice
                // across onViewCreated and onResume.
                if (activity.touchListeners.size() == 0) {
                    activity.touchListeners.add(zoomTouchListener);
                }
            }
        }

        // photoView is sized to the same frameSize square as the frame, so getViewBitmap returns a
        // frameSize square.
        photoView = view.findViewById(R.id.photo);
        loadPictureButton = view.findViewById(R.id.load_picture);
        ViewGroup.LayoutParams photoViewParam =  photoView.getLayoutParams();
        photoViewParam.height = photoViewParam.width = (int) frameSize;

        categorySwitch = view.findViewById(R.id.category_witch_button);
        if (activity != null) {
        // Starts with the disabled thumb; updateCategoryUi swaps it once a category is known.
        categorySwitch.setThumbDrawable(getResources().getDrawable(R.drawable.shooting_switch_disable, activity.getTheme()));
        }

        //生物・植物のカテゴリ切り替えボタン
        creatureButton = view.findViewById(R.id.select_creature_btn); //生物
        plantButton = view.findViewById(R.id.select_plant_btn);  //植物ボタン
        // The creature button uses MultiScreenClickListener with code 2, while the plant button
        // uses ShootingButtonClickListener with code 0.
        creatureButton.setOnClickListener(new MultiScreenClickListener(this,2));
        plantButton.setOnClickListener(new ShootingButtonClickListener(this, 0));


        // Decides below whether the guest count is shown and which daily limit applies.
        isLoggedIn = PrefsHelper.isLoggedIn(getActivity());

        // Remote Config から撮影上限回数を取得
        final String key_photograph_daily_limit_login = "photograph_daily_limit_login";
        final String key_photograph_daily_limit_not_login = "photograph_daily_limit_not_login";
        RemoteConfig remoteConfig = RemoteConfig.getInstance();
        // 43200 seconds is a 12 hour minimum between fetches.
        RemoteConfigSettings configSettings = new RemoteConfigSettings.Builder().setMinimumFetchIntervalInSeconds(43200L).build();
        remoteConfig.setConfigSettingsAsync(configSettings);
        remoteConfig.setDefaults(R.xml.remote_config_defaults);
        // The fetch finishes later and reports to RemoteConfigActivateListener; the reads below
        // run right away, so they see the defaults or values activated earlier.
        remoteConfig.fetchAndActivate()
                .addOnCompleteListener(new RemoteConfigActivateListener(this,2));

        // Integer.parseInt needs each config value to be a plain integer string.
        loginDailyLimit = Integer.parseInt(remoteConfig.getString(key_photograph_daily_limit_login));
        guestDailyLimit = Integer.parseInt(remoteConfig.getString(key_photograph_daily_limit_not_login));

        // One ShootNumber row per calendar day, found by getTodayDate's string.
        database = AppDataBase.getInstance(getContext());
        ShootNumberDao dao = database.shootNumberDao();
        String today = getTodayDate();
        ShootNumber shootNumber = dao.findByShootDate(today);
        // The first visit of a day inserts a row with shootNumber 5 and allowNumber 0.
        if(null == shootNumber){
            shootNumber = new ShootNumber();
            shootNumber.shootDate = today;
            shootNumber.shootNumber = 5; // 初回は5を設定
            shootNumber.allowNumber = 0; // 持ち越しを0回を保存
            dao.insert(shootNumber);
        }

        // Example: a new day's row gives shotsTaken 0 and shotCount 5, so with a guest limit of 10
        // takePicture allows a capture.
        shotsTaken = shootNumber.allowNumber; // 持ち越し回数
        shotCount = shootNumber.shootNumber; // 撮影再開数
        // Only the shown count is clamped; the stored row keeps its value.
        if(shotCount < 0){ shotCount = 0; }// 0未満の場合0を表示

        if (isLoggedIn) {
            //ログインユーザーは撮影回数を表示しない
            loginStateView.setVisibility(View.GONE);
            shotCountView.setVisibility(View.GONE);
            dailyLimit = loginDailyLimit;

        } else {
            //ゲストユーザーの表記を出す
            loginStateView .setVisibility(View.VISIBLE);
            shotCountView.setVisibility(View.VISIBLE);
            dailyLimit = guestDailyLimit;
            // The string is formatted with the remaining count and the daily limit, for example 5
            // and 10.
            shotCountView.setText(getString(R.string.camera_shoot_num, shotCount ,dailyLimit));
        }

        //初回起動時は撮影説明ダイアログを表示する
        boolean isFirst = PreferenceManager.getDefaultSharedPreferences(requireActivity()).getBoolean("key_camera_first_start", true);
        // Request code 3 matches the case in onActivityResult that clears this flag and asks for
        // permissions.
        if(isFirst) {
            ShootingDescriptionDialog shootingDescriptionDialog = new ShootingDescriptionDialog();
            shootingDescriptionDialog.setTargetFragment(this, 3);
            shootingDescriptionDialog.setCancelable(false);
            shootingDescriptionDialog.show(getParentFragmentManager(),
                    "shooting_description_fragment");
        }
    }
    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
    }
    /**
     * Reads the category from preferences, defaulting to 0. Value 1 sets the switch unchecked and
     * 2 sets it checked, both with the active thumb and the same creature_camera shutter; any
     * other value shows the disabled thumb and shutter and leaves the switch as it was.
     */
    public final void updateCategoryUi(){
        Context context = getContext();
        // The field set here is what the rest of the code treats as the current category.
        this.animalPlantCategory = PreferenceManager.getDefaultSharedPreferences(context).getInt("key_category_animal_plant", 0);
        if(this.animalPlantCategory == 1){
            //生物の場合
            if (activity != null) {
                categorySwitch.setThumbDrawable(getResources().getDrawable(R.drawable.shooting_switch_thumb, activity.getTheme()));
                shutterButton.setBackground(getResources().getDrawable(R.drawable.creature_camera, activity.getTheme()));
            }
            categorySwitch.setChecked(false);
            categorySwitch.jumpDrawablesToCurrentState();

        } else if(this.animalPlantCategory == 2) {
            // 植物の場合
            if (activity != null) {
            categorySwitch.setThumbDrawable(getResources().getDrawable(R.drawable.shooting_switch_thumb, activity.getTheme()));
            shutterButton.setBackground(getResources().getDrawable(R.drawable.creature_camera, activity.getTheme()));
            }
            categorySwitch.setChecked(true);
            categorySwitch.jumpDrawablesToCurrentState();

        }else{
            if (activity != null) {
            categorySwitch.setThumbDrawable(getResources().getDrawable(R.drawable.shooting_switch_disable, activity.getTheme()));
            shutterButton.setBackground(getResources().getDrawable(R.drawable.creature_disable_camera, activity.getTheme()));
            }
        }
    }
    /**
     * カメラのパーミッションを許可がある状態でとる
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Handles request 1 from requestCameraPermissions; an empty result, which the system gives
        // when the request is interrupted, is ignored.
        if(requestCode == 1 && grantResults.length > 0) {
            // Set only for a granted CAMERA entry; the camera opens after the loop only if it was
            // set and no denial returned first.
            boolean isCameraPermissionGranted = false;
            //check if the permission is all granted
            for(int i = 0; i < permissions.length; i++){
                // Location grants and denials change nothing here; requestLocation checks those
                // permissions itself.
                if (grantResults[i] == PackageManager.PERMISSION_GRANTED){
                    if(permissions[i].equals(Manifest.permission.CAMERA)) {
                        creatureButton.setEnabled(true);
                        plantButton.setEnabled(true);
                        shutterButton.setEnabled(true);
                        isCameraPermissionGranted = true; //camera permission is granted
                    }
                    // A storage grant opens the image picker with request 2, which
                    // onActivityResult handles in its default branch.
                    if(permissions[i].equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), 2);


                    }
                } else {
                    // カメラ写真からの写真に切り替えている場合はスキップ
                    if (!isFromGallery && permissions[i].equals(Manifest.permission.CAMERA)) {
                        // A camera denial on the live-camera path disables the buttons, shows the
                        // denial message and returns, so later entries are not examined and
                        // openCamera is not called.
                        cameraId = "1";
                        creatureButton.setEnabled(false);
                        plantButton.setEnabled(false);
                        shutterButton.setEnabled(false);
                        showMessageDialog(getString(R.string.camera_perm_deny));
                        return;
                    } else if (permissions[i].equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        showMessageDialog(getString(R.string.photo_perm_deny));
                        return;
                    }
                }
            }
            // Opens directly instead of waiting for onResume, using whatever surface size
            // onSurfaceTextureAvailable recorded.
            if(isCameraPermissionGranted){
                openCamera();
            }
        }
    }
    /**
     * 他の画面に行くときの処理
     */
    @Override
    public void onPause() {
        // Posted rather than run, so DelayedStep code 8 runs after onPause and the superclass call
        // have finished.
        new Handler(Looper.getMainLooper()).post(new DelayedStep(this, 8));
        if(!isFromGallery) {
            if (activity != null) {
                // Removes only this fragment's listener, letting onResume add it back into an
                // empty list.
                if (activity.touchListeners.size() != 0) {
                    activity.touchListeners.remove(zoomTouchListener);
                }
            }
        }
        // Clears the capture-time no-touch flag so the next screen receives touches.
        window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        super.onPause();
        // Stops onSurfaceTextureAvailable from opening the camera while paused.
        isPreviewActive = false;

    }
    /**
     * 画面復帰時にカメラを準備する
     */
    @Override
    public void onResume()
    {
        // Assigned first, so messages sent from here on reach this fragment.
        messageHandler.fragment = this;
        // ShootingDelayedTask code 1 runs after onResume returns.
        new Handler(Looper.getMainLooper()).post(new ShootingDelayedTask(this, 1));
        if(!isFromGallery) {
            if (activity != null) {
                if (activity.touchListeners.size() == 0) {
                    activity.touchListeners.add(zoomTouchListener);
                }
            }
        }
        // Both results are read before super.onResume and used further down.
        int cameraPermission = ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.CAMERA); //permission request for camera
        int storagePermission = ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE); //permission request for storage
        isPermissionChecked = false;
        super.onResume();
        // A pending web login error is cleared before its dialog is shown, so it appears once.
        boolean isBridetraLoginError = PrefsHelper.isWebLoginError(getContext());
        if (isBridetraLoginError) {
            SharedPreferences.Editor prefEditor = PrefsHelper.getPrefsEditor(getContext());
            PrefsHelper.setWebLoginError(prefEditor, false);
            String message = getString(R.string.dialog_message_web_login_error);
            showDialog(message, DismissClickListener.INSTANCE, null);
        }
        //カメラ処理を別スレッドで非同期に行う
        HandlerThread thread = new HandlerThread("CameraPicture");
        // A new thread on each resume; captures and the image reader created after this post their
        // work to the new handler.
        thread.start();
        // openCamera passes this handler to the image reader, so it must be set before the camera
        // opens.
        backgroundHandler = new Handler(thread.getLooper());

        //メニューからホーム画面へ遷移させる flag ON
        if(PrefsHelper.isTransitionHome(getContext())) {
            // The transition-home flag closes the camera and finishes the activity with backHome
            // through goBack.
            goBack(true, false);
        }

        // The buttons are disabled here only when both storage and camera are missing; the return
        // below covers camera alone.
        if (storagePermission != PackageManager.PERMISSION_GRANTED && cameraPermission != PackageManager.PERMISSION_GRANTED) {
            creatureButton.setEnabled(false);
            plantButton.setEnabled(false);
            shutterButton.setEnabled(false);
            updateCategoryUi();
        }
        //カメラアクセス許可がない場合カメラ遷移しない
        if (cameraPermission != PackageManager.PERMISSION_GRANTED) {
            // Without camera permission the preview is never marked active, so the surface
            // callback will not open the camera.
            return;
        }
        creatureButton.setEnabled(true);
        plantButton.setEnabled(true);
        shutterButton.setEnabled(true);

        // Must be set before the surface check, since onSurfaceTextureAvailable reads it.
        this.isPreviewActive = true;
        // If the surface is not ready, onSurfaceTextureAvailable opens the camera later; otherwise
        // ShootingDelayedTask code 2 runs after 300 ms, and only while no open holds cameraLock.
        if (!textureView.isAvailable()) {
            textureView.setSurfaceTextureListener(surfaceTextureListener);
        } else {
            if (cameraLock.availablePermits() > 0) mainHandler.postDelayed(new ShootingDelayedTask(this, 2), 300);
        }
        // Returning from the detail screen clears the preview state, shows the texture again and
        // rebuilds navigation through navigateToCamera.
        if(isFromCyrozoDetail){
            isFromCyrozoDetail = false;
            photoView.setVisibility(View.GONE);
            textureView.setVisibility(View.VISIBLE);
            hasPreviewImage = false;
            isPhotoSelected = false;
            isFromGallery = false;
            navigateToCamera();
        }
    }
    /**
     * カメラを閉じる
     */
    @Override
    public void onDestroy() {
        // Closes the session, device and reader before the fragment goes away; closeCamera can
        // block while an open is pending.
        closeCamera();
        super.onDestroy();
    }
    /**
     * Static and called from onOpened with the fragment, after openCamera has set previewSize and
     * imageReader. Returns quietly if the device, surface or preview size is missing.
     */
    public static void createCameraPreviewSession(ShootingFragment fragment){
        if( null == fragment.cameraDevice || !fragment.textureView.isAvailable() || null == fragment.previewSize){
            return;
        }
        // getSurfaceTexture can still be null when isAvailable is true, so it is checked again.
        SurfaceTexture surfaceTexture = fragment.textureView.getSurfaceTexture();
        if(null != surfaceTexture){
            // Sizes the texture's buffers to the chosen preview size rather than the view size.
            surfaceTexture.setDefaultBufferSize(fragment.previewSize.getWidth(),fragment.previewSize.getHeight());
            fragment.surface = new Surface(surfaceTexture);
            // The session's outputs are the ImageReader surface first and a preview surface
            // second.
            List<Surface> surfaceList = new ArrayList<>(2);
            surfaceList.add(fragment.imageReader.getSurface());//outputsurface
            surfaceList.add(new Surface(fragment.textureView.getSurfaceTexture()));
            try {
                // TEMPLATE_PREVIEW gives settings tuned for frame rate; takePicture later builds
                // the single capture from this same builder.
                fragment.previewRequestBuilder=fragment.cameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW);//メインプレビューリクエスト
            } catch (CameraAccessException e) {
                e.printStackTrace();
                return;
            }
            // fragment.surface is kept in a field and is the preview request's target.
            fragment.previewRequestBuilder.addTarget(fragment.surface);
            try {
                // A null handler makes the session callbacks run on the calling thread's looper;
                // CaptureSessionCallback receives the configured session.
                fragment.cameraDevice.createCaptureSession(surfaceList,new CaptureSessionCallback(fragment), null);
            } catch (CameraAccessException e) {
                e.printStackTrace();
            }
        }
    }
    /**
     * Writes shotCount and shotsTaken into today's row. If no row exists, for example after local
     * midnight passed since onViewCreated, a row is inserted and both counts are set to 1 before
     * being written.
     */
    public static void saveShootNumber(ShootingFragment fragment) {
        ShootNumberDao dao = fragment.database.shootNumberDao();
        ShootNumber shootNumber = dao.findByShootDate(fragment.getTodayDate());
        if (null == shootNumber) {
            shootNumber = new ShootNumber();
            shootNumber.shootDate = fragment.getTodayDate();
            shootNumber.shootNumber = 0;
            shootNumber.allowNumber = 0;
            dao.insert(shootNumber);
            fragment.shotCount = 1;
            fragment.shotsTaken = 1;
        }
        // When a row exists, the in-memory counts overwrite it unchanged.
        shootNumber.shootNumber = fragment.shotCount;
        shootNumber.allowNumber = fragment.shotsTaken;
        dao.update(shootNumber);
    }
    @Override
    /**
     * アクティビティから戻ってきたときのイベントを取得　requestコードを判定をする
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Dispatches on requestCode: 3 is the first-start dialog, 11 the GatePairActivity return,
        // 12 a login flow, and everything else, including the picker's request 2, is treated as an
        // image pick.
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // commit writes synchronously, so onStart's later read of the flag already sees false.
            case 3:
                SharedPreferences.Editor editor = PrefsHelper.getPrefsEditor(getContext());
                editor.putBoolean("key_camera_first_start", false);
                editor.commit();
                requestCameraPermissions();
                break;
            case 11:
                Bundle bundle = new Bundle();
                bundle.putString("content", "login");
                if (activity != null) {
                    // Only a RESULT_OK return opens the web login screen; the UI reset below runs
                    // for every result.
                    if(resultCode == Activity.RESULT_OK){
                        NavController navController = Navigation.findNavController(activity, R.id.nav_host_fragment);
                       navController.navigate(R.id.action_navigation_camera_to_navigation_web, bundle);

                    }
                }

                // Same reset as the non-GatePair path of logout's success branch.
                window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                progressBar.setVisibility(View.INVISIBLE);//the loading progress bar
                // With a capture done, the preview state is cleared and the camera screen rebuilt;
                // otherwise the texture is hidden.
                if(isCaptured){
                    photoView.setVisibility(View.GONE);
                    hasPreviewImage = false;
                    isPhotoSelected = false;
                    isFromGallery = false;
                    isCaptured = false;
                    textureView.setVisibility(View.VISIBLE);
                    navigateToCamera();
                }else {
                    textureView.setVisibility(View.INVISIBLE);
                }

                break;

            // A non-OK result has no break and falls into the default branch below.
            case 12:
                if (resultCode == Activity.RESULT_OK) {
                    Bundle bundle1 = new Bundle();
                    bundle1.putString("content", "login");
                    NavController navController = Navigation.findNavController(activity, R.id.nav_host_fragment);
                    navController.navigate(R.id.action_navigation_camera_to_navigation_web, bundle1);
                    break;
                }
                // 結果がOKでない場合は以降の処理へ進む
            default:  {
                // A null Intent, for example when the picker was cancelled, clears isFromGallery
                // and shows nothing.
                if (null != data) {
                    isFromGallery = true;
                    String savedFileName = null;
                    Size imageSize = null;
                    Uri photoUri = data.getData();
                    // Without storage permission the buttons are disabled, though the picked image
                    // is still loaded below.
                    if(ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED){
                        creatureButton.setEnabled(false);
                        plantButton.setEnabled(false);
                        shutterButton.setEnabled(false);
                        updateCategoryUi();
                    }
                    if(activity != null){
                        if(null != photoUri) {
                            // file URIs give the last path segment as the name; content URIs ask
                            // the provider for DISPLAY_NAME; other schemes leave the name null.
                            switch (photoUri.getScheme()) {
                            case ContentResolver.SCHEME_FILE:
                                savedFileName = new File(photoUri.getPath()).getName();
                                break;
                            case ContentResolver.SCHEME_CONTENT:
                                String[] projection = {OpenableColumns.DISPLAY_NAME};

                                ContentResolver cr = activity.getContentResolver();
                                // The cursor is closed in finally even when the column lookup
                                // throws.
                                Cursor metaCursor = cr.query(photoUri, projection, null, null, null);
                                if (metaCursor != null) {
                                    try {
                                        if (metaCursor.moveToFirst()) {
                                            savedFileName = metaCursor.getString(metaCursor.getColumnIndexOrThrow(OpenableColumns.DISPLAY_NAME));
                                        }
                                    } finally {
                                        metaCursor.close();
                                    }
                                }
                                break;
                            }
                        }
                        // Replaces any name left by an earlier camera save.
                        this.savedFileName = savedFileName;

                        if(activity != null && photoUri != null) {
                            BitmapFactory.Options options = new BitmapFactory.Options();
                            //　オリジナルの実際のwidth/heightの取り出し
                            options.inJustDecodeBounds = true;
                            // inJustDecodeBounds reads only the image's width and height, so no
                            // pixels are loaded into memory.
                            try (InputStream inputStream = activity.getContentResolver().openInputStream(photoUri)) {
                                BitmapFactory.decodeStream(inputStream, null, options);
                                // Short side first, so a portrait or a landscape source gives the
                                // same Size. This local is separate from frameSize, so the frame
                                // size is untouched.
                                int width = Math.min(options.outWidth, options.outHeight);
                                // Example: a 4000x3000 source gives Size(3000, 4000), as would a
                                // 3000x4000 one.
                                int height = Math.max(options.outWidth, options.outHeight);
                                imageSize = new Size(width, height);
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }

                        // imageSize stays null only when the stream could not be opened or read;
                        // the gallery flag is then cleared and nothing is shown.
                        if(null == imageSize) {
                            isFromGallery = false;
                            return;
                        }

                        // From here the next shutter tap sends photoView's contents instead of
                        // capturing.
                        showPreviewImage(photoUri);
                    }
                } else{
                    isFromGallery = false;
                }
            }
        }

    }
    /**
     * シャターボタンを押すとき、撮影する
     */
    @Override
    public void onClick(View view){
        // Only the shutter and back button ids are handled; clicks from other views do nothing.
        switch (view.getId())
        {
            case R.id.shutter_button:
                String[] permissions = new String[]{Manifest.permission.CAMERA,
                        Manifest.permission.ACCESS_FINE_LOCATION, // Location
                        Manifest.permission.ACCESS_COARSE_LOCATION, // Location
                }; //the permission we are requesting
                // The location permissions are also checked, but only a missing CAMERA stops a
                // live capture.
                final List<String> ungrantedPermissions = getUngrantedPermissions(getContext(), permissions);
                // On the gallery path a missing camera permission does not block, because no
                // camera capture is made.
                if(ungrantedPermissions.size() > 0 && !isFromGallery) {
                    for(String permission : ungrantedPermissions) {
                        if(permission.equals(Manifest.permission.CAMERA)) {
                            shutterButton.setEnabled(false);
                            return;
                        }
                    }
                }
                // The button stays disabled from here; ShootingDelayedTask code 0 runs 1500 ms
                // later.
                shutterButton.setEnabled(false);
                new Handler(Looper.getMainLooper()).postDelayed(new ShootingDelayedTask(this, 0), 1500);
                // true asks for a fresh location through LocationConsumer instead of the last
                // known one.
                requestLocation(getContext(), true);
                // A fresh latch for each tap; with neither location permission it is counted down
                // at once so nothing waits, otherwise ShootingDelayedTask code 4 runs on its own
                // thread.
                locationLatch = new CountDownLatch(1);
                if (ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    locationLatch.countDown();
                } else {
                    Thread waitForGps = new Thread(new ShootingDelayedTask(this, 4));
                    waitForGps.start();
                }
                // Blocks touches during the capture; onStart, onPause, the logout success path and
                // request 11 clear the flag.
                window.addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                if (shutterSound != null) {
                    shutterSound.play(MediaActionSound.STOP_VIDEO_RECORDING);
                }
                // The sound plays and the location request starts before the daily-limit check
                // inside takePicture.
                takePicture();

                break;
            case R.id.backButton:
                // From the gallery path, leaving sets the result extra that asks for the camera
                // again.
                goBack(false, isFromGallery);
                break;
        }
    }

    /**
     * All three paths close the camera and finish the activity. transitionHome sets backHome,
     * observeErrorFlag sets repeadCarema, and both report RESULT_CANCELED; the last path sets a
     * slide animation and no result.
     */
    public final void goBack(boolean transitionHome, boolean observeErrorFlag){
        if(transitionHome) {
            closeCamera();
            if(activity != null){
                Intent intent = new Intent();
                intent.putExtra("backHome", true);
                activity.setResult(Activity.RESULT_CANCELED, intent);
                activity.finish();
            }
        } else {
            // Nothing happens on these paths when activity is null, and the camera stays open.
            if (activity != null) {
                if (observeErrorFlag) {
                    Intent intent = new Intent();
                    intent.putExtra("repeadCarema", true);
                    activity.setResult(Activity.RESULT_CANCELED, intent);
                    closeCamera();
                    activity.finish();
                } else {
                    // The slide animation pair is set before finish for this exit.
                    Activity a = getActivity();
                    a.overridePendingTransition(R.anim.left_right_enter, R.anim.left_right_exit);
                    closeCamera();
                    activity.finish();
                }
            }
        }
    }
    /**
     * Orders sizes by pixel count, so Collections.max picks the size with the most pixels.
     */
    public static class AreaComparator implements Comparator<Size> {
        @Override
        public int compare(Size size0, Size size1) {
            // The products are computed as long to avoid int overflow, and signum reduces the
            // difference to -1, 0 or 1. Example: 4032x3024 against 1920x1080 gives 12,192,768
            // minus 2,073,600, so 1.
            return Long.signum( (long) size0.getWidth()*size0.getHeight() - (long) size1.getWidth()*size1.getHeight());
        }
    }
    //撮影処理（撮影上限のチェック後、カメラで撮影するかプレビュー画像を送信する）
    public final void takePicture() {
        // Example: dailyLimit 10 with shotsTaken 10 is not under the limit, so a dialog is shown
        // and nothing is captured.
        final boolean underLimitShootTimes = dailyLimit > shotsTaken;
        boolean process;
        if(underLimitShootTimes){
            process = true;
        } else {
            // 【機能】撮影上限終了時ポップアップ制御 (1)ログイン (2)非ログイン
            if(isLoggedIn){
                // Logged-in users get a single OK button handled by ShootingDialogClickListener
                // code 1.
                String message = getResources().getString(R.string.camera_photo_deny_login);
                showDialog(message, new ShootingDialogClickListener(this, 1), null);
            } else {
                // Guests also send a D-4 screen-view event before a two-button dialog.
                final Map<String, Object> map = new HashMap<>();
                try {
                    map.put("gidpk", PrefsHelper.getAccountId(requireContext()));
                    map.put("app_user_id", PrefsHelper.getAppUserId(requireContext()));
                } catch (GeneralSecurityException | IOException e) {
                    e.printStackTrace();
                }
                map.put("screen_id", "D-4");
                Analytics.getInstance().logEvent("screen_view", map);
                Analytics.getInstance().flush();

                String message = getResources().getString(R.string.camera_photo_deny_no_login);
                showDialog(message, new ErrorDialogClickListener(this, 5),
                        new ShootingDialogClickListener(this, 2));
            }
            process = false;
        }
        // Past this point the limit check has passed.
        if(!process) return;

        // Without a picked image the picture comes from the camera; with one, photoView's drawing
        // is sent.
        if(!hasPreviewImage) {
            isCaptured = true;
            // A new latch for this capture, counted down by ImageAvailableListener.
            imageSavedLatch = new CountDownLatch(1);
            // Returns with isCaptured already set when no camera device is open.
            if(cameraDevice==null) return;
            try {
                // The capture is built from the preview builder, so it keeps the preview target
                // and also sends the JPEG to the ImageReader.
                previewRequestBuilder.addTarget(imageReader.getSurface());
                //自動制御モードに設定
                previewRequestBuilder.set(CaptureRequest.CONTROL_MODE, CameraMetadata.CONTROL_MODE_AUTO);
                //デバイスの向きに合わせてJPEGの向きを設定
                if(activity != null) {
                    // The same rotation table is used here and when rotating the decoded image.
                    int rotation = activity.getDisplay().getRotation();
                    previewRequestBuilder.set(CaptureRequest.JPEG_ORIENTATION, ORIENTATIONS.get(rotation));
                }
                // Kept in a field; CaptureResultCallback receives this fragment.
                captureCallback = new CaptureResultCallback(this);
                // Capture callbacks run on the background thread started in onResume.
                captureSession.capture(previewRequestBuilder.build(),captureCallback,backgroundHandler);
            } catch (CameraAccessException | IllegalStateException e) {
                e.printStackTrace();
                // A null code shows the SE00005 camera message.
                showErrorDialog(null);


            }
        } else {
            // On the gallery path the view bitmap is also posted to ShootingTask code 1 on the
            // background thread, before the Base64 send below.
            if(isFromGallery) {
                Bitmap bitmap = getViewBitmap(photoView);
                if(getContext()!=null) backgroundHandler.post(new ShootingTask(this, bitmap, 1));
            }
            try {
                // getViewBitmap needs photoView to be measured with a nonzero size, or
                // createBitmap throws and the catch below only logs.
                Bitmap bitmap = getViewBitmap(photoView);
                // The send size in pixels of the square's side.
                int longSide = 1200;
                // Scales the square frame bitmap so its side becomes 1200 px. Example: a 1080 px
                // wide screen with the 0.70 factor gives frameSize 756 and scale 1200 / 756 ≈
                // 1.587.
                float scaleValue = (float) longSide / (float) frameSize;
                Matrix matrix = new Matrix();
                matrix.setScale(scaleValue, scaleValue);
                // Filtering is on, so the upscaled frame is smoothed.
                Bitmap resized = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                // JPEG quality 90 is used for the upload, higher than the 80 used for DCIM saves.
                resized.compress(Bitmap.CompressFormat.JPEG, 90, stream);
                // Base64.DEFAULT inserts line breaks into the encoded text.
                String base64Image = Base64.encodeToString(stream.toByteArray(), Base64.DEFAULT);
                // Brought to front so the spinner draws above the preview views.
                progressBar.setVisibility(View.VISIBLE);//the loading progress bar
                progressBar.bringToFront();
                // ShootingTask gets the encoded image on a new thread.
                Thread thread = new Thread(new ShootingTask(this, base64Image));
                thread.start();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Removes the camera destination with popBackStack inclusive, then navigates to the graph's
     * start destination, rebuilding that screen.
     */
    public final void navigateToCamera(){
        if(activity != null){
            NavController nav = Navigation.findNavController(activity, R.id.nav_host_fragment);
            NavGraph navGraph = nav.getGraph();
            int startDestinationId = navGraph.getStartDestination();
            nav.popBackStack(R.id.navigation_camera, true);
            nav.navigate(startDestinationId, null);
        }
    }
    /**
     * 背面カメラを開く
     */
    public final void openCamera() {
        //create camera manager instance

        cameraManager =(CameraManager) requireContext().getSystemService(Context.CAMERA_SERVICE);
        // Chooses the first back-facing camera, sizes preview, texture and reader from it, then
        // opens it while holding cameraLock.
        try {
            // Ids are visited in the order CameraManager returns them.
            String[] cameraIdList=cameraManager.getCameraIdList();
            for(String id:cameraIdList){
                CameraCharacteristics characteristics = cameraManager.getCameraCharacteristics(id);
                // Written for each id visited, so after the loop it holds the chosen back camera's
                // data when one was found; chooseOptimalSize reads it.
                cameraCharacteristics = characteristics;
                if(characteristics.get(CameraCharacteristics.LENS_FACING).intValue()!=CameraCharacteristics.LENS_FACING_BACK){//背面カメラのみ使用
                    continue;
                }
                cameraId = id;
                StreamConfigurationMap streamConfigurationMap = cameraCharacteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
                // The largest JPEG size by area sets the aspect that preview sizes must match.
                Size largest=Collections.max(Arrays.asList(streamConfigurationMap.getOutputSizes(ImageFormat.JPEG)),new ShootingFragment.AreaComparator());
                // previewSize stays as it was when activity is null, since chooseOptimalSize reads
                // the display from activity.
                if(activity != null) { previewSize =chooseOptimalSize(streamConfigurationMap.getOutputSizes(SurfaceTexture.class),viewWidth,viewHeight,largest);}
                // A landscape view keeps the preview's width and height; a portrait view swaps
                // them. Example: a 1440x1080 preview in a portrait view gives a 1080:1440 ratio.
                if(viewWidth > viewHeight){
                    setAspectRatio(previewSize.getWidth(),previewSize.getHeight());
                }else{
                    setAspectRatio(previewSize.getHeight(),previewSize.getWidth());
                }

                // プレビューの縦横比に合わせてテクスチャビューのサイズを調整
                ViewGroup.LayoutParams textureParams = textureView.getLayoutParams();
                // The texture is enlarged along one axis so it covers the whole view at the
                // preview ratio.
                int newWidth = viewWidth;
                int newHeight = viewHeight;
                // Example: a 1080x1920 view with ratio 1080:1440 compares 1080 with 1440, so the
                // width becomes 1920 * 1080 / 1440 = 1440 and the texture is 1440x1920, wider than
                // the view.
                if (newWidth > newHeight * ratioWidth / ratioHeight) {
                    newHeight = ratioHeight * newWidth / ratioWidth;
                } else {
                    newWidth = newHeight * ratioWidth / ratioHeight;
                }
                textureParams.width = newWidth;
                textureParams.height = newHeight;
                textureView.setLayoutParams(textureParams);

                // Full-resolution captures: the reader uses the largest JPEG size.
                Size imageSize = chooseImageSize(characteristics);
                // A capacity of one image matches one capture per shutter tap.
                imageReader = ImageReader.newInstance(imageSize.getWidth(), imageSize.getHeight(),ImageFormat.JPEG,1);
                // The listener runs on the background handler set in onResume.
                imageReader.setOnImageAvailableListener(imageAvailableListener, backgroundHandler);
                // Stops at the first back-facing camera.
                break;
                }
            // Nothing is opened when no camera id has been chosen.
            if(cameraId == null) {
                return;
            }

            // Checked after the setup above, so the reader exists even when opening is refused.
            if (ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                return;
            }
            try {
                // Waits up to 2.5 seconds for a pending open or close; a timeout ends in a
                // RuntimeException instead of a quiet return.
                if(!cameraLock.tryAcquire(2500, TimeUnit.MILLISECONDS)){
                    throw new RuntimeException("Time out waiting to lock camera opening.");
                }
               // A null handler runs the state callbacks on the calling thread's looper.
               cameraManager.openCamera(cameraId,new CameraDevice.StateCallback(){

                    // On disconnect and on error the lock is returned and both the stored device
                    // and the reported one are closed, leaving the field null.
                    @Override
                    public void onDisconnected(@NonNull CameraDevice cameraDevice) {
                        cameraLock.release();
                        if(null != ShootingFragment.this.cameraDevice) {
                            ShootingFragment.this.cameraDevice.close();
                        }
                        cameraDevice.close();
                        ShootingFragment.this.cameraDevice = null;
                    }

                    @Override
                    public void onError(@NonNull CameraDevice cameraDevice,int error) {
                        cameraLock.release();
                        if(null != ShootingFragment.this.cameraDevice) {
                            ShootingFragment.this.cameraDevice.close();
                        }
                        cameraDevice.close();
                        ShootingFragment.this.cameraDevice = null;
                    }

                    @Override
                    public void onOpened(@NonNull CameraDevice cameraDevice) {
                        // The lock is returned before the device is stored and the session built.
                        cameraLock.release();
                        ShootingFragment.this.cameraDevice = cameraDevice;
                        // Builds the session only after the device exists, which
                        // createCameraPreviewSession requires.
                        createCameraPreviewSession(ShootingFragment.this);
                    }
                },null);
            } catch (CameraAccessException e) {
                e.printStackTrace();
            } catch (InterruptedException e) {
                throw new RuntimeException("Time out waiting to lock camera opening.");
            }


        } catch (CameraAccessException e) {
            e.printStackTrace();
        }
    }
    /**
     * Closes session, then device, then reader, while holding cameraLock so it cannot overlap an
     * open.
     */
    public final void closeCamera()
    {
        try{
            // acquire has no timeout, so this waits until a pending open's callback returns the
            // permit.
            cameraLock.acquire();
            if(null != captureSession) {
                captureSession.close();
                captureSession = null;
            }
            if(null != cameraDevice) {
                cameraDevice.close();
                cameraDevice = null;
            }
            if(null != imageReader) {
                imageReader.close();
                imageReader = null;
            }
        } catch (InterruptedException e) {
            throw new RuntimeException("Time out waiting to lock camera opening.");
        } finally {
            // Returned even if acquire was interrupted.
            cameraLock.release();
        }
    }
    /**
     * Among preview sizes whose ratio equals aspectRatio exactly, returns the one whose width is
     * nearest the view side facing the sensor's width; when none matches the ratio, the first
     * choice is returned.
     */
    public final Size chooseOptimalSize(Size[] choices, int width, int height, Size aspectRatio) {
        // Reads activity without a check, so openCamera calls this only when activity is set.
        int rotation = activity.getDisplay().getRotation();

        int orientation;

        // The same mapping as ORIENTATIONS.
        switch(rotation){
            case Surface.ROTATION_0:
                orientation=90;
                break;
            case Surface.ROTATION_90:
                orientation=0;
                break;
            case Surface.ROTATION_180:
                orientation=270;
                break;
            case Surface.ROTATION_270:
                orientation=180;
                break;
            default:
                orientation=rotation;
        }

        // Reads cameraCharacteristics, which openCamera sets to the selected camera just before
        // calling this.
        int sensorOrientation = cameraCharacteristics.get(CameraCharacteristics.SENSOR_ORIENTATION);

        // Example: sensor 90 with ROTATION_0 (orientation 90) gives (90 + 90 + 270) % 360 = 90, so
        // the dimensions are swapped.
        int modifiedOrientation = (sensorOrientation + orientation + 270) % 360;
        boolean swappedDimensions = modifiedOrientation == 90 || modifiedOrientation == 270;

        // In the swapped case the view height is what is compared with each candidate's width.
        // Example: a 1080x1920 view compares against 1920.
        int rotatedPreviewWidth = width;

        if(swappedDimensions){
            rotatedPreviewWidth = height;
        }

        // aspect is height over width of the largest JPEG size. A preview size counts only if width * aspect
        // equals its height exactly. Example: largest 4032x3024 gives aspect = 0.75, so 1440x1080
        // matches (1440 * 0.75 = 1080) and 1920x1080 does not.
        float aspect=aspectRatio.getHeight()*1.0f/(float)aspectRatio.getWidth();
        // res stays 0 when no candidate matches the ratio.
        int min=Integer.MAX_VALUE;
        int res=0;
        for (int i=0;i<choices.length;i++) {
            Size option = choices[i];
            // Exact float equality; example with aspect 0.75: 1440x1080 matches, 1920x1080 does
            // not.
            if(option.getWidth()*aspect==option.getHeight()) {
                int temp=Math.abs(rotatedPreviewWidth-option.getWidth());
                // An exact width match returns at once, so the first exact match wins over any
                // later one.
                if(temp==0) return option;
                else if(min>temp){
                    min=temp;
                    res=i;
                }
            }
        }
        // The closest match, or choices[0] when nothing matched the ratio.
        return choices[res];
    }
    public final Size chooseImageSize(CameraCharacteristics characteristics)
    {
        StreamConfigurationMap streamConfigurationMap = characteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
        // The same largest-area choice that openCamera passes to chooseOptimalSize, so the reader
        // and the preview ratio come from one size.
        Size largest=Collections.max( Arrays.asList(streamConfigurationMap.getOutputSizes(ImageFormat.JPEG)),new ShootingFragment.AreaComparator());
        int imageWidth=largest.getWidth();
        int imageHeight=largest.getHeight();
        // A new Size with the same dimensions as largest.
        return new Size(imageWidth, imageHeight);
    }
    /**
     * Formats today in the device's default time zone, so the row key changes at local midnight.
     */
    public final String getTodayDate(){
        final Calendar calendar = Calendar.getInstance();
        final Date date = calendar.getTime();
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        return format.format(date);
    }

    /**
     * カメラサイズの変更
     * 縦横比を設定してテクスチャビューを再レイアウトする
     */
    public final void setAspectRatio(int width,int height) {
        // Zero passes this check.
        if(width< 0||height<0) {
            throw new IllegalArgumentException("Size cannot be negative.");
        }
        // openCamera divides by these right after this call when it sizes the texture layout.
        ratioWidth=width;
        ratioHeight=height;
        // openCamera replaces the layout params right after this call.
        textureView.requestLayout();

    }

    /**
     * Draws the view into an ARGB_8888 bitmap at its measured size and returns a copy; a view not
     * yet measured has zero size and createBitmap throws.
     */
    public final Bitmap getViewBitmap(View v) {
        // ビューの内容をビットマップに描画する
        Bitmap bmp = Bitmap.createBitmap(v.getMeasuredWidth(), v.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
        // draw renders the view whatever its visibility, so an INVISIBLE photoView still yields
        // its image.
        Canvas canvas = new Canvas(bmp);
        v.draw(canvas);

        // The copy covers the whole first bitmap.
        Bitmap copy = Bitmap.createBitmap(bmp, 0, 0, v.getMeasuredWidth(), v.getMeasuredHeight());
        return copy;
    }


    /**
     * 選択した画像をカメラ画面に表示する
     */
    public final void showPreviewImage(Uri data){
        // From the gallery the image replaces the live preview; otherwise photoView is loaded but
        // kept invisible.
        if(isFromGallery){
            textureView.setVisibility(View.GONE);
            photoView.setVisibility(View.VISIBLE);
        } else{
            photoView.setVisibility(View.INVISIBLE);
        }
        // Makes takePicture's next call send this image instead of capturing.
        hasPreviewImage = true;
        photoView.setImageURI(data);
        // The view is fitted before ShootingDelayedTask code 3 is posted, so that task runs after
        // this setup.
        photoView.fitToView();
        mainHandler.post(new ShootingDelayedTask(this, 3));
    }

    /**
     *  メッセージダイアログ表示
     */
    public final void showMessageDialog(String message){
        // One OK button that only dismisses; the dialog cannot be cancelled by back or an outside
        // tap.
        MessageDialogFragment dialog = new MessageDialogFragment();
        dialog.message = message;
        dialog.negativeButtonText = getString(R.string.dialog_ok);
        dialog.negativeListener = DialogListeners.DISMISS;
        dialog.setCancelable(false);
        dialog.show(getParentFragmentManager(), "");
    }

    /**
     * Gets a location from the network provider if enabled, otherwise GPS, otherwise nothing. A
     * true multipleCalls asks for one current fix delivered to LocationConsumer; false stores the
     * last known fix, which may be null, in lastLocation.
     */
    public final void requestLocation(Context context, boolean multipleCalls) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // true limits the list to enabled providers.
        List<String> providers = locationManager.getProviders(true);
        String locationProvider;
        if (providers.contains(LocationManager.NETWORK_PROVIDER)) {
            locationProvider = LocationManager.NETWORK_PROVIDER;
        } else if (providers.contains(LocationManager.GPS_PROVIDER)) {
            locationProvider = LocationManager.GPS_PROVIDER;
        } else {
            return;
        }
        // Either location permission is enough; without both nothing happens.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {

            if (multipleCalls) {
                CancellationSignal cancellationSignal = new CancellationSignal();
                Consumer<Location> consumer = new LocationConsumer(this);
                // Runs each result directly on the thread that delivers it, with no extra hop.
                Executor executor = new Executor() {
						@Override
						public void execute(Runnable command) {
							command.run();
						}
					};
                // getCurrentLocation needs API level 30 and delivers a single result.
                locationManager.getCurrentLocation(locationProvider, cancellationSignal, executor,  consumer);
            } else {
                // The last fix is stored without any freshness check.
                lastLocation = locationManager.getLastKnownLocation(locationProvider);
            }
        }
    }
    /**
     * 学研IDの紐付けを解除する
     */
    public final void logout(boolean showGatePair) {
        // The same bundle carries the error code for both the offline and the failure path.
        Bundle bundle = new Bundle();
        // Offline stops before any request and sends code 1 with OFFLINE, which showErrorDialog
        // maps to the offline message.
        if (isOffline()) {
            bundle.putString("errorCode", "OFFLINE");
            sendHandlerMessage(1, bundle);
            return;
        }
        // A PUT that sets gidpk on the app user.
        HashMap params = new HashMap();
        // The value is the four-letter string "null", not a Java null.
        params.put("gidpk", "null");
        new WebApiTaskExecutor(getContext(), WebApiUtil.setAppUser(), "PUT", params,
                new WebApiTaskExecutor.OperateWebApiCallback() {
            @Override
            public void onSuccess(String result) {
                // On success: analytics, local user data cleared, the AppsFlyer customer id set to
                // an empty string, then either GatePairActivity or an immediate reset.
                final Map<String, Object> map = new HashMap<>();
                // Logged before clearUserData, so the ids still belong to the account being
                // unlinked.
                try {
                    map.put("gidpk", PrefsHelper.getAccountId(requireContext()));
                    map.put("app_user_id", PrefsHelper.getAppUserId(requireContext()));
                } catch (GeneralSecurityException | IOException e) {
                    e.printStackTrace();
                }
                Analytics.getInstance().logEvent("logout_bridetra_id", map);
                Analytics.getInstance().flush();
                clearUserData();
                AppsFlyerLib.getInstance().setCustomerUserId("");
                // GatePairActivity returns through request 11, whose handler performs the same UI
                // reset as below.
                if (showGatePair) {
                    Intent intent = new Intent(getContext(), GatePairActivity.class);
                    startActivityForResult(intent, 11);
                    return;
                }
                window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                progressBar.setVisibility(View.INVISIBLE);
                if (isCaptured) {
                    photoView.setVisibility(View.GONE);
                    hasPreviewImage = false;
                    isPhotoSelected = false;
                    isFromGallery = false;
                    isCaptured = false;
                    textureView.setVisibility(View.VISIBLE);
                    navigateToCamera();
                } else {
                    textureView.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void onFailed(WebApiErrorResponse response) {
                // UNSUPPORTED throws instead of showing a dialog.
                if (response.error_code.equals("UNSUPPORTED")) {
                    throw new UnsupportedOperationException("UnsupportedOperationException() throw. ");
                }
                // Other failure codes reach MessageHandler as code 2 with the server's error code.
                bundle.putString("errorCode", response.error_code);
                sendHandlerMessage(2, bundle);
            }
        }).execute();
    }
    public void sendHandlerMessage(int what, Bundle data){
        // obtainMessage takes a pooled message already aimed at messageHandler.
        Message message = messageHandler.obtainMessage(what);
        if(null != data){
            message.setData(data);
        }
        // Delivered on the main looper by the handler.
        messageHandler.sendMessage(message);
    }  /**
     *  撮影ダイアログ表示
     */
    public final void showDialog(String message, DialogInterface.OnClickListener okListener, DialogInterface.OnClickListener cancelListener) {
        // Uses requireActivity, which throws when the fragment is detached.
        AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity());
        builder.setMessage(message);
        builder.setPositiveButton(getString(R.string.dialog_ok), okListener);
        // Without a cancel listener the dialog has only an OK button.
        if (cancelListener != null) {
            builder.setNegativeButton(getString(R.string.dialog_cancel), cancelListener);
        }
        AlertDialog alertDialog = builder.create();
        // Not cancellable, so it can only be closed with its buttons.
        alertDialog.setCancelable(false);
        alertDialog.show();
    }


    /**
     * 共通のダイアログ表示処理
     */
    public final void showErrorDialog(String errorCode) {
        // Maps a server or local error code to a message and shows it in a dialog that cannot be
        // cancelled.
        String errorMessage = "";
        // null comes from a failed camera capture in takePicture and gives the SE00005 camera
        // message.
        if (errorCode == null) {
            errorMessage = getString(R.string.web_api_error_message_SE00005_camera);
        } else {
            // サーバからのエラーコードを渡すようにしてダイアログメッセージを表示する
            switch (errorCode) {
                // OFFLINE and key_bridetra_login_error are set by this app, the rest come from the
                // server.
                case "SE00002":
                    errorMessage = getString(R.string.web_api_error_message_SE00002);
                    break;
                // オフラインエラー
                case "OFFLINE":
                    errorMessage = getString(R.string.web_api_error_message_offline);
                    break;
                case "key_bridetra_login_error":
                    errorMessage = getString(R.string.dialog_message_web_login_error);
                    break;
                case "ME00001":
                    errorMessage = getString(R.string.web_api_error_message_ME00001);
                    break;
                case "SE00005":
                    errorMessage = getString(R.string.web_api_error_message_SE00005_camera);
                    break;
                case "SE00019":
                    // SE00019 and SE00020 pick the preview wording when the image came from the
                    // gallery.
                    errorMessage = isFromGallery ? getString(R.string.web_api_error_message_SE00019_camera_preview) : getString(R.string.web_api_error_message_SE00019_camera);
                    break;
                case "SE00020":
                    errorMessage = isFromGallery ? getString(R.string.web_api_error_message_SE00020_camera_preview) : getString(R.string.web_api_error_message_SE00020_camera);
                    break;
                // Unknown codes fall back to the generic camera message.
                default:
                    errorMessage = getString(R.string.web_api_error_message_SE000XX_camera);
            }
        }
        // A DialogFragment shown through the parent fragment manager.
        MessageDialogFragment dialogFragment = new MessageDialogFragment();
        dialogFragment.message =  errorMessage;
        dialogFragment.negativeButtonText = getString(R.string.dialog_ok); // 閉じる
        // OK is handled by FragmentCancelListener with code 2.
        dialogFragment.negativeListener   = new FragmentCancelListener(this, 2);
        dialogFragment.setCancelable(false);
        dialogFragment.show(getParentFragmentManager(), "");
    }
}
