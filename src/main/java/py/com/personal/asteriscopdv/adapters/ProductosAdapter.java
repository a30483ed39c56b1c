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
import py.com.personal.asteriscopdv.models.OpcionesAltaMigra;
import py.com.personal.asteriscopdv.utils.FontUtils;

/**
 * Spinner adapter for OpcionesAltaMigra that shows each option's description. The item at index 0
 * is the default entry and is drawn in the secondary text color.
 */
public class ProductosAdapter extends ArrayAdapter<OpcionesAltaMigra> {

    private final Context context;
    private final List<OpcionesAltaMigra> productosList;

    public ProductosAdapter(Context context, List<OpcionesAltaMigra> values) {
        // Resource id 0 is passed because getView and getDropDownView are both overridden and
        // inflate their own layout.
        super(context, 0, values);
        this.context = context;
        this.productosList = values;
    }

    @NonNull
    @Override
    public View getView(int position, View cnv, @NonNull ViewGroup group) {
        return setearView(position, cnv, group);
    }

    /**
     * Para que mantenga la forma del Custom Spinner en su posterior despliegue debe implementarse en conjunto con el método {@link #setearView(int, View, ViewGroup)}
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
            // Inflates only when there is no view to recycle. A reused view is filled again below.
            LayoutInflater motivoInflater = LayoutInflater.from(context);
            motivosView = motivoInflater.inflate(R.layout.spinner_text, motivosGroup, false);
        }
        // Set de la descripción de cada producto
        OpcionesAltaMigra productoItem = productosList.get(motivoPosition);
        TextView textView = motivosView.findViewById(R.id.texto_spinner);
        textView.setText(productoItem.getOpcion().getDescripcion());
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
