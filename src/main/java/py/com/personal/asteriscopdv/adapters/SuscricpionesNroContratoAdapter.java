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
import py.com.personal.asteriscopdv.models.SuscripcionesNroContratoMultiproducto;
import py.com.personal.asteriscopdv.utils.FontUtils;

/**
 * Spinner of subscriptions. Index 0 always shows the fixed text "Suscripciones", and every other
 * row shows the subscription id.
 */
public class SuscricpionesNroContratoAdapter extends ArrayAdapter<SuscripcionesNroContratoMultiproducto> {

    private final Context context;
    private final List<SuscripcionesNroContratoMultiproducto> suscripcionesNroContratoList;

    public SuscricpionesNroContratoAdapter(Context context, List<SuscripcionesNroContratoMultiproducto> values) {
        // Resource id 0 is passed because both view methods are overridden and inflate
        // spinner_text themselves.
        super(context, 0, values);
        this.context = context;
        this.suscripcionesNroContratoList = values;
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
            LayoutInflater motivoInflater = LayoutInflater.from(context);
            motivosView = motivoInflater.inflate(R.layout.spinner_text, motivosGroup, false);
        }
        // Set del identificador de cada suscripción
        SuscripcionesNroContratoMultiproducto multiproducto = suscripcionesNroContratoList.get(motivoPosition);
        TextView textView = motivosView.findViewById(R.id.texto_spinner);
        // The element at index 0 is fetched above but its data is never shown. The list must still
        // hold it, or get throws IndexOutOfBoundsException.
        if (motivoPosition == 0) {
            textView.setText("Suscripciones");
            textView.setTextColor(ContextCompat.getColor(context, R.color.secondary_text));
        } else {
            // A null subscription id throws NullPointerException when toString is called on it.
            textView.setText(multiproducto.getSuscripcionId().toString());
            textView.setTextColor(ContextCompat.getColor(context, R.color.primary_text));
        }
        FontUtils.setearFuente(context, textView, TIPO_FUENTE);
        return motivosView;
    }
}
