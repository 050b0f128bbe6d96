/*
 * Backs a row of text tabs from a list of titles. Each bound tab shows its title, is marked
 * selected when its position equals the stored selection, and reports taps to the listener with
 * its current position, title and view; the caller decides which tab to mark.
 */
package com.quasarix.otoreport;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

/**
 * The frequency tabs of the schedule dialog. A tap reports the tab; the selected one is marked.
 */
public class OptionAdapter extends RecyclerView.Adapter<OptionAdapter.OptionHolder> {

    public interface OnOptionClickListener {
        void onOptionClick(int position, String title, View view);
    }

    private final ArrayList titles;
    private final OnOptionClickListener listener;
    /**
     * -1 matches no position, so no tab starts marked.
     */
    private int selectedPosition = -1;

    public OptionAdapter(ArrayList titles, OnOptionClickListener listener) {
        this.titles = titles;
        this.listener = listener;
    }

    /**
     * Marks the tab at position; a position past the list marks none.
     */
    public void setSelectedPosition(int position) {
        // The position is only stored; tabs already bound keep their old marking until they are
        // bound again.
        selectedPosition = position;
    }

    @Override
    public OptionHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new OptionHolder((TextView) LayoutInflater.from(parent.getContext()).inflate(R.layout.option_tab, parent, false));
    }

    @Override
    public void onBindViewHolder(OptionHolder holder, int position) {
        String title = (String) titles.get(position);
        holder.title.setText(title);
        holder.title.setSelected(position == selectedPosition);
        // The position is read when the tap happens rather than taken from this bind, so a holder
        // reused for another row reports where it now sits.
        holder.title.setOnClickListener(v -> listener.onOptionClick(holder.getAdapterPosition(), title, v));
    }

    @Override
    public int getItemCount() {
        return titles.size();
    }

    static class OptionHolder extends RecyclerView.ViewHolder {
        final TextView title;

        OptionHolder(TextView title) {
            super(title);
            this.title = title;
        }
    }
}
