/*
 * Activity that shows a crash notice dialog and, once its button is pressed, ends the app by
 * throwing a RuntimeException carrying the message passed in the launching intent.
 */
package jp.co.oblato.monsterstrike;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

public class AlertDialogActivity extends Activity {
    /**
     * Static so the nested Runnable can read it; onCreate overwrites it with the ERR_STRING extra,
     * which leaves it null when the intent lacks that extra, so this default text only shows if
     * onCreate has not yet run.
     */
    public static String errorMessage = "Unnown error.";

    @Override
    public final void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		Intent intent = getIntent();
		errorMessage = intent.getStringExtra("ERR_STRING");
		
        String title = this.getText(R.string.StartClushDialog_title).toString();
        String content = this.getText(R.string.StartClushDialog_body).toString();
        String button = this.getText(R.string.StartClushDialog_button).toString();

        
        AlertDialog.Builder builder = new AlertDialog.Builder( this );
        builder.setTitle(title);
        builder.setMessage(content);
        // Pressing the button schedules two nested 100 ms delays on the current thread's Handler,
        // so the exception is raised roughly 200 ms after the click, after onClick has returned
        // and from the looper rather than from the click handler.
        builder.setPositiveButton(button, new DialogInterface.OnClickListener(){
        	@Override
        	public void onClick(DialogInterface dialog, int which){
        		/**
        		 * ここで例外を発生させる。
        		 */
        		final Handler origin = new Handler();
        		
        		origin.postDelayed(
        				new Runnable() {
        					
        					@Override
        					public void run() {
                        		Handler handler1 = new Handler();
                        		
                        		handler1.postDelayed(
                        				new Runnable(){
                        					@Override
                        					public void run() {
                        						// Nothing here catches it, so it leaves the looper
                        						// and ends the process with errorMessage as its text
                        						// unless an uncaught-exception handler intervenes.
                        						throw new RuntimeException(errorMessage );
                        					}
                        					
                        				},
                        				100);
        					}
        				}, 100);
				}
        });
    
        AlertDialog dialog = builder.create();
        dialog.show();
	}
	
	@Override
	public final void onStart()
	{
		super.onStart();
	}

}
