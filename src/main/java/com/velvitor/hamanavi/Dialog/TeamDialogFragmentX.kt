package com.velvitor.hamanavi.Dialog

import com.velvitor.hamanavi.Activity.PrivacyXActivity
import com.velvitor.hamanavi.R

/**
 * The updated terms, for PrivacyXActivity: TeamDialogFragment on dialog_teams2, whose OK hands the
 * "terms_agreement" argument to the host's setTermer.
 */
class TeamDialogFragmentX : TeamDialogFragment() {
    override val layout = R.layout.dialog_teams2

    override fun agree() = (activity as PrivacyXActivity).setTermer(arguments!!.getString("terms_agreement").toString())
}
