/*
 * Binds VisitEvent items to recycled rows: store name, content text, joined type names, time, a
 * picture loaded through ImageLoader, and a colored status label. setEventList replaces the whole
 * list and refreshes the view. Rows here have no click handling.
 */
package com.tg.chainstore.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tg.chainstore.R;
import com.tg.chainstore.entity.EventType;
import com.tg.chainstore.entity.VisitEvent;
import com.tg.chainstore.utils.DisplayImageOptionsBuilder;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter for visit events showing store, picture, event text, types, time and whether the event
 * has been dealt with.
 */
public class EventListAdapter extends BaseAdapter {
    private Context context;
    private DisplayImageOptions options;
    private ImageLoader imageLoader;
    /**
     * Starts empty so getCount works before setEventList. A list passed later is kept by reference
     * and must not be null.
     */
    private List<VisitEvent> events = new ArrayList<VisitEvent>();

    public EventListAdapter(Context context) {
        this.context = context;
        options = DisplayImageOptionsBuilder.getDefaultOptions();
        imageLoader = ImageLoader.getInstance();
    }

    public void setEventList(List<VisitEvent> eventList) {
        this.events = eventList;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return events.size();
    }

    @Override
    public Object getItem(int i) {
        return events.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the id.
        return i;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        // A row is inflated only when none is offered for reuse; the holder looks up its child
        // views once and travels with the view as its tag.
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.item_visit_event_listview, null);
            holder = new ViewHolder(view);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        VisitEvent event = events.get(position);
        holder.nameText.setText(event.orgnName);
        holder.sourceText.setText(event.content);
        // Type names are joined by single spaces with no leading space, so "Fire" and "Theft" give
        // "Fire Theft"; an empty typeList leaves the text empty.
        String types = "";
        for (EventType type : event.typeList) {
            types += types.length() == 0 ? type.typeName : " " + type.typeName;
        }
        holder.typeText.setText(types);
        holder.timeText.setText(event.createTime);
        // The picture loads through the shared ImageLoader into the holder's view, which may
        // belong to a recycled row.
        imageLoader.displayImage(event.fileUrl, holder.shopImage, options);

        // Status 1 means dealt with; any other value is still open.
        if (event.status == 1) {
            // Each branch sets both text and color, so a recycled row never keeps the previous
            // event's color.
            holder.statusText.setText(context.getString(R.string.deal_1));
            holder.statusText.setTextColor(context.getResources().getColor(R.color.text_green));
        } else {
            holder.statusText.setText("Unhandled");
            holder.statusText.setTextColor(context.getResources().getColor(R.color.red));
        }
        return view;
    }

    final class ViewHolder {
        TextView nameText;
        ImageView shopImage;
        TextView sourceText;
        TextView typeText;
        TextView timeText;
        TextView statusText;

        /**
         * Finds the six child views of a newly inflated row once.
         */
        ViewHolder(View view) {
            nameText = (TextView) view.findViewById(R.id.txt_name);
            shopImage = (ImageView) view.findViewById(R.id.img_shop);
            sourceText = (TextView) view.findViewById(R.id.txt_source);
            typeText = (TextView) view.findViewById(R.id.txt_type);
            timeText = (TextView) view.findViewById(R.id.txt_time);
            statusText = (TextView) view.findViewById(R.id.txt_status);
        }
    }
}
