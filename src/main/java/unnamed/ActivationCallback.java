package unnamed;

/**
 * Receives the row chosen in a PopupMenu that runs in MODE_LISTENER.
 */
public interface ActivationCallback {
    /**
     * Called with the position of the row chosen in the popup.
     */
    public void onItemSelected(int index);
}
