/*
 * Feeds a spinner from a list of Departaments, showing each one's getName text in a spinner_text
 * row. getView and getDropDownView both delegate to setearView, so the selected item and the
 * drop-down rows are rendered identically. Position 0 gets the secondary text color and all later
 * positions the primary one.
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
import py.com.personal.asteriscopdv.models.Departaments;
import py.com.personal.asteriscopdv.utils.FontUtils;

/**
 * Adaptador con el layout del spinner para los departments
 */
public class DepartmensAdapter extends ArrayAdapter<Departaments> {

    private final Context context;
    private final List<Departaments> deparmentsValuesList;

    public DepartmensAdapter(Context context, List<Departaments> values) {
        // Layout id 0 is never used by the superclass, since both view methods are overridden and
        // inflate their own layout.
        super(context, 0, values);
        this.context = context;
        this.deparmentsValuesList = values;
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
        // A recycled view is reused as is, so every property that can differ between rows is reset
        // below instead of only at inflation.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.spinner_text, parent, false);
        }
        Departaments itemList = deparmentsValuesList.get(position);
        TextView txt = convertView.findViewById(R.id.texto_spinner);
        txt.setText(itemList.getName());

        // Setting a color in both branches keeps a view recycled from the first row from carrying
        // its secondary color to a later department.
        if(position == 0)
            txt.setTextColor(ContextCompat.getColor(context, R.color.secondary_text));
        else
            txt.setTextColor(ContextCompat.getColor(context, R.color.primary_text));

        FontUtils.setearFuente(context, txt, Typeface.NORMAL);

        return convertView;
    }
}
