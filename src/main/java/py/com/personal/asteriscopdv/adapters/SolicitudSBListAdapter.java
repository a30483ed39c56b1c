/*
 * Binds each cursor row of saved requests to a list item showing the document number, the save
 * date and the sync date. It also shows colors and icons for the sync state of the request itself
 * and of its references. newView inflates the row layout and bindView fills it. Because row views
 * are reused, bindView sets or clears the state-dependent colors, icons and listeners in both of
 * its branches, so nothing from a previously bound row carries over. Tapping a row opens
 * SolicitudSBActivity with the local id of a Solicitud built from that row.
 */
package py.com.personal.asteriscopdv.adapters;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cursoradapter.widget.SimpleCursorAdapter;

import py.com.personal.asteriscopdv.R;
import py.com.personal.asteriscopdv.activities.SolicitudSBActivity;
import py.com.personal.asteriscopdv.fragments.SolicitudSBListFragment;
import py.com.personal.asteriscopdv.models.Solicitud;
import py.com.personal.asteriscopdv.utils.Utils;

public class SolicitudSBListAdapter extends SimpleCursorAdapter {

    /**
     * Uses the fragment's getActivity() as the adapter context; that is null while the fragment is
     * not attached, so the adapter must be built after attachment.
     */
    public SolicitudSBListAdapter(SolicitudSBListFragment activity, int layout, Cursor c, String[] from, int[] to, int flags) {
        super(activity.getActivity(), layout, c, from, to, flags);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        // If the inflater service lookup returns null, no row view is produced and null is
        // returned instead.
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (inflater != null) {
            return inflater.inflate(R.layout.item_solicitud_list, parent, false);
        }
        return null;
    }

    @Override
    public void bindView(View view, final Context context, Cursor cursor) {
        // Views are looked up again on every bind, because no holder is kept on the row.
        TextView txtDocValue = view.findViewById(R.id.txtDocValue);
        TextView txtGuardadaValue = view.findViewById(R.id.txtGuardadaValue);
        TextView txtSincValue = view.findViewById(R.id.txtSincValue);
        ImageView imgSincReferencia = view.findViewById(R.id.imgSincReferencia);
        ImageView imgSincSolicitud = view.findViewById(R.id.imgSincSolicitud);

        // The document number passes through Utils.formatStringAsCurrency before display, while
        // both dates are shown exactly as stored in the cursor.
        txtDocValue.setText(Utils.formatStringAsCurrency(cursor.getString(cursor.getColumnIndex("nro_documento"))));
        txtGuardadaValue.setText(cursor.getString(cursor.getColumnIndex("fecha_creacion_solicitud")));
        txtSincValue.setText(cursor.getString(cursor.getColumnIndex("fecha_sinc")));
        /*
        Se muestran los estados de sincronización de la solicitud y de sus referencias
         */

        final Solicitud solicitud = new Solicitud(cursor);

        // Colors and icons are set only when there is a context and estado_sinc_solicitud is not
        // null. Otherwise those views are cleared.
        if (context != null && cursor.getString(cursor.getColumnIndex("estado_sinc_solicitud")) != null) {
            // The request state is compared ignoring case: EX, EP and PE each get their own color
            // and message, and any other non-null code is shown as a failed sync.
            if (cursor.getString(cursor.getColumnIndex("estado_sinc_solicitud")).compareToIgnoreCase("EX") == 0) {
                // Sincronización exitosa
                txtSincValue.setTextColor(context.getResources().getColor(R.color.sincronizacion_exitosa));
                imgSincSolicitud.setImageResource(R.drawable.ic_action_refresh);
                imgSincSolicitud.setColorFilter(context.getResources().getColor(R.color.sincronizacion_exitosa));

                imgSincSolicitud.setOnClickListener(v -> {
                    Utils.mostrarToast(context.getString(R.string.sincronizacion_exitosa));
                });
            } else if (cursor.getString(cursor.getColumnIndex("estado_sinc_solicitud")).compareToIgnoreCase("EP") == 0) {
                // Sincronización en proceso
                imgSincReferencia.setVisibility(View.INVISIBLE);
                // EP and PE hide the reference icon here, but the reference block below sets it
                // visible again, so the check after that block is what keeps it hidden.
                txtSincValue.setTextColor(context.getResources().getColor(R.color.pendiente_aprobacion));
                imgSincSolicitud.setImageResource(R.drawable.ic_action_refresh);
                imgSincSolicitud.setColorFilter(context.getResources().getColor(R.color.pendiente_aprobacion));
                imgSincSolicitud.setOnClickListener(v -> {
                    Utils.mostrarToast(context.getString(R.string.enproceso_sincronizar));
                });
            } else if (cursor.getString(cursor.getColumnIndex("estado_sinc_solicitud")).compareToIgnoreCase("PE") == 0) {
                // Sincronización pendiente
                imgSincReferencia.setVisibility(View.INVISIBLE);
                txtSincValue.setTextColor(context.getResources().getColor(R.color.gray));
                imgSincSolicitud.setImageResource(R.drawable.ic_action_refresh);
                imgSincSolicitud.setColorFilter(context.getResources().getColor(R.color.gray));
                imgSincSolicitud.setOnClickListener(v -> {
                    Utils.mostrarToast(context.getString(R.string.pendiente_sincronizar));
                });
            } else {
                // Sincronización fallida
                txtSincValue.setTextColor(context.getResources().getColor(R.color.sincronizacion_erronea));
                // This failed-state branch is the only one that sets the request icon visible
                // explicitly.
                imgSincSolicitud.setVisibility(View.VISIBLE);
                imgSincSolicitud.setImageResource(R.drawable.ic_action_refresh);
                imgSincSolicitud.setColorFilter(context.getResources().getColor(R.color.sincronizacion_erronea));
                imgSincSolicitud.setOnClickListener(v -> {
                    Utils.mostrarToast(context.getString(R.string.fallo_sincronizar));
                });
            }

            // The reference state is compared case-sensitively, unlike the request state. Null or
            // exactly PE gives the pending icon, exactly EX gives the accepted icon, and anything
            // else gives the rejected icon, including a lowercase ex.
            if ((cursor.getString(cursor.getColumnIndex("estado_sinc_referencias")) != null) && (cursor.getString(cursor.getColumnIndex("estado_sinc_referencias")).compareTo("PE") != 0)) {

                if (cursor.getString(cursor.getColumnIndex("estado_sinc_referencias")).compareTo("EX") == 0) {
                    imgSincReferencia.setVisibility(View.VISIBLE);
                    imgSincReferencia.setImageResource(R.drawable.ic_calidad_aceptada);
                    imgSincReferencia.setOnClickListener(v -> {
                        Utils.mostrarToast("Todas las referencias asociadas fueron sincronizadas correctamente");
                    });
                } else {
                    imgSincReferencia.setVisibility(View.VISIBLE);
                    imgSincReferencia.setImageResource(R.drawable.ic_rechazado);
                    imgSincReferencia.setOnClickListener(v -> {
                        Utils.mostrarToast("Una o más referencias asociadas no fueron sincronizadas correctamente");
                    });
                }
            } else {
                imgSincReferencia.setVisibility(View.VISIBLE);
                imgSincReferencia.setImageResource(R.drawable.ic_pendiente_aprobacion);
                imgSincReferencia.setOnClickListener(v -> {
                    Utils.mostrarToast("Una o más referencias asociadas están pendientes de sincronización");
                });
            }
            // Must run after the reference block so it overrides it: while the request is in
            // process (EP) or pending (PE), no reference icon is shown. The value cannot be null
            // here because the outer check already excluded that.
            String estadoSolicitud = cursor.getString(cursor.getColumnIndex("estado_sinc_solicitud"));
            if (estadoSolicitud.compareToIgnoreCase("EP") == 0 || estadoSolicitud.compareToIgnoreCase("PE") == 0) {
                imgSincReferencia.setVisibility(View.INVISIBLE);
            }
        } else {
            // With no state to show, the sync date takes the save date's text colors, and both
            // icons lose their image or visibility and their listeners.
            txtSincValue.setTextColor(txtGuardadaValue.getTextColors());
            imgSincSolicitud.setImageDrawable(null);
            imgSincSolicitud.setOnClickListener(null);
            imgSincReferencia.setVisibility(View.INVISIBLE);
            imgSincReferencia.setOnClickListener(null);
        }

        /*
        Intent que se dispara al tocar la fila de la solicitud
         */
        view.setOnClickListener(v -> {
            // Uses the Solicitud captured at bind time, because the shared cursor will be
            // positioned on other rows by the time the tap happens.
            Intent solicitudSBActivity = new Intent(context, SolicitudSBActivity.class);
            solicitudSBActivity.putExtra("ID_SOLICITUD", solicitud.getLocalId());
            // The activity is only started when bindView received a non-null context.
            if (context != null) {
                context.startActivity(solicitudSBActivity);
            }
        });
    }
}
