package `in`.cyritro.core

import unnamed.NudgeConfig
import unnamed.NudgeDialog

/**
 * Only hard nudges act here. Soft nudges leave the deposit screen open.
 */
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

/** The deposit screen: everything is BaseDepositActivity's. */
class DepositActivity : BaseDepositActivity()
