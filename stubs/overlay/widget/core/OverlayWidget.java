// Stand-in for the overlay widget library, which no registry serves: a small working replacement
// with only the members the app calls. Type 0, the one type here, is a back button laid over the
// activity's window; a click on it, or handleBackPressed, reports action -3 to the listener.
package overlay.widget.core;

import android.app.Activity;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;

import java.util.Map;
import java.util.WeakHashMap;

public class OverlayWidget {
  public static final int TYPE_BACK = 0;
  public static final int ACTION_BACK = -3;
  private static final Map<Activity, OverlayWidget> shown = new WeakHashMap<>();

  private final Context context;
  private int type, gravity, priority;
  private boolean visible, draggable;
  private OverlayListener listener;

  private OverlayWidget(Context context) {
    this.context = context;
  }

  public static OverlayWidget with(Context context) {
    return new OverlayWidget(context);
  }

  public OverlayWidget setType(int type) {
    this.type = type;
    return this;
  }

  public OverlayWidget setGravity(int gravity) {
    this.gravity = gravity;
    return this;
  }

  /**
   * Higher priorities are drawn above lower ones.
   */
  public OverlayWidget setPriority(int priority) {
    this.priority = priority;
    return this;
  }

  public OverlayWidget setVisible(boolean visible) {
    this.visible = visible;
    return this;
  }

  public OverlayWidget setDraggable(boolean draggable) {
    this.draggable = draggable;
    return this;
  }

  public OverlayWidget setListener(OverlayListener listener) {
    this.listener = listener;
    return this;
  }

  public void show() {
    if (type != TYPE_BACK) {
      return;
    }
    Activity activity = (Activity) context;
    Button button = new Button(activity);
    button.setText("Back");
    button.setVisibility(visible ? View.VISIBLE : View.GONE);
    button.setTranslationZ(priority);
    button.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        listener.onAction(ACTION_BACK);
      }
    });
    if (draggable) {
      button.setOnTouchListener(new View.OnTouchListener() {
        @Override public boolean onTouch(View v, MotionEvent event) {
          if (event.getAction() == MotionEvent.ACTION_MOVE) {
            v.setX(event.getRawX() - v.getWidth() / 2f);
            v.setY(event.getRawY() - v.getHeight() / 2f);
          }
          return false;
        }
      });
    }
    activity.addContentView(button, new FrameLayout.LayoutParams(
        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, gravity));
    shown.put(activity, this);
  }

  /**
   * Gives the back press to the activity's visible widget. Returns false when it has none.
   */
  public static boolean handleBackPressed(Activity activity) {
    OverlayWidget widget = shown.get(activity);
    if (widget == null || !widget.visible) {
      return false;
    }
    widget.listener.onAction(ACTION_BACK);
    return true;
  }
}
