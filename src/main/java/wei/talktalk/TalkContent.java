/*
 * Shows one conversation, selected by takeuserid, from the local SQLite tables question_main and
 * question_detail, and prefixes each reply with the speaker's name. onResume loads the newest 30
 * rows into ary, draws them, and starts a one-second poll on the main thread; each poll runs
 * refreshCheck and then refreshlayout, which either redraw the whole list or append new replies.
 * Scrolling to the top reloads up to 150 rows on a worker thread. Sending a reply chains a network
 * post, a downer sync and a reread through three Handlers. The delete dialog removes the
 * conversation on the server and locally. The fields ary, addrefmode, oldtotal, oldtaskid and
 * addnumber carry state from the queries to the drawing code.
 */
package wei.talktalk;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Random;

public class TalkContent extends Activity {
	private TextView talkcontent_tt;
	private Button talkcontent_submit;
	private Button talkcontent_new;
	private Button talkcontent_cancel;
	private Button talkcontent_del;
	private EditText talkcontent_return;
	private MyScrollView talkcontent_sl;
	private Typeface font;
	private toast tt;
	private Button talkcontent_phiz;
	private SharedPreferences mydata;
	private String userid;
	private String otherid;
	private String hostname;
	private String clientname;
	private SharedPreferences.Editor editor;
	private String takeuserid;
	private ListView talkcontent_list;
	private ImageView talkcontent_main;
	private ImageView talkcontent_other;
	private Handler mHandler;
	private ProgressDialog myDialog = null;
	/**
	 * Rows to draw, newest first at index 0; column 1 holds the display text. It is replaced by
	 * SqlList or refreshCheck before each redraw.
	 */
	private String[][] ary = new String[1][1];
	private boolean ifNe = true;
	private int total = 0;
	private String fl;
	private int returnCK = 0;
	/**
	 * Poll interval in seconds, used both by the poll runnable and by the restart after a top
	 * reload.
	 */
	private int waitload = 1;
	/**
	 * Second argument to talker_delete. It is set by the delete dialog's neutral button and read
	 * by the net_delete worker.
	 */
	private String Deluser = "";
	private String ckreadall = "";
	/**
	 * Count of question_main rows for this conversation at the last load. refreshCheck compares
	 * against it to decide between a full redraw and appending rows.
	 */
	private int oldtotal;
	/**
	 * mainid of the newest row from the last full load. Replies are sent to this thread, and
	 * incremental polls read only its details.
	 */
	private String oldtaskid="";
	/**
	 * id of the newest row from the last full load, then raised to the largest detail id each
	 * incremental poll fetches. The "add" query returns only detail ids above it.
	 */
	private int addnumber;
	/**
	 * Either "stand" (full redraw) or "add" (append), set by refreshCheck and read by
	 * refreshlayout. refreshCheck must therefore run first.
	 */
	private String addrefmode="";
	/**
	 * True when refreshCheck returned rows. It gates the scroll to the bottom and is cleared
	 * inside the posted scroll.
	 */
	private boolean ifupdate=false;
	AdView adView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.talkcontent);
		
		    // 宣告AdMob看版id
			adView = new AdView(this);
	        adView.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
	        adView.setAdSize(AdSize.BANNER);
	        
			// 取得main的LinearLayout(因為廣告在那)
			LinearLayout layout = (LinearLayout) findViewById(R.id.main_ll1);
			// 將廣告加入
			layout.addView(adView);
			// 送出廣告版需求給AdMob
			AdRequest adRequest1 = new AdRequest.Builder().build();
			adView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
			// 顯示廣告
			adView.loadAd(adRequest1);
		
		// 取得主控端userid
		Bundle bundle = this.getIntent().getExtras();
		userid = bundle.getString("userid");
		otherid = bundle.getString("otherid");
		hostname= bundle.getString("hostname");
		clientname= bundle.getString("clientname");
		takeuserid=bundle.getString("takeuserid");
		tt = new toast(this);
		mydata = getSharedPreferences("user", MODE_PRIVATE);
		editor = mydata.edit();
		talkcontent_tt = (TextView) findViewById(R.id.talkcontent_tt);
		talkcontent_submit = (Button) findViewById(R.id.talkcontent_submit);
		talkcontent_new = (Button) findViewById(R.id.talkcontent_new);
		talkcontent_cancel = (Button) findViewById(R.id.talkcontent_cancel);
		talkcontent_return = (EditText) findViewById(R.id.talkcontent_return);
		talkcontent_del = (Button) findViewById(R.id.talkcontent_del);
		talkcontent_phiz = (Button) findViewById(R.id.talkcontent_phiz);
		font = FontCache.get("W4.ttc", this);
		talkcontent_tt.setTypeface(font);
		talkcontent_submit.setTypeface(font);
		talkcontent_new.setTypeface(font);
		talkcontent_cancel.setTypeface(font);
		talkcontent_del.setTypeface(font);
		talkcontent_phiz.setTypeface(font);
		talkcontent_tt.setVisibility(View.GONE);
		
		talkcontent_submit.setOnClickListener(ButtonListner);
		talkcontent_new.setOnClickListener(ButtonListner);
		talkcontent_cancel.setOnClickListener(ButtonListner);
		talkcontent_del.setOnClickListener(ButtonListner);
		talkcontent_phiz.setOnClickListener(ButtonListner);
		talkcontent_sl = (MyScrollView) findViewById(R.id.talkcontent_sl);
		talkcontent_sl.getView();
		// Reaching the top of the scroll view triggers the 150-row reload; the other two callbacks
		// do nothing.
		talkcontent_sl.setOnScrollListener(new MyScrollView.OnScrollListener() {

			@Override
			public void onScroll() {

			}

			@Override
			public void onBottom() {

			}

			@Override
			public void onTop() {
				toprefreshall();
			}
		});

		// The help dialog appears on every start until its OK button has stored "y" under
		// talkcontent_how.
		if (mydata.getString("talkcontent_how", "") == null
				|| !mydata.getString("talkcontent_how", "")
						.equals("y")) {
			how_to();
		}

	}

	public void how_to() {

		AlertDialog.Builder MyAlertDialog2 = new AlertDialog.Builder(this,AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
		MyAlertDialog2.setTitle(getResources().getString(R.string.how_to));
		MyAlertDialog2
				.setMessage(getResources().getString(R.string.how_to_talkcontent));
		MyAlertDialog2.setCancelable(false);
		MyAlertDialog2.setPositiveButton("OK", howClick);
		MyAlertDialog2.create();
		MyAlertDialog2.show();
	}

	/**
	 * Only the positive button sets the flag; the dialog is not cancelable, so OK is the only way
	 * out.
	 */
	DialogInterface.OnClickListener howClick = new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int which) {
			switch (which) {
			case DialogInterface.BUTTON_POSITIVE:
				SharedPreferences.Editor editor = mydata.edit();
				editor.putString("talkcontent_how", "y");
				editor.commit();

				break;
			}
		}
	};

	@Override
	public void onResume() {
		super.onResume();
		  if (adView != null) {
		  adView.resume();
		  }
		// ary must be loaded before refreshall, which only draws what ary holds. This also resets
		// oldtotal, oldtaskid and addnumber for the poll.
		ary=SqlList("stand");
		refreshall();

		// A new Handler is made on each resume and the poll starts one second later; onPause
		// removes it from this same Handler.
		mHandler = new Handler();
		mHandler.postDelayed(runnable, 1000);
	}

	@Override
	public void onPause() {
		super.onPause();
		  if (adView != null) {
		  adView.pause();
		  }
		// Stops the poll while the screen is hidden; onResume reloads and restarts it.
		mHandler.removeCallbacks(runnable);
		
	}
	@Override
	protected void onDestroy() {
		mHandler.removeCallbacks(runnable);
		super.onDestroy();
		  if (adView != null) {
		  adView.destroy();
		  }
	}

	/**
	 * Loads the newest rows of the conversation, with mode "all" (up to 150) or "stand" (up to
	 * 30), and also resets oldtotal, oldtaskid and addnumber.
	 */
	public String[][] SqlList(String mode) {
		int i = 0;
		// ---開啟或建立資料庫---
		sqlite sqlite1 = new sqlite(TalkContent.this);
		// Each load sets isnew to 'n' on this conversation's talkuser rows before reading.
		SQLiteDatabase mDB = sqlite1.getWritableDatabase();
		String strU = "UPDATE talkuser SET isnew ='n' WHERE takeuserid=? ";
		mDB.execSQL(strU, new Object[] { String.valueOf(takeuserid) });
		mDB.close();
		SQLiteDatabase mDB2 = sqlite1.getReadableDatabase();
		
		String strcheck = " SELECT  id  FROM  question_main  WHERE takeuserid=? ";
		Cursor cursorCK = mDB2.rawQuery(strcheck, new String[] { String.valueOf(takeuserid) });
		// Baseline for the growth check in refreshCheck.
		oldtotal = cursorCK.getCount();
		cursorCK.close();
		
		String str = "";
		String[] args = null;
		// Both modes merge question_main rows with their question_detail replies. A reply's text
		// is its answer prefixed by hostname when type is 'h' and by clientname when type is 'c'.
		// The modes differ only in the row limit and the prefix spacing.
		if ( mode.equals("all"))
		{
			str = "SELECT mainid , hostquestion , credatetime, id,credatetime  "
				+ "  FROM  question_main WHERE takeuserid =  ?  "
				+ "union all "
				+ " SELECT a.mainid,(CASE WHEN b.type='h' THEN ?  ||  b.answer "
				+ " WHEN b. type='c' THEN ? ||  b.answer END ), b.credatetime , b.id "
				+ " ,b.credatetime  " + "  FROM question_main a JOIN question_detail b ON a.mainid = b.mainid "
				+ " WHERE a.takeuserid = ?  ORDER BY credatetime DESC , id DESC "
				+ " LIMIT 150";
			// Argument order follows the placeholders: takeuserid for the main rows, the host
			// prefix, the client prefix, then takeuserid for the join.
			args = new String[] { String.valueOf(takeuserid), String.valueOf(hostname) + " :  ",
					String.valueOf(clientname) + " :  ", String.valueOf(takeuserid) };
		} else if ( mode.equals("stand"))
		{
			str = "SELECT mainid , hostquestion  , credatetime, id , credatetime "
					+ " FROM  question_main  WHERE takeuserid =  ? "
					+ " union all "
					+ " SELECT a.mainid, (CASE WHEN b.type='h' THEN ? || b.answer"
					+ " WHEN b. type='c' THEN ? || b.answer END ), b.credatetime , b.id , b.credatetime "
					+ " FROM  question_main  a JOIN question_detail b ON a.mainid = b.mainid WHERE a.takeuserid = ?"
					+ "  ORDER BY credatetime DESC , id DESC "
					+ " LIMIT 30";
			args = new String[] { String.valueOf(takeuserid), String.valueOf(hostname) + ":",
					String.valueOf(clientname) + ":", String.valueOf(takeuserid) };
		}
		
		
		Cursor cursor = mDB2.rawQuery(str, args);
		// ---取得資料---
		total = cursor.getCount();
		// Five columns are allocated but only indexes 0 to 3 are filled; the draw code reads index
		// 1.
		String[][] ary = new String[total][5];

		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			// Rows are ordered by credatetime and then id, both descending. The first row is
			// therefore the newest, and its mainid and id become the anchors for sending and
			// incremental polling.
			if (cursor.isFirst()){
				oldtaskid=cursor.getString(0);
				addnumber=cursor.getInt(3);
			}
			ary[i][0] = cursor.getString(0);
			// A credatetime of the form "YYYY-MM-DD HH:MM:SS" is cut to characters 5 to 15, giving
			// "MM-DD HH:MM". Values shorter than 16 characters make substring throw.
			ary[i][1] = cursor.getString(1) + "       "+cursor.getString(4).substring(5,16);
			ary[i][2] = cursor.getString(2);
			ary[i][3] = cursor.getString(3);
			i++;
			cursor.moveToNext();
		}
		
		cursor.close();
		mDB2.close();
		return ary;
	}
	
	/**
	 * Runs after the "all" reload finishes. It redraws and restarts polling, which toprefreshall
	 * stopped.
	 */
	Handler uiMessageHandlerLayout = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			
			// 更新介面的地方
			refreshall();
			myDialog.dismiss();
			mHandler.postDelayed(runnable, waitload * 1000);
		}};

	/**
	 * Rebuilds the whole message list from ary and scrolls to the bottom.
	 */
	public void refreshall() {

		LinearLayout talkcontent_select = (LinearLayout) findViewById(R.id.talkcontent_select);
		talkcontent_select.removeAllViews();
		// ary is newest first, so walking it backwards puts the oldest message at the top and the
		// newest at the bottom.
		for (int i = ary.length - 1; i >= 0; i--) {
			TextView tv = new TextView(this);
			// nextInt returns 0 to 0xFFFFFE, and OR-ing in 0xff000000 makes it opaque;
			// setAlpha(150) on the background then makes it partly transparent.
			int ranColor = 0xff000000 | new Random().nextInt(0x00ffffff);

			tv.setBackgroundColor(ranColor);
			tv.getBackground().setAlpha(150);
			tv.setText(ary[i][1]);
			tv.setTextColor(Color.parseColor("#444444"));
			tv.setTypeface(font);
			tv.setTextSize(16);

			// A white strip at least 20 pixels high goes before every message as a gap.
			View ve = new View(this);
			ve.setMinimumHeight(20);
			ve.setBackgroundColor(Color.parseColor("#FFFFFF"));
			talkcontent_select.addView(ve);
			talkcontent_select.addView(tv);
		}
		// The scroll is posted so it runs after the new children are laid out and the full height
		// is known.
		talkcontent_sl.post(new Runnable() {
		    @Override
		    public void run() {
		    	talkcontent_sl.fullScroll(View.FOCUS_DOWN);
		    }
		});
	}
	/**
	 * Reloads up to 150 rows when the user scrolls to the top, behind a progress dialog.
	 */
	public void toprefreshall() {
		myDialog = ProgressDialog.show(TalkContent.this, "", "", true);
		Thread checker = new Thread() {
			public void run() {

				try {
					// Polling is stopped so refreshCheck cannot replace ary or redraw while the
					// larger list loads. uiMessageHandlerLayout starts it again.
					mHandler.removeCallbacks(runnable);
					sleep(500);
					Message msg = new Message();
					
					// ary is filled on this worker thread before the message is sent, so the
					// handler draws the new rows.
					ary=SqlList("all");

					uiMessageHandlerLayout.sendMessage(msg);
					
				} catch (Exception e) {
					myDialog.dismiss();
				} finally {
					// The finally block closes the dialog even when SqlList throws; the handler
					// also closes it after drawing.
					myDialog.dismiss();
				}

			}

		};
		checker.start();
	}

	View.OnClickListener ButtonListner = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			switch (v.getId()) {

			case R.id.talkcontent_submit:
				// Only a completely empty box is rejected; whitespace alone is still sent.
				if (talkcontent_return.getText().toString().equals("")) {
					tt.centerToast( getResources().getString(
							R.string.Please_enter_contents));
				} else {
					question_return();
				}
				break;
			case R.id.talkcontent_new:
			    // TalkChange receives this screen's userid under the key "mainuserid".
			    Bundle bundle= new Bundle();
			    bundle.putString("mainuserid", userid);
			    bundle.putString("otherid", otherid);
			    bundle.putString("takeuserid", takeuserid);
			    intent.putExtras(bundle);
				intent.setClass(TalkContent.this, TalkChange.class);
				startActivity(intent);

				break;
			case R.id.talkcontent_cancel:
				intent.setClass(TalkContent.this, Menu.class);
				startActivity(intent);
				break;
			case R.id.talkcontent_del:
				String Delname="";
				// 確認ID是否相等
				if (mydata.getString("userid", "").equals(userid)) {
					Delname=clientname;
				} else {
					Delname=hostname;
				}
				
				AlertDialog.Builder MyAlertDialog = new AlertDialog.Builder(
						TalkContent.this);
				MyAlertDialog.setTitle("!!!!");
				MyAlertDialog.setMessage(getResources().getString(
						R.string.Delete_record));
				MyAlertDialog.setCancelable(false);
				MyAlertDialog.setPositiveButton(
						getResources().getString(R.string.Delete), AlOkClick);
				MyAlertDialog.setNegativeButton(
						getResources().getString(R.string.Cancel), AlOkClick);
				
				// The neutral button's label is the report text with the other party's name
				// appended.
				MyAlertDialog.setNeutralButton(
						getResources().getString(R.string.Remove_and_Reportt)+Delname, AlOkClick);
				MyAlertDialog.create();
				MyAlertDialog.show();

				break;
			case R.id.talkcontent_phiz:
				 final AlertDialog.Builder builderSingle = new AlertDialog.Builder( TalkContent.this,
			                AlertDialog.THEME_HOLO_DARK);
			            builderSingle.setTitle("(oﾟωﾟo)");
			            final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(
			                    TalkContent.this, android.R.layout.simple_expandable_list_item_1);
			            arrayAdapter.add("(◕‿‿◕｡)");
			            arrayAdapter.add("ヾ(o゜ェ゜o)ノ");
			            arrayAdapter.add("[]~(￣▽￣)~*");
			            arrayAdapter.add("(￣﹏￣)");
			            arrayAdapter.add("(‵﹏′)");
			            arrayAdapter.add(" (￣ε(#￣)");
			            arrayAdapter.add("(⊙ˍ⊙)");
			            arrayAdapter.add("(￣0 ￣)y");
			            arrayAdapter.add("(＞﹏＜)");
			            arrayAdapter.add("(￣o￣) . z Z");
			            arrayAdapter.add("(＠￣ー￣＠))");
			            arrayAdapter.add(" (￣(●●)￣)");
			            arrayAdapter.add("(￣・・￣)");
			            arrayAdapter.add("(*￣△￣*)　");
			            arrayAdapter.add("(￣へ￣)");
			            arrayAdapter.add("(￣□￣)");
			            arrayAdapter.add("(￣～￣；)");
			            arrayAdapter.add("(￣ε￣；)");
			            arrayAdapter.add("(￣┬￣；)");
			            arrayAdapter.add("(￣∀￣)");
			            arrayAdapter.add("(Θ～Θ〃)");
			            arrayAdapter.add("(ΘｏΘ)");
			            arrayAdapter.add("(Θ∀Θ＃)");
			            arrayAdapter.add("(ΘдΘ；)");
			            arrayAdapter.add("(Θ◇Θ。)");
			            arrayAdapter.add("(Θ皿Θメ)");
			            arrayAdapter.add("(●ゝω・)～☆");
			            arrayAdapter.add("(○ﾟ∀ﾟ○)ﾉ");
			            arrayAdapter.add("( *≧∇≦)ε・ ) ");
			            arrayAdapter.add("(●*´Д`*)ノ??");
			            arrayAdapter.add(" (ˇˍˇ)");
			            arrayAdapter.add("<(￣ ﹌ ￣)>");
			            arrayAdapter.add("(→_→)");
			            arrayAdapter.add("囧rz");
			            arrayAdapter.add("Orz");

			            builderSingle.setNegativeButton("cancel",
			                    new DialogInterface.OnClickListener() {

			                        @Override
			                        public void onClick(DialogInterface dialog, int which) {
			                            dialog.dismiss();
			                        }
			                    });

			            // Picking an emoticon appends it to the end of whatever is already typed.
			            builderSingle.setAdapter(arrayAdapter,
			                    new DialogInterface.OnClickListener() {

			                        @Override
			                        public void onClick(DialogInterface dialog, int which) {
			                            String str = talkcontent_return.getText().toString();
			                            talkcontent_return.setText(str
			                                    + arrayAdapter.getItem(which));
			                            dialog.dismiss();

			                        }
			                    });
			            builderSingle.show();
				break;
			}

		}
	};

	/**
	 * Result codes: 1 comes from a successful send and starts the sync; 99 means unreachable or
	 * failed; 100 means no network. net_delete leaves what at 0 on success, which matches no
	 * branch.
	 */
	Handler uiMessageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			if (msg.what == 1) {
				// 如果有需要更新下方log
				addtext();
			} else if (msg.what == 99) {
				// 更新介面的地方
				myDialog.dismiss();
				tt.centerToast(getResources().getString(R.string.Unable_to_connect));
			} else if (msg.what == 100) {
				// 更新介面的地方
				myDialog.dismiss();
				tt.centerToast(getResources().getString(R.string.Please_enable_network));
			}
		}
			
	};
	/**
	 * Extra hop so the sync result reaches uiMessageHandler3 through addtext3.
	 */
	Handler uiMessageHandler2 = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

				addtext3();
		}

	};
	// 送出留言，並且重新齊入留言
	public void question_return() {
		myDialog = ProgressDialog.show(TalkContent.this, "", "", true);
		Thread checker = new Thread() {
			public void run() {
				try {
					Message msg = new Message();
					network nt = new network(TalkContent.this);

					// 有連線環境
					if (nt.isConnectingToInternet()) {
						if (nt.isNetConnect()) {
							try {
								msg.what = 1;
								// The reply is attached to oldtaskid, the newest thread seen at
								// the last full load.
								String mainid=oldtaskid;
							    String otherid1 = "";
							    String type = "";
							    // If the stored user matches userid, the sender is the host: the
							    // type is "h" and otherid is the other party. Otherwise the type
							    // is "c" and userid is the other party.
							    if ( userid.equals(mydata.getString("userid",""))){
							        type="h";
							        otherid1=otherid;
							    }else{
							    	type="c";
							    	otherid1=userid;
							    }
								// The sender id always comes from the stored preference, not from
								// the intent extras.
								String str = nt.question_return(mydata.getString("userid", ""),
										mainid,talkcontent_return.getText().toString(),otherid1,type);
								

								str = URLDecoder.decode(str, "utf-8");

							} catch (Exception e) {
								msg.what=99;
							}
						} else {
							msg.what=99;
						}
					} else {
						msg.what=100;
					}

					uiMessageHandler.sendMessage(msg);
				} catch (Exception e) {
					myDialog.dismiss();
				}
			}

		};
		checker.start();
	}

	// 額外做SQLite跟畫面顯示
	public void addtext() {
		Thread checker = new Thread() {
			public void run() {
				try {
					Message msg = new Message();
					downer dr = new downer(TalkContent.this);
					dr.question_talkuserreceive();
					dr.loadquestion_main();
					dr.loadquestion_detail();

					uiMessageHandler2.sendMessage(msg);
				} catch (Exception e) {
					myDialog.dismiss();
				}
			}

		};
		checker.start();
	}
	// 額外做SQLite跟畫面顯示
	public void addtext3() {
		Message msg = new Message();
		uiMessageHandler3.sendMessage(msg);
	}
	
	

	/**
	 * Final step of a send. It rereads and redraws on the main thread, where the poll runs too,
	 * increments the senNumber and senADmunber counters, closes the progress dialog and clears the
	 * input box.
	 */
	Handler uiMessageHandler3 = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			ary=refreshCheck();
			refreshlayout();
			int senNumber = mydata.getInt("senNumber", 0);

			// 加1
			senNumber++;

			editor.putInt("senNumber", senNumber);

			// 贊助 次數 + 1
			int senADmunber = mydata.getInt("senADmunber", 0);

			// 加1
			senADmunber++;

			editor.putInt("senADmunber", senADmunber);

			editor.commit();

			myDialog.dismiss();
			talkcontent_return.setText("");
		}

	};

	/**
	 * Decides between a full reload and an incremental fetch, and returns the rows for
	 * refreshlayout to draw.
	 */
	public String[][] refreshCheck() {
		int i = 0;
		// ---開啟或建立資料庫---
		sqlite sqlite1 = new sqlite(TalkContent.this);
		SQLiteDatabase mDB = sqlite1.getWritableDatabase();
		String strU = "UPDATE talkuser SET isnew ='n' WHERE takeuserid=? ";
		mDB.execSQL(strU, new Object[] { String.valueOf(takeuserid) });
		mDB.close();
		SQLiteDatabase mDB2 = sqlite1.getReadableDatabase();
		
		String strcheck = " SELECT  id  FROM  question_main  WHERE takeuserid=? ";
		Cursor cursor = mDB2.rawQuery(strcheck, new String[] { String.valueOf(takeuserid) });
		int totalx = cursor.getCount();
		// A larger question_main count means a new thread exists, so the 30-row window is
		// reloaded. Otherwise only new replies to oldtaskid are fetched. If the count drops,
		// oldtotal is not lowered.
		if (totalx>oldtotal){
			addrefmode="stand";
			oldtotal=totalx;
		}else{
			addrefmode="add";
		}
		cursor.close();
		
		if ( addrefmode.equals("stand")){
			String str = "SELECT mainid , hostquestion  , credatetime, id,userid ,credatetime "
					+ " FROM  question_main  WHERE takeuserid =  ? "
					+ " union all "
					+ " SELECT a.mainid, (CASE WHEN b.type='h' THEN ? || b.answer"
					+ " WHEN b. type='c' THEN ? || b.answer END ), b.credatetime , b.id , a.userid ,b.credatetime "
					+ " FROM question_main a JOIN question_detail b ON a.mainid = b.mainid WHERE a.takeuserid = ?"
					+ "  ORDER BY credatetime DESC , id DESC  "
					+ " LIMIT 30";
			
			
			// The client prefix here carries a trailing space, and the query has an extra userid
			// column.
			cursor = mDB2.rawQuery(str, new String[] { String.valueOf(takeuserid),
					String.valueOf(hostname) + ":", String.valueOf(clientname) + ": ",
					String.valueOf(takeuserid) });
			// ---取得資料---
			total = cursor.getCount();
			String[][] ary = new String[total][6];
	
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				ifupdate=true;
				if (cursor.isFirst()){
					oldtaskid=cursor.getString(0);
					addnumber=cursor.getInt(3);
				}
				ary[i][0] = cursor.getString(0);
				// Column 5 holds the timestamp here, because column 4 is the userid.
				ary[i][1] = cursor.getString(1) + "       "+cursor.getString(5).substring(5,16);
				ary[i][2] = cursor.getString(2);
				ary[i][3] = cursor.getString(3);
				ary[i][4] = cursor.getString(4);
				
				i++;
				cursor.moveToNext();
			}
			cursor.close();
			mDB2.close();
			return ary;
		}else {
			// addnumber is joined into the SQL as an int. For example, with addnumber 40 and new
			// detail ids 41 and 42, rows come back as 42 then 41.
			String str = " SELECT  (CASE WHEN b.type='h' THEN ? || b.answer "
					+ " WHEN b. type='c' THEN ? || b.answer END ) ,b.id ,b.credatetime "
					+ " FROM question_main a join question_detail b on a.mainid=b.mainid where b.mainid = ?"
					+ " and b.id  > "+addnumber+" order by b.id desc";
			// The host prefix here is " :" while the client prefix is ":".
			cursor = mDB2.rawQuery(str, new String[] { String.valueOf(hostname) + " :",
					String.valueOf(clientname) + ":", String.valueOf(oldtaskid) });
			// ---取得資料---
			total = cursor.getCount();
			String[][] ary = new String[total][6];
	
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				
				if (cursor.isFirst()){
					ifupdate=true;
					// Ordered by id descending, so the first row has the largest id. In the
					// example above, addnumber becomes 42 and the next poll fetches only ids above
					// it.
					addnumber=cursor.getInt(1);
				}
				// In "add" mode only column 1 is filled, which is the only column refreshlayout
				// reads.
				ary[i][1] = cursor.getString(0) + "       "+cursor.getString(2).substring(5,16);
				
				i++;
				cursor.moveToNext();
			}
			cursor.close();
			mDB2.close();
			return ary;
			}

	}

	/**
	 * Draws ary into the list, clearing it first only in "stand" mode, so "add" results are
	 * appended after the rows already shown.
	 */
	public void refreshlayout() {

		LinearLayout talkcontent_select = (LinearLayout) findViewById(R.id.talkcontent_select);
		if ( addrefmode.equals("stand")){
			talkcontent_select.removeAllViews();
		}
		
		// In "add" mode the reverse walk appends the oldest new reply first, for example 41 before
		// 42.
		for (int i = ary.length - 1; i >= 0; i--) {
			TextView tv = new TextView(this);
			int ranColor = 0xff000000 | new Random().nextInt(0x00ffffff);

			tv.setBackgroundColor(ranColor);
			tv.getBackground().setAlpha(150);
			tv.setText(ary[i][1]);
			tv.setTextColor(Color.parseColor("#444444"));
			tv.setTypeface(font);
			tv.setTextSize(16);

			View ve = new View(this);
			ve.setMinimumHeight(20);
			ve.setBackgroundColor(Color.parseColor("#FFFFFF"));
			talkcontent_select.addView(ve);
			talkcontent_select.addView(tv);
		}
		// The scroll happens only when rows arrived, so an empty poll leaves the user's scroll
		// position alone.
		if (ifupdate==true){
		talkcontent_sl.post(new Runnable() {
		    @Override
		    public void run() {
		    	ifupdate=false;
		    	talkcontent_sl.fullScroll(View.FOCUS_DOWN);
		    }
		});
		}

	}
	/**
	 * Poll body, run on the Handler created in onResume and so on the main thread.
	 */
	final  Runnable runnable = new Runnable() {
		public void run() {
			try {
				ary=refreshCheck();
				refreshlayout();

				// The repost is reached only when no exception was thrown. A throw ends polling
				// until onResume or a top reload posts it again.
				mHandler.postDelayed(runnable, waitload * 1000);

			} catch (Exception e) {

			}
		}
	};
	DialogInterface.OnClickListener AlOkClick = new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int which) {
			Intent intent = new Intent();
			
			switch (which) {

			case DialogInterface.BUTTON_NEGATIVE:
				break;
			case DialogInterface.BUTTON_POSITIVE:
				// The server delete runs on a worker thread while the local row is removed and
				// Menu opens right away, without waiting for the server.
				net_delete();

				// ---開啟或建立資料庫---
				sqlite sqlite2 = new sqlite(TalkContent.this);
				SQLiteDatabase mDB = sqlite2.getReadableDatabase();
				mDB.delete("talkuser", "takeuserid=?", new String[] { takeuserid.toString() });
				mDB.close();
				// The net_delete worker reads Deluser only after its 500 ms sleep, so it sends the
				// value left here.
				Deluser="";
				intent.setClass(TalkContent.this, Menu.class);
				startActivity(intent);
				break;
			// Same delete, but Deluser is set to the other party's id before net_delete starts.
			case DialogInterface.BUTTON_NEUTRAL:
				// 確認ID是否相等
				if (mydata.getString("userid", "").equals(userid)) {
					// Deluser becomes the other party: otherid when the stored user is this
					// userid, otherwise userid.
					Deluser=otherid;
				} else {
					Deluser=userid;
				}
				net_delete();
				SQLiteDatabase mDB2 = new sqlite(TalkContent.this).getReadableDatabase();
				mDB2.delete("talkuser", "takeuserid=?", new String[] { takeuserid.toString() });
				mDB2.close();

				intent.setClass(TalkContent.this, Menu.class);
				startActivity(intent);
				break;
			}
		}
	};
	
	/**
	 * Calls talker_delete with takeuserid and Deluser on a worker thread, behind a progress
	 * dialog.
	 */
	public void net_delete() {
		myDialog = ProgressDialog.show(TalkContent.this, "Please wait",
				"wait...", true);
		Thread checker = new Thread() {
			public void run() {
				try {

					sleep(500);
					Message msg = new Message();
					network nt = new network(TalkContent.this);

					// 有連線環境
					if (nt.isConnectingToInternet()) {
						if (nt.isNetConnect()) {
							try {

								String str = nt.talker_delete(takeuserid.toString(),Deluser);
								

								str = URLDecoder.decode(str, "utf-8");

							} catch (UnsupportedEncodingException e) {
								e.printStackTrace();
							}

						} else {
							msg.what = 99;
						}
					} else {
						msg.what = 100;
					}
					// On success what stays 0, so uiMessageHandler shows nothing.
					uiMessageHandler.sendMessage(msg);

					myDialog.dismiss();
				} catch (Exception e) {
					myDialog.dismiss();
				} finally {
					myDialog.dismiss();
				}

			}

		};
		checker.start();
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// 找到按下的按鍵是否為返回鍵
		if (keyCode == KeyEvent.KEYCODE_BACK) {

			Intent intent = new Intent();

			intent.setClass(TalkContent.this, TalkList.class);
			startActivity(intent);
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}
}
