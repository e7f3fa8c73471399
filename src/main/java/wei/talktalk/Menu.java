/*
 * Main menu screen that gates the chat screens behind a stored profile, a violation count and an
 * interstitial ad, and checks the app version on start. onCreate loads the ad, binds the five
 * image buttons to one click listener, shows the tutorial and a notice dialog, and starts
 * APPVersionCheck. That check runs on a worker thread and reports through uiMessageHandler2, which
 * opens the update dialog on the UI thread. All state lives in the "user" preferences file. The
 * same file is read for gating and written by the dialog listeners.
 */
package wei.talktalk;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import org.json.JSONArray;
import org.json.JSONException;

public class Menu extends Activity{
	private ImageView MessageBoard,menu_log,menu_more,menu_talk,menu_profile; 
	private TextView message_boardTV,menu_logTV,menu_moreTV,menu_talkTV,menu_profileTV; 
	/**
	 * Holds the "user" preferences: userid, AID, Violation, senADmunber and the menu_how tutorial
	 * flag. More opens the same file for its sound and vibration settings.
	 */
	private SharedPreferences mydata;
	private SharedPreferences.Editor editor;
	/**
	 * Loaded once in onCreate and reloaded after every close. Its AdListener is replaced on each
	 * press of a gated button.
	 */
	InterstitialAd mInterstitialAd;
	private toast tt;
	/**
	 * Shown by APPVersionCheck and dismissed from its worker thread on every exit path.
	 */
	private ProgressDialog myDialog = null;
	/** Called when the activity is first created. */
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.menu);
        
        // The ad is created and loading begins before any listener is bound, so a click never
        // finds mInterstitialAd null.
        mInterstitialAd = new InterstitialAd(this);
		mInterstitialAd.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
		requestNewInterstitial();
		
		tt = new toast(Menu.this);
		mydata = getSharedPreferences("user",MODE_PRIVATE );
		editor = mydata.edit();	
		menu_log=(ImageView)findViewById(R.id.menu_log);
		menu_logTV=(TextView)findViewById(R.id.menu_logTV);
		menu_more=(ImageView)findViewById(R.id.menu_more);
		menu_moreTV=(TextView)findViewById(R.id.menu_moreTV);
		menu_talk=(ImageView)findViewById(R.id.menu_talk);
		menu_talkTV=(TextView)findViewById(R.id.menu_talkTV);
		menu_profile=(ImageView)findViewById(R.id.menu_profile);
		menu_profileTV=(TextView)findViewById(R.id.menu_profileTV);
		MessageBoard=(ImageView)findViewById(R.id.MessageBoard);
		message_boardTV=(TextView)findViewById(R.id.message_boardTV);
		
		Typeface font = FontCache.get("W4.ttc", this);
		menu_talkTV.setTypeface(font);
		menu_profileTV.setTypeface(font);
		menu_moreTV.setTypeface(font);
		menu_logTV.setTypeface(font);
		
		// The message board entry is hidden, so its branch in ImgviewListener runs only if this
		// visibility is changed.
		MessageBoard.setVisibility(View.GONE);
		message_boardTV.setVisibility(View.GONE);
	
		menu_talk.setOnClickListener(ImgviewListener);
		menu_log.setOnClickListener(ImgviewListener);
		menu_profile.setOnClickListener(ImgviewListener);
		menu_more.setOnClickListener(ImgviewListener);
		MessageBoard.setOnClickListener(ImgviewListener);
		
		// The tutorial appears until its OK button stores "y" under menu_how through howClick. A
		// missing key yields "", which also shows it.
		if(mydata.getString("menu_how", "")==null || !mydata.getString("menu_how", "").equals("y")) 
			how_to();
		// Starts the background check. Its update dialog can arrive after, and so above, the
		// dialogs shown here.
		APPVersionCheck();
		
		// No stored flag guards this notice, so it appears on every creation of the activity. Its
		// OK also goes through howClick, which marks the tutorial as seen.
		AlertDialog.Builder MyAlertDialog3 = new AlertDialog.Builder(Menu.this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
		MyAlertDialog3.setTitle("!!!!");
		MyAlertDialog3.setMessage("因服務合約即將於5/19到期,將於5/19停止服務,造成您的不便,我們深感抱歉");
		MyAlertDialog3.setCancelable(false);
		MyAlertDialog3.setPositiveButton("OK", howClick);
		MyAlertDialog3.create();
		MyAlertDialog3.show();
		
	}
	public void how_to() {		 
		 AlertDialog.Builder MyAlertDialog2 = new AlertDialog.Builder(Menu.this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
		 MyAlertDialog2.setTitle(getResources().getString(R.string.how_to));
		 MyAlertDialog2.setMessage(getResources().getString(R.string.how_to_menu));
		 MyAlertDialog2.setCancelable(false);
		 MyAlertDialog2.setPositiveButton("OK", howClick);
		 MyAlertDialog2.create();
		 MyAlertDialog2.show();
		 }	 
	/**
	 * Shared handler for all menu buttons. Talk, log and the message board require a non-empty
	 * userid and AID and a low violation count, and may show an ad first. Profile and More open
	 * directly.
	 */
	private View.OnClickListener ImgviewListener = new View.OnClickListener() {
		@Override
			public void onClick(View v) {
				Intent intent = new Intent();		
				int countViolation=0;
				// Violation is stored as a string, and an empty value counts as 0. A non-numeric
				// value makes parseInt throw.
				if(!mydata.getString("Violation","").equals("")) {				
					countViolation=Integer.parseInt(mydata.getString("Violation", ""));
				}
				// The interstitial is shown in place of navigation only when it has loaded and
				// this counter is at least 15. Otherwise the target screen opens at once.
				int senADmunber = mydata.getInt("senADmunber", 0);
				String userid = mydata.getString("userid", "");
				String AID = mydata.getString("AID", "");
				switch (v.getId()) {
					case R.id.menu_talk:
						if(!userid.equals("") && !AID.equals("")){
							// Talk blocks only above 3, while log and the message board block at 3
							// or more. For example, Violation "3" still allows talk but blocks
							// log.
							if(countViolation>3) {
								tt.centerToast(Menu.this.getResources().getString(R.string.Impeachment));
							} else {
								if (mInterstitialAd.isLoaded() && senADmunber >=15) {
									mInterstitialAd.show();
								}else{
									intent.setClass(Menu.this, SelectTalk.class);
									startActivity(intent);
								}	
							}
								
						} else {
							tt.centerToast(Menu.this.getResources().getString(R.string.set_Profile));
						}			
						// The listener is set on every press, whether or not the ad was shown.
						// Because each gated case replaces it, closing an ad opens the screen of
						// the most recently pressed button. Closing also resets senADmunber to 0
						// and requests a new ad.
						mInterstitialAd.setAdListener(new AdListener() {							
							@Override
							public void onAdClosed() {
								SharedPreferences.Editor editor = mydata.edit();
								editor.putInt("senADmunber", 0);
								editor.commit();
								requestNewInterstitial();
								Intent intent = new Intent();
								intent.setClass(Menu.this,SelectTalk.class);						
								startActivity(intent);				
							}
						});	
						break;
					case R.id.menu_log:
						if(!userid.equals("") && !AID.equals("")){
							if(countViolation>=3) {
								tt.centerToast(Menu.this.getResources().getString(R.string.Impeachment));
							}else {
								if (mInterstitialAd.isLoaded() && senADmunber >=15) {
									mInterstitialAd.show();
								}else{
									intent.setClass(Menu.this,TalkList.class);				
									startActivity(intent);
								}
							}							
						} else {
							tt.centerToast(Menu.this.getResources().getString(R.string.set_Profile));
						}
						mInterstitialAd.setAdListener(new AdListener() {
							@Override
							public void onAdClosed() {
								SharedPreferences.Editor editor = mydata.edit();
								editor.putInt("senADmunber", 0);
								editor.commit();
								requestNewInterstitial();
								Intent intent = new Intent();
								intent.setClass(Menu.this,TalkList.class);						
								startActivity(intent);
							}
						});					
						break;
					case R.id.MessageBoard:
						if(!userid.equals("") && !AID.equals("")){
							if(countViolation>=3) {
								tt.centerToast(Menu.this.getResources().getString(R.string.Impeachment));
							}else {
								if (mInterstitialAd.isLoaded() && senADmunber >=15) {
									mInterstitialAd.show();
								}else{
									intent.setClass(Menu.this,GroupChat.class);				
									startActivity(intent);
								}
							}							
						} else {
							tt.centerToast(Menu.this.getResources().getString(R.string.set_Profile));
						}
						mInterstitialAd.setAdListener(new AdListener() {
							@Override
							public void onAdClosed() {
								SharedPreferences.Editor editor = mydata.edit();
								editor.putInt("senADmunber", 0);
								editor.commit();
								requestNewInterstitial();
								Intent intent = new Intent();
								intent.setClass(Menu.this,GroupChat.class);						
								startActivity(intent);
							}
						});					
						break;
					// Profile and More skip the profile, violation and ad checks.
					case R.id.menu_profile:
						 intent.setClass(Menu.this,Profile.class);						
						 startActivity(intent);						
						break;    
					case R.id.menu_more:						
						intent.setClass(Menu.this,More.class);						
						startActivity(intent);
						break; 	
				}			
			}			
	};
	/**
	 * Called at creation and after each ad close, so a loaded ad is usually ready for the next
	 * gated click.
	 */
	private void requestNewInterstitial() {
		AdRequest adRequest = new AdRequest.Builder()
				.build();
		mInterstitialAd.loadAd(adRequest);
	}
	@Override
	public void onResume() {
		super.onResume();
		// A new downer is built on every resume, and its five calls run in this order each time
		// the menu returns to the foreground.
		downer dr = new downer(this);
		dr.question_talkuserreceive();
		dr.loadquestion_main();
		dr.loadquestion_detail();
		dr.violation();
		dr.loginDate();
	}
	
	@Override
	public void onPause() {
		super.onPause();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}	
	/**
	 * Built with the no-arg Handler constructor on the main thread, so handleMessage runs there,
	 * where dialogs and toasts may be shown. Code 1 opens the update dialog, 99 and 100 show error
	 * toasts, and 0 does nothing.
	 */
	Handler uiMessageHandler2 = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
	            if (msg.what == 1) {
	            	APPupdate();
	            } else if (msg.what == 99 ){
					tt.centerToast(Menu.this.getResources().getString(R.string.Unable_to_connect));
				} else if (msg.what == 100 ){
					tt.centerToast(Menu.this.getResources().getString(R.string.Please_enable_network));
				}					
			}
		};		
	public void APPVersionCheck() {
			// Indeterminate progress dialog that stays up while the worker thread runs.
			myDialog = ProgressDialog.show(this, "Please wait", "wait...",true);
			new Thread() {
				public void run() {
					try {
						Message msg = new Message();
						String json;
						network nt = new network(Menu.this);
						// Without a connection no message is sent, so no toast appears, and only
						// the progress dialog is closed.
						if (nt.isConnectingToInternet() && nt.isNetConnect()){
							try {
								int serverVersion = 0;
								json = URLDecoder.decode(nt.talk_version(),"utf-8");
								JSONArray jsonArray = new JSONArray(json);
								// Each element overwrites serverVersion, so the last element's
								// "version" wins. For example, [{"version":"3"},{"version":"5"}]
								// gives 5.
								for (int i = 0; i < jsonArray.length(); i++) {
									serverVersion = Integer.parseInt(jsonArray.getJSONObject(i).getString("version"));
								}
								PackageInfo pinfo = Menu.this.getPackageManager().getPackageInfo(getPackageName(),0);
								int appVersion = pinfo.versionCode;
								// With serverVersion 5 and an installed versionCode of 4, what
								// becomes 1 and the handler opens APPupdate. Equal versions give
								// 0.
								if (serverVersion > appVersion) {
									msg.what = 1;
								}else {
									msg.what = 0;
								}	
							}catch (PackageManager.NameNotFoundException e) {
								e.printStackTrace();
							} catch (UnsupportedEncodingException e) {
				                e.printStackTrace();
				                msg.what = 99;
							} catch (JSONException e) {
				                e.printStackTrace();
				                msg.what = 100;
							}
							uiMessageHandler2.sendMessage(msg);
						}				
					myDialog.dismiss();
					} catch (Exception e) {
						myDialog.dismiss();
					} finally {
						myDialog.dismiss();
					}
				}
			}.start();
			
			
	}
	/**
	 * Non-cancelable prompt whose Send and Cancel buttons both go to AlOkClick2. Only Send acts.
	 */
	public void APPupdate() {		 
		 AlertDialog.Builder MyAlertDialog3 = new AlertDialog.Builder(Menu.this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
		 MyAlertDialog3.setTitle(getResources().getString(R.string.thank));
		 MyAlertDialog3.setMessage(getResources().getString(R.string.APP_Update));
		 MyAlertDialog3.setCancelable(false);
		 MyAlertDialog3.setPositiveButton(getResources().getString(R.string.Send), AlOkClick2);
		 MyAlertDialog3.setNegativeButton(getResources().getString(R.string.Cancel), AlOkClick2);
		 MyAlertDialog3.create();
		 MyAlertDialog3.show();
		 }
	 
	// Opens the store page of this app, falling back to the web store
	DialogInterface.OnClickListener AlOkClick2 = new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int which) {
			switch (which) {
				case AlertDialog.BUTTON_POSITIVE:
					final String appPackageName = getPackageName();
				    try {
				        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
				    } catch (ActivityNotFoundException anfe) {
				        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
				    }
					break;
				// AlOkClick2 is also the Cancel listener of the exit dialog in onKeyDown, where
				// this branch just lets the dialog close.
				case AlertDialog.BUTTON_NEGATIVE:
					break;
				default:
					break;
				}
			}
	};
	/**
	 * Send in the exit dialog finishes this activity.
	 */
	DialogInterface.OnClickListener AlOkClick3 = new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int which) {
			switch (which) {
				case AlertDialog.BUTTON_POSITIVE:
					finish();
					break;
				case AlertDialog.BUTTON_NEGATIVE:					
					break;
				default:
					break;
				}
			}
	};
	/**
	 * Shared by the tutorial and the notice dialog. Any OK press persists menu_how = "y" with
	 * commit, so the tutorial is not shown on later launches.
	 */
	DialogInterface.OnClickListener howClick = new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int which){
			switch (which) {
				case AlertDialog.BUTTON_POSITIVE:
					editor.putString("menu_how", "y");
					editor.commit();
					break;
				default:
					break;
			}
		}
	};
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean rev = false;
		// Back is consumed by returning true. The activity only ends through the exit dialog's
		// Send button.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			AlertDialog.Builder MyAlertDialog3 = new AlertDialog.Builder(Menu.this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
			 MyAlertDialog3.setTitle(getResources().getString(R.string.thank));
			 MyAlertDialog3.setMessage("Exit");
			 MyAlertDialog3.setCancelable(false);
			 MyAlertDialog3.setPositiveButton(getResources().getString(R.string.Send), AlOkClick3);
			 MyAlertDialog3.setNegativeButton(getResources().getString(R.string.Cancel), AlOkClick2);
			 MyAlertDialog3.create();
			 MyAlertDialog3.show();
			
			rev = true;
		} else {
			rev = super.onKeyDown(keyCode, event);
		}
		return rev;
	}
}
