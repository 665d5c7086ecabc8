/*
 * Scans a QR code and sends its raw text to the server to look up a person's details, then opens
 * ShowOldMenFragment with the reply. initView prepares the CameraManager, viewfinder, inactivity
 * timer and two back controls. onResume opens the camera directly or through surfaceCreated,
 * depending on hasSurface, and onPause stops the CaptureHandler and closes the camera.
 * handleDecode shows an error dialog when the result has no text. Otherwise it shows a fragment
 * through FragmentSwitcher while the request runs and pops it in both callbacks before leaving the
 * scanner.
 */
package com.renbenix.plugin.substitute.fragment;

import android.annotation.SuppressLint;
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
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.renbenix.base.FragmentController;
import com.renbenix.plugin.substitute.base.BaseFragment;
import com.renbenix.plugin.substitute.common.V;
import com.renbenix.plugin.substitute.camera.CameraManager;
import com.renbenix.plugin.substitute.entity.QRSubmitInfo;
import com.renbenix.plugin.substitute.scan.CaptureHandler;
import com.renbenix.plugin.substitute.scan.InactivityTimer;
import com.renbenix.plugin.substitute.scan.ScanView;
import com.renbenix.plugin.substitute.util.FragmentSwitcher;
import com.renbenix.plugin.substitute.view.ViewfinderView;
import com.renbenix.plugincommon.HostInterfaceManager;
import com.renbenix.plugincommon.ResultCallback;
import com.renbenix.plugin.substitute.webrtc.util.ResourceStrings;

import java.io.IOException;
import java.util.Vector;

/**
 * ScanView lets the CaptureHandler drive the viewfinder and return results; SurfaceHolder.Callback
 * reports when the preview surface exists.
 */
public class QrOldMenFragment extends BaseFragment implements SurfaceHolder.Callback,ScanView {
    View rootView;

    private InactivityTimer inactivityTimer;
    private MediaPlayer beepPlayer;
    private boolean playBeep;//是否发出声音
    private boolean vibrate;//是否震动

    private ViewfinderView viewfinderView;
    private CaptureHandler captureHandler;
    private Vector<BarcodeFormat> decodeFormats;
    private String characterSet;
    /**
     * Set between surfaceCreated and surfaceDestroyed, and read in onResume to decide whether the
     * camera can open immediately.
     */
    private boolean hasSurface;


    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_master_qroldmen,container,false);

        // Has to run before the CameraManager.get() calls in the lifecycle methods.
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
        // The text back label is made visible and does the same "back" switch as the icon.
        TextView textView = (TextView) V.f(rootView,R.id.tv_back);
        textView.setVisibility(View.VISIBLE);
        textView.setOnClickListener(new View.OnClickListener() {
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
        // With a surviving surface no surfaceCreated will follow, so the camera opens here.
        // Otherwise surfaceCreated does it after the callback is added.
        if(hasSurface){
            initCamera(surfaceView.getHolder());
        }else{
            surfaceView.getHolder().addCallback(this);
            surfaceView.getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        }
        decodeFormats = null;
        characterSet = "ISO-8859-1";
        // playBeep is false on every path here, so no beep player is prepared and a decode only
        // vibrates.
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
        // The handler is stopped before the camera is closed and cleared so the next initCamera
        // builds a new one.
        if(this.captureHandler != null){
            this.captureHandler.quit();
            this.captureHandler = null;
        }
        CameraManager.get().closeDriver();
    }

    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {
        // Skips a repeated surfaceCreated so the camera is not opened twice.
        if(!hasSurface){
            hasSurface = true;
            initCamera(surfaceHolder);
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
        // Only the flag changes; the camera closes in onPause.
        hasSurface = false;
    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int i, int i1, int i2) {
    }

    @Override
    public void onDestroy() {
        // Shuts down the timer made in initView.
        inactivityTimer.shutdown();
        super.onDestroy();
    }

    /**
     * Silences the lint check for the vibrate call, which needs the VIBRATE permission.
     */
    @SuppressLint("MissingPermission")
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
     * Seeks back to 0 after playing so the next start() replays the full sound.
     */
    private final MediaPlayer.OnCompletionListener beepListener = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mediaPlayer) {
            mediaPlayer.seekTo(0);
        }
    };

    private void initBeepSound(){
        // Creates the player once. On an IOException it stays null and the sound step is skipped.
        if(playBeep && beepPlayer == null){
            getOwner().setVolumeControlStream(AudioManager.STREAM_MUSIC);
            beepPlayer = new MediaPlayer();
            beepPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            beepPlayer.setOnCompletionListener(beepListener);
            AssetFileDescriptor file = getResources().openRawResourceFd(R.raw.beep);
            try {
                beepPlayer.setDataSource(file.getFileDescriptor(),file.getStartOffset(),file.getLength());
                // The descriptor is no longer needed once setDataSource has returned.
                file.close();
                beepPlayer.setVolume(0.1f,0.1f);
                beepPlayer.prepare();
            } catch (IOException e) {
                beepPlayer = null;
            }
        }
    }

    private void initCamera(SurfaceHolder surfaceHolder){
        try {
            // Both checked and runtime failures show the same toast and return before any handler
            // exists.
            CameraManager.get().openDriver(surfaceHolder);
        } catch (IOException ioe) {
            Toast.makeText(getOwner(),"Camera could not be opened",Toast.LENGTH_LONG).show();
            return;
        } catch (RuntimeException e) {
            Toast.makeText(getOwner(),"Camera could not be opened",Toast.LENGTH_LONG).show();
            return;
        }
        // A handler left from an earlier call is kept rather than replaced.
        if(this.captureHandler == null)
            this.captureHandler = new CaptureHandler(this,decodeFormats,characterSet);
    }

    @Override
    public void handleDecode(Result rawResult, Bitmap bitmap) {
        // Treats the decode as activity for the inactivity timer.
        inactivityTimer.restartTimer();
        playBeepSoundAndVibrate();
        AlertDialog.Builder builder= new AlertDialog.Builder(getOwner());
        if(bitmap == null){
            builder.setIcon(null);
        }else {
            Drawable drawable = new BitmapDrawable(bitmap);
            builder.setIcon(drawable);
        }
        builder.setTitle(ResourceStrings.getString(R.string.scan_finish));
        Log.e("sub","bindQRInfo="+rawResult.getText());
        // Only a null text is rejected here, so any non-null text, even an empty one, is sent to
        // the server.
        if(rawResult.getText() == null){
            builder.setMessage(ResourceStrings.getString(R.string.qr_code_not_legal));
            builder.setNegativeButton(ResourceStrings.getString(R.string.ensure), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    finish();
                }
            });
            // Only the error branch shows a dialog; the success path goes straight to the request.
            builder.create().show();
        }else{
            // The raw decoded text goes into the request unchanged, with info type 1.
            QRSubmitInfo qrSubmitInfo = new QRSubmitInfo();

            qrSubmitInfo.setQRCodeContent(rawResult.getText());
            qrSubmitInfo.setInfoType(1);

            // Shown before the request and popped in both callbacks, so it stays up only while the
            // request runs.
            FragmentSwitcher.showFragment("");
            // Sends the submitQRInfo command to the getPeopleInfoByQR path; the reply arrives in
            // one of the two callbacks below.
            HostInterfaceManager.getHostNetItf().c2s_cmd("/app/user/getPeopleInfoByQR",
                    "submitQRInfo",qrSubmitInfo,new ResultCallback(){

                        @Override
                        public void onError(int resultCode) {
                            // A failure shows a toast, removes the waiting fragment and returns
                            // from the scanner.
                            HostInterfaceManager.getHostApplicationItf().toast(ResourceStrings.getString(R.string.get_old_man_fail));
                            FragmentSwitcher.popFragment();
                            finish();
                        }

                        @Override
                        public void processMessage(String result) {
                            Log.e("sub","qr="+ result);
                            // Pops the waiting fragment and goes back from the scanner first. Then
                            // it opens ShowOldMenFragment with the raw reply string under
                            // "oldmenInfo".
                            FragmentSwitcher.popFragment();
                            FragmentController.getInstance().chgFragment("back");
                            Bundle bundle = new Bundle();
                            bundle.putString("oldmenInfo",result);
                            FragmentController.getInstance().chgFragment(ShowOldMenFragment.class.getName(),bundle);


                        }

                    });
        }
    }

    @Override
    public void drawViewfinder() {
        // Called by the CaptureHandler to refresh the scanning frame.
        this.viewfinderView.drawViewfinder();
    }

    @Override
    public ViewfinderView getViewfinderView() {
        return viewfinderView;
    }

    @Override
    public void finish() {
        // Leaves through the FragmentController "back" switch.
        FragmentController.getInstance().chgFragment("back");
    }

    @Override
    public String getRealName() {
        // Name reported to the base fragment code.
        return "QROldMen";
    }

    @Override
    public void setResult(int resultCode, Intent data) {

    }

}
