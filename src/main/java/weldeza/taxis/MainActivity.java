package weldeza.taxis;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.Socket;
import java.util.Timer;
import java.util.TimerTask;

/*
 * The launcher: keeps the link with the dispatch server, follows the GPS and
 * opens New_Service, Confirm and Inbox as the server asks.
 */

public class MainActivity extends Activity implements LocationListener {

	/**
	 * The dispatch server, this machine unless set otherwise.
	 */
	public static String server_ip = "127.0.0.1";
	public static int server_port = 5000;

	public static boolean time_up = false;
	public static boolean connected = false;
	public static boolean fixed_GPS = false;
	/**
	 * While true, the link sends data_to_send as one line and sets it back to false.
	 */
	public static boolean sending = false;
	public static String data_to_send = "";
	/**
	 * Countdown of the open Confirm, from 5:00.
	 */
	public static Integer confirm_min = 5;
	public static Integer confirm_sec = 0;

	Timer timer1;
	Socket socket;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		lm.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 0, this);

		new Link().start();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_main, menu);
		return true;
	}

	public void show_state() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				TextView tv1 = (TextView) findViewById(R.id.textView1);
				tv1.setText(connected ? "Conectado" : "Desconectado");
				TextView tv2 = (TextView) findViewById(R.id.textView2);
				tv2.setText(fixed_GPS ? "GPS fijado" : "GPS sin fijar");
			}
		});
	}

	/**
	 * Runs on the UI thread. lines holds the server's line and the lines that follow it.
	 */
	public void order(String[] lines) {
		if (lines[0].startsWith("serv ")) {
			Intent in = new Intent(this, New_Service.class);
			in.putExtra("service data", lines[0] + "\n" + lines[1]);
			startActivityForResult(in, 1);
		} else if (lines[0].startsWith("conf ")) {
			confirm_min = 5;
			confirm_sec = 0;
			Intent in = new Intent(this, Confirm.class);
			in.putExtra("service data", lines[0] + "\n" + lines[1] + "\n" + lines[2]);
			in.putExtra("min", confirm_min);
			in.putExtra("sec", confirm_sec);
			in.putExtra("sound", true);
			startActivityForResult(in, 2);
			timer1 = new Timer();
			timer1.schedule(new TT(), 1000, 1000);
		} else if (lines[0].startsWith("msg;")) {
			Intent in = new Intent(this, Inbox.class);
			in.putExtra("msg data", lines[0]);
			startActivity(in);
		} else if (lines[0].equals("time")) {
			Confirm.rt();
		}
	}

	/**
	 * A screen's non-empty "reply", else its non-empty "time", goes to the server. Confirm's
	 * return, with or without data, stops its countdown.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if ((requestCode == 2) && (timer1 != null)) timer1.cancel();
		if (data == null) return;
		String reply = data.getStringExtra("reply");
		if (TextUtils.isEmpty(reply)) reply = data.getStringExtra("time");
		if (TextUtils.isEmpty(reply)) return;
		data_to_send = reply;
		sending = true;
	}

	@Override
	public void onLocationChanged(Location location) {
		fixed_GPS = true;
		show_state();
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onProviderDisabled(String provider) {
	}

	/**
	 * Connects to the server and reads its lines, while a second thread sends data_to_send.
	 */
	private class Link extends Thread {

		@Override
		public void run() {
			try {
				socket = new Socket(server_ip, server_port);
				connected = true;
				show_state();
				new Thread() {
					@Override
					public void run() {
						send_loop();
					}
				}.start();
				BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), "UTF-8"));
				String line;
				while ((line = in.readLine()) != null) {
					final String[] lines = {line, "", ""};
					if (line.startsWith("serv ") || line.startsWith("conf ")) lines[1] = in.readLine();
					if (line.startsWith("conf ")) lines[2] = in.readLine();
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							order(lines);
						}
					});
				}
				socket.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			connected = false;
			show_state();
		}
	}

	void send_loop() {
		try {
			OutputStream out = socket.getOutputStream();
			while (connected) {
				if (sending) {
					out.write((data_to_send + "\n").getBytes("UTF-8"));
					sending = false;
				}
				Thread.sleep(100);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Once a second, the countdown drops by one second and the open Confirm shows it.
	 */
	private class TT extends TimerTask {

		@Override
		public void run() {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (confirm_sec == 0) {
						confirm_min = confirm_min - 1;
						confirm_sec = 59;
					} else {
						confirm_sec = confirm_sec - 1;
					}
					Confirm.time_update();
				}
			});
		}
	}
}
