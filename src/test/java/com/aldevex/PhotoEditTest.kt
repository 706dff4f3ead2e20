/*
 * Exercises the listing photo editor. Each test reaches it through openPhotoEditor, which seeds an
 * agent sign-in in shared prefs, searches one MLS number, opens the listing and follows Edit
 * Photos through two started activities. Edits go through saveInEditor, which opens the
 * single-photo editor from the last started intent, saves one field and feeds RESULT_OK back to
 * the grid so it reloads. The gallery test registers GalleryProvider under the media.gallery
 * authority and points its static file at a JPEG written to the cache, so the picked content URI
 * resolves to a real file path. The grid counts move from 4 to 3 after a delete and from 4 to 5
 * after an upload.
 */
package com.aldevex

import android.Manifest
import android.app.Activity
import android.content.ContentProvider
import android.content.ContentValues
import android.content.DialogInterface
import android.content.Intent
import android.database.Cursor
import android.database.MatrixCursor
import android.graphics.Bitmap
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.view.children
import androidx.recyclerview.widget.RecyclerView
import com.aldevex.AppHost.idle
import com.aldevex.activities.EditListingPhotosActivity
import com.aldevex.activities.EditPhotoActivity
import com.aldevex.activities.ListingDetailsActivity
import com.aldevex.activities.MapActivity
import com.aldevex.adapters.PropertyRecyclerAdapter
import com.aldevex.security.util.MlsAuthenticationUtil
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.textfield.TextInputLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowPopupMenu
import java.io.File

/**
 * An agent with edit rights (brand mraHasEditSupport) edits a listing's photos from the listing's Edit Photos
 * action, against the stand-in's photo API.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class PhotoEditTest : StandInTest() {

    @Test
    fun anEditedPhotosCaptionIsSavedAndShownInTheGrid() {
        val photos = openPhotoEditor("1001")
        val grid = photos.findViewById<RecyclerView>(android.R.id.list)
        assertEquals(4, grid.adapter!!.itemCount)
        // Clicking the first tile starts the photo editor, and saveInEditor picks up the intent
        // that click started.
        grid.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        saveInEditor(photos, R.id.desc_view_container, "Sunny front porch")
        // The view holder is fetched again after the reload, because the earlier item view may
        // have been rebound.
        val first = grid.findViewHolderForAdapterPosition(0)!!.itemView
        assertEquals("Sunny front porch", first.findViewById<TextView>(R.id.photo_desc).text.toString())
    }

    @Test
    fun aLongPressedPhotoIsDeletedInEditMode() {
        val photos = openPhotoEditor("1001")
        val grid = photos.findViewById<RecyclerView>(android.R.id.list)
        assertEquals(4, grid.adapter!!.itemCount)
        // The long press enters edit mode, and idle() lets the adapter rebind so each tile's
        // delete icon appears.
        grid.findViewHolderForAdapterPosition(0)!!.itemView.performLongClick()
        idle()
        // edit mode: each photo's Delete is shown (and the toolbar's Cancel)
        val delete = grid.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.photo_delete_icon)
        assertEquals("Delete", delete.contentDescription)
        // isShown checks the visibility of every ancestor, and height > 0 checks layout, so an
        // icon collapsed to zero size fails.
        assertTrue(delete.isShown && delete.height > 0)
        delete.performClick()
        (ShadowDialog.getLatestDialog() as android.app.AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        assertEquals(3, grid.adapter!!.itemCount)
        AppHost.tapToolbarAction(photos, "Cancel") // leaves edit mode
        // Leaving edit mode hides the icon on the first tile.
        assertFalse(grid.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.photo_delete_icon).isShown)
        // a long press enters edit mode again
        grid.findViewHolderForAdapterPosition(0)!!.itemView.performLongClick()
        idle()
        val again = grid.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.photo_delete_icon)
        // Checks that edit mode can be entered again after Cancel, not only on the first long
        // press.
        assertTrue("Delete is not shown after a second long press", again.isShown && again.height > 0)
    }

    @Test
    fun aPhotoPickedFromTheGalleryIsUploadedWithItsTitle() {
        // the gallery's photo, as the device's media provider lists it (its file in the _data column)
        val app = RuntimeEnvironment.getApplication()
        val file = File(app.cacheDir, "porch.jpg")
        // A small 64x48 bitmap compressed to JPEG at quality 90 gives the provider a readable
        // image file. use() closes the stream afterwards.
        file.outputStream().use { Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it) }
        // The static field must be set before the provider is queried, and it is shared by every
        // GalleryProvider instance.
        GalleryProvider.file = file.path
        Robolectric.setupContentProvider(GalleryProvider::class.java, "media.gallery")
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)

        val photos = openPhotoEditor("1001")
        photos.findViewById<View>(R.id.btn_add_photo).performClick()
        val menu = ShadowPopupMenu.getLatestPopupMenu()
        // findItem(2) finds the gallery entry by item id, not by position.
        shadowOf(menu).onMenuItemClickListener.onMenuItemClick(menu.menu.findItem(2)) // From Gallery
        val pick = shadowOf(photos).nextStartedActivity
        assertEquals(Intent.ACTION_GET_CONTENT, pick.action)
        // The result URI uses the provider's authority, so the app's query for the picked image
        // reaches GalleryProvider.
        shadowOf(photos).receiveResult(pick, Activity.RESULT_OK, Intent().setData(Uri.parse("content://media.gallery/images/1")))
        // A new photo's title field is filled here, whereas the edit test fills the description
        // field.
        saveInEditor(photos, R.id.title_view_container, "Front Porch")
        val grid = photos.findViewById<RecyclerView>(android.R.id.list)
        assertEquals(5, grid.adapter!!.itemCount)
        // The grid is scrolled to position 4 first because RecyclerView binds holders only for
        // laid-out positions. findViewHolderForAdapterPosition returns null for any other
        // position.
        grid.scrollToPosition(4)
        idle()
        assertEquals("Front Porch", grid.findViewHolderForAdapterPosition(4)!!.itemView.findViewById<TextView>(R.id.photo_name).text.toString())
    }

    /** In the photo editor that the grid opened: types the text into the field and saves; the result reloads the grid from the server. */
    private fun saveInEditor(photos: EditListingPhotosActivity, field: Int, text: String) {
        // The editor's intent is assumed to be the latest one started. nextStartedActivity
        // consumes it, so it is read once per save.
        val intent = shadowOf(photos).nextStartedActivity
        val editor = AppHost.open(intent) as EditPhotoActivity
        idle()
        editor.findViewById<TextInputLayout>(field).editText!!.setText(text)
        editor.findViewById<View>(R.id.btn_save_photo).performClick()
        idle()
        // The editor must finish with RESULT_OK after the save.
        assertEquals(Activity.RESULT_OK, shadowOf(editor).resultCode)
        // The grid receives the editor's result only through this receiveResult call on the same
        // intent. Null data is enough to trigger the reload.
        shadowOf(photos).receiveResult(intent, Activity.RESULT_OK, null)
        idle()
    }

    /** The device's gallery: one photo, whose file is in the _data column as the media provider gives it. */
    class GalleryProvider : ContentProvider() {
        override fun onCreate() = true
        override fun query(uri: Uri, projection: Array<out String>?, selection: String?, args: Array<out String>?, order: String?): Cursor =
            MatrixCursor(arrayOf("_data")).apply { addRow(arrayOf(file)) }
        override fun getType(uri: Uri) = "image/jpeg"
        /**
         * Insert, delete and update do nothing, because the test only reads from the provider.
         */
        override fun insert(uri: Uri, values: ContentValues?): Uri? = null
        override fun delete(uri: Uri, selection: String?, args: Array<out String>?) = 0
        override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<out String>?) = 0

        companion object {
            var file: String? = null
        }
    }

    /** Signed in as the listing's agent, searches its MLS number, opens it from the result list and taps Edit Photos. */
    private fun openPhotoEditor(mls: String): EditListingPhotosActivity {
        val main = AppHost.start().last() as MapActivity
        // the prefs an agent's sign-in keeps (SecurityManager) and its MLS login time; a1 is the listing's agent
        BaseApplication.getSharedPrefs().edit().putBoolean("agentLoggedIn", true).putString("username", "a1")
            .putString("password", "secret").putString("role", "agent").commit()
        // Stamps the MLS login with the current time, so the session is not expired when Edit
        // Photos is used.
        MlsAuthenticationUtil.updateLastLogin()
        AppHost.searchFirstSuggestion(main, mls)
        main.findViewById<BottomNavigationView>(R.id.bottom_navigation).selectedItemId = R.id.btn_list
        idle()
        val list = main.findViewById<RecyclerView>(R.id.property_recycler_view)
        val adapter = list.adapter as PropertyRecyclerAdapter
        // The search must return exactly one listing, the one with the requested MLS number.
        assertEquals(listOf(mls), adapter.annotations.map { it.mls })
        list.findViewHolderForAdapterPosition(adapter.itemCount - 1)!!.itemView.performClick()
        idle()
        val details = AppHost.open(shadowOf(main).nextStartedActivity) as ListingDetailsActivity
        idle()
        // The button is matched by text prefix, so its label may carry more text after Edit
        // Photos.
        clickable(details.window.decorView, "Edit Photos").performClick()
        idle()
        // Edit Photos first starts another activity, which in turn starts the photo grid. Both are
        // opened one after the other from their recorded intents.
        val action = AppHost.open(shadowOf(details).nextStartedActivity)
        val photos = AppHost.open(shadowOf(action).nextStartedActivity) as EditListingPhotosActivity
        idle()
        AppHost.save(photos)
        return photos
    }

    private fun clickable(view: View, text: String): View {
        // Gathers every TextView's text under a view, depth first. Views that are neither
        // TextViews nor groups add nothing.
        fun texts(v: View): List<String> = when (v) {
            is TextView -> listOf(v.text.toString())
            is ViewGroup -> v.children.flatMap { texts(it) }.toList()
            else -> emptyList()
        }
        fun find(v: View): View? {
            // A view matches when it is clickable and some text under it starts with the label. A
            // parent is tested before its children, so the outermost match wins.
            if (v.isClickable && texts(v).any { it.startsWith(text) }) return v
            return (v as? ViewGroup)?.children?.firstNotNullOfOrNull { find(it) }
        }
        // The !! fails the test when no clickable view carries the label.
        return find(view)!!
    }
}
