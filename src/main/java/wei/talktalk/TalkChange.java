/*
 * Shows a question fetched from the server for the stored country number and lets the user type an
 * answer, which is sent with ids taken from the launching intent's extras. loadquestion and
 * question_main each run their network call on a worker thread behind a progress dialog. Each
 * posts a result code (1 success, 99 failure, 100 no connection) to its own handler:
 * uiMessageHandler fills in the question, and uiMessageHandler2 updates the send counters and
 * returns to Menu. question_group is set only by a successful loadquestion and is sent with each
 * answer.
 */
package wei.talktalk;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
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

public class TalkChange extends Activity {
	private ProgressDialog myDialog = null;
    private TextView talkchange_question;
    private TextView talkchange_tt;
    private TextView talkcontinue_imgTV;
    private EditText talkchange_content;
    private Button talkchange_again;
    private Button talkchange_share;
    private Button talkchange_cancel;
    private Button talkchange_submit;
    private String question;
    /**
     * Group of the question currently shown; each successful load replaces it together with
     * question.
     */
    private String question_group;
    private toast tt;
    private SharedPreferences mydata;
    private SharedPreferences.Editor editor;
    /**
     * These ids come unchanged from the intent extras and are only passed on to question_continue.
     */
    private String mainuserid;
    private String otherid;
    private String takeuserid;
	   @Override
    protected void onCreate(Bundle savedInstanceState) {
       super.onCreate(savedInstanceState);
       requestWindowFeature(Window.FEATURE_NO_TITLE); // 隱藏標題
       setContentView(R.layout.talkchange); // 設定內容view
       // 連結物件
       talkchange_tt = (TextView)findViewById(R.id.talkchange_tt);
       talkcontinue_imgTV = (TextView)findViewById(R.id.talkcontinue_imgTV);
       talkchange_question = (TextView)findViewById(R.id.talkchange_question);
       talkchange_content = (EditText)findViewById(R.id.talkchange_content);
       talkchange_again = (Button)findViewById(R.id.talkchange_again);
       talkchange_share = (Button)findViewById(R.id.talkchange_share);
       talkchange_cancel = (Button)findViewById(R.id.talkchange_cancel);
       talkchange_submit = (Button)findViewById(R.id.talkchange_submit);
          //字體與物件
       Typeface font = FontCache.get("W4.ttc",this);	     
       talkchange_tt.setTypeface(font);
       talkcontinue_imgTV.setTypeface(font);
       talkchange_question.setTypeface(font);
       talkchange_content.setTypeface(font);
       talkchange_again.setTypeface(font);
       talkchange_share.setTypeface(font);
       talkchange_cancel.setTypeface(font);
       talkchange_submit.setTypeface(font);
       //設定OnClickListener
       talkchange_tt.setVisibility(View.GONE);
       talkchange_again.setOnClickListener(ButtonListner);
       talkchange_share.setOnClickListener(ButtonListner);
       talkchange_cancel.setOnClickListener(ButtonListner);
       talkchange_submit.setOnClickListener(ButtonListner);
       //對話框
       tt= new toast(this);
       mydata = getSharedPreferences("user", MODE_PRIVATE);
       editor = mydata.edit();
       // Ids come from the extras of the starting intent; any key that is missing reads as null.
       Bundle bundle=getIntent().getExtras();
       mainuserid=bundle.getString("mainuserid");
       otherid=bundle.getString("otherid");
       takeuserid=bundle.getString("takeuserid");
       loadquestion();
    }
    /**
     * Fetches a question for the stored countrynum on a worker thread, URL-decodes it as UTF-8 and
     * reads question and question_group from the JSON object. Both fields are written before code
     * 1 is posted, so the handler sees them. Here a false isNetConnect reports 99, and only a
     * missing connection reports 100.
     */
    public void loadquestion(){
	   myDialog = ProgressDialog.show(this,"Please wait","wait...",true);
	    new Thread(){
	      public void run(){
	        try{
	          sleep(500);
	          Message msg = new Message();
	            network nt = new network(TalkChange.this);
	              if(nt.isConnectingToInternet()){
	                if(nt.isNetConnect()!=false){
	                	try {
	                		JSONObject obj;
	                 		String str=URLDecoder.decode(nt.question(mydata.getString("countrynum", "")), "utf-8");
	                 		obj= new JSONObject(str);
	                 		question=obj.getString("question");
	                 		question_group=obj.getString("question_group");

		            		msg.what=1;
	                	} catch (Exception e) {
	                		msg.what=99;
	                	}
	                 }
	                else{msg.what=99;}
	             }
	                else{msg.what=100;}
	              uiMessageHandler.sendMessage(msg);
	        }catch(Exception e){myDialog.dismiss();}
	        finally{myDialog.dismiss();	}
	      }
	    }.start();
       }
    /**
     * Code 1 only replaces the text; on failure the previous question stays on screen, and share
     * sends whatever is shown.
     */
    Handler uiMessageHandler = new Handler() {
      public void handleMessage(Message msg) {
        super.handleMessage(msg);
        if(msg.what==1){
        	talkchange_question.setText(question);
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
    private View.OnClickListener ButtonListner = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
                switch(v.getId())
                {
                    case R.id.talkchange_again:
                    	// Loading another question replaces question_group, so an answer submitted
                    	// afterwards goes with the new group.
                    	loadquestion();
                        break;
                    case R.id.talkchange_share:
                    	// Offers the shown question text to any app that accepts plain text.
                    	Intent intent= new Intent(Intent.ACTION_SEND);
                    	intent.setType("text/plain");
                    	String data = talkchange_question.getText().toString();
                    	intent.putExtra(Intent.EXTRA_TEXT, data);
                    	startActivity(intent);
                    	break;
                    case R.id.talkchange_cancel:
                    	intent= new Intent();
                    	intent.setClass(TalkChange.this, Menu.class);
                    	startActivity(intent);
                        break;
                    case R.id.talkchange_submit:
                    	// Only an exactly empty field is rejected; text made only of spaces passes
                    	// and is sent.
                    	if(talkchange_content.getText().toString().equals(""))
                    	{
                            tt.centerToast(getResources().getString(R.string.Please_enter_contents));
                    	}else{
                    		question_main();
                    	}
                        
                        break;

                }
        }
    };
    /**
     * Sends the answer on a worker thread with the stored userid, mainuserid, the current
     * question_group, the typed text, the stored countrynum, otherid and takeuserid, in that
     * order. The reply is decoded, but its content is not read. The result code goes to
     * uiMessageHandler2.
     */
    public void question_main(){
    	myDialog = ProgressDialog.show(this,"Please wait","wait...",true);
    	new Thread(){
    		public void run(){
    			try{
    				sleep(500);
    				Message msg = new Message();
    				network nt = new network(TalkChange.this);
    				if(nt.isConnectingToInternet()){
    					if(nt.isNetConnect()!=false){
    						try {
    	                		// Set before the call, so that an exception from the request or
    	                		// from decoding falls into the catch and overwrites it with 99.
    	                		msg.what=1;
    	                		//URLDecode收到東西
    	                		URLDecoder.decode(nt.question_continue(mydata.getString("userid", ""),mainuserid,question_group,talkchange_content.getText().toString(),mydata.getString("countrynum", ""),otherid,takeuserid), "utf-8");
    	                	} catch (Exception e) {
    	                		msg.what=99;
    	                	}
    					}
    					else{msg.what=99;}
    				}
    				else{msg.what=100;}
    				uiMessageHandler2.sendMessage(msg);
    			}catch(Exception e){myDialog.dismiss();}
    			finally{myDialog.dismiss();	}
    		}
    	}.start();
    }
    /**
     * On success, both counters rise by one in a single commit, so senNumber 3 and senADmunber 7
     * become 4 and 8, and then Menu opens. On failure only a message appears, so the typed answer
     * stays for another try.
     */
    Handler uiMessageHandler2 = new Handler() {
        public void handleMessage(Message msg) {
          super.handleMessage(msg);
          if(msg.what==1){
        	  int senNumber=mydata.getInt("senNumber", 0);
              senNumber++;
              editor.putInt("senNumber", senNumber);
              int senADmunber=mydata.getInt("senADmunber", 0);
              senADmunber++;
              editor.putInt("senADmunber", senADmunber);
              editor.commit();
              Intent intent3 = new Intent();
              intent3.setClass(TalkChange.this, Menu.class);
              startActivity(intent3);
          }
          else if(msg.what==99){
          	tt.centerToast(getResources().getString(R.string.Unable_to_connect));
          }
          else if(msg.what==100){
          	tt.centerToast(getResources().getString(R.string.Please_enable_network));	
          }
        }
      };
    
    @Override
	public void onResume()
	{
		super.onResume(); 

	}
	@Override
	public void onPause()
	{

		super.onPause();

	}
	@Override
	public void onDestroy()
	{

		super.onDestroy();

	}
	@Override
	 public boolean onKeyDown(int nKeyCode, KeyEvent event) {
	      boolean fKeyResult = false;

	      switch(nKeyCode){
	         // Back opens Menu and consumes the key rather than closing this screen.
	         case KeyEvent.KEYCODE_BACK:
	             Intent intent = new Intent();
	             intent.setClass(TalkChange.this, Menu.class);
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
