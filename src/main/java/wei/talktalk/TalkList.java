/*
 * Shows the conversations stored in the talkuser table as a list, opens one in TalkContent when
 * tapped, and offers a checkbox mode that deletes the chosen conversations both locally and
 * through network.talker_delete. onResume reloads the rows through SqlList, which fills ary and
 * aryDel in the same cursor order, so a position in either list points to the same row of ary. The
 * delete button swaps the normal list for the checkbox list. The send button then packs the
 * checked positions into tmpSt, and delAll reads it on a worker thread and reports a status code
 * to uiMessageHandler, which reloads the screen on success.
 */
package wei.talktalk;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.SparseBooleanArray;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;

public class TalkList extends Activity {


	private TextView talklist_tt;
	private ListView talklist_list, talklist_listDel;
	private Button talklist_cancel, talklist_del, talklistDel_send;
	private toast tt;
	private SharedPreferences mydata;
	private SharedPreferences.Editor editor;

	private ProgressDialog myDialog = null;
	/**
	 * Labels shown in the checkbox list, one "host => client" string per row, in the same order as
	 * ary.
	 */
	private String[] aryDel;
	/**
	 * One row per conversation, with columns hostname, clientname, userid, otherid, isnew and
	 * takeuserid at indexes 0 to 5. It is replaced on each onResume and read by the click listener
	 * and the delete thread.
	 */
	private String[][] ary = new String[1][1];
	/**
	 * Comma-terminated checked positions such as "0,2,", written by the send button and parsed in
	 * delAll.
	 */
	private String tmpSt = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.talklist);
		tt = new toast(this);

		mydata = getSharedPreferences("user", MODE_PRIVATE);
		editor = mydata.edit();
		// Clears the "isNew" flag in the "user" preferences whenever this list opens.
		editor.putString("isNew", "n");
		editor.commit();

		talklist_tt = (TextView) findViewById(R.id.talklist_tt);

		talklist_list = (ListView) findViewById(R.id.talklist_list);
		talklist_listDel = (ListView) findViewById(R.id.talklist_listDel);

		talklist_cancel = (Button) findViewById(R.id.talklist_cancel);
		talklist_del = (Button) findViewById(R.id.talklist_del);
		talklistDel_send = (Button) findViewById(R.id.talklistDel_send);

		Typeface font = FontCache.get("W4.ttc", this);

		talklist_tt.setTypeface(font);
		talklist_cancel.setTypeface(font);
		talklist_del.setTypeface(font);
		talklistDel_send.setTypeface(font);

		talklist_cancel.setOnClickListener(ButtonListner);
		talklist_del.setOnClickListener(ButtonListner);
		talklistDel_send.setOnClickListener(ButtonListner);

		// Only the normal list shows at start; the checkbox list and its send button appear after
		// the delete button is pressed.
		talklist_listDel.setVisibility(View.GONE);
		talklistDel_send.setVisibility(View.GONE);

		// 多選
		talklist_listDel.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);

	}

	@Override
	public void onResume() {
		super.onResume();

		// SqlList also replaces aryDel, which the checkbox adapter below is built from.
		ary = SqlList(); // 放資料
		if (ary.length == 0) {
			tt.centerToast(getResources().getString(R.string.First_find));
		}

		ArrayList<HashMap<String, Object>> listItem = new ArrayList<HashMap<String, Object>>();
		for (int i = 0; i < ary.length; i++) {
			HashMap<String, Object> map = new HashMap<String, Object>();

			map.put("listtwo_imgcolor", "#000000");
			map.put("listtwo_host", ary[i][0] + " => " + ary[i][1]);
			// Column 4 holds isnew; "y" gets the New label.
			if (ary[i][4].equals("y")) {
				// 是 new
				map.put("listtwo_isnew", "New");
			} else {
				map.put("listtwo_isnew", "");
			}

			listItem.add(map);
		}

		MySimpleAdapter mSimpleAdapter = new MySimpleAdapter(this, listItem,
				R.layout.talklistcontent, new String[] { "listtwo_imgcolor",
						"listtwo_host", "listtwo_isnew" }, new int[] {
						R.id.listtwo_imgcolor, R.id.listtwo_host,
						R.id.listtwo_isnew }, "W4.ttc");

		talklist_list.setAdapter(mSimpleAdapter);
		talklist_list.setOnItemClickListener(ListViewListner);

		// del list 多選
		ArrayAdapter vArrayData = new ArrayAdapter(this,
				android.R.layout.simple_list_item_multiple_choice, aryDel); // 宣告ArrayData
		talklist_listDel.setAdapter(vArrayData);

		// -----------------------------------------------------------
		// 評論賦值
		int senNumber = mydata.getInt("senNumber", 0);
		// The rating prompt shows when the counter is a multiple of 5 and at least 5, for example
		// 10 but not 12 or 0, and never once assessment2 has been set to "y".
		String asse = mydata.getString("assessment2", "");
		if (senNumber >= 5 && (senNumber % 5) == 0 && !asse.equals("y")) {
			AlertDialog.Builder MyAlertDialog2 = new AlertDialog.Builder(this);
			MyAlertDialog2.setTitle(getResources().getString(R.string.thank));
			MyAlertDialog2.setMessage(getResources().getString(
					R.string.assessment2));
			MyAlertDialog2.setCancelable(false);
			MyAlertDialog2.setPositiveButton(
					getResources().getString(R.string.Send), AlOkClick2);
			MyAlertDialog2.setNegativeButton(
					getResources().getString(R.string.Cancel), AlOkClick2);
			MyAlertDialog2.create();
			MyAlertDialog2.show();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	// 按鈕 監聽
	private View.OnClickListener ButtonListner = new View.OnClickListener() {
		public void onClick(View v) {
			Intent intent = new Intent();
			switch (v.getId()) {
			// 回上頁
			case R.id.talklist_cancel:
				// Leaves by starting Menu rather than finishing this activity.
				intent.setClass(TalkList.this, Menu.class);
				startActivity(intent);
				break;

			// 刪除
			case R.id.talklist_del:
				// Switches to delete mode by hiding the normal list and the delete button and
				// showing the checkbox list with its send button.
				talklist_list.setVisibility(View.GONE);
				talklist_del.setVisibility(View.GONE);
				talklist_listDel.setVisibility(View.VISIBLE);
				talklistDel_send.setVisibility(View.VISIBLE);
				talklist_listDel.setBackgroundColor(Color.parseColor("#FF77FF"));
				break;

			case R.id.talklistDel_send:
				// 取得多選的值
				SparseBooleanArray checkedItems = talklist_listDel
						.getCheckedItemPositions();
				tmpSt = "";
				// Walks every adapter position; with rows 0 and 2 checked, tmpSt becomes "0,2,".
				for (int i = 0; i < talklist_listDel.getAdapter().getCount(); i++) {
					if (checkedItems.get(i)) {
						tmpSt = tmpSt + i + ",";
					}
				}
				delAll();
				break;
			default:
				break;
			}
		}
	};

	// -------------------------------------------------------------------------
	// 點選 會話列表
	public ListView.OnItemClickListener ListViewListner = new ListView.OnItemClickListener() {

		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			sqlite vsqlite = new sqlite(TalkList.this);
			SQLiteDatabase mDB = vsqlite.getWritableDatabase();
			String str = "";

			// 將此會話改為非 New
			str = "UPDATE talkuser SET isnew ='n' "
					+ "WHERE takeuserid=? ";
			// The tapped position indexes ary directly, because the adapter was built from ary in
			// the same order; column 5 is the takeuserid key.
			mDB.execSQL(str, new Object[] { ary[position][5] });
			mDB.close();

			SharedPreferences.Editor editor = mydata.edit();
			editor.putString("isNew", "n");
			editor.commit();

			// Passes the row's names, ids and takeuserid to TalkContent.
			Bundle bundle = new Bundle();
			bundle.putString("hostname", ary[position][0]);
			bundle.putString("clientname", ary[position][1]);
			bundle.putString("userid", ary[position][2]);
			bundle.putString("otherid", ary[position][3]);
			bundle.putString("takeuserid", ary[position][5]);

			Intent intent = new Intent();
			intent.putExtras(bundle);
			intent.setClass(TalkList.this, TalkContent.class);
			startActivity(intent);

		}
	};

	// 放值
	public String[][] SqlList() {
		sqlite vsqlite = new sqlite(TalkList.this);
		SQLiteDatabase mDB = vsqlite.getReadableDatabase();
		Cursor csr = mDB
				.rawQuery(
						"SELECT hostname, clientname , userid , otherid ,   isnew , takeuserid FROM talkuser  order by isnew desc ,id desc",
						null);
		int count = csr.getCount(); // 行數
		int i = 0;

		// Both arrays are sized to the row count, so an empty table yields zero-length arrays.
		String[][] temp = new String[count][6];
		aryDel = new String[count];

		// 逐筆取出
		csr.moveToFirst();
		// Checks isAfterLast before reading, so the loop stops after the last row and reads
		// nothing when the cursor is empty.
		do {
			if (csr.isAfterLast()) {
				break;
			} else {
				aryDel[i] = csr.getString(0) + " => " + csr.getString(1);
				temp[i][0] = csr.getString(0);
				temp[i][1] = csr.getString(1);
				temp[i][2] = csr.getString(2);
				temp[i][3] = csr.getString(3);
				temp[i][4] = csr.getString(4);
				temp[i][5] = csr.getString(5);
			}
			// 若下一筆存在, 則再次執行迴圈
			i++;
			csr.moveToNext();
		} while (true);

		csr.close();
		mDB.close();

		return temp;
	}

	// 網路, 刪除 所有 選取的 takeuserid
	public void delAll() {

		// Indeterminate dialog that stays up until the worker thread's finally block dismisses it.
		myDialog = ProgressDialog.show(this, "Please wait", "wait...", true);

		new Thread() {
			public void run() {
				try {
					Thread.sleep(200);

					// Status codes: 1 means done, 99 means isNetConnect failed, 100 means
					// isConnectingToInternet failed.
					int status = -1;
					Message msg = new Message();

					network nt = new network(TalkList.this);
					if (nt.isConnectingToInternet()) {
						if (nt.isNetConnect()) {
							sqlite vsqlite = new sqlite(TalkList.this);
							SQLiteDatabase mDB = vsqlite.getReadableDatabase();

							// split drops the trailing empty piece, so "0,2," gives ["0","2"];
							// with nothing checked it gives [""], parseInt throws, and the outer
							// catch ends the thread without sending a message.
							String[] arr = tmpSt.split(",");
							for (int i = 0; i < arr.length; i++) {
								String aId = ary[Integer.parseInt(arr[i])][5]
										.toString();
								// Each row is deleted locally before the server call for the same
								// id, and a failing decode does not restore it.
								mDB.delete("talkuser", "takeuserid=?",
										new String[] { aId });

								try {
									String id = ary[Integer.parseInt(arr[i])][5]
											.toString();
									String Explanation = "";
									// The decoded server reply is assigned but not used further.
									Explanation = URLDecoder.decode(
											nt.talker_delete(id, Explanation),
											"utf-8");
								} catch (UnsupportedEncodingException e) {
									e.printStackTrace();
								}

							}
							status = 1;
							mDB.close();

						} else {
							status = 99;
						}
					} else {
						status = 100;
					}

					msg.what = status;
					// The handler was created on the main thread, so the status is handled there,
					// where the UI may be touched.
					uiMessageHandler.sendMessage(msg);
				} catch (Exception e) {
					myDialog.dismiss();
				} finally {
					myDialog.dismiss();
				}
			}
		}.start();

	}

	// all del
	Handler uiMessageHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 1) {
				// 刷新
				Intent intent = new Intent();
				// Starts a new TalkList so that onResume reloads the table after deletion.
				intent.setClass(TalkList.this, TalkList.class);
				startActivity(intent);
			} else if (msg.what == 99) {
				tt.centerToast(getResources().getString(
						R.string.Unable_to_connect));
			} else if (msg.what == 100) {
				tt.centerToast(getResources().getString(
						R.string.Please_enable_network));
			}
		}
	};

	// 跳窗 -----------------------------------------------------------------
	DialogInterface.OnClickListener AlOkClick2 = new DialogInterface.OnClickListener() {

		@Override
		public void onClick(DialogInterface dialog, int which) {
			switch (which) {
			case AlertDialog.BUTTON_POSITIVE:
			
				SharedPreferences.Editor editor = mydata.edit();
				// Accepting stores "y", which stops the prompt from showing again.
				editor.putString("assessment2", "y");
				editor.commit();

				String appPackageName = getPackageName(); // 取得包名
				try {
					startActivity(new Intent(Intent.ACTION_VIEW,
							Uri.parse("market://details?id=" + appPackageName))); // 呼叫google
																					// 商店
				} catch (ActivityNotFoundException anfe) {
					startActivity(new Intent(
							Intent.ACTION_VIEW,
							Uri.parse("https://play.google.com/store/apps/details?id="
									+ appPackageName))); // 假如 找不到 就網址跳
				}

				break;
			case AlertDialog.BUTTON_NEGATIVE:

				// 假如按否
				SharedPreferences.Editor editor2 = mydata.edit();
				// Declining resets the counter to 0, which fails the at-least-5 test until it
				// climbs back to 5.
				editor2.putInt("senNumber", 0);
				editor2.commit();

				break;
			}
		}
	};

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 確定按下退
		if ((keyCode == KeyEvent.KEYCODE_BACK)) {
			Intent intent = new Intent();
			intent.setClass(TalkList.this, Menu.class);
			startActivity(intent);
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

}
