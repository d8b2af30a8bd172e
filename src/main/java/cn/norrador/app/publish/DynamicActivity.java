/*
 * A screen that shows activity_dynamic, binds its LinearLayout through ButterKnife, and logs the
 * "dataphoto" string extra from the launching intent.
 */
package cn.norrador.app.publish;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.norrador.app.R;
import cn.norrador.app.util.LogUtil;

public class DynamicActivity extends AppCompatActivity {
    @BindView(R.id.ll_dynamic)
    LinearLayout mLlDynamic;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dynamic);
        ButterKnife.bind(this);

        String dataphoto=getIntent().getStringExtra("dataphoto");
        LogUtil.log("DynamicActivity",dataphoto);
    }

}
