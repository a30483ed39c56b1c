/*
 * Holds app-wide keys that components share: broadcast actions, notification ids and group keys,
 * OAuth client fields, notification and image type names, intent extra keys and cache directory
 * names. Nothing here computes anything. The values only have to match on both sides, as with
 * BROADCAST_ACTUALIZAR_PRESTAMO, which the loan-profile service sends and receivers listen for.
 */
package py.com.personal.asteriscopdv.utils;

public class Constantes {

	public static final String LOCALIZACION = "LOCALIZACION";

    public static final String SERVICIO = "servicio";
    public static final String SMS = "sms";
    public static final String LOGIN = "login";
    public static final String LICENCIA = "LICENCIA";
    public static final String CHANNEL_ID = "ventas_channel_01";

    public static final String CLIENT_ID = "personal-ventas-app-movil";
    /**
     * Holds the OAuth 2.0 resource-owner password grant value.
     */
    public static final String GRANT_TYPE = "password";

    public final static String COUNTRY = "PARAGUAY";
    public final static String LOCALITY = "LOCALIDADES";

    /**
     *
     *   =================================================== Alarmas =========================================================
     */
    public final static Integer ALARM_CODE = 20180707;

    /**
     * =============================================== Puntos de notificacion ==============================================
     */
	public static final int NOTIFICACION_BENEFICIO = 7;
	/**
	 * Each notification type has its own number, so any new type needs a value that no constant
	 * here already uses.
	 */
	public static final int NOTIFICACION_INFO = 6;
	public static final int NOTIFICACION_SABIASQUE = 5;
	public static final int NOTIFICACION_COMPARATIVO = 4;
    public static final int NOTIFICACION_OFERTA = 2;

    /**
     * Group keys match the five notification types one to one.
     */
    public static final String ID_GROUP_OFERTAS = "grupo_oferta";
	public static final String ID_GROUP_INFO = "grupo_info";
	public static final String ID_GROUP_BENEFICIO = "grupo_beneficio";
	public static final String ID_GROUP_SABIASQUE = "grupo_sabiasque";
	public static final String ID_GROUP_COMPARATIVOS = "grupo_comparativo";

    /**
     * Broadcast actions are full strings prefixed with the PACKAGE_NAME value. Sender and receiver
     * must use the same constant, because Android delivers a broadcast only to receivers that
     * match its action exactly.
     */
    public static final String BROADCAST_SINCRONIZACION = "py.personal.com.asteriscopdv.SINCRONIZACION";
    public static final String BROADCAST_ACTUALIZAR_INFO = "py.personal.com.asteriscopdv.BROADCAST_ACTUALIZAR_INFO";
    public static final String BROADCAST_ACTUALIZAR_OFERTAS = "py.personal.com.asteriscopdv.BROADCAST_ACTUALIZAR_OFERTAS";
    public static final String BROADCAST_ACTUALIZAR_COMPARATIVOS = "py.personal.com.asteriscopdv.BROADCAST_ACTUALIZAR_COMPARATIVOS";
    public static final String BROADCAST_ACTUALIZAR_BENEFICIOS = "py.personal.com.asteriscopdv.BROADCAST_ACTUALIZAR_BENEFICIOS";
    public static final String BROADCAST_ACTUALIZAR_SABIASQUE = "py.personal.com.asteriscopdv.BROADCAST_ACTUALIZAR_SABIASQUE";
    public static final String BROADCAST_ACTUALIZAR_COTIZACIONES = "py.personal.com.asteriscopdv.BROADCAST_ACTUALIZAR_COTIZACIONES";
    public static final String BROADCAST_ACTUALIZAR_PRESTAMO = "py.personal.com.asteriscopdv.BROADCAST_ACTUALIZAR_PRESTAMO";
    public static final String BROADCAST_ERROR_LOGIN = "py.personal.com.asteriscopdv.BROADCAST_ERROR_LOGIN";
    public static final String BROADCAST_LOCALIZACION = "py.personal.com.asteriscopdv.LOCALIZACION";
    public static final String BROADCAST_LICENCIA = "py.personal.com.asteriscopdv.BROADCAST_LICENCIA";
    /**
     * SMS recibido
     */
    public static final String BROADCAST_SMS = "SmsMessage.intent.MAIN";

	public static final String PACKAGE_NAME = "py.personal.com.asteriscopdv";

	public static final String PREFERENCES_NAME = "PrefereciasPersonalVentas";

	/**
	 * These names are lower-case, while TipoImagen uses upper-case and the plural BENEFICIOS, so
	 * values from the two interfaces can't be swapped for each other.
	 */
	public interface TipoNotificacion {
		String OFERTA = "oferta";
		String INFO = "info";
		String BENEFICIO = "beneficio";
		String SABIASQUE = "sabiasque";
		String COMPARATIVO = "comparativo";
	}

    public interface TipoImagen {
        String OFERTA = "OFERTA";
        String INFO = "INFO";
        String BENEFICIOS = "BENEFICIOS";
        String SABIASQUE = "SABIASQUE";
        String COMPARATIVO = "COMPARATIVO";
    }

	/**
	 * ============================================== Extras de los intents de imagenes ================================
	 */
	public interface ExtrasImagen {
		/**
		 * Used as extra keys, so the code that puts an extra and the code that reads it must use
		 * the same constant.
		 */
		String ORIGEN = "ORIGEN";
	    String ID = "ID";
	    String NOMBRE = "NOMBRE";
	    String DETALLE = "DETALLE";
	    String VIGENTE = "VIGENTE";
	    String URL = "URL";
	}

	public interface Directorios {
		String DIR_OFERTAS = "OFERTAS_CACHE";
		String DIR_REFERENCIAS =  "REFERENCIAS";
		/**
		 * Has the same value as DESTINATION_DIR in ExportDBService, which is declared separately,
		 * so changing one leaves the other as it was.
		 */
		String DIR_VENTAS =  "VENTAS";
	}
}
