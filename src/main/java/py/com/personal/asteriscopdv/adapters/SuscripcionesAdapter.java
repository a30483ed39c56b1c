/*
 * Shows each active subscription's contract id as a Spinner row, for both the selected field and
 * the dropdown. Both view callbacks go through setearView, which reuses a recycled row or inflates
 * spinner_text. Row 0 is not a fixed label: it displays the contract id of the item stored at
 * index 0, only greyed with the secondary colour. Other rows use the primary colour.
 */
package py.com.personal.asteriscopdv.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import java.util.List;

import py.com.personal.asteriscopdv.R;
import py.com.personal.asteriscopdv.models.SuscripcionActivaWs;
import py.com.personal.asteriscopdv.utils.FontUtils;

/**
 * Adapter para la lista de suscripciones activas en el Spinner
 */
public class SuscripcionesAdapter extends ArrayAdapter<SuscripcionActivaWs> {

    private final List<SuscripcionActivaWs> suscripcionActivas;
    private final Context context;

    public SuscripcionesAdapter(Context context, List<SuscripcionActivaWs> values) {
        super(context, 0, values);
        this.context = context;
        this.suscripcionActivas = values;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return setearView(position, convertView, parent);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return setearView(position, convertView, parent);
    }

    private View setearView(int position, View convertView, ViewGroup parent) {
        View view = convertView;

        if (view == null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            view = inflater.inflate(R.layout.spinner_text, parent, false);
        }
        SuscripcionActivaWs tipoWs = suscripcionActivas.get(position);
        TextView texto = (TextView) view.findViewById(R.id.texto_spinner);
        // The text comes from the item itself for every position, so whatever the caller puts at
        // index 0 becomes the hint text.
        texto.setText(tipoWs.getContratoId());

        // La primera posicion se muestra como texto de ayuda
        if (position == 0) {
            // Both branches set a colour because a recycled row may still carry the one from its
            // previous position.
            texto.setTextColor(ContextCompat.getColor(context, R.color.secondary_text));
        } else {
            texto.setTextColor(ContextCompat.getColor(context, R.color.primary_text));
        }
        FontUtils.setearFuente(context, texto, Typeface.NORMAL);
        return view;
    }

}
