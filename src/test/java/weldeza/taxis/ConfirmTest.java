/*
 * Drives the Confirm screen on its own, built from an intent like the one MainActivity.order makes
 * for a "conf " line, and checks its labels, the result it finishes with, and how it reads and
 * changes MainActivity's static countdown, link and GPS flags. reset runs before each test because
 * those statics outlive any one screen.
 */
package weldeza.taxis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class ConfirmTest {

	@Before
	public void reset() {
		Screens.sound();
		// 4:07 matches the min and sec extras that build puts in the intent, so the labels and
		// time_update agree.
		MainActivity.confirm_min = 4;
		MainActivity.confirm_sec = 7;
		MainActivity.connected = false;
		MainActivity.fixed_GPS = false;
		MainActivity.sending = false;
		MainActivity.data_to_send = "";
		MainActivity.time_up = false;
	}

	/**
	 * setup() takes the screen through create, start and resume; with sound true a count starting
	 * at "10" shows on textView8, which stays invisible when false.
	 */
	ActivityController<Confirm> build(boolean sound) {
		Intent in = new Intent(RuntimeEnvironment.getApplication(), Confirm.class)
				.putExtra("service data", "conf Calle Mayor 5\nCliente Ana\nC123")
				.putExtra("min", 4).putExtra("sec", 7).putExtra("sound", sound);
		return Robolectric.buildActivity(Confirm.class, in).setup();
	}

	/**
	 * Asserting finish first makes a button that leaves the screen open fail here.
	 */
	Intent result(Confirm confirm) {
		assertTrue(confirm.isFinishing());
		return shadowOf(confirm).getResultIntent();
	}

	@Test
	public void showsTheServiceAndTheCountdown() {
		Confirm confirm = build(false).get();
		assertEquals("Calle Mayor 5", Screens.text(confirm, R.id.textView1));
		assertEquals("Cliente Ana", Screens.text(confirm, R.id.textView2));
		assertEquals("4", Screens.text(confirm, R.id.textView4));
		// Seconds are padded to two digits, so 7 shows as "07"; minutes are not padded.
		assertEquals("07", Screens.text(confirm, R.id.textView5));
		assertEquals(View.INVISIBLE, confirm.findViewById(R.id.textView8).getVisibility());
	}

	@Test
	public void confirmAbortAndSendAnswer() {
		Confirm confirm = build(false).get();
		Screens.click(confirm, "Confirmar");
		assertEquals("Servicio confirmado.", result(confirm).getStringExtra("reply"));
		// Exactly one extra is non-empty, because MainActivity.onActivityResult sends "reply" when
		// it has text and "time" otherwise.
		assertEquals("", result(confirm).getStringExtra("time"));

		confirm = build(false).get();
		Screens.click(confirm, "Abortar");
		assertEquals("Servicio abortado.", result(confirm).getStringExtra("reply"));
		assertEquals("", result(confirm).getStringExtra("time"));

		confirm = build(false).get();
		Screens.click(confirm, "Enviar");
		assertEquals("", result(confirm).getStringExtra("reply"));
		assertEquals("4:07", result(confirm).getStringExtra("time"));
	}

	@Test
	public void typedTextIsDeletedOrKeptWhenRecreated() {
		ActivityController<Confirm> controller = build(false);
		EditText et1 = (EditText) controller.get().findViewById(R.id.editText1);
		et1.setText("x");
		Screens.click(controller.get(), "Borrar");
		assertEquals("", et1.getText().toString());

		et1.setText("llego en 5");
		// recreate() rebuilds the activity, and controller.get() now returns the new instance,
		// which must still hold the typed text.
		controller.recreate();
		assertEquals("llego en 5", Screens.text(controller.get(), R.id.editText1));
	}

	@Test
	public void quickReplyNeedsTheLinkAndTheGpsAndStopsTheCount() throws Exception {
		final Confirm confirm = build(true).get();
		assertEquals("10", Screens.text(confirm, R.id.textView8));
		Screens.waitFor(() -> Screens.text(confirm, R.id.textView8).equals("9"));

		MainActivity.connected = true;
		Screens.click(confirm, "Uno");
		// With the link up but no GPS fix, Uno must queue nothing for the send loop.
		assertFalse(MainActivity.sending);

		MainActivity.fixed_GPS = true;
		Screens.click(confirm, "Uno");
		assertTrue(MainActivity.sending);
		assertEquals("msg 1", MainActivity.data_to_send);
		assertEquals("Confirmando...", Screens.text(confirm, R.id.textView7));
		// The sleep lets timer ticks post; the always-true wait runs them once, and the count must
		// still read "10".
		Thread.sleep(1500);
		Screens.waitFor(() -> true);
		assertEquals("10", Screens.text(confirm, R.id.textView8));
	}

	@Test
	public void countingOutClosesTheScreen() throws Exception {
		final Confirm confirm = build(true).get();
		// Starting the count at 1 lets it run out within the wait.
		confirm.count = 1;
		Screens.waitFor(() -> confirm.isFinishing());
		assertTrue(MainActivity.time_up);
		// Running out sets time_up and also rewrites MainActivity's countdown, here to 1:00 rather
		// than the 4:07 from reset.
		assertEquals(1, (int) MainActivity.confirm_min);
		assertEquals(0, (int) MainActivity.confirm_sec);
	}

	@Test
	public void timeUpdateShowsTheCountdownAndClosesAtOneSecond() {
		Confirm confirm = build(false).get();
		MainActivity.confirm_min = 3;
		MainActivity.confirm_sec = 5;
		// time_update is static, reads MainActivity's minutes and seconds and acts on the open
		// screen: 3 and 5 show as "3" and "05".
		Confirm.time_update();
		assertEquals("3", Screens.text(confirm, R.id.textView4));
		assertEquals("05", Screens.text(confirm, R.id.textView5));
		assertFalse(confirm.isFinishing());

		MainActivity.confirm_min = 0;
		MainActivity.confirm_sec = 1;
		Confirm.time_update();
		assertTrue(confirm.isFinishing());
	}

	@Test
	public void messagingReplyIsPassedOn() {
		Confirm confirm = build(false).get();
		Screens.click(confirm, "Mensaje");
		// The test builds Messaging from the intent Confirm started and hands its result back, as
		// Android would.
		Intent request = shadowOf(confirm).getNextStartedActivity();
		Messaging messaging = Robolectric.buildActivity(Messaging.class, request).setup().get();
		((EditText) messaging.findViewById(R.id.editText1)).setText("abc");
		Screens.click(messaging, "Enviar");
		shadowOf(confirm).receiveResult(request, shadowOf(messaging).getResultCode(), shadowOf(messaging).getResultIntent());
		assertEquals("msg abc", result(confirm).getStringExtra("reply"));
	}
}
