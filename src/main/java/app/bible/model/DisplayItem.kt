/*
 * Mutable display row data: optional icon, labels and color, with progress defaulting to -1.
 */
package app.bible.model

class DisplayItem(
    var imageInt: Int?,
    var titleLabel: String?,
    var descLabel: String?,
    var colorIcon: Int?,
    var progressDown: Int = -1
)
