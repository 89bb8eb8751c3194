package com.zalnetia.iot.base;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * RecyclerView adapter over one list. setList keeps the list it is given (not a copy), so callers
 * may change it in place and set it again.
 */
public abstract class BaseAdapter<T, VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

    private List<T> list = new ArrayList<>();

    public List<T> getList() {
        return list;
    }

    /**
     * A null list is taken as empty.
     */
    public void setList(List<T> list) {
        this.list = list != null ? list : new ArrayList<>();
        notifyDataSetChanged();
    }

    public T get(int position) {
        return list.get(position);
    }

    /**
     * Starts a new empty list; the list given earlier is left as it was.
     */
    public void clear() {
        list = new ArrayList<>();
        notifyDataSetChanged();
    }

    /**
     * Removes the row from the list and rebinds all rows, so the positions held by row listeners
     * stay right.
     */
    public void remove(int position) {
        list.remove(position);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return list.size();
    }
}
