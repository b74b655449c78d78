/*
 * List adapter that shows each string in the terminal fragment's output list as one row, reusing
 * recycled rows when it can. It reads the list it was given, so lines added later show once
 * notifyDataSetChanged() is called.
 */
package com.dorberel.android.sideloaderforfiretv;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

public class TerminalAdapter extends ArrayAdapter
{
    final TerminalFragment fragment;

    private List items;
    private LayoutInflater inflater;

    public TerminalAdapter(TerminalFragment fragment, Context context, List listItems, LayoutInflater inflater)
    {
        super(context, -1, listItems);

        this.fragment = fragment;

        this.items = listItems;
        this.inflater = inflater;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        View view = convertView;

        if (view == null)
            view = inflater.inflate(R.layout.terminal_item, null);

        // For a position past the end of the list, a recycled row keeps its old text.
        if (items.size() > position)
        {
            // Every element of the list is expected to be a String.
            String outputLine = (String) items.get(position);

            TextView text;

            text = (TextView) view.findViewById(R.id.textViewTerminalOutput);
            text.setText(outputLine);
        }

        return view;
    }
}
