/*
 * Runs the app's main screen: a navigation drawer whose items either rebuild one shared tabbed
 * ViewPager through cambiarTabs or put a single fragment into frame_container through
 * cambiarNoTabs. Some items first show an IVR code dialog, which stores the code and PIN in
 * PreferenceUtils and starts VerificarLoginsAsyncTask. Other items first run a permission task
 * that POSTs JSON and opens the module only on a positive answer. onResume registers the app after
 * a login and sends notification extras on to detail activities. The pu preferences object holds
 * the shared state, and the two validation tasks share the progressDialog field.
 */
package py.com.personal.asteriscopdv;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.media.MediaDrm;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.net.ConnectException;
import java.util.Base64;
import java.util.UUID;

import org.json.JSONObject;

import py.com.personal.asteriscopdv.activities.InfoBeneDetalleActivity;
import py.com.personal.asteriscopdv.activities.OfertaDetalleActivity;
import py.com.personal.asteriscopdv.adapters.PagerAdapter;
import py.com.personal.asteriscopdv.app.MyApplication;
import py.com.personal.asteriscopdv.async.CambiarPINAsyncTask;
import py.com.personal.asteriscopdv.async.VerificarLoginsAsyncTask;
import py.com.personal.asteriscopdv.fragments.ActivacionHogarFragment;
import py.com.personal.asteriscopdv.fragments.AltaClientesFragment;
import py.com.personal.asteriscopdv.fragments.CedulaListFragment;
import py.com.personal.asteriscopdv.fragments.EscaneoFragment;
import py.com.personal.asteriscopdv.fragments.VerificacionMedioContactoFragment;
import py.com.personal.asteriscopdv.models.IOnBackPressed;
import py.com.personal.asteriscopdv.models.PDACambioSim;
import py.com.personal.asteriscopdv.models.PDAHabilitado;
import py.com.personal.asteriscopdv.models.PDVHabilitado;
import py.com.personal.asteriscopdv.models.RegistroApp;
import py.com.personal.asteriscopdv.models.Usuario;
import py.com.personal.asteriscopdv.models.UsuarioInfo;
import py.com.personal.asteriscopdv.services.EnviarDatosService;
import py.com.personal.asteriscopdv.services.PerfilPrestamoService;
import py.com.personal.asteriscopdv.services.RecibirDatosService;
import py.com.personal.asteriscopdv.utils.FontUtils;
import py.com.personal.asteriscopdv.utils.PreferenceUtils;
import py.com.personal.asteriscopdv.utils.Utils;
import py.com.personal.asteriscopdv.ws.WebServices;

/**
 * Actividad principal de Asterisco PDV
 */
public class MainActivity extends AppCompatActivity {

    /**
     * Extra key for a message that onResume shows once as a toast.
     */
    private static final String MENSAJE_INICIO = "mensaje_inicio";
    /**
     * Extra key holding an IDs constant for onResume to pass to cambiarTabs. 0 (Ofertas) is
     * skipped, and getInt also returns 0 when the key is missing, so a missing key changes
     * nothing.
     */
    public static final String FRAGMENT_POSITION = "FRAGMENT_POSITION";
    /**
     * Extra key holding a tab index to select after the module is built. Index 0 is skipped in the
     * same way as FRAGMENT_POSITION.
     */
    public static final String TAB_POSITION = "TAB_POSITION";
    private static final String TAG = MainActivity.class.getSimpleName();
    /**
     * Filled from the MENSAJE_INICIO extra in onResume, shown as a toast, then set back to null so
     * it is shown only once.
     */
    private String mensaje = null;
    /**
     * Created in setupDrawer. onPostCreate and onConfigurationChanged use it without a null check,
     * so setupDrawer must run in onCreate.
     */
    private ActionBarDrawerToggle drawerToggle;
    /**
     * Shared by ValidarCambioSimTask and ValidarBackOfficeTask. Each task's onPreExecute replaces
     * it with a new dialog, and its onPostExecute dismisses whatever dialog the field holds at
     * that moment.
     */
    private ProgressDialog progressDialog;
    /**
     * Id of the last drawer item tapped. The selection listener writes it before it switches on
     * the item.
     */
    private int navItemId;

    /**
     * One adapter serves every tabbed module. cambiarTabs reconfigures its module id, page count
     * and titles, then attaches it to viewPager again.
     */
    private PagerAdapter fragmentPagerAdapter;
    private ViewPager viewPager;
    private TabLayout tabLayout;
    /**
     * Container that cambiarTabs shows and cambiarNoTabs hides, so one layout can switch between
     * tabbed and single-fragment modules.
     */
    private LinearLayout tabLinear;
    private PreferenceUtils pu;

    /**
     * Set by the first back press and cleared by a Handler 2500 ms later. A second press inside
     * that window opens the exit dialog.
     */
    private boolean doubleBackToExitPressedOnce = false;
    /**
     * Starts as true and is only cleared in setupDrawer. With billetera it sets whether the
     * matching drawer items are enabled.
     */
    private boolean maxicarga = true;
    private boolean billetera = true;
    private TelephonyManager telephonyManager;
    /**
     * Cache for getUuid. Null means no identifier has been obtained yet, so the next call tries
     * again.
     */
    private String imei = null;
    /**
     * Scheme UUID passed to the MediaDrm constructor in getUuid on Android Q and later.
     */
    public static final UUID WIDEVINE_UUID =
            UUID.fromString("edef8ba9-79d6-4ace-a3c8-27dcd51d21ed");

    /**
     * Identificadores de modulos
     */
    public interface IDs {
        /**
         * Module ids passed to cambiarTabs, cambiarNoTabs and ingresarCodigoIVRActivacion. They
         * are not the adapter's module ids: for example Activaciones = 4 becomes setIdModulo(3).
         * Cedulas, Altas, ActivacionesHogar, CambioSIM and VerificacionContacto are handled by
         * cambiarNoTabs, and the other eight by cambiarTabs.
         */
        int Ofertas = 0;
        int Infos = 1;
        int Cedulas = 2;
        int Altas = 3;
        int Activaciones = 4;
        int ActivacionesHogar = 5;
        int Portaciones = 6;
        int Maxicarga = 7;
        int Billetera = 8;
        int CambioSIM = 9;
        int Multiproducto = 10;
        int VerificacionContacto = 11;
        int SolicitudesSB = 12;

    }

    /**
     * Builds the toolbar, the pager views and the drawer, then starts the receiving service. pu
     * and the pager fields must be assigned before setupDrawer, because setupDrawer reads the
     * logged-in user from pu and ends by calling cambiarTabs.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main1);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // Applies a bold font to the TextView that holds the toolbar title, which Utils looks up
        // from the toolbar.
        FontUtils.setearFuente(this, Utils.getToolbarTitleView(this, toolbar), Typeface.BOLD);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        this.pu = new PreferenceUtils();

        // Built on the support fragment manager, so the pages are support fragments managed by
        // this activity.
        fragmentPagerAdapter = new PagerAdapter(getSupportFragmentManager());
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        tabLayout = (TabLayout) findViewById(R.id.sliding_tabs);
        tabLinear = (LinearLayout) findViewById(R.id.tabLinear);



        // Runs after all the findViewById calls above, because its final cambiarTabs(IDs.Ofertas)
        // uses tabLayout, viewPager and tabLinear.
        setupDrawer();

        //Lanzar servicios
        Intent intent = new Intent(getApplicationContext(), RecibirDatosService.class);
        // The service is started here and on the alarm set below. onPause stops it only when the
        // activity is finishing.
        startService(intent);
        Utils.setAlarmaRecibir(MainActivity.this);

    }

    /**
     * When an existing instance gets a new intent, its extras are copied into the current intent
     * so that the onResume that follows handles them. An intent without extras only clears the
     * pending message.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Bundle extras = intent.getExtras();
        if (extras != null) {
            getIntent().putExtras(extras);
        } else {
            mensaje = null;
        }
    }

    /**
     * Each resume does three things in order: it registers the app after a fresh login, applies
     * the navigation extras, and then shows any pending message.
     */
    @Override
    public void onResume() {
        super.onResume();

        Log.i(TAG, "On Resume del main activity");
        Utils.obtenerUltimaLocalizacion(this);

        // Both branches do the same thing when getIsFromLogin is true: they run registrarAppTask
        // once and clear the flag so that later resumes do not register again. The first-run
        // branch also clears the first-run flag.
        if(pu.getEsPrimeraVez()){
            if(pu.getIsFromLogin()){
                new registrarAppTask().execute();
                pu.setIsFromLogin(false);
            }
            pu.setEsPrimeraVez(false);
        }else{
            if(pu.getIsFromLogin()){
                new registrarAppTask().execute();
                pu.setIsFromLogin(false);
            }
        }
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            mensaje = extras.getString(MENSAJE_INICIO);
            int fragmentPosition = extras.getInt(FRAGMENT_POSITION);
            // Called before the tab selection below, so that tabPosition refers to the tabs of the
            // module that was just built.
            if (fragmentPosition > 0) {
                cambiarTabs(fragmentPosition);
            }

            int tabPosition = extras.getInt(TAB_POSITION);
            if (tabPosition > 0) {
                // getTabAt returns null for an index past the current tab count. The null check
                // then skips the selection instead of failing.
                TabLayout.Tab tab = tabLayout.getTabAt(tabPosition);
                if (tab != null) {
                    tab.select();
                }
            }

            // Both VIGENTE and ORIGEN non-empty opens the offer detail. Otherwise an ORIGEN of
            // exactly "info" or "beneficio" opens the info detail. Example: ORIGEN "info" with no
            // VIGENTE takes the second branch, and ORIGEN "oferta" with no VIGENTE opens nothing.
            if (extras.getString("VIGENTE","") != null && !TextUtils.isEmpty(extras.getString("VIGENTE",""))
                    && extras.getString("ORIGEN","") != null && !TextUtils.isEmpty(extras.getString("ORIGEN",""))) {
                Intent i = new Intent(this, OfertaDetalleActivity.class);
                i.putExtra("URL", extras.getString("URL",""));
                i.putExtra("ID", extras.getString("ID",""));
                i.putExtra("DETALLE", extras.getString("DETALLE",""));
                i.putExtra("NOMBRE", extras.getString("NOMBRE",""));
                i.putExtra("ORIGEN", extras.getString("ORIGEN",""));
                i.putExtra("VIGENTE", extras.getString("VIGENTE",""));

                // Replaces the activity's intent with an empty one, so that coming back from the
                // detail screen does not find these extras and open it again.
                setIntent(new Intent());
                startActivity(i);
            } else if (extras.getString("ORIGEN","").compareTo("info") == 0 || extras.getString("ORIGEN","").compareTo("beneficio") == 0){
                Intent i = new Intent(this, InfoBeneDetalleActivity.class);
                i.putExtra("URL", extras.getString("URL",""));
                i.putExtra("ID", extras.getString("ID",""));
                i.putExtra("DETALLE", extras.getString("DETALLE",""));
                i.putExtra("NOMBRE", extras.getString("NOMBRE",""));
                i.putExtra("ORIGEN", extras.getString("ORIGEN",""));


                setIntent(new Intent());
                startActivity(i);
            }


            // Clears the handled keys so that a later resume does not repeat the navigation or the
            // toast. mensaje has already been read into the field above.
            getIntent().removeExtra(FRAGMENT_POSITION);
            getIntent().removeExtra(TAB_POSITION);
            getIntent().removeExtra(MENSAJE_INICIO);
            getIntent().removeExtra("URL");
            getIntent().removeExtra("ID");
            getIntent().removeExtra("DETALLE");
            getIntent().removeExtra("NOMBRE");
            getIntent().removeExtra("ORIGEN");
            getIntent().removeExtra("VIGENTE");
        } else {
            mensaje = null;
        }

        // The message is set to null after it is shown, so each message appears once.
        if (mensaje != null && !mensaje.isEmpty()) {
            Utils.mostrarToast(mensaje);
            mensaje = null;
        }
    }

    /**
     * Stops the three services only when the activity is really finishing, as after the exit or
     * logout dialog. An ordinary pause leaves them running.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (isFinishing()) {
            stopService(new Intent(this, RecibirDatosService.class));
            stopService(new Intent(this, EnviarDatosService.class));
            stopService(new Intent(this, PerfilPrestamoService.class));
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Sync the toggle state after onRestoreInstanceState has occurred.
        drawerToggle.syncState();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Pass any configuration change to the drawer toggles
        drawerToggle.onConfigurationChanged(newConfig);
    }

    /**
     * Fills the drawer header with the logged-in user name, enables or disables the maxicarga and
     * billetera items, and routes item taps to the module switchers. It then attaches the toggle
     * and shows Ofertas as the starting module.
     */
    private void setupDrawer() {
        DrawerLayout drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        //Drawer menu header

        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        // The header is the first header view that the NavigationView inflated from its layout.
        View navHeaderView = navigationView.getHeaderView(0);
        Usuario usuario = pu.getUsuarioLogueado();
        UsuarioInfo ui = pu.getUsarioInfo();
        String usuarioLogueado = "";
        // The permission flags are only computed when a user with a name is logged in. With no
        // user both stay true, and the header shows an empty name.
        if(usuario != null && usuario.getUsuario() != null){
            usuarioLogueado = usuario.getUsuario();
            // Maxicarga stays enabled only when pu.esLinea() is true and the flag is non-null and
            // not "N". Example: esLinea false with flag "S" disables it, while esLinea true with
            // flag "S" keeps it enabled.
            if(ui.getMaxicarga() == null || (ui.getMaxicarga().compareTo("N") == 0 && pu.esLinea()) || !pu.esLinea()){
                maxicarga = false;
            }
            // The same rule as maxicarga, applied to the enviospersonal flag to decide the
            // billetera item.
            if(ui.getEnviospersonal() == null || (ui.getEnviospersonal().compareTo("N") == 0 && pu.esLinea()) || !pu.esLinea()){
                billetera = false;
            }
        }
        TextView tvNombreUsuario = (TextView) navHeaderView.findViewById(R.id.drawer_user_name);
        tvNombreUsuario.setText(usuarioLogueado);
        Menu menu = navigationView.getMenu();
        MenuItem maxicargaSeleccion = menu.findItem(R.id.nav_maxicarga);
        maxicargaSeleccion.setEnabled(maxicarga);
        MenuItem billeteraSeleccion = menu.findItem(R.id.nav_billetera);
        billeteraSeleccion.setEnabled(billetera);


        // Records the item, closes the drawer, then switches on the item. Returning true tells
        // NavigationView that the selection was handled, so the item is shown as checked.
        navigationView.setNavigationItemSelectedListener(item -> {
            navItemId = item.getItemId();
            drawerLayout.closeDrawers();
            switch (navItemId) {
                case R.id.nav_ofertas:
                    cambiarTabs(IDs.Ofertas);
                    break;
                case R.id.nav_info_beneficios:
                    cambiarTabs(IDs.Infos);
                    break;
                case R.id.nav_activaciones:
                    // When activation login checking is on, the IVR dialog runs first and
                    // VerificarLoginsAsyncTask continues from there. Otherwise the module opens
                    // directly.
                    if (pu.getVerificarLoginActivacion()) {
                        ingresarCodigoIVRActivacion(IDs.Activaciones);
                    } else {
                        cambiarTabs(IDs.Activaciones);
                    }
                    break;
                case R.id.nav_activaciones_hogar:
                    if (pu.getVerificarLoginActivacion()) {
                        ingresarCodigoIVRActivacion(IDs.ActivacionesHogar);
                    } else {
                        // Home activations use a single fragment rather than tabs, so it goes
                        // through cambiarNoTabs.
                        cambiarNoTabs(IDs.ActivacionesHogar);
                    }

                    break;

                case R.id.nav_maxicarga:
                    cambiarTabs(IDs.Maxicarga);
                    break;
                case R.id.nav_billetera:
                    cambiarTabs(IDs.Billetera);
                    break;
                case R.id.nav_activacion_alta_clientes:
                    // Altas uses its own flag, getVerificarLoginAlta, which the logout path sets
                    // back to true.
                    if (pu.getVerificarLoginAlta()) {
                        ingresarCodigoIVRActivacion(IDs.Altas);
                    } else {
                        cambiarNoTabs(IDs.Altas);
                    }
                    break;
                case R.id.nav_demo_regula:
                    // Opens nothing directly: ValidarCambioSimTask asks the server first and opens
                    // CambioSIM only if the answer lists entries.
                    consultarCambio();
                    break;
                //Menu Secundario Navigation Drawer
                case R.id.nav_cedulas:
                    cambiarNoTabs(IDs.Cedulas);
                    break;
                case R.id.nav_solicitudes_sb:
                    cambiarTabs(IDs.SolicitudesSB);
                    break;
                case R.id.nav_back_office:
                    // ValidarBackOfficeTask opens Multiproducto only if the server reports the
                    // point of sale as enabled.
                    consultarBackOffice();
                    break;
                case R.id.nav_portacion_de_lineas:
                    if (pu.getVerificarLoginActivacion()) {
                        ingresarCodigoIVRActivacion(IDs.Portaciones);
                    } else {
                        cambiarTabs(IDs.Portaciones);
                    }

                    break;
                case R.id.nav_cambio_pin:
                    MyApplication.getInstance().trackEvent("Registro", "ItMenLat CambioDePIN");
                    cambiarPIN();
                    break;
                case R.id.nav_cerrarsesion:
                    MyApplication.getInstance().trackEvent("Login", "ItMenLat CerrarSesion");
                    // true selects the logout version of the dialog, which also clears the stored
                    // user.
                    cerrarSesionSalirDialog(true);
                    break;
                case R.id.nav_verificacion_contacto:
                    cambiarNoTabs(IDs.VerificacionContacto);
                    break;
                default:
                    break;
            }
            // Runs after every selection, including the dialog-opening ones, so the soft keyboard
            // does not stay over the new screen.
            Utils.hideKeyboard(this);
            return true;
        });

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        // Built with the toolbar, so the toggle handles the navigation icon tap. onDrawerOpened is
        // overridden with an empty body and does not call super, so the toggle's own open handling
        // does not run.
        drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar,
                R.string.nav_abrir, R.string.nav_cerrar) {
            @Override
            public void onDrawerOpened(View drawerView) {
            }
        };

        // Registered as a listener so the toggle sees the drawer's slide and close events.
        // syncState then sets the icon for the current drawer state.
        drawerLayout.addDrawerListener(drawerToggle);
        drawerToggle.syncState();


        // Mostrar un fragmento por defecto
        cambiarTabs(IDs.Ofertas);
        // Marcar el item seleccionado
        navigationView.setCheckedItem(R.id.nav_ofertas);
    }


    /**
     * true shows the logout dialog: it clears the stored user, sets the Altas verification flag
     * back to true and finishes. false shows a plain exit that only finishes. Finishing lets
     * onPause stop the services. A touch outside the dialog does not dismiss it.
     */
    private void cerrarSesionSalirDialog(boolean opcion) {
        final AlertDialog alertDialog = new AlertDialog.Builder(MainActivity.this).create();
        if(opcion){
            alertDialog.setTitle(getString(R.string.nav_cerrarsesion));
            alertDialog.setMessage(getResources().getString(R.string.dialog_cerrarsesion));
            alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "Aceptar", (dialog, which) -> {
                dialog.dismiss();
                pu.olvidarUsuario();
                pu.setVerificarLoginAlta(true);
                finish();
            });
        }else{
            alertDialog.setTitle("Salir");
            alertDialog.setMessage(getResources().getString(R.string.dialog_salir));
            alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "Aceptar", (dialog, which) -> {
                dialog.dismiss();
                finish();
            });
        }

        // Cancel is shared by both versions and only closes the dialog.
        alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancelar", (dialog, which) -> {
            dialog.dismiss();
        });

        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.show();
    }
    /**
     * Shows the PIN change dialog. Aceptar checks, in order, that the clave, new PIN and
     * confirmation are non-empty and that new PIN equals confirmation. The first check that fails
     * puts its error on its field and leaves the dialog open.
     */
    private void cambiarPIN() {
        final Dialog dialog = new Dialog(MainActivity.this);
        dialog.setContentView(R.layout.dialog_cambio_pin_menu);
        dialog.setTitle(R.string.cambio_pin);
        dialog.setCancelable(true);

        final EditText etCodigoUsuario = (EditText) dialog
                .findViewById(R.id.clave);

        final EditText etNuevoPIN = (EditText) dialog
                .findViewById(R.id.nuevo_pin);

        final EditText etConfirmarPIN = (EditText) dialog
                .findViewById(R.id.confirmar_pin);

        dialog.show();

        Button btnAceptar = (Button) dialog.findViewById(R.id.button_aceptar);
        // if button is clicked, close the custom dialog
        btnAceptar.setOnClickListener(v -> {
            if (etCodigoUsuario.getText().toString().compareTo("") != 0) {
                if (etNuevoPIN.getText().toString().compareTo("") != 0) {
                    if (etConfirmarPIN.getText().toString().compareTo("") != 0) {
                        if (etNuevoPIN.getText().toString()
                                .compareTo(etConfirmarPIN.getText().toString()) == 0) {
                            MyApplication.getInstance().trackEvent("Registro", "BotonConfirmarDialogCambioDePIN");
                            // The user name and clave sent come from the logged-in user stored in
                            // pu. The two "false" strings are positional arguments whose meaning
                            // is set by CambiarPINAsyncTask.
                            Usuario usuario = pu.getUsuarioLogueado();
                            new CambiarPINAsyncTask(this).execute(
                                    usuario.getUsuario(),
                                    usuario.getClave(), "false",
                                    etNuevoPIN.getText().toString(),
                                    "false");
                            // Dismissed right after the task starts. The task reports the outcome
                            // itself.
                            dialog.dismiss();

                        } else {
                            etConfirmarPIN.setError("PIN no concuerda");
                        }
                    } else {
                        etConfirmarPIN.setError("Debe confirmar su PIN");
                    }
                } else {
                    etNuevoPIN.setError("El PIN no puede ser vacío");
                }
            } else {
                etCodigoUsuario.setError("La clave es obligatoria");
            }
        });

        Button btnCancelar = (Button) dialog
                .findViewById(R.id.button_cancelar);
        btnCancelar.setOnClickListener(v -> dialog.dismiss());

        // The fonts are applied after show(), once the dialog's views exist on screen.
        FontUtils.setearFuente(this, etCodigoUsuario, Typeface.BOLD);
        FontUtils.setearFuente(this, etNuevoPIN, Typeface.BOLD);
        FontUtils.setearFuente(this, etConfirmarPIN, Typeface.BOLD);
    }

    /**
     * Asks for the IVR code and PIN before one of the activation-like modules. mod picks the login
     * type that VerificarLoginsAsyncTask checks. When pu.esLinea() is false, the code field is
     * prefilled with the logged-in user and focus moves to the PIN.
     */
    private void ingresarCodigoIVRActivacion(int mod) {
        final Dialog dialog = new Dialog(MainActivity.this);
        dialog.setContentView(R.layout.dialog_codigo_ivr_activacion);
        dialog.setTitle(R.string.titulo_ingresar_codigo_ivr_activacion);
        dialog.setCancelable(true);

        final EditText etCodigoUsuario = (EditText) dialog.findViewById(R.id.codigo_ivr);
        final EditText etPin = (EditText) dialog.findViewById(R.id.pin_ivr);
        if (!pu.esLinea()) {
            etCodigoUsuario.setText(pu.getUsuarioLogueado().getUsuario());
            etPin.requestFocus();
        }

        Button btnAceptar = (Button) dialog.findViewById(R.id.button_aceptar);
        // if button is clicked, close the custom dialog
        btnAceptar.setOnClickListener(v -> {
            if (!etCodigoUsuario.getText().toString().isEmpty()) {
                if (!etPin.getText().toString().isEmpty()) {
                    // The code must be a decimal integer within int range. Anything else is
                    // rejected with an error on the code field.
                    try {
                        // The code is stored before the PIN. For example "0042" is stored as 42,
                        // while "12a" stops here and leaves both stored values as they were.
                        pu.setCodigoIVRActivacion(Integer.parseInt(etCodigoUsuario.getText().toString()));
                    } catch (NumberFormatException e) {
                        etCodigoUsuario.setError("Código inválido");
                        return;
                    }
                    pu.setPinIVRActivacion(etPin.getText().toString());
                    VerificarLoginsAsyncTask vl = new VerificarLoginsAsyncTask(this);
                    // Maps the module to the login type string. Any other mod starts no task, but
                    // the dialog is still dismissed below.
                    switch (mod) {
                        case IDs.Altas:
                            vl.execute(new String[]{"ALTA_CLIENTES"});
                            break;
                        case IDs.Activaciones:
                            vl.execute(new String[]{"ACTIVACION"});
                            break;
                        case IDs.ActivacionesHogar:
                            vl.execute(new String[]{"ACTI_HOGAR"});
                            break;
                        case IDs.Portaciones:
                            vl.execute(new String[]{"PORTACION"});
                            break;
                        default:
                            break;
                    }
                    MyApplication.getInstance().trackEvent("Registro", "BotonAceptarLoginCodigoIVR");
                    Utils.hideKeyboard(this);

                    dialog.dismiss();

                } else {
                    etPin.setError("El PIN no puede ser vacío");
                }

            } else {
                etCodigoUsuario.setError("El código es obligatorio");
            }
        });

        Button btnCancelar = (Button) dialog
                .findViewById(R.id.button_cancelar);
        btnCancelar.setOnClickListener(v -> dialog.dismiss());

        // The keyboard's Done action acts as a tap on Aceptar. Returning false lets the default
        // editor handling run as well.
        etPin.setOnEditorActionListener((TextView v, int actionId, KeyEvent event) -> {
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                btnAceptar.performClick();
            }
            return false;
        });

        FontUtils.setearFuente(this, etCodigoUsuario, Typeface.BOLD);
        FontUtils.setearFuente(this, etPin, Typeface.BOLD);

        // Shown last, after the listeners, prefill and fonts are in place.
        dialog.show();
    }

    /**
     * Never calls super, so back never closes the activity directly. If the fragment in
     * frame_container implements IOnBackPressed while getPantallaEscaneo is set, that fragment
     * handles the press. Otherwise the first press shows a hint and arms the flag, and a second
     * press within 2500 ms opens the exit dialog.
     */
    @Override
    public void onBackPressed() {
        PreferenceUtils pu = new PreferenceUtils();

        // The flag is only armed in the else branch below, so presses handled by the scanning
        // fragment never lead to the exit dialog.
        if (doubleBackToExitPressedOnce) {
            cerrarSesionSalirDialog(false);
            return;
        } else {
            Fragment f = getSupportFragmentManager().findFragmentById(R.id.frame_container);
            if (f instanceof IOnBackPressed && pu.getPantallaEscaneo()) {
                if (!((IOnBackPressed) f).onBackPressed()) {
                    System.out.println("Se cambia de pantalla");
                }
            } else {
                this.doubleBackToExitPressedOnce = true;
                Utils.mostrarToast("Presione atrás nuevamente para salir");
                // Disarms the double-press window after 2500 ms on the main thread.
                new Handler().postDelayed(() -> doubleBackToExitPressedOnce=false, 2500);
            }
        }
    }

    /**
     * Shows the tab container and configures the shared adapter for a tabbed module: title, module
     * id, page count and tab titles. It then sets the adapter on viewPager again so the pages are
     * rebuilt, and replaces the analytics tab listener. IDs map to adapter module ids as follows:
     * Ofertas 0→0, Infos 1→1, Activaciones 4→3, Maxicarga 7→4, Billetera 8→5, SolicitudesSB 12→9,
     * Portaciones 6→10, Multiproducto 10→11.
     */
    public void cambiarTabs(int mod) {
        tabLayout.setVisibility(View.VISIBLE);
        viewPager.setVisibility(View.VISIBLE);
        tabLinear.setVisibility(View.VISIBLE);
        switch (mod) {
            case IDs.Ofertas:
                MyApplication.getInstance().trackEvent("Ofertas", "ItMenLat Ofertas");
                if (getSupportActionBar() != null) {
                    getSupportActionBar().setTitle(R.string.titulo_oferta);
                }
                fragmentPagerAdapter.setIdModulo(0);
                fragmentPagerAdapter.setPageCount(3);
                fragmentPagerAdapter.setTabTitles(new String[]{"Ofertas", "Comparativos", "¿Sabías Que?"});
                viewPager.setAdapter(fragmentPagerAdapter);
                // Removes the listener added by the previous module, so that switching modules
                // does not stack listeners and log each tab event more than once.
                tabLayout.clearOnTabSelectedListeners();
                //Centrar los titulos de los tabs
                tabLayout.setTabMode(TabLayout.MODE_FIXED);
                tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                    @Override
                    public void onTabSelected(TabLayout.Tab tab) {
                        // Positions match the order of the titles given above, so tab 0 is
                        // "Ofertas" and tab 2 is "¿Sabías Que?".
                        switch (tab.getPosition()) {
                            case 0:
                                MyApplication.getInstance().trackEvent("Ofertas", "Tab Ofertas");
                                break;
                            case 1:
                                MyApplication.getInstance().trackEvent("Ofertas", "Tab Comparativos");
                                break;
                            case 2:
                                MyApplication.getInstance().trackEvent("Ofertas", "Tab SabiasQue");
                                break;
                        }
                    }

                    @Override
                    public void onTabUnselected(TabLayout.Tab tab) {

                    }

                    @Override
                    public void onTabReselected(TabLayout.Tab tab) {

                    }
                });
                // Builds the tabs from the adapter's pages and links them to the pager, so that
                // tapping a tab and swiping pages stay in step.
                tabLayout.setupWithViewPager(viewPager);

                break;
            case IDs.Infos:
                MyApplication.getInstance().trackEvent("InfoBeneficios", "ItMenLat InfoBeneficios");
                if (getSupportActionBar() != null) {
                    getSupportActionBar().setTitle(R.string.titulo_info_beneficios);
                }
                fragmentPagerAdapter.setIdModulo(1);
                fragmentPagerAdapter.setPageCount(3);
                fragmentPagerAdapter.setTabTitles(new String[]{"Info", "Beneficios", "Calculadora"});
                viewPager.setAdapter(fragmentPagerAdapter);
                tabLayout.clearOnTabSelectedListeners();
                tabLayout.setTabMode(TabLayout.MODE_FIXED);
                tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                    @Override
                    public void onTabSelected(TabLayout.Tab tab) {
                        switch (tab.getPosition()) {
                            case 0:
                                MyApplication.getInstance().trackEvent("InfoBeneficios", "Tab Info");
                                break;
                            case 1:
                                MyApplication.getInstance().trackEvent("InfoBeneficios", "Tab Beneficio");
                                break;
                            case 2:
                                MyApplication.getInstance().trackEvent("InfoBeneficios", "Tab Calculadora");
                                break;
                        }
                    }

                    @Override
                    public void onTabUnselected(TabLayout.Tab tab) {

                    }

                    @Override
                    public void onTabReselected(TabLayout.Tab tab) {

                    }
                });
                tabLayout.setupWithViewPager(viewPager);
                break;
            case IDs.Activaciones:
                MyApplication.getInstance().trackEvent("Activacion", "ItMenLat Activaciones");
                if (getSupportActionBar() != null) {
                    getSupportActionBar().setTitle(R.string.titulo_activaciones);
                }
                // The IDs value is 4, but the adapter's module id for activations is 3.
                fragmentPagerAdapter.setIdModulo(3);
                fragmentPagerAdapter.setPageCount(2);
                fragmentPagerAdapter.setTabTitles(new String[]{getResources()
                        .getString(R.string.titulo_activacion_prepago), getResources()
                        .getString(R.string.titulo_activacion_plan_control)});
                viewPager.setAdapter(fragmentPagerAdapter);
                tabLayout.clearOnTabSelectedListeners();
                tabLayout.setTabMode(TabLayout.MODE_FIXED);
                tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                    @Override
                    public void onTabSelected(TabLayout.Tab tab) {
                        switch (tab.getPosition()) {
                            case 0:
                                MyApplication.getInstance().trackEvent("Activacion", "Tab Prepago");
                                break;
                            case 1:
                                MyApplication.getInstance().trackEvent("Activacion", "Tab Plan Control");
                                break;

                        }
                    }

                    @Override
                    public void onTabUnselected(TabLayout.Tab tab) {

                    }

                    @Override
                    public void onTabReselected(TabLayout.Tab tab) {

                    }
                });
                tabLayout.setupWithViewPager(viewPager);
                break;
            case IDs.Maxicarga:
                MyApplication.getInstance().trackEvent("Maxicarga", "ItMenLat Maxicarga");
                if (getSupportActionBar() != null) {
                    getSupportActionBar().setTitle(R.string.titulo_maxicarga);
                }
                fragmentPagerAdapter.setIdModulo(4);
                // Five tabs are used when the profile has maxicarga info whose getPrestame is
                // null. In every other case, including null maxicarga info, there are six tabs and
                // the last one is the loan tab. For example, a profile with no maxicarga info gets
                // six tabs.
                if(pu.getUsarioPerfil().getInfoMaxicarga() != null && pu.getUsarioPerfil().getInfoMaxicarga().getPrestame() == null){

                    fragmentPagerAdapter.setPageCount(5);
                    fragmentPagerAdapter.setTabTitles(new String[]{getResources().getString(R.string.titulo_venta_saldo),
                            getResources().getString(R.string.titulo_venta_saldo_masivo),
                            getResources().getString(R.string.titulo_venta_saldo_masivo_mxcarga),
                            getResources().getString(R.string.titulo_venta_packs),
                            getResources().getString(R.string.titulo_consulta_saldo),});

                }else {
                    fragmentPagerAdapter.setPageCount(6);
                    fragmentPagerAdapter.setTabTitles(new String[]{getResources().getString(R.string.titulo_venta_saldo),
                            getResources().getString(R.string.titulo_venta_saldo_masivo),
                            getResources().getString(R.string.titulo_venta_saldo_masivo_mxcarga),
                            getResources().getString(R.string.titulo_venta_packs),
                            getResources().getString(R.string.titulo_consulta_saldo),
                            getResources().getString(R.string.titulo_prestamo_saldo)});
                }

                viewPager.setAdapter(fragmentPagerAdapter);
                tabLayout.clearOnTabSelectedListeners();
                // Here the tabs are linked before the analytics listener is added, and the
                // scrollable mode is set afterwards, because five or six titles may not fit.
                tabLayout.setupWithViewPager(viewPager);
                tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                    @Override
                    public void onTabSelected(TabLayout.Tab tab) {
                        // Only positions 0 to 4 log an event, so selecting the sixth tab, when it
                        // exists, logs nothing.
                        switch (tab.getPosition()) {
                            case 0:
                                MyApplication.getInstance().trackEvent("Maxicarga", "Tab Venta Saldo");
                                break;
                            case 1:
                                MyApplication.getInstance().trackEvent("Maxicarga", "Tab Venta Masiva Saldo");
                                break;
                            case 2:
                                MyApplication.getInstance().trackEvent("Maxicarga", "Tab Venta Masiva Maxicarga");
                                break;
                            case 3:
                                MyApplication.getInstance().trackEvent("Maxicarga", "Tab Venta Packs");
                                break;
                            case 4:
                                MyApplication.getInstance().trackEvent("Maxicarga", "Consulta de Saldo");
                                break;
                        }
                    }

                    @Override
                    public void onTabUnselected(TabLayout.Tab tab) {

                    }

                    @Override
                    public void onTabReselected(TabLayout.Tab tab) {

                    }
                });
                tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
                break;
            case IDs.Portaciones:
                MyApplication.getInstance().trackEvent("Portacion", "ItMenLat Portación de Lineas");
                if (getSupportActionBar() != null) {
                    getSupportActionBar().setTitle(R.string.titulo_portacion_de_lineas);
                }
                // Portaciones (IDs value 6) uses adapter module id 10.
                fragmentPagerAdapter.setIdModulo(10);
                fragmentPagerAdapter.setPageCount(2);
                fragmentPagerAdapter.setTabTitles(new String[]{
                        getResources().getString(R.string.titulo_envio_de_pin),
                        getResources().getString(R.string.titulo_solicitar_portabilidad)});
                viewPager.setAdapter(fragmentPagerAdapter);
                tabLayout.clearOnTabSelectedListeners();
                tabLayout.setTabMode(TabLayout.MODE_FIXED);
                tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                    @Override
                    public void onTabSelected(TabLayout.Tab tab) {
                        switch (tab.getPosition()) {
                            case 0:
                                MyApplication.getInstance().trackEvent("Portacion", "Tab Envio Pin");
                                break;
                            case 1:
                                MyApplication.getInstance().trackEvent("Portacion", "Tab Solicitar Portabilidad");
                                break;
                        }
                    }

                    @Override
                    public void onTabUnselected(TabLayout.Tab tab) {

                    }

                    @Override
                    public void onTabReselected(TabLayout.Tab tab) {

                    }
                });
                tabLayout.setupWithViewPager(viewPager);
                break;
            case IDs.Multiproducto:
                MyApplication.getInstance().trackEvent("Multiproducto", "ItMenLat Multiproducto");
                if (getSupportActionBar() != null) {
                    getSupportActionBar().setTitle(R.string.titulo_multiproducto);
                }
                // Reached only through ValidarBackOfficeTask once the server confirms access.
                fragmentPagerAdapter.setIdModulo(11);
                fragmentPagerAdapter.setPageCount(3);
                fragmentPagerAdapter.setTabTitles(new String[]{
                        getResources().getString(R.string.titulo_alta),
                        getResources().getString(R.string.titulo_migra),
                        getResources().getString(R.string.titulo_portas)
                });
                viewPager.setAdapter(fragmentPagerAdapter);
                tabLayout.clearOnTabSelectedListeners();
                tabLayout.setTabMode(TabLayout.MODE_FIXED);
                tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                    @Override
                    public void onTabSelected(TabLayout.Tab tab) {
                        switch (tab.getPosition()) {
                            case 0:
                                MyApplication.getInstance().trackEvent("ALTAS", "Tab ALTAS");
                                break;
                            case 1:
                                MyApplication.getInstance().trackEvent("MIGRAS", "Tab MIGRAS");
                                break;
                            case 2:
                                MyApplication.getInstance().trackEvent("PORTAS", "Tab PORTAS");
                                break;
                        }
                    }

                    @Override
                    public void onTabUnselected(TabLayout.Tab tab) {

                    }

                    @Override
                    public void onTabReselected(TabLayout.Tab tab) {

                    }
                });
                tabLayout.setupWithViewPager(viewPager);
                break;
            case IDs.Billetera:
                MyApplication.getInstance().trackEvent("Billetera", "ItMenLat Billetera");
                if (getSupportActionBar() != null) {
                    getSupportActionBar().setTitle(R.string.titulo_billetera);
                }
                fragmentPagerAdapter.setIdModulo(5);
                fragmentPagerAdapter.setPageCount(5);
                fragmentPagerAdapter.setTabTitles(new String[]{
                        getResources().getString(R.string.titulo_giros),
                        getResources().getString(R.string.titulo_retiros),
                        getResources().getString(R.string.titulo_depositos),
                        getResources().getString(R.string.titulo_mi_cuenta),
                        getResources().getString(R.string.nav_billetera_servicion_categoria)
                });
                // The adapter is told its page count and titles changed before it is attached
                // again.
                fragmentPagerAdapter.notifyDataSetChanged();
                viewPager.setAdapter(fragmentPagerAdapter);
                tabLayout.clearOnTabSelectedListeners();
                tabLayout.setupWithViewPager(viewPager);
                tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                    @Override
                    public void onTabSelected(TabLayout.Tab tab) {
                        switch (tab.getPosition()) {
                            case 0:
                                MyApplication.getInstance().trackEvent("Billetera", "Tab Giros");
                                break;
                            case 1:
                                MyApplication.getInstance().trackEvent("Billetera", "Tab Retiros");
                                break;
                            case 2:
                                MyApplication.getInstance().trackEvent("Billetera", "Tab Depositos");
                                break;
                            case 3:
                                MyApplication.getInstance().trackEvent("Billetera", "Tab Mi Cuenta");
                                break;
                            case 4:
                                MyApplication.getInstance().trackEvent("Billetera", "Tab Servicios");
                                break;
                        }
                    }

                    @Override
                    public void onTabUnselected(TabLayout.Tab tab) {

                    }

                    @Override
                    public void onTabReselected(TabLayout.Tab tab) {

                    }
                });
                // Scrollable, because five titles may not fit across the screen.
                tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
                break;
            // Adds no analytics listener, so after the clear below, selecting a tab in this module
            // logs no event.
            case IDs.SolicitudesSB:
                getSupportActionBar().setTitle("Solicitudes SB");
                fragmentPagerAdapter.setIdModulo(9);
                fragmentPagerAdapter.setPageCount(4);
                fragmentPagerAdapter.setTabTitles(new String[]{"Todas", "Pendientes", "En proceso", "Finalizadas"});
                viewPager.setAdapter(fragmentPagerAdapter);
                tabLayout.clearOnTabSelectedListeners();
                tabLayout.setupWithViewPager(viewPager);
                break;
        }
    }

    /**
     * Hides the tab container and replaces frame_container with a new instance of the module's
     * fragment. Nothing is added to the back stack, so back never returns to the previous module.
     * commitAllowingStateLoss lets the async tasks call this after the activity state has been
     * saved without an exception, but that change can be lost if the activity is recreated.
     */
    public void cambiarNoTabs(int mod) {
        tabLinear.setVisibility(View.GONE);
        switch (mod) {
            case IDs.Cedulas:
                if (getSupportActionBar() != null) {
                    getSupportActionBar().setTitle(R.string.titulo_cedula);
                }
                MyApplication.getInstance().trackEvent("Cedula", "ItMenLat Cedulas");
                CedulaListFragment cedulaFragment = new CedulaListFragment();
                getSupportFragmentManager().beginTransaction()
                        .replace(R.id.frame_container, cedulaFragment)
                        .commitAllowingStateLoss();
                break;
            case IDs.Altas:
                if (getSupportActionBar() != null) {
                    getSupportActionBar().setTitle(R.string.titulo_alta_clientes);
                }
                MyApplication.getInstance().trackEvent("AltaClientes", "ItMenLat AltaClientes");
                AltaClientesFragment altaClientesFragment = new AltaClientesFragment();
                getSupportFragmentManager().beginTransaction()
                        .replace(R.id.frame_container, altaClientesFragment)
                        .commitAllowingStateLoss();
                break;
            case IDs.CambioSIM:
                if (getSupportActionBar() != null) {
                    getSupportActionBar().setTitle(R.string.titulo_regula);
                }
                MyApplication.getInstance().trackEvent("CambioSIM", "ItMenLat CambioSIM");
                EscaneoFragment escaneoFragment = new EscaneoFragment();
                getSupportFragmentManager().beginTransaction()
                        .replace(R.id.frame_container, escaneoFragment)
                        .commitAllowingStateLoss();
                break;
            case IDs.ActivacionesHogar:
                if (getSupportActionBar() != null) {
                    getSupportActionBar().setTitle(R.string.nav_activaciones_hogar);
                }
                MyApplication.getInstance().trackEvent("ActivacionesHogar", "ItMenLat ActivacionesHogar");
                ActivacionHogarFragment activacionHogarfragment = new ActivacionHogarFragment();
                getSupportFragmentManager().beginTransaction()
                        .replace(R.id.frame_container, activacionHogarfragment)
                        .commitAllowingStateLoss();
                break;
            case IDs.VerificacionContacto:
                if (getSupportActionBar() != null) {
                    getSupportActionBar().setTitle(R.string.titulo_verificacion_contacto);
                }
                MyApplication.getInstance().trackEvent("VerificacionContacto", "ItMenLat VerificacionContacto");
                VerificacionMedioContactoFragment verificacionMedioContactoFragment = new VerificacionMedioContactoFragment();
                getSupportFragmentManager().beginTransaction()
                        .replace(R.id.frame_container, verificacionMedioContactoFragment)
                        .commitAllowingStateLoss();
                break;
        }
    }

    /**
     * Returns true for the home item, so the up action goes no further here. With the toolbar
     * constructor the drawer toggle opens the drawer itself.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void consultarCambio() {
        new ValidarCambioSimTask().execute();
    }

    private void consultarBackOffice() {
        new ValidarBackOfficeTask().execute();
    }

    /**
     * Asks the server whether the stored IVR code may change SIMs, while a non-cancelable spinner
     * is shown. The request body is {"usuario": code as text}, and String.valueOf turns a missing
     * code into the text "null". Any network or parse failure only sets error, which onPostExecute
     * turns into a toast.
     */
    private class ValidarCambioSimTask extends AsyncTask<String, Void, Void> {
        PDAHabilitado<PDACambioSim> respuestaPda = new PDAHabilitado<>();
        boolean error = false;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(MainActivity.this);
            progressDialog.setCancelable(false);
            progressDialog.setMessage("Verificando Permiso...");
            progressDialog.setIndeterminate(true);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.show();
        }

        @Override
        protected Void doInBackground(String... params) {
            try {
                JSONObject usuJson = new JSONObject();
                usuJson.put("usuario", String.valueOf(pu.getCodigoIVRActivacion()));

                String url = "https://servicios.example/pdvventas";
                StringBuilder urlBuilder = new StringBuilder(url);
                urlBuilder.append("/ventas/activacion/validarcambiosim");

                Log.d(TAG, "Conectando con el servidor: " + urlBuilder.toString());
                String response = WebServices.post(urlBuilder.toString(),
                        usuJson.toString());

                System.out.println("Valor del Json " + response);

                // A response counts only if it is non-null, is not the literal text "null" in any
                // case, and is valid JSON. Anything else is treated as a service error.
                if (response != null && !response.equalsIgnoreCase("null") && Utils.isJSONValid(response)){
                    Gson gson = new Gson();
                    // A TypeToken keeps the generic PDACambioSim argument, so Gson fills the list
                    // with PDACambioSim objects.
                    Type tipoListaPDA = new TypeToken<PDAHabilitado<PDACambioSim>>() {
                    }.getType();
                    respuestaPda = gson.fromJson(response, tipoListaPDA);
                } else {
                    error = true;
                }

            } catch (Exception e) {
                // Any exception, such as bad JSON or a timeout, marks the call as failed.
                error = true;
                Log.e(TAG, "Error al obtener la respuesta ValidarCiudad", e);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void Result) {
            super.onPostExecute(Result);

            // Dismisses whatever dialog the shared field holds, which may be a newer dialog from
            // the other validation task.
            if (progressDialog != null && MainActivity.this != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }


            if (error == false) {
                if (respuestaPda != null) {
                    // Checked in order: status 404 means no permission, a non-empty list opens
                    // CambioSIM, and a non-null error shows a service error. Example: a status of
                    // 200 with an empty list and a null error closes the spinner and shows
                    // nothing.
                    if (respuestaPda.getStatus() != null && respuestaPda.getStatus() == 404) {
                        Utils.mostrarToast("No tiene Permiso para realizar Cambio de Sim");
                    } else if (respuestaPda.getLista().size() > 0) {
                        cambiarNoTabs(IDs.CambioSIM);
                    } else if (respuestaPda.getError() != null) {
                        Utils.mostrarToast("Error en el Servicio");
                    }
                }
            } else {
                Utils.mostrarToast("Error en el Servicio");
            }


        }

    }

    /**
     * Asks the server whether the stored IVR code, sent as an int under "codigoPDV", may use the
     * back-office module. isHabilitado on the parsed reply decides between a denial toast and
     * opening Multiproducto.
     */
    private class ValidarBackOfficeTask extends AsyncTask<String, Void, Void> {
        PDVHabilitado respuestaPdv = new PDVHabilitado();
        boolean error = false;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(MainActivity.this);
            progressDialog.setCancelable(false);
            progressDialog.setMessage("Verificando Permiso...");
            progressDialog.setIndeterminate(true);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.show();
        }

        @Override
        protected Void doInBackground(String... params) {
            try {
                JSONObject usuJson = new JSONObject();
                // intValue unboxes the stored code. If no code is stored, the resulting exception
                // is caught below and reported as a service error.
                usuJson.put("codigoPDV", pu.getCodigoIVRActivacion().intValue());

                String url = "https://servicios.example/pdvventas";
                StringBuilder urlBuilder = new StringBuilder(url);
                urlBuilder.append("/multiproducto/validacionpdv");

                Log.d(TAG, "Conectando con el servidor: " + urlBuilder.toString());
                String response = WebServices.post(urlBuilder.toString(),
                        usuJson.toString());

                System.out.println("Valor del Json " + response);

                // The same acceptance test as ValidarCambioSimTask: non-null, not the text "null",
                // and valid JSON.
                if (response != null && !response.equalsIgnoreCase("null")  && Utils.isJSONValid(response)) {
                    Gson gson = new Gson();
                    Type tipoListaPDV = new TypeToken<PDVHabilitado>() {
                    }.getType();
                    respuestaPdv = gson.fromJson(response, tipoListaPDV);
                } else {
                    error = true;
                }

            } catch (Exception e) {
                error = true;
                Log.e(TAG, "Error al obtener la respuesta ValidarCiudad", e);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void Result) {
            super.onPostExecute(Result);

            if (progressDialog != null && MainActivity.this != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }


            if (error == false) {
                // Gson can return null for a body such as an empty JSON value. In that case no
                // toast is shown and the module stays closed.
                if (respuestaPdv != null) {
                    if(!respuestaPdv.isHabilitado()){
                        Utils.mostrarToast("No cuenta con acceso al menú seleccionado");
                    }else{
                        cambiarTabs(IDs.Multiproducto);
                    }
                }
            } else {
                Utils.mostrarToast("Error en el Servicio");
            }

        }

    }

    /**
     * Sends a device registration after a login, with no dialog. If Utils.isLinea accepts the
     * login, pdv is empty and linea is the login. Otherwise pdv is the IVR code as text and linea
     * is the notification number. The version, getUuid value and stored latitude and longitude are
     * always added.
     */
    private class registrarAppTask extends AsyncTask<String, Void, Void> {
        RegistroApp respuesta = new RegistroApp();
        boolean error = false;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(String... params) {
            try {

                // Called on the background thread. getUuid caches its result in the imei field, so
                // later registrations reuse it.
                String uuid = getUuid(MainActivity.this);
                JSONObject usuJson = new JSONObject();
                if(Utils.isLinea(pu.getUsuarioLogin())){
                    usuJson.put("pdv", "");
                    usuJson.put("linea", pu.getUsuarioLogin());
                }else{
                    usuJson.put("pdv", String.valueOf(pu.getCodigoIVRActivacion()));
                    usuJson.put("linea", pu.getNumeroNotificacion());
                }
                usuJson.put("versionApp", pu.getVersionApk());
                usuJson.put("uuid", uuid);
                usuJson.put("latitud", pu.getLatitud());
                usuJson.put("longitud", pu.getLongitud());

                String url = "https://servicios.example/pdvventas";
                StringBuilder urlBuilder = new StringBuilder(url);
                urlBuilder.append("/registro-app/registrar");

                Log.d(TAG, "Conectando con el servidor: " + urlBuilder.toString());
                String response = WebServices.post(urlBuilder.toString(),
                        usuJson.toString());

                System.out.println("Valor del Json " + response);

                if (response != null && !response.equalsIgnoreCase("null")  && Utils.isJSONValid(response)) {
                    Gson gson = new Gson();
                    Type tipoListaEC = new TypeToken<RegistroApp>() {
                    }.getType();
                    respuesta = gson.fromJson(response, tipoListaEC);
                } else {
                    error = true;
                }

            } catch (Exception e) {
                // Only a ConnectException sets error. Other exceptions are only logged and leave
                // error false, so onPostExecute prints the message of the initial RegistroApp.
                if (e instanceof ConnectException) {
                    error = true;
                }
                Log.e(TAG, "Error al obtener la respuesta ValidarCiudad", e);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void Result) {
            super.onPostExecute(Result);
            // This task opens no dialog of its own, so it closes none: the shared progressDialog
            // belongs to a validation task that may still be running.
            if (error == false) {
                if (respuesta != null) {
                    // The reply is only printed. Nothing else reads it.
                    System.out.println(respuesta.getMensaje());
                }
            } else {
                System.out.println("Error en el Servicio");
            }
        }

    }

    /**
     * Returns the cached identifier, or computes it on the first call. On Q and later it
     * Base64-encodes the MediaDrm device unique id, and a failure there is printed and leaves imei
     * null, so the next call tries again. Earlier versions read TelephonyManager.getImei on a
     * manager that is looked up once and kept in a field.
     */
    private String getUuid(Context context) {
	    if(imei == null){
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                try {
                    MediaDrm mediaDrm = new MediaDrm(WIDEVINE_UUID);
                    byte[] mdId = mediaDrm.getPropertyByteArray(MediaDrm.PROPERTY_DEVICE_UNIQUE_ID);

                    byte[] data = mdId;
                    // java.util.Base64 is available on every version that reaches this branch,
                    // because the branch requires Q.
                    imei = Base64.getEncoder().encodeToString(data);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                // The manager is looked up once and kept in the field for later calls.
                if (telephonyManager == null) {
                    telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                }
                // Any exception here is not caught in this method and passes to the caller. In
                // registrarAppTask it is logged, and the request is not sent.
                imei = telephonyManager.getImei();
            }
        }
        return imei;
    }



}
