/*
 * Displays recent transactions in a RecyclerView and narrows them by transaction id. Two lists are
 * kept: ultimasTransacciones holds every item and visibles holds the ones on screen. getItemCount
 * and onBindViewHolder read only visibles. setFilter rebuilds visibles from the full list and
 * redraws, while addItem appends to both lists.
 */
package py.com.personal.asteriscopdv.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import py.com.personal.asteriscopdv.R;
import py.com.personal.asteriscopdv.models.Transaccion;
import py.com.personal.asteriscopdv.utils.Utils;

/**
 * Adapter para la lista de Ultimas Transacciones, filtrable por id de transaccion
 */

public class UltimaTransaccionRecyclerViewAdapter extends RecyclerView.Adapter<UltimaTransaccionRecyclerViewAdapter.ViewHolder>{

    private final ArrayList<Transaccion> ultimasTransacciones;
    private final ArrayList<Transaccion> visibles;
    private final Context context;

    public UltimaTransaccionRecyclerViewAdapter(Context context, ArrayList<Transaccion> ultimoTrans){
        // Both lists start as separate copies, so later changes to the caller's list do not reach
        // the adapter.
        ultimasTransacciones = new ArrayList<>(ultimoTrans);
        visibles = new ArrayList<>(ultimoTrans);
        this.context = context;
    }

    /**
     * The new item is appended to visibles even when a filter is active, and stays shown until the
     * next setFilter call rebuilds the list.
     */
    public void addItem(Transaccion ultimoTransaccion) {
        ultimasTransacciones.add(ultimoTransaccion);
        visibles.add(ultimoTransaccion);
        // After the append, size minus one is the index of the new last row.
        notifyItemInserted(getItemCount() - 1);
    }

    /**
     * Returns the live filtered list, not a copy, so it reflects every later filter or addition.
     */
    public ArrayList<Transaccion> getVisibles(){
        return this.visibles;
    }

    @Override
    public UltimaTransaccionRecyclerViewAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_ultimas_transacciones, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final UltimaTransaccionRecyclerViewAdapter.ViewHolder holder, final int position) {
        final Transaccion transaccion = visibles.get(position);
        holder.tvIdTransaccion.setText(transaccion.getIdTransaccion());
        holder.tvFecha.setText(transaccion.getFecha());
        holder.tvDescripcion.setText(transaccion.getDescripcion());
        holder.tvMonto.setText(Utils.formatStringAsCurrency(transaccion.getMonto()));
    }

    @Override
    public int getItemCount() {
        return visibles.size();
    }

    /**
     * A null query changes nothing and an empty one restores all items. Any other query keeps ids
     * that contain it as a case-sensitive substring, so "12" keeps "0123" and "5512" but not
     * "1-2".
     */
    public void setFilter(String query){
        if(query != null) {
            if(query.compareTo("") != 0){
                visibles.clear();
                for (Transaccion transaccion : ultimasTransacciones) {
                   if(transaccion.getIdTransaccion().contains(query)){
                       visibles.add(transaccion);
                   }
                }
            }
            else{
                visibles.clear();
                visibles.addAll(ultimasTransacciones);
            }
            // The whole list is refreshed because individual removals and insertions are not
            // tracked.
            notifyDataSetChanged();
        }
    }

    /**
     * Looks up the four row TextViews once so each bind only sets their text.
     */
    public static class ViewHolder  extends RecyclerView.ViewHolder{

        public final TextView tvIdTransaccion;
        public final TextView tvFecha;
        public final TextView tvDescripcion;
        public final TextView tvMonto;

        public ViewHolder(View v) {
            super(v);
            tvIdTransaccion = (TextView) v.findViewById(R.id.text_transaccion);
            tvFecha = (TextView) v.findViewById(R.id.text_fecha);
            tvDescripcion = (TextView) v.findViewById(R.id.text_descripcion);
            tvMonto = (TextView) v.findViewById(R.id.text_monto);
        }
    }
}
