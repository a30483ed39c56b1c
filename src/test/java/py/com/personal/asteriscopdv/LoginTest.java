package py.com.personal.asteriscopdv;

import android.app.Activity;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    @Before
    public void permisos() throws Exception {
        AppTestSupport.concederPermisos();
    }

    @Test
    public void launcherShowsLoginAndRefusesEmptyUser() throws Exception {
        Activity login = AppTestSupport.lanzar();
        assertTrue(AppTestSupport.textos(login.getWindow().getDecorView())
                .containsAll(java.util.List.of("Usuario", "Clave", "Recordar", "Ingresar", "1.0")));

        long enviado = new File("target/stub-server/server.log").length();
        login.findViewById(R.id.login_btn).performClick();
        AppTestSupport.correr();
        assertEquals("Debe ingresar un usuario", ((EditText) login.findViewById(R.id.login_usuario_edit_text)).getError().toString());
        Thread.sleep(300);
        assertEquals(enviado, new File("target/stub-server/server.log").length());
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void pdvUserLogsIn() {
        Activity main = AppTestSupport.login("1001", "1234", false);
        assertEquals(MainActivity.class, main.getClass());
    }
}
