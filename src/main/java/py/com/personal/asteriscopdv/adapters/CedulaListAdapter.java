/*
 * Binds each row of a cursor of cedula records to a list item that shows the formatted number, the
 * creation date and a sync message. It then colours and wires a sync icon, an image-state icon and
 * an action button from three inputs: the record's sync code, its stored message text and whether
 * both front and back image files exist on disk. bindView builds one Cedula from the current
 * cursor row, and every listener it installs closes over that object, so later taps act on the row
 * as it was bound. Short taps on the icons show a toast, and long taps open a dialog through
 * crearDialogo. The button either marks the record for re-sync and starts RecibirDatosService, or
 * opens AltaClienteActivity for code NE; a tap on the rest of the row opens DetalleCedulaActivity.
 */
package py.com.personal.asteriscopdv.adapters;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cursoradapter.widget.SimpleCursorAdapter;

import java.io.File;

import py.com.personal.asteriscopdv.R;
import py.com.personal.asteriscopdv.activities.AltaClienteActivity;
import py.com.personal.asteriscopdv.activities.DetalleCedulaActivity;
import py.com.personal.asteriscopdv.app.MyApplication;
import py.com.personal.asteriscopdv.daos.CedulaDao;
import py.com.personal.asteriscopdv.fragments.CedulaListFragment;
import py.com.personal.asteriscopdv.models.Cedula;
import py.com.personal.asteriscopdv.services.EnviarDatosService;
import py.com.personal.asteriscopdv.services.RecibirDatosService;
import py.com.personal.asteriscopdv.utils.ImageUtils;
import py.com.personal.asteriscopdv.utils.Utils;

/**
 * Both newView and bindView are overridden, and bindView does not call super. The from/to column
 * mapping given to the constructor therefore never fills the row; bindView reads every column by
 * name itself.
 */
public class CedulaListAdapter extends SimpleCursorAdapter {

    /**
     * Log tag handed to Utils.imprimirError when the cedula number cannot be formatted.
     */
    private static final String TAG = CedulaListAdapter.class.getSimpleName();
    /**
     * Kept only so that the re-sync confirmation can call the fragment's onResume after the
     * database row has been updated.
     */
    private final CedulaListFragment fragment;
    /**
     * The fragment's activity, captured once at construction. It supplies every string, colour,
     * dialog, intent and content resolver used in bindView and crearDialogo. When it is null, the
     * whole status and button block in bindView is skipped.
     */
    private final AppCompatActivity context;

    /**
     * The fragment's activity is passed to the superclass and also cast to AppCompatActivity. The
     * cast throws ClassCastException if the host is any other activity type, and a detached
     * fragment gives null for both.
     */
    public CedulaListAdapter(CedulaListFragment fragment, int layout, Cursor c, String[] from, int[] to, int flags) {
        super(fragment.getActivity(), layout, c, from, to, flags);
        this.fragment = fragment;
        this.context = (AppCompatActivity) fragment.getActivity();
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        // Inflates item_cedula without attaching it to the parent, because the list attaches the
        // row itself. The list reuses the returned view for later rows, so bindView must reset
        // everything a previous row may have set.
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        if (inflater != null) {
            return inflater.inflate(R.layout.item_cedula, parent, false);
        } else {

            // With no inflater service the method returns null, and the caller gets no row view at
            // all.
            return null;
        }
    }

    /**
     * Runs for every row that becomes visible, often on a recycled view, with the cursor already
     * positioned on that row. The steps run in order: text fields, image file checks, a branch on
     * the sync code, the image-state icon, the button mode and the row click. Widget state that a
     * branch does not set keeps whatever the previous row left.
     */
    @Override
    public void bindView(View view, Context context, Cursor cursor) {

        // identificadores
        TextView textNroSS = (TextView) view.findViewById(R.id.item_nro_ss);
        TextView textFechaCreacion = (TextView) view.findViewById(R.id.item_fecha);
        TextView textFechaSincronizacion = (TextView) view.findViewById(R.id.item_fecha_sincronizacion);
        ImageView imageViewSincronizacion = (ImageView) view.findViewById(R.id.item_sincronizacion);
        ImageView imageViewEstado = (ImageView) view.findViewById(R.id.item_estado);
        Button buttonReSinc = (Button) view.findViewById(R.id.boton_re_sinc);

        // mostrar datos
        textFechaCreacion.setText(cursor.getString(cursor.getColumnIndex("fecha_creacion")));
        // The raw column text is kept so it can be shown unchanged when
        // Utils.formatStringAsCurrency throws. A value that cannot be formatted still appears, and
        // the exception is only logged.
        String textoNroCedula = cursor.getString(cursor.getColumnIndex("cedula"));
        try {
            String formattedNroCedula = Utils.formatStringAsCurrency(textoNroCedula);
            textNroSS.setText(formattedNroCedula);
        } catch (Exception e) {
            Utils.imprimirError(TAG, e);
            textNroSS.setText(textoNroCedula);
        }

        // indica si se muestra el icono de estado de la imagen
        boolean existePendiente = false;
        // indica si la cedula no existe en KML
        boolean noExisteCedula = false;
        // Used only for the text shown in the row. The coloured status branches further down
        // compare cedula.getFechaSincronizacion() instead.
        String textoFechaSincronizacion = cursor.getString(cursor.getColumnIndex("fecha_sincronizacion"));

        // A null or empty message blanks the text, which also removes the text of a recycled row.
        // A known server message is replaced by a string resource, and anything else is shown as
        // stored.
        if (textoFechaSincronizacion == null || textoFechaSincronizacion.isEmpty())
            textFechaSincronizacion.setText("");
        else if (textoFechaSincronizacion != null) {
            //Cuenta con error
            switch (textoFechaSincronizacion) {
                // A Java switch on a String matches the whole text exactly and is case-sensitive.
                // A different capitalisation, or one extra space, falls through to the default
                // case and is shown unchanged.
                case "Error al guardar la cedula": {
                    textFechaSincronizacion.setText(this.context.getString(R.string.cedula_error_guardar_corregido));
                    break;
                }
                case "No se puede reemplazar una imágen no rechazada":
                    textFechaSincronizacion.setText(this.context.getString(R.string.imagen_no_rechazada_corregido_nuevo));
                    break;
                case "Cédula no existe en KML": {
                    textFechaSincronizacion.setText(this.context.getString(R.string.cedula_no_existe_KML));
                    break;
                }
                case "Error al guardar la cedula, favor verificar los datos enviados.": {
                    textFechaSincronizacion.setText(this.context.getString(R.string.cedula_error_verificar_corregido));
                    break;
                }
                // Any message not listed above is displayed exactly as read from the cursor.
                default: {
                    textFechaSincronizacion.setText(textoFechaSincronizacion);
                    break;
                }
            }
        }

        // obtener ruta de la imagen
        String directorioImagenes = ImageUtils.getImageCedulaPath();
        // Front and back file names are joined to the shared image directory with the platform
        // separator. Only the existence of the files is checked later; their contents are never
        // read.
        String nombreFrente = cursor.getString(cursor.getColumnIndex("nombre_frente"));
        String pathFrente = directorioImagenes + File.separator + nombreFrente;
        File archivoFrente = new File(pathFrente);
        // si la imagen existe
        boolean existeFrente = archivoFrente.exists();

        String nombreDorso = cursor.getString(cursor.getColumnIndex("nombre_dorso"));
        String pathDorso = directorioImagenes + File.separator + nombreDorso;
        File archivoDorso = new File(pathDorso);
        // Snapshot of the current row. The cursor moves on as other rows are bound, so every
        // listener below must read this object and never the cursor.
        Cedula cedula = new Cedula(cursor);
        // ambas imagenes deben existir
        if (!archivoDorso.exists()) {
            // From here on, existeFrente means that both files exist. For example, a present front
            // with a missing back gives false, which later shows the missing-image icon instead of
            // the quality icon.
            existeFrente = false;
        }

        // Codes are compared with compareToIgnoreCase, so "ex" and "EX" take the same branch. When
        // either state is null, the status block below is skipped. Then only the listeners cleared
        // next are reset, and the icons, colours and button keep their recycled look.
        String estadoCedula = cedula.getEstadoSincronizacion();
        String estadoImagen = cedula.getEstadoImagen();
        String textoFechaSincro = cedula.getFechaSincronizacion();


        // limpiar listeners de una fila reciclada
        imageViewSincronizacion.setOnClickListener(null);
        imageViewSincronizacion.setOnLongClickListener(null);
        imageViewEstado.setOnClickListener(null);
        imageViewEstado.setOnLongClickListener(null);
        // The button listener is cleared too. A row that skips the status block then has a button
        // that does nothing, instead of one acting on another row's Cedula.
        buttonReSinc.setOnClickListener(null);

        // si el contexto existe
        if (this.context != null) {

            // si el estado de sincronizacion existe
            if (estadoCedula != null && estadoImagen != null) {
                // sincronizacion exitosa
                if (estadoCedula.compareToIgnoreCase("EX") == 0) {
                    //mostrar imagenes confirmando sincronizacion exitosa
                    textFechaSincronizacion.setTextColor(this.context.getResources().getColor(R.color.sincronizacion_exitosa));
                    // EX sets the green colour and the refresh icon but does not change the
                    // visibility of the image-state icon. That is decided further down by
                    // existePendiente and the file check.
                    imageViewSincronizacion.setImageResource(R.drawable.ic_action_refresh);
                    imageViewSincronizacion.setColorFilter(this.context.getResources().getColor(R.color.sincronizacion_exitosa));
                    imageViewSincronizacion.setOnClickListener(view1 -> {
                        Utils.mostrarToast(this.context.getString(R.string.sincronizacion_exitosa));
                    });
                    // establecer listener del image view para show un cuadro de dialogo
                    imageViewSincronizacion.setOnLongClickListener(view1 -> {
                        crearDialogo(this.context.getString(R.string.dialog_estado_exitoso));
                        // Returning true consumes the long press, so the short-tap toast does not
                        // also fire after the dialog opens.
                        return true;
                    });

                    buttonReSinc.setTextColor(this.context.getResources().getColor(R.color.primary));
                    buttonReSinc.setEnabled(true); // activado
                    // existePendiente allows the image-state icon to be shown further down. It is
                    // set for EX, and for ER or YE rows whose message equals
                    // imagen_pendiente_aprobacion or imagen_ya_aprobada.
                    existePendiente = true;

                } else if (estadoCedula.compareToIgnoreCase("ER") == 0) {
                    // si ocurrio un error al cargar la cedula
                    if (textoFechaSincro != null) {
                        // si hubo algun error en el KML
                        if (textoFechaSincro.compareToIgnoreCase(this.context.getString(R.string.cedula_error_KML)) == 0) {
                            //mostrar imagenes erroneas
                            textFechaSincronizacion.setTextColor(this.context.getResources().getColor(R.color.sincronizacion_erronea));
                            // ER rows are told apart by comparing the stored message with string
                            // resources in the app's current language, ignoring case. The first
                            // match in this chain wins, and unmatched text reaches the generic
                            // failure branch at the end.
                            imageViewSincronizacion.setImageResource(R.drawable.ic_action_refresh);
                            imageViewSincronizacion.setColorFilter(this.context.getResources().getColor(R.color.sincronizacion_erronea));
                            imageViewSincronizacion.setOnClickListener(view1 -> {
                                Utils.mostrarToast(this.context.getString(R.string.cedula_error_KML));
                            });
                            // establecer listener del image view para show un cuadro de dialogo
                            imageViewSincronizacion.setOnLongClickListener(view1 -> {
                                crearDialogo(this.context.getString(R.string.cedula_error_KML_dialogo));
                                return true;
                            });
                        } // si la imagen esta danhada
                        else if (textoFechaSincro.compareToIgnoreCase(this.context.getString(R.string.cedula_imagen_danhada)) == 0) {
                            //mostrar imagenes erroneas
                            textFechaSincronizacion.setTextColor(this.context.getResources().getColor(R.color.sincronizacion_erronea));
                            imageViewSincronizacion.setImageResource(R.drawable.ic_action_refresh);
                            imageViewSincronizacion.setColorFilter(this.context.getResources().getColor(R.color.sincronizacion_erronea));
                            imageViewSincronizacion.setOnClickListener(view1 -> {
                                Utils.mostrarToast(this.context.getString(R.string.cedula_imagen_danhada));
                            });
                            // establecer listener del image view para show un cuadro de dialogo
                            imageViewSincronizacion.setOnLongClickListener(view1 -> {
                                crearDialogo(this.context.getString(R.string.cedula_imagen_danhada_dialogo));
                                return true;
                            });
                        } // si hubo error al recibir la cedula
                        else if (textoFechaSincro.compareToIgnoreCase(this.context.getString(R.string.cedula_error_recibir)) == 0) {
                            //mostrar imagenes erroneas
                            textFechaSincronizacion.setTextColor(this.context.getResources().getColor(R.color.sincronizacion_erronea));
                            imageViewSincronizacion.setImageResource(R.drawable.ic_action_refresh);
                            imageViewSincronizacion.setColorFilter(this.context.getResources().getColor(R.color.sincronizacion_erronea));
                            imageViewSincronizacion.setOnClickListener(view1 -> {
                                Utils.mostrarToast(this.context.getString(R.string.cedula_error_recibir));
                            });
                            // establecer listener del image view para show un cuadro de dialogo
                            imageViewSincronizacion.setOnLongClickListener(view1 -> {
                                crearDialogo(this.context.getString(R.string.cedula_error_recibir_dialogo));
                                return true;
                            });
                        } // si hubo algun error al guardar la cedula
                        else if (textoFechaSincro.compareToIgnoreCase(this.context.getString(R.string.cedula_error_guardar)) == 0) {
                            //mostrar imagenes erroneas
                            textFechaSincronizacion.setTextColor(this.context.getResources().getColor(R.color.sincronizacion_erronea));
                            imageViewSincronizacion.setImageResource(R.drawable.ic_action_refresh);
                            imageViewSincronizacion.setColorFilter(this.context.getResources().getColor(R.color.sincronizacion_erronea));
                            imageViewSincronizacion.setOnClickListener(view1 -> {
                                Utils.mostrarToast(this.context.getString(R.string.cedula_error_guardar));
                            });
                            // establecer listener del image view para show un cuadro de dialogo
                            imageViewSincronizacion.setOnLongClickListener(view1 -> {
                                crearDialogo(this.context.getString(R.string.cedula_error_guardar_dialogo));
                                return true;
                            });
                        }// si la imagen esta pendiente de aprobacion
                        else if (textoFechaSincro.compareToIgnoreCase(this.context.getString(R.string.imagen_pendiente_aprobacion)) == 0) {
                            //mostrar imagenes de pendiente
                            textFechaSincronizacion.setTextColor(this.context.getResources().getColor(R.color.pendiente_aprobacion));
                            imageViewSincronizacion.setImageResource(R.drawable.ic_action_refresh);
                            imageViewSincronizacion.setColorFilter(this.context.getResources().getColor(R.color.pendiente_aprobacion));
                            imageViewSincronizacion.setOnClickListener(view1 -> {
                                Utils.mostrarToast(this.context.getString(R.string.imagen_pendiente_ya_existe));
                            });
                            // establecer listener del image view para show un cuadro de dialogo
                            imageViewSincronizacion.setOnLongClickListener(view1 -> {
                                crearDialogo(this.context.getString(R.string.dialog_pendiente_aprobacion));
                                return true;
                            });
                            // This branch makes the image-state icon visible again further down
                            // when both files exist. That undoes the INVISIBLE set after this
                            // chain, so the order of those two steps matters.
                            existePendiente = true;
                        } // si la imagen ya fue aprobada
                        else if (textoFechaSincro.compareToIgnoreCase(this.context.getString(R.string.imagen_ya_aprobada)) == 0) {
                            //mostrar imagenes exitosas
                            textFechaSincronizacion.setTextColor(this.context.getResources().getColor(R.color.sincronizacion_exitosa));
                            imageViewSincronizacion.setImageResource(R.drawable.ic_action_refresh);
                            imageViewSincronizacion.setColorFilter(this.context.getResources().getColor(R.color.sincronizacion_exitosa));
                            imageViewSincronizacion.setOnClickListener(view1 -> {
                                Utils.mostrarToast(this.context.getString(R.string.imagen_ya_existe));
                            });
                            // establecer listener del image view para show un cuadro de dialogo
                            imageViewSincronizacion.setOnLongClickListener(view1 -> {
                                crearDialogo(this.context.getString(R.string.dialog_ya_existe));
                                return true;
                            });
                            // Drawn in the success colour although the code is ER, and it also
                            // allows the image-state icon to show.
                            existePendiente = true;
                        } else if (textoFechaSincro.compareToIgnoreCase(this.context.getString(R.string.imagen_no_rechazada)) == 0) {
                            //mostrar imagenes erroneas
                            textFechaSincronizacion.setTextColor(this.context.getResources().getColor(R.color.sincronizacion_erronea));
                            imageViewSincronizacion.setImageResource(R.drawable.ic_action_refresh);
                            imageViewSincronizacion.setColorFilter(this.context.getResources().getColor(R.color.sincronizacion_erronea));
                            imageViewSincronizacion.setOnClickListener(view1 -> {
                                Utils.mostrarToast(this.context.getString(R.string.imagen_no_reemplazar));
                            });
                            // establecer listener del image view para show un cuadro de dialogo
                            imageViewSincronizacion.setOnLongClickListener(view1 -> {
                                crearDialogo(this.context.getString(R.string.dialog_imagen_no_reemplazar));
                                return true;
                            });
                        } else if (textoFechaSincro.compareToIgnoreCase(this.context.getString(R.string.cedula_error_verificar)) == 0) {
                            //mostrar imagenes erroneas
                            textFechaSincronizacion.setTextColor(this.context.getResources().getColor(R.color.sincronizacion_erronea));
                            imageViewSincronizacion.setImageResource(R.drawable.ic_action_refresh);
                            imageViewSincronizacion.setColorFilter(this.context.getResources().getColor(R.color.sincronizacion_erronea));
                            imageViewSincronizacion.setOnClickListener(view1 -> {
                                Utils.mostrarToast(this.context.getString(R.string.cedula_datos_verificar));
                            });
                            // establecer listener del image view para show un cuadro de dialogo
                            imageViewSincronizacion.setOnLongClickListener(view1 -> {
                                crearDialogo(this.context.getString(R.string.cedula_datos_verificar_detalle));
                                return true;
                            });
                        } else {
                            //mostrar imagenes erroneas
                            textFechaSincronizacion.setTextColor(this.context.getResources().getColor(R.color.sincronizacion_erronea));
                            imageViewSincronizacion.setImageResource(R.drawable.ic_action_refresh);
                            imageViewSincronizacion.setColorFilter(this.context.getResources().getColor(R.color.sincronizacion_erronea));
                            imageViewSincronizacion.setOnClickListener(view1 -> {
                                Utils.mostrarToast(this.context.getString(R.string.fallo_sincronizar));
                            });
                            // establecer listener del image view para show un cuadro de dialogo
                            imageViewSincronizacion.setOnLongClickListener(view1 -> {
                                crearDialogo(this.context.getString(R.string.dialog_fallo_sincronizar));
                                return true;
                            });
                        }

                        //ocultar icono de estado
                        imageViewEstado.setVisibility(View.INVISIBLE);

                        //desactivar boton
                        buttonReSinc.setTextColor(this.context.getResources().getColor(R.color.light_grey));
                        // Every ER row with a message gets a disabled, grey button. A disabled
                        // button ignores the click listener installed below, although the listener
                        // is still replaced.
                        buttonReSinc.setEnabled(false); //desactivado
                    } // no se sincronizo
                    else {
                        //mostrar imagenes erroneas
                        textFechaSincronizacion.setTextColor(this.context.getResources().getColor(R.color.sincronizacion_erronea));
                        // An ER row with no message gets the generic failure toast and dialog,
                        // and, unlike the branch above, an enabled button.
                        imageViewSincronizacion.setImageResource(R.drawable.ic_action_refresh);
                        imageViewSincronizacion.setColorFilter(this.context.getResources().getColor(R.color.sincronizacion_erronea));
                        imageViewSincronizacion.setOnClickListener(view1 -> {
                            Utils.mostrarToast(this.context.getString(R.string.fallo_sincronizar));
                        });
                        // establecer listener del image view para show un cuadro de dialogo
                        imageViewSincronizacion.setOnLongClickListener(view1 -> {
                            crearDialogo(this.context.getString(R.string.dialog_fallo_sincronizar));
                            return true;
                        });

                        //ocultar icono de estado
                        imageViewEstado.setVisibility(View.INVISIBLE);

                        //activar boton
                        buttonReSinc.setTextColor(this.context.getResources().getColor(R.color.primary));
                        buttonReSinc.setEnabled(true); // activado
                    }
                } else if (estadoCedula.compareToIgnoreCase("PE") == 0) {
                    //ocultar icono de estado
                    imageViewEstado.setVisibility(View.INVISIBLE);

                    //mostrar imagenes grises
                    textFechaSincronizacion.setTextColor(this.context.getResources().getColor(R.color.gray));
                    // PE rows are drawn grey and keep the button disabled, so re-sync cannot be
                    // requested again while the row is pending.
                    imageViewSincronizacion.setImageResource(R.drawable.ic_action_refresh);
                    imageViewSincronizacion.setColorFilter(this.context.getResources().getColor(R.color.gray));
                    imageViewSincronizacion.setOnClickListener(view1 -> {
                        Utils.mostrarToast(this.context.getString(R.string.pendiente_sincronizar));
                    });
                    // establecer listener del image view para show un cuadro de dialogo
                    imageViewSincronizacion.setOnLongClickListener(view1 -> {
                        crearDialogo(this.context.getString(R.string.dialog_pendiente_sincronizar));
                        return true;
                    });

                    //desactivar boton
                    buttonReSinc.setTextColor(this.context.getResources().getColor(R.color.light_grey));
                    buttonReSinc.setEnabled(false); //desactivado
                } else if (estadoCedula.compareToIgnoreCase("NE") == 0) {
                    //ocultar icono de estado
                    imageViewEstado.setVisibility(View.INVISIBLE);
                    // This flag switches the button, further down, from re-sync mode to opening
                    // AltaClienteActivity with this Cedula.
                    noExisteCedula = true;

                    //mostrar imagenes erroneas
                    textFechaSincronizacion.setTextColor(this.context.getResources().getColor(R.color.cedula_no_existe));
                    // NE is the only code that uses the ic_no_existe drawable and the
                    // cedula_no_existe colour instead of the refresh icon.
                    imageViewSincronizacion.setImageResource(R.drawable.ic_no_existe);
                    imageViewSincronizacion.setColorFilter(this.context.getResources().getColor(R.color.cedula_no_existe));
                    imageViewSincronizacion.setOnClickListener(view1 -> {
                        Utils.mostrarToast(this.context.getString(R.string.cedula_no_existe_KML));
                    });
                    // establecer listener del image view para show un cuadro de dialogo
                    imageViewSincronizacion.setOnLongClickListener(view1 -> {
                        crearDialogo(this.context.getString(R.string.dialog_no_existe));
                        return true;
                    });

                    //activar boton
                    buttonReSinc.setTextColor(this.context.getResources().getColor(R.color.primary));
                    buttonReSinc.setEnabled(true); // activado

                } else if (estadoCedula.compareToIgnoreCase("YE") == 0) {
                    // si ocurrio un error al cargar la cedula
                    if (textoFechaSincro != null) {
                        // si la imagen esta pendiente de aprobacion
                        if (textoFechaSincro.compareToIgnoreCase(this.context.getString(R.string.imagen_pendiente_aprobacion)) == 0) {
                            //mostrar imagenes de pendiente
                            textFechaSincronizacion.setTextColor(this.context.getResources().getColor(R.color.pendiente_aprobacion));
                            // YE checks only three known messages, and unknown text gets the
                            // cedula_error_estado messages. Unlike ER, every YE row ends with an
                            // enabled button.
                            imageViewSincronizacion.setImageResource(R.drawable.ic_action_refresh);
                            imageViewSincronizacion.setColorFilter(this.context.getResources().getColor(R.color.pendiente_aprobacion));
                            imageViewSincronizacion.setOnClickListener(view1 -> {
                                Utils.mostrarToast(this.context.getString(R.string.imagen_pendiente_ya_existe));
                            });
                            // establecer listener del image view para show un cuadro de dialogo
                            imageViewSincronizacion.setOnLongClickListener(view1 -> {
                                crearDialogo(this.context.getString(R.string.dialog_pendiente_aprobacion));
                                return true;
                            });
                            existePendiente = true;
                        } // si la imagen ya fue aprobada
                        else if (textoFechaSincro.compareToIgnoreCase(this.context.getString(R.string.imagen_ya_aprobada)) == 0) {
                            //mostrar imagenes exitosas
                            textFechaSincronizacion.setTextColor(this.context.getResources().getColor(R.color.sincronizacion_exitosa));
                            imageViewSincronizacion.setImageResource(R.drawable.ic_action_refresh);
                            imageViewSincronizacion.setColorFilter(this.context.getResources().getColor(R.color.sincronizacion_exitosa));
                            imageViewSincronizacion.setOnClickListener(view1 -> {
                                Utils.mostrarToast(this.context.getString(R.string.imagen_ya_existe));
                            });
                            // establecer listener del image view para show un cuadro de dialogo
                            imageViewSincronizacion.setOnLongClickListener(view1 -> {
                                crearDialogo(this.context.getString(R.string.dialog_ya_existe));
                                return true;
                            });
                            existePendiente = true;
                        } else if (textoFechaSincro.compareToIgnoreCase(this.context.getString(R.string.imagen_no_rechazada)) == 0) {
                            //mostrar imagenes erroneas
                            textFechaSincronizacion.setTextColor(this.context.getResources().getColor(R.color.sincronizacion_erronea));
                            imageViewSincronizacion.setImageResource(R.drawable.ic_action_refresh);
                            imageViewSincronizacion.setColorFilter(this.context.getResources().getColor(R.color.sincronizacion_erronea));
                            imageViewSincronizacion.setOnClickListener(view1 -> {
                                Utils.mostrarToast(this.context.getString(R.string.imagen_no_reemplazar));
                            });
                            // establecer listener del image view para show un cuadro de dialogo
                            imageViewSincronizacion.setOnLongClickListener(view1 -> {
                                crearDialogo(this.context.getString(R.string.dialog_imagen_no_reemplazar));
                                return true;
                            });
                        } else {
                            //mostrar imagenes erroneas
                            textFechaSincronizacion.setTextColor(this.context.getResources().getColor(R.color.sincronizacion_erronea));
                            imageViewSincronizacion.setImageResource(R.drawable.ic_action_refresh);
                            imageViewSincronizacion.setColorFilter(this.context.getResources().getColor(R.color.sincronizacion_erronea));
                            imageViewSincronizacion.setOnClickListener(view1 -> {
                                Utils.mostrarToast(this.context.getString(R.string.cedula_error_estado));
                            });
                            // establecer listener del image view para show un cuadro de dialogo
                            imageViewSincronizacion.setOnLongClickListener(view1 -> {
                                crearDialogo(this.context.getString(R.string.cedula_error_estado_dialog));
                                return true;
                            });
                        }

                        //ocultar icono de estado
                        imageViewEstado.setVisibility(View.INVISIBLE);

                        //activar boton
                        buttonReSinc.setTextColor(this.context.getResources().getColor(R.color.primary));
                        // The button is enabled in all YE cases, including the pending and
                        // approved ones.
                        buttonReSinc.setEnabled(true); // activado
                    } // no se sincronizo
                    else {
                        //mostrar imagenes erroneas
                        textFechaSincronizacion.setTextColor(this.context.getResources().getColor(R.color.sincronizacion_erronea));
                        imageViewSincronizacion.setImageResource(R.drawable.ic_action_refresh);
                        imageViewSincronizacion.setColorFilter(this.context.getResources().getColor(R.color.sincronizacion_erronea));
                        imageViewSincronizacion.setOnClickListener(view1 -> {
                            Utils.mostrarToast(this.context.getString(R.string.cedula_error_estado));
                        });
                        // establecer listener del image view para show un cuadro de dialogo
                        imageViewSincronizacion.setOnLongClickListener(view1 -> {
                            crearDialogo(this.context.getString(R.string.cedula_error_estado_dialog));
                            return true;
                        });

                        //ocultar icono de estado
                        imageViewEstado.setVisibility(View.INVISIBLE);

                        //activar boton
                        buttonReSinc.setTextColor(this.context.getResources().getColor(R.color.primary));
                        // A YE row with no message gets the same estado-error toast and dialog as
                        // an unmatched message.
                        buttonReSinc.setEnabled(true); // activado
                    }
                } else if (estadoCedula.compareToIgnoreCase("PA") == 0) {
                    //ocultar icono de estado
                    imageViewEstado.setVisibility(View.INVISIBLE);

                    //mostrar imagenes grises
                    textFechaSincronizacion.setTextColor(this.context.getResources().getColor(R.color.gray));
                    // PA looks like PE but enables the button, and the re-sync handler keeps PA
                    // instead of changing it to PE.
                    imageViewSincronizacion.setImageResource(R.drawable.ic_action_refresh);
                    imageViewSincronizacion.setColorFilter(this.context.getResources().getColor(R.color.gray));
                    imageViewSincronizacion.setOnClickListener(view1 -> {
                        Utils.mostrarToast(this.context.getString(R.string.pendiente_sincronizar));
                    });
                    // establecer listener del image view para show un cuadro de dialogo
                    imageViewSincronizacion.setOnLongClickListener(view1 -> {
                        crearDialogo(this.context.getString(R.string.dialog_pendiente_sincronizar));
                        return true;
                    });

                    //activar boton
                    buttonReSinc.setTextColor(this.context.getResources().getColor(R.color.primary));
                    buttonReSinc.setEnabled(true); // activado
                }


                // si existen las imagenes
                if (existeFrente) {

                    // Example: code EX, both files present and image state "R" give a visible
                    // ic_calidad_rechazada icon with its own toast and dialog. A code other than
                    // the six handled above leaves existePendiente false, so the icon is not
                    // touched here.
                    if (existePendiente) {
                        //mostrar imagene de la cedula
                        imageViewEstado.setVisibility(View.VISIBLE);
                        // A recycled row may still carry the red filter from the missing-image
                        // branch, so it is cleared before the quality drawable is set.
                        imageViewEstado.clearColorFilter();

                        // estado de calidad de la imagen
                        if (estadoImagen.compareToIgnoreCase("R") == 0) {
                            imageViewEstado.setImageResource(R.drawable.ic_calidad_rechazada);
                            imageViewEstado.setOnClickListener(view1 -> {
                                Utils.mostrarToast(this.context.getString(R.string.calidad_rechazada));
                            });
                            imageViewEstado.setOnLongClickListener(view1 -> {
                                crearDialogo(this.context.getString(R.string.dialog_calidad_rechazada));
                                return true;
                            });
                        } else if (estadoImagen.compareToIgnoreCase("P") == 0) {
                            imageViewEstado.setImageResource(R.drawable.ic_pendiente_aprobacion);
                            imageViewEstado.setOnClickListener(view1 -> {
                                Utils.mostrarToast(this.context.getString(R.string.aprobacion_pendiente));
                            });
                            imageViewEstado.setOnLongClickListener(view1 -> {
                                crearDialogo(this.context.getString(R.string.dialog_calidad_pendiente));
                                return true;
                            });
                        } else if (estadoImagen.compareToIgnoreCase("E") == 0) {
                            imageViewEstado.setImageResource(R.drawable.ic_warning);
                            imageViewEstado.setOnClickListener(view1 -> {
                                Utils.mostrarToast(this.context.getString(R.string.imagen_error));
                            });
                            imageViewEstado.setOnLongClickListener(view1 -> {
                                crearDialogo(this.context.getString(R.string.imagen_error_detalle));
                                return true;
                            });
                        } else { // cualquier otro estado se muestra como aceptada
                            imageViewEstado.setImageResource(R.drawable.ic_calidad_aceptada);
                            imageViewEstado.setOnClickListener(view1 -> {
                                Utils.mostrarToast(this.context.getString(R.string.calidad_aceptada));
                            });
                            imageViewEstado.setOnLongClickListener(view1 -> {
                                crearDialogo(this.context.getString(R.string.dialog_calidad_aprobada));
                                return true;
                            });
                        }
                    }


                } else { // si falta alguna de las imagenes

                    //mostrar imagene de la cedula
                    imageViewEstado.setVisibility(View.VISIBLE);

                    // imagen no encontrada
                    imageViewEstado.setImageResource(R.drawable.ic_imagen_borrada);
                    // This branch runs whatever the code and existePendiente are. Whenever a file
                    // is missing, the icon is made visible with a red tint.
                    imageViewEstado.setColorFilter(this.context.getResources().getColor(R.color.sincronizacion_erronea));
                    imageViewEstado.setOnClickListener(view1 -> {
                        Utils.mostrarToast(this.context.getString(R.string.frontal_no_encontrada));
                    });
                    imageViewEstado.setOnLongClickListener(view1 -> {
                        crearDialogo(this.context.getString(R.string.dialog_frontal_no_encontrada));
                        return true;
                    });
                }

                // si la cedula existe en KML se permite re-sincronizar
                if (!noExisteCedula) {
                    // cambiar el texto del botón y cambiar la funcionalidad al presionar
                    buttonReSinc.setText("RE-SINCRONIZAR");
                    // onclick listener para el boton re-sinc
                    buttonReSinc.setOnClickListener(view1 -> {

                        // Metric
                        MyApplication.getInstance().trackEvent("Cedula", "BotonRe-SincronizarCedula");

                        AlertDialog.Builder builder = new AlertDialog.Builder(this.context);
                        builder.setMessage(R.string.dialog_message_sincronizar_cedula)
                                .setTitle(R.string.dialog_title_sincronizar_cedula);

                        // The update runs only when neither RecibirDatosService nor
                        // EnviarDatosService reports that it is running. Otherwise the user only
                        // sees a toast and nothing is written.
                        builder.setPositiveButton(R.string.aceptar, (dialog, id) -> {

                            // si los servicios no estan corriendo
                            if (!RecibirDatosService.isServiceRunning() && !EnviarDatosService.isServiceRunning()) {
                                // update a la base de datos para cambiar el estado de sincronizacion
                                CedulaDao cedulaDao = new CedulaDao(this.context.getContentResolver());
                                // setear los valores necesarios
                                cedula.setEnviado("false");
                                // si no aun no fue aceptando pasar el estado a pendiente
                                if (cedula.getEstadoSincronizacion().compareTo("PA") != 0) {
                                    cedula.setEstadoSincronizacion("PE");
                                }
                                cedula.setEstadoImagen("P");
                                // actualizar
                                cedulaDao.update(cedula);
                                // iniciar service
                                Intent intentService = new Intent(this.context, RecibirDatosService.class);
                                this.context.startService(intentService);
                                // refrescar el fragment
                                this.fragment.onResume();
                                // mensaje para volver a sincronizar
                                Utils.mostrarToast("Iniciando Sincronización");
                            } else {
                                // Nothing is changed here, and the user has to try again later.
                                Utils.mostrarToast("El servicio ya se encuentra activo");
                            }
                        });
                        builder.setNegativeButton(R.string.cancelar, (dialog, id) -> {
                            // close dialog
                            dialog.dismiss();
                        });
                        // The confirmation dialog uses the activity captured at construction, not
                        // the view's context.
                        builder.create().show();
                    });
                } // si la cedula no existe en KML
                else {
                    // cambiar el texto del botón y cambiar la funcionalidad al presionar
                    buttonReSinc.setText("ALTA DE CLIENTES");
                    // onclick listener para el boton de alta de clientes
                    buttonReSinc.setOnClickListener(view1 -> {
                        MyApplication.getInstance().trackEvent("Cedula", "AltaClientesPorCedula");

                        Intent intent = new Intent(this.context, AltaClienteActivity.class);
                        // Passes the whole Cedula object as the extra "cedula". putExtra with an
                        // object only compiles if Cedula is Serializable or Parcelable.
                        intent.putExtra("cedula", cedula);
                        this.context.startActivity(intent);
                    });
                }
            }

        }


        /**
         * LISTENER PARA LEVANTAR LA ACTIVITY DE DETALLE
         */
        view.setOnClickListener(view1 -> {
            // This listener is installed outside the context check, so every row opens the detail
            // screen. The screen receives getIdMovil() under the key "101".
            Intent intent = new Intent(this.context, DetalleCedulaActivity.class);
            intent.putExtra("101", cedula.getIdMovil());
            this.context.startActivity(intent);
        });

    }

    // method to create a dialog
    private void crearDialogo(String message) {
        // Builds a one-button dialog with the shared status title around the given text. Every
        // long-press listener in bindView calls it, and they are only installed when context is
        // not null.
        AlertDialog.Builder builder = new AlertDialog.Builder(this.context);
        builder.setMessage(message).setTitle(R.string.dialog_title_descripcion_estado);
        builder.setNeutralButton(R.string.aceptar, (dialog, id) -> {
            // close dialog
            dialog.dismiss();
        });
        builder.create().show();
    }

}
