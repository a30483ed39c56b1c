/*
 * Shows one image whose address comes from the host activity's intent extra "URL", reusing the
 * offer-detail layout with its validity label hidden. The image is loaded asynchronously through
 * ImageHandler's shared instance with a Picasso Callback. The progress bar stays visible until the
 * callback reports success, which hides it, or failure, which hides it and reveals the error view.
 */
package py.com.personal.asteriscopdv.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.squareup.picasso.Callback;

import py.com.personal.asteriscopdv.R;
import py.com.personal.asteriscopdv.utils.ImageHandler;

public class InfoBeneDetalleFragment extends Fragment {

    private final static String TAG = InfoBeneDetalleFragment.class.getSimpleName();


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_oferta_detalle, container, false);

        // Obtenemos el intent usado para mostrar la oferta
        Intent intent = getActivity().getIntent();
        // ID is used only in the log line below; URL is what gets loaded.
        final String url = intent.getStringExtra("URL");
        final String id = intent.getStringExtra("ID");

        // Elementos de la interfaz
        final ImageView imagenOferta = (ImageView) rootView.findViewById(R.id.imagen_oferta);
        final ProgressBar progressBar = (ProgressBar) rootView.findViewById(R.id.loading);
        final LinearLayout errorView = (LinearLayout) rootView.findViewById(R.id.error_imagen);
        final TextView etiquetaVigencia = (TextView) rootView.findViewById(R.id.vigencia_oferta);

        // Ocultamos la fecha de vigencia
        etiquetaVigencia.setVisibility(View.GONE);

        Log.d(TAG, "Solicitando imagen detalle con id = " + id);
        // Cargamos la imagen con Picasso
        progressBar.setVisibility(ProgressBar.VISIBLE);
        errorView.setVisibility(View.GONE);
        // Both callbacks run after the load finishes and only toggle the progress and error views;
        // the loader itself fills the image view on success.
        ImageHandler.getSharedInstance(getContext()).load(url).into(imagenOferta, new Callback() {
            @Override
            public void onSuccess() {
                progressBar.setVisibility(ProgressBar.GONE);
                errorView.setVisibility(View.GONE);
            }

            @Override
            public void onError(Exception ex) {
                progressBar.setVisibility(ProgressBar.GONE);
                errorView.setVisibility(View.VISIBLE);
            }
        });

        return rootView;
    }


}
