/*
 * Shows an int array of colours as round swatches built in code, with no layout file, and
 * remembers one selected position. setColors replaces the array and rebinds everything, and
 * binding draws each swatch's fill and border from that position. A tap moves the selection,
 * redraws only the old and new swatches, and then reports the tapped colour.
 */
package unnamed;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

/**
 * Row of colour swatches for the background colour panels. A tapped swatch is drawn with the
 * selected border colour and reported to the ColorSelectListener; the others keep the normal
 * border colour.
 */
public final class ColorPaletteAdapter extends RecyclerView.Adapter<ColorPaletteAdapter.SwatchHolder> {

    public interface ColorSelectListener {
        void onColorSelected(int color);
    }

    private final Context context;
    private final ColorSelectListener listener;
    private final int borderColor;
    private final int selectedBorderColor;
    /**
     * Starts empty, so getItemCount is 0 until setColors is called; passing null to setColors
     * makes getItemCount throw.
     */
    private int[] colors = new int[0];
    /**
     * -1 means nothing is selected. setColors does not reset it, so the same index stays
     * highlighted in a new array.
     */
    private int selectedPosition = -1;

    public ColorPaletteAdapter(Context context, ColorSelectListener listener, int borderColor, int selectedBorderColor) {
        this.context = context;
        this.listener = listener;
        this.borderColor = borderColor;
        this.selectedBorderColor = selectedBorderColor;
    }

    public void setColors(int[] colors) {
        this.colors = colors;
        notifyDataSetChanged();
    }

    @Override
    public SwatchHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        float density = context.getResources().getDisplayMetrics().density;
        View swatch = new View(context);
        // Sizes are given in dp and scaled by screen density: at density 2.0 a swatch is 80 px
        // square with 8 px margins.
        RecyclerView.LayoutParams params = new RecyclerView.LayoutParams((int) (40 * density), (int) (40 * density));
        int margin = (int) (4 * density);
        params.setMargins(margin, margin, margin, margin);
        swatch.setLayoutParams(params);
        return new SwatchHolder(swatch);
    }

    @Override
    public void onBindViewHolder(final SwatchHolder holder, int position) {
        float density = context.getResources().getDisplayMetrics().density;
        GradientDrawable shape = new GradientDrawable();
        shape.setShape(GradientDrawable.OVAL);
        shape.setColor(colors[position]);
        // The 3 dp ring is the only selection mark. Every bind builds a new drawable, so a
        // recycled view never keeps an old ring.
        shape.setStroke((int) (3 * density), position == selectedPosition ? selectedBorderColor : borderColor);
        holder.itemView.setBackground(shape);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int pos = holder.getAdapterPosition();
                if (pos == RecyclerView.NO_POSITION) {
                    return;
                }
                int previous = selectedPosition;
                selectedPosition = pos;
                // Redrawing the previous swatch removes its selected ring; this is skipped on the
                // first tap, when nothing was selected.
                if (previous >= 0) {
                    notifyItemChanged(previous);
                }
                notifyItemChanged(pos);
                if (listener != null) {
                    listener.onColorSelected(colors[pos]);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return colors.length;
    }

    static final class SwatchHolder extends RecyclerView.ViewHolder {
        SwatchHolder(View itemView) {
            super(itemView);
        }
    }
}
