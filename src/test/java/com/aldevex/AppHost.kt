package com.aldevex

import android.Manifest
import android.app.Activity
import android.app.Application
import android.app.Service
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Rect
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.AbsListView
import android.widget.Button
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ListView
import android.widget.TextView
import androidx.appcompat.app.AppCompatDelegate
import androidx.appcompat.widget.ActionMenuView
import androidx.appcompat.widget.SearchView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import app.brand.BrandConfig
import com.aldevex.activities.ChatOnBoardingActivity
import com.aldevex.adapters.PropertyRecyclerAdapter
import com.aldevex.apis.MraApi
import java.io.File
import java.time.Duration
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import standin.StandInServer

/**
 * The app on its host as a phone runs it, for the tests: the start from the launcher, the screens it opens, the
 * host's clock. Each screen reached is saved as a PNG under target/screens/.
 */
object AppHost {
    /**
     * Shared by every save call and only ever raised, so the file names keep the order in which
     * screens were saved.
     */
    private var saved = 0

    /** The intents of other apps that the screens started (a browser for a URL, a dialer, a share sheet), oldest first. */
    val opened = mutableListOf<Intent>()

    /**
     * Starts the app as a phone would: the permissions granted and a location fix in the brand's market (Boulder),
     * then the launcher and each screen it opens. Returns the screens reached, the last being the main screen.
     */
    fun start(): List<Activity> {
        val app: Application = RuntimeEnvironment.getApplication()
        // Cleared first, so a test sees only the outside intents of its own start.
        opened.clear()
        // a new start is a new process: the app's event bus holds no screen or event of an earlier start
        de.greenrobot.event.EventBus::class.java.getDeclaredField("defaultInstance").apply { isAccessible = true }.set(null, null)
        // nor a screen of an earlier start that a change of night mode recreates, and the night mode is the default
        (AppCompatDelegate::class.java.getDeclaredField("sActivityDelegates").apply { isAccessible = true }.get(null) as MutableCollection<*>).clear()
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_UNSPECIFIED)
        BaseApplication.getSharedPrefsValue().edit()
            .putString("debug_base_mra_url_override", "http://localhost:${StandInServer.DEFAULT_PORT}").commit()
        // Granted before any screen starts, so checks of these permissions pass from the first
        // screen on.
        shadowOf(app).grantPermissions(
            Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.POST_NOTIFICATIONS
        )
        // as on a phone, a screen that unbinds a service (the browser's, when a night mode recreates it) is not told it disconnected
        shadowOf(app).setUnbindServiceCallsOnServiceDisconnected(false)
        // Simulated before the launcher opens, with the current wall-clock time, so the fix is
        // already there when the first screen asks for a location.
        shadowOf(app.getSystemService(LocationManager::class.java)).simulateLocation(Location(LocationManager.GPS_PROVIDER).apply {
            latitude = 40.02
            longitude = -105.27
            accuracy = 10f
            time = System.currentTimeMillis()
        })

        val launcher = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.packageName)
        // single() fails the test unless the package declares exactly one launcher activity; that
        // activity's class name makes the intent explicit, which open needs in order to load the
        // class.
        var next: Intent? = launcher.setClassName(app, app.packageManager.queryIntentActivities(launcher, 0).single().activityInfo.name)
        val reached = mutableListOf<Activity>()
        // At most five screens are followed, so a chain that keeps starting screens cannot loop
        // forever; a wait that returns null ends the chain early.
        while (next != null && reached.size < 5) {
            val screen = open(next)
            reached += screen
            // Robolectric only records a started service, so the oldest recorded one is created
            // and started by hand, one per screen reached.
            shadowOf(app).nextStartedService?.let { startService(it) }
            // the launcher's server messages are answered; its next screen may come late on a busy host (the wait ends
            // when it opens), while the screens after it (the main screen) wait only as long as a screen of theirs may take
            next = waitForNextScreen(screen, if (reached.size == 1) 60_000 else 10_000, answer = reached.size == 1)
            // Saved after the wait, so the picture shows the screen after its frames and delayed
            // tasks have run, not just after setup.
            save(screen)
        }
        return reached
    }

    /** Opens the screen that an intent names (one the app started), as the host would. */
    fun open(intent: Intent): Activity {
        // setup() takes the activity through create, start, resume and visible, so the returned
        // screen is laid out; an intent with no component makes the !! throw.
        @Suppress("UNCHECKED_CAST")
        return Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<Activity>, intent).setup().get()
    }

    /**
     * Creates the named service and delivers one start command with flags 0 and start id 1; the
     * service is neither bound nor destroyed here.
     */
    fun startService(intent: Intent) {
        @Suppress("UNCHECKED_CAST")
        Robolectric.buildService(Class.forName(intent.component!!.className) as Class<Service>, intent).create().startCommand(0, 1)
    }

    /** Runs the main looper until the screen starts another of the app's screens (its services work on their own threads). */
    fun waitForNextScreen(screen: Activity, millis: Long = 10_000, answer: Boolean = false): Intent? {
        // Returns the first intent for this app's package, or null once the wall-clock time is up.
        // Each pass advances the looper 50 ms and sleeps 50 ms, so the default 10 000 ms gives
        // about 100 passes.
        val end = System.currentTimeMillis() + millis
        while (System.currentTimeMillis() < end) {
            // the host's clock runs with the wait, so that frames (layout) and delayed tasks come as on a phone
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            // Dialogs are answered only when the caller asks, so a dialog on a later screen stays
            // open for the test to read.
            if (answer) answerDialog(screen)
            // screens of other apps (the system's settings, a browser) are not followed
            shadowOf(screen).nextStartedActivity?.let { if (it.component?.packageName == screen.packageName) return it else opened += it }
            Thread.sleep(50)
        }
        return null
    }

    /** Answers a dialog that the screen shows (a server message at the start) with its OK, as a user would, and runs the service that the answer starts. */
    private fun answerDialog(screen: Activity) {
        // Only a dialog that is still showing is answered, so one that was already dismissed on an
        // earlier pass is not clicked again.
        val dialog = ShadowAlertDialog.getLatestAlertDialog()?.takeIf { it.isShowing } ?: return
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // The click's posted work runs before the service check, so a service that the OK started
        // is found and run in the same pass.
        shadowOf(Looper.getMainLooper()).idle()
        shadowOf(screen.application).nextStartedService?.let { startService(it) }
    }

    /** Opens the main screen's drawer (the contact menu) with the toolbar's navigation button and returns its button with the text. */
    fun drawerButton(main: Activity, text: String): Button {
        val toolbar = main.findViewById<Toolbar>(R.id.toolbar)
        (0 until toolbar.childCount).map { toolbar.getChildAt(it) }.filterIsInstance<ImageButton>().first().performClick()
        idle()
        val menu = main.findViewById<ViewGroup>(R.id.contact_info_view)
        // single fails unless exactly one touchable Button in the menu has exactly this text.
        return menu.touchables.filterIsInstance<Button>().single { it.text == text }
    }

    /** Types the text in the main screen's search and picks its first suggestion, as a user does. */
    fun searchFirstSuggestion(main: Activity, query: String) {
        val search = main.findViewById<SearchView>(R.id.toolbarSearch)
        // The query text field gets focus before the query is set, and submit is false, so only
        // the typed text changes and no search is submitted.
        search.findViewById<View>(androidx.appcompat.R.id.search_src_text).requestFocus()
        search.setQuery(query, false)
        idle()
        // The first suggestion's holder must be bound after the idle, or the !! fails the test.
        main.findViewById<RecyclerView>(R.id.search_suggestions_recycler_view).findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        idle()
    }

    /** The MLS numbers of the main screen's result rows, in their order. */
    fun rows(main: Activity) =
        (main.findViewById<RecyclerView>(R.id.property_recycler_view).adapter as PropertyRecyclerAdapter).annotations.map { it.mls }

    /** Runs the host's clock for two seconds, while the app's background work (searches, sorts) finishes. */
    fun idle() {
        // There are 40 passes of 50 ms looper time plus 50 ms sleep, so the host clock moves two
        // seconds and other threads get about two seconds of real time.
        repeat(40) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            Thread.sleep(50)
        }
    }

    /**
     * Runs the host's clock until the condition holds (at most [millis]), as a user waits for what the screen is to show
     * (a request's answer); returns whether it came.
     */
    fun waitFor(millis: Long = 10_000, condition: () -> Boolean): Boolean {
        // The condition is checked before each step, so one that already holds returns true
        // without moving the clock; the deadline is only checked while the condition is false.
        val end = System.currentTimeMillis() + millis
        while (!condition()) {
            if (System.currentTimeMillis() >= end) return false
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            Thread.sleep(50)
        }
        return true
    }

    /** Types the text into the shown field under root with the hint, as a user does; returns the field. */
    fun type(root: View, hint: String, text: String): EditText {
        // Walks the whole tree. Only shown EditTexts whose hint equals the given hint count, so
        // single() fails on a hidden field, on no match or on several matches.
        fun fields(v: View): List<EditText> = when (v) {
            is EditText -> listOf(v).filter { it.hint?.toString() == hint && it.isShown }
            is ViewGroup -> (0 until v.childCount).flatMap { fields(v.getChildAt(it)) }
            else -> emptyList()
        }
        return fields(root).single().apply { setText(text) }
    }

    /** Where each named view lies on the screen (its visible rect), for a failure's message. */
    fun where(vararg views: Pair<String, View>) = views.joinToString { (name, view) ->
        val rect = Rect()
        "$name " + if (view.isShown && view.getGlobalVisibleRect(rect)) rect.toShortString() else "not shown"
    }

    /** One touch event of a finger on the view, at (x, y) in the view. */
    fun touch(view: View, action: Int, x: Float, y: Float) {
        // Every event gets the current uptime as both its down time and its event time, with meta
        // state 0. The 20 ms of looper time afterwards runs whatever the dispatch posted before
        // the next event.
        val now = SystemClock.uptimeMillis()
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
    }

    /**
     * Lays brand settings (JSON) over the brand's, as the app lays a settings file that it keeps (files/[name].xml,
     * read by BrandConfig.loadSearchConfig), and has the MLS client read them again.
     */
    fun layOverBrand(context: Context, name: String, settings: String) {
        // The file is written before loadSearchConfig is given the same name, and resetInstance
        // comes last, so any instance made after it is made after the new settings are loaded.
        File(context.filesDir, "$name.xml").writeText(settings)
        BrandConfig.getInstance().loadSearchConfig(context, context.resources, name)
        MraApi.resetInstance()
    }

    /** What the screen shows, drawn as the host draws it. */
    fun drawn(screen: Activity): Bitmap {
        val view = screen.window.decorView
        // A width or height of 0 before layout is raised to 1, because createBitmap rejects zero
        // sizes; such a screen then saves as a one-pixel image rather than failing.
        return Bitmap.createBitmap(view.width.coerceAtLeast(1), view.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888).also { view.draw(Canvas(it)) }
    }

    fun save(screen: Activity) {
        val bitmap = drawn(screen)
        // A relative path, so it resolves against the test JVM's working directory; mkdirs does
        // nothing if the folder exists.
        val dir = File("target/screens").apply { mkdirs() }
        // The counter is raised before use, so the first file of a run is 1-SplashActivity.png
        // when the splash is saved first.
        File(dir, "${++saved}-${screen.javaClass.simpleName}.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }

    /** Whether a view under the view (or the view) shows the text on screen, as a user sees it. */
    fun shows(view: View, text: String) =
        ArrayList<View>().also { view.findViewsWithText(it, text, View.FIND_VIEWS_WITH_TEXT) }.any { it.isShown }

    /** The shown text view under root that reads the text (one on the screen first), or null. */
    fun shownWithText(root: View, text: String): TextView? {
        fun all(v: View): List<TextView> = when {
            // Matches the whole text exactly and only shown views, unlike shows, which goes
            // through findViewsWithText.
            v is TextView && v.text.toString() == text && v.isShown -> listOf(v)
            v is ViewGroup -> (0 until v.childCount).flatMap { all(v.getChildAt(it)) }
            else -> emptyList()
        }
        // Prefers a match that has a visible rect on screen, falls back to the first match in tree
        // order, and gives null when nothing matches.
        return all(root).let { found -> found.firstOrNull { it.getGlobalVisibleRect(Rect()) } ?: found.firstOrNull() }
    }

    /** Whether both views show on the screen with a size, neither over the other (their visible rects don't meet), at least gap dp between them. */
    fun apart(a: View, b: View, gap: Int = 0): Boolean {
        val ra = Rect()
        val rb = Rect()
        // The dp gap becomes pixels through the screen density: a gap of 8 at density 2 is 16 px.
        // ra is widened by that amount on every side before the intersect test, so views closer
        // than the gap count as meeting.
        val px = (gap * a.resources.displayMetrics.density).toInt()
        return a.isShown && b.isShown && a.getGlobalVisibleRect(ra) && b.getGlobalVisibleRect(rb) && !Rect.intersects(ra.apply { inset(-px, -px) }, rb)
    }

    /** Taps the shown view under root that reads the text: the clickable view that holds it is clicked (a list's row through its list). */
    fun tap(root: View, text: String) {
        // Starts at the matched text view and climbs its parents until one can take the click.
        var view: View = shownWithText(root, text) ?: throw AssertionError("nothing shows \"$text\"")
        while (true) {
            val parent = view.parent
            // A clickable view is clicked directly, even when it lies inside a list.
            if (view.isClickable) {
                view.performClick()
                break
            }
            // A row of an AbsListView that is not clickable itself is clicked through its list,
            // with the row's position and that position's item id.
            if (parent is AbsListView) {
                val position = parent.getPositionForView(view)
                parent.performItemClick(view, position, parent.getItemIdAtPosition(position))
                break
            }
            // Reaching a parent that is not a View, the view root, ends the climb with a failure
            // that names the text.
            view = parent as? View ?: throw AssertionError("nothing clickable holds \"$text\"")
        }
        idle()
    }

    /** The shown view under root that a user tells by its description (an icon's contentDescription), laid out with a height. */
    fun described(root: View, description: String): View =
        ArrayList<View>().also { root.findViewsWithText(it, description, View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION) }
            .single { it.contentDescription.toString() == description && it.isShown && it.height > 0 }

    /** Taps the action with the title (its label, or an icon's description) on the screen's toolbar, as a user does. */
    fun tapToolbarAction(screen: Activity, title: String) {
        // Only TextView children of an ActionMenuView count as actions; the walk goes through
        // every ViewGroup under the decor view to find such menus.
        fun actions(v: View): List<TextView> = when (v) {
            is ActionMenuView -> (0 until v.childCount).map { v.getChildAt(it) }.filterIsInstance<TextView>()
            is ViewGroup -> (0 until v.childCount).flatMap { actions(v.getChildAt(it)) }
            else -> emptyList()
        }
        // An action matches on its label or on its content description; single fails on none or on
        // several.
        val action = actions(screen.window.decorView).single { it.text.toString() == title || it.contentDescription?.toString() == title }
        // Fails with the title when the action exists but is hidden or has no height yet.
        check(action.isShown && action.height > 0) { "$title is not shown" }
        action.performClick()
        idle()
    }

    /**
     * A new agent (the stand-in's a100) signs up through the start's chat onboarding (mraChatOnBoardingRequired laid
     * over the brand's) by phone, code, MLS, MLS login and account, as a user does; the start then opens the main screen.
     */
    fun signUpAsAgent() {
        // a spinner reports its selection after layout, as on a phone (the phone sheet reads its views after selecting)
        System.setProperty("robolectric.useRealSpinnerSelection", "true")
        layOverBrand(RuntimeEnvironment.getApplication(), "onboarding", """{"mraChatOnBoardingRequired": true}""")
        val screens = start()
        // If start did not end on the onboarding, the last screen's next started screen is awaited
        // for up to 30 s and opened; the !! fails if none comes.
        val onboarding = (screens.last() as? ChatOnBoardingActivity ?: open(waitForNextScreen(screens.last(), 30_000)!!)) as ChatOnBoardingActivity
        fun sheet(tag: String) = onboarding.supportFragmentManager.findFragmentByTag(tag)!!.requireView()
        fun submit(view: View, id: Int) = view.findViewById<View>(id).performClick().also { idle() }
        tap(sheet("ChooseAuthTypeFragment"), "Phone")
        sheet("ConfirmPhoneNumberFragment").findViewById<TextView>(R.id.phone_number).text = "3035550188"
        submit(sheet("ConfirmPhoneNumberFragment"), R.id.submit_button)
        // Each of the four code fields gets one character of the code, in field order.
        listOf(R.id.confirmation_number_1, R.id.confirmation_number_2, R.id.confirmation_number_3, R.id.confirmation_number_4)
            .forEachIndexed { i, id -> sheet("VerifyPhoneNumberFragment").findViewById<TextView>(id).text = "4821"[i].toString() }
        submit(sheet("VerifyPhoneNumberFragment"), R.id.submit_button)
        val mls = sheet("SelectMlsFragment").findViewById<ListView>(android.R.id.list)
        // The MLS chosen is the first list item whose view type is 2. The adapter builds its row
        // view, which is clicked through the list with item id 0.
        val boulder = (0 until mls.adapter.count).first { mls.adapter.getItemViewType(it) == 2 }
        mls.performItemClick(mls.adapter.getView(boulder, null, mls), boulder, 0)
        idle()
        sheet("MlsAccountFragment").findViewById<TextView>(R.id.mls_id_field).text = "DR100"
        sheet("MlsAccountFragment").findViewById<TextView>(R.id.password_field).text = "boulder1"
        // The inner view with id button inside the login button's view takes the click.
        submit(sheet("MlsAccountFragment").findViewById(R.id.login_button), R.id.button)
        sheet("MlsAccountFragment").findViewById<TextView>(R.id.password).text = "secret1"
        sheet("MlsAccountFragment").findViewById<TextView>(R.id.confirm_password).text = "secret1"
        submit(sheet("MlsAccountFragment"), R.id.submit_button)
        // The splash is the first screen reached. Its recorded for-result intent and the
        // onboarding's result code are delivered back to it by hand, so the start can go on to the
        // main screen.
        val splash = screens.first()
        shadowOf(splash).receiveResult(shadowOf(splash).nextStartedActivityForResult.intent, shadowOf(onboarding).resultCode, null)
    }
}
