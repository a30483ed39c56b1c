/*
 * Turns a list of TipoWs items into Spinner rows labelled by each item's getDescripcion value.
 * Both the collapsed view and each dropdown row are produced by setearView, which recycles
 * convertView when present and inflates spinner_text otherwise. Index 0 is styled as a prompt in
 * the secondary colour, while the rest use the primary colour.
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
import py.com.personal.asteriscopdv.models.TipoWs;
import py.com.personal.asteriscopdv.utils.FontUtils;

/**
 * Adapter para TipoWs en el Spinner
 */
public class TipoWsAdapter extends ArrayAdapter<TipoWs> {

    private final List<TipoWs> tipoWs;
    private final Context context;

    public TipoWsAdapter(Context context, List<TipoWs> values) {
        super(context, 0, values);
        this.context = context;
        this.tipoWs = values;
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
        // The local tipoWs item shadows the field of the same name, which is why the list is
        // reached through this.tipoWs.
        TipoWs tipoWs = this.tipoWs.get(position);
        TextView texto = (TextView) view.findViewById(R.id.texto_spinner);
        texto.setText(tipoWs.getDescripcion());

        // La primera posicion se muestra como texto de ayuda
        if (position == 0) {
            // Colour is set in both branches because a row recycled from index 0 would otherwise
            // stay grey.
            texto.setTextColor(ContextCompat.getColor(context, R.color.secondary_text));
        } else {
            texto.setTextColor(ContextCompat.getColor(context, R.color.primary_text));
        }
        FontUtils.setearFuente(context, texto, Typeface.NORMAL);
        return view;
    }

}
