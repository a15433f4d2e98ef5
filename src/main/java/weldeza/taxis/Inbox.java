package weldeza.taxis;

import android.app.Activity;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.Menu;
import android.widget.TextView;

public class Inbox extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_inbox);
		
		// Fields are separated by ';'. For "a;b;c" the screen shows "b" and "c", each followed by
		// a blank line.
		String msg_data = getIntent().getExtras().get("msg data").toString();

		TextView tv1 = (TextView) findViewById(R.id.textView1);
		
		if (!msg_data.equals(""))
		{
			// the first field is skipped, every other one is shown as a message
			final String [ ] msg_body = msg_data.split( "\\;" );
			String text = "";
			// Data without any ';' has a single field and leaves the text empty.
			for (int i = 1; i < msg_body.length; i++){
				text = text + msg_body[i] + "\n" + "\n";
			}
			
			
			tv1.setMovementMethod(new ScrollingMovementMethod());
			tv1.setText(text);
		}
		else
		{
			// An empty extra shows the fixed placeholder instead.
			tv1.setText("<vac\ufffdo>");
		}
		
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_inbox, menu);
		return true;
	}

}
