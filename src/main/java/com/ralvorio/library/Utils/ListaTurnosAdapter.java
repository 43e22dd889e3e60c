/*
 * Shows one itemturnos row for each ShiftsDrivers entry, with its name, hour count, hourly value
 * and a button that activates that shift. A click disables the button, sends the constructor's id
 * and the shift's id to ActivarTurnoAsync, and then closes the hosting TurnosActivity.
 */
package com.ralvorio.library.Utils;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.ralvorio.library.Activitys.TurnosActivity;
import com.ralvorio.library.AsyncTasks.ActivarTurnoAsync;
import com.ralvorio.library.Entitys.ShiftsDrivers;
import com.ralvorio.library.R;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ListaTurnosAdapter extends ArrayAdapter<ShiftsDrivers> {

    /**
     * Typed as TurnosActivity so the click handler can both pass it to the task and finish it.
     */
    private final TurnosActivity context;
    private final List<ShiftsDrivers> values;
    /**
     * Sent as "Id" in every activation request from this adapter, whichever row is clicked.
     */
    private String Id;

    public ListaTurnosAdapter(TurnosActivity context, String id, List<ShiftsDrivers> values) {

        super(context, -1, values);

        this.context = context;
        this.values = values;
        this.Id = id;

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View rowView = inflater.inflate(R.layout.itemturnos, parent, false);

        TextView TxtName = (TextView) rowView.findViewById(R.id.TxtName);
        TextView TxtNhoras = (TextView) rowView.findViewById(R.id.TxtNhoras);
        TextView TxtValorHora = (TextView) rowView.findViewById(R.id.TxtValorHora);

        Button BtnActivarTurno = (Button) rowView.findViewById(R.id.BtnActivarTurno);


        final ShiftsDrivers item = values.get(position);

        if (item != null) {

            TxtName.setText(item.getName());
            // Appending "" turns the numeric value into text for setText.
            TxtNhoras.setText(item.getNHours() + "");
            TxtValorHora.setText(item.getValueHours() + "");

            // Click event for single list row
            BtnActivarTurno.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {

                    try {

                        // Disabling the clicked button blocks a second request from the same row
                        // before the activity closes.
                        v.setEnabled(false);

                        JSONObject mparams = new JSONObject();

                        mparams.put("Id", Id);
                        // item is final, so each row's listener captures its own shift and sends
                        // that shift's id as "Idt".
                        mparams.put("Idt", item.getId());

                        new ActivarTurnoAsync(context).execute(mparams);

                    } catch (JSONException e) {
                        // The finally block still runs after this return, so the activity finishes
                        // even when no request was started.
                        return;
                    } finally {
                        context.finish();
                    }
                }
            });
        }
        return rowView;
    }
}
