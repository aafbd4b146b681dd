/*
 * Backs a ListView of vehicles read from the local SQLite store through
 * MySQLiteHelper.getDatabaseData. The list is loaded once at construction and reloaded by refresh,
 * which also tells the view to redraw. getView recycles row views through a ViewHolder kept in
 * each view's tag. It picks an image from the vehicle's state and icon type, sets a status label
 * and colour, then fills name, speed, time and address. A click on a row starts DetailActivity
 * with that vehicle's imei. getCount, getView and the click handler all read the same list field,
 * so a refresh changes what every position refers to.
 */
package io.valvaria.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import io.valvaria.R;
import io.valvaria.activities.DetailActivity;
import io.valvaria.db.MySQLiteHelper;
import io.valvaria.model.Truck;
import io.valvaria.utility.utils;

import java.util.ArrayList;

public class MainListAdapter extends BaseAdapter {
    /**
     * Replaced as a whole by the constructor and by refresh; getCount and getView index straight
     * into it.
     */
    private ArrayList<Truck> list = new ArrayList<>();

    private final String LOG_NAME = MainListAdapter.class.getSimpleName();
    private Context context;
    private LayoutInflater inflater = null;
    /**
     * Kept so refresh can query the same helper again.
     */
    private MySQLiteHelper mySQLiteHelper;

    public MainListAdapter(Context context) {
        this.context = context;
        mySQLiteHelper = new MySQLiteHelper(context);
        list = mySQLiteHelper.getDatabaseData();
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int i) {
        // Returns the position itself as an Integer, not the Truck, so a caller needing the
        // vehicle must index list directly; getItemId is 0 for every row.
        return i;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    /**
     * Reloads from the database and then notifies, so the ListView calls getCount and getView
     * again against the new list.
     */
    public void refresh() {
        list = mySQLiteHelper.getDatabaseData();
        notifyDataSetChanged();
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        for (int i = 0; i < list.size(); i++) {
            System.out.println(list.get(i).getIcon());
        }

        ViewHolder viewHolder;
        // First use inflates the row and caches its child views in a ViewHolder stored as the tag.
        // Recycled rows reuse that holder, so each bind must set whatever values it depends on.
        if (view == null) {
            // Inflated with a null parent, so the ListView supplies the layout parameters when it
            // adds the row.
            view = inflater.inflate(R.layout.item_main_list, null);
            viewHolder = new ViewHolder();
            viewHolder.lay_truck = view.findViewById(R.id.lay_truck);
            viewHolder.image_truck = view.findViewById(R.id.image_truck);
            viewHolder.text_device_name = view.findViewById(R.id.text_device_name);
            viewHolder.text_speed = view.findViewById(R.id.text_speed);
            viewHolder.text_update_time = view.findViewById(R.id.text_update_time);
            viewHolder.text_address = view.findViewById(R.id.text_address);
            viewHolder.text_status = view.findViewById(R.id.text_device_status);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }
        // A null or empty state skips every branch below and gives the row a black circle
        // background with the generic truck image.
        if (!TextUtils.isEmpty(list.get(position).getState())) {
            // A reused row may carry the hidden status or the black circle of its last vehicle.
            viewHolder.text_status.setVisibility(View.VISIBLE);
            viewHolder.lay_truck.setBackgroundDrawable(null);
            // Within each state, the icon name (any case) chooses among truck, car, mobile, bus
            // and 2-wheeler drawables. Any other icon name leaves image_truck with whatever it
            // held before.
            if (list.get(position).getState().equalsIgnoreCase("moving")) {
                if (list.get(position).getIcon().equalsIgnoreCase("truck")) {
                    viewHolder.image_truck.setImageDrawable(context.getResources().getDrawable(R.drawable.green_marker_truck));
                } else if (list.get(position).getIcon().equalsIgnoreCase("car")) {
                    viewHolder.image_truck.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_car_moving));
                } else if (list.get(position).getIcon().equalsIgnoreCase("mobile")) {
                    viewHolder.image_truck.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_mobile_moving));
                } else if (list.get(position).getIcon().equalsIgnoreCase("bus")) {
                    viewHolder.image_truck.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_bus_moving));
                } else if (list.get(position).getIcon().equalsIgnoreCase("2-wheeler")) {
                    viewHolder.image_truck.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_2_wheeler_moving));
                }
                viewHolder.text_status.setText("Moving");
                viewHolder.text_status.setTextColor(context.getResources().getColor(R.color.app_green));
            } else if (list.get(position).getState().equalsIgnoreCase("overspeed")) {
                if (list.get(position).getIcon().equalsIgnoreCase("truck")) {
                    viewHolder.image_truck.setImageDrawable(context.getResources().getDrawable(R.drawable.blue_marker_truck));
                } else if (list.get(position).getIcon().equalsIgnoreCase("car")) {
                    viewHolder.image_truck.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_car_overspeed));
                } else if (list.get(position).getIcon().equalsIgnoreCase("mobile")) {
                    viewHolder.image_truck.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_mobile_over_speed));
                } else if (list.get(position).getIcon().equalsIgnoreCase("bus")) {
                    viewHolder.image_truck.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_bus_overspeed));
                } else if (list.get(position).getIcon().equalsIgnoreCase("2-wheeler")) {
                    viewHolder.image_truck.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_2_wheeler_overspeed));
                }
                viewHolder.text_status.setText("Over speed");
                viewHolder.text_status.setTextColor(context.getResources().getColor(R.color.app_blue));
            } else if (list.get(position).getState().equalsIgnoreCase("idle")) {
                if (list.get(position).getIcon().equalsIgnoreCase("truck")) {
                    viewHolder.image_truck.setImageDrawable(context.getResources().getDrawable(R.drawable.yellow_marker_truck));
                } else if (list.get(position).getIcon().equalsIgnoreCase("car")) {
                    viewHolder.image_truck.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_car_idle));
                } else if (list.get(position).getIcon().equalsIgnoreCase("mobile")) {
                    viewHolder.image_truck.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_mobile_idle));
                } else if (list.get(position).getIcon().equalsIgnoreCase("bus")) {
                    viewHolder.image_truck.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_bus_idle));
                } else if (list.get(position).getIcon().equalsIgnoreCase("2-wheeler")) {
                    viewHolder.image_truck.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_2_wheeler_idle));
                }
                viewHolder.text_status.setText("Idle");
                viewHolder.text_status.setTextColor(context.getResources().getColor(R.color.app_yellow));
            } else if (list.get(position).getState().equalsIgnoreCase("stopped")) {
                // A stopped vehicle is split by getPs. "true" (any case) shows the red stopped
                // icons and "Stopped"; any other value shows the no-ps icons and "Off" in the hint
                // colour. For example, state "Stopped" with ps "false" shows "Off".
                if (list.get(position).getPs().equalsIgnoreCase("true")) {
                    if (list.get(position).getIcon().equalsIgnoreCase("truck")) {
                        viewHolder.image_truck.setImageDrawable(context.getResources().getDrawable(R.drawable.red_marker_truck));
                    } else if (list.get(position).getIcon().equalsIgnoreCase("car")) {
                        viewHolder.image_truck.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_car_stopped));
                    } else if (list.get(position).getIcon().equalsIgnoreCase("mobile")) {
                        viewHolder.image_truck.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_mobile_stopped));
                    } else if (list.get(position).getIcon().equalsIgnoreCase("bus")) {
                        viewHolder.image_truck.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_bus_stopped));
                    } else if (list.get(position).getIcon().equalsIgnoreCase("2-wheeler")) {
                        viewHolder.image_truck.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_2_wheeler_stopped));
                    }
                    viewHolder.text_status.setText("Stopped");
                    viewHolder.text_status.setTextColor(context.getResources().getColor(R.color.app_red));
                } else {
                    if (list.get(position).getIcon().equalsIgnoreCase("truck")) {
                        viewHolder.image_truck.setImageDrawable(context.getResources().getDrawable(R.drawable.black_marker_truck));
                    } else if (list.get(position).getIcon().equalsIgnoreCase("car")) {
                        viewHolder.image_truck.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_no_gps));
                    } else if (list.get(position).getIcon().equalsIgnoreCase("mobile")) {
                        viewHolder.image_truck.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_mobile_no_ps));
                    } else if (list.get(position).getIcon().equalsIgnoreCase("bus")) {
                        viewHolder.image_truck.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_bus_no_ps));
                    } else if (list.get(position).getIcon().equalsIgnoreCase("2-wheeler")) {
                        viewHolder.image_truck.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_2_whleer_no_ps));
                    }
                    viewHolder.text_status.setText("Off");
                    viewHolder.text_status.setTextColor(context.getResources().getColor(R.color.text_hint));
                }
            } else {
                // Any other non-empty state reuses the no-ps drawables and hides the status label
                // entirely.
                if (list.get(position).getIcon().equalsIgnoreCase("truck")) {
                    viewHolder.image_truck.setImageDrawable(context.getResources().getDrawable(R.drawable.black_marker_truck));
                } else if (list.get(position).getIcon().equalsIgnoreCase("car")) {
                    viewHolder.image_truck.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_no_gps));
                } else if (list.get(position).getIcon().equalsIgnoreCase("mobile")) {
                    viewHolder.image_truck.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_mobile_no_ps));
                } else if (list.get(position).getIcon().equalsIgnoreCase("bus")) {
                    viewHolder.image_truck.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_bus_no_ps));
                } else if (list.get(position).getIcon().equalsIgnoreCase("2-wheeler")) {
                    viewHolder.image_truck.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_2_whleer_no_ps));
                }
                viewHolder.text_address.setText(list.get(position).getAddress());
                viewHolder.text_status.setVisibility(View.GONE);
            }
        } else {
            viewHolder.lay_truck.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.black_circle));
            viewHolder.image_truck.setImageDrawable(context.getResources().getDrawable(R.drawable.truck_black));
        }
        // Name, speed, time, address and click are set for every row, whatever its state.
        viewHolder.text_device_name.setText(list.get(position).getName());
        // Prefixed with "Speed: " and joined to "km/h" with no space, so 40 gives "Speed: 40km/h".
        viewHolder.text_speed.setText("Speed: " + list.get(position).getSpeed() + "km/h");
        try {
            // getTime must be a numeric string for Long.parseLong. On failure the catch only logs,
            // and the update-time text is not set for this row.
            String date = utils.getDateTime("yyyy/MM/dd hh:mm:ss a", Long.parseLong(list.get(position).getTime()));
            viewHolder.text_update_time.setText(" " + date);
        } catch (Exception e) {
            Log.d(LOG_NAME, e.getMessage());
        }
        viewHolder.text_address.setText(list.get(position).getAddress());
        // A new listener is attached on every bind and captures the final position. It reads list
        // at click time, so after a refresh the position indexes the reloaded list.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, DetailActivity.class);
                // DetailActivity receives the vehicle's imei under the extra key "imei".
                intent.putExtra("imei", list.get(position).getImei());
                context.startActivity(intent);
            }
        });

        return view;
    }

    /**
     * Caches the child views found in a row so recycled rows skip the findViewById lookups; it is
     * stored in each row's tag.
     */
    private class ViewHolder {
        private RelativeLayout lay_truck;
        private ImageView image_truck, image_ignition, image_conditioner, image_door;
        private TextView text_device_name, text_speed, text_update_time, text_address, text_status;
    }
}
