/*
 * Creates and migrates the app's local SQLite database through Android's SQLiteOpenHelper. The
 * framework calls onCreate when the database file has no schema yet, and onUpgrade when the stored
 * version is lower than DATABASE_VERSION. onCreate builds all seventeen tables in their current
 * shape. onUpgrade walks a fall-through switch from the first version the stored database lacks up
 * to VER_12_0, and each step adds columns guarded by GetColumns, creates missing tables, or drops
 * and recreates whole tables. Table names come from the Tables constants, and every column except
 * the _id key is TEXT.
 */
package py.com.personal.asteriscopdv.providers;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import py.com.personal.asteriscopdv.utils.PreferenceUtils;

/**
 * Only the create and upgrade callbacks are overridden. A stored version above DATABASE_VERSION
 * therefore reaches the base class onDowngrade, which by default throws instead of migrating.
 */
public class DataBase extends SQLiteOpenHelper {

    /**
     * File name the base class opens or creates in the app's database directory. Changing it makes
     * the app start from a new empty file, so onCreate runs and the data under the old name is no
     * longer read.
     */
    private static final String DATABASE_NAME = "acticedula.db";

    /**
     * Schema version numbers, one per onUpgrade case, with VER_12_0 the newest. There is no
     * constant for version 1 because a version-1 database enters the switch at VER_2_0.
     */
    private static final int VER_2_0 = 2;
    private static final int VER_3_0 = 3;
    private static final int VER_4_0 = 4;
    private static final int VER_5_0 = 5;
    private static final int VER_6_0 = 6;
    private static final int VER_7_0 = 7;
    private static final int VER_8_0 = 8;
    private static final int VER_9_0 = 9;
    private static final int VER_10_0 = 10;
    private static final int VER_11_0 = 11;
    private static final int VER_12_0 = 12;

    //Cambiar esto en cada nueva versión
    private static final int DATABASE_VERSION = VER_12_0;

    /**
     * Only records the name and the version. The file is opened, and onCreate or onUpgrade runs,
     * on the first getReadableDatabase or getWritableDatabase call. The null factory means the
     * default cursor type is used.
     */
    public DataBase (Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * A new instance is made for each helper. onUpgrade uses it only for setEsUpdate(true), and
     * onCreate never touches it, so a fresh install does not set that value here.
     */
    private final PreferenceUtils pu = new PreferenceUtils();

    // True when the column exists; also true when the table cannot be queried.
    private static Boolean GetColumns (SQLiteDatabase db, String tableName, String columnName) {

        // Starting at 0 instead of -1 is what makes a failed query, or a null cursor, count as
        // "column present". As a result, the ALTER TABLE the caller guards with this check is
        // skipped when the table itself is missing.
        int column = 0;
        try {
            // LIMIT 0,1 skips no rows and reads at most one row. Column names come from the
            // statement, not from the rows, so an empty table still reports its columns. The
            // try-with-resources block closes the cursor before the method returns.
            try(Cursor c = db.rawQuery("select * from " + tableName + " limit 0,1", null)) {

                if (c != null) {
                    // getColumnIndex returns -1 when the result has no column of that name, and
                    // otherwise returns the column's zero-based position.
                    column = c.getColumnIndex(columnName);
                }
            }
        } catch (Exception e) {
            // The exception is logged with the table name as the tag and is not rethrown, so the
            // upgrade step that asked carries on.
            Log.v(tableName, e.getMessage(), e);
            e.printStackTrace();
        }

        // Example: a CEDULA table without keyParam gives -1, so the method returns false and the
        // caller adds the column. If the column sits at position 0, the result is still true,
        // because only -1 counts as absent.
        return column != -1;
    }

    /**
     * Each of the seventeen tables gets an _id INTEGER PRIMARY KEY AUTOINCREMENT column, which
     * aliases the rowid and is not reused after deletes. All other columns are TEXT, so numbers
     * and dates stored here compare as text: "10" sorts before "9".
     */
    @Override
    public void onCreate(SQLiteDatabase db) {

        // Dropping before each CREATE lets this method run against a file that already holds these
        // tables without a "table already exists" error. Any rows in those tables are lost.
        db.execSQL("DROP TABLE IF EXISTS "+ Tables.MANTENIMIENTO + "");
        db.execSQL("CREATE TABLE "+ Tables.MANTENIMIENTO  + " ("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT, id TEXT, entidad TEXT, fechaUltimaDescaga TEXT, fechaUltimaSubida TEXT," +
                " fecha_creacion TEXT, fecha_modificacion TEXT, fecha_eliminacion TEXT, usuario_creacion TEXT," +
                " usuario_modificacion TEXT, usuario_eliminacion TEXT, activo TEXT, enviado TEXT)");

        db.execSQL("DROP TABLE IF EXISTS "+ Tables.CEDULA + "");
        // CEDULA already holds every column that onUpgrade adds to it, so the GetColumns checks in
        // onUpgrade only matter for databases created at older versions.
        db.execSQL("CREATE TABLE "+ Tables.CEDULA  + " ("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT, id TEXT, cedula TEXT, nombre_frente TEXT, nombre_dorso TEXT, estado_sincronizacion TEXT," +
                " estado_imagen TEXT, fecha_creacion TEXT, fecha_modificacion TEXT, fecha_eliminacion TEXT, fecha_sincronizacion TEXT," +
                    " usuario_creacion TEXT, usuario_modificacion TEXT, usuario_eliminacion TEXT," +
                    " usuario_mobile TEXT, activo TEXT, enviado TEXT," +
                    " nombres TEXT, apellidos TEXT, fecha_nac TEXT, fecha_exp TEXT, sexo TEXT, nacionalidad TEXT, keyParam TEXT," +
                    "imagen TEXT,codigo_nacionalidad TEXT)");

        db.execSQL("DROP TABLE IF EXISTS "+ Tables.OFERTA + "");
        // Includes usuario_mobile, which the VER_3_0 and VER_7_0 upgrade steps add to older OFERTA
        // tables.
        db.execSQL("CREATE TABLE "+ Tables.OFERTA  + " ("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT, id TEXT, esperar_vigencia TEXT, fin_vigencia TEXT, imagen_detalle TEXT," +
                " imagen_portada TEXT, inicio_vigencia TEXT, nombre TEXT, nombre_imagen_detalle TEXT, " +
                "nombre_imagen_portada TEXT, notificar TEXT, palabras_claves TEXT," +
                    " prioridad_sobre TEXT, detalle TEXT, fecha_creacion TEXT," +
                    " fecha_modificacion TEXT, fecha_eliminacion TEXT, usuario_creacion TEXT, " +
                    "usuario_modificacion TEXT, usuario_eliminacion TEXT, usuario_mobile TEXT, activo TEXT, enviado TEXT)");

        db.execSQL("DROP TABLE IF EXISTS "+ Tables.USUARIO + "");
        // Includes fecha_login and fecha_ultima_sync, which older databases receive from the
        // VER_4_0 and VER_7_0 steps.
        db.execSQL("CREATE TABLE "+ Tables.USUARIO  + " ("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT, id TEXT, usuario_ingresado TEXT, codigo_ivr TEXT, numero_linea TEXT, pin TEXT, fecha_login TEXT, fecha_ultima_sync TEXT)");

        db.execSQL("DROP TABLE IF EXISTS "+ Tables.OFERTA_USUARIO + "");
        db.execSQL("CREATE TABLE "+ Tables.OFERTA_USUARIO  + " ("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT, id TEXT, usuario TEXT, oferta TEXT, " +
                "fecha_creacion TEXT, fecha_modificacion TEXT," +
                    " fecha_eliminacion TEXT, usuario_creacion TEXT, " +
                    "usuario_modificacion TEXT, usuario_eliminacion TEXT, " +
                    "activo TEXT, enviado TEXT)");

        db.execSQL("DROP TABLE IF EXISTS "+ Tables.SOLICITUD + "");
        // This column list matches the one in the VER_8_0 upgrade case. A column change here needs
        // the same change there, or new installs and upgraded ones end up with different tables.
        // Counts such as total_ref are stored as TEXT.
        db.execSQL("CREATE TABLE "+ Tables.SOLICITUD  + " ("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT, id TEXT, tipo_documento TEXT, nro_documento TEXT, " +
                "cod_agente TEXT, cod_operacion TEXT, nro_linea TEXT, cond_comercial TEXT," +
                    " cod_plan_lla TEXT, cod_plan_sms TEXT, cod_plan_dat TEXT, cod_plan_bb TEXT," +
                    " cantidad TEXT, equipo TEXT, comentarios TEXT, latitud TEXT, longitud TEXT," +
                    " fecha_creacion_solicitud TEXT, fecha_sinc TEXT, estado_sinc_solicitud TEXT," +
                    " estado_sinc_referencias TEXT, usuario_id TEXT, usuario TEXT, " +
                    "total_ref_pendientes TEXT, total_ref_correctas TEXT, total_ref TEXT)");

        //referencia
        db.execSQL("DROP TABLE IF EXISTS "+ Tables.REFERENCIA + "");
        // Matches the REFERENCIA definition in the VER_8_0 upgrade case, where the table is also
        // dropped and rebuilt.
        db.execSQL("CREATE TABLE "+ Tables.REFERENCIA  + " ("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT, id TEXT, id_solicitud TEXT, codigo TEXT, tipo_referencia TEXT," +
                " nombre TEXT, nombre_imagen TEXT, nombre_referenciado TEXT, estado_sinc_referencia TEXT," +
                " telefono TEXT, usuario_id TEXT)");

        //solicitud referencia
        db.execSQL("DROP TABLE IF EXISTS "+ Tables.SOLICITUD_REFERENCIA + "");
        // Matches the SOLICITUD_REFERENCIA definition in the VER_8_0 upgrade case.
        db.execSQL("CREATE TABLE "+ Tables.SOLICITUD_REFERENCIA  + " ("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT, id TEXT, solicitud TEXT, referencia TEXT, tipo_num_referencia TEXT)");

        //beneficio
        db.execSQL("DROP TABLE IF EXISTS "+ Tables.BENEFICIO + "");
        // This table and the next five (through SABIASQUE_USUARIO) use the same column lists as
        // the VER_9_0 upgrade case. Keep both places in step when a column changes.
        db.execSQL("CREATE TABLE "+ Tables.BENEFICIO  + " ("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT, id TEXT," +
                " imagen_detalle TEXT, imagen_portada TEXT," +
                " nombre TEXT, nombre_imagen_detalle TEXT, " +
                "nombre_imagen_portada TEXT, notificar TEXT," +
                " palabras_claves TEXT, prioridad_sobre TEXT," +
                " detalle TEXT, fecha_creacion TEXT," +
                " fecha_modificacion TEXT, fecha_eliminacion TEXT," +
                " usuario_creacion TEXT, usuario_modificacion TEXT," +
                " usuario_eliminacion TEXT, usuario_mobile TEXT," +
                " activo TEXT, enviado TEXT)");

        //beneficio usuario
        db.execSQL("DROP TABLE IF EXISTS "+ Tables.BENEFICIO_USUARIO + "");
        db.execSQL("CREATE TABLE "+ Tables.BENEFICIO_USUARIO  + " ("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT, id TEXT, usuario TEXT, beneficio TEXT," +
                " fecha_creacion TEXT, fecha_modificacion TEXT," +
                " fecha_eliminacion TEXT, usuario_creacion TEXT," +
                " usuario_modificacion TEXT, usuario_eliminacion TEXT," +
                " activo TEXT, enviado TEXT)");

        //comparativo
        db.execSQL("DROP TABLE IF EXISTS "+ Tables.COMPARATIVO + "");
        db.execSQL("CREATE TABLE "+ Tables.COMPARATIVO  + " ("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT, id TEXT," +
                " esperar_vigencia TEXT, fin_vigencia TEXT," +
                " imagen_detalle TEXT, imagen_portada TEXT," +
                " inicio_vigencia TEXT, nombre TEXT," +
                " nombre_imagen_detalle TEXT, nombre_imagen_portada TEXT," +
                " notificar TEXT, palabras_claves TEXT," +
                " prioridad_sobre TEXT, detalle TEXT," +
                " fecha_creacion TEXT, fecha_modificacion TEXT, fecha_eliminacion TEXT," +
                " usuario_creacion TEXT, usuario_modificacion TEXT, usuario_eliminacion TEXT," +
                " usuario_mobile TEXT, activo TEXT, enviado TEXT)");

        //comparativo usuario
        db.execSQL("DROP TABLE IF EXISTS "+ Tables.COMPARATIVO_USUARIO + "");
        db.execSQL("CREATE TABLE "+ Tables.COMPARATIVO_USUARIO  + " ("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT, id TEXT, usuario TEXT, comparativo TEXT," +
                " fecha_creacion TEXT, fecha_modificacion TEXT," +
                " fecha_eliminacion TEXT, usuario_creacion TEXT," +
                " usuario_modificacion TEXT, usuario_eliminacion TEXT," +
                " activo TEXT, enviado TEXT)");

        //info
        db.execSQL("DROP TABLE IF EXISTS "+ Tables.INFO + "");
        db.execSQL("CREATE TABLE "+ Tables.INFO  + " ("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT, id TEXT," +
                " imagen_detalle TEXT, imagen_portada TEXT," +
                " nombre TEXT, nombre_imagen_detalle TEXT," +
                " nombre_imagen_portada TEXT, notificar TEXT," +
                " palabras_claves TEXT, prioridad_sobre TEXT," +
                " detalle TEXT, fecha_creacion TEXT," +
                " fecha_modificacion TEXT, fecha_eliminacion TEXT," +
                " usuario_creacion TEXT, usuario_modificacion TEXT," +
                " usuario_eliminacion TEXT, usuario_mobile TEXT," +
                " activo TEXT, enviado TEXT)");

        //info usuario
        db.execSQL("DROP TABLE IF EXISTS "+ Tables.INFO_USUARIO + "");
        db.execSQL("CREATE TABLE "+ Tables.INFO_USUARIO  + " ("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT, id TEXT, usuario TEXT, info TEXT," +
                " fecha_creacion TEXT, fecha_modificacion TEXT," +
                " fecha_eliminacion TEXT, usuario_creacion TEXT," +
                " usuario_modificacion TEXT, usuario_eliminacion TEXT," +
                " activo TEXT, enviado TEXT)");

        //SABÍAS QUE
        db.execSQL("DROP TABLE IF EXISTS "+ Tables.SABIASQUE + "");
        db.execSQL("CREATE TABLE "+ Tables.SABIASQUE  + " ("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT, id TEXT," +
                " esperar_vigencia TEXT, fin_vigencia TEXT," +
                " imagen_detalle TEXT, imagen_portada TEXT," +
                " inicio_vigencia TEXT, nombre TEXT," +
                " nombre_imagen_detalle TEXT, nombre_imagen_portada TEXT," +
                " notificar TEXT, palabras_claves TEXT," +
                " prioridad_sobre TEXT, detalle TEXT," +
                " fecha_creacion TEXT, fecha_modificacion TEXT," +
                " fecha_eliminacion TEXT," +
                " usuario_creacion TEXT, usuario_modificacion TEXT," +
                " usuario_eliminacion TEXT, usuario_mobile TEXT," +
                " activo TEXT, enviado TEXT)");

        //SABÍAS QUE USUARIO
        db.execSQL("DROP TABLE IF EXISTS "+ Tables.SABIASQUE_USUARIO + "");
        db.execSQL("CREATE TABLE "+ Tables.SABIASQUE_USUARIO  + " ("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT, id TEXT, usuario TEXT, sabiasque TEXT," +
                " fecha_creacion TEXT, fecha_modificacion TEXT," +
                " fecha_eliminacion TEXT," +
                " usuario_creacion TEXT, usuario_modificacion TEXT," +
                " usuario_eliminacion TEXT, activo TEXT, enviado TEXT)");

        //COTIZACIONES
        db.execSQL("DROP TABLE IF EXISTS "+ Tables.COTIZACIONES + "");
        // Matches the COTIZACIONES definition in the VER_11_0 upgrade case.
        db.execSQL("CREATE TABLE "+ Tables.COTIZACIONES  + " ("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT, id TEXT," +
                " tipo_combo TEXT, internet TEXT," +
                " precio_lista_internet TEXT, precio_combo_internet TEXT," +
                " telefonia TEXT, precio_lista_telefonia TEXT, precio_combo_telefonia TEXT," +
                " flow TEXT, precio_lista_flow TEXT, precio_combo_flow TEXT," +
                " total_precio_lista TEXT, total_precio_combo TEXT," +
                " oferta TEXT, masiva TEXT, portin TEXT, zona_claro TEXT," +
                " fecha_creacion TEXT, fecha_modificacion TEXT," +
                " fecha_eliminacion TEXT," +
                " usuario_creacion TEXT, usuario_modificacion TEXT," +
                " usuario_eliminacion TEXT, activo TEXT, enviado TEXT)");
    }

    /**
     * The framework calls this only when oldVersion is below DATABASE_VERSION. newVersion is never
     * read: the switch always runs through VER_12_0, whatever target is passed in.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        // Runs before any schema step, once per upgrade call, for every oldVersion, including one
        // whose switch value matches no case.
        pu.setEsUpdate(true);

        // The switch value is oldVersion + 1, the first version the stored database lacks. No
        // case before VER_12_0 ends in break, so entering at a case runs it and then every later
        // case in order, stopping at the break in VER_12_0. A new version's case goes after
        // VER_12_0, and the break moves to the end of the new case.
        switch (oldVersion + 1) {
            // Example: oldVersion 1 gives switch value 2, so this case and every case after it run
            // in order, ending at the break in VER_12_0.
            case VER_2_0:
                // The guard matters because SQLite rejects ADD COLUMN for a column name that
                // already exists. Without it, a repeated step would throw and abort the upgrade.
                if (!GetColumns(db, Tables.CEDULA, "fecha_sincronizacion")) {
                    db.execSQL("ALTER TABLE " + Tables.CEDULA + " ADD COLUMN fecha_sincronizacion TEXT;");
                }
            case VER_3_0:
                if (!GetColumns(db, Tables.CEDULA, "usuario_mobile")) {
                    db.execSQL("ALTER TABLE " + Tables.CEDULA + " ADD COLUMN usuario_mobile TEXT;");
                }

                if (!GetColumns(db, Tables.OFERTA, "usuario_mobile")) {
                    db.execSQL("ALTER TABLE " + Tables.OFERTA + " ADD COLUMN usuario_mobile TEXT;");
                }

                //Usuario
                db.execSQL("DROP TABLE IF EXISTS "+ Tables.USUARIO + "");
                // Dropping USUARIO discards its rows. The table is rebuilt with only five columns,
                // and fecha_login and fecha_ultima_sync are added back by later cases in the same
                // fall-through.
                db.execSQL("CREATE TABLE "+ Tables.USUARIO  + " ("
                        + "_id INTEGER PRIMARY KEY AUTOINCREMENT, id TEXT, usuario_ingresado TEXT, codigo_ivr TEXT," +
                        " numero_linea TEXT, pin TEXT)");
            case VER_4_0:
                // With entry at VER_3_0 or earlier, the drop above guarantees this column is
                // missing, so the ALTER runs. With entry here, the check decides.
                if (!GetColumns(db, Tables.USUARIO, "fecha_login")) {
                    db.execSQL("ALTER TABLE " + Tables.USUARIO + " ADD COLUMN fecha_login TEXT;");
                }
            case VER_5_0:
                //oferta usuario
                db.execSQL("DROP TABLE IF EXISTS "+ Tables.OFERTA_USUARIO + "");
                // Discards OFERTA_USUARIO rows. The table is rebuilt with only id, usuario and
                // oferta after _id.
                db.execSQL("CREATE TABLE "+ Tables.OFERTA_USUARIO  + " ("
                        + "_id INTEGER PRIMARY KEY AUTOINCREMENT, id TEXT, usuario TEXT, oferta TEXT)");
            // VER_6_0 has no body, so oldVersion 5 and oldVersion 6 both run the VER_7_0 body and
            // then everything after it.
            case VER_6_0:
            case VER_7_0:
                // These checks repeat earlier steps. After a fall-through from an older version
                // the columns already exist and the checks skip them. When entered directly, they
                // fill whatever is missing.
                if (!GetColumns(db, Tables.CEDULA, "usuario_mobile")) {
                    db.execSQL("ALTER TABLE " + Tables.CEDULA + " ADD COLUMN usuario_mobile TEXT;");
                }

                if (!GetColumns(db, Tables.OFERTA, "usuario_mobile")) {
                    db.execSQL("ALTER TABLE " + Tables.OFERTA + " ADD COLUMN usuario_mobile TEXT;");
                }

                //Usuario
                db.execSQL("CREATE TABLE IF NOT EXISTS "+ Tables.USUARIO  + " ("
                        + "_id INTEGER PRIMARY KEY AUTOINCREMENT, id TEXT, usuario_ingresado TEXT, codigo_ivr TEXT," +
                        " numero_linea TEXT, pin TEXT)");

                // The CREATE TABLE IF NOT EXISTS above keeps an existing USUARIO and its rows,
                // unlike the drop in VER_3_0. Only a table created just now lacks fecha_login at
                // this point.
                if (!GetColumns(db, Tables.USUARIO, "fecha_login")) {
                    db.execSQL("ALTER TABLE " + Tables.USUARIO + " ADD COLUMN fecha_login TEXT;");
                }

                //oferta usuario
                db.execSQL("CREATE TABLE IF NOT EXISTS "+ Tables.OFERTA_USUARIO  + " ("
                        + "_id INTEGER PRIMARY KEY AUTOINCREMENT, id TEXT, usuario TEXT, oferta TEXT)");

                // Agregar
                if (!GetColumns(db, Tables.CEDULA, "nombres")) {
                    // Each CEDULA column is checked and added on its own, so a table that has some
                    // of these six columns receives only the missing ones.
                    db.execSQL("ALTER TABLE " + Tables.CEDULA + " ADD COLUMN nombres TEXT;");
                }

                if (!GetColumns(db, Tables.CEDULA, "apellidos")) {
                    db.execSQL("ALTER TABLE " + Tables.CEDULA + " ADD COLUMN apellidos TEXT;");
                }

                if (!GetColumns(db, Tables.CEDULA, "fecha_nac")) {
                    db.execSQL("ALTER TABLE " + Tables.CEDULA + " ADD COLUMN fecha_nac TEXT;");
                }

                if (!GetColumns(db, Tables.CEDULA, "fecha_exp")) {
                    db.execSQL("ALTER TABLE " + Tables.CEDULA + " ADD COLUMN fecha_exp TEXT;");
                }

                if (!GetColumns(db, Tables.CEDULA, "sexo")) {
                    db.execSQL("ALTER TABLE " + Tables.CEDULA + " ADD COLUMN sexo TEXT;");
                }

                if (!GetColumns(db, Tables.CEDULA, "nacionalidad")) {
                    db.execSQL("ALTER TABLE " + Tables.CEDULA + " ADD COLUMN nacionalidad TEXT;");
                }

                if (!GetColumns(db, Tables.USUARIO, "fecha_ultima_sync")) {
                    // This step is where USUARIO receives fecha_ultima_sync in every upgrade path
                    // that reaches it.
                    db.execSQL("ALTER TABLE " + Tables.USUARIO + " ADD COLUMN fecha_ultima_sync TEXT;");
                }
            // From here on, whole tables are replaced: entering at or before this case deletes all
            // rows in SOLICITUD, REFERENCIA and SOLICITUD_REFERENCIA.
            case VER_8_0:

                //solicitud
                db.execSQL("DROP TABLE IF EXISTS "+ Tables.SOLICITUD + "");
                // Rebuilt with the same columns onCreate uses, so any upgrade path that runs this
                // case ends with the current SOLICITUD shape.
                db.execSQL("CREATE TABLE "+ Tables.SOLICITUD  + " ("
                        + "_id INTEGER PRIMARY KEY AUTOINCREMENT, id TEXT, tipo_documento TEXT, nro_documento TEXT, " +
                        "cod_agente TEXT, cod_operacion TEXT, nro_linea TEXT, cond_comercial TEXT," +
                        " cod_plan_lla TEXT, cod_plan_sms TEXT, cod_plan_dat TEXT, cod_plan_bb TEXT," +
                        " cantidad TEXT, equipo TEXT, comentarios TEXT, latitud TEXT, longitud TEXT," +
                        " fecha_creacion_solicitud TEXT, fecha_sinc TEXT, estado_sinc_solicitud TEXT," +
                        " estado_sinc_referencias TEXT, usuario_id TEXT, usuario TEXT, " +
                        "total_ref_pendientes TEXT, total_ref_correctas TEXT, total_ref TEXT)");

                //referencia
                db.execSQL("DROP TABLE IF EXISTS "+ Tables.REFERENCIA + "");
                db.execSQL("CREATE TABLE "+ Tables.REFERENCIA  + " ("
                        + "_id INTEGER PRIMARY KEY AUTOINCREMENT, id TEXT, id_solicitud TEXT, codigo TEXT, tipo_referencia TEXT," +
                        " nombre TEXT, nombre_imagen TEXT, nombre_referenciado TEXT, estado_sinc_referencia TEXT," +
                        " telefono TEXT, usuario_id TEXT)");

                //solicitud referencia
                db.execSQL("DROP TABLE IF EXISTS "+ Tables.SOLICITUD_REFERENCIA + "");
                db.execSQL("CREATE TABLE "+ Tables.SOLICITUD_REFERENCIA  + " ("
                        + "_id INTEGER PRIMARY KEY AUTOINCREMENT, id TEXT, solicitud TEXT, referencia TEXT, tipo_num_referencia TEXT)");
            // Drops and rebuilds six tables, BENEFICIO through SABIASQUE_USUARIO, so their rows
            // are lost for any oldVersion of 8 or lower.
            case VER_9_0:
                //beneficio
                db.execSQL("DROP TABLE IF EXISTS "+ Tables.BENEFICIO + "");
                // Column list matches onCreate's BENEFICIO, so an upgraded table and a new one
                // have the same shape.
                db.execSQL("CREATE TABLE "+ Tables.BENEFICIO  + " ("
                        + "_id INTEGER PRIMARY KEY AUTOINCREMENT, id TEXT," +
                        " imagen_detalle TEXT, imagen_portada TEXT," +
                        " nombre TEXT, nombre_imagen_detalle TEXT, " +
                        "nombre_imagen_portada TEXT, notificar TEXT," +
                        " palabras_claves TEXT, prioridad_sobre TEXT," +
                        " detalle TEXT, fecha_creacion TEXT," +
                        " fecha_modificacion TEXT, fecha_eliminacion TEXT," +
                        " usuario_creacion TEXT, usuario_modificacion TEXT," +
                        " usuario_eliminacion TEXT, usuario_mobile TEXT," +
                        " activo TEXT, enviado TEXT)");

                //beneficio usuario
                db.execSQL("DROP TABLE IF EXISTS "+ Tables.BENEFICIO_USUARIO + "");
                db.execSQL("CREATE TABLE "+ Tables.BENEFICIO_USUARIO  + " ("
                        + "_id INTEGER PRIMARY KEY AUTOINCREMENT, id TEXT, usuario TEXT, beneficio TEXT," +
                        " fecha_creacion TEXT, fecha_modificacion TEXT," +
                        " fecha_eliminacion TEXT, usuario_creacion TEXT," +
                        " usuario_modificacion TEXT, usuario_eliminacion TEXT," +
                        " activo TEXT, enviado TEXT)");

                //comparativo
                db.execSQL("DROP TABLE IF EXISTS "+ Tables.COMPARATIVO + "");
                db.execSQL("CREATE TABLE "+ Tables.COMPARATIVO  + " ("
                        + "_id INTEGER PRIMARY KEY AUTOINCREMENT, id TEXT," +
                        " esperar_vigencia TEXT, fin_vigencia TEXT," +
                        " imagen_detalle TEXT, imagen_portada TEXT," +
                        " inicio_vigencia TEXT, nombre TEXT," +
                        " nombre_imagen_detalle TEXT, nombre_imagen_portada TEXT," +
                        " notificar TEXT, palabras_claves TEXT," +
                        " prioridad_sobre TEXT, detalle TEXT," +
                        " fecha_creacion TEXT, fecha_modificacion TEXT, fecha_eliminacion TEXT," +
                        " usuario_creacion TEXT, usuario_modificacion TEXT, usuario_eliminacion TEXT," +
                        " usuario_mobile TEXT, activo TEXT, enviado TEXT)");

                //comparativo usuario
                db.execSQL("DROP TABLE IF EXISTS "+ Tables.COMPARATIVO_USUARIO + "");
                db.execSQL("CREATE TABLE "+ Tables.COMPARATIVO_USUARIO  + " ("
                        + "_id INTEGER PRIMARY KEY AUTOINCREMENT, id TEXT, usuario TEXT, comparativo TEXT," +
                        " fecha_creacion TEXT, fecha_modificacion TEXT," +
                        " fecha_eliminacion TEXT, usuario_creacion TEXT," +
                        " usuario_modificacion TEXT, usuario_eliminacion TEXT," +
                        " activo TEXT, enviado TEXT)");

                //info
                db.execSQL("DROP TABLE IF EXISTS "+ Tables.INFO + "");
                db.execSQL("CREATE TABLE "+ Tables.INFO  + " ("
                        + "_id INTEGER PRIMARY KEY AUTOINCREMENT, id TEXT," +
                        " imagen_detalle TEXT, imagen_portada TEXT," +
                        " nombre TEXT, nombre_imagen_detalle TEXT," +
                        " nombre_imagen_portada TEXT, notificar TEXT," +
                        " palabras_claves TEXT, prioridad_sobre TEXT," +
                        " detalle TEXT, fecha_creacion TEXT," +
                        " fecha_modificacion TEXT, fecha_eliminacion TEXT," +
                        " usuario_creacion TEXT, usuario_modificacion TEXT," +
                        " usuario_eliminacion TEXT, usuario_mobile TEXT," +
                        " activo TEXT, enviado TEXT)");

                //info usuario
                db.execSQL("DROP TABLE IF EXISTS "+ Tables.INFO_USUARIO + "");
                db.execSQL("CREATE TABLE "+ Tables.INFO_USUARIO  + " ("
                        + "_id INTEGER PRIMARY KEY AUTOINCREMENT, id TEXT, usuario TEXT, info TEXT," +
                        " fecha_creacion TEXT, fecha_modificacion TEXT," +
                        " fecha_eliminacion TEXT, usuario_creacion TEXT," +
                        " usuario_modificacion TEXT, usuario_eliminacion TEXT," +
                        " activo TEXT, enviado TEXT)");

                //SABÍAS QUE
                db.execSQL("DROP TABLE IF EXISTS "+ Tables.SABIASQUE + "");
                db.execSQL("CREATE TABLE "+ Tables.SABIASQUE  + " ("
                        + "_id INTEGER PRIMARY KEY AUTOINCREMENT, id TEXT," +
                        " esperar_vigencia TEXT, fin_vigencia TEXT," +
                        " imagen_detalle TEXT, imagen_portada TEXT," +
                        " inicio_vigencia TEXT, nombre TEXT," +
                        " nombre_imagen_detalle TEXT, nombre_imagen_portada TEXT," +
                        " notificar TEXT, palabras_claves TEXT," +
                        " prioridad_sobre TEXT, detalle TEXT," +
                        " fecha_creacion TEXT, fecha_modificacion TEXT," +
                        " fecha_eliminacion TEXT," +
                        " usuario_creacion TEXT, usuario_modificacion TEXT," +
                        " usuario_eliminacion TEXT, usuario_mobile TEXT," +
                        " activo TEXT, enviado TEXT)");

                //SABÍAS QUE USUARIO
                db.execSQL("DROP TABLE IF EXISTS "+ Tables.SABIASQUE_USUARIO + "");
                db.execSQL("CREATE TABLE "+ Tables.SABIASQUE_USUARIO  + " ("
                        + "_id INTEGER PRIMARY KEY AUTOINCREMENT, id TEXT, usuario TEXT, sabiasque TEXT," +
                        " fecha_creacion TEXT, fecha_modificacion TEXT," +
                        " fecha_eliminacion TEXT," +
                        " usuario_creacion TEXT, usuario_modificacion TEXT," +
                        " usuario_eliminacion TEXT, activo TEXT, enviado TEXT)");
            case VER_10_0:
                // Example: oldVersion 9 gives switch value 10, so the run starts here, adds
                // keyParam if missing, recreates COTIZACIONES, adds the two VER_12_0 columns, then
                // breaks.
                if (!GetColumns(db, Tables.CEDULA, "keyParam")) {
                    db.execSQL("ALTER TABLE " + Tables.CEDULA + " ADD COLUMN keyParam TEXT;");
                }
            // Entering at or before this case empties COTIZACIONES. Example: oldVersion 10 starts
            // here and keeps every other table's rows.
            case VER_11_0:
                //COTIZACIONES
                db.execSQL("DROP TABLE IF EXISTS "+ Tables.COTIZACIONES + "");
                // Same columns as onCreate's COTIZACIONES, so a later column change here must be
                // made in both places.
                db.execSQL("CREATE TABLE "+ Tables.COTIZACIONES  + " ("
                        + "_id INTEGER PRIMARY KEY AUTOINCREMENT, id TEXT," +
                        " tipo_combo TEXT, internet TEXT," +
                        " precio_lista_internet TEXT, precio_combo_internet TEXT," +
                        " telefonia TEXT, precio_lista_telefonia TEXT, precio_combo_telefonia TEXT," +
                        " flow TEXT, precio_lista_flow TEXT, precio_combo_flow TEXT," +
                        " total_precio_lista TEXT, total_precio_combo TEXT," +
                        " oferta TEXT, masiva TEXT, portin TEXT, zona_claro TEXT," +
                        " fecha_creacion TEXT, fecha_modificacion TEXT," +
                        " fecha_eliminacion TEXT," +
                        " usuario_creacion TEXT, usuario_modificacion TEXT," +
                        " usuario_eliminacion TEXT, activo TEXT, enviado TEXT)");
            // Example: oldVersion 11 gives switch value 12, so only these two CEDULA columns are
            // checked and added.
            case VER_12_0:
                if (!GetColumns(db, Tables.CEDULA, "imagen")) {
                    db.execSQL("ALTER TABLE " + Tables.CEDULA + " ADD COLUMN imagen TEXT;");
                }

                // Each column is checked separately, so a CEDULA that already has imagen gets only
                // codigo_nacionalidad.
                if (!GetColumns(db, Tables.CEDULA, "codigo_nacionalidad")) {
                    db.execSQL("ALTER TABLE " + Tables.CEDULA + " ADD COLUMN codigo_nacionalidad TEXT;");
                }
                // This is the only break after a versioned case. When a VER_13_0 case is added
                // after this one, this break moves to the end of the new case so that older
                // databases also reach it.
                break;
            // A switch value with no case, such as a value above 12, changes no schema at all.
            default:
                break;
        }
    }

    /**
     * The values are the literal table names used in every CREATE, DROP and ALTER above. Changing
     * a value makes the code address a different table, while a table stored under the old name
     * stays in the file untouched.
     */
    public interface Tables {
        String MANTENIMIENTO = "MANTENIMIENTO";
        String CEDULA = "CEDULA";
        String OFERTA = "OFERTA";
        String USUARIO = "USUARIO";
        String OFERTA_USUARIO = "OFERTA_USUARIO";
        String REFERENCIA = "REFERENCIA";
        String SOLICITUD = "SOLICITUD";
        String SOLICITUD_REFERENCIA = "SOLICITUD_REFERENCIA";
        String BENEFICIO = "BENEFICIO";
        String BENEFICIO_USUARIO = "BENEFICIO_USUARIO";
        String COMPARATIVO = "COMPARATIVO";
        String COMPARATIVO_USUARIO = "COMPARATIVO_USUARIO";
        String INFO = "INFO";
        String INFO_USUARIO = "INFO_USUARIO";
        String SABIASQUE = "SABIASQUE";
        String SABIASQUE_USUARIO = "SABIASQUE_USUARIO";
        String COTIZACIONES = "COTIZACIONES";

    }
}
