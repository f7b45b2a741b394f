/*
 * Shows an update prompt whose mode comes from the int extra "from", read in onCreate. The Update
 * now button opens this app's store page. In modes 1 and 2, Remind and No thanks return to
 * QUpMainActivity with the back stack cleared, and No thanks first calls DeviceDB's
 * setAppUpdateReminded. In mode 0 those two buttons are hidden and the text is set to
 * inform_force_update, so the only ways out are the store page or Back, which just finishes this
 * screen.
 */
package com.mivitra.mdispatch.client.feature.update;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.mivitra.mdispatch.R;
import com.mivitra.mdispatch.client.core.app.DispatchActivity;
import com.mivitra.mdispatch.client.core.app.QUpMainActivity;
import com.mivitra.mdispatch.client.core.database.DeviceDB;
import com.mivitra.mdispatch.client.core.service.QUpService;

public class UpdateActivity extends DispatchActivity {
    /**
     * Stays 0 when the intent has no "from" extra; values other than 1 and 2 make returnToMain do
     * nothing.
     */
    public  int type=0;
    @BindView(R.id.btn_remind) Button btnRemind;
    @BindView(R.id.btn_no) Button btnNo;
    @BindView(R.id.txtUpdate) TextView txtUpdate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if (intent!=null){
            type = intent.getIntExtra("from",0);
        }
        // The bound fields must already be set by this point, or these calls would hit null views.
        if (type == 0){
            btnRemind.setVisibility(View.GONE);
            btnNo.setVisibility(View.GONE);
            txtUpdate.setText(R.string.inform_force_update);
        }
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.update_activity;
    }
    //OnClick
    @OnClick(R.id.btn_update_now)
    void onUpdateClick(){
        final String appPackageName = getPackageName();
        try {
            // The market: URI opens the store app; if no app handles it, ActivityNotFoundException
            // sends the user to the web page with the same package id.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
        } catch (android.content.ActivityNotFoundException anfe) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + appPackageName)));
        }
    }
    private void exitApp()
    {
        finish();
        stopService(new Intent(UpdateActivity.this, QUpService.class));
        System.runFinalization();
        System.exit(0);
    }

    @OnClick(R.id.btn_remind)
    void onRemindClick(){
        returnToMain();
    }
    @OnClick(R.id.btn_no)
    void onNoThanksClick(){
        // The flag is written before leaving, so it is stored even though this activity finishes
        // right after.
        DeviceDB.getInstance(this).setAppUpdateReminded();
        returnToMain();
    }
    private void returnToMain(){
        if (type == 1){
            startActivityClearTop(QUpMainActivity.class);
            finish();
        }else if (type == 2){
            startActivityClearTop(QUpMainActivity.class);
            finish();
        }
    }
    @Override
    public void onBackPressed() {
        finish();
    }
}
