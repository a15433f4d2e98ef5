/*
 * Checks how Inbox lays out the semicolon-separated "msg data" line.
 */
package weldeza.taxis;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class InboxTest {

	Inbox open(String msg_data) {
		Intent in = new Intent(RuntimeEnvironment.getApplication(), Inbox.class).putExtra("msg data", msg_data);
		return Robolectric.buildActivity(Inbox.class, in).setup().get();
	}

	@Test
	public void showsEachFieldButTheFirst() {
		// The first field is dropped and each remaining field is followed by a blank line.
		assertEquals("a\n\nb\n\n", Screens.text(open("x;a;b"), R.id.textView1));
	}

	@Test
	public void emptyDataShowsThePlaceholder() {
		// An empty line shows the placeholder.
		assertEquals("<vac\ufffdo>", Screens.text(open(""), R.id.textView1));
	}
}
