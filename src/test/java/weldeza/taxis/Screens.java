package weldeza.taxis;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/*
 * What the tests share: the sound stand-in, a click on a button by its word,
 * and a wait for the timers and the link, which post to the UI thread.
 */
class Screens {

	/** Robolectric's MediaPlayer plays the app's two sounds. */
	static void sound() {
		for (int raw : new int[] {R.raw.beep, R.raw.cartaxis}) {
			ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://weldeza.taxis/" + raw),
					new ShadowMediaPlayer.MediaInfo(500, 0));
		}
	}

	static void click(Activity activity, String word) {
		ArrayList<View> found = new ArrayList<View>();
		activity.getWindow().getDecorView().findViewsWithText(found, word, View.FIND_VIEWS_WITH_TEXT);
		for (View view : found) {
			if ((view instanceof Button) && ((Button) view).getText().toString().equals(word)) {
				view.performClick();
				return;
			}
		}
		throw new AssertionError("no button " + word);
	}

	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** Runs what was posted to the UI thread until the condition holds, for 5 s at most. */
	static void waitFor(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 100; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) return;
			Thread.sleep(50);
		}
		throw new AssertionError("timed out");
	}
}
