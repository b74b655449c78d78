/*
 * Shows troubleshooting log rows in a list. Each row inflates troubleshoot_item and fills its
 * title, message and status texts from the TroubleshootItem at that position in the list shared
 * with the superclass.
 */
package com.dorberel.android.sideloaderforfiretv;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

public class TroubleshootAdapter extends ArrayAdapter {

    final TroubleshootFragment owner;
    private List items;
    LayoutInflater inflater;

    public TroubleshootAdapter(TroubleshootFragment troubleshootFragment, Context context, List list, LayoutInflater layoutInflater) {
        // The -1 resource id is never used for inflation, because getView below builds every row
        // itself.
        super(context, -1, list);
        owner = troubleshootFragment;
        // The same list passed to super, which ListRefreshTask refills from the owner's lines.
        items = list;
        inflater = layoutInflater;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        // Recycled rows are reused as they are; only a missing row is inflated, without a parent.
        if (view == null) {
            view = inflater.inflate(R.layout.troubleshoot_item, null);
        }

        // show values
        TextView tv = (TextView)view.findViewById(R.id.textViewTroubleshootItemTitle);
        tv.setText(((TroubleshootItem)items.get(position)).title);
        tv = (TextView)view.findViewById(R.id.textViewTroubleshootItemSub1);
        tv.setText(((TroubleshootItem)items.get(position)).message);
        tv = (TextView)view.findViewById(R.id.textViewTroubleshootItemSub2);
        tv.setText(((TroubleshootItem)items.get(position)).status);
        return view;
    }
}
