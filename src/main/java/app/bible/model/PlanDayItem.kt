/*
 * Bundles nullable labels, ids and a TypedArray; only dia_plano can be reassigned after
 * construction.
 */
package app.bible.model

import android.content.res.TypedArray

class PlanDayItem(val checkBoxTitle: String?, val dayTitle: String?, val checkBoxId: String?, val cod_plano:String?,val plano_data: TypedArray?, var dia_plano: Int?)
    {
    }
