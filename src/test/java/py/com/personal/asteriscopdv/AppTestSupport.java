package py.com.personal.asteriscopdv;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** What the app's host does around the tests: grants the permissions the user accepts, launches the
 * manifest's launcher activity, starts each activity the app asks for, and runs the main looper
 * while the app waits for the stand-in server. */
public final class AppTestSupport {

    private AppTestSupport() {
    }

    public static void concederPermisos() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS);
        shadowOf(app).grantPermissions(info.requestedPermissions);
    }

    /** The activity the launcher opens: the manifest's MAIN/LAUNCHER one. */
    public static Activity lanzar() {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        return abrir(intent);
    }

    /** Starts the activity an intent names, as the system would. */
    public static Activity abrir(Intent intent) {
        try {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> clase = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            ActivityController<? extends Activity> c = Robolectric.buildActivity(clase, intent).setup();
            correr();
            return c.get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Starts the next activity that {@code desde} asked for, failing when it asked for none within the wait. */
    public static Activity siguiente(Activity desde) {
        Intent[] siguiente = new Intent[1];
        esperar(() -> (siguiente[0] = shadowOf(desde).getNextStartedActivity()) != null);
        return abrir(siguiente[0]);
    }

    /** Runs the last started service of that class as the system would (an IntentService on its worker thread)
     * and waits until it stops itself; fails when the app started none. */
    public static android.app.Service servicio(Class<? extends android.app.Service> clase) {
        Intent pedido = null;
        for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
            if (i.getComponent().getClassName().equals(clase.getName())) pedido = i;
        }
        if (pedido == null) fail("the app started no " + clase.getSimpleName());
        android.app.Service s = Robolectric.buildService(clase, pedido).create().startCommand(0, 1).get();
        esperar(() -> shadowOf(s).isStoppedBySelf());
        return s;
    }

    /** For {@link #desviarRed}: the calls fail as with the network down (a proxy nothing listens on). */
    public static final Supplier<List<Proxy>> SIN_RED = () -> List.of(new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", 1)));

    /** Runs {@code accion} while each call the app makes from its task class named {@code tarea} first asks {@code desvio}
     * how to connect: the proxies it gives, or the usual way when it gives null (after whatever it waited for). */
    public static void desviarRed(String tarea, Supplier<List<Proxy>> desvio, Runnable accion) {
        ProxySelector red = ProxySelector.getDefault();
        ProxySelector.setDefault(new ProxySelector() {
            public List<Proxy> select(URI uri) {
                for (StackTraceElement e : new Throwable().getStackTrace()) {
                    if (e.getClassName().endsWith("$" + tarea)) {
                        List<Proxy> proxies = desvio.get();
                        return proxies != null ? proxies : red.select(uri);
                    }
                }
                return red.select(uri);
            }

            public void connectFailed(URI uri, SocketAddress direccion, IOException e) {
            }
        });
        try {
            accion.run();
        } finally {
            ProxySelector.setDefault(red);
        }
    }

    /** Runs what the main looper has due, 100 ms of app time at a time. */
    public static void correr() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** Runs the main looper until the condition holds (background work and the stand-in server answer meanwhile). */
    public static void esperar(BooleanSupplier condicion) {
        long fin = System.currentTimeMillis() + 20000;
        while (true) {
            correr();
            if (condicion.getAsBoolean()) return;
            if (System.currentTimeMillis() > fin) fail("timed out waiting for the app");
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Logs in from the launcher as a user would, giving the notification number when the app asks for it,
     * and returns the activity the login opens. */
    public static Activity login(String usuario, String clave, boolean recordar) {
        Activity login = lanzar();
        ((TextView) login.findViewById(R.id.login_usuario_edit_text)).setText(usuario);
        ((TextView) login.findViewById(R.id.login_clave_edit_text)).setText(clave);
        ((android.widget.CheckBox) login.findViewById(R.id.login_recordar)).setChecked(recordar);
        login.findViewById(R.id.login_btn).performClick();
        correr();
        TextView numero = login.findViewById(R.id.edit_text_nro_notif);
        if (numero != null) {
            numero.setText("0981000111");
            login.findViewById(R.id.buttonSiguiente).performClick();
        }
        return siguiente(login);
    }

    /** Every text the view tree shows, in order (a field's hint while it is empty). */
    public static List<String> textos(View v) {
        List<String> r = new ArrayList<>();
        if (v.getVisibility() != View.VISIBLE) return r;
        if (v instanceof TextView) {
            TextView t = (TextView) v;
            CharSequence texto = t.getText().length() > 0 ? t.getText() : t.getHint();
            if (texto != null && texto.length() > 0) r.add(texto.toString());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) r.addAll(textos(((ViewGroup) v).getChildAt(i)));
        }
        return r;
    }
}
