/*
 * Wraps ArrayAdapter so that the closed spinner and the drop-down rows read different fields of
 * the same States item. The owner sets two flags: one disables every row at once, and the other
 * marks a single row. The adapter holds the caller's list rather than a copy, so the caller calls
 * notifyDataSetChanged after changing that list.
 */
package adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.evdaro.trs.core.States;

import java.util.List;

/**
 * State spinner adapter over a list the caller keeps and mutates. The closed spinner shows the
 * state abbreviation, the drop-down the state name; the selected row is marked activated. Rows can
 * be disabled while the list reloads. The row layout's root is the TextView.
 */
public class StateListAdapter extends ArrayAdapter<States> {
    private boolean itemsEnabled = true;
    /**
     * -1 marks no row; setting it does not refresh anything, so the mark appears the next time
     * drop-down rows are bound.
     */
    private int selectedPosition = -1;

    public StateListAdapter(Context context, int layoutRes, List<States> states) {
        super(context, layoutRes, states);
    }

    public void setItemsEnabled(boolean enabled) {
        itemsEnabled = enabled;
    }

    public void setSelectedPosition(int position) {
        selectedPosition = position;
    }

    @Override
    public boolean isEnabled(int position) {
        // Ignores position, so every row is enabled or disabled together according to
        // setItemsEnabled.
        return itemsEnabled;
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        // The cast holds only because the row layout's root is a TextView; super binds the item's
        // toString first, and the next line overwrites that text.
        TextView row = (TextView) super.getView(position, convertView, parent);
        row.setText(getItem(position).getStateAbbr());
        return row;
    }

    @Override
    public View getDropDownView(int position, View convertView, @NonNull ViewGroup parent) {
        TextView row = (TextView) super.getDropDownView(position, convertView, parent);
        row.setText(getItem(position).getStateName());
        // Set on every bind, to true or false, so a recycled row that was marked before loses the
        // mark.
        row.setActivated(position == selectedPosition);
        return row;
    }
}
