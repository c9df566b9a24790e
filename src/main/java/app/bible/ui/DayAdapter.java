/*
 * Lists the days of a reading plan as CardItem2 rows, each with a checkbox. Ticking a checkbox
 * saves a boolean in the "Options" preferences under the key held in the item's subtitle. A row
 * tap goes from the view holder to a DayItemActionListener installed during binding, which starts
 * DevPlanoTextoActivity or NewPlanoTexto. AppUtils decides the plan type. For dev plans, for intro
 * dev plans at index 0 and for weekly plans at indexes 0, 7, …, 84, the first row opens
 * DevPlanoTextoActivity and later rows are shifted back by one. Any other plan opens NewPlanoTexto
 * with the row position unchanged.
 */
package app.bible.ui;

import android.app.backup.BackupManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelnevio.bibleoffline_pt_mulher.R;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.newplano.DevPlanoTextoActivity;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.newplano.NewPlanoTexto;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.newplano.ReflexaoTextoActivityAnimation;

import java.util.List;

public class DayAdapter extends RecyclerView.Adapter<DayAdapter.DayViewHolder> {
	private DayAdapterCallback listener;


	private BackupManager backupManager;
	public List<CardItem2> items;
	public Context context;
	
	private SharedPreferences preferences;
	private SharedPreferences.Editor preferencesEditor;
	
	/**
	 * Only read in this class. Binding sets each row's activated state from it and defaults to
	 * false, so entries must be put in from outside.
	 */
	public SparseBooleanArray selectedItems;
    
    public DayAdapter(List<CardItem2> modelData, Context context, DayAdapterCallback listener) {
        // A null list is rejected here, so getItemCount and binding can rely on it. The context is
        // not checked and is used at once to build the backup manager and the preferences.
        if (modelData == null) {
            throw new IllegalArgumentException("modelData must not be null");
        }
        this.listener = listener;
       this.items = modelData;
       this.context = context;
      
       selectedItems = new SparseBooleanArray();
       backupManager = new BackupManager(this.context);
       preferences = this.context.getSharedPreferences("Options",
				Context.MODE_PRIVATE);
		// One editor is shared by every checkbox click. Each click puts a single value and commits
		// it straight away.
		preferencesEditor = preferences.edit();
    }
    
    
    // Provide a reference to the views for each data item
    // Complex data items may need more than one view per item, and
    // you provide access to all the views for a data item in a view holder
    public static final class DayViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        public TextView bookTextView;
        public CheckBox  checkBox ;
        private DayItemActionListener listener;
        /**
         * The view forwards both clicks and long clicks to the listener. setItemClickListener must
         * run first, as onBindViewHolder does, because onClick uses the listener without checking
         * it.
         */
        public DayViewHolder(View v) {
            super(v);
            checkBox = (CheckBox) v.findViewById(R.id.checkBox);
            bookTextView = (TextView) v.findViewById(R.id.textViewBook);
      
            
            v.setOnClickListener(this);
            v.setOnLongClickListener(this);
        }
        
        public void setItemClickListener(DayItemActionListener listener) {
            this.listener = listener;
        }
        @Override
        public void onClick(View view) {

                // The position passed on is the row's position as currently laid out.
                listener.onItemAction(view, getLayoutPosition(), false);
        }
        @Override
        public boolean onLongClick(View view) {
            listener.onItemAction(view, getLayoutPosition(), true);
            // Returning true consumes the long press, so no normal click follows it; both kinds
            // run the same navigation.
            return true;
        }
        public interface DayItemActionListener {
            /**
             * This method is being called whenever an item has been clicked
             *
             * @param view      the view that's being clicked
             * @param position  the adapter position of the item that's being clicked
             * @param isLongClick true for long clicks, false otherwise
             */
            void onItemAction(View view, int position, boolean isLongClick);
        }

    }
    
    public interface DayAdapterCallback {
    
   }
    
    // Create new views (invoked by the layout manager)
    @Override
    public DayViewHolder onCreateViewHolder(ViewGroup parent,
                                                   int viewType) {
        // create a new view
    	View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_dias, parent, false);        
        final DayViewHolder vh = new DayViewHolder(v); 
        return vh;
    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(DayViewHolder holder, int position) {
        // - get element from your dataset at this position
        // - replace the contents of the view with that element
               CardItem2 model = items.get(position);
               holder.bookTextView.setText(String.valueOf( model.name ));
               holder.checkBox.setChecked(model.enabled);
               // The subtitle stored as the tag is the preference key the checkbox writes to.
               holder.checkBox.setTag(model.subtitle);
               holder.itemView.setActivated(selectedItems.get(position, false));

               // A new listener replaces the old one on each bind. It reads the key from the
               // holder's checkbox tag, so it writes to the key of the item currently shown.
               holder.checkBox.setOnClickListener(new View.OnClickListener() {
  		         	@Override
  			          public void onClick(View v) 
  			          {
  			          	if (holder.checkBox.isChecked())
  			          	{
  			          		// By the time this listener runs, isChecked already holds the toggled
  			          		// state, so the value stored matches what the user sees.
  			          		preferencesEditor.putBoolean(holder.checkBox.getTag().toString(),true);
  			          	}
  			          	else
  			          	{
  			          		preferencesEditor.putBoolean(holder.checkBox.getTag().toString(),false);
  			          	}
  			          	
  			          	// commit writes synchronously. model.enabled is not changed here, so a
  			          	// rebind still shows the model's value until the list is rebuilt.
  			          	preferencesEditor.commit();
  			
  			          }
  		         	}  );
               
             
               
               // The listener captures the model of this bind. The position it receives comes from
               // the holder's layout position.
               holder.setItemClickListener(new DayViewHolder.DayItemActionListener() {

                   @Override
                   public void onItemAction(View view, int position, boolean isLongClick) {
                	   final int newpos = position;
                	   // Dev plans get the row-0 split for every index, and this test runs before
                	   // the intro and weekly checks.
                	   if ( AppUtils.isDevPlan(model.key) )
                	   {
	                	   // Row 0 opens the DevPlanoTextoActivity screen with k0 = 0. Any later
	                	   // row opens NewPlanoTexto with k0 = position − 1, so row 3 sends 2.
	                	   if ( newpos == 0)
	                	   {
                			Intent j = new Intent(context, DevPlanoTextoActivity.class);
     		                // The extras are the same in every branch: f0 the plan key, j0 the
     		                // item index, k0 the row offset and l0 the rowIndex.
     		                j.putExtra(ReflexaoTextoActivityAnimation.f0,  model.key );
     		                j.putExtra(ReflexaoTextoActivityAnimation.j0,  model.index);
     		                j.putExtra(ReflexaoTextoActivityAnimation.k0,  newpos);
     		                j.putExtra(ReflexaoTextoActivityAnimation.l0,  model.rowIndex);
 
     		                // No transition animation is played when the day screen opens.
     		                j.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                			context.startActivity(j);
	                	   }
	                	   else
	                	   {
		                	    Intent j = new Intent(context, NewPlanoTexto.class);
      		                    j.putExtra(ReflexaoTextoActivityAnimation.f0,  model.key );
      		                    j.putExtra(ReflexaoTextoActivityAnimation.j0,  model.index);
      		                    j.putExtra(ReflexaoTextoActivityAnimation.k0,  newpos-1);
      		                    j.putExtra(ReflexaoTextoActivityAnimation.l0,  model.rowIndex);
  
      		                    j.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                      			context.startActivity(j);	                		  
	                	   }
                	   }
                	   else
                	   if (   AppUtils.isDevIntroPlan(model.key) && model.index == 0 )
                	   {
	                		   if ( newpos == 0)
		                	   {
	                			Intent j = new Intent(context, DevPlanoTextoActivity.class);
	     		                j.putExtra(ReflexaoTextoActivityAnimation.f0,  model.key );
	     		                j.putExtra(ReflexaoTextoActivityAnimation.j0,  model.index);
	     		                j.putExtra(ReflexaoTextoActivityAnimation.k0,  newpos);
	     		                j.putExtra(ReflexaoTextoActivityAnimation.l0,  model.rowIndex);
	 
	     		                j.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
	                			context.startActivity(j);
		                	   }
		                	   else
		                	   {
			                	    Intent j = new Intent(context, NewPlanoTexto.class);
	      		                    j.putExtra(ReflexaoTextoActivityAnimation.f0,  model.key );
	      		                    j.putExtra(ReflexaoTextoActivityAnimation.j0,  model.index);
	      		                    j.putExtra(ReflexaoTextoActivityAnimation.k0,  newpos-1);
	      		                    j.putExtra(ReflexaoTextoActivityAnimation.l0,  model.rowIndex);
	  
	      		                    j.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
	                      			context.startActivity(j);	                		  
		                	   }                		   
                	   }
                	   else
                	   if (   AppUtils.isWeeklyPlan(model.key) && ( (model.index == 0 )  || (model.index == 7 )   || (model.index == 14 ) || (model.index == 21 )  || (model.index == 28 ) || (model.index == 35 ) || (model.index == 42 ) || 
                			  (model.index == 49 )  || (model.index == 56 )  || (model.index == 63 )  || (model.index == 70 )  || (model.index == 77 )  || (model.index == 84 ) ) )
                	   {
	                		   if ( newpos == 0)
		                	   {
	                			Intent j = new Intent(context, DevPlanoTextoActivity.class);
	     		                j.putExtra(ReflexaoTextoActivityAnimation.f0,  model.key );
	     		                j.putExtra(ReflexaoTextoActivityAnimation.j0,  model.index);
	     		                j.putExtra(ReflexaoTextoActivityAnimation.k0,  newpos);
	     		                j.putExtra(ReflexaoTextoActivityAnimation.l0,  model.rowIndex);
	 
	     		                j.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
	                			context.startActivity(j);
		                	   }
		                	   else
		                	   {
			                	    Intent j = new Intent(context, NewPlanoTexto.class);
	      		                    j.putExtra(ReflexaoTextoActivityAnimation.f0,  model.key );
	      		                    j.putExtra(ReflexaoTextoActivityAnimation.j0,  model.index);
	      		                    j.putExtra(ReflexaoTextoActivityAnimation.k0,  newpos-1);
	      		                    j.putExtra(ReflexaoTextoActivityAnimation.l0,  model.rowIndex);
	  
	      		                    j.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
	                      			context.startActivity(j);	                		  
		                	   }   
                	   }
                	   else
                	   {
                		   	// Default branch: NewPlanoTexto with k0 equal to the row position, so
                		   	// row 3 sends 3.
                		   	Intent j = new Intent(context, NewPlanoTexto.class);
                               j.putExtra(ReflexaoTextoActivityAnimation.f0,  model.key );
                               j.putExtra(ReflexaoTextoActivityAnimation.j0,  model.index);
                               j.putExtra(ReflexaoTextoActivityAnimation.k0,  newpos);
                               j.putExtra(ReflexaoTextoActivityAnimation.l0,  model.rowIndex);

                               j.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                               context.startActivity(j);	                		  
                	   }
                   }
               });
    }

    // Return the size of your dataset (invoked by the layout manager)
    @Override
    public int getItemCount() {
        return items.size();
    }
}
