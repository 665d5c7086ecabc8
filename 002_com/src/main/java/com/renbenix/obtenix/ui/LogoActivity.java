/*
 * Launch screen that picks the run mode, shows a guide image or the app icon, collects permissions
 * and then hands off to SubstituteStart. BaseActivity.onCreate sets the layout and calls init.
 * init either forces a restart when no host application interface exists, or sets orientation,
 * image and PluginCommon.start_mode from the OEM string and the package-name suffix.
 * initPermission is re-entered from every permission and settings callback until all grants are
 * held. It then either runs UpdateManager's check, whose notUpdata callback resumes the flow, or
 * goes straight to a delayed handler message that starts SubstituteStart and finishes, with msgid
 * letting only the latest scheduled message act.
 */
package com.renbenix.obtenix.ui;

import android.Manifest;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;

import com.face2face.home.R;
import com.renbenix.plugincommon.HostInterfaceManager;
import com.renbenix.plugincommon.PluginCommon;
import com.renbenix.util.PreferenceUtil;
import com.renbenix.util.UnitConversionUtil;
import com.renbenix.obtenix.MyApplication;
import com.renbenix.obtenix.common.PackageUtils;
import com.renbenix.obtenix.receiver.BootUpReceiver;
import com.renbenix.obtenix.ui.base.BaseActivity;
import com.renbenix.obtenix.ui.substitute.SubstituteStart;
import com.obtenix.qmsdk.common.BitmapTool;
import com.renbenix.obtenix.update.IUpdataCallBack;
import com.renbenix.obtenix.update.UpdateManager;

import java.util.List;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.EasyPermissions;

public class LogoActivity extends BaseActivity implements IUpdataCallBack, EasyPermissions.PermissionCallbacks, EasyPermissions.RationaleCallbacks {

    private static final int RC_PERMISSION_PERM = 101;
    /**
     * hasPermissions checks this whole array, so initPermission stays at the request step until
     * every entry is granted.
     */
    private static final String[] PERMISSION_LIST  = {
            Manifest.permission.INTERNET,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.ACCESS_NETWORK_STATE,
            Manifest.permission.ACCESS_WIFI_STATE,
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.BLUETOOTH_ADMIN,
            Manifest.permission.CAMERA,
            Manifest.permission.READ_PHONE_STATE, Manifest.permission.RECORD_AUDIO
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.d("main", "LogoActivity" + ":onDestroy");
        closeProgressDialog();
        MyApplication.application.removeActivity(this);

        if (manager != null) {
            manager.setCancel(true);
            manager = null;
        }
    }

    /**
     * Assigned in init only on branches that match a package suffix, or on the OEM else-branch;
     * otherwise it stays null.
     */
    ImageView iv_guide;

    @Override
    protected int setLayout() {
        return R.layout.activity_logo;
    }

    /**
     * Set only when the update check runs, for packages not ending in .device, .home or .sub; null
     * otherwise and after onDestroy.
     */
    UpdateManager manager;

    @Override
    protected void init() {
        MyApplication.application.addLog("init enter");
        // Without a host application interface, reStartForce is called with 1000 and the rest of
        // setup is skipped, though the activity is still registered with the application.
        if (HostInterfaceManager.getHostApplicationItf() != null && HostInterfaceManager.getHostApplicationItf().getApplication() != null) {
            // nothing to do
        } else {
            MyApplication.application.reStartForce(1000);
            MyApplication.application.addActivity(this);
            return;
        }

        String orientation = null;
        // An OEM string ending in "wdmj" writes "landscape" before the read below, so that OEM
        // always gets landscape.
        if(MyApplication.application.getString(R.string.OEM).endsWith("wdmj")){
            PreferenceUtil.getInstance().setString("screenOrientation","landscape");
        }
        // Any stored value other than exactly "portrait" selects landscape; for example
        // "landscape" or an unexpected string both lock landscape.
        orientation = PreferenceUtil.getInstance().getString("screenOrientation","portrait");
        if(orientation.equals("portrait")){
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }else{
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);

        // OEM starting with "false": a .phone package gives phone mode and a .home package gives
        // device mode, each with its own portrait or landscape guide image. A package with neither
        // suffix gets no image, and start_mode keeps its earlier value.
        if (MyApplication.application.getString(R.string.OEM).startsWith("false")) {
            if (this.getPackageName().endsWith(".phone")) {
                PluginCommon.start_mode = "obtenix.phone";
                orientation = PreferenceUtil.getInstance().getString("screenOrientation","portrait");
                iv_guide = (ImageView) findViewById(R.id.iv_guide);
                if(orientation.equals("portrait")){
                    BitmapTool.loadbitmap(iv_guide, R.drawable.pic_guide_phone, this);
                }else{
                    BitmapTool.loadbitmap(iv_guide, R.drawable.pic_guide_phone_land, this);
                }
                BitmapTool.clipping(iv_guide, this);
                PackageUtils.setComponentDefault(MyApplication.application, BootUpReceiver.class.getName());
            }else if (this.getPackageName().endsWith(".home")) {
                PluginCommon.start_mode = "obtenix.device";
                orientation = PreferenceUtil.getInstance().getString("screenOrientation","portrait");
                iv_guide = (ImageView) findViewById(R.id.iv_guide);
                if(orientation.equals("portrait")){
                    BitmapTool.loadbitmap(iv_guide, R.drawable.pic_guide_home, this);
                }else{
                    BitmapTool.loadbitmap(iv_guide, R.drawable.pic_guide_home_land, this);
                }
                BitmapTool.clipping(iv_guide, this);
                PackageUtils.setComponentDefault(MyApplication.application, BootUpReceiver.class.getName());
            }
        } else {
            // Otherwise the app icon is shown; .device or .home means device mode and preference
            // type 2, and any other package runs in phone mode.
            if (this.getPackageName().endsWith(".device") || this.getPackageName().endsWith(".home")) {
                PluginCommon.start_mode = "obtenix.device";
                iv_guide = (ImageView) findViewById(R.id.iv_guide);
                Drawable drawable = MyApplication.application.getResources().getDrawable(MyApplication.application.getApplicationInfo().icon);
                iv_guide.setImageDrawable(drawable);
                PreferenceUtil.getInstance().setType(2);
                PackageUtils.setComponentDefault(MyApplication.application, BootUpReceiver.class.getName());
            } else {
                PluginCommon.start_mode = "obtenix.phone";
                iv_guide = (ImageView) findViewById(R.id.iv_guide);
                Drawable drawable = MyApplication.application.getResources().getDrawable(MyApplication.application.getApplicationInfo().icon);
                iv_guide.setImageDrawable(drawable);
                PackageUtils.setComponentDefault(MyApplication.application, BootUpReceiver.class.getName());
            }
            // On this branch the icon view is fixed at 100 dp square, converted to pixels for the
            // screen density.
            int w = UnitConversionUtil.Dp2Px(this, 100);
            int h = UnitConversionUtil.Dp2Px(this, 100);
            ViewGroup.LayoutParams ps = iv_guide.getLayoutParams();
            ps.width = w;
            ps.height = h;
            iv_guide.setLayoutParams(ps);
        }
        MyApplication.application.addLog("activetylist:" + MyApplication.application.activityList.toString());

        // The launching intent is kept in the global map under "startIntent" for later readers.
        MyApplication.application.getGlobalMap().put("startIntent", this.getIntent());
        // initPermission drives the rest of startup; the activity is registered with the
        // application only after it returns.
        initPermission();
        MyApplication.application.addActivity(this);
        MyApplication.application.addActivity(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            MyApplication.application.exit(false);
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Each schedule increments this value, and handleMessage acts only when msg.what equals the
     * current value. For example, two schedules leave msgid at 2: message 1 arrives and does
     * nothing, message 2 runs the hand-off.
     */
    int msgid = 0;

    @Override
    public void notUpdata() {
        HostInterfaceManager.getHostApplicationItf().getGlobalMap().put("update_canceled", true);
        msgid += 1;
        handler.sendEmptyMessageDelayed(msgid, 1000);
    }

    /**
     * Created without a Looper argument, so it posts to the looper of the thread that builds the
     * activity. It runs the hand-off to SubstituteStart and then finishes this screen.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msgid == msg.what) {
                // The application's log writer is created here if it does not yet exist, before
                // the addLog call below.
                if (MyApplication.application.printWriter==null){
                    MyApplication.application.createLogPrintWriter();
                }
                MyApplication.application.addLog("logo act finish");
                SubstituteStart.start(LogoActivity.this);
                Log.i("main", "logo act finish");
                finish();
            }
        }
    };

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Linear scan of the processes ActivityManager reports, returning true on the first exact name
     * match and false otherwise.
     */
    public static boolean isRun(Context context, String processName) {
        ActivityManager mActivityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> procList = mActivityManager.getRunningAppProcesses();
        for (ActivityManager.RunningAppProcessInfo process : procList) {
            if (process.processName.equals(processName)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 10) {
            initPermission();
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        Log.i("sub", "onPermissionsGranted");
        initPermission();
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        Log.i("sub", "onPermissionsDenied:" + perms.size());
        initPermission();
    }

    @Override
    public void onRationaleAccepted(int requestCode) {

    }

    @Override
    public void onRationaleDenied(int requestCode) {

    }

    /**
     * Steps run in order: runtime permissions, then, on API 23 and later in device mode, overlay,
     * then write-settings. Each missing grant returns early and resumes through a callback, so the
     * update or finish step runs only once all are satisfied.
     */
    @AfterPermissionGranted(RC_PERMISSION_PERM)
    private void initPermission() {
        if (hasPermissions()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (PluginCommon.start_mode.equals("obtenix.device")) {
                    if (!Settings.canDrawOverlays(this)) {
                        Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.setData(Uri.parse("package:" + getPackageName()));
                        startActivityForResult(intent, 10);
                        return;
                    }
                    if (!Settings.System.canWrite(this)) {
                        Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.setData(Uri.parse("package:" + getPackageName()));
                        startActivityForResult(intent, 10);
                        return;
                    }
                }
            }
            // Only packages outside .device, .home and .sub check for updates; the rest go
            // straight to the delayed hand-off.
            if (!this.getPackageName().endsWith(".device") && !this.getPackageName().endsWith(".home") && !this.getPackageName().endsWith(".sub")) {
                manager = new UpdateManager(this, this);
                manager.checkUpdate();
            } else {
                msgid += 1;
                handler.sendEmptyMessageDelayed(msgid, 1000);
            }
        } else {
            // The outcome arrives through onRequestPermissionsResult, which hands it back to
            // EasyPermissions.
            EasyPermissions.requestPermissions(this, getString(R.string.permission_alert), RC_PERMISSION_PERM, PERMISSION_LIST);
        }
    }

    private boolean hasPermissions() {
        return EasyPermissions.hasPermissions(this, PERMISSION_LIST);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }
}
