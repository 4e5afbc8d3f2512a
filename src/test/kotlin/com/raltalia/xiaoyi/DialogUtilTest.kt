/*
 * Checks that DialogUtil.showAlertDialog puts the message in a dialog kept in DialogUtil.dialog,
 * that the dialog stays up on back, and that nothing is shown for a null or finishing activity.
 */
package com.raltalia.xiaoyi

import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class DialogUtilTest {
    private fun activity(): AppCompatActivity {
        val controller = Robolectric.buildActivity(AppCompatActivity::class.java)
        // The theme is set before setup because the activity's AppCompat views are created during
        // setup and need an AppCompat theme.
        controller.get().setTheme(androidx.appcompat.R.style.Theme_AppCompat_Light)
        return controller.setup().get()
    }

    @Test
    fun showAlertDialogShowsTheMessageAndIgnoresBack() {
        DialogUtil.showAlertDialog(activity(), "hello")
        val dialog = DialogUtil.dialog!!
        assertTrue(dialog.isShowing)
        assertEquals("hello", dialog.findViewById<TextView>(R.id.confirm_msg)!!.text.toString())
        dialog.onBackPressed()
        assertTrue(dialog.isShowing)
    }

    @Test
    fun showAlertDialogSkipsMissingOrFinishingActivities() {
        // DialogUtil.dialog is shared static state; clearing it first means the null check sees
        // only this test's calls.
        DialogUtil.dialog = null
        DialogUtil.showAlertDialog(null, "x")
        val finishing = activity().apply { finish() }
        DialogUtil.showAlertDialog(finishing, "x")
        assertNull(DialogUtil.dialog)
    }
}
