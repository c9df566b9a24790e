// Stands in for the Kotlin Android Extensions synthetic views (kotlinx.android.synthetic) of
// res/layout/activity_audio_plano.xml: each property looks its view up with findViewById on the activity.
package kotlinx.android.synthetic.main.activity_audio_plano

import android.app.Activity
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.pelnevio.bibleoffline_pt_mulher.R

/**
 * Each access calls findViewById again; the synthetic properties cache each view per activity.
 */
val Activity.constraintLayoutAudio72: ConstraintLayout get() = findViewById(R.id.constraintLayoutAudio72)
val Activity.frameLayoutReflexaoAudio72: FrameLayout get() = findViewById(R.id.frameLayoutReflexaoAudio72)
val Activity.imageNewStyleNoteText72: ImageView get() = findViewById(R.id.imageNewStyleNoteText72)
val Activity.articleTitle72: TextView get() = findViewById(R.id.articleTitle72)
val Activity.authorNoteTextTitleAudio72: TextView get() = findViewById(R.id.authorNoteTextTitleAudio72)
val Activity.paragraphNoteTextTitleAudio72: TextView get() = findViewById(R.id.paragraphNoteTextTitleAudio72)
val Activity.seekBarNoteTextAudio72: SeekBar get() = findViewById(R.id.seekBarNoteTextAudio72)
val Activity.textNoteTextAudioDuration72: TextView get() = findViewById(R.id.textNoteTextAudioDuration72)
val Activity.imageButtonreflexaoaudio633: ImageButton get() = findViewById(R.id.imageButtonreflexaoaudio633)
val Activity.floatingActionButton72: FloatingActionButton get() = findViewById(R.id.floatingActionButton72)
