/*
 * Drives the home-activation form from start to finish under Robolectric. Each test logs in,
 * enters the IVR PIN and identifies a customer by document and birth date. It then walks the
 * cascade of spinners (account type, subscription, contract, combo) before checking one area:
 * agent and contract checks, address lookup, appointment booking, contacts or the final
 * submission. The helpers at the bottom type into fields, pick spinner rows and confirm dialogs,
 * then run pending work so the form's asynchronous answers land before the next assertion. The
 * fields main and v are set by abrir and read by nearly every helper, so abrir must run first in
 * every test.
 */
package py.com.personal.asteriscopdv;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.ThreadPoolExecutor;

import py.com.personal.asteriscopdv.activities.CustomScannerActivity;
import py.com.personal.asteriscopdv.activities.MapaActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static py.com.personal.asteriscopdv.ActivacionTest.*;
import static py.com.personal.asteriscopdv.AppTestSupport.*;

/** Home activation (ActivacionHogarFragment) after its IVR login, through the stand-in server (stubs/server/data/hogar.json). */
@RunWith(RobolectricTestRunner.class)
public class ActivacionHogarTest {

    /**
     * Shared random source, used here only by fechaLibre to spread booked dates.
     */
    static final Random AZAR = new Random();
    /**
     * Matches the text the form shows in its date field and slot rows. Day 5 of month 3 of year Y
     * formats as "05-03-Y".
     */
    static final DateTimeFormatter DMY = DateTimeFormatter.ofPattern("dd-MM-yyyy");
    /**
     * Activity returned by login in abrir. Tests use it to read intents started for a result and
     * to resolve string resources.
     */
    Activity main;
    /**
     * Root view of the fragment in frame_container. Every id lookup in the tests and helpers goes
     * through it.
     */
    View v;

    @Before
    public void permisos() throws Exception {
        // Runs before every test, ahead of any activity the test opens.
        concederPermisos();
    }

    /** Lets the calls the app started end here, so that their answers don't reach the next test. */
    @After
    public void terminar() throws InterruptedException {
        // The cast relies on AsyncTask's pool being a ThreadPoolExecutor. Its scheduled and
        // completed counts tell whether any call is still running.
        ThreadPoolExecutor e = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        // At most 400 rounds of 50 ms, about 20 seconds. If work never settles, the method simply
        // returns without failing the test.
        for (int i = 0; i < 400; i++) {
            Thread.sleep(50);
            // Counts are compared both before and after correr, because delivering a result on the
            // main thread can start a new task. If a handler starts a follow-up call, getTaskCount
            // rises, the second comparison fails and the loop waits another round.
            boolean listo = e.getCompletedTaskCount() == e.getTaskCount();
            correr();
            if (listo && e.getCompletedTaskCount() == e.getTaskCount()) return;
        }
    }

    @Test
    public void identificaAlClientePorDocumentoYNacimiento() {
        abrir();
        // The second radio button means a foreign document. Day 6 does not match this document, so
        // the first query is refused; day 5 is the matching value used elsewhere.
        identificar(true, "AR30111222", "6", "11", "1992");
        esperar(() -> "La fecha de nacimiento no corresponde al documento AR30111222".equals(ShadowToast.getTextOfLatestToast()));
        // After a refusal the document stays editable so the user can correct the data.
        assertTrue(v.findViewById(R.id.numdoc_actihogar).isEnabled());
        // Only the day changes; the document, month and year keep their typed values.
        escribir(v, R.id.dia_actihogar, "5");
        tocar(v, R.id.consultar_boton_actihogar);
        // Success is detected by the account-type spinner filling with its three rows. While the
        // spinner is hidden, filas reports it as empty.
        esperar(() -> filas(spinner(R.id.tipocuenta_actihogar)).equals(List.of("Elija un tipo de cuenta", "Hogar urbano", "Hogar rural (DTH)")));
        // Once the customer matches, the document field is locked and the query block is hidden.
        assertFalse(v.findViewById(R.id.numdoc_actihogar).isEnabled());
        assertFalse(visible(v, R.id.contenedor_consultar_actihogar));
    }


    @Test
    public void eligeCuentaSuscripcionInstalacionOContratoYCombo() {
        // Covers two paths: a new installation, with the contract left on its prompt, and an
        // existing contract.
        abrir();
        identificar(false, "5200300", "20", "6", "1988");
        elegir(R.id.tipocuenta_actihogar, "Hogar urbano");
        assertEquals(List.of("Elija un tipo de suscripción", "Internet Fibra Óptica", "TV Cable"), esperarFilas(R.id.tiposus_actihogar, 3));
        elegir(R.id.tiposus_actihogar, "Internet Fibra Óptica");
        // The contract spinner lists the customer's existing contracts. Leaving it on "Elija un
        // contrato" means a new installation.
        assertEquals(List.of("Elija un contrato", "590001"), esperarFilas(R.id.susactivas_actihogar, 2));
        assertEquals(List.of("Elija un combo", "Fibra 300 Mbps", "Fibra 600 Mbps + TV"), esperarFilas(R.id.combos_actihogar, 3));
        elegir(R.id.combos_actihogar, "Fibra 600 Mbps + TV");
        // With no contract picked, the customer's addresses appear in the second e-mail spinner.
        assertEquals(List.of("Elija un correo", "carlos.rojas@correo.example", "c.rojas@trabajo.example"), esperarFilas(R.id.email_actihogar_2, 3));

        // Picking contract 590001 reloads the combos, and only one combo is offered for it.
        elegir(R.id.susactivas_actihogar, "590001");
        assertEquals(List.of("Elija un combo", "Fibra 600 Mbps + TV"), esperarFilas(R.id.combos_actihogar, 2));
        elegir(R.id.combos_actihogar, "Fibra 600 Mbps + TV");
        esperarFilas(R.id.email_actihogar, 3);
        // With a contract chosen, the first e-mail spinner is used and the second container stays
        // hidden.
        assertFalse(visible(v, R.id.contenedor_email_actihogar_2));
        tocar(v, R.id.email_boton_actihogar);
        // correo fills and accepts the dialog the button just opened. The new address then becomes
        // the selected row.
        correo("carlos@hogar.example");
        assertEquals("carlos@hogar.example", elegido(R.id.email_actihogar));
    }

    @Test
    public void datosDeVentaConContratoEscaneadoFirmaYTicket() {
        abrir();
        identificar(false, "5200300", "20", "6", "1988");
        // Rural DTH account with a combo, so the agent, contract and map controls are reachable.
        hastaCombo("Hogar rural (DTH)", "Internet Inalámbrico", "Inalámbrico 20 Mbps");
        escribir(v, R.id.agente_actihogar, "7001");
        // Moving focus to another field makes the agent field lose focus, which starts its check.
        enfocar(R.id.referencias_actihogar);
        esperar(() -> visible(v, R.id.agente_aceptado_actihogar));
        tocar(v, R.id.contrato_boton_actihogar);
        // Robolectric records the scanner intent instead of launching it, so the test hands the
        // result back itself.
        ShadowActivity.IntentForResult escaneo = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(CustomScannerActivity.class.getName(), escaneo.intent.getComponent().getClassName());
        // The scan is returned as CT-600100, but the contract field ends up holding only 600100.
        shadowOf(main).receiveResult(escaneo.intent, Activity.RESULT_OK,
                new Intent().putExtra("SCAN_RESULT", "CT-600100").putExtra("SCAN_RESULT_FORMAT", "CODE_128"));
        correr();
        assertEquals("Contrato obtenido: CT-600100", ShadowToast.getTextOfLatestToast());
        assertEquals("600100", texto(v, R.id.contrato_actihogar));
        esperar(() -> visible(v, R.id.contrato_aceptado_actihogar));

        // A point outside coverage is refused with a toast naming its coordinates.
        mapa(-22.0, -60.0);
        esperar(() -> "Las coordenadas -22.0, -60.0 están fuera de la zona de cobertura".equals(ShadowToast.getTextOfLatestToast()));
        // The retry button brings back the second e-mail list. The test waits for its prompt and
        // two addresses before sending the next point.
        tocar(v, R.id.email_reintentar_actihogar_2);
        esperar(() -> visible(v, R.id.contenedor_email_spinner_actihogar_2) && filas(spinner(R.id.email_actihogar_2)).size() == 3);
        // A point in San Lorenzo fills the place fields and reveals the signature switch and the
        // ticket field.
        mapa(-25.341, -57.509);
        esperar(() -> "SAN MIGUEL".equals(texto(v, R.id.barrio_actihogar)) && visible(v, R.id.linear_requiere_firma) && visible(v, R.id.nro_ticket_value_actihogar));
        // mapa takes latitude first, but coordx shows the longitude and coordy the latitude.
        assertEquals(List.of("-57.509", "-25.341", "CENTRAL", "SAN LORENZO"), List.of(texto(v, R.id.coordx_value_actihogar),
                texto(v, R.id.coordy_value_actihogar), texto(v, R.id.departamento_actihogar), texto(v, R.id.ciudad_actihogar)));
        assertFalse(visible(v, R.id.comentario_value_actihogar));
        // The signature switch toggles the comment field, which is hidden until it is turned on.
        tocar(v, R.id.requiere_firma_switch);
        assertTrue(visible(v, R.id.comentario_value_actihogar));
    }

    @Test
    public void agenteInactivoYContratoAjenoRechazados() {
        abrir();
        identificar(false, "5200300", "20", "6", "1988");
        // A null combo stops at the contract spinner, which is enough for the agent and contract
        // checks.
        hastaCombo("Hogar urbano", "Internet Fibra Óptica", null);
        // Agent 7009 is rejected as inactive.
        escribir(v, R.id.agente_actihogar, "7009");
        enfocar(R.id.referencias_actihogar);
        esperar(() -> visible(v, R.id.agente_rechazado_actihogar));
        // Tapping the red mark shows the rejection reason as a toast.
        tocar(v, R.id.agente_rechazado_actihogar);
        assertEquals("El agente 7009 está inactivo", ShadowToast.getTextOfLatestToast());
        escribir(v, R.id.agente_actihogar, "7001");
        // Leaving the agent field again, now toward the contract field, rechecks agent 7001.
        enfocar(R.id.contrato_actihogar);
        esperar(() -> visible(v, R.id.agente_aceptado_actihogar));
        // Contract 600200 exists but belongs to another agent.
        escribir(v, R.id.contrato_actihogar, "600200");
        enfocar(R.id.referencias_actihogar);
        // The test also waits for the progress indicator to hide, so the mark reflects a finished
        // check.
        esperar(() -> visible(v, R.id.contrato_rechazado_actihogar) && !visible(v, R.id.contrato_progress_actihogar));
        tocar(v, R.id.contrato_rechazado_actihogar);
        assertEquals("El contrato 600200 no corresponde al agente 7001", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void direccionPorCalleNumeroYEdificio() {
        abrir();
        identificar(false, "5200300", "20", "6", "1988");
        hastaCombo("Hogar urbano", "Internet Fibra Óptica", "Fibra 300 Mbps");
        // The street search is scoped to the chosen department.
        elegir(R.id.combos_departments_values, "ASUNCION");
        escribir(v, R.id.direccion_value_actihogar, "lopez");
        // Searches streets whose name contains the typed text. Here it yields two streets plus the
        // header row.
        tocar(v, R.id.btn_buscarCalles);
        assertEquals(List.of("LOCALIDAD - CALLE", "ASUNCION - AVDA MARISCAL LOPEZ", "ASUNCION - CARLOS ANTONIO LOPEZ"), esperarFilas(R.id.combos_street_values, 3));
        // Choosing a street opens a dialog that asks for the house number and shows the even and
        // odd ranges of that street.
        elegir(R.id.combos_street_values, "ASUNCION - AVDA MARISCAL LOPEZ");
        Dialog numero = ShadowDialog.getLatestDialog();
        assertEquals(List.of("ASUNCION - AVDA MARISCAL LOPEZ", "Números Par: 100 - 5998", "Números Impar: 101 - 5999"),
                List.of(textoDe(numero, R.id.nombreCalleDialog), textoDe(numero, R.id.evenSides), textoDe(numero, R.id.oddSides)));
        ((EditText) numero.findViewById(R.id.street_number)).setText("3500");
        // 3500 lies in the even range 100 - 5998, so the number is accepted.
        numero.findViewById(R.id.button_aceptar).performClick();
        // For this combo the earliest bookable date is tomorrow, while the satellite TV test
        // expects two days ahead.
        String manana = LocalDate.now().plusDays(1).format(DMY);
        esperar(() -> "VILLA MORRA".equals(texto(v, R.id.barrio_actihogar)) && manana.equals(texto(v, R.id.fecha_reserva_actihogar)));
        // The structure type defaults to VIVIENDA after a street address is set.
        assertEquals("VIVIENDA", elegido(R.id.combos_tipo_estructura_values));
        // The street lookup gives six-decimal coordinates and copies the number into
        // txt_numero_calle.
        assertEquals(List.of("-57.581500", "-25.292500", "ASUNCION", "3500"), List.of(texto(v, R.id.coordx_value_actihogar),
                texto(v, R.id.coordy_value_actihogar), texto(v, R.id.ciudad_actihogar), texto(v, R.id.txt_numero_calle)));

        // Switching to EDIFICIO turns the structure field into a building search box.
        elegir(R.id.combos_tipo_estructura_values, "EDIFICIO");
        escribir(v, R.id.combos_listado_estructura_values, "torre");
        tocar(v, R.id.btn_buscar_estructura);
        assertEquals(List.of("Seleccione una Estructura", "TORRE SIGMA", "TORRE AVIADORES"), esperarFilas(R.id.combos_listado_edificio_values, 3));
        elegir(R.id.combos_listado_edificio_values, "TORRE SIGMA");
        // Picking a building overwrites the house number, coordinates and street with the
        // building's own values.
        assertEquals(List.of("3794", "-57.5795", "-25.2928", "AVDA MARISCAL LOPEZ"), List.of(texto(v, R.id.txt_numero_calle),
                texto(v, R.id.coordx_value_actihogar), texto(v, R.id.coordy_value_actihogar), texto(v, R.id.combos_street_values_2)));
    }

    @Test
    public void citaDeInstalacionSeReservaYCambiaDeFecha() {
        abrir();
        identificar(false, "5200300", "20", "6", "1988");
        hastaCombo("Hogar rural (DTH)", "TV Satelital", "TV Satelital Básico");
        // For satellite TV the first bookable date is two days ahead.
        String primera = LocalDate.now().plusDays(2).format(DMY);
        // A lone "-" is not a number. The error appears only after the field loses focus through
        // enfocar.
        escribir(v, R.id.coordx_value_actihogar, "-");
        escribir(v, R.id.coordy_value_actihogar, "-25.340000");
        enfocar(R.id.referencias_actihogar);
        assertEquals("El número ingresado no es válido", String.valueOf(((EditText) v.findViewById(R.id.coordx_value_actihogar)).getError()));
        // ubicar overwrites both coordinates with a valid point, so the location and dates load.
        ubicar(primera);
        // Tomorrow is earlier than the first allowed date, so the booking request is refused with
        // that date in the toast.
        fecha(LocalDate.now().plusDays(1));
        tocar(v, R.id.reservar_fecha_boton_actihogar);
        esperar(() -> ("La fecha de cita debe ser a partir del " + primera).equals(ShadowToast.getTextOfLatestToast()));
        // A random far-off date avoids slots booked by earlier runs.
        LocalDate dia = fechaLibre();
        fecha(dia);
        tocar(v, R.id.reservar_fecha_boton_actihogar);
        // A free day offers two bands, morning and afternoon.
        esperar(() -> citas().equals(List.of(dia.format(DMY) + " 08:00 - 12:00", dia.format(DMY) + " 13:00 - 17:00")));
        // Declining the confirmation assigns nothing.
        reservarCita(1, false);
        assertFalse(visible(v, R.id.contenedor_fecha_asignada));
        // Accepting row 1 assigns the afternoon band.
        reservarCita(1, true);
        assertEquals(List.of(dia.format(DMY), "13:00 - 17:00"), List.of(texto(v, R.id.fecha_asignada_actihogar), texto(v, R.id.franja_horaria_actihogar)));

        // Picking another date after a slot is assigned asks for confirmation. aceptar agrees,
        // which clears the assignment and lists the new day's slots.
        LocalDate otro = dia.plusDays(1);
        fecha(otro);
        tocar(v, R.id.reservar_fecha_boton_actihogar);
        aceptar();
        esperar(() -> citas().equals(List.of(otro.format(DMY) + " 08:00 - 12:00", otro.format(DMY) + " 13:00 - 17:00")));
        assertFalse(visible(v, R.id.fecha_asignada_actihogar));
    }

    @Test
    public void contactosDelClienteYAgregadosEnLosDialogos() {
        abrir();
        // Foreign document with the matching day 5. This customer has one phone and no e-mail
        // addresses.
        identificar(true, "AR30111222", "5", "11", "1992");
        hastaCombo("Hogar urbano", "Internet Fibra Óptica", null);
        assertEquals(List.of("Elija un telefono", "982777888"), esperarFilas(R.id.telefono_verificacion, 2));
        // An empty list shows a single "Listado vacio..." row with no prompt row.
        assertEquals(List.of("Listado vacio..."), esperarFilas(R.id.correo_verificacion, 1));
        assertEquals(List.of("Elija un telefono", "982777888"), esperarFilas(R.id.telefono_verificacion_1, 2));
        tocar(v, R.id.telefono_boton_verificacion);
        Dialog d = ShadowDialog.getLatestDialog();
        // The first verification phone button offers only the mobile type.
        assertEquals(List.of("TELEFONO CELULAR"), filas(d.findViewById(R.id.spinner_tipo_medio_contacto)));
        ((EditText) d.findViewById(R.id.ddncontacto_verificacion)).setText("981");
        ((EditText) d.findViewById(R.id.numcontacto_verificacion)).setText("123456");
        ((AlertDialog) d).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The positive button is clicked directly, so correr is needed for the dialog to close and
        // the lists to update.
        correr();
        assertFalse(d.isShowing());
        // The added number is selected in both phone spinners.
        assertEquals("981123456", elegido(R.id.telefono_verificacion));
        assertEquals("981123456", elegido(R.id.telefono_verificacion_1));
        tocar(v, R.id.email_boton_verificacion);
        correo("lucia.f@correo.example");
        assertEquals("lucia.f@correo.example", elegido(R.id.correo_verificacion));

        // The account contact name is copied into the first contact name when focus leaves the
        // fields.
        escribir(v, R.id.nomcontacto_medio_cuenta_actihogar, "Lucía Fernández");
        escribir(v, R.id.referencias_actihogar, "Casa de rejas blancas");
        enfocar(R.id.nomcontacto1_actihogar);
        assertEquals("Lucía Fernández", texto(v, R.id.nomcontacto1_actihogar));
        assertTrue(visible(v, R.id.nomcontacto_medio_cuenta_aceptado_actihogar) && visible(v, R.id.referencias_aceptado_actihogar));
        // The second and third contacts stay hidden until show_contacto_3 is tapped.
        assertFalse(visible(v, R.id.nomcontacto2_actihogar));
        tocar(v, R.id.show_contacto_3);
        assertTrue(visible(v, R.id.nomcontacto2_actihogar) && visible(v, R.id.nomcontacto3_actihogar));
    }

    @Test
    public void telefonoOCorreoMalFormadoRechazado() {
        abrir();
        identificar(true, "AR30111222", "5", "11", "1992");
        hastaCombo("Hogar urbano", "Internet Fibra Óptica", null);
        esperarFilas(R.id.telefono_verificacion_1, 2);
        // The second phone button opens the dialog with all three phone types, unlike the first
        // button.
        tocar(v, R.id.telefono_boton_1_verificacion);
        Dialog d = ShadowDialog.getLatestDialog();
        Spinner tipo = d.findViewById(R.id.spinner_tipo_medio_contacto);
        assertEquals(List.of("TELEFONO FIJO", "TELEFONO EXTRANJERO", "TELEFONO CELULAR"), filas(tipo));
        // Passing false selects without animation. correr then lets the selection listener run.
        tipo.setSelection(2, false);
        correr();
        ((EditText) d.findViewById(R.id.ddncontacto_verificacion)).setText("981");
        ((EditText) d.findViewById(R.id.numcontacto_verificacion)).setText("12345");
        ((AlertDialog) d).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Five digits after area code 981 are refused, whereas six were accepted in the previous
        // test. The toast and the field error both report it.
        correr();
        assertEquals("Favor Verificar nuevamente el nro ingresado", ShadowToast.getTextOfLatestToast());
        assertEquals("Debe Ingresar un número valido", ((EditText) d.findViewById(R.id.numcontacto_verificacion)).getError().toString());
        assertTrue(d.isShowing());
        // A refused dialog stays open, so it is dismissed before the e-mail dialog is opened.
        d.dismiss();
        tocar(v, R.id.email_boton_verificacion);
        // correo returns the dialog so its field error can be read after the address is refused.
        AlertDialog email = correo("lucia@correo");
        assertEquals("El correo ingresado no es válido", ((EditText) email.findViewById(R.id.email_value_dialog)).getError().toString());
        assertTrue(email.isShowing());
    }

    @Test
    public void enviaLaActivacionQueQuedaGuardada() {
        abrir();
        identificar(false, "5200300", "20", "6", "1988");
        // Keeps the contract list from before the submission to compare with the list afterwards.
        List<String> contratos = hastaCombo("Hogar rural (DTH)", "Internet Inalámbrico", "Inalámbrico 20 Mbps");
        escribir(v, R.id.agente_actihogar, "7001");
        enfocar(R.id.contrato_actihogar);
        esperar(() -> visible(v, R.id.agente_aceptado_actihogar));
        escribir(v, R.id.contrato_actihogar, "600100");
        // For this combo the first bookable date is tomorrow.
        ubicar(LocalDate.now().plusDays(1).format(DMY));
        escribir(v, R.id.nro_ticket_value_actihogar, "TK-889");
        escribir(v, R.id.direccionDth_value_actihogar, "Ruta 1 km 20, casa 4");
        LocalDate dia = fechaLibre();
        fecha(dia);
        tocar(v, R.id.reservar_fecha_boton_actihogar);
        esperar(() -> citas().size() == 2);
        // Books the morning band of the random day.
        reservarCita(0, true);
        // The phone chosen in the verification list is mirrored into the second phone spinner, and
        // the chosen e-mail into email_actihogar_2.
        elegir(R.id.telefono_verificacion, "981222333");
        assertEquals("981222333", elegido(R.id.telefono_verificacion_1));
        elegir(R.id.correo_verificacion, "c.rojas@trabajo.example");
        assertEquals("c.rojas@trabajo.example", elegido(R.id.email_actihogar_2));
        escribir(v, R.id.nomcontacto_medio_cuenta_actihogar, "Carlos Rojas");
        escribir(v, R.id.nomcontacto1_actihogar, "Carlos Rojas");
        enfocar(R.id.referencias_actihogar);
        assertTrue(visible(v, R.id.contrato_aceptado_actihogar) && visible(v, R.id.agente_aceptado_actihogar));
        // With every other field accepted, the send button stays disabled while the references
        // field is empty.
        assertFalse(v.findViewById(R.id.activar_boton_actihogar).isEnabled());
        escribir(v, R.id.referencias_actihogar, "Portón verde");
        enfocar(R.id.nomcontacto1_actihogar);
        // Leaving the filled references field enables the send button.
        assertTrue(v.findViewById(R.id.activar_boton_actihogar).isEnabled());

        // Sending first shows a summary dialog that echoes the chosen values.
        tocar(v, R.id.activar_boton_actihogar);
        AlertDialog vista = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(List.of("5200300", "7001", "Internet Inalámbrico", "Inalámbrico 20 Mbps", "CENTRAL", "SAN MIGUEL",
                        "Ruta 1 km 20, casa 4", "981222333", "600100", "c.rojas@trabajo.example"),
                List.of(textoDe(vista, R.id.documento_value_verificar_dialogo), textoDe(vista, R.id.agente_value_verificar_dialogo),
                        textoDe(vista, R.id.tiposus_value_verificar_dialogo), textoDe(vista, R.id.combos_value_verificar_dialogo),
                        textoDe(vista, R.id.depto_value_verificar_dialogo), textoDe(vista, R.id.barrio_value_verificar_dialogo),
                        textoDe(vista, R.id.direccion_value_verificar_dialogo), textoDe(vista, R.id.numcontacto1_value_verificar_dialogo),
                        textoDe(vista, R.id.contrato_value_verificar_dialogo), textoDe(vista, R.id.email_value_verificar_dialogo)));
        // Confirming the summary sends the activation. Success shows the SMS message under the
        // "request sent" title.
        vista.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        esperar(() -> main.getString(R.string.sms_confirmacion).equals(mensaje()));
        assertEquals(main.getString(R.string.solicitud_enviada), textoDe(ShadowDialog.getLatestDialog(), androidx.appcompat.R.id.alertTitle));
        // Accepting the result resets the form to its empty query step.
        aceptar();
        assertEquals("", texto(v, R.id.numdoc_actihogar));
        assertTrue(visible(v, R.id.contenedor_consultar_actihogar));

        // Querying the same customer again shows 600100 added at the end of the contract list.
        identificar(false, "5200300", "20", "6", "1988");
        List<String> despues = hastaCombo("Hogar rural (DTH)", "Internet Inalámbrico", "Inalámbrico 20 Mbps");
        assertEquals(contratos.size() + 1, despues.size());
        assertEquals("600100", despues.get(despues.size() - 1));
        ubicar(LocalDate.now().plusDays(1).format(DMY));
        fecha(dia);
        tocar(v, R.id.reservar_fecha_boton_actihogar);
        // The morning band booked above is gone, so only the afternoon slot remains for that day.
        esperar(() -> citas().equals(List.of(dia.format(DMY) + " 13:00 - 17:00")));
    }

    // ---- helpers ----

    /** PDV 6201 logs in, passes the IVR login of Activaciones hogar and gets the form. */
    void abrir() {
        main = login("6201", "6262", false);
        menu(main, R.id.nav_activaciones_hogar);
        ivr("7272");
        // The form fragment appears only after the IVR PIN is accepted, so the test waits until
        // frame_container holds a fragment.
        esperar(() -> ((FragmentActivity) main).getSupportFragmentManager().findFragmentById(R.id.frame_container) != null);
        v = ((FragmentActivity) main).getSupportFragmentManager().findFragmentById(R.id.frame_container).getView();
    }

    /**
     * Fills the query block: the first radio button is the local document, the second the foreign
     * one. The birth date is typed as separate day, month and year, then the query is sent.
     */
    void identificar(boolean extranjero, String documento, String dia, String mes, String anho) {
        ((RadioGroup) v.findViewById(R.id.tipodoc_radiogroup_actihogar)).getChildAt(extranjero ? 1 : 0).performClick();
        escribir(v, R.id.numdoc_actihogar, documento);
        escribir(v, R.id.dia_actihogar, dia);
        escribir(v, R.id.mes_actihogar, mes);
        escribir(v, R.id.anho_actihogar, anho);
        tocar(v, R.id.consultar_boton_actihogar);
    }

    /** Account type, subscription type, a new installation and the combo (none: stops before it); gives the contracts listed. */
    List<String> hastaCombo(String cuenta, String tipo, String combo) {
        elegir(R.id.tipocuenta_actihogar, cuenta);
        elegir(R.id.tiposus_actihogar, tipo);
        // Waiting for at least one row ensures the contract spinner has loaded. The returned list
        // includes its "Elija un contrato" prompt.
        List<String> contratos = esperarFilas(R.id.susactivas_actihogar, 1);
        if (combo != null) elegir(R.id.combos_actihogar, combo);
        return contratos;
    }

    /** Types the DTH coordinates of a point in San Lorenzo and waits for its place and the bookable date. */
    void ubicar(String fechaHabilitada) {
        // x takes the longitude and y the latitude, as the form shows them.
        escribir(v, R.id.coordx_value_actihogar, "-57.508000");
        escribir(v, R.id.coordy_value_actihogar, "-25.340000");
        enfocar(R.id.referencias_actihogar);
        esperar(() -> "SAN MIGUEL".equals(texto(v, R.id.barrio_actihogar)) && fechaHabilitada.equals(texto(v, R.id.fecha_reserva_actihogar)));
        assertEquals(List.of("CENTRAL", "SAN LORENZO"), List.of(texto(v, R.id.departamento_actihogar), texto(v, R.id.ciudad_actihogar)));
        // isShown is true only if the button and every ancestor are visible.
        assertTrue(v.findViewById(R.id.reservar_fecha_boton_actihogar).isShown());
    }

    /** Picks the point on MapaActivity as the map screen would return it. */
    void mapa(double latitud, double longitud) {
        tocar(v, R.id.mapa_boton_actihogar);
        ShadowActivity.IntentForResult mapa = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(MapaActivity.class.getName(), mapa.intent.getComponent().getClassName());
        // The result carries the point as two double extras, as the map screen would return it.
        shadowOf(main).receiveResult(mapa.intent, Activity.RESULT_OK, new Intent().putExtra("extra_latitud", latitud).putExtra("extra_longitud", longitud));
    }

    /** A date no earlier run booked. */
    static LocalDate fechaLibre() {
        // Days 30 to 20029 ahead. The 30-day margin keeps clear of the near dates other tests
        // expect to be refused, and 20000 choices make a clash with any one earlier booking a
        // 1-in-20000 event.
        return LocalDate.now().plusDays(30 + AZAR.nextInt(20000));
    }

    void fecha(LocalDate f) {
        tocar(v, R.id.fecha_reserva_actihogar);
        DatePickerDialog d = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months are zero-based, so month 3 is passed as 2.
        d.updateDate(f.getYear(), f.getMonthValue() - 1, f.getDayOfMonth());
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        correr();
    }

    /** The slots listed: "dd-MM-yyyy band". */
    List<String> citas() {
        RecyclerView r = v.findViewById(R.id.recycler_list_reservas);
        List<String> l = new ArrayList<>();
        // A hidden list counts as empty, and only the rows currently laid out as children are
        // read.
        for (int i = 0; r.isShown() && i < r.getChildCount(); i++) {
            String f = ((TextView) r.getChildAt(i).findViewById(R.id.txt_fecha_reserva)).getText().toString();
            // Drops the prefix up to the first ", " and appends the band. "X, 05-03-Y" with "08:00
            // - 12:00" gives "05-03-Y 08:00 - 12:00". With no ", " present, indexOf gives -1 and
            // only the first character is dropped.
            l.add(f.substring(f.indexOf(", ") + 2) + " " + ((TextView) r.getChildAt(i).findViewById(R.id.txt_intervalo_tiempo)).getText());
        }
        return l;
    }

    /**
     * Taps the booking button of the i-th laid-out row, then answers the confirmation dialog it
     * opens.
     */
    void reservarCita(int i, boolean aceptar) {
        ((RecyclerView) v.findViewById(R.id.recycler_list_reservas)).getChildAt(i).findViewById(R.id.btn_fecha_reserva).performClick();
        // Runs pending work so the confirmation dialog exists before it is fetched.
        correr();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(aceptar ? DialogInterface.BUTTON_POSITIVE : DialogInterface.BUTTON_NEGATIVE).performClick();
        correr();
    }

    /** Types the address in the open e-mail dialog and accepts it. */
    static AlertDialog correo(String direccion) {
        // Assumes the most recent dialog is the e-mail dialog, so call it right after the button
        // that opens it.
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.email_value_dialog)).setText(direccion);
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs pending work so the check of the address and the spinner update finish before
        // returning.
        correr();
        return d;
    }

    /** Picks the row as the spinner's list does (Robolectric's setSelection(int) would also call the listener at once). */
    void elegir(int id, String fila) {
        esperar(() -> filas(spinner(id)).contains(fila));
        // The index from filas matches the adapter position, because filas reads every adapter row
        // in order.
        spinner(id).setSelection(filas(spinner(id)).indexOf(fila), false);
        correr();
    }

    /** The rows of a spinner on screen (none while it or a container holding it is hidden). */
    static List<String> filas(Spinner s) {
        // Shadows the imported ActivacionTest.filas within this class and adds the isShown check,
        // so rows under a hidden container count as absent.
        return s.isShown() ? ActivacionTest.filas(s) : List.of();
    }

    List<String> esperarFilas(int id, int n) {
        // Uses at least n rows, so extra rows never stall the wait. The rows are read again after
        // the wait.
        esperar(() -> filas(spinner(id)).size() >= n);
        return filas(spinner(id));
    }

    String elegido(int id) {
        // If the spinner is hidden, filas is empty and get throws IndexOutOfBoundsException.
        return filas(spinner(id)).get(spinner(id).getSelectedItemPosition());
    }

    /** The user moves to that field (the one they leave checks its value). */
    void enfocar(int id) {
        // Moving focus makes the previously focused field run its check. correr lets the resulting
        // work and toasts land.
        v.findViewById(id).requestFocus();
        correr();
    }

    static String textoDe(Dialog d, int id) {
        // Reads a TextView inside a dialog's own view tree rather than the form's.
        return ((TextView) d.findViewById(id)).getText().toString();
    }

    Spinner spinner(int id) {
        // The return type infers the cast, so an id that is not a Spinner fails with
        // ClassCastException at the call site.
        return v.findViewById(id);
    }
}
