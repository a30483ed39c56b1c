/*
 * Feeds a spinner from a plain list of strings for the contact-method choices. The closed view and
 * the drop-down rows both come from setearView, which reuses a recycled view when one is offered
 * and otherwise inflates spinner_text. Unlike the other spinner adapters, every row, position 0
 * included, is drawn in the primary text color.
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
import py.com.personal.asteriscopdv.utils.FontUtils;

/**
 * Adaptador con el layout del spinner para los medios de contacto
 */
public class MedioContactoAdapter extends ArrayAdapter<String> {

    private final Context context;
    private final List<String> tipoEstructuraValuesList;

    public MedioContactoAdapter(Context context, List<String> values) {
        // Layout id 0 is passed only to satisfy the constructor; both view methods inflate their
        // own layout.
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
        String itemList = tipoEstructuraValuesList.get(position);
        TextView txt = convertView.findViewById(R.id.texto_spinner);
        txt.setText(itemList);
        // The color is set on every call, so a recycled view always ends up in the primary color
        // regardless of which row it showed before.
        txt.setTextColor(ContextCompat.getColor(context, R.color.primary_text));
        FontUtils.setearFuente(context, txt, Typeface.NORMAL);
        return convertView;
    }
}
