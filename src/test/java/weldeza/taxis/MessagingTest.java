/*
 * Checks Messaging alone: Borrar empties the text field, and Enviar finishes with RESULT_OK and
 * the text, prefixed by "msg ", as "reply", which Confirm passes on.
 */
package weldeza.taxis;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MessagingTest {

	@Test
	public void sendPrefixesTheTextAndDeleteEmptiesIt() {
		Messaging messaging = Robolectric.setupActivity(Messaging.class);
		EditText et1 = (EditText) messaging.findViewById(R.id.editText1);
		et1.setText("xyz");
		Screens.click(messaging, "Borrar");
		assertEquals("", et1.getText().toString());

		et1.setText("abc");
		// The prefix gives typed messages the same form as the quick replies, such as "msg 1".
		Screens.click(messaging, "Enviar");
		assertEquals(Activity.RESULT_OK, shadowOf(messaging).getResultCode());
		assertEquals("msg abc", shadowOf(messaging).getResultIntent().getStringExtra("reply"));
		assertEquals(true, messaging.isFinishing());
	}
}
