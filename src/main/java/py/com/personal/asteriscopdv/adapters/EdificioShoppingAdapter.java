/*
 * Feeds a spinner from a list of ResultadoEdificioShooping results, showing getNombreEdificio for
 * each. The closed view and the drop-down rows share setearView, which inflates spinner_text only
 * when no recycled view is offered. The first position is colored with the secondary text color
 * and the rest with the primary one, and the common font is applied last.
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
import py.com.personal.asteriscopdv.models.ResultadoEdificioShooping;
import py.com.personal.asteriscopdv.utils.FontUtils;

/**
 * Adaptador con el layout del spinner para los edificios/shopping
 */
public class EdificioShoppingAdapter extends ArrayAdapter<ResultadoEdificioShooping> {

    private final Context context;
    private final List<ResultadoEdificioShooping> tipoEstructuraValuesList;

    public EdificioShoppingAdapter(Context context, List<ResultadoEdificioShooping> values) {
        // Layout id 0 is passed only to satisfy the constructor; the overridden view methods
        // inflate spinner_text themselves.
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

    private View setearView(int position, View convertView, ViewGroup parent){
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.spinner_text, parent, false);
        }
        // The list passed to the constructor is read directly, so the position given by the
        // spinner must be within its size.
        ResultadoEdificioShooping itemList = tipoEstructuraValuesList.get(position);
        TextView txt = convertView.findViewById(R.id.texto_spinner);
        txt.setText(itemList.getNombreEdificio());

        // Each call sets a color in both branches, because a recycled view from position 0 would
        // otherwise keep the secondary color on another row.
        if(position == 0)
            txt.setTextColor(ContextCompat.getColor(context, R.color.secondary_text));
        else
            txt.setTextColor(ContextCompat.getColor(context, R.color.primary_text));

        FontUtils.setearFuente(context, txt, Typeface.NORMAL);

        return convertView;
    }
}
