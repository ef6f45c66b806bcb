/*
 * Runnable that calls show on the tooltip it was given, so the showing can be posted for later.
 */
package unnamed;

/**
 * Shows a built tooltip; posted on its anchor so the anchor is laid out by then.
 */
final class TooltipShowTask implements Runnable {
    private final Tooltip tooltip;

    TooltipShowTask(Tooltip tooltip) {
        this.tooltip = tooltip;
    }

    @Override
    public void run() {
        tooltip.show();
    }
}
