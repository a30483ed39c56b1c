package py.com.personal.asteriscopdv.fragments;

import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import py.com.personal.asteriscopdv.utils.FontUtils;

/**
 * Fragment that holds the form's labels, inputs and buttons and gives each of them a font through
 * FontUtils.
 */
public class ActivacionHogarFragment extends Fragment {

    /**
     * Host activity passed to FontUtils with every view, so it must be assigned before
     * setViewFonts runs.
     */
    private AppCompatActivity activity;
    /**
     * Each label gets font style 0 in setViewFonts. A label added here needs its own call there,
     * or it keeps its default font.
     */
    private TextView tipoDocLabel, numDocLabel, fechaLabel, direccionLabel, nomContacto1Label ;
    private TextView nomContacto2Label, nroTikcetLabel ,comentarioLabel  ,referenciasLabel, nomContacto3Label ;
    private TextView nomContactoSucripcionLabel , nomContactoCuentaLabel, telefonosLabel, nomContactoNombreMedioContactoLabel;
    private TextView correosLabel, nomContactoOpcionalLabel, agenteLabel, coordXLabel , coordYLabel, deptoLabel ;
    private TextView ciudadLabel, barrioLabel, combosLabel , contratoLabel, tipoCuentaLabel, tipoSusLabel , susActivasLabel;
    private TextView emailLabel, emailLabel2 , datosInstalacionLabel , fechaAsignadaLabel, franjaHorariaLabel;
    private TextView fechaReservaLabel , numeroCalleLabel, combosCallesLabel, combosCallesLabel_2 , departamentoLabel;
    private TextView tipoEstructuraLabel , listadoEstructuraLabel , edificioShoppingLabel , barrioValue;
    /**
     * These inputs also get style 0, the same as the labels.
     */
    private EditText numDocValue , nroTicketValue , diaValue , mesValue , anhoValue , nomContacto1Value , nomMedioContactoValue;
    private EditText nomContacto2Value , referenciasValue , nomContacto3Value , agenteValue , coordXValue , coordYValue, contratoValue ;
    private EditText fechaAsignadaValue , franjaHorariaValue , fechaReservaValue , direccionValue , numeroCalleValue , comentarioValue;
    /**
     * These are TextViews rather than EditTexts, yet setViewFonts styles them together with the
     * inputs.
     */
    private TextView deptoValue, ciudadValue;
    private TextView telefonos1Label, telefonos2Label, telefonos3Label;

    /**
     * Buttons are the only views given style 1.
     */
    private Button  activarButton;
    private Button susActivasRetryButton, combosRetryButton, emailRetryButton, emailRetryButton2, consultarButton, limpiarButton, tipoCuentaRetryButton, tipoSusRetryButton;
    /* Apply font style 0 to the labels and inputs, and style 1 to the buttons. */
    private void setViewFonts(){

        // Every call reads this.activity and one view field, so the activity and all the views
        // must be assigned before this method runs.
        FontUtils.setearFuente(this.activity, tipoDocLabel, 0);
        FontUtils.setearFuente(this.activity, numDocLabel, 0);

        FontUtils.setearFuente(this.activity, fechaLabel, 0);

        FontUtils.setearFuente(this.activity, direccionLabel, 0);
        FontUtils.setearFuente(this.activity, nomContacto1Label, 0);
        FontUtils.setearFuente(this.activity, nomContacto2Label, 0);
        FontUtils.setearFuente(this.activity, nroTikcetLabel, 0);
        FontUtils.setearFuente(this.activity, comentarioLabel, 0);
        FontUtils.setearFuente(this.activity, referenciasLabel, 0);
        FontUtils.setearFuente(this.activity, nomContacto3Label, 0);
        FontUtils.setearFuente(this.activity, nomContactoSucripcionLabel, 0);
        FontUtils.setearFuente(this.activity, nomContactoCuentaLabel, 0);
        FontUtils.setearFuente(this.activity, telefonosLabel, 0);
        FontUtils.setearFuente(this.activity, nomContactoNombreMedioContactoLabel, 0);
        FontUtils.setearFuente(this.activity, correosLabel, 0);
        FontUtils.setearFuente(this.activity, nomContactoOpcionalLabel, 0);
        FontUtils.setearFuente(this.activity, agenteLabel, 0);
        FontUtils.setearFuente(this.activity, coordXLabel, 0);
        FontUtils.setearFuente(this.activity, coordYLabel, 0);
        FontUtils.setearFuente(this.activity, deptoLabel, 0);
        FontUtils.setearFuente(this.activity, ciudadLabel, 0);
        FontUtils.setearFuente(this.activity, barrioLabel, 0);
        FontUtils.setearFuente(this.activity, combosLabel, 0);
        FontUtils.setearFuente(this.activity, contratoLabel, 0);
        FontUtils.setearFuente(this.activity, tipoCuentaLabel, 0);
        FontUtils.setearFuente(this.activity, tipoSusLabel, 0);
        FontUtils.setearFuente(this.activity, susActivasLabel, 0);

        FontUtils.setearFuente(this.activity, emailLabel, 0);
        FontUtils.setearFuente(this.activity, emailLabel2, 0);
        FontUtils.setearFuente(this.activity, datosInstalacionLabel, 0);
        FontUtils.setearFuente(this.activity, fechaAsignadaLabel, 0);
        FontUtils.setearFuente(this.activity, franjaHorariaLabel, 0);
        FontUtils.setearFuente(this.activity, fechaReservaLabel, 0);
        FontUtils.setearFuente(this.activity, numeroCalleLabel, 0);
        FontUtils.setearFuente(this.activity, combosCallesLabel, 0);
        FontUtils.setearFuente(this.activity, combosCallesLabel_2, 0);
        FontUtils.setearFuente(this.activity, departamentoLabel, 0);
        FontUtils.setearFuente(this.activity, tipoEstructuraLabel, 0);
        FontUtils.setearFuente(this.activity, listadoEstructuraLabel, 0);
        FontUtils.setearFuente(this.activity, edificioShoppingLabel, 0);


        // Input fields start here and keep style 0, so they match the labels that describe them.
        FontUtils.setearFuente(this.activity, numDocValue, 0);
        FontUtils.setearFuente(this.activity, diaValue, 0);
        FontUtils.setearFuente(this.activity, mesValue, 0);
        FontUtils.setearFuente(this.activity, anhoValue, 0);


        FontUtils.setearFuente(this.activity, nomContacto1Value, 0);
        FontUtils.setearFuente(this.activity, nomMedioContactoValue, 0);

        FontUtils.setearFuente(this.activity, nomContacto2Value, 0);
        FontUtils.setearFuente(this.activity, referenciasValue, 0);
        FontUtils.setearFuente(this.activity, nomContacto3Value, 0);
        FontUtils.setearFuente(this.activity, agenteValue, 0);
        FontUtils.setearFuente(this.activity, coordXValue, 0);
        FontUtils.setearFuente(this.activity, coordYValue, 0);
        FontUtils.setearFuente(this.activity, deptoValue, 0);
        FontUtils.setearFuente(this.activity, ciudadValue, 0);
        FontUtils.setearFuente(this.activity, barrioValue, 0);
        FontUtils.setearFuente(this.activity, contratoValue, 0);
        FontUtils.setearFuente(this.activity, fechaAsignadaValue, 0);
        FontUtils.setearFuente(this.activity, franjaHorariaValue, 0);
        FontUtils.setearFuente(this.activity, fechaReservaValue, 0);

        FontUtils.setearFuente(this.activity, direccionValue, 0);
        FontUtils.setearFuente(this.activity, numeroCalleValue, 0);
        FontUtils.setearFuente(this.activity, comentarioValue, 0);

        FontUtils.setearFuente(this.activity, nroTicketValue, 0);

        // This block is the only place style 1 is passed; every other call uses 0.
        FontUtils.setearFuente(this.activity, activarButton, 1);

        FontUtils.setearFuente(this.activity, tipoCuentaRetryButton, 1);
        FontUtils.setearFuente(this.activity, tipoSusRetryButton, 1);
        FontUtils.setearFuente(this.activity, susActivasRetryButton, 1);
        FontUtils.setearFuente(this.activity, combosRetryButton, 1);
        FontUtils.setearFuente(this.activity, emailRetryButton, 1);
        FontUtils.setearFuente(this.activity, emailRetryButton2, 1);
        FontUtils.setearFuente(this.activity, consultarButton, 1);
        FontUtils.setearFuente(this.activity, limpiarButton, 1);
        // The three phone labels take the label style 0 even though they come after the button
        // block. They target separate views, so moving them up beside the other labels would not
        // change the style they get.
        FontUtils.setearFuente(this.activity, telefonos1Label, 0);
        FontUtils.setearFuente(this.activity, telefonos2Label, 0);
        FontUtils.setearFuente(this.activity, telefonos3Label, 0);
    }



}
