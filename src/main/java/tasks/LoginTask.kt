/*
 * AsyncTask that runs the login on a background thread and passes true to the callback when login
 * returns a non-null result. An IOException or AldeVexException is logged and gives false.
 */
package tasks

import android.os.AsyncTask
import com.aldevex.exceptions.AldeVexException
import com.aldevex.security.SecurityManager
import logging.Logger
import java.io.IOException

/**
 * Logs in with the given credentials off the main thread and reports on the main thread whether
 * the server returned an agent.
 */
class LoginTask(
    private val username: String?,
    private val password: String?,
    private val callback: (Boolean) -> Unit
) : AsyncTask<Void, Void, Boolean>() {

    override fun doInBackground(vararg params: Void?): Boolean {
        return try {
            SecurityManager.getInstance().login(username, password) != null
        } catch (e: IOException) {
            Logger.logException(e)
            false
        } catch (e: AldeVexException) {
            Logger.logException(e)
            false
        }
    }

    /**
     * AsyncTask skips this step for a cancelled task, so the callback then never runs.
     */
    override fun onPostExecute(success: Boolean) {
        callback(success)
    }
}
