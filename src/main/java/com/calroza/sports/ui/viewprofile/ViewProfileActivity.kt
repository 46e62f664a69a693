/*
 * Shows the account screen: a title, the stored employee's display name and a profile picture
 * loaded with the session cookies. It also has buttons for the profile page, FAQ and sign-out,
 * plus a fingerprint toggle. onCreate fills the data and wires the listeners once. onResume fills
 * the data again, so the name and picture are refreshed when the user returns from another screen.
 * Signing out asks for confirmation, clears the stored prefs and starts the splash screen as a new
 * task.
 */
package com.calroza.sports.ui.viewprofile

import android.content.Intent
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.support.v7.app.AlertDialog
import android.view.View
import android.widget.Button
import android.widget.Switch
import android.widget.TextView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.load.model.GlideUrl
import com.bumptech.glide.load.model.LazyHeaders
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.Target
import com.calroza.sports.BaseActivity
import com.calroza.sports.OlamSportsApplication
import com.calroza.sports.R
import com.calroza.sports.SplashActivity
import com.calroza.sports.ui.FAQActivity
import com.calroza.sports.ui.myprofile.MyProfileActivity
import de.hdodenhof.circleimageview.CircleImageView

class ViewProfileActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setMainContentView(R.layout.activity_viewprofile)
        populateData()
        setButtonActions()

    }

    override fun onResume() {
        super.onResume()
        populateData()

    }

    private fun setButtonActions() {
        val signOutBtn = findViewById<Button>(R.id.signOut_Btn)
        signOutBtn.setOnClickListener(View.OnClickListener { logoutMethod() })

        val viewProfileBtn = findViewById<Button>(R.id.viewProfile_Btn)
        viewProfileBtn.setOnClickListener {
            val intent = Intent(this@ViewProfileActivity, MyProfileActivity::class.java)
            startActivity(intent)
        }
        val faqTV = findViewById<TextView>(R.id.faq_tv)
        faqTV.setOnClickListener {
            val intent = Intent(this@ViewProfileActivity, FAQActivity::class.java)
            startActivity(intent)
        }

        val switch = findViewById<Switch>(R.id.fingerprint_switch)
        // The switch state is set from prefs before any change listener is attached, so this
        // initial setChecked writes nothing back.
        switch.setChecked(OlamSportsApplication.prefs!!.isFingerPrintAllowed)


        // Each toggle writes the new checked state straight to prefs.
        findViewById<Switch>(R.id.fingerprint_switch).setOnCheckedChangeListener { view, isChecked ->
            if (isChecked) {
                OlamSportsApplication.prefs!!.isFingerPrintAllowed = true
            } else {
                OlamSportsApplication.prefs!!.isFingerPrintAllowed = false

            }
        }
    }

    private fun populateData() {
        val titleTV = findViewById<TextView>(R.id.tv_title)
        titleTV.setText("My Account")

        val profileNameTV = findViewById<TextView>(R.id.profileNameTV)
        val employee = OlamSportsApplication.prefs!!.employee
        // A missing employee or display name shows "--" through nullCheckData.
        profileNameTV.setText(nullCheckData(employee?.displayName))
        setUpProfilePicture()
    }

    /**
     * The View argument is ignored; the method only delegates to onBackPressed.
     */
    fun onBackPress(view: View) {
        onBackPressed()
    }


    /**
     * showProgress runs before the request starts. Both listener callbacks call hideprogress, so
     * the indicator is cleared whether the image loads or fails.
     */
    private fun setUpProfilePicture() {
        showProgress()

        // Join the name=value part of each stored cookie into one Cookie header
        var cookies = ""
        // Keeps only the text before the first ";" of each stored cookie and joins the parts with
        // ";". For example, "a=1; Path=/" and "b=2; HttpOnly" become "a=1;b=2". HashSet iteration
        // order is not defined, so the order of the cookies in the header may vary.
        for (cookie in OlamSportsApplication.prefs!!.cookiesToken as HashSet<String>) {

            if (cookies.length > 0) {
                cookies += ";" + cookie.split(";")
                    .get(0)
            } else {
                cookies += cookie.split(";").get(0)
            }
        }

        val options = RequestOptions()
        options.error(R.drawable.ic_leader_board)

        // The base comes from the sports.files.url system property or the default. userImageUrl is
        // appended with no separator, so the base's trailing slash divides the two parts.
        val url =
            System.getProperty("sports.files.url", "https://files.example/api/file/downloadFile/") + OlamSportsApplication.prefs!!.userImageUrl


        // LazyHeaders attaches the Cookie header to the image request. Glide keys its cache on the
        // URL, so a cached image is reused regardless of the cookies.
        val glideUrl = GlideUrl(
            url, LazyHeaders.Builder()
                .addHeader("Cookie", cookies)
                .build()
        )
        Glide.with(this).load(glideUrl).apply(options).listener(object : RequestListener<Drawable> {
            override fun onLoadFailed(
                e: GlideException?,
                model: Any,
                target: Target<Drawable>,
                isFirstResource: Boolean
            ): Boolean {
                // Returning false lets Glide go on to show the error drawable set in options.
                hideprogress()
                return false
            }

            override fun onResourceReady(
                resource: Drawable,
                model: Any,
                target: Target<Drawable>,
                dataSource: DataSource,
                isFirstResource: Boolean
            ): Boolean {
                hideprogress()
                // Returning false lets Glide place the drawable into the CircleImageView itself.
                return false
            }
        })
            .into(findViewById<CircleImageView>(R.id.profilePicture))

    }


    private fun logoutMethod() {

        val builder = AlertDialog.Builder(this)
        builder.setMessage("Are you sure you want to sign out.")
        // A non-cancelable dialog closes only through its Yes or No buttons.
        builder.setCancelable(false)


        builder.setPositiveButton("yes") { dialog, which ->
            dialog.dismiss()
            // Prefs are cleared before the splash intent is passed to launchActivityAsNewTask.
            OlamSportsApplication.prefs?.clear()
            val intent = Intent(this, SplashActivity::class.java)
            launchActivityAsNewTask(intent)
        }
        builder.setNegativeButton("No") { dialog, which ->
            dialog.dismiss()
        }

        val alert = builder.create()
        alert.show()
    }

    fun nullCheckData(toCheck: String?): String {
        return toCheck ?: "--"
    }
}
