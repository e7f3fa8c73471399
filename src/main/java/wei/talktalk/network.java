/*
 * Gives the app its server access: two reachability checks and a row of request methods, each
 * posting to one address from config and returning the raw reply as a string. Each request method
 * builds its own DefaultHttpClient, sends a UTF-8 JSON body (date sends none) and reads the reply
 * line by line, so calls share no state. Request methods catch every Exception and report failure
 * as a one-object JSON array holding error1 when the reply has no body or error2 when anything
 * throws. The network calls block until the server answers or fails.
 */
package wei.talktalk;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONObject;

public class network  {
	
	 /**
	  * Stored by the constructor; only isConnectingToInternet reads it, to reach the system
	  * ConnectivityManager.
	  */
	 private Context _context;
	 
     public network(Context context) {
         this._context = context;
     }
	
	//檢查手機有沒有網路線連繫
      public boolean isConnectingToInternet(){
          boolean ck=false;
          // Reports only that the device has a connected active network; nothing is sent, so it
          // cannot tell whether the server is reachable, which is what isNetConnect checks.
          ConnectivityManager CM = (ConnectivityManager) _context.getSystemService(Context.CONNECTIVITY_SERVICE);
          // getActiveNetworkInfo returns null when no network is active, as in airplane mode,
          // which is why info is null-checked before isConnected is called.
          NetworkInfo info = CM.getActiveNetworkInfo();
          if (info != null && info.isConnected()) {
              ck=true;
          }
          return ck;
      }
    

	
	//測試有沒有連線
	public boolean isNetConnect(){
		 boolean ck = false;
		 try{						 
			// Opens config.SERVER_ck with a default GET and no body; only status 200 counts, so a
			// 404 or a 500 both give false.
			URL url = new URL(config.SERVER_ck);
			HttpURLConnection conn = (HttpURLConnection)url.openConnection();
			// These limits bound how long the caller blocks: up to 5000 ms to connect and 10000 ms
			// waiting for data once connected.
			conn.setConnectTimeout(5000);
			conn.setReadTimeout(10000); 					
			if (conn.getResponseCode()== 200) ck = true;
			conn.disconnect();
		 }
		 catch(Exception e) {}
		 // Any exception, whether a malformed address, an unreachable host or a timeout, skips the
		 // rest of the try and leaves ck false.
		 return ck;
	}
	

	//註冊
	public String register(String country,String gender,String name,String AID,String userid,String DeviceID,String AndroidIID,String mytalk){
		//http client 
		HttpClient hc = new DefaultHttpClient();
		// Sends the eight profile arguments plus wei to config.SERVER_register and returns the
		// server's reply text without parsing it.
		HttpPost hp = new HttpPost(config.SERVER_register);
		//make json object
		JSONObject jo = new JSONObject();
		//設定預設
		String rs = "[{\"ck\":\"error2\"}]";
		
		// rs already holds error2, so an exception anywhere in this block, from a put to reading
		// the reply, returns that default unchanged.
		try{
			// In org.json, put with a null value removes the key, so a null argument leaves that
			// field out of the body instead of sending null.
			jo.put("AndroidIID",AndroidIID);
			jo.put("country",country);
			jo.put("gender",gender);
			jo.put("name",name);
			jo.put("AID",AID);
			jo.put("userid",userid);
			jo.put("DeviceID",DeviceID);
			jo.put("mytalk",mytalk);
			// Every request method except date adds this wei field next to its own arguments.
			jo.put("wei","YOUR_API_SECRET");
			// Without the UTF-8 argument, StringEntity would encode the text as ISO-8859-1 and
			// non-Latin names or messages would not reach the server intact.
			hp.setEntity(new StringEntity(jo.toString(), "UTF-8"));  //讓php當作utf-8接收
			//讓網站回覆資料，將資料放到變數response中
			HttpResponse response = hc.execute(hp);
			//透過httpresponse來取得http entity
			HttpEntity entity = response.getEntity();
			// A reply with no entity gives error1, letting callers tell an empty reply from a
			// failed request (error2); the HTTP status is never looked at, so an error page that
			// has a body is returned as ordinary text.
			if (entity != null) {
				//取得entity裡面的inputstream
				InputStream inputStream = entity.getContent();
				//因為傳回的資料為utf-8, 所以必須要設定為utf-8
				BufferedReader bufReader = new BufferedReader(new InputStreamReader(inputStream, "utf-8"));
				//java 字串也有類似的字串string 在字串物件裡面要不斷地推入和變更(一般來說 在java字串是不能這麼做的)
				StringBuilder builder = new StringBuilder();
				String line = null;
				//利用readLine讀取JSON字串
				while ((line = bufReader.readLine()) != null) {
					// readLine drops each line ending and this appends a newline back, so a reply
					// of [1] is returned as [1] followed by a newline; code comparing the result
					// as plain text has to trim it first.
					builder.append(line + "\n"); //將讀入的資料反給builder
				}          
 
				// If close throws, rs has not been assigned yet, so the call returns error2 even
				// though the whole body was read.
				inputStream.close();
				rs = builder.toString();		
			}	
			else{
			    rs = "[{\"ck\":\"error1\"}]";
			}
		}
		catch (Exception e) {}
		// The result is the reply text, or the error1 or error2 marker under the ck key; both
		// markers parse as a JSON array holding one object.
		return rs;
	}
	
	
	
	//取得日期資料
    public String date(){
		//http client 
		HttpClient hc = new DefaultHttpClient();
		// Unlike every other request method, no entity is set here: the POST goes to
		// config.SERVER_mytalk_date with an empty body and no wei field.
		HttpPost hp = new HttpPost(config.SERVER_mytalk_date);
		//設定預設
		String rs = "[{\"question\":\"error2\"}]";
		try{
			//讓網站回覆資料，將資料放到變數response中
			HttpResponse response = hc.execute(hp);
			//透過httpresponse來取得http entity
			HttpEntity entity = response.getEntity();
			if (entity != null) {
				//取得entity裡面的inputstream
				InputStream inputStream = entity.getContent();
				//因為傳回的資料為utf-8, 所以必須要設定為utf-8
				BufferedReader bufReader = new BufferedReader(new InputStreamReader(inputStream, "utf-8"));
				//java 字串也有類似的字串string 在字串物件裡面要不斷地推入和變更(一般來說 在java字串是不能這麼做的)
				StringBuilder builder = new StringBuilder();
				String line = null;
				//利用readLine讀取JSON字串
				while ((line = bufReader.readLine()) != null) {
					builder.append(line + "\n"); //將讀入的資料反給builder
				}          
 
				inputStream.close();
				rs = builder.toString();		  
			}	
			else{
			    rs = "[{\"question\":\"error1\"}]";
			}
		}
		catch (Exception e) {}
		return rs;
	}

	//抓取最新的版本
    public String talk_version(){
		//http client 
		HttpClient hc = new DefaultHttpClient();
		// Posts only wei, with no caller input, and returns the reply from
		// config.SERVER_talk_version; any failure comes back as the ck markers.
		HttpPost hp = new HttpPost(config.SERVER_talk_version);
		//make json object
		JSONObject jo = new JSONObject();
		//設定預設
		String rs = "[{\"ck\":\"error2\"}]";
		
		try{
			jo.put("wei","YOUR_API_SECRET");
			hp.setEntity(new StringEntity(jo.toString(), "UTF-8"));  //讓php當作utf-8接收
			//讓網站回覆資料，將資料放到變數response中
			HttpResponse response = hc.execute(hp);
			//透過httpresponse來取得http entity
			HttpEntity entity = response.getEntity();
			if (entity != null) {
				//取得entity裡面的inputstream
				InputStream inputStream = entity.getContent();
				//因為傳回的資料為utf-8, 所以必須要設定為utf-8
				BufferedReader bufReader = new BufferedReader(new InputStreamReader(inputStream, "utf-8"));
				//java 字串也有類似的字串string 在字串物件裡面要不斷地推入和變更(一般來說 在java字串是不能這麼做的)
				StringBuilder builder = new StringBuilder();
				String line = null;
				//利用readLine讀取JSON字串
				while ((line = bufReader.readLine()) != null) {
					builder.append(line + "\n"); //將讀入的資料反給builder
				}          
 
				inputStream.close();
				rs = builder.toString();		  
			}	
			else{
			    rs = "[{\"ck\":\"error1\"}]";
			}
		}
		catch (Exception e) {}
		return rs;
	} 
	
	
	
	
	//////////////////////////////////////////////////////////TalkTalk3////////////////////////////////////////////////////////////
	//載入問題
    public String question(String lanuagecode){
		//http client 
		HttpClient hc = new DefaultHttpClient();
		// Requests from config.SERVER_question with lanuagecode as the only caller field; failures
		// are reported under the question key.
		HttpPost hp = new HttpPost(config.SERVER_question);
		//make json object
		JSONObject jo = new JSONObject();
		//設定預設
		String rs = "[{\"question\":\"error2\"}]";
		
		try{	
			// The JSON keys are the literal strings in each put, so changing one changes the field
			// name the server receives.
			jo.put("lanuagecode",lanuagecode);
			jo.put("wei","YOUR_API_SECRET");
			hp.setEntity(new StringEntity(jo.toString(), "UTF-8"));  //讓php當作utf-8接收
			//讓網站回覆資料，將資料放到變數response中
			HttpResponse response = hc.execute(hp);
			//透過httpresponse來取得http entity
			HttpEntity entity = response.getEntity();
			if (entity != null) {
				//取得entity裡面的inputstream
				InputStream inputStream = entity.getContent();
				//因為傳回的資料為utf-8, 所以必須要設定為utf-8
				BufferedReader bufReader = new BufferedReader(new InputStreamReader(inputStream, "utf-8"));
				//java 字串也有類似的字串string 在字串物件裡面要不斷地推入和變更(一般來說 在java字串是不能這麼做的)
				StringBuilder builder = new StringBuilder();
				String line = null;
				//利用readLine讀取JSON字串
				while ((line = bufReader.readLine()) != null) {
					builder.append(line + "\n"); //將讀入的資料反給builder
				}          
 
				inputStream.close();
				rs = builder.toString();		  
			}	
			else{
			    rs = "[{\"question\":\"error1\"}]";
			}
		}
		catch (Exception e) {}
		return rs;
	}
	
	
	
    //新增問題訊息
    public String question_main(String userid,
		                        String questiongroupid,
								String content,
								String lanuagecode,
								String sendgender,
								String sendcontury,
								String DeviceID
		
	  ){
		//http client 
		HttpClient hc = new DefaultHttpClient();
		// Posts seven caller fields plus wei to config.SERVER_question_main; it shares the ck
		// error markers with every other method that sends user-written text.
		HttpPost hp = new HttpPost(config.SERVER_question_main);
		//make json object
		JSONObject jo = new JSONObject();
		//設定預設
		String rs = "[{\"ck\":\"error2\"}]";
		
		try{
			jo.put("userid",userid);
			jo.put("questiongroupid",questiongroupid);
			jo.put("content",content);
			jo.put("lanuagecode",lanuagecode);
			jo.put("sendgender",sendgender);
			jo.put("sendcontury",sendcontury);
			jo.put("wei","YOUR_API_SECRET");
			// wei is put before DeviceID, but JSON object members carry no meaning by position, so
			// the body reads the same whatever the put order.
			jo.put("DeviceID",DeviceID);

			hp.setEntity(new StringEntity(jo.toString(), "UTF-8"));  //讓php當作utf-8接收
			//讓網站回覆資料，將資料放到變數response中
			HttpResponse response = hc.execute(hp);
			//透過httpresponse來取得http entity
			HttpEntity entity = response.getEntity();
			if (entity != null) {
				//取得entity裡面的inputstream
				InputStream inputStream = entity.getContent();
				//因為傳回的資料為utf-8, 所以必須要設定為utf-8
				BufferedReader bufReader = new BufferedReader(new InputStreamReader(inputStream, "utf-8"));
				//java 字串也有類似的字串string 在字串物件裡面要不斷地推入和變更(一般來說 在java字串是不能這麼做的)
				StringBuilder builder = new StringBuilder();
				String line = null;
				//利用readLine讀取JSON字串
				while ((line = bufReader.readLine()) != null) {
					builder.append(line + "\n"); //將讀入的資料反給builder
				}          
 
				inputStream.close();
				rs = builder.toString();			
			}
			else{
			    rs = "[{\"ck\":\"error1\"}]";
			}
		}
		catch (Exception e) {}
		return rs;		
	}

	
	//抓取我跟別人的對話狀況
    public String question_talkuserreceive(String userid){
		//http client 
		HttpClient hc = new DefaultHttpClient();
		// Sends userid and wei to config.SERVER_question_talkuserreceive with a ck fallback,
		// whereas question_detailreceive takes the same single userid but reports under question.
		HttpPost hp = new HttpPost(config.SERVER_question_talkuserreceive);
		//make json object
		JSONObject jo = new JSONObject();
		//設定預設
		String rs = "[{\"ck\":\"error2\"}]";
		
		try{	
			jo.put("userid",userid);
			jo.put("wei","YOUR_API_SECRET");
			hp.setEntity(new StringEntity(jo.toString(), "UTF-8"));  //讓php當作utf-8接收
			//讓網站回覆資料，將資料放到變數response中
			HttpResponse response = hc.execute(hp);
			//透過httpresponse來取得http entity
			HttpEntity entity = response.getEntity();
			if (entity != null) {
				//取得entity裡面的inputstream
				InputStream inputStream = entity.getContent();
				//因為傳回的資料為utf-8, 所以必須要設定為utf-8
				BufferedReader bufReader = new BufferedReader(new InputStreamReader(inputStream, "utf-8"));
				//java 字串也有類似的字串string 在字串物件裡面要不斷地推入和變更(一般來說 在java字串是不能這麼做的)
				StringBuilder builder = new StringBuilder();
				String line = null;
				//利用readLine讀取JSON字串
				while ((line = bufReader.readLine()) != null) {
					builder.append(line + "\n"); //將讀入的資料反給builder
				}          
 
				inputStream.close();
				rs = builder.toString();			
			}	
			else{
			    rs = "[{\"ck\":\"error1\"}]";
			}
		}
		catch (Exception e) {}
		return rs;
	}	
	
	
	
	//抓取我跟別人的對話狀況
    public String question_mainreceive(String userid,String lanuagecode){
		//http client 
		HttpClient hc = new DefaultHttpClient();
		// Same request as question_talkuserreceive with lanuagecode added, posted to
		// config.SERVER_question_mainreceive.
		HttpPost hp = new HttpPost(config.SERVER_question_mainreceive);
		//make json object
		JSONObject jo = new JSONObject();
		//設定預設
		String rs = "[{\"ck\":\"error2\"}]";
		
		try{	
			jo.put("userid",userid);
			jo.put("lanuagecode",lanuagecode);
			jo.put("wei","YOUR_API_SECRET");
			hp.setEntity(new StringEntity(jo.toString(), "UTF-8"));  //讓php當作utf-8接收
			//讓網站回覆資料，將資料放到變數response中
			HttpResponse response = hc.execute(hp);
			//透過httpresponse來取得http entity
			HttpEntity entity = response.getEntity();
			if (entity != null) {
				//取得entity裡面的inputstream
				InputStream inputStream = entity.getContent();
				//因為傳回的資料為utf-8, 所以必須要設定為utf-8
				BufferedReader bufReader = new BufferedReader(new InputStreamReader(inputStream, "utf-8"));
				//java 字串也有類似的字串string 在字串物件裡面要不斷地推入和變更(一般來說 在java字串是不能這麼做的)
				StringBuilder builder = new StringBuilder();
				String line = null;
				//利用readLine讀取JSON字串
				while ((line = bufReader.readLine()) != null) {
					builder.append(line + "\n"); //將讀入的資料反給builder
				}          
 
				inputStream.close();
				rs = builder.toString();			
			}	
			else{
			    rs = "[{\"ck\":\"error1\"}]";
			}
		}
		catch (Exception e) {}
		return rs;
	}

	
	//問題抓取
    public String question_detailreceive(String userid){
		//http client 
		HttpClient hc = new DefaultHttpClient();
		// Takes only userid, like question_talkuserreceive, but its fallbacks use the question
		// key, so a caller moving between the two must change which field it checks.
		HttpPost hp = new HttpPost(config.SERVER_question_detailreceive);
		//make json object
		JSONObject jo = new JSONObject();
		//設定預設
		String rs = "[{\"question\":\"error2\"}]";
		
		try{	
			jo.put("userid",userid);
			jo.put("wei","YOUR_API_SECRET");
			hp.setEntity(new StringEntity(jo.toString(), "UTF-8"));  //讓php當作utf-8接收
			//讓網站回覆資料，將資料放到變數response中
			HttpResponse response = hc.execute(hp);
			//透過httpresponse來取得http entity
			HttpEntity entity = response.getEntity();
			if (entity != null) {
				//取得entity裡面的inputstream
				InputStream inputStream = entity.getContent();
				//因為傳回的資料為utf-8, 所以必須要設定為utf-8
				BufferedReader bufReader = new BufferedReader(new InputStreamReader(inputStream, "utf-8"));
				//java 字串也有類似的字串string 在字串物件裡面要不斷地推入和變更(一般來說 在java字串是不能這麼做的)
				StringBuilder builder = new StringBuilder();
				String line = null;
				//利用readLine讀取JSON字串
				while ((line = bufReader.readLine()) != null) {
					builder.append(line + "\n"); //將讀入的資料反給builder
				}          
 
				inputStream.close();
				rs = builder.toString();			  
			}	
			else{
			    rs = "[{\"question\":\"error1\"}]";
			}
		}
		catch (Exception e) {}
		return rs;
	}

	
	//重新抓取同意推播
    public String question_return(String userid,String mainid,String content,String otherid,String type){
		//http client 
		HttpClient hc = new DefaultHttpClient();
		// Posts five caller fields to config.SERVER_question_return; type is passed through as a
		// string and not checked here, so any value reaches the server.
		HttpPost hp = new HttpPost(config.SERVER_question_return);
		//make json object
		JSONObject jo = new JSONObject();
		//設定預設
		String rs = "[{\"ck\":\"error2\"}]";
		
		try{
			jo.put("userid",userid);
			jo.put("mainid",mainid);
			jo.put("content",content);
			jo.put("otherid",otherid);
			jo.put("type",type);
			jo.put("wei","YOUR_API_SECRET");
			hp.setEntity(new StringEntity(jo.toString(), "UTF-8"));  //讓php當作utf-8接收
			//讓網站回覆資料，將資料放到變數response中
			HttpResponse response = hc.execute(hp);
			//透過httpresponse來取得http entity
			HttpEntity entity = response.getEntity();
			if (entity != null) {
				//取得entity裡面的inputstream
				InputStream inputStream = entity.getContent();
				//因為傳回的資料為utf-8, 所以必須要設定為utf-8
				BufferedReader bufReader = new BufferedReader(new InputStreamReader(inputStream, "utf-8"));
				//java 字串也有類似的字串string 在字串物件裡面要不斷地推入和變更(一般來說 在java字串是不能這麼做的)
				StringBuilder builder = new StringBuilder();
				String line = null;
				//利用readLine讀取JSON字串
				while ((line = bufReader.readLine()) != null) {
					builder.append(line + "\n"); //將讀入的資料反給builder
				}          
 
				inputStream.close();
				rs = builder.toString();			
			}
			else{
			    rs = "[{\"ck\":\"error1\"}]";
			}
		}
		catch (Exception e) {}
		return rs;		
	}
	
	
	
	
	//繼續
    public String question_continue(String userid,String mainuserid,String questiongroupid,String content,String lanuagecode,
		  String otherid,String takeuserid){
		//http client 
		HttpClient hc = new DefaultHttpClient();
		// Carries the most fields of the question requests, seven plus wei, including both
		// mainuserid and takeuserid, each sent under the key of the same name.
		HttpPost hp = new HttpPost(config.SERVER_question_continue);
		//make json object
		JSONObject jo = new JSONObject();
		//設定預設
		String rs = "[{\"ck\":\"error2\"}]";
		
		try{
			jo.put("userid",userid);
			jo.put("mainuserid",mainuserid);
			jo.put("questiongroupid",questiongroupid);
			jo.put("content",content);
			jo.put("lanuagecode",lanuagecode);
			jo.put("otherid",otherid);
			jo.put("takeuserid",takeuserid);
			jo.put("wei","YOUR_API_SECRET");
			hp.setEntity(new StringEntity(jo.toString(), "UTF-8"));  //讓php當作utf-8接收
			//讓網站回覆資料，將資料放到變數response中
			HttpResponse response = hc.execute(hp);
			//透過httpresponse來取得http entity
			HttpEntity entity = response.getEntity();
			if (entity != null) {
				//取得entity裡面的inputstream
				InputStream inputStream = entity.getContent();
				//因為傳回的資料為utf-8, 所以必須要設定為utf-8
				BufferedReader bufReader = new BufferedReader(new InputStreamReader(inputStream, "utf-8"));
				//java 字串也有類似的字串string 在字串物件裡面要不斷地推入和變更(一般來說 在java字串是不能這麼做的)
				StringBuilder builder = new StringBuilder();
				String line = null;
				//利用readLine讀取JSON字串
				while ((line = bufReader.readLine()) != null) {
					builder.append(line + "\n"); //將讀入的資料反給builder
				}          
 
				inputStream.close();
				rs = builder.toString();			
			}
			else{
			    rs = "[{\"ck\":\"error1\"}]";
			}
		}
		catch (Exception e) {}
		return rs;		
	}

	
	//新增問題
    public String question_new(String user,String question){
		//http client 
		HttpClient hc = new DefaultHttpClient();
		// Sends user and question to config.SERVER_question_new; these keys differ from the userid
		// and content names used by the other methods, so arguments are not interchangeable
		// between them.
		HttpPost hp = new HttpPost(config.SERVER_question_new);
		//make json object
		JSONObject jo = new JSONObject();
		//設定預設
		String rs = "[{\"ck\":\"error2\"}]";
		
		try{
			jo.put("user",user);
			jo.put("question",question);
			jo.put("wei","YOUR_API_SECRET");
			hp.setEntity(new StringEntity(jo.toString(), "UTF-8"));  //讓php當作utf-8接收
			//讓網站回覆資料，將資料放到變數response中
			HttpResponse response = hc.execute(hp);
			//透過httpresponse來取得http entity
			HttpEntity entity = response.getEntity();
			if (entity != null) {
				//取得entity裡面的inputstream
				InputStream inputStream = entity.getContent();
				//因為傳回的資料為utf-8, 所以必須要設定為utf-8
				BufferedReader bufReader = new BufferedReader(new InputStreamReader(inputStream, "utf-8"));
				//java 字串也有類似的字串string 在字串物件裡面要不斷地推入和變更(一般來說 在java字串是不能這麼做的)
				StringBuilder builder = new StringBuilder();
				String line = null;
				//利用readLine讀取JSON字串
				while ((line = bufReader.readLine()) != null) {
					builder.append(line + "\n"); //將讀入的資料反給builder
				}          
 
				inputStream.close();
				rs = builder.toString();			
			}
			else{
			    rs = "[{\"ck\":\"error1\"}]";
			}
		}
		catch (Exception e) {}
		return rs;
	}

	
	//修改問題
    public String question_repair(String group,String question){
		//http client 
		HttpClient hc = new DefaultHttpClient();
		// Mirrors question_new but sends group instead of user, to config.SERVER_question_repair.
		HttpPost hp = new HttpPost(config.SERVER_question_repair);
		//make json object
		JSONObject jo = new JSONObject();
		//設定預設
		String rs = "[{\"ck\":\"error2\"}]";
		
		try{
			jo.put("group",group);
			jo.put("question",question);
			jo.put("wei","YOUR_API_SECRET");
			hp.setEntity(new StringEntity(jo.toString(), "UTF-8"));  //讓php當作utf-8接收
			//讓網站回覆資料，將資料放到變數response中
			HttpResponse response = hc.execute(hp);
			//透過httpresponse來取得http entity
			HttpEntity entity = response.getEntity();
			if (entity != null) {
				//取得entity裡面的inputstream
				InputStream inputStream = entity.getContent();
				//因為傳回的資料為utf-8, 所以必須要設定為utf-8
				BufferedReader bufReader = new BufferedReader(new InputStreamReader(inputStream, "utf-8"));
				//java 字串也有類似的字串string 在字串物件裡面要不斷地推入和變更(一般來說 在java字串是不能這麼做的)
				StringBuilder builder = new StringBuilder();
				String line = null;
				//利用readLine讀取JSON字串
				while ((line = bufReader.readLine()) != null) {
					builder.append(line + "\n"); //將讀入的資料反給builder
				}          
 
				inputStream.close();
				rs = builder.toString();			
			}
			else{
			    rs = "[{\"ck\":\"error1\"}]";
			}
		}
		catch (Exception e) {}
		return rs;
	}

	
	
	
	//刪除對話人
    public String talker_delete(String takeuserid,String deluser){
		
		//http client 
		HttpClient hc = new DefaultHttpClient();
		// Posts takeuserid and deluser to config.SERVER_talker_delete; the returned text is the
		// only sign of the outcome, since nothing here inspects it.
		HttpPost hp = new HttpPost(config.SERVER_talker_delete);
		//make json object
		JSONObject jo = new JSONObject();
		//設定預設
		String rs = "[{\"ck\":\"error2\"}]";
		
		try{
			jo.put("takeuserid",takeuserid);
			jo.put("deluser",deluser);
			jo.put("wei","YOUR_API_SECRET");
			hp.setEntity(new StringEntity(jo.toString(), "UTF-8"));  //讓php當作utf-8接收
			//讓網站回覆資料，將資料放到變數response中
			HttpResponse response = hc.execute(hp);
			//透過httpresponse來取得http entity
			HttpEntity entity = response.getEntity();
			if (entity != null) {
				//取得entity裡面的inputstream
				InputStream inputStream = entity.getContent();
				//因為傳回的資料為utf-8, 所以必須要設定為utf-8
				BufferedReader bufReader = new BufferedReader(new InputStreamReader(inputStream, "utf-8"));
				//java 字串也有類似的字串string 在字串物件裡面要不斷地推入和變更(一般來說 在java字串是不能這麼做的)
				StringBuilder builder = new StringBuilder();
				String line = null;
				//利用readLine讀取JSON字串
				while ((line = bufReader.readLine()) != null) {
					builder.append(line + "\n"); //將讀入的資料反給builder
				}          
 
				inputStream.close();
				rs = builder.toString();			
			}
			else{
			    rs = "[{\"ck\":\"error1\"}]";
			}
			
		}
		catch (Exception e) {}
		return rs;
	}
	
	
	//抓取公開問題
	public String question_open(){
		//http client 
		HttpClient hc = new DefaultHttpClient();
		// Takes no arguments and sends only wei; like date it needs no caller input, but unlike
		// date it does send a body, and its fallbacks use the question key.
		HttpPost hp = new HttpPost(config.SERVER_question_open);
		//make json object
		JSONObject jo = new JSONObject();
		//設定預設
		String rs = "[{\"question\":\"error2\"}]";
		
		try{
			jo.put("wei","YOUR_API_SECRET");
			hp.setEntity(new StringEntity(jo.toString(), "UTF-8"));  //讓php當作utf-8接收
			//讓網站回覆資料，將資料放到變數response中
			HttpResponse response = hc.execute(hp);
			//透過httpresponse來取得http entity
			HttpEntity entity = response.getEntity();
			if (entity != null) {
				//取得entity裡面的inputstream
				InputStream inputStream = entity.getContent();
				//因為傳回的資料為utf-8, 所以必須要設定為utf-8
				BufferedReader bufReader = new BufferedReader(new InputStreamReader(inputStream, "utf-8"));
				//java 字串也有類似的字串string 在字串物件裡面要不斷地推入和變更(一般來說 在java字串是不能這麼做的)
				StringBuilder builder = new StringBuilder();
				String line = null;
				//利用readLine讀取JSON字串
				while ((line = bufReader.readLine()) != null) {
					builder.append(line + "\n"); //將讀入的資料反給builder
				}          
 
				inputStream.close();
				rs = builder.toString();			  
			}	
			else{
			    rs = "[{\"question\":\"error1\"}]";
			}
		}
		catch (Exception e) {}
		return rs;
	}
	
	
	
	
	//載入訪客留言
    public String mytalk(String userid){
		//http client 
		HttpClient hc = new DefaultHttpClient();
		// Posts userid to config.SERVER_mytalk_receive; wei is put first here, which does not
		// change how the body is read.
		HttpPost hp = new HttpPost(config.SERVER_mytalk_receive);
		//make json object
		JSONObject jo = new JSONObject();
		//設定預設
		String rs = "[{\"question\":\"error2\"}]";
		
		try{	
			jo.put("wei","YOUR_API_SECRET");
			jo.put("userid",userid);
			hp.setEntity(new StringEntity(jo.toString(), "UTF-8"));  //讓php當作utf-8接收
			//讓網站回覆資料，將資料放到變數response中
			HttpResponse response = hc.execute(hp);
			//透過httpresponse來取得http entity
			HttpEntity entity = response.getEntity();
			if (entity != null) {
				//取得entity裡面的inputstream
				InputStream inputStream = entity.getContent();
				//因為傳回的資料為utf-8, 所以必須要設定為utf-8
				BufferedReader bufReader = new BufferedReader(new InputStreamReader(inputStream, "utf-8"));
				//java 字串也有類似的字串string 在字串物件裡面要不斷地推入和變更(一般來說 在java字串是不能這麼做的)
				StringBuilder builder = new StringBuilder();
				String line = null;
				//利用readLine讀取JSON字串
				while ((line = bufReader.readLine()) != null) {
					builder.append(line + "\n"); //將讀入的資料反給builder
				}          
 
				inputStream.close();
				rs = builder.toString();		  
			}	
			else{
			    rs = "[{\"question\":\"error1\"}]";
			}
		}
		catch (Exception e) {}
		return rs;
	}

	
	//檢舉訪客留言
	public String violation(String userid){
		//http client 
		HttpClient hc = new DefaultHttpClient();
		// Builds the same body as mytalk, wei and userid, and differs from it only in posting to
		// config.SERVER_violation.
		HttpPost hp = new HttpPost(config.SERVER_violation);
		//make json object
		JSONObject jo = new JSONObject();
		//設定預設
		String rs = "[{\"question\":\"error2\"}]";
		
		try{	
			jo.put("wei","YOUR_API_SECRET");
			jo.put("userid",userid);
			hp.setEntity(new StringEntity(jo.toString(), "UTF-8"));  //讓php當作utf-8接收
			//讓網站回覆資料，將資料放到變數response中
			HttpResponse response = hc.execute(hp);
			//透過httpresponse來取得http entity
			HttpEntity entity = response.getEntity();
			if (entity != null) {
				//取得entity裡面的inputstream
				InputStream inputStream = entity.getContent();
				//因為傳回的資料為utf-8, 所以必須要設定為utf-8
				BufferedReader bufReader = new BufferedReader(new InputStreamReader(inputStream, "utf-8"));
				//java 字串也有類似的字串string 在字串物件裡面要不斷地推入和變更(一般來說 在java字串是不能這麼做的)
				StringBuilder builder = new StringBuilder();
				String line = null;
				//利用readLine讀取JSON字串
				while ((line = bufReader.readLine()) != null) {
					builder.append(line + "\n"); //將讀入的資料反給builder
				}          
 
				inputStream.close();
				rs = builder.toString();		  
			}	
			else{
			    rs = "[{\"question\":\"error1\"}]";
			}
		}
		catch (Exception e) {}
		return rs;
	}
	
	
	//新增訪客留言
    public String mytalk_main(String Muserid,String userid,String content){
		
		//http client 
		HttpClient hc = new DefaultHttpClient();
		// Muserid and userid go out as two separate keys, so swapping the first two arguments
		// swaps which user the server sees in each field.
		HttpPost hp = new HttpPost(config.SERVER_mytalk_main);
		//make json object
		JSONObject jo = new JSONObject();
		//設定預設
		String rs = "[{\"ck\":\"error2\"}]";
		
		try{
			jo.put("Muserid",Muserid);
			jo.put("userid",userid);
			jo.put("content",content);
			jo.put("wei","YOUR_API_SECRET");
			hp.setEntity(new StringEntity(jo.toString(), "UTF-8"));  //讓php當作utf-8接收
			//讓網站回覆資料，將資料放到變數response中
			HttpResponse response = hc.execute(hp);
			//透過httpresponse來取得http entity
			HttpEntity entity = response.getEntity();
			if (entity != null) {
				//取得entity裡面的inputstream
				InputStream inputStream = entity.getContent();
				//因為傳回的資料為utf-8, 所以必須要設定為utf-8
				BufferedReader bufReader = new BufferedReader(new InputStreamReader(inputStream, "utf-8"));
				//java 字串也有類似的字串string 在字串物件裡面要不斷地推入和變更(一般來說 在java字串是不能這麼做的)
				StringBuilder builder = new StringBuilder();
				String line = null;
				//利用readLine讀取JSON字串
				while ((line = bufReader.readLine()) != null) {
					builder.append(line + "\n"); //將讀入的資料反給builder
				}          
 
				inputStream.close();
				rs = builder.toString();			  
			}	
			else{
			    rs = "[{\"ck\":\"error1\"}]";
			}
		}
		catch (Exception e) {}
		// Returns the reply text or the ck error markers, as every method that posts user-written
		// text does.
		return rs;		
	}
	
 }
