/*
 * Offers a new service for a fifteen-second window. It shows the first line of the "service data"
 * extra without its first five characters, and the second line below it. A Timer tick, posted to
 * the UI thread by TT, lowers the count once a second and beeps. The result Intent's "reply" extra
 * carries acceptance, rejection or, when the count runs out, expiry.
 */
package weldeza.taxis;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import java.util.Timer;
import java.util.TimerTask;

public class New_Service extends Activity {

	Integer timer = 15;
	Timer timer1 = new Timer();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_new__service);	
       
		// Delay 0 makes the first tick run at once, so the display goes from 14 down to 0 and the
		// tick after 0 expires the offer, about fifteen seconds after start.
		timer1.schedule(new TT(), 0, 1000);
        
		String new_service = getIntent ().getExtras ().get ( "service data" ).toString ();
		TextView tv = (TextView) findViewById(R.id.textView7);
		
		String [ ] lines = new_service.split( "\\r?\\n" );
		tv.setText(lines[0].substring(5));

		TextView tv2 = (TextView) findViewById(R.id.textView2);
		tv2.setText (lines[1]);
		
	}
    public void TimerMethod()
    {
        // Called once a second on the UI thread: counts down and beeps,
        // the service expires when the count reaches zero.
        if (timer == 0){
            Intent in = new Intent();
            in.putExtra("reply", "Servicio caducado.");
            setResult(RESULT_OK, in);
            
          //CANCELAMOS EL TIMER
            timer1.cancel();
            finish();
        }
        else{
        	if (timer == -1) return;
        	
        	timer = timer-1;
        	TextView tv1 = (TextView) findViewById(R.id.textView1);
        	tv1.setText(timer.toString());
        	// A new player is made for each beep and released when it finishes playing.
        	MediaPlayer mp = MediaPlayer.create(getBaseContext(), R.raw.beep);
        	mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
        		@Override
        		public void onCompletion(MediaPlayer player) {
        			player.release();
        		}
        	});
        	mp.start();
        }
    }
	
	private class TT extends TimerTask{
        
        @Override
        public void run() {
            runOnUiThread(new Runnable() {
                 @Override
                 public void run() {
                     TimerMethod();
                 }
            });
        }
    }
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_new__service, menu);
		return true;
	
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Stops the timer so no tick runs after the activity is destroyed.
		timer1.cancel();
	}
	
	 public void Accepted(View view){
	    	Intent in = new Intent();
	        in.putExtra("reply", "Servicio aceptado.");
	        setResult(RESULT_OK, in);
	        
	      //CANCELAMOS EL TIMER
	        timer1.cancel();
	        finish();
	        
	    }
	 
	    public void Rejected(View view){
	    	Intent in = new Intent();
	        in.putExtra("reply", "Servicio no aceptado.");
	        setResult(RESULT_OK, in);
	        
	      //CANCELAMOS EL TIMER
	        timer1.cancel();
	        finish();
	    }
}
