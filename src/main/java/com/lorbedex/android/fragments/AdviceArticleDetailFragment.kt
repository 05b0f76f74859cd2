/*
 * Shows one advice article held in a Firestore document snapshot, with a toolbar for going back
 * and sharing. newInstance stores the snapshot, and initUi then reads the localized title and link
 * maps from it. It fills the toolbar title, loads the link into a WebView with JavaScript on, and
 * makes this fragment the listener for both toolbar icons. onClick does not navigate or share
 * itself: it posts OnBackPressed or OnAdviceShare on the bus for subscribers to handle.
 */
package com.lorbedex.android.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.ImageView
import android.widget.TextView
import cafe.adriel.kbus.KBus
import com.google.firebase.firestore.DocumentSnapshot
import com.lorbedex.android.R
import com.lorbedex.android.events.OnAdviceShare
import com.lorbedex.android.events.OnBackPressed
import com.lorbedex.android.libs.CustomFragment
import com.lorbedex.android.models.GenericModel

/**
 * A [Fragment] that displays the content of an article.
 * Use the [AdviceArticleDetailFragment.newInstance] factory method to create an instance of this fragment.
 */
class AdviceArticleDetailFragment : CustomFragment(), View.OnClickListener {

    /**
     * Every read goes through safe calls, so a null snapshot yields null maps for
     * getLocalizedContent.
     */
    var adviceArticle: DocumentSnapshot? = null

    companion object {
        fun newInstance(adviceArticle: DocumentSnapshot?): AdviceArticleDetailFragment {
            val fragment = AdviceArticleDetailFragment()
            fragment.adviceArticle = adviceArticle
            return fragment
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_advice_articles_detail, container, false)
    }

    override fun initUi(fragmentView: View) {

        forceHideKeyboard(view = view)

        // Advice Article Data
        val title = adviceArticle?.get("title") as? HashMap<String, String>
        // The safe cast yields null when a field is missing or is not a map, for example a plain
        // string.
        val link = adviceArticle?.get("link") as? HashMap<String, String>

        // Set toolbar title
        view!!.findViewById<TextView>(R.id.toolbar_title).text = GenericModel.getLocalizedContent(context, title)

        // Load article webview
        view!!.findViewById<WebView>(R.id.article_webview).settings.javaScriptEnabled = true
        // JavaScript is enabled before loadUrl, so scripts run on the first load.
        view!!.findViewById<WebView>(R.id.article_webview).loadUrl(GenericModel.getLocalizedContent(context, link))

        // Set toolbar callbacks
        view!!.findViewById<ImageView>(R.id.toolbar_ic_left).setOnClickListener(this)
        // Both icons share this listener, and onClick tells them apart by view id.
        view!!.findViewById<ImageView>(R.id.toolbar_ic_right).setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        // Click on navigation "back" button
        if (v?.id == R.id.toolbar_ic_left) {
            // The fragment does not pop itself; whoever handles the event does the navigation.
            KBus.post(OnBackPressed())
        }
        // Click on navigation "share" button
        if (v?.id == R.id.toolbar_ic_right) {
            // Advice Article Data
            val shareText = adviceArticle?.get("share_text") as? HashMap<String, String>
            // Share text and URL are read when the button is clicked and localized the same way as
            // the title.
            val shareUrl = adviceArticle?.get("share_url") as? HashMap<String, String>
            // Emit a share event
            KBus.post(OnAdviceShare(GenericModel.getLocalizedContent(context, shareText), GenericModel.getLocalizedContent(context, shareUrl)))
        }
    }
}
