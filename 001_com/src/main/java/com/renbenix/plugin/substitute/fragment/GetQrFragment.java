/*
 * Shows a camera preview that scans a QR code and, when the decoded text parses as a binding
 * request, asks the user to confirm and sends a bind notification to the topic carried in the
 * code. initView prepares the CameraManager, viewfinder and inactivity timer. onResume opens the
 * camera at once if the preview surface already exists, or leaves that to surfaceCreated; onPause
 * stops the CaptureHandler and closes the camera. The CaptureHandler built in initCamera reports
 * results back through handleDecode, which gives feedback, shows a dialog and leaves the screen
 * through finish on every button. The hasSurface flag, shared by the lifecycle and surface
 * callbacks, decides which path opens the camera.
 */
package com.renbenix.plugin.substitute.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.face2face.R;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.renbenix.base.FragmentController;
import com.renbenix.common.c2c.BindQRInfo;
import com.renbenix.plugin.substitute.entity.NewBindReqNotification;
import com.renbenix.plugin.substitute.base.BaseFragment;
import com.renbenix.plugin.substitute.common.HostMethodUtils;
import com.renbenix.plugin.substitute.camera.CameraManager;
import com.renbenix.plugin.substitute.scan.CaptureHandler;
import com.renbenix.plugin.substitute.scan.InactivityTimer;
import com.renbenix.plugin.substitute.scan.ScanView;
import com.renbenix.plugin.substitute.view.ViewfinderView;
import com.renbenix.plugincommon.HostInterfaceManager;
import com.renbenix.plugin.substitute.webrtc.util.ResourceStrings;
import com.renbenix.util.JsonUtils;
import com.renbenix.util.PreferenceUtil;

import java.io.IOException;
import java.util.Vector;

/**
 * Implements ScanView so the CaptureHandler can draw and read the viewfinder and hand back
 * results, and SurfaceHolder.Callback to learn when the preview surface can take the camera.
 */
public class GetQrFragment extends BaseFragment implements SurfaceHolder.Callback,ScanView{
    View rootView;

    private InactivityTimer inactivityTimer;
    private MediaPlayer beepPlayer;
    private boolean playBeep;//是否发出声音
    private boolean vibrate;//是否震动

    private ViewfinderView viewfinderView;
    private CaptureHandler captureHandler;
    /**
     * Reset to null on each resume and passed to the CaptureHandler unchanged; what null selects
     * is up to the handler.
     */
    private Vector<BarcodeFormat> decodeFormats;
    private String characterSet;
    /**
     * True from surfaceCreated until surfaceDestroyed. onResume reads it to choose between opening
     * the camera directly and waiting for the callback.
     */
    private boolean hasSurface;


    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_master_getqr,container,false);

        // Must run before any CameraManager.get() call in onResume, onPause or initCamera.
        CameraManager.init(getOwner().getApplication());
        viewfinderView = rootView.findViewById(R.id.viewfinder_view);
        hasSurface = false;
        inactivityTimer = new InactivityTimer(getOwner());
        ((ImageView)rootView.findViewById(R.id.iv_back)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentController.getInstance().chgFragment("back");
            }
        });
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        SurfaceView surfaceView = (SurfaceView)rootView.findViewById(R.id.preview_view);
        // A surface that survived the pause fires no new surfaceCreated, so the camera is opened
        // here. Otherwise this fragment registers as callback and surfaceCreated opens it.
        if(hasSurface){
            initCamera(surfaceView.getHolder());
        }else{
            surfaceView.getHolder().addCallback(this);
            // Only older Android versions need this type for a camera preview; newer ones set it
            // themselves.
            surfaceView.getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        }
        decodeFormats = null;
        characterSet = "ISO-8859-1";
        // playBeep ends false on every path through these lines, so initBeepSound builds no player
        // and a decode only vibrates.
        playBeep = false;
        AudioManager audioManager = (AudioManager)getOwner().getSystemService(Context.AUDIO_SERVICE);
        if(audioManager.getRingerMode() != AudioManager.RINGER_MODE_NORMAL){
            playBeep = false;
        }
        initBeepSound();
        vibrate = true;
    }

    @Override
    public void onPause() {
        super.onPause();
        // The handler is stopped before the camera closes and nulled so initCamera builds a fresh
        // one on the next resume. The surface and hasSurface are left as they are.
        if(this.captureHandler != null){
            this.captureHandler.quit();
            this.captureHandler = null;
        }
        CameraManager.get().closeDriver();
    }

    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {
        // Guards against a repeated surfaceCreated opening the camera twice.
        if(!hasSurface){
            hasSurface = true;
            initCamera(surfaceHolder);
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
        // Only clears the flag; the camera itself is closed in onPause.
        hasSurface = false;
    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int i, int i1, int i2) {
    }

    @Override
    public void onDestroy() {
        // The timer is created in initView and shut down here, once per fragment.
        inactivityTimer.shutdown();
        super.onDestroy();
    }

    /**
     * Sound needs both the flag and a prepared player. Vibration lasts 200 ms and runs whenever
     * vibrate is true, which onResume always sets.
     */
    private void playBeepSoundAndVibrate(){
        if(playBeep && beepPlayer != null){
            beepPlayer.start();
        }
        if(vibrate){
            Vibrator vibrator = (Vibrator)getOwner().getSystemService(Context.VIBRATOR_SERVICE);
            vibrator.vibrate(200L);
        }
    }

    /**
     * Rewinds after each play so the next start() plays the whole beep again.
     */
    private final MediaPlayer.OnCompletionListener beepListener = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mediaPlayer) {
            mediaPlayer.seekTo(0);
        }
    };

    /**
     * Builds the player only once, because later calls see it is non-null. Setting the music
     * stream as the volume-control stream lets the hardware keys change the beep's volume.
     */
    private void initBeepSound(){
        if(playBeep && beepPlayer == null){
            getOwner().setVolumeControlStream(AudioManager.STREAM_MUSIC);
            beepPlayer = new MediaPlayer();
            beepPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            beepPlayer.setOnCompletionListener(beepListener);
            AssetFileDescriptor file = getResources().openRawResourceFd(R.raw.beep);
            try {
                beepPlayer.setDataSource(file.getFileDescriptor(),file.getStartOffset(),file.getLength());
                // The descriptor can be closed once setDataSource has taken it.
                file.close();
                beepPlayer.setVolume(0.1f,0.1f);
                beepPlayer.prepare();
            } catch (IOException e) {
                // A failed setup drops the player, so playBeepSoundAndVibrate skips the sound.
                beepPlayer = null;
            }
        }
    }

    /**
     * Opens the camera and starts decoding. If opening fails, it tells the user and returns without
     * creating a handler, so nothing is decoded until the next resume.
     */
    private void initCamera(SurfaceHolder surfaceHolder){
        try {
            CameraManager.get().openDriver(surfaceHolder);
        } catch (IOException ioe) {
            Toast.makeText(getOwner(),"Camera could not be opened",Toast.LENGTH_LONG).show();
            return;
        } catch (RuntimeException e) {
            Toast.makeText(getOwner(),"Camera could not be opened",Toast.LENGTH_LONG).show();
            return;
        }
        // An existing handler is reused, so opening the camera again does not create a second
        // handler.
        if(this.captureHandler == null)
            this.captureHandler = new CaptureHandler(this,decodeFormats,characterSet);
    }

    @Override
    public void handleDecode(Result rawResult, Bitmap bitmap) {
        // A decode counts as activity and restarts the inactivity countdown.
        inactivityTimer.restartTimer();
        playBeepSoundAndVibrate();
        AlertDialog.Builder builder= new AlertDialog.Builder(getOwner());
        Drawable drawable = null;
        if(bitmap == null){
            builder.setIcon(null);
        }else {
            drawable = new BitmapDrawable(bitmap);
            builder.setIcon(drawable);
        }
        builder.setTitle(ResourceStrings.getString(R.string.scan_finish));
        BindQRInfo bindQRInfo = null;
        try{
            // Any parse error is swallowed and leaves bindQRInfo null. Plain text or malformed
            // JSON therefore ends in the "not legal" dialog.
            bindQRInfo = JsonUtils.jsonToBean(rawResult.getText(), BindQRInfo.class);
        }catch (Exception e){
        }

        if(bindQRInfo == null){
            builder.setMessage(ResourceStrings.getString(R.string.qr_code_not_legal));
            builder.setNegativeButton(ResourceStrings.getString(R.string.ensure), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    finish();
                }
            });
        }else{
            // The question is the localized prompt followed by the host app name and "?".
            String TIP = ResourceStrings.getString(R.string.ensure_bind_this) + HostMethodUtils.get_app_name() + "?";
            final String waitingTip = ResourceStrings.getString(R.string.wait_for_config);
            final String verifycode = bindQRInfo.getVerifycode();
            final String topic = bindQRInfo.getTopic();
            builder.setMessage(TIP);
            // Confirming is wired to the negative button and cancelling to the positive one.
            builder.setNegativeButton(ResourceStrings.getString(R.string.ensure), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Saves the scanned topic in the host's global map under "bindTopic" before
                    // sending, so other code reading that key sees it.
                    HostInterfaceManager.getHostApplicationItf().getGlobalMap().put("bindTopic",topic);
                    // The notification carries the code's verify code, this user's identity as
                    // phone number and type 1007. Its topic is this user's own reply topic, and it
                    // is sent to the topic read from the code.
                    NewBindReqNotification bindReqNotification = new NewBindReqNotification();
                    bindReqNotification.setVerifycode(verifycode);
                    bindReqNotification.setPhoneNum(PreferenceUtil.getInstance().getIdentity());
                    bindReqNotification.setNotify_type(1007);
                    bindReqNotification.setTopic(HostInterfaceManager.getHostApplicationItf().get_me().getTopic_tome());
                    HostInterfaceManager.getHostNetItf().c2c_cmd_bytopic(topic,bindReqNotification);
                    Toast.makeText(getOwner(),waitingTip,Toast.LENGTH_LONG).show();
                    dialog.dismiss();
                    finish();
                }
            });
            builder.setPositiveButton(ResourceStrings.getString(R.string.cancel_), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    finish();
                }
            });
        }
        // One dialog per decode, and every button ends in finish, so the scanner is left whatever
        // the user picks.
        builder.create().show();
    }

    @Override
    public void drawViewfinder() {
        // Called by the CaptureHandler to redraw the scanning frame.
        this.viewfinderView.drawViewfinder();
    }

    @Override
    public ViewfinderView getViewfinderView() {
        return viewfinderView;
    }

    @Override
    public void finish() {
        // Goes back through the FragmentController instead of ending an activity.
        FragmentController.getInstance().chgFragment("back");
    }

    @Override
    public String getRealName() {
        // Name reported to the base fragment code.
        return "GetQr";
    }

    @Override
    public void setResult(int resultCode, Intent data) {

    }

}
