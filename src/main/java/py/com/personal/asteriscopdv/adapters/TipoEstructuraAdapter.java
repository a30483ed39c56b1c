/*
 * Presents structure-type results in a Spinner, using each item's getValorDominio value as the row
 * text. getView and getDropDownView share setearView, so the closed field and the dropdown look
 * identical. A row view is inflated from spinner_text only when no recycled one is supplied, and
 * its text and colour are rewritten on each call. The item at index 0 is shown with the secondary
 * colour as a hint, and later items with the primary colour.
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
import py.com.personal.asteriscopdv.models.ResultadoTipoEstructura;
import py.com.personal.asteriscopdv.utils.FontUtils;

/**
 * Adapter para tipos de estructura en el Spinner
 */
public class TipoEstructuraAdapter extends ArrayAdapter<ResultadoTipoEstructura> {

    private final List<ResultadoTipoEstructura> tipoEstructuraValuesList;
    private final Context context;

    public TipoEstructuraAdapter(Context context, List<ResultadoTipoEstructura> values) {
        super(context, 0, values);
        this.context = context;
        this.tipoEstructuraValuesList = values;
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
        // The list is the same one handed to the superclass, so position runs from 0 up to
        // getCount() minus one.
        ResultadoTipoEstructura tipoEstructura = tipoEstructuraValuesList.get(position);
        TextView texto = (TextView) view.findViewById(R.id.texto_spinner);
        texto.setText(tipoEstructura.getValorDominio());

        // La primera posicion se muestra como texto de ayuda
        if (position == 0) {
            texto.setTextColor(ContextCompat.getColor(context, R.color.secondary_text));
        } else {
            texto.setTextColor(ContextCompat.getColor(context, R.color.primary_text));
        }
        // Typeface.NORMAL is reapplied each time so a reused row never keeps another style.
        FontUtils.setearFuente(context, texto, Typeface.NORMAL);
        return view;
    }

}
