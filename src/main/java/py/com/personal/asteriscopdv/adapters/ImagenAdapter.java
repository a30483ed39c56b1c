/*
 * Shows a Cursor-backed list of cover images for one content type, chosen by the origen string
 * given at construction. Each bind reads the row's nombre and id columns, shows a validity line
 * for the dated types, builds the cover endpoint from the id and loads it through ImageHandler
 * while toggling a progress bar and an error view. A tap on a row moves the cursor to that
 * position and starts a detail activity whose extras come from the same row. onBindViewHolder and
 * onItemClick both branch on origen with the same five values, so a new type needs a case in every
 * switch.
 */
package py.com.personal.asteriscopdv.adapters;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Callback;

import java.text.SimpleDateFormat;

import py.com.personal.asteriscopdv.R;
import py.com.personal.asteriscopdv.activities.InfoBeneDetalleActivity;
import py.com.personal.asteriscopdv.activities.OfertaDetalleActivity;
import py.com.personal.asteriscopdv.utils.DateUtils;
import py.com.personal.asteriscopdv.utils.ImageHandler;
import py.com.personal.asteriscopdv.views.SquaredImageView;

/**
 * Adaptador para las imagenes de las portadas de Ofertas, Beneficios, Comparativos, Sabias Que, Info
 */
public final class ImagenAdapter extends RecyclerAdapter<ImagenAdapter.ViewHolder> {

    private static final String TAG = ImagenAdapter.class.getSimpleName();
    private final Context context;
    private final String origen;
    /**
     * Cover endpoint for the row being bound; it is rewritten by the second switch on each bind
     * before the image load reads it.
     */
    private String url;

    public ImagenAdapter(Context context, Cursor cursor, String origen) {
        super(cursor);
        this.context = context;
        this.origen = origen;
    }

    @Override
    public void onBindViewHolder(final ViewHolder viewHolder, Cursor cursor) {
        viewHolder.titulo.setText(cursor.getString(cursor.getColumnIndex("nombre")));
        String id = cursor.getString(cursor.getColumnIndex("id"));

        switch (origen) {
            case "OFERTA":
            case "COMPARATIVO":
            case "SABIASQUE":

                // Only OFERTA, COMPARATIVO and SABIASQUE show a validity line. Stored dates use
                // yyyy-MM-dd hh:mm:ss and are shown in the DateUtils DATE_VIEW format. On a parse
                // failure the exception is logged and descripcion is hidden.
                String ini = cursor.getString(cursor.getColumnIndex("inicio_vigencia"));
                String fin = cursor.getString(cursor.getColumnIndex("fin_vigencia"));
                try {
                    SimpleDateFormat formatoBaseDatos = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
                    String inicio = DateUtils.format(formatoBaseDatos.parse(ini), DateUtils.Format.DATE_VIEW);
                    String fin2 = DateUtils.format(formatoBaseDatos.parse(fin), DateUtils.Format.DATE_VIEW);
                    final String detalle = "Vigente desde " + inicio + " hasta " + fin2;
                    viewHolder.descripcion.setVisibility(View.VISIBLE);
                    viewHolder.descripcion.setText(detalle);
                } catch (Exception e) {
                    e.printStackTrace();
                    viewHolder.descripcion.setVisibility(View.GONE);
                }
                break;

            case "BENEFICIOS":
            case "INFO":
                viewHolder.descripcion.setVisibility(View.GONE);
                break;
        }

        // Picks the cover endpoint for the content type and appends the row id as its last path
        // segment; the Log.d lines record which id was requested.
        switch (origen) {
            case "OFERTA":
                url = "https://www.tienda-pdv.example/ventasapp/ventas/oferta/descargarOfertaPortadaPorId/" + id;
                Log.d(TAG, "Solicitando imagen portada de la oferta con id = " + id);
                break;
            case "COMPARATIVO":
                url = "https://www.tienda-pdv.example/ventasapp/ventas/comparativo/descargarComparativoPortadaPorId/" + id;
                Log.d(TAG, "Solicitando imagen portada del comparativo con id = " + id);
                break;
            case "SABIASQUE":
                url = "https://www.tienda-pdv.example/ventasapp/ventas/sabiasque/descargarSabiasQuePortadaPorId/" + id;
                Log.d(TAG, "Solicitando imagen portada del sabiasque con id = " + id);
                break;
            case "INFO":
                url = "https://www.tienda-pdv.example/ventasapp/ventas/info/descargarInfoPortadaPorId/" + id;
                Log.d(TAG, "Solicitando imagen portada del info con id = " + id);
                break;
            case "BENEFICIOS":
                url = "https://www.tienda-pdv.example/ventasapp/ventas/beneficio/descargarBeneficioPortadaPorId/" + id;
                Log.d(TAG, "Solicitando imagen portada del beneficio con id = " + id);
                break;
        }

        // The indicators are reset before loading because a recycled holder may still show the
        // error view from a previous row.
        viewHolder.progressBar.setVisibility(View.VISIBLE);
        viewHolder.errorView.setVisibility(View.GONE);
        // The callback hides the progress bar in both outcomes and shows the error view only when
        // the load fails.
        ImageHandler.getSharedInstance(context).load(url).into(viewHolder.imageView, new Callback() {
            @Override
            public void onSuccess() {
                viewHolder.progressBar.setVisibility(View.GONE);
                viewHolder.errorView.setVisibility(View.GONE);
            }

            @Override
            public void onError(Exception e) {
                viewHolder.progressBar.setVisibility(View.GONE);
                viewHolder.errorView.setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int ix) {
        // Inflated against the parent with attachToRoot false so the RecyclerView can attach the
        // row itself with the parent's layout params.
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.square_image_view, viewGroup, false);
        return new ViewHolder(v);
    }

    /**
     * Non-static so that onClick can reach the enclosing adapter's onItemClick and, through it,
     * the cursor and origen.
     */
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public final SquaredImageView imageView;
        public final ProgressBar progressBar;
        public final LinearLayout errorView;
        public final TextView titulo;
        public final TextView descripcion;

        private ViewHolder(View v) {
            super(v);
            // The whole row is the click target, not only the image.
            v.setOnClickListener(this);
            imageView = v.findViewById(R.id.card_image);
            progressBar = v.findViewById(R.id.loading);
            errorView = v.findViewById(R.id.error_imagen);
            titulo = v.findViewById(R.id.titulo_imagen);
            descripcion = v.findViewById(R.id.descripcion);
        }

        @Override
        public void onClick(View v) {
            // getAdapterPosition can be NO_POSITION for a row being removed; moveToPosition then
            // returns false and onItemClick does nothing.
            onItemClick(getAdapterPosition());
        }
    }

    /**
     * Opens the detail screen for the tapped row: OfertaDetalleActivity by default,
     * InfoBeneDetalleActivity for INFO and BENEFICIOS. Extras carry the detail endpoint, id,
     * detalle, nombre and origen, plus VIGENTE for the three dated types; an unrecognized origen
     * still launches the default activity with an empty URL.
     */
    private void onItemClick(int index) {
        Cursor cursor = getCursor();
        if (cursor != null && cursor.moveToPosition(index)) {
            Intent intent = new Intent(context, OfertaDetalleActivity.class);
            String urlDetalle;
            switch (origen) {
                case "OFERTA":
                    urlDetalle = "https://www.tienda-pdv.example/ventasapp/ventas/oferta/descargarOfertaDetallePorId/" + cursor.getString(cursor.getColumnIndex("id"));
                    break;
                case "COMPARATIVO":
                    urlDetalle = "https://www.tienda-pdv.example/ventasapp/ventas/comparativo/descargarComparativoDetallePorId/" + cursor.getString(cursor.getColumnIndex("id"));
                    break;
                case "SABIASQUE":
                    urlDetalle = "https://www.tienda-pdv.example/ventasapp/ventas/sabiasque/descargarSabiasQueDetallePorId/" + cursor.getString(cursor.getColumnIndex("id"));
                    break;
                case "INFO":
                    intent = new Intent(context, InfoBeneDetalleActivity.class);
                    urlDetalle = "https://www.tienda-pdv.example/ventasapp/ventas/info/descargarInfoDetallePorId/" + cursor.getString(cursor.getColumnIndex("id"));
                    break;
                case "BENEFICIOS":
                    intent = new Intent(context, InfoBeneDetalleActivity.class);
                    urlDetalle = "https://www.tienda-pdv.example/ventasapp/ventas/beneficio/descargarBeneficioDetallePorId/" + cursor.getString(cursor.getColumnIndex("id"));
                    break;
                default:
                    urlDetalle = "";
                    break;
            }
            intent.putExtra("URL", urlDetalle);
            intent.putExtra("ID", cursor.getString(cursor.getColumnIndex("id")));
            intent.putExtra("DETALLE", cursor.getString(cursor.getColumnIndex("detalle")));
            intent.putExtra("NOMBRE", cursor.getString(cursor.getColumnIndex("nombre")));
            // Only the dated types get a VIGENTE extra, so the detail screen receives none for
            // INFO or BENEFICIOS.
            switch (origen) {
                case "OFERTA":
                case "COMPARATIVO":
                case "SABIASQUE":
                    String inicio = cursor.getString(cursor.getColumnIndex("inicio_vigencia"));
                    String fin = cursor.getString(cursor.getColumnIndex("fin_vigencia"));
                    String detalle;
                    // inicio is overwritten as soon as its own parse succeeds, so if only fin
                    // fails the fallback text combines the formatted start with the raw end
                    // string.
                    try {
                        SimpleDateFormat formatoBaseDatos = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
                        inicio = DateUtils.format(formatoBaseDatos.parse(inicio), DateUtils.Format.DATE_VIEW);
                        String fin2 = DateUtils.format(formatoBaseDatos.parse(fin), DateUtils.Format.DATE_VIEW);
                        detalle = "Vigente desde " + inicio + " hasta " + fin2;
                    } catch (Exception e) {
                        e.printStackTrace();
                        // Si no se pudo formatear, se muestran las fechas tal como vienen
                        detalle = "Vigente desde " + inicio + " hasta " + fin;
                    }
                    intent.putExtra("VIGENTE", detalle);
                    break;
            }
            // The origen is passed on so the detail screen knows which content type it is showing.
            intent.putExtra("ORIGEN", origen);
            context.startActivity(intent);
        }
    }
}
