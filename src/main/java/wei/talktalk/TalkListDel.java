/*
 * Activity that inflates the talklist layout and looks up a list and a button, but sets no adapter
 * or listener on them. Its SqlList reads every talkuser row, ordered by id, into the same
 * six-column layout TalkList uses, without building label strings. The back key starts Menu.
 */
package wei.talktalk;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Window;
import android.widget.Button;
import android.widget.ListView;

import com.google.android.gms.ads.AdView;

public class TalkListDel extends Activity {


	private toast tt;
	
	
	private ListView talklistdel_list;
	private Button talklistdel_del;
	/**
	 * Placeholder array; SqlList builds and returns its own array and does not assign it here.
	 */
	private String[][] ary = new String[1][1]; 

	AdView adView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.talklist);


		tt = new toast(this);

		talklistdel_list = (ListView) findViewById(R.id.talklist_list);
		talklistdel_del = (Button) findViewById(R.id.talklistdel_del);

	}

	
	//放值 
		public String[][] SqlList(){
			sqlite vsqlite=new sqlite(TalkListDel.this);
			SQLiteDatabase mDB =  vsqlite.getReadableDatabase();
			// Orders by id only, oldest first, unlike TalkList, which puts unread rows first.
			Cursor csr=mDB.rawQuery("SELECT hostname, clientname , userid , otherid ,   isnew , takeuserid FROM talkuser  order by id", null);
			int count=csr.getCount(); //行數 
			int i=0;						
			
			String[][] temp=new String[count][6];
			//逐筆取出 
			csr.moveToFirst();
			// Stops at isAfterLast before reading, so an empty table returns a zero-length array.
			do{
				if(csr.isAfterLast()){
					break;
				}else{
						temp[i][0]=csr.getString(0);
						temp[i][1]=csr.getString(1);
						temp[i][2]=csr.getString(2);
						temp[i][3]=csr.getString(3);
						temp[i][4]=csr.getString(4);
						temp[i][5]=csr.getString(5);
					}             
					//若下一筆存在, 則再次執行迴圈 
				i++;
				csr.moveToNext();
			}while(true);
			csr.close();
			mDB.close();
			
			return temp;	
		}
	
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 確定按下退
		if ((keyCode == KeyEvent.KEYCODE_BACK)) {
			Intent intent = new Intent();
			intent.setClass(TalkListDel.this, Menu.class);
			startActivity(intent);
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	

}
