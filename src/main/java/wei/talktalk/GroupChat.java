/*
 * Hosts a web-based group chat in a WebView with a banner ad added below it, and links the page to
 * app state through JSBind, exposed to JavaScript as "Android". A progress dialog covers loading
 * until the page finishes or fails, and a failure shows a dialog that leads to Menu. Chat points
 * live in the "ads_count" preference: opening an ad sets them to config.total_ads_count, talkPoint
 * reads them and adsClick spends one. Back is intercepted to confirm leaving, and the ad view
 * follows the activity's resume, pause and destroy.
 */
package wei.talktalk;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

public class GroupChat extends Activity {
	private ProgressDialog myDialog =null;
	private WebView mWebView =null;
	private SharedPreferences.Editor editor;
	private SharedPreferences mydata;
	private toast tt;
	private AdView adView;
	private CustomerDialog CD;
	/**
	 * Limits the room hint toast to the first finished page load of this activity instance, while
	 * the persisted firstGroup_first flag limits the explain dialog to once until the preferences
	 * are cleared.
	 */
	private boolean firstGroup_select=false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE); 
		setContentView(R.layout.groupchat);
		CD=new CustomerDialog(GroupChat.this);
		tt=new toast(this);
		mydata= getSharedPreferences("user", MODE_PRIVATE);
		editor=mydata.edit();
		/*transparent progressDialog**/
		myDialog = ProgressDialog.show(this, "", "", true); 
/*WebView*/		
		mWebView =(WebView)findViewById(R.id.webViewChat);
		mWebView.getSettings().setJavaScriptEnabled(true);
		// Every @JavascriptInterface method of JSBind becomes callable from page scripts as
		// Android.methodName().
		mWebView.addJavascriptInterface(new JSBind(), "Android");
		mWebView.getSettings().setDomStorageEnabled(true);
		mWebView.setWebChromeClient(new WebChromeClient());    
		mWebView.setWebViewClient(new WebViewClient() {
			@Override
	        public void onPageFinished(WebView view, String url) {	  
				myDialog.dismiss();	  
				if(!mydata.getString("firstGroup_first","").equals("y")){
					 CD.Dialog1(getResources().getString(R.string.Group_title),getResources().getString(R.string.Group_explain));
					 editor.putString("firstGroup_first","y");
				     editor.commit();
				}
				if(!firstGroup_select){
					    firstGroup_select=true;
					    tt.centerToast(getResources().getString(R.string.Group_room));
				}
			}   
			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {		 
				super.onReceivedError(view, errorCode, description, failingUrl);
				myDialog.dismiss();
				CD.Dialog1Intent("Message",getResources().getString(R.string.Unable_to_connect),GroupChat.this);	
			}
		});
		mWebView.loadUrl("https://chat.example/"); 
/*adView*/
		adView=new AdView(this);
	    adView.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
	    adView.setAdSize(AdSize.BANNER);
	    LinearLayout layout = (LinearLayout)findViewById(R.id.main_ll1);
	    layout.addView(adView);
	    AdRequest adRequest1=new AdRequest.Builder().build();
	    adView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
	    adView.loadAd(adRequest1);
	    // Opening an ad sets the balance to config.total_ads_count rather than adding to it, so
	    // several opens in a row still give the same total.
	    adView.setAdListener(new AdListener() {
			@Override
		   public void onAdOpened() {
				SharedPreferences.Editor editor=mydata.edit();
				editor.putInt("ads_count", config.total_ads_count);
		        editor.commit();
		   }
		});
	}
/*Listener*/
	DialogInterface.OnClickListener  AlOkClick = new DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface dialog,int which) {
					switch(which){
					case DialogInterface.BUTTON_POSITIVE:
						// Destroying the WebView ends the chat page before Menu is started.
						mWebView.destroy();
			        	 Intent intent = new Intent();
			             intent.setClass(GroupChat.this, Menu.class);
				      	 startActivity(intent);
						break;
					case DialogInterface.BUTTON_NEGATIVE:
						break;  
					}	
			}  
	    };
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event){
			 // Back only opens the confirm dialog; leaving happens through AlOkClick's positive
			 // button, and the negative button does nothing.
			 if (keyCode == KeyEvent.KEYCODE_BACK) {
				    AlertDialog.Builder MyAlertDialog = new AlertDialog.Builder(this);
		        	MyAlertDialog.setTitle("離開");
		        	MyAlertDialog.setMessage("是否離開聊天室!");
		        	MyAlertDialog.setCancelable(false);
		        	MyAlertDialog.setPositiveButton("離開", AlOkClick);
		        	MyAlertDialog.setNegativeButton("取消", AlOkClick);
		        	MyAlertDialog.create();
		        	MyAlertDialog.show();
		        	return true;
			}else{
				return super.onKeyDown(keyCode, event);
			}
	}
	/*JavaScript interface to Android*/
	 public  class JSBind{
		    @JavascriptInterface
		    public String UserName(){
		    	 String username=mydata.getString("name","");	 
		    	 String user="";
		    	 String gender=mydata.getString("gender","");		 
					 if(gender.equals("1")){
							 user="(ﾟ∀ﾟ)";
					  }else{
							 user="(❛◡❛✿)";
					 }
		    	 return user+username;
		    }
		    @JavascriptInterface
		    public String AK(){
		    	return "YOUR_ACCESS_KEY";
		    }
		    @JavascriptInterface
		    public void roomfull(){
		    	tt.centerToast(getResources().getString(R.string.The_number_of_full));
		    }
		    @JavascriptInterface
		    public int talkPoint(){
		    	int ads_count=mydata.getInt("ads_count",0);
		    	if(ads_count<=0){
					CD.Dialog1("Message",getResources().getString(R.string.click_ads));	
		    	}
		    	return ads_count;
		    }
		    @JavascriptInterface
		    public void adsClick(){
		        int ads_count=mydata.getInt("ads_count",0);
		    	if(ads_count>0){
		    		ads_count-=1;
		    		SharedPreferences.Editor editor = mydata.edit();
					editor.putInt("ads_count",ads_count);
					editor.commit();
		    	}
		    }
		    @JavascriptInterface
		    public void dicconnect(){
		    	CD.Dialog1Intent("Message",getResources().getString(R.string.Unable_to_connect),GroupChat.this);
		    }
		}
	@Override
	public void onResume() {
	    super.onResume();
	    if (adView != null) {
	      adView.resume();
	    }
	  }
	    /** Called when leaving the activity */
	    @Override
	    public void onPause() {
	        if (adView != null) {
	          adView.pause();
	        }
	        super.onPause();
	    }
	    /** Called before the activity is destroyed */
	    @Override
	    public void onDestroy() {
	        if (adView != null) {
	         adView.destroy();
	        }
	        super.onDestroy();
	    }
}
