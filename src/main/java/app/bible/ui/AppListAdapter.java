/*
 * Adapter that shows each ResolveInfo in an array as a row with that app's label and icon, both
 * loaded through the activity's PackageManager. Items are stored as plain Objects and cast to
 * ResolveInfo on every bind, so the array must hold only ResolveInfo entries.
 */
package app.bible.ui;

import android.app.Activity;
import android.content.pm.ResolveInfo;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelnevio.bibleoffline_pt_mulher.R;

public class AppListAdapter extends ArrayAdapter{

    Activity activity;
    Object[] items;
    int layoutResId;


    public AppListAdapter(Activity act, int layoutResourceId, Object[] objects) {
        super(act, layoutResourceId, objects);
        activity = act;
        items = objects;
        layoutResId = layoutResourceId;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

           LayoutInflater layoutInflater = activity.getLayoutInflater();
            // A fresh row is inflated on every call, so the recycled convertView is replaced and
            // never reused; with a null root, the parent's layout params are not applied.
            convertView = layoutInflater.inflate(layoutResId, null);

            TextView txt = (TextView) convertView.findViewById(R.id.text1);
            txt.setText( ((ResolveInfo) items[position]).activityInfo.applicationInfo.loadLabel(activity.getPackageManager()).toString() );

            ImageView imagem;
            imagem = (ImageView) convertView.findViewById(R.id.logo);

            imagem.setImageDrawable(((ResolveInfo) items[position]).activityInfo.applicationInfo.loadIcon(activity.getPackageManager()));

        return convertView;
    }

}
