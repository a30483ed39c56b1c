/*
 * Builds the editable rows of a bulk balance load, each with a line-number field and a RadioGroup
 * of amounts. Typed text is saved per row index in arrayLineas by a TextWatcher that each
 * ViewHolder owns, and the checked amount id is saved per index in arrayIdRadioButton; setAt grows
 * both lists on demand. onBindViewHolder points that watcher at the bound position, restores the
 * saved text, clears the radio selection and shows the button container only on the last row.
 */
package py.com.personal.asteriscopdv.adapters;

import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import py.com.personal.asteriscopdv.R;
import py.com.personal.asteriscopdv.models.VentaMasivaSaldo;

/**
 * Adapter para generar la lista de lineas de la carga masiva de saldo.
 */

public class VentaMasivaSaldoAdapter extends RecyclerView.Adapter<VentaMasivaSaldoAdapter.ViewHolder>{

    private final ArrayList<VentaMasivaSaldo> cargasMasivas;
    private final Context context;
    /**
     * Typed text per row index, kept outside the views because RecyclerView reuses a view for
     * other rows. Skipped indices hold empty strings.
     */
    private final ArrayList<String> arrayLineas = new ArrayList<>();
    /**
     * Checked radio id per row index; skipped indices hold null.
     */
    private final ArrayList<Integer> arrayIdRadioButton = new ArrayList<>();

    public VentaMasivaSaldoAdapter (Context context, ArrayList<VentaMasivaSaldo> list){
        cargasMasivas = new ArrayList<>(list);
        this.context = context;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_venta_masiva_saldo, parent, false);
        // Each holder gets its own watcher once, and that watcher follows the holder through
        // recycling.
        return new ViewHolder(view, new MyCustomEditTextListener());
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        final int positionRecycled = holder.getAdapterPosition();
        final MyCustomEditTextListener myCustomEditTextListener = holder.myCustomEditTextListener;
        VentaMasivaSaldo ventaMasivaSaldo = cargasMasivas.get(positionRecycled);
        // The watcher is pointed at this row before setText below fires onTextChanged; otherwise
        // the restored text would be written into the slot of the holder's previous row.
        holder.myCustomEditTextListener.updatePosition(positionRecycled);
        // Removing first keeps a rebound view from carrying the same watcher twice.
        holder.edttxtLinea.removeTextChangedListener(myCustomEditTextListener);
        holder.edttxtLinea.addTextChangedListener(myCustomEditTextListener);
        // The listener is replaced on each bind so it captures this row's position. The > 0 check
        // skips the -1 reported when nothing is checked, as after clearCheck.
        holder.radioGroupMontos.setOnCheckedChangeListener((radioGroup, i) -> {
            if (radioGroup.getCheckedRadioButtonId() > 0) {
                // Checking a button on row 3 while the list is empty gives [null, null, null, id].
                setAt(arrayIdRadioButton, positionRecycled, radioGroup.getCheckedRadioButtonId(), null);
                holder.prefijoLinea.setTextColor(Color.parseColor("#727272"));
                holder.txtLabelLinea.setTextColor(Color.parseColor("#00b2c3"));
                holder.contenedorViewsCardView.setBackgroundColor(Color.parseColor("#00000000"));
                holder.contenedorBotones.setVisibility(View.GONE);
                VentaMasivaSaldo ventaMasivaSaldoNextItem = positionRecycled + 1 < getItemCount()
                        ? cargasMasivas.get(positionRecycled + 1) : null;
            }
        });
        // The else branch matters because a recycled holder may come from what was the last row.
        if(positionRecycled == getItemCount() -1) {
            holder.contenedorBotones.setVisibility(View.VISIBLE);
        }else {
            holder.contenedorBotones.setVisibility(View.GONE);
        }
        // The selection is cleared on each bind; the listener's guard ignores this, so the id
        // already stored for the row is kept.
        holder.radioGroupMontos.clearCheck();
        // arrayLineas only grows as rows are typed into, so a missing slot and an empty one both
        // give an empty field.
        if (positionRecycled < arrayLineas.size() && !arrayLineas.get(positionRecycled).isEmpty()) {
            holder.edttxtLinea.setText(arrayLineas.get(positionRecycled));
        } else {
            holder.edttxtLinea.setText("");
        }
        // Acts only when focus arrives on the last row or the only row; on row 0 it also restores
        // the label colours and the transparent background.
        holder.edttxtLinea.setOnFocusChangeListener((view, b) -> {
            if (b && (positionRecycled == getItemCount() - 1 || getItemCount() == 1)){
                if(positionRecycled == 0) {
                    holder.prefijoLinea.setTextColor(Color.parseColor("#727272"));
                    holder.txtLabelLinea.setTextColor(Color.parseColor("#00b2c3"));
                    holder.contenedorViewsCardView.setBackgroundColor(Color.parseColor("#00000000"));
                }
                for (int j = 0; j < holder.radioGroupMontos.getChildCount(); j++) {
                    RadioButton rb = (RadioButton) holder.radioGroupMontos.getChildAt(j);
                }
            }
        });
    }

    public void addItem(VentaMasivaSaldo ventaMasivaSaldo) {
        cargasMasivas.add(ventaMasivaSaldo);
        notifyItemInserted(getItemCount() - 1);
    }

    @Override
    public int getItemCount() {
        return cargasMasivas.size();
    }

    /**
     * Pads the list with filler until index exists, then overwrites that slot. For a list of size
     * 1 and index 3, three fillers bring it to size 4, then index 3 is set.
     */
    private static <T> void setAt(ArrayList<T> list, int index, T value, T filler) {
        while (list.size() <= index) {
            list.add(filler);
        }
        list.set(index, value);
    }

    public static class ViewHolder  extends RecyclerView.ViewHolder{

        private final EditText edttxtLinea;
        private final TextView txtLabelLinea;
        private final TextView prefijoLinea;
        private final RadioGroup radioGroupMontos;
        private String linea;
        private final LinearLayout contenedorViewsCardView;
        private final LinearLayout contenedorBotones;
        public final MyCustomEditTextListener myCustomEditTextListener;
        private final int radioButtonSelectedId = 0;

        public ViewHolder(View v, MyCustomEditTextListener myCustomEditTextListener) {
            super(v);
            edttxtLinea = (EditText) v.findViewById(R.id.edit_linea);
            txtLabelLinea = (TextView) v.findViewById(R.id.txt_linea_label);
            radioGroupMontos = (RadioGroup) v.findViewById(R.id.radioGroup);
            contenedorBotones = (LinearLayout) v.findViewById(R.id.contenedorBotonesMasivo);
            prefijoLinea = (TextView) v.findViewById(R.id.txt_prefijo);
            this.myCustomEditTextListener = myCustomEditTextListener;
            contenedorViewsCardView = (LinearLayout) v.findViewById(R.id.contenedorViewsCardView);
        }

    }

    /**
     * Text watcher bound to a row index through updatePosition. onTextChanged stores the current
     * text in arrayLineas at that index.
     */
    private class MyCustomEditTextListener implements TextWatcher {
        private int position;

        public void updatePosition(int position) {
            this.position = position;
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Each keystroke overwrites the slot with the field's full current text.
            setAt(arrayLineas, position, s.toString(), "");
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    }
}
