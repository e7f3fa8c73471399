/*
 * Fetches a question from the server for the stored country number, shows it, and lets the user
 * fetch another, share it as plain text or send an answer. loadquestion runs on a worker thread,
 * parses the JSON reply into the question and question_group fields, and posts a code to
 * uiMessageHandler, which shows the question. question_main sends the answer with that
 * question_group, the sendgender and sendcontury extras and stored user data, and posts to
 * uiMessageHandler2, which raises two preference counters and opens Menu on success. A help dialog
 * appears on each start until its OK button stores "y" under "newtalk_how".
 */
package wei.talktalk;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import java.net.URLDecoder;

import org.json.JSONObject;

public class NewTalk extends Activity {
	private ProgressDialog myDialog=null;
	private TextView newtalk_question,newtalk_tt,newtalk_imgTV;
	private Button newtalk_again,newtalk_share,newtalk_submit,newtalk_cancel;
	/**
	 * sendgender and sendcontury come from the extras and are forwarded unchanged to the send.
	 * question and question_group are written by the load worker and read later by the UI handler
	 * and by question_main.
	 */
	private String sendgender,sendcontury,question,question_group;
	private EditText newtalk_content;
	private toast tt;
	private SharedPreferences mydata;
	private Editor editor; 
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.newtalk);
        
        // The intent must carry extras with sendgender, or the equals check below throws on null.
        Bundle b = this.getIntent().getExtras();										
        sendgender=b.getString("sendgender");		
        sendcontury=b.getString("sendcontury");	
        
        newtalk_tt=(TextView) findViewById(R.id.newtalk_tt);
        newtalk_question=(TextView) findViewById(R.id.newtalk_question);
        newtalk_imgTV=(TextView) findViewById(R.id.newtalk_imgTV);
        newtalk_again=(Button) findViewById(R.id.newtalk_again);
        newtalk_share=(Button) findViewById(R.id.newtalk_share);
        newtalk_submit=(Button) findViewById(R.id.newtalk_submit);
        newtalk_cancel=(Button) findViewById(R.id.newtalk_cancel);
        newtalk_content=(EditText) findViewById(R.id.newtalk_content);
        
        Typeface font = FontCache.get("W4.ttc", this); 
        newtalk_tt.setTypeface(font);
        newtalk_question.setTypeface(font);
        newtalk_again.setTypeface(font);
        newtalk_share.setTypeface(font);
        newtalk_submit.setTypeface(font);
        newtalk_content.setTypeface(font);
        newtalk_cancel.setTypeface(font);
        newtalk_imgTV.setTypeface(font);
        
        // Nothing else in this class makes newtalk_tt visible again.
        newtalk_tt.setVisibility(View.GONE);
        
        tt=new toast(this);
        
    	mydata=getSharedPreferences("user", MODE_PRIVATE);
    	editor=mydata.edit();
        
        // Only the value "1" changes the label; any other value keeps the layout's text.
        if(sendgender.equals("1")){
        	newtalk_imgTV.setText("Looking for a boy");
        }
        
        // The first fetch starts before the listeners are set. question_group stays null until
        // some load succeeds, and question_main would send it as it is.
        loadquestion();
        // getString defaults to "", so the help shows until the stored flag reads exactly "y".
        if(mydata.getString("newtalk_how", "")==null || !mydata.getString("newtalk_how", "").equals("y")){
        	how_to();
        }
        
        newtalk_submit.setOnClickListener(ButtonListner);
        newtalk_again.setOnClickListener(ButtonListner);
        newtalk_share.setOnClickListener(ButtonListner);
        newtalk_cancel.setOnClickListener(ButtonListner);
    }
    //第一次進入
    public void how_to(){
    	AlertDialog.Builder MyAlertDialog2 = new AlertDialog.Builder(this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
    	MyAlertDialog2.setTitle(getResources().getString(R.string.how_to));
    	MyAlertDialog2.setMessage(getResources().getString(R.string.how_to_newtalk));
    	// The dialog cannot be cancelled, so the OK button is the only way out of it and the only
    	// path that sets the flag.
    	MyAlertDialog2.setCancelable(false);
    	MyAlertDialog2.setPositiveButton("OK",howClick); 
    	MyAlertDialog2.create();
    	MyAlertDialog2.show();
    }
    DialogInterface.OnClickListener howClick=
    	new DialogInterface.OnClickListener(){
    		@Override
    		public void onClick(DialogInterface dialog,int which){
    			switch(which){
	    			case DialogInterface.BUTTON_POSITIVE:
	    				// This local editor shadows the field of the same name, and commit stores
	    				// the flag synchronously.
	    				SharedPreferences.Editor editor = mydata.edit();
	    				editor.putString("newtalk_how", "y");
	    				editor.commit();
	    				break;
    			}
    	}
     };
  //更改按鈕監聽
    View.OnClickListener ButtonListner=new View.OnClickListener(){
		@Override
		public void onClick(View V){  
			Intent intent=new Intent();
			switch (V.getId()) {
			case R.id.newtalk_again:
				// A fresh load replaces question and question_group, so a later submit goes with
				// the newest group.
				loadquestion();
				break;
			case R.id.newtalk_share:
				// The share carries the text now on screen. If no load has succeeded yet, that is
				// the layout's default text.
				Intent intent2 = new Intent(Intent.ACTION_SEND);  
				intent2.setType("text/plain");
				intent2.putExtra(Intent.EXTRA_TEXT, newtalk_question.getText().toString());  
				startActivity(intent2);
				break;
			case R.id.newtalk_submit:
				if(newtalk_content.getText().toString().equals("")){
					tt.centerToast(getResources().getString(R.string.Please_enter_contents));
				}else{
					question_main();
				}				
				break;
			case R.id.newtalk_cancel:	
				intent.setClass(NewTalk.this, Menu.class);
				startActivity(intent);
				break;
			}
		}
    };
  //載入
	public void loadquestion(){
		// Each call replaces myDialog; the worker's finally block dismisses it.
		myDialog = ProgressDialog.show(NewTalk.this, "Please wait", "wait...", true);
		new Thread(){
			  @Override
			  public void run() {
			   try{
				   Thread.sleep(200); 
				   Message msg = new Message();
				   network nt=new network(NewTalk.this);
				   if(nt.isConnectingToInternet()){			
					   if(nt.isNetConnect()){
						   try {
							   JSONObject obj;
							   // The reply is URL-decoded as UTF-8 and then parsed. It must hold
							   // string keys "question" and "question_group", for example
							   // {"question":"q","question_group":"3"}. A missing key or bad JSON
							   // throws, which gives code 99 and leaves the previous values in
							   // place.
							   String newtalk_str=URLDecoder.decode(nt.question(mydata.getString("countrynum", "")),"utf-8");
							   obj=new JSONObject(newtalk_str);
							   question=obj.getString("question");
							   question_group=obj.getString("question_group");
							   // The fields are assigned before the code is set to 1, so the
							   // handler reads filled values.
							   msg.what = 1; 
						   } catch (Exception e) {
							   msg.what = 99; 
						   }
					   }else{
						   msg.what = 99;
					   }
				   }else{	
					   msg.what = 100;
				   }
				   // Posts to a Handler made on the UI thread, so setText below runs on the main
				   // thread.
				   uiMessageHandler.sendMessage(msg);		    
			  }catch(Exception e){  
				 myDialog.dismiss(); 
			  }finally{
				  myDialog.dismiss();	
			  }
		   }
		  }.start();
	  }
	//訊息確認
		Handler uiMessageHandler = new Handler(){
			  @Override
			  public void handleMessage(Message msg){
				  super.handleMessage(msg);
				  if(msg.what == 1){	
					  newtalk_question.setText(question);
				  }else if(msg.what == 99){
					  tt.centerToast(getResources().getString(R.string.Unable_to_connect));
				  }else if(msg.what == 100){
					  tt.centerToast(getResources().getString(R.string.Please_enable_network));
				  }
			  }
		};
		
		public void question_main(){
			myDialog = ProgressDialog.show(NewTalk.this, "Please wait", "wait...", true);
			new Thread(){
				  @Override
				  public void run() {
				   try{
					   Thread.sleep(200); 
					   Message msg = new Message();
					   network nt=new network(NewTalk.this);
					   if(nt.isConnectingToInternet()){			
						   if(nt.isNetConnect()){
							   try {
								   // what is set to 1 first and stays 1 unless the call or the
								   // decode throws. The decoded reply is discarded.
								   msg.what = 1;
								   // Arguments in order: stored userid, the last loaded
								   // question_group, the answer text, stored countrynum, the two
								   // extras and stored DeviceID. Missing stored values are sent as
								   // "".
								   URLDecoder.decode(nt.question_main(mydata.getString("userid", ""),question_group,newtalk_content.getText().toString(),mydata.getString("countrynum", ""),sendgender,sendcontury,mydata.getString("DeviceID", "")),"utf-8");
							   } catch (Exception e) {
								   msg.what = 99; 
							   }
						   }else{
							   msg.what = 99;
						   }
					   }else{	
						   msg.what = 100;
					   }
					   uiMessageHandler2.sendMessage(msg);		    
				  }catch(Exception e){  
					 myDialog.dismiss(); 
				  }finally{
					  myDialog.dismiss();	
				  }
			   }
			  }.start();
		}
	//訊息確認
		Handler uiMessageHandler2 = new Handler(){
			  @Override
			  public void handleMessage(Message msg){
				  super.handleMessage(msg);
				  if(msg.what == 1){	
					  // Each successful send raises both counters by one, starting from 0, and
					  // commit writes them before Menu opens.
					  int senNumber=mydata.getInt("senNumber", 0);
					  senNumber++;
					  editor.putInt("senNumber", senNumber);
					  int senADmunber=mydata.getInt("senADmunber", 0);
					  senADmunber++;
					  editor.putInt("senADmunber", senADmunber);
					  editor.commit();
					  Intent intent=new Intent();
					  intent.setClass(NewTalk.this, Menu.class);
					  startActivity(intent);
					  tt.centerToast(getResources().getString(R.string.To_chatdiary));
				  }else if(msg.what == 99){
					  tt.centerToast(getResources().getString(R.string.Unable_to_connect));
				  }else if(msg.what == 100){
					  tt.centerToast(getResources().getString(R.string.Please_enable_network));
				  }
			  }
		};
	
    @Override
	public void onResume() {	
		super.onResume();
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
		boolean fs=false;
		// Back opens Menu instead of the default action, and returning true consumes the key.
		if(keyCode== KeyEvent.KEYCODE_BACK){
			Intent intent=new Intent();
			intent.setClass(NewTalk.this, Menu.class);
			startActivity(intent);  
			fs=true;
		}else{
			fs=super.onKeyDown(keyCode, event);
		}
		return fs;
	}

}
