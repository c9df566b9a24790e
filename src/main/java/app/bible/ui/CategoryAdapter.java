/*
 * Turns a list of CardItem into category cards. Each card shows an image fetched by Picasso and
 * the item's title. A tap on a card goes to the CategoryClickListener with the position the card
 * was bound at, so setListener must be called before the user can tap any card.
 */
package app.bible.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.pelnevio.bibleoffline_pt_mulher.R;
import com.squareup.picasso.Picasso;

import java.util.List;

public class CategoryAdapter extends RecyclerView.Adapter<CategoryAdapter.CategoryHolder>{
    /**
     * Read once in the constructor from AppUtils.getBaseUrl, so a later change to that value does
     * not reach an existing adapter.
     */
    String imageBaseUrl = "";
    private List<CardItem> items;
    public Context context;

    private CategoryClickListener listener;

    public CategoryAdapter(List<CardItem>items, Context context) {
        this.items = items;
        this.context = context;
        imageBaseUrl = AppUtils.getBaseUrl();
    }

    @Override
    public void onBindViewHolder(CategoryHolder holder, final int position) {
        CardItem item = items.get(position);

        // The URL is base + "/drawable/" + imageName + ".jpg", so imageName "sea" loads
        // <base>/drawable/sea.jpg. degrade_bgrey shows while the image loads and stays if the load
        // fails.
        Picasso.get().load(imageBaseUrl+"/drawable/"+item.imageName+".jpg").placeholder(R.drawable.degrade_bgrey).error(R.drawable.degrade_bgrey).into(holder.imageView);
        holder.titleView.setText(item.title);
        holder.cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Uses the position captured when this row was last bound, not one looked up at
                // click time.
                listener.onCategoryClick( position );
            }
        });
    }

    @Override
    public CategoryHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.cardnewplanocategoria_layout, parent, false);
        CategoryHolder p = new CategoryHolder(view, context);
        return p;
    }

    public void setListener(CategoryClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public static class CategoryHolder extends RecyclerView.ViewHolder {
        protected CardView cardView;
        protected ImageView imageView;
        protected TextView titleView;
        protected TextView descriptionView;

        public CategoryHolder(View itemView, final Context context) {
            super(itemView);
            cardView = itemView.findViewById(R.id.card_view);
            imageView = itemView.findViewById(R.id.image_fundo);
            titleView = itemView.findViewById(R.id.string_titulo);
            descriptionView = itemView.findViewById(R.id.string_descricao);
        }
    }

    public interface CategoryClickListener {

        void onCategoryClick(int position);
    }
}
