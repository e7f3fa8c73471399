/*
 * Settings and help screen that reads and writes the sound and vibration flags in the "user"
 * preferences and routes every other button to a dialog, the store page or a mail compose screen.
 * onCreate restores each toggle from its stored string and binds ToggleListner and ButtonListner.
 * Back starts Menu instead of closing normally.
 */
package wei.talktalk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.google.android.gms.ads.AdView;

public class More extends Activity {
	/**
	 * Their checked state mirrors the "setsound" and "setvib" strings. Each click writes "on" or
	 * "off".
	 */
	private ToggleButton more_sound,more_vib;
	private SharedPreferences mydata;
	private SharedPreferences.Editor editor;
	/**
	 * Used only for the explanation dialogs of the two hidden buttons.
	 */
	private CustomerDialog CD;
	AdView adView;
	private Button more_bug,more_suggest,more_cooperation,more_evaluate,button1,button2,button3,button4,more_topic,more_count,more_groupvhat;
	private TextView more_tt,textView1,textView2;
	/** Called when the activity is first created. */
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.more);
        CD = new CustomerDialog(More.this);
		mydata  = getSharedPreferences("user",MODE_PRIVATE );
		editor = mydata.edit();
		more_tt = (TextView)findViewById(R.id.more_tt);
		more_sound = (ToggleButton)findViewById(R.id.more_sound);
		more_vib = (ToggleButton)findViewById(R.id.more_vib); 
		more_bug   = (Button)findViewById(R.id.more_bug);
		more_suggest= (Button)findViewById(R.id.more_suggest);
		more_cooperation= (Button)findViewById(R.id.more_cooperation);
		more_evaluate= (Button)findViewById(R.id.more_evaluate);
		more_topic   = (Button)findViewById(R.id.more_topic); 
		button1=(Button)findViewById(R.id.button1); 
		button2=(Button)findViewById(R.id.button2); 
		button3=(Button)findViewById(R.id.button3); 
		button4=(Button)findViewById(R.id.button4);
		more_count=(Button)findViewById(R.id.more_count);
		more_groupvhat=(Button)findViewById(R.id.more_groupvhat);
		Typeface font = FontCache.get("W4.ttc", this);
		more_sound.setTypeface(font);
		more_vib.setTypeface(font);
		more_bug.setTypeface(font);
		more_suggest.setTypeface(font);
		more_cooperation.setTypeface(font);
		more_evaluate.setTypeface(font);
		button1.setTypeface(font);
		button2.setTypeface(font);
		button3.setTypeface(font);
		button4.setTypeface(font);
		more_tt.setTypeface(font);
		more_topic.setTypeface(font);
		more_count.setTypeface(font);
		more_groupvhat.setTypeface(font);
		
		// Both buttons are hidden, so their CD.Dialog1 branches run only if this visibility
		// changes.
		more_groupvhat.setVisibility(View.GONE);
		more_count.setVisibility(View.GONE);
		
		String setsound = mydata.getString("setsound", "");
		String setvib = mydata.getString("setvib", "");
	
		// Any value other than "off", including the "" returned for a missing key, shows the
		// toggle checked. Sound and vibration therefore default to on.
		if(!setsound.equals("off")) {
			more_sound.setChecked(true);
			more_sound.setText(getResources().getString(R.string.Ringtones_open));
		} else {
			more_sound.setText(getResources().getString(R.string.Ringtones_Close));
		}	
		if(!setvib.equals("off")) {
			more_vib.setChecked(true);
			more_vib.setText(getResources().getString(R.string.Shocks_Open));
		} else {
			more_vib.setText(getResources().getString(R.string.Shock_Close));
		}
		more_sound.setOnClickListener(ToggleListner);
		more_vib.setOnClickListener(ToggleListner);		
		more_bug.setOnClickListener(ButtonListner);
		more_suggest.setOnClickListener(ButtonListner);
		more_cooperation.setOnClickListener(ButtonListner);
		more_evaluate.setOnClickListener(ButtonListner);
		more_topic.setOnClickListener(ButtonListner);
		button1.setOnClickListener(ButtonListner);
		button2.setOnClickListener(ButtonListner);
		button3.setOnClickListener(ButtonListner);
		button4.setOnClickListener(ButtonListner);
		more_count.setOnClickListener(ButtonListner);
		more_groupvhat.setOnClickListener(ButtonListner);
		
	}
	/**
	 * Reads isChecked after the ToggleButton has already flipped itself, so the stored value
	 * matches the new state. Each change is committed at once.
	 */
	View.OnClickListener ToggleListner = new View.OnClickListener() {
		@Override
		 public void onClick(View v) {
		  switch (v.getId()) {
		   case R.id.more_sound:
				if(more_sound.isChecked()) {
					editor.putString("setsound", "on");
					editor.commit();
				} else {
					editor.putString("setsound", "off");
					editor.commit();
				}
		    break;
		   case R.id.more_vib:
				if(more_vib.isChecked()) {
					editor.putString("setvib", "on");
					editor.commit();
				} else {
					editor.putString("setvib", "off");
					editor.commit();
				}
		    break;
		  }
		 }
	};
	View.OnClickListener ButtonListner = new View.OnClickListener() {
		@Override
		 public void onClick(View v) {
			 // The mail intent is built on every click, but only the four contact cases use it.
			 Intent sendIntent = new Intent(Intent.ACTION_VIEW);
			 sendIntent.setType("plain/text");
			 sendIntent.setData(Uri.parse("contact@studio.example"));
			 // Targets the Gmail compose activity by class name. Each contact button then sets its
			 // own EXTRA_SUBJECT.
			 sendIntent.setClassName("com.google.android.gm",
			 "com.google.android.gm.ComposeActivityGmail");
		  switch (v.getId()) {
			case R.id.more_count:
				CD.Dialog1(getResources().getString(R.string.Explanation),getResources().getString(R.string.ads_plant));
				break;	
			case R.id.more_groupvhat:
				CD.Dialog1(getResources().getString(R.string.Explanation),getResources().getString(R.string.Group_explain));
				break;	
			case R.id.button1:
				// The four help buttons reuse how_to with the tutorial text for a different
				// screen. button1 uses the same text as the menu tutorial.
				how_to(getResources().getString(R.string.how_to_menu));
				break;	
			case R.id.button2:
				how_to(getResources().getString(R.string.how_to_select));
				break;	
			case R.id.button3:
				how_to(getResources().getString(R.string.how_to_talkcontent));
				break;	
			case R.id.button4:
				how_to(getResources().getString(R.string.how_to_profile));
				break;
			case R.id.more_evaluate:
				final String appPackageName = getPackageName();
				try {
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
				} catch (ActivityNotFoundException anfe) {
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
			    }
			    break;
			case R.id.more_cooperation:
			 	sendIntent.putExtra(Intent.EXTRA_SUBJECT, "contact_cooperation");				
				startActivity(sendIntent);
				break;	
			case R.id.more_topic:
			 	sendIntent.putExtra(Intent.EXTRA_SUBJECT, "contact_topic");				
				startActivity(sendIntent);
				break;	
			case R.id.more_bug:
			 	sendIntent.putExtra(Intent.EXTRA_SUBJECT, "contact_bug");				
				startActivity(sendIntent);
				break;
			case R.id.more_suggest:
			 	sendIntent.putExtra(Intent.EXTRA_SUBJECT, "contact_suggest");				
				startActivity(sendIntent);
				break;			
			default:
		   break;
		  }
		 }
		};
		/**
		 * Same non-cancelable tutorial dialog as in Menu, but its OK goes to an empty listener, so
		 * no flag is stored.
		 */
		public void how_to(String str) {		 
		 AlertDialog.Builder MyAlertDialog2 = new AlertDialog.Builder(More.this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
		 MyAlertDialog2.setTitle(getResources().getString(R.string.how_to));
		 MyAlertDialog2.setMessage(str);
		 MyAlertDialog2.setCancelable(false);
		 MyAlertDialog2.setPositiveButton("OK", howClick);
		 MyAlertDialog2.create();
		 MyAlertDialog2.show();
		 }
		/**
		 * Its empty onClick means OK only closes the dialog.
		 */
		DialogInterface.OnClickListener howClick = new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which){
		}
	};
	@Override
	public void onResume() {
		super.onResume();
		// adView is only resumed when it is non-null.
		if (adView != null) {
			adView.resume();
		}
	}
	
	@Override
	public void onPause() {
		super.onPause();
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean rev = false;
		// Back starts a new Menu activity and consumes the key, so Menu.onCreate runs again. That
		// repeats its version check and notice dialog.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent intent = new Intent();
			intent.setClass(More.this, Menu.class);
			startActivity(intent);
			rev = true;
		} else {
			rev = super.onKeyDown(keyCode, event);
		}
		return rev;
	}
}
