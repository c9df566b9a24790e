// Stands in for the Kotlin Android Extensions synthetic views (kotlinx.android.synthetic) of
// res/layout/sal_item_resposta_aluno.xml: each property looks its view up with findViewById on the view.
package kotlinx.android.synthetic.main.sal_item_resposta_aluno.view

import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.cardview.widget.CardView
import com.pelnevio.bibleoffline_pt_mulher.R

val View.card_view: CardView get() = findViewById(R.id.card_view)
val View.txPrincipal: TextView get() = findViewById(R.id.txPrincipal)
val View.txPerguntaAluno: TextView get() = findViewById(R.id.txPerguntaAluno)
val View.txConteudo: TextView get() = findViewById(R.id.txConteudo)
val View.verTextEdit: EditText get() = findViewById(R.id.verTextEdit)
val View.btAcao: Button get() = findViewById(R.id.btAcao)
