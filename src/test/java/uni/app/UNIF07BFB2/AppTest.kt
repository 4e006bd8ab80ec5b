/*
 * Checks the app's manifest wiring under Robolectric, using only the shared application context.
 * The first test resolves the launch intent to PageActivity, builds it so that it registers itself
 * with UTSAndroid, and checks the label, icon and theme. The second test resolves both WeChat
 * callback activities by class name and builds each one to see that it closes itself.
 */
package uni.app.UNIF07BFB2

import android.app.Activity
import android.content.Intent
import io.dcloud.uniapp.PageActivity
import io.dcloud.uts.UTSAndroid
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class AppTest {
    private val context = RuntimeEnvironment.getApplication()

    @Test
    fun appStartsFromItsLauncher() {
        val launch = context.packageManager.getLaunchIntentForPackage(BuildConfig.APPLICATION_ID)!!
        assertEquals(PageActivity::class.java.name, launch.component!!.className)
        val activity = Robolectric.buildActivity(PageActivity::class.java, launch).setup().get()
        // This holds because setup() runs PageActivity.onCreate, which stores the activity in
        // UTSAndroid.
        assertSame(activity, UTSAndroid.getUniActivity())
        val app = context.applicationInfo
        assertEquals("UNIF07BFB2", context.packageManager.getApplicationLabel(app))
        assertEquals(R.drawable.icon, app.icon)
        assertEquals(R.style.DCloudActivityTheme, app.theme)
    }

    @Test
    fun weChatAnswersReachTheirActivitiesByName() {
        for (name in listOf("wxapi.WXEntryActivity", "wxapi.WXPayEntryActivity")) {
            // The class names carry a fixed package prefix, so they resolve only while the
            // manifest declares them under uni.app.UNIF07BFB2.
            val intent = Intent().setClassName(BuildConfig.APPLICATION_ID, "uni.app.UNIF07BFB2.$name")
            val info = context.packageManager.resolveActivity(intent, 0)!!.activityInfo
            assertTrue(info.exported)
            assertEquals(R.style.DCloudTranslucentTheme, info.theme)
            @Suppress("UNCHECKED_CAST")
            val type = Class.forName(info.name) as Class<Activity>
            val activity = Robolectric.buildActivity(type, intent).setup().get()
            // isFinishing right after setup means the activity called finish() while it was being
            // created or started.
            assertTrue(activity.isFinishing)
        }
    }
}
