/*
 * Runs a background check of the services a MainActivity tab needs, reports failures in an alert,
 * and on success moves the screen to the matching tab. The caller passes one service-name constant
 * to execute. onPreExecute shows an indeterminate progress dialog. doInBackground runs one of two
 * login calls and keeps the whole response in a field, so onPostExecute can read its message as
 * well as the integer code. After a successful check, the PreferenceUtils verification flags that
 * the login task had set to true are set back to false.
 */
package py.com.personal.asteriscopdv.async;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import py.com.personal.asteriscopdv.MainActivity;
import py.com.personal.asteriscopdv.R;
import py.com.personal.asteriscopdv.models.UsuarioInfo;
import py.com.personal.asteriscopdv.utils.PreferenceUtils;
import py.com.personal.asteriscopdv.utils.Utils;
import py.com.personal.asteriscopdv.ws.LoginActivacion;
import py.com.personal.asteriscopdv.ws.LoginAltaClientes;
import py.com.personal.asteriscopdv.ws.RespuestaWs;

/**
 * Takes the service name as its only parameter and yields the parsed response code, or -1 when the
 * code is missing or any exception occurs.
 */
public class VerificarLoginsAsyncTask extends
		AsyncTask<String, Integer, Integer> {

	/**
	 * Constante ALTA_CLIENTES
	 */
	public static final String ALTA_CLIENTES = "ALTA_CLIENTES";

	/**
	 * Constante ACTIVACION
	 */
	public static final String ACTIVACION = "ACTIVACION";

	/**
	 * Constante PORTACION
	 */
	public static final String PORTACION = "PORTACION";

	/**
	 * Constante SOLICITUD_BACKOFIICE
	 */
	public static final String SOLICITUD_BACKOFIICE = "SOLICITUD_BACKOFIICE";

	/**
	 * Constante TAG
	 */
	private final static String TAG = VerificarLoginsAsyncTask.class
			.getSimpleName();

	/**
	 * Constante PLAN_PREPAGO
	 */
	private static final String PLAN_PREPAGO = "PLAN_PREPAGO";

	/**
	 * Constante PLAN_CONTROL
	 */
	private static final String PLAN_CONTROL = "PLAN_CONTROL";

	/**
	 * Constante ACTI_HOGAR
	 */
	public static final String ACTI_HOGAR = "ACTI_HOGAR";

	/**
	 * Contexto
	 */
	private final AppCompatActivity mContext;

	/**
	 * Servicio
	 */
	private String servicio;

	/**
	 * Dialog
	 */
	private Dialog mDialog;

	/**
	 * Respuesta del WS
	 */
	private RespuestaWs<UsuarioInfo> mRespuesta;

	/**
     * Constructor.
     * 
     * @param pContext
     *            Contexto
     */
	public VerificarLoginsAsyncTask(AppCompatActivity pContext) {
		mContext = pContext;
	}

	/**
	 * The progress dialog is created here on the UI thread and stays up until onPostExecute
	 * dismisses it.
	 */
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		// crea un mDialog de progreso
		mDialog = ProgressDialog.show(mContext, "Mi Tienda", mContext
				.getResources().getString(R.string.verificando_servicios), true);
	}
	
	@Override
	protected Integer doInBackground(String... parametros) {
		servicio = parametros[0];
		try {
			// Only ALTA_CLIENTES uses the alta-clientes login; PORTACION, ACTIVACION, ACTI_HOGAR
			// and any other name all use the activation login.
			if (servicio.compareTo(ALTA_CLIENTES) == 0) {
				// Crea el servicio
				mRespuesta = LoginAltaClientes.loginAltaClientes();
			} else {
				// Crea el servicio
				mRespuesta = LoginActivacion.loginActivacion();
			}

			// Obtiene el codigo
			if (mRespuesta != null && mRespuesta.getCodigo() != null) {
				// Integer.valueOf throws on a non-numeric code such as "OK"; the catch below turns
				// that into -1, the same result as a null code.
				return Integer.valueOf(mRespuesta.getCodigo());
			} else {
				// Ocurrio un error
				return -1;
			}
		} catch (Exception e) {
			// Imprime el error
			Utils.imprimirError(TAG, e, "Error al obtener la respuesta", null);
			// Retorna el error
			return -1;
		}
	}

	@Override
	protected void onPostExecute(Integer result) {
		super.onPostExecute(result);

		// Si el mDialog no es nulo y esta mostrandose
		if (mDialog != null && mDialog.isShowing() && mContext != null) {
			// Cierra el mDialog de cargando datos
			mDialog.dismiss();
		}
		// A nonzero code still counts as success when the message contains "exitosamente". For
		// example, code "3" with message "Servicio verificado exitosamente" goes to the else
		// branch, while code "3" with any other message shows an alert.
		if (result != 0
				&& !(mRespuesta != null && mRespuesta.getMensaje() != null && mRespuesta
						.getMensaje().contains("exitosamente"))) {
			// The server's own message is shown when present; otherwise a fixed text is shown, and
			// only while the activity reference is set.
			if (mRespuesta != null && mRespuesta.getMensaje() != null) {
				showDialogAlert(mContext.getString(R.string.verificar_servicios),
						mRespuesta.getMensaje() + "");
			} else {
				// El contexto del padre es diferente a nulo
				if (mContext != null) {
					showDialogAlert(mContext.getString(R.string.verificar_servicios),
							"No se pudo verificar los servicios.");
				}
			}
		} else {
			if (mContext != null) {
				final PreferenceUtils pu = new PreferenceUtils();
				// Si hay error
				if (result != 0
						&& !(mRespuesta != null && mRespuesta.getMensaje() != null && mRespuesta
								.getMensaje().contains("exitosamente"))) {
					if (servicio.compareTo(PLAN_PREPAGO) == 0 || servicio.compareTo(PLAN_CONTROL) == 0) {
						pu.setVerificarLoginActivacion(true);
						showDialogAlert(mContext.getString(R.string.verificar_activacion),
										"No se pudo verificar los servicios de activación, vuelva a intentar.");
					} else if (servicio.compareTo(PORTACION) == 0) {
						pu.setVerificarLoginActivacion(true);
						showDialogAlert(mContext.getString(R.string.verificar_portacion),
										"No se pudo verificar los servicios de portación, vuelva a intentar.");
					} else {
						pu.setVerificarLoginAlta(true);
						showDialogAlert(mContext.getString(R.string.verificar_alta_clientes),
										"No se pudo verificar los servicios de alta de cliente, vuelva a intentar.");
					}
				} else {
					// Each recognised service opens its own tab, so the host must be a
					// MainActivity or the cast fails. On success, PLAN_PREPAGO, PLAN_CONTROL and
					// SOLICITUD_BACKOFIICE change neither tabs nor flags.
					if (servicio.compareTo(ALTA_CLIENTES) == 0) {
						((MainActivity) mContext).cambiarNoTabs(3);
						// Resets the flag that IniciarSesionAsyncTask sets to true after a -9999
						// result or a line login.
						pu.setVerificarLoginAlta(false);
					} else if (servicio.compareTo(PORTACION) == 0) {
						((MainActivity) mContext).cambiarTabs(6);
						pu.setVerificarLoginActivacion(false);
					} else if (servicio.compareTo(ACTIVACION) == 0) {
						((MainActivity) mContext).cambiarTabs(4);
						pu.setVerificarLoginActivacion(false);
					} else if (servicio.compareTo(ACTI_HOGAR) == 0) {
						((MainActivity) mContext).cambiarNoTabs(5);
						pu.setVerificarLoginActivacion(false);
					}
				}
			}
		}
	}

	/**
	 * showDialogAlert
	 * 
	 * @param problema
	 *            Titulo del dialogo
	 * @param mensaje
	 *            Mensaje
	 */
	private void showDialogAlert(String problema, String mensaje) {
		AlertDialog alertDialog = new AlertDialog.Builder(mContext).create();
		alertDialog.setTitle(problema);
		alertDialog.setMessage(mensaje);
		// Tapping outside the alert does not close it; the Aceptar button dismisses it.
		alertDialog.setCanceledOnTouchOutside(false);
		alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "Aceptar",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		alertDialog.show();
	}

}
