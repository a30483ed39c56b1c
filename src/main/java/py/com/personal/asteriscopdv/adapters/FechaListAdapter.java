/*
 * Lists appointment slots as RecyclerView rows showing the weekday name, the date and the time
 * interval of each CitasDetalle. Pressing a row's reserve button opens a confirmation dialog; on
 * accept the slot is passed to the CitasActions callback, remembered in the reservadas set and
 * painted green. onBindViewHolder consults that set on every bind so the green survives scrolling
 * and view recycling. The set lives only as long as the adapter.
 */
package py.com.personal.asteriscopdv.adapters;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

import py.com.personal.asteriscopdv.R;
import py.com.personal.asteriscopdv.models.CitasDetalle;

/**
 * Adaptador de lista de fechas para el adapter del item de fecha
 */
public class FechaListAdapter extends RecyclerView.Adapter<FechaListAdapter.CitasViewHolder> {

    private ArrayList<CitasDetalle> citasDetalleList;
    private CitasActions callback;
    /**
     * Slots confirmed through the dialog; HashSet membership relies on CitasDetalle's equals and
     * hashCode, so a slot counts as reserved when an equal object is bound.
     */
    private final Set<CitasDetalle> reservadas = new HashSet<>();

    public FechaListAdapter(ArrayList<CitasDetalle> citasDetalleList, CitasActions callback){
        this.citasDetalleList = citasDetalleList;
        this.callback = callback;
    }

    @Override
    public CitasViewHolder onCreateViewHolder(ViewGroup viewGroup, int ix) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_fecha_list, null, false);
        return new CitasViewHolder(v);
    }

    @Override
    public void onBindViewHolder(CitasViewHolder holder, int index) {
        final CitasDetalle citasdetalle = citasDetalleList.get(index);
        String dia = diaFecha(citasdetalle.getFechaCitaFormatter());
        holder.txtFecha.setText(dia + ", " + citasdetalle.getFechaCitaFormatter());
        holder.txtIntervaloTiempo.setText(citasdetalle.getDescripcionIntervaloTiempo());
        // The else branch restores the colors captured when the holder was created, because a
        // recycled holder may still be green from a reserved slot.
        if (reservadas.contains(citasdetalle)) {
            holder.txtFecha.setTextColor(holder.context.getResources().getColor(R.color.green));
            holder.txtIntervaloTiempo.setTextColor(holder.context.getResources().getColor(R.color.green));
        } else {
            holder.txtFecha.setTextColor(holder.colorFecha);
            holder.txtIntervaloTiempo.setTextColor(holder.colorIntervalo);
        }

        // The listener is replaced on every bind so it captures this row's citasdetalle rather
        // than the slot the recycled holder showed before.
        holder.btnReserva.setOnClickListener(v -> {
            String dia1 = diaFecha(citasdetalle.getFechaCitaFormatter());
            final AlertDialog alertDialog = new AlertDialog.Builder(holder.context).create();
            alertDialog.setTitle("Reservar Citas");
            alertDialog.setMessage("¿Desea Agendar este Horario?\n\nEl día " + dia1 + " "
                    + citasdetalle.getFechaCitaFormatter() + "\n" +
                    "entre las: " + citasdetalle.getDescripcionIntervaloTiempo() + " horas");
            // The adapter is not notified of any change, so the row is recolored directly here and
            // the set entry is what keeps it green on later binds.
            alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "Aceptar", (dialog, which) -> {
                alertDialog.dismiss();
                callback.reservarFecha(citasdetalle);
                reservadas.add(citasdetalle);
                holder.txtFecha.setTextColor(v.getResources().getColor(R.color.green));
                holder.txtIntervaloTiempo.setTextColor(v.getResources().getColor(R.color.green));
            });
            alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancelar", (dialog, which) -> dialog.dismiss());
            alertDialog.setCanceledOnTouchOutside(false);
            alertDialog.show();
        });
    }

    @Override
    public int getItemCount() {
        return citasDetalleList.size();
    }

    public static class CitasViewHolder extends RecyclerView.ViewHolder{
        private TextView txtFecha;
        private TextView txtIntervaloTiempo;
        private ImageButton btnReserva;
        private Context context;
        /**
         * Text colors from the inflated layout, taken before any green is applied, so the
         * un-reserved look can be restored on rebind.
         */
        private ColorStateList colorFecha;
        private ColorStateList colorIntervalo;
        private CitasViewHolder(View v){
            super(v);
            context = v.getContext();
            txtFecha = v.findViewById(R.id.txt_fecha_reserva);
            txtIntervaloTiempo = v.findViewById(R.id.txt_intervalo_tiempo);
            btnReserva = v.findViewById(R.id.btn_fecha_reserva);
            colorFecha = txtFecha.getTextColors();
            colorIntervalo = txtIntervaloTiempo.getTextColors();
        }
    }

    /**
     * Parses a dd-MM-yyyy string and formats it with pattern EEEE, the full weekday name in the
     * default locale. If parsing fails the exception is printed and date keeps its initial value,
     * the current moment, so the weekday of today is returned instead of failing.
     */
    private String diaFecha(String fecha){
        Date date = new Date();
        try {
            date = new SimpleDateFormat("dd-MM-yyyy").parse(fecha);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        SimpleDateFormat sdf;
        sdf = new SimpleDateFormat("EEEE");
        return sdf.format(date);
    }

    /**
     * Callbacks to the screen that owns the list; only reservarFecha is invoked by this adapter.
     */
    public interface CitasActions{
        void reservarFecha(CitasDetalle citasDetalle);
        void cancelarReserva(CitasDetalle citasDetalle);
    }
}
