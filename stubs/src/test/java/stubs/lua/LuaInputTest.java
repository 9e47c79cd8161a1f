package stubs.lua;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.graphics.Rect;
import android.text.InputType;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.FrameLayout;

import org.cocos2dx.lib.SoftKeyboardStateHelper;
import org.cocos2dx.lib.lua.Cocos2dxEditBox;
import org.cocos2dx.lib.lua.Cocos2dxEditBoxHelper;
import org.cocos2dx.lib.lua.Cocos2dxGLSurfaceView;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubs.Engine;
import stubs.example.HostActivity;

/** Input to a Lua game: touches, keys, IME text, the edit box and the soft keyboard's state. */
@RunWith(RobolectricTestRunner.class)
public class LuaInputTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void touchesKeysAndImeTextReachTheGame() {
		ActivityController<HostActivity> controller = LuaHost.start(folder.getRoot().getPath(), true);
		Cocos2dxGLSurfaceView view = (Cocos2dxGLSurfaceView) controller.get().launcher.getSurfaceView();
		int from = Engine.record(Engine.LUA_GAME).size();
		view.onTouchEvent(touch(MotionEvent.ACTION_DOWN, 10, 20));
		view.onTouchEvent(touch(MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, 10, 20, 30, 40));
		view.onTouchEvent(touch(MotionEvent.ACTION_MOVE, 11, 21, 31, 41));
		view.onTouchEvent(touch(MotionEvent.ACTION_POINTER_UP | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, 11, 21, 31, 41));
		view.onTouchEvent(touch(MotionEvent.ACTION_CANCEL, 11, 21));
		view.onTouchEvent(touch(MotionEvent.ACTION_UP, 11, 21));
		view.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		view.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		view.onKeyDown(KeyEvent.KEYCODE_A, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A));

		// The engine's IME goes through the view's own edit text: the wrapper turns its edits into inserts and deletes.
		Cocos2dxGLSurfaceView.openIMEKeyboard();
		Cocos2dxEditBox text = view.getCocos2dxEditText();
		assertTrue(text.hasFocus());
		text.append("abc");
		text.getText().replace(1, 3, "X");
		LuaHost.received("insertText X");
		assertEquals("aX", view.getContentText());
		List<String> record = Engine.record(Engine.LUA_GAME);
		assertEquals(Arrays.asList("touchesBegin 0 10.0 20.0", "touchesBegin 1 30.0 40.0",
				"touchesMove [0, 1] [11.0, 31.0] [21.0, 41.0]", "touchesEnd 1 31.0 41.0", "touchesCancel [0] [11.0] [21.0]",
				"touchesEnd 0 11.0 21.0", "key 4 true", "key 4 false", "insertText abc", "deleteBackward", "deleteBackward",
				"insertText X"), record.subList(from, record.size()));
		Cocos2dxGLSurfaceView.closeIMEKeyboard();
		assertTrue(view.hasFocus());
		LuaHost.exit(controller);
	}

	@Test
	public void withMultiTouchOffOnlyTheFirstPointerReachesTheGame() {
		ActivityController<HostActivity> controller = LuaHost.start(folder.getRoot().getPath(), true);
		Cocos2dxGLSurfaceView view = (Cocos2dxGLSurfaceView) controller.get().launcher.getSurfaceView();
		view.setMultipleTouchEnabled(false);
		int from = Engine.record(Engine.LUA_GAME).size();
		view.onTouchEvent(touch(MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, 10, 20, 30, 40));
		view.onTouchEvent(touch(MotionEvent.ACTION_MOVE, 11, 21, 31, 41));
		view.onTouchEvent(touch(MotionEvent.ACTION_POINTER_UP | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, 11, 21, 31, 41));
		view.onTouchEvent(touch(MotionEvent.ACTION_CANCEL, 11, 21, 31, 41));
		view.onTouchEvent(touch(MotionEvent.ACTION_POINTER_DOWN, 10, 20, 30, 40));
		LuaHost.received("touchesBegin 0 10.0 20.0");
		List<String> record = Engine.record(Engine.LUA_GAME);
		assertEquals(Arrays.asList("touchesMove [0] [11.0] [21.0]", "touchesCancel [0] [11.0] [21.0]", "touchesBegin 0 10.0 20.0"),
				record.subList(from, record.size()));
		LuaHost.exit(controller);
	}

	@Test
	public void theEditBoxTakesItsStyleReportsUserEditsAndEndsWithTheReturnKey() {
		ActivityController<HostActivity> controller = LuaHost.start(folder.getRoot().getPath(), true);
		Cocos2dxEditBoxHelper.setPlaceHolderText(1, "name");
		Cocos2dxEditBoxHelper.setFontColor(1, 255, 0, 0, 255);
		Cocos2dxEditBoxHelper.setReturnType(1, 1);
		Cocos2dxEditBoxHelper.setInputMode(1, 6);
		Cocos2dxEditBoxHelper.setTextHorizontalAlignment(1, 1);
		Cocos2dxEditBoxHelper.openKeyboard(1, 10, 20, 200, 50, 12f, 1, 2, 3, 4, "hi", 8);
		Cocos2dxEditBox box = Cocos2dxEditBoxHelper.cocos2dxEditBox;
		assertTrue(box.isShown() && box.hasFocus());
		assertEquals(Arrays.asList("name", Color.RED, EditorInfo.IME_ACTION_DONE | EditorInfo.IME_FLAG_NO_EXTRACT_UI,
				InputType.TYPE_CLASS_TEXT, Gravity.CENTER, 10, 20, 200), Arrays.asList(box.getHint().toString(),
				box.getCurrentTextColor(), box.getImeOptions(), box.getInputType(), box.getGravity(),
				((FrameLayout.LayoutParams) box.getLayoutParams()).leftMargin,
				((FrameLayout.LayoutParams) box.getLayoutParams()).bottomMargin, box.getLayoutParams().width));
		LuaHost.received("editBoxBegin 1");

		Cocos2dxEditBoxHelper.setMaxLength(3);
		box.setText("typed");
		Cocos2dxEditBoxHelper.setText("set");
		box.onEditorAction(EditorInfo.IME_ACTION_DONE);
		LuaHost.received("editBoxEnd 1 set 3");
		List<String> record = Engine.record(Engine.LUA_GAME);
		assertTrue(record.containsAll(Arrays.asList("editBoxChanged 1 hi", "editBoxChanged 1 typ")));
		assertFalse(record.contains("editBoxChanged 1 set"));
		assertFalse(box.isShown());
		// An index given only its font keeps the colors the box has.
		Cocos2dxEditBoxHelper.setFont(3, "", 20f);
		Cocos2dxEditBoxHelper.openKeyboard(3, 10, 20, 200, 50, 12f, 1, 2, 3, 4, "", 8);
		assertEquals(Color.RED, box.getCurrentTextColor());
		LuaHost.exit(controller);
	}

	@Test
	public void theEditBoxEndReasonFollowsHowEditingEnded() {
		ActivityController<HostActivity> controller = LuaHost.start(folder.getRoot().getPath(), true);
		String[] ends = {"next 1", "send 3", "enter 0"};
		int[] actions = {EditorInfo.IME_ACTION_NEXT, EditorInfo.IME_ACTION_SEND, -1};
		for (int i = 0; i < ends.length; i++) {
			String text = ends[i].split(" ")[0];
			Cocos2dxEditBoxHelper.openKeyboard(2, 0, 0, 100, 40, 12f, 0, 0, 0, 0, text, 10);
			Cocos2dxEditBoxHelper.setInputMode(2, 6);
			Cocos2dxEditBox box = Cocos2dxEditBoxHelper.cocos2dxEditBox;
			if (actions[i] < 0) {
				box.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
			} else {
				box.onEditorAction(actions[i]);
			}
			LuaHost.received("editBoxEnd 2 " + ends[i]);
		}
		// A multi-line box keeps Enter for a new line.
		Cocos2dxEditBoxHelper.openKeyboard(2, 0, 0, 100, 40, 12f, 0, 0, 0, 0, "lines", 10);
		Cocos2dxEditBoxHelper.setInputMode(2, 0);
		Cocos2dxEditBoxHelper.cocos2dxEditBox.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		assertTrue(Cocos2dxEditBoxHelper.cocos2dxEditBox.isShown());
		LuaHost.exit(controller);
		assertFalse(LuaHost.has(Engine.record(Engine.LUA_GAME), "editBoxEnd 2 lines"));
	}

	@Test
	public void softKeyboardStateHelperReportsOpenHeightChangeAndClose() {
		final int[] visibleBottom = {1920};
		View root = new View(RuntimeEnvironment.getApplication()) {
			@Override
			public void getWindowVisibleDisplayFrame(Rect outRect) {
				// Android's View fills the rect with the visible frame of the window it is
				// attached to, but this view always reports a frame 1080 wide whose bottom is
				// whatever the test last put in visibleBottom, so lowering that bottom from 1920
				// looks to the helper like a soft keyboard of that height opening.
				outRect.set(0, 0, 1080, visibleBottom[0]);
			}
		};
		root.layout(0, 0, 1080, 1920);
		final List<String> events = new ArrayList<>();
		SoftKeyboardStateHelper helper = new SoftKeyboardStateHelper(root);
		helper.setOnSoftKeyboardStateListener(new SoftKeyboardStateHelper.OnSoftKeyboardStateListener() {
			@Override
			public void onSoftKeyboardOpened(int height) {
				events.add("opened " + height);
			}

			@Override
			public void onSoftKeyboardClosed() {
				events.add("closed");
			}

			@Override
			public void onSoftKeyboardHeightChanged(int height) {
				events.add("height " + height);
			}
		});
		helper.subscribe();
		for (int bottom : new int[] {1000, 1100, 1850, 1850}) {
			visibleBottom[0] = bottom;
			root.getViewTreeObserver().dispatchOnGlobalLayout();
		}
		helper.unsubcribe();
		visibleBottom[0] = 1000;
		root.getViewTreeObserver().dispatchOnGlobalLayout();
		assertEquals(Arrays.asList("opened 920", "height 820", "closed"), events);
	}

	/** A touch with pointers 0, 1, ... at the given x, y pairs. */
	private static MotionEvent touch(int action, float... xy) {
		int count = xy.length / 2;
		MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
		for (int i = 0; i < count; i++) {
			properties[i] = new MotionEvent.PointerProperties();
			properties[i].id = i;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = xy[2 * i];
			coords[i].y = xy[2 * i + 1];
		}
		return MotionEvent.obtain(0, 0, action, count, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
	}
}
