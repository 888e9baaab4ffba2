/*
 * Opens the market details page for this app's package name with "pro" appended, ignores any
 * launch failure, and finishes at once, so it shows nothing of its own.
 */
package mobi.rennovik.eraser;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

public class ShareActivity extends Activity {
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		try{
		Uri marketUri = Uri.parse("market://details?id="+this.getPackageName()+"pro");
		startActivity(new Intent(Intent.ACTION_VIEW, marketUri));
		}catch (Exception ex){

			}
		finish();
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
	}
	
	@Override
	public void onPause(){
		super.onPause();
	}
}
