package py.com.personal.asteriscopdv.fragments;

import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import java.text.Normalizer;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.regex.Pattern;
import py.com.personal.asteriscopdv.models.ResultadoEdificioShooping;
import py.com.personal.asteriscopdv.models.ResultadoTipoEstructura;
import py.com.personal.asteriscopdv.models.StreetValuesWs;
import py.com.personal.asteriscopdv.models.SuscripcionActivaWs;
import py.com.personal.asteriscopdv.models.TipoWs;
import py.com.personal.asteriscopdv.utils.Utils;

public class ActivacionHogarFragment extends Fragment{
	private TextView listadoEstructuraLabel,direccionLabel,numeroCalleLabel;
    private EditText estructuraValue, direccionValue;
	private Spinner combosSpinnerTipoEstructura,combosSpinnerDepartamentos,combosSpinnerListadoTipoEstructura;
	private EditText fechaReservaValue, fechaAsignadaValue, franjaHorariaValue;
	private Button btnbuscarcalles,btnBuscarEstructura;
	private LinearLayout contenedorCalles, contenedorCalles2, contenedorListadoEstructura, contenedorListadoTipoEstructura,contenedorTelefono3, contenedorTelefono2;
	private RelativeLayout contenedorNumeroCalle;
	private EditText nomContacto3Value, nomContacto2Value;
    private ImageView direccionDthAceptado,direccionDthRechazado;
	private ImageView nomContacto3Aceptado, nomContacto3Rechazado;
	private ImageView nomContacto2Aceptado, nomContacto2Rechazado;
	private TextView nomContacto3Label, nomContacto2Label;
	private TextView departamentoLabel,tipoEstructuraLabel, fechaAsignadaLabel, franjaHorariaLabel,edificioShoppingLabel;
	private TextView barrioValue, ciudadValue,deptoValue,deptoLabel;
	private EditText coordXValue, coordYValue;
	private StreetValuesWs comboElegidoCallles;
	private TipoWs tipoSusElegido;
	private SuscripcionActivaWs susActivaElegida;
	private Calendar calendar;
	private String comboIdReserva;

    private ResultadoTipoEstructura comboElegidoTipoEstructura = null;
	private ResultadoEdificioShooping comboElegidoEdificioShopping = null;
	private EditText direccionDthValue;
	private int vecesConsultaAgenda = 0;
	private boolean esDth=false;
    private Switch show_contacto_opcionales;
	/**
	 * Indica si limpiarPantalla debe borrar las coordenadas; se vuelve a
	 * poner en true despues de cada limpiado
	 * */
	private Boolean limpiarCoordenas = true;
	/**
	 * Writes today's date in dd-MM-yyyy, the same pattern fechaFormat parses. It also refreshes
	 * calendar as a side effect.
	 */
	public void getFechaActual(){
		calendar = Calendar.getInstance();
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd-MM-yyyy");
		String fechaActual = simpleDateFormat.format(calendar.getTime());
		
		fechaReservaValue.setText(fechaActual);
	}
	
	/**
	 * Parses a dd-MM-yyyy string and re-emits it in the given pattern. If parsing fails, the
	 * current date is formatted instead, so the result is never empty. SimpleDateFormat is lenient
	 * by default, so an out-of-range day rolls into the next month rather than failing.
	 */
	private String fechaFormat(String fecha, String formato){
		Date fecha2 = new Date();
		try {
			fecha2=new SimpleDateFormat("dd-MM-yyyy").parse(fecha);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return new SimpleDateFormat(formato).format(fecha2);
	}
	
	/**
	 * Converts yyyy-MM-dd to dd-MM-yyyy. As in fechaFormat, unparsable input yields today's date.
	 */
	private String fechaFormatNacimiento(String fecha){
		Date fecha2 = new Date();
		try {
			fecha2=new SimpleDateFormat("yyyy-MM-dd").parse(fecha);
		} catch (ParseException e) {
			
			e.printStackTrace();
		}
		return new SimpleDateFormat("dd-MM-yyyy").format(fecha2);
	}
	
	/**
	 * Confirming resets the agenda query counter and hides the previously assigned date and time
	 * slot before asking for a new reservation. tipoSusElegido and susActivaElegida must be
	 * non-null by then.
	 */
	private void cambiarFechaReserva(){
		AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
		builder.setTitle("Agendar Citas");
		builder.setTitle("Desea cambiar la fecha de Reserva?");
		builder.setPositiveButton("Si", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
                vecesConsultaAgenda = 0;
				fechaAsignadaLabel.setVisibility(View.GONE);
				fechaAsignadaValue.setVisibility(View.GONE);
				
				franjaHorariaLabel.setVisibility(View.GONE);
				franjaHorariaValue.setVisibility(View.GONE);
				
				// Without a reservation date no request is sent, and the user is asked to complete
				// the data.
				if (!fechaReservaValue.getText().toString().isEmpty()) {
					new reservaTask().execute(tipoSusElegido.getEspecificacionId(),susActivaElegida.getSuscripcionId(), comboIdReserva,fechaReservaValue.getText().toString());
				}
				else
					Utils.mostrarToast("Favor ingresar todos los datos");
			}
		});
		builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Utils.mostrarToast("No se cambio la fecha");
				dialog.dismiss();
				
			}
		});
		builder.show();
	}

    /**
     * Removes accents by decomposing to NFD and dropping the combining marks, so "Asunción"
     * becomes "Asuncion". A null input returns null.
     */
    private String serializaText(String pDescripcionbarrio){
        String serializado=pDescripcionbarrio==null?null:pDescripcionbarrio;
        if(serializado!=null){
            serializado = Normalizer.normalize(serializado, Normalizer.Form.NFD);
            serializado = serializado.replaceAll("\\p{InCombiningDiacriticalMarks}+", "");
        }
        return serializado;
    }
    private int es1,es2,os1,os2,dp1,dp2;
    /**
     * For each side list (even, odd, double parity) this keeps the lowest start number and the
     * highest end number across all its ranges. Ranges 50-120 and 100-198 give 50 and 198. An
     * empty list gives 0 and 0. A number that is not an integer throws NumberFormatException.
     */
    private void calculateValues(){
        if(comboElegidoCallles.getNumberRanges().getEvenSides().size()!=0){
            int nuevoValor1 = Integer.parseInt( comboElegidoCallles.getNumberRanges().getEvenSides().get(0).getNumber());
            int nuevoValor2 = Integer.parseInt( comboElegidoCallles.getNumberRanges().getEvenSides().get(0).getNumberLast());

            // Element 0 already seeded both values, so only i > 0 is compared.
            for (int i = 0; i < comboElegidoCallles.getNumberRanges().getEvenSides().size(); i++) {
               if(i>0){
                   if(Integer.parseInt( comboElegidoCallles.getNumberRanges().getEvenSides().get(i).getNumberLast())> nuevoValor2)
                       nuevoValor2=Integer.parseInt( comboElegidoCallles.getNumberRanges().getEvenSides().get(i).getNumberLast());
                   if(Integer.parseInt( comboElegidoCallles.getNumberRanges().getEvenSides().get(i).getNumber())< nuevoValor1)
                       nuevoValor1=Integer.parseInt( comboElegidoCallles.getNumberRanges().getEvenSides().get(i).getNumber());
               }
            }
            es1=nuevoValor1;
            es2=nuevoValor2;
        }else{
            es1=0;
            es2=0;
        }
        if(comboElegidoCallles.getNumberRanges().getOddSides().size()!=0){
            int nuevoValor1 = Integer.parseInt( comboElegidoCallles.getNumberRanges().getOddSides().get(0).getNumber());
            int nuevoValor2 = Integer.parseInt( comboElegidoCallles.getNumberRanges().getOddSides().get(0).getNumberLast());

            for (int i = 0; i < comboElegidoCallles.getNumberRanges().getOddSides().size(); i++) {
                if(i>0){
                    if(Integer.parseInt( comboElegidoCallles.getNumberRanges().getOddSides().get(i).getNumberLast())> nuevoValor2)
                        nuevoValor2=Integer.parseInt( comboElegidoCallles.getNumberRanges().getOddSides().get(i).getNumberLast());
                    if(Integer.parseInt( comboElegidoCallles.getNumberRanges().getOddSides().get(i).getNumber())< nuevoValor1)
                        nuevoValor1=Integer.parseInt( comboElegidoCallles.getNumberRanges().getOddSides().get(i).getNumber());
                }
            }
            os1=nuevoValor1;
            os2=nuevoValor2;
        }else{
            os1=0;
            os2=0;
        }
        if(comboElegidoCallles.getNumberRanges().getDoubleParity().size()!=0){
            int nuevoValor1 = Integer.parseInt( comboElegidoCallles.getNumberRanges().getDoubleParity().get(0).getNumber());
            int nuevoValor2 = Integer.parseInt( comboElegidoCallles.getNumberRanges().getDoubleParity().get(0).getNumberLast());

            for (int i = 0; i < comboElegidoCallles.getNumberRanges().getDoubleParity().size(); i++) {
                if(i>0){
                    if(Integer.parseInt( comboElegidoCallles.getNumberRanges().getDoubleParity().get(i).getNumberLast())> nuevoValor2)
                        nuevoValor2=Integer.parseInt( comboElegidoCallles.getNumberRanges().getDoubleParity().get(i).getNumberLast());
                    if(Integer.parseInt( comboElegidoCallles.getNumberRanges().getDoubleParity().get(i).getNumber())< nuevoValor1)
                        nuevoValor1=Integer.parseInt( comboElegidoCallles.getNumberRanges().getDoubleParity().get(i).getNumber());
                }
            }
            dp1=nuevoValor1;
            dp2=nuevoValor2;
        }else{
            dp1=0;
            dp2=0;
        }

    }
	/**
	 * DTH flow: the street search and the department spinner are hidden, and the department is
	 * shown as read-only text. The non-DTH flow is the reverse.
	 */
	private void mostrarDeptoyCalle(){
		if(esDth){
            direccionLabel.setVisibility(View.GONE);
			direccionValue.setVisibility(View.GONE);
			btnbuscarcalles.setVisibility(View.GONE);
            departamentoLabel.setVisibility(View.GONE);
            combosSpinnerDepartamentos.setVisibility(View.GONE);
            tipoEstructuraLabel.setVisibility(View.VISIBLE);
            combosSpinnerTipoEstructura.setVisibility(View.VISIBLE);
			deptoValue.setVisibility(View.VISIBLE);
            deptoLabel.setVisibility(View.VISIBLE);
		}else{
            departamentoLabel.setVisibility(View.VISIBLE);
            tipoEstructuraLabel.setVisibility(View.VISIBLE);
            combosSpinnerDepartamentos.setVisibility(View.VISIBLE);
            combosSpinnerTipoEstructura.setVisibility(View.VISIBLE);
			direccionLabel.setVisibility(View.VISIBLE);
			direccionValue.setVisibility(View.VISIBLE);
			btnbuscarcalles.setVisibility(View.VISIBLE);
			deptoValue.setVisibility(View.GONE);
			deptoLabel.setVisibility(View.GONE);
		}
	}
    /**
     * This only hides the optional contacts 2 and 3 when the switch is off. Nothing here makes
     * them visible again when it is on.
     */
    public void mostrarContacto3() {
        if(!show_contacto_opcionales.isChecked()){
            nomContacto3Label.setVisibility(View.GONE);
            nomContacto3Value.setVisibility(View.GONE);
            nomContacto3Aceptado.setVisibility(View.GONE);
            nomContacto3Rechazado.setVisibility(View.GONE);
            contenedorTelefono3.setVisibility(View.GONE);
            nomContacto2Label.setVisibility(View.GONE);
            nomContacto2Value.setVisibility(View.GONE);
            nomContacto2Aceptado.setVisibility(View.GONE);
            nomContacto2Rechazado.setVisibility(View.GONE);
            contenedorTelefono2.setVisibility(View.GONE);
        }
    }
    /**
	 * Metodo para limpiar campos de pantalla
	 * @param tipoEstructura
	 */
	public void limpiarPantalla(boolean tipoEstructura) {
		// obtenerTipoEstructura is asynchronous, so the fields below are cleared before it
		// returns. This branch always clears the coordinates and ignores limpiarCoordenas.
		if(tipoEstructura){
			new obtenerTipoEstructura().execute();
			if(comboElegidoTipoEstructura!=null){
				contenedorCalles.setVisibility(View.GONE);
				contenedorCalles2.setVisibility(View.GONE);
				contenedorNumeroCalle.setVisibility(View.GONE);
				numeroCalleLabel.setVisibility(View.GONE);
				coordXValue.getText().clear();
				coordYValue.getText().clear();
				barrioValue.setText("");
				ciudadValue.setText("");
                deptoValue.setText("");
                direccionDthValue.setText("");
			}
		}
		else{
			if(comboElegidoEdificioShopping!=null){
				contenedorCalles.setVisibility(View.GONE);
				contenedorCalles2.setVisibility(View.GONE);
				contenedorNumeroCalle.setVisibility(View.GONE);
				numeroCalleLabel.setVisibility(View.GONE);
                // The coordinates survive a single clear when limpiarCoordenas was set to false.
                // The flag is then reset to true, so the next clear removes them.
                if(limpiarCoordenas) {
                    coordXValue.getText().clear();
                    coordYValue.getText().clear();
                }
                limpiarCoordenas=true;
				barrioValue.setText("");
				ciudadValue.setText("");
                deptoValue.setText("");
                direccionDthValue.setText("");
                direccionDthAceptado.setVisibility(View.GONE);
                direccionDthRechazado.setVisibility(View.GONE);
			}
		}
	}
	/**
	 * limpiarPantalla(false) only clears the fields while comboElegidoEdificioShopping is
	 * non-null. It must therefore run before that field is set to null below.
	 */
	public void limpiarPantallaTipoEstructura(){
		limpiarPantalla(false);
		contenedorListadoEstructura.setVisibility(View.GONE);
		estructuraValue.setVisibility(View.GONE);
		estructuraValue.getText().clear();
		listadoEstructuraLabel.setVisibility(View.GONE);
		btnBuscarEstructura.setVisibility(View.GONE);
		contenedorListadoTipoEstructura.setVisibility(View.GONE);
		edificioShoppingLabel.setVisibility(View.GONE);
		combosSpinnerListadoTipoEstructura.setVisibility(View.GONE);
		comboElegidoEdificioShopping=null;
	}
	
	/**
	 * Pais entre 1-3 caracteres numericos
	 * @param nombre
	 */
	private boolean isValidCodiPais(String nombre) {
		// One to three digits with no leading zero: "12" matches, "012" does not. A null argument
		// throws NullPointerException in matcher.
		return Pattern.compile("^[1-9][0-9]{0,2}$$").matcher(nombre)
				.matches();
	}
	/**
	 * Area entre 1-4 caracteres numericos
	 * @param nombre
	 */
	private boolean isValidCodiArea(String nombre) {
		// One to four digits with no leading zero.
		return Pattern.compile("^[1-9][0-9]{0,3}$").matcher(nombre)
				.matches();
	}
	/**
	 * Numero Telefono entre 6-8 caracteres numericos
	 * @param nombre
	 */
	private boolean isValidNum(String nombre) {
		// Six to eight digits, the first one non-zero: "981234" matches, "081234" does not.
		return Pattern.compile("^[1-9][0-9]{5,7}$").matcher(nombre)
				.matches();
	}
}
