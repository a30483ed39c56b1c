/*
 * Shows contact-verification entries as Spinner rows, either as phone numbers or as email
 * addresses depending on the telefono flag given to the constructor. getView and getDropDownView
 * both call setearView, which inflates spinner_text_verif_contacto when no recycled row is given
 * and hides the verified icon before filling the row. Row 0 is greyed as a hint and never shows
 * the icon. Other rows use the primary colour and show the icon when estado is VERIF.
 */
package py.com.personal.asteriscopdv.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import java.util.List;

import py.com.personal.asteriscopdv.R;
import py.com.personal.asteriscopdv.models.VerificacionContacto;
import py.com.personal.asteriscopdv.utils.FontUtils;

public class VerificacionAdapter extends ArrayAdapter<VerificacionContacto> {

    private final List<VerificacionContacto> tipoWs;
    private final Context context;
    /**
     * Set once per adapter; it selects the phone or email branch for every row.
     */
    private Boolean telefono;

    public VerificacionAdapter(Context context, List<VerificacionContacto> values, Boolean telefono) {
        super(context, 0, values);
        this.context = context;
        this.tipoWs = values;
        this.telefono = telefono;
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
            view = inflater.inflate(R.layout.spinner_text_verif_contacto, parent, false);
        }
        VerificacionContacto verificacionContacto = this.tipoWs.get(position);
        TextView texto = (TextView) view.findViewById(R.id.texto_spinner);
        ImageView verificado = (ImageView) view.findViewById(R.id.contacto_verificado);
        verificado.setVisibility(View.GONE);
        // Telefono o correo segun el tipo de contacto
        if (telefono){
            // A null contact type goes to the else branch. A type equal to TELEFONOEXTRANJERO,
            // ignoring case, joins country code, area code and number with no separator, so "1",
            // "2" and "345" show "12345".
            if (verificacionContacto.getTipoMedioContacto() != null && verificacionContacto.getTipoMedioContacto().equalsIgnoreCase("TELEFONOEXTRANJERO")){
                texto.setText(verificacionContacto.getCaracteristicas().getCodigoPais() + verificacionContacto.getCaracteristicas().getCodigoArea() + verificacionContacto.getCaracteristicas().getNumero());
            }else{
                // Every other phone type shows getDdn directly followed by the number.
                texto.setText(verificacionContacto.getCaracteristicas().getDdn() + verificacionContacto.getCaracteristicas().getNumero());
            }
            if (position == 0) {
                texto.setTextColor(ContextCompat.getColor(context, R.color.secondary_text));
            } else {
                // The icon is shown only for estado VERIF, in any case; a recycled row starts
                // without it.
                if (verificacionContacto.getEstado() != null && verificacionContacto.getEstado().equalsIgnoreCase("VERIF"))
                    verificado.setVisibility(View.VISIBLE);
                texto.setTextColor(ContextCompat.getColor(context, R.color.primary_text));
            }
            // Each branch sets the font and returns on its own, so nothing after the if runs.
            FontUtils.setearFuente(context, texto, Typeface.NORMAL);
            return view;
        }else{
            // The email branch shows only the address and applies the same hint colour and
            // verification rules as the phone branch.
            texto.setText(verificacionContacto.getCaracteristicas().getCorreo());
            if (position == 0) {
                texto.setTextColor(ContextCompat.getColor(context, R.color.secondary_text));
            } else {
                if (verificacionContacto.getEstado() != null && verificacionContacto.getEstado().equalsIgnoreCase("VERIF"))
                    verificado.setVisibility(View.VISIBLE);
                texto.setTextColor(ContextCompat.getColor(context, R.color.primary_text));
            }
            FontUtils.setearFuente(context, texto, Typeface.NORMAL);
            return view;
        }


    }
}
