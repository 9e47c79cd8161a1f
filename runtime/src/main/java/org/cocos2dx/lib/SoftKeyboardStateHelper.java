package org.cocos2dx.lib;

import android.graphics.Rect;
import android.os.Build;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * Simple softeKeyboard state (open/close) manager
 * usage:
 * <code>
 * SoftKeyboardStateHelper helper = new SoftKeyboardStateHelper(view);
 * helper.setOnSoftKeyboardStateListener(listener);
 * helper.subscribe();
 *
 * // Remove the listener before you leave the current interface
 * helper.unsubcribe();
 * </code>
 */
public class SoftKeyboardStateHelper implements ViewTreeObserver.OnGlobalLayoutListener {

  public static final String TAG = "SoftKeyboardStateHelper";

  public interface OnSoftKeyboardStateListener {
    /**软键盘打开 */
    void onSoftKeyboardOpened(int keyboardHeightInPx);

    /**软键盘关闭 */
    void onSoftKeyboardClosed();

    /**软键盘高度改变，适用于中文输入法下拉筛选框高度改变 */
    void onSoftKeyboardHeightChanged(int keyboardHeightInPx);
  }

  /**全局layout的视图对象控制器*/
  public View view;
  /**软键盘是否打开 */
  public boolean keyboardVisible;
  /**height difference measured on the previous layout pass */
  public int lastDiffHeight;

  public OnSoftKeyboardStateListener listener;

  public SoftKeyboardStateHelper(View activityRootView) {
    this.view = activityRootView;
    resetState();
  }

  /**
   * Runs on construction and on unsubscribe, so a later subscribe starts from the closed state.
   */
  private void resetState() {
    keyboardVisible = false;
    lastDiffHeight = 0;
  }

  // Notify the listener on soft input opened
  private void notifySoftKeyboardOpened(int keyboardHeightInPx) {
    Log.d(TAG, "notifyOnSoftKeyboardOpened: " + keyboardHeightInPx);
    if (listener != null) {
      listener.onSoftKeyboardOpened(keyboardHeightInPx);
    }
  }

  // Notify the listener on soft input closed
  private void notifySoftKeyboardClosed() {
    Log.d(TAG, "notifyOnSoftKeyboardClosed");
    if (listener != null) {
      listener.onSoftKeyboardClosed();
    }
  }

  // Notify the listener on soft input height changed
  private void notifySoftKeyboardHeightChanged(int keyboardHeightInPx) {
    Log.d(TAG, "notifyOnSoftKeyboardHeightChanged: " + keyboardHeightInPx);
    if (listener != null) {
      listener.onSoftKeyboardHeightChanged(keyboardHeightInPx);
    }
  }

  /**
   * Example: root height 1920 gives threshold 640. Frame 0..1000 gives diff 920, so opened(920).
   * Frame 0..1100 gives diff 820, so heightChanged(820). Frame 0..1850 gives diff 70, so closed. A
   * diff exactly at the threshold never changes the state.
   */
  @Override public void onGlobalLayout() {
    Rect r = new Rect();
    // 计算view在窗口中的可见区域, NOTE: 当视图的类型发生变化时，会引起视图隐藏或者显示；此时若该视图拥有焦点则计算的可见区域不反映原来的状态
    view.getWindowVisibleDisplayFrame(r);
    int screenHeight = view.getRootView().getHeight();

    // 由于弹出的软键盘类型、定制化/多语言等差异，导致软键盘的大小可能变化，这里软键盘的大小最小采用 1/3 screenHeight 来区分软键盘的打开和关闭状态
    int softKeyboardMinHeight = screenHeight / 3;

    // r.bottom is the position above soft keypad or device button.
    // if keypad is shown, the r.bottom is smaller than that before.
    int diff = screenHeight - (r.bottom - r.top);
    Log.d(TAG, "onGlobalLayout: screenHeight: " + screenHeight + ", "
        + "diffHeight: " + diff);

    if (!keyboardVisible) {
      if (diff > softKeyboardMinHeight) { // if more than 1/3 of the screen height, we consider the keyboard visible
        keyboardVisible = true;
        notifySoftKeyboardOpened(diff);
      } else if (diff != lastDiffHeight) { // 输入框高度变化时
        notifySoftKeyboardHeightChanged(diff);
      }
    } else {
      if (diff < softKeyboardMinHeight) {
        keyboardVisible = false;
        notifySoftKeyboardClosed();
      } else if (diff != lastDiffHeight) {
        notifySoftKeyboardHeightChanged(diff);
      }
    }
    // Updated on every pass, including one that flips the state, so the next height change is
    // compared with it.
    lastDiffHeight = diff;
  }

  /** Set the {@link OnSoftKeyboardStateListener} */
  public void setOnSoftKeyboardStateListener(OnSoftKeyboardStateListener listener) {
    this.listener = listener;
  }

  /**
   * 订阅软键盘弹出或隐藏
   */
  public void subscribe() {
    // Pair this with unsubcribe. Until it is removed, the observer keeps this helper, and through
    // it the view and listener, reachable.
    view.getViewTreeObserver().addOnGlobalLayoutListener(this);
  }

  /**
   * 需要在Activity生命周期中，适当的时候去掉观察者
   */
  @SuppressWarnings("deprecation") public void unsubcribe() {
    // removeOnGlobalLayoutListener exists from API 16. Older releases only have the deprecated
    // name.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
      view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
    } else {
      //noinspection deprecation
      view.getViewTreeObserver().removeGlobalOnLayoutListener(this);
    }

    resetState();
  }

} // end class
