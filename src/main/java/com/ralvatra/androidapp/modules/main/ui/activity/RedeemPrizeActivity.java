package com.ralvatra.androidapp.modules.main.ui.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.ralvatra.androidapp.R;
import com.ralvatra.androidapp.core.base.BaseActivity;
import com.ralvatra.androidapp.core.util.RxUtils;
import com.ralvatra.androidapp.local.database.DatabaseRepository;
import com.ralvatra.androidapp.local.network.GlideUtils;
import com.ralvatra.androidapp.local.network.model.MiscellaneousResponse.Gift;
import com.ralvatra.androidapp.modules.main.AppCache;
import com.ralvatra.androidapp.modules.main.ui.custom.AwardPasscodeDialogContent;

/**
 * Shows the gift of EXTRA_GIFT with its redemption instructions. The staff type the gift's
 * passcode; a correct one stores the gift as redeemed for the current project and returns
 * RESULT_OK, a wrong one shows a message and keeps the screen.
 */
public class RedeemPrizeActivity extends BaseActivity implements AwardPasscodeDialogContent.AwardPasscodeDialogContentListener {

    public static final String EXTRA_GIFT = "gift";

    private Gift gift;
    private Dialog passcodeDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_redeem_prize);

        gift = getIntent().getParcelableExtra(EXTRA_GIFT);
        if (gift == null) {
            finish();
            return;
        }

        ImageView ivGift = findViewById(R.id.iv_gift);
        TextView tvGiftName = findViewById(R.id.tv_gift_name);
        TextView tvInstructions = findViewById(R.id.tv_instructions);

        tvGiftName.setText(gift.name);
        Glide.with(this).load(GlideUtils.createGlideUrl(gift.imageId)).into(ivGift);
        // Each instruction is an HTML fragment; they are shown one per line.
        tvInstructions.setText(Html.fromHtml(TextUtils.join("<br>", gift.redemptionInstructionList)));

        findViewById(R.id.iv_back).setOnClickListener(view -> onBackPressed());
        findViewById(R.id.bt_redeem).setOnClickListener(view -> {
            passcodeDialog = new Dialog(this, R.style.DialogTheme);
            passcodeDialog.setContentView(new AwardPasscodeDialogContent(this, this, gift.passcode));
            passcodeDialog.show();
        });
    }

    @Override
    public void onCorrectPasscode() {
        passcodeDialog.dismiss();
        String projectId = AppCache.getInstance().getProjectCache().getProjectInfo().getId();
        new DatabaseRepository(getApplicationContext()).redeemGift(projectId, gift.id)
                .compose(RxUtils.applyCompletableTransformer())
                .subscribe(() -> {
                    setResult(RESULT_OK);
                    finish();
                }, throwable -> Toast.makeText(this, R.string.redeemPrize_error, Toast.LENGTH_SHORT).show());
    }

    @Override
    public void onWrongPasscode() {
        // The next tap on the button opens an empty passcode dialog again.
        passcodeDialog.dismiss();
        Toast.makeText(this, R.string.redeemPrize_wrong_passcode, Toast.LENGTH_SHORT).show();
    }
}
