/*
 * Shows six on/off preferences stored through ConfigManager, each as a row layout with its own
 * checkbox. A checkbox's change listener is the only place that writes a preference. Tapping a row
 * only flips that row's checkbox from the stored value. onResume reloads all six boxes from
 * ConfigManager, so they match the stored values whenever the screen comes back.
 */
package com.galnera.code;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import com.galnera.code.config.ConfigManager;

public class SettingActivity extends Activity {
	private Button back;
    
    /**
     * Each row layout pairs with the checkbox of the same prefix below, in the same order.
     */
    private LinearLayout capture_sound, capture_vibration, record_capture,
    	record_create, record_repeat, web_get;
    
    private CheckBox capture_sound_on, capture_vibration_on, record_capture_on,
    	record_create_on, record_repeat_on, web_get_on;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting);
		
		back = (Button)findViewById(R.id.back);
		// Finishing needs no save step, because each change was already written when its box
		// changed.
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SettingActivity.this.finish();
			}
		});
		
		capture_sound = (LinearLayout)findViewById(R.id.capture_sound);
		capture_sound_on = (CheckBox)findViewById(R.id.capture_sound_on);
		capture_sound.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The new state is the negation of the stored value, not of the box. For example,
				// if sound is stored true, the box is set false, the listener below fires and
				// setSound(false) is written.
				capture_sound_on.setChecked(!ConfigManager.getSound(SettingActivity.this));
			}
		});
		// Fires both for taps on the box itself and for setChecked calls that actually change its
		// state. setChecked with the current state fires nothing.
		capture_sound_on.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				ConfigManager.setSound(SettingActivity.this, isChecked);
			}
		});
		
		capture_vibration = (LinearLayout)findViewById(R.id.capture_vibration);
		capture_vibration_on = (CheckBox)findViewById(R.id.capture_vibration_on);
		capture_vibration.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Vibration follows the same flip-then-persist path as sound.
				capture_vibration_on.setChecked(!ConfigManager.getVibration(SettingActivity.this));
			}
		});
		capture_vibration_on.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				ConfigManager.setVibration(SettingActivity.this, isChecked);
			}
		});
		
		record_capture = (LinearLayout)findViewById(R.id.record_capture);
		record_capture_on = (CheckBox)findViewById(R.id.record_capture_on);
		record_capture.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The capture-record flag is flipped from its stored value.
				record_capture_on.setChecked(!ConfigManager.getSaveCaptureRecord(SettingActivity.this));
			}
		});
		record_capture_on.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				ConfigManager.setSaveCaptureRecord(SettingActivity.this, isChecked);
			}
		});
		
		record_create = (LinearLayout)findViewById(R.id.record_create);
		record_create_on = (CheckBox)findViewById(R.id.record_create_on);
		record_create.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The create-record flag is flipped from its stored value.
				record_create_on.setChecked(!ConfigManager.getSaveCreateRecord(SettingActivity.this));
			}
		});
		record_create_on.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				ConfigManager.setSaveCreateRecord(SettingActivity.this, isChecked);
			}
		});
		
		record_repeat = (LinearLayout)findViewById(R.id.record_repeat);
		record_repeat_on = (CheckBox)findViewById(R.id.record_repeat_on);
		record_repeat.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The repeat-record flag is flipped from its stored value.
				record_repeat_on.setChecked(!ConfigManager.getSaveRepeatRecord(SettingActivity.this));
			}
		});
		record_repeat_on.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				ConfigManager.setSaveRepeatRecord(SettingActivity.this, isChecked);
			}
		});

		web_get = (LinearLayout)findViewById(R.id.web_get);
		web_get_on = (CheckBox)findViewById(R.id.web_get_on);
		web_get.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The last row works the same way. Its stored value comes from getWebGet, and the
				// listener below writes it with setWebGet.
				web_get_on.setChecked(!ConfigManager.getWebGet(SettingActivity.this));
			}
		});
		web_get_on.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				ConfigManager.setWebGet(SettingActivity.this, isChecked);
			}
		});
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Runs after onCreate has registered the listeners. Where a stored value differs from the
		// box, setChecked fires the listener, which writes that same value back. Boxes that
		// already match fire nothing.
		capture_sound_on.setChecked(ConfigManager.getSound(SettingActivity.this));
		capture_vibration_on.setChecked(ConfigManager.getVibration(SettingActivity.this));
		record_capture_on.setChecked(ConfigManager.getSaveCaptureRecord(SettingActivity.this));
		record_create_on.setChecked(ConfigManager.getSaveCreateRecord(SettingActivity.this));
		record_repeat_on.setChecked(ConfigManager.getSaveRepeatRecord(SettingActivity.this));
		// Reloaded on every resume, not only on the first one, so values changed elsewhere while
		// this screen was hidden are shown.
		web_get_on.setChecked(ConfigManager.getWebGet(SettingActivity.this));
	}
}
