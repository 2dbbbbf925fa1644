// Stands in for com.yalantis:multiselection's BaseLeftAdapter (not on a reachable registry):
// a RecyclerView adapter over a SortedList of its items.
package com.yalantis.multiselection.lib.adapter;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SortedList;
import androidx.recyclerview.widget.SortedListAdapterCallback;

import java.util.List;

public abstract class BaseLeftAdapter<T extends Comparable<T>, VH extends RecyclerView.ViewHolder>
        extends RecyclerView.Adapter<VH> {

    private final SortedList<T> items;

    public BaseLeftAdapter(Class<T> clazz) {
        items = new SortedList<>(clazz, new SortedListAdapterCallback<T>(this) {
            @Override
            public int compare(T a, T b) {
                return a.compareTo(b);
            }

            @Override
            public boolean areContentsTheSame(T a, T b) {
                return a.equals(b);
            }

            @Override
            public boolean areItemsTheSame(T a, T b) {
                return a.equals(b);
            }
        });
    }

    public T getItemAt(int position) {
        return items.get(position);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void addAll(List<T> list) {
        items.addAll(list);
    }

    public T removeItemAt(int position) {
        return items.removeItemAt(position);
    }

    @Override
    public void onBindViewHolder(VH holder, int position) {
    }
}
