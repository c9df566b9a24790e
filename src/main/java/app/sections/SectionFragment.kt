/*
 * Shows one section page whose label follows the PageViewModel text. newInstance stores the
 * section number in the fragment arguments; onCreate reads it into the ViewModel, and onCreateView
 * inflates the layout and observes the text to fill section_label. onCreate must run before
 * onCreateView, since the lateinit pageViewModel is used there.
 */
package app.sections

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.pelnevio.bibleoffline_pt_mulher.igrejas.R

/**
 * A placeholder fragment containing a simple view.
 */
class SectionFragment : Fragment() {

    private lateinit var pageViewModel: PageViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // ViewModelProvider(this) ties the ViewModel to this fragment, so it outlives
        // configuration changes. getInt gives 0, not null, when arguments exist but lack the key,
        // so the fallback 1 applies only when no arguments were set.
        pageViewModel = ViewModelProvider(this).get(PageViewModel::class.java).apply {
            setIndex(arguments?.getInt(ARG_SECTION_NUMBER) ?: 1)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val root = inflater.inflate(R.layout.fragment_cadastro_igreja, container, false)
        val textView: TextView = root.findViewById(R.id.section_label)
        // Observing with viewLifecycleOwner stops updates when the view is destroyed and avoids
        // stacking observers when the view is created again.
        pageViewModel.text.observe(viewLifecycleOwner, Observer<String> {
            textView.text = it
        })
        return root
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {
        /**
         * The fragment argument representing the section number for a
         * fragment.
         */
        private const val ARG_SECTION_NUMBER = "section_number"

        /**
         * Returns a new instance of this fragment for the given section
         * number.
         */
        fun newInstance(sectionNumber: Int): SectionFragment {
            // Keeping the number in arguments lets it come back when the system recreates the
            // fragment.
            return SectionFragment().apply {
                arguments = Bundle().apply {
                    putInt(ARG_SECTION_NUMBER, sectionNumber)
                }
            }
        }
    }
}
