/*
 * Holds the deposit screen and a nudge dialog callback bound to it. The callback acts only for
 * hard nudges: proceeding calls navigateBack on the activity and dismissing finishes it, while a
 * soft nudge leaves the screen open. In the activity, each 2830 reply replaces both the coupons
 * array and the radio group. Every coupon button carries its array index as a tag, so
 * selectedCoupon can map the checked button back to its coupon. That mapping holds only because
 * the array and the group are rebuilt together.
 */
package `in`.cyritro.core

import android.content.Intent
import android.os.Bundle
import android.os.Message
import android.view.View
import android.widget.RadioButton
import android.widget.TextView
import com.bros.block.R
import org.json.JSONObject
import unnamed.AnalyticsLogger
import unnamed.ChallengeManager
import unnamed.Coupon
import unnamed.NudgeConfig
import unnamed.NudgeDialog
import unnamed.SoundPlayer

class DepositNudgeCallback(
    private val nudge: NudgeConfig,
    private val activity: DepositActivity
) : NudgeDialog.Callback() {
    override fun onProceed() {
        if (!nudge.isSoftNudge) {
            activity.navigateBack()
        }
    }

    override fun onDismissed() {
        if (!nudge.isSoftNudge) {
            activity.finish()
        }
    }
}

/**
 * The deposit screen: the amount (the caller's "entryFee" when it gives one) and a coupon from the
 * server's (GET_DEPOSIT_COUPONS, reply 2830), then the payment methods (DepositOptionsActivity).
 * Their outcome goes back to the caller as "isSuccess" / "isTransactionSuccessful": a paid deposit
 * closes this screen, an unpaid one leaves it open for another try.
 */
class DepositActivity : BaseDepositActivity() {
    /**
     * Empty until the first 2830 reply; index i matches the tag on the i-th coupon button.
     */
    private var coupons: Array<Coupon> = emptyArray()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        findViewById<TextView>(R.id.titleToolbar).setText(R.string.add_cash)
        findViewById<View>(R.id.backBtn).setOnClickListener {
            SoundPlayer.playClick()
            navigateBack()
        }
        // Any extra type is shown through toString, so an Int 50 fills the field as "50".
        intent.extras?.get("entryFee")?.let { binding.amountInput.setText(it.toString()) }
        binding.addCashButton.setOnClickListener {
            SoundPlayer.playClick()
            openPaymentMethods()
        }
        AnalyticsLogger.send(JSONObject(), "GET_DEPOSIT_COUPONS")
    }

    override fun handleMessage(msg: Message): Boolean {
        if (super.handleMessage(msg)) {
            return true
        }
        if (msg.what == 2830) {
            val reply = JSONObject(msg.obj.toString())
            // A missing "coupons" array is parsed as "[]", which leaves only the no-coupon option.
            coupons = ChallengeManager.gson.fromJson(reply.optJSONArray("coupons")?.toString() ?: "[]", Array<Coupon>::class.java)
            binding.couponGroup.removeAllViews()
            // This button has no tag and starts checked, so selectedCoupon returns null until a
            // coupon is picked; generated ids let the RadioGroup track which button is checked.
            binding.couponGroup.addView(RadioButton(this).apply { id = View.generateViewId(); setText(R.string.no_coupon); isChecked = true })
            coupons.forEachIndexed { i, coupon ->
                binding.couponGroup.addView(RadioButton(this).apply { id = View.generateViewId(); tag = i; text = "${coupon.code}: ${coupon.description}" })
            }
        }
        return false
    }

    /**
     * If no button is checked or the checked one has no Int tag, the chain yields null.
     */
    private fun selectedCoupon(): Coupon? =
        (binding.couponGroup.findViewById<View>(binding.couponGroup.checkedRadioButtonId)?.tag as? Int)?.let { coupons[it] }

    /** Checks the amount and opens the payment methods for it; the server holds the limits. */
    private fun openPaymentMethods() {
        val amount = binding.amountInput.text.toString().trim()
        // Blank or non-numeric text counts as 0.0. For example, "abc" or "-5" shows the prompt and
        // stops here, while " 10.5 " passes and is sent as "10.5".
        if ((amount.toDoubleOrNull() ?: 0.0) <= 0.0) {
            binding.depositMessage.setText(R.string.enter_deposit_amount)
            binding.depositMessage.visibility = View.VISIBLE
            return
        }
        binding.depositMessage.visibility = View.GONE
        val options = Intent(this, DepositOptionsActivity::class.java).putExtra("amount", amount)
        selectedCoupon()?.let {
            // The coupon goes out twice: as its code under "couponId" and as full Gson JSON under
            // "selectedCoupon".
            options.putExtra("couponId", it.code).putExtra("selectedCoupon", ChallengeManager.gson.toJson(it))
        }
        openActivityForResult(options, PAYMENT_REQUEST)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Results for other request codes, or with no data, are ignored and leave this screen's
        // result unchanged.
        if (requestCode != PAYMENT_REQUEST || data == null) {
            return
        }
        val paid = data.getBooleanExtra("isTransactionSuccessful", false)
        // The payment screen's resultCode is passed through, with the same paid flag under both
        // keys the caller may read.
        setResult(resultCode, Intent().putExtra("isSuccess", paid).putExtra("isTransactionSuccessful", paid))
        if (paid) {
            finish()
        }
    }

    private companion object {
        /**
         * Links the openActivityForResult call to the request-code check in onActivityResult.
         */
        const val PAYMENT_REQUEST = 103
    }
}
