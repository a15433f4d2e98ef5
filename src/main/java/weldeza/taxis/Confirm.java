/*
 * Shows a pending service and lets the driver confirm it, abort it, report the time left or answer
 * with a message. The "service data" extra supplies the text, and a minutes:seconds clock is drawn
 * from MainActivity.confirm_min and confirm_sec. The static time_update and rt let other code
 * redraw that clock and status through the static view fields. When the "sound" extra is true, a
 * ten-second countdown runs on a Timer whose ticks TT posts to the UI thread. Each button returns
 * a result Intent with "reply" and "time" extras or queues a message in MainActivity.data_to_send.
 */
package weldeza.taxis;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.util.Timer;
import java.util.TimerTask;

/*
 * Shows the data of a service waiting for confirmation and lets the driver
 * confirm it, abort it or answer with one of the predefined messages.
 */

public class Confirm extends Activity {
	
	/**
	 * The static activity and views are set in onCreate and read by time_update and rt, so those
	 * two must not run before onCreate.
	 */
	static Activity me;
	static TextView tv4;
	static TextView tv5;
	public static TextView tv7;
	
	Integer timer = 300;
    Timer timer1 = new Timer();
	
	String code = "";
	/**
	 * Seconds left on the sound countdown shown in textView8; TimerMethod lowers it by one per
	 * tick.
	 */
	Integer count = 10;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_confirm);
		
		// Clears the expiry flag on each start so an earlier countdown's expiry does not carry
		// over.
		MainActivity.time_up = false;
		
    	tv4 = (TextView) findViewById(R.id.textView4);
    	tv5 = (TextView) findViewById(R.id.textView5);
    	
        tv4.setText(MainActivity.confirm_min.toString());
        // Pads seconds to two digits, so 7 shows as "07" and 12 stays "12".
        if (MainActivity.confirm_sec < 10){
        	tv5.setText("0" + MainActivity.confirm_sec.toString());
		}else{
			tv5.setText(MainActivity.confirm_sec.toString());
		}

        tv7 = (TextView) findViewById(R.id.textView7);

	        TextView tv8 = (TextView) findViewById(R.id.textView8);
	        tv8.setText(count.toString());
	        
		 // Lets the static time_update finish this activity.
		 me = this;
		if (savedInstanceState != null)
		{
			// We are being restored! Fetch out previous message and update!
			final EditText et1 = (EditText) findViewById(R.id.editText1);
			et1.setText(savedInstanceState.getString("txt"));		}
		 
		// Splits on "\n" or "\r\n"; the data needs at least three lines, or lines[2] throws.
		String [ ] lines = getIntent ().getExtras ().get ( "service data" ).toString ().split( "\\r?\\n" );
		code = lines[2];
		
		TextView tv1 = (TextView) findViewById(R.id.textView1);
		// Drops the first five characters of the first line, so the line must be at least five
		// long.
		tv1.setText(lines[0].substring(5));

		TextView tv2 = (TextView) findViewById(R.id.textView2);
		tv2.setText(lines[1]);
		
		try{
		    // Bundle.getInt gives 0 for a missing key, so without "min" and "sec" the clock shows
		    // 0:00.
		    Integer min = getIntent().getExtras().getInt("min");
		    Integer sec = getIntent().getExtras().getInt("sec");
		    
	        tv4.setText(min.toString());
	        if (sec < 10){
	        	tv5.setText("0" + sec.toString());
			}else{
				tv5.setText(sec.toString());
			}
		}
		catch(Exception e){
			e.printStackTrace();
		}
		
		Boolean sound = getIntent().getExtras().getBoolean("sound");
		if (sound){
			MediaPlayer mp = MediaPlayer.create(getBaseContext(), R.raw.cartaxis);
			mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer player) {
					player.release();
				}
			});
	        mp.start();
			// The first tick comes after one second, then one each second, so ten ticks bring
			// count from 10 to 0.
			timer1.schedule(new TT(), 1000, 1000);
		}
		else
		{
			// Without sound no countdown is scheduled, so its number is hidden.
			tv8.setVisibility(View.INVISIBLE);
		}
		
		

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_confirm, menu);
		return true;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Stops the timer so no tick reaches TimerMethod after the activity is gone.
		timer1.cancel();
	}

	public static void time_update(){
		// Finishes when the shared clock reads 0:01, so the screen closes before showing 0:00; it
		// touches views, so it must run on the UI thread.
		if ((MainActivity.confirm_min == 0) && (MainActivity.confirm_sec == 1)){
			me.finish();
		}else{
	        tv4.setText(MainActivity.confirm_min.toString());
	        if (MainActivity.confirm_sec < 10){
	        	tv5.setText("0" + MainActivity.confirm_sec.toString());
			}else{
				tv5.setText(MainActivity.confirm_sec.toString());
			}
		}
	}
	 
	 
	 /**
	  * Runs once a second on the UI thread through TT.
	  */
	 public void TimerMethod()
	    {
	        count = count-1;
	        TextView tv8 = (TextView) findViewById(R.id.textView8);
	        tv8.setText(count.toString());

	        
	        // At zero it sets time_up, sets the shared clock to 1:00 and closes without calling
	        // setResult, so the caller gets RESULT_CANCELED and no data.
	        if (count == 0){	        
	        	MainActivity.time_up = true;
	        	
	        	MainActivity.confirm_min = 1;
	        	MainActivity.confirm_sec = 0;
	        	//CANCELAMOS EL TIMER
	            timer1.cancel();
	            tv4.setText("5");
            	tv5.setText("00");
	            
		        	finish();
	            return;
	        }

	    }

    /**
     * Returns the abort reply with an empty "time", stops the countdown and closes; the local
     * views shadow the static ones.
     */
    public void Abort(View view){

		TextView tv4 = (TextView) findViewById(R.id.textView4);
		TextView tv5 = (TextView) findViewById(R.id.textView5);
    	
    	Intent in = new Intent();
        in.putExtra("reply", "Servicio abortado.");
        in.putExtra("time", "");
        setResult(RESULT_OK, in);
        
        
      //CANCELAMOS EL TIMER
        timer1.cancel();
        tv4.setText("5");
    	tv5.setText("00");
        finish();
    }
    
    /**
     * Same steps as Abort but with the confirm reply.
     */
    public void Confirm(View view){

		TextView tv4 = (TextView) findViewById(R.id.textView4);
		TextView tv5 = (TextView) findViewById(R.id.textView5);
    	
    	Intent in = new Intent();
        in.putExtra("reply", "Servicio confirmado.");
        in.putExtra("time", "");
        setResult(RESULT_OK, in);
        
        
      //CANCELAMOS EL TIMER
        timer1.cancel();
        tv4.setText("5");
    	tv5.setText("00");
        finish();
    }
    
    /**
     * Returns no reply text but the clock as shown, such as "4:07", with "sound" true; the timer
     * stops in onDestroy.
     */
    public void send(View view){
		TextView tv4 = (TextView) findViewById(R.id.textView4);
		TextView tv5 = (TextView) findViewById(R.id.textView5);
    	
    	Intent in = new Intent();
    	in.putExtra("reply", "");
    	in.putExtra("time", tv4.getText() + ":" + tv5.getText());
    	in.putExtra("sound", true);
    	setResult(RESULT_OK, in);
    	
    	finish();
        
    }
    
    public void delete(View view){
    	final EditText et1 = (EditText) findViewById(R.id.editText1);
    	et1.setText("");
    }
    
    /**
     * Request code 2; whatever Messaging returns is handled in onActivityResult.
     */
    public void msging(View view){
        Intent in = new Intent(this, Messaging.class);
        startActivityForResult(in, 2);
    }
    
    @Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Messaging closed without sending anything
        if (data == null) return;
        // Forwards Messaging's reply, such as "msg hello", without a "time" extra, whatever the
        // request or result code.
        Intent in = new Intent();
        in.putExtra("reply", data.getExtras().getString("reply"));
        setResult(RESULT_OK, in);
        finish();
    	
    }
	
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
	    // Save UI state changes to the savedInstanceState.
	    // This bundle will be passed to onCreate if the process is
	    // killed and restarted.
	    super.onSaveInstanceState(savedInstanceState);
	    
	    final EditText et1 = (EditText) findViewById(R.id.editText1);
	    final TextView tv4 = (TextView) findViewById(R.id.textView4);
	    final TextView tv5 = (TextView) findViewById(R.id.textView5);

	    // onCreate reads back only "txt"; the clock is redrawn from the MainActivity fields.
	    savedInstanceState.putString("txt", et1.getText().toString());
	    savedInstanceState.putString("min", tv4.getText().toString());
	    savedInstanceState.putString("sec", tv5.getText().toString());
	  }

	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
	}
	
	/**
	 * Does nothing unless connected and the GPS is fixed. Queues "msg 1" and hides the countdown,
	 * resetting it to "10".
	 */
	public void one(View view){
		if ((MainActivity.connected) && (MainActivity.fixed_GPS)){
			MainActivity.data_to_send = "msg 1";
			MainActivity.sending = true;
			
			//CANCELAMOS EL TIMERRR
	        timer1.cancel();
			
			TextView tv8 = (TextView) findViewById(R.id.textView8);
			tv8.setVisibility(View.INVISIBLE);
		    tv8.setText("10");
		    TextView tv7 = (TextView) findViewById(R.id.textView7);
			tv7.setText("Confirmando...");
		}
	}
	  /**
	   * Same as one, queuing "msg 2".
	   */
	  public void two(View view){
			if ((MainActivity.connected) && (MainActivity.fixed_GPS)){
				MainActivity.data_to_send = "msg 2";
				MainActivity.sending = true;
				
				//CANCELAMOS EL TIMERRR
		        timer1.cancel();
				
				TextView tv8 = (TextView) findViewById(R.id.textView8);
				tv8.setVisibility(View.INVISIBLE);
			    tv8.setText("10");
			    TextView tv7 = (TextView) findViewById(R.id.textView7);
				tv7.setText("Confirmando...");
			}
	}
	  /**
	   * Same as one, queuing "msg 3".
	   */
	  public void three(View view){
			if ((MainActivity.connected) && (MainActivity.fixed_GPS)){
				MainActivity.data_to_send = "msg 3";
				MainActivity.sending = true;
				
				//CANCELAMOS EL TIMERRR
		        timer1.cancel();
				
				TextView tv8 = (TextView) findViewById(R.id.textView8);
				tv8.setVisibility(View.INVISIBLE);
			    tv8.setText("10");
			    TextView tv7 = (TextView) findViewById(R.id.textView7);
				tv7.setText("Confirmando...");
			}
	}
	  /**
	   * Same as one, queuing "msg 4".
	   */
	  public void four(View view){
			if ((MainActivity.connected) && (MainActivity.fixed_GPS)){
				MainActivity.data_to_send = "msg 4";
				MainActivity.sending = true;
				
				//CANCELAMOS EL TIMERRR
		        timer1.cancel();
				
				TextView tv8 = (TextView) findViewById(R.id.textView8);
				tv8.setVisibility(View.INVISIBLE);
			    tv8.setText("10");
			    TextView tv7 = (TextView) findViewById(R.id.textView7);
				tv7.setText("Confirmando...");
			}
	}
	  /**
	   * Same as one, queuing "msg 5".
	   */
	  public void five(View view){
			if ((MainActivity.connected) && (MainActivity.fixed_GPS)){
				MainActivity.data_to_send = "msg 5";
				MainActivity.sending = true;
				
				//CANCELAMOS EL TIMERRR
		        timer1.cancel();
				
				TextView tv8 = (TextView) findViewById(R.id.textView8);
				tv8.setVisibility(View.INVISIBLE);
			    tv8.setText("10");
			    TextView tv7 = (TextView) findViewById(R.id.textView7);
				tv7.setText("Confirmando...");
			}
	}
	  
	  /**
	   * Timer tasks run on the Timer's own thread, so each tick is posted to the UI thread, where
	   * TimerMethod may change views.
	   */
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
	  
	  
	  /**
	   * Shows the confirmed status text; tv7 must have been set by onCreate.
	   */
	  public static void rt(){
		  	tv7.setText("Tiempo\nConfirmado");
		}
}
