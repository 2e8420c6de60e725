/*
 * Backs a spinner of sort options, where each element is a TextQuad whose first value is the label
 * and whose fourth value is the name of a drawable. Both the closed spinner and its dropdown use
 * createView, which inflates a new row on each call and looks up the icon by name at runtime.
 */
package com.ixlatra.welshindonesiantranslator;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixlatra.welshindonesiantranslator.data.TextQuad;

import java.util.ArrayList;

public class SortBySpinnerAdapter extends ArrayAdapter<String> {
    /**
     * Overwritten with the option being drawn on every createView call, so it holds the last
     * rendered row rather than the chosen one.
     */
    private TextQuad selectedOption = null;

    private Activity activity;

    /**
     * Stored without a type; createView casts each element to TextQuad, so any other element type
     * throws ClassCastException.
     */
    private ArrayList items;

    private LayoutInflater inflater;

    private Resources resources = null;

    public SortBySpinnerAdapter(Activity activity, int textViewResourceId, ArrayList objects, Resources resources) {
        super(activity, textViewResourceId, objects);

        this.activity = activity;
        this.items = objects;
        this.resources = resources;
        inflater = ( LayoutInflater )activity.
                getSystemService(Context.
                        LAYOUT_INFLATER_SERVICE);
    }

    private View createView(int position, ViewGroup parent) {
        View row = inflater.inflate(R.layout.sortby_spinner_item, parent, false);
        selectedOption = null;
        selectedOption = (TextQuad) items.get(position);
        TextView sortBy =  (TextView)row.findViewById(R.id.sort_by);
        ImageView sortImage = (ImageView) row.findViewById(R.id.sort_image);
        sortBy.setText(selectedOption.getFirst());
        // With a fourth value of name, the lookup becomes packageName:drawable/name; getIdentifier
        // returns 0 when no drawable of that name exists.
        String drawableName = "drawable/"+ selectedOption.getFourth();
        sortImage.setImageResource(resources.getIdentifier(activity.getPackageName() + ":" + drawableName, null, null));
        return row;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return createView(position, parent);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return createView(position, parent);
    }
}
