package unnamed;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.GridLayout;
import android.widget.LinearLayout;
import android.widget.SeekBar;

/**
 * Stand-in for the colour picker library's dialog (the library is not served): a grid of colour
 * swatches; a tap hands the colour to colorListener and closes the dialog. dialogView is the
 * opacity row, which a caller may hide before prepare().
 */
public class ColorPickerDialog {
    public static final int DEFAULT_THEME = 0;

    private static final int[] SWATCHES = {Color.BLACK, Color.DKGRAY, Color.GRAY, Color.WHITE, Color.RED,
            0xFFFF9800, Color.YELLOW, Color.GREEN, 0xFF009688, Color.CYAN, Color.BLUE, 0xFF9C27B0, Color.MAGENTA, 0xFF795548};

    private final Context context;
    private final int theme;
    private AlertDialog dialog;
    public ColorChoiceListener colorListener;
    /** The opacity row under the swatches. */
    public View dialogView;
    private int alpha = 255;

    private ColorPickerDialog(Context context, int theme) {
        this.context = context;
        this.theme = theme;
        SeekBar opacity = new SeekBar(context);
        opacity.setMax(255);
        opacity.setProgress(alpha);
        opacity.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                alpha = progress;
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        dialogView = opacity;
    }

    public static ColorPickerDialog create(Context context, int theme) {
        return new ColorPickerDialog(context, theme);
    }

    public void prepare() {
        GridLayout grid = new GridLayout(context);
        grid.setColumnCount(7);
        int size = (int) (40 * context.getResources().getDisplayMetrics().density);
        for (final int color : SWATCHES) {
            View swatch = new View(context);
            swatch.setBackgroundColor(color);
            GridLayout.LayoutParams params = new GridLayout.LayoutParams();
            params.width = size;
            params.height = size;
            params.setMargins(4, 4, 4, 4);
            swatch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (colorListener != null)
                        colorListener.onColorSelected(Color.argb(alpha, Color.red(color), Color.green(color), Color.blue(color)));
                    dialog.dismiss();
                }
            });
            grid.addView(swatch, params);
        }
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.addView(grid);
        content.addView(dialogView);
        dialog = new AlertDialog.Builder(context, theme).setView(content).create();
    }

    public void show() {
        dialog.show();
    }

    public interface ColorChoiceListener {
        void onColorSelected(int color);
    }
}
