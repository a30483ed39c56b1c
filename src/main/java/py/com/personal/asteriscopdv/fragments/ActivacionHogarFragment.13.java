package py.com.personal.asteriscopdv.fragments;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

import py.com.personal.asteriscopdv.R;
import py.com.personal.asteriscopdv.adapters.DepartmensAdapter;
import py.com.personal.asteriscopdv.adapters.FechaListAdapter;
import py.com.personal.asteriscopdv.models.Citas;
import py.com.personal.asteriscopdv.models.CitasDetalle;
import py.com.personal.asteriscopdv.models.DatosCoordsWs;
import py.com.personal.asteriscopdv.models.Departaments;
import py.com.personal.asteriscopdv.utils.PreferenceUtils;
import py.com.personal.asteriscopdv.utils.Utils;
import py.com.personal.asteriscopdv.ws.RespuestaWs;
import py.com.personal.asteriscopdv.ws.WebServices;

public class ActivacionHogarFragment extends Fragment {
	
	private static final String TAG = ActivacionHogarFragment.class.getSimpleName();
	private AppCompatActivity activity;
	private PreferenceUtils pu;
	private ProgressDialog progressDialog;
	private List<Departaments> combosListDepartamentos;
	private String idReserva,clienteId;
	private FechaListAdapter mFechasAdapter;
	
	private EditText coordXValue, coordYValue, fechaAsignadaValue, franjaHorariaValue, direccionValue;
	
	private RelativeLayout contenedorFechaReservaList, contenedorFechaAsignada, contenedorFranjaHoraria;
	private TextView deptoValue, ciudadValue, barrioValue, fechaAsignadaLabel, franjaHorariaLabel, direccionLabel;
	
	private Spinner combosSpinnerDepartamentos;
	private LinearLayout contenedorDepartments;
	
	private ImageButton reservarFechaButton;
	
	private int vecesConsultaAgenda = 0, opcionIdValue;
	private String intervaloTiempoValue,  codCiudad, codBarrio, codDepto;
	
	private RecyclerView recyclerFechas;
	
	private boolean isSusActiva = false;
	private Button btnbuscarcalles;
	private Boolean bloquearFecha = false;
	
	/**
	 * Loads the provinces of PARAGUAY. On success it fills the department spinner and reveals the
	 * address inputs.
	 */
	private class obtenerDptoTask extends AsyncTask<String, Void, Void> {
		
		String mensaje;
		
		private RespuestaWs<List<Departaments>> respuestaWs;
		
		@Override protected Void doInBackground(String... params) {
			
			try {
				StringBuilder endpoint;
				
				JSONObject respuesta1 = new JSONObject();
				
				respuesta1.put("type", "PROVINCIAS");
				respuesta1.put("fatherIdentification", "PARAGUAY");
				respuesta1.put("fatherType", "PAISES");
				
				endpoint = new StringBuilder();
				endpoint.append("https://www.ventas.example/ventas").append("/gisgeo/departamentos");
				Log.d(TAG, "Conectando con el servidor: " + endpoint.toString());
				String response = WebServices.post(endpoint.toString(), respuesta1.toString());
				
				respuestaWs = new Gson().fromJson(response, new TypeToken<RespuestaWs<List<Departaments>>>() {
				}.getType());
			} catch (Exception e) {
				Log.e(TAG, "Error al obtener la respuesta de Departamentos", e);
				// This message is set only when the request or parsing throws.
				mensaje = "Error al obtener la respuesta del Servicio ";
			}
			return null;
		}
		
		@Override protected void onPostExecute(Void aVoid) {
			super.onPostExecute(aVoid);
			
			// Null checks run before compareTo so a missing code cannot throw. Only code "0" with
			// a non-null object counts as success.
			if (respuestaWs == null || respuestaWs.getCodigo() == null || respuestaWs.getObject() == null || respuestaWs.getCodigo().compareTo("0") != 0) {
				// A non-empty server message takes precedence over the local one.
				if (respuestaWs != null && respuestaWs.getMensaje() != null && !respuestaWs.getMensaje().isEmpty()) {
					Utils.mostrarToast(respuestaWs.getMensaje());
				} else {
					Utils.mostrarToast(mensaje);
				}
				
			} else {
				
				contenedorDepartments.setVisibility(View.VISIBLE);
				Departaments defaul = new Departaments();
				defaul.setName("Departamento");
				combosListDepartamentos = respuestaWs.getObject();
				// The placeholder goes in at index 0 of the list taken from the response. Spinner
				// position 0 is therefore never a real department, and real entries start at 1.
				combosListDepartamentos.add(0, defaul);
				DepartmensAdapter adapter = new DepartmensAdapter(ActivacionHogarFragment.this.getActivity(), combosListDepartamentos);
				combosSpinnerDepartamentos.setAdapter(adapter);
				combosSpinnerDepartamentos.setVisibility(View.VISIBLE);
				direccionLabel.setVisibility(View.VISIBLE);
				direccionValue.setVisibility(View.VISIBLE);
				btnbuscarcalles.setVisibility(View.VISIBLE);
				
			}
		}
	}
	
	/**
	 * Resolves the department, district and locality codes for a coordinate pair, then starts the
	 * locality lookup.
	 */
	private class ObtenerCodigoTask extends AsyncTask<String, Void, Void> {
		
		private RespuestaWs<DatosCoordsWs> respuestaWs;
		
		/**
		 * Callers must pass the longitude first and the latitude second.
		 */
		@Override protected Void doInBackground(String... longitud) {
			try {
				String longitud1 = longitud[0];
				String latitud = longitud[1];
	
				JSONObject respuesta1 = new JSONObject();
				respuesta1.put("usuario", String.valueOf(pu.getCodigoIVRActivacion()));
				respuesta1.put("version", pu.getVersionApk());
				respuesta1.put("latitud", latitud);
				respuesta1.put("longitud", longitud1);
				String url = "https://www.ventas.example/ventas/preactivacion/obtenergeolocalizacion";
				Log.d(TAG, "Conectando con el servidor: " + url);
				String response = WebServices.post(url, respuesta1.toString());
				
				respuestaWs = new Gson().fromJson(response, new TypeToken<RespuestaWs<DatosCoordsWs>>() {
				}.getType());
				
			} catch (Exception e) {
				Log.e(TAG, "Error al obtener la respuesta de ObtenerGeoTask", e);
			}
			return null;
		}
		
		@Override protected void onPostExecute(Void aVoid) {
			super.onPostExecute(aVoid);
			if (respuestaWs == null || respuestaWs.getCodigo() == null || respuestaWs.getCodigo().compareTo("0") != 0 || respuestaWs.getObject() == null) {
				
				// The tags are cleared on failure so codes from an earlier lookup are not left on
				// the views.
				deptoValue.setTag("");
				ciudadValue.setTag("");
				barrioValue.setTag("");
				
				String mensaje = respuestaWs != null && respuestaWs.getMensaje() != null && !respuestaWs.getMensaje().isEmpty() ? respuestaWs.getMensaje() : "Error al obtener los codigos para la Localizacion, revise las coordenadas y vuelva a intentar";
				Utils.mostrarToast(mensaje);
			} else {
				coordXValue.setError(null);
				coordYValue.setError(null);
				DatosCoordsWs datos = respuestaWs.getObject();
				
				deptoValue.setTag(datos.getCodigo_departamento());
				ciudadValue.setTag(datos.getCodigo_distrito());
				barrioValue.setTag(datos.getCodigo_localidad());
				codDepto=datos.getCodigo_departamento();
				codCiudad=datos.getCodigo_distrito();
				codBarrio=datos.getCodigo_localidad();
				
				// The codes are passed as locality, district, department, then an empty string.
				new obtenerBarrioTask().execute(codBarrio,codCiudad,codDepto,"");
				
			}
			
			// This runs on both branches so the button state follows every lookup result.
			validarActivarButton();
		}
	}
	
	/**
	 * Requests appointment slots for the selected date. The stored reservation id is reused only
	 * while the last successful request is recent, and the reservation id and its timestamp are
	 * persisted only on success.
	 */
	private class reservaTask extends AsyncTask<String, Void, Void> {
		
		private RespuestaWs<Citas> respuesta;
		
		private Date date = new Date();
		private long millisec = 0;
		
		@Override protected void onPreExecute() {
			super.onPreExecute();
			// The dialog cannot be cancelled. It stays up until onPostExecute dismisses it,
			// whatever the outcome.
			progressDialog = new ProgressDialog(activity);
			progressDialog.setCancelable(false);
			progressDialog.setMessage("Buscando Horarios...");
			progressDialog.setIndeterminate(true);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressDialog.show();
		}
		
		@Override protected Void doInBackground(String... params) {
			
			// Params must be, in order: specification id, subscription id, combo id, selected
			// date.
			String especificacionId = params[0];
			String suscripcionId = params[1];
			String comboId = params[2];
			String fechaSeleccionada = params[3];
			
			millisec = date.getTime();
			
			// The timestamp comes from the Date built with the task object, not from when the
			// request starts. If tiempoTrascurrido gives 90 or more (for example 95), reservaId is
			// sent as "" instead of the stored id.
			if (tiempoTrascurrido(millisec, pu.getHorarioPeticion()) >= 90) {
				idReserva = "";
			} else {
				
				idReserva = String.valueOf(pu.getReservaId());
			}
			String fechaComienzo = fechaFormat(fechaSeleccionada, "yyyy-MM-dd");
			
			
			try {
				
				JSONObject respuesta = new JSONObject();
				respuesta.put("fechaComienzo", fechaComienzo);
				respuesta.put("especificacionId", especificacionId);
				respuesta.put("suscripcionId", suscripcionId);
				// cambioPlan is "S" only for an active subscription and "" otherwise, never
				// absent.
				if(isSusActiva){
					respuesta.put("cambioPlan", "S");
				}else {
					respuesta.put("cambioPlan", "");
				}
				respuesta.put("comboId", comboId);
				respuesta.put("telefono", pu.getNumeroNotificacion());
				// coordX holds the longitude and coordY the latitude, matching the geolocation
				// request.
				respuesta.put("longitud", coordXValue.getText().toString());
				respuesta.put("latitud", coordYValue.getText().toString());
				respuesta.put("reservaId", idReserva);
				respuesta.put("bloquearFecha",bloquearFecha);
				respuesta.put("clienteId",clienteId);
				
				StringBuilder endpoint = new StringBuilder();
				endpoint.append("https://www.ventas.example/ventas").append("/gisgeo/obtenercita");
				Log.d(TAG, "Conectando con el servidor: " + endpoint.toString());
				String response = WebServices.post(endpoint.toString(),respuesta.toString());
				
				this.respuesta = new Gson().fromJson(response, new TypeToken<RespuestaWs<Citas>>() {
				}.getType());
				
			} catch (Exception e) {
				Log.e(TAG, "Error al obtener la respuesta GisGeo", e);
			}
			
			return null;
		}
		
		@Override protected void onPostExecute(Void aVoid) {
			super.onPostExecute(aVoid);
			
			// Dismissing is attempted only while the dialog is showing.
			if (progressDialog!=null && activity != null) {
				if (progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
			}
			
			// The slot list is hidden on any failure, so options from an earlier success are not
			// left selectable.
			if (respuesta == null || respuesta.getCodigo() == null || respuesta.getObject() == null || respuesta.getCodigo().compareTo("0") != 0) {
				recyclerFechas.setVisibility(View.GONE);
				if (respuesta != null && respuesta.getMensaje() != null && !respuesta.getMensaje().isEmpty()) {
					Utils.mostrarToast(respuesta.getMensaje());
				} else {
					Utils.mostrarToast("Error al obtener la lista de citas, vuelva a intentar");
				}
				
			} else {
				
				// The timestamp is saved only here, on success, so failed requests never extend
				// the window for reusing the reservation id.
				pu.setHorarioPeticion(millisec);
				reservarFechaButton.setImageResource(R.drawable.ic_action_refresh);
				contenedorFechaReservaList.setBackground(getContext().getResources().getDrawable(R.drawable.image_resource));
				
				// The returned id is stored so the next request inside the window sends it back as
				// reservaId.
				pu.setSetReservaId(String.valueOf(respuesta.getObject().getReservaId()));
				Utils.mostrarToast("Citas Obtenidas correctamente");
				recyclerFechas.setVisibility(View.VISIBLE);
				mFechasAdapter = new FechaListAdapter(respuesta.getObject().getOpcionesCita(), new FechaListAdapter.CitasActions() {
					@Override
					public void reservarFecha(CitasDetalle citasDetalle) {
						
						Utils.mostrarToast(" Cita agendada");
						// This counts how many times a slot has been picked from the list.
						vecesConsultaAgenda = vecesConsultaAgenda + 1;
						opcionIdValue = citasDetalle.getOpcionId();
						 intervaloTiempoValue = citasDetalle.getIntervaloTiempo();
						
						// Picking a slot hides the list and shows the chosen date and time band
						// read-only. The button state is then re-evaluated.
						recyclerFechas.setVisibility(View.GONE);
						contenedorFechaAsignada.setVisibility(View.VISIBLE);
						contenedorFranjaHoraria.setVisibility(View.VISIBLE);
						
						fechaAsignadaLabel.setVisibility(View.VISIBLE);
						fechaAsignadaValue.setVisibility(View.VISIBLE);
						fechaAsignadaValue.setText(citasDetalle.getFechaCitaFormatter());
						fechaAsignadaValue.setEnabled(false);
						
						franjaHorariaLabel.setVisibility(View.VISIBLE);
						franjaHorariaValue.setVisibility(View.VISIBLE);
						franjaHorariaValue.setText(citasDetalle.getDescripcionIntervaloTiempo());
						franjaHorariaValue.setEnabled(false);
						
						validarActivarButton();
					}
					
					@Override
					public void cancelarReserva(CitasDetalle citasDetalle) {
						
						Utils.mostrarToast(" Cita cancelada.");
					}
				});
				
				recyclerFechas.setAdapter(mFechasAdapter);
				
				DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(getContext(), new LinearLayoutManager(getContext()).getOrientation());
				recyclerFechas.addItemDecoration(dividerItemDecoration);
			}
		}
	}
	
}
