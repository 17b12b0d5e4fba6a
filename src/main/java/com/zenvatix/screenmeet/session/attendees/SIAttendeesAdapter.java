/*
 * Feeds the attendees dialog list from its own items field, because getCount and getItem read that
 * field rather than the superclass's storage. Each row is inflated anew and titled with the
 * attendee name. When device info exists, the row gets an OS icon, and each row is wired to a kick
 * button. A click logs a UX event and asks for confirmation; on confirm the row hides the button,
 * shows a spinner and posts a kick command for that attendee.
 */
package com.zenvatix.screenmeet.session.attendees;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zenvatix.screenmeet.R;
import com.zenvatix.screenmeet.captureservice.commands.SIKickAttendeeCommand;
import com.zenvatix.screenmeet.captureservice.exceptions.SISessionNotStartedCommandException;
import com.zenvatix.screenmeet.session.ProjectionSession;
import com.zenvatix.screenmeet.session.analytics.SIAnalytic;
import com.zenvatix.screenmeet.session.analytics.SIAnalyticEventType;
import com.zenvatix.screenmeet.session.analytics.models.UxInteractionEventData;

import java.util.ArrayList;

/**
 * Adapter for Attendees Dialog
 */
public class SIAttendeesAdapter extends ArrayAdapter<SIAttendee> {

    private Context context;
    ArrayList<SIAttendee> items;

    public SIAttendeesAdapter(Context context, ArrayList<SIAttendee> items) {
        // The superclass gets the same list, but setItems later replaces only the field, and all
        // row counts and lookups go through the field.
        super(context, android.R.layout.simple_list_item_1, items);
        this.context = context;
        this.items = items;
    }

    @Override
    public void remove(SIAttendee object) {
        // Only the items list changes here; the rows redraw once notifyDataSetChanged is called.
        items.remove(object);
    }

    /**
     * Loading UI dialog element
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final SIAttendee item = getItem(position);

        LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A new row is inflated on every call and convertView is not reused, so per-row state such
        // as the spinner lasts only until the next redraw.
        View view = mInflater.inflate(R.layout.attendees_item, null);

        final ViewHolder holder = new ViewHolder();
        holder.titleText = (TextView) view.findViewById(R.id.titleTextView);
        holder.kickButton = (ImageView) view.findViewById(R.id.kickButton);
        // The position picks the title, the device icon and the attendee to kick from items; the
        // latency code uses it to index the session's sorted attendee list.
        holder.index = position;
        holder.spinner = (ProgressBar) view.findViewById(R.id.proressBar);
        holder.spinner.getIndeterminateDrawable().setColorFilter(Color.LTGRAY, android.graphics.PorterDuff.Mode.MULTIPLY);
        holder.attendeeDeviceImg = (ImageView) view.findViewById(R.id.attendeeDeviceImg);
        holder.leftImg = (ImageView) view.findViewById(R.id.leftImg);

        setupLatency(holder);
        setupAdditionalInfo(holder);

        // restoring UI data
        restoreState(holder);

        setupKickButton(holder);

        view.setTag(holder);
        holder.titleText.setText(item.getName());

        return view;
    }

    private void restoreState(ViewHolder holder)
    {
        // A visible kick button and a hidden spinner are the row's idle state, so a row redrawn
        // after a confirmed kick shows the button again.
        holder.kickButton.setVisibility(View.VISIBLE);

        holder.spinner.setVisibility(View.GONE);
    }

    private void setupKickButton(final ViewHolder holder)
    {
        holder.kickButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The click is logged before the bounds check, so it is recorded even when no
                // dialog opens.
                SIAnalytic.sharedAnalytic().sendUXEvent(new UxInteractionEventData(SIAnalyticEventType.SI_UX_INTERACTION, "click",
                        "ViewersListKickButton", false));

                // The attendee is the one the row shows, from the items the list was drawn with,
                // even if others joined or left since.
                if (getCount() > holder.index)
                {
                    final SIAttendee toKick = getItem(holder.index);
                    showKickConfirmationAlert(toKick, holder);
                }
            }
        });
    }


    private void showKickConfirmationAlert(final SIAttendee toKick, final ViewHolder holder) {

        // The title joins the kick-out label, a space, the attendee name and a question mark.
        new AlertDialog.Builder(context)
                .setTitle(context.getResources().getString(R.string.label_kick_out) + " " + toKick.getName() + "?")
                .setPositiveButton(context.getResources().getString(R.string.label_kick_out), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                        // The button is swapped for the spinner before posting, and nothing here
                        // swaps it back; only a redraw through restoreState does.
                        holder.kickButton.setVisibility(View.GONE);
                        holder.spinner.setVisibility(View.VISIBLE);

                        // Action
                        SIKickAttendeeCommand cmd = new SIKickAttendeeCommand(toKick);

                        try {
                            // The application context is passed rather than the dialog's context.
                            // If posting throws SISessionNotStartedCommandException, only the
                            // stack trace is printed and the spinner stays.
                            cmd.post(SIAttendeesAdapter.this.context.getApplicationContext());
                        } catch (SISessionNotStartedCommandException e) {
                            e.printStackTrace();
                        }
                    }
                })
                .setNegativeButton(context.getResources().getString(R.string.dialog_button_cancel), null)
                .show();
    }

    private void setupLatency(ViewHolder holder)
    {
        // just read and avoid crash, when no attendee in the list
        int index = holder.index;
        if(index < ProjectionSession.sharedSession().viewers.attendees().size()) {
            SIAttendee currentViewer = ProjectionSession.sharedSession().viewers.attendees().get(index);
            float latency = currentViewer.getLatency();
        }
    }

    private void setupAdditionalInfo(ViewHolder holder)
    {
        // just read and avoid crash, when no attendee in the list
        int index = holder.index;
        // Bounds are checked against items, unlike setupLatency, which indexes the session's list.
        if(index < getCount()) {
            SIAttendee currentViewer = getItem(index);
            // Without device info, the icon keeps whatever background the layout gives it.
            if (currentViewer.getUiInfo() != null)
            {
                holder.attendeeDeviceImg.setBackground(getDeviceIcon(currentViewer.getUiInfo().getOs().getFamily()));
            }
        }
    }

    private Drawable getDeviceIcon(String deviceType)
    {
        Drawable result = null;

        // Matching is by substring after lowercasing. "Mac OS X" gives the mac icon and "Windows
        // 10" the windows icon. "iOS" or "Linux" match none and return null, which setBackground
        // takes as no background.
        deviceType = deviceType.toLowerCase();

        if (deviceType.contains("mac"))
        {
            result = context.getDrawable(R.drawable.ic_os_mac);
        }
        else
            if (deviceType.contains("windows"))
            {
                result = context.getDrawable(R.drawable.ic_os_windows);
            }
            else
                if (deviceType.contains("android"))
                {
                    result = context.getDrawable(R.drawable.ic_os_android);
                }

        return result;
    }

    public void setItems(ArrayList<SIAttendee> newItems) {
        // Replaces the list reference without sending any change notification.
        items = newItems;
    }

    /**
     * Holds the views of a single attendee row
     */
    public class ViewHolder {
        public TextView titleText;
        public ImageView kickButton;
        public ProgressBar spinner;
        /**
         * Private, yet readable by the adapter because the holder is an inner class.
         */
        private int index;
        public ImageView attendeeDeviceImg;
        public ImageView leftImg;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public SIAttendee getItem(int i) {
        return items.get(i);
    }
}
