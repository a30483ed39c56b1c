package py.com.personal.asteriscopdv.adapters;

import android.database.Cursor;
import android.database.DataSetObserver;

import androidx.recyclerview.widget.RecyclerView;

/*
  RecyclerAdapter extends RecyclerView.Adapter
  RecyclerView.ViewHolder - mandatorio en el tipo
  changeCursor(Cursor) - Reemplaza el mCursor existente con un nuevo cursor y hace una llamada a notifyDataSetChanged() para actualizar el RecyclerView
*/

// Hackish RecyclerView adapted for Cursor.
public abstract class RecyclerAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

    private final DataSetObserver mDataSetObserver;
    private Cursor mCursor;
    private boolean mDataValid;
    private int mRowIdColumn;

    /**
     * A null cursor leaves the adapter invalid with zero items. Otherwise the observer is
     * registered so changes in the cursor refresh the list.
     */
    public RecyclerAdapter(Cursor cursor) {
        mCursor = cursor;
        mDataValid = cursor != null;
        // getColumnIndex yields -1 when there is no _id column, whereas swapCursor uses
        // getColumnIndexOrThrow.
        mRowIdColumn = mDataValid ? mCursor.getColumnIndex("_id") : -1;
        mDataSetObserver = new NotifyingDataSetObserver();
        if (mCursor != null) {
            mCursor.registerDataSetObserver(mDataSetObserver);
        }
    }

    public Cursor getCursor() {
        return mCursor;
    }

    @Override
    public int getItemCount() {
        if (mDataValid && mCursor != null) {
            return mCursor.getCount();
        } else {
            return 0;
        }
    }

    @Override
    public long getItemId(int position) {
        // Falls back to id 0 when the data is invalid or the position cannot be reached.
        if (mDataValid && mCursor != null && mCursor.moveToPosition(position)) {
            return mCursor.getLong(mRowIdColumn);
        } else {
            return 0;
        }
    }

    @Override
    public void setHasStableIds(boolean hasStableIds) {
        // The argument is ignored and stable ids are always requested. The ids come from the _id
        // column in getItemId.
        super.setHasStableIds(true);
    }

    @Override
    public void onBindViewHolder(VH holder, int position) {
        if (!mDataValid) {
            throw new IllegalStateException("this should only be called when the cursor is valid");
        }
        // The cursor is moved here so that the abstract overload reads the row for this position.
        if (!mCursor.moveToPosition(position)) {
            throw new IllegalStateException("couldn't move cursor to position " + position);
        }

        onBindViewHolder(holder, mCursor);
    }

    public abstract void onBindViewHolder(VH holder, Cursor cursor);

    /**
     * Change the underlying cursor to a new cursor. If there is an existing cursor it will be
     * closed.
     */
    public void changeCursor(Cursor cursor) {
        Cursor old = swapCursor(cursor);
        if (old != null) {
            old.close();
        }
    }

    /**
     * Swap in a new Cursor, returning the old Cursor.  Unlike {@link #changeCursor(Cursor)}, the
     * returned old Cursor is <em>not</em> closed.
     */
    public Cursor swapCursor(Cursor newCursor) {
        // Returning null for the same cursor keeps changeCursor from closing the cursor still in
        // use.
        if (newCursor == mCursor) {
            return null;
        }
        Cursor oldCursor = mCursor;
        // Unregisters first so that later changes on the old cursor no longer refresh this
        // adapter.
        if (oldCursor != null && mDataSetObserver != null) {
            oldCursor.unregisterDataSetObserver(mDataSetObserver);
        }
        mCursor = newCursor;
        if (mCursor != null) {
            if (mDataSetObserver != null) {
                mCursor.registerDataSetObserver(mDataSetObserver);
            }
            // Throws IllegalArgumentException if the new cursor has no _id column.
            mRowIdColumn = newCursor.getColumnIndexOrThrow("_id");
            mDataValid = true;
            // notify the observers about the new cursor
            notifyDataSetChanged();
        } else {
            mRowIdColumn = -1;
            mDataValid = false;
            // notify the observers about the lack of a data set
            notifyDataSetChanged();
        }
        return oldCursor;
    }

    /**
     * Keeps mDataValid in step with the cursor. After invalidation getItemCount returns 0 and
     * onBindViewHolder throws until the cursor reports a change again.
     */
    private class NotifyingDataSetObserver extends DataSetObserver {
        @Override
        public void onChanged() {
            super.onChanged();
            mDataValid = true;
            notifyDataSetChanged();
        }

        @Override
        public void onInvalidated() {
            super.onInvalidated();
            mDataValid = false;
            notifyDataSetChanged();
        }
    }
}
