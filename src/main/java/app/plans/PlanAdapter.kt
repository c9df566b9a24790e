/*
 * Shows the days of a reading plan as rows, each with a checkbox that marks the day as read in the
 * "Options" SharedPreferences. bindPlan restores the box from key "<plan>_<day>_0" and installs a
 * listener. onPlanCheckChanged writes one boolean per reading of that day, under keys
 * "<plan>_<day>_<i>". Local plans count their readings from the ';'-split string at index day of
 * plano_data. Plans whose code starts with "internet_" count the fields of the Firestore document
 * planos/<code>/dias/<day>, and the checkbox is turned back if that fetch fails. Row taps go to
 * the constructor's callback.
 */
package app.plans

import android.app.backup.BackupManager
import android.content.Context
import android.content.SharedPreferences
import android.content.res.TypedArray
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView

import com.pelnevio.bibleoffline_pt_mulher.R
import com.google.firebase.firestore.DocumentSnapshot
import com.google.firebase.firestore.FirebaseFirestore

import app.bible.model.PlanDayItem

class PlanAdapter(
	private val plans: ArrayList<PlanDayItem>,
	private val context: Context,
	private val clickListener: (PlanDayItem, Int) -> Unit
) : RecyclerView.Adapter<PlanAdapter.PlanViewHolder>() {

	/**
	 * Inflate one plan day row.
	 */
	override fun onCreateViewHolder(parent: ViewGroup, type: Int): PlanViewHolder {
		val layoutInflater = LayoutInflater.from(context)
		val view = layoutInflater.inflate(R.layout.checkplano_adapter, parent, false)
		return PlanViewHolder(view)
	}

	class PlanViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

		/**
		 * Persist one plan-day completion toggle; remote plans take their reading count from Firestore.
		 */
		private fun onPlanCheckChanged(
			codPlano: String,
			day: Int,
			arrarplan: TypedArray?,
			myEdit: SharedPreferences.Editor?,
			compoundButton: CompoundButton,
			isChecked: Boolean
		) {
			var daysplanstart: Array<String>? = null
			if (codPlano.startsWith("internet_")) {
				// The position is recorded so the failure handler reverts the checkbox only while
				// this holder still shows the same row, and leaves a recycled holder alone.
				val boundPosition = adapterPosition
				val db: FirebaseFirestore = FirebaseFirestore.getInstance()
				val dd = db.collection("planos")
				// The day id is zero-padded to three digits, for example 7 becomes "007", while
				// 123 stays "123".
				dd.document(codPlano.toString())
					.collection("dias")
					.document(day.toString().padStart(3, '0'))
					.get()
					.addOnSuccessListener { snapshot ->
						saveDaysFromSnapshot(isChecked, myEdit, codPlano, day, snapshot)
					}
					.addOnFailureListener { e ->
						onLoadFailure(e)
						if (adapterPosition == boundPosition) {
							// Removing the listener first keeps the revert from starting another
							// save and fetch. The same listener is then put back.
							compoundButton.setOnCheckedChangeListener(null)
							compoundButton.isChecked = !isChecked
							compoundButton.setOnCheckedChangeListener { button, checked ->
								onPlanCheckChanged(codPlano, day, arrarplan, myEdit, button, checked)
							}
						}
					}
			} else {
				try {
					// For example, a string with three ';'-separated parts gives readings 0, 1 and
					// 2, each set to isChecked.
					daysplanstart = arrarplan?.getString(day)?.split(";")?.toTypedArray()

					// When there is no string for the day, the !! throws, the catch is taken and
					// nothing is written.
					for (i1 in 0..(daysplanstart!!.size - 1)) {
						myEdit?.putBoolean(codPlano + "_" + day + "_" + i1, isChecked)
						myEdit?.apply()
					}
				} catch (e: Exception) {
				}
			}
		}

		/**
		 * Cache completion state for every reading belonging to a remote plan day.
		 */
		private fun saveDaysFromSnapshot(
			isChecked: Boolean,
			myEdit: SharedPreferences.Editor?,
			codPlano: String,
			day: Int,
			snapshot: DocumentSnapshot?
		) {
			if (snapshot != null) {
				// Only the number of fields matters. A document with four fields writes keys _0 to
				// _3, while null data gives a size of 0, an empty range and no writes.
				val x_deb: Map<String, Any?>? = snapshot.data
				for (i1 in 0..((x_deb?.size ?: 0) - 1)) {
					myEdit?.putBoolean(codPlano + "_" + day + "_" + i1, isChecked)
					myEdit?.apply()
				}
			}
		}

		/**
		 * Bind one plan item's texts and its checkbox listener.
		 */
		fun bindPlan(plan: PlanDayItem?) {
			val context = itemView.context
			val backupManager = BackupManager(context)
			val pp = context.getSharedPreferences("Options", Context.MODE_PRIVATE)
			// These defaults apply when the plan is null or lacks a day or code: day 0 of
			// "all365day".
			var count0 = 0
			var plano = "all365day"
			val myEdit = pp?.edit()
			val DiasLidos = itemView.findViewById<CheckBox>(R.id.checkBox)
			val Titulodia = itemView.findViewById<TextView>(R.id.dayTitle)
			val arrarplan = plan?.plano_data
			if (plan?.dia_plano != null) {
				count0 = plan.dia_plano!!
			}
			if (plan?.cod_plano != null) {
				plano = plan.cod_plano!!
			}
			DiasLidos.setText(plan?.checkBoxTitle)
			Titulodia.text = plan?.dayTitle
			// These read-only copies are captured by the listener below.
			val planofinal = plano
			val countfinal = count0
			val arrarplanfinal = arrarplan
			val finallyEdit = myEdit
			// The old listener is cleared before restoring the state, so setting isChecked on a
			// recycled view does not run the previous row's handler and overwrite its saved days.
			DiasLidos.setOnCheckedChangeListener(null)
			// Only reading 0 of the day decides whether the box shows as checked.
			DiasLidos.isChecked = pp?.getBoolean(planofinal + "_" + countfinal + "_0", false) ?: false
			DiasLidos.setOnCheckedChangeListener { compoundButton, b ->
				onPlanCheckChanged(
					planofinal,
					countfinal,
					arrarplanfinal,
					finallyEdit,
					compoundButton,
					b
				)
			}
		}

		/**
		 * Ignore plan-loading failures.
		 */
		private fun onLoadFailure(e: Exception) {
		}
	}

	/**
	 * Number of plan rows currently shown in the list.
	 */
	override fun getItemCount(): Int = plans.size

	/**
	 * Bind the plan model to the item view.
	 */
	override fun onBindViewHolder(holder: PlanViewHolder, position: Int) {
		val plan = plans[position]
		// The row's tap listener is replaced on every bind, so it reports the plan and position
		// shown now.
		holder.itemView.findViewById<ConstraintLayout>(R.id.planRow)
			.setOnClickListener { view -> onPlanClick(this@PlanAdapter, plan, position, view) }
		holder.bindPlan(plan)
	}

	/**
	 * Forward plan item clicks to the click callback.
	 */
	private fun onPlanClick(
		planAdapter: PlanAdapter,
		plan: PlanDayItem,
		position: Int,
		view: View
	) {
		planAdapter.clickListener(plan, position)
	}
}
