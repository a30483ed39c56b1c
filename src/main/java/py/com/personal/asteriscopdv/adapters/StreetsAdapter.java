package py.com.personal.asteriscopdv.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import java.util.List;

import py.com.personal.asteriscopdv.R;
import py.com.personal.asteriscopdv.models.StreetValuesWs;
import py.com.personal.asteriscopdv.utils.FontUtils;

/**
 * Spinner adapter for streets where each row reads "locality - name". Index 0 is the default entry
 * and is drawn in the secondary color.
 */
public class StreetsAdapter extends ArrayAdapter<StreetValuesWs> {

    private final Context context;
    private final List<StreetValuesWs> streetsValuesList;

    public StreetsAdapter(Context context, List<StreetValuesWs> values) {
        // Resource id 0 is passed because both view methods are overridden and inflate
        // spinner_text themselves.
        super(context, 0, values);
        this.context = context;
        this.streetsValuesList = values;
    }

    @NonNull
    @Override
    public View getView(int position, View cnv, @NonNull ViewGroup group) {
        return setearView(position, cnv, group);
    }

    /**
     * Para que mantenga la forma del Custom Spinner en su posterior despliegue debe implementarse
     * en conjunto con el método {@link #setearView(int, View, ViewGroup)}
     */
    @Override
    public View getDropDownView(int motivoPosition, View motivosView, @NonNull ViewGroup motivosGroup) {
        // Uses the same builder as getView so the dropdown rows match the closed spinner.
        return setearView(motivoPosition, motivosView, motivosGroup);
    }

    /**
     * Método genérico para el set de cada ítem en cada una de las celdas del Spinner
     */
    private View setearView(int motivoPosition, View motivosView, @NonNull ViewGroup motivosGroup) {
        final int TIPO_FUENTE = Typeface.NORMAL;
        // Inflación del Xml Custom del Spinner
        if (motivosView == null) {
            // Inflates only when there is no view to recycle.
            LayoutInflater motivoInflater = LayoutInflater.from(context);
            motivosView = motivoInflater.inflate(R.layout.spinner_text, motivosGroup, false);
        }
        // Set de la localidad y el nombre de cada calle
        StreetValuesWs multiproducto = streetsValuesList.get(motivoPosition);
        TextView textView = motivosView.findViewById(R.id.texto_spinner);
        // For example, locality "Centro" and name "Palma" give "Centro - Palma". A null part is
        // printed as "null" by string concatenation.
        textView.setText(multiproducto.getLocality() + " - " + multiproducto.getName());
        // Comprobación si es el valor default para cambiar el color del texto
        if (motivoPosition == 0) {
            textView.setTextColor(ContextCompat.getColor(context, R.color.secondary_text));
        } else {
            // Both branches set a color because a recycled view keeps the color of the row it last
            // showed.
            textView.setTextColor(ContextCompat.getColor(context, R.color.primary_text));
        }
        FontUtils.setearFuente(context, textView, TIPO_FUENTE);
        return motivosView;
    }
}
