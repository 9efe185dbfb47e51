/*
 * Shows the About screen: a toolbar with Up navigation, and the app version read from the package
 * manager. It also holds a logo click listener that counts taps down, swaps the logo image between
 * two half-second spins, and appends a word to the version label.
 */
package br.gov.tordetra.cnhe.activity

import android.os.Bundle
import android.text.TextUtils
import android.view.MenuItem
import android.view.View
import android.view.animation.Animation
import android.view.animation.LinearInterpolator
import android.view.animation.RotateAnimation
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import br.gov.tordetra.cnhe.R
import kotlinx.android.synthetic.main.sobre_activity.*

class SobreActivity : AppCompatActivity() {

    // Taps left before the logo effect. Each click decrements it, and the effect runs when it
    // reaches 0.
    private var tapCount = 7

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.sobre_activity)

        // Any lookup failure is printed and yields an empty name, which hides the version label
        // below. A null versionName is hidden the same way, since TextUtils.isEmpty treats null as
        // empty.
        val versionName = try {
            packageManager.getPackageInfo(packageName, 0).versionName
        } catch (e: Exception) {
            e.printStackTrace()
            ""
        }

        if (!TextUtils.isEmpty(versionName)) {
            appVersionTextView.text = "Versão " + versionName
            appVersionTextView.visibility = View.VISIBLE
        } else {
            appVersionTextView.visibility = View.GONE
        }

        setSupportActionBar(toolbar)
        supportActionBar?.setTitle("Sobre")
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        // The logo easter egg is only wired up for development and staging environments
        if ("producao" == "desenvolvimento" || "producao" == "homologacao") {
            logoCarteiraImageView.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    tapCount--
                    if (tapCount == 0) {
                        // Decrementing once more moves the count from 0 to -1, so later taps keep
                        // going negative and never reach 0 again. Example: taps one to seven leave
                        // 6, 5 … 0, the seventh fires, and the count is left at -1, so the effect
                        // runs once per activity instance.
                        tapCount--

                        val anim1 = RotateAnimation(0f, 360f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f)
                        anim1.duration = 500L
                        anim1.interpolator = LinearInterpolator()

                        val anim2 = RotateAnimation(0f, 360f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f)
                        anim2.duration = 500L
                        anim2.interpolator = LinearInterpolator()

                        anim1.setAnimationListener(object : Animation.AnimationListener {
                            override fun onAnimationRepeat(animation: Animation) {
                            }

                            // The image is swapped when the first spin ends, with the view back at
                            // 0 degrees, and the second spin starts from there.
                            override fun onAnimationEnd(animation: Animation) {
                                logoCarteiraImageView.setImageDrawable(ContextCompat.getDrawable(this@SobreActivity, R.drawable.azeite))
                                anim2.setAnimationListener(SobreAnimationListener())
                                logoCarteiraImageView.startAnimation(anim2)
                            }

                            override fun onAnimationStart(animation: Animation) {
                            }
                        })

                        logoCarteiraImageView.startAnimation(anim1)

                        // The label keeps its current text and gains " azeitada" at the end, e.g.
                        // "Versão " plus the version name, then the new word.
                        val oldText = appVersionTextView.text
                        appVersionTextView.text = StringBuilder().append(oldText).append(" azeitada").toString()
                    }
                }
            })
        }
    }

    class SobreAnimationListener : Animation.AnimationListener {
        override fun onAnimationRepeat(animation: Animation) {
        }

        override fun onAnimationEnd(animation: Animation) {
        }

        override fun onAnimationStart(animation: Animation) {
        }
    }

    // Up acts like Back, and the item is still passed on to the superclass.
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            onBackPressed()
        }
        return super.onOptionsItemSelected(item)
    }
}
