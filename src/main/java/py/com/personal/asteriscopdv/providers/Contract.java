/*
 * Defines the contract for the app's content provider: one authority and base URI, a MIME type
 * pair and content URI for each entity table, the column names of those tables, and the text codes
 * stored in status columns. Each entity class gets its column names by implementing a column
 * interface together with EntidadBaseColumns and BaseColumns, so callers read every name through
 * one class. A table URI is the base URI plus one path segment, and an item URI adds the row key
 * as a second segment, which the matching getter reads back. Five *AMostrar classes instead hold
 * SQL templates that list the rows linked to one user, with placeholder words that must be
 * replaced before the query runs.
 */
package py.com.personal.asteriscopdv.providers;

import android.net.Uri;
import android.provider.BaseColumns;

/**
 * Only static members are declared, so the class works as a namespace and holds no state.
 */
public class Contract {

    /**
     * Values of the activo column. The SQL templates below filter on activo = 'S', the SI value,
     * so rows stored with any other text, NO included, are left out of those listings.
     */
    public interface Activo {
        String SI = "S";
        String NO = "N";
    }

    /**
     * Booleans are stored as text, not integers. The templates test esperar_vigencia LIKE 'false',
     * which matches FALSE, and because SQLite's LIKE ignores ASCII case by default it also matches
     * 'False' or 'FALSE'.
     */
    public interface Bool {
        String TRUE = "true";
        String FALSE = "false";
    }

    /**
     * Two-letter codes for a cedula's sync state. EXITOSO, PENDIENTE and ERROR use the same text
     * as in Estado_Sinc_Solicitud, so a stored code only has meaning together with the table it
     * sits in.
     */
    public interface Estado_Sincronizacion_Cedula {
        String EXITOSO = "EX";
        String PENDIENTE = "PE";
        String PENDIENTE_ALTA = "PA";
        String ERROR = "ER";
        String YA_EXISTE = "YE";
        String NO_EXISTE = "NE";
    }

    /**
     * Single-letter codes, so none of them can equal one of the two-letter sync codes when
     * compared as strings.
     */
    public interface Estado_Imagen_Cedula {
        String PENDIENTE = "P";
        String ACEPTADO = "A";
        String RECHAZADO = "R";
        String ERROR = "E";
    }

    /**
     * EN_PROCESO is the only code here with no counterpart in Estado_Sincronizacion_Cedula.
     */
    public interface Estado_Sinc_Solicitud {
        String EXITOSO = "EX";
        String PENDIENTE = "PE";
        String ERROR = "ER";
        String EN_PROCESO = "EP";
    }

    /**
     * Full words, unlike Activo's one-letter S and N, so the two sets cannot be swapped: the
     * templates' activo = 'S' test would not match "SI".
     */
    public interface SI_NO {
        String SI = "SI";
        String NO = "NO";
    }

    // campos relacionados con la cedula
    public interface CedulaColumns {
        String CEDULA = "cedula";
        String CODIGO_NACIONALIDAD = "codigo_nacionalidad";
        String NACIONALIDAD = "nacionalidad";
        String NOMBRES = "nombres";
        String APELLIDOS = "apellidos";
        String SEXO = "sexo";
        String FECHA_NAC = "fecha_nac";
        String FECHA_EXP = "fecha_exp";
        String USUARIO_MOBILE = "usuario_mobile";
        String ESTADO_IMAGEN = "estado_imagen";
        String ESTADO_SINCRONIZACION = "estado_sincronizacion";
        String FECHA_SINCRONIZACION = "fecha_sincronizacion";
        String NOMBRE_FRENTE = "nombre_frente";
        String NOMBRE_DORSO = "nombre_dorso";
        String KEYPARAM = "keyParam";
        String IMAGEN = "imagen";
    }

    // campos relacionados con los mantenimientos
    public interface MantenimientoColumns {
        String FECHA_ULTIMA_DESCARGA = "fechaUltimaDescaga";
        String FECHA_ULTIMA_SUBIDA = "fechaUltimaSubida";
        String ENTIDAD = "entidad";
    }

    // campos relacionados con las ofertas
    public interface OfertaColumns {
        String IMAGEN_PORTADA = "imagen_portada";
        String IMAGEN_DETALLE = "imagen_detalle";
        String NOMBRE_IMAGEN_PORTADA = "nombre_imagen_portada";
        String NOMBRE_IMAGEN_DETALLE = "nombre_imagen_detalle";
        String NOMBRE = "nombre";
        String DETALLE = "detalle";
        /**
         * Compared through SQLite date() in the templates, so the value must be in a form date()
         * can parse, such as YYYY-MM-DD. A value it cannot parse yields NULL, and the row then
         * fails both date tests.
         */
        String INICIO_VIGENCIA = "inicio_vigencia";
        String FIN_VIGENCIA = "fin_vigencia";
        String PALABRAS_CLAVES = "palabras_claves";
        String NOTIFICAR = "notificar";
        /**
         * Holds the id, not the _id, of another oferta that this one overrides. OfertasAMostrar
         * drops any oferta whose id appears here in an active oferta that is itself being shown.
         */
        String PRIORIDAD_SOBRE = "prioridad_sobre";
        String USUARIO_MOBILE = "usuario_mobile";
        /**
         * When this is 'false', an oferta whose inicio_vigencia is today or later is listed before
         * its window opens, with no check on fin_vigencia. Any other value keeps it hidden until
         * inicio_vigencia is reached and as long as fin_vigencia is not past.
         */
        String ESPERAR_VIGENCIA = "esperar_vigencia";
    }

    // campos relacionados con los usuarios
    public interface UsuarioColumns {
        String NUMERO_LINEA = "numero_linea";
        String PIN = "pin";
        String CODIGO_IVR = "codigo_ivr";
        String USUARIO_INGRESADO = "usuario_ingresado";
        String FECHA_LOGIN = "fecha_login";
        String FECHA_ULTIMA_SYNC = "fecha_ultima_sync";
    }

    // campos relacionados con las ofertas usuario
    public interface OfertaUsuarioColumns {
        /**
         * Joined against oferta._id, the local row key, not against oferta.id.
         */
        String OFERTA = "oferta";
        /**
         * Compared with the usuarioId placeholder in OfertasAMostrar.QUERY.
         */
        String USUARIO = "usuario";
    }


    // campos relacionados con beneficios usuarios
    public interface BeneficioUsuarioColumns {
        /**
         * Joined against beneficio._id in BeneficiosAMostrar, like OfertaUsuarioColumns.OFERTA.
         */
        String BENEFICIO = "beneficio";
        String USUARIO = "usuario";
    }

    // campos relacionados con beneficios
    public interface BeneficioColumns {
        String IMAGEN_PORTADA = "imagen_portada";
        String IMAGEN_DETALLE = "imagen_detalle";
        String NOMBRE_IMAGEN_PORTADA = "nombre_imagen_portada";
        String NOMBRE_IMAGEN_DETALLE = "nombre_imagen_detalle";
        String NOMBRE = "nombre";
        String DETALLE = "detalle";
        String PALABRAS_CLAVES = "palabras_claves";
        String NOTIFICAR = "notificar";
        String PRIORIDAD_SOBRE = "prioridad_sobre";
        String USUARIO_MOBILE = "usuario_mobile";
    }

    // campos relacionados con las solicitudes de referencias
    public interface SolicitudReferenciaColumns {
        String SOLICITUD = "solicitud";
        String REFERENCIA = "referencia";
        String TIPO_NUM_REFERENCIA = "tipo_num_referencia";
    }

    //Columnas basicas para todas las entidades
    public interface EntidadBaseColumns {
        /**
         * The entity's own id, kept apart from ID_MOVIL. prioridad_sobre values are matched
         * against this column, while the link tables join on ID_MOVIL.
         */
        String ID = "id";
        /**
         * Equal to BaseColumns._ID, the text "_id". Android cursor adapters require a column with
         * this name, and each *AMostrar query selects it first so its result carries one.
         */
        String ID_MOVIL = BaseColumns._ID;
        /**
         * Compared with 'S' (Activo.SI) in both the outer query and the priority subquery of every
         * template.
         */
        String ACTIVO = "activo";
        String FECHA_MODIFICACION = "fecha_modificacion";
        String FECHA_CREACION = "fecha_creacion";
        String FECHA_ELIMINACION = "fecha_eliminacion";
        String USUARIO_CREACION = "usuario_creacion";
        String USUARIO_MODIFICACION = "usuario_modificacion";
        String USUARIO_ELIMINACION = "usuario_eliminacion";
        String ENVIADO = "enviado";
    }

    //campos para la tabla referencia
    public interface ReferenciaColumns {
        String NOMBRE_REFERENCIADO = "nombre_referenciado";
        String TIPO_REFERENCIA = "tipo_referencia";
        String USUARIO_ID = "usuario_id";
        String ID_SOLICITUD = "id_solicitud";
        String ESTADO_SINC_REFERENCIA = "estado_sinc_referencia";
        String CODIGO = "codigo";
        String TELEFONO = "telefono";
        String NOMBRE = "nombre";
        String NOMBRE_IMAGEN = "nombre_imagen";
    }

    //campos para la tabla solicitud
    public interface SolicitudColumns {
        /**
         * Same constant name as UsuarioColumns.NUMERO_LINEA but a different column text
         * ("nro_linea" against "numero_linea"), so the two are not interchangeable when building
         * projections.
         */
        String NUMERO_LINEA = "nro_linea";
        String TIPO_DOCUMENTO = "tipo_documento";
        String NUMERO_DOCUMENTO = "nro_documento";
        String CANTIDAD = "cantidad";
        String CONDICION_COMERCIAL = "cond_comercial";
        String FECHA_CREACION_SOLICITUD = "fecha_creacion_solicitud";
        String ESTADO_SINC_SOLICITUD = "estado_sinc_solicitud";
        String EQUIPO = "equipo";
        String LATITUD = "latitud";
        String LONGITUD = "longitud";
        String COD_AGENTE = "cod_agente";
        String USUARIO_ID = "usuario_id";
        String USUARIO = "usuario";
        String COD_OPERACION = "cod_operacion";
        String COD_PLAN_BB = "cod_plan_bb";
        String COD_PLAN_LLA = "cod_plan_lla";
        String COD_PLAN_SMS = "cod_plan_sms";
        String COD_PLAN_DAT = "cod_plan_dat";
        String ESTADO_SINC_REFERENCIAS = "estado_sinc_referencias";
        String FECHA_SINC = "fecha_sinc";
        String COMENTARIOS = "comentarios";
        String TOTAL_REF = "total_ref";
        String TOTAL_REF_CORRRECTAS = "total_ref_correctas";
        String TOTAL_REF_PENDIENTES = "total_ref_pendientes";
    }

//campos para la tabla info_usuario

    public interface InfoUsuarioColumns {
        String INFO = "info";
        String USUARIO = "usuario";

    }

    //campos para la tabla info

    public interface InfoColumns {
        /**
         * Same names and values as BeneficioColumns, with no inicio_vigencia, fin_vigencia or
         * esperar_vigencia, which matches InfosAMostrar filtering only on activo and
         * prioridad_sobre.
         */
        String IMAGEN_PORTADA = "imagen_portada";
        String IMAGEN_DETALLE = "imagen_detalle";
        String NOMBRE_IMAGEN_PORTADA = "nombre_imagen_portada";
        String NOMBRE_IMAGEN_DETALLE = "nombre_imagen_detalle";
        String NOMBRE = "nombre";
        String DETALLE = "detalle";
        String PALABRAS_CLAVES = "palabras_claves";
        String NOTIFICAR = "notificar";
        String PRIORIDAD_SOBRE = "prioridad_sobre";
        String USUARIO_MOBILE = "usuario_mobile";
    }

    //campos para la tabla  cotizacion
    public interface CotizacionesColumns {
        String TOTAL_PRECIO_LISTA = "total_precio_lista";
        String TOTAL_PRECIO_COMBO = "total_precio_combo";
        String TIPO_COMBO = "tipo_combo";
        String ZONA_CLARO = "zona_claro";
        String MASIVA = "masiva";
        String OFERTA = "oferta";
        String TELEFONIA = "telefonia";
        String INTERNET = "internet";
        String FLOW = "flow";
        String PRECIO_LISTA_TELEFONIA = "precio_lista_telefonia";
        String PRECIO_LISTA_INTERNET = "precio_lista_internet";
        String PRECIO_LISTA_FLOW = "precio_lista_flow";
        String PRECIO_COMBO_TELEFONIA = "precio_combo_telefonia";
        String PRECIO_COMBO_INTERNET = "precio_combo_internet";
        String PRECIO_COMBO_FLOW = "precio_combo_flow";
        String PORTIN = "portin";
    }

    //campos para la tabla  sabiasque
    public interface SabiasQueColumns {
        /**
         * Same names and values as OfertaColumns, so the vigencia and prioridad_sobre rules
         * described there also apply to sabiasque rows through SabiasQueAMostrar.
         */
        String IMAGEN_PORTADA = "imagen_portada";
        String IMAGEN_DETALLE = "imagen_detalle";
        String NOMBRE_IMAGEN_PORTADA = "nombre_imagen_portada";
        String NOMBRE_IMAGEN_DETALLE = "nombre_imagen_detalle";
        String NOMBRE = "nombre";
        String DETALLE = "detalle";
        String INICIO_VIGENCIA = "inicio_vigencia";
        String FIN_VIGENCIA = "fin_vigencia";
        String PALABRAS_CLAVES = "palabras_claves";
        String NOTIFICAR = "notificar";
        String PRIORIDAD_SOBRE = "prioridad_sobre";
        String USUARIO_MOBILE = "usuario_mobile";
        String ESPERAR_VIGENCIA = "esperar_vigencia";
    }

    // campos relacionados con comparativos usuarios

    public interface ComparativoUsuarioColumns {
        String COMPARATIVO = "comparativo";
        String USUARIO = "usuario";
    }

    // campos relacionados con comparativos

    public interface ComparativoColumns {
        /**
         * Same names and values as OfertaColumns, and ComparativosAMostrar applies the same date
         * and priority rules to these rows.
         */
        String IMAGEN_PORTADA = "imagen_portada";
        String IMAGEN_DETALLE = "imagen_detalle";
        String NOMBRE_IMAGEN_PORTADA = "nombre_imagen_portada";
        String NOMBRE_IMAGEN_DETALLE = "nombre_imagen_detalle";
        String NOMBRE = "nombre";
        String DETALLE = "detalle";
        String INICIO_VIGENCIA = "inicio_vigencia";
        String FIN_VIGENCIA = "fin_vigencia";
        String PALABRAS_CLAVES = "palabras_claves";
        String NOTIFICAR = "notificar";
        String PRIORIDAD_SOBRE = "prioridad_sobre";
        String USUARIO_MOBILE = "usuario_mobile";
        String ESPERAR_VIGENCIA = "esperar_vigencia";
    }

//campos para la tabla  sabiasque_usuario
    public interface SabiasQueUsuarioColumns {
        /**
         * SABIASQUE holds the _id of a sabiasque row, as the join in SabiasQueAMostrar shows.
         */
        String SABIASQUE = "sabiasque";
        String USUARIO = "usuario";
    }


    public static final String CONTENT_AUTHORITY = "personal.com.py.acticedula";

    /**
     * Vendor prefix shared by every MIME subtype below; for cedulas, for example, the subtype
     * becomes "vnd.acticedula.cedula".
     */
    private static final String TYPE = "acticedula.";

    /**
     * A dir type describes a URI that returns many rows and an item type a URI for one row. Each
     * entity appends its own suffix, so Cedulas gets
     * "vnd.android.cursor.dir/vnd.acticedula.cedula" and
     * "vnd.android.cursor.item/vnd.acticedula.cedula".
     */
    private static final String BASE_CONTENT_TYPE = "vnd.android.cursor.dir/vnd." + TYPE;
    private static final String BASE_CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd." + TYPE;

    /**
     * One path segment per table; each entity class's CONTENT_URI is the base URI followed by its
     * segment.
     */
    private static final String PATH_CEDULAS = "cedulas";
    private static final String PATH_MANTENIMIENTOS = "mantenimientos";
    private static final String PATH_OFERTAS = "ofertas";
    private static final String PATH_USUARIOS = "usuarios";
    private static final String PATH_OFERTAS_USUARIOS = "ofertasUsuarios";
    private static final String PATH_SOLICITUDES = "solicitudes";
    private static final String PATH_REFERENCIAS = "referencias";
    private static final String PATH_SOLICITUDES_REFERENCIAS = "solicitudesReferencias";
    private static final String PATH_BENEFICIOS = "beneficios";
    private static final String PATH_BENEFICIOS_USUARIOS = "beneficiosUsuarios";
    private static final String PATH_COMPARATIVOS = "comparativos";
    /**
     * Public, unlike the table paths around it, so code outside Contract can refer to it.
     */
    public static final String PATH_COTIZACIONES = "cotizaciones";
    private static final String PATH_INFOS = "infos";
    private static final String PATH_INFOS_USUARIOS = "infosUsuarios";
    private static final String PATH_SABIASQUE = "sabiasque";
    private static final String PATH_SABIASQUE_USUARIOS = "sabiasqueUsuarios";
    private static final String PATH_COMPARATIVOS_USUARIOS = "comparativosUsuarios";

    public static final Uri BASE_CONTENT_URI = Uri.parse("content://" + CONTENT_AUTHORITY);

    public static final String PATH_OFERTAS_A_MOSTRAR = "PATH_OFERTAS_A_MOSTRAR";
    public static final String PATH_COMPARATIVOS_A_MOSTRAR = "PATH_COMPARATIVOS_A_MOSTRAR";
    public static final String PATH_BENEFICIOS_A_MOSTRAR = "PATH_BENEFICIOS_A_MOSTRAR";
    public static final String PATH_INFOS_A_MOSTRAR = "PATH_INFOS_A_MOSTRAR";
    public static final String PATH_SABIASQUE_A_MOSTRAR = "PATH_SABIASQUE_A_MOSTRAR";

    private static Uri buildContentUri(String path) {
        return BASE_CONTENT_URI.buildUpon().appendPath(path).build();
    }


    /**
     * Lists ofertas linked to a user through OFERTA_USUARIO that are active and either inside
     * their vigencia window or upcoming with esperar_vigencia 'false'. An oferta is also dropped
     * when another active oferta that passes the same date test names its id in prioridad_sobre.
     * Example: oferta id 7 is in its window, but active oferta id 10, also in its window, has
     * prioridad_sobre 7; the subquery returns 7, so only 10 is listed.
     */
    public static class OfertasAMostrar implements BaseColumns {
        public static final Uri CONTENT_URI = buildContentUri(PATH_OFERTAS_A_MOSTRAR);

        /**
         * usuarioId, 'hoy' and the trailing selection are literal words here. As written,
         * date('hoy') is NULL in SQLite and a bare selection after the WHERE conditions is not
         * valid SQL, so they have to be replaced with a user key, a date string and a clause that
         * can follow the existing conditions, or nothing. The subquery's prioridad_sobre is not
         * null test matters: a single NULL in a NOT IN list makes every comparison unknown and
         * would hide every row.
         */
        public static final String QUERY =
                "SELECT OFERTA._id, " +
                        "OFERTA.id, " +
                        "OFERTA.nombre, " +
                        "OFERTA.inicio_vigencia, " +
                        "OFERTA.fin_vigencia, " +
                        "OFERTA.notificar, " +
                        "OFERTA.palabras_claves, " +
                        "OFERTA.detalle" +
                        " FROM oferta AS OFERTA" +
                        " JOIN OFERTA_USUARIO AS OFERTA_USUARIO" +
                        " ON (OFERTA._id = OFERTA_USUARIO.oferta AND OFERTA_USUARIO.usuario = usuarioId ) where OFERTA.id not in (select prioridad_sobre from oferta as o where o.activo = 'S' AND ((date(inicio_vigencia) <= date('hoy') AND date(fin_vigencia) >= date('hoy') ) OR (date(inicio_vigencia) >= date('hoy') AND esperar_vigencia LIKE 'false')) AND prioridad_sobre is not null) AND OFERTA.activo = 'S' AND ((date(inicio_vigencia) <= date('hoy')AND date(fin_vigencia) >= date('hoy') )OR (date(inicio_vigencia) >= date('hoy') AND esperar_vigencia LIKE 'false' )) " + " selection ";


        /**
         * SQLite's NOCASE ignores case for ASCII letters only. Ofertas.NOMBRE is the text
         * "nombre", a column that each *AMostrar query selects, so the same phrase is reused in
         * every class below.
         */
        public static final String ORDER_BY = " ORDER BY " + Contract.Ofertas.NOMBRE + " COLLATE NOCASE ASC ";


    }

    /**
     * Same filtering as OfertasAMostrar, applied to comparativo, COMPARATIVO_USUARIO and
     * comparativo.prioridad_sobre, with the same placeholders to replace.
     */
    public static class ComparativosAMostrar implements BaseColumns {

        public static final Uri CONTENT_URI = buildContentUri(PATH_COMPARATIVOS_A_MOSTRAR);

        /**
         * Only the table and alias names differ from OfertasAMostrar.QUERY. The date rule is
         * written out separately in this string, in that one and in SabiasQueAMostrar.QUERY.
         */
        public static final String QUERY =
                "SELECT COMPARATIVO._id, " +
                        "COMPARATIVO.id, " +
                        "COMPARATIVO.nombre, " +
                        "COMPARATIVO.inicio_vigencia, " +
                        "COMPARATIVO.fin_vigencia, " +
                        "COMPARATIVO.notificar, " +
                        "COMPARATIVO.palabras_claves, " +
                        "COMPARATIVO.detalle" +
                        " FROM comparativo AS COMPARATIVO" +
                        " JOIN COMPARATIVO_USUARIO AS COMPARATIVO_USUARIO" +
                        " ON (COMPARATIVO._id = COMPARATIVO_USUARIO.comparativo AND COMPARATIVO_USUARIO.usuario = usuarioId ) where COMPARATIVO.id not in (select prioridad_sobre from comparativo as o where o.activo = 'S' AND ((date(inicio_vigencia) <= date('hoy') AND date(fin_vigencia) >= date('hoy') ) OR (date(inicio_vigencia) >= date('hoy') AND esperar_vigencia LIKE 'false')) AND prioridad_sobre is not null) AND COMPARATIVO.activo = 'S' AND ((date(inicio_vigencia) <= date('hoy')AND date(fin_vigencia) >= date('hoy') )OR (date(inicio_vigencia) >= date('hoy') AND esperar_vigencia LIKE 'false' )) " + " selection ";

        public static final String ORDER_BY = " ORDER BY " + Contract.Ofertas.NOMBRE + " COLLATE NOCASE ASC ";


    }

    /**
     * Lists active beneficios linked to the user, minus any whose id is named in prioridad_sobre
     * by an active beneficio. With no date test, an override lasts as long as the overriding row
     * stays active; for example, active beneficio id 3 with prioridad_sobre 5 hides beneficio 5
     * whatever the dates.
     */
    public static class BeneficiosAMostrar implements BaseColumns {

        public static final Uri CONTENT_URI = buildContentUri(PATH_BENEFICIOS_A_MOSTRAR);

        /**
         * Selects no vigencia columns, so its cursor has six columns where OfertasAMostrar has
         * eight. There is no 'hoy' here, but usuarioId and selection still have to be replaced.
         */
        public static final String QUERY =
                "SELECT BENEFICIO._id, " +
                        "BENEFICIO.id, " +
                        "BENEFICIO.nombre, " +
                        "BENEFICIO.notificar, " +
                        "BENEFICIO.palabras_claves, " +
                        "BENEFICIO.detalle" +
                        " FROM beneficio AS BENEFICIO" +
                        " JOIN BENEFICIO_USUARIO AS BENEFICIO_USUARIO" +
                        " ON (BENEFICIO._id = BENEFICIO_USUARIO.beneficio AND BENEFICIO_USUARIO.usuario = usuarioId ) where BENEFICIO.id not in (select prioridad_sobre from beneficio as o where o.activo = 'S' AND prioridad_sobre is not null) AND BENEFICIO.activo = 'S' " + " selection ";


        public static final String ORDER_BY = " ORDER BY " + Contract.Ofertas.NOMBRE + " COLLATE NOCASE ASC ";


    }

    /**
     * Same rules as BeneficiosAMostrar, applied to info and INFO_USUARIO: active rows linked to
     * the user, minus those overridden through prioridad_sobre, with no date test and six result
     * columns.
     */
    public static class InfosAMostrar implements BaseColumns {

        public static final Uri CONTENT_URI = buildContentUri(PATH_INFOS_A_MOSTRAR);

        public static final String QUERY =
                "SELECT INFO._id, " +
                        "INFO.id, " +
                        "INFO.nombre, " +
                        "INFO.notificar, " +
                        "INFO.palabras_claves, " +
                        "INFO.detalle" +
                        " FROM info AS INFO" +
                        " JOIN INFO_USUARIO AS INFO_USUARIO" +
                        " ON (INFO._id = INFO_USUARIO.info AND INFO_USUARIO.usuario = usuarioId ) where INFO.id not in (select prioridad_sobre from info as o where o.activo = 'S' AND prioridad_sobre is not null) AND INFO.activo = 'S' " + " selection ";


        public static final String ORDER_BY = " ORDER BY " + Contract.Ofertas.NOMBRE + " COLLATE NOCASE ASC ";


    }

    /**
     * Same date and priority rules as OfertasAMostrar, applied to sabiasque and SABIASQUE_USUARIO,
     * with the same eight result columns and the same three placeholders.
     */
    public static class SabiasQueAMostrar implements BaseColumns {

        public static final Uri CONTENT_URI = buildContentUri(PATH_SABIASQUE_A_MOSTRAR);

        public static final String QUERY =
                "SELECT SABIASQUE._id, " +
                        "SABIASQUE.id, " +
                        "SABIASQUE.nombre, " +
                        "SABIASQUE.inicio_vigencia, " +
                        "SABIASQUE.fin_vigencia, " +
                        "SABIASQUE.notificar, " +
                        "SABIASQUE.palabras_claves, " +
                        "SABIASQUE.detalle" +
                        " FROM sabiasque AS SABIASQUE" +
                        " JOIN SABIASQUE_USUARIO AS SABIASQUE_USUARIO" +
                        " ON (SABIASQUE._id = SABIASQUE_USUARIO.sabiasque AND SABIASQUE_USUARIO.usuario = usuarioId ) where SABIASQUE.id not in (select prioridad_sobre from sabiasque as o where o.activo = 'S' AND ((date(inicio_vigencia) <= date('hoy') AND date(fin_vigencia) >= date('hoy') ) OR (date(inicio_vigencia) >= date('hoy') AND esperar_vigencia LIKE 'false')) AND prioridad_sobre is not null) AND SABIASQUE.activo = 'S' AND ((date(inicio_vigencia) <= date('hoy')AND date(fin_vigencia) >= date('hoy') )OR (date(inicio_vigencia) >= date('hoy') AND esperar_vigencia LIKE 'false' ))" + " selection ";


        public static final String ORDER_BY = " ORDER BY " + Contract.Ofertas.NOMBRE + " COLLATE NOCASE ASC ";


    }


    /**
     * Because it implements all three interfaces, Cedulas.CEDULA, Cedulas.ID and Cedulas._ID all
     * resolve through this one class.
     */
    public static class Cedulas implements CedulaColumns, EntidadBaseColumns, BaseColumns {

        public static final Uri CONTENT_URI = buildContentUri(PATH_CEDULAS);

        public static final String CONTENT_TYPE =
                BASE_CONTENT_TYPE + "cedula";

        public static final String CONTENT_ITEM_TYPE =
                BASE_CONTENT_ITEM_TYPE + "cedula";


        public static Uri buildImagenUri(String imagenId) {
            return CONTENT_URI.buildUpon().appendPath(imagenId).build();
        }

        /**
         * Reads segment 1, the key after "cedulas", so the example above gives back "42". A URI
         * with fewer than two segments, such as CONTENT_URI itself, makes get(1) throw
         * IndexOutOfBoundsException.
         */
        public static String getImagenId(Uri uri) {
            return uri.getPathSegments().get(1);
        }

    }

    public static class Mantenimientos implements MantenimientoColumns, EntidadBaseColumns, BaseColumns {

        public static final Uri CONTENT_URI = buildContentUri(PATH_MANTENIMIENTOS);

        public static final String CONTENT_TYPE =
                BASE_CONTENT_TYPE + "mantenimiento";

        public static final String CONTENT_ITEM_TYPE =
                BASE_CONTENT_ITEM_TYPE + "mantenimiento";


        public static Uri buildMantenimientoUri(String mantenimientoId) {
            return CONTENT_URI.buildUpon().appendPath(mantenimientoId).build();
        }

        /**
         * Same segment-1 rule as Cedulas.getImagenId. Segment 0 is never checked, so a URI of
         * another entity returns that entity's key.
         */
        public static String getMantenimientoId(Uri uri) {
            return uri.getPathSegments().get(1);
        }

    }

    /**
     * Also supplies NOMBRE to every ORDER_BY in the *AMostrar classes.
     */
    public static class Ofertas implements OfertaColumns, EntidadBaseColumns, BaseColumns {

        public static final Uri CONTENT_URI = buildContentUri(PATH_OFERTAS);

        public static final String CONTENT_TYPE =
                BASE_CONTENT_TYPE + "oferta";

        public static final String CONTENT_ITEM_TYPE =
                BASE_CONTENT_ITEM_TYPE + "oferta";


        public static Uri buildOfertaUri(String ofertaId) {
            return CONTENT_URI.buildUpon().appendPath(ofertaId).build();
        }

        public static String getOfertaId(Uri uri) {
            return uri.getPathSegments().get(1);
        }

    }

    public static class Beneficios implements BeneficioColumns, EntidadBaseColumns, BaseColumns {

        public static final Uri CONTENT_URI = buildContentUri(PATH_BENEFICIOS);

        public static final String CONTENT_TYPE =
                BASE_CONTENT_TYPE + "beneficio";

        public static final String CONTENT_ITEM_TYPE =
                BASE_CONTENT_ITEM_TYPE + "beneficio";


        public static Uri buildUri(String beneficioId) {
            return CONTENT_URI.buildUpon().appendPath(beneficioId).build();
        }

        public static String getId(Uri uri) {
            return uri.getPathSegments().get(1);
        }

    }

    /**
     * Link rows that pair a beneficio _id with a usuario. BeneficiosAMostrar uses an inner JOIN on
     * this table, so a beneficio with no row here for the user is never listed.
     */
    public static class BeneficiosUsuarios implements BeneficioUsuarioColumns, EntidadBaseColumns, BaseColumns {

        public static final Uri CONTENT_URI = buildContentUri(PATH_BENEFICIOS_USUARIOS);

        public static final String CONTENT_TYPE =
                BASE_CONTENT_TYPE + "beneficioUsuario";

        public static final String CONTENT_ITEM_TYPE =
                BASE_CONTENT_ITEM_TYPE + "beneficioUsuario";


        public static Uri buildUri(String oId) {
            return CONTENT_URI.buildUpon().appendPath(oId).build();
        }

        public static String getId(Uri uri) {
            return uri.getPathSegments().get(1);
        }

    }

    public static class Comparativos implements ComparativoColumns, EntidadBaseColumns, BaseColumns {

        public static final Uri CONTENT_URI = buildContentUri(PATH_COMPARATIVOS);

        public static final String CONTENT_TYPE =
                BASE_CONTENT_TYPE + "comparativo";

        public static final String CONTENT_ITEM_TYPE =
                BASE_CONTENT_ITEM_TYPE + "comparativo";


        public static Uri buildUri(String comparativoId) {
            return CONTENT_URI.buildUpon().appendPath(comparativoId).build();
        }

        public static String getId(Uri uri) {
            return uri.getPathSegments().get(1);
        }

    }

    /**
     * Link rows read by the ComparativosAMostrar inner join; a comparativo with no row here for
     * the user is not listed.
     */
    public static class ComparativosUsuarios implements ComparativoUsuarioColumns, EntidadBaseColumns, BaseColumns {

        public static final Uri CONTENT_URI = buildContentUri(PATH_COMPARATIVOS_USUARIOS);

        public static final String CONTENT_TYPE =
                BASE_CONTENT_TYPE + "comparativoUsuario";

        public static final String CONTENT_ITEM_TYPE =
                BASE_CONTENT_ITEM_TYPE + "comparativoUsuario";


        public static Uri buildUri(String oId) {
            return CONTENT_URI.buildUpon().appendPath(oId).build();
        }

        public static String getId(Uri uri) {
            return uri.getPathSegments().get(1);
        }

    }


    /**
     * Link table read by the OfertasAMostrar inner join; an oferta with no row here for the user
     * is never listed, even if it is active and in its window.
     */
    public static class OfertasUsuarios implements OfertaUsuarioColumns, EntidadBaseColumns, BaseColumns {

        public static final Uri CONTENT_URI = buildContentUri(PATH_OFERTAS_USUARIOS);

        public static final String CONTENT_TYPE =
                BASE_CONTENT_TYPE + "ofertaUsuario";

        public static final String CONTENT_ITEM_TYPE =
                BASE_CONTENT_ITEM_TYPE + "ofertaUsuario";


        public static Uri buildOfertaUsuarioUri(String ofertaUsuarioId) {
            return CONTENT_URI.buildUpon().appendPath(ofertaUsuarioId).build();
        }

        public static String getOfertaUsuarioId(Uri uri) {
            return uri.getPathSegments().get(1);
        }

    }

    public static class Usuarios implements UsuarioColumns, EntidadBaseColumns, BaseColumns {

        public static final Uri CONTENT_URI = buildContentUri(PATH_USUARIOS);

        public static final String CONTENT_TYPE =
                BASE_CONTENT_TYPE + "usuario";

        public static final String CONTENT_ITEM_TYPE =
                BASE_CONTENT_ITEM_TYPE + "usuario";


        public static Uri buildUsuarioUri(String usuarioId) {
            return CONTENT_URI.buildUpon().appendPath(usuarioId).build();
        }

        public static String getUsuarioId(Uri uri) {
            return uri.getPathSegments().get(1);
        }

    }

    public static class Solicitudes implements SolicitudColumns, EntidadBaseColumns, BaseColumns {

        public static final Uri CONTENT_URI = buildContentUri(PATH_SOLICITUDES);

        public static final String CONTENT_TYPE =
                BASE_CONTENT_TYPE + "solicitud";

        public static final String CONTENT_ITEM_TYPE =
                BASE_CONTENT_ITEM_TYPE + "solicitud";


        public static Uri buildSolicitudUri(String solicitudId) {
            return CONTENT_URI.buildUpon().appendPath(solicitudId).build();
        }

        public static String getSolicitudId(Uri uri) {
            return uri.getPathSegments().get(1);
        }

    }

    public static class Referencias implements ReferenciaColumns, EntidadBaseColumns, BaseColumns {

        public static final Uri CONTENT_URI = buildContentUri(PATH_REFERENCIAS);

        public static final String CONTENT_TYPE =
                BASE_CONTENT_TYPE + "referencia";

        public static final String CONTENT_ITEM_TYPE =
                BASE_CONTENT_ITEM_TYPE + "referencia";


        public static Uri buildReferenciaId(String referenciaId) {
            return CONTENT_URI.buildUpon().appendPath(referenciaId).build();
        }

        public static String getReferenciaId(Uri uri) {
            return uri.getPathSegments().get(1);
        }

    }

    public static class Infos implements InfoColumns, EntidadBaseColumns, BaseColumns {

        public static final Uri CONTENT_URI = buildContentUri(PATH_INFOS);

        public static final String CONTENT_TYPE =
                BASE_CONTENT_TYPE + "info";

        public static final String CONTENT_ITEM_TYPE =
                BASE_CONTENT_ITEM_TYPE + "info";


        public static Uri buildUri(String beneficioId) {
            return CONTENT_URI.buildUpon().appendPath(beneficioId).build();
        }

        public static String getId(Uri uri) {
            return uri.getPathSegments().get(1);
        }

    }


    public static class InfosUsuarios implements InfoUsuarioColumns, EntidadBaseColumns, BaseColumns {

        public static final Uri CONTENT_URI = buildContentUri(PATH_INFOS_USUARIOS);

        public static final String CONTENT_TYPE =
                BASE_CONTENT_TYPE + "infoUsuario";

        public static final String CONTENT_ITEM_TYPE =
                BASE_CONTENT_ITEM_TYPE + "infoUsuario";


        public static Uri buildUri(String oId) {
            return CONTENT_URI.buildUpon().appendPath(oId).build();
        }

        public static String getId(Uri uri) {
            return uri.getPathSegments().get(1);
        }

    }

    /**
     * The MIME suffix is "calculadora", not the path text, so the types end in
     * vnd.acticedula.calculadora while the URI ends in /cotizaciones.
     */
    public static class Cotizaciones implements CotizacionesColumns, EntidadBaseColumns, BaseColumns {

        public static final Uri CONTENT_URI = buildContentUri(PATH_COTIZACIONES);

        public static final String CONTENT_TYPE =
                BASE_CONTENT_TYPE + "calculadora";

        public static final String CONTENT_ITEM_TYPE =
                BASE_CONTENT_ITEM_TYPE + "calculadora";


        public static Uri buildUri(String cId) {
            return CONTENT_URI.buildUpon().appendPath(cId).build();
        }

        public static String getId(Uri uri) {
            return uri.getPathSegments().get(1);
        }

    }

    /**
     * PATH_SABIASQUE serves as both the URI segment and the MIME suffix, giving
     * vnd.android.cursor.dir/vnd.acticedula.sabiasque.
     */
    public static class SabiasQues implements SabiasQueColumns, EntidadBaseColumns, BaseColumns {

        public static final Uri CONTENT_URI = buildContentUri(PATH_SABIASQUE);

        public static final String CONTENT_TYPE =
                BASE_CONTENT_TYPE + PATH_SABIASQUE;

        public static final String CONTENT_ITEM_TYPE =
                BASE_CONTENT_ITEM_TYPE + PATH_SABIASQUE;


        public static Uri buildUri(String beneficioId) {
            return CONTENT_URI.buildUpon().appendPath(beneficioId).build();
        }

        public static String getId(Uri uri) {
            return uri.getPathSegments().get(1);
        }

    }

    /**
     * Link rows read by the SabiasQueAMostrar inner join, keyed by the sabiasque _id.
     */
    public static class SabiasQuesUsuarios implements SabiasQueUsuarioColumns, EntidadBaseColumns, BaseColumns {

        public static final Uri CONTENT_URI = buildContentUri(PATH_SABIASQUE_USUARIOS);

        public static final String CONTENT_TYPE =
                BASE_CONTENT_TYPE + "sabiasqueUsuario";

        public static final String CONTENT_ITEM_TYPE =
                BASE_CONTENT_ITEM_TYPE + "sabiasqueUsuario";


        public static Uri buildUri(String oId) {
            return CONTENT_URI.buildUpon().appendPath(oId).build();
        }

        public static String getId(Uri uri) {
            return uri.getPathSegments().get(1);
        }

    }

    public static class SolicitudesReferencias implements SolicitudReferenciaColumns, EntidadBaseColumns, BaseColumns {

        public static final Uri CONTENT_URI = buildContentUri(PATH_SOLICITUDES_REFERENCIAS);

        public static final String CONTENT_TYPE =
                BASE_CONTENT_TYPE + "solicitudReferencia";

        public static final String CONTENT_ITEM_TYPE =
                BASE_CONTENT_ITEM_TYPE + "solicitudReferencia";


        public static Uri buildSolicitudReferenciaUri(String solicitudReferenciaId) {
            return CONTENT_URI.buildUpon().appendPath(solicitudReferenciaId).build();
        }

        /**
         * Like every getter of this kind here, returns the decoded segment as a String; a caller
         * that needs a number has to parse it.
         */
        public static String getSolicitudReferenciaId(Uri uri) {
            return uri.getPathSegments().get(1);
        }

    }

}
