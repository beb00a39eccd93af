/*
 * Checks the link between MainActivity's entry buttons and Yowqk5bgS1Activity. Each button must
 * start the page with its entry's number as a string extra, and the page must map number n to
 * index n-1 of the entry_titles and entry_texts arrays. The first test clicks through a real
 * MainActivity from AppStart.startMain; the second builds the page straight from a hand-made
 * intent.
 */
package com.jaldemex.lucky_block_mod;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.Button;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The main screen's entries and the page each opens. */
@RunWith(RobolectricTestRunner.class)
public class EntriesTest {

    @Test
    public void bothButtonsOfAnEntryOpenItsPage() throws Exception {
        MainActivity main = AppStart.startMain();
        // The first and last entries bound the range, and each is checked through both its image
        // button and its text button.
        int[][] pairs = {{R.id.imgoYowqk5bgBtn1, R.id.buttnYowqk5bg1}, {R.id.imgoYowqk5bgBtn8, R.id.buttnYowqk5bg8}};
        String[] entries = {"1", "8"};
        for (int i = 0; i < pairs.length; i++) {
            for (int id : pairs[i]) {
                main.findViewById(id).performClick();
                // getNextStartedActivity takes the intent off the queue, so each click is read on
                // its own.
                Intent intent = shadowOf(main).getNextStartedActivity();
                assertEquals(Yowqk5bgS1Activity.class.getName(), intent.getComponent().getClassName());
                assertEquals(entries[i], intent.getStringExtra("kp9zc6tflmm"));
            }
        }

        // The page shows the title that the entry's button shows.
        Button button = main.findViewById(R.id.buttnYowqk5bg8);
        button.performClick();
        // The page is built from the intent MainActivity actually sent, so it gets the real extra.
        Yowqk5bgS1Activity page = Robolectric.buildActivity(Yowqk5bgS1Activity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        assertEquals(button.getText().toString(), ((TextView)page.findViewById(R.id.entry_title)).getText().toString());
    }

    @Test
    public void pageShowsTheEntryItIsGiven() {
        // "2" gives index 1 and "7" gives index 6: the extra is one-based and the arrays are
        // zero-based.
        assertPage("2", 1);
        assertPage("7", 6);
    }

    private static void assertPage(String extra, int index) {
        Intent intent = new Intent().putExtra("kp9zc6tflmm", extra);
        Yowqk5bgS1Activity page = Robolectric.buildActivity(Yowqk5bgS1Activity.class, intent).setup().get();
        assertEquals(page.getResources().getStringArray(R.array.entry_titles)[index],
                ((TextView)page.findViewById(R.id.entry_title)).getText().toString());
        assertEquals(page.getResources().getStringArray(R.array.entry_texts)[index],
                ((TextView)page.findViewById(R.id.entry_text)).getText().toString());
    }
}
