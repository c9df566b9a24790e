/*
 * Carries one list card's text, flags and counters, and lets Android pass a card between
 * components as a Parcelable. The parcel constructor reads the fields in exactly the order that
 * writeToParcel writes them, so the two must always change together. The four drawable fields are
 * never written, so a card rebuilt from a parcel has them null.
 */
package app.bible.model

import android.graphics.drawable.Drawable
import android.os.Parcel
import android.os.Parcelable
import app.bible.ui.LetterTileDrawable

class CardModel() : Parcelable {

    var imgdownload: Drawable? = null
    var imgsubscription: Drawable? = null
    var imgperson: Drawable? = null
    var imgname: LetterTileDrawable? = null
    var name: String? = null
    var title: String? = null
    var nota: String? = null
    var age: Byte = 0
    var namecod: String? = null
    var visimage: Int = 0
    var imgprogress: Int = 0
    var visprogress: Int = 0
    var visprogressroda: Int = 0
    var tag: String? = null
    var lang: String? = null
    /**
     * Nullable, so three states survive parceling: true, false or unset.
     */
    var checkboxClick: Boolean? = null
    var checkboxTAG: String? = null
    var totalplano: Int = 0
    var lastitem: Int = 0
    var titulobtn: String? = null
    var linkbtn: String? = null
    var header: String? = null

    constructor(parcel: Parcel) : this() {
        // Title is read before name, unlike the declaration order, matching the order that
        // writeToParcel uses.
        title = parcel.readString()
        name = parcel.readString()
        nota = parcel.readString()
        age = parcel.readByte()
        namecod = parcel.readString()
        visimage = parcel.readInt()
        imgprogress = parcel.readInt()
        visprogress = parcel.readInt()
        visprogressroda = parcel.readInt()
        tag = parcel.readString()
        lang = parcel.readString()
        // readValue restores whatever writeValue stored, including null, and the safe cast yields
        // null for any non-Boolean value.
        checkboxClick = parcel.readValue(Boolean::class.java.classLoader) as? Boolean
        checkboxTAG = parcel.readString()
        totalplano = parcel.readInt()
        lastitem = parcel.readInt()
        titulobtn = parcel.readString()
        linkbtn = parcel.readString()
        header = parcel.readString()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(title)
        parcel.writeString(name)
        parcel.writeString(nota)
        parcel.writeByte(age)
        parcel.writeString(namecod)
        parcel.writeInt(visimage)
        parcel.writeInt(imgprogress)
        parcel.writeInt(visprogress)
        parcel.writeInt(visprogressroda)
        parcel.writeString(tag)
        parcel.writeString(lang)
        parcel.writeValue(checkboxClick)
        parcel.writeString(checkboxTAG)
        parcel.writeInt(totalplano)
        parcel.writeInt(lastitem)
        parcel.writeString(titulobtn)
        parcel.writeString(linkbtn)
        parcel.writeString(header)
    }

    /**
     * Zero, because no file descriptors are written into the parcel.
     */
    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<CardModel> {
        override fun createFromParcel(parcel: Parcel): CardModel {
            return CardModel(parcel)
        }

        /**
         * Returns an array of nulls of the requested size for the framework to fill.
         */
        override fun newArray(size: Int): Array<CardModel?> {
            return arrayOfNulls(size)
        }
    }
}
