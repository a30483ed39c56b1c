/*
 * Runs one background sync per incoming intent for the remembered or logged-in user. It first
 * checks that user against the login endpoint, at most once per calendar day. It then pulls six
 * record sets from the web service into local content-provider tables, in pages of 1000: Oferta,
 * Comparativo, SabiasQue, Info, Beneficio and Cotizacion. The downloads run in a fixed chain where
 * each must return true before the next starts, and an exception marks every download preference
 * flag as done. Sync dates are kept per set in Mantenimiento rows, except Oferta, which uses the
 * user row's sync date. Byte counters run across every request and are passed to
 * EnviarDatosService once all six succeed.
 */
package py.com.personal.asteriscopdv.services;

import android.app.IntentService;
import android.content.ContentProviderOperation;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializer;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

import py.com.personal.asteriscopdv.daos.BeneficioDao;
import py.com.personal.asteriscopdv.daos.BeneficioUsuarioDao;
import py.com.personal.asteriscopdv.daos.ComparativoDao;
import py.com.personal.asteriscopdv.daos.ComparativoUsuarioDao;
import py.com.personal.asteriscopdv.daos.CotizacionDao;
import py.com.personal.asteriscopdv.daos.InfoDao;
import py.com.personal.asteriscopdv.daos.InfoUsuarioDao;
import py.com.personal.asteriscopdv.daos.MantenimientoDao;
import py.com.personal.asteriscopdv.daos.OfertaDao;
import py.com.personal.asteriscopdv.daos.OfertaUsuarioDao;
import py.com.personal.asteriscopdv.daos.SabiasQueDao;
import py.com.personal.asteriscopdv.daos.SabiasQueUsuarioDao;
import py.com.personal.asteriscopdv.daos.UsuarioDao;
import py.com.personal.asteriscopdv.models.Beneficio;
import py.com.personal.asteriscopdv.models.BeneficioUsuario;
import py.com.personal.asteriscopdv.models.Comparativo;
import py.com.personal.asteriscopdv.models.ComparativoUsuario;
import py.com.personal.asteriscopdv.models.Cotizacion;
import py.com.personal.asteriscopdv.models.Info;
import py.com.personal.asteriscopdv.models.InfoUsuario;
import py.com.personal.asteriscopdv.models.Mantenimiento;
import py.com.personal.asteriscopdv.models.Oferta;
import py.com.personal.asteriscopdv.models.OfertaUsuario;
import py.com.personal.asteriscopdv.models.SabiasQue;
import py.com.personal.asteriscopdv.models.SabiasQueUsuario;
import py.com.personal.asteriscopdv.models.Usuario;
import py.com.personal.asteriscopdv.models.UsuarioInfo;
import py.com.personal.asteriscopdv.providers.Contract;
import py.com.personal.asteriscopdv.utils.Notificaciones;
import py.com.personal.asteriscopdv.utils.PreferenceUtils;
import py.com.personal.asteriscopdv.ws.RespuestaLista;
import py.com.personal.asteriscopdv.ws.RespuestaWs;
import py.com.personal.asteriscopdv.ws.WebServices;

/**
 * As an IntentService, onHandleIntent runs on one worker thread and takes intents one after
 * another. onHandleIntent resets the per-run fields (counters, validation flag, today's date)
 * before each sync, while the DAO and URL fields are refilled by handleIntent.
 */
public class RecibirDatosService extends IntentService
{
    /**
     * Names the worker thread through the super constructor and tags every log line written by
     * this service.
     */
    private static final String TAG = RecibirDatosService.class.getSimpleName();
    /**
     * Page size for every paged download: it is sent as the cantidad query parameter and added to
     * inicio after each request, so 1000 records are asked for per page.
     */
    private static final int CANTIDAD = 1000;
    /**
     * Produces the creation and modification stamps on Mantenimiento rows. SimpleDateFormat keeps
     * internal state, which is acceptable here because only the single worker thread formats with
     * it.
     */
    private final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
    /**
     * Static, so the flag is shared by every instance in the process, and volatile, so
     * isServiceRunning() sees the latest write from any thread. onHandleIntent sets it around
     * handleIntent.
     */
    private static volatile boolean isServiceRunning = false;

    /**
     * Application context taken at the start of each run; used to send the completion broadcasts
     * and to build the EnviarDatosService intent.
     */
    private Context context;
    private PreferenceUtils pu;
    /**
     * The DAOs stay null until handleIntent finds the network enabled and creates them from the
     * ContentResolver. The download methods dereference them without checks, so they must only be
     * called from handleIntent after that point.
     */
    private MantenimientoDao mantenimientoDao = null;
    private OfertaDao ofertaDao = null;
    private OfertaUsuarioDao ofertaUsuarioDao = null;
    private ComparativoDao comparativoDao = null;
    private ComparativoUsuarioDao comparativoUsuarioDao = null;
    private SabiasQueDao sabiasQueDao = null;
    private SabiasQueUsuarioDao sabiasQueUsuarioDao = null;
    private InfoDao infoDao = null;
    private InfoUsuarioDao infoUsuarioDao = null;
    private BeneficioDao beneficioDao = null;
    private BeneficioUsuarioDao beneficioUsuarioDao = null;
    private CotizacionDao cotizacionDao = null;

    /**
     * Filled by initUrlDescarga. Each download method starts its StringBuilder from one of these,
     * and StringBuilder(String) throws NullPointerException on null, so initUrlDescarga has to run
     * first.
     */
    private String urlDescargaOferta = null;
    private String urlDescargaComparativo = null;
    private String urlDescargaSabiasQue = null;
    private String urlDescargaInfo = null;
    private String urlDescargaBeneficio = null;
    private String urlDescargaCotizaciones = null;
    private String urlDescargaDiasPostVenta = null;
    /**
     * User code of the logged user, set in handleIntent; every download sends it as "usuario" in
     * the JSON body.
     */
    private String linea;
    /**
     * Counts the downloads that reached their end in this run; onHandleIntent zeroes it before
     * handleIntent.
     */
    private int cantidad = 0;
    /**
     * Boxed Longs that start as null: onHandleIntent sets both to 0 before handleIntent, and
     * without that reset the first += would unbox null and throw. They add up String.length() of
     * request bodies and responses, which counts UTF-16 chars rather than bytes on the wire.
     */
    private Long bytesDescargados;
    private Long bytesSubidos;
    /**
     * True when today's run must re-check the user against the login endpoint; recomputed from the
     * stored login date at the start of every intent.
     */
    private boolean validarUsuario = false;
    /**
     * Today's date as zero-padded yyyy-MM-dd, compared as a string with the stored login date and
     * written back as the new login date.
     */
    private String fechaHoy = "";
    /**
     * Created per intent; finds the stored row for the logged user and reads and writes its login
     * date, local id and sync date.
     */
    private UsuarioDao usuarioLogueadoDao = null;

    /**
     * IntentService requires a worker-thread name; TAG is reused for it.
     */
    public RecibirDatosService()
    {
        super(TAG);
    }

    /**
     * Lets other components, and onHandleIntent itself, see whether the download chain is in
     * progress.
     */
    public static boolean isServiceRunning() {
        return isServiceRunning;
    }

    /**
     * Entry point for each queued intent. It works out whether the user needs re-validation today,
     * validates if so, and runs the download chain only for a valid user while the chain is not
     * already running. An invalid user is forgotten and nothing is downloaded.
     */
    @Override
    protected void onHandleIntent(Intent intent)
    {
        // Per-run state is rebuilt here because the same service instance can handle several
        // intents in a row.
        context = getApplicationContext();
        pu = new PreferenceUtils();
        validarUsuario = false;
        // A fresh formatter per call gives the date alone; the same yyyy-MM-dd shape is what
        // updateFechaLogin stores, which keeps the string comparison below meaningful.
        fechaHoy = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        usuarioLogueadoDao = new UsuarioDao(context.getContentResolver());
        String fechaLoguin = "";

        // getByMatch is queried up to four times for the same user. fechaLoguin is taken only when
        // a row exists and its login date is neither null nor empty; otherwise it stays "" and
        // forces validation below.
        if(usuarioLogueadoDao.getByMatch(pu.getUsuarioLogueado()) != null &&
                usuarioLogueadoDao.getByMatch(pu.getUsuarioLogueado()).getFechaLogin() != null &&
                usuarioLogueadoDao.getByMatch(pu.getUsuarioLogueado()).getFechaLogin().compareTo("") != 0
        ){
            fechaLoguin = usuarioLogueadoDao.getByMatch(pu.getUsuarioLogueado()).getFechaLogin();
        }

        // Zero-padded yyyy-MM-dd strings sort in date order, so compareTo works as a date
        // comparison. A login stored on an earlier day sorts lower and gives a positive result,
        // which sets validation. A login stored today gives 0, so validation is skipped.
        if(fechaLoguin == null || fechaLoguin.compareTo("") == 0 ||
                fechaHoy.compareTo(fechaLoguin) > 0
        ){
            validarUsuario = true;
        }


        // With neither a remembered user nor a logged-in user there is nothing to sync and the
        // intent ends silently.
        if(pu.isUsuarioRecordado() || pu.getUsuarioLogueado() != null){
            // usuarioValido makes the login call only when validarUsuario is set; otherwise it
            // returns true straight away.
            if(usuarioValido()){
                // Counters go back to zero before the chain, so EnviarDatosService receives totals
                // for this run only.
                cantidad = 0;
                bytesDescargados = 0l;
                bytesSubidos = 0l;

                // When the flag is already set the intent is dropped rather than queued again; the
                // flag is cleared once handleIntent returns.
                if (!RecibirDatosService.isServiceRunning())
                {
                    isServiceRunning = true;
                    handleIntent();
                    isServiceRunning = false;
                }
            }else{
                // A rejected login erases the remembered user, so later intents stop at the first
                // check until someone logs in again.
                pu.olvidarUsuario();
            }
        }
    }

    /**
     * Returns false only when the server answers with a code other than "0" or "-9999". A skipped
     * check, an exception, an unparsable body or a null code all end in true. An accepted code
     * stores today's date as the login date, so further runs the same day skip the call.
     */
    private boolean usuarioValido(){

        try{
            // validarUsuario was set by onHandleIntent; when it is false the method goes straight
            // to return true.
            if(validarUsuario){
                //Validamos el usuario nomas cada un dia
                JSONObject jsonParam = new JSONObject();
                // getUsuarioLogueado must return a user here; a null would throw inside the try
                // and the method would still return true.
                Usuario usuario = pu.getUsuarioLogueado();
                // The body carries the stored user code and password, the notification number, the
                // app version and "servicio" as origin, so the server can tell this call apart
                // from an interactive login.
                jsonParam.put("codUsua", usuario.getUsuario());
                jsonParam.put("passUsua", usuario.getClave());
                jsonParam.put("telefono", pu.getNumeroNotificacion());
                jsonParam.put("version", pu.getVersionApk());
                jsonParam.put("origen", "servicio");

                // Fixed base URL plus the login path; the same base is used by initUrlDescarga and
                // getDiasPostVencimientoCedula.
                StringBuilder url = new StringBuilder()
                        .append("https://www.proveedor.example/app")
                        .append("/ventas/autenticacion/loginUnificado");
                Log.d(TAG, "Conectando con el servidor: " + url.toString());

                // WebServices.post returns the response body as a string. Gson parses it into
                // RespuestaWs<UsuarioInfo>, and only its codigo is read here.
                String respuestaWebService = WebServices.post(url.toString(), jsonParam.toString());
                Gson gson = new Gson();
                Type optType = new TypeToken<RespuestaWs<UsuarioInfo>>(){}.getType();
                RespuestaWs response = gson.fromJson(respuestaWebService, optType);
                if (response != null && response.getCodigo() != null) {
                    // Both accepted codes are compared as strings. Writing fechaHoy makes
                    // onHandleIntent compute a compareTo of 0 on the next run today, so validation
                    // is skipped.
                    if (response.getCodigo().compareTo("0") == 0 || response.getCodigo().compareTo("-9999") == 0){
                        usuarioLogueadoDao.updateFechaLogin(fechaHoy);
                    } else {
                        return false;
                    }
                }
            }
        }catch (Exception ex){
            // Catching here keeps network or JSON failures from reaching the false branch, so a
            // failed call never leads onHandleIntent to forget the user.
            Log.e(TAG, "error al obtener la respuesta" , ex);
        }

        return true;
    }

    /**
     * Builds each set's download endpoint by appending a fixed path to the base URL given. Called
     * once per handleIntent run, before any download method reads these fields.
     */
    private void initUrlDescarga(String url)
    {
        urlDescargaOferta = url + "/ventas/oferta/descargarOfertas";
        urlDescargaComparativo = url + "/ventas/comparativo/descargarComparativos";
        urlDescargaSabiasQue = url + "/ventas/sabiasque/descargarSabiasQue";
        urlDescargaInfo = url + "/ventas/info/descargarInfos";
        urlDescargaBeneficio = url + "/ventas/beneficio/descargarBeneficios";
        urlDescargaCotizaciones = url + "/ventas/planescalculadora/descargarplanes";
    }

    /**
     * Thin wrapper over WebServices.isNetworkEnabled, used once by handleIntent to decide whether
     * to start any work.
     */
    private boolean isNetworkEnabled() {
        return WebServices.isNetworkEnabled();
    }
    /**
     * Runs the sync for the logged user: it needs a non-empty code and password and an enabled
     * network, then creates DAOs and URLs, refreshes the post-expiry days value and runs the six
     * downloads in order. Only a full chain of true results starts EnviarDatosService with the
     * byte counters.
     */
    private void handleIntent()
    {
        // linea is stored in the field because every download method sends it. Both getUsuario and
        // getClave must be non-null for isEmpty to work.
        Usuario usuario = pu.getUsuarioLogueado();
        linea = usuario.getUsuario();
        String pass = usuario.getClave();
        // An empty code or password stops the run before any DAO, URL or network work, so cantidad
        // and the byte counters stay at 0.
        if (linea.isEmpty() || pass.isEmpty()) {
            return;
        }

        // Without network the run ends here: no preference flag changes and EnviarDatosService is
        // not started.
        if(isNetworkEnabled()){

            // Every DAO wraps the same ContentResolver and is recreated on each run that reaches
            // this point.
            mantenimientoDao = new MantenimientoDao(getContentResolver());
            ofertaDao = new OfertaDao(getContentResolver());
            ofertaUsuarioDao = new OfertaUsuarioDao(getContentResolver());
            comparativoDao = new ComparativoDao(getContentResolver());
            comparativoUsuarioDao = new ComparativoUsuarioDao(getContentResolver());
            sabiasQueDao = new SabiasQueDao(getContentResolver());
            sabiasQueUsuarioDao = new SabiasQueUsuarioDao(getContentResolver());
            infoDao = new InfoDao(getContentResolver());
            infoUsuarioDao = new InfoUsuarioDao(getContentResolver());
            beneficioDao = new BeneficioDao(getContentResolver());
            beneficioUsuarioDao = new BeneficioUsuarioDao(getContentResolver());
            cotizacionDao = new CotizacionDao(getContentResolver());

            // Must come before the downloads, because each one builds its URL from the fields set
            // here.
            initUrlDescarga("https://www.proveedor.example/app");

            // Runs before the downloads and swallows its own exceptions, so a failure there never
            // blocks the chain.
            getDiasPostVencimientoCedula();

            // Ahora si iniciamos la descarga
            try
            {
                // Cada descarga debe terminar bien antes de seguir con la siguiente
                if (!descargarOfertas())
                {
                    // A false return means the server flagged an error for that set. The later
                    // sets are left for a future run, and EnviarDatosService is not started.
                    return;
                }
                else
                {
                    if (!descargarComparativos())
                    {
                        return;
                    }
                    else
                    {
                        if (!descargarSabiasQue())
                        {
                            return;
                        }
                        else
                        {
                            if (!descargarInfos())
                            {
                                return;
                            }
                            else
                            {
                                if (!descargarBeneficios())
                                {
                                    return;
                                }
                                else
                                {
                                    if (!descargarCotizaciones())
                                    {
                                        return;
                                    }
                                }
                            }
                        }
                    }
                }

                // Reached only after all six downloads returned true; the intent carries the run's
                // counters under the keys "1003" and "1002".
                Intent enviarDatosIntent = new Intent(context, EnviarDatosService.class);
                enviarDatosIntent.putExtra("1003", bytesDescargados);
                enviarDatosIntent.putExtra("1002", bytesSubidos);
                this.startService(enviarDatosIntent);
            }
            catch (Exception e)
            {
                // Any exception from a download ends the chain, whether from the network, JSON
                // parsing, URL encoding or the provider. Every download flag is then set to true,
                // including those for sets not yet attempted, and EnviarDatosService is not
                // started.
                Log.e(TAG, e.toString(), e);
                if (!pu.getDescargaOfertas())
                    pu.setDescargaOfertas(true);
                if (!pu.getDescargaComparativos())
                    pu.setDescargaComparativos(true);
                if (!pu.getDescargaSabiasQue())
                    pu.setDescargaSabiasQue(true);
                if (!pu.getDescargaInfo())
                    pu.setDescargaInfo(true);
                if (!pu.getDescargaBeneficios())
                    pu.setDescargaBeneficios(true);
                if (!pu.getDescargaCotizaciones())
                    pu.setDescargaCotizaciones(true);
            }
        }
    }

    /**
     * Downloads Oferta records page by page, inserting new ones or updating existing ones by web
     * id. It keeps a relation row per user and record, queues notifications and writes the
     * server's date to the user's sync date after each page. Unlike the other downloads, the date
     * sent to the server comes from the user row, not from the Mantenimiento row. Returns false on
     * a server error flag; exceptions propagate to handleIntent.
     */
    private Boolean descargarOfertas() throws Exception
    {
        Log.i(TAG, "Iniciando descarga de Ofertas");
        String ultimaFechaDescargaDB;
        // Se verifica si ya existe una entrada en el mantenimiento para ofertas
        Mantenimiento mantenimiento = mantenimientoDao.getByDescripcion("OFERTA");
        // Si no existe entonces se crea uno nuevo y se actualiza el local id
        if (mantenimiento == null)
        {
            // First run for this set: the OFERTA row is inserted and its local id is taken from
            // the returned Uri, so the update at the end of the method targets this row.
            mantenimiento = new Mantenimiento();
            mantenimiento.setActivo("true");
            mantenimiento.setEntidad("OFERTA");
            mantenimiento.setFechaCreacion(sdf.format(new Date()));
            mantenimiento.setIdMovil(Contract.Mantenimientos.getMantenimientoId(
                    mantenimientoDao.insert(mantenimiento)));
        }

        // Local id of the logged user's row; every relation row created below links records to
        // this id. getByMatch must find the user or this line throws.
        String locdalId = usuarioLogueadoDao.getByMatch(pu.getUsuarioLogueado()).getLocalId();
        // Aqui buscará la ultima fechad de sincronizacion
        if (usuarioLogueadoDao.getUltimaFechaSync(locdalId) != null &&
                !TextUtils.isEmpty(usuarioLogueadoDao.getUltimaFechaSync(locdalId)))
        {
            // The user row's sync date is read, empty counting as absent; the OFERTA Mantenimiento
            // row's date is written at the end but not read here.
            ultimaFechaDescargaDB = usuarioLogueadoDao.getUltimaFechaSync(locdalId);
        }
        else
        {
            ultimaFechaDescargaDB = null;
        }

        // Holds the server date from the last page parsed; stays "" when no page parsed, and is
        // then stored that way in Mantenimiento.
        String ultimaFechaDescarga = "";
        int inicio = 0;
        int totalRegistros = 0;
        // inicio is the offset of the next page; totalRegistros is 0 until the first response,
        // which lets the loop condition force one request.
        int limite = CANTIDAD;
        // Construimos la url para conectarnos al WS con la fecha de ultima descarga
        StringBuilder url = new StringBuilder(urlDescargaOferta);
        // With no stored date the parameter is left empty, which asks for everything. A stored
        // timestamp is URL-encoded because its space and colons cannot go raw into a query string.
        url.append("?fechaUltimaDescarga=");
        if (ultimaFechaDescargaDB != null)
        {
            url.append(URLEncoder.encode(ultimaFechaDescargaDB, "UTF-8"));
        }

        // The same body is sent for every page; only the query string changes.
        JSONObject jsonParam = new JSONObject();
        jsonParam.put("usuario", linea);
        jsonParam.put("version", pu.getVersionApk());

        // Iniciamos la descarga PAGINADA
        while (inicio < totalRegistros || inicio == 0)
        {

            // The first pass always runs because inicio is 0. Each pass adds 1000 to inicio before
            // posting, so the loop repeats while the next offset is below the server's total. With
            // 2500 records the requests use inicio 0, 1000 and 2000, after which inicio is 3000
            // and the loop ends.
            StringBuilder parametros = new StringBuilder();
            parametros.append("&inicio=");
            parametros.append(inicio);
            parametros.append("&cantidad=");
            parametros.append(limite);

            // Advancing before the request means the loop test always checks the offset of the
            // page that would come next.
            inicio += limite;

            Log.i(TAG, "Iniciando petici\u00f3n " + url + parametros.toString());

            // Debug Data Transfer
            bytesSubidos += jsonParam.toString().length();
            // The body of each page is added to bytesSubidos before posting and the response
            // length after, so a failed post counts only the upload.
            String respuestaWebService = WebServices.post(url.toString() + parametros.toString(),
                    jsonParam.toString());
            bytesDescargados += respuestaWebService.length();

            // The adapter is registered for raw List.class so that resultado is filled with real
            // Oferta objects. The plain Gson inside has no adapters, so parsing the list does not
            // call this adapter again.
            JsonDeserializer<List<Oferta>> ofertaDeserializer = (json, typeOfT, context) -> {
                Gson gson = new Gson();
                Type listaTipoOferta = new TypeToken<List<Oferta>>(){}.getType();
                return gson.fromJson(json, listaTipoOferta);
            };
            GsonBuilder gsonBuilder = new GsonBuilder();
            gsonBuilder.registerTypeAdapter(List.class, ofertaDeserializer);

            Gson gson = gsonBuilder.create();
            Type optType = new TypeToken<RespuestaLista<Oferta>>(){}.getType();
            // The raw RespuestaLista type lets getResultado be assigned to List<Oferta> unchecked.
            // A null parse result skips the body, and on the first page it leaves totalRegistros
            // at 0, which ends the loop.
            RespuestaLista response = gson.fromJson(respuestaWebService, optType);

            if (response != null) {
                boolean error = response.getError();
                // Verificamos si hubo error de transaccion desde el servicio web
                if (!error)
                {
                    List<Oferta> listaOfertas = response.getResultado();
                    // Both the date and the total are refreshed on every page, so the last
                    // successful page decides the stored date and the loop bound.
                    ultimaFechaDescarga = response.getFechaUltimaDescarga();
                    totalRegistros = response.getTotalRegistros();
                    List<Oferta> listaNotificacionesOfertas =
                            new ArrayList<Oferta>();
                    // vamos recorriendo cada oferta para vivificar si ya existia
                    for (Oferta unaOferta : listaOfertas)
                    {
                        // Every downloaded record is marked as sent and gets a cover-image URL
                        // built from its web id, for inserts and updates alike.
                        unaOferta.setEnviado("true");
                        unaOferta.setImagenPortada(
                                "https://www.proveedor.example/app/ventas/oferta/descargarOfertaPortadaPorId/"
                                        + unaOferta.getId());
                        // Lookup by web id decides the branch: null inserts a new row, anything
                        // else updates the stored one.
                        Oferta tempOferta = (Oferta) ofertaDao.getByPK(unaOferta.getId());
                        // Si no existe se crea la oferta
                        if (tempOferta == null)
                        {
                            // Insertamos la nueva oferta
                            Uri uriOferta = ofertaDao.insert(unaOferta);
                            // Se crea la relacion oferta usuario
                            OfertaUsuario ofertaUsuario = new OfertaUsuario();
                            ofertaUsuario.setUsuario(locdalId);
                            // The new local id is parsed from the insert Uri and used both for the
                            // relation row and as the record's IdMovil; the notification filter
                            // below compares on that IdMovil.
                            ofertaUsuario.setOferta(Contract.Ofertas.getOfertaId(uriOferta));
                            ofertaUsuarioDao.insert(ofertaUsuario);
                            unaOferta.setIdMovil(Contract.Ofertas.getOfertaId(uriOferta));
                            // Aqui vamos ver si la oferta esta marcada
                            //       para notificar, al usuario
                            if (unaOferta.getNotificar().compareTo("1") == 0)
                            {
                                // getNotificar must be non-null, since compareTo on null throws
                                // and ends the whole chain through handleIntent's catch. New
                                // records are queued on "1" whatever their Activo value.
                                listaNotificacionesOfertas.add(unaOferta);
                            }
                            Log.i(TAG, "La oferta " + unaOferta.getNombre() + " ha " +
                                    "sido descargado.");
                        }
                        else // Si existe la oferta se actualiza
                        {
                            // Obtenemos el IdMovil con la clave primaria que seria la Id web
                            String idMovil = ofertaDao.getIdByWebId(unaOferta.getId());
                            // Actualizamos los datos con el nuevo IdMovil
                            unaOferta.setIdMovil(idMovil);
                            // Aqui realizamos la actualizacion de la oferta
                            ofertaDao.update(unaOferta);
                            Log.i(TAG, "La oferta " + unaOferta.getNombre() + " ha " +
                                    "sido actualizado.");
                            // Creamos una relacion entre la oferta y el usuario
                            OfertaUsuario ofertaUsuario = new OfertaUsuario();
                            // The relation template uses the local id looked up by web id.
                            // getOfertaUsuario searches for an existing row matching this user and
                            // record.
                            ofertaUsuario.setUsuario(locdalId);
                            ofertaUsuario.setOferta(idMovil);
                            // Pero antes verificamos si no existe esa relacion entre el usuario actual
                            OfertaUsuario relacionOfertaUsuario = ofertaUsuarioDao.getOfertaUsuario(ofertaUsuario);
                            // Comprobamos si no existe una relacion con el usario
                            if (relacionOfertaUsuario == null) // Si no existe una relacion con el usario se debe verificar
                            {
                                // verificamos si la oferta esta activa para
                                // el usuario
                                if (unaOferta.getActivo() != null)
                                {
                                    // Without a relation, only Activo "S" creates one and may
                                    // queue a notification; null or any other value leaves the
                                    // user without the record.
                                    if (unaOferta.getActivo().compareTo("S") == 0)
                                    {
                                        // se activa la oferta para el usuario correspondiente
                                        ofertaUsuarioDao.insert(ofertaUsuario);
                                        // A record that regains a relation is queued only when
                                        // notificar is "1", the same rule as for new inserts.
                                        if (unaOferta.getNotificar().compareTo("1") == 0) {
                                            listaNotificacionesOfertas.add(unaOferta);
                                        }
                                    }
                                }
                            }
                            else // Existe la oferta
                            {
                                // Si la oferta esta desactivada para el usuario
                                if (unaOferta.getActivo() != null &&
                                        unaOferta.getActivo().compareTo("N") == 0)
                                {
                                    // se desactiva la oferta para el usuario correspondiente
                                    ofertaUsuarioDao.delete(relacionOfertaUsuario);
                                }
                                else
                                {
                                    // Sino no hay cambios solo actualizar imagen y datos
                                    // y vemos si hay que notificar al usuario
                                    if (unaOferta.getNotificar().compareTo("1") == 0)
                                    {
                                        // A relation exists and Activo is not "N" (null included),
                                        // so the row was updated in place and is queued when
                                        // notificar is "1".
                                        listaNotificacionesOfertas.add(unaOferta);
                                    }
                                }
                            }
                        }
                    }

                    //WORKAROUND
                    List<Oferta> notificacionesMostradas = new ArrayList();
                    // The queued records are cross-checked against the records listed for this
                    // user, matched by IdMovil string. A queued record appears in
                    // notificacionesMostradas once per match, and unmatched ones get no
                    // notification.
                    List<Oferta> ofertas = ofertaDao.getOfertasAmostrarList(locdalId);
                    if (listaNotificacionesOfertas.size() > 0)
                    {
                        if (ofertas != null && ofertas.size() > 0)
                        {
                            for (Oferta oferta : listaNotificacionesOfertas)
                            {
                                for (Oferta ofertaMostrar : ofertas)
                                {
                                    // getIdMovil must be set on both sides; the queued records
                                    // always have it because both branches call setIdMovil.
                                    if (oferta.getIdMovil().compareTo(ofertaMostrar.getIdMovil()) == 0)
                                    {
                                        notificacionesMostradas.add(oferta);
                                    }
                                }
                            }
                            if (!notificacionesMostradas.isEmpty())
                            {
                                // notificarOfertas has one list slot per set: Oferta lists go in
                                // the first slot and the other slots stay null.
                                Notificaciones.notificarOfertas(getApplicationContext(),
                                        "oferta",
                                        notificacionesMostradas,
                                        null,
                                        null,
                                        null, null);
                            }
                        }
                    }
                    // Actualizamos la fecha de ultima sincronizacion
                    usuarioLogueadoDao.updateUltimaFechaSync(response.getFechaUltimaDescarga());
                }
                else
                {
                    // A server error flag returns false straight away. Pages already processed
                    // keep their rows and the user sync date, but the Mantenimiento row and the
                    // flag below are not updated.
                    Log.e(TAG, "Error: " + response.getMensaje());
                    return false;
                }
            }
        }

        // Reached after the loop ends without a server error flag, including when a page failed to
        // parse.
        if (!pu.getDescargaOfertas())
        {
            pu.setDescargaOfertas(true);
        }
        //Actualizamos el mantenimiento
        mantenimiento.setFechaUltimaDescaga(ultimaFechaDescarga);
        // The OFERTA row receives the last page's server date and a local modification stamp.
        mantenimiento.setFechaModificacion(sdf.format(new Date()));
        mantenimientoDao.update(mantenimiento);

        // Counts this set as finished in the run.
        cantidad++;

        // Listeners learn that Oferta data changed; sent only when the method returns true.
        Intent broadcast = new Intent("py.personal.com.asteriscopdv.BROADCAST_ACTUALIZAR_OFERTAS");
        context.sendBroadcast(broadcast);

        return true;
    }

    /**
     * Downloads Comparativo records page by page, following the same insert-or-update and per-user
     * relation rules as descargarOfertas. The sync date is read from and written to the
     * COMPARATIVO Mantenimiento row, and the user row's sync date is not touched. Notifications
     * use the second slot of notificarOfertas.
     */
    private Boolean descargarComparativos() throws Exception
    {
        Log.i(TAG, "Iniciando descarga de Comparativos");
        String ultimaFechaDescargaDB = null;
        // Se verifica si ya existe una entrada en el mantenimiento para comparativos
        Mantenimiento mantenimiento = mantenimientoDao.getByDescripcion("COMPARATIVO");
        // Si no existe entonces se crea uno nuevo y se actualiza el local id
        if (mantenimiento == null)
        {
            // On the first run the COMPARATIVO row is created and its local id is read back from
            // the insert Uri for the final update.
            mantenimiento = new Mantenimiento();
            mantenimiento.setActivo("true");
            mantenimiento.setEntidad("COMPARATIVO");
            mantenimiento.setFechaCreacion(sdf.format(new Date()));
            mantenimiento.setIdMovil(Contract.Mantenimientos.getMantenimientoId(
                    mantenimientoDao.insert(mantenimiento)));
        }

        // Needed only for the relation rows and the per-user list; getByMatch must find the logged
        // user or this line throws.
        String locdalId = usuarioLogueadoDao.getByMatch(pu.getUsuarioLogueado()).getLocalId();

        // Aqui buscará la ultima fechad de sincronizacion
        if (mantenimiento.getFechaUltimaDescaga() != null &&
                !TextUtils.isEmpty(mantenimiento.getFechaUltimaDescaga()))
        {
            // The stored date comes from this set's own Mantenimiento row; an empty value is
            // treated as absent, which requests the full set.
            ultimaFechaDescargaDB = mantenimiento.getFechaUltimaDescaga();
        }
        else
        {
            ultimaFechaDescargaDB = null;
        }

        String ultimaFechaDescarga = "";
        int inicio = 0;
        int totalRegistros = 0;
        // With 1000 per page, a total of 1000 ends after one request (inicio becomes 1000, not
        // below 1000), and a total of 1001 needs two.
        int limite = CANTIDAD;
        // Construimos la url para conectarnos al WS con la fecha de ultima descarga
        StringBuilder url = new StringBuilder(urlDescargaComparativo);
        // The empty-value case asks the server for every record; a stored date is URL-encoded
        // before appending.
        url.append("?fechaUltimaDescarga=");
        if (ultimaFechaDescargaDB != null)
        {
            url.append(URLEncoder.encode(ultimaFechaDescargaDB, "UTF-8"));
        }

        JSONObject jsonParam = new JSONObject();
        jsonParam.put("usuario", linea);
        jsonParam.put("version", pu.getVersionApk());

        // Iniciamos la descarga PAGINADA
        while (inicio < totalRegistros || inicio == 0)
        {

            // Offset and page size are rebuilt on each pass and appended after
            // fechaUltimaDescarga, so the URL keeps a single "?".
            StringBuilder parametros = new StringBuilder();
            parametros.append("&inicio=");
            parametros.append(inicio);
            parametros.append("&cantidad=");
            parametros.append(limite);

            inicio += limite;

            Log.i(TAG, "Iniciando petici\u00f3n " + url + parametros.toString());

            // Debug Data Transfer
            bytesSubidos += jsonParam.toString().length();
            // Counters add the request body length before posting and the response length after,
            // across every page of every set.
            String respuestaWebService = WebServices.post(url.toString() + parametros.toString(),
                    jsonParam.toString());
            bytesDescargados += respuestaWebService.length();
            // The adapter for raw List.class builds the resultado list with Comparativo elements;
            // the inner Gson has no adapters, so it does not call itself.
            JsonDeserializer<List<Comparativo>> comparativoDeserializer
                    = (json, typeOfT, context) -> {
                Gson gson = new Gson();
                Type listaTipoComparativo = new TypeToken<List<Comparativo>>(){}.getType();
                return gson.fromJson(json, listaTipoComparativo);
            };
            GsonBuilder gsonBuilder = new GsonBuilder();
            gsonBuilder.registerTypeAdapter(List.class, comparativoDeserializer);

            Gson gson = gsonBuilder.create();
            Type optType = new TypeToken<RespuestaLista<Comparativo>>(){}.getType();
            // The raw type lets getResultado go into List<Comparativo> unchecked. A null parse
            // result skips the page, and on the first page it also ends the loop because
            // totalRegistros stays 0.
            RespuestaLista response = gson.fromJson(respuestaWebService, optType);

            if (response != null) {
                boolean error = response.getError();
                // Verificamos si hubo error de transaccion desde el servicio web
                if (!error)
                {
                    List<Comparativo> listaComparativos = response.getResultado();
                    // Taken from each page; the final value is written into the COMPARATIVO row
                    // after the loop.
                    ultimaFechaDescarga = response.getFechaUltimaDescarga();
                    totalRegistros = response.getTotalRegistros();
                    List <Comparativo> listaNotificacionesComparativos =
                            new ArrayList<Comparativo>();
                    // vamos recorriendo cada comparativo para vivificar si ya existia
                    for (Comparativo unComparativo : listaComparativos)
                    {
                        // Marked as sent and given a cover-image URL built from its web id before
                        // insert or update.
                        unComparativo.setEnviado("true");
                        unComparativo.setImagenPortada(
                                "https://www.proveedor.example/app/ventas/comparativo/descargarComparativoPortadaPorId/"
                                        + unComparativo.getId());
                        // Lookup by web id; null means the record is new on this device.
                        Comparativo tempComparativo = (Comparativo) comparativoDao.getByPK(unComparativo.getId());
                        // Si no existe se crea el comparativo
                        if (tempComparativo == null)
                        {
                            // Insertamos el nuevo comparativo
                            Uri uriComparativo = comparativoDao.insert(unComparativo);
                            // Se crea la relacion comparativo usuario
                            ComparativoUsuario comparativoUsuario = new ComparativoUsuario();
                            comparativoUsuario.setUsuario(locdalId);
                            // The relation uses the local id parsed from the insert Uri, and the
                            // same id becomes the record's IdMovil for the notification match.
                            comparativoUsuario.setComparativo(
                                    Contract.Comparativos.getId(uriComparativo));
                            comparativoDao.insert(comparativoUsuario);
                            unComparativo.setIdMovil(Contract.Comparativos.getId(uriComparativo));
                            // Aqui vamos ver si el comparativo esta marcada
                            //       para notificar, al usuario
                            if (unComparativo.getNotificar().compareTo("1") == 0)
                            {
                                // getNotificar must be non-null, since compareTo on null throws
                                // and ends the chain; new records are queued on "1" regardless of
                                // Activo.
                                listaNotificacionesComparativos.add(unComparativo);
                            }
                            Log.i(TAG, "El comparativo " + unComparativo.getNombre() + " ha " +
                                    "sido descargado.");
                        }
                        else // Si existe el comparativo se actualiza
                        {
                            // Obtenemos el IdMovil con la clave primaria que seria la Id web
                            String idMovil = comparativoDao.getIdByWebId(unComparativo.getId());
                            // Actualizamos los datos con el nuevo IdMovil
                            unComparativo.setIdMovil(idMovil);
                            // Aqui realizamos la actualizacion del comparativo
                            comparativoDao.update(unComparativo);
                            Log.i(TAG, "El comparativo " + unComparativo.getNombre() + " ha " +
                                    "sido actualizado.");
                            // Creamos una relacion entre el comparativo y el usuario
                            ComparativoUsuario comparativoUsuario = new ComparativoUsuario();
                            comparativoUsuario.setUsuario(locdalId);
                            // The relation template is matched against stored relations for this
                            // user and local id.
                            comparativoUsuario.setComparativo(idMovil);
                            // Pero antes verificamos si no existe esa relacion entre el usuario actual
                            ComparativoUsuario relacionComparativoUsuario =
                                    comparativoUsuarioDao.getComparativoUsuario(comparativoUsuario);
                            // Comprobamos si no existe una relacion con el usario
                            if (relacionComparativoUsuario == null) // Si no existe una relacion con el usario se debe verificar
                            {
                                // verificamos si el comparativo esta activa para
                                // el usuario
                                if (unComparativo.getActivo() != null)
                                {
                                    // Without a relation, only "S" creates one; a record with a
                                    // relation and Activo "N" has it deleted below.
                                    if (unComparativo.getActivo().compareTo("S") == 0)
                                    {
                                        // se activa el comparativo para el usuario correspondiente
                                        comparativoUsuarioDao.insert(comparativoUsuario);
                                        if (unComparativo.getNotificar().compareTo("1") == 0) {
                                            listaNotificacionesComparativos.add(unComparativo);
                                        }
                                    }
                                }
                            }
                            else // Existe el comparativo
                            {
                                // Si el comparativo esta desactivado para el usuario
                                if (unComparativo.getActivo()
                                        != null && unComparativo.getActivo().compareTo("N") == 0)
                                {
                                    // se desactiva el comparativo para el usuario correspondiente
                                    comparativoUsuarioDao.delete(relacionComparativoUsuario);
                                }
                                else
                                {
                                    // Sino no hay cambios solo actualizar imagen y datos
                                    // y vemos si hay que notificar al usuario
                                    if (unComparativo.getNotificar().compareTo("1") == 0)
                                    {
                                        // A relation exists and Activo is not "N", so the record
                                        // stays linked and is queued when notificar is "1".
                                        listaNotificacionesComparativos.add(unComparativo);
                                    }
                                }
                            }
                        }
                    }

                    //WORKAROUND
                    List<Comparativo> notificacionesMostradas = new ArrayList();
                    // Only queued records that appear in this user's list, matched by IdMovil
                    // string, are notified; the rest are dropped.
                    List<Comparativo> comparativos = comparativoDao.getComparativosList(locdalId);
                    if (listaNotificacionesComparativos.size() > 0)
                    {
                        if (comparativos != null && comparativos.size() > 0)
                        {
                            for (Comparativo comparativo : listaNotificacionesComparativos)
                            {
                                for (Comparativo comparativoMostrar : comparativos)
                                {
                                    if (comparativo.getIdMovil().compareTo(comparativoMostrar.getIdMovil()) == 0)
                                    {
                                        notificacionesMostradas.add(comparativo);
                                    }
                                }
                            }
                            if (!notificacionesMostradas.isEmpty())
                            {
                                // Comparativo lists go in the second slot of notificarOfertas.
                                Notificaciones.notificarOfertas(getApplicationContext(),
                                        "comparativo",
                                        null,
                                        notificacionesMostradas,
                                        null, null, null);
                            }
                        }
                    }
                }
                else
                {
                    // A server error flag ends the method with false, leaving the COMPARATIVO
                    // row's date unchanged, so the next run asks from the old date again.
                    Log.e(TAG, "Error: " + response.getMensaje());
                    return false;
                }
            }
        }

        if (!pu.getDescargaComparativos())
        {
            // Marks the set as downloaded at least once; set only after a loop without server
            // errors.
            pu.setDescargaComparativos(true);
        }

        //Actualizamos el mantenimiento
        mantenimiento.setFechaUltimaDescaga(ultimaFechaDescarga);
        // The row's date becomes the one reported by the last page; "" if no page parsed.
        mantenimiento.setFechaModificacion(sdf.format(new Date()));
        mantenimientoDao.update(mantenimiento);

        cantidad++;

        // Broadcast so listeners can reload Comparativo data.
        Intent broadcast = new Intent("py.personal.com.asteriscopdv.BROADCAST_ACTUALIZAR_COMPARATIVOS");
        context.sendBroadcast(broadcast);

        return true;
    }

    /**
     * Downloads SabiasQue records with the same paging, insert-or-update and relation rules as the
     * other per-user sets. Its sync date lives in the SABIASQUE Mantenimiento row, and its
     * notifications use the third slot of notificarOfertas. Returns false on a server error flag;
     * exceptions go up to handleIntent.
     */
    private Boolean descargarSabiasQue() throws Exception
    {
        Log.i(TAG, "Iniciando descarga de SabiasQue");
        String ultimaFechaDescargaDB = null;
        // Se verifica si ya existe una entrada en el mantenimiento para sabiasQue
        Mantenimiento mantenimiento = mantenimientoDao.getByDescripcion("SABIASQUE");
        // Si no existe entonces se crea uno nuevo y se actualiza el local id
        if (mantenimiento == null)
        {
            // The first run inserts the SABIASQUE row and stores its local id taken from the
            // insert Uri.
            mantenimiento = new Mantenimiento();
            mantenimiento.setActivo("true");
            mantenimiento.setEntidad("SABIASQUE");
            mantenimiento.setFechaCreacion(sdf.format(new Date()));
            mantenimiento.setIdMovil(Contract.Mantenimientos.getMantenimientoId(
                    mantenimientoDao.insert(mantenimiento)));
        }

        // The user's local id links every relation row created in this method; getByMatch must
        // succeed.
        String locdalId = usuarioLogueadoDao.getByMatch(pu.getUsuarioLogueado()).getLocalId();

        // Aqui buscará la ultima fechad de sincronizacion
        if (mantenimiento.getFechaUltimaDescaga() != null &&
                !TextUtils.isEmpty(mantenimiento.getFechaUltimaDescaga()))
        {
            // Non-empty dates from the row are sent as the incremental starting point; empty or
            // null means a full download.
            ultimaFechaDescargaDB = mantenimiento.getFechaUltimaDescaga();
        }
        else
        {
            ultimaFechaDescargaDB = null;
        }

        String ultimaFechaDescarga = "";
        int inicio = 0;
        int totalRegistros = 0;
        // Paging state: after each request inicio grows by 1000, and the loop runs again only
        // while it stays below the server's total.
        int limite = CANTIDAD;
        // Construimos la url para conectarnos al WS con la fecha de ultima descarga
        StringBuilder url = new StringBuilder(urlDescargaSabiasQue);
        url.append("?fechaUltimaDescarga=");
        if (ultimaFechaDescargaDB != null)
        {
            // URL-encoding keeps the stored timestamp's space and colons valid inside the query
            // string.
            url.append(URLEncoder.encode(ultimaFechaDescargaDB, "UTF-8"));
        }

        // The same user and version body is posted for every page.
        JSONObject jsonParam = new JSONObject();
        jsonParam.put("usuario", linea);
        jsonParam.put("version", pu.getVersionApk());

        // Iniciamos la descarga PAGINADA
        while (inicio < totalRegistros || inicio == 0)
        {

            StringBuilder parametros = new StringBuilder();
            parametros.append("&inicio=");
            parametros.append(inicio);
            parametros.append("&cantidad=");
            parametros.append(limite);

            // The offset moves forward before the response is read, so the loop test compares the
            // next page's start with totalRegistros.
            inicio += limite;

            Log.i(TAG, "Iniciando petici\u00f3n " + url + parametros.toString());

            // Debug Data Transfer
            bytesSubidos += jsonParam.toString().length();
            // One POST per page; both counters grow by string lengths, not encoded byte counts.
            String respuestaWebService = WebServices.post(url.toString() + parametros.toString(),
                    jsonParam.toString());
            bytesDescargados += respuestaWebService.length();

            // Registered for raw List.class so resultado holds SabiasQue objects; the inner plain
            // Gson parses the array without calling this adapter again.
            JsonDeserializer<List<SabiasQue>> sabiasQueDeserializer
                    = (json, typeOfT, context) -> {
                Gson gson = new Gson();
                Type listaTipoSabiasQue = new TypeToken<List<SabiasQue>>(){}.getType();
                return gson.fromJson(json, listaTipoSabiasQue);
            };
            GsonBuilder gsonBuilder = new GsonBuilder();
            gsonBuilder.registerTypeAdapter(List.class, sabiasQueDeserializer);

            Gson gson = gsonBuilder.create();
            Type optType = new TypeToken<RespuestaLista<SabiasQue>>(){}.getType();
            // Parsed through the raw RespuestaLista type; a null result skips this page's
            // processing.
            RespuestaLista response = gson.fromJson(respuestaWebService, optType);

            if (response != null) {
                boolean error = response.getError();
                // Verificamos si hubo error de transaccion desde el servicio web
                if (!error)
                {
                    List<SabiasQue> listaSabiasQues = response.getResultado();
                    // The date and total are overwritten on every page, so the last successful
                    // page wins.
                    ultimaFechaDescarga = response.getFechaUltimaDescarga();
                    totalRegistros = response.getTotalRegistros();
                    List <SabiasQue> listaNotificacionesSabiasQues =
                            new ArrayList<SabiasQue>();
                    // vamos recorriendo cada sabiasQue para vivificar si ya existia
                    for (SabiasQue unSabiasQue : listaSabiasQues)
                    {
                        // Every record gets the sent mark and a cover-image URL built from its web
                        // id.
                        unSabiasQue.setEnviado("true");
                        unSabiasQue.setImagenPortada(
                                "https://www.proveedor.example/app/ventas/sabiasque/descargarSabiasQuePortadaPorId/"
                                        + unSabiasQue.getId());
                        // The local row lookup by web id chooses between insert and update.
                        SabiasQue tempSabiasQue = (SabiasQue) sabiasQueDao.getByPK(unSabiasQue.getId());
                        // Si no existe se crea el sabiasQue
                        if (tempSabiasQue == null)
                        {
                            // Insertamos el nuevo sabiasQue
                            Uri uriSabiasQue = sabiasQueDao.insert(unSabiasQue);
                            // Se crea la relacion sabiasQue usuario
                            SabiasQueUsuario sabiasQueUsuario = new SabiasQueUsuario();
                            sabiasQueUsuario.setUsuario(locdalId);
                            // The relation and the record's IdMovil both use the local id parsed
                            // from the insert Uri.
                            sabiasQueUsuario.setSabiasque(
                                    Contract.SabiasQues.getId(uriSabiasQue));
                            sabiasQueDao.insert(sabiasQueUsuario);
                            unSabiasQue.setIdMovil(Contract.SabiasQues.getId(uriSabiasQue));
                            // Aqui vamos ver si el sabiasQue esta marcada
                            //       para notificar, al usuario
                            if (unSabiasQue.getNotificar().compareTo("1") == 0)
                            {
                                // New records are queued when notificar is "1"; getNotificar must
                                // be non-null or the whole chain stops in the catch.
                                listaNotificacionesSabiasQues.add(unSabiasQue);
                            }
                            Log.i(TAG, "El sabiasque " + unSabiasQue.getNombre() + " ha " +
                                    "sido descargado.");
                        }
                        else // Si existe el sabiasQue se actualiza
                        {
                            // Obtenemos el IdMovil con la clave primaria que seria la Id web
                            String idMovil = sabiasQueDao.getIdByWebId(unSabiasQue.getId());
                            // Actualizamos los datos con el nuevo IdMovil
                            unSabiasQue.setIdMovil(idMovil);
                            // Aqui realizamos la actualizacion del sabiasQue
                            sabiasQueDao.update(unSabiasQue);
                            Log.i(TAG, "El sabiasque " + unSabiasQue.getNombre() + " ha " +
                                    "sido actualizado.");
                            // Creamos una relacion entre el sabiasQue y el usuario
                            SabiasQueUsuario sabiasQueUsuario = new SabiasQueUsuario();
                            sabiasQueUsuario.setUsuario(locdalId);
                            // The relation template carries the user's and record's local ids,
                            // which getSabiasQueUsuario uses to find an existing link.
                            sabiasQueUsuario.setSabiasque(idMovil);
                            // Pero antes verificamos si no existe esa relacion entre el usuario actual
                            SabiasQueUsuario relacionSabiasQueUsuario =
                                    sabiasQueUsuarioDao.getSabiasQueUsuario(sabiasQueUsuario);
                            // Comprobamos si no existe una relacion con el usario
                            if (relacionSabiasQueUsuario == null) // Si no existe una relacion con el usario se debe verificar
                            {
                                // verificamos si el sabiasQue esta activa para
                                // el usuario
                                if (unSabiasQue.getActivo() != null)
                                {
                                    // Activo "S" without a relation creates the link and may queue
                                    // a notification; null or other values add nothing.
                                    if (unSabiasQue.getActivo().compareTo("S") == 0)
                                    {
                                        // se activa el sabiasQue para el usuario correspondiente
                                        sabiasQueUsuarioDao.insert(sabiasQueUsuario);
                                        if (unSabiasQue.getNotificar().compareTo("1") == 0) {
                                            listaNotificacionesSabiasQues.add(unSabiasQue);
                                        }
                                    }
                                }
                            }
                            else // Existe el sabiasQue
                            {
                                // Si el sabiasQue esta desactivado para el usuario
                                if (unSabiasQue.getActivo()
                                        != null && unSabiasQue.getActivo().compareTo("N") == 0)
                                {
                                    // se desactiva el sabiasQue para el usuario correspondiente
                                    sabiasQueUsuarioDao.delete(relacionSabiasQueUsuario);
                                }
                                else
                                {
                                    // Sino no hay cambios solo actualizar imagen y datos
                                    // y vemos si hay que notificar al usuario
                                    if (unSabiasQue.getNotificar().compareTo("1") == 0)
                                    {
                                        // Existing link with Activo other than "N": data was
                                        // updated, and a "1" notificar queues it.
                                        listaNotificacionesSabiasQues.add(unSabiasQue);
                                    }
                                }
                            }
                        }
                    }

                    //WORKAROUND
                    List<SabiasQue> notificacionesMostradas = new ArrayList();
                    // The user's list of records acts as the filter; queued records whose IdMovil
                    // is not in it are never shown.
                    List<SabiasQue> sabiasQues = sabiasQueDao.getSabiasQueList(locdalId);
                    if (listaNotificacionesSabiasQues.size() > 0)
                    {
                        if (sabiasQues != null && sabiasQues.size() > 0)
                        {
                            for (SabiasQue sabiasQue : listaNotificacionesSabiasQues)
                            {
                                for (SabiasQue sabiasQueMostrar : sabiasQues)
                                {
                                    if (sabiasQue.getIdMovil().compareTo(sabiasQueMostrar.getIdMovil()) == 0)
                                    {
                                        notificacionesMostradas.add(sabiasQue);
                                    }
                                }
                            }
                            if (!notificacionesMostradas.isEmpty())
                            {
                                // SabiasQue lists go in the third slot of notificarOfertas.
                                Notificaciones.notificarOfertas(getApplicationContext(),
                                        "sabiasque",
                                        null,
                                        null,
                                        notificacionesMostradas,
                                        null, null);
                            }
                        }
                    }
                }
                else
                {
                    // A server error flag stops this set and the chain with false; earlier pages
                    // stay stored and the row date stays old.
                    Log.e(TAG, "Error: " + response.getMensaje());
                    return false;
                }
            }
        }

        if (!pu.getDescargaSabiasQue())
        {
            // Flag set only after the paging loop finished without a server error flag.
            pu.setDescargaSabiasQue(true);
        }

        //Actualizamos el mantenimiento
        mantenimiento.setFechaUltimaDescaga(ultimaFechaDescarga);
        // Stores the last page's server date and stamps the modification time with sdf.
        mantenimiento.setFechaModificacion(sdf.format(new Date()));
        mantenimientoDao.update(mantenimiento);

        cantidad++;

        // Tells listeners the SabiasQue data changed.
        Intent broadcast = new Intent("py.personal.com.asteriscopdv.BROADCAST_ACTUALIZAR_SABIASQUE");
        context.sendBroadcast(broadcast);

        return true;
    }

    /**
     * Downloads Info records using the same paging, insert-or-update, relation and notification
     * rules as the other per-user sets. It reads and writes the INFO Mantenimiento row's date, and
     * its notifications use the fourth slot of notificarOfertas. Returns false when the server
     * sets its error flag.
     */
    private Boolean descargarInfos() throws Exception
    {
        Log.i(TAG, "Iniciando descarga de Info");
        String ultimaFechaDescargaDB = null;
        // Se verifica si ya existe una entrada en el mantenimiento para info
        Mantenimiento mantenimiento = mantenimientoDao.getByDescripcion("INFO");
        // Si no existe entonces se crea uno nuevo y se actualiza el local id
        if (mantenimiento == null)
        {
            // On the first run the INFO row is created and its id is read back from the insert Uri
            // so the final update hits it.
            mantenimiento = new Mantenimiento();
            mantenimiento.setActivo("true");
            mantenimiento.setEntidad("INFO");
            mantenimiento.setFechaCreacion(sdf.format(new Date()));
            mantenimiento.setIdMovil(Contract.Mantenimientos.getMantenimientoId(
                    mantenimientoDao.insert(mantenimiento)));
        }

        // Local id of the logged user; the relation rows below need it, and getByMatch must return
        // the user.
        String locdalId = usuarioLogueadoDao.getByMatch(pu.getUsuarioLogueado()).getLocalId();

        // Aqui buscará la ultima fechad de sincronizacion
        if (mantenimiento.getFechaUltimaDescaga() != null &&
                !TextUtils.isEmpty(mantenimiento.getFechaUltimaDescaga()))
        {
            // A non-empty stored date makes the download incremental; otherwise the parameter
            // stays empty and the whole set is requested.
            ultimaFechaDescargaDB = mantenimiento.getFechaUltimaDescaga();
        }
        else
        {
            ultimaFechaDescargaDB = null;
        }

        String ultimaFechaDescarga = "";
        int inicio = 0;
        int totalRegistros = 0;
        // Page size taken from CANTIDAD, so a total of 2500 takes three requests at offsets 0,
        // 1000 and 2000.
        int limite = CANTIDAD;
        // Construimos la url para conectarnos al WS con la fecha de ultima descarga
        StringBuilder url = new StringBuilder(urlDescargaInfo);
        url.append("?fechaUltimaDescarga=");
        if (ultimaFechaDescargaDB != null)
        {
            // The stored timestamp is URL-encoded before it is placed in the query string.
            url.append(URLEncoder.encode(ultimaFechaDescargaDB, "UTF-8"));
        }

        // The same body is reused for every page.
        JSONObject jsonParam = new JSONObject();
        jsonParam.put("usuario", linea);
        jsonParam.put("version", pu.getVersionApk());

        // Iniciamos la descarga PAGINADA
        while (inicio < totalRegistros || inicio == 0)
        {

            StringBuilder parametros = new StringBuilder();
            parametros.append("&inicio=");
            parametros.append(inicio);
            parametros.append("&cantidad=");
            parametros.append(limite);

            // Moving the offset before the request lets the loop test see the next page's start.
            inicio += limite;

            Log.i(TAG, "Iniciando petici\u00f3n " + url + parametros.toString());

            // Debug Data Transfer
            bytesSubidos += jsonParam.toString().length();
            // Each page posts the same body, and both counters grow by string lengths.
            String respuestaWebService = WebServices.post(url.toString() + parametros.toString(),
                    jsonParam.toString());
            bytesDescargados += respuestaWebService.length();

            // The List.class adapter fills resultado with Info objects; the inner Gson has no
            // adapters, so there is no recursion.
            JsonDeserializer<List<Info>> infoDeserializer
                    = (json, typeOfT, context) -> {
                Gson gson = new Gson();
                Type listaTipoInfo = new TypeToken<List<Info>>(){}.getType();
                return gson.fromJson(json, listaTipoInfo);
            };
            GsonBuilder gsonBuilder = new GsonBuilder();
            gsonBuilder.registerTypeAdapter(List.class, infoDeserializer);

            Gson gson = gsonBuilder.create();
            Type optType = new TypeToken<RespuestaLista<Info>>(){}.getType();
            // A null parse result skips the page; on the first pass, with totalRegistros still 0,
            // it also ends the loop.
            RespuestaLista response = gson.fromJson(respuestaWebService, optType);

            if (response != null) {
                boolean error = response.getError();
                // Verificamos si hubo error de transaccion desde el servicio web
                if (!error)
                {
                    List<Info> listaInfos = response.getResultado();
                    // The latest page's date and total replace the previous ones.
                    ultimaFechaDescarga = response.getFechaUltimaDescarga();
                    totalRegistros = response.getTotalRegistros();
                    List <Info> listaNotificacionesInfos =
                            new ArrayList<Info>();
                    // vamos recorriendo cada info para vivificar si ya existia
                    for (Info unInfo : listaInfos)
                    {
                        // Sent mark and web-id-based cover-image URL for every record.
                        unInfo.setEnviado("true");
                        unInfo.setImagenPortada(
                                "https://www.proveedor.example/app/ventas/info/descargarInfoPortadaPorId/"
                                        + unInfo.getId());
                        // Web id lookup: null means insert, otherwise update.
                        Info tempInfo = (Info) infoDao.getByPK(unInfo.getId());
                        // Si no existe se crea el info
                        if (tempInfo == null)
                        {
                            // Insertamos el nuevo info
                            Uri uriInfo = infoDao.insert(unInfo);
                            // Se crea la relacion info usuario
                            InfoUsuario infoUsuario = new InfoUsuario();
                            infoUsuario.setUsuario(locdalId);
                            // The relation links the user's local id to the local id from the
                            // insert Uri; the record keeps that id as IdMovil for matching.
                            infoUsuario.setInfo(
                                    Contract.Infos.getId(uriInfo));
                            infoDao.insert(infoUsuario);
                            unInfo.setIdMovil(Contract.Infos.getId(uriInfo));
                            // Aqui vamos ver si el info esta marcada
                            //       para notificar, al usuario
                            if (unInfo.getNotificar().compareTo("1") == 0)
                            {
                                // getNotificar must be non-null; "1" queues the new record.
                                listaNotificacionesInfos.add(unInfo);
                            }
                            Log.i(TAG, "El info " + unInfo.getNombre() + " ha " +
                                    "sido descargado.");
                        }
                        else // Si existe el info se actualiza
                        {
                            // Obtenemos el IdMovil con la clave primaria que seria la Id web
                            String idMovil = infoDao.getIdByWebId(unInfo.getId());
                            // Actualizamos los datos con el nuevo IdMovil
                            unInfo.setIdMovil(idMovil);
                            // Aqui realizamos la actualizacion del info
                            infoDao.update(unInfo);
                            Log.i(TAG, "El info " + unInfo.getNombre() + " ha " +
                                    "sido actualizado.");
                            // Creamos una relacion entre el info y el usuario
                            InfoUsuario infoUsuario = new InfoUsuario();
                            infoUsuario.setUsuario(locdalId);
                            // The relation template uses the record's local id from getIdByWebId.
                            infoUsuario.setInfo(idMovil);
                            // Pero antes verificamos si no existe esa relacion entre el usuario actual
                            InfoUsuario relacionInfoUsuario =
                                    infoUsuarioDao.getInfoUsuario(infoUsuario);
                            // Comprobamos si no existe una relacion con el usario
                            if (relacionInfoUsuario == null) // Si no existe una relacion con el usario se debe verificar
                            {
                                // verificamos si el info esta activa para
                                // el usuario
                                if (unInfo.getActivo() != null)
                                {
                                    // Only "S" links a record the user was not linked to; the
                                    // notification rule is the same "1" check.
                                    if (unInfo.getActivo().compareTo("S") == 0)
                                    {
                                        // se activa el info para el usuario correspondiente
                                        infoUsuarioDao.insert(infoUsuario);
                                        if (unInfo.getNotificar().compareTo("1") == 0) {
                                            listaNotificacionesInfos.add(unInfo);
                                        }
                                    }
                                }
                            }
                            else // Existe el info
                            {
                                // Si el info esta desactivado para el usuario
                                if (unInfo.getActivo()
                                        != null && unInfo.getActivo().compareTo("N") == 0)
                                {
                                    // se desactiva el info para el usuario correspondiente
                                    infoUsuarioDao.delete(relacionInfoUsuario);
                                }
                                else
                                {
                                    // Sino no hay cambios solo actualizar imagen y datos
                                    // y vemos si hay que notificar al usuario
                                    if (unInfo.getNotificar().compareTo("1") == 0)
                                    {
                                        // Linked and not deactivated: the record is queued when
                                        // notificar is "1".
                                        listaNotificacionesInfos.add(unInfo);
                                    }
                                }
                            }
                        }
                    }

                    //WORKAROUND
                    List<Info> notificacionesMostradas = new ArrayList();
                    // The user's list filters the queue by IdMovil; records not in it raise no
                    // notification.
                    List<Info> infos = infoDao.getInfosList(locdalId);
                    if (listaNotificacionesInfos.size() > 0)
                    {
                        if (infos != null && infos.size() > 0)
                        {
                            for (Info info : listaNotificacionesInfos)
                            {
                                for (Info infoMostrar : infos)
                                {
                                    if (info.getIdMovil().compareTo(infoMostrar.getIdMovil()) == 0)
                                    {
                                        notificacionesMostradas.add(info);
                                    }
                                }
                            }
                            if (!notificacionesMostradas.isEmpty())
                            {
                                // Info lists go in the fourth slot of notificarOfertas.
                                Notificaciones.notificarOfertas(getApplicationContext(),
                                        "info",
                                        null,
                                        null,
                                        null,
                                        notificacionesMostradas, null);
                            }
                        }
                    }
                }
                else
                {
                    // A server error flag ends the chain with false; the INFO row keeps its
                    // earlier date.
                    Log.e(TAG, "Error: " + response.getMensaje());
                    return false;
                }
            }
        }

        if (!pu.getDescargaInfo())
        {
            // Set once the paging loop finishes without a server error flag.
            pu.setDescargaInfo(true);
        }

        //Actualizamos el mantenimiento
        mantenimiento.setFechaUltimaDescaga(ultimaFechaDescarga);
        // Writes the last page's server date and the local modification stamp to the INFO row.
        mantenimiento.setFechaModificacion(sdf.format(new Date()));
        mantenimientoDao.update(mantenimiento);

        cantidad++;

        // Tells listeners that Info data changed.
        Intent broadcast = new Intent("py.personal.com.asteriscopdv.BROADCAST_ACTUALIZAR_INFO");
        context.sendBroadcast(broadcast);

        return true;
    }

    /**
     * Downloads Beneficio records with the same paging, insert-or-update and per-user relation
     * rules. Its sync date is kept in the BENEFICIO Mantenimiento row, and notifications use the
     * fifth and last slot of notificarOfertas. Returns false on a server error flag, and
     * handleIntent treats a true result as permission to go on to descargarCotizaciones.
     */
    private Boolean descargarBeneficios() throws Exception
    {
        Log.i(TAG, "Iniciando descarga de Beneficios");
        String ultimaFechaDescargaDB = null;
        // Se verifica si ya existe una entrada en el mantenimiento para beneficio
        Mantenimiento mantenimiento = mantenimientoDao.getByDescripcion("BENEFICIO");
        // Si no existe entonces se crea uno nuevo y se actualiza el local id
        if (mantenimiento == null)
        {
            // On the first run the BENEFICIO row is created; its id comes from the insert Uri so
            // the final update finds it.
            mantenimiento = new Mantenimiento();
            mantenimiento.setActivo("true");
            mantenimiento.setEntidad("BENEFICIO");
            mantenimiento.setFechaCreacion(sdf.format(new Date()));
            mantenimiento.setIdMovil(Contract.Mantenimientos.getMantenimientoId(
                    mantenimientoDao.insert(mantenimiento)));
        }

        // The logged user's local id, used for relation rows and for the per-user list; getByMatch
        // must find the user.
        String locdalId = usuarioLogueadoDao.getByMatch(pu.getUsuarioLogueado()).getLocalId();

        // Aqui buscará la ultima fechad de sincronizacion
        if (mantenimiento.getFechaUltimaDescaga() != null &&
                !TextUtils.isEmpty(mantenimiento.getFechaUltimaDescaga()))
        {
            // A non-empty stored date limits the request to changes since then; otherwise
            // everything is requested.
            ultimaFechaDescargaDB = mantenimiento.getFechaUltimaDescaga();
        }
        else
        {
            ultimaFechaDescargaDB = null;
        }

        String ultimaFechaDescarga = "";
        int inicio = 0;
        int totalRegistros = 0;
        // With 1000 per page, a total of 0 or of at most 1000 needs one request, and 1001 needs
        // two.
        int limite = CANTIDAD;
        // Construimos la url para conectarnos al WS con la fecha de ultima descarga
        StringBuilder url = new StringBuilder(urlDescargaBeneficio);
        url.append("?fechaUltimaDescarga=");
        if (ultimaFechaDescargaDB != null)
        {
            // The stored timestamp is URL-encoded so it stays one valid query value.
            url.append(URLEncoder.encode(ultimaFechaDescargaDB, "UTF-8"));
        }

        // One body is built and sent for every page.
        JSONObject jsonParam = new JSONObject();
        jsonParam.put("usuario", linea);
        jsonParam.put("version", pu.getVersionApk());

        // Iniciamos la descarga PAGINADA
        while (inicio < totalRegistros || inicio == 0)
        {

            StringBuilder parametros = new StringBuilder();
            parametros.append("&inicio=");
            parametros.append(inicio);
            parametros.append("&cantidad=");
            parametros.append(limite);

            // The offset grows before the request, so after the first page it is 1000 and is
            // compared with the reported total.
            inicio += limite;

            Log.i(TAG, "Iniciando petici\u00f3n " + url + parametros.toString());

            // Debug Data Transfer
            bytesSubidos += jsonParam.toString().length();
            // One POST per page; the counters add string lengths.
            String respuestaWebService = WebServices.post(url.toString() + parametros.toString(),
                    jsonParam.toString());
            bytesDescargados += respuestaWebService.length();

            // The adapter registered for raw List.class builds Beneficio elements; the inner Gson
            // has no adapters, so it does not call itself.
            JsonDeserializer<List<Beneficio>> beneficioDeserializer
                    = (json, typeOfT, context) -> {
                Gson gson = new Gson();
                Type listaTipoBeneficio = new TypeToken<List<Beneficio>>(){}.getType();
                return gson.fromJson(json, listaTipoBeneficio);
            };
            GsonBuilder gsonBuilder = new GsonBuilder();
            gsonBuilder.registerTypeAdapter(List.class, beneficioDeserializer);

            Gson gson = gsonBuilder.create();
            Type optType = new TypeToken<RespuestaLista<Beneficio>>(){}.getType();
            // Parsed through the raw type; a null result skips the page's processing.
            RespuestaLista response = gson.fromJson(respuestaWebService, optType);

            if (response != null) {
                boolean error = response.getError();
                // Verificamos si hubo error de transaccion desde el servicio web
                if (!error)
                {
                    List<Beneficio> listaBeneficios = response.getResultado();
                    // Refreshed on each page; the last values decide the stored date and when the
                    // loop stops.
                    ultimaFechaDescarga = response.getFechaUltimaDescarga();
                    totalRegistros = response.getTotalRegistros();
                    List <Beneficio> listaNotificacionesBeneficios =
                            new ArrayList<Beneficio>();
                    // vamos recorriendo cada beneficio para vivificar si ya existia
                    for (Beneficio unBeneficio : listaBeneficios)
                    {
                        // Every record gets the sent mark and a cover-image URL built from its web
                        // id.
                        unBeneficio.setEnviado("true");
                        unBeneficio.setImagenPortada(
                                "https://www.proveedor.example/app/ventas/beneficio/descargarBeneficioPortadaPorId/"
                                        + unBeneficio.getId());
                        // Web id lookup picks insert or update.
                        Beneficio tempBeneficio = (Beneficio) beneficioDao.getByPK(unBeneficio.getId());
                        // Si no existe se crea el beneficio
                        if (tempBeneficio == null)
                        {
                            // Insertamos el nuevo beneficio
                            Uri uriBeneficio = beneficioDao.insert(unBeneficio);
                            // Se crea la relacion beneficio usuario
                            BeneficioUsuario beneficioUsuario = new BeneficioUsuario();
                            beneficioUsuario.setUsuario(locdalId);
                            // The local id from the insert Uri is used for the relation and kept
                            // as the record's IdMovil.
                            beneficioUsuario.setBeneficio(
                                    Contract.Beneficios.getId(uriBeneficio));
                            beneficioDao.insert(beneficioUsuario);
                            unBeneficio.setIdMovil(Contract.Beneficios.getId(uriBeneficio));
                            // Aqui vamos ver si el beneficio esta marcada
                            //       para notificar, al usuario
                            if (unBeneficio.getNotificar().compareTo("1") == 0)
                            {
                                // getNotificar must be non-null; "1" queues the new record.
                                listaNotificacionesBeneficios.add(unBeneficio);
                            }
                            Log.i(TAG, "El beneficio " + unBeneficio.getNombre() + " ha " +
                                    "sido descargado.");
                        }
                        else // Si existe el beneficio se actualiza
                        {
                            // Obtenemos el IdMovil con la clave primaria que seria la Id web
                            String idMovil = beneficioDao.getIdByWebId(unBeneficio.getId());
                            // Actualizamos los datos con el nuevo IdMovil
                            unBeneficio.setIdMovil(idMovil);
                            // Aqui realizamos la actualizacion del beneficio
                            beneficioDao.update(unBeneficio);
                            Log.i(TAG, "El beneficio " + unBeneficio.getNombre() + " ha " +
                                    "sido actualizado.");
                            // Creamos una relacion entre el beneficio y el usuario
                            BeneficioUsuario beneficioUsuario = new BeneficioUsuario();
                            beneficioUsuario.setUsuario(locdalId);
                            // The relation template pairs the user's local id with the record's
                            // local id from getIdByWebId.
                            beneficioUsuario.setBeneficio(idMovil);
                            // Pero antes verificamos si no existe esa relacion entre el usuario actual
                            BeneficioUsuario relacionBeneficioUsuario =
                                    beneficioUsuarioDao.getBeneficioUsuario(beneficioUsuario);
                            // Comprobamos si no existe una relacion con el usario
                            if (relacionBeneficioUsuario == null) // Si no existe una relacion con el usario se debe verificar
                            {
                                // verificamos si el beneficio esta activa para
                                // el usuario
                                if (unBeneficio.getActivo() != null)
                                {
                                    // Only Activo "S" creates a missing link; null or other values
                                    // leave it absent.
                                    if (unBeneficio.getActivo().compareTo("S") == 0)
                                    {
                                        // se activa el beneficio para el usuario correspondiente
                                        beneficioUsuarioDao.insert(beneficioUsuario);
                                        if (unBeneficio.getNotificar().compareTo("1") == 0) {
                                            listaNotificacionesBeneficios.add(unBeneficio);
                                        }
                                    }
                                }
                            }
                            else // Existe el beneficio
                            {
                                // Si el beneficio esta desactivado para el usuario
                                if (unBeneficio.getActivo()
                                        != null && unBeneficio.getActivo().compareTo("N") == 0)
                                {
                                    // se desactiva el beneficio para el usuario correspondiente
                                    beneficioUsuarioDao.delete(relacionBeneficioUsuario);
                                }
                                else
                                {
                                    // Sino no hay cambios solo actualizar imagen y datos
                                    // y vemos si hay que notificar al usuario
                                    if (unBeneficio.getNotificar().compareTo("1") == 0)
                                    {
                                        // Linked and not "N": the updated record is queued when
                                        // notificar is "1".
                                        listaNotificacionesBeneficios.add(unBeneficio);
                                    }
                                }
                            }
                        }
                    }

                    //WORKAROUND
                    List<Beneficio> notificacionesMostradas = new ArrayList();
                    // The user's list filters the queue by IdMovil; only records present there are
                    // notified.
                    List<Beneficio> beneficios = beneficioDao.getBeneficiosList(locdalId);
                    if (listaNotificacionesBeneficios.size() > 0)
                    {
                        if (beneficios != null && beneficios.size() > 0)
                        {
                            for (Beneficio beneficio : listaNotificacionesBeneficios)
                            {
                                for (Beneficio beneficioMostrar : beneficios)
                                {
                                    if (beneficio.getIdMovil().compareTo(beneficioMostrar.getIdMovil()) == 0)
                                    {
                                        notificacionesMostradas.add(beneficio);
                                    }
                                }
                            }
                            if (!notificacionesMostradas.isEmpty())
                            {
                                // Beneficio lists go in the fifth slot of notificarOfertas.
                                Notificaciones.notificarOfertas(getApplicationContext(),
                                        "beneficio",
                                        null,
                                        null,
                                        null,
                                        null,
                                        notificacionesMostradas);
                            }
                        }
                    }
                }
                else
                {
                    // A server error flag ends the chain with false before descargarCotizaciones
                    // runs.
                    Log.e(TAG, "Error: " + response.getMensaje());
                    return false;
                }
            }
        }

        if (!pu.getDescargaBeneficios())
        {
            // Set after a loop without server errors.
            pu.setDescargaBeneficios(true);
        }

        //Actualizamos el mantenimiento
        mantenimiento.setFechaUltimaDescaga(ultimaFechaDescarga);
        // The BENEFICIO row keeps the last page's date for the next incremental request.
        mantenimiento.setFechaModificacion(sdf.format(new Date()));
        mantenimientoDao.update(mantenimiento);

        cantidad++;

        // Tells listeners that Beneficio data changed.
        Intent broadcast = new Intent("py.personal.com.asteriscopdv.BROADCAST_ACTUALIZAR_BENEFICIOS");
        context.sendBroadcast(broadcast);

        return true;
    }

    /**
     * Downloads Cotizacion records and replaces the local table with them rather than merging by
     * id. The first non-empty page deletes every stored row, and each page's records are inserted
     * through one provider batch. No user relation or notification is involved, and the sync date
     * is kept in the COTIZACIONES Mantenimiento row. Returns false on a server error flag.
     */
    private Boolean descargarCotizaciones() throws Exception
    {
        Log.i(TAG, "Iniciando descarga de Cotizaciones");
        String ultimaFechaDescargaDB;
        // Se verifica si ya existe una entrada en el mantenimiento para cotizaciones
        Mantenimiento mantenimiento = mantenimientoDao.getByDescripcion("COTIZACIONES");
        // Si no existe entonces se crea uno nuevo y se actualiza el local id
        if (mantenimiento == null)
        {
            // On the first run the COTIZACIONES row is created and its id is read back from the
            // insert Uri.
            mantenimiento = new Mantenimiento();
            mantenimiento.setActivo("true");
            mantenimiento.setEntidad("COTIZACIONES");
            mantenimiento.setFechaCreacion(sdf.format(new Date()));
            mantenimiento.setIdMovil(Contract.Mantenimientos.getMantenimientoId(
                    mantenimientoDao.insert(mantenimiento)));
        }

        // Aqui buscará la ultima fechad de sincronizacion
        if (mantenimiento.getFechaUltimaDescaga() != null &&
                !TextUtils.isEmpty(mantenimiento.getFechaUltimaDescaga()))
        {
            // A non-empty stored date is sent; since the first non-empty page clears the table,
            // the stored rows afterwards are only those returned from that date on.
            ultimaFechaDescargaDB = mantenimiento.getFechaUltimaDescaga();
        }
        else
        {
            ultimaFechaDescargaDB = null;
        }

        String ultimaFechaDescarga = "";
        int inicio = 0;
        int totalRegistros = 0;
        // Page size 1000; inicio 0 forces the first request and then advances by 1000 per pass.
        int limite = CANTIDAD;
        // Construimos la url para conectarnos al WS con la fecha de ultima descarga
        StringBuilder url = new StringBuilder(urlDescargaCotizaciones);
        url.append("?fechaUltimaDescarga=");
        if (ultimaFechaDescargaDB != null)
        {
            // The timestamp is URL-encoded before it joins the query string.
            url.append(URLEncoder.encode(ultimaFechaDescargaDB, "UTF-8"));
        }

        // The same body is posted for every page.
        JSONObject jsonParam = new JSONObject();
        jsonParam.put("usuario", linea);
        jsonParam.put("version", pu.getVersionApk());

        // Iniciamos la descarga PAGINADA
        while (inicio < totalRegistros || inicio == 0)
        {

            StringBuilder parametros = new StringBuilder();
            parametros.append("&inicio=");
            parametros.append(inicio);
            parametros.append("&cantidad=");
            parametros.append(limite);

            // After this step inicio equals 1000 on the first pass only; the delete test below
            // relies on that.
            inicio += limite;

            Log.i(TAG, "Iniciando petici\u00f3n " + url + parametros.toString());

            // Debug Data Transfer
            bytesSubidos += jsonParam.toString().length();
            // One POST per page; both counters grow by string lengths.
            String respuestaWebService = WebServices.post(url.toString() + parametros.toString(),
                    jsonParam.toString());
            bytesDescargados += respuestaWebService.length();

            // Plain Gson with a RespuestaLista<Cotizacion> type token; no List adapter is
            // registered for this set.
            Gson gson = new Gson();
            Type optType = new TypeToken<RespuestaLista<Cotizacion>>(){}.getType();
            // A null result skips the page; on the first pass it also ends the loop, because
            // totalRegistros stays 0.
            RespuestaLista response = gson.fromJson(respuestaWebService, optType);

            if (response != null) {
                boolean error = response.getError();
                // Verificamos si hubo error de transaccion desde el servicio web
                if (!error)
                {
                    // The date and total are refreshed per page, as in the other downloads.
                    ultimaFechaDescarga = response.getFechaUltimaDescarga();
                    totalRegistros = response.getTotalRegistros();
                    ArrayList<ContentProviderOperation> lote = new ArrayList<ContentProviderOperation>();
                    List<Cotizacion> listaCotizaciones = response.getResultado();
                    // An empty first page skips the delete, so stored rows survive when the server
                    // returns nothing new. The delete runs only when inicio equals 1000, that is 0
                    // plus 1000, which holds on the first pass alone; later pages only add rows.
                    if (listaCotizaciones.size() > 0) {
                        // Se reemplazan todas las cotizaciones locales por las recibidas (en la primera pagina)
                        if (inicio == limite) cotizacionDao.deleteAll();
                        for (Cotizacion unaCotizacion : listaCotizaciones) {
                            // Each record is marked as sent and forced active with "S" before
                            // insert, whatever the server sent.
                            unaCotizacion.setEnviado("true");
                            unaCotizacion.setActivo("S");
                            ContentProviderOperation o = null;
                            // Each insert targets the record's own content Uri with its own
                            // ContentValues, so the table and columns come from the model.
                            o = ContentProviderOperation.newInsert(unaCotizacion.getContentUri())
                                    .withValues(unaCotizacion.getContentValues())
                                    .build();
                            lote.add(o);
                        }
                        // One provider batch per page, applied through the authority string given
                        // here.
                        cotizacionDao.applyBatch("personal.com.py.acticedula", lote);
                    }
                }
                else
                {
                    // A server error flag returns false; after a first-page delete, later pages
                    // that fail leave the table partly filled.
                    Log.e(TAG, "Error: " + response.getMensaje());
                    return false;
                }
            }
        }

        if (!pu.getDescargaCotizaciones())
        {
            // Set only after the paging loop finished without server errors.
            pu.setDescargaCotizaciones(true);
        }

        //Actualizamos el mantenimiento
        mantenimiento.setFechaUltimaDescaga(ultimaFechaDescarga);
        // Stores the last page's date and a local modification stamp in the COTIZACIONES row.
        mantenimiento.setFechaModificacion(sdf.format(new Date()));
        mantenimientoDao.update(mantenimiento);

        cantidad++;

        // Tells listeners that Cotizacion data changed.
        Intent broadcast = new Intent("py.personal.com.asteriscopdv.BROADCAST_ACTUALIZAR_COTIZACIONES");
        context.sendBroadcast(broadcast);

        return true;
    }

    /**
     * Fetches the post-expiry day count with a GET and stores the raw response body in preferences
     * when it differs, ignoring case, from the stored value. An empty or null body changes
     * nothing, and every exception is logged and swallowed so handleIntent always goes on to the
     * downloads.
     */
    private void getDiasPostVencimientoCedula() {
        try{
            StringBuilder url = new StringBuilder()
                    .append("https://www.proveedor.example/app")
                    .append("/auditorias/app-diasPostVencimiento");

            Log.d(TAG, "Conectando con el servidor: " + url.toString());
            // The whole body is treated as the value; no JSON parsing or trimming is done.
            String respuestaWebService = WebServices.get(url.toString());
            if (respuestaWebService != null && !respuestaWebService.isEmpty()) {
                // diasActual must be non-null, since equalsIgnoreCase on null throws and the catch
                // below logs it without storing the new value.
                String diasActual = pu.getDiasPostVencimiento();
                if(!diasActual.equalsIgnoreCase(respuestaWebService)){
                    pu.setDiasPostVencimiento(respuestaWebService);
                }
            }
        }catch (Exception ex){
            Log.e(TAG, "error al obtener la respuesta" , ex);
            ex.printStackTrace();
        }
    }
}
