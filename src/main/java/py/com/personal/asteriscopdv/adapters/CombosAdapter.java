/*
 * Feeds a spinner from a list of NombreValorWs items, showing each item's getValor text. Both the
 * closed spinner and its drop-down list are built by the same setearView routine, so the two
 * always look alike. The row at position 0 is drawn in the secondary text color and every other
 * row in the primary one.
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
import py.com.personal.asteriscopdv.models.NombreValorWs;
import py.com.personal.asteriscopdv.utils.FontUtils;

/**
 * Custom Adapter
 */
public class CombosAdapter extends ArrayAdapter<NombreValorWs> {
    private final Context context;
    private final List<NombreValorWs> nombreValorList;

    public CombosAdapter(Context context, List<NombreValorWs> values) {
        // Layout id 0 is passed to the superclass because both view methods are overridden and
        // inflate R.layout.spinner_text themselves, so ArrayAdapter never uses its own layout.
        super(context, 0, values);
        this.context = context;
        this.nombreValorList = values;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return setearView(position, convertView, parent);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return setearView(position, convertView, parent);
    }

    /**
     * Reuses convertView when the spinner hands one back and inflates spinner_text only when it is
     * null; the text, color and font are set on every call.
     */
    private View setearView(int position, View convertView, ViewGroup parent){
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.spinner_text, parent, false);
        }
        NombreValorWs itemList = nombreValorList.get(position);
        TextView txt = convertView.findViewById(R.id.texto_spinner);
        txt.setText(itemList.getValor());

        // Both branches must set a color because a view recycled from position 0 can be handed
        // back for another row and would keep the secondary color otherwise.
        if(position == 0)
            txt.setTextColor(ContextCompat.getColor(context, R.color.secondary_text));
        else
            txt.setTextColor(ContextCompat.getColor(context, R.color.primary_text));

        FontUtils.setearFuente(context, txt, Typeface.NORMAL);

        return convertView;
    }
}
