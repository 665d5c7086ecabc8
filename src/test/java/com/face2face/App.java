package com.face2face;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.EditText;
import android.widget.TextView;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;

/**
 * The app as a person meets it under Robolectric: started from its launcher, with Android's part played
 * (permission dialogs answered "allow", settings screens granted, started activities brought up, services
 * run by {@link AndroidHost}); screens read, clicked and typed into by view id, and saved as PNGs.
 */
public final class App {
    public final Application app = RuntimeEnvironment.getApplication();
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    /** The screens of Android or other apps that the app opened (settings, installer, picker, ...). */
    public final List<Intent> systemScreens = new ArrayList<>();
    private int shots;
    private final java.util.Set<Object> answered = java.util.Collections.newSetFromMap(new java.util.IdentityHashMap<>());
    private final java.util.Set<Activity> stopped = java.util.Collections.newSetFromMap(new java.util.IdentityHashMap<>());
    /** The app's own activities started for a result: the activity that asked and its request. */
    private final java.util.Map<Activity, Object[]> callers = new java.util.IdentityHashMap<>();

    private static Application last;

    private App() {
        AndroidHost.SERVICES.clear();
        if (last != null && last != app) endProcess(last);
        last = app;
        // the device's storage: 4 GB, half of it free
        org.robolectric.shadows.ShadowStatFs.registerStats("/", 1 << 20, 1 << 19, 1 << 19);
        // the device's audio: every sound the app plays lasts a second
        org.robolectric.shadows.ShadowMediaPlayer.setMediaInfoProvider(source -> new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(1000, 0));
    }

    /** The previous test's app had its process ended: the threads it started stop, its pending ticks are dropped, its MQTT link closes. */
    @SuppressWarnings("deprecation")
    private static void endProcess(Application old) {
        try {
            // the threads its code started (its timer, a screen's clock, ...) end with it
            for (Thread other : Thread.getAllStackTraces().keySet()) {
                StackTraceElement[] frames = other.getStackTrace();
                int entry = frames.length - 1;
                while (entry > 0 && frames[entry].getClassName().equals(Thread.class.getName())) entry--;
                if (entry >= 0 && frames[entry].getClassName().matches("com\\.(renbenix|obtenix|velladex)\\..*")) {
                    other.setUncaughtExceptionHandler((thread, end) -> { }); // no crash handler sees a process end
                    other.stop();
                }
            }
            java.lang.reflect.Field h = old.getClass().getDeclaredField("timerThread_handler");
            h.setAccessible(true);
            android.os.Handler handler = (android.os.Handler) h.get(old);
            if (handler != null) handler.removeCallbacksAndMessages(null);
            // its MQTT link ends with it, and what its client still receives reaches no one
            if (com.obtenix.qmsdk.mqtt.MqttUtil.getInst() != null) com.obtenix.qmsdk.mqtt.MqttUtil.getInst().finish();
            endRequests();
            java.lang.reflect.Field broadcasts = android.support.v4.content.LocalBroadcastManager.class.getDeclaredField("mInstance");
            broadcasts.setAccessible(true);
            broadcasts.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Starts the local servers, then the app from its launcher activity, and runs it for the given time. */
    public static App launch(long ms) {
        App a = started();
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(a.app.getPackageName());
        ResolveInfo ri = a.app.getPackageManager().resolveActivity(launch, 0);
        launch.setClassName(a.app.getPackageName(), ri.activityInfo.name);
        a.bringUp(launch);
        a.run(ms);
        // part of the start runs on other threads: on a busy machine the first screen comes later
        a.until(() -> !a.fragmentTag().isEmpty(), 10000);
        return a;
    }

    /** Starts the local servers, then the device boots: Android tells the app's receivers; runs it for the given time. */
    public static App boot(long ms) {
        App a = started();
        a.app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED).setPackage(a.app.getPackageName()));
        return a.run(ms);
    }

    private static App started() {
        try {
            com.face2face.server.Servers.start();
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
        return new App();
    }

    /** The activity on top. */
    public Activity top() {
        for (int i = stack.size() - 1; i >= 0; i--) {
            Activity a = stack.get(i).get();
            if (!a.isFinishing() && !a.isDestroyed()) return a;
        }
        return null;
    }

    /** Lets the app run for the given time (its clock advances, its threads run). */
    public App run(long ms) {
        for (long t = 0; t <= ms; t += 50) {
            step();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            sleep(2);
        }
        step();
        return this;
    }

    /** Runs the app until the condition holds, for at most the given time; true if it held. */
    public boolean until(BooleanSupplier done, long ms) {
        // the app's clock moves by ms; work on real threads (servers, sockets) gets at least ms of real time too
        long end = System.currentTimeMillis() + ms;
        for (long t = 0; t < ms || System.currentTimeMillis() < end; t += 50) {
            step();
            if (done.getAsBoolean()) return true;
            if (t < ms) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            sleep(20);
        }
        step();
        return done.getAsBoolean();
    }

    private void step() {
        shadowOf(Looper.getMainLooper()).idle();
        for (int guard = 0; guard < 20; guard++) {
            boolean acted = false;
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null) {
                bringUp(next);
                acted = true;
            }
            for (ActivityController<? extends Activity> c : new ArrayList<>(stack)) {
                acted |= answerPermissions(c.get());
                if (c.get().isFinishing() && !c.get().isDestroyed()) {
                    c.pause().stop().destroy();
                    Object[] caller = callers.remove(c.get());
                    if (caller != null) backWithResult((Activity) caller[0], (Intent) caller[1], c.get());
                    acted = true;
                }
            }
            shadowOf(Looper.getMainLooper()).idle();
            if (!acted) break;
        }
    }

    private void bringUp(Intent intent) {
        String cls = intent.getComponent() == null ? null : intent.getComponent().getClassName();
        // Android's and other apps' screens: no component, or one of another package
        if (cls == null || !app.getPackageName().equals(intent.getComponent().getPackageName())) {
            answerSystemScreen(intent);
            return;
        }
        Activity top = top();
        try {
            if (top != null && top.getClass().getName().equals(cls) && (intent.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0
                    || top != null && top.getClass().getName().equals(cls) && isSingleTop(top)) {
                for (ActivityController<? extends Activity> c : stack) {
                    if (c.get() != top) continue;
                    boolean back = stopped.remove(top);
                    if (back) c.restart();
                    c.newIntent(intent);
                    if (back) c.resume();
                }
                return;
            }
            @SuppressWarnings("unchecked")
            Class<? extends Activity> c = (Class<? extends Activity>) Class.forName(cls);
            if (top != null) for (ActivityController<? extends Activity> s : stack) if (s.get() == top) s.pause();
            ActivityController<? extends Activity> ac = Robolectric.buildActivity(c, intent);
            stack.add(ac);
            org.robolectric.shadows.ShadowActivity.IntentForResult r;
            while (top != null && (r = shadowOf(top).getNextStartedActivityForResult()) != null) {
                if (r.intent.filterEquals(intent)) {
                    callers.put(ac.get(), new Object[] {top, r.intent});
                    break;
                }
            }
            ac.create();
            if (!ac.get().isFinishing()) ac.start().postCreate(null).resume().visible();
            if (top != null && !top.isFinishing()) for (ActivityController<? extends Activity> s : stack) if (s.get() == top) s.stop();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** An activity started for a result has finished: the one that asked gets the result and comes back on top. */
    private void backWithResult(Activity caller, Intent request, Activity done) {
        shadowOf(caller).receiveResult(request, shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
        for (ActivityController<? extends Activity> c : stack) if (c.get() == caller && !caller.isFinishing()) c.restart().resume();
    }

    private boolean isSingleTop(Activity a) {
        try {
            return a.getPackageManager().getActivityInfo(a.getComponentName(), 0).launchMode != 0;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** A person answers "allow" on the permission dialog. */
    private boolean answerPermissions(Activity a) {
        org.robolectric.shadows.ShadowActivity.PermissionsRequest r = shadowOf(a).getLastRequestedPermission();
        if (r == null || !answered.add(r)) return false;
        shadowOf(app).grantPermissions(r.requestedPermissions);
        int[] granted = new int[r.requestedPermissions.length];
        Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
        a.onRequestPermissionsResult(r.requestCode, r.requestedPermissions, granted);
        return true;
    }

    /** A system settings screen the app opens: the person grants what it asks and comes back. */
    private void answerSystemScreen(Intent intent) {
        systemScreens.add(intent);
        String action = String.valueOf(intent.getAction());
        if (action.equals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION)) ShadowSettings.setCanDrawOverlays(true);
        if (action.equals(Settings.ACTION_MANAGE_WRITE_SETTINGS)) shadowOf(app).grantPermissions(Manifest.permission.WRITE_SETTINGS);
        if (action.equals(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS)) shadowOf((android.os.PowerManager) app.getSystemService(Context.POWER_SERVICE)).setIgnoringBatteryOptimizations(app.getPackageName(), true);
        // the gallery, or the chooser of a picker app (GET_CONTENT): the person picks a photo; the contacts app: a contact
        boolean pick = action.equals(Intent.ACTION_PICK) || action.equals(Intent.ACTION_CHOOSER)
                && Intent.ACTION_GET_CONTENT.equals(((Intent) intent.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        Intent result = pick ? new Intent().setData(AddressBook.picks(intent) ? AddressBook.chosen : android.net.Uri.fromFile(picture())) : null;
        if (action.equals("com.android.camera.action.CROP")) crop(intent);
        if (action.equals(android.provider.MediaStore.ACTION_IMAGE_CAPTURE)) capture(intent);
        // the started-for-result queue is Robolectric's, shared by all activities: the answer goes to the screen on top
        Activity top = top();
        org.robolectric.shadows.ShadowActivity.IntentForResult r;
        while (top != null && (r = shadowOf(top).getNextStartedActivityForResult()) != null) {
            if (r.intent.filterEquals(intent)) {
                // a plain startActivity (request code -1) gets no result
                if (r.requestCode >= 0) shadowOf(top).receiveResult(r.intent, Activity.RESULT_OK, result);
                break;
            }
        }
    }

    /** The picture a person picks in the gallery: a small photo on the device. */
    private File picture() {
        File f = new File(app.getCacheDir(), "gallery.png");
        Bitmap b = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        b.eraseColor(0xFF4CAF50);
        try (OutputStream out = new FileOutputStream(f)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
        return f;
    }

    /** The crop screen: the person keeps the whole (square) picture, written where the app asked. */
    private static void crop(Intent intent) {
        android.net.Uri out = intent.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT);
        try (java.io.InputStream in = new java.io.FileInputStream(intent.getData().getPath()); OutputStream o = new FileOutputStream(out.getPath())) {
            in.transferTo(o);
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }

    /** The camera app: the person takes a photo, written where the app asked. */
    private void capture(Intent intent) {
        android.net.Uri out = intent.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT);
        try (java.io.InputStream in = new java.io.FileInputStream(picture()); OutputStream o = new FileOutputStream(out.getPath())) {
            in.transferTo(o);
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }

    /** The person presses Home: the launcher comes up and the app's activity on top is paused and stopped. */
    public App home() {
        Activity a = top();
        for (ActivityController<? extends Activity> c : stack) if (c.get() == a) c.pause().stop();
        stopped.add(a);
        return run(100);
    }

    /**
     * The camera is held in front of a QR code holding the text: Android brings up the screen's preview surface
     * (its callbacks' surfaceCreated), then answers each preview frame the scanner asks for (one-shot) with an
     * NV21 frame showing the code in its middle; runs until the scanner stops asking or for the given time.
     */
    public App cameraSees(String surfaceId, String text, long ms) throws Exception {
        org.robolectric.shadows.ShadowSurfaceView.FakeSurfaceHolder holder = ((org.robolectric.shadows.ShadowSurfaceView) org.robolectric.shadow.api.Shadow.extract(view(surfaceId))).getFakeSurfaceHolder();
        for (android.view.SurfaceHolder.Callback c : new ArrayList<>(holder.getCallbacks())) c.surfaceCreated(holder);
        java.lang.reflect.Field f = Class.forName("com.renbenix.plugin.substitute.camera.CameraManager").getDeclaredField("camera");
        f.setAccessible(true);
        android.hardware.Camera camera = (android.hardware.Camera) f.get(Class.forName("com.renbenix.plugin.substitute.camera.CameraManager").getMethod("get").invoke(null));
        org.robolectric.shadows.ShadowCamera shadow = org.robolectric.shadow.api.Shadow.extract(camera);
        java.lang.reflect.Field pending = org.robolectric.shadows.ShadowCamera.class.getDeclaredField("previewCallback");
        pending.setAccessible(true);
        android.hardware.Camera.Size size = camera.getParameters().getPreviewSize();
        byte[] frame = nv21Qr(text, size.width, size.height);
        for (long t = 0; t < ms; t += 50) {
            if (pending.get(shadow) != null && shadow.isPreviewing()) {
                shadow.invokePreviewCallback(frame);
                camera.setOneShotPreviewCallback(null);
            }
            run(50);
        }
        return this;
    }

    private static byte[] nv21Qr(String text, int w, int h) throws com.google.zxing.WriterException {
        int side = Math.min(w, h) / 2;
        com.google.zxing.common.BitMatrix m = new com.google.zxing.qrcode.QRCodeWriter().encode(text, com.google.zxing.BarcodeFormat.QR_CODE, side, side);
        byte[] f = new byte[w * h * 3 / 2];
        Arrays.fill(f, (byte) 255);
        Arrays.fill(f, w * h, f.length, (byte) 128);
        for (int y = 0; y < side; y++) for (int x = 0; x < side; x++) if (m.get(x, y)) f[(y + (h - side) / 2) * w + x + (w - side) / 2] = 0;
        return f;
    }

    /** Grants every permission the manifest asks for, as a person who answered all the dialogs. */
    public void grantAll() {
        try {
            PackageInfo pi = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS);
            shadowOf(app).grantPermissions(pi.requestedPermissions);
        } catch (PackageManager.NameNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    // ---- the screen

    /** The screen's windows from the bottom up: the top activity, then its showing dialogs. */
    private List<View> windows() {
        List<View> w = new ArrayList<>();
        w.add(top().getWindow().getDecorView());
        for (Dialog d : ShadowDialog.getShownDialogs()) if (d.isShowing()) w.add(d.getWindow().getDecorView());
        // the popup windows shown over the screen (menus)
        for (View v : ((org.robolectric.shadows.ShadowWindowManagerImpl) org.robolectric.shadow.api.Shadow.extract(top().getWindowManager())).getViews()) {
            if (v.getClass().getName().startsWith("android.widget.PopupWindow")) w.add(v);
        }
        return w;
    }

    public View view(String idName) {
        int id;
        try {
            id = R.id.class.getField(idName).getInt(null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError("no id " + idName);
        }
        // the windows from the top down; in the activity, its top screen first
        List<View> w = windows();
        View v = null;
        for (int i = w.size() - 1; i > 0 && v == null; i--) v = w.get(i).findViewById(id);
        if (v == null) v = onTop(w.get(0), id);
        if (v == null) throw new AssertionError("no view @id/" + idName + " on the screen");
        return v;
    }

    /** The view in the top screen of the fragment container (screens below it stay in the tree), else anywhere. */
    private static View onTop(View decor, int id) {
        View frame = decor.findViewById(R.id.frame_main);
        if (frame instanceof ViewGroup && ((ViewGroup) frame).getChildCount() > 0) {
            View v = ((ViewGroup) frame).getChildAt(((ViewGroup) frame).getChildCount() - 1).findViewById(id);
            if (v != null) return v;
        }
        return decor.findViewById(id);
    }

    public App click(String idName) {
        View v = view(idName);
        if (!v.performClick()) throw new AssertionError("@id/" + idName + " does nothing on click");
        return run(100);
    }

    /** Taps the visible clickable entry showing this text (a dialog's or sheet's choice), topmost window first. */
    public App clickText(String text) {
        List<View> w = windows();
        for (int i = w.size() - 1; i >= 0; i--) {
            View v = withText(w.get(i), text);
            if (v != null) {
                v.performClick();
                return run(100);
            }
        }
        throw new AssertionError("no \"" + text + "\" on the screen:\n" + texts());
    }

    private static View withText(View v, String text) {
        if (v.getVisibility() != View.VISIBLE) return null;
        if (v instanceof TextView && v.hasOnClickListeners() && text.contentEquals(((TextView) v).getText())) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = withText(((ViewGroup) v).getChildAt(i), text);
                if (f != null) return f;
            }
        }
        return null;
    }

    public App type(String idName, String text) {
        ((EditText) view(idName)).setText(text);
        return run(50);
    }

    /** Types at the field's cursor as the keyboard does, each piece in turn, then runs the app a moment. */
    public EditText keyboard(String idName, String... pieces) {
        EditText field = (EditText) view(idName);
        InputConnection keyboard = field.onCreateInputConnection(new EditorInfo());
        for (String piece : pieces) keyboard.commitText(piece, 1);
        run(100);
        return field;
    }

    /** The visible texts of the screen, one per line. */
    public String texts() {
        StringBuilder sb = new StringBuilder();
        for (View w : windows()) texts(w, sb);
        return sb.toString();
    }

    private static void texts(View v, StringBuilder sb) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView) {
            CharSequence t = ((TextView) v).getText();
            if (t != null && t.length() > 0) {
                String id = v.getId() == View.NO_ID ? "" : " @id/" + v.getResources().getResourceEntryName(v.getId());
                sb.append(v.getClass().getSimpleName()).append(id).append(": ").append(t).append('\n');
            }
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            // the fragment container shows its top screen only
            int from = g.getId() == R.id.frame_main ? Math.max(0, g.getChildCount() - 1) : 0;
            for (int i = from; i < g.getChildCount(); i++) texts(g.getChildAt(i), sb);
        }
    }

    /** Prints the screen's texts and saves it as a PNG in dir; returns the file. */
    public File shot(File dir) throws Exception {
        dir.mkdirs();
        View root = top().getWindow().getDecorView();
        String name = top().getClass().getSimpleName();
        File png = new File(dir, String.format("%02d-%s.png", ++shots, name));
        System.out.println("== Screen " + shots + ": " + top().getClass().getName() + " " + fragmentTag());
        System.out.print(texts().replaceAll("(?m)^", "  "));
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        for (View w : windows()) {
            int save = canvas.save();
            canvas.translate((root.getWidth() - w.getWidth()) / 2f, (root.getHeight() - w.getHeight()) / 2f);
            if (w != root) canvas.drawColor(0x66000000);
            w.draw(canvas);
            canvas.restoreToCount(save);
        }
        try (OutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("  -> " + png.getPath());
        return png;
    }

    /** The tag of the plug-in screen on top (FragmentController.currentTag), or "". */
    public String fragmentTag() {
        try {
            Class<?> fc = Class.forName("com.renbenix.base.FragmentController");
            Object c = fc.getMethod("getInstance").invoke(null);
            Object tag = c == null ? null : fc.getField("currentTag").get(c);
            return tag == null ? "" : tag.toString();
        } catch (ReflectiveOperationException e) {
            return "";
        }
    }

    /** Runs the app until the HTTP requests it has in flight are answered, so none lands in the next test's app. */
    public App settle(long ms) {
        try {
            java.lang.reflect.Field f = Class.forName("com.obtenix.qmsdk.net.Utilities").getDeclaredField("mOkHttpClient");
            f.setAccessible(true);
            okhttp3.Dispatcher d = ((okhttp3.OkHttpClient) f.get(null)).dispatcher();
            until(() -> d.runningCallsCount() == 0, ms);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        return run(100);
    }

    private static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** The ended process's requests still on the wire end with it: no reply of theirs reaches the next app. */
    private static void endRequests() throws ReflectiveOperationException {
        List<okhttp3.Dispatcher> wire = new ArrayList<>();
        for (String f : new String[] {"com.obtenix.qmsdk.net.Utilities#mOkHttpClient", "com.obtenix.qmsdk.net.Utilities#mOkHttpClient1", "com.renbenix.wdmj.net.NetWork#mOkHttpClient", "com.obtenix.qmsdk.common.util.UpLoadUtil#client"}) {
            java.lang.reflect.Field c = Class.forName(f.split("#")[0]).getDeclaredField(f.split("#")[1]);
            c.setAccessible(true);
            okhttp3.OkHttpClient client = (okhttp3.OkHttpClient) c.get(null);
            if (client == null) continue;
            client.dispatcher().cancelAll();
            wire.add(client.dispatcher());
        }
        for (int i = 0; i < 300 && wire.stream().anyMatch(d -> d.runningCallsCount() > 0); i++) sleep(10);
        // the answers they already handed on wait in the main queue for handlers of the old app
        android.os.MessageQueue queue = Looper.getMainLooper().getQueue();
        java.lang.reflect.Field head = android.os.MessageQueue.class.getDeclaredField("mMessages");
        java.lang.reflect.Field next = android.os.Message.class.getDeclaredField("next");
        head.setAccessible(true);
        next.setAccessible(true);
        List<android.os.Handler> old = new ArrayList<>();
        synchronized (queue) {
            for (android.os.Message m = (android.os.Message) head.get(queue); m != null; m = (android.os.Message) next.get(m)) {
                android.os.Handler h = m.getTarget();
                if (h instanceof com.obtenix.qmsdk.handler.ResultHandler || h instanceof com.renbenix.plugincommon.ResultCallback || h instanceof com.renbenix.wdmj.net.NetCallBack) old.add(h);
            }
        }
        for (android.os.Handler h : old) h.removeCallbacksAndMessages(null);
        // so does a re-login under way, with the requests it held back (ResultHandler keeps them in statics)
        com.obtenix.qmsdk.handler.ResultHandler.retryLoginStartTime = com.obtenix.qmsdk.handler.ResultHandler.retryLoginEndTime = 0;
        java.lang.reflect.Field parked = com.obtenix.qmsdk.handler.ResultHandler.class.getDeclaredField("retryurls");
        parked.setAccessible(true);
        ((List<?>) parked.get(null)).clear();
    }
}
