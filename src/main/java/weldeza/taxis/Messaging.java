/*
 * Lets the driver type free text and returns it to the caller as the "reply" extra, prefixed with
 * "msg ", so "hello" becomes "msg hello"; delete only clears the field.
 */
package weldeza.taxis;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;

public class Messaging extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_messaging);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_messaging, menu);
		return true;
	}
	
	  /**
	   * Confirm.onActivityResult reads this "reply" and passes it on.
	   */
	  public void send(View view){
	    	final EditText et1 = (EditText) findViewById(R.id.editText1);
	    	Intent in = new Intent();
	        in.putExtra("reply", "msg " + et1.getText().toString());
	        setResult(RESULT_OK, in);
	        
	        finish();
	        
	    }
	  
	    public void delete(View view){
	    	final EditText et1 = (EditText) findViewById(R.id.editText1);
	    	et1.setText("");
	    	
	    }
}
