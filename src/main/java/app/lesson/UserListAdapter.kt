/*
 * Lists UserProfile entries, possibly null, as cards with a display name and a circular photo.
 * bind loads photoURL through Picasso with CircleTransform, resized to 100x100 and center-cropped.
 * When the URL is null or empty, or the load fails, it shows the account-circle vector tinted with
 * colorAccent instead. Card clicks go to the supplied listener with the user and its position.
 */
package app.lesson

import android.content.Context
import android.graphics.PorterDuff
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat
import com.pelnevio.bibleoffline_pt_mulher.R
import com.squareup.picasso.Picasso
import app.bible.model.UserProfile
import app.bible.ui.AppUtils
import app.bible.ui.CircleTransform

class UserListAdapter(private val users:ArrayList<UserProfile?>,
                      private val context: Context,
                      private val clickListener: (item: UserProfile?, index: Int) -> Unit): RecyclerView
.Adapter<UserListAdapter.UserViewHolder>() {

    class UserViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView){
        fun bind(user:UserProfile?){
            val userName = itemView.findViewById<TextView>(R.id.item_title)
            val userpPhoto = itemView.findViewById<ImageView>(R.id.item_image)
            val resources = itemView.context.resources
            val theme = itemView.context.theme
            // The drawable is built on each bind so both the empty-URL branch and the failure
            // callback have the fallback icon ready.
            val drawable = VectorDrawableCompat.create(resources, R.drawable.ic_account_circle_black_24dp, theme)

            // TextUtils.isEmpty is true for null as well as for empty text, so a null user or a
            // null photoURL takes the fallback branch.
            if (!TextUtils.isEmpty(user?.photoURL)) {
                val picasso = Picasso.get()
                // A tint left on this recycled view by an earlier fallback is removed, so the
                // photo shows in its own colours.
                userpPhoto.clearColorFilter()
                picasso
                    .load(user?.photoURL)
                    .transform(CircleTransform())
                    .resize(100, 100)
                    .centerCrop()
                    .into(userpPhoto, object : com.squareup.picasso.Callback{
                        override fun onSuccess() {
                        }

                        // Only failure needs handling; on success Picasso has already set the
                        // photo, and the tint stays cleared.
                        override fun onError(ee: Exception) {
                            userpPhoto.setImageDrawable(drawable)
                            userpPhoto.setColorFilter(AppUtils.getThemeColor(
                                itemView.context,
                                me.zhanghai.android.materialprogressbar.R.attr.colorAccent), PorterDuff.Mode.SRC_IN)
                        }
                    })
            } else {
                Picasso.get().cancelRequest(userpPhoto)
                userpPhoto.setImageDrawable(drawable)
                userpPhoto.setColorFilter(AppUtils.getThemeColor(
                    itemView.context,
                    me.zhanghai.android.materialprogressbar.R.attr.colorAccent), PorterDuff.Mode.SRC_IN)
            }
            // A null user or a null displayName shows the literal "Nome".
            userName.text = user?.displayName ?: "Nome"
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): UserViewHolder {
        val v = LayoutInflater.from(context).inflate(R.layout.sal_card_lista_usuarios, parent, false)
        return UserViewHolder(v)
    }

    override fun getItemCount() = users.size

    override fun onBindViewHolder(holder: UserViewHolder, position: Int) {
        val user = users[position]
        holder.itemView.findViewById<CardView>(R.id.card_view).setOnClickListener { clickListener(user, position) }
        holder.bind(user)
    }

}
