/*
 * A language-selection screen. onCreate binds four language options, a flag and a next button, and
 * gives each option a LanguageClickListener with its own index. The next button gets a
 * LanguageNextListener together with the "fromSettings" extra wrapped in a Ref.ObjectRef. The
 * whole layout is hidden when a_2.s(this) equals "1".
 */
package com.taltafen.vpnmasterapp.activities

import android.os.Bundle
import android.support.v4.media.session.a_2
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import com.taltafen.vpnmasterapp.R

import kotlin.jvm.internal.Ref

import listeners.LanguageClickListener
import listeners.LanguageNextListener

class SelectLangaugeActivity : AppCompatActivity() {

    private var languageEnglish: TextView? = null
    private var languageSecond: TextView? = null
    private var languageThird: TextView? = null
    private var languageFourth: TextView? = null
    private var languageFlag: ImageView? = null
    private var languageNext: TextView? = null
    private var languageLayout: LinearLayout? = null
    /**
     * Starts as "en". It is public, and nothing in this class changes it.
     */
    var languageCode: String = "en"


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_select_language)
        languageEnglish = findViewById(R.id.languageEnglish)
        languageSecond = findViewById(R.id.languageSecond)
        languageThird = findViewById(R.id.languageThird)
        languageFourth = findViewById(R.id.languageFourth)
        languageFlag = findViewById(R.id.languageFlag)
        languageNext = findViewById(R.id.languageNext)
        languageLayout = findViewById(R.id.mainLayout)
        // Null when the intent has no extras or no "fromSettings" key. The value is kept untyped.
        var from: Any? = intent.extras?.get("fromSettings")
        // Wrapping the extra in a Ref.ObjectRef gives the next listener a shared mutable cell
        // rather than a fixed value.
        val fromAction = Ref.ObjectRef<Any?>()
        fromAction.element = from
        from == "settings"
        // Only the exact string "1" hides the layout. Any other value, including an empty one,
        // shows it.
        if (a_2.s(this).equals("1")) {
            languageLayout?.visibility = View.GONE
        } else {
            languageLayout?.visibility = View.VISIBLE
        }
        a_2.s(this).equals("0")
        // The flag uses index 0 and the four language rows use 1 through 4, so
        // LanguageClickListener tells the rows apart by index alone.
        languageFlag?.setOnClickListener(LanguageClickListener(this, 0))
        languageEnglish?.setOnClickListener(LanguageClickListener(this, 1))
        languageSecond?.setOnClickListener(LanguageClickListener(this, 2))
        languageThird?.setOnClickListener(LanguageClickListener(this, 3))
        languageFourth?.setOnClickListener(LanguageClickListener(this, 4))

        languageNext?.setOnClickListener(LanguageNextListener(this, 0, fromAction))
    }

    companion object {
        private const val NO_FLAGS = 0
    }
}
