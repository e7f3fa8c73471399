/*
 * Shows a short message centred on screen, using the Context passed to the constructor.
 */
package wei.talktalk;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

public class toast {
	
	private Context _context;
	
	public toast(Context context){
		this._context = context;
	}
	
	
	/*
	 * 在螢幕中央顯示短時間的訊息
	 * LENGTH_SHORT : 持續時間短
	 * setGravity : 方向
	 */

	public  void centerToast(String msg){
	   Toast toast= Toast.makeText(this._context, msg, Toast.LENGTH_SHORT);
	   // Gravity.CENTER with zero offsets moves the toast from its default bottom position to the
	   // middle.
	   toast.setGravity(Gravity.CENTER, 0, 0);
	   toast.show();	
	}
	
}
