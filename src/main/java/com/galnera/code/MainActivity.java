/*
 * Serves as the entry screen: it shows the menu view and maps each selected position to an action.
 * Positions 0, 1, 3 and 4 start the create, record, setting and help screens.
 */
package com.galnera.code;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.galnera.code.view.MenuView;

/**
 *显示程序的功能型入口activity
 */
public class MainActivity extends Activity {
	private MenuView menu;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 设置要启动的xml文件.
		setContentView(R.layout.main);
		menu = (MenuView) findViewById(R.id.menu);
		menu.setOnMenuSelectedListener(new MenuView.OnMenuSelectedListener() {

			@Override
			public void onMenuItemSelected(int position) {
				// Position 2 finishes this activity instead of opening a screen, and any position
				// outside 0 to 4 does nothing.
				if (position == 2) {
					finish();
				} else if (position == 1) {
					MainActivity.this.startActivity(new Intent(
							MainActivity.this, RecordActivity.class));
				} else if (position == 0) {
					MainActivity.this.startActivity(new Intent(
							MainActivity.this, CreateActivity.class));
				} else if (position == 3) {
					MainActivity.this.startActivity(new Intent(
							MainActivity.this, SettingActivity.class));
				} else if (position == 4) {
					MainActivity.this.startActivity(new Intent(
							MainActivity.this, HelpActivity.class));
				}

			}
		});
	}

}
