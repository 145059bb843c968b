/*
 * Shows a notice screen that carries an id from its launching intent on to the recharge entry
 * screen. onCreate reads "id" from the extras and sets up the title bar, and the pay_money button
 * starts RechargeMoneyAddActivity with that id.
 */
package com.belmevio.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.belmevio.R;
import com.belmevio.activity.base.FinalBaseActivity;

import net.tsz.afinal.annotation.view.ViewInject;

public class RechargeMoneyActivity extends FinalBaseActivity {
	@ViewInject(id=R.id.tv_above_return,click="back")
	ImageView tv_above_return;
	@ViewInject(id=R.id.tv_above_click)
	ImageView tv_above_click;
	@ViewInject(id=R.id.tv_above_title)
	TextView tv_above_title;
	@ViewInject(id=R.id.pay_money,click="pay_money")
	Button pay_money;
	private String id;
	  @Override
		    protected void onCreate(Bundle savedInstanceState) {
		        super.onCreate(savedInstanceState);
		        setContentView(R.layout.recharge_money_activity);
		        Intent intent =getIntent();
		        Bundle bundle = intent.getExtras();
		        // Extras must be present: a launch without them makes getExtras return null and
		        // this line throw, while a missing "id" key leaves id null and it is passed on as
		        // is.
		        id =bundle.getString("id");
				tv_above_return.setVisibility(View.VISIBLE);
				tv_above_click.setVisibility(View.GONE);
				tv_above_title.setText("温馨提示");
	}
	  
	    @Override
	    public boolean onCreateOptionsMenu(Menu menu) {
	        // Inflate the menu; this adds items to the action bar if it is present.
	        getMenuInflater().inflate(R.menu.main, menu);
	        return true;
	    }
	    
		public void back(View v) {
			finish();
		}
		
		/**
		 * Bound by the click name in the ViewInject annotation above, so renaming this method
		 * unbinds the button.
		 */
		public void pay_money(View v) {
			
			Intent it = new Intent(RechargeMoneyActivity.this, RechargeMoneyAddActivity.class);
	        Bundle bundle = new Bundle();
	        // The entry screen gets the id received above.
	        bundle.putString("id", id);
	        it.putExtras(bundle);
	        startActivityForResult(it, 0);
		}
}
