/*
 * Shows a full-width native screen with a single 300-pixel-tall text label; tapping it hands back
 * a "respond" extra to the caller and closes the screen.
 */
package io.dcloud.app.uniplugin;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

public class NativePageActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout frameLayout = new FrameLayout(this);
        TextView textView = new TextView(this);
        textView.setTextColor(Color.BLACK);
        textView.setTextSize(30);
        textView.setText("点击我将返回 并携带参数返回");

        // Width matches the parent while the height is fixed at 300 pixels.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, 300);
        frameLayout.addView(textView, params);

        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra("respond", "我是原生页面");
                // The result-code slot carries TestModule.REQUEST_CODE, so the caller must check
                // for that value, not RESULT_OK, to pick up the extra.
                setResult(TestModule.REQUEST_CODE, intent);
                finish();
            }
        });

        setContentView(frameLayout);
    }
}
