/*
 * Shows one offer's image and validity text. Both come from the host activity's intent extras, not
 * from fragment arguments. The image loads asynchronously through the shared ImageHandler
 * instance; its callback hides the spinner and shows the error panel only on failure.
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

public class OfertaDetalleFragment extends Fragment {

    private static final String TAG = OfertaDetalleFragment.class.getSimpleName();

    public OfertaDetalleFragment(){
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.fragment_oferta_detalle, container, false);

        // Reads the activity's launch intent, so this fragment depends on its host having been
        // started with the URL, ID and VIGENTE extras.
        Intent intent = getActivity().getIntent();
        String urlImagen = intent.getStringExtra("URL");
        String id = intent.getStringExtra("ID");
        String vigencia = intent.getStringExtra("VIGENTE");

        final ImageView imagen = rootView.findViewById(R.id.imagen_oferta);
        final ProgressBar loading = rootView.findViewById(R.id.loading);
        final LinearLayout errorImg = rootView.findViewById(R.id.error_imagen);
        TextView txtVigencia = rootView.findViewById(R.id.vigencia_oferta);
        txtVigencia.setText(vigencia);

        // The ID is used only for this log line.
        Log.d(TAG, "Solicitando imagen detalle con id = " + id);

        // Starts in the loading state; exactly one of the callbacks below ends it.
        loading.setVisibility(View.VISIBLE);
        errorImg.setVisibility(View.GONE);
        ImageHandler.getSharedInstance(getContext()).load(urlImagen)
                    .into(imagen, new Callback() {
                        @Override
                        public void onSuccess() {
                            loading.setVisibility(View.GONE);
                            errorImg.setVisibility(View.GONE);
                        }

                        @Override
                        public void onError(Exception e) {
                            loading.setVisibility(View.GONE);
                            errorImg.setVisibility(View.VISIBLE);
                        }
                    });

        return rootView;
    }
}
