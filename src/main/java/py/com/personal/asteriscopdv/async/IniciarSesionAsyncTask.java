package py.com.personal.asteriscopdv.async;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.AsyncTask;
import android.util.Log;

import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.auth.api.phone.SmsRetrieverClient;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

import py.com.personal.asteriscopdv.MainActivity;
import py.com.personal.asteriscopdv.R;
import py.com.personal.asteriscopdv.daos.CedulaDao;
import py.com.personal.asteriscopdv.daos.UsuarioDao;
import py.com.personal.asteriscopdv.models.Perfil;
import py.com.personal.asteriscopdv.models.Token;
import py.com.personal.asteriscopdv.models.Usuario;
import py.com.personal.asteriscopdv.models.UsuarioInfo;
import py.com.personal.asteriscopdv.models.VerificacionPerfil;
import py.com.personal.asteriscopdv.services.PerfilPrestamoService;
import py.com.personal.asteriscopdv.utils.PreferenceUtils;
import py.com.personal.asteriscopdv.utils.Utils;
import py.com.personal.asteriscopdv.ws.RespuestaError;
import py.com.personal.asteriscopdv.ws.RespuestaPerfil;
import py.com.personal.asteriscopdv.ws.RespuestaWs;
import py.com.personal.asteriscopdv.ws.WebServices;

public class IniciarSesionAsyncTask extends AsyncTask<String, Integer, Integer> {

	private final static String TAG = IniciarSesionAsyncTask.class
			.getSimpleName();
	private final FragmentActivity mContext;
	private Dialog mDialog;
	private RespuestaWs<UsuarioInfo> mRespuesta;
	private RespuestaPerfil<Perfil> mRespuestaPerfil;
	private PreferenceUtils pu;
	private String usuario;
	private String clave;
	private String recordar;
	private String nroNotif;
	private String responseBody;
	private ProgressDialog smsProgressDialog;

	public IniciarSesionAsyncTask(FragmentActivity pContext) {
		mContext = pContext;
	}

	public IniciarSesionAsyncTask(FragmentActivity pContext,
			ProgressDialog smsProgressDialog) {
		mContext = pContext;
		this.smsProgressDialog = smsProgressDialog;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		if (mContext != null && !mContext.isFinishing()) {
			// crea un mDialog de progreso
			mDialog = ProgressDialog.show(mContext, "Mi Tienda", mContext
					.getResources().getString(R.string.iniciando_sesion), true);
		}
	}

	@Override
	protected Integer doInBackground(String... parametros) {
		Log.i(TAG, "Iniciando sesion...");
		// Valida si ya no se ha ido de la activity
		if (mContext != null && !mContext.isFinishing()) {
			// Obtiene los parametros
			usuario = parametros[0];
			clave = parametros[1];
			recordar = parametros[2];
			nroNotif = parametros[3];
			String latitud = parametros[4];
			String longitud = parametros[5];
			try {
				pu = new PreferenceUtils();

				// Obtiene los datos de version de aplicacion
				PackageInfo info = mContext.getPackageManager().getPackageInfo(
						mContext.getPackageName(), 0);
				pu.setVersionApk(String.valueOf(info.versionCode));
				String url = "https://api.pdv.example/pdvapp/oauth/token?grant_type=password&client_id=YOUR_CLIENT_ID";
				// Obtiene el cliente de OkHttp
				OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder();
				// Define los timeout de conexion
				clientBuilder.readTimeout(2 * 60 * 1000, TimeUnit.MILLISECONDS);
				clientBuilder
						.connectTimeout(2 * 60 * 1000, TimeUnit.MILLISECONDS);
				OkHttpClient client = clientBuilder.build();
				// Crea el cuerpo del formulario con el usuario y la clave, que no van en la URL
				RequestBody body = new FormBody.Builder()
						.add("username", usuario.trim() + "_" + nroNotif.trim() + "_" + info.versionCode)
						.add("password", clave.trim()).build();
				// Realiza la peticion de token
				Response response = client.newCall(
						new Request.Builder().url(url).post(body).build())
						.execute();
				// Si la respuesta no es nula
				if (response != null && response.body() != null) {
					if (response.code() == 200) {
						// Obtiene la respuesta
						responseBody = response.body().string();
						Gson gson = new Gson();
						Type typeReservasFinalized = new TypeToken<Token>() {
						}.getType();
						Token tokenInfo = gson.fromJson(responseBody,
								typeReservasFinalized);

						if (tokenInfo != null
								&& tokenInfo.getAccess_token() != null) {
							pu.setToken(tokenInfo);
							// Guarda los datos del usuario en las preferencias
							pu.setUsuarioLogueado(usuario, clave, false);
							pu.setNumeroNotificacion(nroNotif);

							StringBuilder json = new StringBuilder();
							json.append("https://api.pdv.example/pdvapp").append(
									"/ventas/autenticacion/verificarpinunificado/")
									.append(usuario)
									.append("/").append(pu.getVersionApk());
							json = new StringBuilder(json.toString());
							// Imprime los parametros del pedido
							Log.d(TAG,
									"Conectando con el servidor: "
											+ json.toString());
							// Consulta al servicio web
							String respuesta = WebServices.get(json.toString());

							// Obtiene al respuesta del WS
							Type mTipoRespuestaActual = new TypeToken<RespuestaWs<UsuarioInfo>>() {
							}.getType();
							Gson gson2 = new Gson();
							// Obtiene la respuesta
							mRespuesta = gson2.fromJson(respuesta,
									mTipoRespuestaActual);
							if (mRespuesta != null
									&& mRespuesta.getCodigo() != null) {
								if ((mRespuesta.getCodigo()
										.compareTo("0") == 0)) {
									if (pu.esLinea()) {
										startSMSRetriever();
									}

									// Genera el JSON de datos
									JSONObject jObj = new JSONObject();
									jObj.put("codUsua", usuario);
									jObj.put("passUsua", clave);
									jObj.put("telefono", nroNotif);
									jObj.put("version", info.versionCode);
									jObj.put("latitud", latitud);
									jObj.put("longitud", longitud);
									jObj.put("recordado", pu.isUsuarioRecordado());
									jObj.put("origen", "login");

									Log.i(TAG, "Enviando localización a " +
											"loginUnificado, Latitud: " +
											latitud + " Longitud: " + longitud);
									StringBuilder urlLogin = new StringBuilder(
											new StringBuilder()
													.append("https://api.pdv.example/pdvapp")
													.append("/ventas/autenticacion/loginUnificado")
													.toString());
									// Imprime los parametros del pedido
									Log.d(TAG,
											"Conectando con el servidor: "
													+ urlLogin.toString());
									// Consulta al servicio web
									String respuesta2 = WebServices.post(
											urlLogin.toString(),
											jObj.toString());
									// Obtiene al respuesta del WS
									Type mTipoRespuestaActual2 = new TypeToken<RespuestaWs<UsuarioInfo>>() {
									}.getType();
									Gson gson3 = new Gson();
									// Obtiene la respuesta
									mRespuesta = gson3.fromJson(respuesta2,
											mTipoRespuestaActual2);
									if (mRespuesta != null
											&& mRespuesta.getCodigo() != null) {
										// 0 es que inicio sesion correctamente
										if (((mRespuesta.getCodigo()
												.compareTo("0") == 0) || mRespuesta.getCodigo()
												.compareTo("-9999") == 0)) {
											//Si posee maxicarga habilitado
											if (mRespuesta.getInfo()
													.getMaxicarga() != null
													&& mRespuesta.getInfo()
															.getMaxicarga()
															.compareTo("S") == 0) {
												// Genera el JSON de datos
												JSONObject jObj2 = new JSONObject();
												jObj2.put("usuario", usuario);
												jObj2.put("pin", clave);
												jObj2.put(
														"version",
														info.versionCode);

												// Servicio de perfil
												StringBuilder urlLogin2 = new StringBuilder(
														new StringBuilder()
																.append("https://api.pdv.example/pdvapp")
																.append("/ventas/maxicarga/perfil")
																.toString());
												// Imprime los parametros del pedido
												Log.d(TAG,
														"Conectando con el servidor: "
																+ urlLogin2
																		.toString());
												// Consulta al servicio web
												String respuesta3 = WebServices
														.post(urlLogin2
																.toString(),
																jObj2.toString());
												// Obtiene al respuesta del WS
												Type mTipoRespuestaActual3 = new TypeToken<RespuestaPerfil<Perfil>>() {
												}.getType();
												Gson gson4 = new Gson();
												// Obtiene la respuesta
												mRespuestaPerfil = gson4
														.fromJson(
																respuesta3,
																mTipoRespuestaActual3);
											}
											if (mRespuesta != null
													&& mRespuesta.getCodigo() != null
													&& mRespuesta.getInfo() != null) {
												// Crea un objeto de tipo PreferenceUtils
												pu = new PreferenceUtils();
												// Esto es para validar de forma
												// automatica en los procesos de activacion
												if (pu.esLinea()) {
													// El usuario de inicio es igual al nroLinea
													mRespuesta.getInfo()
															.setNumero_linea(
																	Integer.valueOf(usuario));
													pu.setCodigoIVRActivacion(mRespuesta.getInfo()
															.getCodigoivr());
												} else {
													// El codigo IVR es igual al usuario inicio
													pu.setCodigoIVRActivacion(Integer
															.parseInt(usuario));
												}
												pu.setPinIVRActivacion(clave);
												pu.recordarUsarioInfo(mRespuesta
														.getInfo());
												if (mRespuestaPerfil != null
														&& mRespuestaPerfil
																.getCodigo() != null
														&& mRespuestaPerfil
																.getPerfil() != null) {
													pu.recordarUsarioPerfil(mRespuestaPerfil
															.getPerfil());
												}

												// Obtiene el codigo
												return Integer.valueOf(mRespuesta
														.getCodigo());
											} else {
												return -1;
											}
										} else {
											// El codigo es diferente a 0
											return -1;
										}
									} else {
										// Ocurrio un error
										return -1;
									}

								} else {
									return -1;
								}
							} else {
								// Ocurrio un error
								return -1;
							}
						} else {
							if (response != null && response.body() != null) {
								return -3;
							} else {
								return -2;
							}
						}
					} else {
						responseBody = response.body().string();
						// Obtiene la respuesta
						JSONObject respuesta = new JSONObject(responseBody);

						if (respuesta.has("error_description")
								&& !respuesta.getString("error_description")
										.isEmpty()) {
							responseBody = respuesta
									.getString("error_description");
						} else {
							responseBody = "No se pudieron verificar los datos del usuario";
						}
						// Error
						return -8;
					}
				} else {
					// Error
					return -7;
				}
			} catch (Exception e2) {
				if (e2 instanceof TimeoutException
						|| e2 instanceof SocketTimeoutException) {
					return -4;
				} else if (e2 instanceof ConnectException) {
					return -5;
				} else if (e2 instanceof UnknownHostException) {
					return -6;
				} else {
					// Imprime el error
					Utils.imprimirError(TAG, e2, "Error al obtener la respuesta", usuario);
					// Retorna el error
					return -1;
				}
			}
		} else {
			// No puede iniciar sesion todavia
			return -10;
		}
	}

	@Override
	protected void onPostExecute(Integer result) {
		super.onPostExecute(result);
		// Valida si no se fue de la activity
		if (mContext != null && !mContext.isFinishing()) {
			try {
				// Si el mDialog no es nulo y esta mostrandose
				if (mDialog != null && mDialog.isShowing()) {
					// Cierra el mDialog de cargando datos
					mDialog.dismiss();
				}
			} catch (Exception e) {
				// Imprime el error
				Utils.imprimirError(TAG, e);
			} finally {
				mDialog = null;
			}
			if (result == -8) {
				responseBody = responseBody.replaceAll("&aacute;", "á");
				responseBody = responseBody.replaceAll("&eacute;", "é");
				responseBody = responseBody.replaceAll("&iacute;", "í");
				responseBody = responseBody.replaceAll("&oacute;", "ó");
				responseBody = responseBody.replaceAll("&uacute;", "ú");
				Utils.mostrarToast(responseBody);
				habilitarBotones();
			} else if (result == -7) {
				Utils.mostrarToast("Intente iniciar sesión de nuevo");
				habilitarBotones();
			} else if (result == -6) {
				Utils.mostrarToast("Vuelva a intentar iniciar sesión");
				habilitarBotones();
			} else if (result == -5) {
				Utils.mostrarToast("No se pudo iniciar sesión, intente de nuevo");
				habilitarBotones();
			} else if (result == -4) {
				Utils.mostrarToast("No se pudo iniciar sesión, vuelva a intentar");
				habilitarBotones();
			} else if (result == -3) {
				Gson gson = new Gson();
				Type typeReservasFinalized =
						new TypeToken<RespuestaError>() {
						}.getType();
				RespuestaError respuestaError = gson.fromJson(responseBody,
						typeReservasFinalized);

				if (respuestaError != null
						&& respuestaError.getError_description() != null) {
					Utils.mostrarToast(respuestaError.getError_description());
				} else {
					Utils.mostrarToast("No se pudo obtener una respuesta del servidor");
				}
				habilitarBotones();
			} else if (result == -2) {
				// Carga un Toast con un mensaje de error
				Utils.mostrarToast("Error en la autenticación del usuario");
				habilitarBotones();
			} else if (result != 0 && result != -9999) {
				if (mRespuesta != null && mRespuesta.getMensaje() != null) {
					// Carga un Toast con un mensaje de error
					Utils.mostrarToast("Error: " + mRespuesta.getMensaje());
				} else {
					if (mRespuesta != null
							&& mRespuesta.getDescripcion() != null) {
						// Carga un Toast con un mensaje de error
						Utils.mostrarToast("Error: "
								+ mRespuesta.getDescripcion());
					} else {
						// Carga un Toast con un mensaje de error
						Utils.mostrarToast("No se pudo iniciar sesión");
					}
				}
				habilitarBotones();
			} else {
				final PreferenceUtils preferenceUtils = new PreferenceUtils();
				final Usuario mUsuario = new Usuario();
				final UsuarioDao usuarioDao = new UsuarioDao(
						mContext.getContentResolver());
				final CedulaDao cedulaDao = new CedulaDao(mContext
						.getContentResolver());

				// Para el caso de la activacion de lineas
				if (result == -9999
						|| preferenceUtils.esLinea()) {
					preferenceUtils.setVerificarLoginActivacion(true);
					preferenceUtils.setVerificarLoginAlta(true);
				}

				// Agrega el usuario y clave
				mUsuario.setUsuario(usuario);
				mUsuario.setClave(clave);
				mUsuario.setIvr(String.valueOf(mRespuesta.getInfo()
						.getCodigoivr()));
				mUsuario.setNroLinea(String.valueOf(mRespuesta.getInfo()
						.getNumero_linea()));
				// Obtiene la fecha actual
				String fechaLogin = new SimpleDateFormat("yyyy-MM-dd")
						.format(new Date());
				mUsuario.setFechaLogin(fechaLogin);

				// Guarda el usuario logueado, recordandolo si se pidio
				if (recordar.equalsIgnoreCase("true")) {
					preferenceUtils.setUsuarioLogueado(usuario, clave, true);
				} else {
					preferenceUtils.setUsuarioLogueado(usuario, clave, false);
				}
				// Si no esta guardado el numero de notificacion lo guarda
				if (preferenceUtils.getNumeroNotificacion().compareTo("") == 0) {
					preferenceUtils.setNumeroNotificacion(nroNotif);
				}

				if (preferenceUtils.getPINVerificado()
						&& preferenceUtils.getSmsRecibido()) {
					// Ya se verifico todo, procede a iniciar main activity
					iniciarMain();
				} else {
					if (preferenceUtils.esLinea()) {
						// Obtiene los datos del usuario si es un usuario linea
						new obtenerDatosUsuario()
								.execute();
					} else {
						// Si no es linea procede a iniciar main activity
						iniciarMain();
					}
				}

				// Inserta o actualiza el usuario
				if (usuarioDao.getByMatch(mUsuario) != null) {
					usuarioDao.update(mUsuario);
				} else {
					usuarioDao.insert(mUsuario);
				}

				// Si es update
				if (preferenceUtils.getEsUpdate()) {
					// Actualiza los solicitantes marcando como usuario mobile
					cedulaDao.updateUsuarioMobile(usuarioDao.getByMatch(
							mUsuario).getLocalId());
					// Actualiza la fecha de login
					usuarioDao.updateFechaLogin(fechaLogin);
					// Ya fue actualizado
					preferenceUtils.setEsUpdate(false);
				}
			}
		}
	}

	private class obtenerDatosUsuario extends AsyncTask<String, Void, Void> {

		private VerificacionPerfil respuestaWs;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(String... parametros) {
			try {
				// Crea un objeto de tipo PreferenceUtils
				pu = new PreferenceUtils();

				StringBuilder json = new StringBuilder(
						"https://api.pdv.example/pdvapp");
				json.append("/catastro/obtenerusuario/");
				json.append(pu.getNumeroNotificacion());

				// Imprime los parametros del pedido
				Log.d(TAG, "Conectando con el servidor: " + json.toString());

				// Consulta al servicio web
				String respuesta = WebServices.get(json.toString());

				// Obtiene al respuesta del WS
				Type mTipoRespuestaActual = new TypeToken<VerificacionPerfil>() {
				}.getType();

				Gson gson = new Gson();

				// Obtiene la respuesta
				respuestaWs = gson.fromJson(respuesta, mTipoRespuestaActual);

			} catch (Exception error) {
				Log.e(TAG,
						"Error al obtener la respuesta de obtenerDatosUsuario",
						error);
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			if (respuestaWs != null && respuestaWs.getUsuario() != null
					&& "0".equalsIgnoreCase(respuestaWs.getCodigo())) {
				if ("S".equalsIgnoreCase(respuestaWs.getUsuario().getMaxicarga())
						&& "S".equalsIgnoreCase(respuestaWs.getUsuario().getEnviospersonal())) {
					// Verifica el PIN del usuario
					new VerificarPINAsyncTask(mContext, smsProgressDialog)
							.execute(usuario, clave, recordar);
				} else {
					iniciarMain();
				}
			} else {
				// Carga un Toast con un mensaje de error
				Utils.mostrarToast("No se pudo obtener el perfil del usuario");
				habilitarBotones();
			}
		}
	}

	/**
	 * Crea el intent de main activity
	 */
	private void iniciarMain() {
		// Inicia el servicio de perfil de prestamo
		Intent intentServicio = new Intent(mContext,
				PerfilPrestamoService.class);
		mContext.startService(intentServicio);
		
		// Crea el intent de main activity
		Intent myIntent = new Intent(mContext, MainActivity.class);
		// Limpia las activities que esten encima de la main activity
		myIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// Llama a la main activity y le pasa el intent
		mContext.startActivity(myIntent);
		// Finaliza la activity para que no retorne al login
		mContext.finish();
	}
	
	/**
	 * Crea el SMS Retriever para obtener el codigo de acceso.
	 */
	private void startSMSRetriever() {
		SmsRetrieverClient client = SmsRetriever.getClient(mContext);
		Task<Void> smsTask = client.startSmsRetriever();
		smsTask.addOnSuccessListener(new OnSuccessListener<Void>() {
			@Override
			public void onSuccess(Void aVoid) {
				Log.i(TAG, "SMS Retriever iniciado");
			}
		});

		smsTask.addOnFailureListener(new OnFailureListener() {
			@Override
			public void onFailure(Exception e) {
				// No se pudo iniciar el SMS Retriever
				Log.i(TAG,
						"Ocurrió un error al iniciar el SMS Retriever: "
								+ e.toString());
			}
		});
	}

	/**
	 * Controla para el caso de que ocurra error habilitar los botones de la
	 * pantalla
	 */
	private void habilitarBotones() {
		// Instancia el localbroadcastmanager
		LocalBroadcastManager localBroadcastManager = LocalBroadcastManager
				.getInstance(mContext);

		// Crea el intent
		Intent localiIntent = new Intent("py.personal.com.asteriscopdv.BROADCAST_ERROR_LOGIN");

		// Envia el intent
		localBroadcastManager.sendBroadcast(localiIntent);
	}
}
