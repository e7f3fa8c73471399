/*
 * Handles incoming push messages on the IntentService worker thread, marking a conversation as new
 * and posting a notification. Send-error and deleted-message types go straight to
 * sendNotification. A normal message is URL-decoded, flagged in the preferences and in the
 * talkuser table, and then, unless it is the test value, three downer loads run before the
 * notification is posted. The intent is then handed back to
 * GcmBroadcastReceiver.completeWakefulIntent.
 */
package wei.talktalk;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public class GcmIntentService extends IntentService {
	public static final int NOTIFICATION_ID = 1;
	private NotificationManager mNotificationManager;
	public  SharedPreferences mydata;
	NotificationCompat.Builder builder;
	public GcmIntentService() {
		super("GcmIntentService");
	}
	@Override
	protected void onHandleIntent(Intent intent) {
		Bundle extras = intent.getExtras();
		GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
		String messageType = gcm.getMessageType(intent);
		// An intent with no extras skips all handling and goes straight to completion.
		if (!extras.isEmpty()) {   
            if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR.equals(messageType)) {
            	sendNotification(
                    "Send error: " + extras.toString());
            } else if (GoogleCloudMessaging.MESSAGE_TYPE_DELETED.equals(messageType)) {
            	sendNotification(
                        "Deleted messages on server: " + extras.toString());
            } else if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType)) {
            	 try {
            		    // The "message" extra is URL-encoded as UTF-8 and, once decoded, is
            		    // matched against takeuserid in the queries below.
            		    String message = URLDecoder.decode(intent.getExtras().getString("message"), "UTF-8");
            		    mydata = getSharedPreferences("user", MODE_PRIVATE);
            			SharedPreferences.Editor editor=mydata.edit();
            			// isNew "y" is a single unread flag in the shared "user" preferences, kept
            			// apart from the per-row isnew column set just after.
            			editor.putString("isNew","y");
            			editor.commit();
            		    sqlite sq=new sqlite(this);   
            			SQLiteDatabase mDBW = sq.getWritableDatabase();
            			String sql="UPDATE talkuser SET isnew ='y' WHERE takeuserid=? ";
            			mDBW.execSQL(sql, new Object[]{message});	
            			sql="SELECT  takeuserid FROM talkuser WHERE takeuserid=? ";							
            			mDBW=sq.getReadableDatabase();
            			Cursor cursor=mDBW.rawQuery(sql,new String[]{message});
            			int count=cursor.getCount();
            			cursor.close();
            			mDBW.close();		
                        // The value "actionTest" still sets both flags but triggers no downer
                        // loads and no notification.
                        if(!message.equals("actionTest")){
                         downer dr=new downer(this);
                         dr.question_talkuserreceive();
                   	     dr.loadquestion_main();
                   	     dr.loadquestion_detail();
                         // The two-second pause runs on the worker thread after the downer calls
                         // return, so it delays only the notification; an interrupt just ends the
                         // wait early.
                         try {
            			     Thread.sleep(2000);
            		     } catch (InterruptedException e) {
            		     }
                   	    sendNotification(message);
                    } 
            	 } catch (UnsupportedEncodingException e) {
            	}
            }
        }
        GcmBroadcastReceiver.completeWakefulIntent(intent);
    }
	/**
	 * Builds a notification that opens TalkList and always shows the fixed text "New Message"; the
	 * msg argument does not appear in it. Reusing NOTIFICATION_ID replaces any earlier
	 * notification instead of stacking a new one.
	 */
	private void sendNotification(String msg) {
        mNotificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0,new Intent(this, TalkList.class), PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationCompat.Builder mBuilder =new NotificationCompat.Builder(this).setSmallIcon(R.mipmap.ic_launcher)
        		                  .setContentTitle("talk")
        				 	      .setStyle(new NotificationCompat.BigTextStyle()
        			              .bigText("New Message"))
        				     	  .setContentText("New Message")
        				          .setAutoCancel(true);
                mBuilder.setContentIntent(contentIntent);         
                mydata = getSharedPreferences("user", MODE_PRIVATE);   
        		String setsound=mydata.getString("setsound","");	
        		String setvib=mydata.getString("setvib","");
        		// Sound and vibration stay on unless their preference is exactly "off"; a missing
        		// key reads as "" and so enables both. The vibration pattern waits 1000 ms, then
        		// vibrates for 1000 ms.
        		if(!setsound.equals("off"))	
                mBuilder.setDefaults( Notification.DEFAULT_SOUND );
        		if(!setvib.equals("off"))
                mBuilder.setVibrate(new long[] { 1000,1000});
                mNotificationManager.notify(NOTIFICATION_ID, mBuilder.build());
    }
}
