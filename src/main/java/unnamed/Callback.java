/*
 * The two progress-bar calls a hosted screen implements: hide the bar, or show it without hiding
 * it.
 */
package unnamed;

/**
 * Progress display of a screen hosted in BaseFragmentActivity.
 */
public interface Callback {
    void hideProgressBar();

    void showProgressBarWithoutHide();
}
