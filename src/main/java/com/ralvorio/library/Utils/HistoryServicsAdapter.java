/*
 * Fills one itemhistoryservics row for each BasePublicServices entry, showing a running number,
 * the user's name, address, reference, zone and creation date.
 */
package com.ralvorio.library.Utils;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.ralvorio.library.Entitys.BasePublicServices;
import com.ralvorio.library.R;

import java.util.ArrayList;

public class HistoryServicsAdapter extends ArrayAdapter<BasePublicServices>  {

    private final Context context;
    private final ArrayList<BasePublicServices> values;

    public HistoryServicsAdapter(Context context, ArrayList<BasePublicServices> values) {
        // The resource id -1 is never used, because getView inflates its own layout.
        super(context,  -1, values);
        this.context = context;
        this.values = values;
    }
    
     @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // A fresh row is inflated on every call; convertView is ignored.
        View rowView = inflater.inflate(R.layout.itemhistoryservics, parent, false);


        TextView TxtN = (TextView)rowView.findViewById(R.id.TxtN);
        TextView TxtNameUser = (TextView)rowView.findViewById(R.id.TxtNameUser);
        TextView TxtAddress = (TextView)rowView.findViewById(R.id.TxtAddress);
        TextView TxtReferen = (TextView)rowView.findViewById(R.id.TxtReferen);
        TextView TxtZona = (TextView)rowView.findViewById(R.id.TxtZona);
        TextView TxtFecha = (TextView)rowView.findViewById(R.id.TxtFecha);


        BasePublicServices item = values.get(position);
        
        // A null entry leaves the row with the layout's default texts.
        if (item != null) {
         
            // Rows are numbered from 1: position 0 shows "1", and position 4 shows "5".
            TxtN.setText("" + (position + 1));
            TxtNameUser.setText(item.getName());
            TxtAddress.setText(item.getAddress());
            TxtReferen.setText(item.getReferen());
            TxtZona.setText(item.getZona());
            TxtFecha.setText(item.getDateCreate());
        }
        return rowView;

    }
}
