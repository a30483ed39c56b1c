/*
 * Keeps the app's session, profile and flag state in one private SharedPreferences file and
 * rebuilds model objects from it. Every getter reads through getPreferences with a fixed default,
 * and every setter takes a fresh editor from getEditor and calls apply. The in-memory store
 * therefore changes at once, while the disk write happens in the background. Composite models
 * (UsuarioInfo, Perfil, Token) are flattened into one key per field on write and put back together
 * on read, where null checks decide whether nested parts come back as null. The login-credential
 * and user-info paths share the "recordado" key.
 */
package py.com.personal.asteriscopdv.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import py.com.personal.asteriscopdv.app.MyApplication;
import py.com.personal.asteriscopdv.models.ConsultaGrupo;
import py.com.personal.asteriscopdv.models.ConsultaPin;
import py.com.personal.asteriscopdv.models.InfoLinea;
import py.com.personal.asteriscopdv.models.InfoMaxicarga;
import py.com.personal.asteriscopdv.models.Perfil;
import py.com.personal.asteriscopdv.models.Prestame;
import py.com.personal.asteriscopdv.models.Token;
import py.com.personal.asteriscopdv.models.Usuario;
import py.com.personal.asteriscopdv.models.UsuarioInfo;
import py.com.personal.asteriscopdv.models.Valores;

public class PreferenceUtils {

    /**
     * Taken from MyApplication.getAppContext() when the object is built. Every instance opens the
     * same named file through it, so separate instances read and write the same data.
     */
    private final Context mContext = MyApplication.getAppContext();
    /**
     * Key strings are what the stored data is filed under. Changing any of these values makes
     * earlier saved entries unreachable, and reads then fall back to their defaults.
     * getUltimaSincAsDate reads this key as a long of epoch milliseconds.
     */
    private static final String KEY_ULTIMO_PREST = "ultimo_prestamo";
    private static final String KEY_VERIFICAR_PIN = "verificar_pin";
    /**
     * These three values equal the literals "usuario", "clave" and "recordado" that
     * setUsuarioLogueado, getUsuarioLogueado, isUsuarioRecordado and olvidarUsuario write
     * directly, so both spellings address the same entries.
     */
    private static final String KEY_USUARIO = "usuario";
    private static final String KEY_CLAVE = "clave";
    /**
     * Same string as the "recordado" literal, so recordarUsarioInfo and the login methods set one
     * shared flag.
     */
    private static final String KEY_RECORDADO_INFO = "recordado";
    private static final String KEY_INFO_ACTIVADOR = "KEY_INFO_ACTIVADOR";
    private static final String KEY_INFO_ENVIOS_PERSONALES = "KEY_INFO_ENVIOS_PERSONALES";
    private static final String KEY_INFO_MAXI_CARGA = "KEY_INFO_MAXI_CARGA";
    private static final String KEY_INFO_RAZON_SOCIAL = "KEY_INFO_RAZON_SOCIAL";
    private static final String KEY_INFO_CODIGO_IVR = "KEY_INFO_CODIGO_IVR";
    private static final String KEY_INFO_ID_PDV = "KEY_INFO_ID_PDV";
    private static final String KEY_INFO_NUMERO_LINEA = "KEY_INFO_NUMERO_LINEA";
    private static final String KEY_LOGIN_NUMERO_NOTIFICACION = "KEY_LOGIN_NUMERO_NOTIFICACION";
    private static final String KEY_CONSULTA_ESTADO_CEDULA = "KEY_CONSULTA_ESTADO_CEDULA";

    private static final String KEY_PERFIL_INFO_LINEA_ES_INTERNET = "KEY_PERFIL_INFO_LINEA_ES_INTERNET";
    private static final String KEY_PERFIL_INFO_LINEA_ESTADO_LINEA = "KEY_PERFIL_INFO_LINEA_ESTADO_LINEA";
    private static final String KEY_PERFIL_INFO_LINEA_CLASE_COMERCIAL = "KEY_PERFIL_INFO_LINEA_CLASE_COMERCIAL";
    private static final String KEY_PERFIL_INFO_MAXICARGA_ES_MAXICARGA = "KEY_PERFIL_INFO_MAXICARGA_ES_MAXICARGA";
    private static final String KEY_PERFIL_RESPUESTA = "KEY_PERFIL_RESPUESTA";

    private static final String KEY_PERFIL_PRESTAME = "KEY_PERFIL_PRESTAME";
    private static final String KEY_PERFIL_INFO_MAXICARGA_DEUDA_PRESTAME = "KEY_PERFIL_INFO_MAXICARGA_DEUDA_PRESTAME";
    private static final String KEY_PERFIL_INFO_MAXICARGA_FECHA_PRESTAME = "KEY_PERFIL_INFO_MAXICARGA_FECHA_PRESTAME";
    private static final String KEY_PERFIL_INFO_MAXICARGA_HABILITADO = "KEY_PERFIL_INFO_MAXICARGA_HABILITADO";
    private static final String KEY_PERFIL_INFO_MAXICARGA_MONTO_MAXIMO = "KEY_PERFIL_INFO_MAXICARGA_MONTO_MAXIMO";
    private static final String KEY_PERFIL_INFO_MAXICARGA_MONTO_MINIMO= "KEY_PERFIL_INFO_MAXICARGA_MONTO_MINIMO";
    private static final String KEY_PERFIL_INFO_MAXICARGA_VALORES= "KEY_PERFIL_INFO_MAXICARGA_VALORES";

    private static final String KEY_PERFIL_PIN = "KEY_PERFIL_PIN";
    private static final String KEY_PERFIL_ESTADO_PIN = "KEY_PERFIL_ESTADO_PIN";
    private static final String KEY_PERFIL_GRUPO = "KEY_PERFIL_GRUPO";
    private static final String KEY_PERFIL_GRUPO_MONTO_MINIMO = "KEY_PERFIL_GRUPO_MONTO_MINIMO";
    private static final String KEY_PERFIL_GRUPO_MONTO_MAXIMO = "KEY_PERFIL_GRUPO_MONTO_MAXIMO";
    private static final String KEY_PERFIL_GRUPO_HABILITADO = "KEY_PERFIL_GRUPO_HABILITADO";
    private static final String KEY_RESULTADO_SINCRONIZACION = "KEY_RESULTADO_SINCRONIZACION";
    private static final String KEY_MOTIVO_SINCRONIZACION= "KEY_MOTIVO_SINCRONIZACION";
    private static final String KEY_FECHA_ULTIMA_SINCRONIZACION= "KEY_FECHA_ULTIMA_SINCRONIZACION";
    private static final String KEY_VERIFICAR_LOGIN_ALTA = "KEY_VERIFICAR_LOGIN_ALTA";
    private static final String KEY_VERIFICAR_LOGIN_ACTIVACION = "KEY_VERIFICAR_LOGIN_ACTIVACION";

    private static final String KEY_IVR_ACTIVACION = "KEY_IVR_ACTIVACION";
    private static final String KEY_PIN_IVR_ACTIVACION = "KEY_PIN_IVR_ACTIVACION";
    private static final String KEY_ES_LINEA = "KEY_ES_LINEA";

    private static final String KEY_ACCESS_TOKEN = "KEY_ACCESS_TOKEN";
    private static final String KEY_TOKEN_TYPE = "KEY_TOKEN_TYPE";
    private static final String KEY_EXPIRE_IN = "KEY_EXPIRE_IN";
    private static final String KEY_SCOPE = "KEY_SCOPE";

    /**
     * These keys have no KEY_ prefix in their stored names, and the coordinates are kept as
     * strings rather than numbers.
     */
    private static final String KEY_LOCALIZACION_LATITUD = "LATITUD";
    private static final String KEY_LOCALIZACION_LONGITUD = "LONGITUD";

    private static final String KEY_SMS_RECIBIDO = "KEY_SMS_RECIBIDO";
    private static final String KEY_ES_UPDATE = "KEY_ES_UPDATE";
    private static final String KEY_ES_PRIMERA_VEZ = "KEY_ES_PRIMERA_VEZ";

    private static final String KEY_DIAS_POST_VENCIMIENTO = "KEY_DIAS_POST_VENCIMIENTO";
    private static final String KEY_APK_VERSION = "KEY_APK_VERSION";
    private static final String KEY_MOSTRAR_AYUDA_MENU_LATERAL = "KEY_MOSTRAR_AYUDA_MENU_LATERAL";
    private static final String KEY_MOSTRAR_AYUDA_ESCANEO_SIM = "KEY_MOSTRAR_AYUDA_ESCANEO_SIM";
    private static final String KEY_PARCHE_CEDULAS_2019 = "KEY_PARCHE_CEDULAS_2019";

    private static final String KEY_DESCARGA_OFERTAS = "KEY_DESCARGA_OFERTAS";
    private static final String KEY_DESCARGA_COMPARATIVOS = "KEY_DESCARGA_COMPARATIVOS";
    private static final String KEY_DESCARGA_SABIASQUE = "KEY_DESCARGA_SABIASQUE";
    private static final String KEY_DESCARGA_BENEFICIOS = "KEY_DESCARGA_BENEFICIOS";
    private static final String KEY_DESCARGA_INFO = "KEY_DESCARGA_INFO";
    private static final String KEY_DESCARGA_COTIZACIONES = "KEY_DESCARGA_COTIZACIONES";
    private static final String KEY_PETICION_CITAS = "KEY_PETICION_CITAS";
    private static final String KEY_RESERVA_ID = "KEY_RESERVA_ID";
    /**
     * The stored name differs from the constant's name, so renaming either to match the other
     * would orphan existing values.
     */
    private static final String KEY_PANTALLA_RESULTADO_ESCANEO = "KEY_PANTALLA_SCANEO";
    private static final String KEY_CAMBIO_SIM = "KEY_CAMBIO_SIM";
    private static final String KEY_IS_FROM_LOGIN = "KEY_IS_FROM_LOGIN";
    private static final String KEY_USUARIO_LOGIN = "KEY_USUARIO_LOGIN";
    private static final String KEY_PASS_USER = "KEY_PASS_USER";

    /**
     * Both this method and getEditor must use the same file name and MODE_PRIVATE, or writes and
     * reads would land in different files.
     */
    public SharedPreferences getPreferences() {
        return mContext.getSharedPreferences("PrefereciasPersonalVentas", Context.MODE_PRIVATE);
    }

    public SharedPreferences.Editor getEditor()
    {
        // Each call returns a new editor whose puts stay invisible to readers until apply is
        // called on it.
        return mContext.getSharedPreferences("PrefereciasPersonalVentas", Context.MODE_PRIVATE).edit();
    }

    public Boolean getPINVerificado(){
        return getPreferences().getBoolean(KEY_VERIFICAR_PIN,false);
    }

    public void setPINVerificado(Boolean verfificado){
        SharedPreferences.Editor editor = this.getEditor();
        // putBoolean takes a primitive, so a null Boolean argument throws on unboxing here, as in
        // every Boolean setter of this class.
        editor.putBoolean(KEY_VERIFICAR_PIN,verfificado);
        editor.apply();
    }

    public void setUsuarioLogueado(String usuario, String clave, Boolean recordado){
        SharedPreferences.Editor editor = this.getEditor();
        // Credentials and the remember flag go into one editor and one apply, so they are stored
        // together.
        editor.putBoolean("recordado",recordado);
        editor.putString("usuario",usuario);
        editor.putString("clave",clave);
        editor.apply();
    }

    public Boolean isUsuarioRecordado(){
        // Also returns true after recordarUsarioInfo has run, because that method sets the same
        // key.
        return getPreferences().getBoolean("recordado",false);
    }

    public Usuario getUsuarioLogueado () {
        SharedPreferences preferences = this.getPreferences();
        Usuario usuario = new Usuario();
        // The "" defaults mean a never-logged-in user yields a Usuario with empty strings, never a
        // null object or null fields.
        usuario.setUsuario(preferences.getString("usuario",""));
        usuario.setClave(preferences.getString("clave",""));
        return usuario;
    }

    public void olvidarUsuario() {
            SharedPreferences.Editor editor = this.getEditor();
            // Writes false and empty strings rather than removing keys, so later reads return the
            // same values as the defaults. The token, user info, KEY_USUARIO_LOGIN and
            // KEY_PASS_USER are left as they are.
            editor.putBoolean("recordado",false);
            editor.putString("usuario","");
            editor.putString("clave","");
            // The SMS-received flag and the notification number are cleared with the credentials,
            // so getSmsRecibido and getNumeroNotificacion start over after forgetting the user.
            editor.putBoolean(KEY_SMS_RECIBIDO,false);
            editor.putString(KEY_LOGIN_NUMERO_NOTIFICACION,"");
            editor.apply();
    }


    // Información del Usuario
    public void recordarUsarioInfo(UsuarioInfo usuarioInfo) {
        SharedPreferences.Editor editor = this.getEditor();
        // Marks the shared "recordado" flag true as a side effect of saving the info block.
        editor.putBoolean(KEY_RECORDADO_INFO,true);
        editor.putString(KEY_INFO_ACTIVADOR,usuarioInfo.getActivador());
        editor.putString(KEY_INFO_ENVIOS_PERSONALES,usuarioInfo.getEnviospersonal());
        editor.putString(KEY_INFO_MAXI_CARGA,usuarioInfo.getMaxicarga());
        editor.putString(KEY_INFO_RAZON_SOCIAL,usuarioInfo.getRazonsocial());
        editor.putInt(KEY_INFO_CODIGO_IVR,usuarioInfo.getCodigoivr());
        editor.putInt(KEY_INFO_ID_PDV,usuarioInfo.getIdpdv());
        // All seven fields go in one apply, so a reader sees either the whole new block or none of
        // it.
        editor.putInt(KEY_INFO_NUMERO_LINEA,usuarioInfo.getNumero_linea());
        editor.apply();
    }


    public UsuarioInfo getUsarioInfo(){
        UsuarioInfo usuarioInfo = new UsuarioInfo();
        SharedPreferences preferences = this.getPreferences();
        usuarioInfo.setActivador(preferences.getString(KEY_INFO_ACTIVADOR,null));
        usuarioInfo.setEnviospersonal(preferences.getString(KEY_INFO_ENVIOS_PERSONALES,null));
        usuarioInfo.setMaxicarga(preferences.getString(KEY_INFO_MAXI_CARGA,null));
        usuarioInfo.setRazonsocial((preferences.getString(KEY_INFO_RAZON_SOCIAL,null)));
        // An IVR code of -1 marks "never stored", while the point-of-sale id and the line number
        // fall back to 0 and the text fields to null.
        usuarioInfo.setCodigoivr(preferences.getInt(KEY_INFO_CODIGO_IVR,-1));
        usuarioInfo.setIdpdv(preferences.getInt(KEY_INFO_ID_PDV,0));
        usuarioInfo.setNumero_linea(preferences.getInt(KEY_INFO_NUMERO_LINEA,0));
        return usuarioInfo;
    }

    public String getNumeroNotificacion(){
        return getPreferences().getString(KEY_LOGIN_NUMERO_NOTIFICACION,"");
    }
    public void setNumeroNotificacion(String numeroNotificacion){
        SharedPreferences.Editor editor = this.getEditor();
        editor.putString(KEY_LOGIN_NUMERO_NOTIFICACION, numeroNotificacion);
        editor.apply();
    }

    public Long getHoraConsultaEstadoCedula(){
        // Returns -1 until a time has been recorded, so callers can tell "never checked" from any
        // real timestamp.
        return getPreferences().getLong(KEY_CONSULTA_ESTADO_CEDULA,-1);
    }
    public void setHoraConsultaEstadoCedula(Long fechaHora){
        // The Long parameter is unboxed for putLong, so it must not be null.
        this.getEditor().putLong(KEY_CONSULTA_ESTADO_CEDULA,fechaHora).apply();
    }

    public Date getUltimaSincAsDate()
    {
        SharedPreferences preferences = this.getPreferences();
        // With nothing stored under KEY_ULTIMO_PREST, the fallback is the current time, so the
        // result is never null and reads as "now".
        return new Date(preferences.getLong(KEY_ULTIMO_PREST,
                System.currentTimeMillis()));
    }


    // INFORMACIÓN DEL USUARIO - PERFIL
    public void recordarUsarioPerfil(Perfil perfil) {
        SharedPreferences.Editor editor = this.getEditor();
        // Passing null to putString removes the key, so a profile with a null respuesta clears any
        // stored one.
        editor.putString(KEY_PERFIL_RESPUESTA,perfil.getRespuesta());

        // Información de linea
        if(perfil.getInfoLinea() != null) {
            // When getInfoLinea() is null these three keys are left untouched, so values from an
            // earlier profile stay stored and getUsarioPerfil will still rebuild them.
            editor.putString(KEY_PERFIL_INFO_LINEA_ES_INTERNET, perfil.getInfoLinea().getEsInternet());
            editor.putString(KEY_PERFIL_INFO_LINEA_ESTADO_LINEA, perfil.getInfoLinea().getEstadoLinea());
            editor.putString(KEY_PERFIL_INFO_LINEA_CLASE_COMERCIAL,perfil.getInfoLinea().getClaseComercial());
        }

        // Información de Maxicarga
        if(perfil.getInfoMaxicarga() != null){

            // getEsMaxicarga is the field getUsarioPerfil uses to decide whether any maxicarga
            // data comes back, so storing null here hides the loan, PIN and group data on read.
            editor.putString(KEY_PERFIL_INFO_MAXICARGA_ES_MAXICARGA,perfil.getInfoMaxicarga().getEsMaxicarga());
            if(perfil.getInfoMaxicarga().getPrestame() != null){
                // getValores() must be non-null in this branch, because getAllItems is called on
                // it directly. The string it returns is later handed back to the Valores
                // constructor by getUsarioPerfil.
                editor.putString(KEY_PERFIL_PRESTAME,"S");
                editor.putString(KEY_PERFIL_INFO_MAXICARGA_MONTO_MINIMO,perfil.getInfoMaxicarga().getPrestame().getMontoMinimo());
                editor.putString(KEY_PERFIL_INFO_MAXICARGA_MONTO_MAXIMO,perfil.getInfoMaxicarga().getPrestame().getMontoMaximo());
                editor.putString(KEY_PERFIL_INFO_MAXICARGA_HABILITADO,perfil.getInfoMaxicarga().getPrestame().getHabilitado());
                editor.putString(KEY_PERFIL_INFO_MAXICARGA_FECHA_PRESTAME,perfil.getInfoMaxicarga().getPrestame().getFecha_Prestame());
                editor.putString(KEY_PERFIL_INFO_MAXICARGA_DEUDA_PRESTAME,perfil.getInfoMaxicarga().getPrestame().getDeuda_Prestame());
                editor.putString(KEY_PERFIL_INFO_MAXICARGA_VALORES,perfil.getInfoMaxicarga().getPrestame().getValores().getAllItems());
            }else{
                editor.putString(KEY_PERFIL_PRESTAME,"N");
                // Removing the five loan fields makes them all read as null, which is exactly the
                // case in which getUsarioPerfil sets the loan to null. Valores is removed too and
                // then reads back as "".
                editor.remove(KEY_PERFIL_INFO_MAXICARGA_MONTO_MINIMO);
                editor.remove(KEY_PERFIL_INFO_MAXICARGA_MONTO_MAXIMO);
                editor.remove(KEY_PERFIL_INFO_MAXICARGA_HABILITADO);
                editor.remove(KEY_PERFIL_INFO_MAXICARGA_FECHA_PRESTAME);
                editor.remove(KEY_PERFIL_INFO_MAXICARGA_DEUDA_PRESTAME);
                editor.remove(KEY_PERFIL_INFO_MAXICARGA_VALORES);
            }
        }

        // Informacion CONSULTA PIN
        if(perfil.getInfoMaxicarga() != null && perfil.getInfoMaxicarga().getConsultaPin() != null){
            // Like the line block, a missing ConsultaPin leaves earlier PIN values in place rather
            // than clearing them. The same holds for ConsultaGrupo below.
            editor.putString(KEY_PERFIL_PIN,perfil.getInfoMaxicarga().getConsultaPin().getPin());
            editor.putString(KEY_PERFIL_ESTADO_PIN,perfil.getInfoMaxicarga().getConsultaPin().getEstadoPin());
        }

        // Informacion CONSULTA GRUPO
        if(perfil.getInfoMaxicarga() != null && perfil.getInfoMaxicarga().getConsultaGrupo() != null){
            editor.putString(KEY_PERFIL_GRUPO,perfil.getInfoMaxicarga().getConsultaGrupo().getGrupo());
            editor.putString(KEY_PERFIL_GRUPO_MONTO_MINIMO,perfil.getInfoMaxicarga().getConsultaGrupo().getMontoMinimo());
            editor.putString(KEY_PERFIL_GRUPO_MONTO_MAXIMO,perfil.getInfoMaxicarga().getConsultaGrupo().getMontoMaximo());
            editor.putString(KEY_PERFIL_GRUPO_HABILITADO,perfil.getInfoMaxicarga().getConsultaGrupo().getHabilitadoGrupo());
        }

        // A single apply commits every write and removal of this profile as one batch.
        editor.apply();
    }

    public Perfil getUsarioPerfil(){
        Perfil perfil = new Perfil();
        SharedPreferences preferences = this.getPreferences();
        // Missing keys default to null throughout, and null is what each presence check below
        // tests for.
        perfil.setRespuesta(preferences.getString(KEY_PERFIL_RESPUESTA,null));

        // Informacion de linea
        InfoLinea infoLinea = new InfoLinea();
        infoLinea.setEsInternet(preferences.getString(KEY_PERFIL_INFO_LINEA_ES_INTERNET,null));
        infoLinea.setEstadoLinea(preferences.getString(KEY_PERFIL_INFO_LINEA_ESTADO_LINEA,null));
        infoLinea.setClaseComercial(preferences.getString(KEY_PERFIL_INFO_LINEA_CLASE_COMERCIAL,null));
        // The line block is treated as absent only when all three fields are null. One stored
        // field is enough to return a populated InfoLinea with the others null.
        if(infoLinea.getEsInternet() == null && infoLinea.getClaseComercial() == null && infoLinea.getEstadoLinea() == null){
            perfil.setInfoLinea(null);
        }else{
            perfil.setInfoLinea(infoLinea);
        }

        // Informacion de Maxicarga
        InfoMaxicarga infoMaxicarga = new InfoMaxicarga();
        infoMaxicarga.setEsMaxicarga(preferences.getString(KEY_PERFIL_INFO_MAXICARGA_ES_MAXICARGA,null));

        // Información de prestame
        Prestame prestame = new Prestame();
        prestame.setDeuda_Prestame(preferences.getString(KEY_PERFIL_INFO_MAXICARGA_DEUDA_PRESTAME,null));
        prestame.setFecha_Prestame(preferences.getString(KEY_PERFIL_INFO_MAXICARGA_FECHA_PRESTAME, null));
        prestame.setHabilitado(preferences.getString(KEY_PERFIL_INFO_MAXICARGA_HABILITADO,null));
        prestame.setMontoMaximo(preferences.getString(KEY_PERFIL_INFO_MAXICARGA_MONTO_MAXIMO,null));
        prestame.setMontoMinimo(preferences.getString(KEY_PERFIL_INFO_MAXICARGA_MONTO_MINIMO,null));
        // Valores is always built, from "" when nothing is stored, and it takes no part in the
        // null test below.
        prestame.setValores(new Valores(preferences.getString(KEY_PERFIL_INFO_MAXICARGA_VALORES,"")));
        // Example: after a profile whose loan was null, the five keys were removed, every getter
        // here returns null, and the loan comes back as null even though a Valores object was
        // built.
        if(prestame.getDeuda_Prestame() == null && prestame.getFecha_Prestame() == null
            && prestame.getHabilitado() == null && prestame.getMontoMaximo() == null
                && prestame.getMontoMinimo() == null){
            infoMaxicarga.setPrestame(null);
        }else{
            infoMaxicarga.setPrestame(prestame);
        }

        // Informacion de las consultas
        ConsultaPin consultaPin = new ConsultaPin();
        consultaPin.setPin(preferences.getString(KEY_PERFIL_PIN,null));
        consultaPin.setEstadoPin(preferences.getString(KEY_PERFIL_ESTADO_PIN,null));
        // The PIN and group objects are attached unconditionally, so a rebuilt maxicarga block
        // always has non-null ConsultaPin and ConsultaGrupo, possibly with all fields null.
        infoMaxicarga.setConsultaPin(consultaPin);

        //Informacion consulta grupo
        ConsultaGrupo consultaGrupo = new ConsultaGrupo();
        consultaGrupo.setGrupo(preferences.getString(KEY_PERFIL_GRUPO,null));
        consultaGrupo.setMontoMinimo(preferences.getString(KEY_PERFIL_GRUPO_MONTO_MINIMO,null));
        consultaGrupo.setMontoMaximo(preferences.getString(KEY_PERFIL_GRUPO_MONTO_MAXIMO,null));
        consultaGrupo.setHabilitadoGrupo(preferences.getString(KEY_PERFIL_GRUPO_HABILITADO,null));
        infoMaxicarga.setConsultaGrupo(consultaGrupo);

        // Si la info de maxicarga es nula entonces lo seteo en nulo. Sino, utilizo este objeto.
        if(infoMaxicarga.getEsMaxicarga() == null) {
            perfil.setInfoMaxicarga(null);
        }else{
            perfil.setInfoMaxicarga(infoMaxicarga);
        }

        return perfil;
    }


    // SINCRONIZACIÓN
    public String getResultadoSincronizacion(){
        // Result, motive and date of the last sync each default to "" until first written.
        return getPreferences().getString(KEY_RESULTADO_SINCRONIZACION,"");
    }
    public void setResultadoSincronizacion(String resultadoSincronizacion){
        SharedPreferences.Editor editor = this.getEditor();
        editor.putString(KEY_RESULTADO_SINCRONIZACION, resultadoSincronizacion);
        editor.apply();
    }
    public String getMotivoSincronizacion(){
        return getPreferences().getString(KEY_MOTIVO_SINCRONIZACION,"");
    }
    public void setMotivoSincronizacion(String motivo){
        SharedPreferences.Editor editor = this.getEditor();
        editor.putString(KEY_MOTIVO_SINCRONIZACION, motivo);
        editor.apply();
    }
    public String getFechaUltimaSincronizacion(){
        // Returns the formatted text written by setFechaUltimaSincronizacion, not a Date, so
        // callers needing a Date must parse it with the same pattern.
        return getPreferences().getString(KEY_FECHA_ULTIMA_SINCRONIZACION,"");
    }
    public void setFechaUltimaSincronizacion(Date fecha){

        // Two-digit day and month, four-digit year, then 24-hour time to the second.
        // SimpleDateFormat built this way uses the device's default locale and time zone.
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
        SharedPreferences.Editor editor = this.getEditor();
        editor.putString(KEY_FECHA_ULTIMA_SINCRONIZACION,dateFormat.format(fecha));
        editor.apply();
    }

    public Boolean getVerificarLoginAlta(){
        // Defaults to true, unlike the activation check below which defaults to false, so the
        // sign-up check is on until explicitly turned off.
        return getPreferences().getBoolean(KEY_VERIFICAR_LOGIN_ALTA,true);
    }
    public void setVerificarLoginAlta(Boolean mostrar){
        SharedPreferences.Editor editor = this.getEditor();
        editor.putBoolean(KEY_VERIFICAR_LOGIN_ALTA, mostrar);
        editor.apply();
    }
    public Boolean getVerificarLoginActivacion(){
        return getPreferences().getBoolean(KEY_VERIFICAR_LOGIN_ACTIVACION,false);
    }
    public void setVerificarLoginActivacion(Boolean mostrar){
        SharedPreferences.Editor editor = this.getEditor();
        editor.putBoolean(KEY_VERIFICAR_LOGIN_ACTIVACION, mostrar);
        editor.apply();
    }

    // CONFIGURACIÓN AYUDA
    public void setMostrarAyudaLateral(Boolean mostar){
        SharedPreferences.Editor editor = this.getEditor();
        editor.putBoolean(KEY_MOSTRAR_AYUDA_MENU_LATERAL, mostar);
        editor.apply();
    }
    public Boolean getMostrarAyudaMenuLateral(){
        // Both help screens default to true, so help shows until a setter stores false.
        return getPreferences().getBoolean(KEY_MOSTRAR_AYUDA_MENU_LATERAL,true);
    }
    public Boolean getMostrarAyudaEscaneoSim(){ return getPreferences().getBoolean(KEY_MOSTRAR_AYUDA_ESCANEO_SIM,true);}
    public void setMostrarAyudaEscaneoSim(Boolean mostrar){
        this.getEditor().putBoolean(KEY_MOSTRAR_AYUDA_ESCANEO_SIM,mostrar).apply();
    }
    /**
     * Returns "" when no version has been stored.
     */
    public String getVersionApk(){ return getPreferences().getString(KEY_APK_VERSION,"");}
    public void setVersionApk(String version){
        this.getEditor().putString(KEY_APK_VERSION,version).apply();
    }

    // DATOS ACTIVACIÓN IVR
    public Integer getCodigoIVRActivacion(){return getPreferences().getInt(KEY_IVR_ACTIVACION,-1);}
    public void setCodigoIVRActivacion(Integer codigoIVR){
        // The Integer is unboxed for putInt, so null throws. getCodigoIVRActivacion returns -1
        // until a code has been stored.
        this.getEditor().putInt(KEY_IVR_ACTIVACION,codigoIVR).apply();
    }

    public String getPinIVRActivacion(){return getPreferences().getString(KEY_PIN_IVR_ACTIVACION,"");}
    public void setPinIVRActivacion(String pin){
        this.getEditor().putString(KEY_PIN_IVR_ACTIVACION,pin).apply();
    }

    public Boolean esLinea(){ return getPreferences().getBoolean(KEY_ES_LINEA,false);}
    public void setEsLinea(Boolean esLinea){ this.getEditor().putBoolean(KEY_ES_LINEA,esLinea).apply();}

    public Boolean getEsUpdate(){ return getPreferences().getBoolean(KEY_ES_UPDATE,false);}
    public void setEsUpdate(Boolean esUpdate){ this.getEditor().putBoolean(KEY_ES_UPDATE,esUpdate).apply();}

    /**
     * Defaults to true, so a fresh install counts as the first run until false is stored.
     */
    public Boolean getEsPrimeraVez(){ return getPreferences().getBoolean(KEY_ES_PRIMERA_VEZ,true);}
    public void setEsPrimeraVez(Boolean esPrimeraVez){ this.getEditor().putBoolean(KEY_ES_PRIMERA_VEZ,esPrimeraVez).apply();}

    // Token
    public Token getToken(){
        SharedPreferences preferences = this.getPreferences();
        Token token = new Token();
        // Any of the four token fields being absent makes the whole token null. For example, a
        // token saved with a null scope had that key removed by putString, so this method returns
        // null.
        if(preferences.getString(KEY_ACCESS_TOKEN,null) == null)
            return null;
        else if(preferences.getString(KEY_TOKEN_TYPE,null) == null)
            return null;
        else if(preferences.getString(KEY_EXPIRE_IN,null) == null)
            return null;
        else if(preferences.getString(KEY_SCOPE,null) == null)
            return null;
        else{
            // Each key is read a second time here, and after the checks above none of the four
            // values can be null.
            token.setAccess_token(preferences.getString(KEY_ACCESS_TOKEN,null));
            token.setToken_type(preferences.getString(KEY_TOKEN_TYPE,null));
            token.setExpires_in(preferences.getString(KEY_EXPIRE_IN,null));
            token.setScope(preferences.getString(KEY_SCOPE,null));
        }
        return token;
    }
    public void setToken(Token token){
        SharedPreferences.Editor editor = this.getEditor();
        // A null field removes its key rather than storing null, which later makes getToken return
        // null.
        editor.putString(KEY_ACCESS_TOKEN,token.getAccess_token());
        editor.putString(KEY_TOKEN_TYPE,token.getToken_type());
        editor.putString(KEY_EXPIRE_IN,token.getExpires_in());
        editor.putString(KEY_SCOPE,token.getScope());
        editor.apply();
    }

    public String getLatitud(){
        // Both coordinates default to the string "0.0", so callers always get parseable text even
        // before any location is saved.
        return getPreferences().getString(KEY_LOCALIZACION_LATITUD,"0.0");
    }
    public String getLongitud(){
        return getPreferences().getString(KEY_LOCALIZACION_LONGITUD,"0.0");
    }
    public void setUtlimaUbicacion(String latitud,String longitud){
        // Each coordinate is written through its own editor and its own apply, not as one batch.
        this.getEditor().putString(KEY_LOCALIZACION_LATITUD,latitud).apply();
        this.getEditor().putString(KEY_LOCALIZACION_LONGITUD,longitud).apply();
    }

    public Boolean getSmsRecibido(){ return getPreferences().getBoolean(KEY_SMS_RECIBIDO,false);}
    public void setSmsRecibido(Boolean esLinea){ this.getEditor().putBoolean(KEY_SMS_RECIBIDO,esLinea).apply();}

    public Boolean getParcheCedula2019(){ return getPreferences().getBoolean(KEY_PARCHE_CEDULAS_2019,false);}
    public void setParcheCedula2019(Boolean bool){ this.getEditor().putBoolean(KEY_PARCHE_CEDULAS_2019,bool).apply();}

    public Boolean getDescargaOfertas(){return getPreferences().getBoolean(KEY_DESCARGA_OFERTAS,false);}
    public void setDescargaOfertas(Boolean bool){ this.getEditor().putBoolean(KEY_DESCARGA_OFERTAS,bool).apply();}

    public Boolean getDescargaComparativos(){return getPreferences().getBoolean(KEY_DESCARGA_COMPARATIVOS,false);}
    public void setDescargaComparativos(Boolean bool){ this.getEditor().putBoolean(KEY_DESCARGA_COMPARATIVOS,bool).apply();}

    public Boolean getDescargaSabiasQue(){return getPreferences().getBoolean(KEY_DESCARGA_SABIASQUE,false);}
    public void setDescargaSabiasQue(Boolean bool){ this.getEditor().putBoolean(KEY_DESCARGA_SABIASQUE,bool).apply();}

    public Boolean getDescargaInfo(){return getPreferences().getBoolean(KEY_DESCARGA_INFO,false);}
    public void setDescargaInfo(Boolean bool){ this.getEditor().putBoolean(KEY_DESCARGA_INFO,bool).apply();}

    public Boolean getDescargaBeneficios(){return getPreferences().getBoolean(KEY_DESCARGA_BENEFICIOS,false);}
    public void setDescargaBeneficios(Boolean bool){ this.getEditor().putBoolean(KEY_DESCARGA_BENEFICIOS,bool).apply();}

    public Boolean getDescargaCotizaciones(){return getPreferences().getBoolean(KEY_DESCARGA_COTIZACIONES,false);}
    public void setDescargaCotizaciones(Boolean bool){ this.getEditor().putBoolean(KEY_DESCARGA_COTIZACIONES,bool).apply();}

    // horario peticion de citas
    public long getHorarioPeticion(){ return getPreferences().getLong(KEY_PETICION_CITAS,0);}
    /**
     * The request time defaults to 0 when none has been stored.
     */
    public void setHorarioPeticion(long horario){ this.getEditor().putLong(KEY_PETICION_CITAS,horario).apply();}

    // Reserva ID
    public String getReservaId(){ return getPreferences().getString(KEY_RESERVA_ID,"");}
    /**
     * The reservation id defaults to "" until this setter stores one.
     */
    public void setSetReservaId(String reservaId){ this.getEditor().putString(KEY_RESERVA_ID,reservaId).apply();}

    public Boolean getPantallaEscaneo(){ return getPreferences().getBoolean(KEY_PANTALLA_RESULTADO_ESCANEO,false);}
    public void setPantallaEscaneo(Boolean mostrar){ this.getEditor().putBoolean(KEY_PANTALLA_RESULTADO_ESCANEO,mostrar).apply();}

    //Cambio de sim
    public String getCambioSim(){ return getPreferences().getString(KEY_CAMBIO_SIM,"");}
    /**
     * Stored as free text, and it reads back as "" until set.
     */
    public void setCambioSim(String cambiosim){ this.getEditor().putString(KEY_CAMBIO_SIM,cambiosim).apply();}

    //Is from login
    public Boolean getIsFromLogin(){return getPreferences().getBoolean(KEY_IS_FROM_LOGIN,false);}
    /**
     * The login-origin flag defaults to false.
     */
    public void setIsFromLogin(Boolean isFromLogin){this.getEditor().putBoolean(KEY_IS_FROM_LOGIN,isFromLogin).apply();}

    public String getUsuarioLogin(){ return getPreferences().getString(KEY_USUARIO_LOGIN,"");}
    /**
     * Separate from the "usuario" key that setUsuarioLogueado writes, so olvidarUsuario does not
     * clear this value.
     */
    public void setUsuarioLogin(String usuario){ this.getEditor().putString(KEY_USUARIO_LOGIN,usuario).apply();}

    public String getDiasPostVencimiento(){ return getPreferences().getString(KEY_DIAS_POST_VENCIMIENTO,"");}
    /**
     * Kept as a string, so callers parse it themselves. It defaults to "".
     */
    public void setDiasPostVencimiento(String codigo){ this.getEditor().putString(KEY_DIAS_POST_VENCIMIENTO,codigo).apply();}


    // Preference Pass User
    public String getPassUserBase64(){ return getPreferences().getString(KEY_PASS_USER,"");}
    /**
     * getPassUserBase64 returns the encoded text exactly as stored, without decoding, or "" when
     * nothing has been saved. A null password throws here at getBytes.
     */
    public void setPassUserBase64(String passwordUser) {
        // getBytes and the new String below both use the platform default charset, so the
        // encoder's output bytes are turned back into text with that charset.
        byte[] passUserBytes = passwordUser.getBytes();
        passUserBytes = Base64.encode(passUserBytes);
        this.getEditor().putString(KEY_PASS_USER, new String(passUserBytes)).apply();
    }

}
