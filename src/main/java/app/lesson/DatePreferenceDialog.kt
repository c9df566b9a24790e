/*
 * Shows a DatePicker for a PreferencesDate preference and, on OK, saves the chosen day, month and
 * year as a day-month-year string. newInstance fills the companion fields from the preference and
 * puts its key in the arguments. onCreateDialogView reloads those fields, onBindDialogView pushes
 * them into the picker, and onDialogClosed reads the picker back, writes the string to the default
 * shared preferences and updates the preference's date and summary.
 */
package app.lesson

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.DatePicker
import androidx.preference.Preference
import androidx.preference.PreferenceDialogFragmentCompat
import androidx.preference.PreferenceManager
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.sal.PreferencesDate

/**
 * Dialog values live in the companion and are reloaded from the preference when the dialog view
 * is created, and only one dialog's values exist at a time.
 */
class DatePreferenceDialog : PreferenceDialogFragmentCompat() {

    private var datePreference: PreferencesDate? = null
    private var datePicker: DatePicker? = null

    override fun onBindDialogView(view: View) {
        super.onBindDialogView(view)
        // datePicker is assigned in onCreateDialogView, which the dialog fragment runs before
        // binding, so it is non-null here; selectedMonth is already in the picker's zero-based
        // range.
        datePicker!!.updateDate(selectedYear, selectedMonth, selectedDay)
    }

    override fun onCreateDialogView(context: Context?): View {
        datePreference = getPreference() as PreferencesDate?
        datePreference?.let {
            selectedDate = it.getDate()
            selectedDay = it.getDay(selectedDate)
            // Stored months are shifted down by one because DatePicker months run from 0 to 11, so
            // a stored month 3 appears as picker month 2.
            selectedMonth = it.getMonth(selectedDate) - 1
            selectedYear = it.getYear(selectedDate)
        }
        return DatePicker(context).also { datePicker = it }
    }

    override fun onDialogClosed(positiveResult: Boolean) {
        // When the user selects "OK", persist the new value
        if (positiveResult) {
            selectedDay = datePicker!!.dayOfMonth
            selectedMonth = datePicker!!.month
            selectedYear = datePicker!!.year
            // The month is shifted back up by one, so day 7 with picker month 0 gives a string
            // starting "7-1-"; this same string goes to shared preferences, setDate and the
            // summary.
            selectedDate = "$selectedDay-${selectedMonth + 1}-$selectedYear"

            val editor = PreferenceManager.getDefaultSharedPreferences(context).edit()

                // The value is written under this fixed key, not under the preference's own key.
                editor.putString("sal_formulario_P10", selectedDate)

            editor.apply()
            datePreference!!.setDate(selectedDate)
            datePreference!!.setSummary(selectedDate)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        Companion.preference = null
    }

    companion object {
        private var preference: Preference? = null
        private var selectedDay: Int = 0
        private var selectedMonth: Int = 0
        private var selectedYear: Int = 0
        private var selectedDate = ""

        fun newInstance(preference: Preference): DatePreferenceDialog {
            val fragment = DatePreferenceDialog()
            Companion.preference = preference
            selectedDate = (preference as PreferencesDate).getDate()
            selectedDay = preference.getDay(selectedDate)
            selectedMonth = preference.getMonth(selectedDate) - 1
            selectedYear = preference.getYear(selectedDate)


            val args = Bundle()
            args.putString("key", preference.key)
            fragment.arguments = args
            return fragment
        }
    }
}
