/*
 * Renders subscription-by-line items as Spinner rows, both in the closed field and in its
 * dropdown. getView and getDropDownView both delegate to setearView, which reuses the recycled row
 * when one is given or inflates spinner_text otherwise, then fills its texto_spinner TextView.
 * Position 0 acts as a hint row with a fixed label in the secondary colour, whatever item sits
 * there. Every other position shows its item's subscription id in the primary colour.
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
import py.com.personal.asteriscopdv.models.SuscripcionesNroLineaMultiproducto;
import py.com.personal.asteriscopdv.utils.FontUtils;

/**
 * Adapter para la lista de suscripciones por numero de linea en el Spinner
 */
public class SuscricpionesNroLineaAdapter extends ArrayAdapter<SuscripcionesNroLineaMultiproducto> {

    private final List<SuscripcionesNroLineaMultiproducto> suscripcionesNroLineaList;
    private final Context context;

    public SuscricpionesNroLineaAdapter(Context context, List<SuscripcionesNroLineaMultiproducto> values) {
        // Layout id 0 is given to the superclass because rows are inflated in setearView, not by
        // ArrayAdapter.
        super(context, 0, values);
        this.context = context;
        this.suscripcionesNroLineaList = values;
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
            // attachToRoot is false because the Spinner adds the returned row to itself.
            view = inflater.inflate(R.layout.spinner_text, parent, false);
        }
        // The item is read for every position, but at position 0 its content is never displayed.
        SuscripcionesNroLineaMultiproducto suscripcionesNroLineaSpinner = suscripcionesNroLineaList.get(position);
        TextView texto = (TextView) view.findViewById(R.id.texto_spinner);

        // La primera posicion se muestra como texto de ayuda
        if (position == 0) {
            texto.setText("Suscripciones");
            texto.setTextColor(ContextCompat.getColor(context, R.color.secondary_text));
        } else {
            texto.setText(suscripcionesNroLineaSpinner.getSuscripcion_id().toString());
            texto.setTextColor(ContextCompat.getColor(context, R.color.primary_text));
        }
        // The font is applied on every bind so recycled and newly inflated rows look the same.
        FontUtils.setearFuente(context, texto, Typeface.NORMAL);
        return view;
    }

}
