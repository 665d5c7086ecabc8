/*
 * Scans a QR code from the camera preview and, once the user confirms, submits the decoded text to
 * the server to bind the sub-account. onResume opens the camera at once if the preview surface
 * already exists. Otherwise it registers this fragment as the SurfaceHolder callback, so that
 * surfaceCreated opens the camera later. initCamera opens the CameraManager driver and only then
 * creates a CaptureHandler, passing this fragment as its ScanView. onPause stops the handler and
 * closes the driver, and the hasSurface flag carries the surface state between these callbacks. A
 * confirmed code is sent through HostInterfaceManager with topicHandler as the callback, which
 * updates the local user record and logs out on success.
 */
package com.renbenix.plugin.substitute.fragment.sub;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.face2face.R;
import com.renbenix.base.FragmentController;
import com.renbenix.plugin.substitute.camera.CameraManager;
import com.renbenix.plugin.substitute.common.CommonUtils;
import com.renbenix.plugin.substitute.common.V;
import com.renbenix.plugin.substitute.dialog.BindDialog;
import com.renbenix.plugin.substitute.entity.QRBindResult;
import com.renbenix.plugin.substitute.entity.QRSubmitInfo;
import com.renbenix.plugin.substitute.scan.CaptureHandler;
import com.renbenix.plugin.substitute.scan.InactivityTimer;
import com.renbenix.plugin.substitute.scan.ScanView;
import com.renbenix.plugin.substitute.base.BaseFragment;
import com.renbenix.plugin.substitute.util.FragmentSwitcher;
import com.renbenix.plugin.substitute.view.ViewfinderView;
import com.renbenix.plugin.substitute.webrtc.util.ResourceStrings;
import com.renbenix.plugincommon.HostInterfaceManager;
import com.renbenix.plugincommon.ResultCallback;
import com.renbenix.util.JsonUtils;

import com.google.zxing.Result;

import java.io.IOException;
import java.util.Vector;

/**
 * 子账号的二维码扫描界面
 */

public class SubGetQrFragment extends BaseFragment implements SurfaceHolder.Callback, ScanView {

    /**
     * This handler drives decoding. It is null while the camera is stopped, and initCamera creates
     * it again after the driver opens.
     */
    private CaptureHandler handler;
    private ViewfinderView viewfinderView;
    /**
     * True between surfaceCreated and surfaceDestroyed. It lets onResume open the camera directly
     * instead of waiting for the callback.
     */
    private boolean hasSurface;
    private Vector<com.google.zxing.BarcodeFormat> decodeFormats;
    private String characterSet;
    private InactivityTimer inactivityTimer;
    private MediaPlayer mediaPlayer;
    private boolean playBeep;
    /**
     * The beep volume for the left and right channels, on MediaPlayer's scale of 0 to 1.
     */
    private static final float BEEP_VOLUME = 0.10f;
    private boolean vibrate;
    /**
     * The vibration length in milliseconds.
     */
    private static final long VIBRATE_DURATION = 200L;

    private CameraManager cameraManager;
    View _layout;

    /**
     * This is the tap counter for a three-tap gesture on the layout. It starts at 1 and is reset
     * to 1 when the gesture completes.
     */
    private int count = 1;

    public SubGetQrFragment() {
    }

    @Override
    public String getRealName() {
        return "SubGetQr";
    }

    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        _layout = inflater.inflate(R.layout.fragment_master_sub_getqr, container, false);

        // Worked case: the first tap moves count from 1 to 2, and the second moves it from 2 to 3.
        // The third tap finds 3, resets count to 1, shows a BindDialog and navigates back. count
        // is a field, so taps do not have to be consecutive.
        _layout.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                if(count ==  3){
                    count = 1;
                    new BindDialog(FragmentController.getInstance().getOwner(), 1).show();
                    FragmentController.getInstance().chgFragment("back");
                }else{
                    count++;
                }
            }
        });

        // CameraManager must be initialised with the application before getInstance is used in
        // initCamera and onPause.
        CameraManager.init(getOwner().getApplication());
        viewfinderView = (ViewfinderView) _layout.findViewById(R.id.viewfinder_view);
        hasSurface = false;
        inactivityTimer = new InactivityTimer(getOwner());
        ImageView backView = (ImageView) _layout.findViewById(R.id.iv_back);
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FragmentController.getInstance().chgFragment("back");
            }
        });

        TextView tv_back = (TextView) V.f(_layout, R.id.tv_back);
        tv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FragmentController.getInstance().chgFragment("back");
            }
        });
        return _layout;
    }

    @Override
    public void onDestroy() {
        // The inactivity timer is created in initView and shut down only here.
        inactivityTimer.shutdown();
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        // The handler is quit before the driver is closed, and then set to null so that the next
        // initCamera builds a fresh one.
        if (handler != null) {
            handler.quitSynchronously();
            handler = null;
        }
        CameraManager.getInstance().closeDriver();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The surface is looked up again on every resume because the camera is reopened each time.
        SurfaceView surfaceView = (SurfaceView) _layout.findViewById(R.id.preview_view);
        SurfaceHolder surfaceHolder = surfaceView.getHolder();
        if (hasSurface) {
            initCamera(surfaceHolder);
        } else {
            surfaceHolder.addCallback(this);
            // SURFACE_TYPE_PUSH_BUFFERS is the type camera preview needed on early Android
            // versions; newer versions ignore it.
            surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        }

        // These values are what CaptureHandler receives the next time initCamera creates one.
        decodeFormats = null;
        characterSet = "ISO-8859-1";
        playBeep = false;
        AudioManager audioManager = (AudioManager) getOwner().getSystemService(getOwner().AUDIO_SERVICE);
        if (audioManager.getRingerMode() != AudioManager.RINGER_MODE_NORMAL) {
            playBeep = false;
        }
        // initBeepSound builds a player only when playBeep is true and none exists yet.
        initBeepSound();
        // Vibration is turned back on at every resume, so each decode after resuming vibrates.
        vibrate = true;
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // This guard keeps a repeated surfaceCreated from opening the camera a second time.
        if (!hasSurface) {
            hasSurface = true;
            initCamera(holder);
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Once the surface is gone, the next onResume waits for surfaceCreated before opening the
        // camera.
        hasSurface = false;
    }

    @Override
    public void setResult(int resultCode, Intent data) {
    }

    @Override
    public void drawViewfinder() {
        viewfinderView.drawViewfinder();
    }

    /**
     * In this ScanView, finish navigates back through FragmentController instead of ending the
     * activity.
     */
    @Override
    public void finish() {
        FragmentController.getInstance().chgFragment("back");
    }

    @Override
    public ViewfinderView getViewfinderView() {
        return viewfinderView;
    }

    public Handler getHandler() {
        return handler;
    }

    @Override
    public void handleDecode(Result rawResult, Bitmap barcode) {
        // The inactivity timer is restarted and the beep and vibration fire before any check on
        // the decoded text.
        inactivityTimer.restartTimer();
        playBeepSoundAndVibrate();
        AlertDialog.Builder builder = new AlertDialog.Builder(getOwner());
        if (barcode == null) {
            builder.setIcon(null);
        } else {
            // The shorter side becomes both target sizes, so the icon is square. For a 300x200
            // bitmap, widthOrHeight is 200 and the image is zoomed to 200x200.
            double widthOrHeight = barcode.getWidth() > barcode.getHeight() ? barcode.getHeight() : barcode.getWidth();
            barcode = CommonUtils.zoomImage(barcode, widthOrHeight, widthOrHeight);
            builder.setIcon(new BitmapDrawable(barcode));
        }
        builder.setTitle(ResourceStrings.getString(R.string.scan_finish));
        Log.e("sub", "json:" + rawResult.getText());
        // If rawResult.getText() renders to fewer than 10 characters, scanning resumes and no dialog is
        // shown. The vibration above has already happened.
        if(rawResult.getText().toString().length() < 10){
            continuePreview();
            return;
        }
        final String code = rawResult.getText();

        if (code != null && !code.equals("")) {
            String message = ResourceStrings.getString(R.string.ensure_bind_group);
            final String bindToast = ResourceStrings.getString(R.string.wait_for_config);
            builder.setMessage(message);
            // The confirm label sits on the negative button and the cancel label on the positive
            // one, so the submit path lives in the negative button's handler.
            builder.setNegativeButton(ResourceStrings.getString((R.string.ensure)), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    QRSubmitInfo qrSubmitInfo = new QRSubmitInfo();
                    // The request carries info type 1 and the raw decoded text as its content.
                    qrSubmitInfo.setInfoType(1);
                    qrSubmitInfo.setQRCodeContent(code);

                    //发送二维码到服务器
                    FragmentSwitcher.showFragment("");
                    // The request goes to "/app/user/QRcodesubmit" under the key "submitinfo", and
                    // its reply is delivered to topicHandler.
                    HostInterfaceManager.getHostNetItf().c2s_cmd("/app/user/QRcodesubmit", "submitinfo", qrSubmitInfo, topicHandler);
                    Toast.makeText(getOwner(), bindToast, Toast.LENGTH_LONG).show();
                    dialog.dismiss();
                }
            });
            builder.setPositiveButton(ResourceStrings.getString((R.string.cancel_)), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    // Cancelling leaves the scan screen instead of resuming the preview.
                    finish();

                }
            });
        } else {
            builder.setMessage(ResourceStrings.getString(R.string.qr_code_not_legal));
            builder.setNegativeButton(ResourceStrings.getString((R.string.ensure)), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    finish();
                }
            });
        }
        builder.create().show();
    }

    /**
     * If the driver fails to open with an IOException or a RuntimeException, the method shows a
     * toast and returns without creating a handler, so handler stays null. An existing handler is
     * reused rather than replaced.
     */
    private void initCamera(SurfaceHolder surfaceHolder) {
        try {
            CameraManager.getInstance().openDriver(surfaceHolder);
        } catch (IOException ioe) {
            showCameraError(ioe);
            return;
        } catch (RuntimeException e) {
            showCameraError(e);
            return;
        }
        if (handler == null) {
            handler = new CaptureHandler(SubGetQrFragment.this, decodeFormats, characterSet);
        }
    }

    private void showCameraError(Exception e) {
        Log.e("sub", "camera open failed", e);
        Toast.makeText(getOwner(), "Camera could not be opened", Toast.LENGTH_LONG).show();
    }

    /**
     * The asset descriptor is closed once the data source is set. If setup throws an IOException,
     * the player is dropped, so playBeepSoundAndVibrate skips the sound but still vibrates.
     */
    private void initBeepSound() {
        if (playBeep && mediaPlayer == null) {
            getOwner().setVolumeControlStream(AudioManager.STREAM_MUSIC);
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setOnCompletionListener(beepListener);

            AssetFileDescriptor file = getResources().openRawResourceFd(R.raw.beep);
            try {
                mediaPlayer.setDataSource(file.getFileDescriptor(), file.getStartOffset(), file.getLength());
                file.close();
                mediaPlayer.setVolume(BEEP_VOLUME, BEEP_VOLUME);
                mediaPlayer.prepare();
            } catch (IOException e) {
                mediaPlayer = null;
            }
        }
    }

    private void playBeepSoundAndVibrate() {
        if (playBeep && mediaPlayer != null) {
            mediaPlayer.start();
        }
        if (vibrate) {
            Vibrator vibrator = (Vibrator) getOwner().getSystemService(getOwner().VIBRATOR_SERVICE);
            // Vibrator.vibrate needs the VIBRATE permission.
            vibrator.vibrate(VIBRATE_DURATION);
        }
    }

    private final MediaPlayer.OnCompletionListener beepListener = new MediaPlayer.OnCompletionListener() {
        public void onCompletion(MediaPlayer mediaPlayer) {
            // The player is rewound after each beep so that the next start plays from the
            // beginning.
            mediaPlayer.seekTo(0);
        }
    };

    /**
     * Resumes scanning after a decode that was rejected: it reopens the camera on the current
     * surface if needed and, when a handler exists, restarts preview and decoding.
     */
    private void continuePreview(){
        SurfaceView surfaceView = (SurfaceView) _layout.findViewById(R.id.preview_view);
        SurfaceHolder surfaceHolder = surfaceView.getHolder();
        initCamera(surfaceHolder);
        if (handler != null) {
            handler.restartPreviewAndDecode();
        }
    }

    /**
     * 网络请求的接口类
     */
    ResultCallback topicHandler = new ResultCallback() {

        @Override
        public void onError(int code) {
            // On failure, the progress fragment is popped, a bind-failure toast is shown and the
            // scan screen is left.
            FragmentSwitcher.popFragment();
            HostInterfaceManager.getHostApplicationItf().toast(ResourceStrings.getString(R.string.bind_fail));
            finish();
        }

        /**
         * 处理服务器返回的绑定结果
         * @param result
         */
        @Override
        public void processMessage(String result) {

            FragmentSwitcher.popFragment();

            // The reply is parsed into a QRBindResult, and its service code feeds the local user
            // record below.
            QRBindResult bindResult = JsonUtils.jsonToBean(result, QRBindResult.class);
            //1、重新赋值本地数据
            HostInterfaceManager.getHostApplicationItf().get_me().setBind_type(1);
            HostInterfaceManager.getHostApplicationItf().get_me().setService_provider_flag(bindResult.getService_code());
            // user_tel receives the service code as text; for example, a code of 1001 becomes
            // "1001".
            HostInterfaceManager.getHostApplicationItf().get_me().setUser_tel(bindResult.getService_code() + "");
            //2、退出登录
            HostInterfaceManager.getHostNetItf().c2s_cmd("/app/logout",null, null, null);
            finish();
        }
    };
}
