package com.face2face;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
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
    private int shots;
    private final java.util.Set<Object> answered = java.util.Collections.newSetFromMap(new java.util.IdentityHashMap<>());

    private App() {
        AndroidHost.SERVICES.clear();
    }

    /** Starts the local servers, then the app from its launcher activity, and runs it for the given time. */
    public static App launch(long ms) {
        try {
            com.face2face.server.Servers.start();
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
        App a = new App();
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(a.app.getPackageName());
        ResolveInfo ri = a.app.getPackageManager().resolveActivity(launch, 0);
        launch.setClassName(a.app.getPackageName(), ri.activityInfo.name);
        a.bringUp(launch);
        a.run(ms);
        return a;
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
        for (long t = 0; t < ms; t += 50) {
            step();
            if (done.getAsBoolean()) return true;
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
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
                    acted = true;
                }
            }
            shadowOf(Looper.getMainLooper()).idle();
            if (!acted) break;
        }
    }

    private void bringUp(Intent intent) {
        String cls = intent.getComponent() == null ? null : intent.getComponent().getClassName();
        if (cls == null || !cls.startsWith("com.")) {
            answerSystemScreen(intent);
            return;
        }
        Activity top = top();
        try {
            if (top != null && top.getClass().getName().equals(cls) && (intent.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0
                    || top != null && top.getClass().getName().equals(cls) && isSingleTop(top)) {
                for (ActivityController<? extends Activity> c : stack) if (c.get() == top) c.newIntent(intent);
                return;
            }
            @SuppressWarnings("unchecked")
            Class<? extends Activity> c = (Class<? extends Activity>) Class.forName(cls);
            if (top != null) for (ActivityController<? extends Activity> s : stack) if (s.get() == top) s.pause();
            ActivityController<? extends Activity> ac = Robolectric.buildActivity(c, intent);
            stack.add(ac);
            ac.create();
            if (!ac.get().isFinishing()) ac.start().postCreate(null).resume().visible();
            if (top != null && !top.isFinishing()) for (ActivityController<? extends Activity> s : stack) if (s.get() == top) s.stop();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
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
        String action = String.valueOf(intent.getAction());
        if (action.equals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION)) ShadowSettings.setCanDrawOverlays(true);
        if (action.equals(Settings.ACTION_MANAGE_WRITE_SETTINGS)) shadowOf(app).grantPermissions(Manifest.permission.WRITE_SETTINGS);
        Activity top = top();
        if (top != null) {
            org.robolectric.shadows.ShadowActivity.IntentForResult r = shadowOf(top).getNextStartedActivityForResult();
            if (r != null) shadowOf(top).receiveResult(r.intent, Activity.RESULT_OK, null);
        }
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
        return w;
    }

    private View root() {
        List<View> w = windows();
        return w.get(w.size() - 1);
    }

    public View view(String idName) {
        int id;
        try {
            id = R.id.class.getField(idName).getInt(null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError("no id " + idName);
        }
        View v = root().findViewById(id);
        if (v == null && top() != null) v = top().getWindow().getDecorView().findViewById(id);
        if (v == null) throw new AssertionError("no view @id/" + idName + " on the screen");
        return v;
    }

    public App click(String idName) {
        View v = view(idName);
        if (!v.performClick()) throw new AssertionError("@id/" + idName + " does nothing on click");
        return run(100);
    }

    public App type(String idName, String text) {
        ((EditText) view(idName)).setText(text);
        return run(50);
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

    private static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
