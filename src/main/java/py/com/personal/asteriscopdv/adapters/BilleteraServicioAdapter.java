/*
 * Shows a list of services, one row per Servicio, with the nested service name as the title and an
 * icon chosen by the service's type code. The list is kept as given and read on each bind, so
 * changes to it appear only when RecyclerView is told to rebind.
 */
package py.com.personal.asteriscopdv.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import py.com.personal.asteriscopdv.R;
import py.com.personal.asteriscopdv.models.Servicio;

public class BilleteraServicioAdapter extends RecyclerView.Adapter<BilleteraServicioAdapter.MyViewHolder> {


    /**
     * This is the caller's list, not a copy. getItemCount and onBindViewHolder read it directly.
     */
    private final List<Servicio> serviciosList;

    public BilleteraServicioAdapter(List<Servicio> serviciosList) {
        this.serviciosList = serviciosList;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int i) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.fila_lista_servicios, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int i) {
        Servicio serv = serviciosList.get(i);
        holder.title.setText(serv.getServicio().getServicio());
        // Type "S" gets the listo icon and every other type gets siguiente. Both branches set an
        // image, so a recycled row never keeps the previous icon. getTipo must be non-null here.
        if (serv.getTipo().compareTo("S")==0){holder.imagen.setImageResource(R.drawable.listo);}
        else {holder.imagen.setImageResource(R.drawable.siguiente);}
    }

    @Override
    public int getItemCount() {
        return serviciosList.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public final TextView title;
        public final ImageView imagen;
        public MyViewHolder(View view) {
            super(view);
            title = (TextView) view.findViewById(R.id.title);
            imagen = view.findViewById(R.id.imageViewLista);
        }
    }
}
