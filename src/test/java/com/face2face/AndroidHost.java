package com.face2face;

import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import java.util.HashMap;
import java.util.Map;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;

/**
 * Plays Android's part for the app's own services, which Robolectric only records: a started service
 * is created (once) and gets onStartCommand, a bound one is created and its binder handed to the
 * connection, a stopped one is destroyed; each on the main looper, as Android posts them.
 */
@Implements(className = ShadowContextImpl.CLASS_NAME)
public class AndroidHost extends ShadowContextImpl {
    static final Map<String, ServiceController<? extends Service>> SERVICES = new HashMap<>();
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    /** The running instance of an app service, or null. */
    public static Service service(Class<?> cls) {
        ServiceController<? extends Service> c = SERVICES.get(cls.getName());
        return c == null ? null : c.get();
    }

    @Implementation
    @Override
    protected ComponentName startService(Intent intent) {
        Class<? extends Service> cls = own(intent);
        if (cls == null) return super.startService(intent);
        Intent copy = new Intent(intent);
        MAIN.post(() -> controller(cls, copy).startCommand(0, 1));
        return intent.getComponent();
    }

    @Implementation
    protected boolean stopService(Intent intent) {
        Class<? extends Service> cls = own(intent);
        if (cls == null) return false;
        MAIN.post(() -> {
            ServiceController<? extends Service> c = SERVICES.remove(cls.getName());
            if (c != null) c.destroy();
        });
        return true;
    }

    @Implementation
    @Override
    protected boolean bindService(Intent intent, ServiceConnection connection, int flags) {
        Class<? extends Service> cls = own(intent);
        if (cls == null) return super.bindService(intent, connection, flags);
        Intent copy = new Intent(intent);
        MAIN.post(() -> {
            IBinder binder = controller(cls, copy).get().onBind(copy);
            connection.onServiceConnected(copy.getComponent(), binder);
        });
        return true;
    }

    @Implementation
    @Override
    protected void unbindService(ServiceConnection connection) {
    }

    private static ServiceController<? extends Service> controller(Class<? extends Service> cls, Intent intent) {
        ServiceController<? extends Service> c = SERVICES.get(cls.getName());
        if (c == null) {
            // known before onCreate, which runs the looper: a bind posted meanwhile finds this instance
            c = Robolectric.buildService(cls, intent);
            SERVICES.put(cls.getName(), c);
            c.create();
        }
        return c;
    }

    /** The app's service class an explicit intent names, else null (Android's own or another app's). */
    @SuppressWarnings("unchecked")
    private static Class<? extends Service> own(Intent intent) {
        ComponentName cn = intent.getComponent();
        if (cn == null) return null;
        try {
            Class<?> c = Class.forName(cn.getClassName());
            return Service.class.isAssignableFrom(c) ? (Class<? extends Service>) c : null;
        } catch (ClassNotFoundException e) {
            return null;
        }
    }
}
