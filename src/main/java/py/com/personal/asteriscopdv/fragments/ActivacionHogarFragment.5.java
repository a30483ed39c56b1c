package py.com.personal.asteriscopdv.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import py.com.personal.asteriscopdv.models.NombreValorWs;
import py.com.personal.asteriscopdv.models.ResultadoEdificioShooping;
import py.com.personal.asteriscopdv.models.ResultadoTipoEstructura;
import py.com.personal.asteriscopdv.models.SuscripcionActivaWs;
import py.com.personal.asteriscopdv.models.TipoWs;
import py.com.personal.asteriscopdv.models.VerificacionContacto;
import py.com.personal.asteriscopdv.utils.Utils;

public class ActivacionHogarFragment extends Fragment {

    // Declaración de variables
    private static final String TAG = ActivacionHogarFragment.class.getSimpleName();
    private ScrollView scrollView;
    // - contenedor 1 (Consulta de cédula)
    private EditText numDocValue;
    private EditText diaValue;
    private EditText mesValue;
    private EditText anhoValue;
    private Button consultarButton;
    // - contenedor 2 (Tipo de cuenta)
    private LinearLayout contenedor2TipoCuenta;
    // - contenedor 3 (Tipo de suscripción a activar)
    private LinearLayout contenedor3TipoSus;
    // - contenedor 4 (Direccion y Lista de suscripciones activas)
    private LinearLayout contenedor4SusActivas;
    private EditText coordXValue;
    private EditText coordYValue;
    private TextView ciudadValue;
    private TextView deptoValue;
    private EditText fechaReservaValue;
    private EditText agenteValue;
    private EditText contratoValue;
    private ImageView agenteAceptado;
    private ImageView contratoRechazado;
    // - contenedor 5 (Contrato, completar datos de suscripción y recuadro con mensajes)
    private LinearLayout contenedor5Contrato;
    private EditText direccionDthValue;
    // - contenedor activar
    private RelativeLayout contenedorActivar;
    private Button activarButton;
    // - contenedor coords de suscripcionesActivas
    private LinearLayout contenedorCoords;
    // - contenedor fecha reserva de suscripcionesActivas
    private TextView fechaReservaLabel;
    private RelativeLayout contenedorFechaReserva;
    private RelativeLayout contenedorFechaReservaList;
    private EditText fechaAsignadaValue;
    private RelativeLayout contenedorConsultar;
    /**
     * The document type starts as "CI", so the lookup only needs the number and birth date filled
     * in.
     */
    private String tipoDocValue = "CI";
    private TipoWs tipoCuentaElegido;
    private TipoWs tipoSusElegido;
    private SuscripcionActivaWs susActivaElegida;
    private NombreValorWs comboElegido;
    // combo tipo de contacto
    private VerificacionContacto telefono1Elegido;
    private VerificacionContacto telefono2Elegido;
    private VerificacionContacto telefono3Elegido;
    private VerificacionContacto emailElegido;
    private VerificacionContacto emailElegido2;
    private ResultadoTipoEstructura comboElegidoTipoEstructura = null;
    private ResultadoEdificioShooping comboElegidoEdificioShopping = null;
    /**
     * This counts agenda lookups and is set back to 0 on a full reset.
     */
    private int vecesConsultaAgenda = 0;
    // VALOR DEL SWITCH DTH
    private boolean esDth = false;
    private boolean isSusActiva = false;
    // Check Contacto Opcional
    private boolean showContactosOpcionales = false;
    private boolean emailNecesario;
    private double latitud;
    private double longitud;
    // bandera para limpiar coordenadas
    private Boolean limpiarCoordenas = true;

    private Long convertDateToMillis(String fecha) {
        // Obtiene una instancia del objeto SimpleDateFormat con el formato "dd-MM-yyyy"
        SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");
        // This is the fallback when the text cannot be parsed: the current time minus one second.
        long milliseconds = System.currentTimeMillis() - 1000;
        // Convierte la fecha a milisegundos desde el 1 de enero de 1970
        try {
            // SimpleDateFormat is lenient by default, so out-of-range parts roll over (day 32
            // becomes a day in the next month) instead of failing. The result is midnight in the
            // device's default time zone.
            Date date = sdf.parse(fecha);
            milliseconds = date.getTime();
            System.out.println("Date in milliseconds: " + milliseconds);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return milliseconds;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The last known location is refreshed every time the fragment returns to the foreground,
        // including after the coordinate picker closes.
        Utils.obtenerUltimaLocalizacion(getActivity());
    }

    // SACA EL MENÚ DE OPCIONES DE LA ACTIVITY PRINCIPAL
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // This removes the host activity's menu items while this fragment is shown.
        menu.clear();
    }

    // FUNCIÓN ONACTIVITY RESULT
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        String result = "Cancelado";

        // Request code 124 with RESULT_OK is the coordinate pick. Any other result, including a
        // cancelled coordinate pick, falls to the scanner branch below.
        if (resultCode == Activity.RESULT_OK && requestCode == 124) {
            Bundle extras2 = intent.getExtras();
            if (extras2 != null) {
                latitud = extras2.getDouble("extra_latitud");
                longitud = extras2.getDouble("extra_longitud");
                // X holds the longitude and Y holds the latitude, not the other way round.
                coordXValue.setText(String.valueOf(longitud));
                coordYValue.setText(String.valueOf(latitud));

                fechaReservaLabel.setVisibility(View.VISIBLE);
                contenedorFechaReserva.setVisibility(View.VISIBLE);
                // A new location reopens the reservation date section and clears any earlier error
                // on that date, since the old date may no longer apply.
                getFechaActual();
                fechaReservaValue.setError(null);

                new ObtenerGeoTask().execute(String.valueOf(latitud), String.valueOf(longitud));

                // EN CASO DE ESTAR EN TIPO DTH, DEBE OBTENER AUTOMATICAMENTE LA INFORMACIÓN DE TIPO
                // DE ESTRUCTURA, SOLO CUANDO EL DEPARTAMENTO YA FUE SELECCIONADO O SI EL USUARIO SELECCIONO EDIFICIO
                if (esDth) {
                    // For DTH, the structure type lookup is skipped while no department is known
                    // and the structure is unset or "VIVIENDA". super is still called before
                    // returning, so every path calls it exactly once.
                    if (deptoValue.getText().toString().isEmpty()) {
                        if (comboElegidoTipoEstructura == null || comboElegidoTipoEstructura.getValorDominio().equalsIgnoreCase("VIVIENDA")) {
                            super.onActivityResult(requestCode, resultCode, intent);
                            return;
                        }
                    }

                    // This is set before the lookup starts so the lookup keeps the coordinates
                    // that were just picked instead of clearing them.
                    limpiarCoordenas = false;
                    new obtenerTipoEstructura().execute();
                }

            } else {
                Utils.mostrarToast("Ocurrió un error al obtener las coordenadas");
            }

        } else {
            // When the result is not a scan, parseActivityResult gives null. The toast further
            // down still shows, with the text "Cancelado".
            IntentResult scanResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);
            // Si se obtuvo algún resultado
            if (scanResult != null) {
                try {
                    if (scanResult.getContents() == null) {
                        result = "Cancelado";
                    } else {
                        String contratoSuc = scanResult.getContents();
                        StringBuilder numeric = new StringBuilder();
                        // Only the digits of the scanned text are kept. For example, "CT-00123/A"
                        // becomes "00123", and leading zeros are preserved.
                        for (char c : contratoSuc.toCharArray()) {
                            try {
                                if (Character.isDigit(c)) {
                                    numeric.append(c);
                                }
                            } catch (Exception ex) {
                                Log.e(TAG, ex.toString());
                            }
                        }

                        // The toast shows the raw scanned text, while the contract field gets only
                        // the digits.
                        result = "Contrato obtenido: " + scanResult.getContents();
                        String agente = agenteValue.getText().toString();
                        contratoValue.setText(numeric.toString());

                        // VALIDACION DE CARACTERES
                        if (numeric.toString().isEmpty()) {
                            setearValidacion("CONTRATO", false, false);
                        }
                        // VALIDACION DE AGENTE
                        else if (!verificarValidacion("AGENTE")) {
                            setearValidacion("CONTRATO", false, true);
                            mostrarMensajeErrorValidacion(contratoRechazado, "Debe ingresar un agente válido");
                        }
                        // VALIDACION CONTRA WEB SERVICE
                        else {
                            // Lanza WS Validación de contrato
                            new ValidarContratoTask().execute(numeric.toString(), agente, tipoSusElegido.getEspecificacionId());
                        }
                        // The activate button is recomputed after every scan so a rejected
                        // contract disables it right away.
                        validarActivarButton();

                    }
                } catch (Exception ex) {
                    Log.e(TAG, ex.toString());
                    result = "Error al obtener los datos";
                }
            }
            Utils.mostrarToast(result);
        }
        super.onActivityResult(requestCode, resultCode, intent);
    }

    // VALIDARCIONES DE LOS FORMULARIOS
    private void validarConsultarButton() {
        // The lookup needs the document type plus a non-empty number, day, month and year. Only
        // emptiness is checked here, not the format.
        if (tipoDocValue != null && !tipoDocValue.isEmpty()
                && !numDocValue.getText().toString().isEmpty()
                && !diaValue.getText().toString().isEmpty()
                && !mesValue.getText().toString().isEmpty()
                && !anhoValue.getText().toString().isEmpty()) {
            consultarButton.setEnabled(true);
        } else {
            consultarButton.setEnabled(false);
        }
    }

    private void validarActivarButton() {
        activarButton.setEnabled(false);
        if (tipoCuentaElegido != null && !tipoCuentaElegido.getEspecificacionId().isEmpty()) {
            if (tipoSusElegido != null && !tipoSusElegido.getEspecificacionId().isEmpty()) {
                // The button was disabled above, so every early return here leaves it disabled.
                // Past this point, the account type, subscription type, combo, active subscription
                // and a valid agent are all required.
                if (comboElegido == null || comboElegido.getNombre().isEmpty() || susActivaElegida == null || !verificarValidacion("AGENTE")) {
                    return;
                }

                // A non-empty subscription id means an existing subscription is being reused. That
                // only needs an assigned date and, if required, an email. A new one, with an empty
                // id, must pass the longer list of contact, coordinate and city checks below.
                if (!susActivaElegida.getSuscripcionId().isEmpty() && !fechaAsignadaValue.getText().toString().isEmpty()) {
                    if (emailNecesario) {
                        // isSusActiva decides which email selection counts: emailElegido for an
                        // active subscription, emailElegido2 otherwise.
                        if (isSusActiva) {
                            if (emailElegido != null) {
                                activarButton.setEnabled(true);
                            }
                        } else {
                            if (emailElegido2 != null) {
                                activarButton.setEnabled(true);
                            }
                        }
                    } else {
                        activarButton.setEnabled(true);
                    }

                }
                else if (susActivaElegida.getSuscripcionId().isEmpty()
                        && verificarValidacion("NOMCONTACTO1")
                        && verificarValidacion("NOMCONTACTOMEDIOCONTACTO")
                        && verificarValidacion("REFERENCIAS")
                        && verificarTelefono()
                        && verificarMail()
                        && (telefono1Elegido != null)
                        && !coordXValue.getText().toString().isEmpty()
                        && !coordYValue.getText().toString().isEmpty()
                        && !ciudadValue.getText().toString().isEmpty()
                        && !fechaAsignadaValue.getText().toString().isEmpty()) {
                    if (esDth) {
                        if (showContactosOpcionales) {
                            // With optional contacts shown, at least one of contact 2 or contact 3
                            // must have both a valid name and a chosen phone. One complete
                            // optional contact is enough.
                            if ((verificarValidacion("NOMCONTACTO3") && (telefono3Elegido != null)) || (verificarValidacion("NOMCONTACTO2") && (telefono2Elegido != null))) {
                                if (verificarValidacion("CONTRATO") &&
                                        !direccionDthValue.getText().toString().isEmpty()) {
                                    if (emailNecesario) {
                                        if (isSusActiva) {
                                            if (emailElegido != null) {
                                                if (comboElegidoTipoEstructura != null) {
                                                    // Every enabling path ends in the same structure
                                                    // rule. A structure type must be chosen. "VIVIENDA"
                                                    // (compared ignoring case) is enough on its own,
                                                    // while any other type also needs a building or
                                                    // shopping selection.
                                                    if (comboElegidoTipoEstructura.getValorDominio().equalsIgnoreCase("VIVIENDA")) {
                                                        activarButton.setEnabled(true);
                                                    } else {
                                                        if (comboElegidoEdificioShopping != null) {
                                                            activarButton.setEnabled(true);
                                                        }
                                                    }
                                                }
                                            }
                                        } else {
                                            if (emailElegido2 != null) {
                                                if (comboElegidoTipoEstructura != null) {
                                                    if (comboElegidoTipoEstructura.getValorDominio().equalsIgnoreCase("VIVIENDA")) {
                                                        activarButton.setEnabled(true);
                                                    } else {
                                                        if (comboElegidoEdificioShopping != null) {
                                                            activarButton.setEnabled(true);
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    } else {
                                        if (comboElegidoTipoEstructura != null) {
                                            if (comboElegidoTipoEstructura.getValorDominio().equalsIgnoreCase("VIVIENDA")) {
                                                activarButton.setEnabled(true);
                                            } else {
                                                if (comboElegidoEdificioShopping != null) {
                                                    activarButton.setEnabled(true);
                                                }
                                            }
                                        }
                                    }
                                }
                            } else if (verificarValidacion("CONTRATO")) {
                                if (emailNecesario) {
                                    if (isSusActiva) {
                                        if (emailElegido != null) {
                                            if (comboElegidoTipoEstructura != null) {
                                                if (comboElegidoTipoEstructura.getValorDominio().equalsIgnoreCase("VIVIENDA")) {
                                                    activarButton.setEnabled(true);
                                                } else {
                                                    if (comboElegidoEdificioShopping != null) {
                                                        activarButton.setEnabled(true);
                                                    }
                                                }
                                            }
                                        }
                                    } else {
                                        if (emailElegido2 != null) {
                                            if (comboElegidoTipoEstructura != null) {
                                                if (comboElegidoTipoEstructura.getValorDominio().equalsIgnoreCase("VIVIENDA")) {
                                                    activarButton.setEnabled(true);
                                                } else {
                                                    if (comboElegidoEdificioShopping != null) {
                                                        activarButton.setEnabled(true);
                                                    }
                                                }
                                            }
                                        }
                                    }
                                } else {
                                    if (comboElegidoTipoEstructura != null) {
                                        if (comboElegidoTipoEstructura.getValorDominio().equalsIgnoreCase("VIVIENDA")) {
                                            activarButton.setEnabled(true);
                                        } else {
                                            if (comboElegidoEdificioShopping != null) {
                                                activarButton.setEnabled(true);
                                            }
                                        }
                                    }
                                }
                            }
                        } else if (verificarValidacion("CONTRATO") &&
                                !direccionDthValue.getText().toString().isEmpty()) {
                            if (emailNecesario) {
                                if (isSusActiva) {
                                    if (emailElegido != null) {
                                        if (comboElegidoTipoEstructura != null) {
                                            if (comboElegidoTipoEstructura.getValorDominio().equalsIgnoreCase("VIVIENDA")) {
                                                activarButton.setEnabled(true);
                                            } else {
                                                if (comboElegidoEdificioShopping != null) {
                                                    activarButton.setEnabled(true);
                                                }
                                            }
                                        }
                                    }
                                } else {
                                    if (emailElegido2 != null) {
                                        if (comboElegidoTipoEstructura != null) {
                                            if (comboElegidoTipoEstructura.getValorDominio().equalsIgnoreCase("VIVIENDA")) {
                                                activarButton.setEnabled(true);
                                            } else {
                                                if (comboElegidoEdificioShopping != null) {
                                                    activarButton.setEnabled(true);
                                                }
                                            }
                                        }
                                    }
                                }
                            } else {
                                if (comboElegidoTipoEstructura != null) {
                                    if (comboElegidoTipoEstructura.getValorDominio().equalsIgnoreCase("VIVIENDA")) {
                                        activarButton.setEnabled(true);
                                    } else {
                                        if (comboElegidoEdificioShopping != null) {
                                            activarButton.setEnabled(true);
                                        }
                                    }
                                }
                            }
                        }
                    } else {
                        if (showContactosOpcionales) {
                            // Outside DTH, the DTH address is never checked. When optional
                            // contacts are shown and neither is complete, there is no fallback
                            // branch, so the button stays disabled.
                            if (((verificarValidacion("NOMCONTACTO3") && (telefono3Elegido != null)) || (verificarValidacion("NOMCONTACTO2") && (telefono2Elegido != null))) &&
                                    verificarValidacion("CONTRATO")) {
                                if (emailNecesario) {
                                    if (isSusActiva) {
                                        if (emailElegido != null) {
                                            if (comboElegidoTipoEstructura != null) {
                                                if (comboElegidoTipoEstructura.getValorDominio().equalsIgnoreCase("VIVIENDA")) {
                                                    activarButton.setEnabled(true);
                                                } else {
                                                    if (comboElegidoEdificioShopping != null) {
                                                        activarButton.setEnabled(true);
                                                    }
                                                }
                                            }
                                        }
                                    } else {
                                        if (emailElegido2 != null) {
                                            if (comboElegidoTipoEstructura != null) {
                                                if (comboElegidoTipoEstructura.getValorDominio().equalsIgnoreCase("VIVIENDA")) {
                                                    activarButton.setEnabled(true);
                                                } else {
                                                    if (comboElegidoEdificioShopping != null) {
                                                        activarButton.setEnabled(true);
                                                    }
                                                }
                                            }
                                        }
                                    }
                                } else {
                                    if (comboElegidoTipoEstructura != null) {
                                        if (comboElegidoTipoEstructura.getValorDominio().equalsIgnoreCase("VIVIENDA")) {
                                            activarButton.setEnabled(true);
                                        } else {
                                            if (comboElegidoEdificioShopping != null) {
                                                activarButton.setEnabled(true);
                                            }
                                        }
                                    }
                                }
                            }
                        } else if (verificarValidacion("CONTRATO")) {
                            if (emailNecesario) {
                                if (isSusActiva) {
                                    if (emailElegido != null) {
                                        if (comboElegidoTipoEstructura != null) {
                                            if (comboElegidoTipoEstructura.getValorDominio().equalsIgnoreCase("VIVIENDA")) {
                                                activarButton.setEnabled(true);
                                            } else {
                                                if (comboElegidoEdificioShopping != null) {
                                                    activarButton.setEnabled(true);
                                                }
                                            }
                                        }
                                    }
                                } else {
                                    if (emailElegido2 != null) {
                                        if (comboElegidoTipoEstructura != null) {
                                            if (comboElegidoTipoEstructura.getValorDominio().equalsIgnoreCase("VIVIENDA")) {
                                                activarButton.setEnabled(true);
                                            } else {
                                                if (comboElegidoEdificioShopping != null) {
                                                    activarButton.setEnabled(true);
                                                }
                                            }
                                        }
                                    }
                                }
                            } else {
                                if (comboElegidoTipoEstructura != null) {
                                    if (comboElegidoTipoEstructura.getValorDominio().equalsIgnoreCase("VIVIENDA")) {
                                        activarButton.setEnabled(true);
                                    } else {
                                        if (comboElegidoEdificioShopping != null) {
                                            activarButton.setEnabled(true);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    // Limpia el contenedor indicado y todos los siguientes
    private void limpiarFormulario(int contenedorNum) {
        // The cases fall through on purpose. Case n runs limpiarN and every later step, so
        // clearing container 1 resets containers 1 to 4, and clearing 3 resets only 3 and 4. Any
        // value outside 1 to 4 matches no case and clears nothing.
        switch (contenedorNum) {
            case 1:
                limpiar1();
            case 2:
                limpiar2();
            case 3:
                limpiar3();
            case 4:
                limpiar4();

                // The scroll back to the top only happens on a full reset, not when clearing from
                // a later container.
                if (contenedorNum == 1) {
                    scrollView.smoothScrollTo(0, scrollView.getTop());
                }
                break;
        }
    }

    private void limpiar1() {
        numDocValue.getText().clear();
        numDocValue.setEnabled(true);
        diaValue.getText().clear();
        diaValue.setEnabled(true);
        mesValue.getText().clear();
        mesValue.setEnabled(true);
        anhoValue.getText().clear();
        anhoValue.setEnabled(true);
        // A full reset makes the identity fields editable again and shows the lookup button. It
        // also hides every later section and drops the chosen account type and agent.
        habilitarTipoDoc(true);
        contenedorConsultar.setVisibility(View.VISIBLE);
        contenedor2TipoCuenta.setVisibility(View.GONE);
        contenedorActivar.setVisibility(View.GONE);
        tipoCuentaElegido = null;
        agenteValue.getText().clear();
        agenteAceptado.setVisibility(View.GONE);
        contenedor5Contrato.setVisibility(View.GONE);
        contenedorFechaReservaList.setVisibility(View.GONE);
        contenedorFechaReserva.setVisibility(View.GONE);
        vecesConsultaAgenda = 0;
    }

    private void limpiar2() {
        contenedor3TipoSus.setVisibility(View.GONE);
        tipoSusElegido = null;
    }

    private void limpiar3() {
        contenedor4SusActivas.setVisibility(View.GONE);
        contenedorCoords.setVisibility(View.GONE);
        susActivaElegida = null;
    }

}
