/*
 * Lists the invoices of a RespuestaEnvios as rows, each with a button that sends that invoice to a
 * payment endpoint in the background and shows the outcome under it. onBindViewHolder fills a row
 * and wires its button. A click marks that row's slot in mensajeList as running and starts a
 * ConfirmarTask, whose onPostExecute writes the server's message into the slot or clears it so the
 * row can be tried again. mensajeList is shared by the binder, the click handler and every task,
 * so outcomes survive view recycling because each bind rebuilds the row from it.
 */
package py.com.personal.asteriscopdv.adapters;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import py.com.personal.asteriscopdv.R;
import py.com.personal.asteriscopdv.models.Factura;
import py.com.personal.asteriscopdv.models.Usuario;
import py.com.personal.asteriscopdv.models.UsuarioInfo;
import py.com.personal.asteriscopdv.utils.PreferenceUtils;
import py.com.personal.asteriscopdv.utils.Utils;
import py.com.personal.asteriscopdv.ws.RespuestaEnvios;
import py.com.personal.asteriscopdv.ws.WebServices;

public class BilleteraConfirmarAdapter extends RecyclerView.Adapter<BilleteraConfirmarAdapter.MyViewHolder> {



    /**
     * These are the rows shown, taken from the response as given. With no response the list is
     * empty, so getItemCount returns 0 and no row is ever bound.
     */
    private final List<Factura> facturasList;
    private final RespuestaEnvios facturacion;
    private final Activity activity;
    /**
     * This stays null when facturacion is null. With no rows, no bind, click or task ever reads
     * it.
     */
    private List<String> mensajeList;

    public BilleteraConfirmarAdapter( Activity activity, RespuestaEnvios facturacion) {
        this.facturacion = facturacion;
        this.activity = activity;
        if(facturacion == null){
            facturasList = new ArrayList<>();
        }else {
            facturasList = facturacion.getFacturas();
            // Holds one empty entry per invoice, at the same index as facturasList. An empty
            // string means the row has no result yet, so its button stays enabled; null means
            // its request is running.
            mensajeList = new ArrayList<>();
            // Only the count of invoices matters here, so that get and set by row index on
            // mensajeList stay in range.
            for(Factura factura: facturacion.getFacturas()){
                mensajeList.add("");
            }
        }

    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int i) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_confirmar_facturas, parent, false);
        return new MyViewHolder(view);
    }

    /**
     * Posts the invoice at position off the main thread, then updates the holder captured at click
     * time. Because results are also stored in mensajeList by position, a later bind of that index
     * restores them even if the holder now shows another row.
     */
    public class ConfirmarTask extends AsyncTask<Void, Void, Void> {
        private final MyViewHolder holder;
        private final int position;
        private RespuestaEnvios mRespuesta;
        public ConfirmarTask(MyViewHolder holder, int position){
            this.holder = holder;
            this.position = position;
        }
        @Override
        protected Void doInBackground(Void... params) {
            // mRespuesta is reset first, so any exception below leaves it null, which
            // onPostExecute handles as no response.
            mRespuesta = null;
            PreferenceUtils preferencesUtils = new PreferenceUtils();
            UsuarioInfo usuarioInfo = preferencesUtils.getUsarioInfo();
            Usuario user = preferencesUtils.getUsuarioLogueado();
            try {
                Gson gson = new Gson();
                JSONObject json = new JSONObject();
                json.put("usuario", usuarioInfo.getNumero_linea());
                byte[] cedula;
                cedula = Utils.DecodificarAES256(user.getClave());
                json.put("pin", Base64.encodeToString(cedula, Base64.DEFAULT));
                json.put("telefono", preferencesUtils.getNumeroNotificacion());
                json.put("version", preferencesUtils.getVersionApk());
                //solicitar codigo servicio.. "nombre" "idServicio" "facturador"
                Intent intentParent = activity.getIntent();
                json.put("nombreServicio", intentParent.getStringExtra("servicio"));
                json.put("idServicio", intentParent.getStringExtra("idServicio"));
                json.put("facturador", intentParent.getStringExtra("facturador"));
                Type tipo = new TypeToken<Factura>() {}.getType();
                // Only the invoice at this row's index is serialized, which is the same one the
                // row displays.
                String facturaJson = gson.toJson(facturacion.getFacturas().get(position), tipo);
                json.put("factura", facturaJson);
                StringBuilder requestUrl;
                requestUrl = new StringBuilder("https://www.operador.example/tiendaventas" + "/ventas/serviciofinanciero/pagos");
                Log.d("BilleteraAdapter", "Conectando con el servidor: " + requestUrl.toString());
                // JSONObject stores the Gson text of the factura as a quoted, escaped string.
                // Replacing that quoted string by the text itself makes the body carry it as a
                // nested object; other values keep their escapes.
                String respuesta = WebServices.post(requestUrl.toString(), json.toString().replace(JSONObject.quote(facturaJson), facturaJson));
                Type type = new TypeToken<RespuestaEnvios>() {}.getType();
                // Gson returns null for empty text. Network or parse failures throw into the catch
                // below, so both cases end with mRespuesta null.
                mRespuesta = gson.fromJson(respuesta, type);
            } catch (Exception e) {
                Log.e("BilleteraAdapter", "error al obtener la respuesta", e);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void param) {
            super.onPostExecute(param);
            // The spinner is hidden on every outcome before the branches run.
            holder.progressBar.setVisibility(View.GONE);

            if(mRespuesta != null){
                // A codigo of "0" is success. For example, comprobante number 123 with message
                // "Pago pendiente" shows only the message now, but stores "123\nPago pendiente",
                // so a later rebind shows both lines.
                if((mRespuesta.getCodigo() != null) && (mRespuesta.getCodigo().compareTo("0") == 0)){
                    holder.respuesta.setText(mRespuesta.getComprobante().getMensaje());
                    holder.respuesta.setVisibility(View.VISIBLE);
                    holder.respuesta.setTextColor(activity.getResources().getColor(R.color.pendiente_aprobacion));
                    mensajeList.set(position, mRespuesta.getComprobante().getNroComprobante()+"\n"+mRespuesta.getComprobante().getMensaje());
                    // The row is locked so the same invoice cannot be sent again from it.
                    holder.button.setEnabled(false);
                }else{
                    //Se obtuvo un error
                    if((mRespuesta.getMensaje() != null) && (mRespuesta.getMensaje().compareTo("") != 0)){
                        if((mRespuesta.getComprobante() != null) && (mRespuesta.getComprobante().getMensaje() != null)){
                            holder.respuesta.setText(mRespuesta.getComprobante().getMensaje());
                            mensajeList.set(position, mRespuesta.getComprobante().getMensaje());
                        }else{
                            holder.respuesta.setText(mRespuesta.getMensaje());
                            mensajeList.set(position, mRespuesta.getMensaje());
                        }

                        holder.respuesta.setVisibility(View.VISIBLE);
                        holder.respuesta.setTextColor(Color.RED);
                        holder.button.setEnabled(false);
                    }else{
                        // An error with no message clears the slot back to "", so a rebind
                        // re-enables the button and the invoice can be retried.
                        Utils.mostrarToast("Error al realizar la consulta");
                        mensajeList.set(position, "");
                        holder.button.setEnabled(true);
                    }
                }
            }else{
                //No hay respuesta
                Utils.mostrarToast("No se obtuvo respuesta del servicio");
                // Same reset as above when nothing could be parsed, so the row can be retried.
                mensajeList.set(position, "");
                holder.button.setEnabled(true);
            }
        }
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int i) {
        Factura fac = facturasList.get(i);
        holder.title.setText(fac.getDetalle());
        // Rebinding restores any stored result. A row without one is reset, because a recycled
        // holder may still show another row's text and button state; its button stays off while
        // its request runs.
        if((mensajeList != null) && mensajeList.get(i) != null && (mensajeList.get(i).compareTo("") != 0)){
            holder.respuesta.setText(mensajeList.get(i));
            holder.respuesta.setVisibility(View.VISIBLE);
            holder.button.setEnabled(false);
        }else{
            holder.respuesta.setText("");
            holder.respuesta.setVisibility(View.GONE);
            holder.button.setEnabled(mensajeList.get(i) != null);
        }
        // Codigo belongs to the whole response and is the same for every row, so either all rows
        // hide the container or none do. That is why a recycled holder never needs it shown again.
        if (facturacion.getCodigo().compareTo("0")!=0)
        {
            holder.contenedorBoton.setVisibility(View.GONE);
        }

        // The click handler reads the holder and index from these tags, which each bind
        // overwrites, so a click acts on the row the button currently shows.
        holder.button.setTag(R.id.holder_confirmar, holder);
        holder.button.setTag(R.id.holder_position, i);
        holder.button.setOnClickListener(v -> {
            int position = (int) v.getTag(R.id.holder_position);
            MyViewHolder holder1 = (MyViewHolder) v.getTag(R.id.holder_confirmar);
            holder1.progressBar.setVisibility(View.VISIBLE);
            holder1.button.setEnabled(false);
            // Setting null before execute marks the row as running, so any rebind while the task
            // is in flight keeps the button disabled.
            mensajeList.set(position, null);
            new ConfirmarTask(holder1, position).execute();
        });


    }

    @Override
    public int getItemCount() {
        return facturasList.size();
    }

    /**
     * Looks up a row's views once per inflated layout. contenedorBoton is what onBindViewHolder
     * hides when the response codigo is not "0".
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        public final TextView title;
        public final TextView respuesta;
        public final Button button;
        public final ProgressBar progressBar;
        public final RelativeLayout contenedorBoton;

        public MyViewHolder(View view) {
            super(view);
            title = (TextView) view.findViewById(R.id.text_mensaje);
            respuesta = (TextView) view.findViewById(R.id.text_respuesta);
            button = (Button) view.findViewById(R.id.boton_confirmar);
            progressBar = (ProgressBar) view.findViewById(R.id.progress_confirmar);
            contenedorBoton = view.findViewById(R.id.contenedor_boton);
        }
    }
}
