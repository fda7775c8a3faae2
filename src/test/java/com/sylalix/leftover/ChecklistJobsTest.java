/*
 * Drives the checklist screen opened from the home menu through its RecyclerView with real key and
 * touch events under Robolectric. Texts and check states are read back from the saved lists
 * Checklist and Checklist State, whose entries match by index. drag and swipe send MotionEvent
 * sequences through touch and idle the looper between moves, so the list's touch helper sees time
 * pass. frame then draws the list once after a drag.
 */
package com.sylalix.leftover;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** The checklist from the home menu: add, edit, check, reorder, swipe to delete; kept. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h740dp-xhdpi")
public class ChecklistJobsTest {

    private final HelperFunctions helper = new HelperFunctions();

    @Test
    public void itemsAreAddedEditedCheckedMovedSwipedAndKept() throws Exception {
        MainActivity main = TestUi.openMain();
        ChecklistActivity checklist = TestUi.menuRow(main, R.id.tv_checklist, ChecklistActivity.class);
        RecyclerView list = checklist.findViewById(R.id.recyclerview);

        add(checklist, "Milk");
        add(checklist, "Eggs");
        add(checklist, "Bread");
        // Each add puts its row at the top, so the saved order is the reverse of the order added.
        assertEquals(Arrays.asList("Bread", "Eggs", "Milk"), helper.getArrayList("Checklist", checklist));

        // edit "Eggs": tap its text, type, Enter
        EditText eggs = row(list, 1).findViewById(R.id.et_checklist_item);
        eggs.performClick();
        // A row is editable only between the tap and Enter: focusable turns on at the tap and off
        // again after Enter.
        assertTrue(eggs.isFocusable());
        eggs.append(" x 6");
        eggs.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        assertFalse(eggs.isFocusable());

        // rows bound again keep one watcher saving their text
        int watchers = ((List<?>) ReflectionHelpers.getField(eggs, "mListeners")).size();
        list.getAdapter().notifyDataSetChanged();
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        assertEquals(watchers, ((List<?>) ReflectionHelpers.getField(eggs, "mListeners")).size());

        // check "Milk": grey and struck through
        CheckBox box = row(list, 2).findViewById(R.id.cb_checklist_item);
        box.performClick();
        EditText milk = row(list, 2).findViewById(R.id.et_checklist_item);
        assertTrue((milk.getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0);
        assertEquals(checklist.getColor(R.color.colorTextLight2), milk.getCurrentTextColor());
        // The states are saved as "0" or "1" in the same order as the texts, and Milk is the third
        // row.
        assertEquals(Arrays.asList("0", "0", "1"), helper.getArrayList("Checklist State", checklist));

        // long-press "Bread" and drag it one row down
        drag(list, 0, 1);
        // The edited "Eggs x 6" comes first here, which also shows that the earlier Enter saved
        // the edit.
        assertEquals(Arrays.asList("Eggs x 6", "Bread", "Milk"), helper.getArrayList("Checklist", checklist));

        // swipe "Bread" to the right
        swipe(list, 1);
        assertEquals(Arrays.asList("Eggs x 6", "Milk"), helper.getArrayList("Checklist", checklist));
        // The state list loses the same index as the text list, so Milk keeps its "1".
        assertEquals(Arrays.asList("0", "1"), helper.getArrayList("Checklist State", checklist));

        // kept: the screen opened again shows the same rows
        checklist.findViewById(R.id.bt_back).performClick();
        ChecklistActivity again = TestUi.menuRow(main, R.id.tv_checklist, ChecklistActivity.class);
        RecyclerView list2 = again.findViewById(R.id.recyclerview);
        // Idling lets the new screen bind its rows before any holder is looked up.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        assertEquals(2, list2.getAdapter().getItemCount());
        assertEquals("Eggs x 6", ((EditText) row(list2, 0).findViewById(R.id.et_checklist_item)).getText().toString());
        assertTrue(((CheckBox) row(list2, 1).findViewById(R.id.cb_checklist_item)).isChecked());
    }

    /** Taps add; the new empty row at the top opens for editing; types the text and Enter. */
    private static void add(ChecklistActivity checklist, String text) {
        checklist.findViewById(R.id.bt_add).performClick();
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        RecyclerView list = checklist.findViewById(R.id.recyclerview);
        EditText field = row(list, 0).findViewById(R.id.et_checklist_item);
        assertTrue(field.isFocusable());
        field.setText(text);
        field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        assertFalse(field.isFocusable());
    }

    private static View row(RecyclerView list, int position) {
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static void drag(RecyclerView list, int from, int to) {
        View a = row(list, from);
        View b = row(list, to);
        float x = a.getWidth() / 2f;
        long down = SystemClock.uptimeMillis();
        touch(list, down, MotionEvent.ACTION_DOWN, x, a.getTop() + a.getHeight() / 2f);
        // Holding for one second turns the press into a long press, which starts the drag.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // the finger goes a quarter row past the other row's place
        float y = 0;
        for (int step = 1; step <= 5; step++) {
            // Each step moves a quarter of the distance between the rows, so step 5 ends 1.25
            // distances down. Example: with a.top 0, b.top 100 and height 100, y goes 75, 100,
            // 125, 150 and 175, a quarter row past b's centre at 150.
            y = a.getTop() + a.getHeight() / 2f + (b.getTop() - a.getTop()) * step / 4f;
            touch(list, down, MotionEvent.ACTION_MOVE, x, y);
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
        }
        touch(list, down, MotionEvent.ACTION_UP, x, y);
        // The second of idling lets the drop animation end before the list is drawn.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        frame(list);
    }

    private static void swipe(RecyclerView list, int position) {
        View r = row(list, position);
        float y = r.getTop() + r.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        touch(list, down, MotionEvent.ACTION_DOWN, 10, y);
        for (int step = 1; step <= 10; step++) {
            // Each move adds a twelfth of the list width. For a width of 720 the steps add 60 px,
            // and the tenth ends at x 610.
            touch(list, down, MotionEvent.ACTION_MOVE, 10 + list.getWidth() * step / 12f, y);
            ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
        }
        touch(list, down, MotionEvent.ACTION_UP, 10 + list.getWidth() * 10 / 12f, y);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    /** Draws the list as the screen does each frame; the touch helper drops its ended animations then. */
    private static void frame(RecyclerView list) {
        list.draw(new Canvas(Bitmap.createBitmap(list.getWidth(), list.getHeight(), Bitmap.Config.ARGB_8888)));
    }

    private static void touch(RecyclerView list, long down, int action, float x, float y) {
        // Every event of a gesture carries the same down time and the current time as its event
        // time. Each one is recycled once it has been dispatched.
        MotionEvent event = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0);
        list.dispatchTouchEvent(event);
        event.recycle();
    }
}
