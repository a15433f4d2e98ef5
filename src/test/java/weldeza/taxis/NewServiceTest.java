/*
 * Opens New_Service with a two-line offer like the one MainActivity builds for a serv line, then
 * checks its labels, the replies of its two buttons and the countdown that ends the offer.
 */
package weldeza.taxis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NewServiceTest {

	@Before
	public void sound() {
		// The app's sounds are registered before each test so the screen can load them.
		Screens.sound();
	}

	New_Service open() {
		Intent in = new Intent(RuntimeEnvironment.getApplication(), New_Service.class)
				.putExtra("service data", "serv Calle Mayor 5\nCliente Ana");
		return Robolectric.buildActivity(New_Service.class, in).setup().get();
	}

	String reply(New_Service offer) {
		return shadowOf(offer).getResultIntent().getStringExtra("reply");
	}

	@Test
	public void showsTheOfferAndAnswers() {
		New_Service offer = open();
		// The "serv " prefix is dropped from the first line.
		assertEquals("Calle Mayor 5", Screens.text(offer, R.id.textView7));
		assertEquals("Cliente Ana", Screens.text(offer, R.id.textView2));
		Screens.click(offer, "Aceptar");
		assertEquals("Servicio aceptado.", reply(offer));
		assertTrue(offer.isFinishing());

		offer = open();
		Screens.click(offer, "Rechazar");
		assertEquals("Servicio no aceptado.", reply(offer));
		assertTrue(offer.isFinishing());
	}

	@Test
	public void ticksCountDownAndTheOfferExpiresAtZero() throws Exception {
		final New_Service offer = open();
		// A slow first tick can let several ticks run in one go, so only the fall is checked.
		Screens.waitFor(() -> !Screens.text(offer, R.id.textView1).isEmpty());
		final int shown = Integer.parseInt(Screens.text(offer, R.id.textView1));
		assertTrue(shown < 15);
		Screens.waitFor(() -> Integer.parseInt(Screens.text(offer, R.id.textView1)) < shown);

		// Setting the field to 0 lets the offer expire without waiting out the whole count.
		offer.timer = 0;
		Screens.waitFor(() -> offer.isFinishing());
		// An expired offer still finishes with a reply, which MainActivity forwards like any
		// other.
		assertEquals("Servicio caducado.", reply(offer));
	}
}
