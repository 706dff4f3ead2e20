/*
 * Hosts web login inside a data-bound toolbar layout. The activity's launch extras become the
 * start arguments of the web login navigation graph, and the toolbar's up arrow finishes the whole
 * activity instead of stepping back inside the graph.
 */
package com.aldevex.activities

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.databinding.DataBindingUtil
import androidx.navigation.Navigation
import app.databinding.ToolbarBindingBase
import com.aldevex.R

class WebLoginActivity : AppCompatActivity() {

    private lateinit var binding:ToolbarBindingBase

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
       binding = DataBindingUtil.setContentView(this,R.layout.activity_web_login)
        binding.lifecycleOwner = this
        val navController = Navigation.findNavController(this, R.id.nav_host_fragment)
           val bundle = intent.extras
        navController.setGraph(R.navigation.web_login_nav_graph,bundle)
        setSupportActionBar(binding.toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
    }

    override fun onSupportNavigateUp(): Boolean {
        finish()
        return true
    }
}
