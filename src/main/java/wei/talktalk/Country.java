/*
 * Lets the user pick a country from a fixed list and saves the choice in the "user" preferences
 * before opening Profile. onCreate builds one list row per entry of ary and attaches
 * ListViewListner; a tap stores both a numeric "countrynum" and the country name, commits them,
 * then starts Profile.
 */
package wei.talktalk;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

public class Country extends Activity {
    private SharedPreferences mydata;
   /* UI widget**/
	private ListView country_list;
	private TextView country_tt;
	/**
	 * onCreate replaces this with a seven-entry array, and the listener indexes it by the tapped
	 * position, so the row order and ary must stay in step.
	 */
	private String [] ary=new String[5];
	/* Listner*/
	public AdapterView.OnItemClickListener ListViewListner = new AdapterView.OnItemClickListener() {
		
		@Override
		public void onItemClick(AdapterView<?> a, View v, int position, long id) {
			SharedPreferences.Editor editor = mydata.edit();
			 // Positions 5 and 6 (香港 and 印尼) share countrynum 4 with 台灣, so countrynum only runs 0
			 // to 4, while "country" still keeps the exact name chosen.
			 if(position==5||position==6){
				 editor.putString("countrynum",4+"");	 
			 }else{
		      editor.putString("countrynum",position+"");
			 }
		      editor.putString("country",ary[position]);
		      editor.commit(); 
		     Intent intent = new Intent();
	         intent.setClass(Country.this, Profile.class);
		     startActivity(intent);
		}
	};
	/* Entrance*/
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE); 
		setContentView(R.layout.country);
		mydata = getSharedPreferences("user", MODE_PRIVATE);
		country_tt=(TextView)findViewById(R.id.country_tt);
		country_list=(ListView)findViewById(R.id.country_list);
		
		Typeface font = FontCache.get("W4.ttc",Country.this);
	    country_tt.setTypeface(font);
	    ary=new String[]{"中国","日本","한국","USA","台灣","香港","印尼"};
	    ArrayList<HashMap<String,Object>> listItem = new ArrayList<HashMap<String,Object>>();
	    for (int i = 0; i < ary.length; i++) { 
	    	HashMap<String, Object> map = new HashMap<String, Object>(); 
	          map.put("ItemTitle", ary[i]); 
	          listItem.add(map); 
	    }
	    // Each row map has the single key "ItemTitle", bound to the ItemTitle view of listcenter,
	    // and the adapter is given the same W4.ttc font as the title.
	    MySimpleAdapter mSimpleAdapter = new MySimpleAdapter(this, listItem, 
	            R.layout.listcenter, 
	            new String[] {"ItemTitle"}, 
	            new int[] {R.id.ItemTitle},"W4.ttc");
	    country_list.setAdapter(mSimpleAdapter);
	    country_list.setOnItemClickListener(ListViewListner);
	}
}
