/*
 * Shows one banner's image, title, validity period and HTML description. onCreate builds the CSS
 * string and looks the banner up by the id extra through Banner.findById. It then fills the views
 * and loads htmlStyle followed by the description into the content web view.
 */
package burgerking.id.android.activities.banners

import android.os.Bundle
import android.view.View

import androidx.appcompat.app.AppCompatActivity

import app.util.DateUtils

import burgerking.id.android.R
import burgerking.id.android.models.Banner

import kotlinx.android.synthetic.main.activity_news_detail.*

class BannerDetailActivity : AppCompatActivity() {

    lateinit var banner: Banner

    // CSS placed in front of the banner's HTML content
    var htmlStyle = ""

    fun backOnClick(view: View) {
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_news_detail)

        // The CSS resets margins, padding and borders on common elements and loads a bundled font
        // under the name gothamBook. It also sets text, link and list styles, so the description
        // renders with these rules instead of the web view defaults.
        htmlStyle = "<style>" +
                "@font-face { font-family: gothamBook; src: url('file:///android_res/font/flamesans_regular.otf'); }" +
                "html, body, div, span, applet, object, iframe, h1, h2, h3, h4, h5, h6, p, \n" +
                "blockquote, pre, a, abbr, acronym, address, big, cite, code, del, dfn, em, img, \n" +
                "ins, kbd, q, s, samp, small, strike, strong, sub, sup, tt, var, b, u, i, center, \n" +
                "dl, dt, dd, ol, ul, li, fieldset, form, label, legend, table, caption, tbody, \n" +
                "tfoot, thead, tr, th, td, article, aside, canvas, details, embed, figure, figcaption, \n" +
                "footer, header, hgroup, menu, nav, output, ruby, section, summary, time, mark, audio, \n" +
                "video { margin: 0; padding: 0; border: 0; font-size: 100%; font: inherit;\n" +
                "vertical-align: baseline;} article, aside, details, figcaption, figure, footer, \n" +
                "header, hgroup, menu, nav, section { display: block; } body { line-height: 1; " +
                "font-family:gothamBook; p { font-family: gothamBook; } }\n" +
                "ol, ul { list-style: none; } blockquote, q { quotes: none; } blockquote:before, \n" +
                "blockquote:after, q:before, q:after { content: ''; content: none; } table {\n" +
                "border-collapse: collapse; border-spacing: 0; } p, li { color: #2B131A; font-size: 14px;\n" +
                "line-height: 1.7; font-family: gothamBook; } p { padding-bottom: 10px; }\n" +
                "a { color: #00A79D; font-size: 14px; text-decoration: none; } em { font-style: italic; }\n" +
                "strong { font-weight: 900; } ul { list-style: circle; padding: 0 0 10px 27px; }\n" +
                "ol { list-style-type: decimal; padding: 0 0 10px 27px; }" +
                "</style>"

        // A missing id extra falls back to 0, and the !! throws if findById returns null, so the
        // activity needs the id of a banner that exists.
        this.banner = Banner.findById(intent.getIntExtra("id", 0))!!

        imageView.hierarchy.setPlaceholderImage(R.drawable.ic_banner_placeholder)
        imageView.setImageURI(this.banner.imageUrl)
        titleTextView.text = this.banner.title
        // Both dates use the dd MMM yyyy pattern, and empty results are dropped before joining.
        // Two dates show as start - end, a single date shows alone with no dash, and no dates
        // leave the text empty.
        validUntilTextView.text = listOf(DateUtils.formatDateLocale(banner.startDate, "dd MMM yyyy"),
                DateUtils.formatDateLocale(banner.endDate, "dd MMM yyyy")).filter { it.isNotEmpty() }.joinToString(" - ")

        // The style block goes first so its rules apply to the description markup that follows it.
        content.loadDataWithBaseURL("", "$htmlStyle${this.banner.htmlDescription}", "text/html","UTF-8", "")
    }
}
