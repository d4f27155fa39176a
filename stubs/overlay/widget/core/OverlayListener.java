// Stand-in for the overlay widget library, which no registry serves: the callback of OverlayWidget.
package overlay.widget.core;

public interface OverlayListener {
  /**
   * Called with the widget's action id: -3 for the back button.
   */
  void onAction(int id);
}
