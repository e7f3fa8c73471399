/*
 * Opens the local database file dp.db through SQLiteOpenHelper, which calls onCreate only when the
 * file does not exist yet. onCreate then builds three tables, talkuser, question_main and
 * question_detail, whose columns are all nullable and mostly short text, each carrying host_sync
 * and client_sync flags.
 */
package wei.talktalk;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

//本機 sqlite 資料庫 dp.db

public class sqlite extends SQLiteOpenHelper {

	   private static final int version = 4;
	   private static final String name = "dp.db";
	    
	   public sqlite(Context context) {
	      super(context, name, null, version);
	    }
	    
	   @Override
	   public void onCreate( SQLiteDatabase db ) {
		   
	      //********************現在的talkuser是要把所有的資訊丟到手機上進行分析****************************************
		  //id    : 編號
		  //takeuserid   :手機的辨識號碼
		  //userid    :我的id
		  //otherid  :對方的id
		  //isnew :問題是否有新訊息來臨
		  //host_sync      : 問題的新訊息是否同步抓取
		  //client_sync            : 手機端的新訊息是否同步抓取
		  //credatetime           : 新增日期
		  //hostname : 對方的ID 
		  //clientname : 我的ID

		  
		  db.execSQL( "CREATE TABLE  talkuser (id INTEGER NULL, takeuserid VARCHAR(30)  NULL,userid  VARCHAR(30)  NULL,otherid  VARCHAR(30)  NULL," +  
                       "isnew  VARCHAR(1)  NULL,host_sync  VARCHAR(1)  NULL,client_sync  VARCHAR(1)  NULL,credatetime VARCHAR(30)  NULL," +
				      "hostname VARCHAR(50)  NULL,clientname VARCHAR(50)  NULL) "
		   ); 
		  
		  //id是這裡是自己的編號; 若是host_sync為0代表還沒上傳到主機端
	      //新增後創把這個host_sync 改成1 之後如果就代表已上傳
		  //如果client_sync 為0代表還沒做下傳手機端的動作, 等於做完後就改成1
		  //credatetime 新增日期
		  //hostquestion : 要上傳到主機的問題
		  //clientquestion : 要上傳到手機的問題
		  db.execSQL( "CREATE TABLE question_main (id INTEGER NULL, takeuserid VARCHAR(30)  NULL,mainid VARCHAR(30)  NULL,questionid INTEGER  NULL," +  
                       "userid  VARCHAR(30)  NULL,otherid  VARCHAR(30)  NULL,host_sync  VARCHAR(1)  NULL,client_sync  VARCHAR(1)  NULL," +
				      "credatetime VARCHAR(30)  NULL,hostquestion VARCHAR(100)  NULL,clientquestion VARCHAR(100)  NULL) "
		   ); 
		 
		  // As in the other two tables, id has no key or autoincrement, so SQLite neither fills it
		  // in nor rejects duplicate rows; the sync flags are one-character text, 0 or 1 per the
		  // comments above.
		  db.execSQL( "CREATE TABLE  question_detail (id INTEGER NULL, mainid VARCHAR(30)  NULL,userid  VARCHAR(30)  NULL,otherid  VARCHAR(30)  NULL," +
                       "answer   VARCHAR(300)  NULL,type VARCHAR(1)  NULL,host_sync  VARCHAR(1)  NULL,client_sync  VARCHAR(1)  NULL," +
				      "credatetime VARCHAR(30)  NULL) "
		   ); 
		  
	   }

	   /**
	    * Left empty, so a version above the stored one updates only the stored number; tables
	    * created under an earlier schema keep their columns.
	    */
	   @Override
	   public void onUpgrade( SQLiteDatabase db, int oldVersion, int newVersion ) {}
	    
}
