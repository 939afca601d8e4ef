/*
 * Binds a list of color resource ids to RecyclerView rows, each showing a tinted swatch, and
 * reports which color the user tapped. onCreateViewHolder inflates the row layout, and the view
 * holder finds the preview view once. onBindViewHolder then tints that view with the resolved
 * color and sets a click handler that passes the resource id, not the resolved color, to the
 * listener. The list is kept by reference rather than copied.
 */
package com.zalvator.botaotrick;

import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

public class ColorItemAdapter extends RecyclerView.Adapter<ColorItemAdapter.ColorItemViewHolder> {
    private List<ColorItem> colorItems;
    private OnColorItemClickListener listener;

    public ColorItemAdapter(List<ColorItem> colorItems, OnColorItemClickListener listener) {
        this.colorItems = colorItems;
        this.listener = listener;
    }


    @NonNull
    @Override
    public ColorItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.dialog_color_selection_item, parent, false);
        return new ColorItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ColorItemViewHolder holder, int position) {
        ColorItem item = colorItems.get(position);
        // The background drawable is set first so that the tint on the next call has a shape to
        // color.
        holder.colorPreview.setBackground(ContextCompat.getDrawable(holder.itemView.getContext(), R.drawable.color_item_background));

        // Définir la couleur sur l'ImageView (ou autre vue, selon vos besoins)
        holder.colorPreview.setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(holder.itemView.getContext(), item.getColorResId())));

        // Définir le clic sur la vue d'élément
        holder.itemView.setOnClickListener(view -> {
            // With a null listener, rows still take taps but nothing happens.
            if (listener != null) {
                listener.onItemClick(item.getColorResId());
            }
        });
    }

    @Override
    public int getItemCount() {
        // The row count follows the list size, so an empty list shows no rows.
        return colorItems.size();
    }

    public static class ColorItemViewHolder extends RecyclerView.ViewHolder {
        ImageView colorPreview;

        public ColorItemViewHolder(@NonNull View itemView) {
            super(itemView);
            colorPreview = itemView.findViewById(R.id.colorPreview);
        }
    }

    /**
     * Receives the color resource id of the tapped row, not an ARGB value.
     */
    public interface OnColorItemClickListener {
        void onItemClick(int colorResId);
    }
}
