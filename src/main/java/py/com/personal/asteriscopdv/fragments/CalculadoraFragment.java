/*
 * Price calculator: the user toggles the Flow, telephony, portability and new-line promo options
 * and steps the internet MB and telephony GB values. Each change calls calcularCotizacion, which
 * looks up the matching quote through CotizacionDao and fills the list and combo prices, the
 * totals and the discount percent. verificarTabla shows the calculator only when the quotes
 * download flag is set, and the update broadcast runs that check again. Views are bound in
 * onCreateView and their listeners are attached in onActivityCreated. The receiver is registered
 * in onCreateView and unregistered in onDestroy.
 */
package py.com.personal.asteriscopdv.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.util.Objects;

import py.com.personal.asteriscopdv.R;
import py.com.personal.asteriscopdv.daos.CotizacionDao;
import py.com.personal.asteriscopdv.models.Cotizacion;
import py.com.personal.asteriscopdv.utils.PreferenceUtils;
import py.com.personal.asteriscopdv.utils.Utils;

public class CalculadoraFragment extends Fragment {
    /**
     * Holds every calculator control; verificarTabla hides it and shows sinDatos instead until
     * quotes have been downloaded.
     */
    private LinearLayout contenedorCalculadora;
    private CheckBox checkFlow;
    private CheckBox checkInternet;
    private CheckBox checkTelefonia;
    private CheckBox checkPortacion;
    private CheckBox checkPromoAlta;
    private TextView valorListaFlow;
    private TextView valorComboFlow;
    private TextView valorListaInternet;
    private TextView valorComboInternet;
    private TextView valorListaTelefonia;
    private TextView valorComboTelefonia;
    /**
     * Current internet speed in MB, kept as text and parsed by the step methods; it moves along
     * 50, 100, 150, 200.
     */
    private TextView valorMBInternet;
    /**
     * Current telephony data in GB, kept as text; it moves along 2, 3, 5, 7, 10, 15, 17, 20.
     */
    private TextView valorGBTelefonia;
    private ImageButton disminuirInternet;
    private ImageButton aumentarInternet;
    private ImageButton disminuirTelefonia;
    private ImageButton aumentarTelefonia;
    private TextView sinDatos;
    private TextView valorTotalLista;
    private TextView valorTotalCombo;
    private TextView valorDescuento;
    private ImageView logoFlow;
    private ImageView logoTelefonia;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_calculadora, container, false);
        contenedorCalculadora = view.findViewById(R.id.contenedor_calculadora);
        logoFlow = view.findViewById(R.id.image_flow);
        logoTelefonia = view.findViewById(R.id.image_telefonia);
        checkFlow = view.findViewById(R.id.checkbox_flow);
        checkInternet = view.findViewById(R.id.checkbox_internet);
        checkTelefonia = view.findViewById(R.id.checkbox_telefonia);
        checkPortacion = view.findViewById(R.id.checkbox_portacion);
        checkPromoAlta = view.findViewById(R.id.checkbox_promoalta);
        valorListaFlow = view.findViewById(R.id.valor_lista_flow);
        valorComboFlow = view.findViewById(R.id.valor_combo_flow);
        valorListaInternet = view.findViewById(R.id.valor_lista_internet);
        valorComboInternet = view.findViewById(R.id.valor_combo_internet);
        valorListaTelefonia = view.findViewById(R.id.valor_lista_telefonia);
        valorComboTelefonia = view.findViewById(R.id.valor_combo_telefonia);
        valorMBInternet = view.findViewById(R.id.valor_mb_internet);
        valorGBTelefonia = view.findViewById(R.id.valor_gb_telefonia);
        valorTotalLista = view.findViewById(R.id.valor_total_lista);
        valorTotalCombo = view.findViewById(R.id.valor_total_combo);
        valorDescuento = view.findViewById(R.id.valor_descuento);
        disminuirInternet = view.findViewById(R.id.disminuir_internet);
        aumentarInternet = view.findViewById(R.id.aumentar_internet);
        disminuirTelefonia = view.findViewById(R.id.disminuir_telefonia);
        aumentarTelefonia = view.findViewById(R.id.aumentar_telefonia);
        sinDatos = view.findViewById(R.id.sin_datos_calculadora);
        // Paired with the unregisterReceiver in onDestroy.
        Objects.requireNonNull(getContext()).registerReceiver(actualizar, new IntentFilter("py.personal.com.asteriscopdv.BROADCAST_ACTUALIZAR_COTIZACIONES"));
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Tapping a logo clicks its checkbox, which toggles it and so runs the checked-change
        // listener and recalculates.
        logoFlow.setOnClickListener(view -> checkFlow.performClick());
        logoTelefonia.setOnClickListener(view -> checkTelefonia.performClick());
        // The internet box cannot be changed by the user; its MB value is sent with every quote
        // lookup whatever the box shows.
        checkInternet.setEnabled(false);

        checkFlow.setOnCheckedChangeListener((compoundButton, b) -> calcularCotizacion());

        checkTelefonia.setOnCheckedChangeListener((compoundButton, b) -> calcularCotizacion());

        checkPortacion.setOnCheckedChangeListener((compoundButton, b) -> calcularCotizacion());

        checkPromoAlta.setOnCheckedChangeListener((compoundButton, b) -> calcularCotizacion());

        // Each stepper writes the new value into its text view before recalculating, because
        // calcularCotizacion reads the value back from that view.
        disminuirInternet.setOnClickListener(view -> {
            valorMBInternet.setText(disminuirMb(valorMBInternet.getText().toString()));
            calcularCotizacion();
        });

        aumentarInternet.setOnClickListener(view -> {
            valorMBInternet.setText(aumentarMb(valorMBInternet.getText().toString()));
            calcularCotizacion();
        });

        disminuirTelefonia.setOnClickListener(view -> {
            valorGBTelefonia.setText(disminuirGb(valorGBTelefonia.getText().toString()));
            calcularCotizacion();
        });

        aumentarTelefonia.setOnClickListener(view -> {
            valorGBTelefonia.setText(aumentarGb(valorGBTelefonia.getText().toString()));
            calcularCotizacion();
        });

        // Runs once when the screen is set up, so the first quote appears without user input when
        // the data is already present.
        verificarTabla();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        menu.clear();
    }

    @Override
    public void onDestroy() {
        Objects.requireNonNull(getContext()).unregisterReceiver(actualizar);
        super.onDestroy();
    }

    /**
     * BroadcastReceiver que vuelve a verificar la tabla cuando se actualizan las cotizaciones
     */
    private final BroadcastReceiver actualizar = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            verificarTabla();
        }
    };

    /**
     * Steps the MB text down one level. Integer.valueOf needs plain integer text. 50 stays 50, so
     * it is the floor, and 150 reaches 100 through the default branch, as any value outside the
     * listed cases does.
     */
    private String disminuirMb(String mb) {
        switch (Integer.valueOf(mb)) {
            case 100:
                mb = String.valueOf(50);
                break;
            case 200:
                mb = String.valueOf(150);
                break;
            case 50:
                mb = String.valueOf(50);
                break;
            default:
                mb = String.valueOf(100);
                break;
        }
        return mb;
    }

    /**
     * Steps the MB text up one level. 200 stays 200, so it is the ceiling, and 50 reaches 100
     * through the default branch.
     */
    private String aumentarMb(String mb) {
        switch (Integer.valueOf(mb)) {
            case 100:
                mb = String.valueOf(150);
                break;
            case 150:
                mb = String.valueOf(200);
                break;
            case 200:
                mb = String.valueOf(200);
                break;
            default:
                mb = String.valueOf(100);
                break;
        }
        return mb;
    }

    /**
     * Steps the GB text down one level. 2 stays 2, so it is the floor, and 7 reaches 5 through the
     * default branch, as does any unlisted value.
     */
    private String disminuirGb(String gb) {
        switch (Integer.valueOf(gb)) {
            case 20:
                gb = String.valueOf(17);
                break;
            case 15:
                gb = String.valueOf(10);
                break;
            case 10:
                gb = String.valueOf(7);
                break;
            case 5:
                gb = String.valueOf(3);
                break;
            case 3:
                gb = String.valueOf(2);
                break;
            case 2:
                gb = String.valueOf(2);
                break;
            case 17:
                gb = String.valueOf(15);
                break;
            default:
                gb = String.valueOf(5);
                break;
        }
        return gb;
    }

    /**
     * Steps the GB text up one level. 20 stays 20, so it is the ceiling, and any unlisted value
     * becomes 5.
     */
    private String aumentarGb(String gb) {
        switch (Integer.valueOf(gb)) {
            case 20:
                gb = String.valueOf(20);
                break;
            case 17:
                gb = String.valueOf(20);
                break;
            case 15:
                gb = String.valueOf(17);
                break;
            case 10:
                gb = String.valueOf(15);
                break;
            case 7:
                gb = String.valueOf(10);
                break;
            case 5:
                gb = String.valueOf(7);
                break;
            case 3:
                gb = String.valueOf(5);
                break;
            case 2:
                gb = String.valueOf(3);
                break;
            default:
                gb = String.valueOf(5);
                break;
        }
        return gb;
    }

    private void calcularCotizacion() {

        boolean flow = checkFlow.isChecked();
        boolean telefonia = checkTelefonia.isChecked();
        boolean portacion = checkPortacion.isChecked();
        boolean promoAltaVal = checkPromoAlta.isChecked();
        String internet = valorMBInternet.getText().toString();
        String telVal = valorGBTelefonia.getText().toString();
        // With telephony unchecked the lookup receives NO in place of a GB amount.
        telVal = telefonia ? telVal : "NO";
        CotizacionDao dao = new CotizacionDao(Objects.requireNonNull(getActivity()).getContentResolver());
        // The yes/no options are passed as SI or NO text, and the internet MB and telephony GB are
        // passed as displayed text.
        Cotizacion cotizacion = dao.getCotizacion(formatearCheck(flow), internet, telVal, formatearCheck(portacion), formatearCheck(promoAltaVal));

        if (cotizacion != null) {

            valorListaFlow.setText(cambiarCeros(cotizacion.getPrecioListaFlow()));
            valorComboFlow.setText(cambiarCeros(cotizacion.getPrecioComboFlow()));
            valorListaInternet.setText(cambiarCeros(cotizacion.getPrecioListaInternet()));
            valorComboInternet.setText(cambiarCeros(cotizacion.getPrecioComboInternet()));
            valorListaTelefonia.setText(cambiarCeros(cotizacion.getPrecioListaTelefonia()));
            valorComboTelefonia.setText(cambiarCeros(cotizacion.getPrecioComboTelefonia()));


            String lista = cotizacion.getTotalPrecioLista();
            String combo = cotizacion.getTotalPrecioCombo();
            valorTotalLista.setText(cambiarCeros(lista));
            valorTotalCombo.setText(cambiarCeros(combo));

            // The discount is computed only when both totals are present and neither is the text
            // 0, so the division never uses a zero list price.
            if (lista != null && combo != null && lista.compareTo("0") != 0 && combo.compareTo("0") != 0) {
                // Example: list 200000 and combo 150000 give (1 - 0.75) * 100 = 25.0, which rounds
                // to 25.0 and is shown as 25 once .0 is removed.
                Double descuento = (1 - (Double.valueOf(combo) / Double.valueOf(lista))) * 100;
                descuento = (double) Math.round(descuento);
                valorDescuento.setText(String.valueOf(descuento).replace(".0", ""));
            } else {
                valorDescuento.setText(getString(R.string.underscore));
            }

        } else {
            // With no matching quote, every price, total and the discount show the underscore
            // placeholder.
            String loading = getString(R.string.underscore);
            valorListaFlow.setText(loading);
            valorComboFlow.setText(loading);
            valorListaInternet.setText(loading);
            valorComboInternet.setText(loading);
            valorListaTelefonia.setText(loading);
            valorComboTelefonia.setText(loading);

            valorTotalLista.setText(loading);
            valorTotalCombo.setText(loading);
            valorDescuento.setText(loading);
        }
    }

    private void verificarTabla() {
        PreferenceUtils pu = new PreferenceUtils();
        // The download flag decides the screen: with quotes present the calculator is shown and a
        // quote is computed at once; otherwise only the no-data text is shown.
        if (pu.getDescargaCotizaciones()) {
            contenedorCalculadora.setVisibility(View.VISIBLE);
            sinDatos.setVisibility(View.GONE);
            calcularCotizacion();
        } else {
            contenedorCalculadora.setVisibility(View.GONE);
            sinDatos.setVisibility(View.VISIBLE);
        }
    }

    /**
     * A null value or the text 0 shows the underscore placeholder; any other value goes through
     * Utils.formatStringAsCurrency.
     */
    private String cambiarCeros(String valor) {
        if (valor != null) {
            if (valor.compareTo("0") == 0) {
                return getString(R.string.underscore);
            } else {
                return Utils.formatStringAsCurrency(valor);
            }
        } else {
            return getString(R.string.underscore);
        }
    }

    /**
     * Turns a checkbox state into the SI or NO text that the quote lookup takes.
     */
    private String formatearCheck(boolean b) {
        return b ? "SI" : "NO";
    }
}
