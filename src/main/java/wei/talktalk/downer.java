/*
 * Downloads the signed-in user's conversations, questions, answers, a violation flag and the
 * server date, and stores them on the device. Each public method starts its own background thread
 * and returns at once, so the caller gets no result and the calls run in no fixed order. Each
 * download first passes both connectivity checks of network, sends the user id read from the
 * "user" preferences, URL-decodes the UTF-8 reply and parses it as JSON. A list reply becomes one
 * SQLite row per element, while single values go back into those preferences.
 */
package wei.talktalk;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.Message;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 從Server端下載資料的處理方式
 * 
 */
public class downer {
	/**
	 * Used to open preferences and to build the network and sqlite helpers inside the worker
	 * threads.
	 */
	private Context _context;
	/**
	 * The "user" preference file: supplies userid and countrynum to requests and holds phoneDte,
	 * ads_count and Violation.
	 */
	private SharedPreferences mydata;
	/**
	 * Shared editor used by the constructor and violation; loginDate opens its own.
	 */
	private SharedPreferences.Editor editor; 
	/**
	 * Date string fixed when this object is built, either today's device date or the stored one;
	 * loginDate compares the server date against it.
	 */
	private String phoneDte;

	/**
	* 建構子
	* 
	* @param c 為Activity的Context
	*/
	public downer(Context c)
	{
		_context = c;
		mydata = c.getSharedPreferences("user", Context.MODE_PRIVATE);
		this.editor = mydata.edit();
		// A missing key reads as empty, so only the first construction stores the device date;
		// later ones reuse the stored value even after the day changes, until loginDate replaces
		// it.
		if (mydata.getString("phoneDte", "").equals("")){
			SimpleDateFormat sdFormat = new SimpleDateFormat("yyyy-MM-dd");
			Date currentTime = new Date();
			phoneDte = sdFormat.format(currentTime);
			// A new date always comes with the daily count reset to 6. loginDate writes the same
			// pair.
			editor.putInt("ads_count", config.total_ads_count);
			editor.putString("phoneDte", phoneDte.trim());
			editor.commit();
		}else{			
			// Trimmed here because loginDate compares it by exact string equality with the
			// trimmed server date.
			phoneDte=mydata.getString("phoneDte", "DEFAULT").trim();	
		}
	}
	
	/**
	 * 從Server端獲取所有與自己關聯或交談的資料並安插到SQLite
	 * 
	 */
	public void question_talkuserreceive() {
		// Network and database work runs off the caller's thread; nothing is returned or delivered
		// to the caller.
		Thread t = new Thread() {
		public void run() {
			try {
				
				Message msg = new Message();
				network nt=new network(_context);
				// Both checks must pass before any request is sent; otherwise nothing is
				// downloaded and local data stays as it was.
				if(nt.isConnectingToInternet()){	
					if(nt.isNetConnect()){			
						String j="";		
						sqlite sqlite1=new sqlite(_context);
						try {
							// Decoding turns %XX escapes and '+' into their characters before
							// parsing, e.g. "%5B%5D" becomes "[]", which parses as an empty array
							// and inserts nothing.
							j=URLDecoder.decode(nt.question_talkuserreceive(mydata.getString("userid","")), "utf-8");//解碼
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
						try{
							// An empty array skips the loop and still counts as success; a reply
							// that is not a JSON array, or a row missing any listed key, jumps to
							// the catch.
							JSONArray jsonArray = new JSONArray(j);
							for(int i=0;i<jsonArray.length();i++)
							{//安插資料列
								JSONObject jsonData=jsonArray.getJSONObject(i);	

								
								// Reopened on every pass because the previous pass closed it.
								SQLiteDatabase mDB = sqlite1.getWritableDatabase();
								ContentValues values = new ContentValues();
								
								values.put("id", jsonData.getString("id"));
								values.put("takeuserid", jsonData.getString("takeuserid"));//Client使用者ID
								values.put("userid", jsonData.getString("userid"));//Host使用者ID
								values.put("otherid", jsonData.getString("otherid"));//待命名
								values.put("host_sync", jsonData.getString("host_sync"));//同步註記
								values.put("client_sync", jsonData.getString("client_sync"));//同步註記
								values.put("credatetime", jsonData.getString("credatetime"));//建立時間
								values.put("hostname", jsonData.getString("hostname"));//Host端名稱
								values.put("clientname", jsonData.getString("clientname"));//Client端名稱
								values.put("isnew", "y");//是否為新交談紀錄
								
								// insertOrThrow throws on a failed insert, which ends the loop:
								// rows already inserted stay, later rows are skipped, and the
								// close below is not reached for that pass.
								mDB.insertOrThrow("talkuser", null, values);
								
	
								mDB.close();
							}
							msg.what = 1;//成功
						} catch(Exception e) {
							msg.what = 99;//找不到Server
	
						}
					}else{
						msg.what = 99;//找不到Server
					}
				}else{
					msg.what = 100;//未連線
				}

			} catch(Exception e) {
			}
		}
	};
	t.start();	
	}
	
	/**
	 * 從Server端獲取自己交談題目資料並安插到SQLite
	 * 
	 */
	public void loadquestion_main(){
		Thread t = new Thread() {
		public void run() {
			try {
				
				Message msg = new Message();
				network nt=new network(_context);
				
				if(nt.isConnectingToInternet()){	
					if(nt.isNetConnect()){			
						String j="";		
						sqlite sqlite1=new sqlite(_context);
						
						try {
							// Besides the user id, this request also sends the stored countrynum.
							j=URLDecoder.decode(nt.question_mainreceive(mydata.getString("userid",""),mydata.getString("countrynum","")), "utf-8");//解碼
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
						try{
							JSONArray jsonArray = new JSONArray(j);
							for(int i=0;i<jsonArray.length();i++)
							{//安插資料列
								JSONObject jsonData=jsonArray.getJSONObject(i);	
								
								SQLiteDatabase mDB = sqlite1.getWritableDatabase();
								ContentValues values = new ContentValues();
								
								values.put("id", jsonData.getString("id"));
								values.put("takeuserid", jsonData.getString("takeuserid"));
								values.put("mainid", jsonData.getString("mainid"));
								values.put("questionid", jsonData.getString("questionid"));
								values.put("userid", jsonData.getString("userid"));
								values.put("otherid", jsonData.getString("otherid"));
								values.put("host_sync", jsonData.getString("host_sync"));
								values.put("client_sync", jsonData.getString("client_sync"));
								values.put("credatetime", jsonData.getString("credatetime"));
								values.put("hostquestion", jsonData.getString("hostquestion"));
								values.put("clientquestion", jsonData.getString("clientquestion"));
		
								////---改寫最新狀態
								mDB.insertOrThrow("question_main", null, values);
								// Each question row flags every talkuser row with the same
								// takeuserid as new again; the id is bound as a parameter rather
								// than spliced into the SQL.
								String sql = "UPDATE talkuser SET isnew ='y' WHERE takeuserid=? ";
								mDB.execSQL(sql, new Object[]{jsonData.getString("takeuserid")});											
								mDB.close();
							}
							msg.what = 1;
						} catch(Exception e) {
							msg.what = 0;
	
						}
					}else{
						msg.what = 99;
					}
				}else{
					msg.what = 100;
				}
				
	
			} catch(Exception e) {
			}
		}
	};
	t.start();	
	}
	
	/**
	 * 從Server端獲取自己交談選項資料並安插到SQLite
	 * 
	 */
	public void loadquestion_detail(){
		Thread t = new Thread() {
		public void run() {
			try {
				
				Message msg = new Message();
				network nt=new network(_context);
				if(nt.isConnectingToInternet()){	
					if(nt.isNetConnect()){			
						String j="";		
						sqlite sqlite1=new sqlite(_context);
						
						try {
							j=URLDecoder.decode(nt.question_detailreceive(mydata.getString("userid","")), "utf-8");//解碼
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
						try{
							JSONArray jsonArray = new JSONArray(j);
							for(int i=0;i<jsonArray.length();i++)
							{//安插資料列
								JSONObject jsonData=jsonArray.getJSONObject(i);	

								
								SQLiteDatabase mDB = sqlite1.getWritableDatabase();
								ContentValues values = new ContentValues();
								
								values.put("id", jsonData.getString("id"));
								values.put("mainid", jsonData.getString("mainid"));
								values.put("userid", jsonData.getString("userid"));
								values.put("type", jsonData.getString("type"));
								values.put("answer", jsonData.getString("answer"));
								values.put("host_sync", jsonData.getString("host_sync"));
								values.put("client_sync", jsonData.getString("client_sync"));
								values.put("credatetime", jsonData.getString("credatetime"));
								
								mDB.insertOrThrow("question_detail", null, values);
		
								mDB.close();
							}
							msg.what = 1;
						} catch(Exception e) {
							msg.what = 0;
	
						}
					}else{

						msg.what = 99;//找不到Server
					}
				}else{

					msg.what = 100;//未連線
				}

	
			} catch(Exception e) {
			}
		}
	};
	t.start();	
}
	/**
	 * 違規資料
	 * 
	 */
	public void violation() {
		Thread t = new Thread() {
		public void run() {
			try {
				
				Message msg = new Message();
				network nt=new network(_context);
				
				if(nt.isConnectingToInternet()){	
					if(nt.isNetConnect()){			
						String j="";		
						
						try {
							// The reply here is a single JSON object, not an array.
							j=URLDecoder.decode(nt.violation(mydata.getString("userid","")), "utf-8");//解碼
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
						try{
							JSONObject jsonData = new JSONObject(j);	
							
							// If parsing fails or the key is missing, the catch leaves the
							// previously stored Violation unchanged.
							editor.putString("Violation", jsonData.getString("Violation"));
							editor.commit();
 
						} catch(Exception e) {
						}
					}else{
					
						msg.what = 99;//找不到Server
					}
				}else{
					
					msg.what = 100;//未連線
				}
	
			} catch(Exception e) {
			}
		}
	};
	t.start();	
	}
	
	/**
	 * 日期確認
	 * 
	 */
	public void loginDate() {
		Thread t = new Thread() {
		public void run() {
			try {
				
				Message msg = new Message();
	
				network nt=new network(_context);
				
				if(nt.isConnectingToInternet()){	
					if(nt.isNetConnect()){			
						String date="";		
						
						try {
							// Trimmed so whitespace or a trailing newline in the reply cannot make
							// equal dates compare unequal.
							date=URLDecoder.decode(nt.date(), "utf-8").trim();//解碼
							// Any textual difference, not only a later date, resets the daily ads
							// count and stores the server's date, so the server clock decides when
							// a new day starts.
							if (!date.equals(phoneDte)){
								// This local editor shadows the field; both write to the same
								// "user" file.
								SharedPreferences.Editor editor = mydata.edit();									
								editor.putInt("ads_count", config.total_ads_count);									
								editor.putString("phoneDte", date);									
								editor.commit();									
							}
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}

					}else{
					
						msg.what = 99;//找不到Server
					}
				}else{
					
					msg.what = 100;//未連線
				}
	
			} catch(Exception e) {
			}
		}
	};
	t.start();	
}
}
