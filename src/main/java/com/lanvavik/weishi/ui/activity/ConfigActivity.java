package com.lanvavik.weishi.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.lanvavik.weishi.AppConfig;
import com.lanvavik.weishi.lib.R;

/**
 * Hidden settings screen, opened by a long press on a title: shows and edits the server address
 * every AppConfig URL is built from.
 */
public class ConfigActivity extends BaseFragmentActivity {

    private EditText serverEdit;

    @Override
    protected String getTAG() {
        return "ConfigActivity";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_config);

        serverEdit = (EditText) findViewById(R.id.config_server);
        serverEdit.setText(AppConfig.getServerAddress());

        findViewById(R.id.config_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppConfig.setServerAddress(serverEdit.getText().toString());
                serverEdit.setText(AppConfig.getServerAddress());
                Toast.makeText(ConfigActivity.this, R.string.config_saved, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
