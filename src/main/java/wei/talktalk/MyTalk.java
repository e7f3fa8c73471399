/*
 * Shows a question built from the intent extras hostname and hosttalk, and lets the user send a
 * typed reply to the user named by the Muserid extra. Submit rejects empty text and otherwise
 * calls mytalk_mainsend, whose worker thread checks connectivity, calls the network send and posts
 * a result code to uiMessageHandler2 on the UI thread. Code 1 raises two counters in the "user"
 * preferences and opens Menu, while codes 99 and 100 show an error string. Cancel opens Menu and
 * Back opens SelectTalk.
 */
package wei.talktalk;

import android.app.Activity;
import android.app.ProgressDialog;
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

import com.google.android.gms.ads.AdView;

import java.net.URLDecoder;

public class MyTalk extends Activity {
	private ProgressDialog myDialog=null;
	private EditText mytalk_content;
	private TextView mytalk_question;
	private Button mytalk_cancel,mytalk_submit;
	private SharedPreferences mydata;
	private Editor editor; 
	/**
	 * Target user id from the "Muserid" extra; it is passed as the first argument of the send
	 * call.
	 */
	private String Muserid;
	private toast tt;
	AdView adView;
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.mytalk);
        
        tt=new toast(this);
        
    	// The "user" preferences supply the sender's "userid" and keep the send counters; the
    	// editor is made once here and reused by the handler.
    	mydata=getSharedPreferences("user", MODE_PRIVATE);
    	editor=mydata.edit();
        
    	Bundle b = this.getIntent().getExtras();									
    	// The starting intent must carry extras with Muserid, hostname and hosttalk, because a
    	// null bundle makes these getString calls throw.
    	Muserid=b.getString("Muserid");	
    	
    	mytalk_question =(TextView) findViewById(R.id.mytalk_question);
    	mytalk_content=(EditText) findViewById(R.id.mytalk_content);
    	mytalk_cancel=(Button) findViewById(R.id.mytalk_cancel);
    	mytalk_submit=(Button) findViewById(R.id.mytalk_submit);
    	
    	Typeface font = FontCache.get("W4.ttc", this);
    	mytalk_question.setTypeface(font);
    	mytalk_content.setTypeface(font);
    	mytalk_cancel.setTypeface(font);
    	mytalk_submit.setTypeface(font);
    	
    	// For example, hostname "host" and hosttalk "hello" display as "host : hello".
    	mytalk_question.setText(b.getString("hostname")+" : "+b.getString("hosttalk"));
    	
    	// Both buttons share one listener, which tells them apart by view id.
    	mytalk_cancel.setOnClickListener(ButtonListner);
    	mytalk_submit.setOnClickListener(ButtonListner);
    }
	//更改按鈕監聽
    View.OnClickListener ButtonListner=new View.OnClickListener(){
		@Override
		public void onClick(View V){  
			Intent intent=new Intent();
			switch (V.getId()) {
			case R.id.mytalk_submit:	
				// Only an exactly empty string is rejected, so text of spaces alone still gets
				// sent.
				if(mytalk_content.getText().toString().equals("")){
					tt.centerToast(getResources().getString(R.string.Please_enter_contents));
				}else{
					mytalk_mainsend();
				}
				break;
			case R.id.mytalk_cancel:	
				intent.setClass(MyTalk.this, Menu.class);
				startActivity(intent);
				break;
			}
		}
    };
  //訊息確認
	Handler uiMessageHandler2 = new Handler(){
		  @Override
		  public void handleMessage(Message msg){
			  super.handleMessage(msg);
			  // Result codes: 1 means the send call returned, 99 means the server check failed or
			  // the call threw, and 100 means no connection.
			  if(msg.what == 1){	
				  int senNumber=mydata.getInt("senNumber", 0);
				  // Both counters rise by one on each success and default to 0, so the first
				  // success stores 1; commit writes them synchronously.
				  senNumber++;
				  editor.putInt("senNumber", senNumber);
				  int senADmunber=mydata.getInt("senADmunber", 0);
				  senADmunber++;
				  editor.putInt("senADmunber", senADmunber);
				  editor.commit();
				  Intent intent=new Intent();
				  intent.setClass(MyTalk.this, Menu.class);
				  startActivity(intent);
				  tt.centerToast(getResources().getString(R.string.To_chatdiary));
			  }else if(msg.what == 99){
				  tt.centerToast(getResources().getString(R.string.Unable_to_connect));
			  }else if(msg.what == 100){
				  tt.centerToast(getResources().getString(R.string.Please_enable_network));
			  }
		  }
	 };
	
	public void mytalk_mainsend(){
		myDialog = ProgressDialog.show(MyTalk.this, "Please wait", "wait...", true);
		new Thread(){
			  @Override
			  public void run() {
			   try{
				   Thread.sleep(200); 
				   Message msg = new Message();
				   network nt=new network(MyTalk.this);
				   if(nt.isConnectingToInternet()){			
					   if(nt.isNetConnect()){
						   try {
							   // what is set to 1 before the call and stays 1 unless the call or
							   // the decode throws, which changes it to 99. The decoded reply is
							   // discarded.
							   msg.what = 1;
							   URLDecoder.decode(nt.mytalk_main(Muserid,mydata.getString("userid", ""),mytalk_content.getText().toString()),"utf-8");
						   } catch (Exception e) {
							   msg.what = 99; 
						   }
					   }else{
						   msg.what = 99;
					   }
				   }else{	
					   msg.what = 100;
				   }
				   // This handler was built during field initialisation on the UI thread, so its
				   // handleMessage runs there and may touch views.
				   uiMessageHandler2.sendMessage(msg);		    
			  }catch(Exception e){  
				 myDialog.dismiss(); 
			  }finally{
				  myDialog.dismiss();	
			  }
		   }
		  }.start();
	}
	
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
		// Back opens SelectTalk instead of the default action, and returning true consumes the
		// key.
		if(keyCode== KeyEvent.KEYCODE_BACK){
			Intent intent=new Intent();
			intent.setClass(MyTalk.this, SelectTalk.class);
			startActivity(intent);  
			fs=true;
		}else{
			fs=super.onKeyDown(keyCode, event);
		}
		return fs;
	}
}
