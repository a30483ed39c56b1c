/*
 * Uploads locally stored sales forms, their references and identity-card (cédula) images to HTTP
 * endpoints, then asks the server for the review status of cédula images already sent.
 * onHandleIntent runs a pass only when a user is remembered or logged in and no other pass is
 * active. handleIntent builds the DAOs and calls subirSolicitudes, subirCedula and
 * consultarEstadoCedula in that order, folding their results into one success flag. Each record's
 * sync state is written back through its DAO as a short code such as "PE", "ER", "EP" or "EX". The
 * shared fields resultado and motivo collect a summary that is saved to preferences and announced
 * by broadcast when the pass ends.
 */
package py.com.personal.asteriscopdv.services;

import android.app.IntentService;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

import py.com.personal.asteriscopdv.R;
import py.com.personal.asteriscopdv.daos.CedulaDao;
import py.com.personal.asteriscopdv.daos.ReferenciaDao;
import py.com.personal.asteriscopdv.daos.SolicitudDao;
import py.com.personal.asteriscopdv.daos.SolicitudReferenciaDao;
import py.com.personal.asteriscopdv.daos.UsuarioDao;
import py.com.personal.asteriscopdv.models.Cedula;
import py.com.personal.asteriscopdv.models.Referencia;
import py.com.personal.asteriscopdv.models.Solicitud;
import py.com.personal.asteriscopdv.models.Usuario;
import py.com.personal.asteriscopdv.utils.Base64Bytes;
import py.com.personal.asteriscopdv.utils.ImageUtils;
import py.com.personal.asteriscopdv.utils.PreferenceUtils;
import py.com.personal.asteriscopdv.ws.RespuestaWs;
import py.com.personal.asteriscopdv.ws.WebServices;

/**
 * IntentService delivers intents to onHandleIntent one at a time on a single worker thread, so the
 * steps of one pass never run in parallel with each other.
 */
public class EnviarDatosService extends IntentService {
    private static final String TAG = EnviarDatosService.class.getSimpleName();

    /**
     * Static, so every instance of the service shares it, and volatile, so a value written by the
     * worker thread is seen by other threads that call isServiceRunning().
     */
    private static volatile boolean isServiceRunning = false;

    /**
     * Lets other components check whether a sync pass is in progress.
     */
    public static boolean isServiceRunning() {
        return isServiceRunning;
    }

    private SolicitudDao solicitudDao;
    private ReferenciaDao referenciaDao;
    private UsuarioDao usuarioLogueadoDao;
    private PreferenceUtils preferenceUtils;
    private CedulaDao cedulaDao;
    /**
     * Summary of the pass. Several steps overwrite it, so the last writer wins; handleIntent
     * resets it to "" at the start of each pass.
     */
    private String resultado = "";
    /**
     * Reason text for the summary. Each failing cédula overwrites it, so only the reason of the
     * last failure in a pass survives.
     */
    private String motivo = "";

    public static final String BYTES_SUBIDOS = "1002";
    public static final String BYTES_DESCARGADOS = "1003";

    /**
     * Both URLs are assigned in handleIntent, so they are set before subirCedula and
     * consultarEstadoCedula read them.
     */
    private String urlSubirCedula;
    private String urlConsultarEstadoCedula;
    /**
     * Created fresh at the start of each pass; the helper methods read the phone number, APK
     * version and cédula flags through it.
     */
    private PreferenceUtils pu;

    /**
     * IntentService uses this name for its worker thread.
     */
    public EnviarDatosService() {
        super("EnviarDatosService");
    }

    @Override
    protected void onHandleIntent(Intent workIntent) {
        // consultarEstadoCedula reads the APK version from this instance, so it must be created
        // before handleIntent runs.
        preferenceUtils = new PreferenceUtils();
        // Skips the pass when nobody is remembered or logged in, or when another pass has not yet
        // cleared the flag.
        if ((preferenceUtils.isUsuarioRecordado() || preferenceUtils.getUsuarioLogueado() != null)
                && !isServiceRunning()) {

            // The flag is raised before the work starts and lowered after handleIntent returns;
            // handleIntent catches Exception, so the reset is reached on those failures.
            isServiceRunning = true;
            handleIntent();
            isServiceRunning = false;
        }
    }

    private void handleIntent() {
        pu = new PreferenceUtils();
        // The fields outlive a single intent on the same service instance, so the previous pass's
        // summary must be cleared here.
        resultado = "";
        motivo = "";
        // Every DAO works through this service's ContentResolver and is rebuilt on each pass.
        cedulaDao = new CedulaDao(getContentResolver());
        solicitudDao = new SolicitudDao(getContentResolver());
        usuarioLogueadoDao = new UsuarioDao(getContentResolver());
        referenciaDao = new ReferenciaDao(getContentResolver());
        urlSubirCedula = "https://www.ventas.example/appventas/ventas/cedula/guardarCedula";
        urlConsultarEstadoCedula = "https://www.ventas.example/appventas/ventas/cedula/consultarEstadoCedula";

        try {
            // subirSolicitudes handles failures per form and reports them through its return
            // value; subirCedula and consultarEstadoCedula declare Exception, and a throw from
            // either skips the remaining steps and goes to the catch.
            boolean subidaExitosa = subirSolicitudes();

            // Cédula upload runs even when some forms failed. When it finds pending cédulas it
            // also calls consultarEstadoCedula itself, so the status query can run twice in one
            // pass.
            if (!subirCedula()) {
                subidaExitosa = false;
            }
            // Logs only; the current time in minutes is compared with the stored query time plus
            // 30, but nothing here uses that comparison as a gate.
            Log.e(TAG, "System current: " + TimeUnit.MILLISECONDS.toMinutes(System.currentTimeMillis()) + "    horaConsultaEstado: " + (pu.getHoraConsultaEstadoCedula() + 30L));

            if (!consultarEstadoCedula()) {
                subidaExitosa = false;
            }

            // On success resultado keeps whatever the steps wrote, for example "Exitoso" or "Sin
            // Datos".
            if (subidaExitosa) {
                Log.i(TAG, "Subida exitosa");
            } else {
                // A failed step overrides the step's own summary. For example, subirCedula writes
                // "Exitoso" after a cédula whose image was missing, but its false return lands
                // here and the saved result becomes "Fallida".
                resultado = "Fallida";
            }
        } catch (Exception e) {
            // Any exception replaces both the result and the reason, whatever the steps had
            // written.
            resultado = "Fallida";
            motivo = "Error al sincronizar";
            Log.e(TAG, "Error al subir", e);

        } finally {
            // Runs on every path, so the result and reason are always saved before the broadcast
            // that tells listeners the pass has ended.
            PreferenceUtils preferenceUtils = new PreferenceUtils();
            preferenceUtils.setResultadoSincronizacion(resultado);
            preferenceUtils.setMotivoSincronizacion(motivo);
            sendBroadcast();
        }
    }

    /**
     * Returns false when any form fails to post or gets no usable answer. A form whose reference
     * state is "ER" or "PE" was already accepted by the server, so only its references are
     * retried. Other forms are posted first and, on success, get their references sent right away.
     */
    private boolean subirSolicitudes() {
        boolean subidaExitosa = true;
        List<Solicitud> solicitudesPendientes = solicitudDao.getSolicitudesPendientesYconErrores();
        if (solicitudesPendientes.size() > 0) {
            // One JSONObject is reused for all forms. Each key is put again on every pass, so
            // values from the previous form are overwritten.
            JSONObject solicitudJSON = new JSONObject();
            Gson gson = new Gson();

            for (Solicitud solicitud : solicitudesPendientes) {
                // A null reference state sends the form down the full-upload branch.
                if (solicitud.getEstadoSincReferencias() != null && (
                        (solicitud.getEstadoSincReferencias().compareTo("ER") == 0) || (
                                solicitud.getEstadoSincReferencias().compareTo("PE") == 0))) {

                    subirReferencias(solicitud);

                } else {
                    try {
                        solicitudJSON.put("tipDocu", solicitud.getTipoDocumento());
                        solicitudJSON.put("nroDocu", solicitud.getNroDocumento());
                        solicitudJSON.put("codAgente", solicitud.getCodAgente());
                        solicitudJSON.put("codOper", solicitud.getCodOperacion());
                        solicitudJSON.put("cantidad", solicitud.getCantidad());
                        solicitudJSON.put("condComercial", solicitud.getCondComercial());
                        solicitudJSON.put("usuario", solicitud.getUsuario());
                        solicitudJSON.put("numLinea", solicitud.getNumLinea());
                        solicitudJSON.put("planLla", solicitud.getCodPlanLla());
                        solicitudJSON.put("planSms", solicitud.getCodPlanSMS());
                        solicitudJSON.put("planDat", solicitud.getCodPlanDat());
                        solicitudJSON.put("planBb", solicitud.getCodPlanBB());

                        // A null equipo throws here; the catch marks the form "PE" so it is
                        // retried on a later pass.
                        if (!solicitud.getEquipo().isEmpty()) {
                            solicitudJSON.put("equipo", solicitud.getEquipo());
                        } else {
                            // With org.json, putting a null value removes the key, so an empty
                            // equipo is omitted from the request rather than sent as JSON null.
                            solicitudJSON.put("equipo", null);
                        }

                        // Both coordinates are sent when either one is non-empty. For example,
                        // latitud "" with longitud "-57.5" sends both, latitud as an empty string.
                        // When both are empty, both keys are removed.
                        if (!solicitud.getLatitud().isEmpty() || !solicitud.getLongitud().isEmpty()) {
                            solicitudJSON.put("latitud", solicitud.getLatitud());
                            solicitudJSON.put("longitud", solicitud.getLongitud());
                        } else {
                            solicitudJSON.put("latitud", null);
                            solicitudJSON.put("longitud", null);
                        }
                        solicitudJSON.put("fechaCreacion", solicitud.getFechaCreacion());
                        solicitudJSON.put("totalRef", solicitud.getTotalRef());
                        solicitudJSON.put("desGeneral", solicitud.getComentarios());
                        // The phone number and APK version come from preferences, not from the
                        // form.
                        solicitudJSON.put("telefono", pu.getNumeroNotificacion());
                        solicitudJSON.put("version", pu.getVersionApk());

                        StringBuilder sbUrlGuardarSolicitud = new StringBuilder("https://www.ventas.example/appventas");
                        sbUrlGuardarSolicitud.append("/ventas/activacion/guardarformulario");

                        Log.d(TAG, "Conectando con el servidor: " + sbUrlGuardarSolicitud.toString());

                        // The raw response is parsed into RespuestaWs; a null result means there
                        // was no usable answer.
                        RespuestaWs respuestaWs = gson.fromJson(WebServices.post(sbUrlGuardarSolicitud.toString(), solicitudJSON.toString()), new TypeToken<RespuestaWs>() {
                        }.getType());
                        if (respuestaWs != null && respuestaWs.getCodigo() != null) {
                            // Success needs code "0" and a non-empty idFormulario, because that id
                            // is what links the references to the form on the server.
                            if (respuestaWs.getCodigo().compareTo("0") == 0 && respuestaWs.getIdFormulario() != null && respuestaWs.getIdFormulario().compareTo("") != 0) {
                                // Pattern is day/month/year with 24-hour time to the second, taken
                                // in the device's default time zone.
                                String fechaHoraSinc = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss").format(new Date());

                                // The server's form id replaces the stored id. subirReferencias
                                // sends solicitud.getId() as idFormulario, so this must be set
                                // before it is called.
                                solicitud.setId(respuestaWs.getIdFormulario());

                                solicitud.setEstadoSincSolicitud("EP");
                                solicitud.setFechaSinc(fechaHoraSinc);
                                // Saved before the references are sent, so state "EP" persists
                                // even if the reference step stops partway. The broadcast lets
                                // listeners refresh.
                                solicitudDao.update(solicitud);
                                sendBroadcast();
                                subirReferencias(solicitud);
                            } else {
                                solicitud.setEstadoSincSolicitud("ER");
                                // On rejection the date field holds the server's description
                                // instead of a timestamp.
                                solicitud.setFechaSinc(respuestaWs.getDescripcion());
                                subidaExitosa = false;
                            }
                        } else {
                            // No parseable answer or no code: the form stays "PE" with an
                            // explanatory message and is picked up again next pass.
                            solicitud.setEstadoSincSolicitud("PE");
                            solicitud.setFechaSinc("No se obtuvo respuesta en la sincronización");
                            subidaExitosa = false;
                        }
                    } catch (Exception e) {
                        Log.e(TAG, "Error al obtener la respuesta subirSolicitudes()", e);
                        solicitud.setFechaSinc("Error en la sincronización");
                        solicitud.setEstadoSincSolicitud("PE");
                        subidaExitosa = false;
                    }
                }
                // Saves every form, including those that went only through reference retries.
                // After a success this second update also keeps the counters and states that
                // subirReferencias changed.
                solicitudDao.update(solicitud);
            }
        }
        return subidaExitosa;
    }

    /**
     * Sends the form's pending and errored references (linked in SOLICITUD_REFERENCIA) and updates the form's counters and states. The
     * form's totals are stored as strings and parsed on each pass. A non-numeric or null total
     * throws, and the catch marks the reference "PE".
     */
    private void subirReferencias(Solicitud solicitud) {
        // The list holds the pending references of all forms and is loaded again on every call;
        // the check below keeps only those linked to this form.
        List<Referencia> referenciasPendientes = referenciaDao.getReferenciasPendientesYconErrores();
        if (referenciasPendientes.size() > 0) {
            JSONObject referenciaJSON = new JSONObject();
            Gson gson = new Gson();

            SolicitudReferenciaDao solicitudReferenciaDao = new SolicitudReferenciaDao(getContentResolver());
            for (Referencia referencia : referenciasPendientes) {
                // A reference belongs to this form only when its local id equals the id
                // SolicitudReferenciaDao links to the form for that reference type. This check
                // runs before the try, so anything it throws is not caught here.
                if (!referencia.getLocalId().equals(solicitudReferenciaDao.getReferenciaId(solicitud.getLocalId(), referencia.getCodTipoRef()))) continue;
                try {
                    referenciaJSON.put("idFormulario", solicitud.getId());
                    referenciaJSON.put("codReferencia", referencia.getCodigo());
                    // A user id with no local user yields null and throws on getUsuario(); the
                    // catch then marks the reference "PE".
                    referenciaJSON.put("usuario", ((Usuario) usuarioLogueadoDao.getById(referencia.getUsuarioId())).getUsuario());
                    referenciaJSON.put("codTipoRef", referencia.getCodTipoRef());
                    referenciaJSON.put("nombre", referencia.getNombre());
                    referenciaJSON.put("telefono", pu.getNumeroNotificacion());
                    referenciaJSON.put("version", pu.getVersionApk());

                    // Type "1" sends the referenced person's name and phone; any other type sends
                    // an image from the reference folder.
                    if (referencia.getCodTipoRef().compareTo("1") == 0) {
                        referenciaJSON.put("nombreReferenciado", referencia.getNombreReferenciado());
                        referenciaJSON.put("telefonoReferenciado", referencia.getTelefono());
                    } else {
                        // An image that cannot be decoded comes back as "", and the MD5 hash of
                        // that empty text is still sent.
                        String imagenReferencia = imagenABase64(referencia.getNombreImagen(), false);
                        MessageDigest md = MessageDigest.getInstance("MD5");
                        referenciaJSON.put("imagen", imagenReferencia);
                        referenciaJSON.put("nombreImagen", referencia.getNombreImagen());
                        // The hash is taken over the UTF-8 bytes of the Base64 text, not the raw
                        // image bytes, so the server must hash the same string to compare.
                        byte[] digest = md.digest(referenciaJSON.getString("imagen").getBytes(StandardCharsets.UTF_8));
                        StringBuilder sb = new StringBuilder();
                        for (byte aDigest : digest) {
                            // Adding 0x100 forces three hex digits and substring(1) drops the
                            // leading "1", so each byte becomes exactly two digits: byte 0x0A
                            // gives 266, which is "10a", then "0a".
                            sb.append(Integer.toString((aDigest & 0xff) + 0x100, 16).substring(1));
                        }
                        referenciaJSON.put("hashImagen", sb.toString());
                    }

                    StringBuilder sbUrlGuardarReferencia = new StringBuilder("https://www.ventas.example/appventas");
                    sbUrlGuardarReferencia.append("/ventas/activacion/guardarreferencia");

                    Log.d(TAG, "Conectando con el servidor: " + sbUrlGuardarReferencia.toString());

                    RespuestaWs respuestaWs = gson.fromJson(WebServices.post(sbUrlGuardarReferencia.toString(), referenciaJSON.toString()), new TypeToken<RespuestaWs>() {
                    }.getType());

                    // The counters are parsed after the request, so a bad total throws only after
                    // the server has already received the reference.
                    int totalRef = Integer.valueOf(solicitud.getTotalRef());
                    int totalRefPendientes = Integer.valueOf(solicitud.getTotalRefPendientes());
                    int totalRefCorrectas = Integer.valueOf(solicitud.getTotalRefCorrectas());

                    // Any answer with a code decrements the pending count, never below zero; a
                    // missing answer leaves the count unchanged so the reference is retried.
                    if (respuestaWs != null && respuestaWs.getCodigo() != null) {
                        if (respuestaWs.getCodigo().compareTo("0") == 0) {
                            referencia.setEstadoSincRef("EX");
                            totalRefCorrectas += 1;
                            solicitud.setTotalRefCorrectas(String.valueOf(totalRefCorrectas));
                            totalRefCorrectas = Integer.valueOf(solicitud.getTotalRefCorrectas());
                        } else {
                            referencia.setEstadoSincRef("ER");
                        }
                        if (totalRefPendientes > 0) {
                            totalRefPendientes -= 1;
                        }
                    } else {
                        referencia.setEstadoSincRef("PE");
                    }
                    // Once nothing is pending, the form's reference state depends on the totals.
                    // For example, totalRef 3, pending 1, correct 2 with a successful post gives
                    // correct 3 and pending 0, so "EX". A rejected post gives pending 0 and
                    // correct 2, so "ER".
                    if (totalRefPendientes == 0) {
                        if (totalRef == totalRefCorrectas) {
                            solicitud.setEstadoSincReferencias("EX");

                        } else {
                            solicitud.setEstadoSincReferencias("ER");
                        }

                        // After the last reference, a form still in "EP" whose final reference
                        // succeeded becomes "EX". If the server flagged a KML error it becomes
                        // "ER" instead.
                        if ((respuestaWs != null) && (!respuestaWs.isErrorKml())) {
                            if (solicitud.getEstadoSincSolicitud().compareTo("EP") == 0
                                    && referencia.getEstadoSincRef().compareTo("EX") == 0) {
                                solicitud.setEstadoSincSolicitud("EX");
                            }
                        } else {
                            if ((respuestaWs != null) && (respuestaWs.isErrorKml())) {
                                if (solicitud.getEstadoSincSolicitud().compareTo("EP") == 0
                                        && referencia.getEstadoSincRef().compareTo("EX") == 0) {
                                    solicitud.setEstadoSincSolicitud("ER");
                                }
                            }
                        }

                    } else {
                        // While references remain, the form shows "PE", or "ER" when this
                        // reference was rejected.
                        if (referencia.getEstadoSincRef().compareTo("ER") != 0) {
                            solicitud.setEstadoSincReferencias("PE");
                        } else {
                            solicitud.setEstadoSincReferencias("ER");
                        }
                    }
                    // The decremented count is stored back as a string, then both rows are saved.
                    solicitud.setTotalRefPendientes(String.valueOf(totalRefPendientes));
                    referenciaDao.update(referencia);
                    solicitudDao.update(solicitud);
                } catch (Exception e) {
                    Log.e(TAG, "Error al obtener la respuesta subirReferencias()", e);
                    // Only the in-memory object changes on this path; the stored row keeps the
                    // pending or errored state that made it eligible, so the reference is selected
                    // again next pass.
                    referencia.setEstadoSincRef("PE");
                }
            }
        }
    }

    /**
     * Returns false when any cédula fails. Each response code sets a local sync state, a message
     * and the sent flag, and pending codes leave the result unaffected. After the loop it also
     * queries image status and sets resultado.
     */
    private Boolean subirCedula() throws Exception {
        boolean subidaExitosa = true;

        // A one-time data patch guarded by a preference flag. The flag is set only when the DAO
        // reports success, so the patch is tried again on each pass until then.
        if (!pu.getParcheCedula2019()) {
            String imagenNoRechazada = getApplicationContext().getString(R.string.imagen_no_rechazada);
            if (cedulaDao.parcheCedula2019(imagenNoRechazada)) {
                pu.setParcheCedula2019(true);
            }
        }

        List<Cedula> cedulas = cedulaDao.getCedulaEstadoPendiente();
        Log.i(TAG, "Iniciando envío de Cédula");
        if (cedulas.size() > 0) {
            // Records the last sync time whenever at least one cédula is pending, before any
            // request is sent.
            pu.setFechaUltimaSincronizacion(Calendar.getInstance().getTime());
            Gson gson = new Gson();
            // If no local user is found for a cédula, it is sent under the logged-in user, or
            // without codUsua when nobody is logged in, as consultarEstadoCedula does.
            Usuario user;

            for (Cedula cedula : cedulas) {

                // Both images are decoded first only to check that they exist. When either is
                // missing, no request is sent and the cédula is marked "ER".
                String imagenFrente = imagenABase64(cedula.getNombreFrente(), true);
                String imagenDorso = imagenABase64(cedula.getNombreDorso(), true);
                if (imagenFrente.compareTo("") != 0 && imagenDorso.compareTo("") != 0) {
                    JSONObject cedulaJSON = new JSONObject();
                    // Uses the user stored for the cédula, falling back to the logged-in user.
                    user = (Usuario) usuarioLogueadoDao.getByIdLocal(cedula.getUsuarioMobile(), null);
                    if (user == null) {
                        user = pu.getUsuarioLogueado();
                    }
                    if (user != null) {
                        cedulaJSON.put("codUsua", user.getUsuario());
                    }
                    cedulaJSON.put("numeroCedula", cedula.getCedula());

                    // One MessageDigest serves both hashes, because digest() resets it after each
                    // call and the back hash is not mixed with the front.
                    MessageDigest md5 = MessageDigest.getInstance("MD5");
                    // Each image is decoded and encoded again here, so the Base64 text that is
                    // hashed is exactly the one sent.
                    cedulaJSON.put("imagenFrente", imagenABase64(cedula.getNombreFrente(), true));

                    byte[] digestIF = md5.digest(cedulaJSON.getString("imagenFrente").getBytes(StandardCharsets.UTF_8));
                    StringBuffer StringBufferIF = new StringBuffer();
                    for (byte aDigestIF : digestIF) {
                        StringBufferIF.append(Integer.toString((aDigestIF & 0xff) + 0x100, 16).substring(1));
                    }

                    cedulaJSON.put("hashFrente", StringBufferIF.toString());
                    cedulaJSON.put("imagenDorso", imagenABase64(cedula.getNombreDorso(), true));

                    byte[] digestID = md5.digest(cedulaJSON.getString("imagenDorso").getBytes(StandardCharsets.UTF_8));
                    StringBuffer StringBufferID = new StringBuffer();
                    for (byte aDigestID : digestID) {
                        StringBufferID.append(Integer.toString((aDigestID & 0xff) + 0x100, 16).substring(1));
                    }

                    cedulaJSON.put("hashDorso", StringBufferID.toString());

                    // The creation date is left out when null or empty, while the text fields
                    // below are sent as "" in that case.
                    if (cedula.getFechaCreacion() != null && cedula.getFechaCreacion().compareTo("") != 0) {
                        cedulaJSON.put("fechaCreacion", cedula.getFechaCreacion());
                    }

                    if (cedula.getNombres() != null && !cedula.getNombres().isEmpty()) {
                        cedulaJSON.put("nombres", cedula.getNombres());
                    } else {
                        cedulaJSON.put("nombres", "");
                    }

                    if (cedula.getApellidos() != null && !cedula.getApellidos().isEmpty()) {
                        cedulaJSON.put("apellidos", cedula.getApellidos());
                    } else {
                        cedulaJSON.put("apellidos", "");
                    }

                    if (cedula.getFechaNacimiento() != null && !cedula.getFechaNacimiento().isEmpty()) {
                        cedulaJSON.put("fechaNacimiento", cedula.getFechaNacimiento());
                    } else {
                        cedulaJSON.put("fechaNacimiento", "");
                    }

                    if (cedula.getFechaExpiracion() != null && !cedula.getFechaExpiracion().isEmpty()) {
                        cedulaJSON.put("fechaExpiracion", cedula.getFechaExpiracion());
                    } else {
                        cedulaJSON.put("fechaExpiracion", "");
                    }

                    if (cedula.getSexo() != null && !cedula.getSexo().isEmpty()) {
                        cedulaJSON.put("sexo", cedula.getSexo());
                    } else {
                        cedulaJSON.put("sexo", "");
                    }

                    if (cedula.getNacionalidad() != null && !cedula.getNacionalidad().isEmpty()) {
                        cedulaJSON.put("nacionalidad", cedula.getNacionalidad());
                    } else {
                        cedulaJSON.put("nacionalidad", "");
                    }

                    // Sends back the keyParam the server returned on an earlier upload or status
                    // query, or "" when there is none.
                    if (cedula.getKeyParam() != null) {
                        cedulaJSON.put("keyParam", cedula.getKeyParam());
                    } else {
                        cedulaJSON.put("keyParam", "");
                    }

                    // version del APK
                    cedulaJSON.put("version", pu.getVersionApk());

                    // Always sent empty.
                    cedulaJSON.put("cambioSim", "");

                    cedulaJSON.put("codigoNacionalidad", cedula.getCodigoNacionalidad());

                    RespuestaWs respuestaWs = gson.fromJson(WebServices.post(urlSubirCedula, cedulaJSON.toString()), RespuestaWs.class);
                    if (respuestaWs != null && respuestaWs.getEstado() != null) {
                        Log.i(TAG, "Respuesta subirCedula: Cod: " + respuestaWs.getEstado() + " Descripcion: " + respuestaWs.getDescripcion());
                    }

                    // Every answered upload gets a timestamp first; the error branches below
                    // replace it with a message.
                    String fechaHoraSinc = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss").format(new Date());
                    cedula.setFechaSincronizacion(fechaHoraSinc);

                    if (respuestaWs != null) {
                        // The server's keyParam and image are stored whenever there is an answer,
                        // whatever the outcome code.
                        if (respuestaWs.getKeyParam() != null) {
                            cedula.setKeyParam(respuestaWs.getKeyParam());
                        } else {
                            cedula.setKeyParam("");
                        }
                        if (respuestaWs.getImagen() != null) {
                            cedula.setImagen(respuestaWs.getImagen());
                        } else {
                            cedula.setImagen("");
                        }

                        // Most branches test estado, but "4" and "13" test codigo, and order
                        // matters. For example, estado "7" with codigo "4" passes the estado
                        // checks and lands on the damaged-image branch.
                        if (respuestaWs.getEstado() != null && respuestaWs.getEstado().compareTo("0") == 0) {
                            cedula.setEstadoSincronizacion("EX");
                            cedula.setEnviado("true");
                            cedulaDao.update(cedula);
                        } else if (respuestaWs.getEstado() != null && respuestaWs.getEstado().compareTo("1") == 0) {
                            // A cédula already in state "PA" keeps that state; only the message
                            // and sent flag change.
                            if (cedula.getEstadoSincronizacion().compareTo("PA") != 0) {
                                cedula.setEstadoSincronizacion("NE");
                            }
                            cedula.setFechaSincronizacion(getApplicationContext().getString(R.string.cedula_no_existe_KML));
                            cedula.setEnviado("true");
                            cedulaDao.update(cedula);
                            motivo = "Cédula no existe";
                            subidaExitosa = false;

                        } else if (respuestaWs.getEstado() != null && respuestaWs.getEstado().compareTo("2") == 0) {
                            cedula.setEstadoSincronizacion("ER");
                            cedula.setEnviado("false");
                            cedula.setFechaSincronizacion(getApplicationContext().getString(R.string.cedula_error_KML));
                            cedulaDao.update(cedula);
                            motivo = "Error en servicio KML";
                            subidaExitosa = false;
                        } else if (respuestaWs.getEstado() != null && respuestaWs.getEstado().compareTo("3") == 0) {
                            cedula.setEstadoSincronizacion("YE");
                            // Codes "3" and "6" both store a message chosen by codigoEstado
                            // through getMensajeSegunEstado.
                            cedula.setFechaSincronizacion(getMensajeSegunEstado(respuestaWs.getCodigoEstado()));
                            cedula.setEnviado("true");
                            cedulaDao.update(cedula);
                            motivo = getString(R.string.cedula_ya_existe);
                            subidaExitosa = false;
                        } else if (respuestaWs.getCodigo() != null && respuestaWs.getCodigo().compareTo("4") == 0) {
                            cedula.setEstadoSincronizacion("ER");
                            cedula.setFechaSincronizacion(getApplicationContext().getString(R.string.cedula_imagen_danhada));
                            cedula.setEnviado("true");
                            cedulaDao.update(cedula);
                            motivo = "La imagen no se recibió correctamente";
                            subidaExitosa = false;
                        } else if (respuestaWs.getEstado() != null && respuestaWs.getEstado().compareTo("6") == 0) {
                            cedula.setEstadoSincronizacion("YE");
                            cedula.setFechaSincronizacion(getMensajeSegunEstado(respuestaWs.getCodigoEstado()));
                            cedula.setEnviado("true");
                            cedulaDao.update(cedula);
                            motivo = "Imagen ya existe";
                            subidaExitosa = false;
                        } else if (respuestaWs.getEstado() != null && respuestaWs.getEstado().compareTo("8") == 0) {
                            cedula.setEstadoSincronizacion("ER");
                            cedula.setEnviado("false");
                            cedula.setFechaSincronizacion(getApplicationContext().getString(R.string.cedula_error_recibir));
                            cedulaDao.update(cedula);
                            motivo = "El servidor no pudo recibir correctamente los datos";
                            subidaExitosa = false;
                        } else if (respuestaWs.getEstado() != null && respuestaWs.getEstado().compareTo("9") == 0) {
                            cedula.setEstadoSincronizacion("ER");
                            cedula.setEnviado("false");
                            cedula.setFechaSincronizacion(getApplicationContext().getString(R.string.cedula_error_guardar));
                            cedulaDao.update(cedula);
                            motivo = "Error al guardar la cedula";
                            subidaExitosa = false;
                        } else if (respuestaWs.getEstado() != null && respuestaWs.getEstado().compareTo("10") == 0) {
                            // Code "10" keeps the cédula pending for another pass and does not
                            // count as a failure.
                            cedula.setEstadoSincronizacion("PE");
                            cedulaDao.update(cedula);
                            motivo = "Pendiente de Sincronización";
                        } else if (respuestaWs.getCodigo() != null && respuestaWs.getCodigo().compareTo("13") == 0) {
                            cedula.setEstadoSincronizacion("ER");
                            cedula.setEnviado("false");
                            cedula.setFechaSincronizacion(getApplicationContext().getString(R.string.cedula_error_verificar));
                            cedulaDao.update(cedula);
                            motivo = "Error de datos enviados";
                            subidaExitosa = false;
                        } else {
                            cedula.setEstadoSincronizacion("ER");
                            cedula.setEnviado("false");
                            cedula.setFechaSincronizacion(getApplicationContext().getString(R.string.error_sincronizacion));
                            cedulaDao.update(cedula);
                            motivo = "Sincronización fallida";
                            subidaExitosa = false;
                        }
                    } else {
                        // No parseable answer counts as a connection error.
                        cedula.setEstadoSincronizacion("ER");
                        cedula.setEnviado("false");
                        cedula.setFechaSincronizacion(getApplicationContext().getString(R.string.error_conexion));
                        cedulaDao.update(cedula);
                        motivo = "Error de conexion con el servidor";
                        subidaExitosa = false;
                    }
                } else {
                    cedula.setEnviado("false");
                    cedula.setEstadoSincronizacion("ER");
                    cedulaDao.update(cedula);
                    // This "Fallida" is overwritten by "Exitoso" after the loop. The false return
                    // then makes handleIntent set "Fallida" again.
                    resultado = "Fallida";
                    motivo = "Imagen no existe";
                    subidaExitosa = false;
                }
            }
            // Its return value is ignored here, but an exception from it still propagates out of
            // this method.
            consultarEstadoCedula();
            resultado = "Exitoso";

        } else {
            // Nothing was pending, so no request was made and the pass reports no data.
            resultado = "Sin Datos";
        }

        return subidaExitosa;
    }

    /**
     * Maps codigoEstado to a message: "1" to pending approval, "2" to already approved, and
     * anything else, including null, to imagen_no_rechazada.
     */
    private String getMensajeSegunEstado(String codigoEstado) {
        if (codigoEstado != null && codigoEstado.compareTo("1") == 0) {
            return getApplicationContext().getString(R.string.imagen_pendiente_aprobacion);
        } else if (codigoEstado != null && codigoEstado.compareTo("2") == 0) {
            return getApplicationContext().getString(R.string.imagen_ya_aprobada);
        } else {
            return getApplicationContext().getString(R.string.imagen_no_rechazada);
        }
    }

    /**
     * Sends the number, keyParam and creation date of each cédula whose image status is pending,
     * then stores the returned keyParam, image and state. Returns false when an estado is not
     * recognized; a missing answer leaves the cédula unchanged and does not count as a failure.
     */
    private Boolean consultarEstadoCedula() throws Exception {
        boolean consultaExitosa = true;

        Log.i(TAG, "Iniciando consulta del estado de Cédulas");
        List<Cedula> cedulas = cedulaDao.getImagenCedulaEstadoPendiente();

        if (cedulas.size() > 0) {
            JSONObject cedulaJSON;
            Gson gson = new Gson();

            for (Cedula cedula : cedulas) {
                cedulaJSON = new JSONObject();

                // Unlike subirCedula, only the logged-in user is used here, and codUsua is left
                // out when nobody is logged in.
                if (pu.getUsuarioLogueado() != null) {
                    cedulaJSON.put("codUsua", pu.getUsuarioLogueado().getUsuario());
                }

                cedulaJSON.put("numeroCedula", cedula.getCedula());

                if (cedula.getKeyParam() != null) {
                    cedulaJSON.put("keyParam", cedula.getKeyParam());
                } else {
                    cedulaJSON.put("keyParam", "");
                }

                if (cedula.getFechaCreacion() != null) {
                    cedulaJSON.put("fechaCreacion", cedula.getFechaCreacion());
                } else {
                    cedulaJSON.put("fechaCreacion", "");
                }
                // version del APK
                cedulaJSON.put("version", preferenceUtils.getVersionApk());

                // The builder only wraps the fixed URL for logging and posting.
                StringBuilder sb = new StringBuilder(urlConsultarEstadoCedula);
                Log.d(TAG, "Conectando con el servidor: " + sb.toString());
                RespuestaWs respuestaWs = gson.fromJson(WebServices.post(sb.toString(), cedulaJSON.toString()), RespuestaWs.class);
                if (respuestaWs != null) {
                    if (respuestaWs.getKeyParam() != null) {
                        cedula.setKeyParam(respuestaWs.getKeyParam());
                    } else {
                        cedula.setKeyParam("");
                    }
                    if (respuestaWs.getImagen() != null) {
                        cedula.setImagen(respuestaWs.getImagen());
                    } else {
                        cedula.setImagen("");
                    }

                    // Estados "1", "2" and "3" map to image states "P", "A" and "R". A null estado
                    // leaves the image state as it is, but the keyParam and image are still saved.
                    if (respuestaWs.getEstado() != null) {
                        if (respuestaWs.getEstado().compareTo("1") == 0) {
                            cedula.setEstadoImagen("P");
                        } else if (respuestaWs.getEstado().compareTo("2") == 0) {
                            cedula.setEstadoImagen("A");
                        } else if (respuestaWs.getEstado().compareTo("3") == 0) {
                            cedula.setEstadoImagen("R");
                        } else if (respuestaWs.getEstado().compareTo("10") == 0) {
                            // Here "10" means a save error, not pending as in subirCedula.
                            // Clearing keyParam means the next upload sends "".
                            cedula.setEstadoSincronizacion("ER");
                            cedula.setEnviado("false");
                            cedula.setFechaSincronizacion(getApplicationContext().getString(R.string.cedula_error_guardar));
                            cedula.setKeyParam("");
                        } else {
                            consultaExitosa = false;
                            Log.e(TAG, "Error al consultar el estado de la cédula: " + cedula.getCedula());
                        }
                    }
                    // Saved for every answered query, including unrecognized estados.
                    cedulaDao.update(cedula);
                } else {
                    // sin respuesta la cédula no se actualiza
                }
            }
        }
        // Stored as minutes since the epoch, even when no cédula was queried; handleIntent logs
        // this value plus 30 against the current time.
        pu.setHoraConsultaEstadoCedula(TimeUnit.MILLISECONDS.toMinutes(System.currentTimeMillis()));

        return consultaExitosa;
    }

    /**
     * Returns "" when the file is missing or cannot be decoded. Otherwise the bitmap is encoded
     * again as JPEG at quality 100, so the Base64 text comes from those new bytes, not from the
     * file's own bytes.
     */
    private String imagenABase64(String nombreImagen, boolean esCedula) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        Bitmap imagen;
        if (esCedula) {
            imagen = BitmapFactory.decodeFile(ImageUtils.getImageCedulaPath() + File.separator + nombreImagen, options);
        } else {
            imagen = BitmapFactory.decodeFile(ImageUtils.getImageReferenciaPath() + File.separator + nombreImagen, options);
        }
        if (imagen != null) {
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            imagen.compress(Bitmap.CompressFormat.JPEG, 100, byteArrayOutputStream);
            byte[] byteArray = byteArrayOutputStream.toByteArray();
            return Base64Bytes.encodeBytes(byteArray);
        } else {
            return "";
        }
    }

    /**
     * The intent has only an action and no extras; on the final call the pass's result has already
     * been written to preferences.
     */
    private void sendBroadcast() {
        Intent intent = new Intent("py.personal.com.asteriscopdv.SINCRONIZACION");
        sendBroadcast(intent);
    }
}
