package com.welvevio.kqzcdriver;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.IBinder;
import android.os.Looper;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;

/**
 * The host's part, as a device would do it: starts screens, lets the main thread run, answers the
 * permission requests that screens make as a user who grants them, follows the screens that the
 * app itself opens (and ends those that finish), runs the services it starts or binds (created
 * once, then each start command; ended when stopped), and draws the one on show to a PNG.
 */
public final class AppHost {

    private final List<ActivityController<? extends Activity>> controllers = new ArrayList<>();
    private Activity current;
    private ShadowActivity.PermissionsRequest answered;
    private final Map<String, ServiceController<? extends Service>> services = new LinkedHashMap<>();
    private boolean bindingsOffered;
    private int startId;

    public Activity start(Intent intent) throws ClassNotFoundException {
        offerBindings();
        @SuppressWarnings("unchecked")
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent).setup();
        controllers.add(controller);
        current = controller.get();
        return current;
    }

    public Activity start(Class<? extends Activity> cls) throws ClassNotFoundException {
        return start(new Intent(RuntimeEnvironment.getApplication(), cls));
    }

    /** Runs the main thread for about the given time, granting permissions and following new screens. */
    public Activity run(long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            grantRequestedPermissions();
            endFinished();
            followServices();
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null && next.getComponent() != null && !next.getComponent().getClassName().startsWith("android")) {
                start(next);
            }
            Thread.sleep(20);
        }
        return shown();
    }

    /** Runs until a screen of the given class is on show, or the time is up. */
    public Activity runUntil(Class<? extends Activity> cls, long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end && !cls.isInstance(shown())) {
            run(100);
        }
        return shown();
    }

    /** The shown screen taken down and brought back with its saved state, as a rotation does. */
    public Activity recreate() {
        Activity shown = shown();
        for (ActivityController<? extends Activity> c : controllers) {
            if (c.get() == shown) current = c.recreate().get();
        }
        return current;
    }

    /** The newest screen that is not finishing. */
    public Activity shown() {
        for (int i = controllers.size() - 1; i >= 0; i--) {
            Activity a = controllers.get(i).get();
            if (!a.isFinishing() && !a.isDestroyed()) return a;
        }
        return current;
    }

    /**
     * The app's own services that hand out a binder (onBind not null) are created and offered to
     * bindService, so a screen that binds one gets its binder, as with BIND_AUTO_CREATE.
     */
    private void offerBindings() {
        if (bindingsOffered) return;
        bindingsOffered = true;
        Application app = RuntimeEnvironment.getApplication();
        try {
            PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_SERVICES);
            for (ServiceInfo si : info.services == null ? new ServiceInfo[0] : info.services) {
                Intent intent = new Intent().setClassName(app, si.name);
                Class<? extends Service> cls = Class.forName(si.name).asSubclass(Service.class);
                if (Robolectric.buildService(cls, intent).get().onBind(intent) == null) continue;
                ServiceController<? extends Service> c = Robolectric.buildService(cls, intent).create();
                services.put(si.name, c);
                IBinder binder = c.get().onBind(intent);
                shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, intent.getComponent(), binder);
            }
        } catch (PackageManager.NameNotFoundException | ClassNotFoundException | ClassCastException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Runs the start commands and stops of the app's own services (those in its manifest). */
    private void followServices() {
        Application app = RuntimeEnvironment.getApplication();
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) {
            ServiceController<? extends Service> c = service(i);
            if (c != null) c.withIntent(i).startCommand(0, ++startId);
        }
        for (Intent i; (i = shadowOf(app).getNextStoppedService()) != null; ) {
            ServiceController<? extends Service> c = i.getComponent() == null ? null : services.remove(i.getComponent().getClassName());
            if (c != null) c.destroy();
        }
    }

    private ServiceController<? extends Service> service(Intent intent) {
        if (intent.getComponent() == null) return null;
        String name = intent.getComponent().getClassName();
        ServiceController<? extends Service> c = services.get(name);
        if (c != null) return c;
        Application app = RuntimeEnvironment.getApplication();
        try {
            app.getPackageManager().getServiceInfo(intent.getComponent(), 0);
            c = Robolectric.buildService(Class.forName(name).asSubclass(Service.class), intent).create();
        } catch (PackageManager.NameNotFoundException | ClassNotFoundException e) {
            return null; // not one of the app's declared services
        }
        services.put(name, c);
        return c;
    }

    /** Screens that finished are taken to their end (onDestroy), as Android does. */
    private void endFinished() {
        for (ActivityController<? extends Activity> c : new ArrayList<>(controllers)) {
            if (c.get().isFinishing() && !c.get().isDestroyed()) c.close();
        }
    }

    /** Ends the screens and then the services this host runs, newest first, as the end of the process would. */
    public void close() {
        List<ActivityController<? extends Activity>> screens = new ArrayList<>(controllers);
        Collections.reverse(screens);
        for (ActivityController<? extends Activity> c : screens) {
            if (!c.get().isDestroyed()) c.close();
        }
        followServices();
        List<ServiceController<? extends Service>> running = new ArrayList<>(services.values());
        Collections.reverse(running);
        services.clear();
        for (ServiceController<? extends Service> c : running) c.destroy();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void grantRequestedPermissions() {
        Activity a = shown();
        if (a == null) return;
        ShadowActivity.PermissionsRequest request = shadowOf(a).getLastRequestedPermission();
        if (request == null || request == answered) return;
        answered = request;
        grant(request.requestedPermissions);
        int[] results = new int[request.requestedPermissions.length];
        Arrays.fill(results, PackageManager.PERMISSION_GRANTED);
        a.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
    }

    public static void grant(String... permissions) {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(permissions);
    }

    public static File screenshot(Activity activity, File png) throws IOException {
        View decor = activity.getWindow().getDecorView();
        int w = 480, h = 800;
        decor.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, w, h);
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return png;
    }
}
