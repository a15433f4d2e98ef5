/*
 * Plays the server over a real socket: each test writes lines to the app, checks the screen
 * MainActivity opens, feeds that screen's result back and reads what the send loop writes. Link
 * and the timers post to the UI thread, so the tests wait through Screens.waitFor, and start and
 * stop bracket every test so the static link state begins fresh.
 */
package weldeza.taxis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/*
 * Starts the app as Android does, through MainActivity, against the test's own
 * dispatch server on 127.0.0.1.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	ServerSocket server;
	Socket link;
	BufferedReader from_app;
	/**
	 * Opened with autoflush, which println triggers but print does not.
	 */
	PrintWriter to_app;
	MainActivity main;

	@Before
	public void start() throws Exception {
		Screens.sound();
		MainActivity.fixed_GPS = false;
		MainActivity.sending = false;
		// Port 0 lets the system pick a free port; one queued connection is enough for the app.
		server = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
		// This timeout and the one on link turn a missing connection or line into a failure after
		// five seconds instead of a hang.
		server.setSoTimeout(5000);
		// Set before the activity starts, because onCreate starts Link, which connects at once to
		// server_port on the default 127.0.0.1.
		MainActivity.server_port = server.getLocalPort();
		main = Robolectric.setupActivity(MainActivity.class);
		link = server.accept();
		link.setSoTimeout(5000);
		from_app = new BufferedReader(new InputStreamReader(link.getInputStream(), "UTF-8"));
		to_app = new PrintWriter(link.getOutputStream(), true);
		Screens.waitFor(() -> Screens.text(main, R.id.textView1).equals("Conectado"));
	}

	@After
	public void stop() throws Exception {
		link.close();
		server.close();
		// Waiting for connected to fall also ends the send loop, which runs only while connected
		// is true.
		Screens.waitFor(() -> !MainActivity.connected);
	}

	/**
	 * serv and conf lines open their screen with startActivityForResult and msg lines with
	 * startActivity, so each case reads its own queue.
	 */
	Intent opened(boolean for_result) throws Exception {
		final ShadowActivity shadow = shadowOf(main);
		if (for_result) {
			Screens.waitFor(() -> shadow.peekNextStartedActivityForResult() != null);
			return shadow.getNextStartedActivityForResult().intent;
		}
		Screens.waitFor(() -> shadow.peekNextStartedActivity() != null);
		return shadow.getNextStartedActivity();
	}

	void fix_GPS() throws Exception {
		LocationManager lm = (LocationManager) main.getSystemService(Context.LOCATION_SERVICE);
		// Reaches the listener MainActivity registered in onCreate, which sets fixed_GPS and
		// refreshes textView2.
		shadowOf(lm).simulateLocation(new Location(LocationManager.GPS_PROVIDER));
		Screens.waitFor(() -> Screens.text(main, R.id.textView2).equals("GPS fijado"));
	}

	void answer(Intent request, Activity screen) {
		// Passes the screen's result to MainActivity.onActivityResult with the original request's
		// code, as Android does when the screen finishes.
		shadowOf(main).receiveResult(request, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
	}

	@Test
	public void gpsFixIsShown() throws Exception {
		assertEquals("GPS sin fijar", Screens.text(main, R.id.textView2));
		fix_GPS();
		assertTrue(MainActivity.fixed_GPS);
	}

	@Test
	public void offerOpensNewServiceAndItsAnswerReachesTheServer() throws Exception {
		to_app.print("serv Calle Mayor 5\nCliente Ana\n");
		// print does not trigger the autoflush, hence the explicit flush.
		to_app.flush();
		Intent request = opened(true);
		assertEquals(New_Service.class.getName(), request.getComponent().getClassName());
		// Link read the line after the serv line, and order joined the two with a newline.
		assertEquals("serv Calle Mayor 5\nCliente Ana", request.getStringExtra("service data"));

		New_Service offer = Robolectric.buildActivity(New_Service.class, request).setup().get();
		Screens.click(offer, "Aceptar");
		answer(request, offer);
		assertEquals("Servicio aceptado.", from_app.readLine());
	}

	@Test
	public void confirmedServiceCountsDownAndTakesQuickReplies() throws Exception {
		to_app.print("conf Calle Mayor 5\nCliente Ana\nC123\n");
		to_app.flush();
		Intent request = opened(true);
		assertEquals("conf Calle Mayor 5\nCliente Ana\nC123", request.getStringExtra("service data"));
		assertTrue(request.getBooleanExtra("sound", false));
		final Confirm confirm = Robolectric.buildActivity(Confirm.class, request).setup().get();
		// order resets the countdown to 5:00 before opening Confirm; the first tick, a second
		// later, makes it 4:59.
		assertEquals("5", Screens.text(confirm, R.id.textView4));
		assertEquals("00", Screens.text(confirm, R.id.textView5));
		Screens.waitFor(() -> Screens.text(confirm, R.id.textView5).equals("59"));
		assertEquals("4", Screens.text(confirm, R.id.textView4));

		fix_GPS();
		// The link is up and the GPS is now fixed, so Uno queues "msg 1".
		Screens.click(confirm, "Uno");
		assertEquals("msg 1", from_app.readLine());
		// A "time" line makes order call Confirm.rt, seen here as textView7's new text.
		to_app.println("time");
		Screens.waitFor(() -> Screens.text(confirm, R.id.textView7).equals("Tiempo\nConfirmado"));

		// A screen closed without data sends nothing; Confirm's time goes when its reply is empty.
		main.onActivityResult(1, Activity.RESULT_CANCELED, null);
		// Nothing runs on the UI thread between reading the labels and the click, so no tick can
		// change the time in between.
		String time = Screens.text(confirm, R.id.textView4) + ":" + Screens.text(confirm, R.id.textView5);
		Screens.click(confirm, "Enviar");
		answer(request, confirm);
		assertEquals(time, from_app.readLine());

		// Once Confirm has returned, the countdown stops.
		Integer sec = MainActivity.confirm_sec;
		Thread.sleep(1500);
		Screens.waitFor(() -> true);
		// Request code 2 cancelled timer1, so the seconds no longer change.
		assertEquals(sec, MainActivity.confirm_sec);
	}

	@Test
	public void messageOpensInbox() throws Exception {
		to_app.println("msg;hola;adios");
		Intent request = opened(false);
		assertEquals(Inbox.class.getName(), request.getComponent().getClassName());
		assertEquals("msg;hola;adios", request.getStringExtra("msg data"));
	}

	@Test
	public void droppedLinkIsShown() throws Exception {
		link.close();
		// Closing the server side ends the app's readLine, so Link clears connected and shows it.
		Screens.waitFor(() -> Screens.text(main, R.id.textView1).equals("Desconectado"));
	}
}
