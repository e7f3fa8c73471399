/*
 * Shows the current user's talks in a list fetched from the server, with a banner ad and an
 * interstitial ad around it. onCreate wires the views and ads and shows the how-to dialog until it
 * has been acknowledged. It then calls loadmytalk, whose worker thread downloads and parses the
 * JSON into ary and posts a result code to uiMessageHandler, which builds the list on the UI
 * thread. The private "user" preferences are the shared state: ads_count, ads_Search and
 * ads_count_again gate the search button and the interstitial, and each search visit or list tap
 * spends one from ads_count.
 */
package wei.talktalk;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class SelectTalk extends Activity {
	private ProgressDialog myDialog = null;
    private TextView select_mytalk;
    private ListView select_lv;
    private Button select_a;
    private Button select_again;
    private Button select_count;
    private toast tt;
	/**
	 * Rows written by the loader thread before it posts code 1, then read by the handler and the
	 * item listener; each row holds name, talk text, user id and gender. The initial 1x3 array is
	 * only a placeholder until the first successful load replaces it.
	 */
	private String[][] ary=new String[1][3];
	private SharedPreferences mydata;
	private SharedPreferences.Editor editor;
	/**
	 * Copy of the stored ads_count, reread in onResume; it is decremented and written back on each
	 * search visit or item tap, and shown on select_count.
	 */
	private int ads_count;
	/**
	 * Refresh taps since the last interstitial close, restored from preferences in onResume; at 10
	 * or more a loaded interstitial is shown instead of reloading.
	 */
	private int ads_count_again=0;
	AdView adView;
	InterstitialAd mInterstitialAd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	    requestWindowFeature(Window.FEATURE_NO_TITLE); // 隱藏標題
	    setContentView(R.layout.searchselect); // 設定內容view
	    //admob
	    mInterstitialAd = new InterstitialAd(this);
	    mInterstitialAd.setAdUnitId("YOUR_INTERSTITIAL_AD_UNIT_ID");
        // The interstitial is requested up front so it may already be loaded by the time refresh
        // reaches its tenth tap.
        requestNewInterstitial();
	    adView= new AdView(this);
	    adView.setAdUnitId("YOUR_BANNER_AD_UNIT_ID");
	    adView.setAdSize(AdSize.BANNER);
        LinearLayout layout =(LinearLayout)findViewById(R.id.main_ll1);
        layout.addView(adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);    
        adView.loadAd(adRequest);
	    //對話框
	    
	    tt= new toast(this);
	    // All persistent state of this screen lives in these preferences; the one editor is reused
	    // and every change is committed at once.
	    mydata=getSharedPreferences("user", MODE_PRIVATE);
	    editor = mydata.edit();
	    /*連結物件*/
        select_mytalk = (TextView)findViewById(R.id.select_mytalk);
        select_lv=(ListView)findViewById(R.id.select_lv);
        select_a=(Button)findViewById(R.id.select_a);
        select_again=(Button)findViewById(R.id.select_again);
        select_count=(Button)findViewById(R.id.select_count);
        
        select_a.setOnClickListener(ButtonListner);
        select_again.setOnClickListener(ButtonListner);
        select_count.setOnClickListener(ButtonListner);
        select_count.setVisibility(View.GONE);
        
        Typeface font = FontCache.get("W4.ttc",this);
        select_a.setTypeface(font);
        select_mytalk.setTypeface(font);
        select_again.setTypeface(font);
        select_count.setTypeface(font);
        //説明
        if(mydata.getString("selecttalk_how", "")==null||!mydata.getString("selecttalk_how", "").equals("y"))
        {
            // The empty-string default sends a first run here, and the dialog keeps appearing on
            // later visits until its OK stores selecttalk_how as "y".
            how_to();
        }
        
        //send
        loadmytalk();
        //admob
        adView.setAdListener(new AdListener() {   
    		// Opening the banner resets ads_count to config.total_ads_count and sets ads_Search to
    		// "y", which unlocks the search button for one visit.
    		@Override
    		public void onAdOpened() {
    			editor.putInt("ads_count", config.total_ads_count);
    			editor.putString("ads_Search", "y");
    			editor.commit();	        		
    		}
        });
	}
	/**
	 * The load is asynchronous, so isLoaded stays false until it finishes; meanwhile refresh falls
	 * back to reloading the list.
	 */
	private void requestNewInterstitial() {
		AdRequest adRequest = new AdRequest.Builder().build();
		mInterstitialAd.loadAd(adRequest);
		}
	/**
	 * The dialog is not cancelable, so the only way out is OK, which records the acknowledgement.
	 */
	public void how_to(){
		AlertDialog.Builder MyAlertDialog2 = new AlertDialog.Builder(SelectTalk.this,AlertDialog.THEME_DEVICE_DEFAULT_LIGHT );
		MyAlertDialog2.setTitle(getResources().getString(R.string.how_to));
		MyAlertDialog2.setMessage(getResources().getString(R.string.how_to_select));
		MyAlertDialog2.setCancelable(false);
		DialogInterface.OnClickListener howClick = new DialogInterface.OnClickListener()
		{//how按下setPositiveButton
		public void onClick(DialogInterface dialog, int which) {
			switch (which){
		    case DialogInterface.BUTTON_POSITIVE:// yes 
		    	editor.putString("selecttalk_how", "y");
		    	editor.commit();
		        break;
			}
		}
		};
		MyAlertDialog2.setPositiveButton("OK", howClick);
		MyAlertDialog2.create();
		MyAlertDialog2.show();
	}
	/**
	 * Explains the ad counter; OK just closes it and nothing is stored.
	 */
	public void ads_how(){
		AlertDialog.Builder MyAlertDialog3 = new AlertDialog.Builder(SelectTalk.this,AlertDialog.THEME_DEVICE_DEFAULT_LIGHT );
		MyAlertDialog3.setTitle(getResources().getString(R.string.ads_how));
		MyAlertDialog3.setMessage(getResources().getString(R.string.ads_plant));
		MyAlertDialog3.setCancelable(false);
		DialogInterface.OnClickListener adshowClick = new DialogInterface.OnClickListener()
		{//how按下setPositiveButton
		public void onClick(DialogInterface dialog, int which) {
			switch (which){
		    case DialogInterface.BUTTON_POSITIVE:// yes 
		        break;
			}
		}
		};
		MyAlertDialog3.setPositiveButton("OK", adshowClick);
		MyAlertDialog3.create();
		MyAlertDialog3.show();
	}
	/**
	 * Shows a blocking progress dialog, then on a worker thread fetches the talks for the stored
	 * userid, URL-decodes the reply as UTF-8 and parses it as a JSON array. The result goes to
	 * uiMessageHandler: code 1 after ary is replaced, 99 when parsing fails, 100 when isNetConnect
	 * is false. When isConnectingToInternet is false, the code stays 0 and the handler shows
	 * nothing. The finally block dismisses the progress dialog whatever happens.
	 */
	public void loadmytalk(){
		   myDialog = ProgressDialog.show(this,"Please wait","wait...",true);
		    new Thread(){
		      public void run(){
		        try{
		          sleep(200);
		          Message msg = new Message();
		            network nt = new network(SelectTalk.this);
		              if(nt.isConnectingToInternet()){
		                if(nt.isNetConnect()!=false){
		                 	String mytalk="";
		                 	try {
		                 		mytalk=URLDecoder.decode(nt.mytalk(mydata.getString("userid","")), "utf-8");
		                 	} catch (UnsupportedEncodingException e) {
		                 		e.printStackTrace();
		                 	}
		                 	try { 
		                		JSONArray jsonArray = new JSONArray(mytalk);
		                		// The columns are in the order the handler and the item listener
		                		// index them: 0 name, 1 text, 2 user id, 3 gender.
		                		String[][] talks=new String[jsonArray.length()][4];
		                		for(int i = 0;i<jsonArray.length();i++){
		                			JSONObject jsonData = jsonArray.getJSONObject(i);
		                			talks[i][0]=jsonData.getString("name");
		                			talks[i][1]=jsonData.getString("mytalk");
		                			talks[i][2]=jsonData.getString("userid");
		                			talks[i][3]=jsonData.getString("gender");
		                		}
		                		msg.what=1;
		                		// ary is assigned only after every object has parsed, so a failure
		                		// partway keeps the previous rows and the list they back.
		                		ary=talks;
		                	} catch (Exception e) {
		                		msg.what=99;
		                	}
		                 }
		                else{msg.what=100;}
		             }
		              uiMessageHandler.sendMessage(msg);
		        }catch(Exception e){myDialog.dismiss();}
		        finally{myDialog.dismiss();	}
		      }
		    }.start();
	}
	/**
	 * Runs on the thread that created the activity, so it may touch views; codes 99 and 100 only
	 * show a message and leave the old list in place.
	 */
	Handler uiMessageHandler = new Handler() {
	      public void handleMessage(Message msg) {
	        super.handleMessage(msg);
	        if(msg.what==1){
	        	ArrayList<HashMap<String, Object>> listItem = new  ArrayList<HashMap<String, Object>>();
	        	for(int i=0;i<ary.length;i++){
	        		HashMap<String, Object> map = new  HashMap<String, Object>();
                    map.put("listtwo_imgcolor", "#000000");
                    String gender;
                    // A gender of "1" picks the first face, and any other value picks the second.
                    // For example, the row {x, hi, 7, 1} is shown as the first face followed by "
                    // x : hi".
                    if(ary[i][3].equals("1")){gender="(ﾟ∀ﾟ)";}else{
                        gender="(❛◡❛✿)";
                    }
                    map.put("listtwo_host", gender+" "+ary[i][0]+" : "+ary[i][1]);
                    listItem.add(map);
	        	}
                // Each map supplies the colour and the combined line, and the adapter also gets
                // the font file used elsewhere on this screen.
                MySimpleAdapter mSimpleAdapter = new  MySimpleAdapter(SelectTalk.this, listItem,
                 R.layout.talklistcontent,//connect the xml file
                 new  String[] {
                                  "listtwo_imgcolor", "listtwo_host","listtwo_isnew"},
                 new  int [] {R.id.listtwo_imgcolor, R.id.listtwo_host,R.id.listtwo_isnew},"W4.ttc");
                 select_lv.setAdapter(mSimpleAdapter);
                 // The item listener is attached only after a successful load, because it indexes
                 // ary by position.
                 select_lv.setOnItemClickListener(ListViewListner);
	        }
	        else if(msg.what==99){
	        	tt.centerToast(getResources().getString(R.string.Unable_to_connect));
	        }
	        else if(msg.what==100){
	        	tt.centerToast(getResources().getString(R.string.Please_enable_network));	
	        }
	      }
	  };
  //按鈕事件
    View.OnClickListener ButtonListner = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
                switch(v.getId())
                {
                    case R.id.select_a:
                    	// Search requires ads_Search to be "y", which only the banner's onAdOpened
                    	// sets; otherwise a hint toast appears.
                    	if(!mydata.getString("ads_Search", "").equals("y")){
                			Toast toast0= Toast.makeText(SelectTalk.this,
                					getResources().getString(R.string.click_ads_t1),Toast.LENGTH_LONG);
                			toast0.show();  
                    	}else{
                    		// Entering search spends the unlock: ads_Search goes back to "n" and
                    		// ads_count drops by one, so 5 becomes 4.
                    		ads_count--;
                    		editor.putString("ads_Search", "n");
                    		editor.putInt("ads_count", ads_count);
                    		editor.commit();  
	                        Intent intent = new Intent();
	                        intent.setClass(SelectTalk.this, Search.class);
	                        startActivity(intent);
                    	}
                        break;
                    case R.id.select_again:
                    	// The count is persisted so it survives leaving the screen; onResume reads
                    	// it back.
                    	ads_count_again++;
                    	editor.putInt("ads_count_again", ads_count_again);
                    	editor.commit(); 
                    	// On the tenth tap with a loaded ad, the ad is shown instead of a reload.
                    	// With no loaded ad the list reloads and counting goes on, so tap 11 still
                    	// qualifies.
                    	if (mInterstitialAd.isLoaded()&&ads_count_again>=10) {  	
                    		mInterstitialAd.show();
                    	}else{
                    		loadmytalk();
                    	}
                    	// Replaces the listener on every tap. Closing the ad zeroes the stored
                    	// counter, reloads the list and loads the next ad, so the refresh still
                    	// happens after the ad.
                    	mInterstitialAd.setAdListener(new AdListener() {
                    		 @Override 	       
                    		 public void onAdClosed() {
	                    	    	editor.putInt("ads_count_again", 0);
	                    	    	editor.commit(); 
	                    			loadmytalk();
	                    			requestNewInterstitial();
                    	     }
                    	});

                        break;
                    // select_count is set to GONE in onCreate, so this branch runs only if the
                    // button is made visible again.
                    case R.id.select_count:
                    	ads_how();
                    	break;
                }
        }
    };
    /**
     * Each tap spends one from ads_count and opens MyTalk with the row's name, text and user id;
     * the gender column is not passed. The position indexes ary directly, matching the order in
     * which the handler built the list.
     */
    public AdapterView.OnItemClickListener ListViewListner = new AdapterView.OnItemClickListener(){
      	 @Override
           public void onItemClick(AdapterView<?> parent, View itemClicked, int position, long id) {  	  
      		   ads_count--;
      		   editor.putInt("ads_count", ads_count);
      		   editor.commit(); 
         	    Bundle bundle = new Bundle();  

              	bundle.putString("hostname", ary[position][0]);
              	bundle.putString("hosttalk", ary[position][1]);
              	bundle.putString("Muserid", ary[position][2]); 
     		Intent intent = new Intent();
     		intent.putExtras(bundle);
     		intent.setClass(SelectTalk.this, MyTalk.class); 
     		startActivity(intent);
           }};
   
    @Override
	public void onResume()
	{
		// Restores the refresh-tap count from preferences each time the screen comes back to the
		// front.
		ads_count_again=mydata.getInt("ads_count_again", 0);
		super.onResume(); 
		 if (adView != null) {
		     adView.resume();
		     }
		 downer dr=new downer(this);
		 dr.loginDate();
		// Reread after other screens may have changed it, and shown under the Count label on a
		// second line.
		ads_count=mydata.getInt("ads_count", 0);
		select_count.setText(getResources().getString(R.string.Count)+"\n"+ads_count);
		

	}
	@Override
	public void onPause()
	{
		 if (adView != null) {
		     adView.pause();
		   }
		super.onPause();

	}
	@Override
	public void onDestroy()
	{
		// The banner follows the activity lifecycle: it is paused, resumed and destroyed along
		// with the screen.
		if (adView != null) {
		     adView.destroy();
		   }
		super.onDestroy();

	}
	@Override
	 public boolean onKeyDown(int nKeyCode, KeyEvent event) {
	      boolean fKeyResult = false;

	      switch(nKeyCode){
	         // Back opens Menu instead of finishing this screen; returning true marks the key as
	         // consumed, so the default handling does not run.
	         case KeyEvent.KEYCODE_BACK:
	             Intent intent = new Intent();
	             intent.setClass(SelectTalk.this, Menu.class); 
	          startActivity(intent);
	            fKeyResult=true;
	            break;
	         default:
	            fKeyResult = super.onKeyDown(nKeyCode, event);
	            break;
	      }
	      return fKeyResult;
	   }
}
