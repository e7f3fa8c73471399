/*
 * Lets the user choose a gender and a domestic or foreign filter by touching images, then opens
 * NewTalk with both choices as extras. One touch listener stores each choice as "1" or "0" and
 * updates the images and labels. onResume redraws the selection from the two fields and sets any
 * value other than "1" to "0". Cancel goes to Menu and the back key to SelectTalk.
 */
package wei.talktalk;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

public class Search extends Activity {
	private toast tt;
	/**
	 * "1" means boy, "0" girl, and "" not yet chosen.
	 */
	private String sendgender="";
	/**
	 * "1" means domestic, "0" foreign, and "" not yet chosen.
	 */
	private String sendcontury="";
	
	 private TextView search_tt;
	 private TextView search_gendetTV;
	 private TextView search_countryTV;
	 
	 private ImageView search_boy;
	 private ImageView search_girl;
	 private ImageView search_foreign;
	 private ImageView search_domestic;
	 private Button   search_cancel;
	 private Button   search_submit;
	 
	private SharedPreferences mydata;
	
	
	/**
	 * Shared by all four images and branched on view id. Only ACTION_DOWN changes a choice, and
	 * every event is consumed by returning true.
	 */
	View.OnTouchListener ImgviewListener = new View.OnTouchListener() 
    {
        @Override
        public boolean onTouch(View v, MotionEvent event) 
        {
        	int eid = event.getAction();

        	if (v.getId() == R.id.search_boy)
            {
        		switch (eid)
                {            	
                    case MotionEvent.ACTION_DOWN:
                    	sendgender = "1";
                       	search_boy.setAlpha(255);
                       	search_girl.setAlpha(100);
                       	search_gendetTV.setText(getResources().getString(R.string.Boy));
                		break;
                }
        	
        	} else if (v.getId() == R.id.search_girl)
            {
        		switch (eid)
                {            	
                    case MotionEvent.ACTION_DOWN:
                    	sendgender = "0";
                       	search_boy.setAlpha(100);
                       	search_girl.setAlpha(255);
                       	search_gendetTV.setText(getResources().getString(R.string.Girl));
                		break;
                }
                
        	} else if (v.getId() == R.id.search_domestic)
            {
        		switch (eid)
                {            	
                    case MotionEvent.ACTION_DOWN:
                    	sendcontury = "1";
                    	search_countryTV.setText(getResources().getString(R.string.Domestic));
                       	search_domestic.setAlpha(255);
                       	search_foreign.setAlpha(100);
                		break;
                }  
        	} else if (v.getId() == R.id.search_foreign)
            {
        		switch (eid)
                {            	
                    case MotionEvent.ACTION_DOWN:
                    	sendcontury = "0";
                    	search_countryTV.setText(getResources().getString(R.string.Foreign));
                       	search_domestic.setAlpha(100);
                       	search_foreign.setAlpha(255);
                		break;
                }      		
        	}
        	return true;
        }
    }; 
    
	   private View.OnClickListener ButtonListner = new View.OnClickListener() 
	    {
	        @Override
	        public void onClick(View v) 
	        {
        		// One Intent serves both buttons; only its target class and extras differ.
        		Intent intent = new Intent();
	            switch (v.getId()) 
	            {         	                
	                case R.id.search_cancel: 
			        	intent.setClass(Search.this,Menu.class); 
			            startActivity(intent);
			        	break;
	                case R.id.search_submit: 
			        	// Both choices must be non-empty before NewTalk is opened.
			        	if(sendgender.equals("") || sendcontury.equals("")){
			        		tt.centerToast(getResources().getString(R.string.Please_select_condition));
			        	}else{
			        		// The choices are passed under keys equal to the field names, as "1"
			        		// or "0" strings.
			        		Bundle bundle = new Bundle();
			    			bundle.putString("sendgender", sendgender);
			    			bundle.putString("sendcontury", sendcontury);
							intent.putExtras(bundle); 			        		
				        	intent.setClass(Search.this,NewTalk.class); 
				            startActivity(intent);
			        	}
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
        setContentView(R.layout.serach);
               
          
        search_tt = (TextView) findViewById(R.id.search_tt);
        search_gendetTV = (TextView) findViewById(R.id.search_gendetTV);
        search_countryTV = (TextView) findViewById(R.id.search_countryTV);

        search_boy = (ImageView) findViewById(R.id.search_boy);
        search_girl = (ImageView) findViewById(R.id.search_girl);
        
        search_foreign = (ImageView) findViewById(R.id.search_foreign);
        search_domestic = (ImageView) findViewById(R.id.search_domestic);

        search_cancel = (Button) findViewById(R.id.search_cancel);
        search_submit = (Button) findViewById(R.id.search_submit);

        
        tt = new toast(this);
        Typeface font = FontCache.get("W4.ttc", this);
        search_tt.setTypeface(font);
        search_gendetTV.setTypeface(font);
        search_countryTV.setTypeface(font);

        search_cancel.setTypeface(font);
        search_submit.setTypeface(font);

        search_boy.setOnTouchListener(ImgviewListener);  
        search_girl.setOnTouchListener(ImgviewListener); 
        search_foreign.setOnTouchListener(ImgviewListener);
        search_domestic.setOnTouchListener(ImgviewListener);

        search_submit.setOnClickListener(ButtonListner);
        search_cancel.setOnClickListener(ButtonListner);

        mydata = getSharedPreferences("user", Activity.MODE_PRIVATE);
   	}

	@Override
	public void onResume(){ 
		super.onResume();

		// onResume also runs right after onCreate, so on first display both empty fields become
		// "0" and girl and foreign show as selected. After returning, the previous choice is
		// redrawn.
		if (sendgender.equals("1"))
        {
			sendgender = "1";
          	search_boy.setAlpha(255);
          	search_girl.setAlpha(100);
          	search_gendetTV.setText(getResources().getString(R.string.Boy));
        }else{
        	sendgender = "0";
           	search_boy.setAlpha(100);
           	search_girl.setAlpha(255);
           	search_gendetTV.setText(getResources().getString(R.string.Girl));
        }
		if (sendcontury.equals("1"))
        {
			search_foreign.setAlpha(100);
			search_domestic.setAlpha(255);
			sendcontury = "1";
         	search_countryTV.setText(getResources().getString(R.string.Domestic));
        }else{
        	search_foreign.setAlpha(255);
        	search_domestic.setAlpha(100);			        	
        	sendcontury = "0";
         	search_countryTV.setText(getResources().getString(R.string.Foreign));
        }
		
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
    		case KeyEvent.KEYCODE_BACK:
    			Intent intent = new Intent();
				// Back leads to SelectTalk, while the cancel button leads to Menu.
				intent.setClass(this, SelectTalk.class);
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
