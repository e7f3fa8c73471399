/*
 * Collects the user's name, gender, country and self-introduction, and registers them with the
 * server. onCreate fills the form from the "user" shared preferences and starts push registration
 * when no "AID" is stored. Submit checks the inputs and then runs startregister on a worker
 * thread. Both worker threads, startregister and loadquestion, report through a Message whose what
 * is 1 for success, 99 for a server or parsing failure and 100 for no network. uiMessageHandler
 * and uiMessageHandler2 handle these on the UI thread and dismiss the shared myDialog. The country
 * is read only from preferences, so it must be stored before submit can pass.
 */
package wei.talktalk;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.IOException;
import java.net.URLDecoder;

import org.json.JSONObject;

public class Profile extends Activity 
{
    private TextView start_profrile ;
    private TextView start_gendetTV;
    private EditText start_name;
    private EditText start_mytalk2;
    private Button   start_country_select;
    private Button   start_cancel;
    private Button   start_submit;
    private Button   start_anage;
    private ImageView start_boy;
    private ImageView start_girl;
    private String question;
    private String question_group;
    /**
     * "1" means boy and "0" means girl; onCreate and the image touch listener keep this in step
     * with the two images.
     */
    private String gender = "1";

	private SharedPreferences mydata;
	/**
	 * Created once in onCreate and shared by the button listener, the registration task and
	 * uiMessageHandler.
	 */
	private SharedPreferences.Editor editor;
	
	private toast tt;

	private GoogleCloudMessaging gcm;
	private String userid; // 유저 고유 넘버
	private String DeviceID; // 디바이스 아이디
	private String AID = ""; // ANDROID REGISTRATION ID
	private String AndroidIID = ""; // 안드로이드 인스톨레이션 ID
	
	/**
	 * One field serves both loadquestion and startregister; each show() replaces the reference
	 * that the handlers later dismiss.
	 */
	private ProgressDialog myDialog = null;
	private int serverResponseCode = 0;
	
	/**
	 * Only the positive button stores "profile_how" as "y", which stops onCreate from showing the
	 * how-to dialog again.
	 */
	DialogInterface.OnClickListener howClick = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
           switch (which) {
              case DialogInterface.BUTTON_POSITIVE:
            	  SharedPreferences.Editor editor = mydata.edit();
           	 	  editor.putString("profile_how", "y");
           	 	  editor.commit();
                   break;
              default:
                   break;
             }
           }
       };
       
	
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.profile);
        
          
        start_profrile = (TextView) findViewById(R.id.start_profrile);
        start_gendetTV = (TextView) findViewById(R.id.start_gendetTV);
 
        start_name = (EditText) findViewById(R.id.start_name);
        start_mytalk2 = (EditText) findViewById(R.id.start_mytalk2);
        start_country_select = (Button) findViewById(R.id.start_country_select);
        start_submit = (Button) findViewById(R.id.start_submit);
        start_anage = (Button) findViewById(R.id.start_anage);
        start_cancel = (Button) findViewById(R.id.start_cancel);
        start_boy = (ImageView) findViewById(R.id.start_boy);
        start_girl = (ImageView) findViewById(R.id.start_girl);

        Typeface font = FontCache.get("W4.ttc", this);
        start_profrile.setTypeface(font);
        start_gendetTV.setTypeface(font);
        start_name.setTypeface(font);
        start_country_select.setTypeface(font);
        start_submit.setTypeface(font);
        start_cancel.setTypeface(font);
        start_anage.setTypeface(font);
        start_mytalk2.setTypeface(font);

        tt = new toast(this);

		mydata = getSharedPreferences("user", Activity.MODE_PRIVATE);
		editor = mydata.edit(); 
		
		String name 	= mydata.getString("name", "");
		String country 	= mydata.getString("country", "");	
		userid 		= mydata.getString("userid", ""); // 유니크넘버
		String mytalk = mydata.getString("mytalk", "");

        // Build.SERIAL and ANDROID_ID are both sent with the registration request in
        // startregister.
        DeviceID = Build.SERIAL;	// 디바이스아이디
		AndroidIID = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
		 // A registration ID is requested only when none is stored; otherwise the stored one is
		 // reused without a network call.
		 if (mydata.getString("AID", "").equals("")){ // ANDROID REGISTRATION ID
		        registerInBackground();	
	      	}else{
	      		AID = mydata.getString("AID", "");
	      	}
		 
		if (!name.equals(""))
		{
			start_name.setText(name);
		}	
		if (!mydata.getString("country", "").equals(""))
		{
			start_country_select.setText(country);
		}	
		// Any stored value other than "0", including an empty one on first run, selects boy.
		if (mydata.getString("gender", "").equals("0"))
		{
			 gender = "0";
	   	 	 // An alpha of 255 draws the chosen image opaque; 100 dims the other one.
	   	 	 start_boy.setAlpha(100);
	   	 	 start_girl.setAlpha(255);
	   	 	 start_gendetTV.setText(getResources().getString(R.string.Girl));

		}else{
			gender = "1";
	   	 	start_boy.setAlpha(255);
	   	 	start_girl.setAlpha(100);
	   	 	start_gendetTV.setText(getResources().getString(R.string.Boy));
		}		
		
		if (!mydata.getString("mytalk", "").equals(""))
		{
			start_mytalk2.setText(mytalk);
		}
		
    	// The how-to dialog appears on every open until "profile_how" equals "y".
    	if (mydata.getString("profile_how","")==null){
    		how_to();
    	}else{
    		if (mydata.getString("profile_how","").equals("y")){}
    		else{how_to();}
    	}		
		
		
        start_country_select.setOnClickListener(ButtonListner);
        start_submit.setOnClickListener(ButtonListner);
        start_cancel.setOnClickListener(ButtonListner);
        start_anage.setOnClickListener(ButtonListner);
        
        start_boy.setOnTouchListener(ImgviewListener);  
        start_girl.setOnTouchListener(ImgviewListener);         
    } 
    
    public void how_to() {
		AlertDialog.Builder MyAlertDialog2 = new AlertDialog.Builder(this,AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
		MyAlertDialog2.setTitle(getResources().getString(R.string.how_to));
		MyAlertDialog2.setMessage(getResources().getString(R.string.how_to_profile));
		// Not cancelable, so the dialog closes only through OK, the one path that records
		// "profile_how".
		MyAlertDialog2.setCancelable(false);
		MyAlertDialog2.setPositiveButton("OK", howClick); 
		MyAlertDialog2.create();
		MyAlertDialog2.show();	
	}
    
    /**
     * Fetches a suggested self-introduction for the stored "countrynum" on a worker thread;
     * uiMessageHandler2 puts it into start_mytalk2.
     */
    public void loadquestion(){
        myDialog = ProgressDialog.show(this, "Please wait","wait...", true);
    	new Thread(){
			@Override
			public void run() 
			{    		
				try 
		    	{
					Thread.sleep(200);
					Message msg = new Message();

					network nt = new network(Profile.this);
					
					if(nt.isConnectingToInternet()){
						if(nt.isNetConnect()){
							try {
								String result = nt.question(mydata.getString("countrynum", "")); 
								// The reply is URL-decoded as UTF-8 before JSON parsing; a missing
								// "question" or "question_group" key throws, giving code 99.
								String returnStr = URLDecoder.decode(result, "utf-8");

								JSONObject obj = new JSONObject(returnStr);
								question =obj.getString("question");
								question_group =obj.getString("question_group");
								msg.what = 1; 
							} catch (Exception e) {
								msg.what= 99; 
								Log.i("test",e.toString());
							}
						}else{//접속이 자유스럽지 않습니다. 잠시후 다시 시도해주십시요.						
							msg.what= 99; 
						}
					}else{ // "네트워크가 연결되어 있지 않습니다.\n전화와 데이타의 전원상태를 확인해 주십시요.";
						msg.what= 100; 	
					}
					// Views may only be changed on the UI thread, so the result goes through the
					// handler instead of being applied here.
					uiMessageHandler2.sendMessage(msg);
				}catch (Exception e){
					myDialog.dismiss();
				}finally{
					myDialog.dismiss();
				}
			}
		}.start();
   }  
    
    /**
     * Gets a GCM registration ID on an AsyncTask, keeps it in AID and saves it under "AID". The
     * returned value is read as soon as execute() starts the task, so both callers ignore it and
     * rely on AID.
     */
    private String registerInBackground(){
        final String[] msg = {""};
        new AsyncTask() {
			@Override
            protected String doInBackground(Object... params) {
                try {
                    // The GoogleCloudMessaging instance is created lazily and reused on later
                    // retries from the submit button.
                    if (gcm == null) {
                        gcm = GoogleCloudMessaging.getInstance(Profile.this);
                    }
                    AID = gcm.register("YOUR_GCM_SENDER_ID");
                    
                    editor.putString("AID", AID);
                    editor.commit();  
                    msg[0] = "ok";
                } catch (IOException ex) {
                	msg[0] = "Error :" + ex.getMessage();
                }
				return msg[0];
            }
        }.execute();
       return msg[0];
    }
    
    private View.OnClickListener ButtonListner = new View.OnClickListener() 
    {
        @Override
        public void onClick(View v) 
        {
            switch (v.getId()) 
            { 
            	// Saves name and gender before leaving, so onCreate can restore them when this
            	// screen opens again.
            	case R.id.start_country_select:// 이름과 성별을 저장하고 국가 선택 화면으로 간다.
            		editor.putString("name", start_name.getText().toString());     	            
            		editor.putString("gender", gender);   
            		editor.commit();  			

            		Intent intent_man = new Intent();
       	            intent_man.setClass(Profile.this,Country.class);
       	            startActivity(intent_man);	        		
      		 	break;        		
                case R.id.start_cancel:// 메인화면으로 다시간다.
	        		Intent intent_cancel = new Intent();
		            intent_cancel.setClass(Profile.this,Menu.class);
		            startActivity(intent_cancel);	        		
        	 	break;
            	
                // Checks run in order: name, stored country, self-introduction, then registration
                // ID. The first failure shows a toast and stops.
                case R.id.start_submit:// 가입
                	if( start_name.getText().toString().equals("")){
                		tt.centerToast(getResources().getString(R.string.Please_enter_your_name));
                		break;
		        	}else if(mydata.getString("country", "").equals("")){
                		tt.centerToast(getResources().getString(R.string.lease_select_your_country));
                		break;
		        	}else if(start_mytalk2.getText().toString().equals("")){
			    		tt.centerToast(getResources().getString(R.string.Please_enter_contents));//"자기소개 정보를 넣어주십시요.");
			    		break;
		        	}else if (AID.equals("")){ // ANDROID REGISTRATION ID
		        		tt.centerToast(getResources().getString(R.string.Registration_fails));
		        		registerInBackground();	
		      		}else{
		      			startregister();
		      		}
        	 		break;
        	 		
                case R.id.start_anage:// 질문 불러오기
        			loadquestion();
        	 		break;        	 		
                default: 
                    break;
            }
        }
    };
    
    View.OnTouchListener ImgviewListener = new View.OnTouchListener() 
    {
        @Override
        public boolean onTouch(View v, MotionEvent event) 
        {
        	// Only ACTION_DOWN changes the selection; returning true consumes every touch event on
        	// both images.
        	int eid = event.getAction();

        	if (v.getId() == R.id.start_boy)
            {
        		switch (eid)
                {            	
                    case MotionEvent.ACTION_DOWN:
                    	gender = "1";
                    	start_boy.setAlpha(255);
                    	start_girl.setAlpha(100);
                    	start_gendetTV.setText(getResources().getString(R.string.Boy));
                		break;
                }
        	
        	} else if (v.getId() == R.id.start_girl)
            {
        		switch (eid)
                {            	
                    case MotionEvent.ACTION_DOWN:
                    	gender = "0";
                    	start_boy.setAlpha(100);
                    	start_girl.setAlpha(255);
                    	start_gendetTV.setText(getResources().getString(R.string.Girl));
                		break;
                }
        	}
        	return true;
        }
    };    
    
    /**
     * Handles loadquestion results; on success the fetched question replaces whatever is in the
     * self-introduction box.
     */
    Handler uiMessageHandler2 = new Handler() 
    {
        @Override
        public void handleMessage(Message msg) 
        {
            super.handleMessage(msg);
            myDialog.dismiss();
    		if (msg.what == 1){    
    			start_mytalk2.setText(question);
             }else{
                if (msg.what == 99){   // nettwork connect fail
            		tt.centerToast(getResources().getString(R.string.Unable_to_connect));
                }else{
                    if (msg.what == 100){  // network disabled
                		tt.centerToast(getResources().getString(R.string.Please_enable_network));
                    }
                }
    		}
        }
    };
    
    /**
     * Handles startregister results. On success it saves the form, the server-assigned userid and
     * DeviceID, then opens Menu.
     */
    Handler uiMessageHandler = new Handler() 
    {
        @Override
        public void handleMessage(Message msg) 
        {
            super.handleMessage(msg);
            myDialog.dismiss();

    		if (msg.what == 1){    
		    	tt.centerToast(getResources().getString(R.string.complete));//"가입이 완료 되었습니다."
	        	editor.putString("name", start_name.getText().toString());     	            
	        	editor.putString("gender", gender);  
	        	editor.putString("userid", userid); 
	        	editor.putString("DeviceID", DeviceID);    
	        	editor.putString("mytalk", start_mytalk2.getText().toString());
	        	editor.commit();  
	        	
        		Intent intent2 = new Intent();
	     		intent2.setClass(Profile.this,Menu.class);
	     		startActivity(intent2);
             }else{
                if (msg.what == 99){   // nettwork connect fail
            		tt.centerToast(getResources().getString(R.string.Unable_to_connect));
                }else{
                    if (msg.what == 100){  // network disabled
                		tt.centerToast(getResources().getString(R.string.Please_enable_network));
                    }
                }
    		}
        }
    };
    
    /**
     * Sends countrynum, gender, name, AID, userid, DeviceID, AndroidIID and the self-introduction.
     * The form values are read when the worker thread runs, not when submit was pressed.
     */
    public void startregister()
	 {			     		 
		 myDialog = ProgressDialog.show(this, "Please wait","wait...", true);
	 	 new Thread() {
				public void run() 
				{			
					try 
			    	{
						Thread.sleep(500);
						Message msg = new Message();
						network nt = new network(Profile.this);
						
						if(nt.isConnectingToInternet()){
							if(nt.isNetConnect()){		

								try {
									String result = nt.register(mydata.getString("countrynum", ""),gender, start_name.getText().toString(),AID,userid,DeviceID,AndroidIID,start_mytalk2.getText().toString());
							    	String returnStr = URLDecoder.decode(result, "utf-8");

									JSONObject obj = new JSONObject(returnStr);
							 		// The value of "ck" is discarded, but if the key is missing a
							 		// JSONException is thrown, which becomes code 99.
							 		obj.getString("ck");
							 		// The server's userid replaces the stored one, which is empty
							 		// on first registration; uiMessageHandler then persists it.
							 		userid =obj.getString("userid");

							 		msg.what = 1; 
								} catch (Exception e) {
									msg.what= 99; 
								}
							}else{// "2.접속이 자유스럽지 않습니다. 잠시후 다시 시도해주십시요.";						
							msg.what= 99; 
							}
						}else{ // "네트워크가 연결되어 있지 않습니다.\n전화와 데이타의 전원상태를 확인해 주십시요.";
							msg.what= 100; 	
						}
						uiMessageHandler.sendMessage(msg);
						} catch (Exception e) 
						{
						}
				}
	 	 }.start();   
	 }
	 
	@Override
	public void onResume(){ 
		super.onResume();
	}
	@Override
	public void onPause(){ 
		super.onPause();
	}
	@Override
	public void onDestroy()
	{
        super.onDestroy();    
	} 
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event){
		boolean result = false;
		
    	switch(keyCode)
    	{
    		// Back opens Menu instead of closing the screen; every other key gets the default
    		// handling.
    		case KeyEvent.KEYCODE_BACK:
    			Intent intent = new Intent();
				intent.setClass(this, Menu.class);
				startActivity(intent);
    			result = true;
    			break;
	     	default: break;
    	}
    	
    	if( !result )
    	{
    		result = super.onKeyDown(keyCode, event);
    	}
    	
    	return result;
	}
}
